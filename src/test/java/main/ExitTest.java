/*
 * Walks from the main menu to the exit prompt and through the portal page, then checks that the
 * MIDlet is destroyed and that the portal URL was passed to the device.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Main menu item 8: "Выйти из игры?" (screen 22) -> Да -> portal page -> ОК opens the link and quits. Ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitPromptThenPortalPageEndsTheMidlet() throws Exception {
        // The listener goes on before the MIDlet starts so the URL message is not missed.
        List<String> messages = Harness.messages();
        Harness.toMainMenu();
        Harness.tap(Harness.UP);
        assertEquals(8, GameState.menuCursor);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("exit prompt", () -> GameState.screenState == 22 && Harness.gameField("cachedImage") != null);
        // The first LSK only moves the prompt to exitState 1; the second ends the MIDlet.
        Harness.tap(Harness.LSK);
        assertEquals(1, Harness.gameField("exitState"));
        assertEquals(22, GameState.screenState);
        Harness.tap(Harness.LSK);
        Harness.waitFor("MIDlet destroyed", Harness::midletDestroyed);
        assertEquals(0, GameState.screenState);
        Harness.waitFor("URL logged", () -> !messages.isEmpty());
        assertEquals("[MIDlet requests that the device handle the following URL: http://games-portal.example]",
                messages.toString());
    }
}
