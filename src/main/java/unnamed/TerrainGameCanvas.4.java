package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TerrainGameCanvas extends Canvas implements Runnable {
	public static boolean active = false;
	public static int screenWidth, screenHeight, centerY, centerX, clipOffsetX, clipOffsetY;
	public static int headerHeight, contentTop, animTick;
	public static long lastTime;
	public static boolean needsRedraw, cursorChanged;
	public static int dirtyMask;
	public static int pageIndex;
	
	public static int gameState = 0;
	public static Command okCommand2, backCommand2;
	
	public static int cellSize, lineHeight, cursor2;
	public static MenuItem hudFont, fontSmall, dimFont, focusFont, fontTiny;
	
	public static StringBuffer textBuffer = new StringBuffer();
	public static boolean textPending = false;
	
	public static Image[] images = new Image[184];
	
	public static Image logoImage;
	public static Image backgroundImage;
	
	public static final byte[] keyData;
	
	public static final String[] labels;
	
	public static int leftX, topY, cameraX, cameraY;
	public static int viewWidth, viewHeight, trackLength;
	public static int[] stackCounts;
	public static int[] stackSizes;
	public static int[][] objectTable;
	public static int[] colors;
	public static int[][] spriteRows;
	public static int adTimer, adState, cameraMode, screenState;
	public static boolean boostAllowed;
	public static int cooldown;
	public static int currentLevel;
	public static int[] tileIds;
	public static int score, scoreMultiplier;
	public static boolean statusFlag;
	public static int elapsedMillis, chainTimer, chainLength;
	public static int[] chainTypes, iconIds;
	public static int hintId, comboCount;
	public static int[] chainValues;
	public static int chainScale, messageTimer;
	public static int[] messageIds;
	public static int messageCount, bonusType, bonusTimer, bonusFlashTimer;
	public static boolean powerUpActive;
	public static int bonusPhase, bonusDuration;
	public static int[] counterIds;
	public static boolean blinkVisible, bannerDrawn, speedometerDirty, fuelBarDirty;
	public static boolean timerDirty, rankDirty, scoreDirty;
	public static int markerMinX, markerMaxX, hudCounter;
	public static Image bannerImage;
	public static int bannerBounce, bannerSlide;
	public static int animFrame2, animFrames, bannerDelay;
	public static Kart player;
	public static Kart[] actors;
	public static int[][] entityTable;
	public static int pathCount;
	public static int[][] activeEntities;
	public static int activeCount;
	public static int[] slotCounts;
	public static boolean nearWrapEdge;
	public static int[] ids2;
	public static int countdownStep, animTimer, hudGapA, hudGapB;
	
	public static final void updateChain(int diff) {
		int num2 = player.mode;
		if (chainTimer > 0) {
			chainTimer -= diff;
			if (chainTimer <= 0) {
				for (int i2 = 0; i2 < chainLength; i2++) {
					int num3 = chainTypes[i2];
					int num4 = "".charAt(num3);
					if (num3 == 6 || num3 == 7) {
						num4 = chainValues[i2];
					}
					score += chainLength * num4 * scoreMultiplier;
					setState(1);
					tileIds[num3]++;
				}
				clearChain();
				chainLength = 0;
				chainTimer = 0;
			} else if (player.stepCount == player.stepTarget) {
				player.cooldown = 1000;
			}
			chainScale = 1024;
			if (chainTimer > 0 && chainTimer < 750) {
				chainScale = (chainTimer << 10) / 750;
			}
		}
		if (counterIds[5] != -1) {
			if (player.state == 4) {
				if (num2 != counterIds[5] && chainLength < 50) {
					chainValues[chainLength] = 0;
					if (comboCount > 0 && (counterIds[5] == 6 || counterIds[5] == 7)) {
						int num5 = comboCount / 100;
						chainValues[chainLength] = num5 * 10;
					}
					comboCount = 0;
					chainTypes[chainLength++] = counterIds[5];
				} else if (counterIds[5] == 6 || counterIds[5] == 7) {
					comboCount += diff;
					int num6 = comboCount / 100;
					chainValues[chainLength] = num6 * 10;
				}
				chainTimer = 3800;
			} else {
				clearChain();
				chainLength = 0;
			}
		}
		if (num2 >= 8) {
			num2 = -1;
		}
		if (counterIds[5] != num2) {
			counterIds[5] = num2;
		}
	}
	
	public static final void drawCounter(Graphics graphics) {
		String str = Integer.toString(counterIds[6]);
		int num2 = cellSize * 7;
		int num3 = centerX + 0 - (num2 >> 1);
		int num4 = 5 + lineHeight;
		String str2 = getString(148);
		int xOffset = centerX;
		int yOffset = 0;
		int xOffset2 = (cellSize * (7 - str.length()) >> 1) + num3;
		int yOffset2 = 0 + num4;
		drawTopBar(graphics, num3, num4, num2, lineHeight);
		if (needsRedraw) {
			hudFont.drawString(graphics, str2, xOffset, yOffset + 5, 17);
		}
		hudFont.drawString(graphics, str, xOffset2, yOffset2, 20);
	}
	
	public static final void syncCounter(int diff) {
		int num3;
		if ((num3 = score) != counterIds[6]) {
			if (num3 != 0) {
				playSound(131079);
			}
			counterIds[6] = num3;
			scoreDirty = true;
		}
	}
	
	public static final void drawBonusIcon(Graphics graphics) {
		int xOffset = 5;
		if (bonusDuration > 0) {
			int frame = 0;
			int num2 = 2 - bonusDuration / 200;
			drawAlignedImage(images[180], 5, topY, num2, 3, true, 20, graphics);
			xOffset = 5 + (images[180].getWidth() + 5);
		} else if (powerUpActive) {
			int frame = 0;
			int num4 = bonusPhase / 200;
			drawAlignedImage(images[38], 5, topY, num4, 3, true, 20, graphics);
			xOffset = 5 + (images[180].getWidth() + 5);
		}
		if (bonusFlashTimer > 0) {
			int num5 = bonusFlashTimer / 200;
			int num6 = 181;
			switch (bonusType) {
			case 3:
				num6 = 182;
				break;
			case 4:
				num6 = 183;
				break;
			}
			drawAlignedImage(images[num6], xOffset, topY, 2 - num5, 3, true, 20, graphics);
		} else if (bonusType != 1) {
			int num7 = 48;
			switch (bonusType) {
			case 3:
				num7 = 49;
				break;
			case 4:
				num7 = 50;
				break;
			}
			int num8 = bonusTimer / 200;
			drawAlignedImage(images[num7], xOffset, topY, num8, 3, true, 20, graphics);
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
	
	public static final void syncSlot8(int diff) {
		if (countdownStep != counterIds[8]) {
			counterIds[8] = countdownStep;
		}
	}
	
	public static final void drawAnimBar(Graphics graphics) {
		if (countdownStep == 0) {
			if (screenState == 11) {
				int num2 = 0;
				if (animTimer > 2000) {
					num2 = screenWidth - screenWidth * (3000 - animTimer) / 1000;
				} else if (animTimer <= 1000) {
					num2 = -(screenWidth * (1000 - animTimer)) / 1000;
				}
				drawBox(graphics, num2, centerY - (lineHeight >> 1) - 2, screenWidth, lineHeight + 3, 16776960, 0);
				hudFont.drawString(graphics, getString("".charAt(currentLevel)), centerX + num2, centerY - (lineHeight >> 1) + 0, 17);
			}
		} else if (countdownStep > 0 && countdownStep < 4) {
			int num3 = images[6].getHeight() / 3;
			for (int i2 = 0; i2 < 3; i2++) {
				drawAlignedImage(i2 < countdownStep ? images[6] : images[5], centerX, topY + 1 + num3 * i2, i2, 3, true, 17, graphics);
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
			counterIds[9] = 1;
			return;
		}
		if (messageIds[0] == 154) {
			int num2;
			int num3 = (num2 = messageTimer / 500) % 2;
			counterIds[9] = 1;
			if (num3 == 0) {
				counterIds[9] = 0;
			}
		}
	}
	
	public static final void drawMessages(Graphics graphics) {
		int num2 = topY + 1;
		if (messageCount == 0 || counterIds[9] == 0) {
			return;
		}
		for (int i2 = 0; i2 < messageCount; i2++) {
			hudFont.drawString(graphics, getString(messageIds[i2]), centerX, num2 + 0, 17);
			num2 += lineHeight;
		}
	}
	
	public static final void resetState() {
		for (int i2 = 0; i2 < 11; i2++) {
			counterIds[i2] = -1;
		}
		blinkVisible = false;
		counterIds[4] = 1;
		for (int i3 = 0; i3 < 4; i3++) {
			actors[i3].reserved = 1;
		}
		statusFlag = false;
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
			if ("".charAt(i5) != 65535) {
				iconIds[i5] = hudFont.stringWidth(getString("".charAt(i5)));
			}
		}
		hintId = hudFont.stringWidth(getString(147));
	}
	
	public static final void drawTopBar(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(xOffset, yOffset, width, height);
		graphics.drawImage(images[4], 0, 0, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	
	public static final void drawBottomBar(Graphics graphics, int xOffset, int yOffset, int width, int height) {
		graphics.setClip(xOffset, yOffset, width, height);
		graphics.drawImage(images[9], 0, screenHeight, 36);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	
	public static final void paintFrame(Graphics graphics) {
		if (needsRedraw) {
			blinkVisible = false;
			bannerDrawn = true;
			speedometerDirty = true;
			fuelBarDirty = true;
			timerDirty = true;
			rankDirty = true;
			scoreDirty = true;
			graphics.drawImage(images[4], 0, 0, 20);
			graphics.drawImage(images[9], 0, screenHeight, 36);
			markerMinX = 0;
			markerMaxX = 0;
			hudCounter = 0;
		}
		drawLevelCounter(graphics);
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
			drawCounter(graphics);
			scoreDirty = false;
		}
		drawUnits(graphics);
	}
	
	public static final void drawHint(Graphics graphics) {
		if (counterIds[2] != 0 && currentLevel < 5 && cooldown == 0 && !boostAllowed) {
			graphics.drawImage(images[7], 5, topY + viewHeight - 1, 36);
		}
	}
	
	public static final void updateAll(int diff) {
		if (player.isInactive()) {
			return;
		}
		updateProgress(diff);
		updateSpeed(diff);
		updateFuel(diff);
		updateTimer(diff);
		updateRescuedCount(diff);
		updateChain(diff);
		syncCounter(diff);
		updateBonusTimers(diff);
		syncSlot8(diff);
		updateMessage(diff);
	}
	
	public static final void setMenuOpen(boolean flag) {
		if (powerUpActive != flag) {
			if (!flag) {
				int num3 = 0;
				bonusDuration = 599;
			} else {
				playSound(131080);
				powerUpActive = flag;
			}
		}
	}
	
	public static final void setBonusType(int type) {
		if (bonusType != type) {
			if (type != 1) {
				bonusType = type;
			} else {
				bonusFlashTimer = 600;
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
	
	public static final void startWarning() {
		if (currentLevel > 2) {
			messageCount = 1;
			messageTimer = 5000;
			messageIds[0] = 154;
		}
	}
	
	public static final void startIntro() {
		if (messageCount == 0) {
			messageCount = 2;
			messageTimer = 3000;
			messageIds[0] = 152;
			messageIds[1] = 153;
		}
	}
	
	public static final void drawUnits(Graphics graphics) {
		int num2 = 0;
		int num3 = screenHeight - images[9].getHeight() + 4 - 2;
		// Erase the markers drawn in the previous frame
		if (markerMinX < markerMaxX) {
			drawBottomBar(graphics, markerMinX, num3, markerMaxX - markerMinX, 5);
		}
		markerMinX = 159;
		markerMaxX = 65;
		for (int i2 = 3; i2 >= 0; i2--) {
			Kart kart2;
			int num4 = (kart2 = actors[i2]).mode;
			if (kart2.isInactive()) {
				continue;
			}
			if (currentLevel <= 2 && i2 != 0) {
				continue;
			}
			int num5 = kart2.pickupX;
			if (num4 != 9) {
				num5 = kart2.position[0];
			}
			int num6;
			if ((num6 = (num5 >> 10) - 32) < 0) {
				num6 += trackLength;
			}
			int num7 = 65 + (num6 * 94 / trackLength + 14) % 94;
			graphics.drawImage(images[i2 == 0 ? 51 : 52], num7 - 2, num3, 0);
			markerMinX = Math.min(markerMinX, num7 - 2);
			markerMaxX = Math.max(markerMaxX, num7 - 2 + 5);
		}
	}
	
	public static final void initSplash() {
		bannerImage = loadImage(2, 0);
		animFrame2 = 0;
		animFrames = 0;
		bannerDelay = 2;
		bannerBounce = screenHeight - bannerImage.getHeight() >> 1;
		bannerSlide = screenWidth + bannerImage.getWidth() >> 1;
	}
	
	public static final void releaseSplash() {
		bannerImage = null;
	}
	
	public static final void setSplashMax(int max) {
		animFrames = max;
	}
	
	public static final void advanceSplash(int diff) {
		if (bannerDelay > 0) {
			bannerDelay--;
			return;
		}
		animFrame2 += diff;
		if (animFrame2 > animFrames) {
			animFrame2 = animFrames;
		}
	}
	
	public static final void drawSplash(Graphics graphics) {
		int width = bannerImage.getWidth();
		int height = bannerImage.getHeight();
		int xOffset = screenWidth - bannerSlide;
		int yOffset = screenHeight - height >> 1;
		if (animFrame2 > 2250) {
			graphics.drawImage(bannerImage, xOffset, yOffset, 20);
			return;
		}
		if (animFrame2 > 1500) {
			int width2 = 0;
			if (animFrame2 > 2000) {
				width2 = 132;
			} else if (animFrame2 > 1750) {
				width2 = 79;
			} else {
				width2 = 59;
			}
			drawClippedImage(graphics, bannerImage, xOffset, yOffset, width2, height, 0, 0);
			addRect(xOffset, yOffset, width2, height);
			return;
		}
		// Bouncing slide-in of the first frame
		int num2 = animFrame2 % 500 - 250;
		int num3 = bannerBounce - bannerBounce * (num2 * num2) / 62500;
		int num4 = yOffset - num3;
		int num5 = xOffset + bannerSlide * (1500 - animFrame2) / 1500;
		drawClippedImage(graphics, bannerImage, num5, num4, 59, height, 0, 0);
		addRect(num5, num4, 59, height);
	}
	
	public static final boolean overlaps(int[] unit1, int[] unit2, int[] unit3, int[] unit4) {
		if (unit1[0] <= unit4[0] && unit3[0] <= unit2[0] && unit1[1] <= unit4[1] && unit3[1] <= unit2[1]) {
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
			unit[14] = images[35].getWidth();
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
			unit[14] = images[38].getWidth();
			unit[15] = images[38].getHeight() / 3;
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
			unit[14] = images[36].getWidth();
			unit[0] = 3;
			unit[4] = 359;
			unit[5] = 0;
			break;
		case 11:
			unit[17] |= 2;
			unit[17] |= 4;
			unit[8] = 0;
			unit[6] = 0;
			unit[14] = images[48].getWidth();
			unit[15] = images[48].getHeight() / 3;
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
		int num2 = cameraX;
		int num3 = 0;
		int num4 = 0;
		int num5 = 0;
		int num6 = trackLength;
		int num7 = 0;
		int num8 = 0;
		int num9 = cameraX;
		int num10 = 0;
		int num11 = num6;
		int num12 = 0 + viewWidth;
		int num13 = 0;
		int num14 = 0;
		int num15 = 0;
		int num16 = 0;
		int num17 = 0;
		if (num2 > num6) {
			num2 = num2 - num6 + 0;
		}
		boolean flag2;
		if ((num9 >= 0 && num9 <= num12) || (num9 >= num11 - viewWidth)) {
			flag2 = true;
		} else {
			flag2 = false;
		}
		if (flag2 != nearWrapEdge) {
			num4 = 1;
			nearWrapEdge = flag2;
		}
		int num18 = num2 + (viewWidth >> 1);
		int num19 = cameraY + (viewHeight >> 1);
		for (int i20 = 0; i20 < 4; i20++) {
			int num21 = slotCounts[i20];
			if (i20 == 0) {
				slotCounts[i20] = cameraY * ids2[0] / hudGapA;
				slotCounts[i20] += cameraX / hudGapA;
			} else {
				Kart kart3;
				int num22 = (kart3 = actors[i20]).position[0] >> 10;
				int num23 = kart3.position[1] >> 10;
				slotCounts[i20] = num22 * ids2[0] / hudGapA;
				slotCounts[i20] += num23 / hudGapA;
			}
			if (slotCounts[i20] != num21) {
				num4 = 1;
			}
		}
		if (num4 != 0) {
			for (int i24 = 0; i24 < activeCount; i24++) {
				int[] table2;
				(table2 = activeEntities[i24])[17] &= -2;
			}
			activeCount = 0;
			for (int i25 = 0; i25 < pathCount; i25++) {
				int[] table3 = entityTable[i25];
				for (int i26 = 0; i26 < 4; i26++) {
					if (i26 == 0) {
						num5 = Math.abs((table3[11] >> 10) - num18);
						num6 = Math.abs((table3[12] >> 10) - num19);
					} else {
						Kart kart4;
						num5 = Math.abs(table3[11] - (kart4 = actors[i26]).position[0] >> 10);
						num6 = Math.abs(table3[12] - kart4.position[1] >> 10);
					}
					if (num5 > trackLength >> 1) {
						num5 = trackLength - num5;
					}
					if (table3[10] != 1 && num5 <= hudGapB && num6 <= hudGapB && (table3[10] != 8 || table3[7] != -1 || table3[9] == 0) && (table3[10] != 11 || table3[6] != -1 || table3[8] == 0)) {
						table3[17] |= 1;
						activeEntities[activeCount++] = table3;
						break;
					}
				}
			}
		}
	}
}
