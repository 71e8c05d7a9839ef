/**
 * Adds the input field's state to TextLabel. lastTap and lastBlink are static, so every instance
 * shares them.
 */
public final class StyledText
extends TextLabel {
    public int cursor = 0;
    public int cursorRow = 0;
    public int cursorColor = 0xa0a0a0;
    public int lastKey = -1;
    public int tapCount = 0;
    public boolean pending = false;
    public boolean showHelp = true;
    public int stripColor = 0x000099;
    public int highlightColor = 0xcc9900;
    public int lineSpacing = 4;
    public int cellGap = 1;
    public static long lastTap = 0L;
    public static long lastBlink = 0L;
    public boolean cursorShown = true;
    public boolean typing = false;
    public boolean showCursor = true;
    public boolean numeric = false;
    public char[] hint = null;
}
