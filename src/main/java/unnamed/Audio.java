package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI music through MMAPI while sound is on. A device that cannot play leaves
 * the game silent.
 */
public final class Audio {
    private boolean enabled;
    private Player player;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces what is playing with the MIDI resource at path, played loopCount times (-1 for
     * ever). Does nothing while sound is off.
     */
    public void play(String path, int loopCount) {
        if (!enabled) {
            return;
        }
        release();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            System.out.println("no sound: " + e);
            release();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
