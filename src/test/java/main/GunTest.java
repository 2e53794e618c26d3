package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The gun emplacement of scene 102 (slot 27, x 300; its wave of type-34 soldiers fills slots 28-31). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GunTest {
    /**
     * The wave fills the four slots after the gun. target() reads exactly GUN + 1 to GUN + 4.
     */
    static final int GUN = 27;

    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /** The way the exit arrow of 101 enters 102 (GameData.updateEventArrow, event row 102: x 0, y 720, side 0). */
    static void enter102() throws Exception {
        StoryScriptRunner.enterScene(102, 0, 720, 0);
        Harness.waitFor("scene 102", () -> GameState.screenState == 7 && GameState.currentScene == 102 && GameState.actors[GUN] != null);
    }

    /** The nearest soldier of the wave still standing, or null. */
    static Actor target() {
        Actor hero = GameState.actors[0], best = null;
        for (int i = GUN + 1; i <= GUN + 4; i++) {
            Actor a = GameState.actors[i];
            if (a.flags[3] && a.health > 0 && (best == null || Math.abs(a.xFixed - hero.xFixed) < Math.abs(best.xFixed - hero.xFixed))) {
                best = a;
            }
        }
        return best;
    }

    @Test
    public void a_theStoryMountsTheHeroWhoTurnsAndShootsTheWaveAndThenDismounts() throws Exception {
        enter102();
        Harness.finishStory(); // story 102 ends with command 34 on the gun
        Actor hero = GameState.actors[0], gun = GameState.actors[GUN];
        assertEquals("mounted", 12, hero.type);
        assertTrue("the wave is on", gun.active);
        // With min equal to max the camera cannot scroll. It is held at 120.
        assertEquals("camera held around the gun", 120, MapView.minScrollX);
        assertEquals(MapView.minScrollX, MapView.maxScrollX);

        int gold = GameData.gold;
        boolean turnedLeft = false, turnedRight = false;
        long end = System.currentTimeMillis() + 150000;
        // A 150 s budget. DOWN is tapped every round to check that dismounting is refused while
        // the wave is on.
        while (!gun.waveCleared) {
            assertTrue("wave not over in time", System.currentTimeMillis() < end);
            Harness.finishStory(); // the hint after five kills (story 10) may stop the wave
            Harness.tap(Harness.DOWN);
            assertTrue("no dismounting during the wave", hero.type == 12 || gun.waveCleared); // the last kill may land during the tap
            Actor a = target();
            if (a == null) {
                Thread.sleep(100);
            } else if (a.xFixed < hero.xFixed && hero.state == 2) {
                Harness.tap(Harness.LEFT);
                turnedLeft |= hero.state == 3 || hero.state == 4;
            } else if (a.xFixed > hero.xFixed && hero.state == 3) {
                Harness.tap(Harness.RIGHT);
                turnedRight |= hero.state == 2 || hero.state == 5;
            } else {
                Harness.tap(Harness.FIRE);
            }
        }
        assertTrue(turnedLeft && turnedRight);
        // 32 kills at 10 gold each make 320.
        assertEquals("32 kills, 10 gold each", gold + 320, GameData.gold);
        assertEquals("camera free again", 0, MapView.minScrollX);

        Harness.finishStory(); // story 1: the hint to get off
        Harness.tap(Harness.DOWN);
        assertEquals("on foot", 0, hero.type);
        Harness.finishStory(); // story 2
    }

    @Test
    public void b_fireNextToAFreshGunMountsItAndStartsItsWave() throws Exception {
        enter102(); // story 102 is not played twice: a new gun, nobody on it
        Actor hero = GameState.actors[0], gun = GameState.actors[GUN];
        assertEquals(0, hero.type);
        cMIDlet.canvas.keyPressed(Harness.RIGHT);
        Harness.waitFor("hero at the gun", () -> gun.active);
        cMIDlet.canvas.keyReleased(Harness.RIGHT);
        assertEquals("camera held once the hero comes near", MapView.minScrollX, MapView.maxScrollX);
        Harness.tap(Harness.FIRE);
        assertEquals("mounted", 12, hero.type);
        // Mounting puts the hero on the gun at x 300 px.
        assertEquals("on the gun", 300, hero.xFixed >> 8);
        Harness.waitFor("the wave comes", () -> GameState.actors[GUN + 1].flags[3]);
        Harness.tap(Harness.DOWN);
        assertEquals("still mounted while the wave is on", 12, hero.type);
        assertFalse(gun.waveCleared);
    }

    /** The shots of one burst keep the 10 px a frame between them: each moves one step a frame, however many fly. */
    @Test
    public void c_shotsInTheAirEachMoveOneStepAFrame() throws Exception {
        assertEquals("still mounted", 12, GameState.actors[0].type);
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("no burst with its shots 10 px apart", System.currentTimeMillis() < end);
            Harness.tap(Harness.FIRE);
            // After each burst the shots are sampled 10 times, 30 ms apart, while they fly.
            for (int k = 0; k < 10; k++) {
                int[][] shots = (int[][]) Harness.gameField("projectiles");
                int count = 0, last = 0;
                boolean even = true;
                for (int i = 0; shots != null && i < shots.length; i++) {
                    if (shots[i][5] == 0) { // the hero's, in the order fired
                        // Column 1 is x in 8.8 fixed point, so 10 << 8 is 10 px. The first shot
                        // has no gap to check.
                        even &= count == 0 || Math.abs(shots[i][1] - last) == 10 << 8;
                        last = shots[i][1];
                        count++;
                    }
                }
                // At least 3 shots are needed so that two gaps are compared.
                if (count >= 3 && even) {
                    return;
                }
                Thread.sleep(30);
            }
        }
    }
}
