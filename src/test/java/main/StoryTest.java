/*
 * Plays the scene 101 tutorial from entry to its end as a player would, checking its first dialog,
 * its key prompts and where its actors end up. The loop answers each prompt with a wrong key, then
 * with the right one from Harness.PROMPT_KEYS, taps FIRE on text and messages, and otherwise
 * sleeps, with a three-minute cap. Afterwards it checks that the hero walks and that the story
 * does not start again.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The scene's story on entering: the 101 tutorial from the new game to the hand-back of control. */
public class StoryTest {
    @Test
    public void enteringScene101RunsItsTutorialToTheEndAndHandsControlBack() throws Exception {
        Harness.toScene101();
        assertTrue("the story of 101 starts on entering", GameState.storyRunning);

        // The first dialog: the teacher speaks with portrait head4, FIRE pages to the hero (head1), FIRE closes it.
        Harness.waitFor("dialog 0", () -> GameState.textBoxOpen);
        assertEquals(0, Harness.gameField("dialogId"));
        Harness.waitFor("teacher's portrait", () -> Harness.gameField("portraitImage") != null);
        Harness.tap(Harness.FIRE); // the whole page shows
        // The second FIRE pages on to the hero's line.
        Harness.tap(Harness.FIRE);
        Harness.waitFor("second line", () -> (Integer) Harness.gameField("dialogLine") == 1);
        Harness.waitFor("hero's portrait", () -> Harness.gameField("portraitImage") != null);
        // FIRE is tapped until the box closes, however many lines remain.
        while (GameState.textBoxOpen) {
            Harness.tap(Harness.FIRE);
        }
        assertTrue("the story goes on after the dialog", GameState.storyRunning);

        // The rest, answered as a player would; a wrong key first at every prompt.
        List<Integer> asked = new ArrayList<>();
        boolean cameraOnTeacher = false;
        // The three-minute cap ends the loop if the story stalls; the assertion after it then
        // fails.
        long end = System.currentTimeMillis() + 180000;
        while (GameState.storyRunning && System.currentTimeMillis() < end) {
            // Any sample with followIndex at 24, the teacher's slot, records that the camera
            // followed the teacher.
            cameraOnTeacher |= GameState.followIndex == 24;
            if (GameScreen.keyPromptOn) {
                // The bubble type is column 1 of the row the prompt waits on, which need not be
                // the current storyRow.
                int bubble = GameState.storyScript[GameScreen.waitingRow][1];
                int row = GameState.storyRow;
                asked.add(bubble);
                // The wrong key is LEFT for bubble 1 and UP for any other bubble.
                Harness.tap(bubble == 1 ? Harness.LEFT : Harness.UP);
                // The prompt must stay open with storyRow unchanged, showing that the wrong key
                // moved the story on by nothing.
                assertTrue("a wrong key leaves prompt " + bubble + " open", GameScreen.keyPromptOn && GameState.storyRow == row);
                Harness.tap(Harness.PROMPT_KEYS[bubble]);
                Harness.waitFor("prompt " + bubble + " answered", () -> !GameScreen.keyPromptOn);
            } else if (GameState.textBoxOpen || GameScreen.messagePending) {
                Harness.tap(Harness.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertFalse("the story ends", GameState.storyRunning);
        assertEquals("the prompts: key 7, DOWN, FIRE, key 0", java.util.Arrays.asList(6, 3, 5, 8), asked);
        assertTrue("the camera went to the teacher", cameraOnTeacher);
        assertEquals("and came back to the hero", 0, GameState.followIndex);
        // The actors' final positions are checked within 8 pixels.
        assertEquals("the teacher walked to x 160", 160, GameState.actors[24].xFixed >> 8, 8);
        assertEquals("the monk walked to x 432", 432, GameState.actors[25].xFixed >> 8, 8);

        // Control is back: the hero walks.
        Actor hero = GameState.actors[0];
        int x = hero.xFixed >> 8;
        // Holding RIGHT for 1.5 seconds must move the hero more than 20 pixels.
        Harness.hold(Harness.RIGHT, 1500);
        assertTrue("hero walks after the story", (hero.xFixed >> 8) > x + 20);
        assertNotNull(StoryScriptRunner.visitedStories);
        // startStory for scene 101 must refuse now that its story has already run.
        assertFalse("the tutorial does not run again", StoryScriptRunner.startStory(101, true));
    }
}
