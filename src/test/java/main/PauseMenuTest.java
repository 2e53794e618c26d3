package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu (RSK "Меню" in play, screen 17): information and the backpack's three tabs. */
public class PauseMenuTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /**
     * Opens the pause menu from play and its entry-th line; entry n shows GameScreen.state n + 2
     * (information 2, backpack 3, shop 5).
     */
    static void openMenu(int entry) throws Exception {
        Harness.press(Harness.RSK);
        Harness.waitFor("pause menu", () -> GameState.screenState == 17 && GameScreen.state == 0);
        for (int i = 0; i < entry; i++) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        Harness.waitFor("menu entry " + entry, () -> GameScreen.state == entry + 2);
    }

    /** From a tab: RSK back to the menu list, RSK back to play. */
    static void backToPlay() throws Exception {
        Harness.press(Harness.RSK);
        Harness.waitFor("the menu list", () -> GameScreen.state == 0);
        Harness.press(Harness.RSK);
        Harness.waitFor("play", () -> GameState.screenState == 7);
    }

    /** Confirms with FIRE and waits for the message box it opens. */
    static void confirm() throws Exception {
        Harness.press(Harness.FIRE);
        Harness.waitFor("message box", () -> GameState.textBoxOpen);
    }

    static void closeMessage() throws Exception {
        // At most 12 presses, so a box that never closes fails at the assertion.
        for (int i = 0; i < 12 && GameState.textBoxOpen; i++) {
            Harness.press(Harness.FIRE); // a press finishes the typing, the next turns the page
        }
        assertTrue("message box closed", !GameState.textBoxOpen);
    }

    @Test
    public void informationShowsTheHerosValues() throws Exception {
        GameData.addGold(250);
        openMenu(0);
        // the stats block (frame 15978871, field 8271872) is drawn once its images are loaded
        Harness.waitFor("stats block drawn", () -> Harness.pixel(100, 170) == 15978871 && Harness.pixel(180, 190) == 8271872);
        // its digits (blank placeholder glyphs) are GameData's hero 0: a new game's level 1, the gold given
        assertEquals(1, GameData.getLevel(0));
        assertEquals(250, GameData.gold);
        backToPlay();
    }

    @Test
    public void aPotionRaisesHpAndTheReviveItemIsRefused() throws Exception {
        openMenu(1);
        // HP is set directly to 40 so the potion's +50 fits under the maximum: 40 + 50 = 90.
        java.lang.reflect.Field f = GameData.class.getDeclaredField("currentHp");
        f.setAccessible(true);
        ((int[]) f.get(null))[0] = 40;
        int potions = GameData.getItemCount(0);
        Harness.press(Harness.FIRE); // first line: the small HP potion (+50)
        Harness.waitFor("use?", () -> GameScreen.state == 30);
        confirm();
        assertEquals(90, GameData.getCurrentHp(0));
        assertEquals(potions - 1, GameData.getItemCount(0));
        closeMessage();

        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN); // third line: the revive item (id 8)
        Harness.press(Harness.FIRE);
        Harness.waitFor("use?", () -> GameScreen.state == 30);
        confirm();
        assertEquals("refused", "Нет", GameScreen.message);
        // A refused use spends nothing: the one revive item is still there.
        assertEquals(1, GameData.getItemCount(8));
        closeMessage();
        backToPlay();
    }

    @Test
    public void equippingAndRemovingChangesDefenceButTheWeaponInUseStays() throws Exception {
        GameData.addItem(19, 1); // wooden beads: defence 10, slot 4 (flag 0x800)
        openMenu(1);
        Harness.press(Harness.RIGHT);
        Harness.waitFor("equipment tab", () -> GameScreen.state == 7);

        // first line: the hammer, the weapon in use
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE); // "Удалить"
        Harness.waitFor("remove?", () -> GameScreen.state == 700);
        confirm();
        assertEquals(0, GameData.equippedSlots[0][0]);
        closeMessage();

        for (int i = 1; i < GameData.getEquipCount(); i++) {
            Harness.press(Harness.DOWN); // the beads, last in the list
        }
        int defence = GameData.getDefense(0);
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE); // "Исп."
        Harness.waitFor("equip?", () -> GameScreen.state == 700);
        confirm();
        // Slot 4 holds the beads' line index.
        assertEquals(GameData.getEquipCount() - 1, GameData.equippedSlots[0][4]);
        assertTrue("defence rises", GameData.getDefense(0) > defence);
        closeMessage();

        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE); // "Удалить"
        Harness.waitFor("remove?", () -> GameScreen.state == 700);
        confirm();
        // An empty slot holds -1, and defence falls back to its earlier value.
        assertEquals(-1, GameData.equippedSlots[0][4]);
        assertEquals(defence, GameData.getDefense(0));
        closeMessage();
        backToPlay();
    }

    @Test
    public void theEquipmentListHoldsFortyNineAndRemovesTheCopyAskedFor() throws Exception {
        int start = GameData.getEquipCount();
        GameData.addItem(18, 60); // leather armour, one piece a line: past the list's room
        // The list stops at 49 lines whatever start was, so not all 60 pieces are kept.
        assertEquals(49, GameData.getEquipCount());
        GameData.upgradeEquip(48); // the last copy, told apart by its level
        GameData.removeItem(18, 1, 48);
        assertEquals(48, GameData.getEquipCount());
        for (int i = start; i < 48; i++) {
            // Every armour line left is still level 1, which shows the upgraded copy was the one
            // removed.
            assertEquals(1, GameData.getInventoryCount(0, i));
        }
        // Index -1 takes any copies: here the 48 - start left.
        GameData.removeItem(18, 48 - start, -1);
        assertEquals(start, GameData.getEquipCount());
    }
}
