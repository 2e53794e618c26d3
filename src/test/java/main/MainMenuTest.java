package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu (screen 5) and the pages it opens; the pages that quit are in MoreGamesTest and ExitTest. */
public class MainMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Harness.toMainMenu();
    }

    /** Moves the cursor down to the item (never passes FIRE, so item 2 does not quit). */
    static void select(int item) throws Exception {
        // Capped at 8 taps, more than one full cycle of the six items, so a cursor that never
        // reaches the item fails at the assertion instead of looping.
        for (int i = 0; i < 8 && GameState.menuCursor != item; i++) {
            Harness.tap(Harness.DOWN);
        }
        assertEquals(item, GameState.menuCursor);
    }

    /** Opens the item, checks the screen it leads to and that RSK brings the menu back. */
    static void openAndBack(int item, int screen) throws Exception {
        select(item);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("screen " + screen, () -> GameState.screenState == screen);
        Harness.tap(Harness.RSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        // Returning from a page keeps the cursor on the item that opened it, so the next call
        // starts from there.
        assertEquals(item, GameState.menuCursor);
    }

    @Test
    public void cursorCyclesThroughEnabledItemsOnly() throws Exception {
        select(1);
        // Items 6 and 7 are skipped, and DOWN on item 8 wraps round to item 1.
        int[] down = {2, 3, 4, 5, 8, 1};
        for (int i = 0; i < down.length; i++) {
            Harness.tap(Harness.DOWN);
            assertEquals(down[i], GameState.menuCursor);
        }
        Harness.tap(Harness.UP);
        assertEquals(8, GameState.menuCursor);
        Harness.tap(Harness.UP);
        assertEquals(5, GameState.menuCursor);
        Harness.tap('7'); // a key the menu does not use
        assertEquals(5, GameState.menuCursor);
        assertEquals(5, GameState.screenState);
    }

    @Test
    public void eachItemOpensItsPageAndRskReturns() throws Exception {
        openAndBack(1, 18); // save slots
        // items 3-5 open screen 11 on the settings, help (controls) and about pages
        for (int item = 3; item <= 5; item++) {
            openAndBack(item, 11);
            // infoScreen is the item number minus one: item 3 gives 2 and item 5 gives 4.
            assertEquals((byte) (item - 1), Harness.gameField("infoScreen"));
        }
        openAndBack(8, 22); // "Выйти из игры?" -> Нет
        assertEquals(0, Harness.gameField("exitState"));
    }

    @Test
    public void settingsPageTogglesTheMenuMusic() throws Exception {
        select(3);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("settings", () -> GameState.screenState == 11);
        // Clearing lastTrack first shows that switching off requests no track and switching on
        // requests track 0 again.
        GameScreen.music.lastTrack = null;
        Harness.tap(Harness.FIRE);
        assertFalse(GameState.musicOn);
        assertNull(GameScreen.music.lastTrack);
        Harness.tap(Harness.FIRE);
        assertTrue(GameState.musicOn);
        assertEquals(GameTexts.musicTracks[0], GameScreen.music.lastTrack);
        Harness.tap(Harness.RSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
    }
}
