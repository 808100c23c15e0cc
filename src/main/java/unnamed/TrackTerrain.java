/*
 * Models up to four terrain lines as chains of cubic Hermite segments and caches their heights per
 * 16-pixel column for drawing. Setup calls reset and then setSegment for each segment, which also
 * grows maxSpan, the length after which positions wrap. updateWindow keeps a ring of column
 * heights and normals covering the view; evaluateHeight reads that cache inside the window and
 * uses the spline elsewhere, while computeNormal always uses the spline. drawColumns draws each
 * line from the cache with slope tiles picked by findSlopeIndex. Positions and heights are fixed
 * point with 10 fraction bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TrackTerrain {
	/**
	 * SEGMENT_WIDTH is 16 pixels in fixed point, so key>>14 turns a position into a column index.
	 * segments holds SEGMENTS_PER_CURVE entries per line, interleaved as segment*4 + line.
	 */
	static public final int SEGMENTS_PER_CURVE = 87, SEGMENT_WIDTH = 1<<14, maxVisibleColumns = 200;
	static public int[] thresholds = new int[4], scratch = new int[4];
	static public int[][] segments = new int[SEGMENTS_PER_CURVE*4][], columnData = new int[maxVisibleColumns][];
	static public int[] columnHeights = new int[maxVisibleColumns];
	/**
	 * Marks columns not yet computed; drawColumns skips any column whose height is this value.
	 */
	static public final int UNDEFINED = -10238976;
	static public int maxSpan, columnCount, columnStart, firstColumn, lastColumn, viewWidth;

	//Larger keys are at the back
	static public final int findSlopeIndex(int key) {
		int k;
		// Positive keys skip the first nine thresholds; the result is the first index whose
		// threshold, read as a signed 16-bit value, exceeds key, or 18 if none does.
		for (k = (key > 0) ? 9 : 0; k < 18; k++) {
			if (key < (short) GameWorld.slopeThresholds[k]) {
				return k;
			}
		}
		return 18;
	}

	static public final void reset() {
		// maxSpan starts far below any segment end so the first setSegment call sets it; reset
		// must run before segments are loaded.
		maxSpan = -(1<<30);
		columnCount = columnStart = 0;
		lastColumn = firstColumn = -1;
		for (int k = 0; k < maxVisibleColumns; k++) {
			columnHeights[k] = UNDEFINED;
			GameWorld.clear(columnData[k]);
		}
	}
	
	/**
	 * Keeps columnHeights as a ring of columns starting at columnStart. Each column stores 4 lines,
	 * so slot = column*4 + line.
	 */
	static public final void updateWindow(int key, boolean force) {
		if (key < 0) key = 0;
		int k, j, firstRequested = (key>>14);
		// Adds the view width plus one extra column, so interpolation at the last pixel has an end
		// point; key 0 with viewWidth 176 requests columns 0 to 12.
		key += (viewWidth<<10) + SEGMENT_WIDTH;
		int lastRequested = (key>>14);
		if (force || (firstRequested != firstColumn || lastRequested != lastColumn)) { //Rebuild only if either end has changed
			if (force || firstColumn > lastRequested || lastColumn < firstRequested) { //No overlap
				columnStart = 0;
				columnCount = 1 + (lastRequested - firstRequested);
				// Setting both ends to -1 makes evaluateHeight use the spline while the cache is
				// refilled.
				lastColumn = firstColumn = -1;
				for (j = 0; j < columnCount; j++) {
					int jj = (firstRequested+j) * (SEGMENT_WIDTH); //screenpixels
					for (k = 0; k < 4; k++) {
						columnHeights[j*4 + k] = evaluateHeight(k, jj);
						computeNormal(k, jj + (SEGMENT_WIDTH>>1), columnData[j*4 + k]);
					}
				}
			} else if (lastRequested > lastColumn) { //Need to add stuff at the end
				int extend = lastRequested - lastColumn;
				for (k = 0; k < extend; k++) {
					j = lastColumn + 1 + k; //Index of the first point we're adding
					int jj = j*(SEGMENT_WIDTH);
					// New columns overwrite the oldest slots from columnStart onward, and
					// columnStart then advances by the same count, so the ring stays ordered from
					// columnStart.
					int rowStart = k+columnStart; //Get the row that this column will be stored in
					if (rowStart >= columnCount) {
						rowStart -= columnCount;
					}
					for (int i = 0; i < 4; i++) {
						columnHeights[rowStart * 4 + i] = evaluateHeight(i, jj);
						computeNormal(i, jj + (SEGMENT_WIDTH>>1), columnData[rowStart * 4 + i]);
					}
				}
				columnStart += extend;
				if (columnStart >= columnCount) {
					columnStart -= columnCount;
				}
			} else if (firstRequested < firstColumn) {
				// Moving left rebuilds the whole window instead of prepending columns.
				columnStart = 0;
				columnCount = 1 + (lastRequested - firstRequested);
				lastColumn = firstColumn = -1;
				for (j = 0; j < columnCount; j++) {
					int jj = (firstRequested+j) * (SEGMENT_WIDTH); //screenpixels
					for (k = 0; k < 4; k++) {
						columnHeights[j*4 + k] = evaluateHeight(k, jj);
						computeNormal(k, jj + (SEGMENT_WIDTH>>1), columnData[j*4 + k]);
					}
				}
			} 
		}
		// Set only after filling, so evaluateHeight calls during the fill used the spline for
		// columns not yet cached.
		firstColumn = firstRequested;
		lastColumn = lastRequested;
		columnCount = 1 + (lastColumn - firstColumn);
	}
	
	static public final int getColumnHeight(int line, int key) {
		if (key < firstColumn || key > lastColumn) return UNDEFINED;
		// key here is a column index; it is mapped into the ring by offsetting from columnStart
		// and wrapping once.
		int indx = key - firstColumn + columnStart;
		if (indx >= columnCount) indx -= columnCount;
		return columnHeights[indx*4 + line];
	}
	
	static public final int evaluateHeight(int line, int key) {
		// Wraps the position onto the looping track; maxSpan must already be positive, so segments
		// must be set first.
		key %= maxSpan;
		int segment = key>>14;
		// The cache is used only when both this column and the next lie inside the window, hence
		// the >= test on lastColumn.
		if (segment < firstColumn || segment >= lastColumn) {
			// Steps through this line's segments (every fourth entry) until one ends past key,
			// which relies on segments being in order with the last ending at maxSpan.
			for (segment = line; key >= segments[segment][1]; segment += 4);
			int[] seg = segments[segment];
			// t runs from 0 to 1024 across the segment, and the cubic a·t³ + b·t² + c·t + d is
			// evaluated in fixed point.
			int proportion = ((key - seg[0])<<10)/(seg[1] - seg[0]), squared = proportion*proportion>>10, cubed = squared*proportion>>10;
			return (seg[6]*cubed>>10) + (seg[7]*squared>>10) + (seg[8]*proportion>>10) + seg[9];
		}
		int columnX = (segment)*SEGMENT_WIDTH;
		segment -= firstColumn;
		segment += columnStart;
		if (segment >= columnCount) {
			segment -= columnCount;
		}
		int nextSlot = segment + 1;
		if (nextSlot >= columnCount) {
			nextSlot -= columnCount;
		}
		int startHeight = columnHeights[segment*4 + line], endHeight = columnHeights[nextSlot*4 + line];
		// Linear interpolation between this column's cached height and the next; 4096 units into a
		// column with heights 0 and 8192 gives 2048.
		return startHeight + (endHeight - startHeight) * (key - columnX)/SEGMENT_WIDTH;
	}
	
	static public final void computeNormal(int line, int key, int[] destination) { //Unit normal from the derivative at this point
		key %= maxSpan;
		int row, ii;
		for (row = line; key >= segments[row][1]; row += 4);
		int[] termsA = segments[row];
		int ia = (termsA[1] - termsA[0]);
		int dmin = ((key - termsA[0])<<10)/ia;
		ii = (dmin*(dmin)) >> 10;
		// Derivative of the cubic with respect to t; dividing by the segment length below turns it
		// into a slope per unit of x.
		int derivative = (3*termsA[6]*ii >> 10) + (2*termsA[7]*dmin >> 10) + termsA[8];
		//A zero derivative is treated as horizontal.
		if (derivative == 0) {
			destination[0] = 0;
			destination[1] = -(1<<10);
			return;
		}
		// The vector (10·slope, -10) in fixed point points up from the surface before normalising.
		destination[0] = 10*((derivative<<10)/ia);
		destination[1] = -(10<<10);
		GameWorld.normalizeVector(destination, destination);
	}
	
	static public final void setSegment(int line, int indx, int start, int end, int leftY, int rightY, int leftDY, int rightDY) {
		int[] seg = segments[indx*4 + line];
		seg[0] = start;
		seg[1] = end;
		seg[2] = leftY;
		seg[3] = rightY;
		if (end > maxSpan) {
			maxSpan = end;
		}
		// Slopes are multiplied by the segment length so they become tangents per unit of t, as
		// the Hermite form needs.
		leftDY = leftDY*(end - start)>>10;
		rightDY = rightDY*(end - start)>>10;
		seg[4] = leftDY;
		seg[5] = rightDY;
		// Hermite coefficients a = 2y0 − 2y1 + m0 + m1, b = 3y1 − 3y0 − 2m0 − m1, c = m0, d = y0,
		// read by evaluateHeight and computeNormal.
		seg[6] = rightDY - 2*rightY + leftDY + 2*leftY;
		seg[7] = 3*rightY - rightDY - 2*leftDY - 3*leftY;
		seg[8] = leftDY;
		seg[9] = leftY;
	}
	
	static public final boolean isSteepDrop(int x, int line, int otherLine) {
		// Compares only against lines with a lower index; true when this line lies more than 13
		// pixels (13312 in fixed point) below the other at x.
		if (otherLine >= line) return false;
		int dy = evaluateHeight(line, x) - evaluateHeight(otherLine, x);
		if (dy > 13312) return true;
		return false;
	}
	
	static public final void drawColumns(Graphics graphics, int line) {
		int j, k, jj, jmin = 0, jmax = 0;
		int lowerLayer = (line < 3) ? (line + 1) : (-1);
		int startY, endY, lowerStartY, lowerEndY, screenX;
		// Columns are 16 pixels wide, so cameraX>>4 is the first visible column; nothing is drawn
		// unless the cached window covers the whole visible range.
		jmin = GameWorld.cameraX>>4;
		jmax = (GameWorld.cameraX + (viewWidth))>>4;
		if (jmin < firstColumn || jmax < firstColumn || jmin > lastColumn || jmax > lastColumn) return;
		for (j = jmin; j <= jmax; j++) {
			jj = columnStart + j - firstColumn;
			if (jj >= columnCount) jj -= columnCount;
			int columnX = j*(SEGMENT_WIDTH);
			k = columnHeights[jj*4 + line];
			if (k == UNDEFINED) continue;
			int startSlot = jj;
			screenX = (columnX>>10) - GameWorld.cameraX;
			startY = (k>>10) - GameWorld.cameraY;
			jj++;
			if (jj >= columnCount) jj -= columnCount;
			k = columnHeights[jj*4 + line];
			if (k == UNDEFINED) continue;
			endY = (k>>10) - GameWorld.cameraY;
			// Rise across the 16-pixel column in fixed point; a 4-pixel rise gives 256.
			int slope = ((startY - endY)*(1<<10))/16;
			int slopeIndex = findSlopeIndex(slope);
			int frame = GameWorld.slopeTileIds[slopeIndex];
			int rim = GameWorld.slopeTileOffsets[slopeIndex];
			// With no lower line, or a lower height not yet known, the fill extends to the bottom
			// of the view.
			int bottomBlack = GameWorld.viewHeight;
			lowerStartY = lowerEndY = bottomBlack;
			int nextLeft, nextRight;
			//The next line's heights are used only when both ends are known
			if (lowerLayer != -1 && (nextLeft = columnHeights[startSlot*4 + lowerLayer]) != UNDEFINED && (nextRight = columnHeights[jj*4 + lowerLayer]) != UNDEFINED) {
				lowerStartY = (nextLeft>>10) - GameWorld.cameraY;
				lowerEndY = (nextRight>>10) - GameWorld.cameraY;
			}
			int dropLeft = (lowerStartY - startY), dropRight = (lowerEndY - endY);
			// Fills below the surface only where the gap to the next line exceeds 12 pixels at
			// either end, from 16 pixels below the higher end down to the deeper lower end less 6.
			if (dropLeft > 12 || dropRight > 12) {
				k = lowerEndY;
				if (k < lowerStartY) k = lowerStartY;
				if (k != bottomBlack) k -= 6;
				int top = startY;
				if (top > endY) top = endY;
				int color = 8538889;
				// The fill colour depends on GameWorld.backgroundKind, with a default for kinds
				// not listed.
				switch (GameWorld.backgroundKind) {
					case 0: color = 10246416; break;
					case 2: color = 7555334; break;
					case 3: color = 13470017; break;
					case 4: color = 13027014; break;
				}
				graphics.setColor(color);
				top += 6;
				graphics.fillRect(screenX, top + 10, 16, k - (top + 10));
			}
			// The tile is drawn raised by its slope's offset from GameWorld.slopeTileOffsets.
			graphics.drawImage(GameCanvas.images[frame], screenX, startY - rim, 0);
		}
	}
}
