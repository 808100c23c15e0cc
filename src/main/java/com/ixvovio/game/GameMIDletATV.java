package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameWorld;
import unnamed.GameCanvas;

public class GameMIDletATV extends MIDlet implements CommandListener, Runnable {

    /**
     * The screen that was shown when the app was paused.
     */
    public Displayable savedDisplay;

    public GameMIDletATV() {
        GameWorld.midlet = this;
        GameWorld.loadConfig();
    }

    /**
     * Start the app on first call, resume it afterwards.
     *
     * @see MIDlet
     */
    public final void startApp() {
        //First start: create the canvas.
        if (GameCanvas.instance == null) {
            //If we're in demo mode and there's an activation limit, check activations.
            if (GameWorld.demoMode && GameWorld.lives != 0) {
                int activations = 0;
                try {
                    activations = countActivations();
                }
                catch (Exception e) { }

                //Expire the demo once the limit is exceeded.
                if (activations > GameWorld.lives)
                    GameWorld.trialExpired = true;
            }

            GameCanvas.instance = new GameCanvas();

            //Back-date the start time by one tick.
            GameCanvas.lastFrameTime = System.currentTimeMillis() - GameWorld.tickRate;

            if (GameWorld.display == null)
                GameWorld.initApp();

            //Start main loop.
            new Thread(GameWorld.midlet).start();
        //Resume.
        } else {
            //Still loading (gameState 2 is the loading screen).
            if (GameCanvas.state == 2) {
                GameWorld.setBusy(false);
                //Showing the shown canvas again would call showNotify again on some hosts.
                if (GameWorld.display.getCurrent() != GameCanvas.instance)
                    GameWorld.display.setCurrent(GameCanvas.instance);
            }
            else {
                //Restore the screen shown before the pause.
                if (GameWorld.display.getCurrent() != savedDisplay)
                    GameWorld.display.setCurrent(savedDisplay);
                GameCanvas.resumeGame();
            }
        }
    }

    /**
     * Remember the current screen and pause.
     *
     * @see MIDlet
     */
    public final void pauseApp() {
        savedDisplay = GameWorld.display.getCurrent();
        GameCanvas.resetKeys();
        if (GameCanvas.state == 2)
            GameWorld.setBusy(true);
        else {
            //Only if the canvas exists.
            if (GameCanvas.instance != null)
                GameCanvas.pauseGame();
        }
    }

    /**
     * Destroy app.
     * @param unconditional indicator if the app must be torn down unconditionally
     *
     * @see MIDlet
     */
    public final void destroyApp(boolean unconditional) {
        GameWorld.midlet.notifyDestroyed();
        GameWorld.midlet = null;
    }

    /**
     * Flag the chosen command as a pressed key.
     *
     * @see CommandListener
     */
    public final void commandAction(Command command, Displayable d) {
        if (command == GameWorld.softLeftCommand)
            GameController.inputMask |= 0x40000;
        if (command == GameWorld.softRightCommand)
            GameController.inputMask |= 0x80000;
    }

    /**
     * Runs the main loop.
     *
     * @see Runnable
     */
    public final void run() {
        GameWorld.startPreload();
    }

    /**
     * Show/refresh the progress bar.
     *
     * @param progress  value of progress bar
     * @param totalProgress  maximum value of progress bar
     */
    public final static void refreshView(int progress, int totalProgress) {
        GameWorld.progress = progress;
        GameWorld.progressMax = totalProgress;
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    /**
     * Show the error screen, or restart the app for reason 0.
     *
     * @param reason which reported the error
     * @param extraInfo further info on error
     */
    public static final void showError(int reason, String extraInfo) {

        String message;

        //Reason 0 restarts the app.
        if (reason == 0) {
            GameCanvas.loadFonts();
            GameWorld.resetSounds();

            Display d = Display.getDisplay(GameWorld.midlet);
            d.setCurrent(GameCanvas.instance);
            GameWorld.yieldAndReset();
            return;
        }

        if (reason == 1)
            message = GameWorld.getString(3);
        else
        if (reason == 2)
            message = GameWorld.getString(4);
        else
        if (reason == 3)
            message = GameWorld.getString(3);
        else
        if (reason == 4)
            message = GameWorld.getString(3);
        else
            message = GameWorld.getString(2);

        GameController.errorMessage = message;

        GameWorld.enterState(1);
        //Start the frame loop, which applies the pending screen (reason 0 starts it in yieldAndReset).
        GameCanvas.startLoop();
    }

    /**
     * Simply increase the number of app activations.  Also return actual activation number.
     * @return activations
     */
    private int countActivations() throws Exception {
        int activations = 0;

        try {
            //First try to read record.
            activations = Integer.valueOf(new String(GameWorld.readRecord("activations", 0))).intValue();
            GameWorld.writeRecord("activations", 0, (("" + (++activations)).getBytes()));
        } catch (Exception e) {
            //Start over with the first activation.
            activations = 1;
            GameWorld.writeRecord("activations", 0, ("1".getBytes()));
        }

        return activations;
    }

}
