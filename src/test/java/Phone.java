/*
 * Runs MicroEmulator in-process for tests, either launching the game through Headless and polling
 * until its GameScreen is current, or only initialising the default device through Headless's
 * private emulator field. start sets the shared static midlet, which ended, stop, serially and
 * keys then act on, so start must run before them. The other helpers build a test font whose cells
 * are told apart by colour, read private GameScreen fields, label text and single pixels, and run
 * work on the event thread while waiting for it.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * MicroEmulator in-process, set up as Headless does: either the game started through
 * FantasyWorlds, or the bare device for the kit's calls.
 */
final class Phone {
    /**
     * Set by start and read by the later calls; stays null after device alone.
     */
    static MIDlet midlet;

    static GameScreen start() throws Exception {
        // Kept so that a MIDlet left current by an earlier start is not mistaken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "FantasyWorlds"});
        // Polls 400 times at 25 ms, giving the game about ten seconds to show a GameScreen.
        for (int i = 0; i < 400; i++) {
            midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != before && Display.getDisplay(midlet).getCurrent() instanceof GameScreen) {
                return (GameScreen) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the game did not start");
    }

    /** Whether the MIDlet has ended, waiting up to five seconds for it. */
    static boolean ended() throws Exception {
        for (int i = 0; i < 200 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Thread.sleep(25);
        }
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Ends a game still running, as the host closing the MIDlet does. */
    static void stop() throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    static void device() throws Exception {
        Headless headless = new Headless();
        // The Common held in Headless's private emulator field is set up directly, with memory RMS
        // and the default device descriptor, without starting any MIDlet.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((Common) emulator.get(headless)).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** A 5 by 6 font whose sheet paints cell n in the colour cellColour(n). */
    static BitmapFont font() {
        // A 50 by 36 sheet holds 10 columns by 6 rows of 5 by 6 cells, 60 in all; cell 23 fills x
        // 15 to 19, y 12 to 17.
        Image sheet = Image.createImage(50, 36);
        Graphics g = sheet.getGraphics();
        for (int cell = 0; cell < 60; cell++) {
            g.setColor(cellColour(cell));
            g.fillRect(cell % 10 * 5, cell / 10 * 6, 5, 6);
        }
        BitmapFont font = new BitmapFont(sheet, 0, 5, 6, 26);
        font.initCharMap(true);
        return font;
    }

    static int cellColour(int cell) {
        // Each of red, green and blue rises by one per cell, so cell 2 is 0x122232; the highest
        // cell, 59, stays below any carry.
        return 0x102030 + cell * 0x010101;
    }

    static Object part(GameScreen screen, String name) throws Exception {
        // Reads a private GameScreen field by name through reflection.
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** Runs a task on the phone's event thread, in turn with its paints, as the host runs keys. */
    static void serially(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                task.run();
            } finally {
                // Counted down in finally so that a task which throws still releases the wait.
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the task");
        }
    }

    static void keys(GameScreen screen, int... keyCodes) throws Exception {
        // All keys go in one task, so they run back to back with no paint between them.
        serially(() -> {
            for (int keyCode : keyCodes) {
                screen.keyPressed(keyCode);
            }
        });
    }

    static String text(TextLabel label) {
        return new String(label.text, 0, label.textLength);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the value compares directly with cellColour.
        return rgb[0] & 0xffffff;
    }
}
