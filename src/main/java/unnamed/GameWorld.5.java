/*
 * Runs the menus and game screens of a MIDlet as one state machine, keyed by the integer
 * screenState and held entirely in static fields. Each frame, tick calls updateCursor and then
 * processInput. processInput moves list focus and dispatches on screenState, and it only records
 * the next screen through setNextState. tick applies that pending screen after the frame, so every
 * transition happens between frames and the last request in a frame wins. Settings, saved-game
 * data and per-level statistics are kept as three numbered records under the store name "s.dat",
 * and record 1 holds a format byte that is checked on load.
 */
package unnamed;

import com.ixvovio.game.GameMIDletATV;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas: input handling, menu navigation, and loading and saving of settings and statistics.
public final class GameWorld extends Canvas implements Runnable {

    /**
     * Only written by code outside what is shown here, so its meaning comes from those callers.
     */
    public static boolean active;
    public static int centerY;
    public static int clipOffsetX;
    public static int clipOffsetY;
    public static int contentLeft;
    public static int contentTop;
    public static int contentWidth;
    public static int rowHeight;
    public static boolean needsRedraw;
    public static boolean cursorChanged;
    /**
     * Bit n marks visible row n, counted from scrollOffset, for a partial redraw;
     * Integer.MAX_VALUE marks every row.
     */
    public static int dirtyMask;
    public static Command extraCommand;
    public static GameWorld instance;
    public static int cellSize;
    public static int cursorY;
    public static BitmapFont menuFont;
    public static BitmapFont titleFont;
    public static BitmapFont textFont;
    public static BitmapFont smallFont;
    public static BitmapFont highlightFont;
    public static StringBuffer textBuffer = new StringBuffer();
    public static boolean suspended;
    /**
     * Fixed table of 184 image slots, filled by the image loaders.
     */
    public static Image[] images = new Image[184];
    public static Image screenImage;
    public static Image splashImage;
    /**
     * Final static arrays with no initializer here, so a static initializer must assign them
     * before the class is usable.
     */
    public static final byte[] keyData;
    public static final String[] labels;
    public static int gridColumns;
    public static int topY;
    public static int cameraX;
    public static int gridRows;
    public static int gridTop;
    public static int gridLeft;
    public static int alignedViewWidth;
    public static GameMIDletATV midlet;
    public static boolean allUnlocked;
    public static boolean trialMode;
    public static boolean trialExpired;
    /**
     * Compared against a difference of System.currentTimeMillis values, so it is in milliseconds;
     * 0 turns the time check off.
     */
    public static int trialTimeLimit;
    /**
     * 0 means the trial clock has not started; processInput sets it on the first qualifying game
     * frame.
     */
    public static long trialStartTime;
    public static int maxLevel;
    public static String storeUrl;
    public static String storeLabel;
    public static int frameRate;
    public static Command selectCommand;
    public static Command changeCommand;
    public static Command yesCommand;
    public static Command backCommand;
    public static Command exitCommand;
    public static Command menuCommand;
    public static Command pauseCommand;
    public static Command noCommand;
    public static int menuCount;
    /**
     * Row positions on the end-of-level screens (states 23 and 24), compared against focusIndex to
     * choose the action.
     */
    public static int continueIndex;
    public static int retryIndex;
    public static int loadIndex;
    public static int helpIndex;
    public static int exitIndex;
    public static boolean soundEnabled;
    /**
     * Defaults are 5 levels and tier 1, or 33 and 10 when allUnlocked; both are stored as single
     * bytes in record 2.
     */
    public static int unlockedLevels;
    public static int unlockedTier;
    /**
     * These three arrays and defaultStats are read and written 33 entries at a time, one per
     * level.
     */
    public static int[] bestScores;
    public static int[] bestTimes;
    public static int[] defaultStats;
    public static String[] menuLabels;
    /**
     * Parallel to the current list; focus movement skips false entries.
     */
    public static boolean[] itemEnabled;
    public static int itemCount;
    public static int focusIndex;
    /**
     * Selects which edited stat the arrows change: 0 is none, and 1 to 4 are editStatA to
     * editStatD.
     */
    public static int colorIndex;
    public static int scrollOffset;
    public static int visibleRows;
    public static int menuIndex;
    public static int barWidth;
    public static int barHeight;
    /**
     * Kept within 0..scrollLimit by updateCursor.
     */
    public static int scrollPosition;
    public static int scrollLimit;
    /**
     * Edge-triggered key bits, cleared by tick after every frame so each press acts once; keysHeld
     * is not cleared and drives repeats while a key stays down.
     */
    public static int keysPressed;
    public static int keysHeld;
    public static int keysTyped;
    public static boolean loading;
    public static int screenState;
    /**
     * -1 means no transition is pending; any other value is applied by tick after the current
     * frame.
     */
    public static int pendingState;
    public static int previousState;
    /**
     * Time of the previous processInput call, used to work out the per-frame delta.
     */
    public static long lastActionTime;
    /**
     * Incremented once per tick; state 3 reads it as a frame count.
     */
    public static int actionCount;
    public static int statA;
    public static int statB;
    public static int statC;
    public static int statD;
    /**
     * Working copies changed on the stat editor screen; they replace statA..statD only when the
     * last row is confirmed.
     */
    public static int editStatA;
    public static int editStatB;
    public static int editStatC;
    public static int editStatD;
    public static boolean restarting;
    public static int currentLevel;
    public static int splashTime;
    public static int splashDuration;
    public static boolean hasSavedGame;
    public static int difficultyLevel;
    public static boolean fromPause;
    public static int currentIndex;
    public static int[] drawTypes;
    public static int savedMode;
    public static int savedLives;
    public static int savedStage;
    public static int savedScore;
    /**
     * Saved-game arrays with 33 entries, reset to 0 and true by resetSettings and serialized in
     * pairs by saveSettings.
     */
    public static int[] savedValues;
    public static boolean[] savedFlags;
    public static int savedChoice;
    public static int savedPhase;
    public static int savedStep;
    public static int savedStatA;
    public static int savedStatB;
    public static int savedStatC;
    public static int savedStatD;

