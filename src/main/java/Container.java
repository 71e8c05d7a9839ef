/**
 * children starts null and focusIndex at zero, so an empty container has no array.
 */
public final class Container
extends Widget {
    public Widget[] children = null;
    public int focusIndex = 0;
    public TextLabel title = null;
    public BitmapFont font = null;
    public int spacing = 0;
}
