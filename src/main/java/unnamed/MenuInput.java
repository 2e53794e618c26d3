package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music player: plays /<name>.mid.
public final class MenuInput {
    public String lastTrack;
    public boolean lastLoop;
    private Player player;

    public void play(String name, boolean loop, int unused) {
        stop();
        lastTrack = name;
        lastLoop = loop;
        try {
            open(name, loop);
            player.start();
        } catch (Exception e) {
            // no sound device or no such track: play on without music
        }
    }

    // Prepares a track without starting it (the start-up loads "menu" before the music prompt).
    public void load(String name, boolean loop, int unused) {
        stop();
        try {
            open(name, loop);
            player.prefetch();
        } catch (Exception e) {
        }
    }

    private void open(String name, boolean loop) throws Exception {
        player = Manager.createPlayer(MenuInput.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
        player.setLoopCount(loop ? -1 : 1);
    }

    public void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }
}
