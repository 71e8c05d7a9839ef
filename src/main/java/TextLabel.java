import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLabel
extends Widget {
    public int scrollOffset = 0;
    public int maxWidth = 0;
    public char[] text = null;
    public int maxChars = 256;
    public int cursorPos = 0;
    public int selectionStart = 0;
    public int selectionEnd = 0;
    public int lineHeight = 0;
    public int charCount = 0;
    public boolean wrap = false;
    public boolean underlined = false;
    public boolean centered = false;
    public BitmapFont font = null;
    public boolean bold = false;
    public boolean italic = false;
    public boolean enabled = false;
    public Image cachedImage = null;

    /**
     * Paints this label into a new image of frameWidth by frameHeight. The position is moved to
     * the origin during painting so the label lands at the image's top-left corner, then it is
     * restored.
     */
    public final void renderToImage() {
        this.cachedImage = null;
        int savedX = this.x;
        int savedY = this.y;
        this.x = 0;
        this.y = 0;
        Image image;
        Graphics graphics;
        WidgetKit.paintNode(graphics = (image = Image.createImage((int)this.frameWidth, (int)this.frameHeight)).getGraphics(), this, true);
        this.cachedImage = image;
        this.x = savedX;
        this.y = savedY;
    }
}
