/*
 * Tests how the form handles keys. DOWN and UP move the focus past unfocusable children and wrap
 * at both ends, a child's neighbour link can take the focus, and the button form sizes itself to
 * its visible labels and reports FIRE presses. Each test builds its own form through the form
 * helper, which gives the first child the focus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Forms: focus by keys and neighbour links, and the button form's items. */
public class FormTest {
    /**
     * These are the MIDP Canvas game action values, passed as the action argument of handleKey.
     */
    private static final int UP = 1;
    private static final int DOWN = 6;
    private static final int RIGHT = 5;
    private static final int FIRE = 8;

    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    /**
     * Children are placed relative to the form's origin at (10, 20), so a node made at (0, 10)
     * ends up at (10, 30).
     */
    private static Container form(Widget... children) {
        Container form = WidgetKit.createForm(10, 20, 100, 100, children.length);
        for (int i = 0; i < children.length; i++) {
            WidgetKit.setFormChild(form, children[i], i);
        }
        WidgetKit.setFocusIndex(form, 0);
        return form;
    }

    @Test
    public void focusSkipsUnfocusableChildrenAndWraps() {
        Widget[] nodes = {WidgetKit.createNode(0, 0, 10, 10), WidgetKit.createNode(0, 10, 10, 10), WidgetKit.createNode(0, 20, 10, 10)};
        nodes[1].focusable = false;
        Container form = form(nodes);
        assertEquals(10, nodes[1].x);
        assertEquals(30, nodes[1].y);
        // DOWN from child 0 passes over the unfocusable child 1 to child 2, the next DOWN wraps to
        // 0 and UP wraps back to 2.
        WidgetKit.handleKey(form, DOWN, 0);
        assertEquals(2, WidgetKit.getFocusIndex(form));
        assertTrue(nodes[2].focused);
        assertFalse(nodes[0].focused);
        WidgetKit.handleKey(form, DOWN, 0);
        assertEquals(0, WidgetKit.getFocusIndex(form));
        WidgetKit.handleKey(form, UP, 0);
        assertEquals(2, WidgetKit.getFocusIndex(form));
        // every unfocusable child is offered the key: the list uses it, so the focus stays
        TileMap list = WidgetKit.createListBox(0, 0, 40, 20, 2, 2, 4, Phone.font());
        WidgetKit.addListItem(list, "a", null);
        WidgetKit.addListItem(list, "b", null);
        list.focusable = false;
        form = form(nodes[0], list, nodes[1], nodes[2]);
        assertTrue(WidgetKit.handleKey(form, DOWN, 0));
        assertEquals(1, WidgetKit.getSelectedIndex(list));
        assertEquals(0, WidgetKit.getFocusIndex(form));
    }

    @Test
    public void aNeighbourLinkTakesTheFocus() {
        Widget[] nodes = {WidgetKit.createNode(0, 0, 10, 10), WidgetKit.createNode(0, 10, 10, 10), WidgetKit.createNode(0, 20, 10, 10)};
        Container form = form(nodes);
        nodes[0].right = nodes[2];
        nodes[0].rightKey = RIGHT;
        WidgetKit.handleKey(form, RIGHT, 0);
        assertEquals(2, WidgetKit.getFocusIndex(form));
        // a link to a child that resizeForm dropped is not followed; the form steps on instead
        WidgetKit.resizeForm(form, 2);
        WidgetKit.handleKey(form, RIGHT, 0);
        assertEquals(1, WidgetKit.getFocusIndex(form));
    }

    @Test
    public void buttonFormPressesAndHidesItems() {
        BitmapFont font = Phone.font();
        Container buttons = WidgetKit.createButtonForm(0, 0, 1, 1, 4, 3, font);
        WidgetKit.setItemText(buttons, "one", 0, false, false);
        WidgetKit.setItemText(buttons, "two", 1, false, false);
        WidgetKit.setItemText(buttons, "three", 2, false, false);
        // three rows of 6 + 4 pixels, and the widest label, inside border and padding
        assertEquals(34, buttons.frameHeight);
        assertEquals(33, buttons.frameWidth);
        // Rows are 10 pixels apart, so the third item sits 20 pixels below the first.
        assertEquals(buttons.children[0].y + 20, buttons.children[2].y);
        // FIRE reports the focused item; DOWN is not a press and returns -1, but it moves the
        // focus to item 1.
        assertEquals(0, WidgetKit.findPressedItem(buttons, FIRE, 0));
        assertEquals(-1, WidgetKit.findPressedItem(buttons, DOWN, 0));
        assertEquals(1, WidgetKit.findPressedItem(buttons, FIRE, 0));
        // Hiding the third item drops a row and the widest label: the height 34 = 3 × 10 + 4
        // becomes 2 × 10 + 4 = 24, and the width 33 = 5 × 5 + 8 for "three" becomes 3 × 5 + 8 =
        // 23.
        WidgetKit.updateItem(buttons, 2, false, false);
        assertEquals(24, buttons.frameHeight);
        assertEquals(23, buttons.frameWidth);
        assertFalse(buttons.children[2].focusable);
        // DOWN from item 1 skips the hidden item and wraps to item 0.
        WidgetKit.handleKey(buttons, DOWN, 0);
        assertEquals(0, WidgetKit.findPressedItem(buttons, FIRE, 0));
    }
}
