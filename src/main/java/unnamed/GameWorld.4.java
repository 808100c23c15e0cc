/*
 * Runs a scrolling side-view game on a MIDP canvas: it builds terrain from cubic spline segments,
 * caches per-column heights and surface normals in a ring buffer, and draws that terrain as sloped
 * tiles. It also holds the app's shared static state: startup from application properties and a
 * language resource, soft-key commands, queued sound actions, a progress bar and record-store
 * access. Terrain layers are indexed 0 to 3, and segment arrays are addressed as
 * segmentNumber*4+layer. setSegment fills the splines, refreshColumns samples them into the cache
 * as the view moves, and drawTerrain reads only that cache.
 */
package unnamed;

import com.ixvovio.game.GameMIDletATV;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Single canvas whose static fields are shared by every method below. Positions are 10-bit fixed
 * point, so 1024 units make one pixel.
 */
public final class GameWorld extends Canvas implements Runnable {
    public static boolean active;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerY;
    public static int centerX;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static int fontHeight;
    public static int lineHeight;
    public static int softKeyHeight;
    /**
     * Written as 2 by initApp and as 1 by enterState.
     */
    public static int gameState = 0;
    public static Command softLeftCommand;
    public static Command softRightCommand;
    public static GameWorld instance;
    public static int keyStates;
    public static int keyPressed;
    public static int keyReleased;
    public static int lastKeyCode;
    public static boolean paused;
    public static Image[] images = new Image[184];
    public static int frameCount;
    public static int cameraX;
    public static int cameraY;
    public static int terrainBottomY;
    public static int trackLength;
    public static int[][] segments;
    public static int[] colors;
    public static int[][] spriteRows;
    public static int adTimer;
    /**
     * Ring offset: the slot that holds column cameraMode.
     */
    public static int adState;
    /**
     * First column held in the column cache, despite its name.
     */
    public static int cameraMode;
    /**
     * Last column held in the column cache.
     */
    public static int hudRight;
    /**
     * View width in pixels, used by refreshColumns and drawTerrain.
     */
    public static int hudLeft;
    public static GameMIDletATV midlet;
    public static Display display;
    public static int deviceId;
    public static boolean cheatsEnabled;
    public static boolean demoMode;
    public static int timeLimitSeconds;
    public static int maxLevel;
    public static int lives;
    public static String playerName;
    public static String hostName;
    public static String message;
    public static String selectedValue;
    public static int pauseInterval;
    public static int tickRate;
    public static int tickMillis;
    public static boolean softKeysSwapped;
    public static String versionText;
    public static int leftPriority;
    public static int rightPriority;
    public static Command blankLeftCommand;
    public static Command command39;
    public static Command command42;
    public static Command command46;
    public static Command blankRightCommand;
    public static Command command40;
    public static Command command43;
    public static Command command44;
    public static Command command45;
    public static Command command47;
    public static int difficulty;
    public static int progress;
    public static int pendingSound;
    public static boolean stopRequested;
    public static long soundLockUntil;
    public static boolean restartRequested;
    public static int levelTime;
    public static int levelDistance;
    public static int levelScore;
    public static int levelBonus;
    public static int levelEventIndex;
    public static final int[] slopeImageIds;
    public static final int[] slopeImageOffsets;

