package main;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Main menu item 2 (screen 21): the portal link goes to the platform, then the game quits. Ends the MIDlet. */
public class MoreGamesTest {
    @Test
    public void moreGamesRequestsThePortalAndQuits() throws Exception {
        // The log is taken before the start so the request made while quitting cannot be missed.
        List<String> messages = Harness.messages();
        Harness.toMainMenu();
        Harness.tap(Harness.DOWN);
        assertEquals(2, GameState.menuCursor);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("MIDlet destroyed", Harness::midletDestroyed);
        // Screen 0 is where the game sits once it has quit.
        assertEquals(0, GameState.screenState);
        Harness.waitFor("URL logged", () -> !messages.isEmpty());
        assertEquals("[MIDlet requests that the device handle the following URL: http://games-portal.example]",
                messages.toString());
    }
}
