/*
 * Checks the System menu opened with LSK in play, on one new game shared by all the tests. The
 * tests run in name order, so the state each one leaves is where the next begins: the level reload
 * and music on return, the minimap toggle, the sound toggle, the help page, and the question
 * before the main menu. Helpers open the menu at an item, return to play with a given key and a
 * settling pause, read a menu label, and count the minimap's green pixels on the captured screen.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The System menu (screen 9) opened with LSK in scene 101; every test but the last starts and ends in play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /** LSK in play opens the menu on its first item, moved down n items. */
    static void openMenuAt(int n) throws Exception {
        Harness.tap(Harness.LSK);
        Harness.waitFor("System menu", () -> GameState.screenState == 9);
        // n DOWN taps move the cursor from item 0 to item n.
        for (int i = 0; i < n; i++) {
            Harness.tap(Harness.DOWN);
        }
    }

    static void backToPlay(int key) throws Exception {
        // Both FIRE on the first item and RSK leave the menu, so the key is passed in.
        Harness.tap(key);
        Harness.waitFor("play", () -> GameState.screenState == 7);
        Thread.sleep(500); // let the long frame that reloads the level's images end: a same-key tap inside it is lost
    }

    static String label(int item) throws Exception {
        // Labels are read by index from the game's commandLabels, so they show the text after a
        // toggle.
        return ((String[]) Harness.gameField("commandLabels"))[item];
    }

    /** Pixels of the hero's green mark in the minimap's corner (275..355, 5..65). */
    static int minimapMarks() throws Exception {
        // The captured frame is scanned over an 80 by 60 box, and each pixel that is exactly green
        // once alpha is masked off counts once.
        java.awt.image.BufferedImage img = Harness.screen();
        int n = 0;
        for (int y = 5; y < 65; y++) {
            for (int x = 275; x < 355; x++) {
                n += (img.getRGB(x, y) & 0xFFFFFF) == 0x00FF00 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void a_returnReloadsTheLevelAndItsMusic() throws Exception {
        openMenuAt(0);
        // While the menu is open, the level's UI images are null and music is stopped; returning
        // must restore both.
        assertNull("the level's images are let go in the menu", Harness.gameField("uiImages"));
        assertFalse(Harness.musicPlaying());
        backToPlay(Harness.FIRE);
        assertNotNull(Harness.gameField("uiImages"));
        assertEquals("chapter 1 track", "m2", GameScreen.music.lastTrack);
        assertTrue(Harness.musicPlaying());

        // The second round returns with RSK instead of FIRE, and the level and music must come
        // back the same way.
        openMenuAt(0);
        backToPlay(Harness.RSK);
        assertNotNull(Harness.gameField("uiImages"));
        assertTrue(Harness.musicPlaying());
    }

    @Test
    public void b_mapShowsAndHidesTheMinimap() throws Exception {
        // The test starts with no marks, because the map is off after test a.
        assertEquals(0, minimapMarks());
        openMenuAt(1);
        // FIRE toggles the item in place: the label changes and the menu stays open.
        Harness.tap(Harness.FIRE);
        assertEquals("Карта: вкл", label(1));
        assertEquals("the menu stays open", 9, GameState.screenState);
        backToPlay(Harness.RSK);
        assertTrue((Boolean) Harness.gameField("minimapOn"));
        assertTrue("the hero's mark on the minimap", minimapMarks() > 0);

        openMenuAt(1);
        Harness.tap(Harness.FIRE);
        assertEquals("Карта: выкл", label(1));
        backToPlay(Harness.RSK);
        // Once the map is off, no green pixels remain in the corner.
        assertEquals(0, minimapMarks());
    }

    @Test
    public void c_soundOffKeepsPlaySilentAndOnBringsTheMusicBack() throws Exception {
        openMenuAt(2);
        Harness.tap(Harness.FIRE);
        assertEquals("Звук: выкл", label(2));
        backToPlay(Harness.RSK);
        // Music must stay off after the return, unlike in test a, where returning restarts it.
        assertFalse(Harness.musicPlaying());

        openMenuAt(2);
        Harness.tap(Harness.FIRE);
        assertEquals("Звук: вкл", label(2));
        backToPlay(Harness.RSK);
        assertTrue(Harness.musicPlaying());
    }

    @Test
    public void d_helpPageReturnsToTheMenu() throws Exception {
        // Item 3 opens screen 11, whose infoScreen value of 3 is the help page.
        openMenuAt(3);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("help page", () -> GameState.screenState == 11);
        assertEquals("Помощь", 3, ((Byte) Harness.gameField("infoScreen")).intValue());
        Harness.tap(Harness.RSK);
        Harness.waitFor("System menu", () -> GameState.screenState == 9);
        // RSK on the help page returns to screen 9 with menuCursor still at 3.
        assertEquals("on the same item", 3, GameState.menuCursor);
        backToPlay(Harness.RSK);
    }

    @Test
    public void e_mainMenuAsksFirstAndNoStaysInTheGame() throws Exception {
        openMenuAt(0);
        // UP from item 0 wraps to the last item, the main-menu command, so no items need counting.
        Harness.tap(Harness.UP); // wraps to the last item
        Harness.tap(Harness.FIRE);
        Harness.waitFor("question", () -> GameState.screenState == 23);
        // RSK on the question (screen 23) answers no and goes back to the menu, still on the last
        // item, so FIRE asks again.
        Harness.tap(Harness.RSK);
        Harness.waitFor("System menu", () -> GameState.screenState == 9);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("question", () -> GameState.screenState == 23);
        // LSK answers yes and leaves the game at the main menu with the title track, which is why
        // this test comes last by name.
        Harness.tap(Harness.LSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        assertEquals("title music", "m0", GameScreen.music.lastTrack);
    }
}
