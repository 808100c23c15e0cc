package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Cheats, the soft-key swap, Pause-Interval, and pausing and resuming the MIDlet in a race. */
public class PhoneSettingsTest {

    @Test
    public void cheatsSwapAndPause() throws Exception {
        Phone.toMenu();

        // CHEATS_ENABLED: every track and ATV open, and '*' ends the laps in a race.
        GameWorld.cheatsEnabled = true;
        GameWorld.loadStats();
        assertEquals(33, GameWorld.unlockedLevels);
        assertEquals(10, GameWorld.unlockedTier);
        Phone.toPage(55);
        Phone.press(-6);
        Phone.waitFor(12, 2000);
        Phone.press(-6);
        Phone.waitFor(11, 3000);
        Thread.sleep(6000); // the countdown

        // pauseApp in a race opens the pause menu; startApp goes on from it.
        GameWorld.midlet.pauseApp();
        assertTrue(GameCanvas.paused);
        GameWorld.midlet.startApp();
        Phone.waitFor(16, 2000);
        assertTrue(!GameCanvas.paused);
        Phone.press(Phone.key(Canvas.FIRE)); // resume
        Phone.waitFor(11, 2000);

        // Pause-Interval: a race frame longer than it opens the pause menu.
        GameWorld.pauseInterval = 1000;
        Thread.sleep(500);
        assertEquals(11, GameController.currentState);
        GameCanvas.lastFrameTime -= 3000; // a frame that stalled for 3 s
        Phone.waitFor(16, 2000);
        GameWorld.pauseInterval = 0;
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(11, 2000);

        Phone.press('*');
        assertEquals(GameWorld.player.stepGoal, GameWorld.player.stepCount);
        Thread.sleep(2000);
        assertTrue(GameController.currentState == 23 || GameController.currentState == 24);
        Phone.press(-7);
        Phone.waitFor(5, 2000);

        // JAD_SK_PLACEMENT=1: the soft keys' commands swap sides.
        GameWorld.softKeysSwapped = true;
        GameWorld.initCommands();
        GameController.updateSoftKeys();
        Phone.press(-6); // now the back command
        Phone.waitFor(25, 2000);
    }
}
