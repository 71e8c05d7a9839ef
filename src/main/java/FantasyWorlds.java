/*
 * Starts the game. The constructor builds and initialises the screen, shows it and launches a
 * low-priority loop thread. About every 20 ms the loop gives the screen a running millisecond
 * clock and asks for a repaint. When the screen sets finished, the loop stops and the application
 * shuts down through cleanUp, destroyApp and notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FantasyWorlds
extends MIDlet
implements Runnable {
    private long currentTime;
    private long previousTime;
    /**
     * Milliseconds summed over all loop passes; previousElapsed holds the total from the pass
     * before.
     */
    private long elapsedTime;
    private long previousElapsed;
    private GameScreen screen;
    private Display display;
    private Thread gameThread;
    private boolean cleanedUp = false;

    public FantasyWorlds() {
        this.gameThread = null;
        this.screen = new GameScreen();
        this.screen.init();
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.screen);
        this.go();
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (!this.cleanedUp) {
            this.shutdown();
            this.cleanedUp = true;
        }
        this.gameThread = null;
        this.display.setCurrent(null);
    }

    public void go() {
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.setPriority(Thread.MIN_PRIORITY);
        }
        this.gameThread.start();
    }

    @Override
    public void run() {
        this.currentTime = System.currentTimeMillis();
        this.previousTime = this.currentTime;
        while (!this.screen.finished) {
            this.previousTime = this.currentTime;
            this.currentTime = System.currentTimeMillis();
            this.previousElapsed = this.elapsedTime;
            // Each pass adds the time since the last one, so stamps 1000 then 1021 add 21 ms.
            this.elapsedTime += this.currentTime - this.previousTime;
            this.screen.elapsedTime = this.elapsedTime;
            this.screen.previousElapsed = this.previousElapsed;
            this.screen.repaintRequested = true;
            this.screen.repaint();
            try {
                Thread.sleep(20L);
            }
            catch (Exception e) {
                System.out.println("ex");
            }
        }
        if (this.screen.finished && !this.cleanedUp) {
            this.shutdown();
        }
    }

    private void shutdown() {
        this.screen.cleanUp();
        // Set before destroyApp is called, so that destroyApp does not call shutdown a second
        // time.
        this.cleanedUp = true;
        this.display.setCurrent(null);
        this.destroyApp(false);
        this.notifyDestroyed();
    }
}
