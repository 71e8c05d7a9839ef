import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A plain state holder with public fields and no logic. tileIndices, tileFlags and tileImages
 * start as null, and wrapAround starts true.
 */
public final class TileMap
extends Widget {
    public Vector items = new Vector();
    public Vector events = new Vector();
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
    public int offsetX2;
    public int offsetY2;
    public int selectedIndex;
    public BitmapFont font;
    public int frameCount;
    public boolean dirty = false;
    public int[][] tileIndices = (int[][])null;
    public int[] tileFlags = null;
    public Image[] tileImages = null;
    public int cursorX;
    public int cursorY;
    public boolean wrapAround = true;
    public boolean locked = false;
}
