/**
 * Adds styling fields to TextLabel. lastTick and frameTicks are static, so every instance shares
 * them.
 */
public final class StyledText
extends TextLabel {
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int cursorColor = 10526880;
    public int selectedIndex = -1;
    public int caretPos = 0;
    public boolean shadowed = false;
    public boolean bordered = true;
    public int wrapWidth = 153;
    public int highlightColor = 13408512;
    public int lineSpacing = 4;
    public int tabSize = 1;
    public static long lastTick = 0L;
    public static long frameTicks = 0L;
    public boolean autoScroll = true;
    public boolean transparent = false;
    public boolean antialiased = true;
    public boolean clipped = false;
    public char[] glyphBuffer = null;
}
