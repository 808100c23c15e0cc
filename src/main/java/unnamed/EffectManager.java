package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {

	private static final int NUM_UI_SLOTS = 11;
	private static final int REFRESH_INTERVAL = 600;
	private static final int DIAL_ARROW_LENGTH = 8;
	private static final int DIAL_ARROW_COLOR = 16711680;

	private static final int CRAFT_OUTCOME_DELAY_MS = 750;
	private static final int CRAFT_FEEDBACK_MS = 3800;

	private static final int MESSAGE_SLOTS = 2;
	private static final int MESSAGE_DURATION_MS = 5000;
	private static final int START_MESSAGE_DURATION_MS = 3000;
	private static final int MAX_QUEUED_ENTRIES = 50;
	private static final int RECIPE_TYPE_COUNT = 8;
	private static final int RANK_RANGE_OFFSET = 10240;

	public static int dirtyLeft;
	public static int dirtyRight;

	public static int[] queuedTypes = new int[50];
	public static int[] queuedValues = new int[50];
	public static int queuedCount;
	public static int progressScale;

	public static int warningFlashTimer;

	public static int[] shownValues = new int[NUM_UI_SLOTS];
	public static boolean iconVisible = false;

	public static int alertTimer;

	public static boolean timing;
	public static int elapsedMillis;

	public static int craftTimer;
	public static int bonusAccumulator;

	public static int tier;
	public static int tierTimer;
	public static int tierFadeTimer;

	public static boolean warningActive;

	public static StringBuffer textBuffer = new StringBuffer();
	public static int glyphWidths[] = new int[RECIPE_TYPE_COUNT];
	public static int separatorWidth;

	public static int messageTimer;
	public static int[] messageIds = new int[MESSAGE_SLOTS];
	public static int messageCount;

	public static boolean redrawTextPending;
	public static boolean redrawDialPending;
	public static boolean redrawMeterPending;
	public static boolean redrawTimePending;
	public static boolean redrawCountPending;
	public static boolean redrawScorePending;
	public static int meterHeight;

	public static final void drawClock(Graphics g) {
		int y = Screen.height - (Screen.images[9].getHeight() +
				Screen.lineHeight) / 2;

		if (redrawTextPending) {
			textBuffer.setLength(0);
			textBuffer.append(Text.get(151));
			textBuffer.append(shownValues[0]);
			textBuffer.append('/');
			textBuffer.append(Session.lapCount);

			drawFooterClip(g, 99, y - 5, 142, Screen.lineHeight + Math.abs(-5));

			Screen.font.drawString(g, textBuffer.toString(), 170, y + 0 - 5, 17);
			redrawTextPending = false;
		}

		if (shownValues[0] == Session.lapCount && Session.mode > 2) {
			// blinks: visible for two of every three half-second steps
			int t = Race.clock / 500 % 3;
			int iconY = y
					+ (Screen.font.height - Screen.images[8].getHeight() - 5);
			if (t < 2) {
				if (!iconVisible) {
					g.drawImage(Screen.images[8], 226, iconY, 17);
					iconVisible = true;
				}
			} else if (iconVisible) {
				drawFooterClip(g, 226
						- Screen.images[8].getWidth() / 2, iconY, Screen.images[8]
						.getWidth(), Screen.images[8].getHeight());
				iconVisible = false;
			}
		}
	}

	public static final void setDisplayedCount(int count) {
		count = Race.player.lap;
		if (count > Session.lapCount) {
			count = Session.lapCount;
		}
		if (count < 1) {
			count = 1;
		}
		if (count != shownValues[0]) {
			if (count == Session.lapCount && Race.player.lap <= Session.lapCount) {
				showAlertMessage();
			}
			shownValues[0] = count;
			redrawTextPending = true;
		}
	}

	public static final void drawDial(Graphics g) {
		int cy = View.top + View.barHeight + 5 + 25;
		drawFooterClip(g, 29, cy - 8, 16, 16);
		int angle = -260 + 340
				* (Race.player.maxSpeed / 20 * shownValues[1])
				/ Race.player.maxSpeed;
		int arrowLenFix = DIAL_ARROW_LENGTH * FixedMath.cos(angle);
		int arrowLenSin = DIAL_ARROW_LENGTH * FixedMath.sin(angle);
		g.setColor(DIAL_ARROW_COLOR);
		g.drawLine(37 + (arrowLenFix >> 10), cy + (arrowLenSin >> 10), 37, cy);
	}

	public static final void updateDial(int dialDelta) {
		int val = Race.player.speed * 20 / Race.player.maxSpeed;
		if (Race.player.speed != 0) {
			val++;
		}
		if (val > 20) {
			val = 20;
		}
		if (shownValues[1] != val) {
			shownValues[1] = val;
			redrawDialPending = true;
		}
	}

	public static final void drawMeter(Graphics g) {
		int score;
		score = 45
				* shownValues[2] / 15;
		int y = View.top + View.barHeight + 5 + 1 + 45;

		// only the part that changed since the last frame is redrawn
		if (meterHeight > score) {
			drawFooterClip(
					g,
					2,
					y - meterHeight, 23,
					meterHeight - score);
		} else if (score > meterHeight) {
			Screen.drawRegion(g, Screen.images[54], 2, y - score,
					23, score - meterHeight,
					0, 45 - score);
		}

		meterHeight = score;
	}

	public static final void updateMeter(int meterDelta) {
		int val = Boost.charge / 68;
		if (Boost.charge != 0) {
			val++;
		}
		if (val > 15) {
			val = 15;
		}
		if (Boost.charge == 0 && Boost.flashTimer == 0
				|| Race.player.lap == Race.player.lapLimit
				|| Boost.flashTimer != 0 && !Boost.active) {
			val = 0;
		}
		if (Boost.flashTimer != 0
				&& (Boost.flashTimer / 250
						& 0x1) != 0) {
			val = 0;
		}
		if (shownValues[2] != val) {
			shownValues[2] = val;
			redrawMeterPending = true;
		}
	}

	public static final void drawTimer(Graphics g) {
		String text = Text.get(153);
		int labelX = Screen.width - 5;
		int x = Screen.width - 5 - Screen.timeWidth;
		int y = Screen.lineHeight + 5 + 0;
		drawBackgroundClip(g, Screen.width - 5 - Screen.timeWidth, 5 + Screen.lineHeight,
				Screen.timeWidth, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, text, labelX, 5, 24);
		}
		int seconds = Math.max(0, shownValues[3]);
		textBuffer.setLength(0);
		textBuffer.append(seconds / 60);
		textBuffer.append(':');
		textBuffer.append(seconds % 60 / 10);
		textBuffer.append(seconds % 10);
		Screen.font.drawString(g, textBuffer.toString(), x, y, 20);
	}

	public static final void tickTimer(int timerDelta) {
		if (timing) {
			elapsedMillis += timerDelta;
			int val;
			if ((val = Math.min(elapsedMillis / 1000, 599)) != shownValues[3]) {
				shownValues[3] = val;
				redrawTimePending = true;
			}
		}
	}

	public static final void drawCounter(Graphics g) {
		String text = Text.get(152);
		int y = Screen.lineHeight + 5 + 0;
		int clipY = 5 + Screen.lineHeight;
		int w = Screen.charWidth * 3;
		if (Session.mode <= 2) {
			return;
		}
		drawBackgroundClip(g, 5, clipY, w, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, text, 5, 5, 20);
		}
		textBuffer.setLength(0);
		textBuffer.append(shownValues[4]);
		textBuffer.append('/');
		textBuffer.append(4);
		Screen.font.drawString(g, textBuffer.toString(), 5, y, 20);
	}

	// 3: p2 is ahead of p1, 1: p2 is behind, 2: level, 0: not comparable
	public static final int compareRank(Player p1, Player p2) {
		int range_start_1 = p1.minExtent[0] - RANK_RANGE_OFFSET;
		int range_start_2 = p2.minExtent[0] - RANK_RANGE_OFFSET;
		int range_end_1 = p1.maxExtent[0] + RANK_RANGE_OFFSET;
		int range_end_2 = p2.maxExtent[0] + RANK_RANGE_OFFSET;
		int y1 = p2.state;
		int y2_ = p2.progress[0];
		if (y1 == 9) {
			range_start_2 += p2.heldProgress - y2_;
			range_end_2 += p2.heldProgress - y2_;
			y2_ = p2.heldProgress;
		}
		int y2 = p1.state;
		int y1_ = p1.progress[0];
		if (y2 == 9) {
			range_start_1 += p1.heldProgress - y1_;
			range_end_1 += p1.heldProgress - y1_;
			y1_ = p1.heldProgress;
		}
		if (p2.lap > p1.lap) {
			return 3;
		} else if (p2.lap < p1.lap) {
			return 1;
		} else if (range_end_1 >= range_start_2 && range_start_1 <= range_end_2) {
			if (y1_ < y2_) {
				return 3;
			} else if (y1_ == y2_) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public static final void updateThreatCount(int countDelta) {
		int val = 1;
		for (int i = 0; i < 4; i++) {
			if (i != 0) {
				Player p2 = Race.racers[i];
				int result;
				if ((result = compareRank(Race.player, p2)) != p2.standing
						&& p2.lap < p2.lapLimit
						&& (result == 3 || result == 1)) {
					p2.standing = result;
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			if (i != 0
					&& Race.racers[i].standing == 3) {
				val++;
			}
		}
		if (shownValues[4] != val) {
			shownValues[4] = val;
			redrawCountPending = true;
		}
	}

	public static final void drawQueue(Graphics g) {
		int y = View.top + 1;
		int val = -1;
		int recipe = shownValues[5];
		int recipeLengthPoints = 0;
		boolean totalsDrawn = false;
		y += Screen.lineHeight * 2;
		if (queuedCount == 0) {
			if (recipe == 6 || recipe == 7) {
				int tempY = y;
				Screen.font.drawString(g, Text.get("".charAt(recipe)), Screen.centerX, tempY + 0, 17);
				recipeLengthPoints = 0 + queuedValues[0];

				tempY += Screen.lineHeight;
				Screen.font.drawString(g, Integer.toString(recipeLengthPoints), Screen.centerX, tempY + 0, 17);
			}
			return;
		}

		if (recipe != -1) {
			val = y;
			Screen.font.drawString(g, Text.get(
					"".charAt(recipe)),
					Screen.centerX, val + 0, 17);

		} else if (craftTimer > 0 && queuedCount > 0) {
			val = y;
			for (int i = 0; i < queuedCount; i++) {
				if (queuedTypes[i] == 6 || queuedTypes[i] == 7) {
					recipeLengthPoints += queuedValues[i];
				} else {
					recipeLengthPoints += "".charAt(queuedTypes[i]);
				}
			}
			for (int i = 0; i < RECIPE_TYPE_COUNT; i++) {
				typeCounts[i] = 0;
			}
			int iconIndex;
			int maxRecipe;
			for (iconIndex = (maxRecipe = 0); iconIndex < queuedCount; iconIndex++) {
				if (queuedTypes[iconIndex] > maxRecipe) {
					maxRecipe = queuedTypes[iconIndex];
				}
				typeCounts[queuedTypes[iconIndex]]++;
			}

			for (iconIndex = 0; iconIndex < RECIPE_TYPE_COUNT; iconIndex++) {
				int numberWidth = 0;

				textBuffer.setLength(0);
				int row_x = Screen.width - glyphWidths[iconIndex] >> 1;
				if (typeCounts[iconIndex] != 0) {
					if (typeCounts[iconIndex] != 1) {
						textBuffer.append(typeCounts[iconIndex]);
						textBuffer.append("");
						numberWidth = 18;
					}
					textBuffer.append(Text.get("".charAt(iconIndex)));
					if (iconIndex != maxRecipe) {
						textBuffer.append(Text.get(149));
						row_x -= separatorWidth >> 1;
					}
					Screen.font.drawString(g, textBuffer.toString(), row_x
							- numberWidth, val + 0, 20);
					val += Screen.lineHeight;
				}
			}

			if (Race.player.state >= 8) {
				totalsDrawn = true;
				textBuffer.setLength(0);
				textBuffer.append(recipeLengthPoints);
				if (queuedCount > 1) {
					textBuffer.append("");
					textBuffer.append(queuedCount);
				}
				// the total slides up to the top as the timer runs out
				if (craftTimer > 0 && craftTimer < CRAFT_OUTCOME_DELAY_MS) {
					val = View.top
							+ (progressScale * (val - View.top) >> 10);
				} else if (craftTimer <= 0) {
					val = View.top;
				}
				if (recipeLengthPoints > 0) {
					Screen.font.drawString(g, textBuffer.toString(), Screen.centerX, val + 0, 17);
				}
			}
		}
		if (bonusAccumulator != 0 && val != -1 && !totalsDrawn) {
			int secondaryPointsToDraw = bonusAccumulator / 100;
			val += Screen.lineHeight;
			Screen.font.drawString(g, Integer.toString(secondaryPointsToDraw * 10), Screen.centerX, val + 0, 17);
		}
	}

	public static final void updateQueue(int queueDelta) {
		int recipe = Race.player.state;
		if (craftTimer > 0) {
			if ((craftTimer -= queueDelta) <= 0) {
				for (int i = 0; i < queuedCount; i++) {
					int v = queuedTypes[i];
					int recipeLengthPoints = "".charAt(v);
					if (v == 6 || v == 7) {
						recipeLengthPoints = queuedValues[i];
					}
					Session.score += queuedCount
							* recipeLengthPoints
							* Session.multiplier;
					Session.addCount(1);
					Session.typeTotals[v]++;
				}
				Screen.fullRedraw = true;

				clearQueue();
				queuedCount = 0;
				craftTimer = 0;
			} else if (Race.player.lap == Race.player.lapLimit) {
				Race.player.lockTimer = 1000;
			}
			progressScale = 1024;
			if (craftTimer > 0 && craftTimer < CRAFT_OUTCOME_DELAY_MS) {
				progressScale = (craftTimer << 10)
						/ CRAFT_OUTCOME_DELAY_MS;
			}
		}
		if (shownValues[5] != -1) {
			if (Race.player.action == 4) {
				if (recipe != shownValues[5]
						&& queuedCount < MAX_QUEUED_ENTRIES) {
					queuedValues[queuedCount] = 0;
					if (bonusAccumulator > 0) {
						if (shownValues[5] == 6 || shownValues[5] == 7) {
							int secondaryPointsToDraw = bonusAccumulator / 100;
							queuedValues[queuedCount] = secondaryPointsToDraw * 10;
						}
					}
					bonusAccumulator = 0;
					queuedTypes[queuedCount++] = shownValues[5];
				} else {
					if ((shownValues[5] == 6 || shownValues[5] == 7)
							&& queuedCount < MAX_QUEUED_ENTRIES) {
						bonusAccumulator += queueDelta;
						int secondaryPointsToDraw = bonusAccumulator / 100;
						queuedValues[queuedCount] = secondaryPointsToDraw * 10;
					}
				}
				craftTimer = CRAFT_FEEDBACK_MS;
			} else {
				clearQueue();
				queuedCount = 0;
			}
		}
		if (recipe >= 8) {
			recipe = -1;
		}
		if (shownValues[5] != recipe) {
			shownValues[5] = recipe;
		}
	}

	public static final void drawScore(Graphics g) {
		String text = Integer.toString(shownValues[6]);
		int w = Screen.charWidth * 7;
		int x = Screen.centerX + 0 - (w >> 1);
		int y = 5 + Screen.lineHeight;
		String label = Text.get(150);
		int labelX = Screen.centerX;
		int row_x = x + (Screen.charWidth * (7 - text.length()) >> 1);
		int row_y = y + 0;
		drawBackgroundClip(g, x, y, w, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, label, labelX, 5, 17);
		}
		Screen.font.drawString(g, text, row_x, row_y, 20);
	}

	public static final void updateScore(int scoreDelta) {
		int val;
		if ((val = Session.score) != shownValues[6]) {
			if (val != 0) {
				Sound.queueId(131078);
			}
			shownValues[6] = val;
			redrawScorePending = true;
		}
	}

	public static final void drawStatusIcons(Graphics g) {
		int x1 = 5;
		if (alertTimer > 0) {
			Screen.drawFrame(Screen.images[180], 5, View.top, 2
					- alertTimer / 200, 3, true, 20, g);
			x1 = 5 + (Screen.images[180].getWidth() + 5);
		} else if (warningActive) {
			Screen.drawFrame(Screen.images[38], 5, View.top, warningFlashTimer / 200, 3, true, 20, g);
			x1 = 5 + (Screen.images[180].getWidth() + 5);
		}
		if (tierFadeTimer > 0) {
			int frame = tierFadeTimer / 200;
			int val = 181;
			switch (tier) {
				case 3: {
					val = 182;
					break;
				}
				case 4: {
					val = 183;
					break;
				}
				default: {
					break;
				}
			}
			Screen.drawFrame(Screen.images[val], x1, View.top, 2 - frame, 3, true, 20, g);
			return;
		}
		if (tier != 1) {
			int val = 48;
			switch (tier) {
				case 3: {
					val = 49;
					break;
				}
				case 4: {
					val = 50;
					break;
				}
				default: {
					break;
				}
			}
			int val_ = tierTimer / 200;
			Screen.drawFrame(Screen.images[val], x1, View.top, val_, 3, true, 20, g);
		}
	}

	public static final void tickStatusTimers(int tickDelta) {
		if ((warningFlashTimer -= tickDelta) <= 0) {
			warningFlashTimer = 599;
		}
		if ((tierTimer -= tickDelta) <= 0) {
			tierTimer = 0;
			if (tier >= 2 && tier <= 4) {
				tierTimer = 599;
			}
		}
		if (alertTimer > 0) {
			if ((alertTimer -= tickDelta) <= 0) {
				alertTimer = 0;
				warningActive = false;
			}
		}
		if (tierFadeTimer > 0) {
			if ((tierFadeTimer -= tickDelta) <= 0) {
				tierFadeTimer = 0;
				tier = 1;
			}
		}
	}

	public static final void updatePhase(int phaseDelta) {
		if (Race.countdown != shownValues[8]) {
			shownValues[8] = Race.countdown;
		}
	}

	public static final void drawPhaseBanner(Graphics g) {
		int x = 0;
		int w = Screen.lineHeight;
		int unitCount = 3;
		if (Race.countdown == 0) {
			if (App.state != 11) {
				return;
			}
			// the banner slides in, holds, then slides out
			int x_diff = Screen.width;
			if (Race.countdownTimer > 2000) {
				x = x_diff - x_diff * (3000 - Race.countdownTimer) / 1000;
			} else if (Race.countdownTimer <= 1000) {
				x = -(x_diff * (1000 - Race.countdownTimer)) / 1000;
			}
			Screen.fillBand(g, x, Screen.centerY - (w >> 1) - 2, x_diff,
					w + 3, 16776960, 0);
			String text = Text.get(
					"".charAt(Session.mode));
			Screen.font.drawString(g, text, Screen.centerX + x, Screen.centerY - (w >> 1) + 0, 17);

		} else if (Race.countdown > 0 && Race.countdown < 4) {
			int h = Screen.images[6].getHeight() / unitCount;
			for (int i = 0; i < unitCount; i++) {
				Screen.drawFrame(
						i < Race.countdown ? Screen.images[6]
								: Screen.images[5],
						Screen.centerX, View.top + 1 + h
								* i, i, unitCount, true, 17,
						g);
			}
		}
	}

	public static final void tickMessages(int tickDelta) {
		if (messageCount == 0) {
			return;
		}
		if ((messageTimer -= tickDelta) <= 0) {
			messageTimer = 0;
			messageCount = 0;
		}
		if (messageIds[0] == 154) {
			shownValues[9] = 1;
			return;
		}
		if (messageIds[0] == 156) {
			int val = messageTimer / 500;
			int v = val % 2;
			shownValues[9] = 1;
			if (v == 0) {
				shownValues[9] = 0;
			}
		}
	}

	public static final void drawMessages(Graphics g) {
		int h = View.top + 1;
		int w = Screen.lineHeight;
		int x = Screen.centerX;
		if (messageCount == 0 || shownValues[9] == 0) {
			return;
		}
		for (int i = 0; i < messageCount; i++) {
			String text = Text.get(messageIds[i]);
			Screen.font.drawString(g, text, x, h + 0, 17);
			h += w;
		}
	}

	public static final void reset() {
		for (int i = 0; i < 11; i++) {
			shownValues[i] = -1;
		}

		iconVisible = false;
		shownValues[4] = 1;
		for (int i = 0; i < 4; i++) {
			Race.racers[i].standing = 1;
		}
		timing = false;
		elapsedMillis = 0;
		craftTimer = 0;
		bonusAccumulator = 0;
		tier = 1;
		warningActive = false;
		alertTimer = 0;
		queuedCount = 0;
		messageTimer = 0;
		messageCount = 0;
		for (int i = 0; i < 2; i++) {
			messageIds[i] = -1;
		}
		for (int i = 0; i < RECIPE_TYPE_COUNT; i++) {
			if ("".charAt(i) != '\uffff') {
				glyphWidths[i] = Screen.font.stringWidth(Text.get(
						"".charAt(i)));
			}
		}
		separatorWidth = Screen.font.stringWidth(Text.get(149));
	}

	public static final void clearQueue() {
		bonusAccumulator = 0;
		for (int i = 0; i < MAX_QUEUED_ENTRIES; i++) {
			queuedValues[i] = 0;
		}
	}

	public static final void showAlertMessage() {
		if (Session.mode > 2) {
			messageTimer = MESSAGE_DURATION_MS;
			messageCount = 1;
			messageIds[0] = 156;
		}
	}

	public static final void showStartMessages() {
		if (messageCount == 0) {
			messageCount = 2;
			messageTimer = START_MESSAGE_DURATION_MS;
			messageIds[0] = 154;
			messageIds[1] = 155;
		}
	}

	public static final void drawBackgroundClip(Graphics g, int x, int y, int width,
			int height) {
		g.setClip(x, y, width, height);
		g.drawImage(Screen.images[4], 0, 0, 20);
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public static final void drawFooterClip(Graphics g, int x, int y, int width,
			int height) {
		g.setClip(x, y, width, height);
		g.drawImage(Screen.images[9], 0, Screen.height, 36);
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public static final void render(Graphics g) {
		if (Screen.fullRedraw) {
			iconVisible = false;
			redrawTextPending = true;
			redrawDialPending = true;
			redrawMeterPending = true;
			redrawTimePending = true;
			redrawCountPending = true;
			redrawScorePending = true;
			g.drawImage(Screen.images[4], 0, 0, 20);
			g.drawImage(Screen.images[9], 0, Screen.height, 36);
			dirtyLeft = (dirtyRight = meterHeight = 0);
		}
		drawClock(g);

		if (redrawDialPending) {
			drawDial(g);
			redrawDialPending = false;
		}
		if (redrawMeterPending) {
			drawMeter(g);
			redrawMeterPending = false;
		}

		if (redrawScorePending) {
			drawScore(g);
			redrawScorePending = false;
		}

		if (redrawTimePending) {
			drawTimer(g);
			redrawTimePending = false;
		}
		if (redrawCountPending) {
			drawCounter(g);
			redrawCountPending = false;
		}

		drawPlayerMarkers(g);
	}

	public static final void drawWarningIcon(Graphics g) {
		if (shownValues[2] == 0 || Session.mode >= 5) {
			return;
		}
		if (Boost.flashTimer != 0 || Boost.active) {
			return;
		}
		g.drawImage(
				Screen.images[7], 5, View.top
						+ View.barHeight
						- 1, 36);
	}

	public static final void tick(int tickDelta) {
		if (Race.player.isOut()) {
			return;
		}
		setDisplayedCount(tickDelta);
		updateDial(tickDelta);
		updateMeter(tickDelta);
		tickTimer(tickDelta);
		updateThreatCount(tickDelta);
		updateQueue(tickDelta);
		updateScore(tickDelta);
		tickStatusTimers(tickDelta);
		updatePhase(tickDelta);
		tickMessages(tickDelta);
	}

	public static final void setWarningActive(boolean isActive) {
		if (warningActive != isActive) {
			if (!isActive) {
				// the warning stays until alertTimer runs out
				alertTimer = OVERTIME_ALERT_REPEAT_MS;
			} else {
				Sound.queueId(131079);
				warningActive = isActive;
			}
		}
	}

	public static final void setTier(int targetTier) {
		if (tier != targetTier) {
			if (targetTier == 1) {
				tierFadeTimer = REFRESH_INTERVAL;
			} else {
				tier = targetTier;
			}
		}
	}

	public static final void resetTier() {
		if (tier != 1 || warningActive) {
			tier = 1;
			tierFadeTimer = 0;
			if (warningActive) {
				alertTimer = OVERTIME_ALERT_REPEAT_MS;
			} else {
				warningActive = false;
			}
		}
	}

	public static int[] typeCounts = new int[8];
	private static final int OVERTIME_ALERT_REPEAT_MS = 599;

	public static final void drawPlayerMarkers(Graphics g) {
		int i = 0;
		int y = Screen.height - Screen.images[9].getHeight();
		y += 6;
		y -= 2;
		int mapWidth = 142;

		// clear the area covered by last frame's markers
		if (dirtyLeft < dirtyRight) {
			drawFooterClip(g, dirtyLeft, y, dirtyRight - dirtyLeft, 5);
		}

		dirtyLeft = 226;
		dirtyRight = 84;

		for (i = 3; i >= 0; i--) {
			int x;
			Player p = Race.racers[i];
			int s = p.state;
			if (!p.isOut()
					&& (Session.mode > 2 || i == 0)) {
				x = p.heldProgress;
				if (s != 9) {
					x = p.progress[0];
				}
				if ((x = (x >> 10) - 32) < 0) {
					x += View.trackLength;
				}
				x = 84 + (x * mapWidth / View.trackLength
						+ 23) % mapWidth - 2;
				g.drawImage(Screen.images[i == 0 ? 51 : 52], x, y, 0);

				dirtyLeft = Math.min(dirtyLeft, x);
				dirtyRight = Math.max(dirtyRight, x + 5);
			}
		}
	}

}