    // Positions are fixed point with 10 fraction bits; one terrain column spans 16384 units (16 pixels).
    public static final void refreshColumns(int x, boolean force) {
        if (x < 0) {
            x = 0;
        }
        // Covers the view width plus one extra column. For example, x=40960 with hudLeft=176 gives
        // right=237568, so columns 2 through 14 are cached and the ring holds 13 slots.
        int right = x + (hudLeft << 10) + 16384;
        int firstColumn = x >> 14;
        int lastColumn = right >> 14;
        if (force || firstColumn != cameraMode || lastColumn != hudRight) {
            // A jump past the cached range, or a forced refresh, rebuilds every slot from slot 0.
            // sampleHeight misses the cache for columns outside the old range, so it evaluates the
            // spline directly.
            if (force || cameraMode > lastColumn || hudRight < firstColumn) {
                adState = 0;
                adTimer = 1 + lastColumn - firstColumn;
                for (int column = 0; column < adTimer; ++column) {
                    int columnX = (firstColumn + column) * 16384;
                    for (int layer = 0; layer < 4; ++layer) {
                        colors[column * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, spriteRows[column * 4 + layer]);
                    }
                }
            } else if (lastColumn > hudRight) {
                // Scrolling right overwrites the oldest, leftmost slots in ring order. For
                // example, with adState 0 and columns 2..14 moving to 3..15, slot 0 receives
                // column 15 and adState becomes 1. The new columns lie above the old hudRight, so
                // sampleHeight reads them from the spline rather than from slots being rewritten.
                int added = lastColumn - hudRight;
                for (int step = 0; step < added; ++step) {
                    int columnX = (hudRight + 1 + step) * 16384;
                    int slot = step + adState;
                    if (slot >= adTimer)
                        slot -= adTimer;
                    for (int layer = 0; layer < 4; ++layer) {
                        colors[slot * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, spriteRows[slot * 4 + layer]);
                    }
                }
                adState += added;
                if (adState >= adTimer)
                    adState -= adTimer;
            } else if (firstColumn < cameraMode) {
                adState = 0;
                adTimer = 1 + lastColumn - firstColumn;
                // Setting both bounds to -1 makes every sampleHeight call below miss the cache
                // while the slots are rewritten in place.
                hudRight = cameraMode = -1;
                for (int column = 0; column < adTimer; ++column) {
                    int columnX = (firstColumn + column) * 16384;
                    for (int layer = 0; layer < 4; ++layer) {
                        colors[column * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, spriteRows[column * 4 + layer]);
                    }
                }
            }
            cameraMode = firstColumn;
            hudRight = lastColumn;
            // Keeps the ring length fixed while the view width stays unchanged; the scroll-right
            // branch depends on this.
            adTimer = lastColumn - firstColumn + 1;
        }
    }

    /**
     * Returns the cached height of one layer at a column, or the sentinel -10238976 when the
     * column is outside the cache.
     */
    public static final int getCachedValue(int index, int key) {
        if (key < cameraMode || key > hudRight) {
            return -10238976;
        }
        key = key - cameraMode + adState;
        if (key >= adTimer)
            key -= adTimer;
        return colors[key * 4 + index];
    }

    /**
     * The position wraps modulo trackLength. Inside the cache, the height is interpolated linearly
     * between a column's left edge and the next column. For example, a position 8192 units into a
     * column gives the average of the two edges. Strict < hudRight is needed because the next
     * column must also be cached.
     */
    public static final int sampleHeight(int index, int position) {
        position %= trackLength;
        int column = position >> 14;
        if (column >= cameraMode && column < hudRight) {
            int columnX = column * 16384;
            int slot = column - cameraMode + adState;
            if (slot >= adTimer)
                slot -= adTimer;
            int nextSlot = slot + 1;
            if (nextSlot >= adTimer)
                nextSlot -= adTimer;
            int start = colors[slot * 4 + index];
            int end = colors[nextSlot * 4 + index];
            return start + (end - start) * (position - columnX) / 16384;
        }
        // Find the segment of this layer that contains the position.
        for (; position >= segments[index][1]; index += 4) {
        }
        int[] segment = segments[index];
        int t = (position - segment[0] << 10) / (segment[1] - segment[0]);
        int t2 = t * t >> 10;
        int t3 = t2 * t >> 10;
        return (segment[6] * t3 >> 10) + (segment[7] * t2 >> 10) + (segment[8] * t >> 10) + segment[9];
    }

    /**
     * Writes the surface direction at a position into out. It differentiates the segment's cubic
     * with respect to t and divides by the segment length to get dy/dx in fixed point.
     * refreshColumns samples each column's midpoint (columnX + 8192).
     */
    public static final void computeSegment(int index, int key, int[] out) {
        key %= trackLength;
        // Find the segment of this layer that contains the position.
        for (; key >= segments[index][1]; index += 4) {
        }
        int[] segment = segments[index];
        int length = segment[1] - segment[0];
        int t = (key - segment[0] << 10) / length;
        int t2 = t * t >> 10;
        int slope = (3 * segment[6] * t2 >> 10) + (2 * segment[7] * t >> 10) + segment[8];
        // A flat spot yields (0, -1024), one unit pointing up the screen, without calling
        // normalizeVector.
        if (slope == 0) {
            out[0] = 0;
            out[1] = -1024;
            return;
        }
        // Both components are scaled by 10, so the direction is (slope, -1024)*10 before
        // normalizeVector rewrites out in place.
        out[0] = 10 * ((slope << 10) / length);
        out[1] = -10240;
        normalizeVector(out, out);
    }

