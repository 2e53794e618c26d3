/*
 * Starts one new game for the whole class and runs three story checks on it: a low-health hint
 * that leads to a star-key prompt, the film on leaving scene 101 for 102, and a hand-built two-row
 * script that moves an actor. The tests share that game, so each runs on whatever hero, scene and
 * story record the others left, and each first waits for plain play.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Stories queued in play (a hint with its key prompt, the film on leaving scene 101) and a script row placing an actor. */
public class StoryEventsTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /**
     * Waits for screen 7 with no story running and no message queued, so the test starts from
     * plain play rather than from inside a story.
     */
    private static void waitForPlay() throws Exception {
        Harness.waitFor("play without a story", () -> GameState.screenState == 7 && !GameState.storyRunning && !GameScreen.messagePending);
    }

    @Test
    public void lowHealthShowsItsHintAndAsksForTheStarKey() throws Exception {
        waitForPlay();
        // Damage equals the current HP minus a quarter of the maximum, which leaves a quarter; for
        // example, 100 of 120 takes 70 and leaves 30.
        GameData.damageHp(0, GameData.getCurrentHp(0) - GameData.getMaxHp(0) / 4);
        Harness.waitFor("hint pop-up", () -> GameScreen.messagePending);
        // The first queued message must be hint 4's text, read from the game's messageQueue
        // through Harness.gameField.
        assertEquals(GameTexts.getHint(4), ((String[]) Harness.gameField("messageQueue"))[0]);
        // FIRE is tapped until every queued message is closed, however many pages the hint has.
        while (GameScreen.messagePending) {
            Harness.tap(Harness.FIRE);
        }
        Harness.waitFor("key prompt", () -> GameScreen.keyPromptOn);
        assertEquals("bubble 9", 9, ((int[]) Harness.gameField("bubbleTypes"))[0]);
        Harness.tap(Harness.FIRE);
        Harness.tap('#');
        assertTrue("FIRE and # do not answer it", GameScreen.keyPromptOn && GameState.storyRunning);
        // HP is read just before '*', so the next check shows that answering the prompt also
        // healed.
        int hp = GameData.getCurrentHp(0);
        Harness.tap('*');
        Harness.waitFor("story 7 ends", () -> !GameScreen.keyPromptOn && !GameState.storyRunning);
        assertTrue("* also drinks a health potion", GameData.getCurrentHp(0) > hp);
        assertFalse("the hint is not queued again", StoryScriptRunner.queueStory(7, true));
    }

    @Test
    public void leavingScene101PlaysTheFilmAndEntersScene102() throws Exception {
        waitForPlay();
        // xFixed holds pixels shifted left by 8, so 2380 << 8 puts the hero at x 2380.
        GameState.actors[0].xFixed = 2380 << 8; // near the exit on the right
        cMIDlet.canvas.keyPressed(Harness.RIGHT);
        // RIGHT stays held until the film screen (4) appears and is released only then.
        Harness.waitFor("film -4", () -> GameState.screenState == 4);
        cMIDlet.canvas.keyReleased(Harness.RIGHT);
        assertEquals(-4, GameScreen.filmScene);
        // After the film, the game must reach play in scene 102 with that scene's story already
        // running.
        Harness.waitFor("scene 102 in play", () -> GameState.screenState == 7 && GameState.currentScene == 102);
        assertTrue("the story of 102 runs", GameState.storyRunning);
        Harness.finishStory();
        assertEquals("the story put the hero on the gun", 12, GameState.actors[0].type);
    }

    /** Story command 15 places the actor its row names ("11" = slot 24) and brings the camera to it. */
    @Test
    public void placeCommandMovesTheNamedActorAndTheCamera() throws Exception {
        waitForPlay();
        Actor actor = GameState.actors[24];
        // The target is 400 pixels right of the hero, in whole pixels taken from the 8-bit
        // fixed-point position.
        int x = (GameState.actors[0].xFixed >> 8) + 400;
        // y is the actor's own, so only its x should change.
        int y = actor.yFixed >> 8;
        // command 38 frees the camera (the gun of scene 102 bounds it), then command 15
        GameState.storyScript = new short[][] {{38, 0, 0, 0, 0, 0, 1, 0}, {15, 11, (short) x, (short) y, 1, 0, 1, 0}};
        // storyRow is set before storyRunning, so the runner starts at row 0 once it sees the
        // story running.
        GameState.storyRow = 0;
        GameState.storyRunning = true;
        int camera = 0;
        while (GameState.storyRunning) {
            Thread.sleep(5);
        }
        // For half a second after the story ends, the largest scrollX seen is kept, because the
        // camera can head back toward the hero.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            camera = Math.max(camera, GameState.scrollX);
        }
        // A delta of 2 allows two pixels of drift from the target x.
        assertEquals("slot 24 placed", x, actor.xFixed >> 8, 2);
        // With the hero at 1000, x is 1400; following the hero keeps scrollX near 820, so the
        // placement must push it above 1100.
        assertTrue("the camera went to it: " + camera, camera > x - 300); // the hero keeps it near x - 580
    }
}
