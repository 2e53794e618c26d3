/*
 * Runs a boss story in a new game and follows the chain of scenes it leads to, checking chapter
 * locks and an item count between the stories.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Stories that lead from scene to scene: a chapter unlocked (command 35), an item given (command 40). */
public class StoryChapterTest {
    @Test
    public void bossStoryLeadsThrough208To302UnlockingChaptersAndGivingAnItem() throws Exception {
        Harness.newGame();
        // chapterLocked is zero-based, so index 2 is chapter 3; 1 means locked and 0 unlocked.
        assertEquals("chapter 3 locked", 1, GameScreen.chapterLocked[2]);
        // Counted before any story runs, so the last checks need item 22 to rise by exactly one.
        int items = GameData.getItemCount(22);
        StoryScriptRunner.queueStory(4, true); // as boss 13 dies in scene 207
        // The wait also needs screen 7 and a running story, so it passes only once scene 208's own
        // story has begun, not during the change of scene.
        Harness.waitFor("scene 208 and its story", () -> GameState.screenState == 7 && GameState.currentScene == 208 && GameState.storyRunning);
        Harness.finishStory();
        Harness.waitFor("scene 302 and its story", () -> GameState.screenState == 7 && GameState.currentScene == 302 && GameState.storyRunning);
        assertEquals("story 208 unlocked chapter 3", 0, GameScreen.chapterLocked[2]);
        Harness.finishStory();
        assertEquals("story 302 gave item 22", items + 1, GameData.getItemCount(22));
        assertEquals("and unlocked chapter 4", 0, GameScreen.chapterLocked[3]);
    }
}
