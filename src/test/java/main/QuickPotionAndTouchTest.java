/*
 * In scene 101 after a new game, checks the quick potion keys and touches at fixed screen points
 * that act as HUD buttons and soft keys. The tests share one game, so each leaves what the next
 * needs: potions in stock and play on screen 7. A touch must send both press and release, leaving
 * keysDown at 0.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Quick potions ('*' HP ids 0-3, '#' MP ids 4-7) and the touch screen, in scene 101 after the new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // game over last
public class QuickPotionAndTouchTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    @Test
    public void starDrinksAnHpPotionAndWithoutOneDoesNothing() throws Exception {
        GameData.damageHp(0, 40); // above a third: no low-HP hint (story 7)
        int hp = GameData.getCurrentHp(0), potions = GameData.getItemCount(0);
        Harness.tap('*');
        assertTrue("healed", GameData.getCurrentHp(0) > hp);
        assertEquals("one potion less", potions - 1, GameData.getItemCount(0));

        // Every HP potion is removed and one of id 2 added, so the next '*' must find it although
        // id 0 is gone.
        for (int id = 0; id <= 3; id++) {
            GameData.removeItem(id, GameData.getItemCount(id), -1);
        }
        GameData.addItem(2, 1);
        GameData.damageHp(0, 40); // above a third: no low-HP hint (story 7)
        hp = GameData.getCurrentHp(0);
        Harness.tap('*');
        assertTrue("any of ids 0-3 is an HP potion", GameData.getCurrentHp(0) > hp);
        assertEquals(0, GameData.getItemCount(2));

        // With no HP potion left, '*' changes nothing and does not use an MP potion instead.
        hp = GameData.getCurrentHp(0);
        int mpPotions = GameData.getItemCount(4);
        Harness.tap('*');
        assertEquals("nothing to drink", hp, GameData.getCurrentHp(0));
        assertEquals("MP potions are not HP potions", mpPotions, GameData.getItemCount(4));
        // Ten id-0 potions are given back after the test emptied them.
        GameData.addItem(0, 10);
    }

    @Test
    public void hudButtonsActAsKeys() throws Exception {
        // Spending 15 MP first leaves room for the '#' potion to show a rise.
        GameData.spendMp(0, 15);
        int mp = GameData.getCurrentMp(0), potions = GameData.getItemCount(4);
        Harness.touch(208, 346); // '#'
        assertTrue("MP restored", GameData.getCurrentMp(0) > mp);
        assertEquals(potions - 1, GameData.getItemCount(4));
        assertEquals("released like a key", 0, GameState.keysDown);
    }

    @Test
    public void cornerTapsAreSoftKeysOnEveryScreen() throws Exception {
        Harness.touch(20, 350); // LSK corner of the HUD
        Harness.waitFor("System menu", () -> GameState.screenState == 9);
        assertEquals("released like a key", 0, GameState.keysDown);
        // Three DOWN presses on the System menu select the entry that opens the help page.
        for (int i = 0; i < 3; i++) {
            Harness.tap(Harness.DOWN);
        }
        // On a menu, the frame's left corner acts as LSK and the right corner as RSK.
        Harness.touch(112, 274); // the menu frame's left corner
        Harness.waitFor("help page", () -> GameState.screenState == 11);
        Harness.touch(340, 350); // RSK corner
        Harness.waitFor("System menu", () -> GameState.screenState == 9);
        Harness.touch(248, 274); // the menu frame's right corner
        Harness.waitFor("play", () -> GameState.screenState == 7);

        // From play, two DOWN and FIRE in the pause menu reach the save slots (state 4), as
        // SaveSlotsTest does with keys.
        Harness.touch(340, 350); // RSK corner of the HUD
        Harness.waitFor("pause menu", () -> GameState.screenState == 17);
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("save slots", () -> GameScreen.state == 4);
        Harness.touch(340, 350); // the save screen has its soft keys in the corners
        Harness.waitFor("pause menu", () -> GameScreen.state == 0);
        Harness.touch(248, 274);
        Harness.waitFor("play", () -> GameState.screenState == 7);
    }

    @Test
    public void z_gameOverHasItsSoftKeysInTheCorners() throws Exception {
        GameData.removeItem(8, GameData.getItemCount(8), -1); // no revive
        // Damage equal to the current HP brings it to zero, which must lead to the game-over page
        // on screen 9.
        GameData.damageHp(0, GameData.getCurrentHp(0));
        Harness.waitFor("game over", () -> GameState.screenState == 9 && GameScreen.gameOverShown);
        Harness.touch(20, 350); // "Выход"
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
    }
}
