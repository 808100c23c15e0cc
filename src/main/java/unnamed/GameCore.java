/*
 * Holds the game's shared state in static fields and runs the per-frame gameplay update.
 * allocateBuffers must run before the other methods: it creates the four actors, makes the first
 * one the current player, and sizes the row arrays that later code indexes. refreshScreen paints
 * one frame under a temporary controller state, resets the player's size values and reloads the
 * current level. updateGame takes one frame's elapsed milliseconds and turns input bits into
 * player actions. It then advances objects and actors, moves the camera and checks goals, and
 * finally either switches to state 22 or records the level end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCore {

    public static boolean soundOn;

    public static int frameDelay;

    public static boolean inputPending;

    public static int elapsedTime;

    public static int levelIndex;

    public static int selectedItem;

    public static int[] slotValues = new int[15];

    public static int[] slotFlags = new int[15];

    public static int stage;

    public static int lives;

    public static int score;

    public static int timer;

    public static int pageIndex;

    public static int[] stageFlags = new int[20];

    public static boolean[] stageDone = new boolean[20];

    public static int frameCounter;

    public static Actor currentPlayer;

    public static Actor[] players = new Actor[4];

    public static int[] itemCounts = new int[11];

    public static int[] itemLimits = new int[11];

    public static int menuState;

    public static int[][] tileRows = new int[150][];

    public static int tileCount;

    public static int[][] spriteFrames = new int[150][];

    public static int spriteCount;

    public static int[] keyHeld = new int[4];

    public static boolean gameOver;

    public static int[] scrollOffset = new int[2];

    public static int shieldTimer;

    public static int stageNumber;

    public static int stageTimer;

    public static int charIndex = 0;

    public static int mode;

    public static int difficulty;

    public static int cursorCol;

    public static int cursorRow;

    public static int cursorLevel;

    public static int cursorIndex;

    public static final void allocateBuffers() {
        for (int i = 0; i < 4; i++)
            players[i] = new Actor();
        // currentPlayer is the same object as players[0], so the per-player loop in updateGame
        // also advances it.
        currentPlayer = players[0];

        for (int i = 0; i < 150; i++)
            tileRows[i] = new int[18];

        for (int i = 0; i < 200; i++)
            TrackTerrain.columnData[i] = new int[2];

        for (int i = 0; i < 348; i++)
            TrackTerrain.segments[i] = new int[10];

        for (int i = 0; i < 2; i++)
            Actor.sensorBuffers[i] = new int[2];

        for (int i = 0; i < 4; i++)
            Actor.sensorOffsets[i] = new int[2];
    }

    public static final void refreshScreen() {
        // Paint one frame in state 31, then restore the previous state
        int state = GameController.state;
        // The repaint and serviceRepaints pair draws this frame at once under state 31, before the
        // slower level load starts; the saved state is put back only after loading.
        GameController.state = 31;

        GameCanvas.dirty      = true;
        ((Canvas) GameCanvas.instance).repaint();
        ((Canvas) GameCanvas.instance).serviceRepaints();

        // Clearing elapsedTime restarts the counter that updateGame adds each frame's delta to.
        elapsedTime = 0;

        KeyMapper.initKeyMap();

        // Bounds are stored shifted left by 10, which is fixed point with 1024 units per pixel,
        // the same scale updateGame undoes with >> 10; the two size fields stay in plain units.
        currentPlayer.boundsWidth = GameController.toPixelsWide(cursorCol)     << 10;
        currentPlayer.boundsHeight = GameController.toPixelsTall(cursorRow)    << 10;

        currentPlayer.sizeSmall = GameController.toPixelsSmall(cursorLevel);
        currentPlayer.sizeMedium = GameController.toPixelsMedium(cursorIndex);

        if (charIndex != 10) {
            currentPlayer.boundsWidth = "".charAt(charIndex) << 10;
            currentPlayer.boundsHeight = "".charAt(charIndex) << 10;
            currentPlayer.sizeSmall = "".charAt(charIndex);
            currentPlayer.sizeMedium = "".charAt(charIndex);
        }

        // autoRepeat is true only while loadLevel runs.
        GameController.autoRepeat = true;
        LevelLoader.loadLevel(LevelLoader.frameTick);
        GameController.autoRepeat = false;

        GameController.state = state;
        // lastTickTime is stamped after the repaint and the load have finished, so it marks the
        // end of this work.
        GameController.lastTickTime = System.currentTimeMillis();
    }

    public static final void updateGame(int delta) {
        // Counts up to 4, one step per second of game time
        if (stageNumber == -1)
            stageNumber = 0;
        else if (stageNumber < 4) {
            // Trace from stageNumber 0 with stageTimer 0: the timer clamps at 0, is reset to 1000
            // and the stage becomes 1 at once; each later step needs 1000 ms. Because of the
            // clamp, time beyond zero is dropped rather than carried over.
            stageTimer -= delta;

            if (stageTimer < 0)
                stageTimer = 0;

            if (stageTimer == 0) {
                stageTimer = 1000;
                stageNumber++;
            }
        }

        // elapsedTime gets the full delta, but every step after it uses delta capped at
        // AppConfig.MAX_STEP, so one long stall cannot move actors or the camera by a huge amount.
        elapsedTime += delta;

        if (delta > AppConfig.MAX_STEP)
            delta = AppConfig.MAX_STEP;

        boolean dpadRight   = (GameController.pressedBits & 4) != 0;
        boolean dpadLeft    = (GameController.pressedBits & 8) != 0;

        // Holding both directions, or neither, makes the player coast.
        if (dpadLeft && !dpadRight)
            currentPlayer.moveLeft(delta);
        else if (dpadRight && !dpadLeft)
            currentPlayer.moveRight(delta);
        else
            currentPlayer.coast(delta);

        if ((GameController.inputBits & 1) != 0)
            currentPlayer.setJumping(true);

        // If bits 1 and 2 arrive in the same frame, jumping ends false because this check runs
        // second.
        if ((GameController.inputBits & 2) != 0)
            currentPlayer.setJumping(false);

        // Bits 0x40 to 0x800 map in order to item slots 0 to 5, and each is gated by canAct.
        if ((GameController.inputBits & 0x40) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(0);

        if ((GameController.inputBits & 0x80) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(1);

        if ((GameController.inputBits & 0x100) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(2);

        if ((GameController.inputBits & 0x200) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(3);

        if ((GameController.inputBits & 0x400) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(4);

        if ((GameController.inputBits & 0x800) != 0)
            if (currentPlayer.canAct())
                currentPlayer.useItem(5);

        // The mask test requires bit 1 set and bit 0x80 clear. Slot 6 then fires only in
        // actorState 4, in the same frame that bit 1 also set jumping.
        if ((GameController.inputBits & 0x81) == 1)
            if (currentPlayer.actorState == 4)
                if (currentPlayer.canAct())
                    currentPlayer.useItem(6);

        // Likewise, slot 7 needs bit 2 set, bit 0x2000 clear and actorState 4.
        if ((GameController.inputBits & 0x2002) == 2)
            if (currentPlayer.actorState == 4)
                if (currentPlayer.canAct())
                    currentPlayer.useItem(7);

        if ((GameController.inputBits & 0x10) != 0)
            Autopilot.applyProgress();

        // saveX holds the player's x from before Autopilot.update moves it. The pan limit below
        // subtracts it so that the player's own motion this frame is not counted against the
        // camera.
        int saveX = currentPlayer.position[0];

        Autopilot.update(delta);

        if (shieldTimer > 0) {
            shieldTimer -= delta;

            if (shieldTimer < 0)
                shieldTimer = 0;
        }

        if ((currentPlayer.kind == 9 || currentPlayer.kind == 10) && currentPlayer.specialTimer != 0) {
            saveX = currentPlayer.anchorX;
        }

        for (int i = 0; i < spriteCount; i++)
            TrackObjects.tick(spriteFrames[i], delta);

        Actor.advanceAll(delta);

        // All four actors advance, but only indices 1 to 3 get advanceSecondary and prepareFrame,
        // so the current player skips both.
        for (int i = 0; i < 4; i++) {
            players[i].advance(delta);

            if (i >= 1)
                players[i].advanceSecondary(delta);
        }

        for (int i = 1; i < 4; i++)
            players[i].prepareFrame();

        // Camera follows the player; horizontal panning is limited per frame
        int widthHalf = Scroller.viewWidth >> 2;
        // Example with viewWidth 240: widthHalf 60, offsetX 120 - 30 = 90, widthFull 120. With
        // bottomOffset 176, the paddings are 65 and 10.
        int offsetX = (Scroller.viewWidth >> 1) - (Scroller.viewWidth >> 3);
        int widthFull = Scroller.viewWidth >> 1;
        int paddingTop = (65 * Scroller.bottomOffset) / 176;
        int paddingBottom = (10 * Scroller.bottomOffset) / 176;
        int boundTargetX = currentPlayer.position[0];
        int boundTargetY = currentPlayer.position[1] + currentPlayer.offsetY;
        int targetX;

        if (currentPlayer.kind == 9 || currentPlayer.kind == 10) {
            int config = currentPlayer.anchorPath;
            boundTargetX = currentPlayer.anchorX;
            currentPlayer.anchorY = TrackTerrain.evaluateHeight(config, currentPlayer.anchorX);
            boundTargetY = currentPlayer.anchorY;
            targetX = (boundTargetX >> 10) - offsetX;
        } else {
            targetX = (boundTargetX >> 10) - offsetX;
            // The camera leads by widthHalf scaled by how far boundsWidth exceeds startWidth.
            // boundsWidth must not be zero, or this integer division throws ArithmeticException.
            targetX = targetX + (((widthHalf * (currentPlayer.boundsWidth - currentPlayer.startWidth)) / currentPlayer.boundsWidth));
        }

        // Both terms are fixed-point camera-minus-player offsets, wanted and current, so panDelta
        // is how far the camera would shift relative to the player. maxPan is widthFull pixels per
        // second; at 120 px and delta 50 it is 6 px, or 6144 units. A larger shift is clamped to
        // the current offset plus or minus maxPan.
        int panDelta = (targetX << 10) - boundTargetX - ((Scroller.cameraX << 10) - saveX);
        int maxPan = ((widthFull << 10) * delta) / 1000;

        if (Math.abs(panDelta) > maxPan) {
            targetX = panDelta > 0 ? maxPan : -maxPan;
            targetX = boundTargetX + targetX + ((Scroller.cameraX << 10) - saveX);
            targetX = targetX >> 10;
        }

        int panUpTo = (boundTargetY >> 10) - paddingTop;
        int Y = TrackTerrain.evaluateHeight(3, boundTargetX);
        int panDownTo = (Y >> 10) - Scroller.bottomOffset + 6 + paddingBottom;
        Y = TrackTerrain.evaluateHeight(currentPlayer.trackLane, boundTargetX + (Scroller.viewWidth << 9));
        Y -= 6 << 10;
        int panAheadTo = Y >> 10;
        int targetY = panUpTo;

        if (panDownTo < targetY)
            targetY = panDownTo;

        if (panAheadTo < targetY)
            targetY = panAheadTo;

        Scroller.scrollTo(targetX, targetY);

        // The terrain window follows the camera after scrollTo, converted back to fixed point.
        TrackTerrain.updateWindow(Scroller.cameraX << 10, false);

        Hud.update(delta);

        if (AppConfig.musicEnabled)
            if ((GameController.inputBits & 0x10000) != 0) {
                currentPlayer.lastPosition = currentPlayer.homePosition;
                currentPlayer.velocity = 0;
            }

        if (inputPending) {
            boolean b = false;

            // Goals 0 to 11 are checked. A newly met goal sets its bit in both stageFlags and
            // slotCounts for index LevelLoader.frameTick, so each goal is recorded only once per
            // level.
            for (int i = 0; i < 12; i++)
                if (StateChecks.hasGoal(i) && StateChecks.isGoalMet(i) && (stageFlags[LevelLoader.frameTick] & (1 << i)) == 0) {
                    int j = stageFlags[LevelLoader.frameTick] | (1 << i);
                    stageFlags[LevelLoader.frameTick] = j;

                    int k = GameController.slotCounts[LevelLoader.frameTick] | (1 << i);
                    GameController.slotCounts[LevelLoader.frameTick] = k;

                    b = true;
                }

            if (b && !currentPlayer.isGrounded())
                Hud.startMessageTwo();
        }

        // By operator precedence this needs the player not grounded, plus either both level flags
        // false or an item selected. A selected item switches to state 22, and the frame ends here
        // either way.
        if (!currentPlayer.isGrounded() && (!LevelLoader.gameOver && !LevelLoader.soundOn || selectedItem != -1)) {
            if (selectedItem != -1)
                GameController.setState(22);

            return;
        }

        boolean b = StateChecks.isGoalMet(0) || LevelLoader.soundOn;

        // The level-end path runs when the level is not loaded, bit 0x10 is set, or b is false. It
        // repaints one frame in state 31 only when gameOver or soundOn is set, then passes b to
        // recordLevelEnd.
        if (!LevelLoader.loaded || (GameController.inputBits & 0x10) != 0 || !b) {
            if (LevelLoader.gameOver || LevelLoader.soundOn) {
                int state = GameController.state;
                GameController.state = 31;

                GameCanvas.dirty      = true;
                ((Canvas) GameCanvas.instance).repaint();
                ((Canvas) GameCanvas.instance).serviceRepaints();

                GameController.state = state;
            }

            SceneRenderer.recordLevelEnd(b);
        }
    }

}
