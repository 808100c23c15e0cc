package unnamed;

import com.ixvovio.game.GameMIDletATV;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld extends Canvas implements Runnable {
   public static boolean running;
   public static int screenWidth;
   public static int screenHeight;
   public static int centerY;
   public static int centerX;
   public static int viewX;
   public static int viewY;
   public static int listLeft;
   public static int listTop;
   public static int listWidth;
   public static int rowHeight;
   public static long startTime;
   public static boolean needsRedraw;
   public static boolean active;
   public static int dirtyMask;
   public static int lastBarTop;
   public static Command command;
   private static long lastTickTime;
   public static int cellSize;
   public static int timeWidth;
   public static int lineHeight;
   public static int barHeight;
   public static int titleHeight;
   public static MenuItem hudFont;
   public static MenuItem titleFont;
   public static MenuItem dimFont;
   public static MenuItem focusFont;
   public static MenuItem accentFont;
   public static boolean fontLayout;
   public static Image[] images = new Image[184];
   public static Image logoImage;
   public static Image backgroundImage;
   public static int number;
   public static int amount;
   public static int count;
   public static int value;
   public static GameMIDletATV midlet;
   public static int setting;
   public static boolean menuShifted;
   public static String extraPageTitle;
   public static String extraPageText;
   public static int frameRate;
   public static int pageCount;
   public static int[] bestScores;
   public static int[] bestTimes;
   public static String screenTitle;
   public static String[] pageTitles;
   public static String[] itemLabels;
   public static boolean[] itemEnabled;
   public static int itemCount;
   public static int focusIndex;
   public static int settingFocus;
   public static int difficulty;
   public static String statusText;
   public static String bodyText;
   public static int listOffset;
   public static int frameCounter;
   public static int tickCounter;
   public static int timeAccumulator;
   public static boolean loadComplete;
   public static int screenState;
   public static int animTick;
   public static int firstSliderValue;
   public static int secondSliderValue;
   public static int thirdSliderValue;
   public static int fourthSliderValue;
   public static boolean hudRedrawn;
   public static boolean showCollected;
   public static int stateTimer;
   public static int pendingAction;
   public static int[] collectedMasks;
   public static int clipCount;
   public static int[] rectLeft;
   public static int[] rectTop;
   public static int[] rectRight;
   public static int[] rectBottom;

   // Repaints the current screen; backgrounds are redrawn only inside the dirty rectangles.
   public static final void paintScreen(Graphics g) {
      listLeft = 0;
      listWidth = screenWidth;
      int contentTop = 0;
      int margin = 0;
      if (fontLayout) {
         rowHeight = lineHeight + 2;
         margin = 11 - titleHeight/2;
         if (screenState == 5 && difficulty == 2 || screenState == 6) {
            rowHeight -= 2;
         }
      }

      if (needsRedraw) {
         resetRects();
         active = true;
         dirtyMask = Integer.MAX_VALUE;
         lastBarTop = screenHeight;
      }

      saveRects();

      int clipSet = 0;
      for (int rect = 0; rect < clipCount; ++rect) {
         int rx = rectLeft[rect];
         int ry = rectTop[rect];
         int rw = rectRight[rect] - rx;
         int rh = rectBottom[rect] - ry;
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
            g.drawImage(logoImage, centerX, centerY, 3);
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
         if (screenState == 5 && (difficulty == 0 || difficulty == 1 || difficulty == 3)) {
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
            g.drawString(statusText, 0, 0, 20);
         }
         break;
      case 2:
         drawSplash(g);
         break;
      case 3:
         if (needsRedraw) {
            g.drawImage(backgroundImage, centerX, centerY, 3);
         }
         break;
      case 4: {
         int top = centerY - lineHeight/2;
         // The prompt blinks until loading is complete.
         if (loadComplete || animTick*2/frameRate % 2 == 0) {
            focusFont.drawString(g, getString(loadComplete ? 1 : 78), centerX, top + 0, 17);
         }

         addDirtyRect(0, top, screenWidth, lineHeight);
         break;
      }
      case 5:
         if (needsRedraw) {
            titleFont.drawString(g, "" + pageTitles[difficulty] + "", centerX, margin + 0, 17);
            drawPageDots(g, difficulty, pageCount);
         }

         if (pageTitles[difficulty].equals(getString(59))) {
            showText(g, hudFont, formatString(89, new String[]{""}), 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
         } else if (pageTitles[difficulty].equals(getString(58))) {
            drawSlotList(g, contentTop, (screenHeight - barHeight - contentTop)/rowHeight - 2, margin);
            int slot = getSlotIndex();
            if (slot != -1 && needsRedraw) {
               int textY = screenHeight - barHeight - rowHeight*2;
               hudFont.drawString(g, getString(87) + bestScores[slot], margin, textY + 0, 20);
               int seconds = bestTimes[slot]/1000;
               textY += rowHeight;
               hudFont.drawString(g, getString(88) + seconds/60 + ':' + (seconds%60)/10 + seconds%10, margin, textY + 0, 20);
            }
         } else if (pageTitles[difficulty].equals(getString(60))) {
            showText(g, hudFont, bodyText, 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
         } else if (pageTitles[difficulty].equals(getString(61))) {
            showText(g, hudFont, getString(90), 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
         } else if (pageTitles[difficulty].equals(getString(56)) || pageTitles[difficulty].equals(getString(55)) || pageTitles[difficulty].equals(getString(57)) || pageTitles[difficulty].equals(extraPageTitle)) {
            if (pageTitles[difficulty].equals(extraPageTitle)) {
               showText(g, hudFont, extraPageText, 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
               listTop += contentTop;
            }

            for(int item = 0; item < itemCount; ++item) {
               if ((dirtyMask & 1 << item) != 0) {
                  MenuItem font = focusIndex == item?focusFont:(itemEnabled[item]?hudFont:dimFont);
                  font.drawString(g, itemLabels[item], centerX, listTop + item*rowHeight + 0, 17);
               }
            }
         }
         break;
      case 6: {
         if (needsRedraw) {
            titleFont.drawString(g, getString(68), margin, margin + 0, 20);
         }

         drawSlotList(g, contentTop, (screenHeight - barHeight - contentTop)/rowHeight - 3, margin);
         if (needsRedraw) {
            int stage = getCurrentStage();
            int textY = screenHeight - barHeight - rowHeight*3;
            hudFont.drawString(g, getString(86) + getString("".charAt("".charAt(stage))), margin, textY + 0, 20);
            textY += rowHeight;
            hudFont.drawString(g, getString(85) + getString("PQRS".charAt("".charAt(stage))), margin, textY + 0, 20);
            textY += rowHeight;
            if (stage > 2 && showCollected) {
               int collected = 0;
               for(int bit = 0; bit < 12; ++bit) {
                  if ((collectedMasks[stage] & 1 << bit) != 0) {
                     ++collected;
                  }
               }

               hudFont.drawString(g, getString(84) + collected + '/' + 5, margin, textY + 0, 20);
            }
         }
         break;
      }
      case 7:
         if (needsRedraw) {
            boolean lastPage = focusIndex == itemCount - 1;
            titleFont.drawString(g, itemLabels[focusIndex], centerX, margin + 0, 17);
            drawPageDots(g, focusIndex, itemCount);
            if (lastPage) {
               accentFont.drawString(g, getString(77) + getRemainingBudget(), centerX, contentTop + 0, 17);
               int rowY = contentTop + lineHeight;
               MenuItem font = settingFocus == 0?focusFont:hudFont;
               font.drawString(g, getString(171), centerX, rowY + 0, 17);
               contentTop = rowY + lineHeight*2;
            }

            int spacing = lineHeight*2;
            MenuItem selectedFont = focusFont;
            MenuItem normalFont = hudFont;
            if (!lastPage) {
               selectedFont = normalFont = accentFont;
            }

            int left = margin;
            drawSlider(g, left, contentTop, 73, lastPage ? scaleFirstSlider(firstSliderValue) : (int) "".charAt(focusIndex), 400, settingFocus == 1, settingFocus == 1 ? selectedFont : normalFont, 245);
            drawSlider(g, left, contentTop + spacing, 74, lastPage ? scaleSecondSlider(secondSliderValue) : (int) "".charAt(focusIndex), 550, settingFocus == 2, settingFocus == 2 ? selectedFont : normalFont, 150);
            drawSlider(g, left, contentTop + spacing*2, 75, lastPage ? scaleThirdSlider(thirdSliderValue) : (int) "".charAt(focusIndex), 100, settingFocus == 3, settingFocus == 3 ? selectedFont : normalFont, 5);
            drawSlider(g, left, contentTop + spacing*3, 76, lastPage ? scaleFourthSlider(fourthSliderValue) : (int) "".charAt(focusIndex), 100, settingFocus == 4, settingFocus == 4 ? selectedFont : normalFont, 4);
         }
         break;
      case 8:
      case 13:
      case 14:
      case 15:
         if (needsRedraw) {
            titleFont.drawString(g, screenTitle, margin, margin + 0, 20);
         }

         showText(g, hudFont, bodyText, 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
         break;
      case 9:
      case 10:
      case 25:
         if (needsRedraw) {
            titleFont.drawString(g, screenTitle, margin, margin + 0, 20);
         }

         for(int item = 0; item < itemCount; ++item) {
            if ((dirtyMask & 1 << item) != 0) {
               MenuItem font;
               if (focusIndex == item) {
                  font = focusFont;
               } else {
                  font = itemEnabled[item]?hudFont:dimFont;
               }

               font.drawString(g, itemLabels[item], centerX, contentTop + item*rowHeight + 0, 17);
            }
         }
         break;
      case 11:
         drawScene(g);
         paintFrame(g);
         break;
      case 12:
         if (needsRedraw) {
            titleFont.drawString(g, getString(10), margin, margin + 0, 20);
         }

         showText(g, hudFont, getString(11), 0, contentTop, screenWidth, screenHeight - barHeight - contentTop);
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
            drawScene(g);
            paintFrame(g);
            g.setColor(0);
            g.fillRect(10, 10, x, y);
            titleFont.drawString(g, screenTitle, centerX, 11, 17);
         }

         int rowY = 11 + titleHeight*3/2;
         listTop = rowY - 1;
         if (itemCount == 0) {
            showText(g, hudFont, bodyText, 10, rowY, x, 10 + y - rowY - barHeight + 2);
         } else {
            listLeft = 10;
            listWidth = screenWidth - 20;

            for(int item = 0; item < itemCount; ++item) {
               if ((dirtyMask & 1 << item) != 0) {
                  if (focusIndex == item) {
                     g.setColor(16103428);
                     g.fillRect(11, rowY - 1, x - 2, rowHeight);
                  }

                  MenuItem font = itemEnabled[item]?hudFont:dimFont;
                  font.drawString(g, itemLabels[item], centerX, rowY + 0, 17);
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
            int barY = 10 + y - barHeight;
            g.fillRect(10, barY, x, barHeight);
            hudFont.drawString(g, getLeftCommand().getLabel(), 11, barY + 1 + 0, 20);
            hudFont.drawString(g, getRightCommand().getLabel(), 10 + x - 1, barY + 1 + 0, 24);
         }
         break;
      }
      case 22:
         if (active) {
            drawOverlay(g);
         }
         break;
      case 23:
      case 24:
      case 28:
         if (needsRedraw) {
            showText(g, accentFont, bodyText, 0, contentTop - lineHeight, screenWidth, 0);
         }

         listTop = Math.min(contentTop + listOffset, screenHeight - barHeight - itemCount*rowHeight);

         for(int item = 0; item < itemCount; ++item) {
            if ((dirtyMask & 1 << item) != 0) {
               MenuItem font;
               if (focusIndex == item) {
                  font = focusFont;
               } else {
                  font = itemEnabled[item]?hudFont:dimFont;
               }

               font.drawString(g, itemLabels[item], centerX, listTop + item*rowHeight + 0, 17);
            }
         }
         break;
      case 27:
         if (needsRedraw) {
            int top = screenHeight/2 - lineHeight*5/2;
            g.setColor(16103428);
            g.fillRect(0, top + lineHeight*(2 + focusIndex), screenWidth, lineHeight);
            focusFont.drawString(g, getString(38), screenWidth/2, top + 0, 17);
            hudFont.drawString(g, getString(47), screenWidth/2, top + lineHeight*2 + 0, 17);
            hudFont.drawString(g, getString(46), screenWidth/2, top + lineHeight*3 + 0, 17);
         }
         break;
      default:
         break;
      }

      // Soft key bar; in state 11 it slides in over time.
      if (hasBit(screenState, 465631200) && needsRedraw || screenState == 11 && pendingAction == -1) {
         int barY = screenHeight - barHeight;
         if (screenState == 11) {
            barY = Math.min(barY + Math.max(0, (stateTimer - 2000)*frameRate/1000), screenHeight);
            if (barY > lastBarTop) {
               drawBottomBar(g, 0, lastBarTop, screenWidth, barY - lastBarTop);
               hudRedrawn = true;
               drawLevelCounter(g);
               drawSpeedometer(g);
            }

            lastBarTop = barY;
         }

         if (barY < screenHeight) {
            g.setColor(16103428);
            g.fillRect(0, barY, screenWidth, screenHeight - barY);
            hudFont.drawString(g, getLeftCommand().getLabel(), 1, barY + 1 + 0, 20);
            hudFont.drawString(g, getRightCommand().getLabel(), screenWidth - 1, barY + 1 + 0, 24);
         }
      }

   }

   public static final void resetTimer() {
      lastTickTime = System.currentTimeMillis() - 650L;
      frameCounter = 0;
      tickCounter = 0;
      timeAccumulator = 0;
   }

   public static final void loadImages() {
      loadFonts();
      logoImage = loadImage(109, 0);
      backgroundImage = loadImage(108, 0);
   }

   public static final void loadFonts() {
      MenuItem font = new MenuItem(loadImage(106, 0), loadBytes(7, 1));
      titleFont = font;
      accentFont = font;
      focusFont = font;
      dimFont = font;
      hudFont = font;
      focusFont = new MenuItem(loadImage(106, 3), loadBytes(7, 1));
      unloadResource(6, 3);
      accentFont = new MenuItem(loadImage(106, 4), loadBytes(7, 1));
      unloadResource(6, 4);
      dimFont = new MenuItem(loadImage(106, 5), loadBytes(7, 1));
      unloadResource(6, 5);
      unloadResource(7, 1);
      unloadResource(1, 106);
      titleFont = new MenuItem(loadImage(103, 0), loadBytes(7, 2));
      unloadResource(7, 2);
      unloadResource(1, 103);
      titleHeight = titleFont.height;
      cellSize = hudFont.charWidth('4');
      timeWidth = cellSize*3 + hudFont.charWidth(':');
      lineHeight = hudFont.height + 0;
      barHeight = lineHeight + 1;
   }

}
