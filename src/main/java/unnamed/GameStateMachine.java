/*
 * Drives a game's screen flow as a machine of numbered states whose data lives in static fields
 * shared with the other game classes. Each frame, runFrame adjusts the volume and lets updateState
 * react to the key bits in pressedKeys and heldKeys for the current state. It then repaints the
 * canvas, and only after that applies any state requested through setPendingState.
 * applyPendingState records the outgoing state and cursor so returnToPrevious can go back one
 * step, then calls updateMenuCommands and buildMenu. Those fill the shared menuItems, itemEnabled
 * and displayText that the list navigation and the canvas read. Progress, slot tables and a format
 * marker are kept in three numbered records, written with DataOutputStream and read back in the
 * same field order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class GameStateMachine {

    /**
     * Number of top-level menu pages; the initial 7 only sizes the label array built in state 4,
     * which then sets the real count (7, or 8 in trial mode).
     */
    public static int menuSize = 7;
    /**
     * Positions of the result-screen actions in menuItems, set by buildMenu for states 23 and 24;
     * retryIndex and statIndex are -1 when their entry is not added.
     */
    public static int retryIndex;
    public static int saveIndex;
    public static int extraIndex;
    public static int statIndex;
    public static int exitIndex;
    /**
     * Chosen in state 27 and flipped by toggleMode; decides whether the sound item shows string 5
     * or string 6.
     */
    public static boolean soundOn;
    /**
     * slotLimit is how many levels the level list enables outside the state-9 flow, and slotStep
     * is how many slot rows the point screen shows outside that flow; both are persisted in record
     * 2.
     */
    public static int slotLimit;
    public static int slotStep;
    /**
     * Per-level tables for indices 0..32, persisted in record 2; menu page 59 lists them from
     * index 3 until the first zero count.
     */
    public static int[] slotLevels = new int[33];
    public static int[] slotCounts = new int[33];
    public static int[] slotScores = new int[33];
    public static String currentTitle;
    public static String[] menuLabels;
    /**
     * Shared list for the current screen, rebuilt by buildMenu; entries must be contiguous from
     * index 0 because itemCount stops counting at the first null.
     */
    public static String[] menuItems = new String[33];
    public static boolean[] itemEnabled = new boolean[33];
    public static int itemCount;
    /**
     * Index of the first disabled item, or itemCount when every item is enabled; computed at the
     * end of buildMenu.
     */
    public static int enabledCursor;
    public static int selectedIndex;
    /**
     * Cursor to restore on the next buildMenu; returnToPrevious sets it and buildMenu consumes it,
     * putting it back to 0.
     */
    public static int pendingSelection = 0;
    /**
     * In state 7 on the last row: 0 means the row itself is selected, and 1..4 pick pointsP,
     * pointsQ, pointsR or pointsS for adjusting.
     */
    public static int optionIndex;
    /**
     * First visible row and number of rows shown; a visibleCount of 0 turns off scroll tracking in
     * updateState.
     */
    public static int scrollTop;
    public static int visibleCount;
    /**
     * Index into menuLabels; a page's meaning is found by comparing its label text rather than its
     * position, because trial mode inserts an extra page.
     */
    public static int menuPage = 0;
    public static String commandLabel;
    public static StringBuffer textBuffer = new StringBuffer();
    public static String displayText = "";
    public static boolean needsRedraw;
    public static int lineHeight;
    public static int panelY;
    public static int textHeight;
    public static int bestScore;
    public static int stepCounter;
    public static TextPanel activePanel;
    public static TextPanel previousList;
    public static int volume;
    public static int maxVolume;
    public static String hintText;
    /**
     * pressedKeys holds this frame's new presses and is cleared by runFrame, while heldKeys stays
     * set as long as a key is down, so point adjustments repeat every frame.
     */
    public static int pressedKeys;
    public static int heldKeys;
    public static int pendingKeys;
    public static boolean gameStarted = false;
    /**
     * The current screen number selects the case in updateState, updateMenuCommands and buildMenu;
     * a pendingState of -1 means no change is requested.
     */
    public static int currentState = 0;
    public static int pendingState = -1;
    /**
     * One-step history used by returnToPrevious, captured in applyPendingState just before the
     * state changes.
     */
    public static int lastState;
    public static int lastSelection;
    /**
     * Time of the previous update, from which updateState derives deltaTime.
     */
    public static long lastFrameTime;
    /**
     * Frames since the last state change; applyPendingState resets it, and state 3 uses it as a
     * timer.
     */
    public static int frameCounter;
    public static int difficultyLevel;
    public static int elapsedSeconds;
    public static int moveCount;
    public static int bonusCount;
    public static boolean hasBonus;
    /**
     * Twelve-bit masks that state 15 reads instead of the live item flags when it is opened from a
     * result screen.
     */
    public static int optionBits;
    public static int optionMaskValue;
    /**
     * backup* hold the committed point distribution and points* the working copy edited in state
     * 7; buildMenu copies backups into the working copy, and confirming the points row copies them
     * back.
     */
    public static int backupP;
    public static int backupQ;
    public static int backupR;
    public static int backupS;
    public static int pointsP;
    public static int pointsQ;
    public static int pointsR;
    public static int pointsS;
    /**
     * True only while initStage runs for a retry chosen from the pause menu.
     */
    public static boolean inRetry = false;

    /**
     * Sets up the painter for the current screen size, the players and storage, then clears the
     * committed point distribution and GameState.textOffset; initStorage may run IntroScreen
     * first.
     */
    public static final void resetState() {
        Painter.init(10, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        GameState.initPlayers();
        initStorage();
        backupS = backupR = backupQ = backupP = 0;
        GameState.textOffset = 0;
    }

    public static final void updateState() {
        int previousSelection;
        // List navigation shared by all screens except the point distribution screen
        if (itemCount > 0 && currentState != 7) {
            // The old selection and scroll position are kept to decide afterwards how much of the
            // list to repaint.
            previousSelection = selectedIndex;
            int lastScrollTop = scrollTop;
            // Bit 2 moves forward, wrapping from last to first and skipping disabled items, and
            // scrollTop follows to keep the selection visible: with visibleCount 4 and scrollTop
            // 0, moving to 4 gives 4 > 3, so scrollTop becomes 1; wrapping to 0 sets scrollTop to
            // 0.
            if ((pressedKeys & 2) != 0) {
                do {
                    selectedIndex = (selectedIndex + 1) % itemCount;
                } while (!itemEnabled[selectedIndex]);
                if (visibleCount != 0) {
                    if (selectedIndex > scrollTop + visibleCount - 1) {
                        scrollTop = selectedIndex - visibleCount + 1;
                    } else if (selectedIndex < scrollTop) {
                        scrollTop = selectedIndex;
                    }
                }
            } else if ((pressedKeys & 1) != 0) {
                // Bit 1 moves backward; adding itemCount before the modulo keeps the result
                // non-negative, e.g. from 0 with 5 items (0 + 5 - 1) % 5 = 4.
                do {
                    selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                } while (!itemEnabled[selectedIndex]);
                if (visibleCount != 0) {
                    if (selectedIndex < scrollTop) {
                        scrollTop = selectedIndex;
                    } else if (selectedIndex > scrollTop + visibleCount - 1) {
                        scrollTop = selectedIndex - visibleCount + 1;
                    }
                }
            }

            // Repaint choice: some screens redraw in full, a scroll repaints the whole list area,
            // and otherwise only the two affected rows are marked.
            if (previousSelection != selectedIndex) {
                if (currentState == 5 && menuPage == 2 || FlagUtil.hasBit(currentState, 4128832)) {
                    MenuCanvas.fullRepaint = true;
                } else if (lastScrollTop != scrollTop) {
                    MenuCanvas.dirtyRows = Integer.MAX_VALUE;
                    Painter.repaintArea(MenuCanvas.listX, MenuCanvas.listY, MenuCanvas.listWidth,
                            MenuCanvas.rowHeight * itemCount);
                } else {
                    // Only the rows of the old and new selection need repainting
                    MenuCanvas.dirtyRows |= 1 << previousSelection - scrollTop
                            | 1 << selectedIndex - scrollTop;
                }
            }
        }
        // deltaTime is the milliseconds since the last update, capped at 500, so after a
        // two-second stall the update sees 500; the previousSelection variable is reused to hold
        // it.
        long startTime = System.currentTimeMillis();
        previousSelection = Math.min((int) (startTime - lastFrameTime), 500);
        int deltaTime = previousSelection;

        switch (currentState) {
            case 1:
                // Mask 786448 combines bits 16, 262144 and 524288, so either confirm bit or the
                // back bit leaves this screen.
                if ((pressedKeys & 786448) != 0) {
                    GameApp.exitApp();
                }
                break;
            case 2:
                TransitionScreen.update(deltaTime);
                // The transition ends when its elapsed time reaches the duration set on entry
                // (3250 ms), or on any confirm or back key.
                if (TransitionScreen.elapsed >= TransitionScreen.duration || (pressedKeys & 786448) != 0) {
                    setPendingState(3);
                }
                break;
            case 3:
                // Waits until any key is pressed or frameCounter reaches 3000 * timeScale / 1000;
                // with a timeScale of 25, for example, that is 75 frames.
                if (pressedKeys == 0 && frameCounter < 3000 * GameApp.timeScale / 1000) {
                    break;
                }
                setPendingState(4);
                break;
            case 4:
                // Bit 32 leaves the title screen; the main menu's page labels are built here once,
                // and later code identifies pages by these strings.
                if ((pressedKeys & 32) != 0) {
                    gameStarted = true;
                    MenuCanvas.prepareMenu();
                    GameApp.playSound(131074);
                    String[] tempLabels = new String[menuSize + 4];
                    int idx = 0;
                    tempLabels[idx++] = StringTable.getString(57);
                    tempLabels[idx++] = StringTable.getString(56);
                    tempLabels[idx++] = StringTable.getString(59);
                    tempLabels[idx++] = StringTable.getString(58);
                    tempLabels[idx++] = StringTable.getString(60);
                    // In trial mode the upgrade label becomes the sixth page and shifts the last
                    // two pages, so menuSize becomes 8 instead of 7.
                    if (GameApp.trialMode) {
                        tempLabels[idx++] = GameApp.upgradeLabel;
                    }
                    tempLabels[idx++] = StringTable.getString(61);
                    tempLabels[idx++] = StringTable.getString(62);
                    menuSize = idx;
                    menuLabels = new String[menuSize];
                    System.arraycopy(tempLabels, 0, menuLabels, 0, idx);
                    setPendingState(5);
                }
                break;
            case 5:
                // The back bit opens state 25 from any page of the main menu.
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(25);
                } else if ((pressedKeys & 262160) != 0) {
                    // The confirmed action depends on which page is shown, found by its label
                    // text.
                    if (menuLabels[menuPage].equals(StringTable.getString(57))) {
                        switch (selectedIndex) {
                            // Item 0 is enabled only when saved progress exists; these branches
                            // return early, so each sets lastFrameTime itself.
                            case 0:
                                setPendingState(10);
                                lastFrameTime = startTime;
                                return;
                            case 1:
                                // With saved progress, starting anew goes through confirmation
                                // state 8, which clears and overwrites the record; without it,
                                // progress is reset directly.
                                if (GameState.soundMuted) {
                                    setPendingState(8);
                                    lastFrameTime = startTime;
                                    return;
                                }
                                resetProgress();
                                setPendingState(10);
                                lastFrameTime = startTime;
                                return;
                        }
                    } else if (menuLabels[menuPage].equals(StringTable.getString(56))) {
                        if ((pressedKeys & 524288) != 0) {
                            setPendingState(25);
                        } else {
                            confirmSelection();
                        }
                    } else if (menuLabels[menuPage].equals(StringTable.getString(58))) {
                        selectItem();
                    } else if (menuLabels[menuPage].equals(GameApp.upgradeLabel)) {
                        if ((pressedKeys & 524288) != 0) {
                            setPendingState(25);
                        } else {
                            quitApp();
                        }
                    }
                } else if ((pressedKeys & 8) != 0) {
                    // Bits 8 and 4 page right and left with wrap, e.g. left from page 0 of 7 gives
                    // (0 + 7 - 1) % 7 = 6; the cursor, commands and list are rebuilt for the new
                    // page.
                    menuPage = (menuPage + 1) % menuSize;
                    selectedIndex = 0;
                    updateMenuCommands();
                    buildMenu();
                    MenuCanvas.fullRepaint = true;
                } else if ((pressedKeys & 4) != 0) {
                    menuPage = (menuPage + menuSize - 1) % menuSize;
                    selectedIndex = 0;
                    updateMenuCommands();
                    buildMenu();
                    MenuCanvas.fullRepaint = true;
                }
                break;
            case 6:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // The list position plus the mode's offset becomes the current level.
                    ProgressCounter.currentLevel = getSelectedOffsetIndex();
                    returnToPrevious();
                }
                break;
            case 7:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // textOffset records the chosen row: the slot row's index, or 10 for the
                    // points row, which buildStatsLabels shows as string 55.
                    GameState.textOffset = selectedIndex;
                    if (selectedIndex == itemCount - 1) {
                        GameState.textOffset = 10;
                        // Confirming the points row commits the working points to the backups;
                        // outside the main-menu flow (lastState != 5) they are also copied into
                        // GameState and saved.
                        backupS = pointsS;
                        backupP = pointsP;
                        backupQ = pointsQ;
                        backupR = pointsR;
                        if (lastState != 5) {
                            GameState.musicTrack = pointsP;
                            GameState.mapX = pointsQ;
                            GameState.mapY = pointsR;
                            GameState.mapLayer = pointsS;
                        }
                    }
                    if (lastState != 5) {
                        saveProgress(true);
                    }
                    returnToPrevious();
                } else {
                    // Left and right move between rows, except on the last row while a value is
                    // being edited (optionIndex > 0), where they adjust that value instead.
                    if (selectedIndex < itemCount - 1 || optionIndex == 0) {
                        if ((pressedKeys & 4) != 0) {
                            selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                            MenuCanvas.fullRepaint = true;
                        } else if ((pressedKeys & 8) != 0) {
                            selectedIndex = (selectedIndex + 1) % itemCount;
                            MenuCanvas.fullRepaint = true;
                        }
                    }
                    if (selectedIndex == itemCount - 1) {
                        // On the points row, bits 1 and 2 cycle optionIndex over 0..4, e.g.
                        // backward from 0 gives (0 + 4) % 5 = 4.
                        if ((pressedKeys & 1) != 0) {
                            optionIndex = (optionIndex + 4) % 5;
                            MenuCanvas.fullRepaint = true;
                        } else if ((pressedKeys & 2) != 0) {
                            optionIndex = (optionIndex + 1) % 5;
                            MenuCanvas.fullRepaint = true;
                        } else if (optionIndex > 0) {
                            // Uses heldKeys, so the value changes every frame while the key is
                            // down; lowering stops at 0, and raising needs remaining points and
                            // stops at 132, 100, 65 or 33.
                            if ((heldKeys & 4) != 0) {
                                switch (optionIndex) {
                                    case 1:
                                        pointsP = Math.max(0, pointsP - 1);
                                        break;
                                    case 2:
                                        pointsQ = Math.max(0, pointsQ - 1);
                                        break;
                                    case 3:
                                        pointsR = Math.max(0, pointsR - 1);
                                        break;
                                    case 4:
                                        pointsS = Math.max(0, pointsS - 1);
                                }
                                MenuCanvas.fullRepaint = true;
                            } else if ((heldKeys & 8) != 0 && getRemainingPoints() > 0) {
                                switch (optionIndex) {
                                    case 1:
                                        pointsP = Math.min(132, pointsP + 1);
                                        break;
                                    case 2:
                                        pointsQ = Math.min(100, pointsQ + 1);
                                        break;
                                    case 3:
                                        pointsR = Math.min(65, pointsR + 1);
                                        break;
                                    case 4:
                                        pointsS = Math.min(33, pointsS + 1);
                                }
                                MenuCanvas.fullRepaint = true;
                            }
                        }
                    }
                }
                break;
            case 8:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // Wipes progress, writes a record whose flag is false, then opens mode
                    // selection.
                    resetProgress();
                    saveProgress(false);
                    setPendingState(10);
                }
                break;
            case 9:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(10);
                } else {
                    // confirmSelection checks the confirm bits itself.
                    confirmSelection();
                }
                break;
            case 10:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(5);
                } else if ((pressedKeys & 262160) != 0) {
                    // GameState.frameCounter receives the chosen mode (0..2, the item index),
                    // which startMode maps to a start level.
                    GameState.frameCounter = selectedIndex;
                    startMode();
                }
                break;
            case 11:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(16);
                } else {
                    // In trial mode the timer starts on the first gameplay frame past level 2 and
                    // expires once more than trialDuration has passed; expiry requests state 28,
                    // but this frame's updateGame still runs.
                    if (GameApp.trialMode && GameApp.trialDuration != 0 && ProgressCounter.currentLevel > 2) {
                        long it = System.currentTimeMillis();
                        if (GameApp.trialStart == 0L) {
                            GameApp.trialStart = it;
                        } else if (it - GameApp.trialStart > GameApp.trialDuration) {
                            GameApp.trialExpired = true;
                        }
                    }
                    if (GameApp.trialExpired) {
                        setPendingState(28);
                    }
                    GameState.updateGame(deltaTime);
                }
                break;
            case 12:
                if ((pressedKeys & 524288) != 0) {
                    // chainInputActive records whether this stage was reached through state 9 (see
                    // confirmSelection), so back returns there or to the main menu.
                    setPendingState(GameState.chainInputActive ? 9 : 5);
                } else if ((pressedKeys & 262160) != 0) {
                    GameState.initStage();
                    // In that flow, beyond level 2, info screen 13 is shown before play.
                    if (GameState.chainInputActive && ProgressCounter.currentLevel > 2) {
                        setPendingState(13);
                    } else {
                        setPendingState(11);
                    }
                }
                break;
            case 13:
            case 14:
                if ((pressedKeys & 524288) != 0) {
                    // State 14 is reached after the result screen has already incremented the
                    // level, so backing out undoes that increment and re-initialises the stage.
                    if (currentState == 14) {
                        ProgressCounter.currentLevel--;
                        GameState.initStage();
                    }
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    setPendingState(11);
                }
                break;
            case 15:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                }
                break;
            case 16:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(11);
                } else if ((pressedKeys & 262160) != 0) {
                    // Pause items map, in the order buildMenu case 16 lists them, to states 11,
                    // 19, 18, 17, 21 and 20.
                    switch (selectedIndex) {
                        case 0:
                            setPendingState(11);
                            break;
                        case 1:
                            setPendingState(19);
                            break;
                        case 2:
                            setPendingState(18);
                            break;
                        case 3:
                            setPendingState(17);
                            break;
                        case 4:
                            setPendingState(21);
                            break;
                        case 5:
                            setPendingState(20);
                    }
                }
                break;
            case 17:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // selectItem toggles sound when item 0 is selected.
                    selectItem();
                }
                break;
            case 18:
            case 21:
                // Either a confirm or the back bit returns from these text screens.
                if ((pressedKeys & 786448) != 0) {
                    returnToPrevious();
                }
                break;
            case 19:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // Item 1 re-initialises the stage, with inRetry set only for the duration of
                    // that call, and resumes play; item 0 goes back.
                    if (selectedIndex == 1) {
                        inRetry = true;
                        GameState.initStage();
                        inRetry = false;
                        setPendingState(11);
                    } else {
                        returnToPrevious();
                    }
                }
                break;
            case 20:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    if (selectedIndex == 1) {
                        // Item 1 saves progress with its flag true, marking a saved game, and
                        // returns to the main menu.
                        saveProgress(true);
                        setPendingState(5);
                    } else {
                        returnToPrevious();
                    }
                }
                break;
            case 22:
                if ((pressedKeys & 262160) != 0) {
                    // A sample value of 7 at the current levelIndex opens ConfirmScreen instead of
                    // resuming play.
                    if (GameState.sampleBuffer[GameState.levelIndex] == 7) {
                        ConfirmScreen.show(true);
                    } else {
                        setPendingState(11);
                    }
                }
                break;
            case 23:
            case 24:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(5);
                } else if ((pressedKeys & 262160) != 0) {
                    // Selection is matched against the indices buildMenu recorded for this screen.
                    if (selectedIndex == retryIndex) {
                        // Advances the level; in trial mode the new level expires the trial once
                        // level + 1 > trialLevelLimit, e.g. with a limit of 5, level 4 passes and
                        // level 5 expires.
                        ++ProgressCounter.currentLevel;
                        if (GameApp.trialMode
                                && ProgressCounter.currentLevel + 1 > GameApp.trialLevelLimit) {
                            GameApp.trialExpired = true;
                        }
                        GameState.initStage();
                        if (GameState.chainInputActive && ProgressCounter.currentLevel > 2) {
                            setPendingState(14);
                        } else {
                            setPendingState(11);
                        }
                    } else if (selectedIndex == saveIndex) {
                        // The saveIndex action replays the same level without incrementing it.
                        GameState.initStage();
                        if (GameState.chainInputActive && ProgressCounter.currentLevel > 2) {
                            setPendingState(13);
                        } else {
                            setPendingState(11);
                        }
                    } else if (selectedIndex == exitIndex) {
                        setPendingState(5);
                    } else if (selectedIndex == statIndex) {
                        setPendingState(15);
                    } else if (selectedIndex == extraIndex) {
                        setPendingState(7);
                    }
                }
                break;
            case 25:
                if ((pressedKeys & 524288) != 0) {
                    returnToPrevious();
                } else if ((pressedKeys & 262160) != 0) {
                    // Item 1 leads to exit state 26, item 0 to the main menu.
                    setPendingState(selectedIndex == 1 ? 26 : 5);
                }
                break;
            case 26:
                GameApp.exitApp();
                break;
            case 27:
                if ((pressedKeys & 3) != 0) {
                    // Bits 1 and 2 flip the selection between items 0 and 1.
                    selectedIndex = 1 - selectedIndex;
                    MenuCanvas.fullRepaint = true;
                } else if ((pressedKeys & 262160) != 0) {
                    // Item 1 means sound on; the chosen value is then carried into the intro
                    // transition.
                    soundOn = selectedIndex == 1;
                    setPendingState(2);
                } else if ((pressedKeys & 524288) != 0) {
                    setPendingState(26);
                }
                break;
            case 28:
                if ((pressedKeys & 524288) != 0) {
                    setPendingState(5);
                } else if ((pressedKeys & 262160) != 0) {
                    // On confirm the upgrade URL is requested, and the MIDlet is destroyed whether
                    // or not the request throws.
                    try {
                        ((MIDlet) GameApp.midlet).platformRequest(GameApp.upgradeUrl);
                        ((MIDlet) GameApp.midlet).notifyDestroyed();
                    } catch (Exception exception) {
                        ((MIDlet) GameApp.midlet).notifyDestroyed();
                    }
                }
        }
        // Normal end of an update; the early returns in state 5 set this themselves.
        lastFrameTime = startTime;
    }

    /**
     * Modes 0, 1 and 2 start at levels 0, 10 and 21, the same thresholds buildMenu uses on
     * frameSkip to enable modes 1 and 2. The four GameState point values are copied into the
     * backups so the point screen starts from them, and then state 9 is requested.
     */
    public static final void startMode() {
        ProgressCounter.currentLevel = 0;
        switch (GameState.frameCounter) {
            case 1:
                ProgressCounter.currentLevel = 10;
                break;
            case 2:
                ProgressCounter.currentLevel = 21;
        }
        backupS = GameState.mapLayer;
        backupQ = GameState.mapX;
        backupP = GameState.musicTrack;
        backupR = GameState.mapY;
        setPendingState(9);
    }

    /**
     * Only item 0 acts: it requests the upgrade URL and ends the MIDlet, calling notifyDestroyed
     * even if the request throws; other items do nothing.
     */
    public static final void quitApp() {
        switch (selectedIndex) {
            case 0:
                try {
                    ((MIDlet) GameApp.midlet).platformRequest(GameApp.upgradeUrl);
                    ((MIDlet) GameApp.midlet).notifyDestroyed();
                    break;
                } catch (Exception exception) {
                    ((MIDlet) GameApp.midlet).notifyDestroyed();
                }
        }
    }

    /**
     * Only item 0 toggles sound and rebuilds its label; afterwards that row is marked and
     * repainted, and the slot record is rewritten.
     */
    public static final void selectItem() {
        switch (selectedIndex) {
            case 0:
                toggleMode();
                buildMenu();
        }
        MenuCanvas.dirtyRows |= 1 << selectedIndex;
        Painter.repaintArea(MenuCanvas.listX, MenuCanvas.listY + selectedIndex * MenuCanvas.rowHeight,
                MenuCanvas.listWidth, MenuCanvas.rowHeight);
        saveSlots();
    }

    /**
     * Called from state 9 and from main-menu page 56. It records whether the flow came from state
     * 9, which later screens use to pick where back leads. Items 0, 1 and 2 open states 12, 6 and
     * 7.
     */
    public static final void confirmSelection() {
        if ((pressedKeys & 262160) != 0) {
            GameState.chainInputActive = currentState == 9;
            switch (selectedIndex) {
                case 0:
                    setPendingState(12);
                    return;
                case 1:
                    setPendingState(6);
                    return;
                case 2:
                    setPendingState(7);
            }
        }
    }

    /**
     * Runs every frame before updateState, on the same bits 1 and 2 that move list cursors; volume
     * stays within 0..maxVolume and is repainted only when it changes, and buildMenu resets it to
     * 0 on every screen build.
     */
    public static final void adjustVolume() {
        int lastVolume = volume;
        if ((pressedKeys & 1) != 0 && volume > 0) {
            --volume;
        } else if ((pressedKeys & 2) != 0 && volume < maxVolume) {
            ++volume;
        }
        if (lastVolume != volume) {
            MenuCanvas.volumeChanged = true;
            Painter.repaintArea(MenuCanvas.volumeX, MenuCanvas.volumeY,
                    lineHeight + lineHeight + 4 + 6, panelY);
        }
    }

    /**
     * One frame: volume, state update, frame count and app update run in order, then the keys are
     * cleared. An exception ends that sequence early, so the keys are not cleared that frame.
     * Repaint and serviceRepaints always follow, and serviceRepaints blocks until the paint is
     * done.
     */
    public static final void runFrame() {
        try {
            adjustVolume();
            updateState();
            ++frameCounter;
            GameApp.updateFrame();
            // Clearing after use makes each press act for a single frame.
            pressedKeys = pendingKeys = 0;
        } catch (Exception exception) {
        }
        ((Canvas) MenuCanvas.instance).repaint();
        ((Canvas) MenuCanvas.instance).serviceRepaints();
        // A state change requested during this frame takes effect only after the frame has been
        // painted, so the new screen first appears on the next paint.
        if (pendingState != -1) {
            applyPendingState();
        }
    }

    /**
     * Reads the first byte of record 1; key stays -1 when the record is missing or unreadable.
     */
    public static final void initStorage() {
        int key = -1;
        try {
            DataInputStream stream = RecordStorage.read("", 1);
            if (stream != null) {
                key = stream.readUnsignedByte();
                stream.close();
            }
        } catch (Exception exception) {
        }

        // Storage format marker; anything else resets the stored slots
        if (key == 9) {
            // IntroScreen runs only when the marker matches.
            new IntroScreen().run();
        } else {
            // Wipes the store, restores default slots and writes the marker, so the next start
            // takes the other branch.
            RecordStorage.clear("");
            resetSlots();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(buffer);
                output.writeByte(9);
                RecordStorage.write("", 1, buffer.toByteArray());
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Starts from defaults, so a missing record leaves a fresh game. The field order must match
     * saveProgress exactly: a flag, 3 bytes, 5 ints, 3 bytes, then 33 pairs of int and boolean.
     * Fields after the flag are read only when the flag is true, and a partial read is undone by
     * resetting again.
     */
    public static final void loadProgress() {
        resetProgress();
        try {
            DataInputStream stream = RecordStorage.read("", 3);
            if (stream != null) {
                boolean hasSave = stream.readBoolean();
                if (hasSave) {
                    // Bytes are read back signed, so stored values survive the round trip only
                    // within -128..127; 200, for example, reads back as -56.
                    GameState.frameSkip = stream.readByte();
                    GameState.tickBudget = stream.readByte();
                    GameState.spawnCounter = stream.readByte();
                    GameState.spawnTimer = stream.readInt();
                    GameState.mapY = stream.readInt();
                    GameState.mapX = stream.readInt();
                    GameState.musicTrack = stream.readInt();
                    GameState.mapLayer = stream.readInt();
                    GameState.textOffset = stream.readByte();
                    GameState.rowTimer = stream.readByte();
                    GameState.scoreBonus = stream.readByte();
                    for (int i = 0; i < 33; i++) {
                        GameState.keyPressedBits[i] = stream.readInt();
                        GameState.keyHeldFlags[i] = stream.readBoolean();
                    }
                    // soundMuted marks that saved progress exists; the main menu uses it to enable
                    // item 0 and to pick the confirm path.
                    GameState.soundMuted = true;
                }
                stream.close();
            }
        } catch (Exception exception) {
            resetProgress();
        }
    }

    /**
     * Restores fresh-game values: level 0, all 33 keyPressedBits 0 and all keyHeldFlags true; it
     * clears the saved-progress flag in memory but leaves record 3 untouched.
     */
    public static final void resetProgress() {
        GameState.soundMuted = false;
        ProgressCounter.currentLevel = 0;
        GameState.frameSkip = 0;
        GameState.tickBudget = 0;
        GameState.spawnCounter = 0;
        GameState.spawnTimer = 0;
        GameState.textOffset = 0;
        GameState.rowTimer = 0;
        GameState.scoreBonus = 0;
        GameState.musicTrack = 0;
        GameState.mapX = 0;
        GameState.mapY = 0;
        GameState.mapLayer = 0;
        for (int i = 0; i < 33; i++) {
            GameState.keyPressedBits[i] = 0;
            GameState.keyHeldFlags[i] = true;
        }
    }

    /**
     * Writes the whole progress to record 3 even when save is false; the leading flag decides
     * whether loadProgress reads the rest. soundMuted is cleared first and set to save only after
     * the write returns, so a failed write leaves it false.
     */
    public static final void saveProgress(boolean save) {
        GameState.soundMuted = false;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeBoolean(save);
            output.writeByte(GameState.frameSkip);
            output.writeByte(GameState.tickBudget);
            output.writeByte(GameState.spawnCounter);
            output.writeInt(GameState.spawnTimer);
            output.writeInt(GameState.mapY);
            output.writeInt(GameState.mapX);
            output.writeInt(GameState.musicTrack);
            output.writeInt(GameState.mapLayer);
            output.writeByte(GameState.textOffset);
            output.writeByte(GameState.rowTimer);
            output.writeByte(GameState.scoreBonus);
            for (int i = 0; i < 33; i++) {
                output.writeInt(GameState.keyPressedBits[i]);
                output.writeBoolean(GameState.keyHeldFlags[i]);
            }
            RecordStorage.write("", 3, buffer.toByteArray());
            GameState.soundMuted = save;
        } catch (Exception exception) {
        }
    }

    /**
     * Defaults are 5 enabled levels and 1 slot row, or 33 and 10 when unlockAll is set; all three
     * per-level tables are zeroed.
     */
    public static final void resetSlots() {
        slotLimit = 5;
        slotStep = 1;
        if (GameApp.unlockAll) {
            slotLimit = 33;
            slotStep = 10;
        }
        for (int i = 0; i < 33; i++) {
            slotScores[i] = 0;
            slotLevels[i] = 0;
            slotCounts[i] = 0;
        }
    }

    /**
     * Record 2 holds two bytes, then 33 triples of score, level and count ints; defaults stay when
     * the record is absent and are restored after a failed partial read.
     */
    public static final void loadSlots() {
        resetSlots();
        try {
            DataInputStream stream = RecordStorage.read("", 2);
            if (stream != null) {
                slotLimit = stream.readByte();
                slotStep = stream.readByte();
                for (int i = 0; i < 33; i++) {
                    slotScores[i] = stream.readInt();
                    slotLevels[i] = stream.readInt();
                    slotCounts[i] = stream.readInt();
                }
                stream.close();
            }
        } catch (Exception exception) {
            resetSlots();
        }
    }

    /**
     * Writes the same layout loadSlots reads; a failure leaves the previous record in place.
     */
    public static final void saveSlots() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeByte(slotLimit);
            output.writeByte(slotStep);
            for (int i = 0; i < 33; i++) {
                output.writeInt(slotScores[i]);
                output.writeInt(slotLevels[i]);
                output.writeInt(slotCounts[i]);
            }
            RecordStorage.write("", 2, buffer.toByteArray());
        } catch (Exception exception) {
        }
    }

    /**
     * Only records the request; runFrame applies it after painting, so a later call in the same
     * frame overrides an earlier one.
     */
    public static final void setPendingState(int state) {
        pendingState = state;
    }

    /**
     * Clears both commands first, so states not listed (such as 1 to 4 and 26) show none; on the
     * main menu the pair depends on the page label.
     */
    public static final void updateMenuCommands() {
        GameApp.setCommands(null, null);
        switch (currentState) {
            case 5:
                if (menuLabels[menuPage].equals(StringTable.getString(57))
                        || menuLabels[menuPage]
                        .equals(StringTable.getString(56))) {
                    GameApp.setCommands(GameApp.selectCommand, GameApp.exitCommand);
                    break;
                }
                if (menuLabels[menuPage].equals(StringTable.getString(58))) {
                    GameApp.setCommands(GameApp.toggleCommand, GameApp.exitCommand);
                    break;
                }
                if (menuLabels[menuPage].equals(StringTable.getString(59))
                        || menuLabels[menuPage]
                        .equals(StringTable.getString(60))
                        || menuLabels[menuPage]
                        .equals(StringTable.getString(61))
                        || menuLabels[menuPage]
                        .equals(StringTable.getString(62))) {
                    GameApp.setCommands(null, GameApp.exitCommand);
                    break;
                }
                if (menuLabels[menuPage].equals(GameApp.upgradeLabel)) {
                    GameApp.setCommands(GameApp.selectCommand, GameApp.exitCommand);
                }
                break;
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 25:
            case 27:
                GameApp.setCommands(GameApp.selectCommand, GameApp.backCommand);
                break;
            case 22:
                GameApp.setCommands(GameApp.selectCommand, null);
                break;
            case 8:
            case 28:
                GameApp.setCommands(GameApp.confirmCommand, GameApp.cancelCommand);
                break;
            case 11:
                GameApp.setCommands(null, GameApp.pauseCommand);
                break;
            case 15:
                GameApp.setCommands(null, GameApp.backCommand);
                break;
            case 17:
                GameApp.setCommands(GameApp.toggleCommand, GameApp.backCommand);
                break;
            case 23:
            case 24:
                GameApp.setCommands(GameApp.selectCommand, GameApp.menuCommand);
        }
    }

    /**
     * lastState and lastSelection are captured before currentState is replaced, which is what
     * returnToPrevious relies on. frameCounter restarts for the state-3 timer. Commands and list
     * are built before the per-state setup, so that setup sees the fresh items.
     */
    public static final void applyPendingState() {
        GameApp.stateStartTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
        lastState = currentState;
        lastSelection = selectedIndex;
        MenuCanvas.resetView();
        currentState = pendingState;
        pendingState = -1;
        frameCounter = 0;
        updateMenuCommands();
        buildMenu();
        switch (currentState) {
            case 2:
                TransitionScreen.start();
                TransitionScreen.setDuration(3250);
                GameApp.playSound(131073);
                break;
            case 3:
                TransitionScreen.finish();
                break;
            case 22: {
                // Consumes the pending action as the level index; -1 marks that none is pending.
                GameState.levelIndex = GameState.pendingAction;
                GameState.pendingAction = -1;
                textHeight = 0;
                char character = "".charAt(GameState.sampleBuffer[GameState.levelIndex]);
                if (character != '\uffff') {
                    textHeight = MenuCanvas.images[character].getHeight()
                            / "".charAt(GameState.sampleBuffer[GameState.levelIndex])
                            + 10;
                    char character_ = "".charAt(GameState.sampleBuffer[GameState.levelIndex]);
                    if (character_ != '\uffff') {
                        textHeight = Math.max(textHeight,
                                MenuCanvas.images[character_].getHeight()
                                        / "".charAt(GameState.sampleBuffer[GameState.levelIndex])
                                        + 10);
                    }
                }
                // The text gets the height left after the softkeys, the image-based textHeight and
                // a 20-pixel margin.
                MenuCanvas.layoutText(
                        StringTable.getString(GameState.sampleTimes[GameState.levelIndex]),
                        5, MenuCanvas.screenWidth,
                        MenuCanvas.screenHeight - MenuCanvas.softkeyHeight - textHeight - 20,
                        MenuCanvas.textFont);
                needsRedraw = true;
            }
            break;
            case 11:
                GameState.pendingAction = -1;
                // Advances the game by 40 ms once on entry.
                GameState.updateGame(40);
        }
        MenuCanvas.fullRepaint = true;
    }

    /**
     * Plays sound 131077 when turning sound on and stops sound when turning it off, then flips
     * soundOn; the caller's buildMenu refreshes the label.
     */
    public static final void toggleMode() {
        if (!soundOn) {
            GameApp.playSound(131077);
            if (!GameApp.soundReady) {
            }
        } else {
            GameApp.stopSound();
            System.currentTimeMillis();
        }
        soundOn = !soundOn;
    }

    /**
     * Clears all shared list and text state, then fills it for currentState. It finishes by
     * counting items, moving the cursor off disabled entries and finding the first disabled item.
     */
    public static final void buildMenu() {
        needsRedraw = false;
        // Restores the cursor requested by returnToPrevious, then resets pendingSelection so later
        // rebuilds start at the top.
        selectedIndex = pendingSelection;
        pendingSelection = 0;
        optionIndex = 0;
        itemCount = 0;
        enabledCursor = 0;
        scrollTop = 0;
        visibleCount = 0;
        textBuffer.setLength(0);
        hintText = null;
        lineHeight = 0;
        panelY = 0;
        volume = 0;
        itemCount = 0;
        currentTitle = null;
        for (int i = 0; i < 33; i++) {
            menuItems[i] = null;
            itemEnabled[i] = true;
        }
        switch (currentState) {
            case 5:
                // Item 1 is always present, and item 0 is enabled only with saved progress; when
                // it is disabled, the loop at the end moves the cursor to item 1.
                if (menuLabels[menuPage].equals(StringTable.getString(57))) {
                    menuItems[1] = StringTable.getString(63);
                    menuItems[0] = StringTable
                            .getString(64);
                    itemEnabled[0] = GameState.soundMuted;
                } else if (menuLabels[menuPage].equals(StringTable.getString(56))) {
                    buildStatsLabels();
                } else if (menuLabels[menuPage]
                        .equals(StringTable.getString(58))) {
                    updateSoundLabel();
                } else if (menuLabels[menuPage]
                        .equals(StringTable.getString(61))) {
                    // Expand the %-placeholders of the about text
                    String string = StringTable.getString(9);
                    int i = 0;
                    for (;;) {
                        // Each '%' copies the text before it, then the following letter is matched
                        // case-insensitively and scanning resumes two characters later. %D inserts
                        // vendorName, %V versionName and %% a single percent; an unlisted letter
                        // is dropped together with its percent. For example "v%v!" becomes "v" +
                        // versionName + "!".
                        int percentIndex = string.indexOf('%', i);
                        if (percentIndex == -1) {
                            break;
                        }
                        textBuffer.append(string.substring(i, percentIndex));
                        int code = Character.toUpperCase(string.charAt(percentIndex + 1));
                        switch (code) {
                            case 68:
                                textBuffer.append(GameApp.vendorName);
                                break;
                            case 84:
                                textBuffer.append("");
                                break;
                            case 66:
                                textBuffer.append("");
                                break;
                            case 86:
                                textBuffer.append(GameApp.versionName);
                                break;
                            case 37:
                                textBuffer.append('%');
                        }
                        i = percentIndex + 2;
                    }
                    // Appends the text after the last placeholder.
                    textBuffer.append(string.substring(i));
                    displayText = textBuffer.toString();
                } else if (menuLabels[menuPage]
                        .equals(StringTable.getString(59))) {
                    // Lists the per-level tables from index 3 on, stopping at the first with a
                    // zero count, so item k shows index k + 3 (the offset getNextIndex adds);
                    // string 80 is the single entry when none qualify.
                    int count = 0;
                    for (int i = 3; i < 33; i++) {
                        if (slotCounts[i] == 0) {
                            break;
                        }
                        menuItems[count++] = StringTable.getString(""
                                .charAt(i));
                    }
                    if (count == 0) {
                        menuItems[0] = StringTable
                                .getString(80);
                    }
                }
                break;
            case 6:
                int count = 0;
                for (int i = 0; i < 33; i++) {
                    if (lastState != 9
                            || ""
                            .charAt(i) == GameState.frameCounter) {
                        menuItems[count] = StringTable.getString(""
                                .charAt(i));
                        // Entered from state 9, entry i is enabled up to frameSkip inclusive;
                        // otherwise the first slotLimit levels are enabled, e.g. a slotLimit of 5
                        // enables 0..4.
                        itemEnabled[count++] = lastState == 9
                                ? i <= GameState.frameSkip
                                : i < slotLimit;
                    }
                }
                break;
            case 7: {
                // Shows tickBudget + 1 slot rows in the state-9 flow, otherwise slotStep rows,
                // followed by the points row at index i; the working points are reset from the
                // backups, dropping edits that were never confirmed.
                int i = (GameState.chainInputActive
                        ? GameState.tickBudget + 1 : slotStep);
                for (int slot = 0; slot < i; slot++) {
                    menuItems[slot] = ""
                            + StringTable.getString(140) + (slot + 1) + "";
                }
                menuItems[i] = ""
                        + StringTable.getString(55) + "";
                pointsS = backupS;
                pointsP = backupP;
                pointsQ = backupQ;
                pointsR = backupR;
            }
            break;
            case 8:
                currentTitle = StringTable.getString(70);
                displayText = StringTable.getString(65)
                        .toString();
                break;
            case 9:
                currentTitle = StringTable.getString(
                        ""
                                .charAt(GameState.frameCounter));
                buildStatsLabels();
                break;
            case 10:
                currentTitle = StringTable.getString(13);
                menuItems[0] = StringTable.getString(14);
                menuItems[1] = StringTable.getString(15);
                menuItems[2] = StringTable.getString(16);
                // Modes 1 and 2 are enabled only once frameSkip reaches 10 and 21 respectively.
                itemEnabled[1] = GameState.frameSkip >= 10;
                itemEnabled[2] = GameState.frameSkip >= 21;
                break;
            case 13:
            case 14:
            case 15:
            case 21:
                needsRedraw = true;
                // Keeps the canvas's current text panel before the text is rebuilt.
                previousList = MenuCanvas.textPanel;
                currentTitle = StringTable.getString(24);
                textBuffer.append(StringTable.getString(
                        ""
                                .charAt(ProgressCounter.currentLevel)));
                // State 15 opened from a result screen reads the result masks optionBits and
                // optionMaskValue; every other case uses FlagUtil.hasItem and the current level's
                // keyPressedBits.
                boolean fromResults
                        = currentState == 15 && (lastState == 23
                                || lastState == 24);
                // For each of the 12 items present, appends a '|' separator, an '@' if its bit is
                // set in the mask, then its name; item 0 is followed by an extra line from string
                // 38.
                for (int i = 0; i < 12; i++) {
                    if (fromResults ? (optionBits & 1 << i) != 0
                            : FlagUtil.hasItem(i)) {
                        textBuffer.append('|');
                        if (((fromResults ? optionMaskValue
                                : GameState.keyPressedBits[ProgressCounter.currentLevel])
                                & 1 << i) != 0) {
                            textBuffer.append('@');
                        }
                        FlagUtil.appendItemName(textBuffer, i);
                        if (i == 0) {
                            textBuffer.append('|');
                            textBuffer.append(
                                    StringTable.getString(38));
                        }
                    }
                }
                displayText = textBuffer.toString();
                break;
            case 16:
                currentTitle = StringTable.getString(17);
                menuItems[0] = StringTable.getString(18);
                menuItems[1] = StringTable.getString(20);
                menuItems[2] = StringTable.getString(60);
                menuItems[3] = StringTable.getString(58);
                menuItems[4] = StringTable.getString(19);
                // Pause item 4 is enabled only in the state-9 flow past level 2, the same
                // condition that shows state 13.
                itemEnabled[4] = GameState.chainInputActive
                        && ProgressCounter.currentLevel > 2;
                menuItems[5] = StringTable.getString(45);
                break;
            case 17:
                currentTitle = StringTable.getString(58);
                updateSoundLabel();
                break;
            case 18:
                currentTitle = StringTable.getString(60);
                displayText = StringTable.getFormattedString(90,
                        new String[]{""});
                break;
            case 19:
                currentTitle = StringTable.getString(23);
                menuItems[1] = StringTable.getString(47);
                menuItems[0] = StringTable.getString(48);
                break;
            case 20:
                currentTitle = StringTable.getString(21);
                menuItems[1] = StringTable.getString(47);
                menuItems[0] = StringTable.getString(48);
                break;
            case 23:
            case 24:
                needsRedraw = true;
                textBuffer.append(StringTable.getString(
                        ""
                                .charAt(ProgressCounter.currentLevel)));
                // Levels 0..2 get a single message (string 50 in state 23, 51 in state 24); later
                // levels get '~'-separated stats: difficulty 1..4, time, moves, and in the state-9
                // flow the bonus count plus an optional bonus line.
                if (ProgressCounter.currentLevel <= 2) {
                    textBuffer.append('|');
                    if (currentState == 23) {
                        textBuffer.append(
                                StringTable.getString(50));
                    } else {
                        textBuffer.append(
                                StringTable.getString(51));
                    }
                } else {
                    textBuffer.append('~');
                    switch (difficultyLevel) {
                        case 4:
                            textBuffer.append(StringTable.getString(106));
                            break;
                        case 3:
                            textBuffer.append(StringTable.getString(105));
                            break;
                        case 2:
                            textBuffer.append(StringTable.getString(104));
                            break;
                        case 1:
                            textBuffer.append(StringTable.getString(103));
                    }
                    textBuffer.append('~');
                    textBuffer
                            .append(StringTable.getString(95));
                    // Time is shown as m:ss, e.g. 125 gives 125 / 60 = 2, (125 % 60) / 10 = 0 and
                    // 125 % 10 = 5, so "2:05"; negative values show as 0:00.
                    int time = Math.max(0, elapsedSeconds);
                    textBuffer.append(time / 60);
                    textBuffer.append(':');
                    textBuffer.append((time % 60) / 10);
                    textBuffer.append(time % 10);
                    textBuffer.append('~');
                    textBuffer
                            .append(StringTable.getString(96));
                    textBuffer.append(moveCount);
                    if (GameState.chainInputActive) {
                        textBuffer.append('~');
                        textBuffer
                                .append(StringTable.getString(97));
                        textBuffer.append(bonusCount);
                        if (hasBonus) {
                            textBuffer.append('~');
                            textBuffer.append(
                                    StringTable.getString(102));
                        }
                    }
                }
                displayText = textBuffer.toString();
                // The next-level action appears only in state 23 and below level 32, the last of
                // the 33 level indices.
                if (currentState == 23 && ProgressCounter.currentLevel < 32) {
                    retryIndex = itemCount;
                    menuItems[itemCount++] = StringTable.getString(98);
                } else {
                    retryIndex = -1;
                }
                // Each action's position is recorded as it is added, for matching in updateState.
                saveIndex = itemCount;
                menuItems[itemCount++] = StringTable.getString(99);
                if (GameState.chainInputActive && ProgressCounter.currentLevel > 2) {
                    extraIndex = itemCount;
                    menuItems[itemCount++] = StringTable.getString(100);
                    statIndex = itemCount;
                    // The label shows how many of the low 12 bits of optionMaskValue are set, out
                    // of 5, e.g. mask 0b10110 adds "3/5".
                    menuItems[itemCount++] = StringTable.getString(49)
                            + countBits(optionMaskValue) + '/'
                            + 5;
                } else {
                    statIndex = -1;
                }
                exitIndex = itemCount;
                menuItems[itemCount++] = StringTable.getString(45);
                break;
            case 25:
                currentTitle = StringTable.getString(22);
                menuItems[0] = StringTable.getString(48);
                menuItems[1] = StringTable.getString(47);
                break;
            case 28: {
                needsRedraw = true;
                textBuffer.append(GameApp.upgradeMessage);
                displayText = textBuffer.toString();
            }
        }
        // Counts on from itemCount to the first null, so cases that set items by index need no
        // manual count and cases that used itemCount++ simply continue.
        while (itemCount < 33 && menuItems[itemCount] != null) {
            itemCount++;
        }
        // Moves the cursor forward past disabled items, but never beyond the last item.
        while (selectedIndex < itemCount - 1 && !itemEnabled[selectedIndex]) {
            selectedIndex++;
        }
        // Stops at the first disabled item, or at itemCount.
        while (enabledCursor < itemCount && itemEnabled[enabledCursor]) {
            enabledCursor++;
        }
    }

    /**
     * Item 0 shows string 5 when sound is on and string 6 otherwise.
     */
    public static final void updateSoundLabel() {
        menuItems[0] = (soundOn
                ? StringTable.getString(5)
                : StringTable.getString(6));
    }

    /**
     * Three rows: string 68, then string 66 plus the current level's name, then string 67 plus the
     * chosen slot. The slot shows as string 55 when textOffset is 10 (the points row), otherwise
     * as string 140 with a 1-based number, so a textOffset of 2 ends in 3.
     */
    public static final void buildStatsLabels() {
        menuItems[0] = StringTable.getString(68);
        String string
                = StringTable.getString(""
                        .charAt(ProgressCounter.currentLevel));
        menuItems[1] = StringTable
                .getString(66) + string;
        menuItems[2] = StringTable.getString(67)
                + (GameState.textOffset == 10
                ? StringTable.getString(55)
                : StringTable.getString(140)
                + (GameState.textOffset + 1));
    }

    /**
     * Turns a list position into a level number; from state 9 the list shows only the mode's
     * levels, so 10 or 21 is added, e.g. item 3 in mode 2 gives 24.
     */
    public static final int getSelectedOffsetIndex() {
        int i = selectedIndex;
        if (lastState == 9) {
            switch (GameState.frameCounter) {
                case 1:
                    i += 10;
                    break;
                case 2:
                    i += 21;
            }
        }
        return i;
    }

    /**
     * Returns -1 when index 3 has no count, which is when page 59 shows only its placeholder;
     * otherwise item k maps to index k + 3.
     */
    public static final int getNextIndex() {
        if (slotCounts[3] == 0) {
            return -1;
        }
        return selectedIndex + 2 + 1;
    }

    /**
     * Counts only bits 0..11, e.g. 0x1005 has bits 0, 2 and 12 set but counts as 2.
     */
    public static final int countBits(int i) {
        int count = 0;
        for (int bit = 0; bit < 12; bit++) {
            if ((i & 1 << bit) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps 0..132, the cap on pointsP, linearly onto 245..400; 66 gives 245 + 10230 / 132 = 245 +
     * 77 = 322.
     */
    public static final int scaleWidth(int i) {
        return 245 + i * 155 / 132;
    }

    /**
     * Maps 0..100, the cap on pointsQ, onto 150..550; 50 gives 150 + 200 = 350.
     */
    public static final int scaleHeight(int i) {
        return 150 + i * 400 / 100;
    }

    /**
     * Maps 0..65, the cap on pointsR, onto 5..100; 13 gives 5 + 1235 / 65 = 24.
     */
    public static final int scaleGap(int i) {
        return 5 + i * 95 / 65;
    }

    /**
     * Maps 0..33, the cap on pointsS, onto 4..100; 11 gives 4 + 1056 / 33 = 36.
     */
    public static final int scaleSpacing(int i) {
        return 4 + i * 96 / 33;
    }

    /**
     * The FlagUtil total less the four working values; state 7 allows raising only while this is
     * positive, e.g. a total of 50 with 20, 10, 10 and 5 leaves 5.
     */
    public static final int getRemainingPoints() {
        return FlagUtil.totalPoints() - pointsP - pointsQ
                - pointsR - pointsS;
    }

    /**
     * Goes back one step only: the history holds a single state, so after A to B and back to A,
     * lastState is B. The saved cursor is restored when buildMenu runs for that state, e.g.
     * returning from state 19 to pause state 16 with item 1 still selected.
     */
    public static final void returnToPrevious() {
        int selection = lastSelection;
        setPendingState(lastState);
        pendingSelection = selection;
    }

    /**
     * The double negation is true exactly when i is -1, 131076, 131078, 131079 or 131075; 131077,
     * for example, gives false.
     */
    public static final boolean isGameKey(int i) {
        return !(i != -1 && i != -1 && i != 131076
                && i != 131078 && i != 131079 && i != 131075);
    }
}
