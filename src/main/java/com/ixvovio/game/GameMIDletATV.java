package com.ixvovio.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameStateMachine;
import unnamed.GameApp;
import unnamed.MenuCanvas;
import unnamed.Loader;
import unnamed.StringTable;

public class GameMIDletATV extends MIDlet implements CommandListener, Runnable {

    /**
     * The screen that was shown when the app was paused.
     */
    public Displayable savedDisplay;

    public GameMIDletATV() {
        GameApp.gameMidlet = this;
        GameApp.readAppProperties();
    }

    /**
     * Start the app on first call, resume it afterwards.
     *
     * @see MIDlet
     */
    public final void startApp() {
        //First start: create the canvas.
        if (MenuCanvas.canvas == null) {
            //If we're in demo mode and there's an activation limit, check activations.
            if (GameApp.demoMode && GameApp.demoActivationLimit != 0) {
                int activations = 0;
                try {
                    activations = countActivations();
                }
                catch (Exception e) { }

                //Expire the demo once the limit is exceeded.
                if (activations > GameApp.demoActivationLimit)
                    GameApp.demoExpired = true;
            }

            MenuCanvas.canvas = new MenuCanvas();

            //Back-date the start time by one tick.
            MenuCanvas.startTime = System.currentTimeMillis() - GameApp.tickRate;

            if (GameApp.display == null)
                GameApp.startApp();

            //Start main loop.
            new Thread(GameApp.gameMidlet).start();
        //Resume.
        } else {
            if (GameApp.enabled) {
                Loader.setPaused(false);
                GameApp.display.setCurrent(MenuCanvas.canvas);
            }
            else {
                //Restore the screen shown before the pause.
                if (GameApp.display.getCurrent() != savedDisplay)
                    GameApp.display.setCurrent(savedDisplay);
                MenuCanvas.resume();
            }
        }
    }

    /**
     * Remember the current screen and pause.
     *
     * @see MIDlet
     */
    public final void pauseApp() {
        savedDisplay = GameApp.display.getCurrent();
        MenuCanvas.releaseKeys();
        if (GameApp.enabled)
            Loader.setPaused(true);
        else {
            //Only if the canvas exists.
            if (MenuCanvas.canvas != null)
                MenuCanvas.stopRendering();
        }
    }

    /**
     * Destroy app.
     * @param unconditional indicator if the app must be torn down unconditionally
     *
     * @see MIDlet
     */
    public final void destroyApp(boolean unconditional) {
        GameApp.gameMidlet.notifyDestroyed();
        GameApp.gameMidlet = null;
    }

    /**
     * Flag the chosen command as a pressed key.
     *
     * @see CommandListener
     */
    public final void commandAction(Command command, Displayable d) {
        if (command == MenuCanvas.exitCommand)
            GameStateMachine.pressedKeys |= 0x40000;
        if (command == MenuCanvas.upgradeCommand)
            GameStateMachine.pressedKeys |= 0x80000;
    }

    /**
     * Runs the main loop.
     *
     * @see Runnable
     */
    public final void run() {
        Loader.runLoop();
    }

    /**
     * Show/refresh the progress bar.
     *
     * @param progress  value of progress bar
     * @param totalProgress  maximum value of progress bar
     */
    public final static void refreshView(int progress, int totalProgress) {
        GameApp.progressValue = progress;
        GameApp.progressMax = totalProgress;
        MenuCanvas.canvas.repaint();
        MenuCanvas.canvas.serviceRepaints();
    }

    /**
     * Show the error screen, or restart the app for reason 0.
     *
     * @param reason which reported the error
     * @param extraInfo further info on error
     */
    public static final void showError(int reason, String extraInfo) {

        String message;

        GameApp.enabled = false;

        //Reason 0 restarts the app.
        if (reason == 0) {
            MenuCanvas.resetMenu();
            GameApp.resetSlots();

            Display d = Display.getDisplay(GameApp.gameMidlet);
            d.setCurrent(MenuCanvas.canvas);
            GameApp.restart();
            return;
        }

        if (reason == 1)
            message = StringTable.get(3);
        else
        if (reason == 2)
            message = StringTable.get(4);
        else
        if (reason == 3)
            message = StringTable.get(3);
        else
        if (reason == 4)
            message = StringTable.get(3);
        else
            message = StringTable.get(2);

        GameStateMachine.commandLabel = message;

        GameApp.switchScreen(1);
    }

    /**
     * Simply increase the number of app activations.  Also return actual activation number.
     * @return activations
     */
    private int countActivations() throws Exception {
        int activations = 0;

        try {
            //First try to read record.
            activations = Integer.valueOf(new String(GameApp.readRecord("activations", 0))).intValue();
            GameApp.writeRecord("activations", 0, (("" + (++activations)).getBytes()));
        } catch (Exception e) {
            //Start over with the first activation.
            activations = 1;
            GameApp.writeRecord("activations", 0, ("1".getBytes()));
        }

        return activations;
    }

}
