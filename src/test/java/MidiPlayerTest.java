/*
 * Tests the MIDI player. A load that fails leaves no player, so play and stop both return false,
 * and setVolume works on a recording volume control put in place of the player's own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDI player's load, volume and stop rules. */
public class MidiPlayerTest {
    @BeforeClass
    public static void device() throws Exception {
        Phone.device();
    }

    @Test
    public void aStreamThatCannotResetLoadsNothing() {
        MidiPlayer music = new MidiPlayer();
        // A plain InputStream supports neither mark nor reset, so the reset that load calls throws
        // and nothing is loaded.
        music.load(new InputStream() {
            @Override
            public int read() {
                return -1;
            }
        });
        assertNull(music.player);
        assertFalse(music.play(-1, 100));
        assertFalse(music.stop());
    }

    @Test
    public void minusOneMutesAndAnotherLevelUnmutesAndSets() {
        MidiPlayer music = new MidiPlayer();
        Volume volume = new Volume();
        music.volume = volume;
        // -1 only mutes and leaves the level at 50; 80 clears the mute and sets the level.
        assertTrue(music.setVolume(-1));
        assertTrue(volume.muted);
        assertEquals(50, volume.level);
        assertTrue(music.setVolume(80));
        assertFalse(volume.muted);
        assertEquals(80, volume.level);
    }

    /** A volume control that keeps what it is told; this host's players have none. */
    private static final class Volume implements VolumeControl {
        boolean muted;
        int level = 50;

        public void setMute(boolean mute) {
            this.muted = mute;
        }

        public boolean isMuted() {
            return this.muted;
        }

        public int setLevel(int level) {
            this.level = level;
            return level;
        }

        public int getLevel() {
            return this.level;
        }
    }
}
