/*
 * Holds the game's global settings and lifecycle glue as static state that other classes read and
 * write. readAppProperties copies descriptor properties into these fields, and startApp loads the
 * string table, builds the soft-key commands and shows the canvas. initCommands reads
 * softKeysSwapped, so JAD_SK_PLACEMENT only takes effect if readAppProperties ran first. Ids
 * passed to queueId are held in pendingId until processPending stops current playback and plays
 * the new id, with a three-second throttle window. The record helpers map zero-based indexes onto
 * record-store ids that start at 1.
 */
package unnamed;

import com.ixvovio.game.GameMIDletATV;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameApp
{
	public static GameMIDletATV gameMidlet = null;
	
	public static boolean cheatsEnabled = false;
	
	public static int deviceId;
	
	public static boolean isDemo = false;
	
	public static boolean demoExpired = false;
	
	public static int demoTimeLimit = 300000;
	
	public static long demoPlayTime = 0L;
	
	public static int demoLevelLimit = 4;
	
	public static int demoMaxActivations = 5;
	
	public static String demoUrl = "http://str.example"; 
	
	public static String SK_LEVEL_SET = "Upgrade";
	
	public static String UK_KEY_DOWN_BADDEMO = "Demo Expired. Purchase the full version now.";
	
	public static String SLOT_MASK = "Exit Game and proceed to purchase site ?";
	
	public static int tickRate = 100;
	
	/**
	 * Milliseconds per tick; the default rate of 100 gives 10.
	 */
	public static int tickInterval = 1000 / tickRate; 
	
	// set by JAD_SK_PLACEMENT, swaps the priorities of the two soft key command groups
	public static boolean softKeysSwapped = false;
	
	public static Display display = null;
	
	public static String midletVersion;
	
	public static int primaryPriority;
	
	public static int secondaryPriority;
	
	public static Command primaryEmptyCommand;
	
	public static Command selectCommand;
	
	public static Command changeCommand;
	
	public static Command yesCommand;
	
	public static Command secondaryEmptyCommand;
	
	public static Command backCommand;
	
	public static Command exitCommand;
	
	public static Command menuCommand;
	
	public static Command pauseCommand;
	
	public static Command noCommand;
	
	public static final void initCommands()
	{
		// In MIDP a lower priority value ranks higher, so swapping 1 and 2 flips which command
		// group the device favors for placement.
		primaryPriority = 1;
		secondaryPriority = 2;
		if(softKeysSwapped)
		{
			primaryPriority = 2; secondaryPriority = 1;
		}
		// Empty-label commands are the placeholders setSoftKeys substitutes for null.
		primaryEmptyCommand=new Command("", 1, primaryPriority);
		selectCommand=new Command(GameWorld.getString(40), 1, primaryPriority);
		changeCommand=new Command(GameWorld.getString(43), 1, primaryPriority);
		new Command(GameWorld.getString(42), 1, primaryPriority);
		yesCommand=new Command(GameWorld.getString(47), 1, primaryPriority);
		secondaryEmptyCommand=new Command("", 1, secondaryPriority);
		backCommand=new Command(GameWorld.getString(41), 1, secondaryPriority);
		exitCommand=new Command(GameWorld.getString(44), 1, secondaryPriority);
		menuCommand=new Command(GameWorld.getString(45), 1, secondaryPriority);
		pauseCommand=new Command(GameWorld.getString(46), 1, secondaryPriority);
		noCommand=new Command(GameWorld.getString(48), 1, secondaryPriority);
	}
	
	public static final void loadLanguage()
	{
		try
		{
			InputStream in = gameMidlet.getClass().getResourceAsStream("/lang.dat");
			DataInputStream file = new DataInputStream(in);
			GameWorld.readStrings(file);
			file.close();
		}
		catch (Exception e)
		{
		}
	}
	
	public static final void readAppProperties()
	{
		// Numeric properties go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException out of this method and every later property keeps its default.
		String prop = null;
		String cid = readProperty("SWP-Carrier-Id");
		if(cid != null)
		{
			Integer.parseInt(cid);
		}
		// Stays 132 unless SWP-Device-Id parses to a positive number.
		deviceId = 132;
		String did = readProperty("SWP-Device-Id");
		if(did != null)
		{
			int parsedDeviceId = Integer.parseInt(did);
			if(parsedDeviceId > 0)
			{
				deviceId = parsedDeviceId;
			}
		}
		String rate = readProperty("Game-Tick-Rate");
		if(rate != null)
		{
			int newRate = Integer.parseInt(rate);
			// Rates of zero or less are ignored, which also keeps the division below away from
			// zero. For example, "20" gives an interval of 50 and "3" gives 333 by integer
			// division.
			if(newRate > 0)
			{
				tickRate = newRate;
				tickInterval = 1000 / tickRate;
			}
		}
		String jadSK = readProperty("JAD_SK_PLACEMENT");
		if(jadSK != null)
		{
			int value = Integer.parseInt(jadSK);
			if(value == 1)
			{
				softKeysSwapped = true;
			}
		}
		prop = readProperty("CHEATS_ENABLED");
		// This check is case-insensitive after trimming, so " TRUE " enables it, while the
		// Glu-Demo check below is case-sensitive.
		cheatsEnabled = prop != null && prop.toLowerCase().equals("true");
		midletVersion = gameMidlet.getAppProperty("MIDlet-Version");
		prop = readProperty("Glu-Demo");
		if(prop != null && prop.equals("true"))
		{
			isDemo = true;
		}
		prop = readProperty("Glu-Demo-Time-Limit");
		if(prop != null)
		{
			int temp = Integer.parseInt(prop);
			// Zero is accepted here, and only negative values fall back to the default.
			if(temp >= 0)
			{
				demoTimeLimit = temp;
			}
		}
		prop = readProperty("Glu-Demo-Level-Limit");
		if(prop != null)
		{
			int temp = Integer.parseInt(prop);
			if(temp >= 0)
			{
				demoLevelLimit = temp;
			}
		}
		prop = readProperty("Glu-Demo-URL");
		if(prop != null)
		{
			demoUrl = prop;
		}
		prop = readProperty("Glu-Demo-Stats-URL");
		prop = readProperty("Glu-Demo-Upgrade-Menu-Text");
		if(prop != null)
		{
			SK_LEVEL_SET = prop;
		}
		prop = readProperty("Glu-Demo-Expire-Text");
		if(prop != null)
		{
			UK_KEY_DOWN_BADDEMO = prop;
		}
		prop = readProperty("Glu-Demo-Confirmation-Text");
		if(prop != null)
		{
			SLOT_MASK = prop;
		}
		prop = readProperty("Glu-Demo-Upload-Stats");
		if(prop != null)
		{
			prop.equals("true");
		}
		prop = readProperty("Glu-Demo-Max-Activation-Count");
		if(prop != null)
		{
			int temp = Integer.parseInt(prop);
			if(temp >= 0)
			{
				demoMaxActivations = temp;
			}
		}
	}
	
	/**
	 * Trims surrounding whitespace so padded descriptor values still parse and compare. It returns
	 * null when the property is absent.
	 */
	public static final String readProperty(String tag)
	{
		String key = gameMidlet.getAppProperty(tag);
		if(key != null)
		{
			key = key.trim();
		}
		return key;
	}
	
	public static final void startApp()
	{
		// Starting the window at the current time means the first throttled id is not blocked.
		nextAllowedTime = System.currentTimeMillis();
		loadLanguage();
		initCommands();
		display = Display.getDisplay(gameMidlet);
		GameWorld.init(gameMidlet);
		GameCanvas.state = 2;
		display.setCurrent(GameCanvas.instance);
		GameController.startNewSession();
	}
	
	public static final void setSoftKeys(Command c1, Command c2)
	{
		// Null means no command for that key, so GameCanvas never receives null through this
		// method.
		if(c1 == null)
		{
			c1 = primaryEmptyCommand;
		}
		GameWorld.softLeftCommand = c1;
		if(c2 == null)
		{
			c2 = secondaryEmptyCommand;
		}
		GameWorld.softRightCommand = c2;
	}
	
	public static final void switchScreen(int next)
	{
		// Both soft keys are cleared before the switch, leaving the incoming screen to set its
		// own.
		setSoftKeys(null, null);
		GameController.setPendingState(next);
		GameCanvas.state = 1;
	}
	
	public static final void exitGame()
	{
		MidiPlayer.stopSound();
		gameMidlet.destroyApp(true);
	}
	
	public static final void resetSlots()
	{
		MidiPlayer.setEnabled(true);
		// Calls load with 0x20008 down to 0x20001, putting the slot number 1 to 8 in the low bits.
		for(int i = 8; i > 0; i--)
		{
			MidiPlayer.loadMidi(0x20000 | i);
		}
	}
	
	public static boolean enabled = true;
	
	public static int pendingId = -1;
	
	public static boolean pendingFlag = false;
	
	public static long nextAllowedTime;
	
	public static boolean suspended = false;
	
	public static final void processPending()
	{
		// A pending flag stops whatever MidiPlayer is playing before any new id starts.
		if(pendingFlag)
		{
			MidiPlayer.stopSound();
			pendingFlag = false;
		}
		// When the new id plays, throttled ids are blocked for the next 3000 ms.
		if(GameController.soundEnabled && pendingId != -1)
		{
			nextAllowedTime = System.currentTimeMillis() + 3000L;
			MidiPlayer.playSound(pendingId, 0);
		}
		// Always cleared, so an id queued while sound is off is discarded rather than kept for
		// later.
		pendingId = -1;
	}
	
	/**
	 * Later calls overwrite an earlier pending id. For example, if an id played at t=10000,
	 * nextAllowedTime is 13000, so a throttled id queued at 12000 is dropped and one queued at
	 * 13000 is accepted. Non-throttled ids are never dropped unless negative.
	 */
	public static final void queueId(int id)
	{
		// throttled ids are dropped until nextAllowedTime has passed
		if (id < 0 || 
				(GameController.isThrottledSound(id) && System.currentTimeMillis() < nextAllowedTime))
		{
			return;
		}
		pendingFlag = true;
		pendingId = id;
	}
	
	/**
	 * Requests a stop on the next processPending without queuing an id.
	 */
	public static final void markPending()
	{
		pendingFlag = true;
	}
	
	public static final void restart()
	{
		Thread.yield();
		switchScreen(27);
		GameCanvas.startLoop();
	}
	
	public static int progressMax = 1;
	
	public static int progressValue = 0;
	
	public static final void drawProgressBar(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0x222299);
		// The background is one pixel larger on every side, and an arc of h rounds the ends.
		g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
		// Integer arithmetic, so progressMax must not be zero. For example, value 3, max 4 and
		// width 100 give 75.
		int barWidth = (progressValue * w) / progressMax;
		g.setColor(0xf2b700);
		g.fillRoundRect(x - 1, y - 1, barWidth + 2, h + 2, h, h);
		g.drawString(GameWorld.getString(0), GameCanvas.centerX, y + h + 5, Graphics.HCENTER | Graphics.TOP);
	}
	
	public static final byte[] readRecord(String name, int index)
	throws Exception
	{
		// The zero-based index maps to record id index + 1, and the store is opened without
		// creating it.
		byte[] data;
		RecordStore rs = RecordStore.openRecordStore(name, false);
		try
		{
			data = rs.getRecord(index + 1);
		}
		finally
		{
			rs.closeRecordStore();
		}
		return data;
	}
	
	public static final void writeRecord(String name, int index, byte[] bytes) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try
		{
			int numRows = rs.getNumRecords();
			// Index 3 in a store holding one record adds empty records 2 and 3, then writes the data
			// as record 4. This assumes record ids run consecutively from 1, which holds while no
			// records are deleted.
			if(numRows <= index)
			{
				// pad with empty records so the data lands at record id index + 1
				for (; numRows < index; numRows++)
				{
					rs.addRecord(null, 0, 0);
				}
				rs.addRecord(bytes, 0, bytes.length);
			}
			else
			{
				rs.setRecord(index + 1, bytes, 0, bytes.length);
			}
		}
		finally
		{
			rs.closeRecordStore();
		}
	}
}