    // Stores a cubic Hermite segment: start/end x, start/end y and start/end slopes.
    public static final void setSegment(int index, int key, int x0, int x1, int y0, int y1, int dy0, int dy1) {
        int[] segment = segments[key * 4 + index];
        segment[0] = x0;
        segment[1] = x1;
        segment[2] = y0;
        segment[3] = y1;
        if (x1 > trackLength)
            trackLength = x1;
        int tangent0 = dy0 * (x1 - x0) >> 10;
        int tangent1 = dy1 * (x1 - x0) >> 10;
        segment[4] = tangent0;
        segment[5] = tangent1;
        segment[6] = tangent1 - 2 * y1 + tangent0 + 2 * y0;
        segment[7] = 3 * y1 - tangent1 - 2 * tangent0 - 3 * y0;
        segment[8] = tangent0;
        segment[9] = y0;
    }

    /**
     * True only when the layer index is above layer depth (depth < index) and is lower on screen
     * by more than 17408 units (17 pixels) at that position.
     */
    public static final boolean hasSteepDrop(int key, int index, int depth) {
        if (depth >= index)
            return false;
        return sampleHeight(index, key) - sampleHeight(depth, key) > 17408;
    }

    /**
     * Draws one layer's visible columns only when the whole view lies inside the cache. cameraX is
     * in pixels, so >>4 turns it into 16-pixel columns. Each column takes its left and right edge
     * heights from consecutive ring slots; a sentinel at either edge skips that column.
     */
    public static final void drawTerrain(Graphics g, int index) {
        int lowerLayer = index < 3 ? index + 1 : -1;
        int firstColumn = cameraX >> 4;
        int lastColumn = cameraX + hudLeft >> 4;
        if (firstColumn < cameraMode || lastColumn < cameraMode || firstColumn > hudRight || lastColumn > hudRight) {
            return;
        }
        for (int column = firstColumn; column <= lastColumn; ++column) {

            int slot = adState + column - cameraMode;
            if (slot >= adTimer)
                slot -= adTimer;
            int columnX = column * 16384;
            int height = colors[slot * 4 + index];
            if (height == -10238976) {
                continue;
            }
            int startSlot = slot;
            int screenX = (columnX >> 10) - cameraX;
            int startY = (height >> 10) - cameraY;
            ++slot;
            if (slot >= adTimer)
                slot -= adTimer;
            height = colors[slot * 4 + index];
            if (height == -10238976) {
                continue;
            }
            int endSlot = slot;
            int endY = (height >> 10) - cameraY;
            // Passes the rise per pixel in fixed point. For example, startY 100 and endY 92 pass
            // 512. The returned index selects both the slope tile and its vertical offset.
            int slopeIndex = findThreshold((startY - endY) * 1024 / 16);

            // With no lower layer, or when the lower layer is uncached, the fill reaches
            // terrainBottomY.
            int lowerStartY = terrainBottomY;
            int lowerEndY = terrainBottomY;
            if (lowerLayer != -1) {
                int lowerStart = colors[startSlot * 4 + lowerLayer];
                if (lowerStart != -10238976) {
                    int lowerEnd = colors[endSlot * 4 + lowerLayer];
                    if (lowerEnd != -10238976) {
                        lowerStartY = (lowerStart >> 10) - cameraY;
                        lowerEndY = (lowerEnd >> 10) - cameraY;
                    }
                }
            }
            // Fill the gap between this layer and the one below it.
            if (lowerStartY - startY > 16 || lowerEndY - endY > 16) {
                // The fill stops 8 pixels above a lower layer's edge, but runs fully to
                // terrainBottomY. It starts 18 pixels below the higher edge of this column's top.
                int bottom = lowerStartY > lowerEndY ? lowerStartY : lowerEndY;
                if (bottom != terrainBottomY) {
                    bottom -= 8;
                }
                int top = Math.min(startY, endY) + 8 + 10;
                int color = 8538889;
                // Style 1 and any unlisted style keep the default fill color.
                switch (terrainStyle) {
                default:
                    break;

                case 0:
                    color = 10246416;
                    break;

                case 2:
                    color = 7555334;
                    break;

                case 3:
                    color = 13470017;
                    break;

                case 4:
                    color = 13027014;
                    break;
                }
                g.setColor(color);
                g.fillRect(screenX, top, 16, bottom - top);
            }
            g.drawImage(images[slopeImageIds[slopeIndex]], screenX, startY - slopeImageOffsets[slopeIndex], 0);
        }

    }

