package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless phone, in this JVM, with the MIDlet's classes
 * on the system class loader, so tests read the game's own state.
 */
public final class Phone {

    private static boolean started;

    /** Starts the MIDlet once, with the built JAD's properties and an in-memory record store. */
    public static synchronized void start() throws Exception {
        launch();
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.state != 1 && System.currentTimeMillis() < end)
            Thread.sleep(20);
    }

    /** Starts the MIDlet once and returns at once, while it loads. */
    public static synchronized void launch() {
        if (started) return;
        started = true;
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                        "--propertiesjad", "target/atv.jad", "com.ixvovio.game.GameMIDletATV"});
            }
        }).start();
    }

    /** Waits until GameController.currentState is the given state; fails after the timeout. */
    public static void waitFor(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameController.currentState != state || GameCanvas.state != 1) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("state " + GameController.currentState + ", wanted " + state);
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, as the phone's keypad does. */
    public static void press(int keyCode) throws InterruptedException {
        GameCanvas canvas = GameCanvas.instance;
        canvas.keyPressed(keyCode);
        Thread.sleep(3 * GameWorld.tickRate);
        canvas.keyReleased(keyCode);
        Thread.sleep(GameWorld.tickRate);
    }

    /** From a fresh start, answers the sound prompt and goes on to the main menu. */
    public static void toMenu() throws Exception {
        start();
        waitFor(27, 5000);
        press(key(javax.microedition.lcdui.Canvas.FIRE));
        waitFor(4, 12000);
        press('0');
        waitFor(5, 5000);
    }

    /** Turns to the main menu page with the given title text. */
    public static void toPage(int titleId) throws InterruptedException {
        for (int i = 0; i < 8 && !GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(titleId)); i++)
            press(key(javax.microedition.lcdui.Canvas.RIGHT));
    }

    /** The key code the phone gives a game action. */
    public static int key(int gameAction) {
        return GameCanvas.instance.getKeyCode(gameAction);
    }
}
