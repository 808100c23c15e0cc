package unnamed;

import com.ixvovio.game.GameMIDletATV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

// This file is one excerpt of the TerrainGameCanvas class. It holds vector math helpers,
// resource loading and caching, and the scroll, unlock and status logic for the game screen.
// Members used here but declared in other parts of the class:
//   public static final void updateVisibility()
//   public static final String getString(int index)
//   public static final void clear(int[] row)
//   public static final int isqrt(int value)
public final class TerrainGameCanvas extends Canvas implements Runnable {
    public static boolean initialized;
    public static int screenWidth;
    public static int screenHeight;
    public static int gameState;
    public static int nextGameState;
    public static int menuIndex;
    public static int menuOffset;
    public static int keyPressed;
    public static int keyHeld;
    public static int frameCount;
    public static int tickDelay;
    public static long lastFrameTime;
    public static boolean paused;
    public static boolean repaintNeeded;
    public static Image[] images = new Image[184];
    public static final String[] resourceMimeSuffixes;
    private static Object[][] _resourceData;
    private static int[] _resourceCounts;
    private static byte[] _resourceFlags;
    private static int[][] _indexOffsets;
    private static byte[][] _indexFileNos;
    private static InputStream _chunkStream;
    private static DataInputStream _chunkReader;
    private static int _currentFile;
    private static int[] _resourceOffsets;
    private static int _startupLoadIndex;
    private static Object _busyLock;
    private static boolean _busy;
    private static GameMIDletATV _midlet;
    private static Class _resourceClass;
    public static int viewX;
    public static int viewY;
    public static int hScrollPos;
    public static int vScrollPos;
    public static int viewWidth;
    public static int viewHeight;
    public static int vScrollStart;
    public static int levelWidth;
    public static int hScrollThreshold;
    public static int rowHeight2;
    public static int[] _horizDist;
    public static int fillMarker;
    public static int[] colors;
    public static int[][] spriteRows;
    public static int adTimer;
    public static int adState;
    public static int cameraMode;
    public static int hudLeft;
    public static int alignedViewWidth;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static int[] defaultStats;
    public static final int[] resourceCountTable;
    public static final byte[] resourceFlagTable;
    public static int[] followTarget;
    public static int deathCount;
    public static int coinCount;
    public static int[] tileIds;
    public static int collectedCount;
    public static int difficulty3;
    public static int requiredCount;
    public static int[] cellIds;
    public static int coinTarget;
    public static int elapsedSeconds2;
    public static int[] resultStats;
    public static boolean checkUnlocks;
    public static int[] altTable;
    public static Kart player;
    public static Kart[] actors;
    public static final int[] _activePalette2;

    // ---------------------------------------------------------------------------
    //  Math and data-loading
    // ---------------------------------------------------------------------------

    /** result[0] = a[0] + b[0];  result[1] = a[1] + b[1]; */
    public static final void addVector(int[] result, int[] a, int[] b) {
        result[0] = a[0] + b[0];
        result[1] = a[1] + b[1];
    }

    /** Scale a 2D vector by a factor expressed in <<10 fixed-point */
    public static final void scaleVector(int[] out, int[] vec, int scale) {
        out[0] = (vec[0] * scale) >> 10;
        out[1] = (vec[1] * scale) >> 10;
    }

    /** Divide a 2D vector by a <<10 fixed-point divisor */
    public static final void divideVector(int[] out, int[] vec, int divisor) {
        out[0] = (vec[0] << 10) / divisor;
        out[1] = (vec[1] << 10) / divisor;
    }

    /** Normalise a 2D vector into `out` (zero vector if its length is zero) */
    public static final void normalizeVector(int[] out, int[] vec) {
        int len = vectorLength(vec);
        if (len != 0) {
            divideVector(out, vec, len);
            return;
        }
        out[1] = 0;
        out[0] = 0;
    }

