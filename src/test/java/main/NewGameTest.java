/*
 * After a new game in scene 101, drives the hero with real key presses and checks walking, jumping
 * and attacking.
 */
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
    public void heroWalksJumpsAndAttacksAndTheCameraFollows() throws Exception {
        assertEquals(101, GameState.currentScene);
        Actor hero = GameState.actors[0];
        // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels.
        int x = hero.xFixed >> 8;
        int cam = GameState.scrollX;
        // Holding RIGHT for 1500 ms must move the hero more than 40 pixels and scroll the camera.
        Harness.hold(Harness.RIGHT, 1500);
        assertTrue("hero walks right", (hero.xFixed >> 8) > x + 40);
        assertTrue("camera follows", GameState.scrollX > cam);

        int floor = hero.yFixed >> 8;
        // UP is pressed and released by hand so the hero can be caught in the air; landing means
        // returning to the same floor row.
        cMIDlet.canvas.keyPressed(Harness.UP);
        Harness.waitFor("hero leaves the floor", () -> (hero.yFixed >> 8) < floor - 16);
        cMIDlet.canvas.keyReleased(Harness.UP);
        Harness.waitFor("hero lands", () -> (hero.yFixed >> 8) == floor);

        // The attack is only checked from standing (type 0, state 25); FIRE then sets type to the
        // weapon id plus one.
        Harness.waitFor("hero stands", () -> hero.type == 0 && hero.state == 25);
        cMIDlet.canvas.keyPressed(Harness.FIRE);
        Harness.waitFor("FIRE attacks with the weapon's set", () -> hero.type == GameData.getWeapon(0) + 1);
        cMIDlet.canvas.keyReleased(Harness.FIRE);
    }
}
