package unnamed;

/**
 * Angle lookup and screen scale factors.
 */

public final class Geometry {

    public static final String [] primaryStrings
                                            = {"",
            "", "",
            "", "",
            "", "", ""};
    public static final String [] secondaryStrings
            = {"", "",
            "", "", "",
            "", "", ""};

    public static final int [] emptyInts    = new int[] {};

    public static final int [] indexes      = new int[] {12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};

    public static final int [] spare    = new int[] {};

    public static int unitX;
    public static int unitY;
    public static int unitZ;

    public static int gridCellSize;
    public static int activationRange;

    //--------------------------------------------------------------------------

    /**
     * Calculate an angle in degrees for the given coordinates using a lookup table.
     *
     * @param x  horizontal coordinate
     * @param y  vertical coordinate
     *
     * @return angle in degrees
     */
    public static final int atan2Degrees(int x, int y) {
        int a;

        int absX = Math.abs(x);
        int absY = Math.abs(y);
        int slope = (absY != 0) ? ((absX << 10) / absY) : 0;
        if (y == 0) {
            if (x < 0)
                return 270;
            else // x = 0 is 90 degrees too
                return 90;
        } else {
            //Step on while the slope reaches the next table entry.
            int level;
            for (level = 0; level < 89; level++)
                if (slope < "".charAt(level+1))
                    break;
            a = level;
        }

        if ((x>=0) && (y>0))
            return (a);
        else
            if ((x>=0) && (y<0))
                return (180-a);
            else
                if ((x<0) && (y>0))
                    return (360-a);
                else
                    return (180+a);
    }

    /**
     * Compute scaling factors from the actual screen size.
     */
    public static final void initScale() {
        unitX = ((14*GameWorld.viewWidth/203) << 10);
        unitY = ((6*GameWorld.viewHeight/176) << 10);
        unitZ = ((6*GameWorld.viewHeight/176) << 10);
        gridCellSize = (GameWorld.viewHeight << 2);
        activationRange = (GameWorld.viewHeight << 3);
    }

}
