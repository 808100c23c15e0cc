/*
 * Renders game text and HUD overlays on a MIDP canvas and routes soft-key presses to the MIDlet's
 * command handler. Text flows through layoutText, which wraps it via wrapText into the shared
 * textBuffer with '~' between lines, then caches the result with its line count, height and scroll
 * pages in static fields. drawTextLines draws one page of that cache. drawText lays out only when
 * wrappedText is null, so new text takes effect only after that field is cleared, and drawHud
 * draws the cached text inside a centred band followed by a per-slot image. All state is static,
 * so every call shares one layout and one set of fonts.
 */
package unnamed;

import com.ixvovio.game.GameMIDletATV;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {

    public static boolean paused;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int textX;
    public static int textY;
    public static boolean repaintPending;
    // text is only drawn while this is set
    public static boolean textVisible;
    public static Command softLeftCommand, softRightCommand;
    /**
     * Non-null only while dispatchCommand is inside midlet.commandAction, so a key event raised
     * during that call is refused instead of nesting.
     */
    private static Command dispatchingCommand;
    public static int lineHeight;
    public static int barHeight;
    /**
     * Output of wrapText; each call clears and refills it, so its contents hold only until the
     * next wrap.
     */
    public static StringBuffer textBuffer = new StringBuffer();
    public static Image[] images = new Image[81];

    public static int[][] colorRows;
    public static GameMIDletATV midlet;
    // which soft key (1 = left, 2 = right) carries softLeftCommand
    public static int primarySoftKey;
    /**
     * When set, lines with neither '^' nor '`' are centred in the wrap width instead of
     * left-aligned.
     */
    public static boolean centerText;
    // width used to wrap the current text
    public static int textWrapWidth;
    // pixel height of the visible text block
    public static int textHeight;
    // extra vertical offset of the text inside the overlay
    public static int textOffsetY;
    // extra spacing between lines
    public static int lineSpacing;
    // number of lines to render
    public static int visibleLines;

    // font used for normal lines
    public static Menu primaryFont;

    // font used for lines starting with '@'
    public static Menu activeFont;
    // current scroll page of the wrapped text
    public static int scrollPage;

    // last scroll page (0 when the text fits)
    public static int maxScrollPage;

    // Wrapped text currently being rendered; null = not yet wrapped
    public static String wrappedText;
    /**
     * slotKinds[activeSlot] selects the image drawHud places in the text band; kinds outside 1 to
     * 8 add none.
     */
    public static int activeSlot;
    public static int[] slotKinds;

    /**
     * With primarySoftKey 1 the left key yields softLeftCommand; with 2 the commands swap sides;
     * any other value makes both getters return softRightCommand.
     */
    public static final Command getLeftCommand() {
        if (1 == primarySoftKey) {
            return softLeftCommand;
        } else {
            return softRightCommand;
        }
    }

    public static final Command getRightCommand() {
        if (2 == primarySoftKey) {
            return softLeftCommand;
        } else {
            return softRightCommand;
        }
    }

    /**
     * Maps key code -6 to the left command, -7 to the right one and -8 straight to
     * softRightCommand regardless of primarySoftKey; returns true only when a command was handed
     * to the MIDlet.
     */
    public static final boolean dispatchCommand(int keyCode, Displayable displayable) {
        Command cmd = null;
        switch (keyCode) {
            case -6:
                cmd = getLeftCommand();
                break;
            case -7:
                cmd = getRightCommand();
                break;
            case -8:
                cmd = softRightCommand;
                break;
        }
        // The dispatchingCommand check stops a nested dispatch if commandAction itself leads to
        // another key event; the field is cleared once the handler returns.
        if (cmd != null && dispatchingCommand == null) {
            dispatchingCommand = cmd;
            midlet.commandAction(dispatchingCommand, displayable);
            dispatchingCommand = null;
            return true;
        }
        return false;
    }

    // draws the part of image offset by (sx, sy) inside the region (dx, dy, w, h), respecting the current clip
    public static final void drawClippedImage(Graphics graphics, Image image, int dx, int dy, int w, int h, int sx, int sy) {
        int rx = graphics.getClipX();
        int ry = graphics.getClipY();
        int rw = graphics.getClipWidth();
        int rh = graphics.getClipHeight();
        // Intersects the clip with the target box: clip 0,0,240,320 and box 100,50,32,24 give clip
        // 100,50,32,24, and with sx 2, sy 3 the image is drawn at 98,47 so its pixel (2,3) lands
        // on the box corner. No overlap means nothing is drawn.
        int left = Math.max(rx, dx);
        int top = Math.max(ry, dy);
        int clipW = Math.min(rx + rw, dx + w) - left;
        int clipH = Math.min(ry + rh, dy + h) - top;
        if (clipW > 0 && clipH > 0) {
            graphics.setClip(left, top, clipW, clipH);
            graphics.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(rx, ry, rw, rh);
        }
    }

    // draws one frame of a strip image split into currentCursor frames, anchored like Graphics.drawImage

    public static final void drawAnchoredImage(Image image, int dx, int dy, int frameIndex, int frameCount, boolean vertical, int anchor, Graphics g) {
        int width;
        int height;
        int partX;
        int partY;
        // Frames split the image evenly along one axis: a 64-wide strip with frameCount 4 has
        // 16-wide frames, and frameIndex 2 draws the image at dx - 32 so its third frame sits at
        // dx. frameCount 0 throws ArithmeticException.
        if (vertical) {
            width = image.getWidth();
            height = image.getHeight() / frameCount;
            partX = dx;
            partY = dy - frameIndex * height;
        } else {
            width = image.getWidth() / frameCount;
            height = image.getHeight();
            partX = dx - frameIndex * width;
            partY = dy;
        }
        // Anchor offsets shift the frame box and the image position by the same amount, so the
        // frame stays aligned; the centre anchors use half the frame size rounded down.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            partY -= height;
            dy -= height;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            partY -= height >> 1;
            dy -= height >> 1;
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            partX -= width;
            dx -= width;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            partX -= width >> 1;
            dx -= width >> 1;
        }
        // Same clip intersection as drawClippedImage, limited to one frame so neighbouring frames
        // stay hidden.
        int rx = g.getClipX();
        int ry = g.getClipY();
        int rw = g.getClipWidth();
        int rh = g.getClipHeight();
        int left = Math.max(rx, dx);
        int top = Math.max(ry, dy);
        int clipW = Math.min(rx + rw, dx + width) - left;
        int clipH = Math.min(ry + rh, dy + height) - top;
        if (clipW > 0 && clipH > 0) {
            g.setClip(left, top, clipW, clipH);
            g.drawImage(image, partX, partY, Graphics.TOP | Graphics.LEFT);
            g.setClip(rx, ry, rw, rh);
        }
    }

    // wraps text to the given width into textBuffer, lines separated by '~'
    public static final void wrapText(String text, int width, Menu menu) {
        char ch;
        char lineBreak = '~';
        // These track the pixel width of the current output line, the start of text not yet
        // copied, and the last place a line may break.
        int currentWidth = 0;
        int segStart = 0;
        int lastWordBreak = 0;
        textBuffer.setLength(0);
        for (int i = 0; i < text.length(); i++) {
            switch (ch = text.charAt(i)) {
                case '|': {//newline
                    currentWidth = 0;
                    textBuffer.append(text.substring(segStart, i));
                    textBuffer.append("");
                    segStart = i + 1;
                    lastWordBreak = segStart;
                    break;
                }
                // An existing '~' is copied through, so it also ends a line in the output.
                case '~': {//alt newline / tilde end marker
                    currentWidth = 0;
                    textBuffer.append(text.substring(segStart, i + 1));
                    segStart = i + 1;
                    lastWordBreak = segStart;
                    break;
                }

                // These characters mark a break point and then fall through to be measured; the
                // break comes before them, so a wrapped '@' or '^' starts the next line and keeps
                // its meaning there.
                case '`':
                case '@':
                case ' ':
                case '^':
                    lastWordBreak = i;
                default: {
                    // word wrap
                    if ((currentWidth += menu.charWidth(ch)) > width) {
                        // No break point since the line began, so the word is cut just before the
                        // current character, which starts the next line with its own width.
                        if (segStart == lastWordBreak) {
                            textBuffer.append(text.substring(segStart, i)).append(lineBreak);
                            lastWordBreak = i;
                            currentWidth = menu.charWidth(ch);
                        } else {
                            //append text substring and '~'
                            textBuffer.append(text.substring(segStart, lastWordBreak)).append(lineBreak);
                            // A space at the break is dropped and the new width is remeasured from
                            // the break through the current character. With width 30 and 6-pixel
                            // characters, "ab cdef" becomes "ab~cdef": 'e' reaches 36, the line
                            // ends after "ab", and "cde" restarts at 18.
                            if (text.charAt(lastWordBreak) == ' ') {
                                lastWordBreak++;
                            }
                            currentWidth = menu.stringWidth(text.substring(lastWordBreak, i + 1));
                        }
                        segStart = lastWordBreak;
                    }
                }
            }
        }
        // The rest after the last break becomes the final line, with no trailing '~'.
        textBuffer.append(text.substring(segStart));
    }

    // wraps the text and computes line count, block height and scroll pages
    public static final void layoutText(String text, int spacing, int width, int areaHeight, Menu menu) {
        int charIndex = 0;
        int lineCount = 0;
        int lineHeightWithSpacing = lineHeight + spacing;
        // areaHeight 0 means no height limit. Adding spacing lets the last line drop its gap:
        // lineHeight 12, spacing 1 and areaHeight 40 give (40 + 1) / 13 = 3 lines.
        int maxVisibleLines = areaHeight == 0 ? Integer.MAX_VALUE : (areaHeight + spacing) / lineHeightWithSpacing;
        // Four pixels of margin each side match the x += 4 in drawTextLines; a height-limited area
        // reserves 10 more for the scroll bar drawn right of the text.
        int wrapWidth = width - 8;
        if (0 != areaHeight) {
            wrapWidth -= 10;
        }

        wrapText(text, wrapWidth, menu);
        text = textBuffer.toString();
        textWrapWidth = wrapWidth;
        scrollPage = 0;

        // Counts lines as one more than the number of '~' separators; a leading '@' is stepped
        // over as in drawTextLines.
        while (charIndex != -1) {
            if (text.startsWith("@", charIndex)) ++charIndex;

            int tildeIndex;
            if ((tildeIndex = text.indexOf('~', charIndex)) == -1) {
                text.substring(charIndex);
                charIndex = -1;
            } else {
                text.substring(charIndex, tildeIndex);
                charIndex = tildeIndex + 1;
            }
            ++lineCount;
        }
        visibleLines = Math.min(lineCount, maxVisibleLines);
        textHeight = visibleLines * lineHeightWithSpacing - spacing;
        maxScrollPage = maxVisibleLines < 2 ? 0 : Math.max(0, (lineCount - 2) / (maxVisibleLines - 1));
        lineSpacing = spacing;
        primaryFont = menu;
        wrappedText = text;
    }

    // draws the visible lines of the wrapped text and, if needed, a scroll bar
    public static final void drawTextLines(Graphics g, int x, int y) {
        int charIndex = 0;
        int currentLine = 0;
        Menu font = primaryFont;
        //linefeed height
        int lineStep = lineHeight + lineSpacing;

        String currentLineStr;
        x += 4;
        int currentY = y;

        int tildeIndex;
        // skip the lines of the previous scroll pages
        for (int i = 0; i < scrollPage * (visibleLines - 1); ++i) {
            // A line starting with '@' switches to activeFont, which carries over to later lines
            // until an empty line restores primaryFont. scrollPage within maxScrollPage keeps
            // every skipped line followed by a '~'.
            if (wrappedText.startsWith("@", charIndex)) {
                ++charIndex;
                font = activeFont;
            }

            // indexOf plus one equals charIndex + 1 only when '~' sits right at charIndex, that
            // is, the skipped line is empty.
            if ((tildeIndex = wrappedText.indexOf('~', charIndex) + 1) == charIndex + 1)
                font = primaryFont;
            charIndex = tildeIndex;
        }

        while (charIndex != -1 && currentLine < visibleLines) {
            if (wrappedText.startsWith("@", charIndex)) {
                ++charIndex;
                font = activeFont;
            }

            if ((tildeIndex = wrappedText.indexOf('~', charIndex)) == -1) {
                currentLineStr = wrappedText.substring(charIndex);
                charIndex = -1;
            } else {
                currentLineStr = wrappedText.substring(charIndex, tildeIndex);
                charIndex = tildeIndex + 1;
            }
            // An empty line resets the font after being measured with the current one, matching
            // the skip loop.
            if (currentLineStr.length() == 0)
                font = primaryFont;

            // '^' splits a line into left- and right-aligned parts, '`' centres it
            int caretIndex = currentLineStr.indexOf('^');
            int backtickIndex = currentLineStr.indexOf('`');
            // '^' wins over '`'; with '`' everything before it is dropped and the rest is centred.
            if (caretIndex != -1) {
                font.drawString(g, currentLineStr.substring(0, caretIndex), x, currentY, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, currentLineStr.substring(caretIndex + 1), x + textWrapWidth, currentY, Graphics.TOP | Graphics.RIGHT);
            } else if (backtickIndex != -1) {
                font.drawString(g, currentLineStr.substring(backtickIndex + 1), x + textWrapWidth / 2, currentY, Graphics.HCENTER | Graphics.TOP);
            } else if (centerText) {
                font.drawString(g, currentLineStr, x + textWrapWidth / 2, currentY, Graphics.HCENTER | Graphics.TOP);
            } else {
                font.drawString(g, currentLineStr, x, currentY, Graphics.TOP | Graphics.LEFT);
            }

            currentY += lineStep;
            ++currentLine;
        }
        // The bar sits 4 pixels right of the wrap width; the thumb is one (maxScrollPage + 1)th of
        // the track and steps down per page. With textHeight 38 and maxScrollPage 2 it is 12 tall
        // and on page 1 starts at y + 1 + 36 / 3 = y + 13.
        if (maxScrollPage > 0) {
            g.setColor(16777215);
            g.drawRect(x + textWrapWidth + 4, y, 5, textHeight - 1);
            g.setColor(0);
            g.fillRect(x + textWrapWidth + 4 + 1, y + 1, 4, textHeight - 2);
            g.setColor(32767);
            g.fillRect(x + textWrapWidth + 4 + 1, y + 1 + (textHeight - 2) * scrollPage / (maxScrollPage + 1), 4, textHeight / (maxScrollPage + 1));
        }
    }

    /**
     * Records the origin in textX and textY; text, width and height are used only when wrappedText
     * is null, with spacing 1, so later calls redraw the cached layout at its current scroll page.
     */
    public static final void drawText(Graphics g, Menu font, String text, int x, int y, int width, int height) {
        if (!textVisible) return;
        textX = x;
        textY = y;
        if (wrappedText == null) {
            layoutText(text, 1, width, height, font);
        }
        drawTextLines(g, x, y);
    }

    /**
     * Draws the world and overlay first, then, when isSnapEmpty returns false, the cached text in
     * a black band.
     */
    public static final void drawHud(Graphics g) {
        drawWorld(g);
        drawOverlay(g);
        if (!isSnapEmpty()) {
            // The band is the text block plus 5 pixels of padding above and below plus
            // textOffsetY, centred above the bar: screenHeight 320, barHeight 20 and textHeight 38
            // give height 48 at y 126.
            int overlayHeight = 5 + 5 + textHeight + textOffsetY;
            int overlayY = (screenHeight - barHeight - overlayHeight) >> 1;
            g.setColor(0);
            // When the band plus one line and the bar would not fit, the whole area above the bar
            // is blacked out instead of a bordered band; overlayY still places the text.
            if (overlayHeight + lineHeight + barHeight > screenHeight) {
                g.fillRect(0, 0, screenWidth, screenHeight - barHeight);
            } else {
                g.fillRect(0, overlayY + 1, screenWidth, overlayHeight - 2);
                g.setColor(8355711);
                g.fillRect(0, overlayY, screenWidth, 1);
                g.fillRect(0, overlayY + overlayHeight - 1, screenWidth, 1);
            }

            // Text starts at x 0, which drawTextLines indents 4 pixels; the slot image is drawn at
            // the band's inner top edge.
            int currentY = overlayY + 5;
            drawTextLines(g, 0, currentY + textOffsetY);
            int popupType;
            switch (popupType = slotKinds[activeSlot]) {
                case 1: {
                    char spriteIndex = "".charAt(popupType);
                    if (spriteIndex == 5) {
                        // The 32 by 24 window centred on centerX shows the image from its pixel
                        // (2,3).
                        drawClippedImage(g, images[spriteIndex], centerX - 16, currentY, 32, 24, 2, 3);
                    } else {
                        g.drawImage(images[spriteIndex], centerX, currentY, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                }
                case 2: {
                    drawClippedImage(g, images["".charAt(popupType)], centerX - 16, currentY, 32, 24, 2, 3);
                    // A clipped copy is drawn first, then the full image over it one pixel right
                    // and down from the window corner.
                    g.drawImage(images["".charAt(popupType)], centerX - 16 + 1, currentY + 1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: case 4: case 5: case 7: case 8: {
                    char spriteIndex = "".charAt(popupType);
                    if (spriteIndex == 5) {
                        drawClippedImage(g, images[spriteIndex], centerX - 16, currentY, 32, 24, 2, 3);
                    } else {
                        g.drawImage(images[spriteIndex], centerX, currentY, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                }
                case 6: {
                    // Two images sit at either end of a span as wide as both plus lineHeight,
                    // centred on centerX, leaving a lineHeight gap between them.
                    int totalWidth = images["".charAt(popupType)].getWidth() + images["".charAt(popupType)].getWidth() + lineHeight;
                    g.drawImage(images["".charAt(popupType)], centerX - totalWidth / 2, currentY, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(images["".charAt(popupType)], centerX + totalWidth / 2, currentY, Graphics.TOP | Graphics.RIGHT);
                    break;
                }
            }
        }
    }

}
