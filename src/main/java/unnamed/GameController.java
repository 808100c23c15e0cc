package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class GameController
{

	public static final void startNewSession()
	{
		DirtyArea.reset(10, Screen.width, Screen.height);
		GameSession.init();
		initStorage();

		savedSliderA = 0;
		savedSliderB = 0;
		savedSliderC = 0;
		savedSliderD = 0;
		GameSession.loadout = 0;
	}

	public static int menuCount = 7;
	public static int extendIndex;
	public static int cancelIndex;
	public static int upgradeIndex;
	public static int skipIndex;
	public static int backIndex;
	public static boolean soundEnabled;
	public static int boardCols;
	public static int boardRows;
	public static int[] slotLevels = new int[33];
	public static int[] slotFlags = new int[33];
	public static int[] slotScores = new int[33];
	public static String titleText;
	public static String[] menuItems;
	public static String[] menuLabels = new String[33];
	public static boolean[] menuEnabled = new boolean[33];
	public static int itemCount;
	public static int firstEnabledIndex;
	public static int selectedIndex;
	public static int pendingSelection = 0;
	public static int sliderIndex;
	public static int scrollOffset;
	public static int visibleRows;
	public static int menuRow = 0;
	public static String leftCommand;
	public static StringBuffer textBuffer = new StringBuffer();
	public static String messageText = "";
	public static boolean needsRepaint;
	public static int panelWidth;
	public static int panelHeight;
	public static int titleHeight;
	public static int reserveSlotA;
	public static int reserveSlotB;
	public static FontHolder primaryFont;
	public static FontHolder sourceMenu;

	public static int valueIndex;
	public static int valueMax;
	public static String subtitleText;

	public static int inputMask;
	public static int heldKeys;
	public static int pendingInput;
	public static boolean loadingScreen = false;

	public static int currentState = 0;
	public static int pendingState = -1;
	public static int previousState;
	public static int previousSelection;
	public static long lastTickTime;
	public static int frameTicks;
	public static int difficulty;
	public static int elapsedSeconds;
	public static int score;
	public static int bonusScore;
	public static int primaryMask;
	public static int secondaryMask;
	public static int savedSliderA;
	public static int savedSliderB;
	public static int savedSliderC;
	public static int savedSliderD;
	public static int sliderA;
	public static int sliderB;
	public static int sliderC;
	public static int sliderD;
	public static boolean bonusActive;
	public static boolean inScoringPass = false;

	public static final void updateState()
	{
		if (itemCount > 0 && currentState != 7)
		{
			int oldSelected = selectedIndex;
			int oldScroll = scrollOffset;

			if ((inputMask & 2) != 0)
			{
				do{
					selectedIndex = (selectedIndex + 1) % itemCount;
				}
				while (!menuEnabled[selectedIndex]);

				if (visibleRows != 0)
					if (selectedIndex > scrollOffset + visibleRows - 1)
						scrollOffset = selectedIndex - visibleRows + 1;
					else if (selectedIndex < scrollOffset)
						scrollOffset = selectedIndex;
			}
			else if ((inputMask & 1) != 0)
			{
				do
					selectedIndex = (selectedIndex + itemCount - 1) % itemCount;

				while (!menuEnabled[selectedIndex]);
				if (visibleRows != 0)
					if (selectedIndex < scrollOffset)
						scrollOffset = selectedIndex;
					else if (selectedIndex > scrollOffset + visibleRows - 1)
						scrollOffset = selectedIndex - visibleRows + 1;
			}
			if (oldSelected != selectedIndex)
			{
				if (currentState == 5 && menuRow == 2 || Goals.isBitSet(currentState, 4128832))
					Screen.fullRepaint = true;
				else if (oldScroll != scrollOffset)
				{
					Screen.dirtyRows = Integer.MAX_VALUE;
					DirtyArea.add(Screen.listX, Screen.listY, Screen.listWidth, Screen.rowHeight * itemCount);
				}
				else
					Screen.dirtyRows |= (1 << oldSelected - scrollOffset) | (1 << (selectedIndex - scrollOffset));
			}
		}
		long currentTime = System.currentTimeMillis();
		int frameMs = Math.min((int) (currentTime - lastTickTime), 500);


		switch (currentState) {
			case 5:  // '\005'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(25);
				}
				else if ((inputMask & 0x40010) != 0)
				{
					if (menuItems[menuRow].equals(Text.get(56)))
					{
						switch (selectedIndex) {
							case 0:
								setPendingState(10);
								break;

							case 1:
								if (GameSession.hasSave)
								{
									setPendingState(8);
									break;
								}

								resetSaveData();
								setPendingState(10);
								break;
						}
					}
					else if (menuItems[menuRow].equals(Text.get(55)))
					{
						if ((inputMask & 0x80000) != 0)
							setPendingState(25);
						else
							openMenuItem();
					}
					else if (menuItems[menuRow].equals(Text.get(57)))
						placeItem();
					else if (menuItems[menuRow].equals(App.trialMenuLabel))
						if ((inputMask & 0x80000) != 0)
							setPendingState(25);
						else
							quitGame();
				}
				else if ((inputMask & 8) != 0)
				{
					menuRow = (menuRow + 1) % menuCount;
					selectedIndex = 0;
					refreshMenuItems();
					buildMenu();
					Screen.fullRepaint = true;
				}
				else if ((inputMask & 4) != 0)
				{
					menuRow = (menuRow + menuCount - 1) % menuCount;
					selectedIndex = 0;
					refreshMenuItems();
					buildMenu();
					Screen.fullRepaint = true;
				}
				break;

			case 27:
				if ((inputMask & 3) != 0)
				{
					selectedIndex = 1 - selectedIndex;
					Screen.fullRepaint = true;
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					soundEnabled = selectedIndex == 1;
					setPendingState(2);
					break;
				}
				if ((inputMask & 0x80000) != 0)
					setPendingState(26);
				break;

			case 26:
				App.exit();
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
				Intro.advance(frameMs);

				if (Intro.elapsed >= Intro.duration || (inputMask & 0xc0010) != 0)
					setPendingState(3);
				break;

			case 3:
				if (inputMask != 0 || frameTicks >= (3000 * App.fps) / 1000)
					setPendingState(4);
				break;

			case 4:
				if ((inputMask & 0x20) != 0)
				{
					loadingScreen = true;

					((Canvas) Screen.canvas).repaint();
					((Canvas) Screen.canvas).serviceRepaints();

					Screen.loadMenuGraphics();
					App.playSound(131074);

					menuItems = new String[menuCount + 4];
					int i = 0;
					menuItems[i++] = Text.get(56);
					menuItems[i++] = Text.get(55);
					menuItems[i++] = Text.get(58);
					menuItems[i++] = Text.get(57);
					menuItems[i++] = Text.get(59);
					if (App.trialMode)
						menuItems[i++] = App.trialMenuLabel;
					menuItems[i++] = Text.get(60);
					menuItems[i++] = Text.get(61);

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
					Level.index = getSelectedSlot();
					returnToPrevious();
				}
				break;

			case 7: // '\007'
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
				{
					GameSession.loadout = selectedIndex;
					if (selectedIndex == itemCount - 1)
					{
						GameSession.loadout = 10;
						savedSliderA = sliderA;
						savedSliderB = sliderB;
						savedSliderC = sliderC;
						savedSliderD = sliderD;
						if (previousState != 5)
						{
							GameSession.customA = savedSliderA;
							GameSession.customB = savedSliderB;
							GameSession.customC = savedSliderC;
							GameSession.customD = savedSliderD;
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
							Screen.fullRepaint = true;
						}
						else if ((inputMask & 8) != 0)
						{
							selectedIndex = (selectedIndex + 1) % itemCount;
							Screen.fullRepaint = true;
						}
					if (selectedIndex == itemCount - 1)
						if ((inputMask & 1) != 0)
						{
							sliderIndex = (sliderIndex + 4) % 5;
							Screen.fullRepaint = true;
						}
						else if ((inputMask & 2) != 0)
						{
							sliderIndex = (sliderIndex + 1) % 5;
							Screen.fullRepaint = true;
						}
						else if (sliderIndex > 0)
							if ((heldKeys & 4) != 0)
							{
								switch (sliderIndex) {
									case 1:
										sliderA = Math.max(0, sliderA - 1);
										break;

									case 2:
										sliderB = Math.max(0, sliderB - 1);
										break;

									case 3:
										sliderC = Math.max(0, sliderC - 1);
										break;

									case 4:
										sliderD = Math.max(0, sliderD - 1);
										break;
								}
								Screen.fullRepaint = true;
							}
							else if ((heldKeys & 8) != 0 && remainingPoints() > 0)
							{
								switch (sliderIndex) {
									case 1:
										sliderA = Math.min(132, sliderA + 1);
										break;

									case 2:
										sliderB = Math.min(100, sliderB + 1);
										break;

									case 3:
										sliderC = Math.min(65, sliderC + 1);
										break;

									case 4:
										sliderD = Math.min(33, sliderD + 1);
										break;
								}
								Screen.fullRepaint = true;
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
					resetSaveData();
					saveProgress(false);
					setPendingState(10);
				}
				break;

			case 10: // '\n'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(5);
				}
				else if ((inputMask & 0x40010) != 0)
				{
					GameSession.mode = selectedIndex;
					applySelection();
				}
				break;

			case 11: // '\013'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(16);
					break;
				}

				if (App.trialMode && App.trialTimeLimit != 0 && Level.index > 2)
				{
					long t = System.currentTimeMillis();
					if (App.trialStartTime == 0L)
						App.trialStartTime = t;
					else if (t - App.trialStartTime > App.trialTimeLimit)
						App.trialExpired = true;
				}

				if (App.trialExpired)
					setPendingState(28);

				GameSession.update(frameMs);
				break;

			case 12: // '\f'
				if ((inputMask & 0x80000) != 0)
					setPendingState(GameSession.campaign ? 9 : 5);
				else if ((inputMask & 0x40010) != 0)
				{
					GameSession.startLevel();
					if (GameSession.campaign && Level.index > 2)
						setPendingState(13);
					else
						setPendingState(11);
				}
				break;

			case 13: // '\r'
			case 14: // '\016'
				if ((inputMask & 0x80000) != 0)
				{
					if (currentState == 14)
					{
						Level.index--;
						GameSession.startLevel();
					}
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
					setPendingState(11);
				break;

			case 15: // '\017'
				if ((inputMask & 0x80000) != 0)
					returnToPrevious();
				break;

			case 16: // '\020'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(11);
					break;
				}
				if ((inputMask & 0x40010) != 0)
				{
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

			case 17: // '\021'
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
				}
				else if ((inputMask & 0x40010) != 0)
					placeItem();
				break;

			case 18: // '\022'
			case 21: // '\025'
				if ((inputMask & 0xc0010) != 0)
					returnToPrevious();
				break;

			case 19: // '\023'
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					if (selectedIndex == 1)
					{
						inScoringPass = true;
						GameSession.startLevel();
						inScoringPass = false;
						setPendingState(11);
					}
					else
					{
						returnToPrevious();
					}
				}
				break;

			case 20: // '\024'
				if ((inputMask & 0x80000) != 0)
				{
					returnToPrevious();
					break;
				}

				if ((inputMask & 0x40010) != 0)
				{
					if (selectedIndex == 1)
					{
						saveProgress(true);
						setPendingState(5);
					}
					else
					{
						returnToPrevious();
					}
				}
				break;

			case 22: // '\026'
				if ((inputMask & 0x40010) != 0)
					if (GameSession.itemTypes[GameSession.currentItem] == 7)
						Ending.show(true);
					else
						setPendingState(11);
				break;

			case 23: // '\027'
			case 24: // '\030'
				if ((inputMask & 0x80000) != 0)
				{
					setPendingState(5);
				}
				else if ((inputMask & 0x40010) != 0)
					if (selectedIndex == extendIndex)
					{
						Level.index++;
						if (App.trialMode && Level.index + 1 > App.trialLevelLimit)
							App.trialExpired = true;
						GameSession.startLevel();
						if (GameSession.campaign && Level.index > 2)
							setPendingState(14);
						else
							setPendingState(11);
					}
					else if (selectedIndex == cancelIndex)
					{
						GameSession.startLevel();
						if (GameSession.campaign && Level.index > 2)
							setPendingState(13);
						else
							setPendingState(11);
					}
					else if (selectedIndex == backIndex)
						setPendingState(5);
					else if (selectedIndex == skipIndex)
						setPendingState(15);
					else if (selectedIndex == upgradeIndex)
					{
						setPendingState(7);
					}
				break;

			case 25: // '\031'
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
						((MIDlet) App.midlet).platformRequest(App.buyUrl);
						((MIDlet) App.midlet).notifyDestroyed();
					}
					catch (Exception e)
					{
						((MIDlet) App.midlet).notifyDestroyed();
					}
				break;

			case 1:
				if ((inputMask & 0xc0010) != 0)
					App.exit();
				break;

		}

		lastTickTime = currentTime;
	}

	public static final void applySelection()
	{
		Level.index = 0;
		switch (GameSession.mode) {
			case 1:
				Level.index = 10;
				break;

			case 2:
				Level.index = 21;
				break;
		}
		savedSliderA = GameSession.customA;
		savedSliderB = GameSession.customB;
		savedSliderC = GameSession.customC;
		savedSliderD = GameSession.customD;
		setPendingState(9);
	}

	public static final void quitGame()
	{
		switch (selectedIndex) {
			case 0:
				try
				{
					((MIDlet) App.midlet).platformRequest(App.buyUrl);
					((MIDlet) App.midlet).notifyDestroyed();
				}
				catch (Exception e)
				{
					((MIDlet) App.midlet).notifyDestroyed();
				}
				break;
		}
	}

	public static final void placeItem()
	{
		switch (selectedIndex) {
			case 0:
				toggleSound();
				buildMenu();
				break;
		}
		Screen.dirtyRows |= 1 << selectedIndex;
		DirtyArea.add(Screen.listX, Screen.listY + selectedIndex * Screen.rowHeight, Screen.listWidth, Screen.rowHeight);
		saveBoard();
	}

	public static final void openMenuItem()
	{
		if ((inputMask & 0x40010) != 0)
		{
			GameSession.campaign = currentState == 9;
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

	public static final void adjustValue()
	{
		int oldValIndex = valueIndex;
		if ((inputMask & 1) != 0 && valueIndex > 0)
			valueIndex--;
		else if ((inputMask & 2) != 0 && valueIndex < valueMax)
			valueIndex++;
		if (oldValIndex != valueIndex)
		{
			Screen.valueChanged = true;
			DirtyArea.add(Screen.valueX, Screen.valueY, 2 * panelWidth + 4 + 6, panelHeight);
		}
	}

	public static final void runFrame()
	{
		try
		{
			adjustValue();
			updateState();
			frameTicks++;
			App.tick();
			inputMask = 0;
			pendingInput = 0;
		}
		catch (Exception e) { }

		((Canvas) Screen.canvas).repaint();
		if (pendingState != -1)
			enterPendingState();
	}

	public static final boolean isActionKey(int i)
	{
		return i == -1 || i == 131075 || i == 131077 || i == 131079 || i == 131080 || i == 131076;
	}

	public static final void initStorage()
	{
		int header = -1;
		try{
			DataInputStream in;
			if ((in = Storage.openRecord("", 1)) != null)
			{
				header = in.readUnsignedByte();
				in.close();
			}
		}
		catch (Exception e)
		{ }
		if (header == 9)
		{
			loadSaveData();
			loadBoard();
		}
		else
		{
			Storage.deleteStore("");
			resetBoardArrays();
			try
			{
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DataOutputStream out;
				(out = new DataOutputStream(bout)).writeByte(9);
				Storage.writeRecord("", 1, bout.toByteArray());
			}
			catch (Exception e)
			{ }
		}
	}

	public static final void loadSaveData()
	{
		resetSaveData();
		try{
			DataInputStream in;
			if ((in = Storage.openRecord("", 3)) != null)
			{
				boolean isComplete;
				if (isComplete = in.readBoolean())
				{
					GameSession.unlockedLevel = in.readByte();
					GameSession.unlockedLoadouts = in.readByte();
					GameSession.progressStage = in.readByte();
					GameSession.progressPoints = in.readInt();
					GameSession.customC = in.readInt();
					GameSession.customB = in.readInt();
					GameSession.customA = in.readInt();
					GameSession.customD = in.readInt();
					GameSession.loadout = in.readByte();
					GameSession.loadoutSecondary = in.readByte();
					GameSession.loadoutTertiary = in.readByte();
					for (int i = 0; i < 33; i++)
					{
						GameSession.levelMasks[i] = in.readInt();
						GameSession.levelFlags[i] = in.readBoolean();
					}
					GameSession.hasSave = true;
				}
				in.close();
			}
		}
		catch (Exception e)
		{
			resetSaveData();
		}
	}

	public static final void resetSaveData()
	{
		GameSession.hasSave = false;
		Level.index = 0;
		GameSession.unlockedLevel = 0;
		GameSession.unlockedLoadouts = 0;
		GameSession.progressStage = 0;
		GameSession.progressPoints = 0;
		GameSession.loadout = 0;
		GameSession.loadoutSecondary = 0;
		GameSession.loadoutTertiary = 0;
		GameSession.customA = 0;
		GameSession.customB = 0;
		GameSession.customC = 0;
		GameSession.customD = 0;
		for (int i = 0; i < 33; i++)
		{
			GameSession.levelMasks[i] = 0;
			GameSession.levelFlags[i] = true;
		}
	}

	public static final void saveProgress(boolean complete)
	{
		GameSession.hasSave = false;
		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(bout)).writeBoolean(complete);
			out.writeByte(GameSession.unlockedLevel);
			out.writeByte(GameSession.unlockedLoadouts);
			out.writeByte(GameSession.progressStage);
			out.writeInt(GameSession.progressPoints);
			out.writeInt(GameSession.customC);
			out.writeInt(GameSession.customB);
			out.writeInt(GameSession.customA);
			out.writeInt(GameSession.customD);
			out.writeByte(GameSession.loadout);
			out.writeByte(GameSession.loadoutSecondary);
			out.writeByte(GameSession.loadoutTertiary);
			for (int i = 0; i < 33; i++)
			{
				out.writeInt(GameSession.levelMasks[i]);
				out.writeBoolean(GameSession.levelFlags[i]);
			}

			Storage.writeRecord("", 3, bout.toByteArray());
			GameSession.hasSave = complete;
		}
		catch (Exception e)
		{ }
	}

	public static final void resetBoardArrays()
	{
		boardCols = 5;
		boardRows = 1;
		if (App.unlockAll)
		{
			boardCols = 33;
			boardRows = 10;
		}
		for (int i = 0; i < 33; i++)
		{
			slotScores[i] = 0;
			slotLevels[i] = 0;
			slotFlags[i] = 0;
		}
	}

	public static final void loadBoard()
	{
		resetBoardArrays();
		try{
			DataInputStream in;
			if ((in = Storage.openRecord("", 2)) != null)
			{
				boardCols = in.readByte();
				boardRows = in.readByte();
				for (int i = 0; i < 33 ; i++)
				{
					slotScores[i] = in.readInt();
					slotLevels[i] = in.readInt();
					slotFlags[i] = in.readInt();
				}
				in.close();
			}
		}
		catch (Exception e)
		{
			resetBoardArrays();
		}
	}

	public static final void saveBoard()
	{
		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(bout)).writeByte(boardCols);
			out.writeByte(boardRows);
			for (int i = 0; i < 33; i++)
			{
				out.writeInt(slotScores[i]);
				out.writeInt(slotLevels[i]);
				out.writeInt(slotFlags[i]);
			}
			Storage.writeRecord("", 2, bout.toByteArray());
		}
		catch (Exception e)
		{ }
	}

	public static final void setPendingState(int state)
	{
		GameController.pendingState = state;
	}

	public static final void refreshMenuItems()
	{
		App.setSoftkeys(null, null);
		switch (GameController.currentState)
		{
			case 5:
				if (!GameController.menuItems[GameController.menuRow].equals(Text.get(56)) && !GameController.menuItems[GameController.menuRow].equals(Text.get(55)))
				{
					if (GameController.menuItems[GameController.menuRow].equals(Text.get(57)))
					{
						App.setSoftkeys(App.softkeyChange, App.softkeyExit);
					}
					else if (GameController.menuItems[GameController.menuRow].equals(Text.get(58)) || GameController.menuItems[GameController.menuRow].equals(Text.get(59)) || GameController.menuItems[GameController.menuRow].equals(Text.get(60)) || GameController.menuItems[GameController.menuRow].equals(Text.get(61)))
					{
						App.setSoftkeys(null, App.softkeyExit);
					}
					else if (GameController.menuItems[GameController.menuRow].equals(App.trialMenuLabel))
					{
						App.setSoftkeys(App.softkeySelect, App.softkeyExit);
					}
				}
				else
				{
					App.setSoftkeys(App.softkeySelect, App.softkeyExit);
				}
				break;

			case 8:
			case 28:
				App.setSoftkeys(App.softkeyYes, App.softkeyNo);
				break;

			case 11:
				App.setSoftkeys(null, App.softkeyMenu);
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
				App.setSoftkeys(App.softkeySelect, App.softkeyBack);
				break;

			case 15:
				App.setSoftkeys(null, App.softkeyBack);
				break;

			case 17:
				App.setSoftkeys(App.softkeyChange, App.softkeyBack);
				break;

			case 22:
				App.setSoftkeys(App.softkeySelect, null);
				break;

			case 23:
			case 24:
				App.setSoftkeys(App.softkeySelect, App.softkeyNext);
				break;
		}
	}

	public static final void enterPendingState()
	{
		App.stateStartTime = System.currentTimeMillis();
		lastTickTime = System.currentTimeMillis();
		previousState = currentState;

		previousSelection = selectedIndex;
		Screen.clearState();

		currentState = pendingState;
		pendingState = -1;
		frameTicks = 0;
		refreshMenuItems();
		buildMenu();
		switch (currentState)
		{
			case 2:
				Intro.reset();
				Intro.start(3250);
				App.playSound(131073);
				break;

			case 3:
				Intro.finish();
				break;

			case 11:
				GameSession.pendingItem = -1;
				GameSession.update(110);
				break;

			case 22:
				GameSession.currentItem = GameSession.pendingItem;
				GameSession.pendingItem = -1;
				titleHeight = 0;
				int index;
				char c;
				if ((c = "".charAt(index = GameSession.itemTypes[GameSession.currentItem])) != 65535)
				{
					titleHeight = (Screen.images[c].getHeight() / ("".charAt(index))) + 10;
					if ((c = "".charAt(index)) != 65535)
						titleHeight = Math.max(titleHeight, (Screen.images[c].getHeight() / ("".charAt(index))) + 10);
				}
				Screen.layoutMessage(Text.get(GameSession.itemTextIds[GameSession.currentItem]), 5, Screen.width, ((Screen.height - Screen.softkeyBarHeight) - titleHeight) - 20, Screen.messageFont);
				needsRepaint = true;
				break;
		}
		Screen.fullRepaint = true;
	}

	public static final void toggleSound()
	{
		soundEnabled = !soundEnabled;
		if (soundEnabled)
			App.playSound(131079);
		else
			App.stopSound();
	}

	public static final void buildMenu()
	{
		needsRepaint = false;

		selectedIndex = pendingSelection;
		pendingSelection = 0;
		sliderIndex = 0;
		itemCount = 0;
		firstEnabledIndex = 0;
		scrollOffset = 0;
		visibleRows = 0;
		textBuffer.setLength(0);
		subtitleText = null;
		panelWidth = 0;
		panelHeight = 0;
		valueIndex = 0;
		itemCount = 0;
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
					if (previousState != 9 || "".charAt(i) == GameSession.mode)
					{
						menuLabels[itemIndex] = Text.get("".charAt(i));
						menuEnabled[itemIndex++] = previousState == 9 ? i <= GameSession.unlockedLevel : i < boardCols;
					}
				}
				break;

			case 7:
			{
				int count = GameSession.campaign ? GameSession.unlockedLoadouts + 1 : boardRows;
				for (int i = 0; i < count; i++)
				{
					menuLabels[i] = (new StringBuffer()).append("").append(Text.get(138)).append(i + 1).append("").toString();
				}
				menuLabels[count] = (new StringBuffer()).append("").append(Text.get(54)).append("").toString();
				sliderA = savedSliderA;
				sliderB = savedSliderB;
				sliderC = savedSliderC;
				sliderD = savedSliderD;
				break;
			}

			case 9:
				titleText = Text.get(""
						.charAt(GameSession.mode));
				setStatsLabels();
				break;

			case 10:
				titleText = Text.get(12);
				menuLabels[0] = Text.get(13);
				menuLabels[1] = Text.get(14);
				menuLabels[2] = Text.get(15);
				menuEnabled[1] = GameSession.unlockedLevel >= 10;
				menuEnabled[2] = GameSession.unlockedLevel >= 21;
				break;

			case 13:
			case 14:
			case 15:
			case 21:
				needsRepaint = true;
				sourceMenu = Screen.panelFont;
				titleText = Text.get(23);
				textBuffer.append(Text.get(""
						.charAt(Level.index)));
				boolean sumScore = currentState == 15 && (previousState == 23 || previousState == 24);
				for (int i = 0; i < 12; i++)
				{
					if (sumScore ? (primaryMask & (1 << i)) != 0 : Goals.isActive(i))
					{
						textBuffer.append('|');
						if (((sumScore ? secondaryMask : GameSession.levelMasks[Level.index]) & (1 << i)) != 0)
							textBuffer.append('@');
						Goals.appendName(textBuffer, i);
						if (i == 0)
						{
							textBuffer.append('|');
							textBuffer.append(Text.get(37));
						}
					}
				}
				messageText = textBuffer.toString();
				break;

			case 23:
			case 24:
				needsRepaint = true;
				textBuffer.append(Text.get(""
						.charAt(Level.index)));
				if (Level.index <= 2)
				{
					textBuffer.append('|');
					if (currentState == 23)
						textBuffer.append(Text.get(49));
					else
						textBuffer.append(Text.get(50));
				}
				else
				{
					textBuffer.append('~');
					switch (difficulty) {
						case 1: // '\001'
							textBuffer.append(Text.get(101));
							break;

						case 2: // '\002'
							textBuffer.append(Text.get(102));
							break;

						case 3: // '\003'
							textBuffer.append(Text.get(103));
							break;

						case 4: // '\004'
							textBuffer.append(Text.get(104));
							break;
					}
					textBuffer.append('~');
					textBuffer.append(Text.get(93));
					int duration = Math.max(0, elapsedSeconds);
					textBuffer.append(duration / 60).append(':').append((duration % 60) / 10).append(duration % 10);
					textBuffer.append('~');
					textBuffer.append(Text.get(94));
					textBuffer.append(score);
					if (GameSession.campaign)
					{
						textBuffer.append('~');
						textBuffer.append(Text.get(95));
						textBuffer.append(bonusScore);
						if (bonusActive)
						{
							textBuffer.append('~');
							textBuffer.append(Text.get(100));
						}
					}
				}
				messageText = textBuffer.toString();
				if (currentState == 23 && Level.index < 32)
					menuLabels[extendIndex = itemCount++] = Text.get(96);
				else
					extendIndex = -1;
				menuLabels[cancelIndex = itemCount++] = Text.get(97);
				if (GameSession.campaign && Level.index > 2)
				{
					menuLabels[upgradeIndex = itemCount++] = Text.get(98);
					menuLabels[skipIndex = itemCount++] = (new StringBuffer()).append(Text.get(48)).append(countSetBits(secondaryMask)).append('/').append(5).toString();
				}
				else
				{
					skipIndex = -1;
				}
				menuLabels[backIndex = itemCount++] = Text.get(44);
				break;

			case 16:
				titleText = Text.get(16);
				menuLabels[0] = Text.get(17);
				menuLabels[1] = Text.get(19);
				menuLabels[2] = Text.get(59);
				menuLabels[3] = Text.get(57);
				menuLabels[4] = Text.get(18);
				menuEnabled[4] = GameSession.campaign && Level.index > 2;
				menuLabels[5] = Text.get(44);
				break;

			case 8:
				titleText = Text.get(69);
				messageText = Text.get(64).toString();
				break;

			case 5:
				if (menuItems[menuRow].equals(Text.get(56)))
				{
					menuLabels[1] = Text.get(62);
					menuLabels[0] = Text.get(63);
					menuEnabled[0] = GameSession.hasSave;
				}
				else if (menuItems[menuRow].equals(Text.get(55)))
				{
					setStatsLabels();
				}
				else if (menuItems[menuRow].equals(Text.get(57)))
				{
					setSoundLabel();
				}
				else if (menuItems[menuRow].equals(Text.get(60)))
				{
					// Expand the %-placeholders of the about text
					String base = Text.get(9);
					int start = 0;
					int percent;
					while ((percent = base.indexOf('%', start)) != -1)
					{
						textBuffer.append(base.substring(start, percent));
						switch (Character.toUpperCase(base.charAt(percent + 1))) {
							case 68: // 'D'
								textBuffer.append(App.dateText);
								break;

							case 84: // 'T'
								textBuffer.append("");
								break;

							case 86: // 'V'
								textBuffer.append(App.versionText);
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
				else if (menuItems[menuRow].equals(Text.get(58)))
				{
					int outIndex = 0;
					for (int i = 3; i < 33 && slotFlags[i] != 0; i++)
					{
						menuLabels[outIndex++] = Text.get("".charAt(i));
					}
					if (outIndex == 0)
						menuLabels[0] = Text.get(79);
				}
				break;

			case 17:
				titleText = Text.get(57);
				setSoundLabel();
				break;

			case 18:
				titleText = Text.get(59);
				messageText = Text.format(89, new String[]{ "" });
				break;

			case 19:
				titleText = Text.get(22);
				menuLabels[1] = Text.get(46);
				menuLabels[0] = Text.get(47);
				break;

			case 20:
				titleText = Text.get(20);
				menuLabels[1] = Text.get(46);
				menuLabels[0] = Text.get(47);
				break;

			case 25:
				titleText = Text.get(21);
				menuLabels[0] = Text.get(47);
				menuLabels[1] = Text.get(46);
				break;

			case 28:
				needsRepaint = true;
				textBuffer.append(App.trialMessage);
				messageText = textBuffer.toString();
				break;
		}
		for (; itemCount < 33 && menuLabels[itemCount] != null; itemCount++) ;
		for (; selectedIndex < itemCount - 1 && !menuEnabled[selectedIndex]; selectedIndex++) ;
		for (; firstEnabledIndex < itemCount && menuEnabled[firstEnabledIndex]; firstEnabledIndex++) ;
	}

	public static final void setSoundLabel()
	{
		menuLabels[0] = soundEnabled ? Text.get(5) : Text.get(6);
	}

	public static final void setStatsLabels()
	{
		menuLabels[0] = Text.get(67);
		menuLabels[1] = (new StringBuffer()).append(Text.get(65)).append(Text.get(""
				.charAt(Level.index))).toString();
		menuLabels[2] = (new StringBuffer()).append(Text.get(66)).append(GameSession.loadout != 10 ? (new StringBuffer()).append(Text.get(138)).append(GameSession.loadout + 1).toString() : Text.get(54)).toString();
	}

	public static final int getSelectedSlot()
	{
		int slot = selectedIndex;
		if (previousState == 9)
			switch (GameSession.mode) {
				case 1:
					slot += 10;
					break;

				case 2:
					slot += 21;
					break;
			}
		return slot;
	}

	public static final int nextFreeSlot()
	{
		if (slotFlags[3] == 0)
			return -1;
		return selectedIndex + 2 + 1;
	}

	public static final int countSetBits(int bitmask)
	{
		int count = 0;
		for (int i = 0; i < 12; i++)
			if ((bitmask & (1 << i)) != 0)
				count++;
		return count;
	}

	public static final int scaleX(int x)
	{
		return 245 + (155 * x) / 132;
	}

	public static final int scaleY(int y)
	{
		return 150 + (400 * y) / 100;
	}

	public static final int scaleIconX(int icon)
	{
		return 5 + (95 * icon) / 65;
	}

	public static final int scaleIconY(int icon)
	{
		return 4 + (96 * icon) / 33;
	}

	public static final int remainingPoints()
	{
		return Goals.totalPoints() - sliderA - sliderB - sliderC - sliderD;
	}

	public static final void returnToPrevious()
	{
		int prevSelected = previousSelection;
		setPendingState(previousState);
		pendingSelection = prevSelected;
	}

}
