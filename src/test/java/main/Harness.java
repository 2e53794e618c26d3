package main;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/** Starts the real cMIDlet in MicroEmulator (headless, sharing this class loader) and drives its canvas. */
final class Harness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static void start() throws Exception {
        // --usesystemclassloader makes the MIDlet share this class loader, so the tests read the
        // same static game state. The daemon thread lets the JVM exit after the tests.
        Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--resizableDevice", "360", "360", "main.cMIDlet"}));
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
        // Waits for the lock to run out first, so the press is not made during locked frames.
        waitFor("input unlocked", () -> GameState.inputLockFrames <= 0);
        cMIDlet.canvas.keyPressed(keyCode);
        // Held 200 ms and followed by a 200 ms pause, so a frame sees the press and the release
        // apart.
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
        // Every wait allows 30 s and polls every 20 ms. An exception from cond ends the wait.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + GameState.screenState + ")");
            }
            Thread.sleep(20);
        }
    }

    /** The keys that answer the story's key prompts, by bubble type (GameScreen.drawBubbles). */
    static final int[] PROMPT_KEYS = {0, UP, LEFT, DOWN, RIGHT, FIRE, '7', '9', '0', '*', '#'};

    /** Plays the running story to its end as a player would: FIRE through dialogs and hints, the asked key at prompts. */
    static void finishStory() throws Exception {
        // A 120 s budget. The loop also stops as soon as the screen leaves level play (7), such as
        // for a film or the map.
        long end = System.currentTimeMillis() + 120000;
        while (GameState.storyRunning && GameState.screenState == 7) {
            if (System.currentTimeMillis() > end) {
                Actor h = GameState.actors[0];
                throw new AssertionError("story stuck at row " + GameState.storyRow + " hero " + h.type + "/" + h.state + " done " + h.animDone + " changes left " + h.stateChangesLeft + " slot " + h.scriptSlot + " ready " + h.ready + " in cutscene " + h.actsInCutscene);
            }
            if (GameScreen.keyPromptOn) {
                // The bubble type is column 1 of the waiting row, modulo 100.
                tap(PROMPT_KEYS[GameState.storyScript[GameScreen.waitingRow][1] % 100]);
            } else if (GameState.textBoxOpen || GameScreen.messagePending) {
                tap(FIRE); // dialogs and hints
            } else {
                Thread.sleep(50);
            }
        }
    }

    /** From the main menu: item 1, an empty slot, "start a new game", the intro film skipped, scene 101 played to its end. */
    static void newGame() throws Exception {
        toScene101();
        finishStory();
    }

    /** A private field of the running GameScreen. */
    static Object gameField(String name) throws Exception {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(cMIDlet.game);
    }

    /** Collects MicroEmulator's messages (Headless platformRequest only logs the URL as one). */
    static java.util.List<String> messages() {
        // A copy-on-write list, because the emulator adds messages from its own thread while the
        // test reads them.
        final java.util.List<String> list = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> list.add(text));
        return list;
    }

    /** True once MicroEmulator has destroyed the MIDlet's context (after notifyDestroyed). */
    static boolean midletDestroyed() {
        return org.microemu.MIDletBridge.getMIDletContext(cMIDlet.instance) == null;
    }

    /** True while a track is started on the game's music player (MicroEmulator reports STARTED even with no sound device). */
    static boolean musicPlaying() throws Exception {
        java.lang.reflect.Field f = unnamed.MenuInput.class.getDeclaredField("player");
        f.setAccessible(true);
        javax.microedition.media.Player p = (javax.microedition.media.Player) f.get(GameScreen.music);
        // player is private in MenuInput, hence the reflection.
        return p != null && p.getState() == javax.microedition.media.Player.STARTED;
    }

    /** Record stores for the next start: "memory" (Headless's default, gone with the emulator) or "file" (kept under user.home/.microemulator). */
    static String rms = "memory";

    /** The RGB colour of a pixel of the emulated screen (the last frame drawn). */
    static int pixel(int x, int y) {
        org.microemu.device.j2se.J2SEMutableImage screen = (org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.impl.DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        // Masking drops the alpha byte so results compare with 0xRRGGBB constants.
        return ((java.awt.image.BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** A tap that a frame has taken and finished with, so that taps on a slow machine do not merge into one. */
    static void press(int keyCode) throws Exception {
        tap(keyCode);
        // First waits until the game has cleared the key, then for a frame started after that
        // moment.
        waitFor("key taken", () -> GameState.keysDown == 0);
        long t = System.currentTimeMillis();
        waitFor("next frame", () -> cMIDlet.game.startTime > t);
    }

    /** As newGame, but stops as scene 101 comes into play, its story started and not played. */
    static void toScene101() throws Exception {
        toMainMenu();
        tap(FIRE);
        waitFor("save slots", () -> GameState.screenState == 18);
        tap(FIRE);
        waitFor("new game question", () -> GameScreen.currentState == 6);
        tap(LSK);
        waitFor("intro film", () -> GameState.screenState == 4);
        // Up to 12 RSK taps to skip the intro film.
        for (int i = 0; i < 12 && GameState.screenState == 4; i++) {
            tap(RSK);
        }
        waitFor("level play", () -> GameState.screenState == 7);
    }

    /** What the headless display shows after a few more frames. */
    static java.awt.image.BufferedImage screen() throws Exception {
        Thread.sleep(300);
        return (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
            org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    /**
     * A touch-screen tap at (x, y) through MicroEmulator's own pointer events, held like tap().
     * Waits first for a frame that saw no key: a second tap of the same key inside one long frame
     * whose held mask still has the first is taken for already seen and lost (MainCanvas.pointerReleased).
     */
    static void touch(int x, int y) throws Exception {
        waitFor("input unlocked", () -> GameState.inputLockFrames <= 0 && GameState.keysHeld == 0);
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(cMIDlet.instance).getDisplayAccess();
        d.pointerPressed(x, y);
        Thread.sleep(200);
        d.pointerReleased(x, y);
        Thread.sleep(200);
    }
}
