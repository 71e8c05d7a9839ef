/**
 * The four key codes all start at -200, the same value defaultKey holds. Border width and padding
 * start at 1, and the left, right, up and down links start null.
 */
public class Widget {
    public int type;
    public int borderWidth = 1;
    public int padding = 1;
    public int borderColor = 0xcccccc;
    public int foreColor = 0xffffff;
    public int fillColor;
    public int focusFillColor;
    public boolean focused = false;
    public int formIndex;
    public boolean useFormColors = false;
    public int x;
    public int y;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
    public boolean visible = true;
    public boolean selectable = true;
    public boolean focusable = true;
    public Widget parent = null;
    public int leftKey = -200;
    public int rightKey = -200;
    public int upKey = -200;
    public int downKey = -200;
    public static int defaultKey = -200;
    public Widget left = null;
    public Widget right = null;
    public Widget up = null;
    public Widget down = null;
}
