package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TerrainGameCanvas extends Canvas implements Runnable {
    public static boolean active;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerY;
    public static int centerX;
    public static int clipOffsetX;
    public static int clipOffsetY;
    public static int flagH;
    public static int contentTop;
    public static int animTick;
    public static int rowHeight;
    public static boolean needsRedraw;
    public static boolean cursorChanged;
    public static int cellSize;
    public static int cursorIndex;
    public static int lineHeight;
    public static int bottomMargin;
    public static int cursor2;
    public static MenuItem hudFont;
    public static MenuItem fontSmall;
    public static MenuItem dimFont;
    public static MenuItem focusFont;
    public static MenuItem fontTiny;
    public static Image[] images = new Image[184];
    public static final byte[] keyData;
    public static int topY;
    public static int cameraX;
    public static int itemHeight;
    public static int gridT;
    public static int gridU;
    public static int frameHeight;
    public static int fillMarker;
    public static int[] stackCounts;
    public static int[] stackSizes;
    public static int[] colors;
    public static int cameraMode;
    public static int hudLeft;
    public static boolean flagAm;
    public static int maxLevel;
    public static int indexBa;
    public static int indexBb;
    public static int[] bestScores;
    public static int[] bestTimes;
    public static int difficulty2;
    public static int elapsedSeconds;
    public static int bestScore;
    public static int bonusCount;
    public static boolean flagBT;
    public static int indexBU;
    public static int indexBV;
    public static boolean flagCe;
    public static int chargeLevel;
    public static boolean boostAllowed;
    public static int cooldown;
    public static int currentLevel;
    public static int backgroundKind;
    public static int[] arrayCo;
    public static int deathCount;
    public static int coinCount;
    public static int[] tileIds;
    public static int indexCs;
    public static int indexCt;
    public static boolean dirtyFlag;
    public static boolean flagCv;
    public static boolean dialogOpen;
    public static boolean flagCx;
    public static boolean flagCy;
    public static boolean canAct;
    public static int indexCA;
    public static int difficulty3;
    public static int indexCC;
    public static int[] cellIds;
    public static int indexCE;
    public static int elapsedSeconds2;
    public static int[] statIds;
    public static int[][] gridCH;
    public static int indexCI;
    public static int indexCJ;
    public static int indexCK;
    public static int indexCL;
    public static int indexCM;
    public static int indexCN;
    public static int indexCO;
    public static int indexCP;
    public static int indexCQ;
    public static int indexCR;
    public static int indexCS;
    public static int indexCT;
    public static int[] slotIds;
    public static int[][] gridCV;
    public static int[][] gridCW;
    public static int[][] gridCX;
    public static int[][] gridCY;
    public static int[][] gridCZ;
    public static int[][] gridDA;
    public static int[][] gridDB;
    public static int[][] gridDC;
    public static int indexDd;
    public static boolean flagDe;
    public static int elapsedMillis;
    public static int chainTimer;
    public static int chainLength;
    public static int[] chainTypes;
    public static int[] iconIds;
    public static int hintId;
    public static int comboCount;
    public static int[] chainValues;
    public static int chainScale;
    public static int[] counterIds;
    public static boolean blinkVisible;
    public static boolean bannerDrawn;
    public static boolean flagDA;
    public static boolean flagDB;
    public static boolean flagDC;
    public static boolean flagDD;
    public static int counterH;
    public static StringBuffer dataText;
    public static int[] ids8;
    public static boolean checkUnlocks;
    public static int elapsed;
    public static int indexEg;
    public static int extraCount;
    public static int[] altTable;
    public static boolean[] flagsEl;
    public static Kart player;
    public static Kart[] actors;
    public static int[][] entityTable;
    public static int pathCount;
    public static int activeCount;
    public static int[] slotCounts;
    public static boolean flagEx;
    public static int[] ids2;
    public static int indexEz;
    public static int indexEA;
    public static int animTimer;
    public static int hudGapA;

    public static final void recordLevelStats(final boolean won) {
        int newBonus = 0;
        boolean gotBetter = false;

        if (TerrainGameCanvas.checkUnlocks) {
            int oldComm   = 1;
            int newComm   = 1;
            int clearedLv = TerrainGameCanvas.currentLevel;
            if ((clearedLv + 1 != 33) && won) {
                clearedLv++;                     // pass -> next level
            }

            for (int unlockLv = 1; unlockLv < 10; unlockLv++) {
                if (Kart.isAboveHorizon(unlockLv, TerrainGameCanvas.indexCA)) {
                    oldComm++;
                }
            }
            TerrainGameCanvas.indexEg = Math.max(TerrainGameCanvas.indexEg, clearedLv);
            TerrainGameCanvas.indexBa = Math.max(TerrainGameCanvas.indexBa, clearedLv + 1);
            if (TerrainGameCanvas.flagAm && (TerrainGameCanvas.indexEg > TerrainGameCanvas.maxLevel)) {
                TerrainGameCanvas.indexEg = TerrainGameCanvas.maxLevel;
            }
            final int total = TerrainGameCanvas.computeTotal();
            newBonus = total - TerrainGameCanvas.indexCA;
            for (int unlockLv = 1; unlockLv < 10; unlockLv++) {
                if (Kart.isAboveHorizon(unlockLv, total)) {
                    newComm++;
                }
            }
            gotBetter = newComm > oldComm;
            if (won) {
                TerrainGameCanvas.flagsEl[TerrainGameCanvas.currentLevel] = false;
            }
            TerrainGameCanvas.indexBb    = Math.max(TerrainGameCanvas.indexBb, newComm);
            TerrainGameCanvas.extraCount = Math.max(TerrainGameCanvas.extraCount, newComm - 1);
            TerrainGameCanvas.saveSettings(true);
        }

        if (TerrainGameCanvas.indexCs > TerrainGameCanvas.bestScores[TerrainGameCanvas.currentLevel]) {
            TerrainGameCanvas.bestScores[TerrainGameCanvas.currentLevel] = TerrainGameCanvas.indexCs;
        }
        if (TerrainGameCanvas.bestTimes[TerrainGameCanvas.currentLevel] == 0
                || TerrainGameCanvas.elapsedMillis < TerrainGameCanvas.bestTimes[TerrainGameCanvas.currentLevel]) {
            TerrainGameCanvas.bestTimes[TerrainGameCanvas.currentLevel] = TerrainGameCanvas.elapsedMillis;
        }
        TerrainGameCanvas.saveStats();

        TerrainGameCanvas.difficulty2    = TerrainGameCanvas.counterIds[4];
        TerrainGameCanvas.elapsedSeconds = TerrainGameCanvas.counterIds[3];
        TerrainGameCanvas.bestScore      = TerrainGameCanvas.indexCs;
        TerrainGameCanvas.bonusCount     = newBonus;
        TerrainGameCanvas.flagBT = gotBetter;
        // indexBU: bitmask of the entries 0..11 for which hasAvailable holds.
        TerrainGameCanvas.indexBU = 0;
        for (int unlockLv = 0; unlockLv < 12; unlockLv++) {
            if (TerrainGameCanvas.hasAvailable(unlockLv)) {
                TerrainGameCanvas.indexBU |= 1 << unlockLv;
            }
        }
        TerrainGameCanvas.indexBV = TerrainGameCanvas.altTable[TerrainGameCanvas.currentLevel];
        if (won) {
            TerrainGameCanvas.setNextState(23);
            return;
        }
        TerrainGameCanvas.setNextState(24);
    }

    // Loads a level from its data blob. With flagCe set, the values cached by
    // a previous load are reused instead of reading the stream again.
    public static final void loadLevel(final int levelIdx) {
        try {
            int seedX = 0;
            int seedY = 0;
            TerrainGameCanvas.canAct = false;
            if (levelIdx == 32) {
                TerrainGameCanvas.canAct = true;
            } else if (levelIdx + 1 == 10) {
                TerrainGameCanvas.canAct = true;
            } else if (levelIdx + 1 == 21) {
                TerrainGameCanvas.canAct = true;
            }
            DataInputStream dis = null;
            if (!TerrainGameCanvas.flagCe) {
                dis = new DataInputStream(new ByteArrayInputStream(TerrainGameCanvas.loadBytes(5,
                        ""
                        .charAt(levelIdx))));
            }
            int levelWidth;
            int levelHeight;
            if (!TerrainGameCanvas.flagCe) {
                levelWidth  = TerrainGameCanvas.indexCI = dis.readInt();
                levelHeight = TerrainGameCanvas.indexCJ = dis.readInt();
                TerrainGameCanvas.deathCount     = TerrainGameCanvas.indexCK = dis.readInt();
                TerrainGameCanvas.backgroundKind = TerrainGameCanvas.indexCL = dis.readInt();
            } else {
                levelWidth  = TerrainGameCanvas.indexCI;
                levelHeight = TerrainGameCanvas.indexCJ;
                TerrainGameCanvas.deathCount     = TerrainGameCanvas.indexCK;
                TerrainGameCanvas.backgroundKind = TerrainGameCanvas.indexCL;
            }
            for (int actorIdx = 1; actorIdx < 4; actorIdx++) {
                TerrainGameCanvas.actors[actorIdx].load(dis, actorIdx);
            }
            for (int slotIdx = 0; slotIdx < 4; slotIdx++) {
                int skill;
                int accel;
                int handling;
                if (!TerrainGameCanvas.flagCe) {
                    skill = TerrainGameCanvas.indexCM = dis.readInt();
                    accel = TerrainGameCanvas.indexCN = dis.readInt();
                    TerrainGameCanvas.indexCO = dis.readInt();
                    int reserved = 0;
                    handling = TerrainGameCanvas.indexCP = dis.readInt();
                } else {
                    skill    = TerrainGameCanvas.indexCM;
                    accel    = TerrainGameCanvas.indexCN;
                    handling = TerrainGameCanvas.indexCP;
                }
                TerrainGameCanvas.actors[slotIdx].reset(slotIdx, TerrainGameCanvas.deathCount);
                if (slotIdx != 0) {
                    TerrainGameCanvas.actors[slotIdx].topSpeed  = -1;
                    TerrainGameCanvas.actors[slotIdx].accelRate = accel << 10;
                    TerrainGameCanvas.actors[slotIdx].skill     = skill;
                    TerrainGameCanvas.actors[slotIdx].handling  = handling;
                }
                if (!TerrainGameCanvas.flagCe) {
                    dis.skip(24L);
                }
            }

            if (!TerrainGameCanvas.flagCe) {
                TerrainGameCanvas.difficulty3 = TerrainGameCanvas.indexCQ = dis.readInt();
                TerrainGameCanvas.indexCC     = TerrainGameCanvas.indexCR = dis.readInt();
                for (int slot = 0; slot < 8; ++slot) {
                    TerrainGameCanvas.cellIds[slot] = TerrainGameCanvas.slotIds[slot] = dis.readInt();
                }
                TerrainGameCanvas.indexCE         = TerrainGameCanvas.indexCS = dis.readInt();
                TerrainGameCanvas.elapsedSeconds2 = TerrainGameCanvas.indexCT = dis.readInt();
                dis.skip(20L);
            } else {
                TerrainGameCanvas.difficulty3 = TerrainGameCanvas.indexCQ;
                TerrainGameCanvas.indexCC     = TerrainGameCanvas.indexCR;
                for (int slot = 0; slot < 8; ++slot) {
                    TerrainGameCanvas.cellIds[slot] = TerrainGameCanvas.slotIds[slot];
                }
                TerrainGameCanvas.indexCE         = TerrainGameCanvas.indexCS;
                TerrainGameCanvas.elapsedSeconds2 = TerrainGameCanvas.indexCT;
            }

            for (int i = 0; i < 4; ++i) {
                if (!TerrainGameCanvas.flagCe) {
                    TerrainGameCanvas.stackCounts[i] = TerrainGameCanvas.stackSizes[i] = dis.readInt() >> 2;
                } else {
                    TerrainGameCanvas.stackCounts[i] = TerrainGameCanvas.stackSizes[i];
                }
            }
            TerrainGameCanvas.resetState();
            for (int i = 0; i < 4; ++i) {
                if (!TerrainGameCanvas.flagCe) {
                    TerrainGameCanvas.gridCV[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridCW[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridCX[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridCY[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridCZ[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridDA[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridDB[i] = new int[TerrainGameCanvas.stackCounts[i]];
                    TerrainGameCanvas.gridDC[i] = new int[TerrainGameCanvas.stackCounts[i]];
                }
                for (int seg = 0; seg < TerrainGameCanvas.stackCounts[i]; seg++) {
                    int x1;
                    int y1;
                    int x2;
                    int y2;
                    int x3;
                    int y3;
                    int x4;
                    int y4;
                    if (!TerrainGameCanvas.flagCe) {
                        x1 = TerrainGameCanvas.gridCV[i][seg] = dis.readShort() << 10;
                        y1 = TerrainGameCanvas.gridCW[i][seg] = dis.readShort() << 10;
                        x2 = TerrainGameCanvas.gridCX[i][seg] = dis.readShort() << 10;
                        y2 = TerrainGameCanvas.gridCY[i][seg] = dis.readShort() << 10;
                        x3 = TerrainGameCanvas.gridCZ[i][seg] = dis.readShort() << 10;
                        y3 = TerrainGameCanvas.gridDA[i][seg] = dis.readShort() << 10;
                        x4 = TerrainGameCanvas.gridDB[i][seg] = dis.readShort() << 10;
                        y4 = TerrainGameCanvas.gridDC[i][seg] = dis.readShort() << 10;
                    } else {
                        x1 = TerrainGameCanvas.gridCV[i][seg];
                        y1 = TerrainGameCanvas.gridCW[i][seg];
                        x2 = TerrainGameCanvas.gridCX[i][seg];
                        y2 = TerrainGameCanvas.gridCY[i][seg];
                        x3 = TerrainGameCanvas.gridCZ[i][seg];
                        y3 = TerrainGameCanvas.gridDA[i][seg];
                        x4 = TerrainGameCanvas.gridDB[i][seg];
                        y4 = TerrainGameCanvas.gridDC[i][seg];
                    }
                    final int slope       = (y2 - y1) * 1024 / (x2 - x1);   // fixed-point slope
                    final int bottomSlope = (y4 - y3) * 1024 / (x4 - x3);
                    if (i == 0 && seg == 0) {
                        seedX = x1 >> 10;
                        seedY = y1 >> 10;
                    }
                    TerrainGameCanvas.initCell(i, seg, x1, x4, y1, y4, slope, bottomSlope);
                }
            }
            if (!TerrainGameCanvas.flagCe) {
                dis.close();
            }
            TerrainGameCanvas.arrayCo = null;
            for (int i = 0; i < TerrainGameCanvas.pathCount; ++i) {
                final int[] entity = TerrainGameCanvas.entityTable[i];
                entity[17] &= ~1;
                for (int field = 0; field < 10; ++field) {
                    entity[field] = 0;
                }
            }
            TerrainGameCanvas.pathCount = 0;
            TerrainGameCanvas.activeCount = 0;
            for (int lane = 0; lane < 4; ++lane) {
                TerrainGameCanvas.slotCounts[lane] = -1;
            }
            TerrainGameCanvas.flagEx = false;
            TerrainGameCanvas.resetScroll(levelWidth, levelHeight);
            TerrainGameCanvas.gridT = TerrainGameCanvas.fillMarker >> 10;
            int entityCount;
            if (!TerrainGameCanvas.flagCe) {
                final int count = (dis = new DataInputStream(new ByteArrayInputStream(TerrainGameCanvas.loadBytes(5,
                        ""
                        .charAt(levelIdx))))).readInt();
                TerrainGameCanvas.indexDd = count;
                entityCount = count;
                TerrainGameCanvas.gridCH = new int[count][TerrainGameCanvas.statIds.length];
            } else {
                entityCount = TerrainGameCanvas.indexDd;
            }
            for (int seq = 0; seq < entityCount; ++seq) {
                for (int prop = 0; prop < TerrainGameCanvas.statIds.length; ++prop) {
                    if (!TerrainGameCanvas.flagCe) {
                        TerrainGameCanvas.statIds[prop] = TerrainGameCanvas.gridCH[seq][prop] = dis.readShort();
                    } else {
                        TerrainGameCanvas.statIds[prop] = TerrainGameCanvas.gridCH[seq][prop];
                    }
                }
                // Type 12 entities are only placed on the first levels or while the level's flag is set.
                if (TerrainGameCanvas.statIds[0] != 12 || TerrainGameCanvas.flagsEl[levelIdx] || levelIdx <= 2) {
                    final int[] entity = TerrainGameCanvas.entityTable[TerrainGameCanvas.pathCount++];
                    TerrainGameCanvas.initUnitState(entity, TerrainGameCanvas.statIds);
                    switch (entity[10]) {
                        case 5:
                            entity[14] *= 3;
                            break;
                        case 10:
                            TerrainGameCanvas.arrayCo = entity;
                            entity[14] *= 5;
                            entity[11] = entity[14] << 9;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!TerrainGameCanvas.flagCe) {
                dis.close();
            }
            if (TerrainGameCanvas.arrayCo != null) {
                final int speed   = TerrainGameCanvas.scaleByRate(0, TerrainGameCanvas.arrayCo[11]);
                final int lagAng  = TerrainGameCanvas.arrayCo[12] - speed;
                TerrainGameCanvas.arrayCo[11] = 73728 + (TerrainGameCanvas.arrayCo[14] << 9);
                final int speed2  = TerrainGameCanvas.scaleByRate(0, TerrainGameCanvas.arrayCo[11]);
                TerrainGameCanvas.arrayCo[12] = speed2 + lagAng;
            }
            TerrainGameCanvas.ids2[0] = 1 + levelWidth / TerrainGameCanvas.hudGapA;
            TerrainGameCanvas.ids2[1] = 1 + levelHeight / TerrainGameCanvas.hudGapA;
            TerrainGameCanvas.setCameraPos(TerrainGameCanvas.cameraX << 10, true);
            for (int roster = 0; roster < 4; ++roster) {
                TerrainGameCanvas.actors[roster].placeOnTrack(seedX + 40 << 10, 0, roster);
                TerrainGameCanvas.actors[roster].updateBounds();
            }
            TerrainGameCanvas.scrollView(TerrainGameCanvas.player.boundsMin[0] >> 10, seedY - (TerrainGameCanvas.itemHeight >> 1));
            for (int i = 0; i < 3; ++i) {
                TerrainGameCanvas.actors[i + 1].prepareRound();
            }
            TerrainGameCanvas.clearTarget();
            TerrainGameCanvas.indexCs = 0;
            for (int slot = 0; slot < 8; ++slot) {
                TerrainGameCanvas.tileIds[slot] = 0;
            }
            TerrainGameCanvas.coinCount = 0;
            TerrainGameCanvas.indexCt = 1;
            TerrainGameCanvas.dirtyFlag = false;
            TerrainGameCanvas.flagCv = false;
            TerrainGameCanvas.dialogOpen = false;
            TerrainGameCanvas.flagCx = false;
            TerrainGameCanvas.flagCy = false;
            TerrainGameCanvas.indexEz = 0;
            TerrainGameCanvas.indexEA = -1;
            TerrainGameCanvas.animTimer = 3000;
            TerrainGameCanvas.indexCA = TerrainGameCanvas.computeTotal();
            TerrainGameCanvas.resetState2();
        } catch (IOException ex) {}
    }

    public static final void setState(final int state) {
        TerrainGameCanvas.indexCt = state;
        TerrainGameCanvas.setBonusType(state);
    }

    // Draws the "count/total" banner and, once the total is reached, a blinking icon.
    public static final void drawLevelCounter(Graphics g2d) {
        int barY = TerrainGameCanvas.screenHeight - (TerrainGameCanvas.images[9].getHeight() + TerrainGameCanvas.lineHeight) / 2;
        if (TerrainGameCanvas.bannerDrawn) {
            TerrainGameCanvas.dataText.setLength(0);
            TerrainGameCanvas.dataText.append(TerrainGameCanvas.getString(149));
            TerrainGameCanvas.dataText.append(TerrainGameCanvas.counterIds[0]);
            TerrainGameCanvas.dataText.append('/');
            TerrainGameCanvas.dataText.append(TerrainGameCanvas.deathCount);
            TerrainGameCanvas.drawBottomBar(g2d, 65, barY + 0, 94, TerrainGameCanvas.lineHeight + Math.abs(0));
            TerrainGameCanvas.hudFont.drawString(g2d, TerrainGameCanvas.dataText.toString(), 112, barY + 0 + 0, 17);
            TerrainGameCanvas.bannerDrawn = false;
        }
        if (TerrainGameCanvas.counterIds[0] == TerrainGameCanvas.deathCount && TerrainGameCanvas.currentLevel > 2) {
            int phase = TerrainGameCanvas.elapsed / 500 % 3;
            int iconY = barY + (TerrainGameCanvas.hudFont.height - TerrainGameCanvas.images[8].getHeight() + 0);
            if (phase < 2) {
                if (!TerrainGameCanvas.blinkVisible) {
                    g2d.drawImage(TerrainGameCanvas.images[8], 159, iconY, 17);
                    TerrainGameCanvas.blinkVisible = true;
                    return;
                }
            } else if (TerrainGameCanvas.blinkVisible) {
                TerrainGameCanvas.drawBottomBar(g2d, 159 - TerrainGameCanvas.images[8].getWidth() / 2, iconY, TerrainGameCanvas.images[8].getWidth(), TerrainGameCanvas.images[8].getHeight());
                TerrainGameCanvas.blinkVisible = false;
            }
        }
    }

    public static final void updateProgress(final int delta) {
        int deaths;
        final int progress = deaths = TerrainGameCanvas.player.stepCount;
        final int total = TerrainGameCanvas.deathCount;
        if (deaths > total) {
            deaths = total;
        }
        if (deaths < 1) {
            deaths = 1;
        }
        if (deaths != TerrainGameCanvas.counterIds[0]) {
            if (deaths == total && progress <= total) {
                TerrainGameCanvas.startWarning();
            }
            TerrainGameCanvas.counterIds[0] = deaths;
            TerrainGameCanvas.bannerDrawn  = true;
        }
    }

    // HUD speedometer needle.
    public static final void drawSpeedometer(Graphics g) {
        int offset = 0;
        int needleY = TerrainGameCanvas.topY + TerrainGameCanvas.itemHeight + 5 + 16;
        TerrainGameCanvas.drawBottomBar(g, 17, needleY - 8, 16, 16);
        final int speedAngle = -260 + 340 * (TerrainGameCanvas.player.topSpeed / 20 * TerrainGameCanvas.counterIds[1]) / TerrainGameCanvas.player.topSpeed;
        final int needleDx = 8 * TerrainGameCanvas.cos(speedAngle);
        final int needleDy = 8 * TerrainGameCanvas.sin(speedAngle);
        g.setColor(16711680);
        g.drawLine(25 + (needleDx >> 10), needleY + (needleDy >> 10), 25, needleY);
    }

    public static final void updateSpeed(final int delta) {
        int spdPx = TerrainGameCanvas.player.speed * 20 / TerrainGameCanvas.player.topSpeed;
        if (TerrainGameCanvas.player.speed != 0) {
            spdPx++;
        }
        if (spdPx > 20) {
            spdPx = 20;
        }
        if (TerrainGameCanvas.counterIds[1] != spdPx) {
            TerrainGameCanvas.counterIds[1] = spdPx;
            TerrainGameCanvas.flagDA = true;
        }
    }

    // Redraws only the part of the vertical bar that changed since the last frame.
    public static final void drawFuelBar(Graphics g) {
        final int barH = 30 * TerrainGameCanvas.counterIds[2] / 15;
        final int barBottom = TerrainGameCanvas.topY + TerrainGameCanvas.itemHeight + 5 + 1 + 30;
        if (TerrainGameCanvas.counterH > barH) {
            TerrainGameCanvas.drawBottomBar(g, 2, barBottom - TerrainGameCanvas.counterH, 15, TerrainGameCanvas.counterH - barH);
        } else if (barH > TerrainGameCanvas.counterH) {
            TerrainGameCanvas.drawClippedImage(g, TerrainGameCanvas.images[54], 2, barBottom - barH, 15, barH - TerrainGameCanvas.counterH, 0, 30 - barH);
        }
        TerrainGameCanvas.counterH = barH;
    }

    public static final void updateFuel(final int delta) {
        int fuelPx = TerrainGameCanvas.chargeLevel / 68;
        if (TerrainGameCanvas.chargeLevel != 0) {
            fuelPx++;
        }
        if (fuelPx > 15) {
            fuelPx = 15;
        }
        if ((TerrainGameCanvas.chargeLevel == 0 && TerrainGameCanvas.cooldown == 0) || TerrainGameCanvas.player.stepCount == TerrainGameCanvas.player.stepTarget || (TerrainGameCanvas.cooldown != 0 && !TerrainGameCanvas.boostAllowed)) {
            fuelPx = 0;
        }
        // Blink while the cooldown runs.
        if (TerrainGameCanvas.cooldown != 0 && ((TerrainGameCanvas.cooldown / 250) & 1) != 0) {
            fuelPx = 0;
        }
        if (TerrainGameCanvas.counterIds[2] != fuelPx) {
            TerrainGameCanvas.counterIds[2] = fuelPx;
            TerrainGameCanvas.flagDB = true;
        }
    }

    public static final void drawTimer(Graphics g) {
        final String label = TerrainGameCanvas.getString(151);
        final int labelX = TerrainGameCanvas.screenWidth - 5;
        int spare = 0;
        final int valueX = TerrainGameCanvas.screenWidth - 5 - TerrainGameCanvas.cursorIndex;
        final int valueY = TerrainGameCanvas.lineHeight + 5 + 0;
        TerrainGameCanvas.drawTopBar(g, TerrainGameCanvas.screenWidth - 5 - TerrainGameCanvas.cursorIndex, 5 + TerrainGameCanvas.lineHeight, TerrainGameCanvas.cursorIndex, TerrainGameCanvas.lineHeight);
        if (TerrainGameCanvas.needsRedraw) {
            TerrainGameCanvas.hudFont.drawString(g, label, labelX, 5, 24);
        }
        final int seconds = Math.max(0, TerrainGameCanvas.counterIds[3]);
        TerrainGameCanvas.dataText.setLength(0);
        TerrainGameCanvas.dataText.append(seconds / 60);
        TerrainGameCanvas.dataText.append(':');
        TerrainGameCanvas.dataText.append(seconds % 60 / 10);
        TerrainGameCanvas.dataText.append(seconds % 10);
        TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.dataText.toString(), valueX, valueY, 20);
    }

    public static final void updateTimer(final int delta) {
        if (TerrainGameCanvas.flagDe) {
            TerrainGameCanvas.elapsedMillis += delta;
            final int seconds;
            if ((seconds = Math.min(TerrainGameCanvas.elapsedMillis / 1000, 599)) != TerrainGameCanvas.counterIds[3]) {
                TerrainGameCanvas.counterIds[3] = seconds;
                TerrainGameCanvas.flagDC = true;
            }
        }
    }

    // Draws the player's race position as "position/4".
    public static final void drawRankCounter(Graphics g) {
        final String label = TerrainGameCanvas.getString(150);
        int marginLeft = 0;
        int marginTop = 0;
        int spacing = 0;
        final int valueY = TerrainGameCanvas.lineHeight + 5 + 0;
        int indent = 0;
        final int barY = 5 + TerrainGameCanvas.lineHeight;
        final int barW = TerrainGameCanvas.cellSize * 3;
        if (TerrainGameCanvas.currentLevel <= 2) {
            return;
        }
        TerrainGameCanvas.drawTopBar(g, 5, barY, barW, TerrainGameCanvas.lineHeight);
        if (TerrainGameCanvas.needsRedraw) {
            TerrainGameCanvas.hudFont.drawString(g, label, 5, 5, 20);
        }
        TerrainGameCanvas.dataText.setLength(0);
        TerrainGameCanvas.dataText.append(TerrainGameCanvas.counterIds[4]);
        TerrainGameCanvas.dataText.append('/');
        TerrainGameCanvas.dataText.append(4);
        TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.dataText.toString(), 5, valueY, 20);
    }

    // Compares two karts' progress. Returns 3 if kart2 is ahead of kart1,
    // 1 if it is behind, 2 if both overlap at the same position, and 0 if
    // they are on the same step without overlapping.
    public static final int compareActors(final Kart kart1, final Kart kart2) {
        int k  = kart1.boundsMin[0] - 10240;
        int k2 = kart2.boundsMin[0] - 10240;
        int k3 = kart1.boundsMax[0] + 10240;
        int k4 = kart2.boundsMax[0] + 10240;
        final int mode2 = kart2.mode;
        int k5 = kart2.position[0];
        if (mode2 == 9) {
            k2 += kart2.pickupX - k5;
            k4 += kart2.pickupX - k5;
            k5 = kart2.pickupX;
        }
        final int mode1 = kart1.mode;
        int k6 = kart1.position[0];
        if (mode1 == 9) {
            k  += kart1.pickupX - k6;
            k3 += kart1.pickupX - k6;
            k6 = kart1.pickupX;
        }
        if (kart2.stepCount > kart1.stepCount) {
            return 3;
        }
        if (kart2.stepCount < kart1.stepCount) {
            return 1;
        }
        if (k3 >= k2 && k <= k4) {
            if (k6 < k5) {
                return 3;
            }
            if (k6 == k5) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    // Updates each rival's standing against the player and counts the rivals
    // ahead to get the player's race position.
    public static final void updateRescuedCount(int delta) {
        int iTick = 1;
        for (int j = 0; j < 4; j++) {
            if (j != 0) {
                Kart ctx = TerrainGameCanvas.actors[j];
                int r;
                if ((r = TerrainGameCanvas.compareActors(TerrainGameCanvas.player, ctx)) != ctx.reserved && ctx.stepCount < ctx.stepTarget && (r == 3 || r == 1)) {
                    ctx.reserved = r;
                }
            }
        }
        for (int j = 0; j < 4; j++) {
            if (j != 0 && TerrainGameCanvas.actors[j].reserved == 3) {
                iTick++;
            }
        }
        if (TerrainGameCanvas.counterIds[4] != iTick) {
            TerrainGameCanvas.counterIds[4] = iTick;
            TerrainGameCanvas.flagDD = true;
        }
    }

    // Draws the current chain of collected items, its total and the combo value.
    public static final void drawInventory(Graphics g) {
        int totalShown = 0;
        int textY = -1;
        int topType = 0;
        int extra = 0;
        int total = 0;
        final int startY = TerrainGameCanvas.topY + 1 + TerrainGameCanvas.lineHeight * 2;

        if (TerrainGameCanvas.chainLength == 0) {
            if (TerrainGameCanvas.counterIds[5] == 6 || TerrainGameCanvas.counterIds[5] == 7) {
                final int nameY = startY;
                TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.getString("".charAt(TerrainGameCanvas.counterIds[5])), TerrainGameCanvas.centerX, nameY + 0, 17);
                final int value = 0 + TerrainGameCanvas.chainValues[0];
                final int valueY = nameY + TerrainGameCanvas.lineHeight;
                TerrainGameCanvas.hudFont.drawString(g, Integer.toString(value), TerrainGameCanvas.centerX, valueY + 0, 17);
            }
            return;
        }
        if (TerrainGameCanvas.counterIds[5] != -1) {
            textY = startY;
            TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.getString("".charAt(TerrainGameCanvas.counterIds[5])), TerrainGameCanvas.centerX, textY + 0, 17);
        } else if (TerrainGameCanvas.chainTimer > 0 && TerrainGameCanvas.chainLength > 0) {
            textY = startY;
            for (int i = 0; i < TerrainGameCanvas.chainLength; ++i) {
                if (TerrainGameCanvas.chainTypes[i] != 6 && TerrainGameCanvas.chainTypes[i] != 7) {
                    total += "".charAt(TerrainGameCanvas.chainTypes[i]);
                } else {
                    total += TerrainGameCanvas.chainValues[i];
                }
            }
            for (int i = 0; i < 8; ++i) {
                TerrainGameCanvas.ids8[i] = 0;
            }
            for (int i = 0; i < TerrainGameCanvas.chainLength; ++i) {
                if (TerrainGameCanvas.chainTypes[i] > topType) {
                    topType = TerrainGameCanvas.chainTypes[i];
                }
                TerrainGameCanvas.ids8[TerrainGameCanvas.chainTypes[i]]++;
            }
            for (int i = 0; i < 8; ++i) {
                int countWidth = 0;
                TerrainGameCanvas.dataText.setLength(0);
                int lineX = TerrainGameCanvas.screenWidth - TerrainGameCanvas.iconIds[i] >> 1;
                if (TerrainGameCanvas.ids8[i] != 0) {
                    if (TerrainGameCanvas.ids8[i] != 1) {
                        TerrainGameCanvas.dataText.append(TerrainGameCanvas.ids8[i]);
                        TerrainGameCanvas.dataText.append("");
                        countWidth = 18;
                    }
                    TerrainGameCanvas.dataText.append(TerrainGameCanvas.getString("".charAt(i)));
                    if (i != topType) {
                        TerrainGameCanvas.dataText.append(TerrainGameCanvas.getString(147));
                        lineX -= TerrainGameCanvas.hintId >> 1;
                    }
                    TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.dataText.toString(), lineX - countWidth, textY + 0, 20);
                    textY += TerrainGameCanvas.lineHeight;
                }
            }
            if (TerrainGameCanvas.player.mode >= 8) {
                totalShown = 1;
                TerrainGameCanvas.dataText.setLength(0);
                TerrainGameCanvas.dataText.append(total);
                if (TerrainGameCanvas.chainLength > 1) {
                    TerrainGameCanvas.dataText.append("");
                    TerrainGameCanvas.dataText.append(TerrainGameCanvas.chainLength);
                }
                if (TerrainGameCanvas.chainTimer > 0 && TerrainGameCanvas.chainTimer < 750) {
                    textY = TerrainGameCanvas.topY + (TerrainGameCanvas.chainScale * (textY - TerrainGameCanvas.topY) >> 10);
                } else if (TerrainGameCanvas.chainTimer <= 0) {
                    textY = TerrainGameCanvas.topY;
                }
                if (total > 0) {
                    TerrainGameCanvas.hudFont.drawString(g, TerrainGameCanvas.dataText.toString(), TerrainGameCanvas.centerX, textY + 0, 17);
                }
            }
        }
        if (TerrainGameCanvas.comboCount != 0 && textY != -1 && totalShown == 0) {
            final int combo = TerrainGameCanvas.comboCount / 100;
            final int comboY = textY + TerrainGameCanvas.lineHeight;
            TerrainGameCanvas.hudFont.drawString(g, Integer.toString(combo * 10), TerrainGameCanvas.centerX, comboY + 0, 17);
        }
    }
}
