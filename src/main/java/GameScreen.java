/*
 * Runs the game's single canvas: init lays out a form with an address field, a four-entry menu and
 * a scrolling log, restores the saved server address and music setting from the record store, and
 * starts the MIDI music when the device supports media. Key presses go to the form, except FIRE
 * while the menu holds the focus, which runs the selected entry: Connect, Send, Music or Exit.
 * Send turns the field into length-prefixed bytes, and paint moves every received message into the
 * log before drawing, so incoming text appears only when the canvas repaints. cleanUp stops the
 * music, drops the connection and closes the store, so init must have run before it, since init
 * creates the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one screen. It creates the other parts: a form holding the input field, the menu
 * and the log, the record store, the network client and the music.
 */
public class GameScreen
extends Canvas {
    public boolean finished = false;
    public long elapsedTime = 0L;
    public long previousElapsed = 0L;
    public boolean repaintRequested = false;
    private Container form;
    private StyledText field;
    private TileMap menu;
    private TextLabel log;
    private RecordStoreHelper store;
    private NetworkClient network = new NetworkClient();
    private MidiPlayer music = null;
    private boolean musicOn = false;

    public void init() {
        int width = this.getWidth();
        int height = this.getHeight();
        BitmapFont font;
        try {
            // 10 cells of 5 by 6 pixels a row; codes without a glyph draw the blank glyph 26.
            font = new BitmapFont(Image.createImage("/font.png"), 0, 5, 6, 26);
        }
        catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        font.initCharMap(true);
        WidgetKit.initGlyphTable();
        // The form has three children: index 0 is the field, 1 the menu and 2 the log, and
        // keyPressed relies on index 1 being the menu.
        this.form = WidgetKit.createForm(0, 0, width, height, 3);
        WidgetKit.setFormTitle(this.form, "Fantasy Worlds", font, 2);
        // The field leaves room above it for the multi-tap strip, and the log ends above the
        // help banner.
        this.field = WidgetKit.createInputField(2, 14, width - 4, 16, 126, font, 0xffffff);
        this.menu = WidgetKit.createListBox(2, 34, width - 4, 36, 2, 4, 4, font);
        // No focused fill, so the selected row stands out while the menu has the focus.
        WidgetKit.setNodeColors(this.menu, 0xcccccc, 0xffffff, 0, -1);
        WidgetKit.addListItem(this.menu, "Connect", null);
        WidgetKit.addListItem(this.menu, "Send", null);
        WidgetKit.addListItem(this.menu, "Music", null);
        WidgetKit.addListItem(this.menu, "Exit", null);
        // The log starts at y 74 and is height - 97 high, so its bottom edge is 23 pixels above
        // the bottom of the canvas.
        this.log = WidgetKit.createTextItem(2, 74, width - 4, height - 97, "", 600, font, true);
        WidgetKit.setFormChild(this.form, this.field, 0);
        WidgetKit.setFormChild(this.form, this.menu, 1);
        WidgetKit.setFormChild(this.form, this.log, 2);
        WidgetKit.setFocusIndex(this.form, 0);
        WidgetKit.setBannerBounds(0, height - 10, width, 0);
        this.store = new RecordStoreHelper("FantasyWorlds");
        this.store.open();
        // A saved address exists only after an earlier successful connect; it fills the field with
        // the cursor after it, so Connect can be chosen at once.
        String server = this.store.readString("server");
        if (server != null) {
            WidgetKit.setTextValue(this.field, server);
            WidgetKit.moveCursorEnd(this.field);
        }
        if (MediaCheck.isMediaSupported()) {
            this.music = new MidiPlayer();
            try {
                // load calls reset() first, which a resource stream may not support.
                InputStream input = this.getClass().getResourceAsStream("/music.mid");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int b;
                while ((b = input.read()) != -1) {
                    data.write(b);
                }
                input.close();
                this.music.load(new ByteArrayInputStream(data.toByteArray()));
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
            // No stored value counts as on; only an "off" saved by switchMusic keeps the music
            // silent at start.
            this.musicOn = !"off".equals(this.store.readString("music"));
            if (this.musicOn) {
                this.music.play(-1, 100);
            }
        }
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            // For key codes it cannot map, getGameAction throws; action then stays 0 and the form
            // still gets the raw key code.
            action = this.getGameAction(keyCode);
        }
        catch (Exception e) {}
        if (action == Canvas.FIRE && WidgetKit.getFocusIndex(this.form) == 1) {
            this.runCommand(WidgetKit.getSelectedIndex(this.menu));
        } else {
            WidgetKit.handleKey(this.form, action, keyCode);
        }
    }

    private void runCommand(int command) {
        switch (command) {
        case 0:
            this.connect();
            break;
        case 1:
            this.send();
            break;
        case 2:
            this.switchMusic();
            break;
        case 3:
            this.finished = true;
            break;
        }
    }

    private void connect() {
        char[] chars = WidgetKit.getInputChars(this.field);
        if (chars == null) {
            this.addToLog("No address");
            return;
        }
        String address = new String(chars);
        // The last colon splits host from port, so "localhost:5000" gives host "localhost" and
        // port 5000; a colon below 1 (none, or an empty host) and an empty or non-numeric port all
        // end in the Bad address branch.
        int colon = address.lastIndexOf(':');
        try {
            if (colon < 1) {
                throw new NumberFormatException();
            }
            this.network.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), 0, 0);
        }
        catch (NumberFormatException e) {
            this.addToLog("Bad address " + address);
            return;
        }
        // State 1 is the connected state; only then is the address saved for the next start and
        // the field emptied for typing messages.
        if (this.network.getState() == 1) {
            this.addToLog("Connected to " + address);
            this.store.writeString("server", address);
            WidgetKit.clearText(this.field);
        } else {
            this.addToLog("No connection to " + address);
        }
    }

    private void send() {
        char[] chars = WidgetKit.getInputChars(this.field);
        // An empty field, or a client that is not ready, sends nothing and logs nothing.
        if (chars == null || !this.network.isReady()) {
            return;
        }
        // The first byte is the whole length, so a message holds at most 126 characters.
        byte[] message = new byte[chars.length + 1];
        message[0] = (byte)message.length;
        for (int i = 0; i < chars.length; i++) {
            // Each char keeps only its low 8 bits, so typing "r" gives the bytes {2, 'r'}.
            message[i + 1] = (byte)chars[i];
        }
        // The field is cleared only when the send succeeds, so a failed message stays in it.
        if (this.network.send(message)) {
            this.addToLog("Sent: " + new String(chars));
            WidgetKit.clearText(this.field);
        }
    }

    private void switchMusic() {
        if (this.music == null) {
            this.addToLog("No music");
            return;
        }
        this.musicOn = !this.musicOn;
        if (this.musicOn) {
            this.music.play(-1, 100);
        } else {
            this.music.stop();
        }
        this.store.writeString("music", this.musicOn ? "on" : "off");
    }

    private void addToLog(String line) {
        // A newline goes only between lines, so the log never starts with an empty line.
        WidgetKit.appendText(this.log, this.log.textLength > 0 ? "\n" + line : line);
    }

    protected void paint(Graphics g) {
        byte[] message;
        while ((message = this.network.pollMessage()) != null) {
            // A short message has a 1-byte header, a long one a 3-byte header.
            int offset = message[0] > 0 ? 1 : 3;
            char[] text = new char[message.length - offset];
            for (int i = 0; i < text.length; i++) {
                text[i] = (char)(message[offset + i] & 255);
            }
            this.addToLog(new String(text));
        }
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        WidgetKit.paintNode(g, this.form, true);
    }

    public void cleanUp() {
        if (this.music != null) {
            this.music.stop();
        }
        this.network.disconnect();
        this.store.close();
        this.finished = true;
    }
}
