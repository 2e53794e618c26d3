package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pause menu's shop (buy, sell, craft) and the NPC shops and forge of scene 101 (screen 14). */
public class ShopTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /**
     * Up to 30 presses; if the state never comes the assertion fails instead of looping.
     */
    static void fireUntil(int state) throws Exception {
        for (int i = 0; i < 30 && GameScreen.state != state; i++) {
            Harness.press(Harness.FIRE); // text pages type out first
        }
        assertEquals(state, GameScreen.state);
    }

    @Test
    public void buyingTwoCostsTwiceThePriceAndWithoutGoldIsRefused() throws Exception {
        // With no gold the first purchase must be refused.
        GameData.spendGold(GameData.gold);
        PauseMenuTest.openMenu(3); // "Магазин": the buy tab, first line the small HP potion at 50
        int potions = GameData.getItemCount(0);
        Harness.press(Harness.FIRE);
        // RIGHT raises the quantity from 1 to 2, so the price is 2 × 50 = 100.
        Harness.press(Harness.RIGHT); // quantity 2
        Harness.press(Harness.FIRE);
        Harness.waitFor("buy?", () -> GameScreen.state == 500);
        PauseMenuTest.confirm();
        assertEquals("Не хватает монет!", GameScreen.message);
        assertEquals(potions, GameData.getItemCount(0));
        PauseMenuTest.closeMessage();

        GameData.addGold(1000);
        // After the message the cursor is still on the potion line.
        Harness.press(Harness.FIRE);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("buy?", () -> GameScreen.state == 500);
        PauseMenuTest.confirm();
        // Gold was 0 before adding 1000, so 1000 - 100 = 900 remains.
        assertEquals(1000 - 2 * 50, GameData.gold);
        assertEquals(potions + 2, GameData.getItemCount(0));
        PauseMenuTest.closeMessage();
        PauseMenuTest.backToPlay();
    }

    @Test
    public void sellingPaysHalfAndRemovesTheItem() throws Exception {
        GameData.addItem(22, 3); // silver ore, price 1000
        PauseMenuTest.openMenu(3);
        Harness.press(Harness.RIGHT);
        Harness.waitFor("sell tab", () -> GameScreen.state == 6);

        // first line: the hammer, which has no price
        int equipment = GameData.getEquipCount();
        Harness.press(Harness.FIRE);
        Harness.press(Harness.FIRE);
        Harness.waitFor("sell?", () -> GameScreen.state == 600);
        PauseMenuTest.confirm();
        assertEquals("Этот пункт не может быть продан", GameScreen.message);
        assertEquals(equipment, GameData.getEquipCount());
        PauseMenuTest.closeMessage();

        // itemIds holds the sell tab's lines by item id.
        short[] list = (short[]) Harness.gameField("itemIds");
        for (int i = 0; i < list.length; i++) {
            assertTrue("only items owned are offered", GameData.getItemCount(list[i]) > 0);
        }
        int line = 0;
        // The ore was just added, so this walk stops on its line.
        while (list[line] != 22) {
            line++;
        }
        for (int i = 0; i < line; i++) {
            Harness.press(Harness.DOWN);
        }
        int gold = GameData.gold;
        Harness.press(Harness.FIRE);
        Harness.press(Harness.RIGHT); // quantity 2
        Harness.press(Harness.FIRE);
        Harness.waitFor("sell?", () -> GameScreen.state == 600);
        PauseMenuTest.confirm();
        // Selling pays half: 2 × 500 = 1000 gold, and 1 of the 3 ore is left.
        assertEquals(gold + 2 * 500, GameData.gold);
        assertEquals(1, GameData.getItemCount(22));
        PauseMenuTest.closeMessage();
        PauseMenuTest.backToPlay();
    }

    @Test
    public void craftingSpendsTheMaterialsAndWithoutThemIsRefused() throws Exception {
        GameData.addItem(18, 1); // recipe 3: leather armour (18) + copper ore (21) make copper armour (29)
        GameData.addItem(21, 1);
        int ore = GameData.getItemCount(21);
        PauseMenuTest.openMenu(3);
        Harness.press(Harness.LEFT);
        Harness.waitFor("craft tab", () -> GameScreen.state == 9);
        // Three DOWN presses go from recipe 0 to recipe 3.
        for (int i = 0; i < 3; i++) {
            Harness.press(Harness.DOWN);
        }
        fireUntil(900); // the recipe, then "Установить?"
        PauseMenuTest.confirm();
        assertEquals(1, GameData.getItemCount(29));
        assertEquals(0, GameData.getItemCount(18));
        assertEquals(ore - 1, GameData.getItemCount(21));
        PauseMenuTest.closeMessage();

        // The cursor is still on recipe 3; with the armour gone the same craft is refused.
        fireUntil(900); // the same recipe without the armour
        PauseMenuTest.confirm();
        assertEquals("Нет монет!", GameScreen.message);
        // A refused craft makes nothing.
        assertEquals(1, GameData.getItemCount(29));
        PauseMenuTest.closeMessage();
        PauseMenuTest.backToPlay();
    }

    /** Walks the hero right up to the NPC at x and presses FIRE; the NPC screen opens in the given state. */
    static void visit(int x, int state) throws Exception {
        Actor hero = GameState.actors[0];
        cMIDlet.canvas.keyPressed(Harness.RIGHT);
        // Within 8 pixels of x counts as reaching the NPC.
        Harness.waitFor("hero at " + x, () -> (hero.xFixed >> 8) >= x - 8);
        cMIDlet.canvas.keyReleased(Harness.RIGHT);
        // Gives the hero time to come to a stand before FIRE.
        Thread.sleep(300);
        Harness.press(Harness.FIRE);
        Harness.waitFor("NPC screen", () -> GameState.screenState == 14 && GameScreen.state == state);
    }

    static void leave() throws Exception {
        Harness.press(Harness.RSK);
        Harness.waitFor("play", () -> GameState.screenState == 7);
    }

    @Test
    public void npcsOpenTheirShopsAndTheForgeRaisesALevel() throws Exception {
        // NPCs are visited left to right because the hero only walks right.
        visit(600, 2); // NPC 17: the item shop
        leave();

        visit(680, 5); // NPC 18: the forge, first line the hammer at level 1
        GameData.addGold(1000);
        int gold = GameData.gold;
        int level = GameData.getInventoryCount(0, 0);
        fireUntil(500); // current and next level, then "Улучшить?"
        PauseMenuTest.confirm();
        assertEquals(level + 1, GameData.getInventoryCount(0, 0));
        // The forge costs 100 + 200 × level: from level 1 that is 300 gold.
        assertEquals(gold - (100 + 200 * level), GameData.gold);
        PauseMenuTest.closeMessage();
        leave();

        visit(760, 4); // NPC 19: the materials shop
        leave();
    }
}
