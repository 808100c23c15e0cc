/*
 * Builds and repaints the in-race HUD. Each tick the update and tick methods sample race, player,
 * boost and session state into the shownValues slots and raise a per-widget redraw flag only when
 * a slot changes. render then repaints just the flagged widgets, or every widget and both
 * backdrops when Screen.fullRedraw is set. Consecutive tricks are gathered into chainTypes and
 * chainValues and paid into Session.score when chainTimer runs out. Messages, status icons and the
 * countdown banner run on millisecond timers that tick counts down with its delta, and reset must
 * run first so the slots start at -1 and the glyph widths are measured.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {

	/**
	 * Slot indices in use: 0 lap, 1 dial step, 2 meter step, 3 seconds, 4 rank, 5 current trick
	 * type, 6 score, 8 countdown, 9 message visibility.
	 */
	private static final int NUM_UI_SLOTS = 11;
	/**
	 * Used as the length of tierFadeTimer; drawStatusIcons divides that timer by 200 to pick its
	 * frame.
	 */
	private static final int REFRESH_INTERVAL = 600;
	private static final int DIAL_ARROW_LENGTH = 8;
	private static final int DIAL_ARROW_COLOR = 16711680;

	/**
	 * In the last 750 ms of chainTimer, chainScale falls linearly from 1024 toward 0 and the chain
	 * total slides upward.
	 */
	private static final int CHAIN_SHRINK_MS = 750;
	/**
	 * Reloaded on every tick the player stays in action 4 with a trick slot set, so a chain is
	 * paid out only 3800 ms after the last trick.
	 */
	private static final int CHAIN_HOLD_MS = 3800;

	private static final int MESSAGE_SLOTS = 2;
	private static final int MESSAGE_DURATION_MS = 5000;
	private static final int START_MESSAGE_DURATION_MS = 3000;
	private static final int MAX_CHAIN_LENGTH = 50;
	private static final int TRICK_TYPE_COUNT = 8;
	/**
	 * Widens each racer's extent by this much on both sides before compareRank tests the two
	 * ranges for overlap.
	 */
	private static final int RANK_RANGE_OFFSET = 10240;

	/**
	 * Horizontal span of the markers drawn last frame; it is empty when dirtyLeft >= dirtyRight,
	 * and drawPlayerMarkers erases it before drawing again.
	 */
	public static int dirtyLeft;
	public static int dirtyRight;

	public static int[] chainTypes = new int[50];
	public static int[] chainValues = new int[50];
	public static int chainLength;
	/**
	 * Fraction in 10-bit fixed point, where 1024 means the full distance from View.top.
	 */
	public static int chainScale;

	public static int warningFlashTimer;

	/**
	 * Values last sampled for display; reset fills them with -1 so that the first real value
	 * always counts as a change.
	 */
	public static int[] shownValues = new int[NUM_UI_SLOTS];
	public static boolean iconVisible = false;

	public static int alertTimer;

	public static boolean timing;
	public static int elapsedMillis;

	public static int chainTimer;
	public static int bonusAccumulator;

	public static int tier;
	public static int tierTimer;
	public static int tierFadeTimer;

	public static boolean warningActive;

	/**
	 * Shared scratch buffer; each draw method clears it with setLength(0) before use.
	 */
	public static StringBuffer textBuffer = new StringBuffer();
	public static int glyphWidths[] = new int[TRICK_TYPE_COUNT];
	public static int separatorWidth;

	public static int messageTimer;
	public static int[] messageIds = new int[MESSAGE_SLOTS];
	public static int messageCount;

	public static boolean redrawLapPending;
	public static boolean redrawDialPending;
	public static boolean redrawMeterPending;
	public static boolean redrawTimePending;
	public static boolean redrawRankPending;
	public static boolean redrawScorePending;
	/**
	 * Pixel height of the meter fill now on screen, so drawMeter paints only the difference;
	 * render zeroes it on a full redraw.
	 */
	public static int meterHeight;

	public static final void drawLapCounter(Graphics g) {
		// Text row centered vertically in the footer image, whose height sets the footer band.
		int y = Screen.height - (Screen.images[9].getHeight() +
				Screen.lineHeight) / 2;

		if (redrawLapPending) {
			textBuffer.setLength(0);
			textBuffer.append(Text.get(151));
			textBuffer.append(shownValues[0]);
			textBuffer.append('/');
			textBuffer.append(Session.lapCount);

			drawFooterClip(g, 99, y - 5, 142, Screen.lineHeight + 5);

			Screen.font.drawString(g, textBuffer.toString(), 170, y - 5, Graphics.HCENTER | Graphics.TOP);
			redrawLapPending = false;
		}

		// The icon blinks only when the shown lap is the final one and the mode is above 2;
		// iconVisible makes each draw or erase happen once per blink edge instead of every frame.
		if (shownValues[0] == Session.lapCount && Session.mode > 2) {
			// blinks: visible for two of every three half-second steps
			int t = Race.clock / 500 % 3;
			int iconY = y
					+ (Screen.font.height - Screen.images[8].getHeight() - 5);
			if (t < 2) {
				if (!iconVisible) {
					g.drawImage(Screen.images[8], 226, iconY, Graphics.HCENTER | Graphics.TOP);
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

	/**
	 * The argument is overwritten by the player's lap, which is clamped into 1..lapCount before it
	 * is compared with the shown value.
	 */
	public static final void updateLapCounter(int count) {
		count = Race.player.lap;
		if (count > Session.lapCount) {
			count = Session.lapCount;
		}
		if (count < 1) {
			count = 1;
		}
		if (count != shownValues[0]) {
			// Fires when the real lap reaches lapCount; after the finish the lap exceeds lapCount,
			// the clamped value stays equal and no second alert is shown.
			if (count == Session.lapCount && Race.player.lap <= Session.lapCount) {
				showAlertMessage();
			}
			shownValues[0] = count;
			redrawLapPending = true;
		}
	}

	public static final void drawDial(Graphics g) {
		// Pivot row of the dial arrow; the 16x16 footer patch around the pivot is repainted first
		// to erase the old arrow.
		int cy = View.top + View.barHeight + 5 + 25;
		drawFooterClip(g, 29, cy - 8, 16, 16);
		// Maps step 0..20 onto angles -260..80. The integer division by 20 truncates, so with
		// maxSpeed 210 and step 20: 210/20*20 = 200 and 340*200/210 = 323, giving 63 rather than
		// 80.
		int angle = -260 + 340
				* (Race.player.maxSpeed / 20 * shownValues[1])
				/ Race.player.maxSpeed;
		// The sine and cosine results are shifted right by 10 below, so they are taken as 10-bit
		// fixed point; the arrow endpoint ends up about 8 pixels from the pivot.
		int arrowLenFix = DIAL_ARROW_LENGTH * FixedMath.cos(angle);
		int arrowLenSin = DIAL_ARROW_LENGTH * FixedMath.sin(angle);
		g.setColor(DIAL_ARROW_COLOR);
		g.drawLine(37 + (arrowLenFix >> 10), cy + (arrowLenSin >> 10), 37, cy);
	}

	public static final void updateDial(int dialDelta) {
		// Speed scaled to 0..20 and bumped by one while moving, so any motion shows at least step
		// 1. Example: speed 95, maxSpeed 200 gives 1900/200 = 9, then 10.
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
		int fillHeight;
		fillHeight = 45
				* shownValues[2] / 15;
		int y = View.top + View.barHeight + 5 + 1 + 45;

		// only the part that changed since the last frame is redrawn
		if (meterHeight > fillHeight) {
			// A shrinking fill is erased from the top with the footer backdrop.
			drawFooterClip(
					g,
					2,
					y - meterHeight, 23,
					meterHeight - fillHeight);
		} else if (fillHeight > meterHeight) {
			// A growing fill copies rows from image 54 starting at source row 45 - fillHeight, so
			// the image stays bottom-aligned with the meter.
			Screen.drawRegion(g, Screen.images[54], 2, y - fillHeight,
					23, fillHeight - meterHeight,
					0, 45 - fillHeight);
		}

		meterHeight = fillHeight;
	}

	public static final void updateMeter(int meterDelta) {
		// Charge scaled at 68 per step, plus one while any charge remains, capped at 15. Example:
		// charge 500 gives 7, then 8.
		int val = Boost.charge / 68;
		if (Boost.charge != 0) {
			val++;
		}
		if (val > 15) {
			val = 15;
		}
		// Empty when there is no charge and no flash, on the player's final lap, or while flashing
		// but not active.
		if (Boost.charge == 0 && Boost.flashTimer == 0
				|| Race.player.lap == Race.player.lapLimit
				|| Boost.flashTimer != 0 && !Boost.active) {
			val = 0;
		}
		// While flashing, the meter alternates empty and filled every 250 ms.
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
		int y = Screen.lineHeight + 5;
		// Only the digits area is cleared; the label above is redrawn only on a full redraw,
		// because nothing else covers it.
		drawBackgroundClip(g, Screen.width - 5 - Screen.timeWidth, 5 + Screen.lineHeight,
				Screen.timeWidth, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, text, labelX, 5, Graphics.TOP | Graphics.RIGHT);
		}
		// Formatted as m:ss. tickTimer caps the value at 599, so the text never passes 9:59;
		// max(0, ...) hides the -1 left by reset.
		int seconds = Math.max(0, shownValues[3]);
		textBuffer.setLength(0);
		textBuffer.append(seconds / 60);
		textBuffer.append(':');
		textBuffer.append(seconds % 60 / 10);
		textBuffer.append(seconds % 10);
		Screen.font.drawString(g, textBuffer.toString(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void tickTimer(int timerDelta) {
		// Time accumulates only while timing is set; the shown value changes once per whole
		// second.
		if (timing) {
			elapsedMillis += timerDelta;
			int val;
			if ((val = Math.min(elapsedMillis / 1000, 599)) != shownValues[3]) {
				shownValues[3] = val;
				redrawTimePending = true;
			}
		}
	}

	public static final void drawRankCounter(Graphics g) {
		String text = Text.get(152);
		int y = Screen.lineHeight + 5;
		int clipY = 5 + Screen.lineHeight;
		// Clears room for three characters such as "2/4"; below mode 3 the rank is neither cleared
		// nor drawn.
		int w = Screen.charWidth * 3;
		if (Session.mode <= 2) {
			return;
		}
		drawBackgroundClip(g, 5, clipY, w, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, text, 5, 5, Graphics.TOP | Graphics.LEFT);
		}
		textBuffer.setLength(0);
		textBuffer.append(shownValues[4]);
		textBuffer.append('/');
		// The total is fixed at 4, matching the four entries of Race.racers.
		textBuffer.append(4);
		Screen.font.drawString(g, textBuffer.toString(), 5, y, Graphics.TOP | Graphics.LEFT);
	}

	// 3: p2 is ahead of p1, 1: p2 is behind, 2: level, 0: not comparable
	public static final int compareRank(Player p1, Player p2) {
		// Each racer's extent is widened by RANK_RANGE_OFFSET; in state 9 the range and progress
		// are both shifted onto heldProgress.
		int range_start_1 = p1.minExtent[0] - RANK_RANGE_OFFSET;
		int range_start_2 = p2.minExtent[0] - RANK_RANGE_OFFSET;
		int range_end_1 = p1.maxExtent[0] + RANK_RANGE_OFFSET;
		int range_end_2 = p2.maxExtent[0] + RANK_RANGE_OFFSET;
		int state2 = p2.state;
		int progress2 = p2.progress[0];
		if (state2 == 9) {
			range_start_2 += p2.heldProgress - progress2;
			range_end_2 += p2.heldProgress - progress2;
			progress2 = p2.heldProgress;
		}
		int state1 = p1.state;
		int progress1 = p1.progress[0];
		if (state1 == 9) {
			range_start_1 += p1.heldProgress - progress1;
			range_end_1 += p1.heldProgress - progress1;
			progress1 = p1.heldProgress;
		}
		// The lap count decides first; progress is compared only when the widened ranges overlap,
		// so racers on the same lap but far apart give 0.
		if (p2.lap > p1.lap) {
			return 3;
		} else if (p2.lap < p1.lap) {
			return 1;
		} else if (range_end_1 >= range_start_2 && range_start_1 <= range_end_2) {
			if (progress1 < progress2) {
				return 3;
			} else if (progress1 == progress2) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	public static final void updateRank(int countDelta) {
		// Starts at first place and adds one for each other racer whose stored standing says they
		// are ahead.
		int val = 1;
		for (int i = 0; i < 4; i++) {
			if (i != 0) {
				Player p2 = Race.racers[i];
				int result;
				// A standing is changed only by a clear result of 3 or 1 and only while that racer
				// hasn't reached its lap limit; results 2 and 0 keep the previous standing.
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
			redrawRankPending = true;
		}
	}

	public static final void drawTrickChain(Graphics g) {
		int y = View.top + 1;
		int rowY = -1;
		int trickType = shownValues[5];
		int chainPoints = 0;
		boolean totalsDrawn = false;
		y += Screen.lineHeight * 2;
		// With no chain, only trick types 6 and 7 show anything: their name and the running points
		// kept in chainValues[0].
		if (chainLength == 0) {
			if (trickType == 6 || trickType == 7) {
				int tempY = y;
				Screen.font.drawString(g, Text.get("".charAt(trickType)), Screen.centerX, tempY, Graphics.HCENTER | Graphics.TOP);
				chainPoints = 0 + chainValues[0];

				tempY += Screen.lineHeight;
				Screen.font.drawString(g, Integer.toString(chainPoints), Screen.centerX, tempY, Graphics.HCENTER | Graphics.TOP);
			}
			return;
		}

		// A trick in progress shows only its own name.
		if (trickType != -1) {
			rowY = y;
			Screen.font.drawString(g, Text.get(
					"".charAt(trickType)),
					Screen.centerX, rowY, Graphics.HCENTER | Graphics.TOP);

		} else if (chainTimer > 0 && chainLength > 0) {
			rowY = y;
			// Types 6 and 7 add their stored points; every other type adds a fixed per-type value.
			for (int i = 0; i < chainLength; i++) {
				if (chainTypes[i] == 6 || chainTypes[i] == 7) {
					chainPoints += chainValues[i];
				} else {
					chainPoints += "".charAt(chainTypes[i]);
				}
			}
			// typeCounts is shared scratch, so it is cleared before each count.
			for (int i = 0; i < TRICK_TYPE_COUNT; i++) {
				typeCounts[i] = 0;
			}
			int iconIndex;
			int maxTrickType;
			for (iconIndex = (maxTrickType = 0); iconIndex < chainLength; iconIndex++) {
				if (chainTypes[iconIndex] > maxTrickType) {
					maxTrickType = chainTypes[iconIndex];
				}
				typeCounts[chainTypes[iconIndex]]++;
			}

			for (iconIndex = 0; iconIndex < TRICK_TYPE_COUNT; iconIndex++) {
				int numberWidth = 0;

				textBuffer.setLength(0);
				// Each row is centered on the width of its type name; a count prefix moves it 18
				// pixels left, and a separator moves it left by half the separator width.
				int row_x = Screen.width - glyphWidths[iconIndex] >> 1;
				if (typeCounts[iconIndex] != 0) {
					if (typeCounts[iconIndex] != 1) {
						textBuffer.append(typeCounts[iconIndex]);
						textBuffer.append("");
						numberWidth = 18;
					}
					textBuffer.append(Text.get("".charAt(iconIndex)));
					// Every listed type except the highest one present gets the separator text
					// appended.
					if (iconIndex != maxTrickType) {
						textBuffer.append(Text.get(149));
						row_x -= separatorWidth >> 1;
					}
					Screen.font.drawString(g, textBuffer.toString(), row_x
							- numberWidth, rowY, Graphics.TOP | Graphics.LEFT);
					rowY += Screen.lineHeight;
				}
			}

			// The total appears only while the player's state is 8 or higher, and it then replaces
			// the bonus line below.
			if (Race.player.state >= 8) {
				totalsDrawn = true;
				textBuffer.setLength(0);
				textBuffer.append(chainPoints);
				if (chainLength > 1) {
					textBuffer.append("");
					textBuffer.append(chainLength);
				}
				// the total slides up to the top as the timer runs out
				if (chainTimer > 0 && chainTimer < CHAIN_SHRINK_MS) {
					// Pulls the total toward View.top. Example: chainScale 512 with rowY 100
					// pixels below the top moves it to 50 pixels below.
					rowY = View.top
							+ (chainScale * (rowY - View.top) >> 10);
				} else if (chainTimer <= 0) {
					rowY = View.top;
				}
				if (chainPoints > 0) {
					Screen.font.drawString(g, textBuffer.toString(), Screen.centerX, rowY, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		if (bonusAccumulator != 0 && rowY != -1 && !totalsDrawn) {
			// Bonus points are shown rounded down to tens: an accumulator of 1250 ms shows 12*10 =
			// 120.
			int secondaryPointsToDraw = bonusAccumulator / 100;
			rowY += Screen.lineHeight;
			Screen.font.drawString(g, Integer.toString(secondaryPointsToDraw * 10), Screen.centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public static final void updateTrickChain(int chainDelta) {
		int trickType = Race.player.state;
		if (chainTimer > 0) {
			// When the timer expires, every entry is paid as chainLength * points * multiplier, so
			// chain length multiplies each entry. Example: three entries worth 100 each at
			// multiplier 1 pay 3*100*3 = 900.
			if ((chainTimer -= chainDelta) <= 0) {
				for (int i = 0; i < chainLength; i++) {
					int v = chainTypes[i];
					int chainPoints = "".charAt(v);
					if (v == 6 || v == 7) {
						chainPoints = chainValues[i];
					}
					Session.score += chainLength
							* chainPoints
							* Session.multiplier;
					Session.addCount(1);
					Session.typeTotals[v]++;
				}
				Screen.fullRedraw = true;

				clearChainValues();
				chainLength = 0;
				chainTimer = 0;
			} else if (Race.player.lap == Race.player.lapLimit) {
				Race.player.lockTimer = 1000;
			}
			chainScale = 1024;
			// Example: chainTimer 375 gives (375 << 10) / 750 = 512, half scale.
			if (chainTimer > 0 && chainTimer < CHAIN_SHRINK_MS) {
				chainScale = (chainTimer << 10)
						/ CHAIN_SHRINK_MS;
			}
		}
		// shownValues[5] still holds last tick's trick type here; it is overwritten only at the
		// end of this method.
		if (shownValues[5] != -1) {
			if (Race.player.action == 4) {
				// When the trick type changes during action 4, the previous trick is appended, and
				// types 6 and 7 carry their accumulated bonus as the entry's value.
				if (trickType != shownValues[5]
						&& chainLength < MAX_CHAIN_LENGTH) {
					chainValues[chainLength] = 0;
					if (bonusAccumulator > 0) {
						if (shownValues[5] == 6 || shownValues[5] == 7) {
							int secondaryPointsToDraw = bonusAccumulator / 100;
							chainValues[chainLength] = secondaryPointsToDraw * 10;
						}
					}
					bonusAccumulator = 0;
					chainTypes[chainLength++] = shownValues[5];
				} else {
					// While the same type 6 or 7 is held, the bonus grows by the elapsed
					// milliseconds and is staged in the not-yet-filled slot
					// chainValues[chainLength].
					if ((shownValues[5] == 6 || shownValues[5] == 7)
							&& chainLength < MAX_CHAIN_LENGTH) {
						bonusAccumulator += chainDelta;
						int secondaryPointsToDraw = bonusAccumulator / 100;
						chainValues[chainLength] = secondaryPointsToDraw * 10;
					}
				}
				chainTimer = CHAIN_HOLD_MS;
			} else {
				// Leaving action 4 while a trick is set discards the chain without paying it.
				clearChainValues();
				chainLength = 0;
			}
		}
		// States 8 and above are not tricks and are stored as -1.
		if (trickType >= 8) {
			trickType = -1;
		}
		if (shownValues[5] != trickType) {
			shownValues[5] = trickType;
		}
	}

	public static final void drawScore(Graphics g) {
		String text = Integer.toString(shownValues[6]);
		int w = Screen.charWidth * 7;
		int x = Screen.centerX - (w >> 1);
		int y = 5 + Screen.lineHeight;
		String label = Text.get(150);
		int labelX = Screen.centerX;
		// Centers the number in a seven-character field. Example: a three-digit score is shifted
		// right by (7-3)/2 = 2 character widths.
		int row_x = x + (Screen.charWidth * (7 - text.length()) >> 1);
		int row_y = y;
		drawBackgroundClip(g, x, y, w, Screen.lineHeight);
		if (Screen.fullRedraw) {
			Screen.font.drawString(g, label, labelX, 5, Graphics.HCENTER | Graphics.TOP);
		}
		Screen.font.drawString(g, text, row_x, row_y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void updateScore(int scoreDelta) {
		int val;
		if ((val = Session.score) != shownValues[6]) {
			// A score that changed to zero, as after a reset, makes no sound.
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
			// The frame is 2 - alertTimer/200, so with alertTimer starting at 599 it steps 0, 1, 2
			// as the timer runs down.
			Screen.drawFrame(Screen.images[180], 5, View.top, 2
					- alertTimer / 200, 3, true, 20, g);
			// Any following tier icon is moved right past the first icon's width plus a 5-pixel
			// gap.
			x1 = 5 + (Screen.images[180].getWidth() + 5);
		} else if (warningActive) {
			Screen.drawFrame(Screen.images[38], 5, View.top, warningFlashTimer / 200, 3, true, 20, g);
			x1 = 5 + (Screen.images[180].getWidth() + 5);
		}
		// While fading out, the old tier's fade image is drawn and the steady tier icon is
		// skipped.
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
		// Tier 1 has no steady icon; the other tiers cycle frames from tierTimer/200.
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
		// The warning flash loops 599 ms down to 0 without pause.
		if ((warningFlashTimer -= tickDelta) <= 0) {
			warningFlashTimer = 599;
		}
		// The tier timer loops only for tiers 2 to 4; otherwise it stays at 0.
		if ((tierTimer -= tickDelta) <= 0) {
			tierTimer = 0;
			if (tier >= 2 && tier <= 4) {
				tierTimer = 599;
			}
		}
		if (alertTimer > 0) {
			if ((alertTimer -= tickDelta) <= 0) {
				alertTimer = 0;
				// Expiry of the alert is what finally clears warningActive after
				// setWarningActive(false) or resetTier.
				warningActive = false;
			}
		}
		if (tierFadeTimer > 0) {
			if ((tierFadeTimer -= tickDelta) <= 0) {
				tierFadeTimer = 0;
				// The tier drops to 1 only when its fade ends, which is why setTier(1) only starts
				// the fade.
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
			Screen.font.drawString(g, text, Screen.centerX + x, Screen.centerY - (w >> 1), Graphics.HCENTER | Graphics.TOP);

		} else if (Race.countdown > 0 && Race.countdown < 4) {
			// Three stacked frames of image 6 or 5; the first countdown-many frames use image 6.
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
		// Expiry drops every message at once.
		if ((messageTimer -= tickDelta) <= 0) {
			messageTimer = 0;
			messageCount = 0;
		}
		// Id 154 is always visible; id 156 toggles every 500 ms. For other ids slot 9 keeps its
		// value, and -1 counts as visible in drawMessages.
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
		// Messages are stacked one line apart from just below View.top.
		for (int i = 0; i < messageCount; i++) {
			String text = Text.get(messageIds[i]);
			Screen.font.drawString(g, text, x, h, Graphics.HCENTER | Graphics.TOP);
			h += w;
		}
	}

	public static final void reset() {
		// Filling with -1 makes the next update of each slot register a change and raise its
		// redraw flag.
		for (int i = 0; i < 11; i++) {
			shownValues[i] = -1;
		}

		iconVisible = false;
		shownValues[4] = 1;
		// All racers start counted as behind, matching shownValues[4] = 1.
		for (int i = 0; i < 4; i++) {
			Race.racers[i].standing = 1;
		}
		timing = false;
		elapsedMillis = 0;
		chainTimer = 0;
		bonusAccumulator = 0;
		tier = 1;
		warningActive = false;
		alertTimer = 0;
		chainLength = 0;
		messageTimer = 0;
		messageCount = 0;
		for (int i = 0; i < 2; i++) {
			messageIds[i] = -1;
		}
		for (int i = 0; i < TRICK_TYPE_COUNT; i++) {
			if ("".charAt(i) != '\uffff') {
				glyphWidths[i] = Screen.font.stringWidth(Text.get(
						"".charAt(i)));
			}
		}
		// Cached so drawTrickChain can center rows without measuring the separator every frame.
		separatorWidth = Screen.font.stringWidth(Text.get(149));
	}

	public static final void clearChainValues() {
		bonusAccumulator = 0;
		// All 50 slots are cleared, not just chainLength of them, because the slot at chainLength
		// may hold a staged bonus.
		for (int i = 0; i < MAX_CHAIN_LENGTH; i++) {
			chainValues[i] = 0;
		}
	}

	public static final void showAlertMessage() {
		// Replaces any showing messages with the single blinking id 156 for 5000 ms, only in modes
		// above 2.
		if (Session.mode > 2) {
			messageTimer = MESSAGE_DURATION_MS;
			messageCount = 1;
			messageIds[0] = 156;
		}
	}

	public static final void showStartMessages() {
		// Start messages never cut short a message already showing.
		if (messageCount == 0) {
			messageCount = 2;
			messageTimer = START_MESSAGE_DURATION_MS;
			messageIds[0] = 154;
			messageIds[1] = 155;
		}
	}

	public static final void drawBackgroundClip(Graphics g, int x, int y, int width,
			int height) {
		// The backdrop is drawn at the origin inside a clip, so only the rectangle is restored;
		// the clip is then reset to the full screen for later drawing.
		g.setClip(x, y, width, height);
		g.drawImage(Screen.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public static final void drawFooterClip(Graphics g, int x, int y, int width,
			int height) {
		g.setClip(x, y, width, height);
		// Same as drawBackgroundClip, using the footer image anchored to the bottom edge.
		g.drawImage(Screen.images[9], 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public static final void render(Graphics g) {
		// A full redraw raises every flag, repaints both backdrops and resets the marker span and
		// meterHeight, so the meter refills from zero.
		if (Screen.fullRedraw) {
			iconVisible = false;
			redrawLapPending = true;
			redrawDialPending = true;
			redrawMeterPending = true;
			redrawTimePending = true;
			redrawRankPending = true;
			redrawScorePending = true;
			g.drawImage(Screen.images[4], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(Screen.images[9], 0, Screen.height, Graphics.BOTTOM | Graphics.LEFT);
			dirtyLeft = (dirtyRight = meterHeight = 0);
		}
		// Called every frame because the final-lap blink must be checked even when the text hasn't
		// changed.
		drawLapCounter(g);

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
		if (redrawRankPending) {
			drawRankCounter(g);
			redrawRankPending = false;
		}

		// Markers move every frame, so they are redrawn without a flag.
		drawPlayerMarkers(g);
	}

	public static final void drawWarningIcon(Graphics g) {
		// Shown only while the meter is non-empty, the mode is below 5, and boost is neither
		// flashing nor active.
		if (shownValues[2] == 0 || Session.mode >= 5) {
			return;
		}
		if (Boost.flashTimer != 0 || Boost.active) {
			return;
		}
		g.drawImage(
				Screen.images[7], 5, View.top
						+ View.barHeight
						- 1, Graphics.BOTTOM | Graphics.LEFT);
	}

	public static final void tick(int tickDelta) {
		// While the player is out, no slot changes and no timer advances.
		if (Race.player.isOut()) {
			return;
		}
		updateLapCounter(tickDelta);
		updateDial(tickDelta);
		updateMeter(tickDelta);
		tickTimer(tickDelta);
		updateRank(tickDelta);
		// Runs before updateScore so that a chain paid out on this tick shows in the score on the
		// same tick.
		updateTrickChain(tickDelta);
		updateScore(tickDelta);
		tickStatusTimers(tickDelta);
		updatePhase(tickDelta);
		tickMessages(tickDelta);
	}

	public static final void setWarningActive(boolean isActive) {
		if (warningActive != isActive) {
			// Turning the warning off leaves the flag set and starts alertTimer; tickStatusTimers
			// clears the flag at expiry, and each such call while the flag is still set restarts
			// the 599 ms.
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
			// Going back to tier 1 starts the fade and leaves tier unchanged until
			// tickStatusTimers ends it; other tiers take effect at once.
			if (targetTier == 1) {
				tierFadeTimer = REFRESH_INTERVAL;
			} else {
				tier = targetTier;
			}
		}
	}

	public static final void resetTier() {
		// Unlike setTier(1), this drops to tier 1 at once and cancels any fade; an active warning
		// is left to expire through alertTimer.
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

	/**
	 * Per-type scratch counts for drawTrickChain, one entry per trick type.
	 */
	public static int[] typeCounts = new int[8];
	/**
	 * Alert length; drawStatusIcons shows it as three 200 ms frames.
	 */
	private static final int OVERTIME_ALERT_REPEAT_MS = 599;

	public static final void drawPlayerMarkers(Graphics g) {
		int i = 0;
		// Marker row inside the footer band; the markers are 5 pixels tall.
		int y = Screen.height - Screen.images[9].getHeight();
		y += 6;
		y -= 2;
		int mapWidth = 142;

		// clear the area covered by last frame's markers
		if (dirtyLeft < dirtyRight) {
			drawFooterClip(g, dirtyLeft, y, dirtyRight - dirtyLeft, 5);
		}

		// Inverted bounds so that the min and max below collect the span of this frame's markers.
		dirtyLeft = 226;
		dirtyRight = 84;

		// Drawn from last to first so that the player, index 0, is drawn on top; below mode 3 only
		// the player is shown.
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
				// Progress is shifted down by 10 bits, offset by -32 and wrapped, then mapped onto
				// the 142-pixel strip starting at x = 84. Example: trackLength 1000 and value 500
				// give 500*142/1000 = 71, +23 = 94, x = 84+94-2 = 176.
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
