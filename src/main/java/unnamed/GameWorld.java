package unnamed;

import com.ixvovio.game.GameMIDletATV;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld extends Canvas implements Runnable
{
  public static boolean active;
  
  public static int screenWidth;
  public static int screenHeight;
  public static int centerX;
  public static int centerY;
  
  public static int clipOffsetX;
  public static int clipOffsetY;
  
  public static int flagH;
  public static int contentTop;
  
  public static int animTick;
  public static int rowHeight;
  
  public static long lastTime;
  
  public static boolean needsRedraw;
  public static boolean cursorChanged;
  
  public static int dirtyMask;
  public static int pageIndex;
  
  public static int gameState;
  
  public static Command okCommand2;
  public static Command backCommand2;
  
  private static Command activeCommand;
  private static long lastFireTime;
  
  public static GameWorld instance;
  
  public static int cellSize;
  public static int cursorIndex;
  public static int lineHeight;
  public static int bottomMargin;
  public static int cursor2;
  public static MenuItem hudFont;
  public static MenuItem fontSmall;
  public static MenuItem dimFont;
  public static MenuItem focusFont;
  public static MenuItem fontTiny;
  public static StringBuffer textBuffer = new StringBuffer();
  public static boolean flagF;
  public static Image[] images = new Image[184];
  public static Image logoImage;
  public static Image backgroundImage;
  private static Random random;
  
  public static final byte[] emptyBytes;
  public static final byte[] keyData;
  
  public static final String[] labels;
  private static Object[][] dataTables;
  private static int[] dataInts;
  private static byte[] dataBytes;
  private static int[][] dataIntGrid;
  private static byte[][] dataByteGrid;
  
  private static InputStream chunkStream;
  private static DataInputStream chunkReader;
  private static int currentChunk;
  private static int[] dataOffsets;
  private static int dataIndex;
  
  private static Object busyLock;
  private static boolean busy;
  
  private static GameMIDletATV midlet2;
  private static Class resourceClass;
  
  public static int gridM;
  public static int topY;
  public static int cameraX;
  public static int cameraY;
  public static int viewWidth;
  public static int gridR;
  public static int gridS;
  public static int gridT;
  public static int gridU;
  public static int frameHeight;
  
  public static int[] slotTable;
  public static int fillMarker;
  public static int[] stackCounts;
  public static int[] stackSizes;
  public static int[][] objectTable;
  public static int[] colors;
  public static int[][] spriteRows;
  public static int adTimer;
  public static int adState;
  public static int cameraMode;
  public static int hudLeft;
  public static int alignedViewWidth;
  public static GameMIDletATV midlet;
  public static Display display;
  
  public static int cursorX;
  
  public static boolean flagAl;
  public static boolean flagAm;
  public static boolean flagAn;
  
  public static int timeoutMillis = 300000;
  public static long startTime2;
  public static int maxLevel;
  
  public static int lives;
  
  public static String playerName;
  public static String hostName;
  public static String message;
  public static String selectedValue;
  
  public static int timeBudget;
  
  public static int frameRate = 100;
  public static int frameDelay = 1000 / frameRate;
  public static boolean flagAz;
  
  public static String versionText;
  public static int commandMode;
  
  public static int optionCount;
  public static Command softLeftCommand;
  public static Command backCommand;
  public static Command exitCommand;
  public static Command menuCommand;
  public static Command helpCommand;
  public static Command nextCommand;
  public static Command secondaryCommand;
  public static Command cancelCommand;
  public static Command buyCommand;
  public static Command okCommand;
  
  public static int speed;
  public static int tapIndex;
  public static int selectedItem;
  public static boolean flagAQ;
  public static long startTime;
  public static boolean soundOn;
  public static int difficulty;

  public static int continueIndex;
  public static int retryIndex;
  public static int loadIndex;
  public static int helpIndex;
  public static int exitIndex;
  public static boolean flagAZ;
  public static int indexBa;
  public static int indexBb;
  
  public static int[] bestScores;
  public static int[] bestTimes;
  public static int[] defaultStats;
  public static String titleText;
  public static String[] menuLabels;
  public static String[] labels2;
  public static boolean[] itemEnabled;
  public static int indexBj;
  public static int indexBk;
  public static int focusIndex;
  public static int indexBm = 0;
  
  public static int colorIndex;
  public static int indexBo;
  public static int cursor;
  public static int menuIndex = 0;
  public static String footerText;
  public static StringBuffer textBuffer2 = new StringBuffer();
  public static String bodyText = "";
  public static boolean centerText;
  public static int barWidth;
  public static int barHeight;
  public static int indexBx;
  public static int indexBy;
  public static int indexBz;
  public static MenuItem font;
  public static MenuItem activeFont;
  public static int indexBC;
  public static int indexBD;
  public static String statusLabel;
  public static int animFrame;
  public static int animPhase;
  public static int animCount;
  public static boolean flagBI = false;
  public static int screenState = 0;
  public static int lastKey = -1;
  public static int indexBL;
  public static int indexBM;
  
  public static long lastActionTime;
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
  public static int indexCa;
  public static int indexCb;
  public static int indexCc;
  public static int indexCd;
  public static boolean flagCe = false;
  
  public static final int[] emptyInts;
  
  public static final byte[] resourceFlagsInit;
  public static int chargeLevel;
  public static int[] charIds;
  public static boolean boostAllowed;
  public static int cooldown;
  public static int[] counters;
  public static int currentLevel;
  public static int backgroundKind;
  public static int[] arrayCo;
  public static int deathCount;
  public static int coinCount;
  public static int[] tileIds;
  public static int indexCs;
  public static int indexCt;
  public static boolean dirtyFlag;
  public static boolean flagCv;
  public static boolean dialogOpen;
  public static boolean flagCx;
  public static boolean flagCy;
  public static boolean canAct;
  public static int indexCA;
  public static int difficulty3;
  public static int indexCC;
  public static int[] cellIds;
  public static int indexCE;
  public static int elapsedSeconds2;
  public static int[] statIds;
  public static int[][] gridCH;
  public static int indexCI;
  public static int indexCJ;
  public static int indexCK;
  public static int indexCL;
  public static int indexCM;
  public static int indexCN;
  public static int indexCO;
  public static int indexCP;
  public static int indexCQ;
  public static int indexCR;
  public static int indexCS;
  public static int indexCT;
  public static int[] slotIds;
  public static int[][] gridCV;
  public static int[][] gridCW;
  public static int[][] gridCX;
  public static int[][] gridCY;
  public static int[][] gridCZ;
  public static int[][] gridDA;
  public static int[][] gridDB;
  public static int[][] gridDC;
  public static int indexDd;
  public static boolean flagDe;
  public static int elapsedMillis;
  public static int chainTimer;
  public static int chainLength;
  public static int[] chainTypes;
  public static int[] iconIds;
  public static int hintId;
  public static int comboCount;
  public static int[] chainValues;
  public static int chainScale;
  public static int indexDo;
  public static int[] messageIds;
  public static int indexDq;
  public static int bonusType;
  public static int bonusTimer;
  public static int bonusFlashTimer;
  public static boolean flagDu;
  public static int bonusPhase;
  public static int bonusDuration;
  public static int[] counterIds;
  public static boolean blinkVisible;
  public static boolean bannerDrawn;
  public static boolean flagDA;
  public static boolean flagDB;
  public static boolean flagDC;
  public static boolean flagDD;
  public static boolean flagDE;
  public static int counterF;
  public static int counterG;
  public static int counterH;
  public static StringBuffer dataText;
  public static int[] ids8;
  public static Image bannerImage;
  public static int indexDL;
  public static int indexDM;
  public static int animFrame2;
  public static int animFrames;
  public static int indexDP;
  public static int[] bboxA;
  public static int[] bboxB;
  public static int[] hitRectA;
  public static int[] hitRectB;
  public static int[] hitRectC;
  public static int[] hitRectD;
  public static String[] menuLabels2;
  public static boolean flagDx;
  public static int difficultyLevel;
  public static boolean checkUnlocks;
  public static int elapsed;
  public static int currentIndex;
  public static int pendingAction;
  public static int[] drawTypes;
  public static int[] drawCodes;
  public static int fallbackFrame;
  public static int indexEg;
  public static int extraCount;
  public static int indexEi;
  public static int indexEj;
  public static int[] altTable;
  public static boolean[] flagsEl;
  public static int indexEm;
  public static Kart player;
  public static Kart[] actors;
  public static int[] levelsA;
  public static int[] levelsB;
  public static int levelCount;
  public static int[][] entityTable;
  public static int pathCount;
  public static int[][] activeEntities;
  public static int activeCount;
  public static int[] slotCounts;
  public static boolean flagEx;
  public static int[] ids2;
  public static int indexEz;
  public static int indexEA;
  public static int animTimer;
  public static int indexEC;
  public static int indexED;
  public static int indexEE;
  public static int indexEF;
  public static int indexEG;
  public static int indexEH;
  public static int indexEI;
  public static int indexEJ;
  public static int clipWidth;
  public static int clipHeight;
  public static int indexEM;
  public static int[] arrayA;
  public static int[] arrayB;
  public static int[] arrayC;
  public static int[] arrayD;
  public static int clipCount;
  public static int[] arrayE;
  public static int[] arrayF;
  public static int[] arrayG;
  public static int[] arrayH;
  public static final String[] labelsA;
  public static final String[] labelsB;
  public static final int[] emptyIntsA;
  public static final int[] rangeIds;
  public static final int[] emptyIntsC;
  
  public static int hudBarWidth;
  public static int hudPadX;
  public static int hudPadY;
  public static int hudGapA;
  public static int hudGapB;
  
  static
  {
    int[] emptyInts1 = {};
    int[] emptyInts2 = {};
    emptyBytes = new byte[0];
    keyData = new byte[] { 0, 16, 22, 27, 32, 35, 39, 42, 45, 48, 50, 53, 55, 57, 59, 61, 64, 65, 67, 69,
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
    labels = new String[]
    {
      null, "", "", null, null, "",
      "", "", "", "", "", "", ""
    };
    
    int i = 0;
    
    dataIntGrid = (int[][])null;
    dataByteGrid = (byte[][])null;
    currentChunk = 2;
    dataIndex = i;
    busyLock = new Object();
    busy = false;
    (new byte[1])[i] = 0;
    
    slotTable = new int[4];
    stackCounts = new int[4];
    stackSizes = new int[4];
    
    objectTable = new int[348][];
    colors = new int[200];
    spriteRows = new int[200][];
    
    flagAl = false;
    flagAm = false;
    flagAn = false;
    
    timeoutMillis = 300000;
    startTime2 = 0L;
    
    maxLevel = 4;
    lives = 5;
    
    playerName = "";
    hostName = "";
    message = "";
    selectedValue = "";
    
    frameDelay = 1000 / frameRate;
    flagAz = false;
    speed = 1;
    selectedItem = -1;
    flagAQ = false;
    soundOn = true;
    difficulty = 7;
    bestScores = new int[33];
    bestTimes = new int[33];
    defaultStats = new int[33];
    labels2 = new String[33];
    itemEnabled = new boolean[33];
    
    textBuffer2 = new StringBuffer();
    bodyText = "";
    flagBI = false;
    screenState = 0;
    lastKey = -1;
    flagCe = false;
    emptyInts = new int[] {};
    resourceFlagsInit = new byte[] { 0, 2, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 100, 100, 100, 100, 100, 100, 100, 100, 100,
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
    tileIds = new int[8];
    cellIds = new int[8];
    statIds = new int[12];
    slotIds = new int[8];
    gridCV = new int[4][];
    gridCW = new int[4][];
    gridCX = new int[4][];
    gridCY = new int[4][];
    gridCZ = new int[4][];
    gridDA = new int[4][];
    gridDB = new int[4][];
    gridDC = new int[4][];
    chainTypes = new int[50];
    iconIds = new int[8];
    chainValues = new int[50];
    messageIds = new int[2];
    counterIds = new int[11];
    blinkVisible = false;
    
    dataText = new StringBuffer();
    ids8 = new int[8];
    bannerImage = null;
    indexDP = i;
    bboxA = new int[2];
    bboxB = new int[2];
    hitRectA = new int[2];
    hitRectB = new int[2];
    hitRectC = new int[2];
    hitRectD = new int[2];
    
    menuLabels2 = null;
    
    drawTypes = new int[15];
    drawCodes = new int[15];
    altTable = new int[33];
    flagsEl = new boolean[33];
    actors = new Kart[4];
    levelsA = new int[11];
    levelsB = new int[11];
    entityTable = new int[150][];
    activeEntities = new int[150][];
    slotCounts = new int[4];
    ids2 = new int[2];
    indexEC = i;
    labelsA = new String[] { "", "", "", "", "", "", "", "" };
    labelsB = new String[] { "", "", "", "", "", "", "", "" };
    emptyIntsA = new int[] {};
    rangeIds = new int[] { 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
    emptyIntsC = new int[] {};
  }
  
  public GameWorld()
  {
    instance = this;
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight() + 0;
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
        (elapsed > timeBudget)) {
        setNextState(16);
      }
      if (gameState == 1)
      {
        int sleep = frameRate - elapsed - 0;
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
    ActionDispatcher.onPause();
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
        drawScreen(g);
      }
      else if (gameState == 2)
      {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Image icon;
        if ((icon = loadImage(2, 0)) != null)
        {
          int barY = (screenHeight + icon.getHeight() >> 1) + 10;
          g.drawImage(icon, centerX, barY / 2, 3);
          drawList(g, 10, barY, screenWidth - 20, 10);
        }
        return;
      }
    }
    catch (Exception localException) {}
    needsRedraw = false;
    cursorChanged = false;
    dirtyMask = 0;
  }
  
  public final void showNotify()
  {
    if (midlet != null) {
      midlet.onCanvasShown();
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
      if ((gameAction = getGameAction(keyCode)) != 8) {
        lastFireTime = System.currentTimeMillis() - 650L;
      }
      if ((screenState == 11) && (keyCode >= 48) && (keyCode <= 57)) {
        gameAction = 0;
      }
      // Each key sets its bit in both key masks
      switch (gameAction)
      {
      case 8:
        // A second fire press within 650 ms also sets the double-press bit
        if (System.currentTimeMillis() - lastFireTime < 650L)
        {
          animFrame |= 0x20000;
          lastFireTime = System.currentTimeMillis() - 650L;
        }
        else
        {
          lastFireTime = System.currentTimeMillis();
        }
        animFrame |= 0x10;
        animPhase |= 0x10;
        break;
      case 1: 
        animFrame |= 0x1;
        animPhase |= 0x1;
        break;
      case 6: 
        animFrame |= 0x2;
        animPhase |= 0x2;
        break;
      case 2: 
        animFrame |= 0x4;
        animPhase |= 0x4;
        break;
      case 5: 
        animFrame |= 0x8;
        animPhase |= 0x8;
      }
      // Digit keys 0-9 map to bits 5-14
      if ((keyCode >= 48) && (keyCode <= 57))
      {
        int bitMask = 1 << 5 + (keyCode - 48);
        animFrame |= bitMask;
        animPhase |= bitMask;
        return;
      }
      switch (keyCode)
      {
      case 42: 
        animFrame |= 0x10000;
        animPhase |= 0x10000;
        break;
      case 35: 
        animFrame |= 0x8000;
        animPhase |= 0x8000;
        break;
      }
    }
  }
  
}