    public static int terrainStyle;

    /**
     * Soft-key position follows command priority, so softKeysSwapped, which is set by loadConfig,
     * exchanges the two sides. Every command uses type 1, Command.SCREEN.
     */
    public static final void initCommands() {
        leftPriority = 1;
        rightPriority = 2;
        if (softKeysSwapped) {
            leftPriority = 2;
            rightPriority = 1;
        }
        blankLeftCommand = new Command("", 1, leftPriority);
        command39 = new Command(getString(39), 1, leftPriority);
        command42 = new Command(getString(42), 1, leftPriority);
        new Command(getString(41), 1, leftPriority);
        command46 = new Command(getString(46), 1, leftPriority);
        blankRightCommand = new Command("", 1, rightPriority);
        command40 = new Command(getString(40), 1, rightPriority);
        command43 = new Command(getString(43), 1, rightPriority);
        command44 = new Command(getString(44), 1, rightPriority);
        command45 = new Command(getString(45), 1, rightPriority);
        command47 = new Command(getString(47), 1, rightPriority);
    }

    /**
     * Reads strings from /lang.dat. Any exception, including a missing resource, ends loading
     * quietly.
     */
    public static final void loadLanguage() {
        try {
            DataInputStream stream = new DataInputStream(GameWorld.midlet.getClass().getResourceAsStream("/lang.dat"));
            readStrings(stream);
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads application properties. Numeric values go through Integer.parseInt, so a malformed
     * number throws out of this method. Absent or out-of-range values leave earlier settings in
     * place.
     */
    public static final void loadConfig() {
        String s2;
        int value;
        if ((s2 = readProperty("SWP-Carrier-Id")) != null) {
            // The carrier id is parsed but not stored, so its only effect is to throw on a
            // non-numeric value.
            Integer.parseInt(s2);
        }
        deviceId = 181;
        if ((s2 = readProperty("SWP-Device-Id")) != null) {
            value = Integer.parseInt(s2);
            if (value > 0) {
                deviceId = value;
            }
        }
        if ((s2 = readProperty("Game-Tick-Rate")) != null) {
            value = Integer.parseInt(s2);
            if (value > 0) {
                tickRate = value;
                // For example, a tick rate of 20 gives 50 ms per tick.
                tickMillis = 1000 / tickRate;
            }
        }

        if ((s2 = readProperty("JAD_SK_PLACEMENT")) != null) {
            value = Integer.parseInt(s2);

            if (value == 1) {
                softKeysSwapped = true;
            }
        }
        // Accepts "true" in any letter case; the demo flag below needs exactly "true".
        cheatsEnabled = (s2 = readProperty("CHEATS_ENABLED")) == null ? false : s2.toLowerCase().equals("true");
        versionText = GameWorld.midlet.getAppProperty("MIDlet-Version");
        if ((s2 = readProperty("Glu-Demo")) != null) {
            if (s2.equals("true")) {
                demoMode = true;
            }
        }

        if ((s2 = readProperty("Glu-Demo-Time-Limit")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                timeLimitSeconds = value;
            }
        }

        if ((s2 = readProperty("Glu-Demo-Level-Limit")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                maxLevel = value;
            }
        }

        if ((s2 = readProperty("Glu-Demo-URL")) != null) {
            playerName = s2;
        }
        readProperty("Glu-Demo-Stats-URL");
        if ((s2 = readProperty("Glu-Demo-Upgrade-Menu-Text")) != null) {
            hostName = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Expire-Text")) != null) {
            message = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Confirmation-Text")) != null) {
            selectedValue = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Upload-Stats")) != null) {
            s2.equals("true");
        }

        if ((s2 = readProperty("Glu-Demo-Max-Activation-Count")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                lives = value;
            }
        }
        if ((s2 = readProperty("Pause-Interval")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                pauseInterval = value;
            }
        }
    }

    /**
     * Returns the trimmed property value, or null when it is absent.
     */
    public static final String readProperty(String name) {
        name = GameWorld.midlet.getAppProperty(name);
        if (name != null) {
            return name.trim();
        }
        return null;
    }

    /**
     * Order matters here. The sound lock starts expired, and loadLanguage runs before initCommands
     * builds the labels. init(midlet) runs before gameState becomes 2 and the canvas is shown, and
     * the world is reset last.
     */
    public static final void initApp() {
        soundLockUntil = System.currentTimeMillis();
        loadLanguage();
        initCommands();
        display = Display.getDisplay(midlet);
        init(midlet);
        gameState = 2;
        display.setCurrent(instance);
        resetWorld();
    }

    /**
     * Null arguments become the blank commands, so after initCommands both soft keys are always
     * non-null.
     */
    public static final void setSoftKeys(Command c1, Command c2) {
        softLeftCommand = c1 == null ? blankLeftCommand : c1;
        softRightCommand = c2 == null ? blankRightCommand : c2;
    }

    /**
     * Clears both soft keys, passes the target to setNextState and sets gameState to 1.
     */
    public static final void enterState(int state) {
        GameWorld.setSoftKeys((Command) null, (Command) null);
        GameWorld.setNextState(state);
        gameState = 1;
    }

    public static final void exitApp() {
        ActionDispatcher.stop();
        midlet.destroyApp(true);
    }

    /**
     * Stops all sounds, then releases ids 9 down to 1, each combined with bit 131072.
     */
    public static final void resetSounds() {
        ActionDispatcher.stopAll(true);
        int channel = 9;
        while (channel > 0) {
            ActionDispatcher.release(131072 | channel--);
        }
    }

    /**
     * Consumes the request made by queueAction or markPending. It stops the dispatcher if asked,
     * and then plays the pending id only when restartRequested is set, locking further lockable
     * requests for 3000 ms. pendingSound is always cleared to -1, so an unplayed request is
     * dropped.
     */
    public static final void flushPending() {
        if (stopRequested) {
            ActionDispatcher.stop();
            stopRequested = false;
        }
        if (restartRequested && pendingSound != -1) {
            soundLockUntil = System.currentTimeMillis() + 3000L;
            ActionDispatcher.play(pendingSound, 0);
        }
        pendingSound = -1;
    }

    public static final void queueAction(int id) {
        // Negative ids are ignored. Ids for which isValidKey is false pass regardless of the lock.
        // A later call overwrites an earlier id before flushPending runs.
        if (id >= 0 && (!isValidKey(id) || System.currentTimeMillis() >= soundLockUntil)) {
            stopRequested = true;
            pendingSound = id;
        }
    }

    /**
     * Requests only a stop; no new id is recorded.
     */
    public static final void markPending() {
        stopRequested = true;
    }

    public static final void yieldAndReset() {
        Thread.yield();
        GameWorld.enterState(27);
        GameWorld.restartLoop();
    }

    /**
     * Corner arcs equal to the height round the ends. The filled width is progress*w/difficulty,
     * for example 3*100/12 = 25, so difficulty must be nonzero. The label is anchored at 17
     * (HCENTER|TOP), 5 pixels below the bar.
     */
    public static final void drawList(Graphics g, int x, int y, int w, int h) {
        g.setColor(2237081);
        g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
        int filled = progress * w / difficulty;
        g.setColor(15906560);
        g.fillRoundRect(x - 1, y - 1, filled + 2, h + 2, h, h);
        g.drawString(getString(0), centerX, h + y + 5 + 0, 17);
    }

    public static final byte[] readRecord(String name, int index) throws Exception {
        RecordStore db = RecordStore.openRecordStore(name, false);
        // Record ids start at 1, so index 0 reads record 1. The store is opened without create, so
        // a missing store throws.
        byte[] record = db.getRecord(index + 1);
        db.closeRecordStore();
        return record;
    }

    public static final void writeRecord(String name, int index, byte[] data) throws Exception {
        RecordStore db = RecordStore.openRecordStore(name, true);
        int count;
        // Appends empty records until the next id is index+1. For example, with 2 records and
        // index 4, empties become ids 3 and 4 and the data becomes id 5. This relies on ids being
        // sequential from 1.
        if ((count = db.getNumRecords()) <= index) {
            while (count < index) {
                db.addRecord((byte[]) null, 0, 0);
                ++count;
            }
            db.addRecord(data, 0, data.length);
        } else {
            db.setRecord(index + 1, data, 0, data.length);
        }
        db.closeRecordStore();
    }

    /**
     * Rebuilds per-session structures, loads saved records, and zeroes the five level counters.
     */
    public static final void resetWorld() {
        allocateRects(10, screenWidth, screenHeight);
        GameWorld.allocateActors();
        loadRecords();

        levelTime = 0;
        levelDistance = 0;
        levelScore = 0;
        levelBonus = 0;
        levelEventIndex = 0;
    }
}
