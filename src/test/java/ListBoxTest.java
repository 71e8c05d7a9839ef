/*
 * Tests the list box the kit keeps in a TileMap. Items longer than a row are cut, per-item flags
 * move with inserts and removals, the selection stays in range when items go, and the first
 * visible row follows the selection as keys move it, wrapping only when wrapAround is set. Each
 * test starts from eight items, item0 to item7, with four rows showing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The list box: items cut to the row, flags that follow their items, selection and its window. */
public class ListBoxTest {
    private TileMap list;

    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    @Before
    public void createList() {
        // rows of 6 characters after a 2-pixel text offset, 4 rows of 6 + 2 pixels
        this.list = WidgetKit.createListBox(0, 0, 36, 36, 2, 2, 8, Phone.font());
        for (int i = 0; i < 8; i++) {
            WidgetKit.addListItem(this.list, "item" + i, null);
        }
    }

    @Test
    public void longItemsAreCut() {
        // Ten characters do not fit in six, so four are kept and two dots fill the rest, "abcd..";
        // seven characters are cut the same way.
        WidgetKit.setListChars(this.list, "abcdefghij".toCharArray(), 1);
        assertEquals("abcd..", new String(WidgetKit.getListChars(this.list, 1)));
        WidgetKit.clearList(this.list);
        WidgetKit.insertListItem(this.list, "abcdefg", null, 0);
        assertEquals("abcd..", new String(WidgetKit.getSelectedChars(this.list)));
    }

    @Test
    public void flagsFollowTheirItems() {
        WidgetKit.clearList(this.list);
        WidgetKit.initListSlots(this.list, 8, 4, 6);
        for (int i = 0; i < 3; i++) {
            WidgetKit.addListItem(this.list, "x", null);
            WidgetKit.setListItemFlag(this.list, i, 3 + 2 * i);
        }
        // Inserting at 1 shifts the flags of items 1 and 2 down and gives the new item flag 0;
        // removing item 0 then shifts them back up.
        WidgetKit.insertListItem(this.list, "y", null, 1);
        assertArrayEquals(new int[] {3, 0, 5, 7}, new int[] {WidgetKit.getListItemFlag(this.list, 0),
                WidgetKit.getListItemFlag(this.list, 1), WidgetKit.getListItemFlag(this.list, 2), WidgetKit.getListItemFlag(this.list, 3)});
        WidgetKit.removeListItem(this.list, 0);
        assertEquals(0, WidgetKit.getListItemFlag(this.list, 0));
        assertEquals(7, WidgetKit.getListItemFlag(this.list, 2));
    }

    @Test
    public void removingPastTheSelectionMovesIt() {
        WidgetKit.selectListItem(this.list, 7);
        // Removing the selected last item moves the selection to the new last, 6; removing an item
        // before the selection leaves the index at 2.
        WidgetKit.removeListItem(this.list, 7);
        assertEquals(6, WidgetKit.getSelectedIndex(this.list));
        WidgetKit.selectListItem(this.list, 2);
        WidgetKit.removeListItem(this.list, 0);
        assertEquals(2, WidgetKit.getSelectedIndex(this.list));
    }

    @Test
    public void theWindowFollowsTheSelection() {
        // Selecting 6 scrolls so that it is the bottom of four rows, 3 to 6; four UPs (action 1)
        // select 2, above the window, which then starts there.
        WidgetKit.selectListItem(this.list, 6);
        assertEquals(3, this.list.firstVisible);
        for (int i = 0; i < 4; i++) {
            WidgetKit.handleKey(this.list, 1, 0);
        }
        assertEquals(2, WidgetKit.getSelectedIndex(this.list));
        assertEquals(2, this.list.firstVisible);
    }

    @Test
    public void onlyAListSetToWrapAroundWraps() {
        // Without wrapAround, UP on row 0 stays there; with it, UP goes to 7 with rows 4 to 7
        // shown, and DOWN (action 6) goes back to 0 and the top.
        WidgetKit.handleKey(this.list, 1, 0);
        assertEquals(0, WidgetKit.getSelectedIndex(this.list));
        this.list.wrapAround = true;
        WidgetKit.handleKey(this.list, 1, 0);
        assertEquals(7, WidgetKit.getSelectedIndex(this.list));
        assertEquals(4, this.list.firstVisible);
        WidgetKit.handleKey(this.list, 6, 0);
        assertEquals(0, WidgetKit.getSelectedIndex(this.list));
        assertEquals(0, this.list.firstVisible);
    }

    @Test
    public void theScrollMarkerMovesItsList() {
        // A node created with the list as its last argument passes UP and DOWN on to the list's
        // selection.
        Widget marker = WidgetKit.createChildNode(30, 0, 6, 36, this.list);
        WidgetKit.handleKey(marker, 6, 0);
        WidgetKit.handleKey(marker, 6, 0);
        assertEquals(2, WidgetKit.getSelectedIndex(this.list));
        WidgetKit.handleKey(marker, 1, 0);
        assertEquals(1, WidgetKit.getSelectedIndex(this.list));
    }
}
