/*
 * On a game over with no revive item, LSK returns to the main menu with item 1 selected.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverExitTest {
    @Test
    public void exitOnTheGameOverScreenGoesToTheMainMenu() throws Exception {
        Harness.newGame();
        // Removing every revive item makes the fall end the game at once.
        GameData.removeItem(8, GameData.getItemCount(8), -1);
        // Damage equal to current HP brings it to zero.
        GameData.damageHp(0, GameData.getCurrentHp(0));
        Harness.waitFor("game over", () -> GameState.screenState == 9 && GameScreen.gameOverShown);
        Harness.tap(Harness.LSK); // "Выход"
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        assertEquals(1, GameState.menuCursor);
    }
}
