/*
 * Tests typing into an input field with phone key codes, passed to handleKey with action 0. Taps
 * of one key within the tap window cycle a single pending cell, a different key or the window
 * passing starts a new cell, '*' removes characters, and numeric mode enters digits directly while
 * LEFT and RIGHT move the cursor. The last-tap time is static and shared by all fields, so each
 * test resets it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Multi-tap typing, symbols, deleting, numeric mode and the cursor of an input field. */
public class InputFieldTest {
    private StyledText field;

    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
        WidgetKit.initGlyphTable();
    }

    @Before
    public void createField() {
        StyledText.lastTap = 0;
        this.field = WidgetKit.createInputField(0, 20, 60, 20, 10, Phone.font(), 0xffffff);
    }

    private void tap(int... keys) {
        for (int key : keys) {
            WidgetKit.handleKey(this.field, 0, key);
        }
    }

    /** Lets the tap window pass and paints the focused field, which commits a pending character. */
    private void pause() {
        StyledText.lastTap -= 1000;
        this.field.focused = true;
        WidgetKit.paintNode(Image.createImage(80, 60).getGraphics(), this.field, true);
    }

    @Test
    public void tapsCycleTheKeysCharacters() {
        this.tap('7', '7', '7');
        assertEquals("r", Phone.text(this.field));
        // Three more taps continue the same cell past the key's last character and back to its
        // first, "p".
        this.tap('7', '7', '7');
        assertEquals("p", Phone.text(this.field));
        this.pause();
        this.tap('#');
        assertEquals("p:", Phone.text(this.field));
        // Two more '#' taps continue the new cell, so its third character '-' replaces ':'.
        this.tap('#', '#');
        assertEquals("p-", Phone.text(this.field));
    }

    @Test
    public void anotherKeyOrTheWindowPassingStartsANewCell() {
        // Each new key ends the previous cell, so no pause is needed between them.
        this.tap('2', '3', '#');
        assertEquals("ad:", Phone.text(this.field));
        this.pause();
        this.tap('3');
        assertEquals("ad:d", Phone.text(this.field));
    }

    @Test
    public void starBlanksAPendingCellOrDeletesBeforeTheCursor() {
        this.tap('2', '3', '3');
        // '*' blanks the pending "e"; after the pause commits "g", '*' deletes it instead, and a
        // last '*' empties the field, which makes getInputChars return null.
        this.tap('*');
        assertEquals("a", Phone.text(this.field));
        this.tap('4');
        this.pause();
        this.tap('*');
        assertEquals("a", Phone.text(this.field));
        this.tap('*');
        assertNull(WidgetKit.getInputChars(this.field));
    }

    @Test
    public void numericModeEntersDigitsAndTheCursorMoves() {
        this.field.numeric = true;
        this.tap('1', '2', '3');
        assertEquals("123", Phone.text(this.field));
        // Action 2 is LEFT: two steps move the cursor from 3 to 1, so '9' goes in after "1".
        WidgetKit.handleKey(this.field, 2, 0);
        WidgetKit.handleKey(this.field, 2, 0);
        this.tap('9');
        assertEquals("1923", Phone.text(this.field));
        this.tap('*');
        assertEquals("123", Phone.text(this.field));
        // Action 5 is RIGHT and moves the cursor from 1 to 2, so '*' deletes the "2".
        WidgetKit.handleKey(this.field, 5, 0);
        this.tap('*');
        assertEquals("13", Phone.text(this.field));
        // rows of 5: the line start of the second row is cell 5
        this.field = WidgetKit.createInputField(0, 20, 29, 20, 10, Phone.font(), 0xffffff);
        this.field.numeric = true;
        this.tap('1', '2', '3', '4', '5', '6', '7');
        WidgetKit.moveCursorLineStart(this.field);
        this.tap('9');
        assertEquals("12345967", Phone.text(this.field));
    }
}
