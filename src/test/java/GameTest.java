/*
 * Drives the running game through its screen. Each test starts the game on the emulated phone,
 * maps the canvas's UP, DOWN, LEFT and FIRE game actions to key codes and sends keys, then checks
 * the screen's parts, the log text, painted pixels, a socket peer or a second screen's restored
 * settings. The first DOWN from the field moves the focus to the menu, and after that DOWN and UP
 * move the menu's selection. Tests that end the game delete the record store, which works only
 * once cleanUp has closed it, and tests that start a second screen call its cleanUp too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The game as the phone runs it: FantasyWorlds started in MicroEmulator, keys sent to its GameScreen. */
public class GameTest {
    private GameScreen screen;
    private int up;
    private int down;
    private int left;
    private int fire;

    @Before
    public void start() throws Exception {
        this.screen = Phone.start();
        this.up = this.screen.getKeyCode(Canvas.UP);
        this.down = this.screen.getKeyCode(Canvas.DOWN);
        this.left = this.screen.getKeyCode(Canvas.LEFT);
        this.fire = this.screen.getKeyCode(Canvas.FIRE);
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void runsUntilExitThenCleansUp() throws Exception {
        // elapsedTime growing over 200 ms shows that the game loop runs before any key arrives.
        long elapsed = this.screen.elapsedTime;
        Thread.sleep(200);
        assertTrue(this.screen.elapsedTime > elapsed);
        // The first DOWN focuses the menu and three more select row 3, Exit, which FIRE runs.
        Phone.keys(this.screen, this.down, this.down, this.down, this.down, this.fire);
        assertTrue(Phone.ended());
        assertTrue(this.screen.finished);
        // cleanUp closed the store, so it can be deleted
        RecordStore.deleteRecordStore("FantasyWorlds");
    }

    @Test
    public void hostClosingCleansUp() throws Exception {
        // Closing the host alone, with no Exit, must still run cleanUp.
        Phone.stop();
        assertTrue(Phone.ended());
        assertTrue(this.screen.finished);
        RecordStore.deleteRecordStore("FantasyWorlds");
    }

    @Test
    public void phoneKeysTypeIntoTheField() throws Exception {
        Phone.keys(this.screen, '7', '7', '7');
        assertEquals("r", Phone.text((StyledText) Phone.part(this.screen, "field")));
    }

    @Test
    public void menuSelectionFollowsKeysAndFireRunsIt() throws Exception {
        TileMap menu = (TileMap) Phone.part(this.screen, "menu");
        Container form = (Container) Phone.part(this.screen, "form");
        Phone.keys(this.screen, this.down);
        assertEquals(1, WidgetKit.getFocusIndex(form));
        // With the menu focused, the keys move its selection from 0 to 2 and back to 1; UP then
        // selects Connect, which logs No address because the field is empty.
        Phone.keys(this.screen, this.down, this.down, this.up);
        assertEquals(1, WidgetKit.getSelectedIndex(menu));
        Phone.keys(this.screen, this.up, this.fire);
        assertEquals("No address", Phone.text((TextLabel) Phone.part(this.screen, "log")));
    }

    @Test
    public void logShowsItsNewestLine() throws Exception {
        TextLabel log = (TextLabel) Phone.part(this.screen, "log");
        Phone.keys(this.screen, this.down);
        // Twenty Connects with an empty field log twenty lines, more than the log shows, so it
        // scrolls to put the last line in its bottom row.
        for (int i = 0; i < 20; i++) {
            Phone.keys(this.screen, this.fire);
        }
        assertEquals(20, log.lineCount);
        assertEquals(20 - log.visibleRows, log.scrollOffset);
    }

    @Test
    public void focusIsDrawnInTheFocusColours() throws Exception {
        Image image = Image.createImage(this.screen.getWidth(), this.screen.getHeight());
        Phone.serially(() -> this.screen.paint(image.getGraphics()));
        // inside the field (focused) and on the menu's border
        assertEquals(0x999999, Phone.pixel(image, 150, 35));
        // 0xcccccc and 0xffffff are the menu's unfocused and focused border colours set in init.
        assertEquals(0xcccccc, Phone.pixel(image, 150, 45));
        Phone.keys(this.screen, this.down);
        Phone.serially(() -> this.screen.paint(image.getGraphics()));
        assertEquals(0x000000, Phone.pixel(image, 150, 35));
        assertEquals(0xffffff, Phone.pixel(image, 150, 45));
        // the focused menu fills its selected row (the first), right of the text, and not the others
        assertEquals(0xffffff, Phone.pixel(image, 150, 50));
        assertEquals(0x000000, Phone.pixel(image, 150, 76));
    }

    @Test
    public void connectAndSendEchoIntoTheLogAndTheAddressIsKept() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String address = "localhost:" + peer.getLocalPort();
            StyledText field = (StyledText) Phone.part(this.screen, "field");
            TextLabel log = (TextLabel) Phone.part(this.screen, "log");
            WidgetKit.setTextValue(field, address);
            // Connect is row 0, so DOWN then FIRE connects to the peer, and the field is cleared.
            Phone.keys(this.screen, this.down, this.fire);
            assertEquals("Connected to " + address, Phone.text(log));
            try (Socket client = peer.accept()) {
                // LEFT takes the focus back to the field and three taps of '7' type "r"; DOWN
                // returns to the menu, a second DOWN selects Send, and the game writes {2, 'r'}.
                Phone.keys(this.screen, this.left, '7', '7', '7', this.down, this.down, this.fire);
                InputStream input = client.getInputStream();
                byte[] message = new byte[2];
                assertEquals(2, input.read(message));
                assertEquals("r", new String(message, 1, 1));
                OutputStream output = client.getOutputStream();
                // The peer echoes the short message and adds a long-header message whose 0, 0, 5
                // header counts all five bytes.
                output.write(message);
                output.write(new byte[] {0, 0, 5, 'o', 'k'});
                // the game's own paints take the messages into the log
                for (int i = 0; i < 100 && !Phone.text(log).endsWith("ok"); i++) {
                    Thread.sleep(20);
                }
                assertTrue(Phone.text(log).endsWith("\nSent: r\nr\nok"));
            }
            // A fresh screen reads the saved address back into its field.
            GameScreen next = new GameScreen();
            next.init();
            assertEquals(address, Phone.text((StyledText) Phone.part(next, "field")));
            next.cleanUp();
        }
    }

    @Test
    public void musicPlaysUntilSwitchedOffAndStaysOff() throws Exception {
        MidiPlayer music = (MidiPlayer) Phone.part(this.screen, "music");
        // 400 is Player.STARTED: the music plays after init, the Music command (row 2) stops it,
        // and the next screen reads "off" and stays stopped.
        assertEquals(400, music.player.getState());
        Phone.keys(this.screen, this.down, this.down, this.down, this.fire);
        assertNotEquals(400, music.player.getState());
        GameScreen next = new GameScreen();
        next.init();
        assertNotEquals(400, ((MidiPlayer) Phone.part(next, "music")).player.getState());
        next.cleanUp();
    }
}
