/*
 * Drives a fresh start through the harness to the main menu, then checks that music was left on
 * and that every loaded sprite sheet has its frame data.
 */
package main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void musicPromptLogoAndLoadingReachTheMainMenu() throws Exception {
        Harness.toMainMenu();
        assertTrue(GameState.musicOn);
        assertNotNull(GameState.spriteSheets);
        for (int i = 0; i < GameState.spriteSheets.length; i++) {
            assertNotNull("anim " + i, GameState.spriteSheets[i].frameData);
        }
    }
}
