/*
 * Tests the pixels drawn onto a 120 by 120 mutable image, which starts white, so an untouched
 * pixel reads 0xffffff. Nodes get four distinct colours, so each check shows which one was used,
 * and painting must leave the Graphics colour as it found it. The font checks use Phone.cellColour
 * to tell which cell of the font image a glyph came from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pixels that the kit and the bitmap font draw. */
public class PaintTest {
    private static BitmapFont font;
    private Image image;
    private Graphics g;

    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
        WidgetKit.initGlyphTable();
        font = Phone.font();
    }

    @Before
    public void blank() {
        this.image = Image.createImage(120, 120);
        this.g = this.image.getGraphics();
    }

    private int at(int x, int y) {
        return Phone.pixel(this.image, x, y);
    }

    private static Widget node(int x, int y, int w, int h) {
        Widget node = WidgetKit.createNode(x, y, w, h);
        // The border is red, the focused border green, the fill blue and the focused fill yellow,
        // as the box test reads them back.
        WidgetKit.setNodeColors(node, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00);
        return node;
    }

    @Test
    public void aBoxIsDrawnInItsOwnOrItsFocusColours() {
        Widget box = node(10, 10, 20, 10);
        this.g.setColor(0x123456);
        WidgetKit.paintNode(this.g, box, true);
        // (10, 10) is the border's corner, (15, 15) lies inside, and (30, 15), just past the
        // 20-pixel width, stays white.
        assertEquals(0xff0000, this.at(10, 10));
        assertEquals(0x0000ff, this.at(15, 15));
        assertEquals(0xffffff, this.at(30, 15));
        assertEquals(0x123456, this.g.getColor());
        box.focused = true;
        WidgetKit.paintNode(this.g, box, true);
        assertEquals(0x00ff00, this.at(29, 19));
        assertEquals(0xffff00, this.at(15, 15));
    }

    @Test
    public void gaugeBarAndArrow() {
        // inner width 50, stage 3 of 4: 37 pixels
        WidgetKit.paintGauge(this.g, node(0, 40, 52, 10), 3, 4);
        // Starting at x = 1 inside the border, the 37-pixel bar ends at x = 37, so x = 38 keeps
        // the blue fill.
        assertEquals(0x00ff00, this.at(37, 45));
        assertEquals(0x0000ff, this.at(38, 45));
        this.g.setColor(0x123456);
        WidgetKit.paintArrow(this.g, 0, 60, 80, 3, 0xff00ff);
        // The checked points lie two pixels either side of (60, 80) and two above it, while (59,
        // 78) stays white.
        assertEquals(0xff00ff, this.at(58, 80));
        assertEquals(0xff00ff, this.at(62, 80));
        assertEquals(0xff00ff, this.at(60, 78));
        assertEquals(0xffffff, this.at(59, 78));
        assertEquals(0x123456, this.g.getColor());
    }

    @Test
    public void theFontDrawsEachCharactersCell() {
        font.drawString(this.g, "bB0.", 0, 0);
        font.drawChar(this.g, '\u00c4', 20, 0);
        font.drawChar(this.g, '~', 25, 0);
        // Glyphs are 5 pixels apart: 'b' and 'B' both draw cell 1, '0' draws cell 27, '.' cell 37,
        // 'Ä' cell 57, and '~', which has no glyph, the blank cell 26; x = 30 stays white.
        assertEquals(Phone.cellColour(1), this.at(0, 0));
        assertEquals(Phone.cellColour(1), this.at(9, 5));
        assertEquals(Phone.cellColour(27), this.at(10, 0));
        assertEquals(Phone.cellColour(37), this.at(15, 0));
        assertEquals(Phone.cellColour(57), this.at(20, 0));
        assertEquals(Phone.cellColour(26), this.at(25, 0));
        assertEquals(0xffffff, this.at(30, 0));
    }

    @Test
    public void aLabelIsSizedByItsTextAndDrawsItsCachedImage() {
        TextLabel label = WidgetKit.createLabel(50, 0, "ab\ncde", font, false);
        // The width 19 is 3 characters × 5 + 4 for "cde", and the height 16 is 2 rows × 6 + 4.
        assertEquals(19, label.frameWidth);
        assertEquals(16, label.frameHeight);
        label.renderToImage();
        assertEquals(50, label.x);
        assertEquals(19, label.cachedImage.getWidth());
        assertEquals(Phone.cellColour(2), Phone.pixel(label.cachedImage, 2, 8));
        // Changing the text after rendering leaves the drawing as it was: the cached image still
        // shows cell 0 at (52, 2).
        label.text[0] = 'z';
        WidgetKit.paintNode(this.g, label, true);
        assertEquals(Phone.cellColour(0), this.at(52, 2));
        // Five characters give a width of 5 × 5 + 4 = 29, and x moves from 50 to 40, so the right
        // edge stays at 69.
        WidgetKit.setTextAndWrap(label, "abcde", true);
        assertEquals(29, label.frameWidth);
        assertEquals(40, label.x);
    }

    @Test
    public void aTapShowsTheKeysCharactersAboveTheFieldAndTheBannerBelow() {
        StyledText field = WidgetKit.createInputField(0, 30, 60, 16, 10, font, 0xffffff);
        field.focused = true;
        WidgetKit.setBannerBounds(0, 100, 60, 0);
        StyledText.lastTap = 0;
        // Action 0 with key code '2' starts a pending cell, which the focused paint shows as a
        // strip.
        WidgetKit.handleKey(field, 0, '2');
        WidgetKit.paintNode(this.g, field, true);
        // the strip of key 2 ("abc2ä") 12 pixels high above the field, 'a' highlighted
        assertEquals(153, this.at(1, 19));
        assertEquals(Phone.cellColour(0), this.at(2, 21));
        assertEquals(Phone.cellColour(1), this.at(8, 21));
        // the banner's help line starts with '*'
        assertEquals(Phone.cellColour(47), this.at(2, 102));
    }

    @Test
    public void aListDrawsTheImageOfEachItemsSlot() {
        TileMap list = WidgetKit.createListBox(0, 0, 60, 40, 2, 2, 8, font);
        WidgetKit.initListSlots(list, 2, 4, 6);
        Image red = Image.createImage(4, 6);
        Graphics paint = red.getGraphics();
        paint.setColor(0xff0000);
        paint.fillRect(0, 0, 4, 6);
        // Slot 1 gets a red 4 by 6 image, which item 1 uses through its flag 1, while item 0's
        // flag stays 0.
        WidgetKit.setListItemImage(list, 1, red, 0, 0);
        WidgetKit.addListItem(list, "a", null);
        WidgetKit.addListItem(list, "b", null);
        WidgetKit.setListItemFlag(list, 1, 1);
        // a fifth item shows in part below the four full rows, and its slot 0 has no image
        WidgetKit.addListItem(list, "c", null);
        WidgetKit.addListItem(list, "d", null);
        WidgetKit.addListItem(list, "e", null);
        WidgetKit.paintNode(this.g, list, true);
        // Row 0 at (4, 5) is not red, row 1 at (4, 13) is, and item 1's text 'b' is drawn at (8,
        // 11).
        assertNotEquals(0xff0000, this.at(4, 5));
        assertEquals(0xff0000, this.at(4, 13));
        assertEquals(Phone.cellColour(1), this.at(8, 11));
    }
}
