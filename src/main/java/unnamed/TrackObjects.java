/*
 * Manages track objects stored as plain int arrays: initFromTemplate fills one from a level
 * template, updateVisible rebuilds GameWorld.activeEntities from GameWorld.entityTable when the
 * camera or a kart changes grid cell, and drawObject, dt and collidesWith then act on each object
 * by its kind in slot 10. Slots 11 and 12 hold the centre in fixed point with 10 fraction bits, 14
 * and 15 the size in pixels, 0 a lane index and 4 to 9 kind-specific parameters. Slot 17 is a flag
 * word: bit 1 is set on init and for active-list members, bit 2 is checked with bit 1 before
 * collision, bit 4 with bit 1 before drawing, and 0x10 to 0x40 are per-kart block flags. The
 * static arrays are shared scratch buffers overwritten on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrackObjects {
	/**
	 * drawObject fills boundsMin/boundsMax and collidesWith fills hitMin/hitMax and
	 * tmpLeft/tmpRight, so their contents hold only until the next call.
	 */
	static public int[] boundsMin = new int[2], boundsMax = new int[2], hitMin = new int[2], hitMax = new int[2], tmpLeft = new int[2], tmpRight = new int[2];
	
	static public final boolean overlaps(int[] aMin, int[] aMax, int[] bMin, int[] bMax) {
		// Inclusive on both axes, so boxes that only touch at an edge count as overlapping;
		// passing the same array as min and max tests a single point.
		return aMin[0] <= bMax[0] && bMin[0] <= aMax[0] && aMin[1] <= bMax[1] && bMin[1] <= aMax[1];
	}
	
	static public final void applyFlags(int[] obj, int bits) {
			// Template bits 1, 2 and 4 map to flag bits 0x10, 0x20 and 0x40, which collidesWith
			// reads as the block flag for a kart with playerIndex 1, 2 and 3.
			if ((bits & 1) != 0) obj[17] |= 0x10;
			if ((bits & 2) != 0) obj[17] |= 0x20;
			if ((bits & 4) != 0) obj[17] |= 0x40;
	}
	
	static public final void initFromTemplate(int[] obj, int[] template) {
		// Starts with only bit 1 set, so a new object counts as active until updateVisible next
		// rebuilds the list.
		obj[17] = 1;
		obj[10] = template[0];
		// Positions are kept in fixed point with 10 fraction bits; a template x of 100 becomes
		// 102400.
		obj[11] = (template[1]<<10);
		obj[12] = (template[2]<<10);
		obj[13] = 0;
		obj[14] = template[3]; //Actually width
		obj[15] = template[4]; //Actually height
		obj[16] = 0;
		// Copies template[6..11] into obj[4..9], with i running from 0 to 5.
		for (int i = 0; i + 4 < 10; i++) {
			obj[i+4] = template[6+i];
		}
		switch (obj[10]) {
			case 0: {
				obj[17] |= 2;
				break;
			}
			case 2: {
				obj[17] |= 2;
				// Here template[6] carries block bits rather than a parameter, so the loop below
				// moves template[7..11] down into obj[4..8], leaving obj[9] with its earlier copy
				// of template[11].
				applyFlags(obj, template[6]);
				//All it needs to do is lose the block flags and have the width and height scaled for the actual window size
				for (int i = 1; i + 4 < 10; i++) {
					obj[i+4-1] = template[6+i];
				}
				// Integer scaling by viewWidth/176; with viewWidth 240 a value of 88 becomes 120.
				obj[6] = GameWorld.viewWidth*(obj[6])/176;
				obj[7] = GameWorld.viewWidth*(obj[7])/176;
				obj[8] = GameWorld.viewWidth*(obj[8])/176;
				break;
			}
			case 3: {
				obj[17] |= 2;
				applyFlags(obj, template[6]);
				//Lose the block flags by shifting the parameters down
				for (int i = 1; i + 4 < 10; i++) {
					obj[i+4-1] = template[6+i];
				}
				break;
			}
			case 4:
			{
				obj[17] |= 2;
				obj[17] |= 4;
				// Scanning from lane 3 down gives obj[0] the highest set bit of obj[5]; obj[5] = 6
				// (binary 0110) gives lane 2. If no bit is set, obj[0] keeps its previous value.
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[5] & 1<<lane) != 0) { //Represent the leftmost lane that's on
						obj[0] = lane;
						break;
					}
				}
				break;
			}
			case 5:
			{
				obj[17] |= 2;
				obj[17] |= 4;
				// Width comes from the sprite, while the template height is kept; drawObject shows
				// only the bottom obj[15] pixels of the sprite.
				obj[14] = GameCanvas.images[32].getWidth();
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[4] & 1<<lane) != 0) {
						obj[0] = lane;
						break;
					}
				}
				break;
			}
			case 7: {
				obj[17] |= 2;
				obj[17] |= 4;
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[4] & 1<<lane) != 0) {
						obj[0] = lane;
						break;
					}
				}
				// Moves this kind's obj[6] onto the same fixed-point scale as positions.
				obj[6] <<= 10;
				break;
			}
			case 8: {
				obj[17] |= 2;
				obj[17] |= 4;
				// obj[9] is the triggered flag and obj[7] the animation timer that dt advances and
				// drawObject reads; both start at zero.
				obj[9] = 0;
				obj[7] = 0;
				obj[14] = GameCanvas.images[35].getWidth();
				obj[15] = GameCanvas.images[35].getHeight();
				for (int i = 3; i >= 0; i--) {
					if ((obj[4] & 1<<i) != 0) {
						obj[0] = i;
						break;
					}
				}
				break;
			}
			case 9:
			{
				obj[17] |= 2;
				for (int i = 3; i >= 0; i--) {
					if ((obj[4] & 1<<i) != 0) { //Represent the leftmost lane that's on
						obj[0] = i;
						break;
					}
				}
				break;
			}
			case 10:
			{
				obj[17] |= 2;
				obj[17] |= 4;
				obj[14] = GameCanvas.images[33].getWidth();
				// Timer of 359 in obj[4], counted down by dt once GameWorld.countdownStep reaches
				// 4, with state 0 in obj[5].
				obj[0] = 3;
				obj[4] = 359;
				obj[5] = 0;
				break;
			}
			case 11: {
				obj[17] |= 2;
				obj[17] |= 4;
				// Same scheme as kind 8, but with the triggered flag in obj[8] and the timer in
				// obj[6].
				obj[8] = 0;
				obj[6] = 0;
				obj[14] = GameCanvas.images[41].getWidth();
				obj[15] = GameCanvas.images[41].getHeight();
				for (int i = 3; i >= 0; i--) {
					if ((obj[4] & 1<<i) != 0) {
						obj[0] = i;
						break;
					}
				}
				break;
			}
			//Cases 12 and 14 don't apply lane calculations
			case 12: {
				obj[17] |= 2;
				break;
			}
			case 14: {
				obj[17] |= 2;
				break;
			}
			case 15: {
				// Only the draw bit is added here, not bit 2.
				obj[17] |= 4;
				//Attaches to the highest lane that's active
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[5] & 1<<lane) != 0) {
						obj[0] = lane;
						break;
					}
				}
				break;
			}
			case 16: {
				obj[17] |= 4;
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[5] & 1<<lane) != 0) {
						obj[0] = lane;
						break;
					}
				}
				break;
			}
			case 17: {
				obj[17] |= 2;
				for (int lane = 3; lane >= 0; lane--) {
					if ((obj[5] & 1<<lane) != 0) {
						obj[0] = lane;
						break;
					}
				}
				break;
			}
		}
	}
	
	static public final void updateVisible() {
		// leftside folds the camera x back onto the track once it passes trackWidth and feeds the
		// centre point below; screenLeft keeps the raw value for the edge test.
		int leftside = GameWorld.cameraX;
		boolean changed = false;
		int screenLeft = GameWorld.cameraX, track = GameWorld.trackWidth, dx, dy;
		if (leftside > track) {
			leftside -= track;
		}
		// Near either end of the wrapping track, GameWorld.nearWrapEdge is set; the code treats
		// flipping it as a change that forces a rebuild.
		if ((screenLeft >= 0 && screenLeft <= GameWorld.viewWidth) || screenLeft >= track - GameWorld.viewWidth) {
			if (!GameWorld.nearWrapEdge) {
				GameWorld.nearWrapEdge = true;
				changed = true;
			}
		} else if (GameWorld.nearWrapEdge) {
			GameWorld.nearWrapEdge = false;
			changed = true;
		}
		int j, k, centerX = leftside + (GameWorld.viewWidth>>1), centerY = GameWorld.cameraY + (GameWorld.viewHeight>>1);
		// Slot 0 follows the camera's grid cell and slots 1 to 3 the cells of actors 1 to 3; a
		// change in any key, or in nearWrapEdge, triggers the rebuild.
		for (k = 0; k < 4; k++) {
			int oldRegion = GameWorld.gridCellKeys[k];
			if (k == 0) {
				// Region index = row * row width + column, using GameWorld.gridCellSize-sized cells.
				GameWorld.gridCellKeys[k] = (GameWorld.cameraY)*GameWorld.gridSize[0]/GameWorld.gridCellSize;
				GameWorld.gridCellKeys[k] += GameWorld.cameraX/GameWorld.gridCellSize;
			} else {
				Kart player = GameWorld.actors[k];
				// Actor positions are fixed point, so >>10 gives pixels.
				int px = player.pos[0] >> 10, py = player.pos[1] >> 10;
				GameWorld.gridCellKeys[k] = (px)*GameWorld.gridSize[0]/GameWorld.gridCellSize;
				GameWorld.gridCellKeys[k] += py/GameWorld.gridCellSize;
			}
			if (GameWorld.gridCellKeys[k] != oldRegion) changed = true;
		}
		if (changed) {
			// Clears bit 1 on every listed object before emptying the list, so objects that drop
			// out of range lose their active mark.
			for (k = 0; k < GameWorld.activeCount; k++) {
				GameWorld.activeEntities[k][17] &= ~1;
			}
			GameWorld.activeCount = 0;
			for (k = 0; k < GameWorld.pathCount; k++) {
				int[] obj = GameWorld.entityTable[k];
				// An object is listed if it lies within activationRange of the screen centre (j =
				// 0) or of any of actors 1 to 3; the break keeps it from being listed twice.
				for (j = 0; j < 4; j++) {
					if (j == 0) {
						dx = Math.abs((obj[11] >> 10) - centerX);
						dy = Math.abs((obj[12] >> 10) - centerY);
					} else {
						Kart player = GameWorld.actors[j];
						dx = Math.abs((obj[11] - player.pos[0])>>10);
						dy = Math.abs((obj[12] - player.pos[1])>>10);
					}
					// Uses the shorter way round the wrapping track: with trackWidth 2000, a dx of
					// 1900 becomes 100.
					if (dx > GameWorld.trackWidth>>1) dx = GameWorld.trackWidth - dx;
					// Kind 1 is never activated, and kinds 8 and 11 are skipped once triggered
					// with their timer set to -1 by dt.
					if (dx <= GameWorld.activationRange && dy <= GameWorld.activationRange && obj[10] != 1 && (obj[10] != 8 || obj[7] != -1 || obj[9] == 0) && (obj[10] != 11 || obj[6] != -1 || obj[8] == 0)) {
						obj[17] |= 1;
						GameWorld.activeEntities[GameWorld.activeCount++] = obj;
						break;
					}
				}
			}
		}
	}
	
	static public final void computeBounds(int[] obj, int[] min, int[] max) {
		// size<<9 is half the size in fixed point: a width of 16 gives 8192, which is 8 pixels
		// each side of the centre.
		min[0] = obj[11] - (obj[14]<<9);
		min[1] = obj[12] - (obj[15]<<9);
		max[0] = obj[11] + (obj[14]<<9);
		max[1] = obj[12] + (obj[15]<<9);
	}
	
	static public final void drawTiledRow(Graphics graphics, int imageIndex, int left, int top, int right, int bottom) {
		int j, frame, startX = left, startY = top, endX = right;
		// Edges more than one tile off screen are moved to a tile-aligned start within 16 pixels
		// of the view; left = -50 gives startX = -2. The left end cap is then off screen and is
		// not drawn.
		if (-left > 16) startX = -((-left)%16);
		if (-top > 16) startY = -((-top)%16);
		// The end is likewise cut to within 16 pixels past the view, so tiles wholly off screen
		// are skipped. Only a single row at startY is drawn.
		if (right > GameWorld.viewWidth + 16) endX = GameWorld.viewWidth + ((right - (GameWorld.viewWidth))%16);
		for (j = startX; j < endX; j += 16) {
			frame = 16;
			// The source x offset picks the tile: 0 for the left cap, 32 for the right cap when
			// the span ends exactly on a tile, 16 for the middle.
			if (j == left) frame = 0;
			else if (j + 16 == right) frame = 32;
			GameCanvas.drawClipped(graphics, GameCanvas.images[imageIndex], j, startY, 16, 16, frame, 0);
		}
	}
	
	static public final void drawTiledGrid(Graphics graphics, int imageIndex, int left, int top, int right, int bottom) {
		int j, k, frame, startX = left, startY = top, endX = right, endY = bottom;
		if (-left > 16) startX = -((-left)%16);
		if (-top > 16) startY = -((-top)%16);
		if (right > GameWorld.viewWidth + 16) endX = GameWorld.viewWidth + ((right - GameWorld.viewWidth)%16);
		if (bottom > GameWorld.viewHeight + 16) endY = GameWorld.viewHeight + ((bottom - GameWorld.viewHeight)%16);
		for (j = startX; j < endX; j += 16) {
			frame = 16;
			if (j == left) frame = 0;
			else if (j + 16 == right) frame = 32;
			for (k = startY; k < endY; k += 16) {
				int subframe = 16;
				// Rows pick their source y offset the same way, giving top, middle and bottom
				// tiles.
				if (k == top) subframe = 0;
				else if (k + 16 == bottom) subframe = 32;
				GameCanvas.drawClipped(graphics, GameCanvas.images[imageIndex], j, k, 16, 16, frame, subframe);
			}
		}
	}
	
	static public final void drawObject(Graphics graphics, int[] obj) {
		// Objects with neither bit 1 nor bit 4 set are not drawn.
		if ((obj[17]&5) == 0) return;
		computeBounds(obj, boundsMin, boundsMax);
		int imgOffset = 0, x = (boundsMin[0]>>10) - GameWorld.cameraX, y = (boundsMin[1]>>10) - GameWorld.cameraY, rightEdge = (boundsMax[0]>>10) - GameWorld.cameraX, bottomEdge = (boundsMax[1]>>10) - GameWorld.cameraY;
		int spos = 0;
		// When the view runs past the end of the wrapping track, objects near the track start are
		// shifted by trackWidth so they appear after the seam.
		if ((GameWorld.cameraX + GameWorld.viewWidth) >= GameWorld.trackWidth && x < GameWorld.viewWidth - GameWorld.trackWidth) {
			x += GameWorld.trackWidth;
			rightEdge += GameWorld.trackWidth;
		}
		if (x > GameWorld.viewWidth || rightEdge < 0 ||
			y > GameWorld.viewHeight || bottomEdge < 0) return;
		switch (obj[10]) {
			case 4: {
				graphics.drawImage(GameCanvas.images[28], x, y, 0);
				break;
			}
			case 5: {
				GameCanvas.drawClipped(graphics, GameCanvas.images[32], x, y, obj[14], obj[15], 0, GameCanvas.images[32].getHeight() - obj[15]);
				break;
			}
			case 7: {
				drawTiledGrid(graphics, (obj[7] != 0) ? 29 : 31, x, y + (4), rightEdge, bottomEdge);
				break;
			}
			case 8: {
				if (obj[9] != 0) {
					if (obj[7] == -1) break;
					// Each 200 units of obj[7] advance one frame, matching dt; a timer of 450
					// shows frame 2.
					imgOffset = obj[7]/200;
					GameCanvas.drawImageAligned(GameCanvas.images[172], x, y, imgOffset, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
				} else {
					graphics.drawImage(GameCanvas.images[35], x, y, 0);
				}
				break;
			}
			case 10: {
				// Rows are spaced by three eighths of the sprite height; a height of 40 gives a
				// step of 15.
				int rowStep = (GameCanvas.images[33].getHeight()*(3)/2)/4;
				for (spos = 0; spos < 4; spos++) {
					// obj[5]*2/3 capped at 1 gives frame 0 for states 0 and 1 and frame 1 for
					// states 2 and 3.
					GameCanvas.drawImageAligned(GameCanvas.images[33], x, y, Math.min(obj[5]*2/3, 1), 2, true, Graphics.TOP | Graphics.LEFT, graphics);
					y += rowStep;
				}
				break;
			}
			case 11: {
				if (obj[8] != 0) {
					if (obj[6] == -1) break;
					imgOffset = obj[6]/200;
					GameCanvas.drawImageAligned(GameCanvas.images[172], x, y, imgOffset, 3, true, Graphics.TOP | Graphics.LEFT, graphics);
				} else {
					imgOffset = 41;
					// Image 41, 42 or 43 is chosen by obj[5]; any other value falls back to 41.
					switch (obj[5]) {
						case 1: imgOffset = 42; break;
						case 2: imgOffset = 43; break;
					}
					graphics.drawImage(GameCanvas.images[imgOffset], x, y, 0);
				}
				break;
			}
			case 15: {
				if (obj[4] == 0) {
					graphics.drawImage(GameCanvas.images[38], x, y, 0);
				}
				break;
			}
			case 16: {
				drawTiledRow(graphics, 30, x, y, rightEdge, bottomEdge);
				break;
			}
		}
	}
	
	/**
	 * Advances timers by dt. Kinds 8 and 11 remove themselves from GameWorld.activeEntities once their three
	 * frames are done.
	 */
	static public final void dt(int[] obj, int dt) {
		switch (obj[10]) {
			case 8: {
				// Advances only after the object is triggered; -1 marks a finished animation.
				if (obj[9] != 0) {
					if (obj[7] == -1) break;
					obj[7] += dt;
					int imgOffset = obj[7]/200;
					// After three 200-unit frames the object is marked finished, bit 1 is cleared
					// and it is removed from the active list by shifting later entries down, which
					// keeps their order.
					if (imgOffset >= 3) {
						obj[7] = -1;
						obj[17] &= ~1;
						for (int spos = 0; spos < GameWorld.activeCount; spos++) {
							if (GameWorld.activeEntities[spos] == obj) {
								for (int remove = spos + 1; remove < GameWorld.activeCount; remove++) {
									GameWorld.activeEntities[remove-1] = GameWorld.activeEntities[remove];
								}
								GameWorld.activeCount--;
								break;
							}
						}
					}
				}
				break;
			}
			case 10: {
				// Nothing happens until the countdown reaches step 4.
				if (GameWorld.countdownStep < 4) break;
				if (obj[4] != 0) {
					obj[4] -= dt;
					if (obj[4] < 0) obj[4] = 0;
					// Maps the remaining timer to a state: 359 to 180 gives 2, 179 to 0 gives 3.
					obj[5] = 3 - obj[4]/180;
				} else {
					obj[5] = 3;
					// Once the timer has run out, every call sets GameWorld.gateBlocked while the
					// player's stepCount differs from stepGoal.
					if (GameWorld.player.stepCount != GameWorld.player.stepGoal) GameWorld.gateBlocked = true;
				}
				break;
			}
			case 11: {
				// Same finish-and-remove sequence as kind 8, using obj[8] as the trigger and
				// obj[6] as the timer.
				if (obj[8] != 0) {
					if (obj[6] == -1) break;
					obj[6] += dt;
					int imgOffset = obj[6]/200;
					if (imgOffset >= 3) {
						obj[6] = -1;
						obj[17] &= ~1;
						for (int spos = 0; spos < GameWorld.activeCount; spos++) {
							if (GameWorld.activeEntities[spos] == obj) {
								for (int remove = spos + 1; remove < GameWorld.activeCount; remove++) {
									GameWorld.activeEntities[remove-1] = GameWorld.activeEntities[remove];
								}
								GameWorld.activeCount--;
								break;
							}
						}
					}
				}
				break;
			}
		}
	}
	
	static public final boolean collidesWith(int[] obj, Kart player) {
		// Kind 1 never collides; other kinds need bit 1 or bit 2 set.
		if (obj[10] == 1) return false;
		if ((obj[17] & 3) == 0) return false;
		computeBounds(obj, hitMin, hitMax);
		if (obj[10] == 10) { //Only the horizontal extent counts
			if (player.boxMin[0] > hitMax[0] || player.boxMax[0] < hitMin[0]) return false;
		} else if (!overlaps(player.boxMin, player.boxMax, hitMin, hitMax)) return false;
		switch (obj[10]) {
			//Cases that benefit from having block flags accounted for
			case 2: case 3: {
				// GameWorld.player is never stopped by kinds 2 and 3; another kart is stopped only
				// if flag 0x10 << (playerIndex - 1) is set, e.g. 0x20 for playerIndex 2.
				if (player == GameWorld.player) return false;
				return ((obj[17] & (1<<(4+player.playerIndex-1))) != 0);
			}
			//Cases with nonstandard collision handling
			case 4: {
				// Kind 4 also requires the kart's position not to be past the box's right edge.
				if (player.pos[0] > hitMax[0]) return false;
				break;
			}
			case 7: {
				//Test both endpoints, shifted down by 12 units
				GameWorld.copy(tmpLeft, player.bodyPts[0]);
				GameWorld.copy(tmpRight, player.bodyPts[1]);
				// 12<<10 is 12 pixels in fixed point; each point is then tested as a zero-size
				// box.
				tmpLeft[1] += (12<<10);
				tmpRight[1] += (12<<10);
				if (!overlaps(tmpLeft, tmpLeft, hitMin, hitMax) &&
					!overlaps(tmpRight, tmpRight, hitMin, hitMax)) return false;
				break;
			}
		}
		return true;
	}
}
