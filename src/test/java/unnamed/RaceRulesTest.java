/*
 * Checks the race rules on GameWorld and Kart state without playing a race: lap counting and the
 * finish hold, how rank compares racers, trick chain scoring, the terrain column cache, a blocked
 * lane change, angles on an axis, a rival's target choice, the range for a rival ahead, and kart
 * timers. racers runs before each test, setting up four actors with a three-lap goal and an empty
 * column cache; each test then sets only the fields it needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules the race rests on: laps and the finish, rank, and trick scoring. */
public class RaceRulesTest {

    @Before
    public void racers() {
        GameWorld.allocateActors();
        for (int i = 0; i < 4; i++) {
            Kart k = GameWorld.actors[i];
            k.stepGoal = 3;
            k.state = 8;
            k.reserved = 1;
        }
        GameWorld.firstCachedColumn = GameWorld.lastCachedColumn = -1; // no terrain cached
    }

    /**
     * Positions are fixed point with 10 fraction bits: x = 500 is stored as 512000, with a box
     * from 492 to 508 around it.
     */
    private static void place(Kart k, int x, int laps) {
        k.stepCount = laps;
        k.pos[0] = x << 10;
        k.boxMin[0] = (x - 8) << 10;
        k.boxMax[0] = (x + 8) << 10;
    }

    @Test
    public void aLapCountsOnceEachGateAndTheLastStartsTheFinishHold() {
        Kart k = GameWorld.player;
        // Each advanceStep adds a lap until stepGoal 3; the third reaches it and starts a 1000
        // cooldown.
        k.advanceStep();
        k.advanceStep();
        assertEquals(2, k.stepCount);
        assertEquals(0, k.cooldown);
        k.advanceStep();
        assertEquals(3, k.stepCount);
        assertEquals(1000, k.cooldown);
        k.advanceStep(); // past the finish, the count stays
        assertEquals(3, k.stepCount);
    }

    @Test
    public void rankCountsTheRivalsAheadByLapThenByPosition() {
        // compareActors gives 3 when the other racer is ahead, whether alongside at 510 against
        // 500 or a lap up, and 1 when it is a lap behind. With actors 1 and 2 ahead, updateRank(0)
        // puts place 3 in hudValues[4].
        place(GameWorld.player, 500, 1);
        place(GameWorld.actors[1], 510, 1); // alongside and ahead
        place(GameWorld.actors[2], 100, 2); // a lap ahead
        place(GameWorld.actors[3], 900, 0); // a lap behind
        assertEquals(3, GameWorld.compareActors(GameWorld.player, GameWorld.actors[1]));
        assertEquals(3, GameWorld.compareActors(GameWorld.player, GameWorld.actors[2]));
        assertEquals(1, GameWorld.compareActors(GameWorld.player, GameWorld.actors[3]));
        GameWorld.updateRank(0);
        assertEquals(3, GameWorld.hudValues[4]);

        place(GameWorld.actors[1], 700, 1); // far ahead on the same lap: no change yet
        assertEquals(0, GameWorld.compareActors(GameWorld.player, GameWorld.actors[1]));
        // Moved alongside but behind, actor 1 no longer counts, leaving only actor 2 ahead: place
        // 2.
        place(GameWorld.actors[1], 490, 1); // alongside and behind
        GameWorld.updateRank(0);
        assertEquals(2, GameWorld.hudValues[4]);
    }

    @Test
    public void aFinishedTrickChainScoresEachTrickTimesTheChainAndMultiplier() {
        // A two-trick chain, tricks 0 and 3, finishes when updateChain(20) runs out its timer of
        // 10: score is (points of 0 plus points of 3) times chain length 2 times multiplier 2;
        // coinCount ends at 2, trick 0's count rises by one and the chain empties.
        GameWorld.score = 0;
        GameWorld.coinCount = 0;
        GameWorld.scoreMultiplier = 2;
        GameWorld.hudValues[5] = -1;
        GameWorld.chainTypes[0] = 0;
        GameWorld.chainTypes[1] = 3;
        GameWorld.chainLength = 2;
        GameWorld.chainTimer = 10;
        int before0 = GameWorld.trickCounts[0];
        GameWorld.updateChain(20);
        int points = GameWorld.trickScores.charAt(0) + GameWorld.trickScores.charAt(3);
        assertEquals(2 * 2 * points, GameWorld.score);
        assertEquals(2, GameWorld.coinCount);
        assertEquals(before0 + 1, GameWorld.trickCounts[0]);
        assertEquals(0, GameWorld.chainLength);
    }

