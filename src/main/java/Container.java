/**
 * children starts null and childCount at zero, so an empty container has no array.
 */
public final class Container
extends Widget {
    public Widget[] children = null;
    public int childCount = 0;
    public TextLabel focusedLabel = null;
    public BitmapFont font = null;
    public int spacing = 0;
}
