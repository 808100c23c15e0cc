package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    // ====================================================================
    // Game loop state
    // ====================================================================
    public static boolean paused;

    // ====================================================================
    // Layout / screen
    // ====================================================================
    public static int screenWidth;
    public static int screenHeight;
    public static int centerY;
    public static int centerX;

    // Text scroll position
    public static int textX;
    public static int textY;
    public static int listClipX;
    public static int menuY;
    public static int listClipWidth;
    public static int lineHeight;

    public static long lastFrameTime;
    public static boolean redraw;
    public static boolean textVisible;
    public static int dirtyRowMask;
    public static int lastBottom;
    // 1 = game running, 2 = splash screen
    public static int state = 0;

    // ====================================================================
    // Soft-key commands
    // ====================================================================
    // Guards against re-entrant commandAction dispatch
    private static Command pendingCommand;
    private static long lastFireTime;

    // ====================================================================
    // Self-reference (set in constructor)
    // ====================================================================
    public static GameCanvas instance;

    // ====================================================================
    // Metric cache
    // ====================================================================
    public static int digitWidth;
    public static int timeWidth;
    public static int lineSpacing;
    public static int softKeyHeight;
    public static int titleHeight;

    // ====================================================================
    // Font pointers
    // ====================================================================
    public static BitmapFont smallFont;
    public static BitmapFont normalFont;
    public static BitmapFont dimFont;
    public static BitmapFont selectedFont;
    public static BitmapFont titleFont;

    // ====================================================================
    // Text buffers
    // ====================================================================
    public static StringBuffer textBuffer = new StringBuffer();
    public static boolean loaded;
    static final int MAX_IMAGE_TYPES = 184;
    // Placeholder for the image pack's slot table (hidden in this build): slot i uses image i up to 124, a rival's
    // slot 125-174 (Kart.imageFor adds 50) the player's image i - 50, slots 175-183 images 50-58; none for 0.
    static final String imageSlots = "\uffff\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001a\u001b\u001c\u001d\u001e\u001f\u0020\u0021\"\u0023\u0024\u0025\u0026\u0027\u0028\u0029\u002a\u002b\u002c\u002d\u002e\u002f\u0030\u0031\u0032\u0033\u0034\u0035\u0036\u0037\u0038\u0039\u003a\u003b\u003c\u003d\u003e\u003f\u0040\u0041\u0042\u0043\u0044\u0045\u0046\u0047\u0048\u0049\u004a\u004b\u004c\u004d\u004e\u004f\u0050\u0051\u0052\u0053\u0054\u0055\u0056\u0057\u0058\u0059\u005a\u005b\\\u005d\u005e\u005f\u0060\u0061\u0062\u0063\u0064\u0065\u0066\u0067\u0068\u0069\u006a\u006b\u006c\u006d\u006e\u006f\u0070\u0071\u0072\u0073\u0074\u0075\u0076\u0077\u0078\u0079\u007a\u007b\u007c\u004b\u004c\u004d\u004e\u004f\u0050\u0051\u0052\u0053\u0054\u0055\u0056\u0057\u0058\u0059\u005a\u005b\\\u005d\u005e\u005f\u0060\u0061\u0062\u0063\u0064\u0065\u0066\u0067\u0068\u0069\u006a\u006b\u006c\u006d\u006e\u006f\u0070\u0071\u0072\u0073\u0074\u0075\u0076\u0077\u0078\u0079\u007a\u007b\u007c\u0032\u0033\u0034\u0035\u0036\u0037\u0038\u0039\u003a";
    // Placeholders for the hidden tables of the race popups' pictures, by popup type: the first and
    // second picture's image slot (none for type 0) and frame count.
    static final String popupImages = "\uffff\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c";
    static final String popupFrames = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
    static final String popupSecondImages = "\uffff\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c\u000c";
    static final String popupSecondFrames = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
    public static Image[] images = new Image[MAX_IMAGE_TYPES];
    public static Image backgroundImage;
    public static Image dialogImage;


    // ====================================================================
    // Constructor
    // ====================================================================

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        screenWidth  = getWidth();
        screenHeight = getHeight();
        centerX      = screenWidth  >> 1;
        centerY      = screenHeight >> 1;
    }

    // ====================================================================
    // Runnable — game loop
    // ====================================================================

    public final void run() {
        if (state == 1) {
            try {
                if (state == 1) {
                    GameController.runFrame();
                }

                // Frame rate cap
                long now         = System.currentTimeMillis();
                int elapsed     = Math.max(0, (int)(now - lastFrameTime));
                lastFrameTime   = now;

                // Pause-Interval (JAD): a race frame longer than it opens the pause menu
                if (GameController.currentState == 11 && GameWorld.pauseInterval > 0 && elapsed > GameWorld.pauseInterval) {
                    GameController.setPendingState(16);
                }

                int sleepMs;
                if (state == 1 && (sleepMs = GameWorld.tickRate - elapsed) > 0) {
                    try {
                        Thread.sleep(sleepMs);
                        lastFrameTime += sleepMs;
                    } catch (InterruptedException ie) { /* ignore */ }
                }

                if (!paused) {
                    GameWorld.display.callSerially(this);
                }

            } catch (Exception e) {
                if (!paused) {
                    GameWorld.display.callSerially(this);
                }
            }
        }
    }

    // Pause the game loop
    public static final void pauseGame() {
        if (!paused) {
            if (state == 1 && GameController.currentState == 11) {
                GameController.setPendingState(16);
            }
            paused = true;
            MidiPlayer.stopSound();
        }
    }

    // Resume the game loop
    public static final void resumeGame() {
        if (paused) {
            redraw = true;
            startLoop();
        }
    }

    // Kick off the game loop
    public static final void startLoop() {
        paused = false;
        GameWorld.display.callSerially(instance);
    }

    // ====================================================================
    // Canvas callbacks
    // ====================================================================

    public final void paint(Graphics graphics) {
        try {
            if (state == 1) {
                drawFrame(graphics);
            } else if (state == 2) {
                // Splash screen: logo and panel
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                Image splashLogo;
                if ((splashLogo = GameWorld.loadImage(2, 0)) != null) {
                    int splashY = (screenHeight + splashLogo.getHeight() >> 1) + 10;
                    graphics.drawImage(splashLogo, centerX, splashY / 2, Graphics.HCENTER | Graphics.VCENTER);
                    GameWorld.drawLoadingBar(graphics, 10, splashY, screenWidth - 20, 10);
                }
                return;
            }

        } catch (Exception ex) { /* silently discard */ }

        // Reset paint state
        redraw      = false;
        textVisible = false;
        dirtyRowMask = 0;
    }

    public final void hideNotify() {
        // A host that re-shows this canvas sends a late hide while it is still current: not a pause.
        if (GameWorld.midlet != null && GameWorld.display.getCurrent() != this) {
            GameWorld.midlet.pauseApp();
        }
    }

    public final void showNotify() {
        if (GameWorld.midlet != null) {
            GameWorld.midlet.startApp();
        }
    }

    // ====================================================================
    // Input event routing
    // ====================================================================

    public final void keyPressed(int keyCode) {
        int gameAction;

        if (state == 2) {
            return; // splash consumes all keys
        }

        if (handleSoftKey(keyCode, this)) {
            repaint();
            return;
        }

        if (state == 1) {
            if (paused) {
                return;
            }

            if ((gameAction = getGameAction(keyCode)) != FIRE) {
                lastFireTime = System.currentTimeMillis() - 650L;
            }

            // In-game, digit keys carry no game action
            if (GameController.currentState == 11 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                gameAction = 0;
            }

            switch (gameAction) {
                case UP:
                    GameController.inputMask |= 1;
                    GameController.heldKeys  |= 1;
                    break;
                case DOWN:
                    GameController.inputMask |= 2;
                    GameController.heldKeys  |= 2;
                    break;
                case LEFT:
                    GameController.inputMask |= 4;
                    GameController.heldKeys  |= 4;
                    break;
                case RIGHT:
                    GameController.inputMask |= 8;
                    GameController.heldKeys  |= 8;
                    break;
                case FIRE: {
                    // Double-press detection: within 650 ms = double bit
                    if (System.currentTimeMillis() - lastFireTime < 650L) {
                        GameController.inputMask |= 0x20000;  // double fire
                        lastFireTime = System.currentTimeMillis() - 650L;
                    } else {
                        lastFireTime = System.currentTimeMillis();
                    }

                    GameController.inputMask |= 16;
                    GameController.heldKeys  |= 16;
                }
                break;
                default:
                    break;
            }

            // Digit keys 0-9 → bits 5-14
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                int bit = 1 << 5 + (keyCode - KEY_NUM0);
                GameController.inputMask |= bit;
                GameController.heldKeys  |= bit;
                return;
            }

            switch (keyCode) {
                case KEY_POUND:
                    GameController.inputMask |= 0x8000;
                    GameController.heldKeys  |= 0x8000;
                    return;
                case KEY_STAR:
                    GameController.inputMask |= 0x10000;
                    GameController.heldKeys  |= 0x10000;
                    return;
                default:
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (state == 1) {
            int gameAction = getGameAction(keyCode);
            GameController.heldKeys = 0;

            // In-game, digit keys carry no game action
            if (GameController.currentState == 11 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                gameAction = 0;
            }

            switch (gameAction) {
                case UP:    GameController.pendingInput |= 1;     break;
                case DOWN:  GameController.pendingInput |= 2;     break;
                case LEFT:  GameController.pendingInput |= 4;     break;
                case RIGHT: GameController.pendingInput |= 8;     break;
                case FIRE:  GameController.pendingInput |= 16;    break;
                default: break;
            }

            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
                GameController.pendingInput |= 1 << 5 + (keyCode - KEY_NUM0);
                return;
            }

            switch (keyCode) {
                case KEY_POUND: GameController.pendingInput |= 0x8000;  return;
                case KEY_STAR:  GameController.pendingInput |= 0x10000; return;
                default: break;
            }
        }
    }

    // ====================================================================
    // Soft-key helpers
    // ====================================================================

    /** Return the command triggered by the left soft key. */
    public static final Command leftCommand() {
        if (1 == GameWorld.leftPriority) {
            return GameWorld.softLeftCommand;
        }
        return GameWorld.softRightCommand;
    }

    /** Return the command triggered by the right soft key. */
    public static final Command rightCommand() {
        if (2 == GameWorld.leftPriority) {
            return GameWorld.softLeftCommand;
        }
        return GameWorld.softRightCommand;
    }

    /**
     * Checks if keyCode is a soft key and dispatches the corresponding
     * Command to the application's commandAction.  Prevents re-entrant dispatch.
     *
     * @return true if the key was consumed.
     */
    public static final boolean handleSoftKey(int keyCode, Displayable displayable) {
        Command cmd = null;

        switch (keyCode) {
            case -6: cmd = leftCommand();   break;
            case -7: cmd = rightCommand();  break;
            case -8: cmd = GameWorld.softRightCommand;      break;
            default:                        break;
        }

        if (cmd != null && pendingCommand == null) {
            pendingCommand = cmd;
            GameWorld.midlet.commandAction(pendingCommand, displayable);
            pendingCommand = null;
            return true;
        }
        return false;
    }


    public static final void drawClipped(Graphics graphics, Image image, int x, int y, int w, int h, int offsetX, int offsetY) {
        int clipX      = graphics.getClipX();
        int clipY      = graphics.getClipY();
        int clipWidth  = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int left = Math.max(clipX, x);
        int top  = Math.max(clipY, y);

        int clipW      = Math.min(clipX + clipWidth,  x + w) - left;
        int clipH      = Math.min(clipY + clipHeight, y + h) - top;

        if (clipW > 0 && clipH > 0) {
            graphics.setClip(left, top, clipW, clipH);
            graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Draws one frame of an image-strip spritesheet with anchor/clip support.
     *
     * @param image      sprite sheet
     * @param x          draw X
     * @param y          draw Y
     * @param frameIndex zero-based frame number
     * @param frameCount total frames in the strip
     * @param vertical   true = vertical strip, false = horizontal strip
     * @param anchor     Graphics anchor bitmask
     * @param graphics   target graphics context
     */
    public static final void drawImageAligned(Image image, int x, int y, int frameIndex, int frameCount, boolean vertical, int anchor, Graphics graphics) {
        int frameW;
        int frameH;
        int drawX;
        int drawY;

        if (vertical) {
            frameW = image.getWidth();
            frameH = image.getHeight() / frameCount;
            drawX  = x;
            drawY  = y - frameIndex * frameH;
        } else {
            frameW = image.getWidth() / frameCount;
            frameH = image.getHeight();
            drawX  = x - frameIndex * frameW;
            drawY  = y;
        }

        // Vertical anchor
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            drawY -= frameH;
            y     -= frameH;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            drawY -= frameH >> 1;
            y     -= frameH >> 1;
        }

        // Horizontal anchor
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            drawX -= frameW;
            x     -= frameW;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            drawX -= frameW >> 1;
            x     -= frameW >> 1;
        }

        int clipX      = graphics.getClipX();
        int clipY      = graphics.getClipY();
        int clipWidth  = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int left = Math.max(clipX, x);
        int top  = Math.max(clipY, y);

        int clipW      = Math.min(clipX + clipWidth,  x + frameW) - left;
        int clipH      = Math.min(clipY + clipHeight, y + frameH) - top;

        if (clipW > 0 && clipH > 0) {
            graphics.setClip(left, top, clipW, clipH);
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static final void wrapText(String text, int maxWidth, BitmapFont font) {
        char ch;
        int pos           = 0;
        int accWidth      = 0;
        int segStart      = 0;
        int lastWordBreak = 0;

        textBuffer.setLength(0);

        while (pos < text.length()) {
            switch (ch = text.charAt(pos)) {
                case ' ':
                case '@':
                case '^':
                case '`':
                    // potential word-break point
                    lastWordBreak = pos;
                    // fall through to width check
                default:
                    accWidth += font.charWidth(ch);
                    if (accWidth > maxWidth) {
                        if (segStart == lastWordBreak) {
                            // No word boundary available; hard wrap
                            textBuffer.append(text.substring(segStart, pos));
                            textBuffer.append('~');
                            lastWordBreak = pos;
                            accWidth      = font.charWidth(ch);
                        } else {
                            textBuffer.append(text.substring(segStart, lastWordBreak));
                            textBuffer.append('~');
                            // Skip leading space on continuation
                            if (text.charAt(lastWordBreak) == ' ') {
                                lastWordBreak++;
                            }
                            accWidth = font.measureString(text.substring(lastWordBreak, pos + 1));
                        }
                        segStart = lastWordBreak;
                    }
                    break;

                case '|':
                    accWidth      = 0;
                    textBuffer.append(text.substring(segStart, pos));
                    textBuffer.append("~"); // placeholder for the hidden separator: a line break
                    lastWordBreak = segStart = pos + 1;
                    break;

                case '~': // line break
                    accWidth      = 0;
                    textBuffer.append(text.substring(segStart, pos + 1));
                    lastWordBreak = segStart = pos + 1;
                    break;
            }
            pos++;
        }

        textBuffer.append(text.substring(segStart));
    }

    public static final void setupText(String text, int padding, int width, int height, BitmapFont font) {
        int lineCount = 0;
        int lineStart    = 0;
        int lineStep = lineSpacing + padding;

        int maxVisible = (height == 0) ? 0x7FFFFFFF : (height + padding) / lineStep;
        int wrapWidth  = width - 8;
        if (height != 0) {
            wrapWidth -= 10;
        }

        wrapText(text, wrapWidth, font);

        String wrapped = textBuffer.toString();

        GameController.panelWidth         = wrapWidth;
        GameController.textScrollPage      = 0;

        // Count the wrapped lines
        while (lineStart != -1) {
            if (wrapped.startsWith("@", lineStart)) {
                lineStart++;
            }

            int breakPos = wrapped.indexOf(126, lineStart); // 126 = '~'

            if (breakPos == -1) {
                lineStart = -1;
            } else {
                lineStart = breakPos + 1;
            }

            lineCount++;
        }

        GameController.visibleLineCount = Math.min(lineCount, maxVisible);
        GameController.panelHeight = (GameController.visibleLineCount * lineStep) - padding;
        GameController.maxTextScrollPage    = Math.max(0, (lineCount - 2) / (maxVisible - 1));
        GameController.linePadding = padding;
        GameController.primaryFont  = font;
        GameController.wrappedText  = wrapped;
    }

    public static final void drawText(Graphics graphics, int x, int y) {
        int  i            = 0;
        int  lineIdx      = 0;
        BitmapFont font   = GameController.primaryFont;

        int lineStep = lineSpacing + GameController.linePadding;
        int xPos     = x + 4;        // inner left margin
        int yPos     = y;

        // Skip lines that have already scrolled off the top
        for (int skipped = 0;
             skipped < (GameController.textScrollPage * (GameController.visibleLineCount - 1));
             skipped++) {

            if (GameController.wrappedText.startsWith("@", i)) {
                font = GameController.activeFont;
                i++;
            }

            int nextLine = GameController.wrappedText.indexOf(126, i) + 1; // 126 = '~'

            if (nextLine == i + 1) {
                font = GameController.primaryFont;
            }

            i = nextLine;
        }

        // Render visible lines
        while (i != -1 && lineIdx < GameController.visibleLineCount) {
            if (GameController.wrappedText.startsWith("@", i)) {
                font = GameController.activeFont;
                i++;
            }

            int     lineEnd = GameController.wrappedText.indexOf(126, i); // 126 = '~'
            String lineStr;

            if (lineEnd == -1) {
                lineStr = GameController.wrappedText.substring(i);
                i        = -1;
            } else {
                lineStr = GameController.wrappedText.substring(i, lineEnd);
                i        = lineEnd + 1;
            }

            if (lineStr.length() == 0) {
                font = GameController.primaryFont;
            }

            int caretIndex = lineStr.indexOf('^');
            int backtickIndex = lineStr.indexOf('`');

            if (caretIndex != -1) {
                // Caret: split into left + right columns
                font.drawString(graphics, lineStr.substring(0, caretIndex),
                                xPos,
                                yPos,
                                Graphics.TOP | Graphics.LEFT);
                font.drawString(graphics, lineStr.substring(caretIndex + 1),
                                xPos + GameController.panelWidth,
                                yPos,
                                Graphics.TOP | Graphics.RIGHT);
            } else if (backtickIndex != -1) {
                // Backtick: centred right portion
                font.drawString(graphics, lineStr.substring(backtickIndex + 1),
                                xPos + GameController.panelWidth / 2,
                                yPos,
                                Graphics.HCENTER | Graphics.TOP);
            } else if (GameController.centerText) {
                font.drawString(graphics, lineStr,
                                xPos + GameController.panelWidth / 2,
                                yPos,
                                Graphics.HCENTER | Graphics.TOP);
            } else {
                font.drawString(graphics, lineStr,
                                xPos,
                                yPos,
                                Graphics.TOP | Graphics.LEFT);
            }

            yPos += lineStep;
            lineIdx++;
        }

        // Scrollbar (only when content exceeds the panel)
        if (GameController.maxTextScrollPage > 0) {
            graphics.setColor(0x00FFFFFF); // white frame
            graphics.drawRect(xPos + GameController.panelWidth + 4,
                              y,
                              5,
                              GameController.panelHeight - 1);

            graphics.setColor(0x000000);   // black track
            graphics.fillRect(xPos + GameController.panelWidth + 4 + 1,
                              y + 1,
                              4,
                              GameController.panelHeight - 2);

            graphics.setColor(0x00007FFF); // blue thumb
            graphics.fillRect(xPos + GameController.panelWidth + 4 + 1,
                              y + 1 + ((GameController.panelHeight - 2) * GameController.textScrollPage)
                              / (GameController.maxTextScrollPage + 1),
                              4,
                              GameController.panelHeight / (GameController.maxTextScrollPage + 1));
        }
    }

    public static final void drawScrollText(Graphics g, BitmapFont font, String source, int x, int y, int width, int maxHeight) {

    	if (!textVisible) {
            return;
        }

        textX = x;
        textY = y;

        // Set up text layout only on the first call (wrappedText == null)
        if (GameController.wrappedText == null) {
            setupText(source, 5 /* line padding */, width, maxHeight, font);
        }

        drawText(g, textX, textY);
    }
    
    public static final void drawHud(Graphics g) {
        // Draw the race scene
        SceneRenderer.drawScene(g);

        // Draw the main HUD
        GameWorld.paintFrame(g);

        // Bottom panel drawing (hidden during transitions)
        if (!GameWorld.hasNoRects()) {
            int totalHeight = 20                              // two 10-px bands
                              + GameController.panelHeight    // dynamic panel height
                              + GameController.textTopOffset;

            int panelY    =  (screenHeight - softKeyHeight - totalHeight) >> 1;

            g.setColor(0);
            if (totalHeight + lineSpacing + softKeyHeight > screenHeight) {
                g.fillRect(0, 0, screenWidth, screenHeight - softKeyHeight);
            } else {
                g.fillRect(0, panelY + 1, screenWidth, totalHeight - 2);
                g.setColor(0x7F7F7F);
                g.fillRect(0, panelY, screenWidth, 1);
                g.fillRect(0, panelY + totalHeight - 1, screenWidth, 1);
            }

            int contentY = panelY + 10;

            if (GameWorld.drawCodes[GameWorld.currentIndex] == 164 && GameWorld.drawTypes[GameWorld.currentIndex] == 3) {
                GameWorld.drawTypes[GameWorld.currentIndex] = 9;
            }

            // Draw the panel text
            drawText(g, 0, contentY + GameController.textTopOffset);

            // Draw tile icons at the center
            int kind;
            switch (kind = GameWorld.drawTypes[GameWorld.currentIndex]) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 9: {
                    int imgIdx = popupImages.charAt(kind);
                    if (imgIdx == 55) {
                	    imgIdx = GameWorld.fallbackFrame;
                    }
                    if (popupFrames.charAt(kind) != '\u0001') {
                        // Multi-frame strip
                    	drawImageAligned(images[imgIdx], centerX, contentY, 0,
                                popupFrames.charAt(kind), true,
                                Graphics.HCENTER | Graphics.TOP, g);
                        return;
                    }
                    // Single image
                	g.drawImage(images[imgIdx], centerX, contentY,
                            Graphics.HCENTER | Graphics.TOP);
                    return;
                }

                case 2: {
                    int firstImageX = centerX - images[popupImages.charAt(kind)].getWidth() / 2;
                    g.drawImage(images[popupImages.charAt(kind)], firstImageX,
                                contentY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(images[popupSecondImages.charAt(kind)], firstImageX  + 1,
                                contentY      + 1, Graphics.TOP | Graphics.LEFT);
                    return;
                }

                case 4:
                case 6: {
                    // Centered pair of icons with a gap
                    int pairWidth =  images[popupImages.charAt(kind)].getWidth()
                                      +  images[popupSecondImages.charAt(kind)].getWidth()
                                      + lineSpacing;
                    // Left icon
                    if (popupFrames.charAt(kind) != '\u0001') {
                    	drawImageAligned(images[popupImages.charAt(kind)],
                        centerX - pairWidth / 2,
                        contentY, 0, popupFrames.charAt(kind), true,
                        Graphics.TOP | Graphics.LEFT, g);
                    } else {
                    	g.drawImage(images[popupImages.charAt(kind)],
                    centerX - pairWidth / 2,
                    contentY, Graphics.TOP | Graphics.LEFT);
                    }
                    // Right icon
                    if (popupSecondFrames.charAt(kind) != '\u0001') {
                    	drawImageAligned(images[popupSecondImages.charAt(kind)],
                        centerX + pairWidth / 2,
                        contentY, 0, popupSecondFrames.charAt(kind), true,
                        Graphics.TOP | Graphics.RIGHT, g);
                        return;
                    }
                	g.drawImage(images[popupSecondImages.charAt(kind)],
                    centerX + pairWidth / 2,
                    contentY, Graphics.TOP | Graphics.RIGHT);
                    break;
                }

                default:
                    break;
            }
        }
    }

    public static final void resetKeys() {
        lastFireTime             = System.currentTimeMillis() - 650L;
        GameController.inputMask             = 0;
        GameController.heldKeys              = 0;
        GameController.pendingInput      = 0;
    }

    public static final void loadFonts() {
        initFonts();
        backgroundImage = GameWorld.loadImage(109, 0);
        dialogImage  = GameWorld.loadImage(108, 0);
    }

    public static final void initFonts() {
        BitmapFont font;

        font      = new BitmapFont(GameWorld.loadImage(106, 0), GameWorld.loadBytes(7, 1));
        normalFont = font;
        titleFont  = font;
        selectedFont = font;
        dimFont    = font;
        smallFont  = font;

        selectedFont = new BitmapFont(GameWorld.loadImage(106, 3), GameWorld.loadBytes(7, 1));
        GameWorld.unloadResource( 6, 3);

        titleFont  = new BitmapFont(GameWorld.loadImage(106, 4), GameWorld.loadBytes(7, 1));
        GameWorld.unloadResource( 6, 4);

        dimFont    = new BitmapFont(GameWorld.loadImage(106, 5), GameWorld.loadBytes(7, 1));
        GameWorld.unloadResource( 6, 5);

        GameWorld.unloadResource( 7, 1);  // free font sheet
        GameWorld.unloadResource( 1, 106);  // free font image

        normalFont = new BitmapFont(GameWorld.loadImage(103, 0), GameWorld.loadBytes(7, 2));
        GameWorld.unloadResource( 7, 2);
        GameWorld.unloadResource( 1, 103);  // free font image

        titleHeight  = normalFont.height;
        digitWidth   = smallFont.charWidth('4');
        timeWidth    = digitWidth * 3 + smallFont.charWidth(':');
        lineSpacing  = smallFont.height;
        softKeyHeight = lineSpacing + 1;
    }

    public static final void loadImages() {
        int idx;

        backgroundImage = null;
        dialogImage  = null;
        GameWorld.unloadResource( 1, 109);
        GameWorld.unloadResource( 1, 108);
        GameWorld.unloadResource( 1, 2);

        System.gc();

        for (idx = 0 ; idx < MAX_IMAGE_TYPES ; idx++) {
            if (imageSlots.charAt(idx) == 65535) {
            	continue;
            }

            if (idx >= 69 && idx < 80) {
                images[idx] = GameWorld.loadImage(imageSlots.charAt(idx), 1);
            } else if (idx >= 130 && idx < 180) {
                images[idx] = GameWorld.loadImage(imageSlots.charAt(idx), 2);
            } else if (idx >= 180 && idx < 184) {
                // One source, four variants (7-10)
                if (idx == 180) {
                    images[180] = GameWorld.loadImage(imageSlots.charAt(idx), 7);
                    images[181] = GameWorld.loadImage(imageSlots.charAt(idx), 8);
                    images[182] = GameWorld.loadImage(imageSlots.charAt(idx), 9);
                    images[183] = GameWorld.loadImage(imageSlots.charAt(idx), 10);
                }
            } else if (idx == 39 || idx == 40) {
                // One source, two variants (0 and 6)
                if (idx == 39) {
                    images[39] = GameWorld.loadImage(imageSlots.charAt(idx), 0);
                    images[40] = GameWorld.loadImage(imageSlots.charAt(idx), 6);
                }
            } else {
                // Default: just the base image (type 0)
                images[idx] = GameWorld.loadImage(imageSlots.charAt(idx), 0);
            }

        }

        for (idx = 0 ; idx < MAX_IMAGE_TYPES ; idx++) {
            if (imageSlots.charAt(idx) == 65535) {
            	continue;
            }
            GameWorld.unloadResource(1, imageSlots.charAt(idx));
        }

        loaded = true;

        GameWorld.layoutScreen();
        GameWorld.computeLayout();
    }

    // ====================================================================
    // Drawing helpers
    // ====================================================================

    /**
     * Draws a bordered filled rectangle (border pixel + fill pixel).
     *
     * @param graphics    graphics context
     * @param x           left edge
     * @param y           top edge
     * @param w           total width  (inclusive border)
     * @param h           total height (inclusive border)
     * @param borderColor border color  (0xRRGGBB)
     * @param fillColor   fill color    (0xRRGGBB)
     */
    public static final void drawBox(Graphics graphics, int x, int y, int w, int h, int borderColor, int fillColor) {
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(fillColor);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Draws a two-tone progress bar.
     */
    public static final void drawBar(Graphics graphics, int x, int y, int w, int h, int dark, int light, int fill, int value, int full) {
        int filled = value * (w - 2) / full;
        graphics.setColor(dark);
        graphics.drawRect(x, y, w - 1, h - 1);
        graphics.setColor(fill);
        graphics.fillRect(x + 1, y + 1, filled, h - 2);
        graphics.setColor(light);
        graphics.fillRect(x + 1 + filled, y + 1, w - 2 - filled, h - 2);
    }

    /**
     * Draws a row of small indicator dots, highlighting {@code current}.
     */
    public static final void drawDots(Graphics g, int current, int total) {
        int startX = (screenWidth - 15 * (total - 1)) / 2;

        for (int i = 0; i < total; i++) {
            int sz = 6 + (i == current ? 2 : 0);

            // Black shadow
            g.setColor(0);
            g.fillRect(startX - sz / 2, 32 - sz / 2, sz, sz);

            // Accent dot (yellow=current, cyan=others)
            sz -= 2;
            g.setColor(i == current ? 0xFFFF00 : 0x00FFFF);
            g.fillRect(startX - sz / 2, 32 - sz / 2, sz, sz);

            startX += 15;
        }
    }

    /**
     * Draws one value row: label + value text + bar graph.
     *
     * @param g        graphics context
     * @param x        left edge of the row
     * @param y        top edge of the row
     * @param labelKey text id of the label (GameWorld.getString)
     * @param value    current value
     * @param max      maximum value of the bar
     * @param isFocused true when this row is highlighted
     * @param font     font to use
     * @param baseValue value compared against when decorating the label
     */
    public static final void drawValueRow(Graphics g, int x, int y, int labelKey, int value, int max, boolean isFocused, BitmapFont font, int baseValue) {
        String str = GameWorld.getString(labelKey);

        if (isFocused) {
            String prefix = "";
            if (value <= max && value != baseValue) {
                prefix = "";
            }

            String label = prefix + str;
            if (GameController.remainingPoints() > 0 && value != max) {
                label = label + "";
            }
            str = label;
        }

        int h = lineSpacing;

        drawBox(g, x, y + h - 1, h * 3 + 1, h, 0xFFFFFF, 0x000000);
        font.drawString(g, str, centerX, y, Graphics.HCENTER | Graphics.TOP);
        font.drawString(g, Integer.toString(value), x + (h * 3 + 1) / 2, y + h, Graphics.HCENTER | Graphics.TOP);
        drawBar(g, x * 2 + h * 3, y + h + 1,
                screenWidth - x - (x * 2 + h * 3), h - 4,
                0xFFFFFF, 0x000000, 0xFFFF00, value, max);
    }

    /**
     * Renders the scrollable list of menu items with a scroll-bar on the right.
     *
     * @return the Y coordinate just below the last drawn item.
     */
    public static final int drawList(Graphics g, int startY, int visibleCount, int padding) {
        if (visibleCount < GameController.itemCount) {
        	GameController.visibleRows = visibleCount;
        }

        // Scroll-bar
        if (GameController.leadingEnabledCount > visibleCount) {
            int trackH = visibleCount * lineHeight;
            g.setColor(0);
            g.fillRect(screenWidth - padding - 6 + 1,
                       startY + 1, 4, trackH - 2);
            g.setColor(0x00007FFF);
            g.fillRect(screenWidth - padding - 6 + 1,
                       startY + 1 + ((trackH - 2) * GameController.scrollOffset) / (GameController.leadingEnabledCount - visibleCount + 1),
                       4,
                       trackH / (GameController.leadingEnabledCount - visibleCount + 1));
            g.setColor(0x00FFFFFF);
            g.drawRect(screenWidth - padding - 6,
                       startY, 5, trackH - 1);
        }

        // Items
        int end = Math.min(GameController.itemCount, GameController.scrollOffset + visibleCount);
        for (int i = GameController.scrollOffset; i < end; i++) {
            if ((dirtyRowMask & (1 << i - GameController.scrollOffset)) != 0) {
                BitmapFont f;

                if (GameController.selectedIndex == i) {
                	f = selectedFont;
                }
                else if (GameController.menuEnabled[i]) {
                	f = smallFont;
                }
                else {
                	f = dimFont;
                }

                f.drawString(g, GameController.menuLabels[i], padding, startY,
                             Graphics.TOP | Graphics.LEFT);
            }
            startY += lineHeight;
        }

        return startY;
    }

    public static final void drawFrame(Graphics g) {
       listClipX = 0;
       listClipWidth  = screenWidth;

       int menuTopY = 0;
       int margin = 0;

       if (loaded) {
           lineHeight = lineSpacing + 2;
           margin = 11 - titleHeight/2;

           if (GameController.currentState == 5 && GameController.menuRow == 2 || GameController.currentState == 6) {
               lineHeight -= 2;
           }
       }

       if (redraw) {
           GameWorld.resetRects();
           textVisible = true;
           dirtyRowMask   = 0x7FFFFFFF;
           lastBottom    = screenHeight;
       }

       GameWorld.saveRects();

       // Set when a partial clip was applied and must be reset afterwards
       boolean clipChanged = false;

       for (int n = 0 ; n < GameWorld.clipCount ; n++) {
           int clipX   = GameWorld.savedLeft[n];
           int clipY   = GameWorld.savedTop[n];
           int clipW = GameWorld.savedRight[n]  - clipX;
           int clipH = GameWorld.savedBottom[n] - clipY;

           if ((clipX != 0 || clipY != 0 || clipW != screenWidth || clipH != screenHeight)
                   && GameWorld.hasBit(GameController.currentState, 331347952)) {
               g.setClip(clipX, clipY, clipW, clipH);
               clipChanged = true;
           }

           switch (GameController.currentState) {
               case 1:
               case 2:
               case 3:
               case 27:
                   g.setColor(0x000000);
                   g.fillRect(clipX, clipY, clipW, clipH);
                   break;

               case 4:
            	   g.drawImage(backgroundImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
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
                   if (!redraw) {
                       g.setColor(0x000000);
                       g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);
                   }
                   break;

               default:
                   break;
           }
       }

       if (clipChanged) {
    	   g.setClip(0, 0, screenWidth, screenHeight);
       }

       switch (GameController.currentState) {
           case 5:
           case 7:
        	   menuTopY = menuY = 41;
               if (GameController.currentState == 5 && (GameController.menuRow == 0
                       || GameController.menuRow == 1 || GameController.menuRow == 3)) {
                   menuY += lineHeight/2;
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
        	   menuTopY = menuY = 41;
               break;

           case 23: 
           case 24:
               menuTopY = menuY = 17;
               break;

           case 28:
               menuTopY = menuY = 17;
               if (GameWorld.menuShifted) {
            	   menuTopY += 10;
               }
               break;

           default:
               break;
       }

       switch (GameController.currentState) {
           case 1:
               if (redraw) {
                   g.setFont(Font.getDefaultFont());
                   g.setColor(0xFFFFFF);
                   g.drawString(GameController.errorMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
               }
               break;

           case 2:
               GameWorld.drawSplash(g);
               break;

           case 3:
               if (redraw) {
                   g.drawImage(dialogImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
               }
               break;

           case 4: {
               int topOffset = centerY - lineSpacing / 2;

               if (GameController.loading || GameController.frameTicks * 2 / GameWorld.frameRate % 2 == 0) {
                   selectedFont.drawString(g, GameWorld.getString(GameController.loading ? 1 : 78), centerX, topOffset, Graphics.HCENTER | Graphics.TOP);
               }

               GameWorld.addRect(0, topOffset, screenWidth, lineSpacing);
               break;
           }

           case 5: {
               if (redraw) {
                   normalFont.drawString(g, "" + GameController.menuItems[GameController.menuRow] + "", centerX,
                           margin, Graphics.HCENTER | Graphics.TOP);
                   drawDots(g, GameController.menuRow, GameController.menuCount);
               }

               if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(59))) {
                   drawScrollText(g, smallFont, GameWorld.formatString(89, new String[]{""}), 0,
                           menuTopY, screenWidth, screenHeight - softKeyHeight - menuTopY);
               }

               else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(58))) {
                   drawList(g, menuTopY,
                           (screenHeight - softKeyHeight - menuTopY) / lineHeight - 2, margin);

                   int slot;
                   if ((slot = GameController.selectedRecordLevel()) != -1 && redraw) {
                       int rowY = screenHeight - softKeyHeight - lineHeight * 2;
                       smallFont.drawString(g, GameWorld.getString(87) + GameWorld.bestScores[slot],
                               margin, rowY, Graphics.TOP | Graphics.LEFT);

                       int seconds = GameWorld.bestTimes[slot] / 1000;
                       rowY += lineHeight;
                       smallFont.drawString(g, GameWorld.getString(88) + (seconds / 60) + ':'
                               + (seconds % 60 / 10) + (seconds % 10), margin, rowY, Graphics.TOP | Graphics.LEFT);
                   }
               }

               else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(60))) {
                   drawScrollText(g, smallFont, GameController.messageText, 0, menuTopY,
                           screenWidth, screenHeight - softKeyHeight - menuTopY);
               }

               else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(61))) {
                   drawScrollText(g, smallFont, GameWorld.getString(90), 0, menuTopY,
                           screenWidth, screenHeight - softKeyHeight - menuTopY);
               }

               else if (GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(56))
               ||  GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(55))
                       || GameController.menuItems[GameController.menuRow].equals(GameWorld.getString(57))
                       || GameController.menuItems[GameController.menuRow].equals(GameWorld.storeLabel)) {

                   if (GameController.menuItems[GameController.menuRow].equals(GameWorld.storeLabel)) {
                       drawScrollText(g, smallFont, GameWorld.extraPageText, 0, menuTopY,
                               screenWidth, screenHeight - softKeyHeight - menuTopY);
                       menuY += menuTopY;
                   }

                   for (int item = 0; item < GameController.itemCount; item++) {
                       if ((dirtyRowMask & (1 << item)) != 0) {
                           BitmapFont font;
                           if (GameController.selectedIndex == item) {
                               font = selectedFont;
                           } else if (GameController.menuEnabled[item]) {
                               font = smallFont;
                           } else {
                               font = dimFont;
                           }
                           font.drawString(g, GameController.menuLabels[item], centerX,
                                   menuY + item * lineHeight, Graphics.HCENTER | Graphics.TOP);
                       }
                   }
               }
               break;
           }

           case 6: {
               if (redraw) {
                   normalFont.drawString(g, GameWorld.getString(68), margin, margin, Graphics.TOP | Graphics.LEFT);
               }

               drawList(g, menuTopY, (screenHeight - softKeyHeight - menuTopY)
                       / lineHeight - 3, margin);

               if (redraw) {
                   int slot = GameController.getSelectedSlot();
                   int rowY = screenHeight - softKeyHeight - lineHeight * 3;

                   smallFont.drawString(g, GameWorld.getString(86) + GameWorld.getString(
                                            GameWorld.levelNames.charAt(GameWorld.levelOrder.charAt(slot))), margin,
                           rowY, Graphics.TOP | Graphics.LEFT);

                   rowY += lineHeight;
                   smallFont.drawString(g, GameWorld.getString(85) + GameWorld.getString(
                                            "PQRS".charAt(GameWorld.levelGroups.charAt(slot))), margin,
                           rowY, Graphics.TOP | Graphics.LEFT);

                   rowY += lineHeight;
                   if (slot > 2 && GameWorld.checkUnlocks) {

                       // Count the set bits of the slot mask
                       int count = 0;
                       for (int i = 0; i < 12; i++) {
                           if ((GameWorld.altTable[slot] & (1 << i)) != 0) {
                               count++;
                           }
                       }

                       smallFont.drawString(g, GameWorld.getString(84) + count + '/' + 5,
                               margin, rowY, Graphics.TOP | Graphics.LEFT);
                   }
               }
               break;
           }

           case 7: {
               if (redraw) {
                   boolean atEnd = (GameController.selectedIndex == GameController.itemCount - 1);

                   normalFont.drawString(g, GameController.menuLabels[GameController.selectedIndex], centerX,
                           margin, Graphics.HCENTER | Graphics.TOP);
                   drawDots(g, GameController.selectedIndex, GameController.itemCount);

                   if (atEnd) {
                       titleFont.drawString(g, GameWorld.getString(77) + GameController.remainingPoints(),
                               centerX, menuTopY, Graphics.HCENTER | Graphics.TOP);
                       int rowY = menuTopY + lineSpacing;

                       BitmapFont font = (GameController.sliderIndex == 0) ?
                    		   selectedFont : smallFont;
                       font.drawString(g, GameWorld.getString(171), centerX, rowY, Graphics.HCENTER | Graphics.TOP);
                       menuTopY = rowY + lineSpacing * 2;
                   }

                   int rowStep = lineSpacing * 2;

                   BitmapFont activeFont = selectedFont;
                   BitmapFont inactiveFont = smallFont;
                   if (!atEnd) {
                       activeFont = inactiveFont = titleFont;
                   }

                   int labelX = margin;
                   drawValueRow(g, labelX, menuTopY,
                		   73, atEnd ? GameController.maxSpeedForPoints(GameController.speedPoints)
                                   : (int) GameWorld.atvSpeeds.charAt(GameController.selectedIndex), 400,
                           GameController.sliderIndex == 1, GameController.sliderIndex == 1 ? activeFont : inactiveFont, 245);

                   drawValueRow(g, labelX, menuTopY + rowStep,
                		   74, atEnd ? GameController.accelForPoints(GameController.accelPoints)
                                   : (int) GameWorld.atvAccels.charAt(GameController.selectedIndex), 550,
                           GameController.sliderIndex == 2, GameController.sliderIndex == 2 ? activeFont : inactiveFont, 150);

                   drawValueRow(g, labelX, menuTopY + rowStep * 2,
                		   75, atEnd ? GameController.skillForPoints(GameController.skillPoints)
                                   : (int) GameWorld.atvSkills.charAt(GameController.selectedIndex), 100,
                           GameController.sliderIndex == 3, GameController.sliderIndex == 3 ? activeFont : inactiveFont, 5);

                   drawValueRow(g, labelX, menuTopY + rowStep * 3,
                		   76, atEnd ? GameController.skillBonusForPoints(GameController.skillBonusPoints)
                                   : (int) GameWorld.atvSkillBonuses.charAt(GameController.selectedIndex), 100,
                           GameController.sliderIndex == 4, GameController.sliderIndex == 4 ? activeFont : inactiveFont, 4);
               }

               break;
           }

           case 8:
           case 13:
           case 14:
           case 15:
               if (redraw) {
                   normalFont.drawString(g, GameController.titleText, margin, margin, Graphics.TOP | Graphics.LEFT);
               }

               drawScrollText(g, smallFont, GameController.messageText, 0, menuTopY, screenWidth,
                       screenHeight - softKeyHeight - menuTopY);
               break;

           case 9:
           case 10:
           case 25:
               if (redraw) {
                   normalFont.drawString(g, GameController.titleText, margin, margin, Graphics.TOP | Graphics.LEFT);
               }

               for (int item = 0; item < GameController.itemCount; item++) {
                   if ((dirtyRowMask & (1 << item)) != 0) {
                       BitmapFont font;
                       if (GameController.selectedIndex == item) {
                           font = selectedFont;
                       } else if (GameController.menuEnabled[item]) {
                           font = smallFont;
                       } else {
                           font = dimFont;
                       }
                       font.drawString(g, GameController.menuLabels[item], centerX,
                               menuTopY + item * lineHeight, Graphics.HCENTER | Graphics.TOP);
                   }
               }
               break;

           case 11:
        	   SceneRenderer.drawScene(g);
        	   GameWorld.paintFrame(g);
               break;

           case 12:
               if (redraw) {
                   normalFont.drawString(g, GameWorld.getString(10), margin, margin, Graphics.TOP | Graphics.LEFT);
               }

               drawScrollText(g, smallFont, GameWorld.getString(11), 0, menuTopY, screenWidth,
                       screenHeight - softKeyHeight - menuTopY);
               break;

           case 16:
           case 17:
           case 18:
           case 19:
           case 20:
           case 21: {
               int boxX = 10;
               int boxY = 10;
               int boxW = screenWidth - 20;
          	   int boxH = screenHeight - 20;

               if (redraw) {
            	   SceneRenderer.drawScene(g);
            	   GameWorld.paintFrame(g);
            	   
            	   g.setColor(0x000000);
            	   g.fillRect(boxX, boxY, boxW, boxH);
            	   normalFont.drawString(g, GameController.titleText, centerX, 11, Graphics.HCENTER | Graphics.TOP);
               }

               int yOffset = 11 + (titleHeight * 3) / 2;
               menuY   = yOffset - 1;
               if (GameController.itemCount == 0) {
            	   drawScrollText(g, smallFont, GameController.messageText, boxX, yOffset, boxW,
                           10 + boxH - yOffset - softKeyHeight + 2);
               } else {
                   listClipX = 10;
                   listClipWidth  = screenWidth - 20;

                   for (int item = 0; item < GameController.itemCount; item++) {
                       if ((dirtyRowMask & (1 << item)) != 0) {
                           if (GameController.selectedIndex == item) {
                               g.setColor(0xF5B804);
                               g.fillRect(boxX + 1, yOffset - 1, boxW - 2, lineHeight);
                           }

                           BitmapFont font;
                           if (GameController.menuEnabled[item]) {
                        	   font = smallFont;
                           } else {
                        	   font = dimFont;
                           }

                           font.drawString(g, GameController.menuLabels[item], centerX,
                                   yOffset, Graphics.HCENTER | Graphics.TOP);
                       }
                       yOffset += lineHeight;
                   }
               }

               if (redraw) {
            	   g.setColor(0xFFFF00);
            	   g.fillRect(8, 10, 2, boxH);
            	   g.fillRect(boxX + boxW, boxY, 2, boxH);
                   g.fillRect(8, 8, boxW + 4, 2);
                   g.fillRect(8, boxY + boxH, boxW + 4, 2);

                   g.setColor(0xF5B804);
                   int barY = boxY + boxH - softKeyHeight;
                   g.fillRect(boxX, barY, boxW, softKeyHeight);

                   smallFont.drawString(g, leftCommand().getLabel(), boxX + 1, barY + 1, Graphics.TOP | Graphics.LEFT);
                   smallFont.drawString(g, rightCommand().getLabel(), boxX + boxW - 1, barY + 1, Graphics.TOP | Graphics.RIGHT);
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
               if (redraw) {
                   drawScrollText(g, titleFont, GameController.messageText, 0, menuTopY - lineSpacing,
                           screenWidth, 0);
               }

               menuY = Math.min(menuTopY + GameController.panelHeight,
                          screenHeight - softKeyHeight - GameController.itemCount * lineHeight);

               for (int item = 0; item < GameController.itemCount; item++) {
                   if ((dirtyRowMask & (1 << item)) != 0) {
                       BitmapFont font;
                       if (GameController.selectedIndex == item) {
                           font = selectedFont;
                       } else if (GameController.menuEnabled[item]) {
                           font = smallFont;
                       } else {
                           font = dimFont;
                       }
                       font.drawString(g, GameController.menuLabels[item], centerX,
                               menuY + item * lineHeight, Graphics.HCENTER | Graphics.TOP);
                   }
               }
               break;

           case 27:
               if (redraw) {
                   int topY = screenHeight / 2 - lineSpacing * 5 / 2;
                   g.setColor(0xF5B804);
                   g.fillRect(0, topY
                           + lineSpacing * (2 + GameController.selectedIndex), screenWidth, lineSpacing);
                   selectedFont.drawString(g, GameWorld.getString(38), screenWidth / 2, topY, Graphics.HCENTER | Graphics.TOP);
                   smallFont.drawString(g, GameWorld.getString(47), screenWidth / 2,
                           topY + lineSpacing * 2, Graphics.HCENTER | Graphics.TOP);
                   smallFont.drawString(g, GameWorld.getString(46), screenWidth / 2,
                           topY + lineSpacing * 3, Graphics.HCENTER | Graphics.TOP);
               }
               break;

           default:
               break;
       }

       if (GameWorld.hasBit(GameController.currentState, 465631200) && redraw 
       		|| GameController.currentState == 11 && GameWorld.pendingAction == -1) {
           int footerY = screenHeight - softKeyHeight;

           if (GameController.currentState == 11) {
               footerY = Math.min(footerY + Math.max(0, ((GameWorld.elapsed - 2000) * GameWorld.frameRate / 1000)),
                                screenHeight);
               if (footerY > lastBottom) {
                   GameWorld.drawBottomBar(g, 0, lastBottom, screenWidth, footerY - lastBottom);
                   GameWorld.bannerDrawn = true;
                   GameWorld.drawLapCounter(g);
                   GameWorld.drawSpeedometer(g);
               }
               lastBottom = footerY;
           }

           if (footerY < screenHeight) {
               g.setColor(0xF5B804);
               g.fillRect(0, footerY, screenWidth, screenHeight - footerY);

               smallFont.drawString(g, leftCommand().getLabel(), 1, footerY + 1, Graphics.TOP | Graphics.LEFT);
               smallFont.drawString(g, rightCommand().getLabel(), screenWidth - 1, footerY + 1, Graphics.TOP | Graphics.RIGHT);
           }
       }
    }
}