    /** Length of a 2D fixed-point vector */
    public static final int vectorLength(int[] vec) {
        int x = vec[0] >> 5;
        int y = vec[1] >> 5;
        return isqrt(x * x + y * y) << 5;
    }

    /** Dot product of two 2D vectors */
    public static final int dotVector(int[] a, int[] b) {
        return ((a[0] * b[0]) >> 10) + ((a[1] * b[1]) >> 10);
    }

    public static final int toUnsigned(byte b) {
        return (b + 256) % 256;
    }

    // ---------------------------------------------------------------------------
    //  Resource / data management
    // ---------------------------------------------------------------------------

    public static final void init(GameMIDletATV midlet) {
        _midlet = midlet;
        _resourceClass = midlet.getClass();
        _resourceCounts = resourceCountTable;
        _resourceFlags  = resourceFlagTable;

        int totalEntries = 0;
        int typeCount    = _resourceCounts.length;

        _resourceData    = new Object[typeCount][];
        _resourceOffsets = new int[typeCount];

        for (int type = 1; type < typeCount; type++) {
            int count = _resourceCounts[type];
            if (count > 0) {
                _resourceData[type] = new Object[count];
            }
            _resourceOffsets[type] = totalEntries;
            totalEntries += count;
        }
        _resourceOffsets[0] = totalEntries;
    }

    private static int preloadResources() throws IOException, RecordStoreException {
        try {
            int flatIndex = 0;
            int typeCount = _resourceCounts.length;

            for (int type = 1; type < typeCount; type++) {
                int count = _resourceCounts[type];
                if (count < 1) continue;

                for (int i = 0; i < count; i++) {
                    waitWhileBusy();

                    byte flag = _resourceFlags[flatIndex + i];
                    if (flag != 0 && (flag & 8) == 0) {
                        if ((flag & 4) != 0) {
                            if ((flag & 2) != 0) {
                                loadResource(type, i);
                            } else if ((flag & 64) != 0) {
                                loadChunk(type, i);
                            }
                        }
                        GameMIDletATV.setLoadProgress(++_startupLoadIndex, _resourceOffsets[0]);
                        Thread.yield();
                    } else {
                        // Empty or already loaded entries only advance the counter
                        _startupLoadIndex++;
                    }
                }
                flatIndex += count;
            }
        } finally {
            closeStreams(null);
        }
        return 0;
    }

    private static void waitWhileBusy() {
        while (true) {
            synchronized (_busyLock) {
                if (!_busy) return;
            }
            try { Thread.sleep(100L); } catch (InterruptedException ignored) {}
        }
    }

    private static void closeStreams(OutputStream stream) {
        try {
            if (_chunkStream != null) _chunkStream.close();
        } catch (Exception ignored) {}
        _chunkStream = null;
        _chunkReader = null;
        _indexOffsets = (int[][]) null;
        _indexFileNos = (byte[][]) null;
    }

    public static final Image loadImage(int index, int seq) {
        if (index == -1) return null;
        if (_resourceData[1][index] == null) loadResource(1, index);

        Image img;
        if ((_resourceFlags[_resourceOffsets[1] + index] & 32) != 0) {
            byte[] data = (byte[]) _resourceData[1][index];
            byte[] saved = null;
            int savedLen = 0;
            if (seq != 0) {
                byte[] frame = loadBytes(6, seq);
                saved = new byte[savedLen = frame.length];
                System.arraycopy(data, 41, saved, 0, savedLen);
                System.arraycopy(frame, 0, data, 41, savedLen);
            }
            img = Image.createImage(data, 0, data.length);
            if (seq != 0) System.arraycopy(saved, 0, data, 41, savedLen);
        } else {
            img = (Image) _resourceData[1][index];
        }
        return img;
    }

    public static final byte[] loadBytes(int type, int index) {
        if (_resourceData[type][index] == null) loadResource(type, index);
        return (byte[]) _resourceData[type][index];
    }

