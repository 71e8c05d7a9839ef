import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text area: word wrap, old text dropped when full, and scrolling by keys 2 and 5. */
public class TextAreaTest {
    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    /** An area of 5 columns (29 pixels less border and padding) and 2 rows. */
    private static TextLabel area(int capacity, boolean toLastLine) {
        return WidgetKit.createTextItem(0, 0, 29, 15, "", capacity, Phone.font(), toLastLine);
    }

    @Test
    public void wordsWrapAtASpace() {
        TextLabel area = area(20, false);
        WidgetKit.appendText(area, "ab cde");
        assertEquals("ab\ncde", Phone.text(area));
        assertEquals(2, area.lineCount);
    }

    @Test
    public void oldTextIsDroppedWhenFull() {
        TextLabel area = area(12, false);
        WidgetKit.appendText(area, "one two");
        WidgetKit.appendText(area, " three");
        // "one" goes, up to the word boundary, and the rest wraps as if appended anew
        assertEquals("two\nthree", Phone.text(area).trim());
        // a word that runs to the end of a full area goes whole
        area = area(10, false);
        WidgetKit.appendText(area, "abcdefghij");
        WidgetKit.appendText(area, "k");
        assertEquals("k", Phone.text(area));
    }

    @Test
    public void keysScrollAndAppendingShowsTheLastLine() {
        TextLabel area = area(40, true);
        WidgetKit.appendText(area, "a\nb\nc\nd");
        assertEquals(2, area.scrollOffset);
        WidgetKit.handleKey(area, 0, '2');
        WidgetKit.handleKey(area, 0, '2');
        assertEquals(0, area.scrollOffset);
        assertEquals(0, area.firstVisible);
        WidgetKit.handleKey(area, 0, '5');
        assertEquals(1, area.scrollOffset);
        assertEquals(2, area.firstVisible);
    }
}
