package unnamed;

/**
 * Fills the slot tables.
 */

public final class Initializer {

    // Placeholders for the hidden slot tables: slot j shows text 205+j, with no picture.
    static final String hintTexts = "\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6";
    static final String hintTypes = "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000";

    /**
     * Store two values for the given slot.
     * @param slot        index in state pool
     * @param code        value for the first table
     * @param type        value for the second table
     */
    public static final void setSlot(int slot, int code, int type) {
        GameWorld.drawCodes[slot] = code;
        GameWorld.drawTypes[slot] = type;
    }

    public static final void setPowerBarGoalFailedHint(int slot) {
        setSlot(slot, 168, 8);
    }

    public static final void setPowerBarGoalMetHint(int slot) {
        setSlot(slot, 167, 2);
    }

    public static final void setAirTurnGoalFailedHint(int slot) {
        setSlot(slot, 170, 0);
    }

    public static final void setAirTurnGoalMetHint(int slot) {
        setSlot(slot, 169, 0);
    }

    public static final void setTrickGoalFailedHint(int slot) {
        setSlot(slot, 172, 0);
    }

    public static final void setTrickGoalMetHint(int slot) {
        setSlot(slot, 171, 0);
    }

    /**
     * Initialize all slots.
     */
    public static final void initSlots() {
        GameWorld.currentIndex = -1;

        for (int j = 0; j < 10; j++) {
            setSlot(j, hintTexts.charAt(j),
                    hintTypes.charAt(j));
        }

        setSlot(10, -1, 7);
    }
}
