/*
 * Wraps one MIDI player. load replaces any current player with a new realized one built from a
 * stream and picks up its volume control; play, stop and setVolume then act on that player. All
 * four methods are synchronized on the instance and report problems by printing or returning false
 * instead of throwing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    public Player player;
    public VolumeControl volume;

    public final synchronized void load(InputStream inputStream) {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
                System.gc();
            }
            // reset rewinds the stream to its mark so the same data can be loaded again; if it
            // throws, the method ends with no player.
            inputStream.reset();
            this.player = Manager.createPlayer(inputStream, "audio/midi");
            this.player.realize();
            // volume can be null when the player offers no volume control; setVolume then changes
            // nothing and still returns true.
            this.volume = (VolumeControl)this.player.getControl("javax.microedition.media.control.VolumeControl");
        }
        catch (Exception e) {
            System.out.println(e.toString());
            return;
        }
    }

    public final synchronized boolean play(int loopCount, int level) {
        if (this.player == null) return false;
        try {
            // setLoopCount throws on a started player, so it is stopped first.
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
            System.gc();
            // A loop count of -1 repeats without end, as the media API defines it.
            this.player.setLoopCount(loopCount);
            this.setVolume(level);
            this.player.start();
            return true;
        }
        catch (Exception e) {
            System.out.println(e);
            return false;
        }
    }

    public final synchronized boolean stop() {
        try {
            // With no player loaded, this throws inside the try and the method returns false.
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    // A level of -1 mutes the player
    public final synchronized boolean setVolume(int level) {
        try {
            if (this.volume != null) {
                if (level == -1) {
                    this.volume.setMute(true);
                } else {
                    if (this.volume.isMuted()) {
                        this.volume.setMute(false);
                    }
                    // Any other level is applied after unmuting; the volume control takes levels
                    // from 0 to 100.
                    this.volume.setLevel(level);
                }
            }
            return true;
        }
        catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }
}