    public static final InputStream openStream(int type, int index) {
        byte flag = _resourceFlags[_resourceOffsets[type] + index];
        InputStream stream;
        if ((flag & 8) == 0 && (flag & 2) != 0) {
            stream = _resourceClass.getResourceAsStream(
                    "" + index + resourceMimeSuffixes[type]);
        } else {
            stream = new ByteArrayInputStream(loadBytes(type, index));
        }
        return stream;
    }

    public static final void readResourceIndex() throws IOException {
        InputStream     is  = _resourceClass.getResourceAsStream("");
        DataInputStream din = new DataInputStream(is);

        _indexOffsets = new int[_resourceCounts.length][];
        _indexFileNos = new byte[_resourceCounts.length][];

        for (int type = 1; type < _resourceCounts.length; type++) {
            int count = din.readInt();
            _indexOffsets[type] = new int[count + 1];
            _indexFileNos[type] = new byte[count + 1];
            for (int i = 1; i <= count; i++) {
                _indexOffsets[type][i] = din.readInt();
                _indexFileNos[type][i] = din.readByte();
            }
        }
        din.close();
    }

    public static final void loadChunk(int type, int index) {
        try {
            int    offset = _resourceOffsets[type];
            byte   flag   = _resourceFlags[offset + index];
            byte[] buf;

            if ((flag & 8) != 0) return; // already loaded

            if ((flag & 64) == 0) {
                throw new IOException("" + type + "" + index);
            }

            if (_indexOffsets == null) readResourceIndex();

            int startOff = _indexOffsets[type][index];
            int endOff   = _indexOffsets[type][index + 1];

            if (_chunkStream == null || _currentFile != _indexFileNos[type][index]) {
                if (_chunkStream != null) {
                    _chunkStream.close();
                    _chunkStream = null;
                }
                _chunkStream = _resourceClass.getResourceAsStream(
                        "" + _indexFileNos[type][index] + "");
                _chunkReader = new DataInputStream(_chunkStream);
            }
            _currentFile = _indexFileNos[type][index];

            int byteCount;
            if      (endOff  <  0) byteCount = -endOff;
            else if (startOff < 0) byteCount = endOff;
            else                   byteCount = endOff - startOff;

            buf = new byte[byteCount];
            _chunkReader.read(buf, 0, byteCount);

            int resType = type;
            if ((flag & 32) != 0) resType = 0;

            switch (resType) {
                case 1:
                    _resourceData[type][index] = Image.createImage(buf, 0, buf.length);
                    break;
                default:
                    _resourceData[type][index] = buf;
                    break;
            }

            _resourceFlags[offset + index] = (byte)(flag | 8);
        } catch (Exception ignored) {}
    }

    public static final void loadResource(int type, int index) {
        try {
            int  offset = _resourceOffsets[type];
            byte flag   = _resourceFlags[offset + index];

            if ((flag & 8) != 0) return; // already loaded

            if ((flag & 2) != 0) {
                StringBuffer name = new StringBuffer(8);
                name.append("");
                name.append(index);
                name.append(resourceMimeSuffixes[type]);

                int resType = type;
                if ((flag & 32) != 0) resType = 0;

                switch (resType) {
                    case 1:
                        _resourceData[1][index] = Image.createImage(name.toString());
                        break;
                    default:
                        _resourceData[type][index] = readResourceFile(name.toString());
                        break;
                }
            } else if ((flag & 64) != 0) {
                loadChunk(type, index);
            } else {
                throw new IOException("" + type + "" + index);
            }

            _resourceFlags[offset + index] = (byte)(flag | 8);
        } catch (Exception ignored) {}
    }

    public static final byte[] readResourceFile(String name) throws IOException {
        byte[] buf = new byte[5 * 1024];
        InputStream     is  = _resourceClass.getResourceAsStream(name);
        DataInputStream din = new DataInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n;
        while ((n = din.read(buf, 0, buf.length)) > 0) {
            baos.write(buf, 0, n);
        }
        is.close();
        return baos.toByteArray();
    }

