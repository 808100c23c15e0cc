/*
 * Paints one frame of the race view in this order: a tiled background, four terrain layers each
 * followed by its entities, the four karts sorted by lane, entities kept above the karts, then
 * screen-space HUD overlays. drawScene translates and clips the Graphics to the view rectangle and
 * undoes both before the overlays. It ends by checking for the end-of-group event, which queues
 * state 22. recordLevelEnd folds a finished run into saved progress, best records and the
 * GameController result fields, then queues state 23 or 24.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scene rendering and level-end bookkeeping.
public final class SceneRenderer {
    /**
     * Indices into GameWorld.actors, reset and re-sorted on every drawScene; sized for exactly
     * four karts.
     */
    public static int[] drawOrder = new int[4];

    /**
     * backgroundKind 1 to 3 picks the image with the same index; any other value uses image 0.
     */
    public static final void drawBackground(Graphics g) {
        int idx;
        switch (GameWorld.backgroundKind) {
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

        // Scrolls at a quarter of vScrollStart, wrapped by the image width so the tiles repeat
        // across viewWidth. Example: vScrollStart 100 and width 64 give -25 % 64 = -25, so tiles
        // are drawn at -25, 39, 103 and onward.
        for (int x = (-GameWorld.vScrollStart >> 2) % GameCanvas.images[idx].getWidth();
             x < GameWorld.viewWidth;
             x += GameCanvas.images[idx].getWidth()) {
            g.drawImage(GameCanvas.images[idx], x, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    public static final void drawScene(Graphics g) {
        // Columns are 16 pixels wide; the extra 1 covers a partly visible last column.
        int firstColumn = GameWorld.cameraX >> 4;
        int lastColumn = 1 + (GameWorld.cameraX + GameWorld.viewWidth >> 4);
        g.translate(GameWorld.viewX, GameWorld.topY);
        g.setClip(0, 0, GameWorld.viewWidth, GameWorld.viewHeight);
        // Collects the largest visible ground height, in pixels relative to cameraY, from cached
        // values shifted right by 10. Columns holding the sentinel constant are skipped, and -1
        // remains if none qualify.
        GameWorld.lowestGroundY = -1;

        int column;
        int height;
        for (column = firstColumn; column < lastColumn; ++column) {
            height = GameWorld.getCachedValue(0, column);
            if (height != -10238976) {
                height = (height >> 10) - GameWorld.cameraY;
                if (height > GameWorld.lowestGroundY) {
                    GameWorld.lowestGroundY = height;
                }
            }
        }

        // Capped at viewHeight so it never lies below the view.
        GameWorld.lowestGroundY = Math.min(GameWorld.lowestGroundY, GameWorld.viewHeight);
        drawBackground(g);

        int layer;
        int i;
        int[] t;
        for (layer = 0; layer < 4; ++layer) {
            // Each layer's terrain is drawn before that layer's entities, so entities cover their
            // own ground. An entity draws only with flag value 4 set in t[17]; type 15 on layer 3
            // is held back until after the karts.
            GameWorld.drawTerrain(g, layer);

            for (i = 0; i < GameWorld.activeCount; ++i) {
                t = GameWorld.activeEntities[i];
                if ((t[17] & 4) != 0 && t[0] == layer && (t[10] != 15 || layer != 3)) {
                    GameWorld.drawEntity(g, t);
                }
            }
        }

        // drawOrder is reset to 0..3 every frame before sorting.
        for (layer = 0; layer < 4; ++layer) {
            drawOrder[layer] = layer;
        }

        // sort players by depth, then by their lane offset
        for (layer = 0; layer < 4; ++layer) {
            Kart nearest = GameWorld.actors[drawOrder[layer]];

            // Selection sort, ascending by lane and then laneOffset. Karts drawn later appear on
            // top, so higher lanes and offsets overlap lower ones.
            for (i = layer + 1; i < 4; ++i) {
                Kart other = GameWorld.actors[drawOrder[i]];
                if (other.lane < nearest.lane) {
                    int swap = drawOrder[layer];
                    drawOrder[layer] = drawOrder[i];
                    drawOrder[i] = swap;
                    nearest = GameWorld.actors[drawOrder[layer]];
                } else if (other.lane == nearest.lane && other.laneOffset < nearest.laneOffset) {
                    int swap = drawOrder[layer];
                    drawOrder[layer] = drawOrder[i];
                    drawOrder[i] = swap;
                    nearest = GameWorld.actors[drawOrder[layer]];
                }
            }
        }

        for (layer = 0; layer < 4; ++layer) {
            // Inactive karts are not drawn. Karts in state 9 or 10 get their body painted before
            // the wheels, so the wheels cover it; all others paint the wheels first.
            if (!GameWorld.actors[drawOrder[layer]].isInactive()) {
                if (GameWorld.actors[drawOrder[layer]].state == 9 || GameWorld.actors[drawOrder[layer]].state == 10) {
                    GameWorld.actors[drawOrder[layer]].paint(g);
                }

                GameWorld.actors[drawOrder[layer]].drawWheels(g);
                if (GameWorld.actors[drawOrder[layer]].state != 9 && GameWorld.actors[drawOrder[layer]].state != 10) {
                    GameWorld.actors[drawOrder[layer]].paint(g);
                }
            }
        }

        // Second pass for the type-15 entities on layer 3 held back earlier, so they cover the
        // karts; layer is reused here as an entity index.
        for (layer = 0; layer < GameWorld.activeCount; ++layer) {
            t = GameWorld.activeEntities[layer];
            if ((t[17] & 4) != 0 && t[10] == 15 && t[0] == 3) {
                GameWorld.drawEntity(g, t);
            }
        }

        // Undoes the view translate and opens the clip to the full screen, so the overlays below
        // draw in screen coordinates.
        g.translate(-GameWorld.viewX, -GameWorld.topY);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameWorld.drawBonusIcon(g);
        GameWorld.drawChain(g);
        GameWorld.drawCountdown(g);
        GameWorld.drawMessages(g);
        GameWorld.drawHint(g);
        handleSpecialTile(g);
    }

    /**
     * Runs when the player is inactive on the last level of its group with goal 0 met, and is
     * skipped while state 22 is current. It takes the first of the 15 slots with draw type 7, sets
     * that slot's code and the fallback frame by level (9, 20 or any other), stores the slot in
     * pendingAction and queues state 22.
     */
    public static final void handleSpecialTile(Graphics g) {
        int i;
        if (GameWorld.player.isInactive()
                && GameWorld.lastLevelOfGroup
                && GameWorld.isGoalMet(0)) {
            if (GameController.currentState != 22) {
                for (i = 0; i < 15; ++i) {
                    if (GameWorld.drawTypes[i] == 7) {
                        if (GameWorld.currentLevel == 9) {
                            GameWorld.drawCodes[i] = 52;
                            GameWorld.fallbackFrame = 47;
                        } else if (GameWorld.currentLevel == 20) {
                            GameWorld.drawCodes[i] = 53;
                            GameWorld.fallbackFrame = 48;
                        } else {
                            GameWorld.drawCodes[i] = 54;
                            GameWorld.fallbackFrame = 49;
                        }

                        GameWorld.pendingAction = i;
                        GameController.setPendingState(22);
                        return;
                    }
                }
            }

        }
    }

    public static final void recordLevelEnd(boolean completed) {
        int goalPointsGained = 0;
        boolean improved = false;
        int oldTier;
        int newTier;
        if (GameWorld.checkUnlocks) {
            oldTier = 1;
            newTier = 1;
            int stageValue;
            // The credited stage is the next one when the level was completed, except that
            // completing level 19 credits 19 itself. Example: completing level 5 gives 6, and
            // failing it gives 5.
            if (GameWorld.currentLevel + 1 == 20 || !completed) {
                stageValue = GameWorld.currentLevel;
            } else {
                stageValue = GameWorld.currentLevel + 1;
            }

            int atv;
            // Tiers start at 1 and gain one for each ATV 1 to 9 that Kart.isAtvUnlocked accepts at
            // the goal-point total, counted before and after this run.
            for (atv = 1; atv < 10; ++atv) {
                if (Kart.isAtvUnlocked(atv, GameWorld.startGoalPoints)) {
                    ++oldTier;
                }
            }

            GameWorld.savedMode = Math.max(GameWorld.savedMode, stageValue);
            GameWorld.unlockedLevels = Math.max(GameWorld.unlockedLevels, stageValue + 1);
            if (GameWorld.demoMode && GameWorld.savedMode > GameWorld.maxLevel) {
                GameWorld.savedMode = GameWorld.maxLevel;
            }

            // stageValue is reused to hold the new total; goalPointsGained is its rise over
            // startGoalPoints.
            stageValue = GameWorld.computeTotal();
            goalPointsGained = stageValue - GameWorld.startGoalPoints;

            for (atv = 1; atv < 10; ++atv) {
                if (Kart.isAtvUnlocked(atv, stageValue)) {
                    ++newTier;
                }
            }

            improved = newTier > oldTier;
            if (completed) {
                GameWorld.flagsEl[GameWorld.currentLevel] = false;
            }

            // Both values only rise, so a weaker run cannot lower them.
            GameWorld.unlockedTier = Math.max(GameWorld.unlockedTier, newTier);
            GameWorld.savedLives = Math.max(GameWorld.savedLives, newTier - 1);
            GameController.saveProgress(true);
        }

        if (GameWorld.score > GameWorld.bestScores[GameWorld.currentLevel]) {
            GameWorld.bestScores[GameWorld.currentLevel] = GameWorld.score;
        }

        // A stored time of 0 means none yet, so the first finish always sets it; after that only a
        // faster time replaces it.
        if (GameWorld.bestTimes[GameWorld.currentLevel] == 0 || GameWorld.elapsedMillis < GameWorld.bestTimes[GameWorld.currentLevel]) {
            GameWorld.bestTimes[GameWorld.currentLevel] = GameWorld.elapsedMillis;
        }

        GameController.saveBoard();
        GameController.finishPlace = GameWorld.hudValues[4];
        GameController.elapsedSeconds = GameWorld.hudValues[3];
        GameController.score = GameWorld.score;
        GameController.goalPointsGained = goalPointsGained;
        GameController.newTierUnlocked = improved;
        GameController.levelGoalMask = 0;

        int i;
        // Sets bit i for each of the 12 goals this level defines, using the goal numbers of
        // StateChecks.
        for (i = 0; i < 12; ++i) {
            if (GameWorld.hasGoal(i)) {
                GameController.levelGoalMask |= 1 << i;
            }
        }

        GameController.goalsMetMask = GameWorld.altTable[GameWorld.currentLevel];
        if (completed) {
            GameController.setPendingState(23);
        } else {
            GameController.setPendingState(24);
        }

    }
}
