package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A resource that fails during loading ends on the error screen, whose keys exit. */
public class LoadErrorTest {

    @Test
    public void aMissingPaletteShowsTheErrorScreen() throws Exception {
        // Palette 3 (type 6) is needed by the fonts: mark it as not present.
        GameWorld.resourceFlagTable[125 + 10 + 67 + 3] = 0;
        Phone.start();
        Phone.waitFor(1, 5000);
        assertEquals(GameWorld.getString(4), GameController.leftCommand);

        Phone.press(Phone.key(javax.microedition.lcdui.Canvas.FIRE));
        Thread.sleep(500);
        assertNull(GameWorld.midlet);
    }
}
