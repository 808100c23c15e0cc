package unnamed;

// Mission goal checks and status text.
public final class StateChecks {
    public static final boolean testFlag(int bit, int flags) {
        if ((1 << bit & flags) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isConditionMet(int idx) {
        int result = 0;
        switch(idx) {
            case 0:
                if (GameCore.currentPlayer.isHidden()
                        && Hud.hudValues[4] <= LevelLoader.wrapLength + 1) {
                    result = 1;
                }
                return result != 0;
            case 1:
                if (LevelLoader.frameCounter >= LevelLoader.wrapHeight) {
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
                if (LevelLoader.slotTimers[idx - 2] >= LevelLoader.slotOffsets[idx - 2]) {
                    result = 1;
                }
                return result != 0;

            case 10:
                if (LevelLoader.startX <= LevelLoader.pendingCount) {
                    result = 1;
                }
                return result != 0;
            case 11:
                if (GameCore.currentPlayer.isHidden() && Hud.hudValues[3] <= LevelLoader.startY) {
                    result = 1;
                }
                return result != 0;
        }

        return result != 0;
    }

    public static final boolean hasProgress(int idx) {
        switch(idx) {
            case 0:
                if (LevelLoader.wrapLength < 3) {
                    return true;
                }
                break;
            case 1:
                if (LevelLoader.wrapHeight > 0) {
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
                if (LevelLoader.slotOffsets[idx - 2] > 0) {
                    return true;
                }
                break;
            case 10:
                if (LevelLoader.startX > 0) {
                    return true;
                }
                break;
            case 11:
                if (LevelLoader.startY > 0) {
                    return true;
                }
        }

        return false;
    }

    public static final void appendStatus(StringBuffer buffer, int goal) {
        switch(goal) {
            case 0:
                buffer.append(StringTable.getString(25));
                switch (LevelLoader.wrapLength) {
                    case 0:
                        buffer.append(StringTable.getString(27));
                        break;
                    case 1:
                        buffer.append(StringTable.getString(28));
                        break;
                    case 2:
                        buffer.append(StringTable.getString(29));
                }

                buffer.append(StringTable.getString(26));
                break;
            case 1:
                buffer.append(StringTable.getString(30));
                buffer.append(LevelLoader.wrapHeight);
                buffer.append(StringTable.getString(31));
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                buffer.append(StringTable.getString(32));
                buffer.append(LevelLoader.slotOffsets[goal - 2]);
                buffer.append(StringTable.getString(33));
                buffer.append(StringTable.getString("".charAt(goal - 2)));
                buffer.append(StringTable.getString(34));
                break;
            case 10:
                buffer.append(StringTable.getString(35));
                buffer.append(LevelLoader.startX);
                buffer.append(StringTable.getString(36));
                break;
            case 11:
                // time as m:ss
                buffer.append(StringTable.getString(37));
                buffer.append(LevelLoader.startY / 60);
                buffer.append(':');
                buffer.append(LevelLoader.startY % 60 / 10);
                buffer.append(LevelLoader.startY % 10);
            default:
        }
    }

    public static final int calcTitleWidth() {
        int total = 30;
        int[] flags = GameCore.inputPending ? GameCore.stageFlags : GameController.slotCounts;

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
