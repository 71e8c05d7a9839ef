/*
 * Draws text from a sprite sheet of fixed-size glyph cells. glyphMap turns each character code
 * below 256 into a cell index. Each draw clips the screen to the glyph's area and paints the whole
 * sheet shifted so that only that cell shows through. The constructor fills the map with one
 * default glyph, and initCharMap then points letters, digits and optionally punctuation at their
 * cells. drawString, drawChars and drawCharsWrapped walk a string or array and place one glyph per
 * step; the loop positions live in the fields index and offsetX, which each looping method resets
 * first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public Image sheet = null;
    public int charWidth = 5;
    public int charHeight = 6;
    /**
     * 256 entries, one per character code; each value is a cell index counted row by row across
     * the sheet.
     */
    public int[] glyphMap;
    /**
     * Cells per sheet row: the sheet width divided by charWidth, with leftover pixels dropped, so
     * a sheet 52 pixels wide with 5-pixel glyphs gives 10.
     */
    private int columns;
    private int index;
    private int offsetX;

    /**
     * All 256 codes start at defaultGlyph, so any character never mapped later still draws that
     * cell. The image must not be null, since its width is read here.
     */
    public BitmapFont(Image image, int reserved, int width, int height, int defaultGlyph) {
        this.glyphMap = new int[256];
            this.sheet = image;
            this.charWidth = width;
            this.charHeight = height;
            this.columns = this.sheet.getWidth() / width;
            int glyph = 0;
            while (glyph < 256) {
                this.glyphMap[glyph] = defaultGlyph;
                ++glyph;
            }
    }

    public final void drawChar(Graphics graphics, char c, int x, int y) {
            if (graphics != null && this.sheet != null) {
                graphics.setClip(x, y, this.charWidth, this.charHeight);
                // Codes above 255 keep only their low 8 bits so they index the 256-entry map;
                // 0x141 draws as 0x41.
                if (c > '\u00ff') {
                    c = (char)(c & 255);
                }
                // With 10 columns of 5 by 6 pixels, glyph 27 is column 7, row 2, so the sheet is
                // drawn at x-35, y-12.
                try {
                    // The glyph index selects a cell of the sheet, row by row
                    graphics.drawImage(this.sheet, x - this.glyphMap[c] % this.columns * this.charWidth, y - this.glyphMap[c] / this.columns * this.charHeight, Graphics.TOP | Graphics.LEFT);
                }
                catch (Exception e) {
                    // An exception from drawImage drops just this glyph.
                    return;
                }
            }
    }

    /**
     * Unlike drawChar, the clip rectangle is passed in, so a glyph can be cut narrower or shorter
     * than its cell, and drawing exceptions are not caught here.
     */
    private void drawCharClipped(Graphics graphics, char c, int x, int y, int width, int height) {
            if (graphics != null && this.sheet != null) {
                if (c > '\u00ff') {
                    c = (char)(c & 255);
                }
                graphics.setClip(x, y, width, height);
                graphics.drawImage(this.sheet, x - this.glyphMap[c] % this.columns * this.charWidth, y - this.glyphMap[c] / this.columns * this.charHeight, Graphics.TOP | Graphics.LEFT);
            }
    }

    public final void drawString(Graphics graphics, String string, int x, int y) {
            if (graphics != null && this.sheet != null && string != null) {
                // offsetX counts pixels from x, so with charWidth 5 the third character lands at x
                // + 10.
                this.index = 0;
                this.offsetX = 0;
                while (this.index < string.length()) {
                    this.drawChar(graphics, string.charAt(this.index), x + this.offsetX, y);
                    ++this.index;
                    this.offsetX += this.charWidth;
                }
            }
    }

    public final void drawChars(Graphics graphics, char[] chars, int x, int y) {
        if (graphics != null && this.sheet != null && chars != null) {
            this.index = 0;
            while (this.index < chars.length) {
                // The position comes from the index alone; with charWidth 5, chars[3] is drawn at
                // x + 15.
                this.drawChar(graphics, chars[this.index], x + this.index * this.charWidth, y);
                ++this.index;
            }
        }
    }

    /**
     * Starts at the first character with no extra gap between glyphs.
     */
    public final void drawCharsInBox(Graphics graphics, char[] chars, int x, int y, int width, int height) {
        this.drawCharsWrapped(graphics, chars, x, y, width, height, 0, 0);
    }

    public final void drawCharsWrapped(Graphics graphics, char[] chars, int x, int y, int width, int height, int start, int spacing) {
        if (graphics != null && this.sheet != null && chars != null) {
            // The clip height is capped at one glyph, so nothing below the text row is painted.
            if (height > this.charHeight) {
                height = this.charHeight;
            }
            this.index = start;
            this.offsetX = 0;
            while (this.index < chars.length) {
                if (this.offsetX > x + width) break;
                // The glyph crossing the box's right edge gets only the remaining width; with
                // width 12 and charWidth 5, the third glyph at offset 10 is clipped to 2 pixels.
                if (this.offsetX + this.charWidth > width) {
                    this.drawCharClipped(graphics, chars[this.index], x + this.offsetX, y, width - this.offsetX, height);
                } else {
                    this.drawCharClipped(graphics, chars[this.index], x + this.offsetX, y, this.charWidth, height);
                }
                ++this.index;
                // spacing adds gap pixels after each glyph, so each step is charWidth + spacing.
                this.offsetX += this.charWidth + spacing;
            }
        }
    }

    /**
     * Lower and upper case share cells 0 to 25, digits take 27 to 36, and punctuation, when asked
     * for, takes 37 to 59; codes not set here keep the default glyph.
     */
    public final void initCharMap(boolean withPunctuation) {
        this.mapLowercase(0);
        this.mapUppercase(0);
        this.mapDigits(27);
        if (withPunctuation) {
            this.mapPunctuation(37);
        }
    }

    private void mapUppercase(int firstGlyph) {
        this.index = 0;
        while (this.index < 26) {
            this.glyphMap['A' + this.index] = firstGlyph + this.index;
            ++this.index;
        }
    }

    private void mapLowercase(int firstGlyph) {
        this.index = 0;
        while (this.index < 26) {
            this.glyphMap['a' + this.index] = firstGlyph + this.index;
            ++this.index;
        }
    }

    private void mapDigits(int firstGlyph) {
        this.index = 0;
        while (this.index < 10) {
            this.glyphMap['0' + this.index] = firstGlyph + this.index;
            ++this.index;
        }
    }

    private void mapPunctuation(int firstGlyph) {
        // Each listed code takes the next cell after firstGlyph, 23 cells in this fixed order.
        this.glyphMap[46] = firstGlyph + 0;
        this.glyphMap[58] = firstGlyph + 1;
        this.glyphMap[44] = firstGlyph + 2;
        this.glyphMap[59] = firstGlyph + 3;
        this.glyphMap[63] = firstGlyph + 4;
        this.glyphMap[33] = firstGlyph + 5;
        this.glyphMap[40] = firstGlyph + 6;
        this.glyphMap[41] = firstGlyph + 7;
        this.glyphMap[43] = firstGlyph + 8;
        this.glyphMap[45] = firstGlyph + 9;
        this.glyphMap[42] = firstGlyph + 10;
        this.glyphMap[47] = firstGlyph + 11;
        this.glyphMap[61] = firstGlyph + 12;
        this.glyphMap[39] = firstGlyph + 13;
        this.glyphMap[95] = firstGlyph + 14;
        this.glyphMap[92] = firstGlyph + 15;
        this.glyphMap[35] = firstGlyph + 16;
        this.glyphMap[91] = firstGlyph + 17;
        this.glyphMap[93] = firstGlyph + 18;
        this.glyphMap[64] = firstGlyph + 19;
        this.glyphMap[228] = firstGlyph + 20;
        this.glyphMap[246] = firstGlyph + 21;
        this.glyphMap[252] = firstGlyph + 22;
        // Upper-case umlauts share the lower-case glyphs
        this.glyphMap[196] = this.glyphMap[228];
        this.glyphMap[214] = this.glyphMap[246];
        this.glyphMap[220] = this.glyphMap[252];
    }
}
