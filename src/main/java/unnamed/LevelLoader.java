/*
 * Builds a race from a level's binary data: track geometry for four lanes, settings for four
 * actors, the entity table, camera position and per-race state. The stream holds a header, AI
 * blocks for actors 1 to 3, per-actor stats, wrap and slot values, per-lane segment counts and
 * segment vertices. A second stream over the same resource then supplies the entity rows. Values
 * read are also stored in saved fields or arrays, so a later load with GameWorld.reuseLevelData
 * set replays them without reading. An IOException is swallowed, leaving the load stopped partway.
 * setStage stores the stage and passes it to GameWorld.setBonusType.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class LevelLoader {
    public static boolean loaded = false;
    public static int pendingCount = 0;
    public static boolean paused = false;
    public static int frameCounter = 0;
    public static int[][] entityData;
    public static int lapCount;
    public static int backgroundKind;
    public static int spriteX;
    public static int spriteY;
    public static int spriteExtra;
    public static int spriteSize;
    public static int wrapLength;
    public static int wrapHeight;
    public static boolean soundOn = false;
    public static int stageIndex;
    public static int startX;
    public static int startY;
    public static int[] slotOffsets = new int[8];
    public static int entityCount;
    /**
     * Scratch row of 12 values for one entity, handed to GameWorld.initUnitState.
     */
    public static int[] rowBuffer = new int[12];
    public static int[] slotTimers = new int[8];
    public static int initialX;
    public static int initialY;
    /**
     * Saved copies filled on a fresh read and used when GameWorld.reuseLevelData is set.
     */
    public static int savedLapCount;
    public static int savedBackgroundKind;
    public static int savedWrapLength;
    public static int savedWrapHeight;
    public static int[] savedSlotOffsets = new int[8];
    public static int savedStartX;
    public static int savedStartY;
    public static int frameTick;
    public static boolean gameOver = false;
    public static boolean bossStage = false;
    public static int randomSeed;
    public static boolean restored = false;
    public static int[] specialItem = null;

    /**
     * Segment vertices indexed by lane (0 to 3) and then segment, in 10-bit fixed point.
     */
    public static int[][] vertexX0 = new int[4][];
    public static int[][] vertexY0 = new int[4][];
    public static int[][] vertexX1 = new int[4][];
    public static int[][] vertexY1 = new int[4][];
    public static int[][] vertexX2 = new int[4][];
    public static int[][] vertexY2 = new int[4][];
    public static int[][] vertexX3 = new int[4][];
    public static int[][] vertexY3 = new int[4][];

    public static final void loadLevel(int levelIndex) {
        try {
            int landX = 0;
            int landY = 0;
            bossStage = false;
            // Levels 19, 8 and 13 are boss stages, since 8 + 1 == 9 and 13 + 1 == 14.
            if (levelIndex == 19) bossStage = true;
            else if ((levelIndex + 1) == 9) bossStage = true;
            else if ((levelIndex + 1) == 14) bossStage = true;
            // with GameWorld.reuseLevelData set, the values cached by the previous load are reused instead of reading the data
            DataInputStream dis = null;
            if (!GameWorld.reuseLevelData) {
                // dis stays null on the reuse path, so every read below is guarded by the same
                // flag.
                dis = new DataInputStream(new ByteArrayInputStream(GameWorld.loadBytes(5, ("").charAt(levelIndex))));
            }
            int levelWidth;
            int levelHeight;
            if (!GameWorld.reuseLevelData) {
                levelWidth = initialX = dis.readInt();
                levelHeight = initialY = dis.readInt();
                lapCount = savedLapCount = dis.readInt();
                backgroundKind = savedBackgroundKind = dis.readInt();
            } else {
                levelWidth = initialX;
                levelHeight = initialY;
                lapCount = savedLapCount;
                backgroundKind = savedBackgroundKind;
            }
            // Actor 0 has no AI block; actors 1 to 3 each read theirs in order.
            for (int c = 1; c < 4; c++) {
                GameWorld.actors[c].readAi(dis, c);
            }
            // Yields between load phases so other threads can run during this long call.
            Thread.yield();
            for (int c = 0; c < 4; c++) {
                int skill;
                int accel;
                int skillBonus;
                if (!GameWorld.reuseLevelData) {
                    skill = spriteX = dis.readInt();
                    accel = spriteY = dis.readInt();
                    spriteExtra = dis.readInt();
                    skillBonus = spriteSize = dis.readInt();
                } else {
                    skill = spriteX;
                    accel = spriteY;
                    skillBonus = spriteSize;
                }
                // Every actor is initialised with the lap count; the others also get maxSpeed -1
                // and an acceleration in 10-bit fixed point, so 3 becomes 3072.
                GameWorld.actors[c].init(c, lapCount);
                if (c != 0) {
                    GameWorld.actors[c].maxSpeed = -1;
                    GameWorld.actors[c].accel = accel << 10;
                    GameWorld.actors[c].skill = skill;
                    GameWorld.actors[c].skillBonus = skillBonus;
                }
                // Skips 24 bytes of each actor record that this loader does not read.
                if (!GameWorld.reuseLevelData) dis.skip(24L);
            }
            Thread.yield();
            if (!GameWorld.reuseLevelData) {
                wrapLength = savedWrapLength = dis.readInt();
                wrapHeight = savedWrapHeight = dis.readInt();
                for (int g = 0; g < 8; g++) {
                    slotOffsets[g] = savedSlotOffsets[g] = dis.readInt();
                }
                startX = savedStartX = dis.readInt();
                startY = savedStartY = dis.readInt();
                dis.skip(20L);
            } else {
                wrapLength = savedWrapLength;
                wrapHeight = savedWrapHeight;
                for (int g = 0; g < 8; g++) {
                    slotOffsets[g] = savedSlotOffsets[g];
                }
                startX = savedStartX;
                startY = savedStartY;
            }
            Thread.yield();
            for (int c = 0; c < 4; c++) {
                if (!GameWorld.reuseLevelData) {
                    // The stored value is shifted right by two, so 40 gives 10 segments.
                    GameWorld.stackCounts[c] = GameWorld.savedStackCounts[c] = dis.readInt() >> 2;
                } else {
                    GameWorld.stackCounts[c] = GameWorld.savedStackCounts[c];
                }
            }
            Thread.yield();
            GameWorld.resetColumnCache();
            Thread.yield();
            for (int c = 0; c < 4; c++) {
                if (!GameWorld.reuseLevelData) {
                    // Arrays are allocated only on a fresh read; the reuse path keeps the previous
                    // arrays, whose lengths match the cached counts.
                    vertexX0[c] = new int[GameWorld.stackCounts[c]];
                    vertexY0[c] = new int[GameWorld.stackCounts[c]];
                    vertexX1[c] = new int[GameWorld.stackCounts[c]];
                    vertexY1[c] = new int[GameWorld.stackCounts[c]];
                    vertexX2[c] = new int[GameWorld.stackCounts[c]];
                    vertexY2[c] = new int[GameWorld.stackCounts[c]];
                    vertexX3[c] = new int[GameWorld.stackCounts[c]];
                    vertexY3[c] = new int[GameWorld.stackCounts[c]];
                }
                for (int b = 0; b < GameWorld.stackCounts[c]; b++) {
                    int intX0;
                    int intY0;
                    int intX1;
                    int intY1;
                    int intX2;
                    int intY2;
                    int intX3;
                    int intY3;
                    // coordinates are stored in 22.10 fixed point
                    if (!GameWorld.reuseLevelData) {
                        // A stored short of 100 becomes 102400.
                        intX0 = vertexX0[c][b] = dis.readShort() << 10;
                        intY0 = vertexY0[c][b] = dis.readShort() << 10;
                        intX1 = vertexX1[c][b] = dis.readShort() << 10;
                        intY1 = vertexY1[c][b] = dis.readShort() << 10;
                        intX2 = vertexX2[c][b] = dis.readShort() << 10;
                        intY2 = vertexY2[c][b] = dis.readShort() << 10;
                        intX3 = vertexX3[c][b] = dis.readShort() << 10;
                        intY3 = vertexY3[c][b] = dis.readShort() << 10;
                    } else {
                        intX0 = vertexX0[c][b];
                        intY0 = vertexY0[c][b];
                        intX1 = vertexX1[c][b];
                        intY1 = vertexY1[c][b];
                        intX2 = vertexX2[c][b];
                        intY2 = vertexY2[c][b];
                        intX3 = vertexX3[c][b];
                        intY3 = vertexY3[c][b];
                    }
                    // Each lane is shifted up by 4 whole units per lane index, since 4096 is 4 <<
                    // 10; lane 2 loses 8192.
                    int laneY0 = intY0 - c * 4096;
                    int laneY1 = intY1 - c * 4096;
                    int laneY2 = intY2 - c * 4096;
                    int laneY3 = intY3 - c * 4096;
                    // Slope of rise over run kept in 10-bit fixed point: a rise of 2048 over a run
                    // of 8192 gives 256, a quarter.
                    int slopeStart = (laneY1 - laneY0) * 1024 / (intX1 - intX0);
                    int slopeEnd = (laneY3 - laneY2) * 1024 / (intX3 - intX2);
                    // The start of lane 0's first segment, in whole units, later places the actors
                    // and the camera.
                    if ((c == 0) && (b == 0)) {
                        landX = intX0 >> 10;
                        landY = laneY0 >> 10;
                    }
                    // Only the outer x and y values are passed; the inner vertices count only
                    // through the two slopes.
                    GameWorld.setSegment(c, b, intX0, intX3, laneY0, laneY3, slopeStart, slopeEnd);
                }
                Thread.yield();
            }
            if (!GameWorld.reuseLevelData) dis.close();
            specialItem = null;
            // Entity rows used by the previous level are cleared (bit 0 of column 17 and columns 0
            // to 9) before pathCount drops to 0.
            for (int c = 0; c < GameWorld.pathCount; c++) {
                int[] row = GameWorld.entityTable[c];
                row[17] &= ~1;
                for (int col = 0; col < 10; col++) {
                    row[col] = 0;
                }
            }
            GameWorld.pathCount = 0;
            GameWorld.activeCount = 0;
            for (int c = 0; c < 4; c++) GameWorld.gridCellKeys[c] = -1;
            GameWorld.nearWrapEdge = false;
            Thread.yield();
            GameWorld.resetScroll(levelWidth, levelHeight);
            // Integer part of the 10-bit fixed-point terrain length.
            GameWorld.trackWidth = GameWorld.terrainLength >> 10;
            int rowCount;
            if (!GameWorld.reuseLevelData) {
                // Reads from the start of a fresh stream built with the same loadBytes arguments.
                dis = new DataInputStream(new ByteArrayInputStream(GameWorld.loadBytes(5, ("").charAt(levelIndex))));
                int readCount = dis.readInt();
                entityCount = readCount;
                rowCount = readCount;
                entityData = new int[readCount][rowBuffer.length];
            } else {
                rowCount = entityCount;
            }
            for (int c = 0; c < rowCount; c++) {
                for (int col = 0; col < rowBuffer.length; col++) {
                    if (!GameWorld.reuseLevelData) {
                        rowBuffer[col] = entityData[c][col] = dis.readShort();
                    } else {
                        rowBuffer[col] = entityData[c][col];
                    }
                }
                // Rows of type 12 are kept only when flagsEl is set for this level or the level
                // index is at most 2; all other rows are appended.
                if (rowBuffer[0] != 12 || GameWorld.flagsEl[levelIndex] || (levelIndex <= 2)) {
                    GameWorld.initUnitState(GameWorld.entityTable[GameWorld.pathCount++], rowBuffer);
                    int[] row;
                    // Column 10 picks the type: type 5 triples column 14; type 10 multiplies it by
                    // five and sets column 11 to it shifted by 9, so 4 becomes 20 and 10240.
                    switch ((row = GameWorld.entityTable[GameWorld.pathCount - 1])[10]) {
                        case 5:
                            row[14] *= 3;
                            break;
                        case 10:
                            specialItem = row;
                            row[14] *= 5;
                            row[11] = row[14] << 9;
                            break;
                        default:
                            break;
                    }
                }
                Thread.yield();
            }
            if (!GameWorld.reuseLevelData) dis.close();
            // Moves the special item while keeping its height above the ground: the offset is
            // measured at the old x and reapplied at x = (column 14 + 144) << 9, so 20 gives
            // 83968.
            if (specialItem != null) {
                int groundY = GameWorld.sampleHeight(0, specialItem[11]);
                int offsetY = specialItem[12] - groundY;
                specialItem[11] = (specialItem[14] << 9) + (144 << 9);
                groundY = GameWorld.sampleHeight(0, specialItem[11]);
                specialItem[12] = groundY + offsetY;
            }
            // A width of 1000 with a cell size of 64 gives 1 + 15 = 16 columns.
            GameWorld.gridSize[0] = 1 + levelWidth / GameWorld.gridCellSize;
            GameWorld.gridSize[1] = 1 + levelHeight / GameWorld.gridCellSize;
            GameWorld.refreshColumns(GameWorld.cameraX << 10, true);
            for (int c = 0; c < 4; c++) {
                // Addition binds before the shift, so landX 10 gives (10 + 40) << 10 = 51200 for
                // all four actors.
                GameWorld.actors[c].placeAt(landX + 40 << 10, 0, c);
                GameWorld.actors[c].updateBounds();
            }
            // Centres the view vertically on the starting height.
            GameWorld.scrollView(GameWorld.player.boxMin[0] >> 10, landY - (GameWorld.viewHeight >> 1));
            // AI is reset only after every actor has been placed.
            for (int c = 0; c < 3; c++) {
                GameWorld.actors[c + 1].resetAi();
            }
            Thread.yield();
            Autopilot.reset();
            frameCounter = 0;
            for (int c = 0; c < 8; c++) {
                slotTimers[c] = 0;
            }
            pendingCount = 0;
            stageIndex = 1;
            paused = false;
            gameOver = false;
            soundOn = false;
            loaded = false;
            restored = false;
            GameWorld.indexEz = 0;
            GameWorld.countdownStep = -1;
            GameWorld.animTimer = 3000;
            // The seed comes from GameWorld.computeTotal after the level is fully built.
            randomSeed = GameWorld.computeTotal();
            GameWorld.resetHud();
            Thread.yield();
        } catch (IOException ex) {}
    }

    public static final void setStage(int stage) {
        // Stores the stage and passes the same value on.
        GameWorld.setBonusType(stageIndex = stage);
    }
}