    /**
     * Runs once per frame from tick. It first applies generic list navigation for any screen with
     * items, except state 7, which handles its own keys. Then it runs the key handling for the
     * current screenState and records the frame time.
     */
    public static final void processInput() {
        // State 7 is skipped here because its up and down keys change colorIndex rather than
        // moving the focus.
        if (itemCount > 0 && screenState != 7) {
            int oldFocus = focusIndex;
            int oldScroll = scrollOffset;
            if ((keysPressed & 2) != 0) {
                // Moves forward with wrap-around and skips disabled rows, so at least one entry of
                // itemEnabled must be true for the loop to end.
                do {
                    focusIndex = (focusIndex + 1) % itemCount;
                } while (!itemEnabled[focusIndex]);

                if (visibleRows != 0) {
                    // Scrolls just enough to keep the focus on screen. For example, with
                    // visibleRows 4 and scrollOffset 0, moving to row 4 gives scrollOffset 4-4+1 =
                    // 1, and wrapping back to row 0 takes the else branch and sets scrollOffset to
                    // 0.
                    if (focusIndex > scrollOffset + visibleRows - 1) {
                        scrollOffset = focusIndex - visibleRows + 1;
                    } else if (focusIndex < scrollOffset) {
                        scrollOffset = focusIndex;
                    }
                }
            } else if ((keysPressed & 1) != 0) {
                do {
                    // Adding itemCount before the modulo keeps the result non-negative; from row 0
                    // with 6 items this gives (0+6-1)%6 = 5.
                    focusIndex = (focusIndex + itemCount - 1) % itemCount;
                } while (!itemEnabled[focusIndex]);

                if (visibleRows != 0) {
                    if (focusIndex < scrollOffset) {
                        scrollOffset = focusIndex;
                    } else if (focusIndex > scrollOffset + visibleRows - 1) {
                        scrollOffset = focusIndex - visibleRows + 1;
                    }
                }
            }
            
            // Chooses the cheapest repaint that is still correct: a full redraw for the listed
            // screens, the whole list area if the window scrolled, otherwise only the two rows
            // whose highlight changed.
            if (oldFocus != focusIndex) {
                if ((screenState == 5 && menuIndex == 2) ||
                        hasBit(screenState, 4128832)) {
                    needsRedraw = true;
                } else if (oldScroll != scrollOffset) {
                    dirtyMask = Integer.MAX_VALUE;
                    addRect(contentLeft, contentTop, contentWidth, rowHeight * itemCount);
                } else {
                    // Bits are relative to the first visible row. Moving from row 3 to row 4 with
                    // scrollOffset 2 sets bits 1 and 2, so dirtyMask gains 6.
                    dirtyMask |= (1 << (oldFocus - scrollOffset)) | (1 << (focusIndex - scrollOffset));
                }
            }
        }
        long now = System.currentTimeMillis();
        // Caps the elapsed time at 500 ms, so after a two-second stall the game and splash still
        // advance by only 500 ms in one frame.
        final int delta = Math.min((int) (now - lastActionTime), 500);
        
        switch (screenState) {
            case 1:
                // 0xc0010 is the union of the confirm bits 0x40010 and the back bit 0x80000, so
                // either kind of key closes this screen.
                if ((keysPressed & 0xc0010) != 0) {
                    exitGame();
                }
                break;

            case 2:
                advanceSplash(delta);
                
                // Ends the splash when its time runs out or when a confirm or back key is pressed.
                if (splashTime >= splashDuration || (keysPressed & 0xc0010) != 0) {
                    setNextState(3);
                }
                break;

            case 3:
                // Leave the intro on a key press or after three seconds' worth of frames
                if (keysPressed != 0 || actionCount >= 3000 * frameRate / 1000) {
                    setNextState(4);
                }
                break;

            case 4:
                if ((keysPressed & 0x20) != 0) {
                    // Sets the loading flag and forces a paint at once, before the slow image
                    // loading blocks this frame.
                    loading = true;
                    instance.repaint();
                    instance.serviceRepaints();
                    loadMenuImages();
                    setMenuFlags(131074);
                    
                    int index = 0;
                    // The order of the labels below matters, because state 5 and updateSoftKeys
                    // find each page by comparing its label. The store entry exists only in trial
                    // mode, so menuCount ends up as 7 or 8.
                    final String[] temp = new String[menuCount + 4];
                    temp[index++] = getString(56);
                    temp[index++] = getString(55);
                    temp[index++] = getString(58);
                    temp[index++] = getString(57);
                    temp[index++] = getString(59);
                    if (trialMode) {
                        temp[index++] = storeLabel;
                    }
                    temp[index++] = getString(60);
                    temp[index++] = getString(61);
                    menuCount = index;
                    
                    menuLabels = new String[menuCount];
                    System.arraycopy(temp, 0, menuLabels, 0, index);
                    setNextState(5);
                }
                break;

            case 5:
                // The back key on the main menu opens the quit confirmation (state 25).
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(25);
                } else if ((keysPressed & 0x40010) != 0) {
                    // Confirm is handled by the page currently shown, which is found by its label
                    // text rather than by its index.
                    if (menuLabels[menuIndex].equals(getString(56))) {
                        switch (focusIndex) {
                            case 0:
                                setNextState(10);
                                break;
                            case 1:
                                // Row 1 asks before overwriting an existing saved game (state 8);
                                // with no save, it clears the saved data and goes straight to
                                // difficulty selection.
                                if (hasSavedGame) {
                                    setNextState(8);
                                } else {
                                    resetSettings();
                                    setNextState(10);
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (menuLabels[menuIndex].equals(getString(55))) {
                        if ((keysPressed & 0x80000) != 0) {
                            setNextState(25);
                        } else {
                            handleMenuSelect();
                        }
                        
                    } else if (menuLabels[menuIndex].equals(getString(57))) {
                        selectRow();
                    } else if (menuLabels[menuIndex].equals(storeLabel)) {
                        if ((keysPressed & 0x80000) != 0) {
                            setNextState(25);
                        } else {
                            openStoreUrl();
                        }
                        
                    }
                } else if ((keysPressed & 8) != 0) {
                    // Left and right keys cycle between the top-level pages with wrap-around,
                    // reset the focus, and rebuild the list and soft keys for the new page.
                    menuIndex = (menuIndex + 1) % menuCount;
                    focusIndex = 0;
                    updateSoftKeys();
                    rebuildMenu();
                    needsRedraw = true;
                } else if ((keysPressed & 4) != 0) {
                    // For example, from page 0 of 7, (0+7-1)%7 gives page 6.
                    menuIndex = (menuIndex + menuCount - 1) % menuCount;
                    focusIndex = 0;
                    updateSoftKeys();
                    rebuildMenu();
                    needsRedraw = true;
                }
                break;

            case 6:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Confirming replaces currentLevel with the chosen entry before returning to
                    // the previous screen.
                    currentLevel = pickLevel();
                    restoreCursor();
                }
                break;

            case 7:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                    break;
                }
                if ((keysPressed & 0x40010) != 0) {
                    // The focused row index is kept as the choice. The last row overrides it with
                    // 10 and applies the edited stats.
                    savedChoice = focusIndex;
                    if (focusIndex == itemCount - 1) { // last row holds the editable values
                        savedChoice = 10;
                        statA = editStatA;
                        statB = editStatB;
                        statC = editStatC;
                        statD = editStatD;
                        // Coming from the main menu (state 5) only changes the live stats; from
                        // anywhere else the stats are also copied into the saved slots and written
                        // to record 3.
                        if (previousState != 5) {
                            savedStatA = statA;
                            savedStatB = statB;
                            savedStatC = statC;
                            savedStatD = statD;
                        }
                    }

                    if (previousState != 5) {
                        saveSettings(true);
                    }
                    restoreCursor();
                    break;
                }
                // Left and right move between rows only while no stat is selected, so on the last
                // row with a stat chosen they adjust that stat instead.
                if (focusIndex < itemCount - 1 || colorIndex == 0) {
                    if ((keysPressed & 4) != 0) {
                        focusIndex = (focusIndex + itemCount - 1) % itemCount;
                        needsRedraw = true;
                    } else if ((keysPressed & 8) != 0) {
                        focusIndex = (focusIndex + 1) % itemCount;
                        needsRedraw = true;
                    }
                }

                if (focusIndex == itemCount - 1) {
                    if ((keysPressed & 1) != 0) {
                        // Up and down cycle colorIndex through 0 to 4; adding 4 is a decrement
                        // modulo 5, so 0 goes to 4.
                        colorIndex = (colorIndex + 4) % 5;
                        needsRedraw = true;
                    } else if ((keysPressed & 2) != 0) {
                        colorIndex = (colorIndex + 1) % 5;
                        needsRedraw = true;
                    } else if (colorIndex > 0) {
                        // Uses keysHeld, so a value keeps changing every frame while the key stays
                        // down. Decreases stop at 0.
                        if ((keysHeld & 4) != 0) {
                            switch (colorIndex) {
                                case 1:
                                    editStatA = Math.max(0, editStatA - 1);
                                    break;
                                case 2:
                                    editStatB = Math.max(0, editStatB - 1);
                                    break;
                                case 3:
                                    editStatC = Math.max(0, editStatC - 1);
                                    break;
                                case 4:
                                    editStatD = Math.max(0, editStatD - 1);
                                    break;
                            }

                            needsRedraw = true;
                        } else if ((keysHeld & 8) != 0 && getRemainingBudget() > 0) {
                            switch (colorIndex) {
                                case 1:
                                    editStatA = Math.min(132, editStatA + 1);
                                    break;
                                case 2:
                                    editStatB = Math.min(100, editStatB + 1);
                                    break;
                                case 3:
                                    editStatC = Math.min(65, editStatC + 1);
                                    break;
                                case 4:
                                    editStatD = Math.min(33, editStatD + 1);
                                    break;
                            }
                            needsRedraw = true;
                        }
                    }
                }
                break;

            case 8:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    // The overwrite was confirmed, so the saved data is cleared and stored with
                    // its flag false, which leaves no saved game.
                    resetSettings();
                    saveSettings(false);
                    setNextState(10);
                }
                break;

            case 9:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(10);
                } else {
                    handleMenuSelect();
                }
                break;

