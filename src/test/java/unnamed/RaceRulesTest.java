package unnamed;

import static org.junit.Assert.assertEquals;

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
    }

    private static void place(Kart k, int x, int laps) {
        k.stepCount = laps;
        k.pos[0] = x << 10;
        k.boxMin[0] = (x - 8) << 10;
        k.boxMax[0] = (x + 8) << 10;
    }

    @Test
    public void aLapCountsOnceEachGateAndTheLastStartsTheFinishHold() {
        Kart k = GameWorld.player;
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
        place(GameWorld.player, 500, 1);
        place(GameWorld.actors[1], 510, 1); // alongside and ahead
        place(GameWorld.actors[2], 100, 2); // a lap ahead
        place(GameWorld.actors[3], 900, 0); // a lap behind
        assertEquals(3, GameWorld.compareActors(GameWorld.player, GameWorld.actors[1]));
        assertEquals(3, GameWorld.compareActors(GameWorld.player, GameWorld.actors[2]));
        assertEquals(1, GameWorld.compareActors(GameWorld.player, GameWorld.actors[3]));
        GameWorld.updateRescuedCount(0);
        assertEquals(3, GameWorld.counterIds[4]);

        place(GameWorld.actors[1], 700, 1); // far ahead on the same lap: no change yet
        assertEquals(0, GameWorld.compareActors(GameWorld.player, GameWorld.actors[1]));
        place(GameWorld.actors[1], 490, 1); // alongside and behind
        GameWorld.updateRescuedCount(0);
        assertEquals(2, GameWorld.counterIds[4]);
    }

    @Test
    public void aFinishedTrickChainScoresEachTrickTimesTheChainAndMultiplier() {
        GameWorld.score = 0;
        GameWorld.coinCount = 0;
        GameWorld.scoreMultiplier = 2;
        GameWorld.counterIds[5] = -1;
        GameWorld.chainTypes[0] = 0;
        GameWorld.chainTypes[1] = 3;
        GameWorld.chainLength = 2;
        GameWorld.chainTimer = 10;
        int before0 = GameWorld.tileIds[0];
        GameWorld.updateChain(20);
        int points = GameWorld.trickScores.charAt(0) + GameWorld.trickScores.charAt(3);
        assertEquals(2 * 2 * points, GameWorld.score);
        assertEquals(2, GameWorld.coinCount);
        assertEquals(before0 + 1, GameWorld.tileIds[0]);
        assertEquals(0, GameWorld.chainLength);
    }

    @Test
    public void aHeldTrickWithAFullChainKeepsItsFiftyEntries() {
        GameWorld.player.mode = 4;
        GameWorld.player.state = 6;
        GameWorld.counterIds[5] = 6;
        GameWorld.chainLength = 50;
        GameWorld.chainTimer = 0;
        GameWorld.updateChain(100);
        assertEquals(50, GameWorld.chainLength);
    }
}
