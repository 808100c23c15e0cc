package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartupTest {

    @Test
    public void loadsThenAsksForSoundThenReachesTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor(27, 5000);
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(4, 10000);
        Phone.press('0');
        Phone.waitFor(5, 10000);
        assertEquals(7, GameController.menuCount);
    }
}