    public static final boolean unloadResource(int type, int index) {
        if (index == -1) return false;
        if (_resourceData[type][index] != null) {
            int offset = _resourceOffsets[type];
            _resourceData[type][index] = null;
            _resourceFlags[offset + index] &= -9; // clear loaded bit
            return true;
        }
        return false;
    }

    public static final void startPreload() {
        try {
            int loaded = preloadResources();
            GameMIDletATV.loadFinished(loaded, null);
        } catch (RecordStoreFullException e) {
            GameMIDletATV.loadFinished(4, null);
        } catch (RecordStoreException e) {
            GameMIDletATV.loadFinished(3, null);
        } catch (Exception e) {
            GameMIDletATV.loadFinished(2, null);
        }
    }

    public static final void setBusy(boolean b) {
        synchronized (_busyLock) {
            _busy = b;
        }
    }

    // ---------------------------------------------------------------------------
    //  Level geometry / scrolling
    // ---------------------------------------------------------------------------

    public static final void layoutScreen() {
        viewX      = 0;
        viewY      = images[4].getHeight();
        viewWidth  = screenWidth;
        alignedViewWidth = (viewWidth & 15) != 0
                ? ((viewWidth & 0xFFF0) + 16) : viewWidth;
        viewHeight = screenHeight - images[9].getHeight() - viewY;
    }

    public static final void resetScroll(int startVX, int rowHeight) {
        vScrollPos  = 0;
        hScrollPos  = 0;
        hScrollThreshold = 0;
        rowHeight2  = rowHeight;
        vScrollStart = 0;
    }

    public static final void scrollView(int newVX, int newVY) {
        boolean followKart = false;

        if (player.stepCount > deathCount && followTarget != null) {
            int kartX = followTarget[11] >> 10;
            if (hScrollPos > viewWidth && kartX < viewWidth) kartX += levelWidth;
            if (kartX - hScrollPos < 30) followKart = true;
        }

        if (!followKart) {
            vScrollStart += newVX - hScrollPos;
        }

        // Reposition sprites horizontally
        for (int pi = 0; pi < 4; pi++) {
            Kart p = actors[pi];
            boolean wrapped = false;
            int  px = p.position[0] >> 10;
            _horizDist[pi] = px - newVX;

            if (px > levelWidth) {
                if (newVX < levelWidth - viewWidth) {
                    px -= levelWidth;
                    wrapped = true;
                }
            } else if (px < 0 || px >= viewWidth) {
                if (px < 0) {
                    wrapped = true;
                    int n = -px / levelWidth;
                    px += (n + 1) * levelWidth;
                }
            } else if (newVX > levelWidth - viewWidth) {
                px += levelWidth;
                wrapped = true;
            }

            if (wrapped) {
                int rightOff = p.cornerPts[0][0] - p.position[0];
                int leftOff  = p.cornerPts[1][0] - p.position[0];
                p.position[0] = px << 10;
                p.lastPos[0]  = p.position[0];
                p.cornerPts[0][0] = p.position[0] + rightOff;
                p.cornerPts[1][0] = p.position[0] + leftOff;
            }
        }

        boolean wrapped = false;
        if (!followKart) {
            hScrollPos = newVX;
            if (hScrollPos < 0) {
                hScrollPos += levelWidth;
                wrapped = true;
            } else if (hScrollPos >= levelWidth) {
                hScrollPos %= levelWidth;
                wrapped = true;
            }

            vScrollPos = newVY;
            if (vScrollPos < hScrollThreshold) {
                vScrollPos = hScrollThreshold;
            } else if (vScrollPos > hScrollThreshold + rowHeight2 - viewHeight) {
                vScrollPos = hScrollThreshold + rowHeight2 - viewHeight;
            }
        }

        if (wrapped) {
            for (int pi = 0; pi < 4; pi++) {
                int px = hScrollPos + _horizDist[pi];
                if (px > levelWidth + viewWidth) {
                    px %= levelWidth;
                    if (hScrollPos > levelWidth - viewWidth) px += levelWidth;
                } else if (px < 0) {
                    int n = -px / levelWidth;
                    px += (n + 1) * levelWidth;
                }
                Kart p = actors[pi];
                int rightOff = p.cornerPts[0][0] - p.position[0];
                int leftOff  = p.cornerPts[1][0] - p.position[0];
                p.position[0] = px << 10;
                p.lastPos[0]  = p.position[0];
                p.cornerPts[0][0] = p.position[0] + rightOff;
                p.cornerPts[1][0] = p.position[0] + leftOff;
            }
        }
        updateVisibility();
    }

