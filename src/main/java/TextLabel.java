/*
 * Holds a text widget's layout and display settings and can render the widget once into an
 * offscreen image through WidgetKit.paintNode.
 */
import javax.microedition.lcdui.Image;

public class TextLabel
extends Widget {
    public int scrollOffset = 0;
    public int firstVisible = 0;
    public char[] text = null;
    public int maxChars = 256;
    public int visibleRows = 0;
    public int columns = 0;
    public int textLength = 0;
    public int lastColumn = 0;
    public int lineCount = 0;
    public boolean masked = false;
    public boolean noWordWrap = false;
    public boolean autoScroll = false;
    public BitmapFont font = null;
    public boolean pressed = false;
    public boolean centerLines = false;
    public boolean centerVertically = false;
    public Image cachedImage = null;

    /**
     * The widget is moved to 0,0 while painting so that it lands at the image's corner, then its
     * position is restored. frameWidth and frameHeight must be positive, since createImage rejects
     * zero.
     */
    public final void renderToImage() {
        this.cachedImage = null;
        int savedX = this.x;
        int savedY = this.y;
        this.x = 0;
        this.y = 0;
        Image image = Image.createImage(this.frameWidth, this.frameHeight);
        WidgetKit.paintNode(image.getGraphics(), this, true);
        this.cachedImage = image;
        this.x = savedX;
        this.y = savedY;
    }
}
