package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    @Test
    public void heroWalksAndTheCameraFollows() throws Exception {
        assertEquals(101, GameState.selectedItem);
        Actor hero = GameState.items[0];
        int x = hero.xFixed >> 8;
        int cam = GameState.lives;
        Harness.hold(Harness.RIGHT, 3000);
        System.out.println("DBG hero " + x + " -> " + (hero.xFixed >> 8) + " cam " + cam + " -> " + GameState.lives);
        assertTrue("hero walks right", (hero.xFixed >> 8) > x + 40);
        assertTrue("camera follows", GameState.lives > cam);
    }
}
