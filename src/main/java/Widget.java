/**
 * Clip bounds all start at -200, the same value defaultClip holds. Scale starts at 1, and the
 * left, right, up and down links start null.
 */
public class Widget {
    public int index;
    public int scaleX = 1;
    public int scaleY = 1;
    public int backColor = 13421772;
    public int foreColor = 16777215;
    public int anchorX;
    public int anchorY;
    public boolean hidden = false;
    public int zOrder;
    public boolean focused = false;
    public int x;
    public int y;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
    public boolean interactive = true;
    public boolean selectable = true;
    public boolean visible = true;
    public Widget parent = null;
    public int clipX1 = -200;
    public int clipY1 = -200;
    public int clipX2 = -200;
    public int clipY2 = -200;
    public static int defaultClip = -200;
    public Widget left = null;
    public Widget right = null;
    public Widget up = null;
    public Widget down = null;
}
