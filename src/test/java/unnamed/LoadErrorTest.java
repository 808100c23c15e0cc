package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A resource that fails during loading ends on the error screen, whose keys exit. */
public class LoadErrorTest {

    @Test
    public void aMissingPaletteShowsTheErrorScreen() throws Exception {
        // Palette 3 (type 6) is needed by the fonts: mark it as not present.
        GameWorld.resourceFlagTable[125 + 10 + 67 + 3] = 0;
        Phone.start();
        Phone.waitFor(1, 5000);
        assertEquals(GameWorld.getString(4), GameController.errorMessage);

        // The message must show on the screen's black fill.
        final int width = GameCanvas.screenWidth, height = 12;
        final Image screen = Image.createImage(width, GameCanvas.screenHeight);
        GameWorld.display.callSerially(new Runnable() {
            public void run() {
                GameCanvas.redraw = true;
                GameCanvas.instance.paint(screen.getGraphics());
            }
        });
        Thread.sleep(500);
        int[] top = new int[width * height];
        screen.getRGB(top, 0, width, 0, 0, width, height);
        int lit = 0;
        for (int i = 0; i < top.length; i++)
            if ((top[i] & 0xFFFFFF) != 0) lit++;
        assertTrue("lit pixels: " + lit, lit > 0 && lit < top.length);

        Phone.press(Phone.key(javax.microedition.lcdui.Canvas.FIRE));
        Thread.sleep(500);
        assertNull(GameWorld.midlet);
    }
}
