/*
 * Drives the game through the Phone helper from start-up to exit in one test. It checks that
 * loading finished, that a resource unloaded and loaded again gives identical bytes, that the
 * sound prompt leaves sound enabled, and that the main menu pages wrap around.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** From the start: loading, sound prompt, logo, title, "press" screen, main menu pages, exit. */
public class StartupTest {

    @Test
    public void loadsThenRunsThroughTheIntroToTheMenuPagesAndExits() throws Exception {
        Phone.start();
        Phone.waitFor(27, 5000);
        assertEquals(GameWorld.progressMax, GameWorld.progress);
        byte[] track = GameWorld.loadBytes(5, 3); // loaded again later, from the middle of its file
        GameWorld.unloadResource(5, 3);
        // Unloading must not change what a later load returns, byte for byte.
        assertArrayEquals(track, GameWorld.loadBytes(5, 3));

        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(2, 2000);
        // DOWN then FIRE on the prompt must leave sound enabled.
        assertEquals(true, GameController.soundEnabled);
        Phone.waitFor(3, 6000);
        Phone.waitFor(4, 6000);
        Phone.press('0');
        Phone.waitFor(5, 5000);

        int[] pageTitles = {56, 55, 58, 57, 59, 60, 61};
        for (int page = 0; page < pageTitles.length; page++) {
            // Each page's highlighted item must match the expected string id in this order.
            assertEquals(GameWorld.getString(pageTitles[page]), GameController.menuItems[GameController.menuRow]);
            Phone.press(Phone.key(Canvas.RIGHT));
        }
        // Seven RIGHT presses bring the menu back to its first row.
        assertEquals(0, GameController.menuRow);

        Phone.press(-7);
        Phone.waitFor(25, 2000);
        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Thread.sleep(1000);
        // Confirming exit clears the midlet reference.
        assertNull(GameWorld.midlet);
    }
}
