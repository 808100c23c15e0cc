package unnamed;

import com.ixvovio.game.GameMIDletATV;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameWorld extends Canvas implements Runnable
{
  public static boolean active = false;
  
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  
  public static int textX;
  public static int textY;
  
  public static int listLeft;
  public static int listTop;
  
  public static int listWidth;
  public static int rowHeight;
  
  public static long lastTime;
  
  public static boolean needsRedraw;
  public static boolean textVisible;
  /**
   * Bit n marks visible row n, counted from scrollOffset, for a partial redraw;
   * Integer.MAX_VALUE marks every row.
   */
  public static int dirtyMask;
  public static int pageIndex;
  /**
   * Written as 2 by initApp and as 1 by enterState.
   */
  public static int gameState = 0;
  
  public static Command softLeftCommand;
  public static Command softRightCommand;
  
  private static Command activeCommand;
  private static long lastFireTime;
  
  public static GameWorld instance;
  
  public static int cellSize;
  public static int timeWidth;
  public static int lineHeight;
  public static int bottomMargin;
  public static int titleHeight;
  public static BitmapFont hudFont;
  public static BitmapFont titleFont;
  public static BitmapFont dimFont;
  public static BitmapFont focusFont;
  public static BitmapFont accentFont;
  public static StringBuffer textBuffer = new StringBuffer();
  public static boolean imagesLoaded = false;
  /**
   * Fixed table of 184 image slots, filled by the image loaders.
   */
  public static Image[] images = new Image[GameCanvas.MAX_IMAGE_TYPES];
  public static Image logoImage;
  public static Image backgroundImage;
  private static Random random;
  
  public static final byte[] emptyBytes;
  /**
   * 16*sqrt(i) estimates for isqrt, assigned by the static initializer.
   */
  public static final byte[] sqrtTable;
  /**
   * 256*sin(i degrees) for i = 0..89, read unsigned by sinFixed; 90 degrees is 256. Filled by the
   * static initializer.
   */
  public static final byte[] sineTable;
  
  public static final String[] resourceMimeSuffixes;
  private static Object[][] resourceData;
  private static int[] resourceCounts;
  private static byte[] resourceFlags;
  private static int[][] indexOffsets;
  private static byte[][] indexFileNos;
  
  private static InputStream chunkStream;
  private static DataInputStream chunkReader;
  private static int currentChunkFile;
  private static int chunkPos;
  private static int[] resourceOffsets;
  private static int startupLoadIndex;
  
  private static Object busyLock;
  private static boolean busy;
  
  private static GameMIDletATV loaderMidlet;
  private static Class resourceClass;
  
  public static int viewX;
  public static int topY;
  public static int cameraX;
  public static int cameraY;
  public static int viewWidth;
  public static int viewHeight;
  public static int vScrollStart;
  // width after which the track wraps around horizontally
  public static int trackWidth;
  public static int hScrollThreshold;
  public static int frameHeight;
  
  public static int[] kartScreenX;
  public static int terrainLength;
  public static int[] stackCounts;
  public static int[] savedStackCounts;
  public static int[][] splineSegments;
  public static int[] columnHeights;
  public static int[][] columnNormals;
  public static int columnCount;
  /**
   * Ring offset: the slot that holds column firstCachedColumn.
   */
  public static int columnStart;
  /**
   * First column held in the column cache.
   */
  public static int firstCachedColumn;
  /**
   * Last column held in the column cache.
   */
  public static int lastCachedColumn;
  /**
   * View width in pixels, used by refreshColumns and drawTerrain.
   */
  public static int alignedViewWidth;
  public static GameMIDletATV midlet;
  public static Display display;
  
  public static int deviceId;
  
  public static boolean cheatsEnabled;
  public static boolean demoMode;
  public static boolean trialExpired;
  /**
   * Compared against a difference of System.currentTimeMillis values, so it is in milliseconds;
   * 0 turns the time check off.
   */
  public static int trialTimeLimit = 300000;
  /**
   * 0 means the trial clock has not started; processInput sets it on the first qualifying game
   * frame.
   */
  public static long trialStartTime;
  public static int maxLevel;
  
  public static int lives;
  
  public static String storeUrl;
  public static String storeLabel;
  public static String message;
  public static String extraPageText;
  
  public static int pauseInterval;
  
  public static int tickRate = 100;
  public static int frameRate = 1000 / tickRate;
  public static boolean softKeysSwapped;
  
  public static String versionText;
  public static int leftPriority;
  
  public static int rightPriority;
  public static Command blankLeftCommand;
  public static Command selectCommand;
  public static Command changeCommand;
  public static Command yesCommand;
  public static Command blankRightCommand;
  public static Command backCommand;
  public static Command exitCommand;
  public static Command menuCommand;
  public static Command pauseCommand;
  public static Command noCommand;
  
  public static int progressMax;
  public static int progress;
  public static int pendingSound;
  public static boolean stopRequested;
  public static long soundLockUntil;
  public static boolean soundOn;
  public static int menuCount;
  /**
   * Row positions on the end-of-level screens (states 23 and 24), compared against focusIndex to
   * choose the action.
   */
  public static int continueIndex;
  public static int retryIndex;
  public static int loadIndex;
  public static int goalsIndex;
  public static int exitIndex;
  public static boolean soundEnabled;
  /**
   * Defaults are 5 levels and tier 1, or 33 and 10 when cheatsEnabled; both are stored as single
   * bytes in record 2.
   */
  public static int unlockedLevels;
  public static int unlockedTier;
  /**
   * These three arrays (bestScores, bestTimes, defaultStats) are read and written 33 entries at a time, one per
   * level.
   */
  public static int[] bestScores;
  public static int[] bestTimes;
  public static int[] defaultStats;
  public static String screenTitle;
  public static String[] menuLabels;
  public static String[] itemLabels;
  /**
   * Parallel to the current list; focus movement skips false entries.
   */
  public static boolean[] itemEnabled;
  public static int itemCount;
  public static int offsetX;
  public static int focusIndex;
  public static int indexBm = 0;
  /**
   * Selects which edited stat the arrows change: 0 is none, and 1 to 4 are editStatA to
   * editStatD.
   */
  public static int settingFocus;
  public static int scrollOffset;
  public static int visibleRows;
  public static int menuIndex = 0;
  public static String footerText;
  public static StringBuffer textBuffer2 = new StringBuffer();
  public static String bodyText = "";
  public static boolean centerText;
  public static int panelWidth;
  public static int panelHeight;
  public static int textTopOffset;
  public static int linePadding;
  public static int visibleLineCount;
  public static BitmapFont primaryFont;
  public static BitmapFont activeFont;
  /**
   * Kept within 0..scrollLimit by updateCursor.
   */
  public static int textScrollPage;
  public static int maxTextScrollPage;
  public static String wrappedText;
  /**
   * Edge-triggered key bits, cleared by tick after every frame so each press acts once; keysHeld
   * is not cleared and drives repeats while a key stays down.
   */
  public static int keysPressed;
  public static int keysHeld;
  public static int keysTyped;
  public static boolean loading = false;
  public static int screenState = 0;
  /**
   * -1 means no transition is pending; any other value is applied by tick after the current
   * frame.
   */
  public static int pendingState = -1;
  public static int previousState;
  public static int indexBM;
  /**
   * Time of the previous processInput call, used to work out the per-frame delta.
   */
  public static long lastActionTime;
  /**
   * Incremented once per tick; state 3 reads it as a frame count.
   */
  public static int actionCount;
  public static int difficulty2;
  public static int elapsedSeconds;
  public static int bestScore;
  public static int bonusCount;
  public static boolean flagBT;
  public static int indexBU;
  public static int indexBV;
  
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
  public static boolean reuseLevelData = false;
  
  public static final int[] resourceCountTable;
  // Placeholders for the hidden level tables: level L uses track blob 1+2L and object blob 2+2L.
  public static final String levelTracks = "\u0001\u0003\u0005\u0007\u0009\u000b\r\u000f\u0011\u0013\u0015\u0017\u0019\u001b\u001d\u001f\u0021\u0023\u0025\u0027\u0029\u002b\u002d\u002f\u0031\u0033\u0035\u0037\u0039\u003b\u003d\u003f\u0041";
  public static final String levelObjects = "\u0002\u0004\u0006\u0008\n\u000c\u000e\u0010\u0012\u0014\u0016\u0018\u001a\u001c\u001e\u0020\"\u0024\u0026\u0028\u002a\u002c\u002e\u0030\u0032\u0034\u0036\u0038\u003a\u003c\u003e\u0040\u0042";
  // Placeholder for the hidden table of level names: level L shows text 172+L.
  public static final String levelNames = "\u00ac\u00ad\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc";
  // Placeholders for the hidden level tables: the group of each level (groups start at levels 10
  // and 21, as applySelection does), the name index of each level, and the title of each group.
  public static final String levelGroups = "\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002\u0002";
  public static final String levelOrder = "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001a\u001b\u001c\u001d\u001e\u001f\u0020";
  public static final String groupNames = "\r\u000e\u000f";
  // Placeholders for the hidden ATV preset tables: every preset has the custom ATV's base values.
  public static final String atvSpeeds = "\u00f5\u00f5\u00f5\u00f5\u00f5\u00f5\u00f5\u00f5\u00f5\u00f5";
  public static final String atvAccels = "\u0096\u0096\u0096\u0096\u0096\u0096\u0096\u0096\u0096\u0096";
  public static final String atvSkills = "\u0005\u0005\u0005\u0005\u0005\u0005\u0005\u0005\u0005\u0005";
  public static final String atvSkillBonuses = "\u0004\u0004\u0004\u0004\u0004\u0004\u0004\u0004\u0004\u0004";
  // Placeholder for the hidden tangent table of computeAngle: every entry the largest ratio, so
  // every angle comes out level (0 or 180 degrees).
  public static final String tangents = "\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff";
  // Placeholders for the hidden trick tables: trick type t is named by text 215+t, and every trick
  // is worth the same base points.
  public static final String trickNames = "\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de";
  public static final String trickScores = "\u0064\u0064\u0064\u0064\u0064\u0064\u0064\u0064";
  // Placeholder for the hidden table of points per level goal: every goal met is worth 1.
  public static final String goalPoints = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
  
  public static final byte[] resourceFlagTable;
  public static int[] charIds;
  public static int[] counters;
  public static int currentLevel;
  public static int backgroundKind;
  public static int[] startGate;
  public static int lapCount;
  public static int coinCount;
  public static int[] trickCounts;
  public static int score;
  public static int scoreMultiplier;
  public static boolean powerBarUsed;
  public static boolean flagCv;
  public static boolean dialogOpen;
  public static boolean flagCx;
  public static boolean playerCrashed;
  public static boolean lastLevelOfGroup;
  public static int startGoalPoints;
  public static int targetPlaceIndex;
  public static int requiredCount;
  public static int[] trickTargets;
  public static int coinTarget;
  public static int targetTimeSeconds;
  public static int[] entityRow;
  public static int[][] savedEntityStats;
  public static int savedLevelWidth;
  public static int savedLevelHeight;
  public static int savedLapCount;
  public static int savedBackgroundKind;
  public static int savedSkill;
  public static int savedAccel;
  public static int indexCO;
  public static int savedSkillBonus;
  public static int savedTargetPlaceIndex;
  public static int savedRequiredCount;
  public static int savedCoinTarget;
  public static int savedTargetTimeSeconds;
  public static int[] savedTrickTargets;
  public static int[][] savedSegmentX1;
  public static int[][] savedSegmentY1;
  public static int[][] savedSegmentX2;
  public static int[][] savedSegmentY2;
  public static int[][] savedSegmentX3;
  public static int[][] savedSegmentY3;
  public static int[][] savedSegmentX4;
  public static int[][] savedSegmentY4;
  public static int savedEntityCount;
  public static boolean gateBlocked;
  public static int elapsedMillis;
  public static int chainTimer;
  public static int chainLength;
  public static int[] chainTypes;
  public static int[] iconIds;
  public static int hintId;
  public static int comboCount;
  public static int[] chainValues;
  public static int chainScale;
  public static int messageTimer;
  public static int[] messageIds;
  public static int messageCount;
  public static int bonusType;
  public static int bonusTimer;
  public static int bonusFlashTimer;
  public static boolean powerUpActive;
  public static int bonusPhase;
  public static int bonusDuration;
  public static int[] hudValues;
  public static boolean blinkVisible;
  public static boolean bannerDrawn;
  public static boolean speedometerDirty;
  public static boolean fuelBarDirty;
  public static boolean timerDirty;
  public static boolean rankDirty;
  public static boolean scoreDirty;
  public static int markerMinX;
  public static int markerMaxX;
  public static int hudCounter;
  public static StringBuffer dataText;
  public static int[] trickTypeCounts;
  public static Image bannerImage;
  public static int bannerBounce;
  public static int bannerSlide;
  public static int bannerTime;
  public static int bannerDuration;
  public static int bannerDelay;
  public static int[] bboxA;
  public static int[] bboxB;
  public static int[] hitRectA;
  public static int[] hitRectB;
  public static int[] hitRectC;
  public static int[] hitRectD;
  public static String[] strings;
  public static boolean flagDx;
  public static int difficultyLevel;
  public static boolean checkUnlocks;
  public static int elapsed;
  public static int currentIndex;
  public static int pendingAction;
  public static int[] drawTypes;
  public static int[] drawCodes;
  //image index used when the frame table gives 55
  public static int fallbackFrame;
  public static int indexEg;
  public static int extraCount;
  public static int indexEi;
  public static int indexEj;
  /**
   * Saved-game arrays with 33 entries, reset to 0 and true by resetSettings and serialized in
   * pairs by saveSettings.
   */
  public static int[] altTable;
  public static boolean[] flagsEl;
  public static int lowestGroundY;
  public static Kart player;
  public static Kart[] actors;
  public static int[] frameCos;
  public static int[] frameSin;
  public static int pendingStepTime;
  public static int[][] entityTable;
  public static int pathCount;
  public static int[][] activeEntities;
  public static int activeCount;
  public static int[] gridCellKeys;
  public static boolean nearWrapEdge;
  public static int[] gridSize;
  public static int indexEz;
  public static int countdownStep;
  public static int animTimer;
  public static int indexEC;
  public static int indexED;
  public static int indexEE;
  public static int indexEF;
  public static int indexEG;
  public static int maxRects;
  public static int indexEI;
  public static int indexEJ;
  public static int clipWidth;
  public static int clipHeight;
  public static int rectCount;
  public static int[] rectLeft;
  public static int[] rectTop;
  public static int[] rectRight;
  public static int[] rectBottom;
  public static int clipCount;
  public static int[] savedLeft;
  public static int[] savedTop;
  public static int[] savedRight;
  public static int[] savedBottom;
  public static final String[] labelsA;
  public static final String[] labelsB;
  public static final int[] slopeThresholds;
  public static final int[] slopeTileIds;
  public static final int[] slopeTileOffsets;
  
  public static int hudBarWidth;
  public static int hudPadX;
  public static int hudPadY;
  public static int gridCellSize;
  public static int activationRange;
  public static Command command;
  public static int count;
  public static int value;
  public static boolean menuShifted;
  public static int clipX;
  public static int clipY;
  public static int keyPressed;
  public static int keyReleased;
  public static int levelTime;
  public static int levelDistance;
  public static int levelScore;
  public static int levelBonus;
  public static int levelEventIndex;
  public static boolean restarting;
  public static boolean hasSavedGame;
  public static boolean fromPause;
  public static int savedMode;
  public static int savedLives;
  public static int savedStage;
  public static int savedScore;
  public static int savedChoice;
  public static int savedPhase;
  public static int savedStep;
  public static int savedStatA;
  public static int savedStatB;
  public static int savedStatC;
  public static int savedStatD;
  public static int nextState;
  public static int keyCode;
  public static int maxFrameTime;
  public static boolean raceOver;
  public static boolean raceWon;
  public static boolean holdResults;
  public static int hitTimer;
  public static int contentTop;
  public static int[] followTarget;
  public static int indexBa;
  public static int indexBb;
  /**
   * Set by Kart.rotate when the player rotates in the air; read by the type-14 tutorial hint.
   */
  public static boolean playerRotated;
  /**
   * Value of the last type-14 zone the player crossed, set by Kart.updateItems; non-zero shows the
   * tag icon in Kart.drawTag.
   */
  public static int bonusItem;
  /**
   * Time the current screen was entered, stamped by GameController.enterPendingState.
   */
  public static long stateStartTime;
  /**
   * Text for %D in the about text (GameController); nothing in the sources sets it.
   */
  public static String dateText = "";
  static
  {
    int[] emptyInts1 = {};
    int[] emptyInts2 = {};
    emptyBytes = new byte[0];
    sineTable = new byte[90];
    for (int i = 0; i < 90; i++) {
      sineTable[i] = (byte) (Math.sin(Math.toRadians(i)) * 256.0D);
    }
    sqrtTable = new byte[] { 0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69,
      71, 73, 75, 76, 78, 80, 81, 83, 84, 86, 87, 89, 90, 91, 93, 94, 96, 97, 98, 99,
      101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
      123, 124, 125, 126, -128, -128, -127, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116, -115, -114,
      -113, -112, -112, -111, -110, -109, -108, -107, -106, -106, -105, -104, -103, -102, -101, -101, -100, -99,
      -98, -97, -96, -96, -95, -94, -93, -93, -92, -91, -90, -89, -89, -88, -87, -86,
      -86, -85, -84, -83, -83, -82, -81, -80, -80, -79, -78, -78, -77, -76, -75, -75,
      -74, -73, -73, -72, -71, -71, -70, -69, -69, -68, -67, -67, -66, -65, -64, -64,
      -63, -63, -62, -61, -61, -60, -59, -59, -58, -57, -57, -56, -55, -55, -54, -53,
      -53, -52, -52, -51, -50, -50, -49, -48, -48, -47, -47, -46, -45, -45, -44, -44,
      -43, -42, -42, -41, -41, -40, -39, -39, -38, -38, -37, -37, -36, -35, -35, -34,
      -34, -33, -32, -32, -31, -31, -30, -30, -29, -29, -28, -27, -27, -26, -26, -25,
      -25, -24, -24, -23, -22, -22, -21, -21, -20, -20, -19, -19, -18, -18, -17, -16,
      -16, -15, -15, -14, -14, -13, -13, -12, -12, -11, -11, -10, -10, -9, -9, -8,
      -8, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1 };
    resourceMimeSuffixes = new String[]
    {
      null, "", "", null, null, "",
      "", "", "", "", "", "", ""
    };
    
    indexOffsets = null;
    indexFileNos = null;
    currentChunkFile = 2;
    startupLoadIndex = 0;
    busyLock = new Object();
    busy = false;
    
    kartScreenX = new int[4];
    stackCounts = new int[4];
    savedStackCounts = new int[4];
    
    splineSegments = new int[348][];
    columnHeights = new int[200];
    columnNormals = new int[200][];
    
    cheatsEnabled = false;
    demoMode = false;
    trialExpired = false;
    
    trialTimeLimit = 300000;
    trialStartTime = 0L;
    
    maxLevel = 4;
    lives = 5;
    
    storeUrl = "";
    storeLabel = "";
    message = "";
    extraPageText = "";
    
    frameRate = 1000 / tickRate;
    softKeysSwapped = false;
    progressMax = 1;
    pendingSound = -1;
    stopRequested = false;
    soundOn = true;
    menuCount = 7;
    bestScores = new int[33];
    bestTimes = new int[33];
    defaultStats = new int[33];
    itemLabels = new String[33];
    itemEnabled = new boolean[33];
    
    textBuffer2 = new StringBuffer();
    bodyText = "";
    loading = false;
    screenState = 0;
    pendingState = -1;
    reuseLevelData = false;
    // Placeholder per-type resource counts, fitting resourceFlagTable (the real table is hidden).
    resourceCountTable = new int[] {0, 125, 10, 0, 0, 67, 11, 3, 0, 0, 0, 0, 0};
    resourceFlagTable = new byte[] { 0, 2, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 100, 100, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 68,
      68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68,
      68, 100, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 100, 68, 68, 68, 68, 68, 68, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 68, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
      100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
      100, 0, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 0, 68, 68 };
    
    counters = new int[4];
    trickCounts = new int[8];
    trickTargets = new int[8];
    entityRow = new int[12];
    savedTrickTargets = new int[8];
    savedSegmentX1 = new int[4][];
    savedSegmentY1 = new int[4][];
    savedSegmentX2 = new int[4][];
    savedSegmentY2 = new int[4][];
    savedSegmentX3 = new int[4][];
    savedSegmentY3 = new int[4][];
    savedSegmentX4 = new int[4][];
    savedSegmentY4 = new int[4][];
    chainTypes = new int[50];
    iconIds = new int[8];
    chainValues = new int[50];
    messageIds = new int[2];
    hudValues = new int[11];
    blinkVisible = false;
    
    dataText = new StringBuffer();
    trickTypeCounts = new int[8];
    bannerImage = null;
    bannerDelay = 0;
    bboxA = new int[2];
    bboxB = new int[2];
    hitRectA = new int[2];
    hitRectB = new int[2];
    hitRectC = new int[2];
    hitRectD = new int[2];
    
    strings = null;
    
    drawTypes = new int[15];
    drawCodes = new int[15];
    altTable = new int[33];
    flagsEl = new boolean[33];
    actors = new Kart[4];
    frameCos = new int[11];
    frameSin = new int[11];
    entityTable = new int[150][];
    activeEntities = new int[150][];
    gridCellKeys = new int[4];
    gridSize = new int[2];
    indexEC = 0;
    labelsA = new String[] { "", "", "", "", "", "", "", "" };
    labelsB = new String[] { "", "", "", "", "", "", "", "" };
    // Placeholders for the hidden slope tables: every threshold 0 and every tile offset 0.
    slopeThresholds = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    slopeTileIds = new int[] { 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
    slopeTileOffsets = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  }

  
  public GameWorld()
  {
    instance = this;
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;
  }
  
  public final void run()
  {
    if (gameState != 1) {
      return;
    }
    try
    {
      if (gameState == 1) {
        tick();
      }
      long now = System.currentTimeMillis();
      int elapsed = (int)(now - lastTime);
      if (elapsed < 0) {
        elapsed = 0;
      }
      lastTime = now;
      if ((screenState == 11) && 
        (elapsed > pauseInterval)) {
        setNextState(16);
      }
      if (gameState == 1)
      {
        int sleep = tickRate - elapsed - 0;
        if (sleep > 0)
        {
          try
          {
            Thread.sleep(sleep);
            lastTime += sleep;
          }
          catch (InterruptedException localInterruptedException) {}
        }
      }
      if (!active) {
        display.callSerially(this);
      }
      return;
    }
    catch (Exception localException)
    {
      if (!active) {
        display.callSerially(this);
      }
    }
  }
  
  public static final void pause()
  {
    if (active) {
      return;
    }
    if ((gameState == 1) && 
      (screenState == 11)) {
      setNextState(16);
    }
    active = true;
    MidiPlayer.stopSound();
  }
  
  public static final void resume()
  {
    if (!active) {
      return;
    }
    needsRedraw = true;
    restartLoop();
  }
  
  public static final void restartLoop()
  {
    active = false;
    display.callSerially(instance);
  }
  
  public final void paint(Graphics g)
  {
    try
    {
      if (gameState == 1)
      {
        paintScreen(g);
      }
      else if (gameState == 2)
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Image icon;
        if ((icon = loadImage(2, 0)) != null)
        {
          int barY = (screenHeight + icon.getHeight() >> 1) + 10;
          g.drawImage(icon, centerX, barY / 2, Graphics.HCENTER | Graphics.VCENTER);
          drawLoadingBar(g, 10, barY, screenWidth - 20, 10);
        }
        return;
      }
    }
    catch (Exception localException) {}
    needsRedraw = false;
    textVisible = false;
    dirtyMask = 0;
  }
  
  public final void showNotify()
  {
    if (midlet != null) {
      midlet.startApp();
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    if (gameState == 2) {
      return;
    }
    if (dispatchCommand(keyCode, this))
    {
      repaint();
      return;
    }
    if (gameState == 1)
    {
      if (active) {
        return;
      }
      int gameAction;
      if ((gameAction = getGameAction(keyCode)) != FIRE) {
        lastFireTime = System.currentTimeMillis() - 650L;
      }
      if ((screenState == 11) && (keyCode >= 48) && (keyCode <= 57)) {
        gameAction = 0;
      }
      // Each key sets its bit in both key masks
      switch (gameAction)
      {
      case FIRE:
        // A second fire press within 650 ms also sets the double-press bit
        if (System.currentTimeMillis() - lastFireTime < 650L)
        {
          keysPressed |= 0x20000;
          lastFireTime = System.currentTimeMillis() - 650L;
        }
        else
        {
          lastFireTime = System.currentTimeMillis();
        }
        keysPressed |= 0x10;
        keysHeld |= 0x10;
        break;
      case UP:
        keysPressed |= 0x1;
        keysHeld |= 0x1;
        break;
      case DOWN:
        keysPressed |= 0x2;
        keysHeld |= 0x2;
        break;
      case LEFT:
        keysPressed |= 0x4;
        keysHeld |= 0x4;
        break;
      case RIGHT:
        keysPressed |= 0x8;
        keysHeld |= 0x8;
      }
      // Digit keys 0-9 map to bits 5-14
      if ((keyCode >= 48) && (keyCode <= 57))
      {
        int bitMask = 1 << 5 + (keyCode - 48);
        keysPressed |= bitMask;
        keysHeld |= bitMask;
        return;
      }
      switch (keyCode)
      {
      case 42: 
        keysPressed |= 0x10000;
        keysHeld |= 0x10000;
        break;
      case 35: 
        keysPressed |= 0x8000;
        keysHeld |= 0x8000;
        break;
      }
    }
  }


    public final void keyReleased(int keyCode) {
        if (gameState == 1) {
            int gameAction = getGameAction(keyCode);
            keysHeld = 0;
                if (screenState == 11) {
                    if (keyCode >= 48 && keyCode <= 57) {
                        gameAction = 0;
                    }
                }

            switch (gameAction) {
            case UP:
                keysTyped |= 1;
                break;

            case LEFT:
                keysTyped |= 4;
                break;

            case RIGHT:
                keysTyped |= 8;
                break;

            case DOWN:
                keysTyped |= 2;
                break;

            case FIRE:
                keysTyped |= 0x10;
                break;
            }

            if (keyCode >= 48 && keyCode <= 57) {
                keysTyped |= 1 << 5 + (keyCode - 48);
                return;
            }
            switch (keyCode) {
            case 35: // '#'
                keysTyped |= 0x8000;
                return;

            case 42: // '*'
                keysTyped |= 0x10000;
                break;
            }
        }
    }

    public static final Command getLeftCommand() {
        if (1 == leftPriority) {
            return softLeftCommand;
        }
        return softRightCommand;
    }

    public static final Command getRightCommand() {
        if (2 == leftPriority) {
            return softLeftCommand;
        }
        return softRightCommand;
    }

    public static final boolean dispatchCommand(int i, Displayable displayable) {
        Command command = null;
        switch (i) {
        case -8:
            command = softRightCommand;
            break;

        case -7:
            command = getRightCommand();
            break;

        case -6:
            command = getLeftCommand();
            break;
        }
        if (command != null && activeCommand == null) {
            activeCommand = command;
            midlet.commandAction(activeCommand, displayable);
            activeCommand = null;
            return true;
        }
        return false;
    }

    public static final void drawClippedImage(Graphics graphics, Image image, int x, int y, int w, int h, int offsetX, int offsetY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int clipW = Math.min(clipX + clipWidth, x + w) - left;
        int clipH = Math.min(clipY + clipHeight, y + h) - top;
        if (clipW > 0 && clipH > 0) {
            graphics.setClip(left, top, clipW, clipH);
            graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static final void drawAlignedImage(Image image, int x, int y, int frameIndex, int frameCount, boolean vertical, int anchor, Graphics graphics) {
        int frameW;
        int frameH;
        int drawX;
        int drawY;
        if (vertical) {
            frameW = image.getWidth();
            frameH = image.getHeight() / frameCount;
            drawX = x;
            drawY = y - frameIndex * frameH;
        } else
        {
            frameW = image.getWidth() / frameCount;
            frameH = image.getHeight();
            drawX = x - frameIndex * frameW;
            drawY = y;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            drawY -= frameH;
            y -= frameH;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            drawY -= frameH >> 1;
            y -= frameH >> 1;
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            drawX -= frameW;
            x -= frameW;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            drawX -= frameW >> 1;
            x -= frameW >> 1;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int clipW = Math.min(clipX + clipWidth, x + frameW) - left;
        int clipH = Math.min(clipY + clipHeight, y + frameH) - top;
        if (clipW > 0 && clipH > 0) {
            graphics.setClip(left, top, clipW, clipH);
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /* wraps text
        * text = the text needing wrapping
        * maxWidth = max pixel width of text
        * textFont = font
        */

    public static final void wrapText(String text, int maxWidth, BitmapFont textFont)
    {
        int i=0;
        int lineWidth = 0;
        int segStart = 0;
        int lastWordBreak = 0;
        textBuffer.setLength(0);
        //step through every character in text
        for(;i<text.length();i++) {
            char c = text.charAt(i);
            switch (c) {
                case '~':
                    lineWidth = 0;//pixel width of the current line
                    textBuffer.append(text.substring(segStart, i + 1));
                    lastWordBreak = i + 1;
                    segStart = lastWordBreak;
                    break;

                case 124: // '|'
                    lineWidth = 0;
                    textBuffer.append(text.substring(segStart, i));
                    textBuffer.append("");
                    lastWordBreak = i + 1;
                    segStart = lastWordBreak;
                    break;

                case 64: // '@'
                case 94: // '^'
                case 96: // '`'
                case 32: // ' '
                    lastWordBreak = i;
                    // fall through

                default:
                    lineWidth += textFont.charWidth(c);
                    if (lineWidth > maxWidth) { //pixel count > max pixels
                        if (segStart == lastWordBreak) {
                            textBuffer.append(text.substring(segStart, i));
                            textBuffer.append('~');
                            lastWordBreak = i;
                            lineWidth = textFont.charWidth(c);
                        } else {
                            textBuffer.append(text.substring(segStart, lastWordBreak));
                            textBuffer.append('~');
                            if (text.charAt(lastWordBreak) == ' ') {
                                lastWordBreak++;
                            }
                            lineWidth = textFont.measureString(text.substring(lastWordBreak, i + 1));
                        }
                        segStart = lastWordBreak;
                    }
                    break;
            }
        }

        textBuffer.append(text.substring(segStart));
    }

    public static final void layoutText(String text, int padding, int width, int height, BitmapFont textFont) {
        int lineStart = 0;
        int lineCount = 0;
        int lineStep = lineHeight+padding;
        int maxVisible = height==0 ? 0x7fffffff:(height+padding)/lineStep;
        int wrapWidth = width - 8;
        if (height != 0) {
            wrapWidth -= 10;
        }
        wrapText(text, wrapWidth, textFont);
        text = textBuffer.toString();
        panelWidth = wrapWidth;
        textScrollPage = 0;
        for (; lineStart != -1;)
        {
            if (text.startsWith("@", lineStart)) {
                lineStart++;
            }
            int breakPos = text.indexOf(126, lineStart);
            if (breakPos == -1) {
                lineStart = -1;
            } else {
                lineStart = breakPos + 1;
            }
            lineCount++;
        }

        visibleLineCount = Math.min(lineCount, maxVisible);
        panelHeight = visibleLineCount * (lineHeight+padding)- padding;
        maxTextScrollPage = Math.max(0, (lineCount - 2) / (maxVisible - 1));
        linePadding = padding;
        primaryFont = textFont;
        wrappedText = text;
    }

    //where text is drawn
    public static final void drawText(Graphics graphics, int x, int y) {
        int pos = 0;
        int lineIdx = 0;
        BitmapFont lineFont = primaryFont;
        int lineStep = lineHeight + linePadding;
        int yPos = y;
        x+=4; //move text right by 4 pixels
        for(int skipped = 0; skipped < textScrollPage * (visibleLineCount - 1); skipped++) {
            if (wrappedText.startsWith("@", pos)) {
                pos++;
                lineFont = activeFont;
            }
            int nextLine = wrappedText.indexOf(126, pos) + 1;
            if (nextLine == pos + 1) {
                lineFont = primaryFont;
            }
            pos = nextLine;
        }

        for (; pos != -1 && lineIdx < visibleLineCount;) {
            if (wrappedText.startsWith("@", pos)) {
                pos++;
                lineFont = activeFont;
            }
            String lineStr;
            int lineEnd = wrappedText.indexOf(126, pos);
            if (lineEnd == -1) {
                lineStr = wrappedText.substring(pos);
                pos = -1;
            } else {
                lineStr = wrappedText.substring(pos, lineEnd);
                pos = lineEnd + 1;
            }
            if (lineStr.length() == 0) {
                lineFont = primaryFont;
            }
            int caretIndex = lineStr.indexOf(94);
            int backtickIndex = lineStr.indexOf(96);
            if (caretIndex != -1) {
                lineFont.drawString(graphics, lineStr.substring(0, caretIndex), x, yPos, Graphics.TOP | Graphics.LEFT);
                lineFont.drawString(graphics, lineStr.substring(caretIndex + 1), x + panelWidth, yPos, Graphics.TOP | Graphics.RIGHT);
            } else
            if (backtickIndex != -1) {
                lineFont.drawString(graphics, lineStr.substring(backtickIndex + 1), x + panelWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
            } else
            if (centerText) {
                lineFont.drawString(graphics, lineStr, x + panelWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
            } else
            {
                lineFont.drawString(graphics, lineStr, x, yPos, Graphics.TOP | Graphics.LEFT);
            }
            yPos += lineStep;
            lineIdx++;
        }

        if (maxTextScrollPage > 0) {
            graphics.setColor(0xffffff);
            graphics.drawRect(x + panelWidth + 4, y, 5, panelHeight - 1);
            graphics.setColor(0);
            graphics.fillRect(x + panelWidth + 4 + 1, y + 1, 4, panelHeight - 2);
            graphics.setColor(0x7fff);
            graphics.fillRect(x + panelWidth + 4 + 1, y + 1 + ((panelHeight - 2) * textScrollPage / (maxTextScrollPage + 1)), 4, panelHeight / (maxTextScrollPage + 1));
        }
    }

    public static final void showText(Graphics graphics, BitmapFont textFont, String source, int x, int y, int w, int maxHeight)
    {
        if (!textVisible) return;
        textX = x;
        textY = y;
        if (wrappedText == null) {
            layoutText(source, 5, w, maxHeight, textFont);
        }
        //draw the laid-out text
        drawText(graphics, x, y);
    }

    public static final void drawHud(Graphics graphics) {
        SceneRenderer.drawScene(graphics);
        paintFrame(graphics);
        if (!hasNoRects()) {
            int fullHeight = 20 + panelHeight + textTopOffset;
            int baseY = (screenHeight - bottomMargin - fullHeight) >> 1;

            graphics.setColor(0);
            if (fullHeight + lineHeight + bottomMargin > screenHeight) {
                // Too tall to fit on screen — fill to bottom margin
                graphics.fillRect(0, 0, screenWidth, screenHeight - bottomMargin);
            } else {
                // Draw black background with gray top/bottom border lines
                graphics.fillRect(0, baseY + 1, screenWidth, fullHeight - 2);
                graphics.setColor(0x7F7F7F);
                graphics.fillRect(0, baseY,                    screenWidth, 1);
                graphics.fillRect(0, baseY + fullHeight - 1,   screenWidth, 1);
            }

            int contentY = baseY + 10;

            if (drawCodes[currentIndex] == 0xa4 && drawTypes[currentIndex] == 3) {
                drawTypes[currentIndex] = 9;
            }

            drawText(graphics, 0, contentY + textTopOffset);

            switch (drawTypes[currentIndex]) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                    int needCount = "".charAt(drawTypes[currentIndex]);
                    if (needCount == 55) needCount = fallbackFrame; // 55 selects the fallback frame
                    int isFrame = "".charAt(drawTypes[currentIndex]);
                    if (isFrame != 1)
                        drawAlignedImage(images[needCount], centerX, contentY, 0, "".charAt(drawTypes[currentIndex]), true, Graphics.HCENTER | Graphics.TOP, graphics);
                    else
                        graphics.drawImage(images[needCount], centerX, contentY, Graphics.HCENTER | Graphics.TOP);
                    break;

                case 2:
                    // draw twice with a 1-pixel offset
                    int imgWidth = centerX - images["".charAt(drawTypes[currentIndex])].getWidth() / 2;
                    graphics.drawImage(images["".charAt(drawTypes[currentIndex])], imgWidth,     contentY,     Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(images["".charAt(drawTypes[currentIndex])], imgWidth + 1, contentY + 1, Graphics.TOP | Graphics.LEFT);
                    break;

                case 4:
                case 6:
                    // draw two images, left and right of centerX
                    int gap = images["".charAt(drawTypes[currentIndex])].getWidth() + images["".charAt(drawTypes[currentIndex])].getWidth() + lineHeight;
                    if ("".charAt(drawTypes[currentIndex]) != 1)
                        drawAlignedImage(images["".charAt(drawTypes[currentIndex])], centerX - gap / 2, contentY, 0, "".charAt(drawTypes[currentIndex]), true, Graphics.TOP | Graphics.LEFT, graphics);
                    else
                        graphics.drawImage(images["".charAt(drawTypes[currentIndex])], centerX - gap / 2, contentY, Graphics.TOP | Graphics.LEFT);
                    if ("".charAt(drawTypes[currentIndex]) != 1)
                        drawAlignedImage(images["".charAt(drawTypes[currentIndex])], centerX + gap / 2, contentY, 0, "".charAt(drawTypes[currentIndex]), true, Graphics.TOP | Graphics.RIGHT, graphics);
                    else
                        graphics.drawImage(images["".charAt(drawTypes[currentIndex])], centerX + gap / 2, contentY, Graphics.TOP | Graphics.RIGHT);
                    break;
            }
        }
    }


   // Repaints the current screen; backgrounds are redrawn only inside the dirty rectangles.
   public static final void paintScreen(Graphics g) {
      listLeft = 0;
      listWidth = screenWidth;
      int contentTop = 0;
      int margin = 0;
      if (imagesLoaded) {
         rowHeight = lineHeight + 2;
         margin = 11 - titleHeight/2;
         if (screenState == 5 && menuIndex == 2 || screenState == 6) {
            rowHeight -= 2;
         }
      }

      if (needsRedraw) {
         resetRects();
         textVisible = true;
         dirtyMask = Integer.MAX_VALUE;
         pageIndex = screenHeight;
      }

      saveRects();

      int clipSet = 0;
      for (int rect = 0; rect < clipCount; ++rect) {
         int rx = savedLeft[rect];
         int ry = savedTop[rect];
         int rw = savedRight[rect] - rx;
         int rh = savedBottom[rect] - ry;
         if ((rx != 0 || ry != 0 || rw != screenWidth || rh != screenHeight) && hasBit(screenState, 331347952)) {
            g.setClip(rx, ry, rw, rh);
            clipSet = 1;
         }

         switch(screenState) {
         case 1:
         case 2:
         case 3:
         case 27:
            g.setColor(0);
            g.fillRect(rx, ry, rw, rh);
            break;
         case 4:
            g.drawImage(logoImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 5:
         case 7:
            g.drawImage(images[10], 0, 0, 0);
            g.drawImage(images[11], 0, 23, 0);
            break;
         case 6:
         case 8:
         case 9:
         case 10:
         case 12:
         case 13:
         case 14:
         case 15:
         case 23:
         case 24:
         case 25:
         case 28:
            g.drawImage(images[10], 0, 0, 0);
            break;
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
            if (!needsRedraw) {
               g.setColor(0);
               g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);
            }
         case 11:
         case 22:
         }
      }

      if (clipSet != 0) {
         g.setClip(0, 0, screenWidth, screenHeight);
      }

      switch(screenState) {
      case 5:
      case 7:
         contentTop = 41;
         listTop = 41;
         if (screenState == 5 && (menuIndex == 0 || menuIndex == 1 || menuIndex == 3)) {
            listTop += rowHeight/2;
         }
         break;
      case 6:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
      case 14:
      case 15:
      case 25:
         contentTop = 41;
         listTop = 41;
         break;
      case 23:
      case 24:
         contentTop = 41;
         listTop = 41;
         break;
      case 28:
         contentTop = 41;
         listTop = 41;
         if (menuShifted) {
            contentTop += 10;
         }
      case 11:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 26:
      case 27:
      default:
         break;
      }

      switch(screenState) {
      case 1:
         if (needsRedraw) {
            g.setFont(Font.getDefaultFont());
            g.drawString(footerText, 0, 0, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 2:
         drawSplash(g);
         break;
      case 3:
         if (needsRedraw) {
            g.drawImage(backgroundImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
         }
         break;
      case 4: {
         int top = centerY - lineHeight/2;
         // The prompt blinks until loading is complete.
         if (loading || actionCount*2/frameRate % 2 == 0) {
            focusFont.drawString(g, getString(loading ? 1 : 78), centerX, top, Graphics.HCENTER | Graphics.TOP);
         }

         addRect(0, top, screenWidth, lineHeight);
         break;
      }
      case 5:
         if (needsRedraw) {
            titleFont.drawString(g, "" + menuLabels[menuIndex] + "", centerX, margin, Graphics.HCENTER | Graphics.TOP);
            drawPageDots(g, menuIndex, menuCount);
         }

         if (menuLabels[menuIndex].equals(getString(59))) {
            showText(g, hudFont, formatString(89, new String[]{""}), 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
         } else if (menuLabels[menuIndex].equals(getString(58))) {
            drawItemList(g, contentTop, (screenHeight - bottomMargin - contentTop)/rowHeight - 2, margin);
            int slot = GameController.selectedRecordLevel();
            if (slot != -1 && needsRedraw) {
               int textY = screenHeight - bottomMargin - rowHeight*2;
               hudFont.drawString(g, getString(87) + bestScores[slot], margin, textY, Graphics.TOP | Graphics.LEFT);
               int seconds = bestTimes[slot]/1000;
               textY += rowHeight;
               hudFont.drawString(g, getString(88) + seconds/60 + ':' + (seconds%60)/10 + seconds%10, margin, textY, Graphics.TOP | Graphics.LEFT);
            }
         } else if (menuLabels[menuIndex].equals(getString(60))) {
            showText(g, hudFont, bodyText, 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
         } else if (menuLabels[menuIndex].equals(getString(61))) {
            showText(g, hudFont, getString(90), 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
         } else if (menuLabels[menuIndex].equals(getString(56)) || menuLabels[menuIndex].equals(getString(55)) || menuLabels[menuIndex].equals(getString(57)) || menuLabels[menuIndex].equals(storeLabel)) {
            if (menuLabels[menuIndex].equals(storeLabel)) {
               showText(g, hudFont, extraPageText, 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
               listTop += contentTop;
            }

            for(int item = 0; item < itemCount; ++item) {
               if ((dirtyMask & 1 << item) != 0) {
                  BitmapFont font = focusIndex == item?focusFont:(itemEnabled[item]?hudFont:dimFont);
                  font.drawString(g, itemLabels[item], centerX, listTop + item*rowHeight, Graphics.HCENTER | Graphics.TOP);
               }
            }
         }
         break;
      case 6: {
         if (needsRedraw) {
            titleFont.drawString(g, getString(68), margin, margin, Graphics.TOP | Graphics.LEFT);
         }

         drawItemList(g, contentTop, (screenHeight - bottomMargin - contentTop)/rowHeight - 3, margin);
         if (needsRedraw) {
            int stage = GameController.getSelectedSlot();
            int textY = screenHeight - bottomMargin - rowHeight*3;
            hudFont.drawString(g, getString(86) + getString("".charAt("".charAt(stage))), margin, textY, Graphics.TOP | Graphics.LEFT);
            textY += rowHeight;
            hudFont.drawString(g, getString(85) + getString("PQRS".charAt("".charAt(stage))), margin, textY, Graphics.TOP | Graphics.LEFT);
            textY += rowHeight;
            if (stage > 2 && checkUnlocks) {
               int collected = 0;
               for(int bit = 0; bit < 12; ++bit) {
                  if ((altTable[stage] & 1 << bit) != 0) {
                     ++collected;
                  }
               }

               hudFont.drawString(g, getString(84) + collected + '/' + 5, margin, textY, Graphics.TOP | Graphics.LEFT);
            }
         }
         break;
      }
      case 7:
         if (needsRedraw) {
            boolean lastPage = focusIndex == itemCount - 1;
            titleFont.drawString(g, itemLabels[focusIndex], centerX, margin, Graphics.HCENTER | Graphics.TOP);
            drawPageDots(g, focusIndex, itemCount);
            if (lastPage) {
               accentFont.drawString(g, getString(77) + GameController.remainingPoints(), centerX, contentTop, Graphics.HCENTER | Graphics.TOP);
               int rowY = contentTop + lineHeight;
               BitmapFont font = settingFocus == 0?focusFont:hudFont;
               font.drawString(g, getString(171), centerX, rowY, Graphics.HCENTER | Graphics.TOP);
               contentTop = rowY + lineHeight*2;
            }

            int spacing = lineHeight*2;
            BitmapFont selectedFont = focusFont;
            BitmapFont normalFont = hudFont;
            if (!lastPage) {
               selectedFont = normalFont = accentFont;
            }

            int left = margin;
            drawRow(g, left, contentTop, 73, lastPage ? GameController.maxSpeedForPoints(editStatA) : (int) "".charAt(focusIndex), 400, settingFocus == 1, settingFocus == 1 ? selectedFont : normalFont, 245);
            drawRow(g, left, contentTop + spacing, 74, lastPage ? GameController.accelForPoints(editStatB) : (int) "".charAt(focusIndex), 550, settingFocus == 2, settingFocus == 2 ? selectedFont : normalFont, 150);
            drawRow(g, left, contentTop + spacing*2, 75, lastPage ? GameController.skillForPoints(editStatC) : (int) "".charAt(focusIndex), 100, settingFocus == 3, settingFocus == 3 ? selectedFont : normalFont, 5);
            drawRow(g, left, contentTop + spacing*3, 76, lastPage ? GameController.skillBonusForPoints(editStatD) : (int) "".charAt(focusIndex), 100, settingFocus == 4, settingFocus == 4 ? selectedFont : normalFont, 4);
         }
         break;
      case 8:
      case 13:
      case 14:
      case 15:
         if (needsRedraw) {
            titleFont.drawString(g, screenTitle, margin, margin, Graphics.TOP | Graphics.LEFT);
         }

         showText(g, hudFont, bodyText, 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
         break;
      case 9:
      case 10:
      case 25:
         if (needsRedraw) {
            titleFont.drawString(g, screenTitle, margin, margin, Graphics.TOP | Graphics.LEFT);
         }

         for(int item = 0; item < itemCount; ++item) {
            if ((dirtyMask & 1 << item) != 0) {
               BitmapFont font;
               if (focusIndex == item) {
                  font = focusFont;
               } else {
                  font = itemEnabled[item]?hudFont:dimFont;
               }

               font.drawString(g, itemLabels[item], centerX, contentTop + item*rowHeight, Graphics.HCENTER | Graphics.TOP);
            }
         }
         break;
      case 11:
         SceneRenderer.drawScene(g);
         paintFrame(g);
         break;
      case 12:
         if (needsRedraw) {
            titleFont.drawString(g, getString(10), margin, margin, Graphics.TOP | Graphics.LEFT);
         }

         showText(g, hudFont, getString(11), 0, contentTop, screenWidth, screenHeight - bottomMargin - contentTop);
         break;
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21: {
         int x = screenWidth - 20;
         int y = screenHeight - 20;
         if (needsRedraw) {
            SceneRenderer.drawScene(g);
            paintFrame(g);
            g.setColor(0);
            g.fillRect(10, 10, x, y);
            titleFont.drawString(g, screenTitle, centerX, 11, Graphics.HCENTER | Graphics.TOP);
         }

         int rowY = 11 + titleHeight*3/2;
         listTop = rowY - 1;
         if (itemCount == 0) {
            showText(g, hudFont, bodyText, 10, rowY, x, 10 + y - rowY - bottomMargin + 2);
         } else {
            listLeft = 10;
            listWidth = screenWidth - 20;

            for(int item = 0; item < itemCount; ++item) {
               if ((dirtyMask & 1 << item) != 0) {
                  if (focusIndex == item) {
                     g.setColor(16103428);
                     g.fillRect(11, rowY - 1, x - 2, rowHeight);
                  }

                  BitmapFont font = itemEnabled[item]?hudFont:dimFont;
                  font.drawString(g, itemLabels[item], centerX, rowY, Graphics.HCENTER | Graphics.TOP);
               }

               rowY += rowHeight;
            }
         }

         if (needsRedraw) {
            g.setColor(16776960);
            g.fillRect(8, 10, 2, y);
            g.fillRect(10 + x, 10, 2, y);
            g.fillRect(8, 8, x + 4, 2);
            g.fillRect(8, 10 + y, x + 4, 2);
            g.setColor(16103428);
            int barY = 10 + y - bottomMargin;
            g.fillRect(10, barY, x, bottomMargin);
            hudFont.drawString(g, getLeftCommand().getLabel(), 11, barY + 1, Graphics.TOP | Graphics.LEFT);
            hudFont.drawString(g, getRightCommand().getLabel(), 10 + x - 1, barY + 1, Graphics.TOP | Graphics.RIGHT);
         }
         break;
      }
      case 22:
         if (textVisible) {
            drawHud(g);
         }
         break;
      case 23:
      case 24:
      case 28:
         if (needsRedraw) {
            showText(g, accentFont, bodyText, 0, contentTop - lineHeight, screenWidth, 0);
         }

         listTop = Math.min(contentTop + panelHeight, screenHeight - bottomMargin - itemCount*rowHeight);

         for(int item = 0; item < itemCount; ++item) {
            if ((dirtyMask & 1 << item) != 0) {
               BitmapFont font;
               if (focusIndex == item) {
                  font = focusFont;
               } else {
                  font = itemEnabled[item]?hudFont:dimFont;
               }

               font.drawString(g, itemLabels[item], centerX, listTop + item*rowHeight, Graphics.HCENTER | Graphics.TOP);
            }
         }
         break;
      case 27:
         if (needsRedraw) {
            int top = screenHeight/2 - lineHeight*5/2;
            g.setColor(16103428);
            g.fillRect(0, top + lineHeight*(2 + focusIndex), screenWidth, lineHeight);
            focusFont.drawString(g, getString(38), screenWidth/2, top, Graphics.HCENTER | Graphics.TOP);
            hudFont.drawString(g, getString(47), screenWidth/2, top + lineHeight*2, Graphics.HCENTER | Graphics.TOP);
            hudFont.drawString(g, getString(46), screenWidth/2, top + lineHeight*3, Graphics.HCENTER | Graphics.TOP);
         }
         break;
      default:
         break;
      }

      // Soft key bar; in state 11 it slides in over time.
      if (hasBit(screenState, 465631200) && needsRedraw || screenState == 11 && pendingAction == -1) {
         int barY = screenHeight - bottomMargin;
         if (screenState == 11) {
            barY = Math.min(barY + Math.max(0, (elapsed - 2000)*frameRate/1000), screenHeight);
            if (barY > pageIndex) {
               drawBottomBar(g, 0, pageIndex, screenWidth, barY - pageIndex);
               bannerDrawn = true;
               drawLapCounter(g);
               drawSpeedometer(g);
            }

            pageIndex = barY;
         }

         if (barY < screenHeight) {
            g.setColor(16103428);
            g.fillRect(0, barY, screenWidth, screenHeight - barY);
            hudFont.drawString(g, getLeftCommand().getLabel(), 1, barY + 1, Graphics.TOP | Graphics.LEFT);
            hudFont.drawString(g, getRightCommand().getLabel(), screenWidth - 1, barY + 1, Graphics.TOP | Graphics.RIGHT);
         }
      }

   }

   public static final void resetTimer() {
      lastFireTime = System.currentTimeMillis() - 650L;
      keysPressed = 0;
      keysHeld = 0;
      keysTyped = 0;
   }

   public static final void loadImages() {
      loadFonts();
      logoImage = loadImage(109, 0);
      backgroundImage = loadImage(108, 0);
   }

   public static final void loadFonts() {
      BitmapFont font = new BitmapFont(loadImage(106, 0), loadBytes(7, 1));
      titleFont = font;
      accentFont = font;
      focusFont = font;
      dimFont = font;
      hudFont = font;
      focusFont = new BitmapFont(loadImage(106, 3), loadBytes(7, 1));
      unloadResource(6, 3);
      accentFont = new BitmapFont(loadImage(106, 4), loadBytes(7, 1));
      unloadResource(6, 4);
      dimFont = new BitmapFont(loadImage(106, 5), loadBytes(7, 1));
      unloadResource(6, 5);
      unloadResource(7, 1);
      unloadResource(1, 106);
      titleFont = new BitmapFont(loadImage(103, 0), loadBytes(7, 2));
      unloadResource(7, 2);
      unloadResource(1, 103);
      titleHeight = titleFont.height;
      cellSize = hudFont.charWidth('4');
      timeWidth = cellSize*3 + hudFont.charWidth(':');
      lineHeight = hudFont.height;
      bottomMargin = lineHeight + 1;
   }

/*
 * Runs a scrolling side-view game on a MIDP canvas: it builds terrain from cubic spline segments,
 * caches per-column heights and surface normals in a ring buffer, and draws that terrain as sloped
 * tiles. It also holds the app's shared static state: startup from application properties and a
 * language resource, soft-key commands, queued sound actions, a progress bar and record-store
 * access. Terrain layers are indexed 0 to 3, and segment arrays are addressed as
 * segmentNumber*4+layer. setSegment fills the splines, refreshColumns samples them into the cache
 * as the view moves, and drawTerrain reads only that cache.
 */
/*
 * Single canvas whose static fields are shared by every method below. Positions are 10-bit fixed
 * point, so 1024 units make one pixel.
 */


    // Positions are fixed point with 10 fraction bits; one terrain column spans 16384 units (16 pixels).
    public static final void refreshColumns(int x, boolean force) {
        if (x < 0) {
            x = 0;
        }
        // Covers the view width plus one extra column. For example, x=40960 with alignedViewWidth=176 gives
        // right=237568, so columns 2 through 14 are cached and the ring holds 13 slots.
        int right = x + (alignedViewWidth << 10) + 16384;
        int firstColumn = x >> 14;
        int lastColumn = right >> 14;
        if (force || firstColumn != firstCachedColumn || lastColumn != lastCachedColumn) {
            // A jump past the cached range, or a forced refresh, rebuilds every slot from slot 0.
            // Setting both bounds to -1 makes every sampleHeight call below miss the cache, so it
            // evaluates the spline directly.
            if (force || firstCachedColumn > lastColumn || lastCachedColumn < firstColumn) {
                columnStart = 0;
                columnCount = 1 + lastColumn - firstColumn;
                lastCachedColumn = firstCachedColumn = -1;
                for (int column = 0; column < columnCount; ++column) {
                    int columnX = (firstColumn + column) * 16384;
                    for (int layer = 0; layer < 4; ++layer) {
                        columnHeights[column * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, columnNormals[column * 4 + layer]);
                    }
                }
            } else if (lastColumn > lastCachedColumn) {
                // Scrolling right overwrites the oldest, leftmost slots in ring order. For
                // example, with columnStart 0 and columns 2..14 moving to 3..15, slot 0 receives
                // column 15 and columnStart becomes 1. The new columns lie above the old lastCachedColumn, so
                // sampleHeight reads them from the spline rather than from slots being rewritten.
                int added = lastColumn - lastCachedColumn;
                for (int step = 0; step < added; ++step) {
                    int columnX = (lastCachedColumn + 1 + step) * 16384;
                    int slot = step + columnStart;
                    if (slot >= columnCount)
                        slot -= columnCount;
                    for (int layer = 0; layer < 4; ++layer) {
                        columnHeights[slot * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, columnNormals[slot * 4 + layer]);
                    }
                }
                columnStart += added;
                if (columnStart >= columnCount)
                    columnStart -= columnCount;
            } else if (firstColumn < firstCachedColumn) {
                columnStart = 0;
                columnCount = 1 + lastColumn - firstColumn;
                // Setting both bounds to -1 makes every sampleHeight call below miss the cache
                // while the slots are rewritten in place.
                lastCachedColumn = firstCachedColumn = -1;
                for (int column = 0; column < columnCount; ++column) {
                    int columnX = (firstColumn + column) * 16384;
                    for (int layer = 0; layer < 4; ++layer) {
                        columnHeights[column * 4 + layer] = sampleHeight(layer, columnX);
                        computeSegment(layer, columnX + 8192, columnNormals[column * 4 + layer]);
                    }
                }
            }
            firstCachedColumn = firstColumn;
            lastCachedColumn = lastColumn;
            // Keeps the ring length fixed while the view width stays unchanged; the scroll-right
            // branch depends on this.
            columnCount = lastColumn - firstColumn + 1;
        }
    }

    /**
     * Returns the cached height of one layer at a column, or the sentinel -10238976 when the
     * column is outside the cache.
     */
    public static final int getCachedValue(int index, int key) {
        if (key < firstCachedColumn || key > lastCachedColumn) {
            return -10238976;
        }
        key = key - firstCachedColumn + columnStart;
        if (key >= columnCount)
            key -= columnCount;
        return columnHeights[key * 4 + index];
    }

    /**
     * The position wraps modulo terrainLength. Inside the cache, the height is interpolated linearly
     * between a column's left edge and the next column. For example, a position 8192 units into a
     * column gives the average of the two edges. Strict < lastCachedColumn is needed because the next
     * column must also be cached.
     */
    public static final int sampleHeight(int index, int position) {
        position %= terrainLength;
        int column = position >> 14;
        if (column >= firstCachedColumn && column < lastCachedColumn) {
            int columnX = column * 16384;
            int slot = column - firstCachedColumn + columnStart;
            if (slot >= columnCount)
                slot -= columnCount;
            int nextSlot = slot + 1;
            if (nextSlot >= columnCount)
                nextSlot -= columnCount;
            int start = columnHeights[slot * 4 + index];
            int end = columnHeights[nextSlot * 4 + index];
            return start + (end - start) * (position - columnX) / 16384;
        }
        // Find the segment of this layer that contains the position.
        for (; position >= splineSegments[index][1]; index += 4) {
        }
        int[] segment = splineSegments[index];
        int t = (position - segment[0] << 10) / (segment[1] - segment[0]);
        int t2 = t * t >> 10;
        int t3 = t2 * t >> 10;
        return (segment[6] * t3 >> 10) + (segment[7] * t2 >> 10) + (segment[8] * t >> 10) + segment[9];
    }

    /**
     * Writes the surface direction at a position into out. It differentiates the segment's cubic
     * with respect to t and divides by the segment length to get dy/dx in fixed point.
     * refreshColumns samples each column's midpoint (columnX + 8192).
     */
    public static final void computeSegment(int index, int key, int[] out) {
        key %= terrainLength;
        // Find the segment of this layer that contains the position.
        for (; key >= splineSegments[index][1]; index += 4) {
        }
        int[] segment = splineSegments[index];
        int length = segment[1] - segment[0];
        int t = (key - segment[0] << 10) / length;
        int t2 = t * t >> 10;
        int slope = (3 * segment[6] * t2 >> 10) + (2 * segment[7] * t >> 10) + segment[8];
        // A flat spot yields (0, -1024), one unit pointing up the screen, without calling
        // normalizeVector.
        if (slope == 0) {
            out[0] = 0;
            out[1] = -1024;
            return;
        }
        // Both components are scaled by 10, so the direction is (slope, -1024)*10 before
        // normalizeVector rewrites out in place.
        out[0] = 10 * ((slope << 10) / length);
        out[1] = -10240;
        normalizeVector(out, out);
    }

    // Stores a cubic Hermite segment: start/end x, start/end y and start/end slopes.
    public static final void setSegment(int index, int key, int x0, int x1, int y0, int y1, int dy0, int dy1) {
        int[] segment = splineSegments[key * 4 + index];
        segment[0] = x0;
        segment[1] = x1;
        segment[2] = y0;
        segment[3] = y1;
        if (x1 > terrainLength)
            terrainLength = x1;
        int tangent0 = dy0 * (x1 - x0) >> 10;
        int tangent1 = dy1 * (x1 - x0) >> 10;
        segment[4] = tangent0;
        segment[5] = tangent1;
        segment[6] = tangent1 - 2 * y1 + tangent0 + 2 * y0;
        segment[7] = 3 * y1 - tangent1 - 2 * tangent0 - 3 * y0;
        segment[8] = tangent0;
        segment[9] = y0;
    }

    /**
     * True only when the layer index is above layer depth (depth < index) and is lower on screen
     * by more than 17408 units (17 pixels) at that position.
     */
    public static final boolean hasSteepDrop(int key, int index, int depth) {
        if (depth >= index)
            return false;
        return sampleHeight(index, key) - sampleHeight(depth, key) > 17408;
    }

    /**
     * Draws one layer's visible columns only when the whole view lies inside the cache. cameraX is
     * in pixels, so >>4 turns it into 16-pixel columns. Each column takes its left and right edge
     * heights from consecutive ring slots; a sentinel at either edge skips that column.
     */
    public static final void drawTerrain(Graphics g, int index) {
        int lowerLayer = index < 3 ? index + 1 : -1;
        int firstColumn = cameraX >> 4;
        int lastColumn = cameraX + alignedViewWidth >> 4;
        if (firstColumn < firstCachedColumn || lastColumn < firstCachedColumn || firstColumn > lastCachedColumn || lastColumn > lastCachedColumn) {
            return;
        }
        for (int column = firstColumn; column <= lastColumn; ++column) {

            int slot = columnStart + column - firstCachedColumn;
            if (slot >= columnCount)
                slot -= columnCount;
            int columnX = column * 16384;
            int height = columnHeights[slot * 4 + index];
            if (height == -10238976) {
                continue;
            }
            int startSlot = slot;
            int screenX = (columnX >> 10) - cameraX;
            int startY = (height >> 10) - cameraY;
            ++slot;
            if (slot >= columnCount)
                slot -= columnCount;
            height = columnHeights[slot * 4 + index];
            if (height == -10238976) {
                continue;
            }
            int endSlot = slot;
            int endY = (height >> 10) - cameraY;
            // Passes the rise per pixel in fixed point. For example, startY 100 and endY 92 pass
            // 512. The returned index selects both the slope tile and its vertical offset.
            int slopeIndex = findSlopeIndex((startY - endY) * 1024 / 16);

            // With no lower layer, or when the lower layer is uncached, the fill reaches
            // viewHeight.
            int lowerStartY = viewHeight;
            int lowerEndY = viewHeight;
            if (lowerLayer != -1) {
                int lowerStart = columnHeights[startSlot * 4 + lowerLayer];
                if (lowerStart != -10238976) {
                    int lowerEnd = columnHeights[endSlot * 4 + lowerLayer];
                    if (lowerEnd != -10238976) {
                        lowerStartY = (lowerStart >> 10) - cameraY;
                        lowerEndY = (lowerEnd >> 10) - cameraY;
                    }
                }
            }
            // Fill the gap between this layer and the one below it.
            if (lowerStartY - startY > 16 || lowerEndY - endY > 16) {
                // The fill stops 8 pixels above a lower layer's edge, but runs fully to
                // viewHeight. It starts 18 pixels below the higher edge of this column's top.
                int bottom = lowerStartY > lowerEndY ? lowerStartY : lowerEndY;
                if (bottom != viewHeight) {
                    bottom -= 8;
                }
                int top = Math.min(startY, endY) + 8 + 10;
                int color = 8538889;
                // Style 1 and any unlisted style keep the default fill color.
                switch (backgroundKind) {
                default:
                    break;

                case 0:
                    color = 10246416;
                    break;

                case 2:
                    color = 7555334;
                    break;

                case 3:
                    color = 13470017;
                    break;

                case 4:
                    color = 13027014;
                    break;
                }
                g.setColor(color);
                g.fillRect(screenX, top, 16, bottom - top);
            }
            g.drawImage(GameCanvas.images[slopeTileIds[slopeIndex]], screenX, startY - slopeTileOffsets[slopeIndex], 0);
        }

    }

    /**
     * Soft-key position follows command priority, so softKeysSwapped, which is set by loadConfig,
     * exchanges the two sides. Every command uses type 1, Command.SCREEN.
     */
    public static final void initCommands() {
        leftPriority = 1;
        rightPriority = 2;
        if (softKeysSwapped) {
            leftPriority = 2;
            rightPriority = 1;
        }
        blankLeftCommand = new Command("", 1, leftPriority);
        selectCommand = new Command(getString(39), 1, leftPriority);
        changeCommand = new Command(getString(42), 1, leftPriority);
        new Command(getString(41), 1, leftPriority);
        yesCommand = new Command(getString(46), 1, leftPriority);
        blankRightCommand = new Command("", 1, rightPriority);
        backCommand = new Command(getString(40), 1, rightPriority);
        exitCommand = new Command(getString(43), 1, rightPriority);
        menuCommand = new Command(getString(44), 1, rightPriority);
        pauseCommand = new Command(getString(45), 1, rightPriority);
        noCommand = new Command(getString(47), 1, rightPriority);
    }

    /**
     * Reads strings from /lang.dat. Any exception, including a missing resource, ends loading
     * quietly.
     */
    public static final void loadLanguage() {
        try {
            DataInputStream stream = new DataInputStream(GameWorld.midlet.getClass().getResourceAsStream("/lang.dat"));
            readStrings(stream);
            stream.close();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads application properties. Numeric values go through Integer.parseInt, so a malformed
     * number throws out of this method. Absent or out-of-range values leave earlier settings in
     * place.
     */
    public static final void loadConfig() {
        String s2;
        int value;
        if ((s2 = readProperty("SWP-Carrier-Id")) != null) {
            // The carrier id is parsed but not stored, so its only effect is to throw on a
            // non-numeric value.
            Integer.parseInt(s2);
        }
        deviceId = 181;
        if ((s2 = readProperty("SWP-Device-Id")) != null) {
            value = Integer.parseInt(s2);
            if (value > 0) {
                deviceId = value;
            }
        }
        if ((s2 = readProperty("Game-Tick-Rate")) != null) {
            value = Integer.parseInt(s2);
            if (value > 0) {
                tickRate = value;
                // For example, a tick rate of 20 ms per tick gives 50 ticks per second.
                frameRate = 1000 / tickRate;
            }
        }
        // A race step covers at most two ticks.
        maxFrameTime = tickRate * 2;

        if ((s2 = readProperty("JAD_SK_PLACEMENT")) != null) {
            value = Integer.parseInt(s2);

            if (value == 1) {
                softKeysSwapped = true;
            }
        }
        // Accepts "true" in any letter case; the demo flag below needs exactly "true".
        cheatsEnabled = (s2 = readProperty("CHEATS_ENABLED")) == null ? false : s2.toLowerCase().equals("true");
        versionText = GameWorld.midlet.getAppProperty("MIDlet-Version");
        if ((s2 = readProperty("Glu-Demo")) != null) {
            if (s2.equals("true")) {
                demoMode = true;
            }
        }

        if ((s2 = readProperty("Glu-Demo-Time-Limit")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                trialTimeLimit = value;
            }
        }

        if ((s2 = readProperty("Glu-Demo-Level-Limit")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                maxLevel = value;
            }
        }

        if ((s2 = readProperty("Glu-Demo-URL")) != null) {
            storeUrl = s2;
        }
        readProperty("Glu-Demo-Stats-URL");
        if ((s2 = readProperty("Glu-Demo-Upgrade-Menu-Text")) != null) {
            storeLabel = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Expire-Text")) != null) {
            message = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Confirmation-Text")) != null) {
            extraPageText = s2;
        }

        if ((s2 = readProperty("Glu-Demo-Upload-Stats")) != null) {
            s2.equals("true");
        }

        if ((s2 = readProperty("Glu-Demo-Max-Activation-Count")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                lives = value;
            }
        }
        if ((s2 = readProperty("Pause-Interval")) != null) {
            value = Integer.parseInt(s2);
            if (value >= 0) {
                pauseInterval = value;
            }
        }
    }

    /**
     * Returns the trimmed property value, or null when it is absent.
     */
    public static final String readProperty(String name) {
        name = GameWorld.midlet.getAppProperty(name);
        if (name != null) {
            return name.trim();
        }
        return null;
    }

    /**
     * Order matters here. The sound lock starts expired, and loadLanguage runs before initCommands
     * builds the labels. init(midlet) runs before GameCanvas.state becomes 2 and the canvas is shown,
     * and the session is reset last.
     */
    public static final void initApp() {
        soundLockUntil = System.currentTimeMillis();
        loadLanguage();
        initCommands();
        display = Display.getDisplay(midlet);
        init(midlet);
        GameCanvas.state = 2;
        display.setCurrent(GameCanvas.instance);
        GameController.startNewSession();
    }

    /**
     * Null arguments become the blank commands, so after initCommands both soft keys are always
     * non-null.
     */
    public static final void setSoftKeys(Command c1, Command c2) {
        softLeftCommand = c1 == null ? blankLeftCommand : c1;
        softRightCommand = c2 == null ? blankRightCommand : c2;
    }

    /**
     * Clears both soft keys, passes the target to GameController.setPendingState and sets
     * GameCanvas.state to 1.
     */
    public static final void enterState(int state) {
        GameWorld.setSoftKeys(null, null);
        GameController.setPendingState(state);
        GameCanvas.state = 1;
    }

    public static final void exitApp() {
        MidiPlayer.stopSound();
        midlet.destroyApp(true);
    }

    /**
     * Enables sound, then loads ids 9 down to 1, each combined with bit 131072.
     */
    public static final void resetSounds() {
        MidiPlayer.setEnabled(true);
        int channel = 9;
        while (channel > 0) {
            MidiPlayer.loadMidi(131072 | channel--);
        }
    }

    /**
     * Consumes the request made by queueAction or markPending. It stops the dispatcher if asked,
     * and then plays the pending id only when GameController.soundEnabled is set, locking further lockable
     * requests for 3000 ms. pendingSound is always cleared to -1, so an unplayed request is
     * dropped.
     */
    public static final void flushPending() {
        if (stopRequested) {
            MidiPlayer.stopSound();
            stopRequested = false;
        }
        if (GameController.soundEnabled && pendingSound != -1) {
            soundLockUntil = System.currentTimeMillis() + 3000L;
            MidiPlayer.playSound(pendingSound, 0);
        }
        pendingSound = -1;
    }

    public static final void queueAction(int id) {
        // Negative ids are ignored. Ids for which isThrottledSound is false pass regardless of the lock.
        // A later call overwrites an earlier id before flushPending runs.
        if (id >= 0 && (!GameController.isThrottledSound(id) || System.currentTimeMillis() >= soundLockUntil)) {
            stopRequested = true;
            pendingSound = id;
        }
    }

    /**
     * Requests only a stop; no new id is recorded.
     */
    public static final void markPending() {
        stopRequested = true;
    }

    public static final void yieldAndReset() {
        Thread.yield();
        GameWorld.enterState(27);
        GameCanvas.startLoop();
    }

    /**
     * Corner arcs equal to the height round the ends. The filled width is progress*w/progressMax,
     * for example 3*100/12 = 25, so progressMax must be nonzero. The label is anchored at 17
     * (HCENTER|TOP), 5 pixels below the bar.
     */
    public static final void drawLoadingBar(Graphics g, int x, int y, int w, int h) {
        g.setColor(2237081);
        g.fillRoundRect(x - 1, y - 1, w + 2, h + 2, h, h);
        int filled = progress * w / progressMax;
        g.setColor(15906560);
        g.fillRoundRect(x - 1, y - 1, filled + 2, h + 2, h, h);
        g.drawString(getString(0), GameCanvas.centerX, h + y + 5, Graphics.HCENTER | Graphics.TOP);
    }

    public static final byte[] readRecord(String name, int index) throws Exception {
        RecordStore db = RecordStore.openRecordStore(name, false);
        // Record ids start at 1, so index 0 reads record 1. The store is opened without create, so
        // a missing store throws.
        byte[] record;
        try {
            record = db.getRecord(index + 1);
        } finally {
            db.closeRecordStore();
        }
        return record;
    }

    public static final void writeRecord(String name, int index, byte[] data) throws Exception {
        RecordStore db = RecordStore.openRecordStore(name, true);
        int count;
        // Appends empty records until the next id is index+1. For example, with 2 records and
        // index 4, empties become ids 3 and 4 and the data becomes id 5. This relies on ids being
        // sequential from 1.
        try {
            if ((count = db.getNumRecords()) <= index) {
                while (count < index) {
                    db.addRecord(null, 0, 0);
                    ++count;
                }
                db.addRecord(data, 0, data.length);
            } else {
                db.setRecord(index + 1, data, 0, data.length);
            }
        } finally {
            db.closeRecordStore();
        }
    }

    /**
     * Rebuilds per-session structures, loads saved records, and zeroes the five level counters.
     */
    public static final void resetWorld() {
        allocateRects(10, screenWidth, screenHeight);
        GameWorld.allocateActors();
        loadRecords();

        levelTime = 0;
        levelDistance = 0;
        levelScore = 0;
        levelBonus = 0;
        levelEventIndex = 0;
    }

/*
 * Runs the menus and game screens of a MIDlet as one state machine, keyed by the integer
 * screenState and held entirely in static fields. Each frame, tick calls updateCursor and then
 * processInput. processInput moves list focus and dispatches on screenState, and it only records
 * the next screen through setNextState. tick applies that pending screen after the frame, so every
 * transition happens between frames and the last request in a frame wins. Settings, saved-game
 * data and per-level statistics are kept as three numbered records under the store name "s.dat",
 * and record 1 holds a format byte that is checked on load.
 */
// Game canvas: input handling, menu navigation, and loading and saving of settings and statistics.


    /**
     * Runs once per frame from tick. It first applies generic list navigation for any screen with
     * items, except state 7, which handles its own keys. Then it runs the key handling for the
     * current screenState and records the frame time.
     */
    public static final void processInput() {
        // State 7 is skipped here because its up and down keys change settingFocus rather than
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
                    addRect(listLeft, listTop, listWidth, rowHeight * itemCount);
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
                    exitApp();
                }
                break;

            case 2:
                advanceSplash(delta);
                
                // Ends the splash when its time runs out or when a confirm or back key is pressed.
                if (bannerTime >= bannerDuration || (keysPressed & 0xc0010) != 0) {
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
                    loadSlotImages();
                    queueAction(131074);
                    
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
                    if (demoMode) {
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
                    GameController.buildMenu();
                    needsRedraw = true;
                } else if ((keysPressed & 4) != 0) {
                    // For example, from page 0 of 7, (0+7-1)%7 gives page 6.
                    menuIndex = (menuIndex + menuCount - 1) % menuCount;
                    focusIndex = 0;
                    updateSoftKeys();
                    GameController.buildMenu();
                    needsRedraw = true;
                }
                break;

            case 6:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Confirming replaces currentLevel with the chosen entry before returning to
                    // the previous screen.
                    currentLevel = GameController.getSelectedSlot();
                    GameController.returnToPrevious();
                }
                break;

            case 7:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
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
                    GameController.returnToPrevious();
                    break;
                }
                // Left and right move between rows only while no stat is selected, so on the last
                // row with a stat chosen they adjust that stat instead.
                if (focusIndex < itemCount - 1 || settingFocus == 0) {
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
                        // Up and down cycle settingFocus through 0 to 4; adding 4 is a decrement
                        // modulo 5, so 0 goes to 4.
                        settingFocus = (settingFocus + 4) % 5;
                        needsRedraw = true;
                    } else if ((keysPressed & 2) != 0) {
                        settingFocus = (settingFocus + 1) % 5;
                        needsRedraw = true;
                    } else if (settingFocus > 0) {
                        // Uses keysHeld, so a value keeps changing every frame while the key stays
                        // down. Decreases stop at 0.
                        if ((keysHeld & 4) != 0) {
                            switch (settingFocus) {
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
                        } else if ((keysHeld & 8) != 0 && GameController.remainingPoints() > 0) {
                            switch (settingFocus) {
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
                    GameController.returnToPrevious();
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
                    // The focused row becomes the difficulty, which applySelection turns into a
                    // starting level.
                    difficultyLevel = focusIndex;
                    applySelection();
                }
                break;

            case 11:
                if ((keysPressed & 0x80000) != 0) {
                    setNextState(16);
                    break;
                }
                
                // Trial version: the time limit starts counting after the first levels
                if (demoMode && trialTimeLimit != 0 && currentLevel > 2) {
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
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    setNextState(11);
                }
                break;

            case 15:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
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
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    selectRow();
                }
                break;

            case 18:
            case 21:
                if ((keysPressed & 0xc0010) != 0) {
                    GameController.returnToPrevious();
                }
                break;

            case 19:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 is the "yes" choice. The restarting flag is set only for the duration
                    // of resetPlayer.
                    if (focusIndex == 1) {
                        restarting = true;
                        resetPlayer();
                        restarting = false;
                        setNextState(11);
                    } else {
                        GameController.returnToPrevious();
                    }
                }
                break;

            case 20:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 saves the game with its flag set to true before returning to the main
                    // menu; any other row just goes back.
                    if (focusIndex == 1) {
                        saveSettings(true);
                        setNextState(5);
                    } else {
                        GameController.returnToPrevious();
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
                        if (demoMode && currentLevel + 1 > maxLevel) {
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
                    } else if (focusIndex == goalsIndex) {
                        setNextState(15);
                    } else if (focusIndex == loadIndex) {
                        setNextState(7);
                    }
                }
                break;

            case 25:
                if ((keysPressed & 0x80000) != 0) {
                    GameController.returnToPrevious();
                } else if ((keysPressed & 0x40010) != 0) {
                    // Row 1 confirms quitting (26); row 0 returns to the main menu.
                    setNextState(focusIndex == 1 ? 26 : 5);
                }
                break;

            case 26:
                exitApp();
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
    public static final void applySelection() {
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
                GameController.toggleSound();
                GameController.buildMenu();

                break;
            }
        }
        // This bit uses focusIndex directly, unlike processInput, which subtracts scrollOffset.
        dirtyMask |= (1 << focusIndex);
        addRect(listLeft, listTop + focusIndex * rowHeight, listWidth, rowHeight);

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
     * Moves textScrollPage by one step per press within 0..scrollLimit. It only flags a change and
     * adds a dirty rectangle when the value actually moved.
     */
    public static final void updateCursor() {
        final int prevC = textScrollPage;
        if ((keysPressed & 1) != 0 && textScrollPage > 0) {
            textScrollPage--;
        } else if ((keysPressed & 2) != 0 && textScrollPage < maxTextScrollPage) {
            textScrollPage++;
        }

        if (prevC != textScrollPage) {
            textVisible = true;
            // The rectangle spans two panel widths plus 10 pixels of spacing; with panelWidth 20 it is 50
            // pixels wide.
            addRect(textX, textY, panelWidth + panelWidth + 4 + 6, panelHeight);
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
            flushPending();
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
            GameController.enterPendingState();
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
                        altTable[i] = dis.readInt();
                        flagsEl[i] = dis.readBoolean();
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
     * Clears every saved-game field and, unlike loadSettings, also resets currentLevel. flagsEl
     * default to true and altTable to 0.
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
            altTable[i] = 0;
            flagsEl[i] = true;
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
                dos.writeInt(altTable[i]);
                dos.writeBoolean(flagsEl[i]);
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
        if (cheatsEnabled) {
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
     * Only records the request; tick applies it through GameController.enterPendingState after the frame, and a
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
        setSoftKeys(null, null);

        switch (screenState) {
            case 5: {
                // On the main menu, the commands depend on the page label. The pages labelled by
                // texts 58 to 61 have nothing to select and offer only exit.
                if (menuLabels[menuIndex].equals(getString(56))) {
                    setSoftKeys(selectCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(55))) {
                    setSoftKeys(selectCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(57))) {
                    setSoftKeys(changeCommand, exitCommand);
                } else if (menuLabels[menuIndex].equals(getString(58))
                        || menuLabels[menuIndex].equals(getString(59))
                        || menuLabels[menuIndex].equals(getString(60))
                        || menuLabels[menuIndex].equals(getString(61))) {
                    setSoftKeys(null, exitCommand);
                } else if (menuLabels[menuIndex].equals(storeLabel)) {
                    setSoftKeys(selectCommand, exitCommand);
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
                setSoftKeys(selectCommand, backCommand);
                break;
            }

            case 8:
            // Both states are yes/no prompts: overwriting the saved game (8) and the trial store
            // request (28).
            case 28: {
                setSoftKeys(yesCommand, noCommand);
                break;
            }

            case 11: {
                // Only the right soft key is set during play, and it carries the pause command.
                setSoftKeys(null, pauseCommand);
                break;
            }

            case 15: {
                setSoftKeys(null, backCommand);
                break;
            }

            case 17: {
                setSoftKeys(changeCommand, backCommand);
                break;
            }

            case 22: {
                // No back command here, because this screen can only be left by confirming.
                setSoftKeys(selectCommand, null);
                break;
            }

            case 23:
            case 24: {
                setSoftKeys(selectCommand, menuCommand);
                break;
            }
        }
    }


    public static final void computeBounds(int[] ent, int[] min, int[] max) {
        // centre (11, 12) plus/minus half of the size (14, 15)
        min[0] = ent[11] - (ent[14] << 9);
        min[1] = ent[12] - (ent[15] << 9);
        max[0] = ent[11] + (ent[14] << 9);
        max[1] = ent[12] + (ent[15] << 9);
    }

    public static final void drawTiledRow(Graphics g, int imgIdx,
            int x1, int y1,
            int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ox = x2;

        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        if (x2 > viewWidth + 16) {
            ox = viewWidth + (x2 - viewWidth) % 16;
        }

        for (int tx = sx; tx < ox; tx += 16) {
            // left cap, middle piece or right cap of the tile strip
            int clipX = 16;
            if (tx == x1) {
                clipX = 0;
            } else if (tx + 16 == x2) {
                clipX = 32;
            }
            drawClippedImage(g, GameCanvas.images[imgIdx], tx, sy, 16, 16, clipX, 0);
        }
    }

    public static final void drawTiledArea(Graphics g, int imgIdx,
            int x1, int y1,
            int x2, int y2) {
        int sx = x1;
        int sy = y1;
        int ox = x2;
        int oy = y2;

        if (-x1 > 16) {
            sx = -(-x1 % 16);
        }
        if (-y1 > 16) {
            sy = -(-y1 % 16);
        }
        if (x2 > viewWidth + 16) {
            ox = viewWidth + (x2 - viewWidth) % 16;
        }
        if (y2 > viewHeight + 16) {
            oy = viewHeight + (y2 - viewHeight) % 16;
        }

        for (int tx = sx; tx < ox; tx += 16) {
            int clipX = 16;
            if (tx == x1) {
                clipX = 0;
            } else if (tx + 16 == x2) {
                clipX = 32;
            }
            for (int ty = sy; ty < oy; ty += 16) {
                int clipY = 16;
                if (ty == y1) {
                    clipY = 0;
                } else if (ty + 16 == y2) {
                    clipY = 32;
                }
                drawClippedImage(g, GameCanvas.images[imgIdx], tx, ty, 16, 16, clipX, clipY);
            }
        }
    }

    public static final void drawEntity(Graphics g, int[] ent) {
        int cx1;
        int cy1;
        int cx2;
        int cy2;

        if ((ent[17] & 5) == 0) {
            return;
        }
        computeBounds(ent, bboxA, bboxB);

        cx1 = (bboxA[0] >> 10) - cameraX;
        cy1 = (bboxA[1] >> 10) - cameraY;
        cx2 = (bboxB[0] >> 10) - cameraX;
        cy2 = (bboxB[1] >> 10) - cameraY;

        // the track wraps around, so an entity near its start may show past its end
        if (cameraX + viewWidth >= trackWidth && cx1 < viewWidth - trackWidth) {
            cx1 += trackWidth;
            cx2 += trackWidth;
        }

        if (cx1 <= viewWidth && cx2 >= 0 && cy1 <= viewHeight && cy2 >= 0) {
            switch (ent[10]) {
                case 4:
                    g.drawImage(GameCanvas.images[31], cx1, cy1, 0);
                    break;
                case 5:
                    drawClippedImage(g, GameCanvas.images[35], cx1, cy1, ent[14], ent[15], 0, GameCanvas.images[35].getHeight() - ent[15]);
                    return;
                case 7:
                    drawTiledArea(g, ent[7] != 0 ? 32 : 34, cx1, cy1, cx2, cy2);
                    return;
                case 8:
                    {
                        if (ent[9] != 0) {
                            // collected: play the pick-up animation once
                            if (ent[7] != -1) {
                                int frame = ent[7] / 200;
                                drawAlignedImage(GameCanvas.images[180], cx1, cy1, frame, 3, true, Graphics.TOP | Graphics.LEFT, g);
                                return;
                            }
                            break;
                        }
                        int frame;
                        if ((frame = ent[8] / 200) == 3) {
                            frame = 0;
                        } else if (frame < 0) {
                            frame += 3;
                        }
                        drawAlignedImage(GameCanvas.images[38], cx1, cy1, frame, 3, true, Graphics.TOP | Graphics.LEFT, g);
                        return;
                    }
                case 10:
                    {
                        int rowHeight = GameCanvas.images[36].getHeight() * 3 / 2 / 4;
                        for (int row = 0; row < 4; row++) {
                            drawAlignedImage(GameCanvas.images[36], cx1, cy1, Math.min(ent[5] * 2 / 3, 1), 2, true, Graphics.TOP | Graphics.LEFT, g);
                            cy1 += rowHeight;
                        }
                        return;
                    }
                case 11:
                    {
                        if (ent[8] != 0) {
                            if (ent[6] != -1) {
                                int frame = ent[6] / 200;
                                int imageIdx = 181;
                                switch (ent[5]) {
                                    case 1:
                                        imageIdx = 182;
                                        break;
                                    case 2:
                                        imageIdx = 183;
                                        break;
                                    default:
                                        break;
                                }
                                drawAlignedImage(GameCanvas.images[imageIdx], cx1, cy1, frame, 3, true, Graphics.TOP | Graphics.LEFT, g);
                                return;
                            }
                            break;
                        }
                        int imageIdx = 48;
                        switch (ent[5]) {
                            case 1:
                                imageIdx = 49;
                                break;
                            case 2:
                                imageIdx = 50;
                                break;
                            default:
                                break;
                        }
                        int frame = ent[7] / 200;
                        drawAlignedImage(GameCanvas.images[imageIdx], cx1, cy1, frame, 3, true, Graphics.TOP | Graphics.LEFT, g);
                        return;
                    }
                case 15:
                    g.drawImage(GameCanvas.images[41 + ent[4]], cx1, cy1, 0);
                    return;
                case 16:
                    drawTiledRow(g, 33, cx1, cy1, cx2, cy2);
                    return;
                default:
                    break;
            }
            return;
        }
    }

    public static final void updateEntity(int[] ent, int step) {
        switch (ent[10]) {
            case 8:
                if (ent[9] != 0) {
                    if (ent[7] == -1) {
                        return;
                    }
                    ent[7] += step;
                    int frame = ent[7] / 200;
                    if (frame >= 3) {
                        // animation finished: hide it and drop it from the active list
                        ent[7] = -1;
                        ent[17] &= ~1;
                        for (int i = 0; i < activeCount; i++) {
                            if (activeEntities[i] == ent) {
                                for (int j = i + 1; j < activeCount; j++) {
                                    activeEntities[j - 1] = activeEntities[j];
                                }
                                activeCount--;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                ent[8] -= step;
                if (ent[8] <= 0) {
                    ent[8] += 600;
                    return;
                }
                break;
            case 10:
                if (countdownStep < 4) {
                    return;
                }
                if (ent[4] != 0) {
                    ent[4] -= step;
                    if (ent[4] < 0) {
                        ent[4] = 0;
                    }
                    ent[5] = 3 - ent[4] / 180;
                    return;
                }
                ent[5] = 3;
                if (player.stepCount != player.stepGoal) {
                    gateBlocked = true;
                    return;
                }
                break;
            case 11:
                if (ent[8] != 0) {
                    if (ent[6] == -1) {
                        return;
                    }
                    ent[6] += step;
                    int frame = ent[6] / 200;
                    if (frame >= 3) {
                        ent[6] = -1;
                        ent[17] &= ~1;
                        for (int i = 0; i < activeCount; i++) {
                            if (activeEntities[i] == ent) {
                                for (int j = i + 1; j < activeCount; j++) {
                                    activeEntities[j - 1] = activeEntities[j];
                                }
                                activeCount--;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                ent[7] -= step;
                if (ent[7] < 0) {
                    ent[7] += 600;
                }
                break;
            default:
                break;
        }
    }

    public static final boolean hitsActor(int[] ent, Kart kart) {
        if (ent[10] == 1) {
            return false;
        }
        if ((ent[17] & 3) == 0) {
            return false;
        }

        computeBounds(ent, hitRectA, hitRectB);

        // type 10 only checks the horizontal extent
        if (ent[10] == 10) {
            if (kart.boxMin[0] > hitRectB[0] || kart.boxMax[0] < hitRectA[0]) {
                return false;
            }
        } else if (!overlaps(kart.boxMin, kart.boxMax, hitRectA, hitRectB)) {
            return false;
        }

        switch (ent[10]) {
            case 2:
            case 3:
                if (kart == player) {
                    return false;
                }
                if ((ent[17] & 1 << 4 + kart.playerIndex - 1) != 0) {
                    return true;
                }
                return false;
            case 4:
                if (kart.pos[0] > hitRectB[0]) {
                    return false;
                }
                break;
            case 7:
                copy(hitRectC, kart.bodyPts[0]);
                copy(hitRectD, kart.bodyPts[1]);
                hitRectC[1] += 16384;
                hitRectD[1] += 16384;
                if (!overlaps(hitRectC, hitRectC, hitRectA, hitRectB) && !overlaps(hitRectD, hitRectD, hitRectA, hitRectB)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public static final void readStrings(DataInputStream dis) throws Exception {
        strings = new String[dis.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = dis.readUTF();
        }
    }

    public static final String getString(int id) {
        if (strings[id] == null) {
            return "";
        }
        return strings[id];
    }

    public static final String formatString(int id, String[] variables) {
        return formatArgs(getString(id), variables);
    }

    // replaces each placeholder "0", "1", ... with the matching variable
    public static final String formatArgs(String s, String[] variables) {
        if (variables != null && s != null && !s.equals("")) {
            int i = 0;
            while (i < variables.length) {
                if (variables[i] != null) {
                    s = replaceAll(s, "" + i, variables[i]);
                }
                i++;
            }
        }
        return s;
    }

    public static final String replaceAll(String text, String target, String replacement) {
        int i = 0;
        String result;

        result = text;
        while ((i = result.indexOf(target, i)) != -1) {
            result = result.substring(0, i) + replacement + result.substring(i + target.length());
            i += replacement.length();
        }

        return result;
    }

    public static final void allocateActors() {
        int i;

        for (i = 0; i < 4; i++) {
            actors[i] = new Kart();
        }
        player = actors[0];

        for (i = 0; i < 150; i++) {
            entityTable[i] = new int[18];
        }
        for (i = 0; i < 200; i++) {
            columnNormals[i] = new int[2];
        }
        for (i = 0; i < 348; i++) {
            splineSegments[i] = new int[10];
        }
        for (i = 0; i < 2; i++) {
            Kart.wheelPts[i] = new int[2];
        }
        for (i = 0; i < 4; i++) {
            Kart.corners[i] = new int[2];
        }
    }

    public static final void resetPlayer() {
        elapsed = 0;
        Initializer.initSlots();

        player.maxSpeed = GameController.maxSpeedForPoints(statA) << 10;
        player.accel = GameController.accelForPoints(statB) << 10;
        player.skill = GameController.skillForPoints(statC);
        player.skillBonus = GameController.skillBonusForPoints(statD);

        if (savedChoice != 10) {
            player.maxSpeed = atvSpeeds.charAt(savedChoice) << 10;
            player.accel = atvAccels.charAt(savedChoice) << 10;
            player.skill = atvSkills.charAt(savedChoice);
            player.skillBonus = atvSkillBonuses.charAt(savedChoice);
        }

        loadLevel(currentLevel);
        GameController.lastTickTime = System.currentTimeMillis();
    }

    public static final void update(int step) {
        int i;
        int brakeKey;
        int accelKey;
        int targetX;
        int lead;
        int leftMargin;
        int halfWidth;
        int topMargin;
        int bottomPad;
        int focusX;
        int focusY;
        int camX;

        // start countdown, one step per second
        if (countdownStep == -1) {
            countdownStep = 0;
        } else if (countdownStep < 4) {
            animTimer -= step;
            if (animTimer < 0) {
                animTimer = 0;
            }
            if (animTimer == 0) {
                animTimer = 1000;
                if (countdownStep < 4) {
                    queueAction(countdownStep < 3 ? 131078 : 131081);
                }
                countdownStep++;
            }
        }
        elapsed += step;

        if (step > maxFrameTime) {
            step = maxFrameTime;
        }

        brakeKey = (GameController.heldKeys & 4) != 0 ? 1 : 0;
        accelKey = (GameController.heldKeys & 8) != 0 ? 1 : 0;
        if (accelKey != 0 && brakeKey == 0) {
            player.accelerate(step);
        } else if (brakeKey != 0 && accelKey == 0) {
            player.brake(step);
        } else {
            player.coast(step);
        }

        if ((GameController.inputMask & 1) != 0) {
            player.bumpLaneChange(true);
        }
        if ((GameController.inputMask & 2) != 0) {
            player.bumpLaneChange(false);
        }

        if ((GameController.inputMask & 0x40) != 0 && player.isRacing()) {
            player.setState(0);
        }
        if ((GameController.inputMask & 0x80) != 0 && player.isRacing()) {
            player.setState(1);
        }
        if ((GameController.inputMask & 0x100) != 0 && player.isRacing()) {
            player.setState(2);
        }
        if ((GameController.inputMask & 0x200) != 0 && player.isRacing()) {
            player.setState(3);
        }
        if ((GameController.inputMask & 0x400) != 0 && player.isRacing()) {
            player.setState(4);
        }
        if ((GameController.inputMask & 0x800) != 0 && player.isRacing()) {
            player.setState(5);
        }
        if ((GameController.inputMask & 0x81) == 1 && player.mode == 4 && player.isRacing()) {
            player.setState(6);
        }
        if ((GameController.inputMask & 0x2002) == 2 && player.mode == 4 && player.isRacing()) {
            player.setState(7);
        }

        if ((GameController.inputMask & 0x10) != 0) {
            Autopilot.applyProgress();
        }
        targetX = player.pos[0];
        Autopilot.update(step);

        if (hitTimer > 0) {
            hitTimer -= step;
            if (hitTimer < 0) {
                hitTimer = 0;
            }
        }

        if ((player.state == 9 || player.state == 10) && player.stateTime != 0) {
            targetX = player.riderX;
        }

        for (i = 0; i < activeCount; i++) {
            updateEntity(activeEntities[i], step);
        }

        Kart.tickAll(step);

        for (i = 0; i < 4; i++) {
            actors[i].tickRace(step);
            if (i >= 1) {
                actors[i].updateAi(step);
            }
        }

        for (i = 1; i < 4; i++) {
            actors[i].computeSpeedScale();
        }

        // camera: look ahead of the player depending on how far below top speed it is
        lead = viewWidth >> 2;
        leftMargin = (viewWidth >> 1) - (viewWidth >> 3);
        halfWidth = viewWidth >> 1;
        topMargin = 65 * viewHeight / 176;
        bottomPad = 10 * viewHeight / 176;

        if (player.state != 9 && player.state != 10) {
            focusX = player.pos[0];
            focusY = player.pos[1] + player.laneOffset;
            camX = ((focusX >> 10) - leftMargin) + lead * (player.maxSpeed - player.speed) / player.maxSpeed;
        } else {
            focusX = player.riderX;
            player.riderY = sampleHeight(player.nextLane, player.riderX);
            focusY = player.riderY;
            camX = (focusX >> 10) - leftMargin;
        }

        // limit how fast the camera may scroll sideways
        int delta = (camX << 10) - focusX - ((cameraX << 10) - targetX);
        int maxShift = (halfWidth << 10) * step / 1000;
        if (Math.abs(delta) > maxShift) {
            int shift;
            if (delta > 0) {
                shift = maxShift;
            } else {
                shift = -maxShift;
            }
            camX = (shift + focusX + (cameraX << 10) - targetX) >> 10;
        }

        int camY = (focusY >> 10) - topMargin;
        int groundY = sampleHeight(3, focusX);
        int bottomLimit = (groundY >> 10) - viewHeight + 8 + bottomPad;
        int laneY = sampleHeight(player.lane, focusX + (viewWidth << 9));
        laneY -= 8192;
        int laneLimit = laneY >> 10;
        int minCamera = camY;
        if (bottomLimit < minCamera) {
            minCamera = bottomLimit;
        }
        if (laneLimit < minCamera) {
            minCamera = laneLimit;
        }
        scrollView(camX, minCamera);
        refreshColumns(cameraX << 10, false);
        updateAll(step);

        if (cheatsEnabled && (GameController.inputMask & 0x10000) != 0) {
            player.stepCount = player.stepGoal;
            player.cooldown = 0;
        }

        if (checkUnlocks) {
            boolean unlocked = false;
            for (int mode = 0; mode < 12; mode++) {
                if (hasGoal(mode) && isGoalMet(mode) && (altTable[currentLevel] & 1 << mode) == 0) {
                    altTable[currentLevel] |= 1 << mode;
                    defaultStats[currentLevel] |= 1 << mode;
                    unlocked = true;
                }
            }
            if (unlocked && !player.isInactive()) {
                startGoalMessage();
                queueAction(131076);
            }
        }

        if (!player.isInactive() && (!raceOver && !raceWon || pendingAction != -1)) {
            if (pendingAction != -1) {
                GameController.setPendingState(22);
            }
            return;
        }

        boolean won = isGoalMet(0) || raceWon;
        if (!holdResults || (GameController.inputMask & 0x10) != 0 || !won) {
            recordLevelStats(won);
        }
    }

    public static final void allocateRects(int count, int width, int height) {
        maxRects = count;
        rectLeft = new int[count];
        rectTop = new int[count];
        rectRight = new int[count];
        rectBottom = new int[count];
        savedLeft = new int[count];
        savedTop = new int[count];
        savedRight = new int[count];
        savedBottom = new int[count];
        clipWidth = width;
        clipHeight = height;
    }

    public static final void resetRects() {
        rectCount = 1;
        rectLeft[0] = 0;
        rectTop[0] = 0;
        rectRight[0] = clipWidth;
        rectBottom[0] = clipHeight;
    }

    public static final boolean hasNoRects() {
        if (clipCount == 0) {
            return true;
        }
        return false;
    }

    // adds a dirty rectangle, merging it with any it overlaps
    public static final void addRect(int x1, int y1, int w, int h) {
        int x2;
        int y2;
        int i;
        x1 = Math.max(0, x1);
        y1 = Math.max(0, y1);
        x2 = Math.min(clipWidth, x1 + w);
        y2 = Math.min(clipHeight, y1 + h);

        if (!(x1 < x2 && y1 < y2)) {
            return;
        }

        for (i = 0; i < rectCount; i++) {

            if (rectLeft[i] < x2 && rectRight[i] > x1 && rectTop[i] < y2 && rectBottom[i] > y1) {

                x1 = Math.min(x1, rectLeft[i]);
                x2 = Math.max(x2, rectRight[i]);
                y1 = Math.min(y1, rectTop[i]);
                y2 = Math.max(y2, rectBottom[i]);

                rectCount--;
                if (i < rectCount) {
                    rectLeft[i] = rectLeft[rectCount];
                    rectRight[i] = rectRight[rectCount];
                    rectTop[i] = rectTop[rectCount];
                    rectBottom[i] = rectBottom[rectCount];
                }
            }
        }
        if (rectCount < maxRects) {
            rectLeft[rectCount] = x1;
            rectTop[rectCount] = y1;
            rectRight[rectCount] = x2;
            rectBottom[rectCount] = y2;
            rectCount++;

        } else {
            resetRects();
        }
    }

    public static final void saveRects() {
        int i;

        clipCount = rectCount;
        for (i = 0; i < clipCount; i++) {
            savedLeft[i] = rectLeft[i];
            savedRight[i] = rectRight[i];
            savedTop[i] = rectTop[i];
            savedBottom[i] = rectBottom[i];
        }
        rectCount = 0;

    }

    public static final int computeAngle(int y, int x) {

        int degree;

        int ratio;

        int absY;
        int absX;
        absY = Math.abs(y);
        absX = Math.abs(x);
        ratio = (absX != 0 ? (absY << 10) / absX : 0);

        if (x == 0) {
            if (y < 0) {
                degree = 270;
            } else {
                degree = 90;
            }
        } else {
            // look the ratio up in the tangent table
            for (degree = 0; degree < 89 && ratio
                    >= (tangents

                    .charAt(degree + 1)); degree++) {
            }

            if (y >= 0 && x > 0) {
                // first quadrant: angle as found
            } else if (y >= 0 && x < 0) {
                degree = 180 - degree;

            } else if (y < 0 && x > 0) {
                degree = 360 - degree;
            } else {
                degree = 180 + degree;
            }
        }
        return degree;
    }

    public static final void computeLayout() {
        hudBarWidth = (14 * viewHeight / 203) << 10;
        hudPadX = (6 * viewWidth / 176) << 10;
        hudPadY = (6 * viewWidth / 176) << 10;
        gridCellSize = viewWidth << 2;
        activationRange = viewWidth << 3;
    }


	public static final void loadSlotImages()
	{
		logoImage = null;
		backgroundImage = null;
		unloadResource( 1, 109 );
		unloadResource( 1, 108 );
		unloadResource( 1, 2 );
		System.gc();
		for( int imageIdx = 0; imageIdx < GameCanvas.MAX_IMAGE_TYPES; imageIdx++ )
		{
			if( "".charAt( imageIdx ) != 65535 )
			{
				if( imageIdx >= 69 && imageIdx < 80 )
				{
					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 1 );

				}
				else if( imageIdx >= 130 && imageIdx < 180 )
				{

					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 2 );

				}
				else if( imageIdx >= 180 && imageIdx < 184 )
				{

					if( imageIdx == 180 )
					{
						images[ 180 ] = loadImage( "".charAt( imageIdx ), 7 );
						images[ 181 ] = loadImage( "".charAt( imageIdx ), 8 );
						images[ 182 ] = loadImage( "".charAt( imageIdx ), 9 );
						images[ 183 ] = loadImage( "".charAt( imageIdx ), 10 );

					}
				}
				else if( imageIdx == 39 || imageIdx == 40 )
				{
					if( imageIdx == 39 )
					{
						images[ 39 ] = loadImage( "".charAt( imageIdx ), 0 );
						images[ 40 ] = loadImage( "".charAt( imageIdx ), 6 );

					}
				}
				else
					images[ imageIdx ] = loadImage( "".charAt( imageIdx ), 0 );

			}
		}
		for( int imageIdx = 0; imageIdx < GameCanvas.MAX_IMAGE_TYPES; imageIdx++ )
		{
			if( "".charAt( imageIdx ) != 65535 )
				unloadResource( 1, "".charAt( imageIdx ) );

		}
		imagesLoaded = true;
		layoutScreen();
		computeLayout();
	}

	public static final void drawBox( Graphics g, int posX, int posY, int width, int height, int borderColor, int fillColor )
	{
		g.setColor( borderColor );
		g.drawRect( posX, posY, width - 1, height - 1 );
		g.setColor( fillColor );
		g.fillRect( posX + 1, posY + 1, width - 2, height - 2 );
	}

	public static final void drawProgressBar( Graphics g, int posX, int posY, int width, int height, int borderColor, int trackColor, int fillColor, int value, int maxValue )
	{
		int fillWidth = ( value * ( width - 2 ) ) / maxValue;
		g.setColor( borderColor );
		g.drawRect( posX, posY, width - 1, height - 1 );
		g.setColor( fillColor );
		g.fillRect( posX + 1, posY + 1, fillWidth, height - 2 );
		g.setColor( trackColor );
		g.fillRect( posX + 1 + fillWidth, posY + 1, ( width - 2 ) - fillWidth, height - 2 );
	}

	public static final void drawPageDots( Graphics g, int activeIndex, int count )
	{
		int dotSpacing = 7 + 8;
		int startX = ( screenWidth - ( dotSpacing * ( count - 1 ) ) ) / 2;
		int dotY = 32;
		for( int i = 0; i < count; i++ )
		{
			int size = 6 + ( i == activeIndex ? 2 : 0 );
			g.setColor( 0 );
			g.fillRect( startX - ( size / 2 ), dotY - ( size / 2 ), size, size );
			int innerSize = size - 2;
			g.setColor( i == activeIndex ? 16776960 : 65535 );
			g.fillRect( startX - ( innerSize / 2 ), dotY - ( innerSize / 2 ), innerSize, innerSize );
			startX += dotSpacing;
		}
	}

	public static final void drawRow( Graphics g, int posX, int rowY, int labelKey, int value, int maxValue, boolean isFocused, BitmapFont font, int baseValue )
	{
		String labelText = getString( labelKey );
		String prefix = "";
		if( isFocused )
		{
			if( value <= maxValue && value != baseValue )
				prefix = "";
			String text = new StringBuffer().append( prefix ).append( labelText ).toString();
			if( GameController.remainingPoints() > 0 && value != maxValue )
				text = new StringBuffer().append( text ).append( "" ).toString();
			labelText = text;
		}
		int boxSize = lineHeight;
		drawBox( g, posX, rowY + boxSize - 1, ( boxSize * 3 ) + 1, boxSize, 16777215, 0 );
		font.drawString( g, labelText, centerX, rowY, Graphics.HCENTER | Graphics.TOP );
		font.drawString( g, Integer.toString( value ), posX + ( ( boxSize * 3 ) + 1 ) / 2, rowY + boxSize, Graphics.HCENTER | Graphics.TOP );
		drawProgressBar( g, ( posX * 2 ) + ( boxSize * 3 ), rowY + boxSize + 1, screenWidth - posX - ( ( posX * 2 ) + ( boxSize * 3 ) ), boxSize - 4, 16777215, 0, 16776960, value, maxValue );
	}

	public static final int drawItemList( Graphics g, int startY, int visibleCount, int padding )
	{
		if( visibleCount < itemCount )
			visibleRows = visibleCount;
		// scroll bar when there are more rows than fit
		if( offsetX > visibleCount )
		{
			int trackX = ( ( screenWidth - padding ) - 6 );
			int maxScroll = rowHeight * visibleCount;
			g.setColor( 0 );
			g.fillRect( trackX + 1, startY + 1, 4, maxScroll - 2 );
			g.setColor( 32767 );
			g.fillRect( trackX + 1, startY + 1 + ( ( ( maxScroll - 2 ) * scrollOffset ) / ( ( offsetX - visibleCount ) + 1 ) ), 4, maxScroll / ( ( offsetX - visibleCount ) + 1 ) );
			g.setColor( 16777215 );
			g.drawRect( trackX, startY, 5, maxScroll - 1 );
		}
		for( int i = scrollOffset; i < Math.min( itemCount, scrollOffset + visibleCount ); i++ )
		{
			if( ( dirtyMask & ( 1 << ( i - scrollOffset ) ) ) != 0 )
			{
				BitmapFont font;
				if( focusIndex == i )
					font = focusFont;
				else
					font = itemEnabled[ i ] ? hudFont : dimFont;
				font.drawString( g, itemLabels[ i ], padding, startY, Graphics.TOP | Graphics.LEFT );
			}
			startY += rowHeight;
		}
		return startY;
	}

	public static final int randomInt( int maxExclusive )
	{
		if( random == null )
			random = new Random( System.currentTimeMillis() );
		return Math.abs( random.nextInt() % maxExclusive );
	}

	public static final boolean saveRecord( String recordStore, int recordId, byte[] data )
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore( recordStore, true );
			byte[] pad = { 0 };
			while( rs.getNumRecords() < recordId )
			{
				rs.addRecord( pad, 0, pad.length );
			}
			rs.setRecord( recordId, data, 0, data.length );
			rs.closeRecordStore();
		}
		catch( Exception e )
		{
			try
			{
				if( rs != null )
					rs.closeRecordStore();
			}
			catch( Exception e2 )
			{
			}
			return false;
		}
		return true;
	}

	public static final byte[] loadRecord( String recordStore, int recordId )
	{
		byte[] data = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore( recordStore, true );
			data = new byte[ rs.getRecordSize( recordId ) ];
			System.arraycopy( rs.getRecord( recordId ), 0, data, 0, data.length );
		}
		catch( InvalidRecordIDException e1 )
		{
		}
		catch( Exception e3 )
		{
		}
		finally
		{
			if( rs != null )
			{
				try
				{
					rs.closeRecordStore();
				}
				catch( Exception e5 )
				{
				}
			}
		}
		return data;
	}

	public static final void deleteRecord( String recordStore )
	{
		try
		{
			RecordStore.deleteRecordStore( recordStore );
		}
		catch( Exception e )
		{
		}
	}

	public static final DataInputStream openRecordInput( String recordStore, int recordId )
	{
		DataInputStream dataInputStream = null;
		byte[] data = loadRecord( recordStore, recordId );
		if( data != null )
			dataInputStream = new DataInputStream( new ByteArrayInputStream( data ) );
		return dataInputStream;
	}

	// Fixed-point sine of an angle in degrees, 1.0 == 1024
	public static final int sinFixed( int angle )
	{
		boolean belowZero = false;
		boolean invertQuadrant = false;
		if( angle < 0 )
		{
			belowZero = true;
			angle = -angle;
		}
		if( angle >= 360 )
			angle %= 360;
		if( angle > 180 )
		{
			invertQuadrant = true;
			angle = 360 - angle;
		}
		if( angle > 90 && angle <= 180 )
			angle = 180 - angle;
		int value;
		if( angle < 90 )
			value = toUnsigned( sineTable[ angle ] );
		else
			value = 256;
		if( invertQuadrant )
			value *= -1;
		if( belowZero )
			value *= -1;
		return value << 2;
	}

	public static final int cosFixed( int angle )
	{
		return sinFixed( angle + 90 );
	}

	// Integer square root: table estimate, refined by Newton steps for larger inputs
	public static final int isqrt( int n )
	{
		boolean useFiveBits = false;
		boolean useNineBits = false;
		if( n < 0 )
			return 65535;
		int estimate;
		if( n >= 65536 )
		{
			if( n >= 16777216 )
			{
				if( n >= 268435456 )
				{
					if( n >= 1073741824 )
					{
						estimate = toUnsigned( sqrtTable[ n >> 24 ] ) << 8;

					}
					else
					{
						estimate = toUnsigned( sqrtTable[ n >> 22 ] ) << 7;

					}
				}
				else if( n >= 67108864 )
				{
					estimate = toUnsigned( sqrtTable[ n >> 20 ] ) << 6;

				}
				else
				{
					estimate = toUnsigned( sqrtTable[ n >> 18 ] ) << 5;

				}
			}
			else
			{
				if( n >= 1048576 )
				{
					if( n >= 4194304 )
					{
						estimate = toUnsigned( sqrtTable[ n >> 16 ] ) << 4;

					}
					else
					{
						estimate = toUnsigned( sqrtTable[ n >> 14 ] ) << 3;

					}
				}
				else if( n >= 262144 )
				{
					estimate = toUnsigned( sqrtTable[ n >> 12 ] ) << 2;

				}
				else
				{
					estimate = toUnsigned( sqrtTable[ n >> 10 ] ) << 1;

				}
				useNineBits = true;
			}
		}
		else
		{
			if( n < 256 )
			{
				return toUnsigned( sqrtTable[ n ] ) >> 4;
			}
			if( n >= 4096 )
			{
				if( n >= 16384 )
				{
					estimate = toUnsigned( sqrtTable[ n >> 8 ] ) + 1;

				}
				else
				{
					estimate = ( toUnsigned( sqrtTable[ n >> 6 ] ) >> 1 ) + 1;

				}
			}
			else if( n >= 1024 )
			{
				estimate = ( toUnsigned( sqrtTable[ n >> 4 ] ) >> 2 ) + 1;

			}
			else
			{
				estimate = ( toUnsigned( sqrtTable[ n >> 2 ] ) >> 3 ) + 1;

			}
			useFiveBits = true;
		}
		if( !useFiveBits )
		{
			if( useNineBits )
			{
				estimate = ( ( estimate + 1 ) + ( n / estimate ) ) >> 1;

			}
			else
			{
				int refined = ( ( estimate + 1 ) + ( n / estimate ) ) >> 1;
				estimate = ( ( refined + 1 ) + ( n / refined ) ) >> 1;

			}
		}
		if( estimate * estimate > n )
			estimate--;
		return estimate;
	}

	public static final void clear( int[] out )
	{
		out[ 1 ] = 0;
		out[ 0 ] = 0;

	}

	public static final void copy( int[] out, int[] data )
	{
		out[ 0 ] = data[ 0 ];
		out[ 1 ] = data[ 1 ];

	}


    // ---------------------------------------------------------------------------
    //  Math and data-loading
    // ---------------------------------------------------------------------------

    /** result[0] = a[0] + b[0];  result[1] = a[1] + b[1]; */
    public static final void addVector(int[] result, int[] a, int[] b) {
        result[0] = a[0] + b[0];
        result[1] = a[1] + b[1];
    }

    /** Scale a 2D vector by a factor expressed in <<10 fixed-point */
    public static final void scaleVector(int[] out, int[] vec, int scale) {
        out[0] = (vec[0] * scale) >> 10;
        out[1] = (vec[1] * scale) >> 10;
    }

    /** Divide a 2D vector by a <<10 fixed-point divisor */
    public static final void divideVector(int[] out, int[] vec, int divisor) {
        out[0] = (vec[0] << 10) / divisor;
        out[1] = (vec[1] << 10) / divisor;
    }

    /** Normalise a 2D vector into `out` (zero vector if its length is zero) */
    public static final void normalizeVector(int[] out, int[] vec) {
        int len = vectorLength(vec);
        if (len != 0) {
            divideVector(out, vec, len);
            return;
        }
        out[1] = 0;
        out[0] = 0;
    }

    /** Length of a 2D fixed-point vector */
    public static final int vectorLength(int[] vec) {
        int x = vec[0] >> 5;
        int y = vec[1] >> 5;
        return isqrt(x * x + y * y) << 5;
    }

    /** Dot product of two 2D vectors */
    public static final int dotVector(int[] a, int[] b) {
        return ((a[0] * b[0]) >> 10) + ((a[1] * b[1]) >> 10);
    }

    public static final int toUnsigned(byte b) {
        return (b + 256) % 256;
    }

    // ---------------------------------------------------------------------------
    //  Resource / data management
    // ---------------------------------------------------------------------------

    public static final void init(GameMIDletATV midlet) {
        loaderMidlet = midlet;
        resourceClass = midlet.getClass();
        resourceCounts = resourceCountTable;
        resourceFlags  = resourceFlagTable;

        int totalEntries = 0;
        int typeCount    = resourceCounts.length;

        resourceData    = new Object[typeCount][];
        resourceOffsets = new int[typeCount];

        for (int type = 1; type < typeCount; type++) {
            int count = resourceCounts[type];
            if (count > 0) {
                resourceData[type] = new Object[count];
            }
            resourceOffsets[type] = totalEntries;
            totalEntries += count;
        }
        resourceOffsets[0] = totalEntries;
    }

    private static int preloadResources() throws IOException, RecordStoreException {
        try {
            int flatIndex = 0;
            int typeCount = resourceCounts.length;

            for (int type = 1; type < typeCount; type++) {
                int count = resourceCounts[type];
                if (count < 1) continue;

                for (int i = 0; i < count; i++) {
                    waitWhileBusy();

                    byte flag = resourceFlags[flatIndex + i];
                    if (flag != 0 && (flag & 8) == 0) {
                        if ((flag & 4) != 0) {
                            if ((flag & 2) != 0) {
                                loadResource(type, i);
                            } else if ((flag & 64) != 0) {
                                loadChunk(type, i);
                            }
                        }
                        GameMIDletATV.refreshView(++startupLoadIndex, resourceOffsets[0]);
                        Thread.yield();
                    } else {
                        // Empty or already loaded entries only advance the counter
                        startupLoadIndex++;
                    }
                }
                flatIndex += count;
            }
        } finally {
            closeStreams(null);
        }
        return 0;
    }

    private static void waitWhileBusy() {
        while (true) {
            synchronized (busyLock) {
                if (!busy) return;
            }
            try { Thread.sleep(100L); } catch (InterruptedException ignored) {}
        }
    }

    private static void closeStreams(OutputStream stream) {
        try {
            if (chunkStream != null) chunkStream.close();
        } catch (Exception ignored) {}
        chunkStream = null;
        chunkReader = null;
        indexOffsets = null;
        indexFileNos = null;
    }

    public static final Image loadImage(int index, int palette) {
        if (index == -1) return null;
        if (resourceData[1][index] == null) loadResource(1, index);

        Image img;
        if ((resourceFlags[resourceOffsets[1] + index] & 32) != 0) {
            byte[] data = (byte[]) resourceData[1][index];
            byte[] saved = null;
            int savedLen = 0;
            if (palette != 0) {
                byte[] paletteData = loadBytes(6, palette);
                saved = new byte[savedLen = paletteData.length];
                System.arraycopy(data, 41, saved, 0, savedLen);
                System.arraycopy(paletteData, 0, data, 41, savedLen);
            }
            img = Image.createImage(data, 0, data.length);
            if (palette != 0) System.arraycopy(saved, 0, data, 41, savedLen);
        } else {
            img = (Image) resourceData[1][index];
        }
        return img;
    }

    public static final byte[] loadBytes(int type, int index) {
        if (resourceData[type][index] == null) loadResource(type, index);
        return (byte[]) resourceData[type][index];
    }

    public static final InputStream openStream(int type, int index) {
        byte flag = resourceFlags[resourceOffsets[type] + index];
        InputStream stream;
        if ((flag & 8) == 0 && (flag & 2) != 0) {
            stream = resourceClass.getResourceAsStream(
                    "" + index + resourceMimeSuffixes[type]);
        } else {
            stream = new ByteArrayInputStream(loadBytes(type, index));
        }
        return stream;
    }

    public static final void readResourceIndex() throws IOException {
        InputStream     is  = resourceClass.getResourceAsStream("0"); // placeholder name of the hidden index file
        DataInputStream din = new DataInputStream(is);

        indexOffsets = new int[resourceCounts.length][];
        indexFileNos = new byte[resourceCounts.length][];

        for (int type = 1; type < resourceCounts.length; type++) {
            int count = din.readInt();
            indexOffsets[type] = new int[count + 1];
            indexFileNos[type] = new byte[count + 1];
            for (int i = 1; i <= count; i++) {
                indexOffsets[type][i] = din.readInt();
                indexFileNos[type][i] = din.readByte();
            }
        }
        din.close();
    }

    public static final synchronized void loadChunk(int type, int index) {
        try {
            int    offset = resourceOffsets[type];
            byte   flag   = resourceFlags[offset + index];
            byte[] buf;

            if ((flag & 8) != 0) return; // already loaded

            if ((flag & 64) == 0) {
                throw new IOException("" + type + "" + index);
            }

            if (indexOffsets == null) readResourceIndex();

            int startOff = indexOffsets[type][index];
            int endOff   = indexOffsets[type][index + 1];
            int startPos = startOff < 0 ? 0 : startOff; // a negative start opens a new file

            if (chunkStream == null || currentChunkFile != indexFileNos[type][index] || startPos < chunkPos) {
                if (chunkStream != null) {
                    chunkStream.close();
                    chunkStream = null;
                }
                chunkStream = resourceClass.getResourceAsStream(
                        "" + indexFileNos[type][index] + "");
                chunkReader = new DataInputStream(chunkStream);
                chunkPos = 0;
            }
            currentChunkFile = indexFileNos[type][index];

            int byteCount;
            if      (endOff  <  0) byteCount = -endOff;
            else if (startOff < 0) byteCount = endOff;
            else                   byteCount = endOff - startOff;

            buf = new byte[byteCount];
            chunkReader.skipBytes(startPos - chunkPos);
            chunkReader.readFully(buf, 0, byteCount);
            chunkPos = startPos + byteCount;

            int resType = type;
            if ((flag & 32) != 0) resType = 0;

            switch (resType) {
                case 1:
                    resourceData[type][index] = Image.createImage(buf, 0, buf.length);
                    break;
                default:
                    resourceData[type][index] = buf;
                    break;
            }

            resourceFlags[offset + index] = (byte)(flag | 8);
        } catch (Exception ignored) {}
    }

    public static final void loadResource(int type, int index) {
        try {
            int  offset = resourceOffsets[type];
            byte flag   = resourceFlags[offset + index];

            if ((flag & 8) != 0) return; // already loaded

            if ((flag & 2) != 0) {
                StringBuffer name = new StringBuffer(8);
                name.append("");
                name.append(index);
                name.append(resourceMimeSuffixes[type]);

                int resType = type;
                if ((flag & 32) != 0) resType = 0;

                switch (resType) {
                    case 1:
                        resourceData[1][index] = Image.createImage(name.toString());
                        break;
                    default:
                        resourceData[type][index] = readResourceFile(name.toString());
                        break;
                }
            } else if ((flag & 64) != 0) {
                loadChunk(type, index);
            } else {
                throw new IOException("" + type + "" + index);
            }

            resourceFlags[offset + index] = (byte)(flag | 8);
        } catch (Exception ignored) {}
    }

    public static final byte[] readResourceFile(String name) throws IOException {
        byte[] buf = new byte[5 * 1024];
        InputStream     is  = resourceClass.getResourceAsStream(name);
        DataInputStream din = new DataInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int n;
        while ((n = din.read(buf, 0, buf.length)) > 0) {
            baos.write(buf, 0, n);
        }
        is.close();
        return baos.toByteArray();
    }

    public static final boolean unloadResource(int type, int index) {
        if (index == -1) return false;
        if (resourceData[type][index] != null) {
            int offset = resourceOffsets[type];
            resourceData[type][index] = null;
            resourceFlags[offset + index] &= -9; // clear loaded bit
            return true;
        }
        return false;
    }

    public static final void startPreload() {
        try {
            int reason = preloadResources();
            GameMIDletATV.showError(reason, null);
        } catch (RecordStoreFullException e) {
            GameMIDletATV.showError(4, null);
        } catch (RecordStoreException e) {
            GameMIDletATV.showError(3, null);
        } catch (Exception e) {
            GameMIDletATV.showError(2, null);
        }
    }

    public static final void setBusy(boolean b) {
        synchronized (busyLock) {
            busy = b;
        }
    }

    // ---------------------------------------------------------------------------
    //  Level geometry / scrolling
    // ---------------------------------------------------------------------------

    public static final void layoutScreen() {
        viewX      = 0;
        topY      = GameCanvas.images[4].getHeight();
        viewWidth  = GameCanvas.screenWidth;
        alignedViewWidth = (viewWidth & 15) != 0
                ? ((viewWidth & 0xFFF0) + 16) : viewWidth;
        viewHeight = GameCanvas.screenHeight - GameCanvas.images[9].getHeight() - topY;
    }

    public static final void resetScroll(int levelWidth, int levelHeight) {
        cameraY  = 0;
        cameraX  = 0;
        hScrollThreshold = 0;
        frameHeight  = levelHeight;
        vScrollStart = 0;
    }

    public static final void scrollView(int newVX, int newVY) {
        boolean followKart = false;

        if (player.stepCount > lapCount && followTarget != null) {
            int kartX = followTarget[11] >> 10;
            if (cameraX > viewWidth && kartX < viewWidth) kartX += trackWidth;
            if (kartX - cameraX < 30) followKart = true;
        }

        if (!followKart) {
            vScrollStart += newVX - cameraX;
        }

        // Reposition the karts horizontally
        for (int pi = 0; pi < 4; pi++) {
            Kart p = actors[pi];
            boolean wrapped = false;
            int  px = p.pos[0] >> 10;
            kartScreenX[pi] = px - newVX;

            if (px > trackWidth) {
                if (newVX < trackWidth - viewWidth) {
                    px -= trackWidth;
                    wrapped = true;
                }
            } else if (px < 0 || px >= viewWidth) {
                if (px < 0) {
                    wrapped = true;
                    int n = -px / trackWidth;
                    px += (n + 1) * trackWidth;
                }
            } else if (newVX > trackWidth - viewWidth) {
                px += trackWidth;
                wrapped = true;
            }

            if (wrapped) {
                int rightOff = p.bodyPts[0][0] - p.pos[0];
                int leftOff  = p.bodyPts[1][0] - p.pos[0];
                p.pos[0] = px << 10;
                p.lastPos[0]  = p.pos[0];
                p.bodyPts[0][0] = p.pos[0] + rightOff;
                p.bodyPts[1][0] = p.pos[0] + leftOff;
            }
        }

        boolean wrapped = false;
        if (!followKart) {
            cameraX = newVX;
            if (cameraX < 0) {
                cameraX += trackWidth;
                wrapped = true;
            } else if (cameraX >= trackWidth) {
                cameraX %= trackWidth;
                wrapped = true;
            }

            cameraY = newVY;
            if (cameraY < hScrollThreshold) {
                cameraY = hScrollThreshold;
            } else if (cameraY > hScrollThreshold + frameHeight - viewHeight) {
                cameraY = hScrollThreshold + frameHeight - viewHeight;
            }
        }

        if (wrapped) {
            for (int pi = 0; pi < 4; pi++) {
                int px = cameraX + kartScreenX[pi];
                if (px > trackWidth + viewWidth) {
                    px %= trackWidth;
                    if (cameraX > trackWidth - viewWidth) px += trackWidth;
                } else if (px < 0) {
                    int n = -px / trackWidth;
                    px += (n + 1) * trackWidth;
                }
                Kart p = actors[pi];
                int rightOff = p.bodyPts[0][0] - p.pos[0];
                int leftOff  = p.bodyPts[1][0] - p.pos[0];
                p.pos[0] = px << 10;
                p.lastPos[0]  = p.pos[0];
                p.bodyPts[0][0] = p.pos[0] + rightOff;
                p.bodyPts[1][0] = p.pos[0] + leftOff;
            }
        }
        updateVisibility();
    }

    // ---------------------------------------------------------------------------
    //  Goal / state helpers
    // ---------------------------------------------------------------------------

    public static final boolean hasBit(int bit, int mask) {
        return (1 << bit & mask) != 0;
    }

    public static final boolean isGoalMet(int goal) {
        switch (goal) {
            case 0:
                return player.isInactive() && hudValues[4] <= targetPlaceIndex + 1;
            case 1:
                return score >= requiredCount;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                return trickCounts[goal - 2] >= trickTargets[goal - 2];
            case 10:
                return coinTarget <= coinCount;
            case 11:
                return player.isInactive() && hudValues[3] <= targetTimeSeconds;
            default:
                return false;
        }
    }

    public static final boolean hasGoal(int goal) {
        switch (goal) {
            case 0:
                return targetPlaceIndex < 3;
            case 1:
                return requiredCount > 0;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                return trickTargets[goal - 2] > 0;
            case 10:
                return coinTarget > 0;
            case 11:
                return targetTimeSeconds > 0;
            default:
                return false;
        }
    }

    public static final void appendGoalText(StringBuffer sb, int goal) {
        switch (goal) {
            case 0:
                sb.append(getString(24));
                switch (targetPlaceIndex) {
                    case 0: sb.append(getString(26)); break;
                    case 1: sb.append(getString(27)); break;
                    case 2: sb.append(getString(28)); break;
                }
                sb.append(getString(25));
                break;
            case 1:
                sb.append(getString(29));
                sb.append(requiredCount);
                sb.append(getString(30));
                break;
            case 2: case 3: case 4: case 5:
            case 6: case 7: case 8: case 9:
                sb.append(getString(31));
                sb.append(trickTargets[goal - 2]);
                sb.append(getString(32));
                sb.append(getString(trickNames.charAt(goal - 2)));
                sb.append(getString(33));
                break;
            case 10:
                sb.append(getString(34));
                sb.append(coinTarget);
                sb.append(getString(35));
                break;
            case 11:
                sb.append(getString(36));
                sb.append(targetTimeSeconds / 60);
                sb.append(':');
                sb.append(targetTimeSeconds % 60 / 10);
                sb.append(targetTimeSeconds % 10);
                break;
        }
    }

    public static final int computeTotal() {
        int[] table;
        if (checkUnlocks) {
            table = altTable;
        } else {
            table = defaultStats;
        }

        int total = 30;
        for (int i = 0; i < 33; i++) {
            int matched = 0;
            for (int bit = 0; bit < 12; bit++) {
                if ((table[i] & 1 << bit) != 0) {
                    total += goalPoints
                            .charAt(i * 5 + matched);
                    matched++;
                    if (matched == 5) break;
                }
            }
        }
        return total;
    }

    public static final int findSlopeIndex(int diff) {
        int lo = diff > 0 ? 9 : 0;
        for (int i = lo; i < 18; i++) {
            if (diff < (short) slopeThresholds[i]) return i;
        }
        return 18;
    }

    public static final void resetColumnCache() {
        terrainLength = -1073741824;
        columnCount    = 0;
        columnStart    = 0;
        lastCachedColumn    = -1;
        firstCachedColumn = -1;
        for (int i = 0; i < 200; i++) {
            columnHeights[i] = -10238976;
            clear(columnNormals[i]);
        }
    }


    public static final void recordLevelStats(final boolean won) {
        int newBonus = 0;
        boolean gotBetter = false;

        if (GameWorld.checkUnlocks) {
            int oldTier   = 1;
            int newTier   = 1;
            int clearedLv = GameWorld.currentLevel;
            if ((clearedLv + 1 != 33) && won) {
                clearedLv++;                     // pass -> next level
            }

            for (int unlockLv = 1; unlockLv < 10; unlockLv++) {
                if (Kart.isAtvUnlocked(unlockLv, GameWorld.startGoalPoints)) {
                    oldTier++;
                }
            }
            GameWorld.savedMode = Math.max(GameWorld.savedMode, clearedLv);
            GameWorld.unlockedLevels = Math.max(GameWorld.unlockedLevels, clearedLv + 1);
            if (GameWorld.demoMode && (GameWorld.savedMode > GameWorld.maxLevel)) {
                GameWorld.savedMode = GameWorld.maxLevel;
            }
            final int total = GameWorld.computeTotal();
            newBonus = total - GameWorld.startGoalPoints;
            for (int unlockLv = 1; unlockLv < 10; unlockLv++) {
                if (Kart.isAtvUnlocked(unlockLv, total)) {
                    newTier++;
                }
            }
            gotBetter = newTier > oldTier;
            if (won) {
                GameWorld.flagsEl[GameWorld.currentLevel] = false;
            }
            GameWorld.unlockedTier = Math.max(GameWorld.unlockedTier, newTier);
            GameWorld.savedLives = Math.max(GameWorld.savedLives, newTier - 1);
            GameWorld.saveSettings(true);
        }

        if (GameWorld.score > GameWorld.bestScores[GameWorld.currentLevel]) {
            GameWorld.bestScores[GameWorld.currentLevel] = GameWorld.score;
        }
        if (GameWorld.bestTimes[GameWorld.currentLevel] == 0
                || GameWorld.elapsedMillis < GameWorld.bestTimes[GameWorld.currentLevel]) {
            GameWorld.bestTimes[GameWorld.currentLevel] = GameWorld.elapsedMillis;
        }
        GameWorld.saveStats();

        GameController.finishPlace     = GameWorld.hudValues[4];
        GameController.elapsedSeconds = GameWorld.hudValues[3];
        GameController.score          = GameWorld.score;
        GameController.goalPointsGained     = newBonus;
        GameController.newTierUnlocked = gotBetter;
        // levelGoalMask: bitmask of the goals 0..11 for which hasGoal holds.
        GameController.levelGoalMask = 0;
        for (int unlockLv = 0; unlockLv < 12; unlockLv++) {
            if (GameWorld.hasGoal(unlockLv)) {
                GameController.levelGoalMask |= 1 << unlockLv;
            }
        }
        GameController.goalsMetMask = GameWorld.altTable[GameWorld.currentLevel];
        if (won) {
            GameController.setPendingState(23);
            return;
        }
        GameController.setPendingState(24);
    }

    // Loads a level from its data blob. With reuseLevelData set, the values cached by
    // a previous load are reused instead of reading the stream again.
    public static final void loadLevel(final int levelIdx) {
        try {
            int seedX = 0;
            int seedY = 0;
            GameWorld.lastLevelOfGroup = false;
            if (levelIdx == 32) {
                GameWorld.lastLevelOfGroup = true;
            } else if (levelIdx + 1 == 10) {
                GameWorld.lastLevelOfGroup = true;
            } else if (levelIdx + 1 == 21) {
                GameWorld.lastLevelOfGroup = true;
            }
            DataInputStream dis = null;
            if (!GameWorld.reuseLevelData) {
                dis = new DataInputStream(new ByteArrayInputStream(GameWorld.loadBytes(5,
                        levelTracks
                        .charAt(levelIdx))));
            }
            int levelWidth;
            int levelHeight;
            if (!GameWorld.reuseLevelData) {
                levelWidth  = GameWorld.savedLevelWidth = dis.readInt();
                levelHeight = GameWorld.savedLevelHeight = dis.readInt();
                GameWorld.lapCount     = GameWorld.savedLapCount = dis.readInt();
                GameWorld.backgroundKind = GameWorld.savedBackgroundKind = dis.readInt();
            } else {
                levelWidth  = GameWorld.savedLevelWidth;
                levelHeight = GameWorld.savedLevelHeight;
                GameWorld.lapCount     = GameWorld.savedLapCount;
                GameWorld.backgroundKind = GameWorld.savedBackgroundKind;
            }
            for (int actorIdx = 1; actorIdx < 4; actorIdx++) {
                GameWorld.actors[actorIdx].readAi(dis, actorIdx);
            }
            for (int slotIdx = 0; slotIdx < 4; slotIdx++) {
                int skill;
                int accel;
                int skillBonus;
                if (!GameWorld.reuseLevelData) {
                    skill = GameWorld.savedSkill = dis.readInt();
                    accel = GameWorld.savedAccel = dis.readInt();
                    GameWorld.indexCO = dis.readInt();
                    skillBonus = GameWorld.savedSkillBonus = dis.readInt();
                } else {
                    skill    = GameWorld.savedSkill;
                    accel    = GameWorld.savedAccel;
                    skillBonus = GameWorld.savedSkillBonus;
                }
                GameWorld.actors[slotIdx].init(slotIdx, GameWorld.lapCount);
                if (slotIdx != 0) {
                    GameWorld.actors[slotIdx].maxSpeed  = -1;
                    GameWorld.actors[slotIdx].accel = accel << 10;
                    GameWorld.actors[slotIdx].skill     = skill;
                    GameWorld.actors[slotIdx].skillBonus  = skillBonus;
                }
                if (!GameWorld.reuseLevelData) {
                    dis.skip(24L);
                }
            }

            if (!GameWorld.reuseLevelData) {
                GameWorld.targetPlaceIndex = GameWorld.savedTargetPlaceIndex = dis.readInt();
                GameWorld.requiredCount     = GameWorld.savedRequiredCount = dis.readInt();
                for (int slot = 0; slot < 8; ++slot) {
                    GameWorld.trickTargets[slot] = GameWorld.savedTrickTargets[slot] = dis.readInt();
                }
                GameWorld.coinTarget         = GameWorld.savedCoinTarget = dis.readInt();
                GameWorld.targetTimeSeconds = GameWorld.savedTargetTimeSeconds = dis.readInt();
                dis.skip(20L);
            } else {
                GameWorld.targetPlaceIndex = GameWorld.savedTargetPlaceIndex;
                GameWorld.requiredCount     = GameWorld.savedRequiredCount;
                for (int slot = 0; slot < 8; ++slot) {
                    GameWorld.trickTargets[slot] = GameWorld.savedTrickTargets[slot];
                }
                GameWorld.coinTarget         = GameWorld.savedCoinTarget;
                GameWorld.targetTimeSeconds = GameWorld.savedTargetTimeSeconds;
            }

            for (int i = 0; i < 4; ++i) {
                if (!GameWorld.reuseLevelData) {
                    GameWorld.stackCounts[i] = GameWorld.savedStackCounts[i] = dis.readInt() >> 2;
                } else {
                    GameWorld.stackCounts[i] = GameWorld.savedStackCounts[i];
                }
            }
            GameWorld.resetColumnCache();
            for (int i = 0; i < 4; ++i) {
                if (!GameWorld.reuseLevelData) {
                    GameWorld.savedSegmentX1[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentY1[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentX2[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentY2[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentX3[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentY3[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentX4[i] = new int[GameWorld.stackCounts[i]];
                    GameWorld.savedSegmentY4[i] = new int[GameWorld.stackCounts[i]];
                }
                for (int seg = 0; seg < GameWorld.stackCounts[i]; seg++) {
                    int x1;
                    int y1;
                    int x2;
                    int y2;
                    int x3;
                    int y3;
                    int x4;
                    int y4;
                    if (!GameWorld.reuseLevelData) {
                        x1 = GameWorld.savedSegmentX1[i][seg] = dis.readShort() << 10;
                        y1 = GameWorld.savedSegmentY1[i][seg] = dis.readShort() << 10;
                        x2 = GameWorld.savedSegmentX2[i][seg] = dis.readShort() << 10;
                        y2 = GameWorld.savedSegmentY2[i][seg] = dis.readShort() << 10;
                        x3 = GameWorld.savedSegmentX3[i][seg] = dis.readShort() << 10;
                        y3 = GameWorld.savedSegmentY3[i][seg] = dis.readShort() << 10;
                        x4 = GameWorld.savedSegmentX4[i][seg] = dis.readShort() << 10;
                        y4 = GameWorld.savedSegmentY4[i][seg] = dis.readShort() << 10;
                    } else {
                        x1 = GameWorld.savedSegmentX1[i][seg];
                        y1 = GameWorld.savedSegmentY1[i][seg];
                        x2 = GameWorld.savedSegmentX2[i][seg];
                        y2 = GameWorld.savedSegmentY2[i][seg];
                        x3 = GameWorld.savedSegmentX3[i][seg];
                        y3 = GameWorld.savedSegmentY3[i][seg];
                        x4 = GameWorld.savedSegmentX4[i][seg];
                        y4 = GameWorld.savedSegmentY4[i][seg];
                    }
                    final int slope       = (y2 - y1) * 1024 / (x2 - x1);   // fixed-point slope
                    final int bottomSlope = (y4 - y3) * 1024 / (x4 - x3);
                    if (i == 0 && seg == 0) {
                        seedX = x1 >> 10;
                        seedY = y1 >> 10;
                    }
                    GameWorld.setSegment(i, seg, x1, x4, y1, y4, slope, bottomSlope);
                }
            }
            if (!GameWorld.reuseLevelData) {
                dis.close();
            }
            GameWorld.startGate = null;
            for (int i = 0; i < GameWorld.pathCount; ++i) {
                final int[] entity = GameWorld.entityTable[i];
                entity[17] &= ~1;
                for (int field = 0; field < 10; ++field) {
                    entity[field] = 0;
                }
            }
            GameWorld.pathCount = 0;
            GameWorld.activeCount = 0;
            for (int lane = 0; lane < 4; ++lane) {
                GameWorld.gridCellKeys[lane] = -1;
            }
            GameWorld.nearWrapEdge = false;
            GameWorld.resetScroll(levelWidth, levelHeight);
            GameWorld.trackWidth = GameWorld.terrainLength >> 10;
            int entityCount;
            if (!GameWorld.reuseLevelData) {
                final int count = (dis = new DataInputStream(new ByteArrayInputStream(GameWorld.loadBytes(5,
                        levelObjects
                        .charAt(levelIdx))))).readInt();
                GameWorld.savedEntityCount = count;
                entityCount = count;
                GameWorld.savedEntityStats = new int[count][GameWorld.entityRow.length];
            } else {
                entityCount = GameWorld.savedEntityCount;
            }
            for (int seq = 0; seq < entityCount; ++seq) {
                for (int prop = 0; prop < GameWorld.entityRow.length; ++prop) {
                    if (!GameWorld.reuseLevelData) {
                        GameWorld.entityRow[prop] = GameWorld.savedEntityStats[seq][prop] = dis.readShort();
                    } else {
                        GameWorld.entityRow[prop] = GameWorld.savedEntityStats[seq][prop];
                    }
                }
                // Type 12 entities are only placed on the first levels or while the level's flag is set.
                if (GameWorld.entityRow[0] != 12 || GameWorld.flagsEl[levelIdx] || levelIdx <= 2) {
                    final int[] entity = GameWorld.entityTable[GameWorld.pathCount++];
                    GameWorld.initUnitState(entity, GameWorld.entityRow);
                    switch (entity[10]) {
                        case 5:
                            entity[14] *= 3;
                            break;
                        case 10:
                            GameWorld.startGate = entity;
                            entity[14] *= 5;
                            entity[11] = entity[14] << 9;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!GameWorld.reuseLevelData) {
                dis.close();
            }
            if (GameWorld.startGate != null) {
                final int groundY   = GameWorld.sampleHeight(0, GameWorld.startGate[11]);
                final int offsetY  = GameWorld.startGate[12] - groundY;
                GameWorld.startGate[11] = 73728 + (GameWorld.startGate[14] << 9);
                final int newGroundY  = GameWorld.sampleHeight(0, GameWorld.startGate[11]);
                GameWorld.startGate[12] = newGroundY + offsetY;
            }
            GameWorld.gridSize[0] = 1 + levelWidth / GameWorld.gridCellSize;
            GameWorld.gridSize[1] = 1 + levelHeight / GameWorld.gridCellSize;
            GameWorld.refreshColumns(GameWorld.cameraX << 10, true);
            for (int roster = 0; roster < 4; ++roster) {
                GameWorld.actors[roster].placeAt(seedX + 40 << 10, 0, roster);
                GameWorld.actors[roster].updateBounds();
            }
            GameWorld.scrollView(GameWorld.player.boxMin[0] >> 10, seedY - (GameWorld.viewHeight >> 1));
            for (int i = 0; i < 3; ++i) {
                GameWorld.actors[i + 1].resetAi();
            }
            Autopilot.reset();
            GameWorld.score = 0;
            for (int slot = 0; slot < 8; ++slot) {
                GameWorld.trickCounts[slot] = 0;
            }
            GameWorld.coinCount = 0;
            GameWorld.scoreMultiplier = 1;
            GameWorld.powerBarUsed = false;
            GameWorld.flagCv = false;
            GameWorld.dialogOpen = false;
            GameWorld.flagCx = false;
            GameWorld.playerCrashed = false;
            GameWorld.indexEz = 0;
            GameWorld.countdownStep = -1;
            GameWorld.animTimer = 3000;
            GameWorld.startGoalPoints = GameWorld.computeTotal();
            GameWorld.resetHud();
        } catch (IOException ex) {}
    }

    public static final void setScoreMultiplier(final int state) {
        GameWorld.scoreMultiplier = state;
        GameWorld.setBonusType(state);
    }

    // Draws the lap counter "lap/laps" and, once the last lap is reached, a blinking icon.
    public static final void drawLapCounter(Graphics g) {
        int barY = GameCanvas.screenHeight - (GameCanvas.images[9].getHeight() + GameCanvas.lineSpacing) / 2;
        if (GameWorld.bannerDrawn) {
            GameWorld.dataText.setLength(0);
            GameWorld.dataText.append(GameWorld.getString(149));
            GameWorld.dataText.append(GameWorld.hudValues[0]);
            GameWorld.dataText.append('/');
            GameWorld.dataText.append(GameWorld.lapCount);
            GameWorld.drawBottomBar(g, 65, barY, 94, GameCanvas.lineSpacing);
            GameCanvas.smallFont.drawString(g, GameWorld.dataText.toString(), 112, barY, Graphics.HCENTER | Graphics.TOP);
            GameWorld.bannerDrawn = false;
        }
        if (GameWorld.hudValues[0] == GameWorld.lapCount && GameWorld.currentLevel > 2) {
            int phase = GameWorld.elapsed / 500 % 3;
            int iconY = barY + (GameCanvas.smallFont.height - GameCanvas.images[8].getHeight());
            if (phase < 2) {
                if (!GameWorld.blinkVisible) {
                    g.drawImage(GameCanvas.images[8], 159, iconY, Graphics.HCENTER | Graphics.TOP);
                    GameWorld.blinkVisible = true;
                    return;
                }
            } else if (GameWorld.blinkVisible) {
                GameWorld.drawBottomBar(g, 159 - GameCanvas.images[8].getWidth() / 2, iconY, GameCanvas.images[8].getWidth(), GameCanvas.images[8].getHeight());
                GameWorld.blinkVisible = false;
            }
        }
    }

    public static final void updateLap(final int delta) {
        int shownLap;
        final int laps = shownLap = GameWorld.player.stepCount;
        final int total = GameWorld.lapCount;
        if (shownLap > total) {
            shownLap = total;
        }
        if (shownLap < 1) {
            shownLap = 1;
        }
        if (shownLap != GameWorld.hudValues[0]) {
            if (shownLap == total && laps <= total) {
                GameWorld.startLastLapMessage();
            }
            GameWorld.hudValues[0] = shownLap;
            GameWorld.bannerDrawn  = true;
        }
    }

    // HUD speedometer needle.
    public static final void drawSpeedometer(Graphics g) {
        int needleY = GameWorld.topY + GameWorld.viewHeight + 5 + 16;
        GameWorld.drawBottomBar(g, 17, needleY - 8, 16, 16);
        final int speedAngle = -260 + 340 * (GameWorld.player.maxSpeed / 20 * GameWorld.hudValues[1]) / GameWorld.player.maxSpeed;
        final int needleDx = 8 * GameWorld.cosFixed(speedAngle);
        final int needleDy = 8 * GameWorld.sinFixed(speedAngle);
        g.setColor(16711680);
        g.drawLine(25 + (needleDx >> 10), needleY + (needleDy >> 10), 25, needleY);
    }

    public static final void updateSpeed(final int delta) {
        int spdPx = GameWorld.player.speed * 20 / GameWorld.player.maxSpeed;
        if (GameWorld.player.speed != 0) {
            spdPx++;
        }
        if (spdPx > 20) {
            spdPx = 20;
        }
        if (GameWorld.hudValues[1] != spdPx) {
            GameWorld.hudValues[1] = spdPx;
            GameWorld.speedometerDirty = true;
        }
    }

    // Redraws only the part of the vertical bar that changed since the last frame.
    public static final void drawFuelBar(Graphics g) {
        final int barH = 30 * GameWorld.hudValues[2] / 15;
        final int barBottom = GameWorld.topY + GameWorld.viewHeight + 5 + 1 + 30;
        if (GameWorld.hudCounter > barH) {
            GameWorld.drawBottomBar(g, 2, barBottom - GameWorld.hudCounter, 15, GameWorld.hudCounter - barH);
        } else if (barH > GameWorld.hudCounter) {
            GameWorld.drawClippedImage(g, GameCanvas.images[54], 2, barBottom - barH, 15, barH - GameWorld.hudCounter, 0, 30 - barH);
        }
        GameWorld.hudCounter = barH;
    }

    public static final void updateFuel(final int delta) {
        int fuelPx = Autopilot.fillLevel / 68;
        if (Autopilot.fillLevel != 0) {
            fuelPx++;
        }
        if (fuelPx > 15) {
            fuelPx = 15;
        }
        if ((Autopilot.fillLevel == 0 && Autopilot.cooldown == 0) || GameWorld.player.stepCount == GameWorld.player.stepGoal || (Autopilot.cooldown != 0 && !Autopilot.locked)) {
            fuelPx = 0;
        }
        // Blink while the cooldown runs.
        if (Autopilot.cooldown != 0 && ((Autopilot.cooldown / 250) & 1) != 0) {
            fuelPx = 0;
        }
        if (GameWorld.hudValues[2] != fuelPx) {
            GameWorld.hudValues[2] = fuelPx;
            GameWorld.fuelBarDirty = true;
        }
    }

    public static final void drawTimer(Graphics g) {
        final String label = GameWorld.getString(151);
        final int labelX = GameCanvas.screenWidth - 5;
        final int valueX = GameCanvas.screenWidth - 5 - GameCanvas.timeWidth;
        final int valueY = GameCanvas.lineSpacing + 5;
        GameWorld.drawTopBar(g, GameCanvas.screenWidth - 5 - GameCanvas.timeWidth, 5 + GameCanvas.lineSpacing, GameCanvas.timeWidth, GameCanvas.lineSpacing);
        if (GameCanvas.redraw) {
            GameCanvas.smallFont.drawString(g, label, labelX, 5, Graphics.TOP | Graphics.RIGHT);
        }
        final int seconds = Math.max(0, GameWorld.hudValues[3]);
        GameWorld.dataText.setLength(0);
        GameWorld.dataText.append(seconds / 60);
        GameWorld.dataText.append(':');
        GameWorld.dataText.append(seconds % 60 / 10);
        GameWorld.dataText.append(seconds % 10);
        GameCanvas.smallFont.drawString(g, GameWorld.dataText.toString(), valueX, valueY, Graphics.TOP | Graphics.LEFT);
    }

    public static final void updateTimer(final int delta) {
        if (GameWorld.gateBlocked) {
            GameWorld.elapsedMillis += delta;
            final int seconds;
            if ((seconds = Math.min(GameWorld.elapsedMillis / 1000, 599)) != GameWorld.hudValues[3]) {
                GameWorld.hudValues[3] = seconds;
                GameWorld.timerDirty = true;
            }
        }
    }

    // Draws the player's race position as "position/4".
    public static final void drawRankCounter(Graphics g) {
        final String label = GameWorld.getString(150);
        final int valueY = GameCanvas.lineSpacing + 5;
        final int barY = 5 + GameCanvas.lineSpacing;
        final int barW = GameCanvas.digitWidth * 3;
        if (GameWorld.currentLevel <= 2) {
            return;
        }
        GameWorld.drawTopBar(g, 5, barY, barW, GameCanvas.lineSpacing);
        if (GameCanvas.redraw) {
            GameCanvas.smallFont.drawString(g, label, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        GameWorld.dataText.setLength(0);
        GameWorld.dataText.append(GameWorld.hudValues[4]);
        GameWorld.dataText.append('/');
        GameWorld.dataText.append(4);
        GameCanvas.smallFont.drawString(g, GameWorld.dataText.toString(), 5, valueY, Graphics.TOP | Graphics.LEFT);
    }

    // Compares two karts' progress. Returns 3 if kart2 is ahead of kart1,
    // 1 if it is behind, 2 if both overlap at the same position, and 0 if
    // they are on the same step without overlapping.
    public static final int compareActors(final Kart kart1, final Kart kart2) {
        int left1  = kart1.boxMin[0] - 10240;
        int left2 = kart2.boxMin[0] - 10240;
        int right1 = kart1.boxMax[0] + 10240;
        int right2 = kart2.boxMax[0] + 10240;
        int x2 = kart2.pos[0];
        if (kart2.state == 9) {
            left2 += kart2.riderX - x2;
            right2 += kart2.riderX - x2;
            x2 = kart2.riderX;
        }
        int x1 = kart1.pos[0];
        if (kart1.state == 9) {
            left1  += kart1.riderX - x1;
            right1 += kart1.riderX - x1;
            x1 = kart1.riderX;
        }
        if (kart2.stepCount > kart1.stepCount) {
            return 3;
        }
        if (kart2.stepCount < kart1.stepCount) {
            return 1;
        }
        if (right1 >= left2 && left1 <= right2) {
            if (x1 < x2) {
                return 3;
            }
            if (x1 == x2) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    // Updates each rival's standing against the player and counts the rivals
    // ahead to get the player's race position.
    public static final void updateRank(int delta) {
        int rank = 1;
        for (int j = 0; j < 4; j++) {
            if (j != 0) {
                Kart rival = GameWorld.actors[j];
                int standing;
                if ((standing = GameWorld.compareActors(GameWorld.player, rival)) != rival.reserved && rival.stepCount < rival.stepGoal && (standing == 3 || standing == 1)) {
                    rival.reserved = standing;
                }
            }
        }
        for (int j = 0; j < 4; j++) {
            if (j != 0 && GameWorld.actors[j].reserved == 3) {
                rank++;
            }
        }
        if (GameWorld.hudValues[4] != rank) {
            GameWorld.hudValues[4] = rank;
            GameWorld.rankDirty = true;
        }
    }

    // Draws the current trick chain, its total and the combo value.
    public static final void drawChain(Graphics g) {
        int totalShown = 0;
        int textY = -1;
        int topType = 0;
        int extra = 0;
        int total = 0;
        final int startY = GameWorld.topY + 1 + GameCanvas.lineSpacing * 2;

        if (GameWorld.chainLength == 0) {
            if (GameWorld.hudValues[5] == 6 || GameWorld.hudValues[5] == 7) {
                GameCanvas.smallFont.drawString(g, GameWorld.getString(trickNames.charAt(GameWorld.hudValues[5])), GameCanvas.centerX, startY, Graphics.HCENTER | Graphics.TOP);
                final int value = GameWorld.chainValues[0];
                final int valueY = startY + GameCanvas.lineSpacing;
                GameCanvas.smallFont.drawString(g, Integer.toString(value), GameCanvas.centerX, valueY, Graphics.HCENTER | Graphics.TOP);
            }
            return;
        }
        if (GameWorld.hudValues[5] != -1) {
            textY = startY;
            GameCanvas.smallFont.drawString(g, GameWorld.getString(trickNames.charAt(GameWorld.hudValues[5])), GameCanvas.centerX, textY, Graphics.HCENTER | Graphics.TOP);
        } else if (GameWorld.chainTimer > 0 && GameWorld.chainLength > 0) {
            textY = startY;
            for (int i = 0; i < GameWorld.chainLength; ++i) {
                if (GameWorld.chainTypes[i] != 6 && GameWorld.chainTypes[i] != 7) {
                    total += trickScores.charAt(GameWorld.chainTypes[i]);
                } else {
                    total += GameWorld.chainValues[i];
                }
            }
            for (int i = 0; i < 8; ++i) {
                GameWorld.trickTypeCounts[i] = 0;
            }
            for (int i = 0; i < GameWorld.chainLength; ++i) {
                if (GameWorld.chainTypes[i] > topType) {
                    topType = GameWorld.chainTypes[i];
                }
                GameWorld.trickTypeCounts[GameWorld.chainTypes[i]]++;
            }
            for (int i = 0; i < 8; ++i) {
                int countWidth = 0;
                GameWorld.dataText.setLength(0);
                int lineX = GameCanvas.screenWidth - GameWorld.iconIds[i] >> 1;
                if (GameWorld.trickTypeCounts[i] != 0) {
                    if (GameWorld.trickTypeCounts[i] != 1) {
                        GameWorld.dataText.append(GameWorld.trickTypeCounts[i]);
                        GameWorld.dataText.append("");
                        countWidth = 18;
                    }
                    GameWorld.dataText.append(GameWorld.getString(trickNames.charAt(i)));
                    if (i != topType) {
                        GameWorld.dataText.append(GameWorld.getString(147));
                        lineX -= GameWorld.hintId >> 1;
                    }
                    GameCanvas.smallFont.drawString(g, GameWorld.dataText.toString(), lineX - countWidth, textY, Graphics.TOP | Graphics.LEFT);
                    textY += GameCanvas.lineSpacing;
                }
            }
            if (GameWorld.player.state >= 8) {
                totalShown = 1;
                GameWorld.dataText.setLength(0);
                GameWorld.dataText.append(total);
                if (GameWorld.chainLength > 1) {
                    GameWorld.dataText.append("");
                    GameWorld.dataText.append(GameWorld.chainLength);
                }
                if (GameWorld.chainTimer > 0 && GameWorld.chainTimer < 750) {
                    textY = GameWorld.topY + (GameWorld.chainScale * (textY - GameWorld.topY) >> 10);
                } else if (GameWorld.chainTimer <= 0) {
                    textY = GameWorld.topY;
                }
                if (total > 0) {
                    GameCanvas.smallFont.drawString(g, GameWorld.dataText.toString(), GameCanvas.centerX, textY, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        if (GameWorld.comboCount != 0 && textY != -1 && totalShown == 0) {
            final int combo = GameWorld.comboCount / 100;
            final int comboY = textY + GameCanvas.lineSpacing;
            GameCanvas.smallFont.drawString(g, Integer.toString(combo * 10), GameCanvas.centerX, comboY, Graphics.HCENTER | Graphics.TOP);
        }
    }

	
	public static final void updateChain(int diff) {
		int trick = player.state;
		if (chainTimer > 0) {
			chainTimer -= diff;
			if (chainTimer <= 0) {
				for (int i = 0; i < chainLength; i++) {
					int type = chainTypes[i];
					int points = trickScores.charAt(type);
					if (type == 6 || type == 7) {
						points = chainValues[i];
					}
					score += chainLength * points * scoreMultiplier;
					coinCount++;
					trickCounts[type]++;
				}
				clearChain();
				chainLength = 0;
				chainTimer = 0;
			} else if (player.stepCount == player.stepGoal) {
				player.cooldown = 1000;
			}
			chainScale = 1024;
			if (chainTimer > 0 && chainTimer < 750) {
				chainScale = (chainTimer << 10) / 750;
			}
		}
		if (hudValues[5] != -1) {
			if (player.mode == 4) {
				if (trick != hudValues[5] && chainLength < 50) {
					chainValues[chainLength] = 0;
					if (comboCount > 0 && (hudValues[5] == 6 || hudValues[5] == 7)) {
						chainValues[chainLength] = comboCount / 100 * 10;
					}
					comboCount = 0;
					chainTypes[chainLength++] = hudValues[5];
				} else if ((hudValues[5] == 6 || hudValues[5] == 7) && chainLength < 50) {
					comboCount += diff;
					chainValues[chainLength] = comboCount / 100 * 10;
				}
				chainTimer = 3800;
			} else {
				clearChain();
				chainLength = 0;
			}
		}
		if (trick >= 8) {
			trick = -1;
		}
		if (hudValues[5] != trick) {
			hudValues[5] = trick;
		}
	}
	
	public static final void drawScore(Graphics graphics) {
		String scoreText = Integer.toString(hudValues[6]);
		int scoreBoxW = GameCanvas.digitWidth * 7;
		int scoreBoxX = GameCanvas.centerX - (scoreBoxW >> 1);
		int scoreBoxY = 5 + GameCanvas.lineSpacing;
		int textX = (GameCanvas.digitWidth * (7 - scoreText.length()) >> 1) + scoreBoxX;
		drawTopBar(graphics, scoreBoxX, scoreBoxY, scoreBoxW, GameCanvas.lineSpacing);
		if (GameCanvas.redraw) {
			GameCanvas.smallFont.drawString(graphics, getString(148), GameCanvas.centerX, 5, Graphics.HCENTER | Graphics.TOP);
		}
		GameCanvas.smallFont.drawString(graphics, scoreText, textX, scoreBoxY, Graphics.TOP | Graphics.LEFT);
	}
	
	public static final void updateScore(int diff) {
		if (score != hudValues[6]) {
			if (score != 0) {
				queueAction(131079);
			}
			hudValues[6] = score;
			scoreDirty = true;
		}
	}
	
	public static final void drawBonusIcon(Graphics graphics) {
		int xOffset = 5;
		if (bonusDuration > 0) {
			int frame = 2 - bonusDuration / 200;
			drawAlignedImage(GameCanvas.images[180], 5, topY, frame, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
			xOffset = 5 + (GameCanvas.images[180].getWidth() + 5);
		} else if (powerUpActive) {
			int frame = bonusPhase / 200;
			drawAlignedImage(GameCanvas.images[38], 5, topY, frame, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
			xOffset = 5 + (GameCanvas.images[180].getWidth() + 5);
		}
		if (bonusFlashTimer > 0) {
			int flashFrame = bonusFlashTimer / 200;
			int imageIdx = 181;
			switch (bonusType) {
			case 3:
				imageIdx = 182;
				break;
			case 4:
				imageIdx = 183;
				break;
			}
			drawAlignedImage(GameCanvas.images[imageIdx], xOffset, topY, 2 - flashFrame, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
		} else if (bonusType != 1) {
			int imageIdx = 48;
			switch (bonusType) {
			case 3:
				imageIdx = 49;
				break;
			case 4:
				imageIdx = 50;
				break;
			}
			int frame = bonusTimer / 200;
			drawAlignedImage(GameCanvas.images[imageIdx], xOffset, topY, frame, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
		}
	}
	
	public static final void updateBonusTimers(int diff) {
		bonusPhase -= diff;
		if (bonusPhase <= 0) {
			bonusPhase = 599;
		}
		bonusTimer -= diff;
		if (bonusTimer <= 0) {
			bonusTimer = 0;
			if (bonusType >= 2 && bonusType <= 4) {
				bonusTimer = 599;
			}
		}
		if (bonusDuration > 0) {
			bonusDuration -= diff;
			if (bonusDuration <= 0) {
				bonusDuration = 0;
				powerUpActive = false;
			}
		}
		if (bonusFlashTimer > 0) {
			bonusFlashTimer -= diff;
			if (bonusFlashTimer <= 0) {
				bonusFlashTimer = 0;
				bonusType = 1;
			}
		}
	}
	
	public static final void updateCountdown(int diff) {
		if (countdownStep != hudValues[8]) {
			hudValues[8] = countdownStep;
		}
	}
	
	public static final void drawCountdown(Graphics graphics) {
		if (countdownStep == 0) {
			if (GameController.currentState == 11) {
				int slideX = 0;
				if (animTimer > 2000) {
					slideX = GameCanvas.screenWidth - GameCanvas.screenWidth * (3000 - animTimer) / 1000;
				} else if (animTimer <= 1000) {
					slideX = -(GameCanvas.screenWidth * (1000 - animTimer)) / 1000;
				}
				drawBox(graphics, slideX, GameCanvas.centerY - (GameCanvas.lineSpacing >> 1) - 2, GameCanvas.screenWidth, GameCanvas.lineSpacing + 3, 16776960, 0);
				GameCanvas.smallFont.drawString(graphics, getString(levelNames.charAt(currentLevel)), GameCanvas.centerX + slideX, GameCanvas.centerY - (GameCanvas.lineSpacing >> 1), Graphics.HCENTER | Graphics.TOP);
			}
		} else if (countdownStep > 0 && countdownStep < 4) {
			int lightHeight = GameCanvas.images[6].getHeight() / 3;
			for (int i2 = 0; i2 < 3; i2++) {
				drawAlignedImage(i2 < countdownStep ? GameCanvas.images[6] : GameCanvas.images[5], GameCanvas.centerX, topY + 1 + lightHeight * i2, i2, 3, true, Graphics.HCENTER | Graphics.TOP, graphics);
			}
		}
	}
	
	public static final void updateMessage(int diff) {
		if (messageCount == 0) {
			return;
		}
		messageTimer -= diff;
		if (messageTimer <= 0) {
			messageTimer = 0;
			messageCount = 0;
		}
		if (messageIds[0] == 152) {
			hudValues[9] = 1;
			return;
		}
		if (messageIds[0] == 154) {
			int blinkPhase = messageTimer / 500 % 2;
			hudValues[9] = 1;
			if (blinkPhase == 0) {
				hudValues[9] = 0;
			}
		}
	}
	
	public static final void drawMessages(Graphics graphics) {
		int lineY = topY + 1;
		if (messageCount == 0 || hudValues[9] == 0) {
			return;
		}
		for (int i2 = 0; i2 < messageCount; i2++) {
			GameCanvas.smallFont.drawString(graphics, getString(messageIds[i2]), GameCanvas.centerX, lineY, Graphics.HCENTER | Graphics.TOP);
			lineY += GameCanvas.lineSpacing;
		}
	}
	
	public static final void resetHud() {
		for (int i2 = 0; i2 < 11; i2++) {
			hudValues[i2] = -1;
		}
		blinkVisible = false;
		hudValues[4] = 1;
		for (int i3 = 0; i3 < 4; i3++) {
			actors[i3].reserved = 1;
		}
		gateBlocked = false;
		elapsedMillis = 0;
		chainTimer = 0;
		comboCount = 0;
		bonusType = 1;
		powerUpActive = false;
		bonusDuration = 0;
		chainLength = 0;
		messageTimer = 0;
		messageCount = 0;
		for (int i4 = 0; i4 < 2; i4++) {
			messageIds[i4] = -1;
		}
		for (int i5 = 0; i5 < 8; i5++) {
			if (trickNames.charAt(i5) != 65535) {
				iconIds[i5] = GameCanvas.smallFont.measureString(getString(trickNames.charAt(i5)));
			}
		}
		hintId = GameCanvas.smallFont.measureString(getString(147));
	}
	
	public static final void drawTopBar(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(xOffset, yOffset, width, height);
		graphics.drawImage(GameCanvas.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	public static final void drawBottomBar(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(xOffset, yOffset, width, height);
		graphics.drawImage(GameCanvas.images[9], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}
	
	public static final void paintFrame(Graphics graphics) {
		if (GameCanvas.redraw) {
			blinkVisible = false;
			bannerDrawn = true;
			speedometerDirty = true;
			fuelBarDirty = true;
			timerDirty = true;
			rankDirty = true;
			scoreDirty = true;
			graphics.drawImage(GameCanvas.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(GameCanvas.images[9], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			markerMinX = 0;
			markerMaxX = 0;
			hudCounter = 0;
		}
		drawLapCounter(graphics);
		if (speedometerDirty) {
			drawSpeedometer(graphics);
			speedometerDirty = false;
		}
		if (fuelBarDirty) {
			drawFuelBar(graphics);
			fuelBarDirty = false;
		}
		if (timerDirty) {
			drawTimer(graphics);
			timerDirty = false;
		}
		if (rankDirty) {
			drawRankCounter(graphics);
			rankDirty = false;
		}
		if (scoreDirty) {
			drawScore(graphics);
			scoreDirty = false;
		}
		drawKartMarkers(graphics);
	}
	
	public static final void drawHint(Graphics graphics) {
		if (hudValues[2] != 0 && currentLevel < 5 && Autopilot.cooldown == 0 && !Autopilot.locked) {
			graphics.drawImage(GameCanvas.images[7], 5, topY + viewHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	public static final void updateAll(int diff) {
		if (player.isInactive()) {
			return;
		}
		updateLap(diff);
		updateSpeed(diff);
		updateFuel(diff);
		updateTimer(diff);
		updateRank(diff);
		updateChain(diff);
		updateScore(diff);
		updateBonusTimers(diff);
		updateCountdown(diff);
		updateMessage(diff);
	}
	
	public static final void setBoostActive(boolean flag) {
		if (powerUpActive != flag) {
			if (!flag) {
				bonusDuration = 599;
			} else {
				queueAction(131080);
				powerUpActive = flag;
			}
		}
	}
	
	public static final void setBonusType(int type) {
		if (bonusType != type) {
			if (type != 1) {
				bonusType = type;
			} else {
				bonusFlashTimer = 599;
			}
		}
	}
	
	public static final void clearBonus() {
		if (bonusType != 1 || powerUpActive) {
			bonusType = 1;
			bonusFlashTimer = 0;
			if (powerUpActive) {
				bonusDuration = 599;
			} else {
				powerUpActive = false;
			}
		}
	}
	
	public static final void clearChain() {
		comboCount = 0;
		for (int i2 = 0; i2 < 50; i2++) {
			chainValues[i2] = 0;
		}
	}
	
	public static final void startLastLapMessage() {
		if (currentLevel > 2) {
			messageCount = 1;
			messageTimer = 5000;
			messageIds[0] = 154;
		}
	}
	
	public static final void startGoalMessage() {
		if (messageCount == 0) {
			messageCount = 2;
			messageTimer = 3000;
			messageIds[0] = 152;
			messageIds[1] = 153;
		}
	}
	
	public static final void drawKartMarkers(Graphics graphics) {
		int markerY = GameCanvas.screenHeight - GameCanvas.images[9].getHeight() + 4 - 2;
		// Erase the markers drawn in the previous frame
		if (markerMinX < markerMaxX) {
			drawBottomBar(graphics, markerMinX, markerY, markerMaxX - markerMinX, 5);
		}
		markerMinX = 159;
		markerMaxX = 65;
		for (int i = 3; i >= 0; i--) {
			Kart kart = actors[i];
			if (kart.isInactive()) {
				continue;
			}
			if (currentLevel <= 2 && i != 0) {
				continue;
			}
			int kartX = kart.riderX;
			if (kart.state != 9) {
				kartX = kart.pos[0];
			}
			int trackX;
			if ((trackX = (kartX >> 10) - 32) < 0) {
				trackX += trackWidth;
			}
			int markerX = 65 + (trackX * 94 / trackWidth + 14) % 94;
			graphics.drawImage(GameCanvas.images[i == 0 ? 51 : 52], markerX - 2, markerY, 0);
			markerMinX = Math.min(markerMinX, markerX - 2);
			markerMaxX = Math.max(markerMaxX, markerX - 2 + 5);
		}
	}
	
	public static final void initSplash() {
		bannerImage = loadImage(2, 0);
		bannerTime = 0;
		bannerDuration = 0;
		bannerDelay = 2;
		bannerBounce = GameCanvas.screenHeight - bannerImage.getHeight() >> 1;
		bannerSlide = GameCanvas.screenWidth + bannerImage.getWidth() >> 1;
	}
	
	public static final void releaseSplash() {
		bannerImage = null;
	}
	
	public static final void setSplashMax(int max) {
		bannerDuration = max;
	}
	
	public static final void advanceSplash(int diff) {
		if (bannerDelay > 0) {
			bannerDelay--;
			return;
		}
		bannerTime += diff;
		if (bannerTime > bannerDuration) {
			bannerTime = bannerDuration;
		}
	}
	
	public static final void drawSplash(Graphics graphics) {
		int height = bannerImage.getHeight();
		int xOffset = GameCanvas.screenWidth - bannerSlide;
		int yOffset = GameCanvas.screenHeight - height >> 1;
		if (bannerTime > 2250) {
			graphics.drawImage(bannerImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (bannerTime > 1500) {
			int revealWidth = 0;
			if (bannerTime > 2000) {
				revealWidth = 132;
			} else if (bannerTime > 1750) {
				revealWidth = 79;
			} else {
				revealWidth = 59;
			}
			drawClippedImage(graphics, bannerImage, xOffset, yOffset, revealWidth, height, 0, 0);
			addRect(xOffset, yOffset, revealWidth, height);
			return;
		}
		// Bouncing slide-in of the first frame
		int bouncePhase = bannerTime % 500 - 250;
		int bounceHeight = bannerBounce - bannerBounce * (bouncePhase * bouncePhase) / 62500;
		int bannerY = yOffset - bounceHeight;
		int bannerX = xOffset + bannerSlide * (1500 - bannerTime) / 1500;
		drawClippedImage(graphics, bannerImage, bannerX, bannerY, 59, height, 0, 0);
		addRect(bannerX, bannerY, 59, height);
	}
	
	public static final boolean overlaps(int[] minA, int[] maxA, int[] minB, int[] maxB) {
		if (minA[0] <= maxB[0] && minB[0] <= maxA[0] && minA[1] <= maxB[1] && minB[1] <= maxA[1]) {
			return true;
		}
		return false;
	}
	
	public static final void applyFlags(int[] unit, int bitmask) {
		if ((bitmask & 1) != 0) {
			unit[17] |= 16;
		}
		if ((bitmask & 2) != 0) {
			unit[17] |= 32;
		}
		if ((bitmask & 4) != 0) {
			unit[17] |= 64;
		}
	}
	
	public static final void initUnitState(int[] unit, int[] def) {
		unit[17] = 1;
		unit[10] = def[0];
		unit[11] = def[1] << 10;
		unit[12] = def[2] << 10;
		unit[13] = 0;
		unit[14] = def[3];
		unit[15] = def[4];
		unit[16] = 0;
		for (int i2 = 0; i2 + 4 < 10; i2++) {
			unit[i2 + 4] = def[6 + i2];
		}
		// Type-specific setup; the loops pick the highest set bit as the initial direction
		switch (unit[10]) {
		case 0:
			unit[17] |= 2;
			break;
		case 2:
			unit[17] |= 2;
			applyFlags(unit, def[6]);
			for (int i3 = 1; i3 + 4 < 10; i3++) {
				unit[i3 + 4 - 1] = def[6 + i3];
			}
			unit[6] = viewWidth * unit[6] / 176;
			unit[7] = viewWidth * unit[7] / 176;
			unit[8] = viewWidth * unit[8] / 176;
			break;
		case 3:
			unit[17] |= 2;
			applyFlags(unit, def[6]);
			for (int i4 = 1; i4 + 4 < 10; i4++) {
				unit[i4 + 4 - 1] = def[6 + i4];
			}
			break;
		case 4:
			unit[17] |= 2;
			unit[17] |= 4;
			for (int i5 = 3; i5 >= 0; i5--) {
				if ((unit[5] & 1 << i5) != 0) {
					unit[0] = i5;
					break;
				}
			}
			break;
		case 5:
			unit[17] |= 2;
			unit[17] |= 4;
			unit[14] = GameCanvas.images[35].getWidth();
			for (int i6 = 3; i6 >= 0; i6--) {
				if ((unit[4] & 1 << i6) != 0) {
					unit[0] = i6;
					break;
				}
			}
			break;
		case 7:
			unit[17] |= 2;
			unit[17] |= 4;
			for (int i7 = 3; i7 >= 0; i7--) {
				if ((unit[4] & 1 << i7) != 0) {
					unit[0] = i7;
					break;
				}
			}
			unit[6] <<= 10;
			break;
		case 8:
			unit[17] |= 2;
			unit[17] |= 4;
			unit[9] = 0;
			unit[7] = 0;
			unit[14] = GameCanvas.images[38].getWidth();
			unit[15] = GameCanvas.images[38].getHeight() / 3;
			unit[8] = 0;
			for (int i8 = 3; i8 >= 0; i8--) {
				if ((unit[4] & 1 << i8) != 0) {
					unit[0] = i8;
					break;
				}
			}
			break;
		case 9:
			unit[17] |= 2;
			for (int i9 = 3; i9 >= 0; i9--) {
				if ((unit[4] & 1 << i9) != 0) {
					unit[0] = i9;
					break;
				}
			}
			break;
		case 10:
			unit[17] |= 2;
			unit[17] |= 4;
			unit[14] = GameCanvas.images[36].getWidth();
			unit[0] = 3;
			unit[4] = 359;
			unit[5] = 0;
			break;
		case 11:
			unit[17] |= 2;
			unit[17] |= 4;
			unit[8] = 0;
			unit[6] = 0;
			unit[14] = GameCanvas.images[48].getWidth();
			unit[15] = GameCanvas.images[48].getHeight() / 3;
			unit[7] = 0;
			for (int i10 = 3; i10 >= 0; i10--) {
				if ((unit[4] & 1 << i10) != 0) {
					unit[0] = i10;
					break;
				}
			}
			break;
		case 12:
			unit[17] |= 2;
			break;
		case 14:
			unit[17] |= 2;
			break;
		case 15:
		case 16:
			unit[17] |= 4;
			for (int i11 = 3; i11 >= 0; i11--) {
				if ((unit[5] & 1 << i11) != 0) {
					unit[0] = i11;
					break;
				}
			}
			break;
		case 17:
			unit[17] |= 2;
			for (int i12 = 3; i12 >= 0; i12--) {
				if ((unit[5] & 1 << i12) != 0) {
					unit[0] = i12;
					break;
				}
			}
			break;
		}
	}
	
	// Rebuilds the active entity list when the view or an opponent moves to another cell
	public static final void updateVisibility() {
		int viewLeft = cameraX;
		int changed = 0;
		int dx = 0;
		int dy = 0;
		if (viewLeft > trackWidth) {
			viewLeft -= trackWidth;
		}
		boolean nearEdge = (cameraX >= 0 && cameraX <= viewWidth) || cameraX >= trackWidth - viewWidth;
		if (nearEdge != nearWrapEdge) {
			changed = 1;
			nearWrapEdge = nearEdge;
		}
		int viewCenterX = viewLeft + (viewWidth >> 1);
		int viewCenterY = cameraY + (viewHeight >> 1);
		for (int i = 0; i < 4; i++) {
			int previousCell = gridCellKeys[i];
			if (i == 0) {
				gridCellKeys[i] = cameraY * gridSize[0] / gridCellSize;
				gridCellKeys[i] += cameraX / gridCellSize;
			} else {
				Kart kart = actors[i];
				int kartX = kart.pos[0] >> 10;
				int kartY = kart.pos[1] >> 10;
				gridCellKeys[i] = kartX * gridSize[0] / gridCellSize;
				gridCellKeys[i] += kartY / gridCellSize;
			}
			if (gridCellKeys[i] != previousCell) {
				changed = 1;
			}
		}
		if (changed != 0) {
			for (int i = 0; i < activeCount; i++) {
				activeEntities[i][17] &= ~1;
			}
			activeCount = 0;
			for (int i = 0; i < pathCount; i++) {
				int[] entity = entityTable[i];
				for (int k = 0; k < 4; k++) {
					if (k == 0) {
						dx = Math.abs((entity[11] >> 10) - viewCenterX);
						dy = Math.abs((entity[12] >> 10) - viewCenterY);
					} else {
						Kart kart = actors[k];
						dx = Math.abs(entity[11] - kart.pos[0] >> 10);
						dy = Math.abs(entity[12] - kart.pos[1] >> 10);
					}
					if (dx > trackWidth >> 1) {
						dx = trackWidth - dx;
					}
					if (entity[10] != 1 && dx <= activationRange && dy <= activationRange && (entity[10] != 8 || entity[7] != -1 || entity[9] == 0) && (entity[10] != 11 || entity[6] != -1 || entity[8] == 0)) {
						entity[17] |= 1;
						activeEntities[activeCount++] = entity;
						break;
					}
				}
			}
		}
	}
}
