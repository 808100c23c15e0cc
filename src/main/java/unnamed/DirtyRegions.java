/*
 * Keeps a list of screen rectangles that need repainting, each clipped to a clip area of clipWidth
 * by clipHeight. allocate must run first, since it sizes every array and sets the clip area.
 * addRegion merges each new rectangle with the pending ones it overlaps. flush moves the pending
 * list into the flush arrays and empties it, so the finished list can be read while new regions
 * collect. When more than maxRegions rectangles would be needed, the list collapses to a single
 * rectangle covering the whole clip area.
 */
package unnamed;

public final class DirtyRegions {
    /**
     * Capacity of both the pending and the flushed arrays.
     */
    public static int maxRegions;
    public static int clipWidth;
    public static int clipHeight;
    public static int regionCount;
    public static int flushCount;
    /**
     * Pending rectangles: x1 and y1 are inclusive, x2 and y2 exclusive; only the first regionCount
     * entries are valid.
     */
    public static int[] regionX1;
    public static int[] regionY1;
    public static int[] regionX2;
    public static int[] regionY2;
    public static int[] flushX1;
    public static int[] flushY1;
    public static int[] flushX2;
    public static int[] flushY2;

    public static final void allocate(int capacity, int width, int height) {
        maxRegions = capacity;
        regionX1 = new int[capacity];
        regionY1 = new int[capacity];
        regionX2 = new int[capacity];
        regionY2 = new int[capacity];
        flushX1 = new int[capacity];
        flushY1 = new int[capacity];
        flushX2 = new int[capacity];
        flushY2 = new int[capacity];
        clipWidth = width;
        clipHeight = height;
    }

    // marks the whole clip area as one dirty region
    public static final void reset() {
        regionCount = 1;
        regionX1[0] = 0;
        regionY1[0] = 0;
        regionX2[0] = clipWidth;
        regionY2[0] = clipHeight;
    }

    public static final boolean isEmpty() {
        // Reports on the last flushed list, not on regions added since.
        return flushCount == 0;
    }

    public static final void addRegion(int x, int y, int width, int height) {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(clipWidth, left + width);
        int bottom = Math.min(clipHeight, top + height);
        // Empty or off-area input is dropped: with clipWidth 100 and x 120, left is 120 and right
        // is 100.
        if ((left >= right) || (top >= bottom)) return;
        // merge every overlapping region into the new one
        int b;
        for (b = 0; b < regionCount; b++) {
            // Strict comparisons, so rectangles that only share an edge are not merged.
            if ((regionX1[b] < right) && (regionX2[b] > left) && (regionY1[b] < bottom) && (regionY2[b] > top)) {
                left = Math.min(left, regionX1[b]);
                top = Math.min(top, regionY1[b]);
                right = Math.max(right, regionX2[b]);
                bottom = Math.max(bottom, regionY2[b]);
                // The absorbed slot is filled with the last entry, keeping the list packed but not
                // in order.
                regionCount--;
                if (b < regionCount) {
                    regionX1[b] = regionX1[regionCount];
                    regionX2[b] = regionX2[regionCount];
                    regionY1[b] = regionY1[regionCount];
                    regionY2[b] = regionY2[regionCount];
                }
            }
        }
        // With no free slot, the whole area is marked dirty instead.
        if (regionCount < maxRegions) {
            regionX1[regionCount] = left;
            regionY1[regionCount] = top;
            regionX2[regionCount] = right;
            regionY2[regionCount++] = bottom;
            return;
        }
        reset();
    }

    public static final void flush() {
        flushCount = regionCount;
        for (int i = 0; i < flushCount; i++) {
            flushX1[i] = regionX1[i];
            flushX2[i] = regionX2[i];
            flushY1[i] = regionY1[i];
            flushY2[i] = regionY2[i];
        }
        // Pending list starts empty; the copied list stays in the flush arrays.
        regionCount = 0;
    }
}
