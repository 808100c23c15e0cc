/*
 * Runs the menus and race flow as a state machine driven by integer state codes. runFrame is
 * called once per frame: scrollText and updateState act on the input bits gathered in inputMask,
 * the bits are then cleared, and a repaint is requested. State changes are never made directly.
 * setPendingState stores a target, and enterPendingState, run at the end of the frame, records the
 * previous state and selection, refreshes the soft keys, refills the shared menu arrays through
 * buildMenu and runs any per-state setup. updateState's list navigation reads those arrays, and
 * saving and loading are handed to GameWorld.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class GameController
{

	/**
	 * Prepares the GameWorld buffers and loads stored records, then zeroes the four stats and the
	 * saved choice. The zeroing comes after the load, so these five values start at zero whatever
	 * the records hold.
	 */
	public static final void startNewSession()
	{
		GameWorld.allocateRects(10, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameWorld.allocateActors();
		initStorage();

		GameWorld.statA = 0;
		GameWorld.statB = 0;
		GameWorld.statC = 0;
		GameWorld.statD = 0;
		GameWorld.savedChoice = 0;
	}

	/**
	 * Starts at 7, but state 4 overwrites it with the number of rows actually filled, which
	 * depends on demo mode. menuRow wraps with this value.
	 */
	public static int menuCount = 7;
	public static int continueIndex;
	public static int retryIndex;
	public static int upgradeIndex;
	public static int goalsIndex;
	public static int backIndex;
	public static boolean soundEnabled;
	public static String titleText;
	public static String[] menuItems;
	/**
	 * Both arrays have 33 slots, one per level. buildMenu sets itemCount to the run of non-null
	 * labels starting at index 0, so a null label ends the list even when later slots are filled.
	 */
	public static String[] menuLabels = new String[33];
	public static boolean[] menuEnabled = new boolean[33];
	public static int itemCount;
	/**
	 * Number of enabled entries before the first disabled one; it is recomputed at the end of
	 * buildMenu.
	 */
	public static int leadingEnabledCount;
	public static int selectedIndex;
	/**
	 * Selection to apply on the next buildMenu, which consumes it and resets it to 0.
	 * returnToPrevious sets it to restore the cursor.
	 */
	public static int pendingSelection = 0;
	public static int sliderIndex;
	public static int scrollOffset;
	public static int visibleRows;
	public static int menuRow = 0;
	public static String errorMessage;
	public static StringBuffer textBuffer = new StringBuffer();
	public static String messageText = "";
	public static boolean centerText;
	public static int panelWidth;
	public static int panelHeight;
	public static int textTopOffset;
	public static int linePadding;
	public static int visibleLineCount;
	public static BitmapFont primaryFont;
	public static BitmapFont activeFont;

	public static int textScrollPage;
	public static int maxTextScrollPage;
	public static String wrappedText;

	/**
	 * Input bits for the current frame. runFrame clears them after updateState, so each press is
	 * handled once; heldKeys is read separately for adjustments that repeat while a key stays
	 * down.
	 */
	public static int inputMask;
	public static int heldKeys;
	public static int pendingInput;
	public static boolean loading = false;

	public static int currentState = 0;
	/**
	 * A value of -1 means no transition is queued.
	 */
	public static int pendingState = -1;
	public static int previousState;
	public static int previousSelection;
	public static long lastTickTime;
	public static int frameTicks;
	public static int finishPlace;
	public static int elapsedSeconds;
	public static int score;
	public static int goalPointsGained;
	public static int levelGoalMask;
	public static int goalsMetMask;
	public static int speedPoints;
	public static int accelPoints;
	public static int skillPoints;
	public static int skillBonusPoints;
	public static boolean newTierUnlocked;
	public static boolean restartingRace = false;

	/**
	 * Generic list navigation runs first for any state with items, except state 7, which moves its
	 * own cursor. The switch then handles the current state's input. lastTickTime is written last,
	 * so the next frame's delta is measured from this call.
	 */
	public static final void updateState()
	{
		if (itemCount > 0 && currentState != 7)
		{
			int oldSelected = selectedIndex;
			int oldScroll = scrollOffset;

			if ((inputMask & 2) != 0)
			{
				// Steps forward with wrap-around and skips disabled entries, so at least one entry
				// must be enabled for the loop to stop. Example: 3 items, selection 2, entry 0
				// disabled: the selection goes to 0, is skipped, and lands on 1.
				do{
					selectedIndex = (selectedIndex + 1) % itemCount;
				}
				while (!menuEnabled[selectedIndex]);

				// Keeps the selection inside a window of visibleRows rows; zero means the list
				// does not scroll. Example: 4 visible rows at offset 0, selection moves to 5: the
				// offset becomes 5-4+1 = 2, showing rows 2 to 5. Wrapping back to 0 takes the else
				// branch.
				if (visibleRows != 0)
					if (selectedIndex > scrollOffset + visibleRows - 1)
						scrollOffset = selectedIndex - visibleRows + 1;
					else if (selectedIndex < scrollOffset)
						scrollOffset = selectedIndex;
			}
			else if ((inputMask & 1) != 0)
			{
				// Adding itemCount before the modulo keeps the index non-negative when stepping
				// back from 0. With 5 items, (0+5-1)%5 = 4.
				do
					selectedIndex = (selectedIndex + itemCount - 1) % itemCount;

				while (!menuEnabled[selectedIndex]);
				if (visibleRows != 0)
					if (selectedIndex < scrollOffset)
						scrollOffset = selectedIndex;
					else if (selectedIndex > scrollOffset + visibleRows - 1)
						scrollOffset = selectedIndex - visibleRows + 1;
			}
			// Chooses how much to repaint. States flagged by GameWorld.hasBit, and row 2 of state
			// 5, get a full redraw. If the window scrolled, the whole list area is marked.
			// Otherwise only the two rows whose highlight changed are marked. Example: offset 2,
			// old selection 3, new selection 4 sets bits 1 and 2 of dirtyRowMask.
			if (oldSelected != selectedIndex)
			{
				if (currentState == 5 && menuRow == 2 || GameWorld.hasBit(currentState, 4128832))
					GameCanvas.redraw = true;
				else if (oldScroll != scrollOffset)
				{
					GameCanvas.dirtyRowMask = Integer.MAX_VALUE;
					GameWorld.addRect(GameCanvas.listClipX, GameCanvas.menuY, GameCanvas.listClipWidth, GameCanvas.lineHeight * itemCount);
				}
				else
					GameCanvas.dirtyRowMask |= (1 << oldSelected - scrollOffset) | (1 << (selectedIndex - scrollOffset));
			}
		}
		long currentTime = System.currentTimeMillis();
		// The frame delta is capped at 500 ms, so one long pause feeds at most half a second into
		// the splash and game updates.
		int frameMs = Math.min((int) (currentTime - lastTickTime), 500);


		switch (currentState) {
			// Menu rows are identified by comparing the row's label with GameWorld strings, so
			// these checks only match while menuItems is built from the same getString calls, as
			// state 4 does.
			case 5:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(25);
				}
				else if ((inputMask & 0x40010) != 0)
				{
					if (menuItems[menuRow].equals(GameWorld.getString(56)))
					{
						// Index 0 is enabled only when a save exists (see buildMenu) and goes on
						// to state 10. Index 1 starts over: it asks for confirmation in state 8
						// when a save would be lost, and otherwise clears the save data and goes
						// straight to state 10.
						switch (selectedIndex) {
							case 0:
								setPendingState(10);
								break;

							case 1:
								if (GameWorld.hasSavedGame)
								{
									setPendingState(8);
									break;
								}

								resetSaveData();
								setPendingState(10);
								break;
						}
					}
					else if (menuItems[menuRow].equals(GameWorld.getString(55)))
					{
						if ((inputMask & 0x80000) != 0)
							setPendingState(25);
						else
							openMenuItem();
					}
					else if (menuItems[menuRow].equals(GameWorld.getString(57)))
						chooseSoundOption();
					else if (menuItems[menuRow].equals(GameWorld.storeLabel))
						if ((inputMask & 0x80000) != 0)
							setPendingState(25);
						else
							quitGame();
				}
				else if ((inputMask & 8) != 0)
				{
					// The side bits move between menu rows, wrapping with menuCount. The selection
					// resets to 0 and the soft keys and labels are rebuilt, because each row shows
					// different content.
					menuRow = (menuRow + 1) % menuCount;
					selectedIndex = 0;
					updateSoftKeys();
					buildMenu();
					GameCanvas.redraw = true;
				}
				else if ((inputMask & 4) != 0)
				{
					menuRow = (menuRow + menuCount - 1) % menuCount;
					selectedIndex = 0;
					updateSoftKeys();
					buildMenu();
					GameCanvas.redraw = true;
				}
				break;

			case 27:
				if ((inputMask & 3) != 0)
				{
					// A two-item toggle: 1 minus the index flips it between 0 and 1.
					selectedIndex = 1 - selectedIndex;
					GameCanvas.redraw = true;
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					// Confirming item 1 turns sound on and any other item turns it off; the flow
					// then goes on to state 2.
					soundEnabled = selectedIndex == 1;
					setPendingState(2);
					break;
				}
				if ((inputMask & 0x80000) != 0)
					setPendingState(26);
				break;

			case 26:
				GameWorld.exitApp();
				break;

			case 9:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(10);
					break;
				}

				openMenuItem();
				break;

			case 2:
				GameWorld.advanceSplash(frameMs);

				// Leaves once the banner time has run out, or as soon as any of the bits in
				// 0xc0010 is set.
				if (GameWorld.bannerTime >= GameWorld.bannerDuration || (inputMask & 0xc0010) != 0)
					setPendingState(3);
				break;

			case 3:
				// Waits for any input or for three seconds' worth of frames. At a frameRate of 20
				// the threshold is 3000*20/1000 = 60 ticks; frameTicks is reset on each state
				// entry.
				if (inputMask != 0 || frameTicks >= (3000 * GameWorld.frameRate) / 1000)
					setPendingState(4);
				break;

			case 4:
				if ((inputMask & 0x20) != 0)
				{
					// Sets loading and forces a synchronous repaint, so that frame is painted
					// before loadImages runs on this same call.
					loading = true;

					GameCanvas.instance.repaint();
					GameCanvas.instance.serviceRepaints();

					GameCanvas.loadImages();
					GameWorld.queueAction(131074);

					// The array is built with spare room and then trimmed to the rows actually
					// filled. The storeLabel row is added only in demo mode, so menuCount becomes
					// 7 or 8.
					menuItems = new String[menuCount + 4];
					int i = 0;
					menuItems[i++] = GameWorld.getString(56);
					menuItems[i++] = GameWorld.getString(55);
					menuItems[i++] = GameWorld.getString(58);
					menuItems[i++] = GameWorld.getString(57);
					menuItems[i++] = GameWorld.getString(59);
					if (GameWorld.demoMode)
						menuItems[i++] = GameWorld.storeLabel;
					menuItems[i++] = GameWorld.getString(60);
					menuItems[i++] = GameWorld.getString(61);

					// Copies the filled rows into an array of length i and stores i in menuCount
					// within the same expression.
					String atmp[];
					(atmp = new String[menuCount = i])[0] = menuItems[0];
					System.arraycopy(menuItems, 1, atmp, 1, i - 1);
					menuItems = atmp;
					setPendingState(5);
				}
				break;

			case 6:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					// getSelectedSlot turns the list index into a level number, adding the group
					// offset when the list came from state 9.
					GameWorld.currentLevel = getSelectedSlot();
					returnToPrevious();
				}
				break;

			// The generic navigation at the top skips this state, so it moves its own cursor. The
			// side bits change rows, except on the last row while a slider is active. On the last
			// row the vertical bits choose one of five slider positions, and held keys change the
			// chosen stat by one point each frame.
			case 7:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
				{
					// Picking the last row stores the edited points as the stats and sets
					// savedChoice to 10; any other row stores its own index. When the screen was
					// not opened from state 5, the stats are also copied to the saved stats (last
					// row only) and progress is written.
					GameWorld.savedChoice = selectedIndex;
					if (selectedIndex == itemCount - 1)
					{
						GameWorld.savedChoice = 10;
						GameWorld.statA = speedPoints;
						GameWorld.statB = accelPoints;
						GameWorld.statC = skillPoints;
						GameWorld.statD = skillBonusPoints;
						if (previousState != 5)
						{
							GameWorld.savedStatA = GameWorld.statA;
							GameWorld.savedStatB = GameWorld.statB;
							GameWorld.savedStatC = GameWorld.statC;
							GameWorld.savedStatD = GameWorld.statD;
						}
					}
					if (previousState != 5)
						saveProgress(true);
					returnToPrevious();
				}
				else
				{
					if (selectedIndex < itemCount - 1 || sliderIndex == 0)
						if ((inputMask & 4) != 0)
						{
							selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
							GameCanvas.redraw = true;
						}
						else if ((inputMask & 8) != 0)
						{
							selectedIndex = (selectedIndex + 1) % itemCount;
							GameCanvas.redraw = true;
						}
					if (selectedIndex == itemCount - 1)
						if ((inputMask & 1) != 0)
						{
							// (sliderIndex+4)%5 steps back with wrap-around, so 0 becomes 4.
							// Position 0 means no stat is being adjusted.
							sliderIndex = (sliderIndex + 4) % 5;
							GameCanvas.redraw = true;
						}
						else if ((inputMask & 2) != 0)
						{
							sliderIndex = (sliderIndex + 1) % 5;
							GameCanvas.redraw = true;
						}
						else if (sliderIndex > 0)
							if ((heldKeys & 4) != 0)
							{
								// Decrements are floored at 0 and need no free points.
								switch (sliderIndex) {
									case 1:
										speedPoints = Math.max(0, speedPoints - 1);
										break;

									case 2:
										accelPoints = Math.max(0, accelPoints - 1);
										break;

									case 3:
										skillPoints = Math.max(0, skillPoints - 1);
										break;

									case 4:
										skillBonusPoints = Math.max(0, skillBonusPoints - 1);
										break;
								}
								GameCanvas.redraw = true;
							}
							else if ((heldKeys & 8) != 0 && remainingPoints() > 0)
							{
								// Increments happen only while remainingPoints is positive. The
								// caps of 132, 100, 65 and 33 match the divisors in the ForPoints
								// formulas, so a full stat reaches that formula's top value: 400,
								// 550, 100 and 100.
								switch (sliderIndex) {
									case 1:
										speedPoints = Math.min(132, speedPoints + 1);
										break;

									case 2:
										accelPoints = Math.min(100, accelPoints + 1);
										break;

									case 3:
										skillPoints = Math.min(65, skillPoints + 1);
										break;

									case 4:
										skillBonusPoints = Math.min(33, skillBonusPoints + 1);
										break;
								}
								GameCanvas.redraw = true;
							}
				}
				break;

			case 8:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
				{
					// Clears the save fields in memory, writes them with complete set to false,
					// then goes on to state 10.
					resetSaveData();
					saveProgress(false);
					setPendingState(10);
				}
				break;

			case 10:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(5);
				}
				else if ((inputMask & 0x40010) != 0)
				{
					// The index of the three entries in state 10 becomes difficultyLevel, and
					// applySelection maps it to a starting level.
					GameWorld.difficultyLevel = selectedIndex;
					applySelection();
				}
				break;

			case 11:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(16);
					break;
				}

				// In demo mode with a limit set, trial timing starts on the first play frame past
				// level 2 and sets trialExpired once trialTimeLimit milliseconds have passed. An
				// expired trial queues state 28, but this frame's GameWorld.update still runs.
				if (GameWorld.demoMode && GameWorld.trialTimeLimit != 0 && GameWorld.currentLevel > 2)
				{
					long t = System.currentTimeMillis();
					if (GameWorld.trialStartTime == 0L)
						GameWorld.trialStartTime = t;
					else if (t - GameWorld.trialStartTime > GameWorld.trialTimeLimit)
						GameWorld.trialExpired = true;
				}

				if (GameWorld.trialExpired)
					setPendingState(28);

				GameWorld.update(frameMs);
				break;

			case 12:
				if ((inputMask & 0x80000) != 0)
					setPendingState(GameWorld.checkUnlocks ? 9 : 5);
				else if ((inputMask & 0x40010) != 0)
				{
					GameWorld.resetPlayer();
					// Under checkUnlocks, levels above 2 pass through state 13 before play starts
					// in state 11.
					if (GameWorld.checkUnlocks && GameWorld.currentLevel > 2)
						setPendingState(13);
					else
						setPendingState(11);
				}
				break;

			case 13:
			case 14:
				if ((inputMask & 0x80000) != 0)
				{
					// State 14 is only entered from states 23/24 after currentLevel was
					// incremented, so backing out of it undoes that increment and resets the
					// player.
					if (currentState == 14)
					{
						GameWorld.currentLevel--;
						GameWorld.resetPlayer();
					}
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
					setPendingState(11);
				break;

			case 15:
				if ((inputMask & 0x80000) != 0)
					returnToPrevious();
				break;

			case 16:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(11);
					break;
				}
				if ((inputMask & 0x40010) != 0)
				{
					// The six entries map to states in the order buildMenu lists them for state
					// 16: 11, 19, 18, 17, 21 and 20.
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
							break;
					}
				}
				break;

			case 17:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
					chooseSoundOption();
				break;

			case 18:
			case 21:
				if ((inputMask & 0xc0010) != 0)
					returnToPrevious();
				break;

			case 19:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					if (selectedIndex == 1)
					{
						// restartingRace is true only for the duration of the resetPlayer call.
						restartingRace = true;
						GameWorld.resetPlayer();
						restartingRace = false;
						setPendingState(11);
					}
					else
					{
						returnToPrevious();
					}
				}
				break;

			case 20:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					if (selectedIndex == 1)
					{
						// Option 1 writes complete progress and leaves to state 5; option 0 goes
						// back.
						saveProgress(true);
						setPendingState(5);
					}
					else
					{
						returnToPrevious();
					}
				}
				break;

			case 22:
				// When the popup's draw type is 7, recordLevelStats is called instead of resuming
				// play in state 11.
				if ((inputMask & 0x40010) != 0)
					if (GameWorld.drawTypes[GameWorld.currentIndex] == 7)
						GameWorld.recordLevelStats(true);
					else
						setPendingState(11);
				break;

			case 23:
			case 24:
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(5);
				}
				else if ((inputMask & 0x40010) != 0)
					if (selectedIndex == continueIndex)
					{
						GameWorld.currentLevel++;
						// In demo mode, moving to a level whose number plus one exceeds maxLevel
						// marks the trial as expired.
						if (GameWorld.demoMode && GameWorld.currentLevel + 1 > GameWorld.maxLevel)
							GameWorld.trialExpired = true;
						GameWorld.resetPlayer();
						if (GameWorld.checkUnlocks && GameWorld.currentLevel > 2)
							setPendingState(14);
						else
							setPendingState(11);
					}
					else if (selectedIndex == retryIndex)
					{
						GameWorld.resetPlayer();
						if (GameWorld.checkUnlocks && GameWorld.currentLevel > 2)
							setPendingState(13);
						else
							setPendingState(11);
					}
					else if (selectedIndex == backIndex)
						setPendingState(5);
					else if (selectedIndex == goalsIndex)
						setPendingState(15);
					else if (selectedIndex == upgradeIndex)
					{
						setPendingState(7);
					}
				break;

			case 25:
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
					setPendingState(selectedIndex == 1 ? 26 : 5);
				break;

			case 28: // '\034'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(5);
				}
				else if ((inputMask & 0x40010) != 0)
					try
					{
						((MIDlet) GameWorld.midlet).platformRequest(GameWorld.storeUrl);
						((MIDlet) GameWorld.midlet).notifyDestroyed();
					}
					catch (Exception e)
					{
						((MIDlet) GameWorld.midlet).notifyDestroyed();
					}
				break;

			case 1:
				if ((inputMask & 0xc0010) != 0)
					GameWorld.exitApp();
				break;

		}

		lastTickTime = currentTime;
	}

	/**
	 * Maps difficulty 0, 1 and 2 to starting levels 0, 10 and 21. These are the same offsets
	 * getSelectedSlot adds and the same savedMode thresholds state 10 uses to enable entries. The
	 * method then restores the saved stats and queues state 9.
	 */
	public static final void applySelection()
	{
		GameWorld.currentLevel = 0;
		switch (GameWorld.difficultyLevel) {
			case 1:
				GameWorld.currentLevel = 10;
				break;

			case 2:
				GameWorld.currentLevel = 21;
				break;
		}
		GameWorld.statA = GameWorld.savedStatA;
		GameWorld.statB = GameWorld.savedStatB;
		GameWorld.statC = GameWorld.savedStatC;
		GameWorld.statD = GameWorld.savedStatD;
		setPendingState(9);
	}

	/**
	 * Only selection 0 acts: it requests storeUrl and then closes the app, closing even if the
	 * request throws.
	 */
	public static final void quitGame()
	{
		switch (selectedIndex) {
			case 0:
				try
				{
					((MIDlet) GameWorld.midlet).platformRequest(GameWorld.storeUrl);
					((MIDlet) GameWorld.midlet).notifyDestroyed();
				}
				catch (Exception e)
				{
					((MIDlet) GameWorld.midlet).notifyDestroyed();
				}
				break;
		}
	}

	/**
	 * Entry 0 toggles sound and rebuilds the labels so the new setting shows. On every call, the
	 * selected row's bit and rectangle are marked for redraw and the settings are written through
	 * saveBoard.
	 */
	public static final void chooseSoundOption()
	{
		switch (selectedIndex) {
			case 0:
				toggleSound();
				buildMenu();
				break;
		}
		GameCanvas.dirtyRowMask |= 1 << selectedIndex;
		GameWorld.addRect(GameCanvas.listClipX, GameCanvas.menuY + selectedIndex * GameCanvas.lineHeight, GameCanvas.listClipWidth, GameCanvas.lineHeight);
		saveBoard();
	}

	/**
	 * Acts only on the bits in 0x40010. It records in checkUnlocks whether the entry came from
	 * state 9, and that flag later decides the unlock screens, the level list filter and the
	 * number of stat tiers. Entries 0 to 2 then map to states 12, 6 and 7.
	 */
	public static final void openMenuItem()
	{
		if ((inputMask & 0x40010) != 0)
		{
			GameWorld.checkUnlocks = currentState == 9;
			switch (selectedIndex) {
				case 0:
					setPendingState(12);
					break;

				case 1:
					setPendingState(6);
					break;

				case 2:
					setPendingState(7);
					break;
			}
		}
	}

	/**
	 * Pages the wrapped text between 0 and maxTextScrollPage. Only a real page change marks the
	 * text region for redraw; that region is twice panelWidth wide plus 10 pixels.
	 */
	public static final void scrollText()
	{
		int oldScrollPage = textScrollPage;
		if ((inputMask & 1) != 0 && textScrollPage > 0)
			textScrollPage--;
		else if ((inputMask & 2) != 0 && textScrollPage < maxTextScrollPage)
			textScrollPage++;
		if (oldScrollPage != textScrollPage)
		{
			GameCanvas.textVisible = true;
			GameWorld.addRect(GameCanvas.textX, GameCanvas.textY, 2 * panelWidth + 4 + 6, panelHeight);
		}
	}

	/**
	 * Input is read by scrollText and updateState before the bits are cleared. A queued state is
	 * entered after the repaint request, so its menu is built before the next frame's update. An
	 * exception in the update steps is caught here, which also skips clearing inputMask for that
	 * frame.
	 */
	public static final void runFrame()
	{
		try
		{
			scrollText();
			updateState();
			frameTicks++;
			GameWorld.flushPending();
			inputMask = 0;
			pendingInput = 0;
		}
		catch (Exception e) { }

		GameCanvas.instance.repaint();
		if (pendingState != -1)
			enterPendingState();
	}

	/**
	 * Returns true for -1 and for a fixed list of five action codes.
	 */
	public static final boolean isThrottledSound(int soundId)
	{
		return soundId == -1 || soundId == 131075 || soundId == 131077 || soundId == 131079 || soundId == 131080 || soundId == 131076;
	}

	public static final void initStorage()
	{
		// GameWorld's copy holds the store name in plain
		GameWorld.loadRecords();
	}

	public static final void loadSaveData()
	{
		// GameWorld's copy holds the store name in plain
		GameWorld.loadSettings();
	}

	/**
	 * Clears the saved fields in memory only; callers write them out with saveProgress. Each of
	 * the 33 levels gets its altTable entry zeroed and its flagsEl entry set to true.
	 */
	public static final void resetSaveData()
	{
		GameWorld.hasSavedGame = false;
		GameWorld.currentLevel = 0;
		GameWorld.savedMode = 0;
		GameWorld.savedLives = 0;
		GameWorld.savedStage = 0;
		GameWorld.savedScore = 0;
		GameWorld.savedChoice = 0;
		GameWorld.savedPhase = 0;
		GameWorld.savedStep = 0;
		GameWorld.savedStatA = 0;
		GameWorld.savedStatB = 0;
		GameWorld.savedStatC = 0;
		GameWorld.savedStatD = 0;
		for (int i = 0; i < 33; i++)
		{
			GameWorld.altTable[i] = 0;
			GameWorld.flagsEl[i] = true;
		}
	}

	public static final void saveProgress(boolean complete)
	{
		// GameWorld's copy holds the store name in plain
		GameWorld.saveSettings(complete);
	}

	/**
	 * The defaults give 5 unlocked levels and tier 1, while cheatsEnabled unlocks all 33 levels
	 * and tier 10. Per-level records are zeroed; a bestTimes entry of 0 is what buildMenu and
	 * selectedRecordLevel treat as a level with no record.
	 */
	public static final void resetBoardArrays()
	{
		GameWorld.unlockedLevels = 5;
		GameWorld.unlockedTier = 1;
		if (GameWorld.cheatsEnabled)
		{
			GameWorld.unlockedLevels = 33;
			GameWorld.unlockedTier = 10;
		}
		for (int i = 0; i < 33; i++)
		{
			GameWorld.defaultStats[i] = 0;
			GameWorld.bestScores[i] = 0;
			GameWorld.bestTimes[i] = 0;
		}
	}

	public static final void loadBoard()
	{
		// GameWorld's copy holds the store name in plain
		GameWorld.loadStats();
	}

	public static final void saveBoard()
	{
		// GameWorld's copy holds the store name in plain
		GameWorld.saveStats();
	}

	/**
	 * Only queues the state. The switch happens in enterPendingState at the end of runFrame, and a
	 * later call in the same frame overwrites an earlier one.
	 */
	public static final void setPendingState(int state)
	{
		GameController.pendingState = state;
	}

	/**
	 * Clears both soft keys first, so states missing from the switch show none. State 5 picks its
	 * keys from the current row's label.
	 */
	public static final void updateSoftKeys()
	{
		GameWorld.setSoftKeys(null, null);
		switch (GameController.currentState)
		{
			case 5:
				if (!GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(56)) && !GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(55)))
				{
					if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(57)))
					{
						GameWorld.setSoftKeys(GameWorld.changeCommand, GameWorld.exitCommand);
					}
					else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(58)) || GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(59)) || GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(60)) || GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(61)))
					{
						GameWorld.setSoftKeys(null, GameWorld.exitCommand);
					}
					else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.storeLabel))
					{
						GameWorld.setSoftKeys(GameWorld.selectCommand, GameWorld.exitCommand);
					}
				}
				else
				{
					GameWorld.setSoftKeys(GameWorld.selectCommand, GameWorld.exitCommand);
				}
				break;

			case 8:
			case 28:
				GameWorld.setSoftKeys(GameWorld.yesCommand, GameWorld.noCommand);
				break;

			case 11:
				GameWorld.setSoftKeys(null, GameWorld.pauseCommand);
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
				GameWorld.setSoftKeys(GameWorld.selectCommand, GameWorld.backCommand);
				break;

			case 15:
				GameWorld.setSoftKeys(null, GameWorld.backCommand);
				break;

			case 17:
				GameWorld.setSoftKeys(GameWorld.changeCommand, GameWorld.backCommand);
				break;

			case 22:
				GameWorld.setSoftKeys(GameWorld.selectCommand, null);
				break;

			case 23:
			case 24:
				GameWorld.setSoftKeys(GameWorld.selectCommand, GameWorld.menuCommand);
				break;
		}
	}

	/**
	 * Timestamps and frameTicks are reset so state timers count from the transition. previousState
	 * and previousSelection are captured before currentState changes, which lets returnToPrevious
	 * come back. buildMenu runs before the per-state setup below.
	 */
	public static final void enterPendingState()
	{
		GameWorld.stateStartTime = System.currentTimeMillis();
		lastTickTime = System.currentTimeMillis();
		previousState = currentState;

		previousSelection = selectedIndex;
		GameCanvas.resetKeys();

		currentState = pendingState;
		pendingState = -1;
		frameTicks = 0;
		updateSoftKeys();
		buildMenu();
		switch (currentState)
		{
			case 2:
				GameWorld.initSplash();
				GameWorld.setSplashMax(3250);
				GameWorld.queueAction(131073);
				break;

			case 3:
				GameWorld.releaseSplash();
				break;

			case 11:
				GameWorld.pendingAction = -1;
				GameWorld.update(110);
				break;

			case 22:
				GameWorld.currentIndex = GameWorld.pendingAction;
				GameWorld.pendingAction = -1;
				textTopOffset = 0;
				int popupType;
				char imageSlot;
				// A table value of 65535 is used as "no image". The text is pushed down by the
				// image height divided by its frame count, plus 10 pixels; a second image raises
				// the offset only when it is taller. Example: a 120-pixel strip of 4 frames gives
				// 30+10 = 40.
				if ((imageSlot = GameCanvas.popupImages.charAt(popupType = GameWorld.drawTypes[GameWorld.currentIndex])) != 65535)
				{
					textTopOffset = (GameCanvas.images[imageSlot].getHeight() / (GameCanvas.popupFrames.charAt(popupType))) + 10;
					if ((imageSlot = GameCanvas.popupSecondImages.charAt(popupType)) != 65535)
						textTopOffset = Math.max(textTopOffset, (GameCanvas.images[imageSlot].getHeight() / (GameCanvas.popupSecondFrames.charAt(popupType))) + 10);
				}
				// Wraps the popup text to the screen width. The available height is the screen
				// height minus the soft keys, the image offset and a further 20 pixels.
				GameCanvas.setupText(GameWorld.getString(GameWorld.drawCodes[GameWorld.currentIndex]), 5, GameCanvas.screenWidth, ((GameCanvas.screenHeight - GameCanvas.softKeyHeight) - textTopOffset) - 20, GameCanvas.smallFont);
				centerText = true;
				break;
		}
		GameCanvas.redraw = true;
	}

	/**
	 * Turning sound on queues an action through GameWorld; turning it off calls markPending
	 * instead.
	 */
	public static final void toggleSound()
	{
		soundEnabled = !soundEnabled;
		if (soundEnabled)
			GameWorld.queueAction(131079);
		else
			GameWorld.markPending();
	}

	/**
	 * Resets every shared menu and text field, then fills them for the current state. Afterwards
	 * it derives itemCount, moves the selection off disabled entries and counts
	 * leadingEnabledCount. Labels must be written from index 0 without gaps for itemCount to
	 * include them.
	 */
	public static final void buildMenu()
	{
		centerText = false;

		selectedIndex = pendingSelection;
		pendingSelection = 0;
		sliderIndex = 0;
		itemCount = 0;
		leadingEnabledCount = 0;
		scrollOffset = 0;
		visibleRows = 0;
		textBuffer.setLength(0);
		wrappedText = null;
		panelWidth = 0;
		panelHeight = 0;
		textScrollPage = 0;
		titleText = null;
		for (int i = 0; i < 33; i++)
		{
			menuLabels[i] = null;
			menuEnabled[i] = true;
		}
		switch (currentState)
		{
			case 6:
				int itemIndex = 0;
				for (int i = 0; i < 33; i++)
				{
					// Coming from state 9, only levels whose group matches difficultyLevel are
					// listed, and those are enabled up to savedMode. Otherwise all 33 are listed
					// and enabled below unlockedLevels.
					if (previousState != 9 || GameWorld.levelGroups.charAt(i) == GameWorld.difficultyLevel)
					{
						menuLabels[itemIndex] = GameWorld.getString(GameWorld.levelNames.charAt(i));
						menuEnabled[itemIndex++] = previousState == 9 ? i <= GameWorld.savedMode : i < GameWorld.unlockedLevels;
					}
				}
				break;

			case 7:
			{
				// Lists savedLives+1 tiers under checkUnlocks, or unlockedTier otherwise, followed
				// by one more label. State 7 treats that extra last row as the one whose stats are
				// edited with the slider. The current stats are then copied into the editable
				// points.
				int count = GameWorld.checkUnlocks ? GameWorld.savedLives + 1 : GameWorld.unlockedTier;
				for (int i = 0; i < count; i++)
				{
					menuLabels[i] = (new StringBuffer()).append("").append(GameWorld.getString(138)).append(i + 1).append("").toString();
				}
				menuLabels[count] = (new StringBuffer()).append("").append(GameWorld.getString(54)).append("").toString();
				speedPoints = GameWorld.statA;
				accelPoints = GameWorld.statB;
				skillPoints = GameWorld.statC;
				skillBonusPoints = GameWorld.statD;
				break;
			}

			case 9:
				titleText = GameWorld.getString(GameWorld.groupNames
						.charAt(GameWorld.difficultyLevel));
				setStatsLabels();
				break;

			case 10:
				titleText = GameWorld.getString(12);
				menuLabels[0] = GameWorld.getString(13);
				menuLabels[1] = GameWorld.getString(14);
				menuLabels[2] = GameWorld.getString(15);
				// Groups 1 and 2 become selectable once savedMode reaches their first level, 10
				// and 21.
				menuEnabled[1] = GameWorld.savedMode >= 10;
				menuEnabled[2] = GameWorld.savedMode >= 21;
				break;

			case 13:
			case 14:
			case 15:
			case 21:
				centerText = true;
				activeFont = GameCanvas.selectedFont;
				titleText = GameWorld.getString(23);
				textBuffer.append(GameWorld.getString(GameWorld.levelNames
						.charAt(GameWorld.currentLevel)));
				// After a results screen, the goals come from the race's levelGoalMask and
				// goalsMetMask. Otherwise they come from GameWorld.hasGoal and the level's
				// altTable entry. '|' separates lines, and '@' is put before each goal whose bit
				// is set.
				boolean fromResultsScreen = currentState == 15 && (previousState == 23 || previousState == 24);
				for (int i = 0; i < 12; i++)
				{
					if (fromResultsScreen ? (levelGoalMask & (1 << i)) != 0 : GameWorld.hasGoal(i))
					{
						textBuffer.append('|');
						if (((fromResultsScreen ? goalsMetMask : GameWorld.altTable[GameWorld.currentLevel]) & (1 << i)) != 0)
							textBuffer.append('@');
						GameWorld.appendGoalText(textBuffer, i);
						if (i == 0)
						{
							textBuffer.append('|');
							textBuffer.append(GameWorld.getString(37));
						}
					}
				}
				messageText = textBuffer.toString();
				break;

			case 23:
			case 24:
				centerText = true;
				textBuffer.append(GameWorld.getString(GameWorld.levelNames
						.charAt(GameWorld.currentLevel)));
				// Levels 0 to 2 show a single line chosen by the state. Later levels show place,
				// time, score and, under checkUnlocks, goal points, separated by '~'.
				if (GameWorld.currentLevel <= 2)
				{
					textBuffer.append('|');
					if (currentState == 23)
						textBuffer.append(GameWorld.getString(49));
					else
						textBuffer.append(GameWorld.getString(50));
				}
				else
				{
					textBuffer.append('~');
					switch (finishPlace) {
						case 1:
							textBuffer.append(GameWorld.getString(101));
							break;

						case 2:
							textBuffer.append(GameWorld.getString(102));
							break;

						case 3:
							textBuffer.append(GameWorld.getString(103));
							break;

						case 4:
							textBuffer.append(GameWorld.getString(104));
							break;
					}
					textBuffer.append('~');
					textBuffer.append(GameWorld.getString(93));
					int duration = Math.max(0, elapsedSeconds);
					// Builds the time as m:ss digit by digit. 125 seconds gives 125/60 = 2, then
					// ':', then (125%60)/10 = 0, then 125%10 = 5, which reads 2:05.
					textBuffer.append(duration / 60).append(':').append((duration % 60) / 10).append(duration % 10);
					textBuffer.append('~');
					textBuffer.append(GameWorld.getString(94));
					textBuffer.append(score);
					if (GameWorld.checkUnlocks)
					{
						textBuffer.append('~');
						textBuffer.append(GameWorld.getString(95));
						textBuffer.append(goalPointsGained);
						if (newTierUnlocked)
						{
							textBuffer.append('~');
							textBuffer.append(GameWorld.getString(100));
						}
					}
				}
				messageText = textBuffer.toString();
				// Options are appended in order and their indexes kept for updateState. Continue
				// appears only on state 23, and only below level 32.
				if (currentState == 23 && GameWorld.currentLevel < 32)
					menuLabels[continueIndex = itemCount++] = GameWorld.getString(96);
				else
					continueIndex = -1;
				menuLabels[retryIndex = itemCount++] = GameWorld.getString(97);
				if (GameWorld.checkUnlocks && GameWorld.currentLevel > 2)
				{
					menuLabels[upgradeIndex = itemCount++] = GameWorld.getString(98);
					// The goals label shows the number of met goals out of 5, counted with
					// countSetBits.
					menuLabels[goalsIndex = itemCount++] = (new StringBuffer()).append(GameWorld.getString(48)).append(countSetBits(goalsMetMask)).append('/').append(5).toString();
				}
				else
				{
					goalsIndex = -1;
				}
				menuLabels[backIndex = itemCount++] = GameWorld.getString(44);
				break;

			case 16:
				titleText = GameWorld.getString(16);
				menuLabels[0] = GameWorld.getString(17);
				menuLabels[1] = GameWorld.getString(19);
				menuLabels[2] = GameWorld.getString(59);
				menuLabels[3] = GameWorld.getString(57);
				menuLabels[4] = GameWorld.getString(18);
				menuEnabled[4] = GameWorld.checkUnlocks && GameWorld.currentLevel > 2;
				menuLabels[5] = GameWorld.getString(44);
				break;

			case 8:
				titleText = GameWorld.getString(69);
				messageText = GameWorld.getString(64);
				break;

			case 5:
				if (menuItems[menuRow].equals(GameWorld.getString(56)))
				{
					menuLabels[1] = GameWorld.getString(62);
					menuLabels[0] = GameWorld.getString(63);
					menuEnabled[0] = GameWorld.hasSavedGame;
				}
				else if (menuItems[menuRow].equals(GameWorld.getString(55)))
				{
					setStatsLabels();
				}
				else if (menuItems[menuRow].equals(GameWorld.getString(57)))
				{
					setSoundLabel();
				}
				else if (menuItems[menuRow].equals(GameWorld.getString(60)))
				{
					// Expand the %-placeholders of the about text
					String base = GameWorld.getString(9);
					int start = 0;
					int percent;
					// Each '%' consumes the next character as a code. D and V insert dateText and
					// versionText, T and B insert nothing, and %% gives a literal %. Other codes
					// drop both characters. Example: a%%b yields a%b.
					while ((percent = base.indexOf('%', start)) != -1)
					{
						textBuffer.append(base.substring(start, percent));
						switch (Character.toUpperCase(base.charAt(percent + 1))) {
							case 68: // 'D'
								textBuffer.append(GameWorld.dateText);
								break;

							case 84: // 'T'
								textBuffer.append("");
								break;

							case 86: // 'V'
								textBuffer.append(GameWorld.versionText);
								break;

							case 66: // 'B'
								textBuffer.append("");
								break;

							case 37: // '%'
								textBuffer.append('%');
								break;
						}
						start = percent + 2;
					}

					textBuffer.append(base.substring(start));
					messageText = textBuffer.toString();
				}
				else if (menuItems[menuRow].equals(GameWorld.getString(58)))
				{
					int outIndex = 0;
					// Lists levels from 3 upward while they have a best time, stopping at the
					// first one without. An empty list shows a single placeholder label.
					for (int i = 3; i < 33 && GameWorld.bestTimes[i] != 0; i++)
					{
						menuLabels[outIndex++] = GameWorld.getString(GameWorld.levelNames.charAt(i));
					}
					if (outIndex == 0)
						menuLabels[0] = GameWorld.getString(79);
				}
				break;

			case 17:
				titleText = GameWorld.getString(57);
				setSoundLabel();
				break;

			case 18:
				titleText = GameWorld.getString(59);
				messageText = GameWorld.formatString(89, new String[]{ "" });
				break;

			case 19:
				titleText = GameWorld.getString(22);
				menuLabels[1] = GameWorld.getString(46);
				menuLabels[0] = GameWorld.getString(47);
				break;

			case 20:
				titleText = GameWorld.getString(20);
				menuLabels[1] = GameWorld.getString(46);
				menuLabels[0] = GameWorld.getString(47);
				break;

			case 25:
				titleText = GameWorld.getString(21);
				menuLabels[0] = GameWorld.getString(47);
				menuLabels[1] = GameWorld.getString(46);
				break;

			case 28:
				centerText = true;
				textBuffer.append(GameWorld.message);
				messageText = textBuffer.toString();
				break;
		}
		// Example: labels at 0 to 2 with entry 0 disabled gives itemCount 3, moves the selection
		// from 0 to 1, and leaves leadingEnabledCount at 0.
		for (; itemCount < 33 && menuLabels[itemCount] != null; itemCount++) ;
		for (; selectedIndex < itemCount - 1 && !menuEnabled[selectedIndex]; selectedIndex++) ;
		for (; leadingEnabledCount < itemCount && menuEnabled[leadingEnabledCount]; leadingEnabledCount++) ;
	}

	public static final void setSoundLabel()
	{
		menuLabels[0] = soundEnabled ? GameWorld.getString(5) : GameWorld.getString(6);
	}

	public static final void setStatsLabels()
	{
		menuLabels[0] = GameWorld.getString(67);
		menuLabels[1] = (new StringBuffer()).append(GameWorld.getString(65)).append(GameWorld.getString(GameWorld.levelNames
				.charAt(GameWorld.currentLevel))).toString();
		// A savedChoice of 10 shows the custom label; any other value shows the tier counted from
		// 1.
		menuLabels[2] = (new StringBuffer()).append(GameWorld.getString(66)).append(GameWorld.savedChoice != 10 ? (new StringBuffer()).append(GameWorld.getString(138)).append(GameWorld.savedChoice + 1).toString() : GameWorld.getString(54)).toString();
	}

	/**
	 * Adds the group offset 10 or 21 only when the list came from state 9, where buildMenu showed
	 * a single group. Example: group 1, index 2 gives level 12.
	 */
	public static final int getSelectedSlot()
	{
		int slot = selectedIndex;
		if (previousState == 9)
			switch (GameWorld.difficultyLevel) {
				case 1:
					slot += 10;
					break;

				case 2:
					slot += 21;
					break;
			}
		return slot;
	}

	/**
	 * Returns -1 when level 3 has no best time, meaning the list holds only the placeholder.
	 * Otherwise the list starts at level 3, so index 0 maps to 3.
	 */
	public static final int selectedRecordLevel()
	{
		if (GameWorld.bestTimes[3] == 0)
			return -1;
		return selectedIndex + 2 + 1;
	}

	/**
	 * Counts only the low 12 bits, the goal range used in buildMenu.
	 */
	public static final int countSetBits(int bitmask)
	{
		int count = 0;
		for (int i = 0; i < 12; i++)
			if ((bitmask & (1 << i)) != 0)
				count++;
		return count;
	}

	/**
	 * A linear map with integer division: 0 points gives 245, 132 gives 400, and 66 gives
	 * 245+10230/132 = 245+77 = 322.
	 */
	public static final int maxSpeedForPoints(int points)
	{
		return 245 + (155 * points) / 132;
	}

	/**
	 * 0 points gives 150, 100 gives 550, and 50 gives 150+200 = 350.
	 */
	public static final int accelForPoints(int points)
	{
		return 150 + (400 * points) / 100;
	}

	/**
	 * 0 points gives 5 and 65 gives 100; 13 gives 5+1235/65 = 24.
	 */
	public static final int skillForPoints(int points)
	{
		return 5 + (95 * points) / 65;
	}

	/**
	 * 0 points gives 4 and 33 gives 100; 11 gives 4+1056/33 = 36.
	 */
	public static final int skillBonusForPoints(int points)
	{
		return 4 + (96 * points) / 33;
	}

	/**
	 * Free points are the total from GameWorld minus the four spent values. State 7 adds points
	 * only while this is positive.
	 */
	public static final int remainingPoints()
	{
		return GameWorld.computeTotal() - speedPoints - accelPoints - skillPoints - skillBonusPoints;
	}

	/**
	 * Queues the recorded state and selection; buildMenu applies the selection when that state is
	 * entered.
	 */
	public static final void returnToPrevious()
	{
		setPendingState(previousState);
		pendingSelection = previousSelection;
	}

}
