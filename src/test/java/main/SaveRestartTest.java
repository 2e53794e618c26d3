package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Saves in play (pause menu, "Сохранить"), quits, and starts the game again in a new JVM, which loads the save from the
 * main menu. Record stores are kept on disk (--rms file under a temporary user.home), as in the windowed emulator.
 */
public class SaveRestartTest {
    /** What a save keeps: scene, gold, level, an item count, weapon, story flags and the stories seen. */
    static String hero() {
        // Compared as text across the two JVMs; a value the save leaves out shows up as a
        // mismatch.
        return GameState.currentScene + " " + GameData.gold + " " + GameData.getLevel(0) + " " + GameData.getItemCount(4) + " "
                + GameData.getWeapon(0) + " " + Arrays.toString(GameData.storyFlags) + Arrays.toString(StoryScriptRunner.visitedStories);
    }

    @Test
    public void saveInPlayQuitStartAgainAndLoad() throws Exception {
        // A fresh directory under target per run, so no earlier save fills slot 1.
        String home = Files.createTempDirectory(new File("target").toPath(), "rms").toString();
        System.setProperty("user.home", home);
        // The file store keeps record stores on disk, so the save outlives this JVM.
        Harness.rms = "file";
        Harness.newGame();
        GameData.gainExp(0, 100000);
        GameData.gold = 4321;
        GameData.addItem(4, 5);
        GameData.setWeapon(0, (byte) 2);
        GameData.storyFlags[3] = 1;

        Harness.tap(Harness.RSK); // pause menu
        Harness.waitFor("pause menu", () -> GameState.screenState == 17);
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.FIRE); // "Сохранить"
        Harness.waitFor("save slots", () -> GameScreen.state == 4);
        Harness.tap(Harness.FIRE); // slot 1, empty
        Harness.waitFor("save question", () -> GameScreen.currentState == 7);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("saved", () -> GameScreen.currentState == 0 && GameData.hasSaveSlot[0]);
        // The save date is part of the string, so the restarted game must show the same save time.
        String saved = GameData.saveDate(0) + " " + hero();
        // Setting screen 0 quits without walking through the menus.
        GameState.screenState = 0; // quits as the game's Exit does
        Harness.waitFor("MIDlet destroyed", Harness::midletDestroyed);

        File log = new File(home, "restart.log");
        // Same java, class path and user.home as this JVM; the expected string goes over as a
        // system property.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Dsaved=" + saved,
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", AfterRestart.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        // The child's output goes to a file and is printed here, since its failures show only
        // there.
        int exit = p.waitFor();
        System.out.println(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals("the new JVM's test (its output is above)", 0, exit);
    }

    /** Run in the new JVM: main menu item 1 shows the save; a full slot offers Load/Delete; loading restores the hero. */
    public static class AfterRestart {
        @Test
        public void slotShowsAndLoads() throws Exception {
            // Set before the start so the emulator opens the same file store.
            Harness.rms = "file";
            Harness.toMainMenu();
            // The cursor starts on item 1, which opens the save slots.
            Harness.tap(Harness.FIRE);
            Harness.waitFor("save slots", () -> GameState.screenState == 18);
            assertTrue("the save shows after the restart", GameData.hasSaveSlot[0]);
            String date = GameData.saveDate(0);
            Harness.tap(Harness.FIRE);
            Harness.waitFor("a full slot offers Load/Delete, not a new game", () -> GameScreen.currentState == 5);
            Harness.tap(Harness.FIRE); // "Загр."
            Harness.waitFor("load question", () -> GameScreen.currentState == 2);
            Harness.tap(Harness.FIRE);
            Harness.waitFor("level play", () -> GameState.screenState == 7);
            assertEquals(System.getProperty("saved"), date + " " + hero());
        }
    }
}
