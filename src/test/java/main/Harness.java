package main;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/** Starts the real cMIDlet in MicroEmulator (headless, sharing this class loader) and drives its canvas. */
final class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static void start() throws Exception {
        Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "360", "main.cMIDlet"}));
        t.setDaemon(true);
        t.start();
        waitFor("MIDlet started", () -> cMIDlet.canvas != null && cMIDlet.game != null);
    }

    /** Starts the MIDlet and walks the start-up: music prompt (LSK), logo, loading, main menu. */
    static void toMainMenu() throws Exception {
        start();
        waitFor("music prompt", () -> GameState.screenState == 1 && LogoAnimation.bboxImage != null);
        tap(LSK);
        waitFor("main menu", () -> GameState.screenState == 5);
    }

    /** One key press and release; the game sees it for one frame. */
    static void tap(int keyCode) throws Exception {
        waitFor("input unlocked", () -> GameState.cameraY <= 0);
        cMIDlet.canvas.keyPressed(keyCode);
        Thread.sleep(200);
        cMIDlet.canvas.keyReleased(keyCode);
        Thread.sleep(200);
    }

    static void hold(int keyCode, long ms) throws Exception {
        cMIDlet.canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        cMIDlet.canvas.keyReleased(keyCode);
        Thread.sleep(200);
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + GameState.screenState + ")");
            }
            Thread.sleep(20);
        }
    }

    /** True while a track is started on the game's music player (MicroEmulator reports STARTED even with no sound device). */
    static boolean musicPlaying() throws Exception {
        java.lang.reflect.Field f = unnamed.MenuInput.class.getDeclaredField("player");
        f.setAccessible(true);
        javax.microedition.media.Player p = (javax.microedition.media.Player) f.get(GameScreen.loader);
        return p != null && p.getState() == javax.microedition.media.Player.STARTED;
    }
}
