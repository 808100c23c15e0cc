package unnamed;

/**
 * Computes the power-bar fill from the player's distance into the zone and applies it to the player.
 */

public final class TileController {

    /** Progress factor in fixed point. */
    public static int fillLevel;

    /** Current parameter table. */
    public static int[] currentPath;

    /** Set once the fill level was applied. */
    public static boolean locked;

    /** Countdown before updates continue. */
    public static int cooldown = 0;

    //--------------------------------------------------------------------------

    /** Forget last fill level.  */
    public static final void reset() {
        fillLevel = 0;
        currentPath = null;
        locked = false;
    }

    public static final void setPath(int[] path) {
        if (currentPath != path) {
            currentPath = path;
            fillLevel = 0;
            locked = false;
        }
    }

    /**
     * Calculate a new fill level out of actual values.
     * @param dt amount subtracted from the cooldown
     */
    public static final void update(final int dt) {
        if (cooldown != 0) {
            cooldown -= dt;
            if (cooldown <= 0) {
                cooldown = 0;
                reset();
            }
            return;
        }
        if (currentPath == null)
            return;

        //In these phases the table is dropped.
        if (GameWorld.player.state == 9 || GameWorld.player.state == 10) {
            currentPath = null;
            fillLevel = 0;
            return;
        }

        int distance = (currentPath[11]) - (currentPath[14] << 9);
        if (GameWorld.player.pos[0] < distance)
            return;
        int barLength = (currentPath[5] * 176 << 10) / 100;
        distance = GameWorld.player.pos[0] - distance;
        if (distance > barLength) {
            cooldown = 2000;
            return;
        }

        if (!locked)
            fillLevel = (distance << 10) / barLength;
    }

    public static final void applyProgress() {
        if (cooldown != 0 || currentPath == null)
            return;
        GameWorld.player.setJumpPower(fillLevel*100 >> 10);
        locked = true;
        GameWorld.powerBarUsed = true;
    }

}
