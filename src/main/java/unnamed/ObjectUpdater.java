/*
 * Manages world objects stored as int rows. initSprite fills a row from a spawn record,
 * updateVisible rebuilds GameWorld.activeEntities from the rows near the view centre or a player,
 * updateSprite advances per-type timers, drawSprite renders a row, and collidesWith tests a row
 * against a player's extent. Each row keeps its type in s[10], its centre x and y in 10-bit fixed
 * point in s[11] and s[12], its pixel width and height in s[14] and s[15], type parameters in s[4]
 * to s[9] and flag bits in s[17]. Flag 1 marks rows in the active list, 2 and 4 admit a row to
 * collision and drawing, and 16, 32 and 64 mark player slots 1 to 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ObjectUpdater {

    /**
     * Scratch corner pairs for drawSprite, overwritten on every call, so their values hold only
     * until the next draw.
     */
    public static int smin[] = new int[2];
    public static int smax[] = new int[2];
    /**
     * Scratch box corners for collidesWith, overwritten on every call.
     */
    public static int amin[] = new int[2];
    public static int amax[] = new int[2];
    /**
     * Hold the two probe points that the type 7 case of collidesWith tests against the object's
     * box.
     */
    public static int lineStart[] = new int[2];
    public static int lineEnd[] = new int[2];

    /**
     * Inclusive overlap of boxes s1..e1 and s2..e2 on both x and y, so touching edges count.
     * Passing the same array as s1 and e1 turns it into a point-in-box test, as collidesWith does.
     */
    public static final boolean rectsOverlap(int s1[], int e1[], int s2[], int e2[]) {

        if ((((s1[0] <= e2[0]) && (s2[0] <= e1[0])) && (s1[1] <= e2[1])) && (s2[1] <= e1[1])) {
            return true;
        }
        return false;
    }

    /**
     * Copies bits 1, 2 and 4 of f into flags 16, 32 and 64 of s[17]. collidesWith reads them back
     * as 0x10 << (slot - 1), so slot 1 maps to 16 and slot 3 to 64. These bits are only ever set
     * here, never cleared.
     */
    public static final void applyFlags(int s[], int f) {
        if ((f & 1) != 0) {
            s[17] = s[17] | 16;
        }
        if ((f & 2) != 0) {
            s[17] = s[17] | 32;
        }
        if ((f & 4) != 0) {
            s[17] = s[17] | 64;
        }

    }

    /**
     * Fills row s from record a: a[0] is the type, a[1] and a[2] are the position converted to
     * fixed point, a[3] and a[4] are the size, and a[6..11] go into s[4..9]. Flags start at 1, and
     * each type case adds 2 and/or 4 and may replace the size with an image's size.
     */
    public static final void initSprite(int s[], int a[]) {
        s[17] = 1;
        s[10] = a[0];
        s[11] = a[1] << 10;
        s[12] = a[2] << 10;
        s[13] = 0;
        s[14] = a[3];
        s[15] = a[4];
        s[16] = 0;
        // Runs for i = 0 to 5, copying a[6..11] into s[4..9].
        for (int i = 0; i < 6; i++) {
            s[i + 4] = a[6 + i];
        }
        switch (s[10]) {
            case 0:
                s[17] = s[17] | 2;
                return;
            case 17:
                s[17] = s[17] | 2;
                // Sets s[0] to the highest set bit among the low four bits of s[5]; for s[5] = 6
                // (bits 1 and 2) it is 2. If none is set, s[0] keeps its previous value, since
                // initSprite never resets it.
                for (int i = 3; i >= 0; i--) {
                    if ((s[5] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 14:
                s[17] = s[17] | 2;
                return;
            case 12:
                s[17] = s[17] | 2;
                return;
            case 5:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                s[14] = GameCanvas.images[35].getWidth();
                int n = s[4];
                // Same highest-bit search, here over s[4].
                for (int i = 3; i >= 0; i--) {
                    if ((n & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 15:
            case 16:
                s[17] = s[17] | 4;
                for (int i = 3; i >= 0; i--) {
                    if ((s[5] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 9:
                s[17] = s[17] | 2;
                for (int i = 3; i >= 0; i--) {
                    if ((s[4] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 4:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                for (int i = 3; i >= 0; i--) {
                    if ((s[5] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 10:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                s[14] = GameCanvas.images[36].getWidth();
                // Fixed start values: s[4] = 359 is the countdown that updateSprite decrements,
                // and s[5] is the stage it derives from that countdown.
                s[0] = 3;
                s[4] = 359;
                s[5] = 0;
                return;
            case 7:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                n = s[4];
                for (int i = 3; i >= 0; i--) {
                    if ((n & 1 << i) != 0) {
                        s[0] = i;
                        // Uses break instead of return so the conversion of s[6] below still runs
                        // once a bit is found.
                        break;
                    }
                }
                // Converts s[6] from pixels to 10-bit fixed point, like the position.
                s[6] = s[6] << 10;
                return;
            case 3:
                s[17] = s[17] | 2;
                // Here a[6] holds player bits, not a parameter. After applyFlags, a[7..11] shift
                // down into s[4..8], and s[9] keeps the a[11] written by the first loop.
                applyFlags(s, a[6]);
                for (int i = 1; i < 6; i++) {
                    s[i + 4 - 1] = a[6 + i];
                }
                break;
            case 8:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                s[9] = 0;
                s[7] = 0;
                s[14] = GameCanvas.images[38].getWidth();
                // One third of the image height, matching the three frame indices 0 to 2 that
                // drawSprite passes for this type.
                s[15] = GameCanvas.images[38].getHeight() / 3;
                s[8] = 0;
                for (int i = 3; i >= 0; i--) {
                    if ((s[4] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
            case 2:
                s[17] = s[17] | 2;
                applyFlags(s, a[6]);
                for (int i = 1; i < 6; i++) {
                    s[i + 4 - 1] = a[6 + i];
                }
                // Scales three parameters from a 176-pixel reference width to the real view width.
                // With viewWidth 240, s[6] = 88 becomes 88 * 240 / 176 = 120. Multiplying first
                // keeps precision in the integer division.
                s[6] = ((GameWorld.viewWidth * s[6]) / 176);
                s[7] = ((GameWorld.viewWidth * s[7]) / 176);
                s[8] = ((GameWorld.viewWidth * s[8]) / 176);
                return;
            case 11:
                s[17] = s[17] | 2;
                s[17] = s[17] | 4;
                s[8] = 0;
                s[6] = 0;
                s[14] = GameCanvas.images[48].getWidth();
                s[15] = GameCanvas.images[48].getHeight() / 3;
                s[7] = 0;
                for (int i = 3; i >= 0; i--) {
                    if ((s[4] & 1 << i) != 0) {
                        s[0] = i;
                        return;
                    }
                }
                return;
        }

    }

    /**
     * Rebuilds the active list only when the seam flag or one of the four observer keys has
     * changed; otherwise GameWorld.activeEntities stays as it was.
     */
    public static final void updateVisible() {
        int centerX, centerY, worldWidth;
        boolean changed;

        changed = false;
        centerX = GameWorld.cameraX;
        worldWidth = GameWorld.trackWidth;

        // Folds a view x beyond the wrap width back into the world once.
        if (centerX > worldWidth) {
            centerX = centerX - worldWidth;
        }
        // True while the view lies within one view width of either side of the wrap seam. The
        // result is stored in GameWorld.nearWrapEdge, and a change forces a rebuild.
        boolean nearEdge = ((GameWorld.cameraX >= 0) && (GameWorld.cameraX <= GameWorld.viewWidth)) || (GameWorld.cameraX >= worldWidth - GameWorld.viewWidth);
        if (nearEdge != GameWorld.nearWrapEdge) {
            changed = true;
            GameWorld.nearWrapEdge = nearEdge;
        }

        // centre of the view
        centerX += GameWorld.viewWidth >> 1;
        centerY = GameWorld.cameraY + (GameWorld.viewHeight >> 1);

        int vx, vy;
        int i;
        // Slot 0 keys on the view and slots 1 to 3 key on player positions. Dividing by
        // GameWorld.gridCellSize makes the key coarse, so small moves leave it unchanged. Example: cameraY
        // 128, gridSize[0] 4, cameraX 320 and gridCellSize 64 give 128 * 4 / 64 + 320 / 64 = 8 + 5 = 13.
        for (i = 0; i < 4; i++) {
            int oldKey = GameWorld.gridCellKeys[i];
            if (i == 0) {
                GameWorld.gridCellKeys[i] = (GameWorld.cameraY * GameWorld.gridSize[0]) / GameWorld.gridCellSize;
                GameWorld.gridCellKeys[i] += GameWorld.cameraX / GameWorld.gridCellSize;
            } else {
                Kart ply = GameWorld.actors[i];
                vx = ply.pos[0] >> 10;
                vy = ply.pos[1] >> 10;
                GameWorld.gridCellKeys[i] = (vx * GameWorld.gridSize[0]) / GameWorld.gridCellSize;
                GameWorld.gridCellKeys[i] += (vy) / GameWorld.gridCellSize;
            }
            changed |= GameWorld.gridCellKeys[i] != oldKey;
        }

        if (changed) {
            for (i = 0; i < GameWorld.activeCount; i++) {
                int t1[];
                t1 = GameWorld.activeEntities[i];
                // Clears flag 1 on every row of the old list before the count resets.
                t1[17] &= ~1;
            }
            GameWorld.activeCount = 0;
            // Scans the first GameWorld.pathCount rows of GameWorld.entityTable and keeps each row that lies
            // within GameWorld.activationRange pixels, on both axes, of the view centre or of one of players
            // 1 to 3.
            for (i = 0; i < GameWorld.pathCount; i++) {
                int t1[];
                t1 = GameWorld.entityTable[i];
                for (int l = 0; l < 4; l++) {
                    int wx, wy;
                    if (l == 0) {
                        wx = Math.abs((t1[11] >> 10) - centerX);
                        wy = Math.abs((t1[12] >> 10) - centerY);
                    } else {
                        Kart pl = GameWorld.actors[l];
                        // Subtracts in fixed point first, then converts the difference to pixels.
                        wx = Math.abs((t1[11] - pl.pos[0]) >> 10);
                        wy = Math.abs((t1[12] - pl.pos[1]) >> 10);
                    }
                    // horizontal distance across the wrapping world
                    if (wx > GameWorld.trackWidth >> 1) {
                        // Example: trackWidth 1024 and wx 900 give 124, the shorter way round the
                        // world.
                        wx = GameWorld.trackWidth - wx;
                    }
                    // Type 1 never enters the list. Types 8 and 11 are left out once their finish
                    // timer (s[7] or s[6]) is -1 while their trigger (s[9] or s[8]) is set, which
                    // is how updateSprite retires them.
                    if ((t1[10] != 1) && (((wx <= GameWorld.activationRange) && (wy <= GameWorld.activationRange)) && ((t1[10] != 8) || ((t1[7] != -1) || (t1[9] == 0))) && ((t1[10] != 11) || ((t1[6] != -1) || (t1[8] == 0))))) {
                        t1[17] |= 1;
                        // Stops at the first observer in range so each row is appended only once.
                        GameWorld.activeEntities[GameWorld.activeCount++] = t1;
                        break;
                    }

                }
            }
        }

    }

    // Bounding box from centre and size, in 10-bit fixed point
    public static final void computeBounds(int s[], int a[], int b[]) {
        // s[14] << 9 is half the width in 10-bit fixed point: width 20 gives 10240, which is 10
        // pixels on either side of the centre.
        a[0] = (s[11]) - (s[14] << 9);
        a[1] = (s[12]) - (s[15] << 9);
        b[0] = (s[11]) + (s[14] << 9);
        b[1] = (s[12]) + (s[15] << 9);
    }

    /**
     * Draws a row of 16x16 tiles from x1 toward x2 at height y1. It uses source column 0 for the
     * left cap, 32 for the right cap and 16 for the middle.
     */
    public static final void drawTiledRow(Graphics g, int image, int x1, int y1, int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ex = x2;
        // When the row starts more than 16 pixels left of the screen, it jumps to the last aligned
        // tile start before 0: x1 = -40 gives sx = -8. No left cap is then drawn, because x never
        // equals x1.
        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        // Clips an end that lies past the right edge while keeping its alignment: viewWidth 176
        // and x2 220 give ex = 176 + 44 % 16 = 188.
        if (x2 > GameWorld.viewWidth + 16) {
            ex = GameWorld.viewWidth + (x2 - GameWorld.viewWidth) % 16;
        }
        for (int x = sx; x < ex; x += 16) {
            // left cap, middle or right cap tile
            int u = 16;
            if (x == x1) {
                u = 0;
            } else if (x + 16 == x2) {
                u = 32;
            }
            GameCanvas.drawClipped(g, GameCanvas.images[image], x, sy, 16, 16, u, 0);
        }
    }

    /**
     * Two-axis form of drawTiledRow: both axes are clipped the same way, and source row v is
     * picked like column u, so corners, edges and centre come from a 48x48 sheet of nine tiles.
     */
    public static final void drawTiledArea(Graphics g, int image, int x1, int y1, int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ex = x2;
        int ey = y2;
        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        if (x2 > GameWorld.viewWidth + 16) {
            ex = GameWorld.viewWidth + (x2 - GameWorld.viewWidth) % 16;
        }
        if (y2 > GameWorld.viewHeight + 16) {
            ey = GameWorld.viewHeight + (y2 - GameWorld.viewHeight) % 16;
        }
        for (int x = sx; x < ex; x += 16) {
            int u = 16;
            if (x == x1) {
                u = 0;
            } else if (x + 16 == x2) {
                u = 32;
            }
            for (int y = sy; y < ey; y += 16) {
                int v = 16;
                if (y == y1) {
                    v = 0;
                } else if (y + 16 == y2) {
                    v = 32;
                }
                GameCanvas.drawClipped(g, GameCanvas.images[image], x, y, 16, 16, u, v);
            }
        }
    }

    /**
     * Draws row s when it has flag 1 or 4 and its box meets the screen, choosing the image by
     * type.
     */
    public static final void drawSprite(Graphics g, int s[]) {
        if ((s[17] & (1 | 0x4)) == 0) {
            return;
        }
        computeBounds(s, smin, smax);
        int x1 = (smin[0] >> 10) - GameWorld.cameraX;
        int y1 = (smin[1] >> 10) - GameWorld.cameraY;
        int x = (smax[0] >> 10) - GameWorld.cameraX;
        int y = (smax[1] >> 10) - GameWorld.cameraY;
        int j, k;
        {
            // When the view straddles the wrap seam, an object near world x 0 shifts one wrap
            // width right so it appears past the seam. Example: trackWidth 1024, viewWidth 176,
            // cameraX 900 and a left edge at 20 give x1 = -880, which is below 176 - 1024 = -848, so
            // x1 becomes 144.
            if (GameWorld.cameraX + GameWorld.viewWidth >= GameWorld.trackWidth) {

                if (x1 < GameWorld.viewWidth - GameWorld.trackWidth) {
                    x1 += GameWorld.trackWidth;
                    x += GameWorld.trackWidth;
                }
            }
        }
        // Inclusive screen overlap test; rows entirely off screen draw nothing.
        if ((x1 <= GameWorld.viewWidth) && ((x >= 0) && (y1 <= GameWorld.viewHeight) && (y >= 0))) {
            switch (s[10]) {
                case 5:
                    // Draws the bottom s[15] pixels of image 35.
                    GameCanvas.drawClipped(g, GameCanvas.images[35], x1, y1, s[14], s[15], 0, GameCanvas.images[35].getHeight() - s[15]);
                    return;
                case 15:
                    g.drawImage(GameCanvas.images[41 + s[4]], x1, y1, 0);
                    return;
                case 16:
                    drawTiledRow(g, 33, x1, y1, x, y);
                    return;
                case 8:
                    // Once triggered (s[9] set), the frame is s[7] / 200 from image 180 until s[7]
                    // becomes -1. Before that, the frame cycles with the countdown in s[8].
                    if (s[9] != 0) {
                        if (s[7] != -1) {
                            k = s[7] / 200;
                            GameCanvas.drawImageAligned(GameCanvas.images[180], x1, y1, k, 3, true, 20, g);
                            return;
                        }
                        return;
                    } else {
                        k = s[8] / 200;
                        // A k of 3 (s[8] exactly 600) wraps to frame 0. A negative k, possible
                        // after a large dt, is brought back by adding 3.
                        if (k == 3) {
                            k = 0;
                        } else if (k < 0) {
                            k += 3;
                        }
                        GameCanvas.drawImageAligned(GameCanvas.images[38], x1, y1, k, 3, true, 20, g);
                    }
                    return;
                case 11:
                    if (s[8] != 0) {
                        if (s[6] != -1) {
                            k = s[6] / 200;
                            j = 181;
                            // s[5] picks the image variant: 1 and 2 select the next two images,
                            // and any other value selects the first.
                            switch (s[5]) {
                                case 1:
                                    j = 182;
                                    break;
                                case 2:
                                    j = 183;
                                    break;
                            }
                            GameCanvas.drawImageAligned(GameCanvas.images[j], x1, y1, k, 3, true, 20, g);
                            return;
                        }
                        return;
                    } else {
                        j = 48;
                        switch (s[5]) {
                            case 1:
                                j = 49;
                                break;
                            case 2:
                                j = 50;
                                break;
                        }
                        k = s[7] / 200;
                        GameCanvas.drawImageAligned(GameCanvas.images[j], x1, y1, k, 3, true, 20, g);
                    }
                    return;
                case 7:
                    // Uses image 32 when s[7] is non-zero and 34 otherwise.
                    drawTiledArea(g, s[7] != 0 ? 32 : 34, x1, y1, x, y);
                    return;
                case 10:
                    // Makes four draws stepped by about three eighths of image 36's height. The
                    // frame is 0 while s[5] is 0 or 1 and becomes 1 from s[5] = 2, since (2 * 2) /
                    // 3 = 1.
                    k = GameCanvas.images[36].getHeight() * 3 / 2;
                    k /= 4;
                    for (j = 0; j < 4; ++j) {
                        GameCanvas.drawImageAligned(GameCanvas.images[36], x1, y1, Math.min((s[5] * 2) / 3, 1), 2, true, 20, g);
                        y1 += k;
                    }
                    return;
                case 4:
                    g.drawImage(GameCanvas.images[31], x1, y1, 0);
                    return;
                case 3:

                case 2:
                    return;
                case 9:
                    return;
            }

        }

    }

    /**
     * Advances the timers of types 10, 8 and 11 by dt; other types are left alone.
     */
    public static final void updateSprite(int s[], int dt) {
        int i;
        switch (s[10]) {
            case 10:
                // Type 10 stays frozen until GameWorld.countdownStep reaches 4.
                if (GameWorld.countdownStep < 4) {
                    return;
                }
                if (s[4] != 0) {
                    s[4] -= dt;
                    if (s[4] < 0) {
                        s[4] = 0;
                    }
                    // s[5] runs from 3 - 359 / 180 = 2 at the start to 3 once fewer than 180 units
                    // remain.
                    s[5] = 3 - (s[4] / (5 * 36));
                    return;
                }
                // After the countdown ends, every update sets GameWorld.gateBlocked while the player's
                // stepCount differs from its stepGoal.
                s[5] = 3;
                if (GameWorld.player.stepCount != GameWorld.player.stepGoal) {

                    GameWorld.gateBlocked = true;
                    return;
                }
                break;
            case 8:
                // Triggered: s[7] counts up. After three 200-unit frames it becomes -1, flag 1 is
                // cleared and the row leaves the active list, and updateVisible then never adds it
                // back.
                if (s[9] != 0) {
                    if (s[7] == -1) {
                        return;
                    }
                    s[7] += dt;
                    i = s[7] / 200;

                    if (i >= 3) {
                        s[7] = -1;
                        s[17] &= ~1;
                        // drop this object from the active list
                        for (int k = 0; k < GameWorld.activeCount; k++) {
                            if (GameWorld.activeEntities[k] == s) {
                                for (int l = k + 1; l < GameWorld.activeCount; l++) {
                                    GameWorld.activeEntities[l - 1] = GameWorld.activeEntities[l];
                                }
                                GameWorld.activeCount--;
                                return;
                            }

                        }
                    }
                    return;
                } else {
                    // Untriggered: s[8] counts down and wraps by 600, one full cycle of three
                    // frames.
                    s[8] -= dt;
                    if (s[8] <= 0) {
                        s[8] += 3 * 200;
                        return;
                    }
                }
                break;
            case 11:
                if (s[8] != 0) {
                    if (s[6] == -1) {
                        return;
                    }
                    s[6] += dt;
                    i = s[6] / 200;

                    if (i >= 3) {
                        s[6] = -1;
                        s[17] &= ~1;
                        for (int k = 0; k < GameWorld.activeCount; k++) {
                            if (GameWorld.activeEntities[k] == s) {
                                for (int l = k + 1; l < GameWorld.activeCount; l++) {
                                    GameWorld.activeEntities[l - 1] = GameWorld.activeEntities[l];
                                }
                                GameWorld.activeCount--;
                                return;
                            }

                        }
                    }
                    return;

                } else {
                    // Same idle cycle as type 8 but on s[7]. It wraps only below 0, so it can rest
                    // at exactly 0.
                    s[7] -= dt;
                    if (s[7] < 0) {
                        s[7] += 3 * 200;
                    }
                }
                break;
        }


    }

    /**
     * Tests row s against player p's extent box, both in 10-bit fixed point; type-specific rules
     * can then reject the hit or decide it outright.
     */
    public static final boolean collidesWith(int s[], Kart p) {
        if (s[10] == 1) {
            return false;
        }
        // Rejects only rows that have neither flag 1 nor flag 2.
        if ((s[17] & (1 | 0x2)) == 0) {
            return false;
        }
        computeBounds(s, amin, amax);
        // Type 10 checks x overlap only, so any height matches.
        if (s[10] == 10) {
            if ((p.boxMin[0] > amax[0]) || (p.boxMax[0] < amin[0])) {
                return false;
            }
        } else if (!rectsOverlap(p.boxMin, p.boxMax, amin, amax)) {
            return false;
        }
        switch (s[10]) {
            case 4:
                // Type 4 also requires that the player's x is not right of the box.
                if (p.pos[0] > amax[0]) {
                    return false;
                }
                break;
            case 2:
            case 3:
                if (p == GameWorld.player) {
                    return false;
                }
                // Shift binds looser than minus, so this is 0x10 << (slot - 1): slot 2 tests flag
                // 32, which applyFlags set from bit 2 of the spawn record.
                if ((s[17] & (0x10 << p.playerIndex - 1)) != 0) {
                    return true;
                }
                return false;
            case 7:
                // Type 7 tests two points taken from the player's wheel points (bodyPts), each moved 0x4000 (16
                // pixels in fixed point) along y. The row collides if either point lies in the
                // box.
                GameWorld.copy(lineStart, p.bodyPts[0]);
                GameWorld.copy(lineEnd, p.bodyPts[1]);
                lineStart[1] += 0x4000;
                lineEnd[1] += 0x4000;

                if (!rectsOverlap(lineStart, lineStart, amin, amax) && !rectsOverlap(lineEnd, lineEnd, amin, amax)) {
                    return false;
                }
                break;
        }

        return true;
    }
}
