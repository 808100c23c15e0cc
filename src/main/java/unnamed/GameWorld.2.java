package unnamed;

import com.ixvovio.game.GameMIDletATV;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld extends Canvas implements Runnable {
    public static boolean active;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerY;
    public static int centerX;
    public static int clipOffsetX;
    public static int clipOffsetY;
    public static boolean cursorChanged;
    public static int pageIndex;
    public static int gameState = 0;

    public static Command okCommand2;
    public static Command backCommand2;
    private static Command activeCommand;

    public static int lineHeight;
    public static int bottomMargin;
    public static StringBuffer textBuffer = new StringBuffer();
    public static Image[] images = new Image[184];
    public static GameMIDletATV midlet;
    public static Display display;
    public static int commandMode;
    public static boolean centerText;
    public static int barWidth;
    public static int barHeight;
    public static int textTopOffset;
    public static int lineSpacing;
    public static int visibleLineCount;
    public static MenuItem font;
    public static MenuItem activeFont;
    public static int scrollPosition;
    public static int maxScrollPosition;
    public static String statusLabel;
    public static int animPhase;
    public static int animCount;
    public static int screenState;
    public static int currentIndex;

    public static int drawTypes[];
    public static int drawCodes[];
    //image index used when the frame table gives 55
    public static int fallbackFrame;

    public final void keyReleased(int keyCode) {
        if (gameState == 1) {
            int keyCode1 = keyCode;
            keyCode = ((Canvas) this).getGameAction(keyCode);
            animPhase = 0;
                if (screenState == 11) {
                    if (keyCode1 >= 48 && keyCode1 <= 57) {
                        keyCode = 0;
                    }
                }

            switch (keyCode) {
            case 1: // '\001'
                animCount |= 1;
                break;

            case 2: // '\002'
                animCount |= 4;
                break;

            case 5: // '\005'
                animCount |= 8;
                break;

            case 6: // '\006'
                animCount |= 2;
                break;

            case 8: // '\b'
                animCount |= 0x10;
                break;
            }

            if (keyCode1 >= 48 && keyCode1 <= 57) {
                animCount |= 1 << 5 + (keyCode1 - 48);
                return;
            }
            switch (keyCode1) {
            case 35: // '#'
                animCount |= 0x8000;
                return;

            case 42: // '*'
                animCount |= 0x10000;
                break;
            }
        }
    }

    public static final Command getLeftCommand() {
        if (1 == commandMode) {
            return okCommand2;
        }
        return backCommand2;
    }

    public static final Command getRightCommand() {
        if (2 == commandMode) {
            return okCommand2;
        }
        return backCommand2;
    }

    public static final boolean dispatchCommand(int i, Displayable displayable) {
        Command command = null;
        switch (i) {
        case -8:
            command = backCommand2;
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

    /* returns void */
    public static final void drawClippedImage(Graphics graphics, Image image, int x, int y, int w, int h, int cx, int cy) {
        int i1 = graphics.getClipX();
        int j1 = graphics.getClipY();
        int k1 = graphics.getClipWidth();
        int l1 = graphics.getClipHeight();
        int i2 = Math.max(i1, x);
        int j2 = Math.max(j1, y);
        int k2 = Math.min(i1 + k1, x + w) - i2;
        int l2 = Math.min(j1 + l1, y + h) - j2;
        if (k2 > 0 && l2 > 0) {
            graphics.setClip(i2, j2, k2, l2);
            graphics.drawImage(image, x - cx, y - cy, 20);
            graphics.setClip(i1, j1, k1, l1);
        }
    }

    /* returns void */
    public static final void drawAlignedImage(Image image, int cx, int cy, int frameX, int frameY, boolean vertical, int anchor, Graphics graphics) {
        int i1;
        int j1;
        int k1;
        int i2;
        if (vertical) {
            i1 = image.getWidth();
            j1 = image.getHeight() / frameY;
            k1 = cx;
            i2 = cy - frameX * j1;
        } else
        {
            i1 = image.getWidth() / frameY;
            j1 = image.getHeight();
            k1 = cx - frameX * i1;
            i2 = cy;
        }
        if ((anchor & 0x20) == 32) {
            i2 -= j1;
            cy -= j1;
        } else if ((anchor & 2) == 2) {
            i2 -= j1 >> 1;
            cy -= j1 >> 1;
        }
        if ((anchor & 8) == 8) {
            k1 -= i1;
            cx -= i1;
        } else if ((anchor & 1) == 1) {
            k1 -= i1 >> 1;
            cx -= i1 >> 1;
        }
        int j2 = graphics.getClipX();
        int k2 = graphics.getClipY();
        int l2 = graphics.getClipWidth();
        int i3 = graphics.getClipHeight();
        int j3 = Math.max(j2, cx);
        int k3 = Math.max(k2, cy);
        int l3 = Math.min(j2 + l2, cx + i1) - j3;
        int i4 = Math.min(k2 + i3, cy + j1) - k3;
        if (l3 > 0 && i4 > 0) {
            graphics.setClip(j3, k3, l3, i4);
            graphics.drawImage(image, k1, i2, 20);
            graphics.setClip(j2, k2, l2, i3);
        }
    }

    /* wraps text
        * text = the text needing wrapping
        * w = max pixel width of text
        * fd = font
        */

    public static final void wrapText(String text, int w, MenuItem fd)
    {
        int i=0;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        textBuffer.setLength(0);
        //step through every character in text
        for(;i<text.length();i++) {
            char c = text.charAt(i);
            switch (c) {
                case '~':
                    j1 = 0;//pixel width of the current line
                    textBuffer.append(text.substring(k1, i + 1));
                    l1 = i + 1;
                    k1 = l1;
                    break;

                case 124: // '|'
                    j1 = 0;
                    textBuffer.append(text.substring(k1, i));
                    textBuffer.append("");
                    l1 = i + 1;
                    k1 = l1;
                    break;

                case 64: // '@'
                case 94: // '^'
                case 96: // '`'
                case 32: // ' '
                    l1 = i;
                    // fall through

                default:
                    j1 += fd.charWidth(c);
                    if (j1 > w) { //pixel count > max pixels
                        if (k1 == l1) {
                            textBuffer.append(text.substring(k1, i));
                            textBuffer.append('~');
                            l1 = i;
                            j1 = fd.charWidth(c);
                        } else {
                            textBuffer.append(text.substring(k1, l1));
                            textBuffer.append('~');
                            if (text.charAt(l1) == ' ') {
                                l1++;
                            }
                            j1 = fd.stringWidth(text.substring(l1, i + 1));
                        }
                        k1 = l1;
                    }
                    break;
            }
        }

        textBuffer.append(text.substring(k1));
    }

    public static final void layoutText(String s, int i, int j, int k, MenuItem fd) {
        int j1 = 0;
        int k1 = 0;
        int lh = lineHeight+i;
        int l1 = k==0 ? 0x7fffffff:(k+i)/lh;
        int i2 = j - 8;
        if (k != 0) {
            i2 -= 10;
        }
        wrapText(s, i2, fd);
        s = textBuffer.toString();
        barWidth = i2;
        scrollPosition = 0;
        for (; j1 != -1;)
        {
            if (s.charAt(j1) == '@') {
                j1++;
            }
            int t1 = s.indexOf(126, j1);
            if (t1 == -1) {
                s.substring(j1);
                j1 = -1;
            } else {
                s.substring(j1, t1);
                j1 = t1 + 1;
            }
            k1++;
        }

        visibleLineCount = Math.min(k1, l1);
        barHeight = visibleLineCount * (lineHeight+i)- i;
        maxScrollPosition = Math.max(0, (k1 - 2) / (l1 - 1));
        lineSpacing = i;
        font = fd;
        statusLabel = s;
    }

    //where text is drawn
    public static final void drawText(Graphics graphics, int cx, int cy) {
        int i1 = 0;
        int j1 = 0;
        MenuItem fd = font;
        int FontHeight = lineHeight + lineSpacing;
        int cy1 = cy;
        cx+=4; //move text right by 4 pixels
        for(int i2 = 0; i2 < scrollPosition * (visibleLineCount - 1); i2++) {
            if (statusLabel.charAt(i1) == '@') {
                i1++;
                fd = activeFont;
            }
            int i = statusLabel.indexOf(126, i1) + 1;
            if (i == i1 + 1) {
                fd = font;
            }
            i1 = i;
        }

        for (; i1 != -1 && j1 < visibleLineCount;) {
            if (statusLabel.charAt(i1) == '@') {
                i1++;
                fd = activeFont;
            }
            String s1;
            int j2 = statusLabel.indexOf(126, i1);
            if (j2 == -1) {
                s1 = statusLabel.substring(i1);
                i1 = -1;
            } else {
                s1 = statusLabel.substring(i1, j2);
                i1 = j2 + 1;
            }
            if (s1.length() == 0) {
                fd = font;
            }
            int k2 = s1.indexOf(94);
            int l2 = s1.indexOf(96);
            if (k2 != -1) {
                fd.drawString(graphics, s1.substring(0, k2), cx, cy1 + 0, 20);
                fd.drawString(graphics, s1.substring(k2 + 1), cx + barWidth, cy1 + 0, 24);
            } else
            if (l2 != -1) {
                fd.drawString(graphics, s1.substring(l2 + 1), cx + barWidth / 2, cy1 + 0, 17);
            } else
            if (centerText) {
                fd.drawString(graphics, s1, cx + barWidth / 2, cy1 + 0, 17);
            } else
            {
                fd.drawString(graphics, s1, cx, cy1 + 0, 20);
            }
            cy1 += FontHeight;
            j1++;
        }

        if (maxScrollPosition > 0) {
            graphics.setColor(0xffffff);
            graphics.drawRect(cx + barWidth + 4, cy, 5, barHeight - 1);
            graphics.setColor(0);
            graphics.fillRect(cx + barWidth + 4 + 1, cy + 1, 4, barHeight - 2);
            graphics.setColor(0x7fff);
            graphics.fillRect(cx + barWidth + 4 + 1, cy + 1 + ((barHeight - 2) * scrollPosition / (maxScrollPosition + 1)), 4, barHeight / (maxScrollPosition + 1));
        }
    }

    public static final void showText(Graphics graphics, MenuItem menfd, String str, int x, int y, int w, int h)
    {
        if (!cursorChanged) return;
        clipOffsetX = x;
        clipOffsetY = y;
        if (statusLabel == null) {
            layoutText(str, 5, w, h, menfd);
        }
        //draw the laid-out text
        drawText(graphics, x, y);
    }

    public static final void drawHud(Graphics graphics) {
        drawScene(graphics);
        paintFrame(graphics);
        if (!hasNoRects()) {
            int fullHeight = 20 + barHeight + textTopOffset;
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
                        drawAlignedImage(images[needCount], centerX, contentY, 0, "".charAt(drawTypes[currentIndex]), true, 17, graphics);
                    else
                        graphics.drawImage(images[needCount], centerX, contentY, 17);
                    break;

                case 2:
                    // draw twice with a 1-pixel offset
                    int imgWidth = centerX - images["".charAt(drawTypes[currentIndex])].getWidth() / 2;
                    graphics.drawImage(images["".charAt(drawTypes[currentIndex])], imgWidth,     contentY,     20);
                    graphics.drawImage(images["".charAt(drawTypes[currentIndex])], imgWidth + 1, contentY + 1, 20);
                    break;

                case 4:
                case 6:
                    // draw two images, left and right of centerX
                    int gap = images["".charAt(drawTypes[currentIndex])].getWidth() + images["".charAt(drawTypes[currentIndex])].getWidth() + lineHeight;
                    if ("".charAt(drawTypes[currentIndex]) != 1)
                        drawAlignedImage(images["".charAt(drawTypes[currentIndex])], centerX - gap / 2, contentY, 0, "".charAt(drawTypes[currentIndex]), true, 20, graphics);
                    else
                        graphics.drawImage(images["".charAt(drawTypes[currentIndex])], centerX - gap / 2, contentY, 20);
                    if ("".charAt(drawTypes[currentIndex]) != 1)
                        drawAlignedImage(images["".charAt(drawTypes[currentIndex])], centerX + gap / 2, contentY, 0, "".charAt(drawTypes[currentIndex]), true, 24, graphics);
                    else
                        graphics.drawImage(images["".charAt(drawTypes[currentIndex])], centerX + gap / 2, contentY, 24);
                    break;
            }
        }
    }

}
