package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MapRenderer;

/** Level exits, the world map (screen 19) and every scene. Runs in name order: t3 plays stories that unlock chapters. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitsTest {
    /**
     * One game for all tests, run in name order: t1, t2_, t2b, t3. Later tests start from where
     * earlier ones left the game.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /** Runs r between two frames (callSerially runs on the thread that paints). */
    static void betweenFrames(final Runnable r) throws Exception {
        // An array, because a lambda can only change a field through an effectively final
        // reference.
        final boolean[] done = {false};
        Display.getDisplay(cMIDlet.instance).callSerially(() -> {
            r.run();
            done[0] = true;
        });
        Harness.waitFor("a frame", () -> done[0]);
    }

    static void enterScene(final int id, final int x, final int y, final int side) throws Exception {
        // The scene is changed between frames so no frame runs half in the old scene and half in
        // the new.
        betweenFrames(() -> StoryScriptRunner.enterScene(id, x, y, side));
    }

    /** The hero's feet are on the top of a floor cell (y = row*16 - 1 standing; row*16 as placed, a story keeps it). */
    static boolean heroOnFloor() {
        Actor h = GameState.actors[0];
        // For example, a hero standing at y 335 or placed at 336 both give row 21, and both pass y
        // <= 336. Tile types 3 and 4 count as floor.
        int y = h.yFixed >> 8, row = (y + 1) >> 4;
        int type = MapRenderer.getTileType((h.xFixed >> 8) >> 4, row);
        return (type == 3 || type == 4) && y <= row << 4;
    }

    @Test
    public void t1_walkingIntoTheExitOf101PlaysTheFilmThenLoads102AtItsStart() throws Exception {
        assertEquals(101, GameState.currentScene);
        cMIDlet.canvas.keyPressed(Harness.RIGHT);
        // The hero is past the soldiers once he is beyond 1900 px. Holding RIGHT then carries him
        // into the exit.
        Harness.waitFor("hero past the soldiers", () -> (GameState.actors[0].xFixed >> 8) > 1900);
        Harness.waitFor("exit: film -4 of story 11", () -> GameState.screenState == 4);
        cMIDlet.canvas.keyReleased(Harness.RIGHT);
        assertEquals(-4, GameScreen.filmScene);
        Harness.tap(Harness.RSK); // "Перейти"
        Harness.waitFor("scene 102 in play", () -> GameState.screenState == 7);
        assertEquals(102, GameState.currentScene);
        int x = GameState.actors[0].xFixed >> 8;
        assertTrue("hero starts at the left of 102, x " + x, x >= 64 && x < 160); // the film enters at 48 (+16), story 102 then walks him
        Harness.waitFor("hero on the floor of 102", ExitsTest::heroOnFloor);
        playStory(102);
    }

    @Test
    public void t2_chapterEndsOpenTheWorldMapThatEntersUnlockedChaptersOnly() throws Exception {
        enterScene(-1, 1, 0, 0); // as story command 2 with scene -1 does
        Harness.waitFor("world map", () -> GameState.screenState == 19);
        assertEquals(1, GameScreen.selectedChapter);
        assertEquals("chapter 2 locked in a new game", 1, GameScreen.chapterLocked[1]);
        // locked chapters are shaded (/UI/mapworld2.png at 119,76), open ones show the map
        Harness.waitFor("chapter 2 shaded", () -> Harness.pixel(139, 96) == 0x101010);
        Harness.waitFor("chapter 1 open", () -> Harness.pixel(78, 194) == 0x284020);
        // FIRE is pressed twice and neither press leaves screen 19 while a locked chapter is
        // selected.
        Harness.tap(Harness.FIRE);
        Harness.tap(Harness.FIRE);
        assertEquals("a locked chapter is refused", 19, GameState.screenState);

        // chapter 3 ends at the arrow on the left edge of 301 (entered as its world-map row does)
        enterScene(301, 0, 336, 0);
        Harness.waitFor("scene 301 in play", () -> GameState.screenState == 7 && GameState.currentScene == 301);
        playStory(301);
        cMIDlet.canvas.keyPressed(Harness.LEFT);
        Harness.waitFor("the exit of 301 opens the world map", () -> GameState.screenState == 19);
        cMIDlet.canvas.keyReleased(Harness.LEFT);
        assertEquals("chapter 6 highlighted (row {301, -1, 1, 0, 336, 5, 240})", 5, GameScreen.selectedChapter);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("chapter 6 in play", () -> GameState.screenState == 7);
        assertEquals(601, GameState.currentScene);
        Actor hero = GameState.actors[0];
        int x = hero.xFixed >> 8;
        assertTrue("hero at 601's start, x 384 - 16 (+8 when play pushes him out of the floor), x " + x, x == 368 || x == 376);
        assertTrue("facing left (side 1)", hero.flags[0]);
        Harness.waitFor("hero on the floor of 601", ExitsTest::heroOnFloor);

        // chapter 6 ends with story 609 (entered as story 12 does): it unlocks chapter 5 and opens the map on it
        enterScene(609, 320, 336, 1);
        Harness.waitFor("scene 609 in play", () -> GameState.screenState == 7 && GameState.currentScene == 609);
        playStory(609);
        assertEquals(19, GameState.screenState);
        assertEquals(4, GameScreen.selectedChapter);
        assertEquals(0, GameScreen.chapterLocked[4]);
        Harness.waitFor("chapter 5 no longer shaded", () -> Harness.pixel(177, 209) == 0x284020);
        Harness.waitFor("chapter 2 still shaded", () -> Harness.pixel(139, 96) == 0x101010);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("film 9 (story 19) before chapter 5", () -> GameState.screenState == 4 && GameScreen.filmScene == 9);
        Harness.tap(Harness.RSK);
        Harness.waitFor("chapter 5 in play", () -> GameState.screenState == 7);
        assertEquals(501, GameState.currentScene);
        Harness.waitFor("hero on the floor of 501", ExitsTest::heroOnFloor);
        playStory(501);
    }

    @Test
    public void t2b_theRightArrowOf608Enters607AndItsLeftArrowOpensTheWorldMap() throws Exception {
        enterScene(608, 624, 336, 1); // as 607's left arrow does (row {607, 608, 1, 0, 336, 624, 336})
        Harness.waitFor("scene 608 in play", () -> GameState.screenState == 7 && GameState.currentScene == 608);
        playStory(608); // its boss fight holds the camera: come back as from 607, the story seen
        enterScene(608, 624, 336, 1);
        // Checking !storyRunning makes sure the story, already seen, is not playing again.
        Harness.waitFor("608 again", () -> GameState.screenState == 7 && GameState.currentScene == 608 && !GameState.storyRunning);
        Harness.waitFor("hero on the floor of 608", ExitsTest::heroOnFloor);
        cMIDlet.canvas.keyPressed(Harness.RIGHT);
        Harness.waitFor("the right arrow of 608 enters 607", () -> GameState.currentScene == 607);
        cMIDlet.canvas.keyReleased(Harness.RIGHT);
        Harness.waitFor("607 in play", () -> GameState.screenState == 7);
        Harness.waitFor("hero on the floor of 607", ExitsTest::heroOnFloor);
        cMIDlet.canvas.keyPressed(Harness.LEFT);
        Harness.waitFor("the left arrow of 607 enters 608", () -> GameState.currentScene == 608);
        cMIDlet.canvas.keyReleased(Harness.LEFT);
        Harness.waitFor("608 in play", () -> GameState.screenState == 7);
        Harness.waitFor("hero on the floor of 608", ExitsTest::heroOnFloor);
        betweenFrames(() -> { // the boss and his soldiers out of the way
            for (int i = 1; i < GameState.actorCount; i++) {
                if (GameState.actors[i] != null && (GameState.actors[i].type == 9 || GameState.actors[i].type == 34)) {
                    GameState.actors[i].flags[3] = false;
                }
            }
        });
        cMIDlet.canvas.keyPressed(Harness.LEFT);
        Harness.waitFor("the left arrow of 608 opens the world map", () -> GameState.screenState == 19);
        cMIDlet.canvas.keyReleased(Harness.LEFT);
        assertEquals("chapter 5 highlighted (row {608, -1, 1, 0, 336, 4, 0})", 4, GameScreen.selectedChapter);
    }

    /** Plays the scene's story out (and the scenes it enters) until play without a story, the world map or the main menu. */
    static void playStory(int id) throws Exception {
        // A 180 s budget. The loop ends on the world map (19), the main menu (5), or in play (7)
        // with no story, text box or message left.
        long end = System.currentTimeMillis() + 180000;
        while (GameState.screenState != 19 && GameState.screenState != 5
                && (GameState.screenState != 7 || GameState.storyRunning || GameState.textBoxOpen || GameScreen.messagePending)) {
            assertTrue("story of " + id + " ends (screen " + GameState.screenState + ")", System.currentTimeMillis() < end);
            try {
                Harness.finishStory();
            } catch (AssertionError e) {
                short[] row = GameState.storyScript[GameState.storyRow];
                throw new AssertionError("scene " + GameState.currentScene + " row " + java.util.Arrays.toString(row) + " d2 " + GameScreen.messagePending + " vib " + GameState.textBoxOpen + ": " + e.getMessage());
            }
            if (GameState.screenState == 7 && (GameState.textBoxOpen || GameScreen.messagePending)) {
                Harness.tap(Harness.FIRE); // the dialog of a story's last row stays open after the story ends
            } else if (GameState.screenState == 16) {
                Harness.tap(Harness.RSK); // scrolling text
            }
            Thread.sleep(50);
        }
    }

    /** Scenes entered only by story command 2: {id, x, y, side} (StoryScriptRunner stories 3, 12, 13, 208). */
    static final int[][] STORY_ENTRIES = {{208, 64, 336, 1}, {302, 16, 336, 0}, {507, 256, 336, 1}, {609, 320, 336, 1}};

    @Test
    public void t3_everySceneLoadsAndPlays() throws Exception {
        // The order matters: story 507 ends the game, so 507 must come last. Every id needs an
        // entry() result.
        int[] scenes = {101, 102, 103, 104, 105, 106, 201, 202, 203, 204, 205, 206, 207, 208, 301, 302,
                        401, 402, 403, 404, 501, 502, 503, 504, 505, 506, 601, 602, 603, 604, 605, 606, 607, 608, 609, 507};
        for (int i = 0; i < scenes.length; i++) {
            final int id = scenes[i];
            int[] e = entry(id);
            enterScene(id, e[0], e[1], e[2]);
            Harness.waitFor("scene " + id + " in play", () -> GameState.screenState == 7 && GameState.currentScene == id);
            Harness.waitFor("hero on the floor of " + id, ExitsTest::heroOnFloor);
            playStory(id);
        }
        assertEquals("story 507 ends the game: ending text, then the main menu", 5, GameState.screenState);
    }

    /** {x, y, side} where the game enters the scene: the event table row that leads there, else the story's command 2. */
    static int[] entry(int id) {
        // Searches the world map's table (-1), then the tables of the two neighbouring ids, and
        // the first row naming id wins. A null table is skipped.
        int[] from = {-1, id - 1, id + 1};
        for (int i = 0; i < from.length; i++) {
            int[][] rows = GameData.loadEventTable(from[i]);
            for (int j = 0; rows != null && j < rows.length; j++) {
                if (rows[j][0] == id) {
                    // Reordered as {x, y, side} from columns 4, 5 and 1.
                    return new int[] {rows[j][4], rows[j][5], rows[j][1]};
                }
            }
        }
        for (int i = 0; i < STORY_ENTRIES.length; i++) {
            if (STORY_ENTRIES[i][0] == id) {
                return new int[] {STORY_ENTRIES[i][1], STORY_ENTRIES[i][2], STORY_ENTRIES[i][3]};
            }
        }
        // The id is in no neighbour's table and not in STORY_ENTRIES.
        throw new AssertionError("no entry for " + id);
    }
}
