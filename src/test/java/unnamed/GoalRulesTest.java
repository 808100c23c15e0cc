/*
 * Checks GameWorld's goal and points rules straight on its static fields, with no phone running:
 * which of the twelve goal fields a level offers, when the score and trick goals count as met, and
 * how computeTotal adds up met goals over the 33 level entries of the table that checkUnlocks
 * picks. The tests write the fields they read, but they share GameWorld's static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The goal and unlock rules the career rests on. */
public class GoalRulesTest {

    @Test
    public void goalsAreOfferedOnlyWhenTheLevelSetsThem() {
        // With place index 3 and every count, coin, time and trick target at zero, none of the
        // fields 0 to 11 is offered.
        GameWorld.targetPlaceIndex = 3;
        GameWorld.requiredCount = 0;
        GameWorld.coinTarget = 0;
        GameWorld.targetTimeSeconds = 0;
        for (int i = 0; i < 8; i++)
            GameWorld.trickTargets[i] = 0;
        for (int field = 0; field < 12; field++)
            assertFalse(GameWorld.hasGoal(field));
        // Place index 2 offers field 0; the trick goals start at field 2, so trick 3's target
        // offers field 5 while field 4, trick 2's, stays off.
        GameWorld.targetPlaceIndex = 2;
        GameWorld.trickTargets[3] = 4;
        assertTrue(GameWorld.hasGoal(0));
        assertTrue(GameWorld.hasGoal(5));
        assertFalse(GameWorld.hasGoal(4));
    }

    @Test
    public void scoreAndTrickGoalsAreMetAtTheirTargets() {
        // Field 1 is met once score reaches requiredCount (499 not, 500 yes), and field 2 once
        // trickCounts[0] reaches trickTargets[0].
        GameWorld.requiredCount = 500;
        GameWorld.score = 499;
        assertFalse(GameWorld.isGoalMet(1));
        GameWorld.score = 500;
        assertTrue(GameWorld.isGoalMet(1));
        GameWorld.trickTargets[0] = 2;
        GameWorld.trickCounts[0] = 1;
        assertFalse(GameWorld.isGoalMet(2));
        GameWorld.trickCounts[0] = 2;
        assertTrue(GameWorld.isGoalMet(2));
    }

    @Test
    public void thePointsTotalCountsAtMostFiveGoalsPerLevelOfTheActiveTable() {
        GameWorld.checkUnlocks = true;
        for (int i = 0; i < 33; i++) {
            GameWorld.altTable[i] = 0;
            GameWorld.defaultStats[i] = 0;
        }
        int base = GameWorld.computeTotal();
        // 0xFFF sets bits 0 to 11, and 1 << 11 sets bit 11, so five goals count from level 4 and
        // one from level 7: six, each worth goalPoints.charAt(0).
        GameWorld.altTable[4] = 0xFFF; // twelve goals met, only five count
        GameWorld.altTable[7] = 1 << 11;
        assertEquals(base + 6 * GameWorld.goalPoints.charAt(0), GameWorld.computeTotal());
        // The other table is the all-zero defaultStats, so the total falls back to base.
        GameWorld.checkUnlocks = false; // a single race counts the other table
        assertEquals(base, GameWorld.computeTotal());
        assertTrue(GameWorld.hasBit(11, GameWorld.altTable[7]));
        assertFalse(GameWorld.hasBit(10, GameWorld.altTable[7]));
    }
}
