/*
 * Answers RSK at the start-up music prompt and checks that nothing plays through the logo and main
 * menu. It then switches music on from the settings page and leaves through main menu item 8,
 * expecting the player to stop as the game reaches screen 0.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicOffExitTest {
    @Test
    public void noAtThePromptPlaysNothingAndExitStopsThePlayer() throws Exception {
        Harness.start();
        // The prompt counts as shown once screen 1 is up and its image is loaded.
        Harness.waitFor("music prompt", () -> GameState.screenState == 1 && LogoAnimation.bboxImage != null);
        assertFalse("no music before the answer", Harness.musicPlaying());
        Harness.tap(Harness.RSK);
        assertFalse(GameState.musicOn);
        assertFalse("no music during the logo", Harness.musicPlaying());
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        assertFalse(Harness.musicPlaying());
        // switch it on in the settings page, then leave through main menu item 8 and the exit prompt
        for (int i = 0; i < 2; i++) {
            // Two RIGHT presses move the cursor from item 1 to item 3, the settings page, where
            // FIRE toggles music.
            Harness.tap(Harness.RIGHT);
        }
        Harness.tap(Harness.FIRE);
        Harness.waitFor("settings page", () -> GameState.screenState == 11);
        Harness.tap(Harness.FIRE);
        assertTrue(Harness.musicPlaying());
        Harness.tap(Harness.RSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        // From item 3, three presses go 4, 5, 8, because the cursor skips items 6 and 7.
        for (int i = 0; i < 3; i++) {
            Harness.tap(Harness.RIGHT);
        }
        assertEquals(8, GameState.menuCursor);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("exit prompt", () -> GameState.screenState == 22);
        // LSK takes the exit prompt's other answer, not the RSK that MainMenuTest uses to stay.
        Harness.tap(Harness.LSK);
        // the key is not released: the destroyed MIDlet's canvas gets no more keys
        cMIDlet.canvas.keyPressed(Harness.RSK);
        // The wait needs both the screen at 0 and the player stopped.
        Harness.waitFor("exit", () -> GameState.screenState == 0 && !Harness.musicPlaying());
    }
}
