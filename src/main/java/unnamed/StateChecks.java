/*
 * Tests and describes the goals a level can set, numbered 0 to 11: a finishing place, a score,
 * eight trick counts at trick index goal - 2, a coin count and a finishing time. hasGoal tells
 * whether a level defines a goal, and isGoalMet tests it against live GameWorld values.
 * appendGoalText builds its description from localized strings, and computeTotal turns per-stage
 * goal bit masks into a goal-point total.
 */
package unnamed;

// Mission goal checks and status text.
public final class StateChecks {
    /**
     * Tests a 0-based bit; Java masks the shift count to 5 bits, so bit 32 tests bit 0.
     */
    public static final boolean testFlag(int bit, int flags) {
        if ((1 << bit & flags) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isGoalMet(int goal) {
        int result = 0;
        switch(goal) {
            case 0:
                // The place goal counts only once the player is inactive. targetPlaceIndex is
                // 0-based and hudValues[4] is 1-based. Example: index 1 accepts place 1 or 2.
                if (GameWorld.player.isInactive()
                        && GameWorld.hudValues[4] <= GameWorld.targetPlaceIndex + 1) {
                    result = 1;
                }
                return result != 0;
            case 1:
                if (GameWorld.score >= GameWorld.requiredCount) {
                    result = 1;
                }
                return result != 0;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Goals 2 to 9 map onto trick array entries 0 to 7.
                if (GameWorld.trickCounts[goal - 2] >= GameWorld.trickTargets[goal - 2]) {
                    result = 1;
                }
                return result != 0;

            case 10:
                if (GameWorld.coinTarget <= GameWorld.coinCount) {
                    result = 1;
                }
                return result != 0;
            case 11:
                // The time goal needs the player inactive and hudValues[3] seconds at or under the
                // target; a tie passes.
                if (GameWorld.player.isInactive() && GameWorld.hudValues[3] <= GameWorld.targetTimeSeconds) {
                    result = 1;
                }
                return result != 0;
        }

        // Unknown goal numbers report false.
        return result != 0;
    }

    public static final boolean hasGoal(int goal) {
        switch(goal) {
            case 0:
                // A target place index of 3 or more means the level has no place goal.
                if (GameWorld.targetPlaceIndex < 3) {
                    return true;
                }
                break;
            case 1:
                if (GameWorld.requiredCount > 0) {
                    return true;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (GameWorld.trickTargets[goal - 2] > 0) {
                    return true;
                }
                break;
            case 10:
                if (GameWorld.coinTarget > 0) {
                    return true;
                }
                break;
            case 11:
                if (GameWorld.targetTimeSeconds > 0) {
                    return true;
                }
        }

        return false;
    }

    public static final void appendGoalText(StringBuffer buffer, int goal) {
        switch(goal) {
            case 0:
                buffer.append(GameWorld.getString(25));
                // Index 0 to 2 selects strings 27 to 29; other values add no place text.
                switch (GameWorld.targetPlaceIndex) {
                    case 0:
                        buffer.append(GameWorld.getString(27));
                        break;
                    case 1:
                        buffer.append(GameWorld.getString(28));
                        break;
                    case 2:
                        buffer.append(GameWorld.getString(29));
                }

                buffer.append(GameWorld.getString(26));
                break;
            case 1:
                buffer.append(GameWorld.getString(30));
                buffer.append(GameWorld.requiredCount);
                buffer.append(GameWorld.getString(31));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                buffer.append(GameWorld.getString(32));
                buffer.append(GameWorld.trickTargets[goal - 2]);
                buffer.append(GameWorld.getString(33));
                buffer.append(GameWorld.getString("".charAt(goal - 2)));
                buffer.append(GameWorld.getString(34));
                break;
            case 10:
                buffer.append(GameWorld.getString(35));
                buffer.append(GameWorld.coinTarget);
                buffer.append(GameWorld.getString(36));
                break;
            case 11:
                // time as m:ss
                buffer.append(GameWorld.getString(37));
                // Example: 125 seconds appends 2, ':', 0 and 5, giving 2:05; minutes are not
                // padded.
                buffer.append(GameWorld.targetTimeSeconds / 60);
                buffer.append(':');
                buffer.append(GameWorld.targetTimeSeconds % 60 / 10);
                buffer.append(GameWorld.targetTimeSeconds % 10);
            default:
        }
    }

    /**
     * Starts from 30 and reads altTable when checkUnlocks is set, otherwise defaultStats, one mask
     * per stage for 20 stages. For each stage it walks bits 0 to 11 and adds one table entry per
     * set bit, indexed stage * 5 + rank, stopping after five so each stage owns five slots.
     */
    public static final int computeTotal() {
        int total = 30;
        int[] flags = GameWorld.checkUnlocks ? GameWorld.altTable : GameWorld.defaultStats;

        for(int stage = 0; stage < 20; ++stage) {
            int count = 0;

            for(int bit = 0; bit < 12; ++bit) {
                if ((flags[stage] & (1 << bit)) != 0) {
                    total += "".charAt(stage * 5 + count);
                    if (++count == 5) {
                        break;
                    }
                }
            }
        }

        return total;
    }
}