    // ---------------------------------------------------------------------------
    //  Unlock / state helpers
    // ---------------------------------------------------------------------------

    public static final boolean hasBit(int bit, int mask) {
        return (1 << bit & mask) != 0;
    }

    public static final boolean isUnlocked(int field) {
        switch (field) {
            case 0:
                return player.isInactive() && resultStats[4] <= difficulty3 + 1;
            case 1:
                return collectedCount >= requiredCount;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                return tileIds[field - 2] >= cellIds[field - 2];
            case 10:
                return coinTarget <= coinCount;
            case 11:
                return player.isInactive() && resultStats[3] <= elapsedSeconds2;
            default:
                return false;
        }
    }

    public static final boolean hasAvailable(int field) {
        switch (field) {
            case 0:
                return difficulty3 < 3;
            case 1:
                return requiredCount > 0;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                return cellIds[field - 2] > 0;
            case 10:
                return coinTarget > 0;
            case 11:
                return elapsedSeconds2 > 0;
            default:
                return false;
        }
    }

    public static final void appendStatus(StringBuffer sb, int field) {
        switch (field) {
            case 0:
                sb.append(getString(24));
                switch (difficulty3) {
                    case 0: sb.append(getString(26)); break;
                    case 1: sb.append(getString(27)); break;
                    case 2: sb.append(getString(28)); break;
                }
                sb.append(getString(25));
                break;
            case 1:
                sb.append(getString(29));
                sb.append(requiredCount);
                sb.append(getString(30));
                break;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                sb.append(getString(31));
                sb.append(cellIds[field - 2]);
                sb.append(getString(32));
                sb.append(getString("".charAt(field - 2)));
                sb.append(getString(33));
                break;
            case 10:
                sb.append(getString(34));
                sb.append(coinTarget);
                sb.append(getString(35));
                break;
            case 11:
                sb.append(getString(36));
                sb.append(elapsedSeconds2 / 60);
                sb.append(':');
                sb.append(elapsedSeconds2 % 60 / 10);
                sb.append(elapsedSeconds2 % 10);
                break;
        }
    }

    public static final int computeTotal() {
        int[] table;
        if (checkUnlocks) {
            table = altTable;
        } else {
            table = defaultStats;
        }

        int total = 30;
        for (int i = 0; i < 33; i++) {
            int matched = 0;
            for (int bit = 0; bit < 12; bit++) {
                if ((table[i] & 1 << bit) != 0) {
                    total += ""
                            .charAt(i * 5 + matched);
                    matched++;
                    if (matched == 5) break;
                }
            }
        }
        return total;
    }

    public static final int findThreshold(int diff) {
        int lo = diff > 0 ? 9 : 0;
        for (int i = lo; i < 18; i++) {
            if (diff < (short) _activePalette2[i]) return i;
        }
        return 18;
    }

    public static final void resetState2() {
        fillMarker = -1073741824;
        adTimer    = 0;
        adState    = 0;
        hudLeft    = -1;
        cameraMode = -1;
        for (int i = 0; i < 200; i++) {
            colors[i] = -10238976;
            clear(spriteRows[i]);
        }
    }
}
