package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Demo mode, as a JAD that asks for it sets it up (the settings loadConfig reads): the store page,
 * the level limit on Continue, the time limit, the purchase prompt and the activation count.
 */
public class DemoTest {

    @Test
    public void theDemoLimitsEndInThePurchasePrompt() throws Exception {
        Phone.start();
        Phone.waitFor(27, 5000);
        GameWorld.demoMode = true;
        GameWorld.storeLabel = "Store page";
        GameWorld.maxLevel = 1;
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(4, 12000);
        Phone.press('0');
        Phone.waitFor(5, 5000);
        assertEquals(8, GameController.menuCount);
        Phone.toPage(59);
        Phone.press(Phone.key(Canvas.RIGHT));
        assertEquals("Store page", GameController.menuItems[GameController.menuRow]);
        assertEquals("", GameController.wrappedText); // no confirmation text: laid out empty

        // Level limit: Continue past maxLevel expires the demo.
        Phone.toPage(55);
        Phone.press(-6);
        Phone.waitFor(12, 2000);
        Phone.press(-6);
        RaceTest.driveToTheFinish();
        Phone.press(Phone.key(Canvas.FIRE)); // next race
        Phone.waitFor(28, 3000);
        assertTrue(GameWorld.trialExpired);
        Phone.press(-7);
        Phone.waitFor(5, 2000);
        Phone.press(-6);
        Phone.waitFor(12, 2000);
        Phone.press(-6);
        Phone.waitFor(28, 3000); // every race start is bounced once expired

        // Time limit: past level 2, the clock runs from the first race frame.
        GameWorld.trialExpired = false;
        GameWorld.trialStartTime = 0L;
        GameWorld.trialTimeLimit = 1500;
        GameWorld.currentLevel = 3;
        Phone.press(-7);
        Phone.waitFor(5, 2000);
        Phone.press(-6);
        Phone.waitFor(12, 2000);
        Phone.press(-6);
        Phone.waitFor(11, 3000);
        long start = System.currentTimeMillis();
        Phone.waitFor(28, 5000);
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // Activations: every cold start counts one more, kept in the "activations" store.
        Method count = GameWorld.midlet.getClass().getDeclaredMethod("countActivations");
        count.setAccessible(true);
        int first = ((Integer) count.invoke(GameWorld.midlet)).intValue();
        int second = ((Integer) count.invoke(GameWorld.midlet)).intValue();
        assertEquals(first + 1, second);
        assertEquals(second, Integer.parseInt(new String(GameWorld.readRecord("activations", 0))));

        // The purchase prompt's yes hands the URL to the phone and leaves.
        GameWorld.storeUrl = "http://store.example/";
        Phone.press(Phone.key(Canvas.FIRE));
        Thread.sleep(500);
        Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(GameWorld.midlet));
    }
}
