/*
 * Keeps a race heads-up display up to date and paints it. The update step reads race, boost and
 * score state into numbered cachedValues slots and raises a dirty flag only when a slot changes.
 * paint then redraws only the dirty parts: it first restores the background or footer image under
 * a clip, then draws text or images over it. reset fills the cache with -1 so the first real
 * values count as changes, and every timer counts down in milliseconds by the delta passed to
 * update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hud {
	public static boolean timing;
	public static int elapsedMs, stackTimer, stackSize;
	/**
	 * stackTypes and stackValues are parallel arrays holding up to 50 entries; stackSize is how
	 * many are filled.
	 */
	public static int[] stackTypes = new int[50], symbolWidths = new int[8];
	public static int separatorWidth, pendingValue;
	public static int[] stackValues = new int[50];
	public static int stackScale, popupTimer;
	public static int[] popupIds = new int[2];
	public static int popupCount, mode, gaugeTimer, modeEndTimer;
	public static boolean warningActive;
	public static int warningTimer, alertTimer;
	/**
	 * Slots: 0 lap, 1 gauge level 0..20, 2 bar level 0..15, 3 clock seconds, 4 rank, 5 player
	 * action or -1 for none, 6 score, 8 countdown, 9 popup visibility.
	 */
	public static int[] cachedValues = new int[11];
	public static boolean blinkOn = false;
	public static boolean lapDirty, gaugeDirty, barDirty, clockDirty,
			rankDirty, scoreDirty;
	/**
	 * clipLeft..clipRight is the horizontal span of the markers drawn last frame. barHeight is the
	 * bar height in pixels now on screen.
	 */
	public static int clipLeft, clipRight, barHeight;
	public static StringBuffer textBuffer = new StringBuffer();
	public static int[] typeCounts = new int[8];

	public static final void drawLapCounter(Graphics g) {
		// Centres one text line vertically inside the footer image.
		int iconY = Defs.screenHeight
				- (Defs.images[9].getHeight() + Defs.lineHeight) / 2, timeY;
		if (lapDirty) {
			textBuffer.setLength(0);
			textBuffer.append(Texts.get(149));
			textBuffer.append(cachedValues[0]);
			textBuffer.append('/');
			textBuffer.append(GameState.lapCount);
			drawFooterClip(g, 65, iconY, 94, Defs.lineHeight);
			Defs.font.drawString(g, textBuffer.toString(), 112, iconY,
					Graphics.TOP | Graphics.HCENTER);
			lapDirty = false;
		}
		// On the final lap in modes above 2, image 8 blinks with a 1500 ms cycle: phases 0 and 1
		// show it and phase 2 hides it (clock 1200 gives 1200/500%3 = 2, so hidden). blinkOn
		// limits drawing and erasing to the moments the phase flips.
		if (cachedValues[0] == GameState.lapCount && GameState.gameMode > 2) {
			int phase = Race.clock / 500 % 3;
			timeY = iconY
					+ (Defs.font.height - Defs.images[8].getHeight());
			if (phase < 2) {
				if (!blinkOn) {
					g.drawImage(Defs.images[8], 159, timeY,
							Graphics.TOP | Graphics.HCENTER);
					blinkOn = true;
				}
			} else {
				if (blinkOn) {
					drawFooterClip(g, 159 - Defs.images[8].getWidth() / 2,
							timeY, Defs.images[8].getWidth(),
							Defs.images[8].getHeight());
					blinkOn = false;
				}
			}
		}
	}

	public static final void updateLapCounter(int delta) {
		int lap, rawLap;
		rawLap = lap = Race.player.lap;

		// Clamps the lap to 1..lapCount. The rawLap test starts the popup only on truly entering
		// the last lap: with lapCount 3, a raw lap of 3 triggers it, but a raw lap of 4 clamped to
		// 3 does not.
		if (lap > GameState.lapCount)
			lap = GameState.lapCount;
		if (lap < 1)
			lap = 1;
		if (lap != cachedValues[0]) {
			if (lap == GameState.lapCount && rawLap <= GameState.lapCount)
				startPopup();
			cachedValues[0] = lap;
			lapDirty = true;
		}
	}

	public static final void drawGauge(Graphics g) {
		int gaugeY = View.top + View.height + 5 + 16, mapped;
		// Erases the 16x16 box centred on the needle pivot at (25, gaugeY).
		drawFooterClip(g, 17, gaugeY - 8, 16, 16);
		// Sweeps the angle from -260 at level 0 up to 80 at level 20. For example, maxSpeed 200 at
		// level 20 gives 340*200/200 = 340, and -260 + 340 = 80.
		mapped = -260
				+ 340
				* (Race.player.maxSpeed / 20 * cachedValues[1])
				/ Race.player.maxSpeed;
		g.setColor(0xFF0000);
		// The Trig results are shifted right by 10, so they are used as 1024-scaled values for a
		// needle 8 pixels long.
		g.drawLine(25 + (8 * Trig.cos(mapped) >> 10),
				gaugeY + (8 * Trig.sin(mapped) >> 10),
				25, gaugeY);
	}

	public static final void updateGauge(int delta) {
		// Scales speed to 0..20, and any nonzero speed shows at least 1: half of maxSpeed gives 10
		// + 1 = 11.
		int gaugeVal = Race.player.speed * 20 / Race.player.maxSpeed;
		if (Race.player.speed != 0)
			gaugeVal++;
		if (gaugeVal > 20)
			gaugeVal = 20;
		if (cachedValues[1] != gaugeVal) {
			cachedValues[1] = gaugeVal;
			gaugeDirty = true;
		}
	}

	public static final void drawProgressBar(Graphics g) {
		// Two pixels per level, so at most 30 pixels.
		int hh = 30 * (cachedValues[2]) / 15;
		int bh = View.top + View.height + 5 + 1 + 30;
		// Redraws only the strip that changed: a shrinking bar restores the footer over the rows
		// it left, and a growing bar draws only the newly covered rows from image 54.
		if (barHeight > hh) {
			drawFooterClip(g, 2, bh - barHeight, 15, barHeight - hh);
		} else if (hh > barHeight) {
			Defs.drawRegion(g, Defs.images[54], 2, bh - hh, 15, hh - barHeight, 0,
					30 - hh);
		}
		barHeight = hh;
	}

	public static final void updateProgressBar(int delta) {
		// Each 68 units of charge is one level, plus one for any remainder, capped at 15. A charge
		// of 700 gives 10 + 1 = 11.
		int level = Boost.charge / 68;
		if (Boost.charge != 0)
			level++;
		if (level > 15)
			level = 15;
		// The bar is emptied when there is no charge and no flash, on the final lap, or while
		// flashing but inactive.
		if ((Boost.charge == 0 && Boost.flashTimer == 0)
				|| Race.player.lap == Race.player.finalLap
				|| (Boost.flashTimer != 0 && !Boost.active))
			level = 0;
		// While flashing, every other 250 ms window forces 0, which makes the bar blink.
		if (Boost.flashTimer != 0 && (Boost.flashTimer / 250 & 1) != 0)
			level = 0;
		if (cachedValues[2] != level) {
			cachedValues[2] = level;
			barDirty = true;
		}
	}

	public static final void drawClock(Graphics g) {
		String text = Texts.get(151);
		int labelX = Defs.screenWidth - 5;
		int textX = Defs.screenWidth - 5 - Defs.clockWidth;
		int textY = Defs.lineHeight + 5;
		drawBackgroundClip(g, Defs.screenWidth - 5
				- Defs.clockWidth, 5
				+ Defs.lineHeight, Defs.clockWidth, Defs.lineHeight);
		if (Defs.fullRedraw)
			Defs.font.drawString(g, text, labelX, 5,
					Graphics.TOP | Graphics.RIGHT);
		// Formats as m:ss, so 125 becomes "2:05". tickClock caps the value at 599, shown as 9:59.
		int seconds = Math.max(0, cachedValues[3]);
		textBuffer.setLength(0);
		textBuffer.append(seconds / 60);
		textBuffer.append(':');
		textBuffer.append((seconds % 60) / 10);
		textBuffer.append(seconds % 10);
		Defs.font.drawString(g, textBuffer.toString(), textX, textY,
				Graphics.TOP | Graphics.LEFT);
	}

	public static final void tickClock(int delta) {
		if (timing) {
			elapsedMs += delta;
			// Only runs while timing is set; elapsedMs keeps growing, but the shown seconds stop
			// at 599.
			int sec = Math.min(elapsedMs / 1000, 599);
			if (sec != cachedValues[3]) {
				cachedValues[3] = sec;
				clockDirty = true;
			}
		}
	}

	public static final void drawRankCounter(Graphics g) {
		String text = Texts.get(150);
		int textX = 5, textY1, textY2;
		textY1 = textY2 = 5 + Defs.lineHeight;
		// Modes up to 2 show no rank, so nothing is erased or drawn.
		if (GameState.gameMode <= 2)
			return;
		drawBackgroundClip(g, 5, textY1, Defs.digitWidth * 3,
				Defs.lineHeight);
		if (Defs.fullRedraw)
			Defs.font.drawString(g, text, 5, 5,
					Graphics.TOP | Graphics.LEFT);
		textBuffer.setLength(0);
		textBuffer.append(cachedValues[4]);
		textBuffer.append('/');
		textBuffer.append(4);
		Defs.font.drawString(g, textBuffer.toString(), textX, textY2,
				Graphics.TOP | Graphics.LEFT);
	}

	// 3: the second racer is ahead, 1: the first is ahead, 2: level,
	// 0: same lap but too far apart to compare
	public static final int compareRank(Entity e1, Entity e2) {
		int start1 = e1.minExtent[0], start2 = e2.minExtent[0], end1 = e1.maxExtent[0], end2 = e2.maxExtent[0], position2 = e2.position[0], position1 = e1.position[0];
		// Widens both extents by 10240 on each side, so racers that are close but not overlapping
		// still compare.
		start1 -= 10240;
		start2 -= 10240;
		end1 += 10240;
		end2 += 10240;
		// A racer in action 9 is judged at its lockedPosition, and its extent is moved by the same
		// offset.
		if (e2.action == 9) {
			start2 += e2.lockedPosition - position2;
			end2 += e2.lockedPosition - position2;
			position2 = e2.lockedPosition;
		}
		if (e1.action == 9) {
			start1 += e1.lockedPosition - position1;
			end1 += e1.lockedPosition - position1;
			position1 = e1.lockedPosition;
		}
		// Laps decide first; positions are compared only on the same lap, and only if the widened
		// extents overlap.
		if (e2.lap > e1.lap)
			return 3;
		if (e2.lap < e1.lap)
			return 1;
		if (end1 < start2 || start1 > end2)
			return 0;
		if (position1 < position2)
			return 3;
		if (position1 == position2)
			return 2;
		return 1;
	}

	public static final void updateRank(int delta) {
		int count = 1;
		for (int index = 0; index < 4; index++) {
			// Index 0 is the player, who is not ranked against itself.
			if (index == 0)
				continue;
			Entity racer = Race.racers[index];
			int rank;
			// A racer's stored state changes only on a decisive result of 3 or 1, and only while
			// it has laps left. Level or out-of-range results keep its previous state.
			if ((rank = compareRank(Race.player, racer)) == racer.rankState
					|| racer.lap >= racer.finalLap
					|| (rank != 3 && rank != 1))
				continue;
			racer.rankState = rank;
		}
		// The rank is 1 plus the number of racers marked ahead; two such racers give rank 3.
		for (int index = 0; index < 4; index++) {
			if (index != 0 && Race.racers[index].rankState == 3)
				count++;
		}
		if (cachedValues[4] != count) {
			cachedValues[4] = count;
			rankDirty = true;
		}
	}

	public static final void drawStackedItems(Graphics g) {
		int startY = View.top + 1 + Defs.lineHeight * 2, drawY = -1, total = 0, maxType = 0, summaryShown = 0;
		// With an empty stack, only action types 6 and 7 show, with the value accumulated in
		// stackValues[0].
		if (stackSize == 0) {
			if (cachedValues[5] == 6
					|| cachedValues[5] == 7) {
				drawY = startY;
				Defs.font.drawString(g,
						Texts.get("".charAt(cachedValues[5])),
						Defs.centerX, drawY, Graphics.TOP
								| Graphics.HCENTER);
				total += stackValues[0];
				drawY += Defs.lineHeight;
				Defs.font.drawString(g, Integer.toString(total), Defs.centerX,
						drawY, Graphics.TOP | Graphics.HCENTER);
			}
			return;
		}
		// A live action shows only its label; the full list appears after the action ends, while
		// stackTimer runs.
		if (cachedValues[5] != -1) {
			drawY = startY;
			Defs.font.drawString(g,
					Texts.get("".charAt(cachedValues[5])),
					Defs.centerX, drawY,
					Graphics.TOP | Graphics.HCENTER);
		} else if (stackTimer > 0 && stackSize > 0) {
			drawY = startY;
			for (int index = 0; index < stackSize; index++) {
				if (stackTypes[index] == 6
						|| stackTypes[index] == 7)
					total += stackValues[index];
				else
					total += "".charAt(stackTypes[index]);
			}
			for (int index = 0; index < 8; index++)
				typeCounts[index] = 0;
			// Counts entries per type and finds the highest type present, so each type is listed
			// once.
			for (int index = 0; index < stackSize; index++) {
				if (stackTypes[index] > maxType)
					maxType = stackTypes[index];
				typeCounts[stackTypes[index]]++;
			}
			for (int index = 0; index < 8; index++) {
				int countPrefixWidth = 0;
				textBuffer.setLength(0);
				// Centres the text using widths measured in reset. Multiples get an 18-pixel count
				// prefix, and every type but the highest gets a separator.
				int textX = Defs.screenWidth - symbolWidths[index] >> 1;
				if (typeCounts[index] == 0)
					continue;
				if (typeCounts[index] != 1) {
					textBuffer.append(typeCounts[index]);
					textBuffer.append("");
					countPrefixWidth = 18;
				}
				textBuffer.append(Texts.get("".charAt(index)));
				if (index != maxType) {
					textBuffer.append(Texts.get(147));
					textX -= separatorWidth >> 1;
				}
				Defs.font.drawString(g, textBuffer.toString(), textX
						- countPrefixWidth, drawY,
						Graphics.TOP | Graphics.LEFT);
				drawY += Defs.lineHeight;
			}
			if (Race.player.action >= 8) {
				summaryShown = 1;
				textBuffer.setLength(0);
				textBuffer.append(total);
				if (stackSize > 1) {
					textBuffer.append("");
					textBuffer.append(stackSize);
				}
				if (stackTimer > 0 && stackTimer < 750) {
					// During the last 750 ms the summary line slides toward View.top. At
					// stackScale 512 (stackTimer 375) it sits halfway.
					drawY = View.top + (stackScale * (drawY - View.top) >> 10);
				} else if (stackTimer <= 0) {
					drawY = View.top;
				}
				if (total > 0) {
					Defs.font.drawString(g, textBuffer.toString(), Defs.centerX, drawY
							+ 0, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		// The pending value shows only when a label was drawn and no summary replaced it. A
		// pendingValue of 1234 displays 120.
		if (pendingValue != 0 && drawY != -1 && summaryShown == 0) {
			drawY += Defs.lineHeight;
			Defs.font.drawString(g, Integer.toString(pendingValue / 100 * 10),
					Defs.centerX, drawY, Graphics.TOP
							| Graphics.HCENTER);
		}
	}

	public static final void updateStack(int delta) {
		int playerAction = Race.player.action;
		if (stackTimer > 0) {
			stackTimer -= delta;
			// When the timer expires each entry adds stackSize * value * multiplier, so longer
			// stacks pay more per item. Three entries worth 10 at multiplier 2 add 60 each, 180 in
			// total.
			if (stackTimer <= 0) {
				for (int i = 0; i < stackSize; i++) {
					int typeCode = stackTypes[i], scoreAdd = ""
							.charAt(typeCode);
					if (typeCode == 6
							|| typeCode == 7)
						scoreAdd = stackValues[i];
					GameState.score += stackSize * scoreAdd * GameState.scoreMultiplier;
					GameState.addItems(1);
					GameState.itemCounts[typeCode]++;
				}
				clearPending();
				stackSize = 0;
				stackTimer = 0;
			} else if (Race.player.lap == Race.player.finalLap) {
				Race.player.finishTimer = 1000;
			}
			// Full scale is 1024, falling linearly over the final 750 ms.
			stackScale = 1024;
			if (stackTimer > 0 && stackTimer < 750)
				stackScale = (stackTimer << 10) / 750;
		}
		// Slot 5 still holds last tick's action. A changed action in moveState 4 pushes the old
		// one as a new entry, valued in tens from pendingValue.
		if (cachedValues[5] != -1) {
			if (Race.player.moveState == 4) {
				if (playerAction != cachedValues[5] && stackSize < 50) {
					stackValues[stackSize] = 0;
					if (pendingValue > 0
							&& (cachedValues[5] == 6 || cachedValues[5] == 7)) {
						int tenths = pendingValue / 100;
						stackValues[stackSize] = tenths * 10;
					}
					pendingValue = 0;
					stackTypes[stackSize++] = cachedValues[5];
				} else if ((cachedValues[5] == 6 || cachedValues[5] == 7) && stackSize < 50) {
					pendingValue += delta;
					int tenths = pendingValue / 100;
					stackValues[stackSize] = tenths * 10;
				}
				// Each tick in moveState 4 restarts the 3800 ms countdown; any other moveState
				// drops the stack.
				stackTimer = 3800;
			} else {
				clearPending();
				stackSize = 0;
			}
		}
		// Actions 8 and above are stored as -1, meaning none.
		if (playerAction >= 8)
			playerAction = -1;
		if (cachedValues[5] != playerAction)
			cachedValues[5] = playerAction;
	}

	public static final void drawScore(Graphics g) {
		String scoreText = Integer.toString(cachedValues[6]);
		int scoreTextLen = scoreText.length(), scoreBoxW = Defs.digitWidth
				* 7, scoreBoxX = Defs.centerX
				- (scoreBoxW >> 1), scoreBoxY = 5 + Defs.lineHeight;
		String label = Texts.get(148);
		int labelTextX = Defs.centerX, labelTextY = 5, textX, textY;
		// Left-aligned digits are padded to centre them in a 7-digit box: "1234" starts 1.5 digit
		// widths in.
		textX = scoreBoxX + (Defs.digitWidth * (7 - scoreTextLen) >> 1);
		textY = scoreBoxY;
		drawBackgroundClip(g, scoreBoxX, scoreBoxY, scoreBoxW, Defs.lineHeight);
		if (Defs.fullRedraw)
			Defs.font.drawString(g, label, labelTextX, labelTextY, Graphics.TOP
					| Graphics.HCENTER);
		Defs.font.drawString(g, scoreText, textX, textY, Graphics.TOP
				| Graphics.LEFT);
	}

	public static final void updateScore(int delta) {
		int scoreVal;
		if ((scoreVal = GameState.score) != cachedValues[6]) {
			// No sound when the score changes to 0.
			if (scoreVal != 0)
				Sound.play(131079);
			cachedValues[6] = scoreVal;
			scoreDirty = true;
		}
	}

	public static final void drawStatusIcons(Graphics g) {
		int drawX = 5, frame = 0, cfg = Graphics.TOP | Graphics.LEFT;
		if (alertTimer > 0) {
			// The alert animation runs once: from 599 ms it shows frame 0, then frames 1 and 2 as
			// it counts down.
			frame = 2 - alertTimer / 200;
			Defs.drawFrame(Defs.images[180], 5,
					View.top,
					frame, 3, true, cfg, g);
			// Status icons after the first are shifted right past it.
			drawX = 5 + (Defs.images[180].getWidth() + 5);
		} else if (warningActive) {
			frame = warningTimer / 200;
			Defs.drawFrame(Defs.images[38], 5,
					View.top,
					frame, 3, true, cfg, g);
			drawX = 5 + (Defs.images[180].getWidth() + 5);
		}
		// While a mode is ending, its icon plays frames in reverse; otherwise any mode other than
		// 1 loops its frames.
		if (modeEndTimer > 0) {
			int icon;
			frame = modeEndTimer / 200;
			icon = 181;
			switch (mode) {
			case 3:
				icon = 182;
				break;
			case 4:
				icon = 183;
				break;
			}
			Defs.drawFrame(Defs.images[icon], drawX, View.top,
					2 - frame, 3, true, cfg, g);
			return;
		} else {
			if (mode != 1) {
				int icon = 48;
				switch (mode) {
				case 3:
					icon = 49;
					break;
				case 4:
					icon = 50;
					break;
				}
				frame = gaugeTimer / 200;
				Defs.drawFrame(Defs.images[icon], drawX, View.top,
						frame, 3, true, cfg, g);
			}
		}
	}

	public static final void tickStatus(int delta) {
		warningTimer -= delta;
		// Wraps to 599, cycling 3 frames of 200 ms.
		if (warningTimer <= 0)
			warningTimer = 599;
		gaugeTimer -= delta;
		// Only modes 2 to 4 keep looping; others park at 0.
		if (gaugeTimer <= 0) {
			gaugeTimer = 0;
			if (mode >= 2 && mode <= 4)
				gaugeTimer = 599;
		}
		if (alertTimer > 0) {
			alertTimer -= delta;
			if (alertTimer <= 0) {
				alertTimer = 0;
				// The warning is cleared only when the alert animation finishes.
				warningActive = false;
			}
		}
		if (modeEndTimer > 0) {
			modeEndTimer -= delta;
			if (modeEndTimer <= 0) {
				modeEndTimer = 0;
				mode = 1;
			}
		}
	}

	public static final void drawRoundBanner(Graphics g) {
		if (Race.countdown == 0) {
			if (App.state == 11) {
				int offsetX = 0;
				// The banner slides in from the right between 3000 and 2000 ms, holds, then slides
				// off left below 1000 ms. At 2500 ms offsetX is half the screen width.
				if (Race.bannerTime > 2000)
					offsetX = Defs.screenWidth - Defs.screenWidth
							* (3000 - Race.bannerTime)
							/ 1000;
				else if (Race.bannerTime <= 1000)
					offsetX = -(Defs.screenWidth * (1000 - Race.bannerTime)
							/ 1000);
				Defs.fillBox(g, offsetX, Defs.centerY - (Defs.lineHeight >> 1)
						- 2, Defs.screenWidth, Defs.lineHeight
						+ 3, 0xFFFF00,
						0);
				Defs.font
						.drawString(g, Texts.get("".charAt(GameState.gameMode)),
								Defs.centerX + offsetX, Defs.centerY
										- (Defs.lineHeight >> 1),
								Graphics.TOP | Graphics.HCENTER);
			}
		} else if (Race.countdown > 0 && Race.countdown < 4) {
			// Images 5 and 6 each hold 3 frames; arrow i is lit from image 6 while i < countdown.
			int arrowH = Defs.images[6].getHeight() / 3;
			for (int index = 0; index < 3; index++) {
				Defs.drawFrame(index < Race.countdown ? Defs.images[6] : Defs.images[5],
						Defs.centerX, View.top + 1 + arrowH * index, index,
						3, true, Graphics.TOP | Graphics.HCENTER, g);
			}
		}
	}

	public static final void updateCountdown(int delta) {
		int currentMode = Race.countdown;
		if (currentMode != cachedValues[8])
			cachedValues[8] = currentMode;
	}

	public static final void tickPopup(int delta) {
		int cycle;
		if (popupCount == 0)
			return;
		popupTimer -= delta;
		if (popupTimer <= 0) {
			popupTimer = 0;
			popupCount = 0;
		}
		// Popup 152 stays visible the whole time; popup 154 blinks every 500 ms.
		if (popupIds[0] == 152) {
			cachedValues[9] = 1;
			return;
		}
		if (popupIds[0] == 154) {
			cycle = popupTimer / 500
					% 2;
			cachedValues[9] = 1;
			if (cycle == 0)
				cachedValues[9] = 0;
		}
	}

	public static final void drawPopup(Graphics g) {
		int maxText = View.top + 1;
		if (!(popupCount == 0 || cachedValues[9] == 0)) {
			for (int index = 0; index < popupCount; index++) {
				Defs.font.drawString(g,
						Texts.get(popupIds[index]), Defs.centerX,
						maxText, Graphics.TOP
								| Graphics.HCENTER);
				maxText += Defs.lineHeight;
			}
			return;
		}
	}

	public static final void reset() {
		// -1 makes the next update treat every slot as changed.
		for (int index = 0; index < 11; index++)
			cachedValues[index] = -1;
		blinkOn = false;
		cachedValues[4] = 1;
		for (int index = 0; index < 4; index++)
			Race.racers[index].rankState = 1;
		timing = false;
		elapsedMs = 0;
		stackTimer = 0;
		pendingValue = 0;
		mode = 1;
		warningActive = false;
		alertTimer = 0;
		stackSize = 0;
		popupTimer = 0;
		popupCount = 0;
		for (int index = 0; index < 2; index++)
			popupIds[index] = -1;
		for (int index = 0; index < 8; index++)
			if ("".charAt(index) != 65535)
				symbolWidths[index] = Defs.font.stringWidth(Texts.get(""
						.charAt(index)));
		// Widths for centring the stacked item list.
		separatorWidth = Defs.font.stringWidth(Texts.get(147));
	}

	public static final void drawBackgroundClip(Graphics g, int clipX,
			int clipY, int clipW, int clipH) {
		// Shows only the clip rectangle of the full background image, then restores a full-screen
		// clip so later drawing is not cut off.
		g.setClip(clipX, clipY, clipW, clipH);
		g.drawImage(Defs.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Defs.screenWidth, Defs.screenHeight);
	}

	public static final void drawFooterClip(Graphics g, int clipX, int clipY,
			int clipW, int clipH) {
		g.setClip(clipX, clipY, clipW, clipH);
		// Same as drawBackgroundClip, but for the footer image anchored to the screen bottom.
		g.drawImage(Defs.images[9], 0, Defs.screenHeight,
				Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(0, 0, Defs.screenWidth, Defs.screenHeight);
	}

	public static final void paint(Graphics g) {
		// A full redraw marks every part dirty and zeroes the remembered bar and marker spans, so
		// everything is drawn fresh.
		if (Defs.fullRedraw) {
			blinkOn = false;
			lapDirty = gaugeDirty = barDirty = clockDirty = rankDirty = scoreDirty = true;
			g.drawImage(Defs.images[4], 0, 0, Graphics.TOP
					| Graphics.LEFT);
			g
					.drawImage(Defs.images[9], 0, Defs.screenHeight,
							Graphics.BOTTOM | Graphics.LEFT);
			clipLeft = clipRight = barHeight = 0;
		}
		// Called every frame because it handles its own blink state.
		drawLapCounter(g);
		if (gaugeDirty) {
			drawGauge(g);
			gaugeDirty = false;
		}
		if (barDirty) {
			drawProgressBar(g);
			barDirty = false;
		}
		if (clockDirty) {
			drawClock(g);
			clockDirty = false;
		}
		if (rankDirty) {
			drawRankCounter(g);
			rankDirty = false;
		}
		if (scoreDirty) {
			drawScore(g);
			scoreDirty = false;
		}
		drawPlayerMarkers(g);
	}

	public static final void drawMarker(Graphics g) {
		// Shown only when the bar is non-empty, in modes below 5, and boost is neither flashing
		// nor active.
		if (cachedValues[2] != 0 && GameState.gameMode < 5 && Boost.flashTimer == 0
				&& Boost.active == false)
			g
					.drawImage(Defs.images[7], 5,
							View.top + View.height
									- 1,
							Graphics.BOTTOM | Graphics.LEFT);
	}

	public static final void update(int delta) {
		// An inactive player freezes all display state, timers included.
		if (Race.player.isInactive())
			return;
		updateLapCounter(delta);
		updateGauge(delta);
		updateProgressBar(delta);
		tickClock(delta);
		updateRank(delta);
		updateStack(delta);
		updateScore(delta);
		tickStatus(delta);
		updateCountdown(delta);
		tickPopup(delta);
	}

	public static final void setWarning(boolean state) {
		// Turning on plays a sound and sets the flag at once. Turning off leaves the flag set and
		// starts the 599 ms alert; each repeated off call restarts it.
		if (warningActive != state) {
			if (!state) {
				alertTimer = 599;
				return;
			}
			Sound.play(131080);
			warningActive = state;
		}
	}

	public static final void setMode(int newMode) {
		if (mode != newMode) {
			// Other modes take effect at once; a return to 1 waits 600 ms for tickStatus.
			if (newMode != 1) {
				mode = newMode;
				return;
			}
			modeEndTimer = 600;
		}
	}

	public static final void resetMode() {
		// Switches to mode 1 at once and cancels any end animation; an active warning still goes
		// through the alert.
		if (mode != 1 || warningActive) {
			mode = 1;
			modeEndTimer = 0;
			if (warningActive) {
				alertTimer = 599;
				return;
			}
			warningActive = false;
		}
	}

	public static final void clearPending() {
		pendingValue = 0;
		for (int index = 0; index < 50; index++)
			stackValues[index] = 0;
	}

	public static final void startPopup() {
		// Only in modes above 2: the blinking line, for 5000 ms.
		if (GameState.gameMode > 2) {
			popupCount = 1;
			popupTimer = 5000;
			popupIds[0] = 154;
		}
	}

	public static final void showPopup() {
		// Does nothing while any popup shows; otherwise shows two lines for 3000 ms.
		if (popupCount == 0) {
			popupCount = 2;
			popupTimer = 3000;
			popupIds[0] = 152;
			popupIds[1] = 153;
		}
	}

	public static final void drawPlayerMarkers(Graphics g) {
		int markerY = 0;
		markerY = Defs.screenHeight - Defs.images[9].getHeight() + 4 - 2;
		// Erases last frame's 5-pixel-tall marker span before drawing new markers.
		if (clipLeft < clipRight)
			drawFooterClip(g, clipLeft, markerY, clipRight - clipLeft,
					5);
		// Inverted bounds so the min and max below rebuild the span.
		clipLeft = 159;
		clipRight = 65;
		// Counts down so the player, index 0, is drawn last, on top.
		for (int index = 3; index >= 0; index--) {
			Entity racer = Race.racers[index];
			int racerAction = racer.action;
			if (!racer.isInactive() && (GameState.gameMode > 2 || index == 0)) {
				int trackPos = racer.lockedPosition;
				if (racerAction != 9)
					trackPos = racer.position[0];
				// Positions are shifted right by 10, moved back 32 and wrapped into the track.
				int offset = (trackPos >> 10) - 32;
				if (offset < 0)
					offset += View.trackLength;
				// Maps onto a 94-pixel strip from x = 65, shifted 14 with wrap and centred on a
				// 5-pixel marker. With trackLength 940 and offset 470: 47 + 14 = 61, so x = 124.
				int markerX = 65
						+ (offset * 94 / View.trackLength + 14) % 94 - 2;
				g.drawImage(Defs.images[index == 0 ? 51
						: 52], markerX, markerY,
						0);
				clipLeft = Math.min(clipLeft, markerX);
				clipRight = Math.max(clipRight, markerX
						+ 5);
			}
		}
	}
}
