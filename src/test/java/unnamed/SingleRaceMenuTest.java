/*
 * Drives the single race page through Phone's key presses: the track list moves only over unlocked
 * tracks, the custom ATV page spends the whole stat budget on speed, and the left soft key starts
 * the race. The checks read GameController's and GameWorld's static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The single race page: track select, ATV select with the custom stats, start. */
public class SingleRaceMenuTest {

    @Test
    public void picksATrackAndACustomAtvThenStarts() throws Exception {
        Phone.toMenu();
        Phone.toPage(55);

        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(6, 2000);
        // Index unlockedLevels is the first locked track, disabled. From row 0, unlockedLevels
        // DOWN presses wrap back to 0: with 3 unlocked, the rows go 1, 2, then 0. UP then wraps to
        // the last unlocked track, so currentLevel is unlockedLevels - 1.
        assertFalse(GameController.menuEnabled[GameWorld.unlockedLevels]);
        for (int i = 0; i < GameWorld.unlockedLevels; i++)
            Phone.press(Phone.key(Canvas.DOWN));
        assertEquals(0, GameController.selectedIndex); // the locked tracks are skipped
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(5, 2000);
        assertEquals(GameWorld.unlockedLevels - 1, GameWorld.currentLevel);

        Phone.press(Phone.key(Canvas.DOWN));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(7, 2000);
        Phone.press(Phone.key(Canvas.RIGHT)); // the custom page
        Phone.press(Phone.key(Canvas.DOWN));  // the first stat
        // RIGHT moves the remaining points into speed, one press at a time, with 60 presses as the
        // loop's upper bound.
        int budget = GameController.remainingPoints();
        for (int i = 0; i < 60 && GameController.remainingPoints() > 0; i++)
            Phone.press(Phone.key(Canvas.RIGHT));
        assertEquals(budget, GameController.speedPoints);
        Phone.press(Phone.key(Canvas.RIGHT)); // no points left: no change
        assertEquals(budget, GameController.speedPoints);
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.FIRE));
        Phone.waitFor(5, 2000);
        // Confirming the custom page sets savedChoice to 10 and statA to the whole budget.
        assertEquals(10, GameWorld.savedChoice);
        assertEquals(budget, GameWorld.statA);

        // Two UPs return to the start row before the left soft key.
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(Phone.key(Canvas.UP));
        Phone.press(-6); // the left soft key confirms
        Phone.waitFor(12, 2000);
    }
}
