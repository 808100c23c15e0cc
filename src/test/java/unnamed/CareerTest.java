package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A career: new game, a race won, the next level unlocked, save and quit from the pause menu, continue. */
public class CareerTest {

    @Test
    public void winUnlockSaveQuitAndContinue() throws Exception {
        Phone.toMenu();
        assertFalse(GameController.menuEnabled[0]); // no saved career to continue
        Phone.press(Phone.key(Canvas.FIRE));        // new career
        Phone.waitFor(10, 2000);
        Phone.press(Phone.key(Canvas.FIRE));        // group 1
        Phone.waitFor(9, 2000);
        Phone.press(Phone.key(Canvas.FIRE));        // start
        Phone.waitFor(12, 2000);
        Phone.press(Phone.key(Canvas.FIRE));
        RaceTest.driveToTheFinish();
        assertEquals(23, GameController.currentState);
        assertEquals(1, GameWorld.savedMode);       // the next level is open

        Phone.press(Phone.key(Canvas.FIRE));        // next race
        Phone.waitFor(11, 3000);
        assertEquals(1, GameWorld.currentLevel);
        Phone.press(-7);                            // pause
        Phone.waitFor(16, 2000);
        Phone.press(Phone.key(Canvas.UP));          // save and quit
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(20, 2000);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(5, 2000);
        assertNotNull(GameWorld.openRecordInput("s.dat", 3));

        GameController.resetSaveData();             // as a new start: nothing but the records
        assertFalse(GameWorld.hasSavedGame);
        GameController.loadSaveData();
        assertTrue(GameWorld.hasSavedGame);
        assertEquals(1, GameWorld.savedMode);

        Phone.toPage(56);
        Phone.press(Phone.key(Canvas.DOWN));        // new career over the save asks first
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(8, 2000);
        Phone.press(-7);
        Phone.waitFor(5, 2000);
        Phone.press(Phone.key(Canvas.UP));          // continue
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(10, 2000);
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(9, 2000);
        Phone.press(Phone.key(Canvas.DOWN));        // the track row
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(6, 2000);
        assertTrue(GameController.menuEnabled[1]);
        assertFalse(GameController.menuEnabled[2]);
    }
}
