/*
 * Checks fighting in scene 101 by driving the real game with Harness key taps and reading
 * GameState and GameData. The tests share one game begun once in newGame and run in name order, so
 * the death test goes first and leaves a fresh new game that the kill test and then the hit test
 * play on. soldier() picks the target, reach() walks the hero to within 40 pixels of it, and
 * standUntilDown() waits without fighting back until the hero lies in state 15.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fights with the type-10 soldiers of scene 101, levelling up, death with and without the revive item (first: a level-1 hero). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Harness.newGame();
    }

    /** The living soldier nearest to the hero. */
    private static Actor soldier() {
        Actor hero = GameState.actors[0], found = null;
        // Slot 0 is the hero, so the search starts at 1; flags[3] is what marks an actor as still
        // alive here.
        for (int i = 1; i < GameState.actorCount; i++) {
            Actor a = GameState.actors[i];
            if (a != null && a.flags[3] && a.type == 10
                    && (found == null || Math.abs(a.xFixed - hero.xFixed) < Math.abs(found.xFixed - hero.xFixed))) {
                found = a;
            }
        }
        // Fails the test instead of returning null once every soldier is gone.
        assertTrue("a soldier is alive", found != null);
        return found;
    }

    /** Walks toward the soldier until it is within the hero's reach, facing it. */
    private static void reach(Actor e) throws Exception {
        Actor hero = GameState.actors[0];
        int key = e.xFixed > hero.xFixed ? Harness.RIGHT : Harness.LEFT;
        cMIDlet.canvas.keyPressed(key);
        // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels: a gap of 12800 is
        // 50 px, still out of reach.
        Harness.waitFor("hero next to the soldier", () -> Math.abs(e.xFixed - hero.xFixed) >> 8 <= 40);
        cMIDlet.canvas.keyReleased(key);
        // The pause lets the hero stop before the next key.
        Thread.sleep(200);
    }

    @Test
    public void heroKillsASoldierForExperienceGoldAndALevel() throws Exception {
        Actor hero = GameState.actors[0];
        Actor e = soldier();
        int hp = e.health, numbers = e.damageDisplay.damageNumberCount;
        int level = GameData.getLevel(0), gold = GameData.gold;
        int maxHp = GameData.getMaxHp(0), maxMp = GameData.getMaxMp(0), attack = GameData.getAttack(0);
        // Tops experience up to one below the next level's need: for a need of 20, experience
        // becomes 19, and the kill's 12 points then pass it by 11.
        GameData.gainExp(0, GameData.expForLevel(0) - 1 - GameData.getExperience(0)); // one short of the next level
        int combo = 0;
        for (int i = 0; i < 40 && e.health > 0; i++) {
            // flags[0] is true when the hero faces left, so this walks again when he is too far or
            // faces away from the soldier.
            if (Math.abs(e.xFixed - hero.xFixed) >> 8 > 40 || (e.xFixed > hero.xFixed) == hero.flags[0]) {
                reach(e);
            } else {
                Harness.tap(Harness.FIRE);
                // The highest count is kept because the counter can drop back between taps.
                combo = Math.max(combo, (Integer) Harness.gameField("comboCount"));
            }
        }
        // Health may end below zero, so only "at most zero and lower than before" is checked.
        assertTrue("the hero's blows bring the soldier down", e.health <= 0 && e.health < hp);
        assertNotEquals("damage numbers shown", numbers, e.damageDisplay.damageNumberCount);
        assertTrue("the hit counter counts every hit, not only the first", combo >= 2);
        // The gold and experience checks wait for flags[3] to clear.
        Harness.waitFor("soldier dies", () -> !e.flags[3]);
        assertEquals("kill pays 10 gold per soldier level", gold + 10, GameData.gold);
        assertEquals("12 experience: the level is reached, 11 carried over", 11, GameData.getExperience(0));
        assertEquals(level + 1, GameData.getLevel(0));
        assertEquals(maxHp + 100, GameData.getMaxHp(0));
        assertEquals(maxMp + 5, GameData.getMaxMp(0));
        assertEquals("hammer attack 22 + 4 per level", attack + 4, GameData.getAttack(0));
        assertEquals("level-up refills HP", GameData.getMaxHp(0), GameData.getCurrentHp(0));
    }

    @Test
    public void soldierHitLowersHeroHp() throws Exception {
        Actor hero = GameState.actors[0];
        reach(soldier());
        // HP and the damage-number count are read before any blow lands.
        int hp = GameData.getCurrentHp(0), numbers = hero.damageDisplay.damageNumberCount;
        Harness.waitFor("the soldier hits the hero", () -> GameData.getCurrentHp(0) < hp);
        assertNotEquals("damage number over the hero", numbers, hero.damageDisplay.damageNumberCount);
        // Screen 7 is level play; a hit must not leave it.
        assertEquals(7, GameState.screenState);
    }

    /** Stands by the nearest soldier without striking back, playing the low-HP hint through, until the hero falls (state 15). */
    private static void standUntilDown() throws Exception {
        Actor hero = GameState.actors[0];
        reach(soldier());
        // Standing still takes many blows, hence a 400-second limit.
        long end = System.currentTimeMillis() + 400000;
        while (hero.type != 0 || hero.state != 15) {
            assertTrue("the soldier's blows bring the hero down, HP " + GameData.getCurrentHp(0), System.currentTimeMillis() < end);
            // Plays the low-HP hint story through, since play waits while it runs.
            Harness.finishStory();
            Thread.sleep(100);
        }
    }

    @Test
    public void deathBySoldiersBlowsUsesTheReviveItemOnceThenEndsTheGameAndRetriesWithANewGame() throws Exception {
        Actor hero = GameState.actors[0];
        assertEquals("the starting kit's revive item", 1, GameData.getItemCount(8));
        standUntilDown();
        // The revive item is used as soon as the hero falls, and its message follows.
        Harness.waitFor("revive message", () -> GameScreen.messagePending);
        assertEquals("revived with full HP", GameData.getMaxHp(0), GameData.getCurrentHp(0));
        // At most ten FIRE taps close the revive message.
        for (int i = 0; i < 10 && GameScreen.messagePending; i++) {
            Harness.tap(Harness.FIRE);
        }
        Harness.waitFor("hero stands again", () -> hero.type == 0 && hero.state != 15 && hero.state != 16);
        assertEquals(7, GameState.screenState);
        assertEquals("the revive item is spent", 0, GameData.getItemCount(8));

        // Gives experience that the new game must clear back to 0.
        GameData.gainExp(0, 5);
        standUntilDown();
        Harness.waitFor("game over", () -> GameState.screenState == 9 && GameScreen.gameOverShown);
        Harness.tap(Harness.RSK); // "Вернуться": slot 1 was never saved, so a new game
        Harness.waitFor("new game in play", () -> GameState.screenState == 7);
        Harness.finishStory();
        assertFalse(GameScreen.gameOverShown);
        assertEquals(101, GameState.currentScene);
        assertEquals(0, GameData.getExperience(0));
        assertEquals(GameData.getMaxHp(0), GameData.getCurrentHp(0));
        assertEquals("the starting kit, not added to the last game's", 90, GameData.getItemCount(0));
        assertEquals(1, GameData.getItemCount(8));
    }
}
