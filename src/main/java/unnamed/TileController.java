package unnamed;

/**
 * Computes a progress value from the player's energy and applies it to the player.
 */

public final class TileController {

    /** Progress factor in fixed point. */
    public static int progress;

    /** Current parameter table. */
    public static int[] frame;

    /** Set once the progress was applied. */
    public static boolean loaded;

    /** Countdown before updates continue. */
    public static int cooldown = 0;

    //--------------------------------------------------------------------------

    /** Forget last progress.  */
    public static final void reset() {
        progress = 0;
        frame = null;
        loaded = false;
    }

    public static final void setFrames(int[] state) {
        if (frame != state) {
            frame = state;
            progress = 0;
            loaded = false;
        }
    }

    /**
     * Calculate a new progress value out of actual values.
     * @param percent amount subtracted from the cooldown
     */
    public static final void update(final int percent) {
        if (cooldown != 0) {
            cooldown -= percent;
            if (cooldown <= 0) {
                cooldown = 0;
                reset();
            }
            return;
        }
        if (frame == null)
            return;

        //In these phases the table is dropped.
        if (GameWorld.player.state == 9 || GameWorld.player.state == 10) {
            frame = null;
            progress = 0;
            return;
        }

        int percentage = (frame[11]) - (frame[14] << 9);
        if (GameWorld.player.pos[0] < percentage)
            return;
        int goal = (frame[5] * 176 << 10) / 100;
        percentage = GameWorld.player.pos[0] - percentage;
        if (percentage > goal) {
            cooldown = 2000;
            return;
        }

        if (!loaded)
            progress = (percentage << 10) / goal;
    }

    public static final void applyProgress() {
        if (cooldown != 0 || frame == null)
            return;
        GameWorld.player.armTrap(progress*100 >> 10);
        loaded = true;
        GameWorld.dirtyFlag = true;
    }

}
