import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A plain state holder with public fields and no logic. slotOffsets, itemFlags and slotImages
 * start as null, and highlightSelected starts true.
 */
public final class TileMap
extends Widget {
    public Vector items = new Vector();
    public Vector events = new Vector();
    public int capacity;
    public int selectedIndex;
    public int rowLength;
    public int visibleRows;
    public int spacing;
    public int rowGap;
    public int slotWidth;
    public BitmapFont font;
    public int slotHeight;
    public boolean hasSlots = false;
    public int[][] slotOffsets = null;
    public int[] itemFlags = null;
    public Image[] slotImages = null;
    public int firstVisible;
    public int textOffset;
    public boolean highlightSelected = true;
    public boolean wrapAround = false;
}
