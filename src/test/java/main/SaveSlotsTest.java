/*
 * Drives slot 1 through the save dialogs from the pause menu in play and from main menu item 1.
 * GameScreen.currentState tells which dialog is shown, and GameData.readSaveSlotInfo rereads a
 * slot from the record store into saveLevels, so the stored level shows whether an overwrite
 * happened. The slot is saved, kept when the overwrite is cancelled, overwritten, deleted and
 * finally offers a new game.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The slot rules: a full slot is overwritten only after "Перезаписать?"; "Удалить" empties a slot; an empty slot offers a new game. */
public class SaveSlotsTest {
    static void openSlotsInPlay() throws Exception {
        Harness.tap(Harness.RSK); // pause menu
        // Waiting for state 0 makes sure the menu list is up before the DOWN presses.
        Harness.waitFor("pause menu", () -> GameState.screenState == 17 && GameScreen.state == 0);
        // Two DOWN presses from the top reach "Сохранить".
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.DOWN);
        Harness.tap(Harness.FIRE); // "Сохранить"
        Harness.waitFor("save slots", () -> GameScreen.state == 4);
    }

    @Test
    public void overwriteAsksFirstDeleteEmptiesAndAnEmptySlotOffersANewGame() throws Exception {
        Harness.newGame();
        openSlotsInPlay();
        Harness.tap(Harness.FIRE); // slot 1, empty
        Harness.waitFor("save question", () -> GameScreen.currentState == 7);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("saved", () -> GameData.hasSaveSlot[0]);
        // The level at the first save, compared with the slot after the cancelled overwrite.
        int level = GameData.getLevel(0);
        Harness.tap(Harness.RSK);
        Harness.tap(Harness.RSK); // back in play

        // Gaining experience before the second save, so that an overwrite would change the stored
        // level.
        GameData.gainExp(0, 100000);
        openSlotsInPlay();
        Harness.tap(Harness.FIRE); // slot 1, full: "Сохр" / "Загр."
        Harness.waitFor("save or load", () -> GameScreen.currentState == 1);
        Harness.tap(Harness.FIRE); // "Сохр"
        Harness.waitFor("overwriting asks first", () -> GameScreen.currentState == 4);
        Harness.tap(Harness.RSK); // "Отм."
        Harness.waitFor("cancelled", () -> GameScreen.currentState == 0);
        // readSaveSlotInfo returns true while the slot holds a save and refreshes
        // saveLevels[0][0].
        assertTrue(GameData.readSaveSlotInfo(0));
        assertEquals("cancelled: the slot keeps the old save", level, GameData.saveLevels[0][0]);
        // Three FIRE presses choose the slot again, then "Сохр", then confirm the overwrite.
        Harness.tap(Harness.FIRE);
        Harness.tap(Harness.FIRE);
        Harness.tap(Harness.FIRE); // "ОК"
        Harness.waitFor("overwritten", () -> GameScreen.currentState == 0);
        assertTrue(GameData.readSaveSlotInfo(0));
        assertEquals(GameData.getLevel(0), GameData.saveLevels[0][0]);

        // Two RSK presses leave the save screen and then the pause menu.
        Harness.tap(Harness.RSK);
        Harness.tap(Harness.RSK); // back in play
        Harness.tap(Harness.LSK); // system menu
        Harness.waitFor("system menu", () -> GameState.screenState == 9);
        // Four DOWN presses reach "Главное меню"; LSK then accepts the prompt on screen 23.
        for (int i = 0; i < 4; i++) {
            Harness.tap(Harness.DOWN);
        }
        Harness.tap(Harness.FIRE); // "Главное меню"
        Harness.waitFor("return to menu?", () -> GameState.screenState == 23);
        Harness.tap(Harness.LSK);
        Harness.waitFor("main menu", () -> GameState.screenState == 5);
        Harness.tap(Harness.FIRE);
        Harness.waitFor("save slots", () -> GameState.screenState == 18);
        Harness.tap(Harness.FIRE); // full slot
        Harness.waitFor("load or delete", () -> GameScreen.currentState == 5);
        // RIGHT moves from "Загр." to "Удалить".
        Harness.tap(Harness.RIGHT);
        Harness.tap(Harness.FIRE); // "Удалить"
        Harness.waitFor("deleting asks first", () -> GameScreen.currentState == 3);
        Harness.tap(Harness.FIRE); // "ОК"
        Harness.waitFor("deleted", () -> !GameData.hasSaveSlot[0]);
        // A false result shows the record is gone from the store, not only the hasSaveSlot flag.
        assertFalse("the save is gone from the record store", GameData.readSaveSlotInfo(0));
        Harness.tap(Harness.FIRE); // the empty slot
        Harness.waitFor("an empty slot offers a new game", () -> GameScreen.currentState == 6);
        // RSK declines the new game and leaves the slot screen (18) open.
        Harness.tap(Harness.RSK);
        Harness.waitFor("cancelled", () -> GameScreen.currentState == 0);
        assertEquals(18, GameState.screenState);
    }
}
