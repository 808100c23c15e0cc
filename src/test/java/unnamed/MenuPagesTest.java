/*
 * Drives the emulated phone through the main menu's pages with Phone's key presses, checking the
 * labels each page lays out and that the sound option is written to the record store. The last
 * test calls formatArgs on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Records, options, help, about and text pages, and their soft keys. */
public class MenuPagesTest {

    @Test
    public void recordsOptionsAndTextPages() throws Exception {
        Phone.toMenu();
        assertEquals(GameWorld.getString(39), GameWorld.softLeftCommand.getLabel());
        assertEquals(GameWorld.getString(43), GameWorld.softRightCommand.getLabel());

        Phone.toPage(58);
        assertEquals(GameWorld.getString(79), GameController.menuLabels[0]);
        // Level 3 gets best values; turning LEFT and back RIGHT builds the records page again, now
        // headed by level 3's name.
        GameWorld.bestScores[3] = 1234;
        GameWorld.bestTimes[3] = 65000;
        Phone.press(Phone.key(Canvas.LEFT));
        Phone.press(Phone.key(Canvas.RIGHT));
        assertEquals(GameWorld.getString(GameWorld.levelNames.charAt(3)), GameController.menuLabels[0]);

        Phone.toPage(57);
        boolean sound = GameController.soundEnabled;
        // FIRE on the options page flips sound, and the label shows the new setting: string 6 if
        // sound was on before, 5 if it was off; the change is written to record 2 of s.dat.
        Phone.press(Phone.key(Canvas.FIRE));
        assertEquals(!sound, GameController.soundEnabled);
        assertEquals(GameWorld.getString(sound ? 6 : 5), GameController.menuLabels[0]);
        assertNotNull(GameWorld.openRecordInput("s.dat", 2));

        Phone.toPage(60);
        assertTrue(GameController.messageText.indexOf(GameWorld.versionText) >= 0);
        Phone.press(-7);
        Phone.waitFor(25, 2000);
    }

    @Test(timeout = 5000)
    public void aValueMayHoldItsOwnPlaceholder() {
        assertEquals("Lap 10", GameWorld.formatArgs("Lap 0", new String[] {"10"}));
    }
}
