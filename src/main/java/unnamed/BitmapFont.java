/*
 * Draws text from a glyph atlas image described by a packed binary table, or through an LCDUI Font
 * when systemFont is set. The constructor parses the table once into parallel per-glyph arrays and
 * a merged, char-sorted key table. findGlyph binary-searches that key table, and the bitmap paths
 * of the width and draw methods go through it. Measuring sums per-character advances; drawing
 * clips the atlas to each glyph in turn, then restores the caller's clip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Font systemFont;
    private int fontColor;
    public int height;
    /**
     * Sorted ascending across both tables so findGlyph can binary-search it; parallel to
     * charIndex.
     */
    private char[] charKeys;
    /**
     * Encodes where each key's data lives: k + 1 for glyph k and -k - 1 for extra k, which leaves
     * 0 free to mean not found.
     */
    private int[] charIndex;
    /**
     * Top-left corner of each glyph inside glyphImage; drawChars shifts the whole atlas by these
     * so the glyph lands at the pen position.
     */
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidth;
    private byte[] glyphHeight;
    /**
     * Signed offsets added to the pen position to place the glyph box.
     */
    private byte[] glyphOffsetX;
    private byte[] glyphOffsetY;
    private byte[] glyphAdvance;
    /**
     * Entries without a bitmap; only types 1 and 2 take horizontal room, extraWidth pixels each.
     */
    private byte[] extraType;
    private byte[] extraWidth;
    private int charCount;
    /**
     * Signed gap added after each bitmap glyph but not after extras.
     */
    private int charSpacing;
    private Image glyphImage;

    public BitmapFont(Image image, byte[] data) {
        this.glyphImage = image;
        this.loadFromBytes(data);
    }

    /**
     * A null or truncated buffer raises an exception that is swallowed here or in readFont,
     * leaving the tables only as far as they were filled.
     */
    private void loadFromBytes(byte[] data) {
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data);
            this.readFont(stream);
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

        }

    }

    private void readFont(InputStream in) {
        try {
            DataInputStream input = new DataInputStream(in);
            // five header bytes are not used
            input.readUnsignedByte();
            input.readUnsignedByte();
            input.readUnsignedByte();
            input.readUnsignedByte();
            input.readUnsignedByte();
            // Line height in pixels, used to shift text up for the BOTTOM anchor.
            this.height = input.readUnsignedByte();
            // Read signed, so the spacing may be negative to tighten text.
            this.charSpacing = input.readByte();
            input.readByte();
            // Both counts are unsigned 16-bit values, so each table holds up to 65535 entries.
            int glyphCount = input.readUnsignedShort();
            int extraCount = input.readUnsignedShort();
            this.charCount = glyphCount + extraCount;
            this.charKeys = new char[this.charCount];
            this.charIndex = new int[this.charCount];
            char[] glyphChars = new char[glyphCount];
            this.glyphX = new short[glyphCount];
            this.glyphY = new short[glyphCount];
            this.glyphWidth = new byte[glyphCount];
            this.glyphHeight = new byte[glyphCount];
            this.glyphOffsetX = new byte[glyphCount];
            this.glyphOffsetY = new byte[glyphCount];
            this.glyphAdvance = new byte[glyphCount];
            char[] extraChars = new char[extraCount];
            this.extraType = new byte[extraCount];
            this.extraWidth = new byte[extraCount];

            int pos;
            // Each glyph record is 12 bytes: a UTF-16 char, two shorts, five signed bytes and one
            // ignored byte.
            for(pos = 0; pos < glyphCount; ++pos) {
                glyphChars[pos] = input.readChar();
                this.glyphX[pos] = input.readShort();
                this.glyphY[pos] = input.readShort();
                this.glyphWidth[pos] = input.readByte();
                this.glyphHeight[pos] = input.readByte();
                this.glyphOffsetX[pos] = input.readByte();
                this.glyphOffsetY[pos] = input.readByte();
                this.glyphAdvance[pos] = input.readByte();
                input.readByte();
            }

            // Each extra record is 4 bytes: a char, a type byte and a width byte.
            for(pos = 0; pos < extraCount; ++pos) {
                extraChars[pos] = input.readChar();
                this.extraType[pos] = input.readByte();
                this.extraWidth[pos] = input.readByte();
            }

            // merge both sorted tables; glyphs are stored as index + 1, extras as -index - 1
            pos = 0;
            int glyphPos = 0;
            int extraPos = 0;
            while (pos < this.charCount) {
                // Assumes each input table is already ascending. Equal chars put the extra first.
                // Example: glyph chars A and C with extra B give keys A, B, C and indices 1, -1,
                // 2.
                if (extraPos != extraCount && (glyphPos >= glyphCount || glyphChars[glyphPos] >= extraChars[extraPos])) {
                    this.charIndex[pos] = -extraPos - 1;
                    this.charKeys[pos++] = extraChars[extraPos++];
                } else {
                    this.charIndex[pos] = glyphPos + 1;
                    this.charKeys[pos++] = glyphChars[glyphPos++];
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the encoded charIndex of c, or 0 when c is absent or nothing was loaded (charCount 0
     * makes high -1).
     */
    public final int findGlyph(char c) {
        int low = 0;
        int high = this.charCount - 1;

        while(low <= high) {
            int mid = (low + high) / 2;
            if (this.charKeys[mid] == c) {
                return this.charIndex[mid];
            }

            if (this.charKeys[mid] > c) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        return 0;
    }

    public final int measureString(String text) {
        return this.measureRange(text, 0, text.length());
    }

    public final int measureRange(String text, int start, int length) {
        if (this.systemFont != null) {
            return this.systemFont.substringWidth(text, start, length);
        } else {
            int width = 0;
            // Null text measures 0 on the bitmap path; start and length are not range-checked, so
            // charAt throws past the end.
            if (text != null) {
                int end = start + length;

                for(int i = start; i < end; ++i) {
                    width += this.charWidth(text.charAt(i));
                }
            }

            return width;
        }
    }

    public final int charWidth(char c) {
        if (this.systemFont != null) {
            return this.systemFont.charWidth(c);
        } else {
            int width = 0;
            int glyph;
            // A bitmap glyph counts its box width plus charSpacing, matching how drawChars
            // advances the pen.
            if ((glyph = this.findGlyph(c)) > 0) {
                width = this.glyphWidth[glyph - 1] + this.charSpacing;
            } else if (glyph < 0) {
                glyph = -glyph - 1;
                // Types 1 and 2 fall through to return extraWidth; any other type, and any unknown
                // char, measures 0.
                switch (this.extraType[glyph]) {
                    case 1:
                    case 2:
                        width = this.extraWidth[glyph];
                    default:
                        return width;
                }
            }

            return width;
        }
    }

    public final int measureChars(char[] chars, int start, int length) {
        int width = 0;
        int end = start + length;

        for(int i = start; i < end; ++i) {
            width += this.charWidth(chars[i]);
        }

        return width;
    }

    /**
     * Passes the current clip so drawChars can restore it afterwards.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        this.drawChars(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    public final void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor) {
        if (this.systemFont != null) {
            g.setColor(this.fontColor);
            g.setFont(this.systemFont);
            g.drawChars(chars, start, length, x, y, anchor);
        } else {
            // Anchors move the pen before drawing: HCENTER left by half the measured width
            // (integer division), RIGHT by the full width, BOTTOM up by height. Other bits leave
            // the pen at the top-left.
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= this.measureChars(chars, start, length) / 2;
            }

            if ((anchor & Graphics.RIGHT) != 0) {
                x -= this.measureChars(chars, start, length);
            }

            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= this.height;
            }

            int end = start + length;

            int w;
            for(int i = start; i < end; ++i) {
                int glyph;
                if ((glyph = this.findGlyph(chars[i])) > 0) {
                    glyph--;
                    w = this.glyphWidth[glyph];
                    int h = this.glyphHeight[glyph];
                    int offX = this.glyphOffsetX[glyph];
                    int offY = this.glyphOffsetY[glyph];
                    int visH;
                    int left = x + offX;
                    int top = y + offY;
                    // Intersects the glyph box with the clip. Example: left 98, width 6, clip x
                    // 100 and width 50 give visLeft 100 and visW 104 - 100 = 4.
                    int visLeft = Math.max(left, clipX);
                    int visTop = Math.max(top, clipY);
                    int visW;
                    // a negative clip size means no limit on that side
                    if (clipW < 0) {
                        visW = left + w;
                    } else {
                        visW = Math.min(left + w, clipX + clipW);
                    }

                    visW -= visLeft;
                    if (clipH < 0) {
                        visH = top + h;
                    } else {
                        visH = Math.min(top + h, clipY + clipH);
                    }

                    visH -= visTop;
                    // Glyphs wholly outside the clip are not drawn, but they still advance the
                    // pen.
                    if (visW > 0 && visH > 0) {
                        g.setClip(visLeft, visTop, visW, visH);
                        // Draws the whole atlas shifted so the glyph's atlas corner sits at (left,
                        // top); the clip just set hides every other glyph.
                        g.drawImage(this.glyphImage, x + offX - this.glyphX[glyph], y + offY - this.glyphY[glyph], Graphics.TOP | Graphics.LEFT);
                    }

                    x += w + this.charSpacing;
                } else if (glyph < 0) {
                    glyph = -glyph - 1;
                    switch (this.extraType[glyph]) {
                        case 1:
                        case 2:
                            x += this.extraWidth[glyph];
                        default:
                            break;
                    }
                }
            }

            // Restores the caller's clip, which each glyph draw replaced.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }
}
