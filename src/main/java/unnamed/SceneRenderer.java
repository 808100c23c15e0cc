package unnamed;

import javax.microedition.lcdui.Graphics;

// Scene rendering and level-end bookkeeping.
public final class SceneRenderer {
    public static int[] order = new int[4];

    public static final void drawBackground(Graphics g) {
        int idx;
        switch (LevelLoader.levelHeight) {
            case 1:
                idx = 1;
                break;
            case 2:
                idx = 2;
                break;
            case 3:
                idx = 3;
                break;
            default:
                idx = 0;
                break;
        }

        for (int x = (-Scroller.scrollDelta >> 2) % GameCanvas.images[idx].getWidth();
             x < Scroller.viewWidth;
             x += GameCanvas.images[idx].getWidth()) {
            g.drawImage(GameCanvas.images[idx], x, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    public static final void drawScene(Graphics g) {
        int x1 = Scroller.cameraX >> 4;
        int x2 = 1 + (Scroller.cameraX + Scroller.viewWidth >> 4);
        g.translate(Scroller.scrollX, Scroller.topMargin);
        g.setClip(0, 0, Scroller.viewWidth, Scroller.bottomOffset);
        GameCore.frameCounter = -1;

        int xPos;
        int col;
        for (xPos = x1; xPos < x2; ++xPos) {
            col = TrackTerrain.getColor(0, xPos);
            if (col != -10238976) {
                col = (col >> 10) - Scroller.cameraY;
                if (col > GameCore.frameCounter) {
                    GameCore.frameCounter = col;
                }
            }
        }

        GameCore.frameCounter = Math.min(GameCore.frameCounter, Scroller.bottomOffset);
        drawBackground(g);

        int layer;
        int i;
        int[] t;
        for (layer = 0; layer < 4; ++layer) {
            TrackTerrain.drawColumns(g, layer);

            for (i = 0; i < GameCore.spriteCount; ++i) {
                t = GameCore.spriteFrames[i];
                if ((t[17] & 4) != 0 && t[0] == layer && (t[10] != 15 || layer != 3)) {
                    TrackObjects.drawObject(g, t);
                }
            }
        }

        for (layer = 0; layer < 4; ++layer) {
            order[layer] = layer;
        }

        // sort players by depth, then by their order value
        for (layer = 0; layer < 4; ++layer) {
            Actor layerPlayer = GameCore.players[order[layer]];

            for (i = layer + 1; i < 4; ++i) {
                Actor tmp = GameCore.players[order[i]];
                if (tmp.depth < layerPlayer.depth) {
                    x2 = order[layer];
                    order[layer] = order[i];
                    order[i] = x2;
                    layerPlayer = GameCore.players[order[layer]];
                } else if (tmp.depth == layerPlayer.depth && tmp.order < layerPlayer.order) {
                    x2 = order[layer];
                    order[layer] = order[i];
                    order[i] = x2;
                    layerPlayer = GameCore.players[order[layer]];
                }
            }
        }

        for (layer = 0; layer < 4; ++layer) {
            if (!GameCore.players[order[layer]].isHidden()) {
                if (GameCore.players[order[layer]].type == 9 || GameCore.players[order[layer]].type == 10) {
                    GameCore.players[order[layer]].drawOverlay(g);
                }

                GameCore.players[order[layer]].draw(g);
                if (GameCore.players[order[layer]].type != 9 && GameCore.players[order[layer]].type != 10) {
                    GameCore.players[order[layer]].drawOverlay(g);
                }
            }
        }

        for (layer = 0; layer < GameCore.spriteCount; ++layer) {
            t = GameCore.spriteFrames[layer];
            if ((t[17] & 4) != 0 && t[10] == 15 && t[0] == 3) {
                TrackObjects.drawObject(g, t);
            }
        }

        g.translate(-Scroller.scrollX, -Scroller.topMargin);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        Hud.drawIcons(g);
        Hud.drawPending(g);
        Hud.drawLives(g);
        Hud.drawMessages(g);
        Hud.drawWarning(g);
        handleSpecialTile(g);
    }

    public static final void handleSpecialTile(Graphics g) {
        int i;
        if (GameCore.currentPlayer.isHidden()
                && LevelLoader.bossStage
                && StateChecks.isConditionMet(0)) {
            if (GameController.state != 22) {
                for (i = 0; i < 15; ++i) {
                    if (GameCore.slotValues[i] == 7) {
                        if (LevelLoader.frameTick == 8) {
                            GameCore.slotFlags[i] = 52;
                            GameCore.stage = 47;
                        } else if (LevelLoader.frameTick == 13) {
                            GameCore.slotFlags[i] = 53;
                            GameCore.stage = 48;
                        } else {
                            GameCore.slotFlags[i] = 54;
                            GameCore.stage = 49;
                        }

                        GameCore.selectedItem = i;
                        GameController.setPendingState(22);
                        return;
                    }
                }
            }

        }
    }

    public static final void recordLevelEnd(boolean completed) {
        int scoreDelta = 0;
        boolean improved = false;
        int prevCount;
        int level;
        if (GameCore.inputPending) {
            prevCount = 1;
            level = 1;
            int stageValue;
            if (LevelLoader.frameTick + 1 == 20 || !completed) {
                stageValue = LevelLoader.frameTick;
            } else {
                stageValue = LevelLoader.frameTick + 1;
            }

            int bit;
            for (bit = 1; bit < 10; ++bit) {
                if (Actor.hasBit(bit, LevelLoader.randomSeed)) {
                    ++prevCount;
                }
            }

            GameCore.lives = Math.max(GameCore.lives, stageValue);
            GameController.capacityA = Math.max(GameController.capacityA, stageValue + 1);
            if (AppConfig.capEnabled && GameCore.lives > AppConfig.levelCap) {
                GameCore.lives = AppConfig.levelCap;
            }

            stageValue = StateChecks.calcTitleWidth();
            scoreDelta = stageValue - LevelLoader.randomSeed;

            for (bit = 1; bit < 10; ++bit) {
                if (Actor.hasBit(bit, stageValue)) {
                    ++level;
                }
            }

            improved = level > prevCount;
            if (completed) {
                GameCore.stageDone[LevelLoader.frameTick] = false;
            }

            GameController.capacityB = Math.max(GameController.capacityB, level);
            GameCore.score = Math.max(GameCore.score, level - 1);
            GameController.saveProgress(true);
        }

        if (LevelLoader.frameCounter > GameController.slotLevels[LevelLoader.frameTick]) {
            GameController.slotLevels[LevelLoader.frameTick] = LevelLoader.frameCounter;
        }

        if (GameController.slotFlags[LevelLoader.frameTick] == 0 || Hud.elapsedMs < GameController.slotFlags[LevelLoader.frameTick]) {
            GameController.slotFlags[LevelLoader.frameTick] = Hud.elapsedMs;
        }

        GameController.saveSlots();
        GameController.variantIndex = Hud.hudValues[4];
        GameController.elapsedTime = Hud.hudValues[3];
        GameController.scoreA = LevelLoader.frameCounter;
        GameController.scoreB = scoreDelta;
        GameController.hasBonus = improved;
        GameController.maskA = 0;

        int i;
        for (i = 0; i < 12; ++i) {
            if (StateChecks.hasProgress(i)) {
                GameController.maskA |= 1 << i;
            }
        }

        GameController.maskB = GameCore.stageFlags[LevelLoader.frameTick];
        if (completed) {
            GameController.setPendingState(23);
        } else {
            GameController.setPendingState(24);
        }

    }
}
