/*
 * Holds the game's shared static state and runs one stage of play. initPlayers allocates the four
 * players and the fixed-size rows that physics, tiles and animation write into, so it must run
 * before initStage or updateGame, which both use player and those rows. initStage paints state 31
 * at once, then places the controlled player from scaled map values. updateGame runs once per
 * frame: it turns held and pressed key bits into movement and actions, steps tiles, objects,
 * players and effects, then moves the camera toward a clamped, speed-limited target.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameState {
    public static boolean soundMuted;

    public static int frameCounter;

    public static boolean chainInputActive;

    public static int elapsedTime;

    public static int levelIndex;

    public static int pendingAction;

    public static int[] sampleBuffer = new int[15];

    public static int[] sampleTimes = new int[15];

    public static int maxStep;

    public static int frameSkip;

    public static int tickBudget;


    /**
     * Makes players[0] the controlled player and gives each outer array its rows, which later code
     * fills without allocating.
     */
    public final static void initPlayers() {
        for (int i = 0; i < 4; i++) {
            players[i] = new Player();
        }
        player = players[0];
        for (int i = 0; i < 150; i++)
            tileRows[i] = new int[18];
        for (int i = 0; i < 200; i++)
            Physics.collisionBoxes[i] = new int[2];
        for (int i = 0; i < 348; i++)
            Physics.spriteData[i] = new int[10];
        for (int i = 0; i < 2; i++)
            Player.stateFrames[i] = new int[2];
        for (int i = 0; i < 4; i++)
            Player.frameTable[i] = new int[2];
    }


    public static int spawnCounter;

    public static int spawnTimer;

    public static int[] keyPressedBits = new int[33];

    public static boolean[] keyHeldFlags = new boolean[33];

    public static int pendingScore;

    /**
     * Same object as players[0] once initPlayers has run, and null before that.
     */
    public static Player player;

    /**
     * updateGame gives physics to all four, but animation and sprite updates only to indices 1 to
     * 3.
     */
    public static Player[] players = new Player[4];


    public static int[] levelScores = new int[11];
    public static int[] levelTimes = new int[11];

    public static int levelCount;

    public static int[][] tileRows = new int[150][];

    public static int objectCount;

    /**
     * initPlayers does not fill these rows; updateGame passes only the first activeObjects of them
     * to ObjectUpdater.
     */
    public static int[][] objectRows = new int[150][];

    public static int activeObjects;

    public static int[] lastButtons = new int[4];

    public static boolean isPaused;

    public static int[] cursorPos = new int[2];
    public static int effectTimer;

    /**
     * -1 means not started; updateGame sets it to 0 and then raises it by one per timer expiry
     * until it reaches 4.
     */
    public static int stageIndex;

    public static int stageTimer;

    public static int textOffset = 0;

    public static int rowTimer;

    public static int scoreBonus;

    public static int musicTrack;

    public static int mapX;

    public static int mapY;

    public static int mapLayer;


    public final static void initStage() {
        // Keeps the current state, switches to state 31 and forces a synchronous repaint so that
        // screen is shown before setup runs, then restores the state.
        int state = GameStateMachine.currentState;
        GameStateMachine.currentState = 31;
        MenuCanvas.repaintPending = true;
        ((Canvas) MenuCanvas.canvas).repaint();
        ((Canvas) MenuCanvas.canvas).serviceRepaints();
        GameStateMachine.currentState = state;

        elapsedTime = 0;
        Initializer.init();
        // Positions use fixed point with 10 fractional bits, so the shift turns scaled pixels into
        // position units; hit sizes stay in whole pixels.
        player.targetX = (GameStateMachine.scaleWidth(musicTrack) << 10);
        player.targetY = (GameStateMachine.scaleHeight(mapX) << 10);
        player.hitW = GameStateMachine.scaleGap(mapY);
        player.hitH = GameStateMachine.scaleSpacing(mapLayer);

        if (textOffset != 10) {
            player.targetX = "".charAt(textOffset) << 10;
            player.targetY = "".charAt(textOffset) << 10;
            player.hitW = "".charAt(textOffset);
            player.hitH = "".charAt(textOffset);
        }

        ProgressCounter.select(ProgressCounter.slotIndex);

        // Restarts the frame clock so the next frame's delta is measured from the end of setup.
        GameStateMachine.lastFrameTime = System.currentTimeMillis();
    }


    /**
     * dt is in milliseconds, which matches the 1000 reload of stageTimer.
     */
    public final static void updateGame(int dt) {
        // The first call only moves -1 to 0. For indices 0 to 3 the timer counts down by dt,
        // clamped at 0. Each time it hits 0 it reloads 1000, sends one code for steps 0 to 2 and
        // another for step 3, and advances, so index 4 is reached after four expiries.
        if (stageIndex == -1) {
            stageIndex = 0;
        } else if (stageIndex < 4) {
            stageTimer -= dt;
            if (stageTimer < 0) {
                stageTimer = 0;
            }
            if (stageTimer == 0) {
                stageTimer = 1000;
                if (stageIndex < 4) {
                    GameApp.notify(stageIndex < 3 ? 131077 : 131080);
                }
                stageIndex++;
            }
        }

        // elapsedTime counts the full dt; the rest of the frame uses dt capped at
        // GameApp.maxDelta, so a long stall cannot cause one huge step.
        elapsedTime += dt;
        if (dt > GameApp.maxDelta) {
            dt = GameApp.maxDelta;
        }

        // If both directions or neither are held, the player coasts.
        boolean leftInput = (GameStateMachine.heldKeys & 4) != 0;
        boolean rightInput = (GameStateMachine.heldKeys & 8) != 0;

        if (rightInput && !leftInput) {
            player.moveLeft(dt);
        } else if (leftInput && !rightInput) {
            player.moveRight(dt);
        } else {
            player.coast(dt);
        }

        // If bits 1 and 2 are pressed in the same frame, running ends up false because that call
        // comes second.
        if ((GameStateMachine.pressedKeys & 1) != 0) {
            player.setRunning(true);
        }
        if ((GameStateMachine.pressedKeys & 2) != 0) {
            player.setRunning(false);
        }
        // Bits 0x40 to 0x800 map to actions 0 to 5, each checked against canAct, so several can be
        // tried in one frame.
        if ((GameStateMachine.pressedKeys & 0x40) != 0 && player.canAct()) {
            player.tryAction(0);
        }
        if ((GameStateMachine.pressedKeys & 0x80) != 0 && player.canAct()) {
            player.tryAction(1);
        }
        if ((GameStateMachine.pressedKeys & 0x100) != 0 && player.canAct()) {
            player.tryAction(2);
        }
        if ((GameStateMachine.pressedKeys & 0x200) != 0 && player.canAct()) {
            player.tryAction(3);
        }
        if ((GameStateMachine.pressedKeys & 0x400) != 0 && player.canAct()) {
            player.tryAction(4);
        }
        if ((GameStateMachine.pressedKeys & 0x800) != 0 && player.canAct()) {
            player.tryAction(5);
        }
        // Action 6 needs bit 1 without bit 0x80, and only while moveMode is 4. For example
        // pressedKeys 0x81 masks to 0x81, not 1, so action 1 fires but action 6 does not.
        if ((GameStateMachine.pressedKeys & 0x81) == 1
                && player.moveMode == 4 && player.canAct()) {
            player.tryAction(6);
        }
        // Same rule: bit 2 counts only when bit 0x2000 is clear.
        if ((GameStateMachine.pressedKeys & 0x2002) == 2
                && player.moveMode == 4 && player.canAct()) {
            player.tryAction(7);
        }
        if ((GameStateMachine.pressedKeys & 0x10) != 0) {
            TileController.reset();
        }

        // Used in the camera delta below. It is replaced by carryX while a carry state is in
        // progress.
        int savedX = player.pos[0];

        TileController.update(dt);

        if (effectTimer > 0) {
            effectTimer -= dt;
            if (effectTimer < 0) {
                effectTimer = 0;
            }
        }

        if ((player.state == 9 || player.state == 10)
                && player.stateTimer != 0) {
            savedX = player.carryX;
        }

        // Order matters: object rows first, then Player.updateAll, then physics for each player,
        // and finally the sprites for the other three.
        for (int i = 0; i < activeObjects; i++) {
            ObjectUpdater.updateRow(objectRows[i], dt);
        }
        Player.updateAll(dt);
        for (int i = 0; i < 4; i++) {
            players[i].updatePhysics(dt);
            if (i >= 1) {
                players[i].updateAnim(dt);
            }
        }
        for (int i = 1; i < 4; i++) {
            players[i].updateSprite();
        }

        // Margins are fractions of the viewport. A 176x176 view gives cx 44, centerOffset 66,
        // rCenterOffset 88, minBottomY 65 and maxTopY 10.
        int cx = Viewport.width >> 2;
        int centerOffset = (Viewport.width >> 1) - (Viewport.width >> 3);
        int rCenterOffset = (Viewport.width >> 1);
        int minBottomY = 65 * Viewport.height / 176;
        int maxTopY = 10 * Viewport.height / 176;

        int px;
        int py;
        int targetX;
        if (player.state != 9 && player.state != 10) {
            px = player.pos[0];
            py = player.pos[1] + player.offsetY;
            int playerPosX = px >> 10;
            targetX = playerPosX - centerOffset;
            // Adds a lead of up to cx pixels scaled by (targetX - lastX) / targetX, so
            // player.targetX must be nonzero here.
            targetX = targetX + cx * (player.targetX - player.lastX) / player.targetX;
        } else {
            // while carried, the camera follows the carry position
            px = player.carryX;
            // Refreshes carryY by sampling carryLayer at the carry x.
            player.carryY = Physics.sample(player.carryLayer, player.carryX);
            py = player.carryY;
            targetX = (px >> 10) - centerOffset;
        }

        int deltaX = (targetX << 10) - px - ((Viewport.scrollX << 10) - savedX);
        // Limits scrolling to half the viewport width per second. With width 176 and dt 50 the
        // limit is (88<<10)*50/1000 = 4505 units, about 4.4 pixels, and any larger delta is
        // replaced by a step of that size in the same direction.
        int scrollSpeed = (rCenterOffset << 10) * dt / 1000;
        if (Math.abs(deltaX) > scrollSpeed) {
            int cameraDeltaX = deltaX > 0 ? scrollSpeed : -scrollSpeed;
            targetX = (cameraDeltaX + px + (Viewport.scrollX << 10) - savedX) >> 10;
        }

        int targetY = (py >> 10) - minBottomY;

        Player pl = player;
        // Both limits only lower targetY: one comes from layer 3 under the player, the other from
        // the headOffset layer sampled half a screen ahead (width<<9 is half the width in fixed
        // point), less 8 pixels.
        int feetY = Physics.sample(3, px);
        int minTargetY = (feetY >> 10) - Viewport.height + 8 + maxTopY;
        int maxTargetY = Physics.sample(pl.headOffset, px + (Viewport.width << 9));
        maxTargetY -= 8 * 1024;
        maxTargetY = maxTargetY >> 10;
        if (minTargetY < targetY) {
            targetY = minTargetY;
        }
        if (maxTargetY < targetY) {
            targetY = maxTargetY;
        }

        Viewport.setCamera(targetX, targetY);
        // Physics gets the final scroll in fixed-point units.
        Physics.setScroll(Viewport.scrollX << 10, false);

        EffectManager.update(dt);

        if (GameApp.cheatEnabled && (GameStateMachine.pressedKeys & 0x10000) != 0) {
            player.stompX = player.stompSource;
            player.stompTimer = 0;
        }

        // Each of flags 0 to 11 that is available and pressed is recorded once per slot, in both
        // keyPressedBits and the slot's score mask. A newly recorded flag while the player is not
        // alive clears effects and sends a notification.
        if (chainInputActive) {
            boolean changed = false;
            for (int i = 0; i < 12; i++) {
                if (FlagUtil.isAvailable(i) && FlagUtil.isPressed(i) && (keyPressedBits[ProgressCounter.slotIndex] & (1 << i)) == 0) {
                    keyPressedBits[ProgressCounter.slotIndex] |= (1 << i);
                    GameStateMachine.slotScores[ProgressCounter.slotIndex] |= (1 << i);
                    changed = true;
                }
            }
            if (changed && !player.isAlive()) {
                EffectManager.clear();
                GameApp.notify(131075);
            }
        }

        // completed is true when flag 0 is pressed or exit is forced. The confirm screen is
        // skipped only when ignoreInput is set, bit 0x10 is not pressed and completed is true.
        if (player.isAlive() || ((ProgressCounter.levelDone || ProgressCounter.forceExit) && pendingAction == -1)) {
            boolean completed = FlagUtil.isPressed(0) || ProgressCounter.forceExit;
            if (!ProgressCounter.ignoreInput || (GameStateMachine.pressedKeys & 0x10) != 0 || !completed) {
                // Paints state 31 before the confirm screen, using the same repaint sequence as
                // initStage.
                if (ProgressCounter.levelDone || ProgressCounter.forceExit) {
                    int state = GameStateMachine.currentState;
                    GameStateMachine.currentState = 31;
                    MenuCanvas.repaintPending = true;
                    ((Canvas) MenuCanvas.canvas).repaint();
                    ((Canvas) MenuCanvas.canvas).serviceRepaints();
                    GameStateMachine.currentState = state;
                }

                ConfirmScreen.show(completed);
            }
        } else if (pendingAction != -1) {
            // Reached only when the player is not alive and an action is pending.
            GameStateMachine.setPendingState(22);
        }
    }
}
