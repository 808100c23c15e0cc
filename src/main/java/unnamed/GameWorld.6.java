package unnamed;

import com.ixvovio.game.GameMIDletATV;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld extends Canvas implements Runnable {
    public static boolean running;
    public static int gameState;
    public static int nextState;
    public static int previousState;
    public static int menuIndex;
    public static int menuCount;
    public static int menuScroll;
    public static int frameCount;
    public static long lastFrameTime;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static int loadStep;
    public static int loadProgress = 0;
    public static int keyCode;
    public static Image[] images = new Image[184];
    public static int tickCount;
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    // width after which the track wraps around horizontally
    public static int trackWidth;
    public static int[] scores;
    public static int lapCount;
    public static int[][] objectTable;
    public static int[][] spriteRows;
    public static int pointerX;
    public static int pointerY;
    public static GameMIDletATV midlet;
    public static Display display;
    public static int pauseTimer;
    public static boolean cheatsEnabled;
    public static int maxFrameTime;
    public static int[] newUnlocks;
    public static int keysPressed;
    public static int keysHeld;
    public static long lastActionTime;
    public static int currentLevel;
    public static boolean raceOver;
    public static boolean raceWon;
    public static boolean holdResults;
    public static boolean gateBlocked;
    public static int[] bboxA;
    public static int[] bboxB;
    public static int[] hitRectA;
    public static int[] hitRectB;
    public static int[] hitRectC;
    public static int[] hitRectD;
    public static String[] menuLabels2;
    public static boolean checkUnlocks;
    public static int elapsed;
    public static int pendingAction;
    public static int[] altTable;
    public static Kart player;
    public static Kart[] actors;
    public static int[][] entityTable;
    public static int[][] activeEntities;
    public static int activeCount;
    public static int hitTimer;
    public static int countdownStep;
    public static int animCount;
    public static int kartChoice;
    public static int baseSpeed;
    public static int baseAccel;
    public static int baseControl;
    public static int baseHandling;
    public static int maxRects;
    public static int clipWidth;
    public static int clipHeight;
    public static int rectCount;
    public static int[] rectLeft;
    public static int[] rectTop;
    public static int[] rectRight;
    public static int[] rectBottom;
    public static int clipCount;
    public static int[] savedLeft;
    public static int[] savedTop;
    public static int[] savedRight;
    public static int[] savedBottom;
    public static int hudBarWidth;
    public static int hudPadX;
    public static int hudPadY;
    public static int hudGapA;
    public static int hudGapB;

    public static final void computeBounds(int[] ent, int[] min, int[] max) {
        // centre (11, 12) plus/minus half of the size (14, 15)
        min[0] = ent[11] - (ent[14] << 9);
        min[1] = ent[12] - (ent[15] << 9);
        max[0] = ent[11] + (ent[14] << 9);
        max[1] = ent[12] + (ent[15] << 9);
    }

    public static final void drawTiledRow(Graphics g, int imgIdx,
            int x1, int y1,
            int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ox = x2;
        int oy = 0;

        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        if (x2 > viewWidth + 16) {
            ox = viewWidth + (x2 - viewWidth) % 16;
        }

        for (int tx = sx; tx < ox; tx += 16) {
            // left cap, middle piece or right cap of the tile strip
            int clipX = 16;
            if (tx == x1) {
                clipX = 0;
            } else if (tx + 16 == x2) {
                clipX = 32;
            }
            drawClippedImage(g, images[imgIdx], tx, sy, 16, 16, clipX, 0);
        }
    }

    public static final void drawTiledArea(Graphics g, int imgIdx,
            int x1, int y1,
            int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ox = x2;
        int oy = y2;

        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        if (x2 > viewWidth + 16) {
            ox = viewWidth + (x2 - viewWidth) % 16;
        }
        if (y2 > viewHeight + 16) {
            oy = viewHeight + (y2 - viewHeight) % 16;
        }

        for (int tx = sx; tx < ox; tx += 16) {
            int clipX = 16;
            if (tx == x1) {
                clipX = 0;
            } else if (tx + 16 == x2) {
                clipX = 32;
            }
            for (int ty = sy; ty < oy; ty += 16) {
                int clipY = 16;
                if (ty == y1) {
                    clipY = 0;
                } else if (ty + 16 == y2) {
                    clipY = 32;
                }
                drawClippedImage(g, images[imgIdx], tx, ty, 16, 16, clipX, clipY);
            }
        }
    }

    public static final void drawEntity(Graphics g, int[] ent) {
        int cx1;
        int cy1;
        int cx2;
        int cy2;

        if ((ent[17] & 5) == 0) {
            return;
        }
        computeBounds(ent, bboxA, bboxB);

        cx1 = (bboxA[0] >> 10) - cameraX;
        cy1 = (bboxA[1] >> 10) - cameraY;
        cx2 = (bboxB[0] >> 10) - cameraX;
        cy2 = (bboxB[1] >> 10) - cameraY;

        // the track wraps around, so an entity near its start may show past its end
        if (cameraX + viewWidth >= trackWidth && cx1 < viewWidth - trackWidth) {
            cx1 += trackWidth;
            cx2 += trackWidth;
        }

        if (cx1 <= viewWidth && cx2 >= 0 && cy1 <= viewHeight && cy2 >= 0) {
            switch (ent[10]) {
                case 4:
                    g.drawImage(images[31], cx1, cy1, 0);
                    break;
                case 5:
                    drawClippedImage(g, images[35], cx1, cy1, ent[14], ent[15], 0, images[35].getHeight() - ent[15]);
                    return;
                case 7:
                    drawTiledArea(g, ent[7] != 0 ? 32 : 34, cx1, cy1 + 0, cx2, cy2);
                    return;
                case 8:
                    {
                        if (ent[9] != 0) {
                            // collected: play the pick-up animation once
                            if (ent[7] != -1) {
                                int frame = ent[7] / 200;
                                int offset = 0;
                                drawAlignedImage(images[180], cx1, cy1, frame, 3, true, 20, g);
                                return;
                            }
                            break;
                        }
                        int frame;
                        if ((frame = ent[8] / 200) == 3) {
                            frame = 0;
                        } else if (frame < 0) {
                            frame += 3;
                        }
                        drawAlignedImage(images[38], cx1, cy1, frame, 3, true, 20, g);
                        return;
                    }
                case 10:
                    {
                        int rowHeight = images[36].getHeight() * 3 / 2 / 4;
                        for (int row = 0; row < 4; row++) {
                            drawAlignedImage(images[36], cx1, cy1, Math.min(ent[5] * 2 / 3, 1), 2, true, 20, g);
                            cy1 += rowHeight;
                        }
                        return;
                    }
                case 11:
                    {
                        if (ent[8] != 0) {
                            if (ent[6] != -1) {
                                int frame = ent[6] / 200;
                                int sx = 181;
                                switch (ent[5]) {
                                    case 1:
                                        sx = 182;
                                        break;
                                    case 2:
                                        sx = 183;
                                        break;
                                    default:
                                        break;
                                }
                                drawAlignedImage(images[sx], cx1, cy1, frame, 3, true, 20, g);
                                return;
                            }
                            break;
                        }
                        int sx = 48;
                        switch (ent[5]) {
                            case 1:
                                sx = 49;
                                break;
                            case 2:
                                sx = 50;
                                break;
                            default:
                                break;
                        }
                        int frame = ent[7] / 200;
                        drawAlignedImage(images[sx], cx1, cy1, frame, 3, true, 20, g);
                        return;
                    }
                case 15:
                    g.drawImage(images[41 + ent[4]], cx1, cy1, 0);
                    return;
                case 16:
                    drawTiledRow(g, 33, cx1, cy1, cx2, cy2);
                    return;
                default:
                    break;
            }
            return;
        }
    }

    public static final void updateEntity(int[] ent, int step) {
        switch (ent[10]) {
            case 8:
                if (ent[9] != 0) {
                    if (ent[7] == -1) {
                        return;
                    }
                    ent[7] += step;
                    int frame = ent[7] / 200;
                    int offset = 0;
                    if (frame >= 3) {
                        // animation finished: hide it and drop it from the active list
                        ent[7] = -1;
                        ent[17] &= ~1;
                        for (int i = 0; i < activeCount; i++) {
                            if (activeEntities[i] == ent) {
                                for (int j = i + 1; j < activeCount; j++) {
                                    activeEntities[j - 1] = activeEntities[j];
                                }
                                activeCount--;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                ent[8] -= step;
                if (ent[8] <= 0) {
                    ent[8] += 600;
                    return;
                }
                break;
            case 10:
                if (countdownStep < 4) {
                    return;
                }
                if (ent[4] != 0) {
                    ent[4] -= step;
                    if (ent[4] < 0) {
                        ent[4] = 0;
                    }
                    ent[5] = 3 - ent[4] / 180;
                    return;
                }
                ent[5] = 3;
                if (player.stepCount != player.stepTarget) {
                    gateBlocked = true;
                    return;
                }
                break;
            case 11:
                if (ent[8] != 0) {
                    if (ent[6] == -1) {
                        return;
                    }
                    ent[6] += step;
                    int frame = ent[6] / 200;
                    int offset = 0;
                    if (frame >= 3) {
                        ent[6] = -1;
                        ent[17] &= ~1;
                        for (int i = 0; i < activeCount; i++) {
                            if (activeEntities[i] == ent) {
                                for (int j = i + 1; j < activeCount; j++) {
                                    activeEntities[j - 1] = activeEntities[j];
                                }
                                activeCount--;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                ent[7] -= step;
                if (ent[7] < 0) {
                    ent[7] += 600;
                }
                break;
            default:
                break;
        }
    }

    public static final boolean hitsActor(int[] ent, Kart krt) {
        if (ent[10] == 1) {
            return false;
        }
        if ((ent[17] & 3) == 0) {
            return false;
        }

        computeBounds(ent, hitRectA, hitRectB);

        // type 10 only checks the horizontal extent
        if (ent[10] == 10) {
            if (krt.boundsMin[0] > hitRectB[0] || krt.boundsMax[0] < hitRectA[0]) {
                return false;
            }
        } else if (!overlaps(krt.boundsMin, krt.boundsMax, hitRectA, hitRectB)) {
            return false;
        }

        switch (ent[10]) {
            case 2:
            case 3:
                if (krt == player) {
                    return false;
                }
                if ((ent[17] & 1 << 4 + krt.playerIndex - 1) != 0) {
                    return true;
                }
                return false;
            case 4:
                if (krt.position[0] > hitRectB[0]) {
                    return false;
                }
                break;
            case 7:
                copy(hitRectC, krt.cornerPts[0]);
                copy(hitRectD, krt.cornerPts[1]);
                hitRectC[1] += 16384;
                hitRectD[1] += 16384;
                if (!overlaps(hitRectC, hitRectC, hitRectA, hitRectB) && !overlaps(hitRectD, hitRectD, hitRectA, hitRectB)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public static final void readStrings(DataInputStream dis) throws Exception {
        menuLabels2 = new String[dis.readInt()];
        for (int i = 0; i < menuLabels2.length; i++) {
            menuLabels2[i] = dis.readUTF();
        }
    }

    public static final String getString(int id) {
        if (menuLabels2[id] == null) {
            return "";
        }
        return menuLabels2[id];
    }

    public static final String formatString(int id, String[] variables) {
        return formatArgs(getString(id), variables);
    }

    // replaces each placeholder "0", "1", ... with the matching variable
    public static final String formatArgs(String s, String[] variables) {
        if (variables != null && s != null && !s.equals("")) {
            int i = 0;
            while (i < variables.length) {
                if (variables[i] != null) {
                    s = replaceAll(s, "" + i, variables[i]);
                }
                i++;
            }
        }
        return s;
    }

    public static final String replaceAll(String str, String str1, String str2) {
        int i;
        String retStr;

        retStr = str;
        while ((i = retStr.indexOf(str1)) != -1) {
            retStr = retStr.substring(0, i) + str2 + retStr.substring(i + str1.length());
        }

        return retStr;
    }

    public static final void allocateActors() {
        int i;

        for (i = 0; i < 4; i++) {
            actors[i] = new Kart();
        }
        player = actors[0];

        for (i = 0; i < 150; i++) {
            entityTable[i] = new int[18];
        }
        for (i = 0; i < 200; i++) {
            spriteRows[i] = new int[2];
        }
        for (i = 0; i < 348; i++) {
            objectTable[i] = new int[10];
        }
        for (i = 0; i < 2; i++) {
            Kart.sideCorners[i] = new int[2];
        }
        for (i = 0; i < 4; i++) {
            Kart.cornerPoints[i] = new int[2];
        }
    }

    public static final void resetPlayer() {
        elapsed = 0;
        initSlots();

        player.topSpeed = layoutX(baseSpeed) << 10;
        player.accelRate = layoutY(baseAccel) << 10;
        player.skill = layoutWidth(baseControl);
        player.handling = layoutHeight(baseHandling);

        if (kartChoice != 10) {
            player.topSpeed = "".charAt(kartChoice) << 10;
            player.accelRate = "".charAt(kartChoice) << 10;
            player.skill = "".charAt(kartChoice);
            player.handling = "".charAt(kartChoice);
        }

        loadLevel(currentLevel);
        lastActionTime = System.currentTimeMillis();
    }

    public static final void update(int step) {
        int i;
        int brakeKey;
        int accelKey;
        int targetX;
        int lead;
        int leftMargin;
        int halfWidth;
        int topMargin;
        int bottomPad;
        int focusX;
        int focusY;
        int camX;

        // start countdown, one step per second
        if (countdownStep == -1) {
            countdownStep = 0;
        } else if (countdownStep < 4) {
            animCount -= step;
            if (animCount < 0) {
                animCount = 0;
            }
            if (animCount == 0) {
                animCount = 1000;
                if (countdownStep < 4) {
                    playSound(countdownStep < 3 ? 131078 : 131081);
                }
                countdownStep++;
            }
        }
        elapsed += step;

        if (step > maxFrameTime) {
            step = maxFrameTime;
        }

        brakeKey = (keysHeld & 4) != 0 ? 1 : 0;
        accelKey = (keysHeld & 8) != 0 ? 1 : 0;
        if (accelKey != 0 && brakeKey == 0) {
            player.throttle(step);
        } else if (brakeKey != 0 && accelKey == 0) {
            player.brake(step);
        } else {
            player.coast(step);
        }

        if ((keysPressed & 1) != 0) {
            player.requestLaneChange(true);
        }
        if ((keysPressed & 2) != 0) {
            player.requestLaneChange(false);
        }

        if ((keysPressed & 0x40) != 0 && player.isActiveMode()) {
            player.setMode(0);
        }
        if ((keysPressed & 0x80) != 0 && player.isActiveMode()) {
            player.setMode(1);
        }
        if ((keysPressed & 0x100) != 0 && player.isActiveMode()) {
            player.setMode(2);
        }
        if ((keysPressed & 0x200) != 0 && player.isActiveMode()) {
            player.setMode(3);
        }
        if ((keysPressed & 0x400) != 0 && player.isActiveMode()) {
            player.setMode(4);
        }
        if ((keysPressed & 0x800) != 0 && player.isActiveMode()) {
            player.setMode(5);
        }
        if ((keysPressed & 0x81) == 1 && player.state == 4 && player.isActiveMode()) {
            player.setMode(6);
        }
        if ((keysPressed & 0x2002) == 2 && player.state == 4 && player.isActiveMode()) {
            player.setMode(7);
        }

        if ((keysPressed & 0x10) != 0) {
            fireTargeting();
        }
        targetX = player.position[0];
        updateTargeting(step);

        if (hitTimer > 0) {
            hitTimer -= step;
            if (hitTimer < 0) {
                hitTimer = 0;
            }
        }

        if ((player.mode == 9 || player.mode == 10) && player.animTime != 0) {
            targetX = player.pickupX;
        }

        for (i = 0; i < activeCount; i++) {
            updateEntity(activeEntities[i], step);
        }

        Kart.updateAll(step);

        for (i = 0; i < 4; i++) {
            actors[i].updateAnimation(step);
            if (i >= 1) {
                actors[i].updateAI(step);
            }
        }

        for (i = 1; i < 4; i++) {
            actors[i].updateAiSpeed();
        }

        // camera: look ahead of the player depending on how far below top speed it is
        lead = viewWidth >> 2;
        leftMargin = (viewWidth >> 1) - (viewWidth >> 3);
        halfWidth = viewWidth >> 1;
        topMargin = 65 * viewHeight / 176;
        bottomPad = 10 * viewHeight / 176;

        if (player.mode != 9 && player.mode != 10) {
            focusX = player.position[0];
            focusY = player.position[1] + player.lateralOffset;
            camX = ((focusX >> 10) - leftMargin) + lead * (player.topSpeed - player.speed) / player.topSpeed;
        } else {
            Kart kart = player;
            int lane = kart.targetLane;
            focusX = kart.pickupX;
            kart.pickupScreenY = computeZone(lane, kart.pickupX);
            focusY = kart.pickupScreenY;
            camX = (focusX >> 10) - leftMargin;
        }

        // limit how fast the camera may scroll sideways
        int delta = (camX << 10) - focusX - ((cameraX << 10) - targetX);
        int maxShift = (halfWidth << 10) * step / 1000;
        if (Math.abs(delta) > maxShift) {
            int shift;
            if (delta > 0) {
                shift = maxShift;
            } else {
                shift = -maxShift;
            }
            camX = (shift + focusX + (cameraX << 10) - targetX) >> 10;
        }

        int camY = (focusY >> 10) - topMargin;
        Kart kart = player;
        int groundY = computeZone(3, focusX);
        int bottomLimit = (groundY >> 10) - viewHeight + 8 + bottomPad;
        int laneY = computeZone(kart.lane, focusX + (viewWidth << 9));
        laneY -= 8192;
        int laneLimit = laneY >> 10;
        int minCamera = camY;
        if (bottomLimit < minCamera) {
            minCamera = bottomLimit;
        }
        if (laneLimit < minCamera) {
            minCamera = laneLimit;
        }
        setCameraTarget(camX, minCamera);
        moveCamera(cameraX << 10, false);
        updateAll(step);

        if (cheatsEnabled && (keysPressed & 0x10000) != 0) {
            player.stepCount = player.stepTarget;
            player.cooldown = 0;
        }

        if (checkUnlocks) {
            boolean unlocked = false;
            for (int mode = 0; mode < 12; mode++) {
                if (hasAvailable(mode) && isUnlocked(mode) && (altTable[currentLevel] & 1 << mode) == 0) {
                    altTable[currentLevel] |= 1 << mode;
                    newUnlocks[currentLevel] |= 1 << mode;
                    unlocked = true;
                }
            }
            if (unlocked && !player.isInactive()) {
                startIntro();
                playSound(131076);
            }
        }

        if (!player.isInactive() && (!raceOver && !raceWon || pendingAction != -1)) {
            if (pendingAction != -1) {
                setNextState(22);
            }
            return;
        }

        boolean won = isUnlocked(0) || raceWon;
        if (!holdResults || (keysPressed & 0x10) != 0 || !won) {
            recordLevelStats(won);
        }
    }

    public static final void allocateRects(int count, int width, int height) {
        maxRects = count;
        rectLeft = new int[count];
        rectTop = new int[count];
        rectRight = new int[count];
        rectBottom = new int[count];
        savedLeft = new int[count];
        savedTop = new int[count];
        savedRight = new int[count];
        savedBottom = new int[count];
        clipWidth = width;
        clipHeight = height;
    }

    public static final void resetRects() {
        rectCount = 1;
        rectLeft[0] = 0;
        rectTop[0] = 0;
        rectRight[0] = clipWidth;
        rectBottom[0] = clipHeight;
    }

    public static final boolean hasNoRects() {
        if (clipCount == 0) {
            return true;
        }
        return false;
    }

    // adds a dirty rectangle, merging it with any it overlaps
    public static final void addRect(int x1, int y1, int w, int h) {
        int x2;
        int y2;
        int i;
        x1 = Math.max(0, x1);
        y1 = Math.max(0, y1);
        x2 = Math.min(clipWidth, x1 + w);
        y2 = Math.min(clipHeight, y1 + h);

        if (!(x1 < x2 && y1 < y2)) {
            return;
        }

        for (i = 0; i < rectCount; i++) {

            if (rectLeft[i] < x2 && rectRight[i] > x1 && rectTop[i] < y2 && rectBottom[i] > y1) {

                x1 = Math.min(x1, rectLeft[i]);
                x2 = Math.max(x2, rectRight[i]);
                y1 = Math.min(y1, rectTop[i]);
                y2 = Math.max(y2, rectBottom[i]);

                rectCount--;
                if (i < rectCount) {
                    rectLeft[i] = rectLeft[rectCount];
                    rectRight[i] = rectRight[rectCount];
                    rectTop[i] = rectTop[rectCount];
                    rectBottom[i] = rectBottom[rectCount];
                }
            }
        }
        if (rectCount < maxRects) {
            rectLeft[rectCount] = x1;
            rectTop[rectCount] = y1;
            rectRight[rectCount] = x2;
            rectBottom[rectCount] = y2;
            rectCount++;

        } else {
            resetRects();
        }
    }

    public static final void saveRects() {
        int i;

        clipCount = rectCount;
        for (i = 0; i < clipCount; i++) {
            savedLeft[i] = rectLeft[i];
            savedRight[i] = rectRight[i];
            savedTop[i] = rectTop[i];
            savedBottom[i] = rectBottom[i];
        }
        rectCount = 0;

    }

    public static final int computeAngle(int y, int x) {

        int degree;

        int ratio;

        int absY;
        int absX;
        absY = Math.abs(y);
        absX = Math.abs(x);
        ratio = (absX != 0 ? (absY << 10) / absX : 0);

        if (x == 0) {
            if (y < 0) {
                degree = 180;
            } else {
                degree = 90;
            }
        } else {
            // look the ratio up in the tangent table
            for (degree = 0; degree < 89 && ratio
                    >= (""

                    .charAt(degree + 1)); degree++) {
            }

            if (y >= 0 && x > 0) {
                // first quadrant: angle as found
            } else if (y >= 0 && x < 0) {
                degree = 180 - degree;

            } else if (y < 0 && x > 0) {
                degree = 360 - degree;
            } else {
                degree = 180 + (degree);
            }
        }
        return (degree);
    }

    public static final void computeLayout() {
        hudBarWidth = (14 * viewHeight / 203) << 10;
        hudPadX = (6 * viewWidth / 176) << 10;
        hudPadY = (6 * viewWidth / 176) << 10;
        hudGapA = (viewWidth) << 2;
        hudGapB = (viewWidth) << 3;
    }
}