            case 10:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(5);
                } else if ((keysPressed & 0x40010) != 0) {
                    // The focused row becomes the difficulty, which enterResults turns into a
                    // starting level.
                    difficultyLevel = focusIndex;
                    enterResults();
                }
                break;

            case 11:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(16);
                    break;
                }
                
                // Trial version: the time limit starts counting after the first levels
                if (trialMode && trialTimeLimit != 0 && currentLevel > 2) {
                    final long nowMs = System.currentTimeMillis();
                    if (trialStartTime == 0L) {
                        trialStartTime = nowMs;
                    } else if (nowMs - trialStartTime > trialTimeLimit) {
                        trialExpired = true;
                    }
                }

                // The move to the purchase prompt (28) is only recorded, so update still runs for
                // this frame.
                if (trialExpired) {
                    setNextState(28);
                }
                update(delta);
                break;

            case 12:
                if ((keysPressed & 0x80000) != 0) {
                    // Back returns to whichever menu started the game, as recorded by
                    // handleMenuSelect in fromPause.
                    setNextState(fromPause ? 9 : 5);
                } else if ((keysPressed & 0x40010) != 0) {
                    resetPlayer();
                    // Going through the screen shown as state 13 happens only when started from
                    // the pause menu and past level 2.
                    if (fromPause && currentLevel > 2) {
                        setNextState(13);
                    } else {
                        setNextState(11);
                    }
                }
                break;

            case 13:
            case 14:
                if ((keysPressed & 0x80000) != 0) {
                    // Backing out of state 14 undoes the currentLevel increment made by the
                    // Continue action in states 23 and 24.
                    if (screenState == 14) {
                        currentLevel--;
                        resetPlayer();
                    }
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    setNextState(11);
                }
                break;

            case 15:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                }
                break;

            case 16:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(11);
                } else if ((keysPressed & 0x40010) != 0) {
                    // Maps pause-menu rows 0 to 5 to resume (11) or to states 19, 18, 17, 21 and
                    // 20; other rows do nothing.
                    switch (focusIndex) {
                        case 0:
                            setNextState(11);
                            break;
                        case 1:
                            setNextState(19);
                            break;
                        case 2:
                            setNextState(18);
                            break;
                        case 3:
                            setNextState(17);
                            break;
                        case 4:
                            setNextState(21);
                            break;
                        case 5:
                            setNextState(20);
                            break;
                    }
                }
                break;

            case 17:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    selectRow();
                }
                break;

            case 18:
            case 21:
                if ((keysPressed & 0xc0010) != 0) {
                    restoreCursor();
                }
                break;

            case 19:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 is the "yes" choice. The restarting flag is set only for the duration
                    // of resetPlayer.
                    if (focusIndex == 1) {
                        restarting = true;
                        resetPlayer();
                        restarting = false;
                        setNextState(11);
                    } else {
                        restoreCursor();
                    }
                }
                break;

            case 20:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 saves the game with its flag set to true before returning to the main
                    // menu; any other row just goes back.
                    if (focusIndex == 1) {
                        saveSettings(true);
                        setNextState(5);
                    } else {
                        restoreCursor();
                    }
                }
                break;

            case 22:
                if ((keysPressed & 0x40010) != 0) {
                    // Confirm records level stats when the current entry's draw type is 7, and
                    // otherwise resumes play.
                    if (drawTypes[currentIndex] == 7) {
                        recordLevelStats(true);
                    } else {
                        setNextState(11);
                    }
                }
                break;

            case 23:
            case 24:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(5);
                } else if ((keysPressed & 0x40010) != 0) {
                    if (focusIndex == continueIndex) {
                        currentLevel++;

                        // In trial mode, reaching the last allowed level marks the trial expired.
                        // With maxLevel 5, advancing to level 5 gives 5+1 > 5, and state 11 then
                        // moves to state 28 on its next frame.
                        if (trialMode && currentLevel + 1 > maxLevel) {
                            trialExpired = true;
                        }
                        resetPlayer();
                        if (fromPause && currentLevel > 2) {
                            setNextState(14);
                        } else {
                            setNextState(11);
                        }
                    } else if (focusIndex == retryIndex) {
                        resetPlayer();
                        if (fromPause && currentLevel > 2) {
                            setNextState(13);
                        } else {
                            setNextState(11);
                        }
                    } else if (focusIndex == exitIndex) {
                        setNextState(5);
                    } else if (focusIndex == helpIndex) {
                        setNextState(15);
                    } else if (focusIndex == loadIndex) {
                        setNextState(7);
                    }
                }
                break;

            case 25:
                if ((keysPressed & 0x80000) != 0) {
                    restoreCursor();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 confirms quitting (26); row 0 returns to the main menu.
                    setNextState(focusIndex == 1 ? 26 : 5);
                }
                break;

            case 26:
                exitGame();
                break;

            case 27:
                if ((keysPressed & 3) != 0) {
                    // Toggles between two rows, 0 and 1. Confirming enables sound only when row 1
                    // is focused, then starts the splash.
                    focusIndex = 1 - focusIndex;
                    needsRedraw = true;
                } else if ((keysPressed & 0x40010) != 0) {
                    soundEnabled = focusIndex == 1;
                    setNextState(2);
                } else if ((keysPressed & 0x80000) != 0) {
                    setNextState(26);
                }
                break;

            case 28:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(5);
                } else if ((keysPressed & 0x40010) != 0) {
                    // The MIDlet is destroyed whether or not the platform request succeeds.
                    try {
                        ((MIDlet) midlet).platformRequest(storeUrl);
                        ((MIDlet) midlet).notifyDestroyed();
                    } catch (Exception e) {
                        ((MIDlet) midlet).notifyDestroyed();
                    }
                }
                break;

            default:
                break;
        }

        // Recorded last, so the next frame's delta covers exactly the time between the two calls.
        lastActionTime = now;
    }

    /**
     * Maps the chosen difficulty to a starting level (0 → level 0, 1 → level 10, 2 → level 21; any
     * other value keeps 0). It then loads the saved stats as the live stats and opens the pre-game
     * menu (state 9).
     */
    public static final void enterResults() {
        currentLevel = 0;
        switch (difficultyLevel) {
            case 1:
                currentLevel = 10;
                break;
            case 2:
                currentLevel = 21;
                break;
        }

        statA = savedStatA;
        statB = savedStatB;
        statC = savedStatC;
        statD = savedStatD;

        setNextState(9);
    }

    /**
     * Only row 0 acts: it opens storeUrl through the platform and then closes the MIDlet, whether
     * or not the request throws.
     */
    public static final void openStoreUrl() {
        switch (focusIndex) {
            case 0: {
                try {
                    ((MIDlet) midlet).platformRequest(storeUrl);
                    ((MIDlet) midlet).notifyDestroyed();
                } catch (Exception e) {
                    ((MIDlet) midlet).notifyDestroyed();
                }
                break;
            }
        }
    }

    /**
     * Applies a settings row. Row 0 toggles sound and rebuilds the list so its label changes. For
     * any row, the row is marked for redraw and record 2 is rewritten.
     */
    public static final void selectRow() {
        switch (focusIndex) {
            case 0: { // switch sound
                toggleSound();
                rebuildMenu();

                break;
            }
        }
        // This bit uses focusIndex directly, unlike processInput, which subtracts scrollOffset.
        dirtyMask |= (1 << focusIndex);
        addRect(contentLeft, contentTop + focusIndex * rowHeight, contentWidth, rowHeight);

        saveStats();
    }

    /**
     * Shared by the main-menu page and the pre-game menu (state 9). Only a confirm key acts, and
     * rows 0 to 2 open new game, level select and stat editing.
     */
    public static final void handleMenuSelect() {
        if ((keysPressed & 0x40010) != 0) {
            // Records where the menu was opened from, so later screens know whether back leads to
            // state 9 or state 5.
            fromPause = (screenState == 9);

            switch (focusIndex) {
                case 0:
                    setNextState(12);
                    break;
                case 1:
                    setNextState(6);
                    break;
                case 2:
                    setNextState(7);
                    break;
            }
        }
    }

    /**
     * Moves scrollPosition by one step per press within 0..scrollLimit. It only flags a change and
     * adds a dirty rectangle when the value actually moved.
     */
    public static final void updateCursor() {
        final int prevC = scrollPosition;
        if ((keysPressed & 1) != 0 && scrollPosition > 0) {
            scrollPosition--;
        } else if ((keysPressed & 2) != 0 && scrollPosition < scrollLimit) {
            scrollPosition++;
        }

        if (prevC != scrollPosition) {
            cursorChanged = true;
            // The rectangle spans two bars plus 10 pixels of spacing; with barWidth 20 it is 50
            // pixels wide.
            addRect(clipOffsetX, clipOffsetY, barWidth + barWidth + 4 + 6, barHeight);
        }
    }

    /**
     * One frame of the game loop. Input is processed, then the one-shot key bits are cleared, the
     * screen is repainted, and any pending screen change is applied last, so a transition never
     * takes effect in the middle of processInput.
     */
    public static final void tick() {
        try {
            updateCursor();
            processInput();

            actionCount++;
            resetFrame();
            // Clearing here makes each press act for one frame only; keysHeld is left alone so
            // held keys keep repeating.
            keysPressed = 0;
            keysTyped = 0;
        } catch (Exception e) {
            // a failed frame is skipped
        }
        // The repaint and the state change run even when the frame threw, so the loop keeps going.
        instance.repaint();
        if (pendingState != -1) {
            enterNextScreen();
        }
    }

    /**
     * Checks that record 1 holds the format byte 9. If it does, record 3 (saved game) and record 2
     * (stats) are loaded; otherwise the store is deleted, stats go back to defaults and only the
     * format byte is written.
     */
    public static final void loadRecords() {
        int recordId = -1;
        try {
            DataInputStream dis;
            if ((dis = openRecordInput("s.dat", 1)) != null) {
                recordId = dis.readUnsignedByte();
                dis.close();
            }
        } catch (Exception e) {
            // ignore error
        }

        // A missing or unreadable record leaves recordId at -1, which is handled the same as a
        // format mismatch.
        if (recordId == 9) {
            loadSettings();
            loadStats();
        } else {
            deleteRecord("s.dat");
            resetStats();

            try {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(baos);

                dos.writeByte(9);
                saveRecord("s.dat", 1, baos.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Defaults are applied first, so a missing record or a failed read leaves every field reset
     * and hasSavedGame false. hasSavedGame becomes true only after the whole saved block has been
     * read.
     */
    public static final void loadSettings() {
        resetSettings();
        try {
            DataInputStream dis;
            if ((dis = openRecordInput("s.dat", 3)) != null) {
                boolean saved = dis.readBoolean();
                if (saved) {
                    // Field order must match saveSettings exactly, including the stat order C, B,
                    // A, D.
                    savedMode = dis.readByte();
                    savedLives = dis.readByte();
                    savedStage = dis.readByte();
                    savedScore = dis.readInt();
                    savedStatC = dis.readInt();
                    savedStatB = dis.readInt();
                    savedStatA = dis.readInt();
                    savedStatD = dis.readInt();
                    savedChoice = dis.readByte();
                    savedPhase = dis.readByte();
                    savedStep = dis.readByte();
                    for (int i = 0; i < 33; i++) {
                        savedValues[i] = dis.readInt();
                        savedFlags[i] = dis.readBoolean();
                    }
                    hasSavedGame = true;
                }
                dis.close();
            }
        } catch (Exception e) {
            resetSettings();
        }
    }

    /**
     * Clears every saved-game field and, unlike loadSettings, also resets currentLevel. savedFlags
     * default to true and savedValues to 0.
     */
    public static final void resetSettings() {
        hasSavedGame = false;
        currentLevel = 0;
        savedMode = 0;
        savedLives = 0;
        savedStage = 0;
        savedScore = 0;
        savedChoice = 0;
        savedPhase = 0;
        savedStep = 0;
        savedStatA = 0;
        savedStatB = 0;
        savedStatC = 0;
        savedStatD = 0;
        
        for (int i = 0; i < 33; i++) {
            savedValues[i] = 0;
            savedFlags[i] = true;
        }
    }

    /**
     * Writes the saved-game record 3 and stores the argument as its leading "has save" flag. The
     * layout is 1 boolean, 3 bytes, 5 ints, 3 bytes and 33 int-boolean pairs, which is
     * 1+3+20+3+165 = 192 bytes.
     */
    public static final void saveSettings(boolean bool) {
        // Cleared first, so hasSavedGame stays false if any write or saveRecord call throws; it
        // takes the argument only after a successful save.
        hasSavedGame = false;
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(bool);
            // writeByte keeps only the low 8 bits, and readByte in loadSettings gives them back
            // signed, so values outside -128..127 do not survive a save and load.
            dos.writeByte(savedMode);
            dos.writeByte(savedLives);
            dos.writeByte(savedStage);
            dos.writeInt(savedScore);
            dos.writeInt(savedStatC);
            dos.writeInt(savedStatB);
            dos.writeInt(savedStatA);
            dos.writeInt(savedStatD);
            dos.writeByte(savedChoice);
            dos.writeByte(savedPhase);
            dos.writeByte(savedStep);

            for (int i = 0; i < 33; i++) {
                dos.writeInt(savedValues[i]);
                dos.writeBoolean(savedFlags[i]);
            }

            saveRecord("s.dat", 3, baos.toByteArray());
            hasSavedGame = bool;
        } catch (Exception ex) {
        }
    }

    /**
     * Applies the default level unlocks and zeroes all 33 entries of each per-level statistics
     * table.
     */
    public static final void resetStats() {
        unlockedLevels = 5;
        unlockedTier = 1;
        if (allUnlocked) {
            unlockedLevels = 33;
            unlockedTier = 10;
        }
        for (int i = 0; i < 33; i++) {
            defaultStats[i] = 0;
            bestScores[i] = 0;
            bestTimes[i] = 0;
        }
    }

    /**
     * Reads record 2: two signed bytes, then 33 triples of ints, which is 2+396 = 398 bytes.
     * Defaults are applied first and again if the read throws.
     */
    public static final void loadStats() {
        resetStats();
        try {
            DataInputStream dis;
            if ((dis = openRecordInput("s.dat", 2)) != null) {
                unlockedLevels = dis.readByte();
                unlockedTier = dis.readByte();
                for (int i = 0; i < 33; i++) {
                    // The order defaultStats, bestScores, bestTimes must match saveStats.
                    defaultStats[i] = dis.readInt();
                    bestScores[i] = dis.readInt();
                    bestTimes[i] = dis.readInt();
                }
                dis.close();
            }
        } catch (Exception e) {
            resetStats();
        }
    }

    /**
     * Serializes the unlock progress and all three per-level tables to record 2. Any exception is
     * swallowed, so a failed save leaves the old record as it was.
     */
    public static final void saveStats() {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(unlockedLevels);
            dos.writeByte(unlockedTier);
            for (int i = 0; i < 33; i++) {
                dos.writeInt(defaultStats[i]);
                dos.writeInt(bestScores[i]);
                dos.writeInt(bestTimes[i]);
            }

            saveRecord("s.dat", 2, baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Only records the request; tick applies it through enterNextScreen after the frame, and a
     * later call in the same frame replaces an earlier one.
     */
    public static final void setNextState(int nextState) {
        pendingState = nextState;
    }

    /**
     * Clears both soft keys first, so states with no case below, such as the splash and intro
     * screens, show no commands.
     */
    public static final void updateSoftKeys() {
        setCommands(null, null);

        switch (screenState) {
            case 5: {
                // On the main menu, the commands depend on the page label. Pages 58 to 61 have
                // nothing to select and offer only exit.
                if (menuLabels[menuIndex].equals(getString(56))) {
                    setCommands(selectCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(55))) {
                    setCommands(selectCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(57))) {
                    setCommands(changeCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(58))
                        || menuLabels[menuIndex].equals(getString(59))
                        || menuLabels[menuIndex].equals(getString(60))
                        || menuLabels[menuIndex].equals(getString(61))) {
                    setCommands(null, exitCommand);
                } else if (menuLabels[menuIndex].equals(storeLabel)) {
                    setCommands(selectCommand, exitCommand);
                }
                break;
            }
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
            case 27: {
                setCommands(selectCommand, backCommand);
                break;
            }

            case 8:
            // Both states are yes/no prompts: overwriting the saved game (8) and the trial store
            // request (28).
            case 28: {
                setCommands(yesCommand, noCommand);
                break;
            }

            case 11: {
                // Only the right soft key is set during play, and it carries the pause command.
                setCommands(null, pauseCommand);
                break;
            }

            case 15: {
                setCommands(null, backCommand);
                break;
            }

            case 17: {
                setCommands(changeCommand, backCommand);
                break;
            }

            case 22: {
                // No back command here, because this screen can only be left by confirming.
                setCommands(selectCommand, null);
                break;
            }

            case 23:
            case 24: {
                setCommands(selectCommand, menuCommand);
                break;
            }
        }
    }
}
