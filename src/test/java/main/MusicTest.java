/*
 * With music switched on at start-up, checks how hiding the MIDlet and the settings toggle affect
 * playback. The main menu is reached once for the class. pauseApp sets GameState.paused and stops
 * the player; after startApp the game stays paused until a key, which only ends the pause. Each
 * test puts the cursor back on item 1 for the other.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Music on at the start prompt; each test starts and ends on the main menu with item 1 selected. */
public class MusicTest {
    @BeforeClass
    public static void start() throws Exception {
        Harness.toMainMenu();
    }

    @Test
    public void hidingPausesAndStopsTheMusicAndAKeyResumesTheLastTrack() throws Exception {
        // lastTrack is what a resume must play again.
        assertEquals("m0", GameScreen.music.lastTrack);
        assertTrue(Harness.musicPlaying());
        // what MicroEmulator does when its window is minimised and restored
        MIDletBridge.getMIDletAccess(cMIDlet.instance).pauseApp();
        assertTrue(GameState.paused);
        assertFalse(Harness.musicPlaying());
        MIDletBridge.getMIDletAccess(cMIDlet.instance).startApp();
        assertTrue("shown again, still paused until a key", GameState.paused);
        // RIGHT would move the menu cursor, so the cursor check at the next lines shows the
        // resuming key was consumed.
        Harness.tap(Harness.RIGHT);
        assertFalse(GameState.paused);
        assertEquals("the resuming key does not move the menu", 1, GameState.menuCursor);
        assertEquals("m0", GameScreen.music.lastTrack);
        assertTrue(Harness.musicPlaying());
        // A second RIGHT does move the cursor, and LEFT returns it to item 1.
        Harness.tap(Harness.RIGHT);
        assertEquals(2, GameState.menuCursor);
        Harness.tap(Harness.LEFT);
    }

    @Test
    public void settingsPageSwitchesTheMusicOffAndOnAndHidingWithMusicOffPlaysNothing() throws Exception {
        // Two RIGHT presses reach item 3, the settings page.
        for (int i = 0; i < 2; i++) {
            Harness.tap(Harness.RIGHT);
        }
        Harness.tap(Harness.FIRE);
        Harness.waitFor("settings page", () -> GameState.screenState == 11);
        Harness.tap(Harness.FIRE);
        assertFalse(GameState.musicOn);
        assertFalse(Harness.musicPlaying());
        // Hiding and showing with music off: the DOWN press only ends the pause, and nothing
        // starts playing.
        MIDletBridge.getMIDletAccess(cMIDlet.instance).pauseApp();
        MIDletBridge.getMIDletAccess(cMIDlet.instance).startApp();
        Harness.tap(Harness.DOWN);
        assertFalse(GameState.paused);
        assertFalse(Harness.musicPlaying());
        // Switching music back on starts lastTrack "m0" again.
        Harness.tap(Harness.FIRE);
        assertTrue(GameState.musicOn);
        assertEquals("m0", GameScreen.music.lastTrack);
        assertTrue(Harness.musicPlaying());
        Harness.tap(Harness.RSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        // Two LEFT presses go back from item 3 to item 1.
        for (int i = 0; i < 2; i++) {
            Harness.tap(Harness.LEFT);
        }
        assertEquals(1, GameState.menuCursor);
    }
}