    @Test
    public void aHeldTrickWithAFullChainKeepsItsFiftyEntries() {
        // With the chain already at 50, updateChain on a held trick must not grow it past 50.
        GameWorld.player.mode = 4;
        GameWorld.player.state = 6;
        GameWorld.hudValues[5] = 6;
        GameWorld.chainLength = 50;
        GameWorld.chainTimer = 0;
        GameWorld.updateChain(100);
        assertEquals(50, GameWorld.chainLength);
    }

    /** Every lane flat from 0 on, lane i at height heights[i]. */
    private static void flatLanes(int[] heights) {
        // Each lane's first spline segment runs from 0 to 1 << 30, as long as the terrain, with
        // entry 9 holding its height, so every x reads that lane's height.
        GameWorld.terrainLength = 1 << 30;
        for (int layer = 0; layer < 4; layer++) {
            int[] segment = GameWorld.splineSegments[layer];
            segment[0] = 0;
            segment[1] = 1 << 30;
            segment[9] = heights[layer];
        }
    }

    @Test
    public void aForcedRefreshReadsTheNewTrackNotTheOldCache() {
        // After a refresh has cached height 0, a forced refresh of the same column 0 must read the
        // new height 5120 rather than the cached 0.
        flatLanes(new int[] {0, 0, 0, 0});
        GameWorld.refreshColumns(0, true);
        flatLanes(new int[] {5120, 5120, 5120, 5120}); // the next level, same view
        GameWorld.refreshColumns(0, true);
        assertEquals(5120, GameWorld.getCachedValue(0, 0));
    }

    @Test
    public void aLaneChangeBlockedByHigherGroundTurnsBack() {
        // Lane 0 lies at 0 and the other lanes at -20480; the first changeLane(110) turns the
        // change round (reverse set), the second ends it back in lane 0 with mode 0.
        flatLanes(new int[] {0, -20480, -20480, -20480});
        Kart k = GameWorld.player;
        k.lane = 0;
        k.mode = 1;
        k.reverse = false;
        k.laneOffset = 6000;
        k.changeLane(110);
        assertTrue(k.reverse);
        k.changeLane(110);
        assertEquals(0, k.mode);
        assertEquals(0, k.lane);
    }

    @Test
    public void anAngleOnTheNegativeAxisLiesBetweenItsQuadrants() {
        // The three angle functions must all give 270 for (-1024, 0), a point on an axis.
        assertEquals(270, GameWorld.computeAngle(-1024, 0));
        assertEquals(270, Geometry.atan2Degrees(-1024, 0));
        assertEquals(270, Trig.angleOf(-1024, 0));
    }

    @Test
    public void anAggressiveRivalRollingZeroAttacksItsFirstTarget() throws Exception {
        // The private static random is swapped for one whose nextInt always returns 0, and set to
        // null afterwards. With equal weights, a roll of zero picks the first entry of targetOrder
        // {2, 3, 0}, actor 2.
        Field random = GameWorld.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random() {
            public int nextInt() {
                return 0;
            }
        });
        Kart k = GameWorld.actors[1];
        k.mode = 2;
        k.aggressive = true;
        k.aiMode = 2;
        k.aiTarget = -1;
        k.aiWeights = new int[] {1, 1, 1};
        k.targetOrder = new int[] {2, 3, 0};
        k.updateCruise(100);
        random.set(null, null);
        assertEquals(2, k.aiTarget);
    }

    @Test
    public void aRivalPastTheDistanceIsNotAhead() {
        // Actors 2 and 3 sit in lane 3, so only actor 1 can be ahead in lane 0. 35840 is 35 << 10,
        // so the squared limit is in the same fixed point as pos: the rival at 50 units is out of
        // range, at 30 within it.
        Kart rival = GameWorld.actors[1];
        rival.lane = GameWorld.player.lane = 0;
        GameWorld.actors[2].lane = GameWorld.actors[3].lane = 3;
        rival.mode = 0;
        rival.pos[0] = 50 << 10;
        assertFalse(GameWorld.player.hasRivalAhead(0, 35840 * 35840));
        rival.pos[0] = 30 << 10;
        assertTrue(GameWorld.player.hasRivalAhead(0, 35840 * 35840));
    }

    @Test
    public void kartTimersRunOnTheFrameTimeWhateverTheStepsOwe() {
        // Even with pendingStepTime at -60, tickAll(50) takes the whole 50 ms off boostTimer: 1000
        // becomes 950.
        GameWorld.currentLevel = 0; // rivals sit out
        GameWorld.pendingStepTime = -60; // a 50 ms frame already ran one 110 ms step
        GameWorld.player.boostTimer = 1000;
        Kart.tickAll(50);
        assertEquals(950, GameWorld.player.boostTimer);
    }
}
