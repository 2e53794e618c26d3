/*
 * Keeps the player's game state in static fields: gold, level, experience, HP and MP with their
 * reserve pools, equipment, an inventory split into equipment, resources and stuff, and story
 * flags. It also builds and runs the scene exits drawn as arrows, works out combat stats from
 * level and gear, handles crafting from recipes, and saves or loads the state in MIDP record
 * stores. Most stat getters share one pattern: a base from level or weapon, plus item values from
 * the inventory pairs named in equippedSlots, each scaled by the pair's upgrade count, plus flat
 * bonus arrays. Item data is read from the flat itemTable at eleven shorts per item. Saving writes
 * a fixed field order that loadGame and readSaveSlotInfo must read back in exactly the same order.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.TransitionEffects;

public final class GameData {
	/**
	 * Exits of the current scene as built by loadEventTable: each row holds destination scene,
	 * direction (0 draws the arrow plainly, any other value draws it rotated), arrow x, arrow y,
	 * then the two values passed to StoryScriptRunner.enterScene after the scene id. It is null
	 * when the scene has no exits.
	 */
	static int[][] events;
	/**
	 * Loaded lazily by updateEventArrow and set back to null after each transition, so the first
	 * call in a new scene only reloads it and draws nothing.
	 */
	private static Image arrowImage = null;
	static int[] emptySlots = new int[] { -1, -1, -1, -1 };
	/**
	 * One short per row, filled through pushSlot with slotCounts as the write cursor; reset seeds
	 * row i with the value i, so pushSlot may run once per row between resets.
	 */
	private static short[][] slotItems = new short[3][1];
	private static byte[] slotCounts;
	/**
	 * Only rows hero + 3 are read here: column 0 adds to attack, 1 to defense, 2 to crit chance,
	 * and column 4 is cleared by items whose table column 6 equals 2.
	 */
	private static int[][] bonusStats = new int[6][5];
	private static int[] timers;
	/**
	 * Up to five shorts per row, appended through addSlotFlag with slotFlagCounts as the cursor;
	 * reset seeds one entry in row 0, two in row 1 and three in row 2.
	 */
	private static short[][] slotFlags;
	private static byte[] slotFlagCounts;
	/**
	 * Three categories, each a flat array of (id, count) pairs: row 0 equipment, row 1 resources,
	 * row 2 stuff. Pair k sits at indices 2k and 2k+1, live pairs are kept contiguous at the
	 * front, and equipCount, resourceCount and stuffCount give how many are live; unused cells
	 * hold -1. For equipment the count starts at 1, is raised by upgradeEquip and is fed to
	 * scaleValue as the item's upgrade level.
	 */
	private static short[][] inventory;
	/**
	 * Resource id that tryRevive looks for and consumes; set to 8 in the static block.
	 */
	static int reviveItemId;
	private static short equipCount;
	private static short resourceCount;
	private static short stuffCount;
	/**
	 * Output of findEquippedSlot: the column of the match, or -1. It is read straight after the
	 * call, so any other findEquippedSlot call in between replaces it.
	 */
	private static int foundSlot;
	static int gold;
	static boolean initialized = false;
	static String[] heroNames;
	static boolean attackHit;
	public static boolean musicOn;
	/**
	 * Single entry holding the active weapon, 0 to 2; it indexes weaponNames, selects the attack
	 * formula, and picks which of equippedSlots columns 0 to 2 adds item stats.
	 */
	private static byte[] equippedWeapon;
	public static byte weaponSwitchTimer;
	public static byte weaponSwitchDelay;
	private static int[] currentHp;
	private static int[] currentMp;
	private static int[] experience;
	private static int[] level;
	/**
	 * Pools that refill HP (and, below, MP) once the current value falls to half the maximum; see
	 * damageHp and spendMp.
	 */
	private static int[] hpReserve;
	private static int[] mpReserve;
	/**
	 * Permanent per-hero additions from consumed items: 0 max HP, 1 max MP, 2 attack, 3 defense, 4
	 * crit chance, 5 dodge.
	 */
	private static int[][] heroBonuses;
	/**
	 * Flat additions on top of gear: 0 max HP, 1 max MP, 2 attack, 3 defense, 4 crit chance.
	 * updateEventArrow sets the first three when the hero takes an exit leading to scene 404.
	 */
	private static int[] equipBonuses;
	static int mountSlot;
	private static String[] weaponNames;
	/**
	 * Per hero, five slots each holding the index of an equipment pair in inventory row 0, or -1
	 * when empty. Columns 0 to 4 match item flag bits 0x80, 0x100, 0x200, 0x400 and 0x800; only
	 * the active weapon's column among 0 to 2, plus columns 3 and 4, count toward stats.
	 */
	static int[][] equippedSlots;
	/**
	 * Eleven shorts per item, addressed as id * 11 + column: 0 HP, 1 MP, 2 attack, 3 defense, 4
	 * crit, 5 dodge, 6 special effect code, 7 value, 8 category and slot flags, 10 hero * 100 +
	 * required level.
	 */
	private static final short[] itemTable;
	/**
	 * Each row is {result id, ingredient, ingredient, ...} where an ingredient packs id * 1000 +
	 * count; 9001 gives id 9, count 1.
	 */
	private static final int[][] recipeTable;
	static byte[] storyFlags;
	private static byte[] achievementFlags;
	/**
	 * The slot number is appended to this prefix to name each slot's record store; the hero
	 * position record uses actorSaveKey in the same way.
	 */
	static String saveKeyPrefix = "XinShaoLin";
	private static String actorSaveKey = "XinShaoLinActor";
	/**
	 * Per save slot, 0 to 2: whether a save exists, plus the header values read by
	 * readSaveSlotInfo for the slot screen.
	 */
	static boolean[] hasSaveSlot;
	private static int[] saveMonth;
	private static int[] saveDay;
	private static int[] saveHour;
	private static int[] saveMinute;
	private static int[] saveWorld;
	private static int[] saveExtra;
	static int[][] saveLevels;
	/**
	 * Slot most recently loaded by loadGame; -1 when none, and set back to -1 when loadHeroData
	 * finds nothing.
	 */
	static int currentSlot;

	/**
	 * Enters every exit of the current scene whose destination equals sceneId, passing the row's
	 * two enterScene values and its direction; events must be non-null here, as the loop
	 * dereferences it without a check.
	 */
	public static void triggerEvent(int sceneId) {
		for (int i = 0; i < events.length; i++) {
			if (events[i][0] == sceneId) {
				StoryScriptRunner.enterScene(sceneId, events[i][4], events[i][5],
						events[i][1]);
				System.out.println("Game-Main-State = tish");
			}
		}
	}

	/**
	 * Run each frame: draws an arrow at every exit of the current scene and, once the hero
	 * overlaps one and Actor.isOffScreenX reports true, starts the matching story or scene change.
	 * At most one exit fires per call, because the method returns right after the first one.
	 */
	public static void updateEventArrow() {
		if (arrowImage == null) {
			arrowImage = ImageLoader.loadImage("/UI/jiantou.png");
			return;
		}
		if (events == null) {
			return;
		}
		// Scenes 106 and 207 show no exit arrows and take no transition through this method.
		if (GameState.currentScene == 106) {
			return;
		}
		if (GameState.currentScene == 207) {
			return;
		}
		// The clip is reset to the full 360 by 360 area before drawing, so clipping left by
		// earlier drawing does not hide the arrows.
		GameState.graphics.setClip(0, 0, 360, 360);
		for (int i = 0; i < events.length; i++) {
			// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so an unrotated arrow ends at the
			// exit point; the rotated one is drawn with its top one image height above it.
			if (events[i][1] == 0) {
				GameState.graphics.drawImage(arrowImage, events[i][2]
						- GameState.scrollX,
						events[i][3] - GameState.scrollY, 40);
			} else {
				TransitionEffects.drawRotatedImage(GameState.graphics,
						arrowImage, events[i][2] - GameState.scrollX,
						events[i][3] - GameState.scrollY - arrowImage.getHeight(), 1);
			}
		}
		Actor hero = GameState.actors[0];
		boolean touching = false;
		for (int i = 0; i < events.length; i++) {
			// Hero positions are 24.8 fixed point, so shifting by 8 gives pixels; refreshBounds
			// returns left, top, right and bottom offsets that are added to the position to form
			// the hero box.
			int heroLeft = (hero.xFixed >> 8) + hero.refreshBounds(false)[0];
			int heroTop = (hero.yFixed >> 8) + hero.refreshBounds(false)[1];
			int heroWidth = hero.refreshBounds(false)[2] - hero.refreshBounds(false)[0];
			int heroHeight = hero.refreshBounds(false)[3] - hero.refreshBounds(false)[1];
			// The hit box follows the drawing anchor: for direction 0 it starts one image width
			// left of the point, matching the right anchor; for rotated arrows it starts at the
			// point.
			int arrowX = events[i][1] != 0 ? events[i][2] : events[i][2]
					- arrowImage.getWidth();
			int arrowY = events[i][3] - arrowImage.getHeight();
			int arrowWidth = arrowImage.getWidth();
			int arrowHeight = arrowImage.getHeight();
			// Strict inequalities on both axes mean boxes that only share an edge do not count as
			// touching.
			touching = (arrowY + arrowHeight > heroTop)
					&& (arrowY < heroTop + heroHeight)
					&& (arrowX + arrowWidth > heroLeft)
					&& (arrowX < heroLeft + heroWidth);
			if (!touching) {
				continue;
			}
			// Touching alone does not trigger; the exit waits until Actor.isOffScreenX, given the
			// hero's pixel x and the negation of flags[0], returns true.
			if (!Actor.isOffScreenX(hero.xFixed >> 8, !hero.flags[0])) {
				continue;
			}
			GameScreen.mapView.cancelScroll();
			boolean enterLevel = true;
			// Exits leading to 102 to 105 first try to queue stories 11, 16, 17 and 18; when
			// queueStory returns true the story runs in place of the scene change.
			if (events[i][0] == 102) {
				if (StoryScriptRunner.queueStory(11, true)) {
					enterLevel = false;
				}
			} else if (events[i][0] == 103) {
				if (StoryScriptRunner.queueStory(16, true)) {
					enterLevel = false;
				}
			} else if (events[i][0] == 104) {
				if (StoryScriptRunner.queueStory(17, true)) {
					enterLevel = false;
				}
			} else if (events[i][0] == 105) {
				if (StoryScriptRunner.queueStory(18, true)) {
					enterLevel = false;
				}
			} else if (events[i][0] == 404) {
				// Taking the exit toward scene 404 sets flat bonuses of 500 max HP, 50 max MP and
				// 50 attack through equipBonuses.
				equipBonuses[0] = 500;
				equipBonuses[1] = 50;
				equipBonuses[2] = 50;
			}
			if (enterLevel) {
				StoryScriptRunner.enterScene(events[i][0], events[i][4],
						events[i][5], events[i][1]);
			}
			// Clearing the image makes the next call reload it and skip one frame of drawing, and
			// the return stops later exits from firing in the same call.
			arrowImage = null;
			return;
		}
	}

	/**
	 * Returns the exit rows for sceneId, each reduced to six columns, or null if none match. For a
	 * real scene the table is doubled with a reversed copy of every link, so each one-way row also
	 * gives the way back; for -1 only the rows whose source is -1 match. Scene 102 gets [103, 0,
	 * 1584, 112, 0, 368] from its own row and [101, 1, 0, 720, 2464, 320] reversed from the 101
	 * row.
	 */
	static int[][] loadEventTable(int sceneId) {
		int[][] result;
		// Seven columns per row: source scene, destination, direction, arrow x, arrow y and the
		// two enterScene values; rows with source -1 are the starting entries of each chapter.
		int[][] eventData = new int[37][];
		eventData[0] = new int[] { 101, 102, 0, 2464, 320, 0, 720 };
		eventData[1] = new int[] { 102, 103, 0, 1584, 112, 0, 368 };
		eventData[2] = new int[] { 103, 104, 0, 1424, 128, 0, 112 };
		eventData[3] = new int[] { 104, 105, 0, 1904, 880, 0, 320 };
		eventData[4] = new int[] { 105, 106, 0, 464, 320, 0, 320 };
		eventData[5] = new int[] { 201, 202, 0, 1264, 176, 16, 336 };
		eventData[6] = new int[] { 202, 203, 0, 1664, 288, 16, 288 };
		eventData[7] = new int[] { 203, 204, 0, 3184, 144, 0, 416 };
		eventData[8] = new int[] { 204, 205, 0, 3184, 288, 0, 368 };
		eventData[9] = new int[] { 205, 206, 0, 384, 176, 0, 336 };
		eventData[10] = new int[] { 206, 207, 0, 384, 336, 0, 336 };
		eventData[11] = new int[] { 207, -1, 0, 384, 336, 2, 0 };
		eventData[12] = new int[] { 301, -1, 1, 0, 336, 5, 240 };
		eventData[13] = new int[] { 302, -1, 1, 0, 336, 3, 240 };
		eventData[14] = new int[] { 401, 402, 0, 304, 96, 0, 240 };
		eventData[15] = new int[] { 402, 403, 0, 2384, 608, 0, 912 };
		eventData[16] = new int[] { 403, 404, 0, 1664, 896, 0, 320 };
		eventData[17] = new int[] { 404, -1, 0, 384, 320, 4, 0 };
		eventData[18] = new int[] { 501, 502, 0, 2384, 448, 0, 1536 };
		eventData[19] = new int[] { 502, 503, 0, 544, 192, 0, 288 };
		eventData[20] = new int[] { 503, 504, 0, 576, 1536, 0, 336 };
		eventData[21] = new int[] { 504, 505, 0, 2384, 192, 0, 336 };
		eventData[22] = new int[] { 505, 506, 0, 2384, 304, 0, 336 };
		eventData[23] = new int[] { 608, -1, 1, 0, 336, 4, 0 };
		eventData[24] = new int[] { 608, 607, 0, 624, 336, 0, 336 };
		eventData[25] = new int[] { 607, 606, 0, 1264, 176, 16, 336 };
		eventData[26] = new int[] { 606, 605, 0, 1664, 288, 16, 288 };
		eventData[27] = new int[] { 605, 604, 0, 3184, 144, 0, 416 };
		eventData[28] = new int[] { 604, 603, 0, 3184, 288, 0, 368 };
		eventData[29] = new int[] { 603, 602, 0, 384, 176, 0, 336 };
		eventData[30] = new int[] { 602, 601, 0, 384, 336, 0, 336 };
		eventData[31] = new int[] { -1, 101, 0, 0, 0, 0, 320 };
		eventData[32] = new int[] { -1, 201, 0, 0, 0, 0, 336 };
		eventData[33] = new int[] { -1, 301, 0, 0, 0, 0, 336 };
		eventData[34] = new int[] { -1, 401, 0, 0, 0, 0, 896 };
		eventData[35] = new int[] { -1, 501, 0, 0, 0, 0, 576 };
		eventData[36] = new int[] { -1, 601, 1, 0, 0, 384, 336 };
		// Rows from eventData.length on are reversed copies of the first half, built column by
		// column from the row at i - eventData.length.
		if (sceneId != -1) {
			int[][] eventData2 = new int[eventData.length << 1][7];
			for (int i = 0; i < eventData2.length; ++i) {
				for (int j = 0; j < eventData2[i].length; ++j) {
					if (i < eventData.length) {
						eventData2[i][j] = eventData[i][j];
					} else if (eventData[i - eventData.length][0] == -1) {
						eventData2[i][j] = eventData[i - eventData.length][j];
					} else {
						// Source and destination swap, direction flips between 0 and any other
						// value toward 1 or 0, and the arrow point and entry values trade places.
						// Row {101, 102, 0, 2464, 320, 0, 720} becomes {102, 101, 1, 0, 720, 2464,
						// 320}.
						switch (j) {
						case 0: {
							eventData2[i][j] = eventData[i - eventData.length][1];
							break;
						}
						case 1: {
							eventData2[i][j] = eventData[i - eventData.length][0];
							break;
						}
						case 2: {
							if (eventData[i - eventData.length][j] == 0) {
								eventData2[i][j] = 1;
								break;
							}
							eventData2[i][j] = 0;
							break;
						}
						case 3: {
							eventData2[i][j] = eventData[i - eventData.length][5];
							break;
						}
						case 4: {
							eventData2[i][j] = eventData[i - eventData.length][6];
							break;
						}
						case 5: {
							eventData2[i][j] = eventData[i - eventData.length][3];
							break;
						}
						case 6: {
							eventData2[i][j] = eventData[i - eventData.length][4];
							break;
						}
						}
					}
				}
			}
			eventData = eventData2;
		} else {
			// With -1 the table is only copied, so the result is built from the six start rows,
			// for example [101, 0, 0, 0, 0, 320].
			int[][] eventData2 = new int[eventData.length][];
			for (int i = 0; i < eventData.length; ++i) {
				eventData2[i] = new int[eventData[i].length];
				for (int j = 0; j < eventData[i].length; ++j) {
					eventData2[i][j] = eventData[i][j];
				}
			}
			eventData = eventData2;
		}
		// A byte counter is enough because the doubled table has 74 rows.
		byte length = 0;
		for (int i = 0; i < eventData.length; ++i) {
			if (eventData[i][0] == sceneId) {
				++length;
			}
		}
		if (length > 0) {
			result = new int[length][];
			byte row = 0;
			for (int i = 0; i < eventData.length; ++i) {
				if (eventData[i][0] == sceneId) {
					// Column 0 is dropped since every returned row has the same source, so the
					// caller's columns start at the destination.
					result[row] = new int[eventData[i].length - 1];
					for (int j = 1; j < eventData[i].length; ++j) {
						result[row][j - 1] = eventData[i][j];
					}
					++row;
				}
			}
		} else {
			// No matching rows gives null rather than an empty array, and callers must check for
			// it.
			result = null;
		}
		return result;
	}

	/**
	 * Returns the state to its starting shape: clears counters, stats, equipment slots, inventory,
	 * flags and reserves, seeds the slot rows, and with newGame sets every level to 1 and, if
	 * GameScreen.freshStart, gives the starter kit. With newGame false the level array is left as
	 * it was.
	 */
	static void reset(final boolean newGame) {
		GameData.equippedWeapon[0] = 0;
		GameData.gold = 0;
		fillInts(timers, 0);
		fillInts(currentHp, 0);
		fillInts(currentMp, 0);
		fillInts(experience, 0);
		fillInts(hpReserve, 0);
		fillInts(mpReserve, 0);
		fillInts(heroBonuses[0], 0);
		// Every equipment slot becomes -1, which the stat getters read as empty.
		clearTwoDimensionalIntegers(equippedSlots, -1);
		fillShorts(slotItems[0], (short) (-1));
		fillBytes(slotCounts, (byte) 0);
		fillShorts(slotFlags[0], (short) (-1));
		fillBytes(slotFlagCounts, (byte) 0);
		fillShorts(inventory[0], (short) (-1));
		fillShorts(inventory[1], (short) (-1));
		fillShorts(inventory[2], (short) (-1));
		resourceCount = stuffCount = 0;
		equipCount = 0;
		fillBytes(GameData.storyFlags, (byte) 0);
		fillBytes(GameData.achievementFlags, (byte) 0);
		// The count arrays were zeroed just above, so these appends start at index 0 of each row.
		addSlotFlag(0, (short) 0);
		addSlotFlag(1, (short) 5);
		addSlotFlag(1, (short) 6);
		addSlotFlag(2, (short) 10);
		addSlotFlag(2, (short) 11);
		addSlotFlag(2, (short) 12);
		pushSlot(0, (short) 0);
		pushSlot(1, (short) 1);
		pushSlot(2, (short) 2);
		// The three starter equipment items land at inventory pairs 0, 1 and 2 in that order,
		// which is why equipItem is then called with indices 0, 1 and 2; each item's flags choose
		// its slot.
		if (newGame) {
			fillInts(level, 1);
			if (GameScreen.freshStart) {
				addEquip(9);
				addEquip(12);
				addEquip(15);
				equipItem(0, 0);
				equipItem(0, 1);
				equipItem(0, 2);
				addResource(0, 90);
				addResource(4, 40);
				addResource(8, 1);
				addStuff(21, 1);
			}
		}
		// Healing runs last so the maximum already includes the starter equipment; HP and MP were
		// zeroed above, so each heal adds exactly the full maximum and posts a message.
		healHp(0, getMaxHp(0));
		healMp(0, getMaxMp(0));
	}

	private static void fillInts(final int[] values, final int value) {
		for (int i = 0; i < values.length; ++i) {
			values[i] = value;
		}
	}

	private static void clearTwoDimensionalIntegers(final int[][] values,
													final int value) {
		for (int i = 0; i < values.length; ++i) {
			fillInts(values[i], value);
		}
	}

	private static void fillShorts(final short[] values, final short value) {
		for (int i = 0; i < values.length; ++i) {
			values[i] = -1;
		}
	}

	private static void fillBytes(final byte[] values, final byte value) {
		for (int i = 0; i < values.length; ++i) {
			values[i] = 0;
		}
	}

	/**
	 * Writes at the row's current count and then advances it, with no bounds check, so each row
	 * accepts only as many entries as it has room for.
	 */
	private static void pushSlot(final int slotIndex, final short value) {
		slotItems[slotIndex][slotCounts[slotIndex]++] = value;
	}

	private static void addSlotFlag(final int slotIndex, final short value) {
		slotFlags[slotIndex][slotFlagCounts[slotIndex]++] = value;
	}

	/**
	 * Looks for one reviveItemId among the live resource pairs; if found, posts a message,
	 * consumes one, shows hint 28, spawns an effect on the hero and restores HP and MP to maximum.
	 * Returns false with no change when the item is not held.
	 */
	static boolean tryRevive() {
		for (int i = 0; i < resourceCount; ++i) {
			if (getInventoryId(1, i) == reviveItemId) {
				GameScreen.addMessage(new StringBuffer().append(
						"Использовано: ").append(
								GameTexts.getItemNames()[getInventoryId(1, i) << 1])
						.toString(), 15597476);
				removeResource(getInventoryId(1, i), 1);
				final Actor hero = GameState.actors[0];
				GameScreen.queueMessage(GameTexts.getHint(28));
				hero.trySpawn(hero.ownerSlot, 4, 21, 1);
				healHp(0, getMaxHp(0));
				healMp(0, getMaxMp(0));
				return true;
			}
		}
		return false;
	}

	/**
	 * A negative index gives -1, so an empty equipment slot flows through the item getters as id
	 * -1.
	 */
	static short getInventoryId(final int type, final int index) {
		if (index < 0) {
			return -1;
		}
		return inventory[type][index << 1];
	}

	/**
	 * Same pair layout as getInventoryId; the count sits right after the id.
	 */
	static short getInventoryCount(final int type, final int index) {
		if (index < 0) {
			return -1;
		}
		return inventory[type][(index << 1) + 1];
	}

	static int getEquipCount() {
		return equipCount;
	}

	static int getResourceCount() {
		return resourceCount;
	}

	static int getStuffCount() {
		return stuffCount;
	}

	/**
	 * Appends one copy with count 1. The guard keeps the pair inside the 100-cell row: with
	 * equipCount 49, (49 + 1) << 1 is 100, so the add is skipped and at most 49 equipment pairs
	 * are held.
	 */
	private static void addEquip(final int id) {
		if (equipCount + 1 << 1 >= inventory[0].length) {
			return;
		}
		inventory[0][equipCount << 1] = (short) id;
		inventory[0][(equipCount << 1) + 1] = 1;
		++equipCount;
		if (GameScreen.freshStart) {
			System.out.println(new StringBuffer().append("Add Equip ID=")
					.append(id).toString());
		}
	}

	/**
	 * Raises the upgrade count of pair index by one; no upper bound is applied, and scaleValue
	 * grows the item's stats with each step.
	 */
	static void upgradeEquip(final int index) {
		++inventory[0][(index << 1) + 1];
	}

	/**
	 * Scans every hero row but records only the column in foundSlot, not which row matched.
	 */
	static boolean findEquippedSlot(final int index) {
		for (int i = 0; i < equippedSlots.length; ++i) {
			for (int j = 0; j < equippedSlots[i].length; ++j) {
				if (equippedSlots[i][j] == index) {
					foundSlot = j;
					return true;
				}
			}
		}
		foundSlot = -1;
		return false;
	}

	/**
	 * Returns the held count of a resource id, or 0 when no live pair has that id.
	 */
	private static int getResource(final int id) {
		for (int i = 0; i < resourceCount; ++i) {
			if (inventory[1][i << 1] == id) {
				return inventory[1][(i << 1) + 1];
			}
		}
		return 0;
	}

	/**
	 * Adds to an existing pair when the id is present; otherwise appends a new pair after the live
	 * ones and raises resourceCount.
	 */
	private static void addResource(final int id, final int amount) {
		int i;
		for (i = 0; i < resourceCount; ++i) {
			if (inventory[1][i << 1] == id) {
				inventory[1][(i << 1) + 1] += amount;
				return;
			}
		}
		if (i + 1 >= inventory[1].length) {
			return;
		}
		inventory[1][i << 1] = (short) id;
		inventory[1][(i << 1) + 1] = (short) amount;
		++resourceCount;
	}

	/**
	 * Subtracts amount from the first pair with this id, or empties it when amount is negative. A
	 * pair that reaches exactly 0 is removed by shifting the later pairs down one place, the freed
	 * last pair is set to -1 and the dialog scroll is reset. Holding 3 and removing 3 drops the
	 * pair; removing 2 leaves 1 in place. An id not held leaves everything unchanged.
	 */
	private static void removeResource(final int id, final int amount) {
		if (GameScreen.freshStart) {
			System.out.println(new StringBuffer().append("SUB-Res_ID=").append(
					id).append("-").append(amount).toString());
		}
		for (int i = 0; i < resourceCount; ++i) {
			if (getInventoryId(1, i) == id) {
				if (amount < 0) {
					inventory[1][(i << 1) + 1] = 0;
				} else {
					inventory[1][(i << 1) + 1] -= amount;
				}
				if (getInventoryCount(1, i) == 0) {
					// The shift reads pair j + 1 up to index resourceCount, which is the -1 filler
					// just past the live pairs, so the last live position takes on -1 values.
					for (int j = i; j < resourceCount; ++j) {
						inventory[1][j << 1] = inventory[1][j + 1 << 1];
						inventory[1][(j << 1) + 1] = inventory[1][(j + 1 << 1) + 1];
					}
					inventory[1][resourceCount << 1] = -1;
					inventory[1][(resourceCount << 1) + 1] = -1;
					--resourceCount;
					GameScreen.dialog.resetScroll();
				}
				return;
			}
		}
	}

	/**
	 * Applies a consumable to a living hero and then consumes one from the resources. Positive HP
	 * or MP heals unless flag 0x20 is set, in which case it raises the hero's permanent maximum
	 * instead; attack, defense, crit and dodge values always add to heroBonuses. Level 0 is passed
	 * to scaleValue, so values are used as stored.
	 */
	static void useItem(final int hero, final int id) {
		if (getCurrentHp(hero) <= 0) {
			return;
		}
		System.out.println(new StringBuffer().append("Hero=").append(hero)
				.append("   ResID=").append(id).toString());
		if (getItemHp(id) > 0) {
			if ((getItemFlags(id) & 0x20) != 0x0) {
				GameData.heroBonuses[hero][0] += scaleValue(getItemHp(id), 0);
			} else {
				GameScreen.addMessage(new StringBuffer().append(
						"Использовано: ").append(
								GameTexts.getItemNames()[id << 1]).toString(),
						16735580);
				healHp(hero, scaleValue(getItemHp(id), 0));
			}
		}
		if (getItemHp(id) < 0) {
			GameScreen.addMessage(new StringBuffer().append("Использовано: ")
					.append(GameTexts.getItemNames()[id << 1]).toString(),
					16735580);
			healHp(hero, getMaxHp(hero) * scaleValue(getItemHp(id), 0) / 100);
		}
		if (getItemMp(id) > 0) {
			if ((getItemFlags(id) & 0x20) != 0x0) {
				GameData.heroBonuses[hero][1] += scaleValue(getItemMp(id), 0);
			} else {
				GameScreen.addMessage(new StringBuffer().append(
						"Использовано: ").append(
								GameTexts.getItemNames()[id << 1]).toString(),
						3580902);
				healMp(hero, scaleValue(getItemMp(id), 0));
			}
		}
		if (getItemMp(id) < 0) {
			GameScreen.addMessage(new StringBuffer().append("Использовано: ")
					.append(GameTexts.getItemNames()[id << 1]).toString(),
					3580902);
			healMp(hero, getMaxMp(hero) * scaleValue(getItemMp(id), 0) / 100);
		}
		if (getItemAttack(id) > 0) {
			GameData.heroBonuses[hero][2] += scaleValue(getItemAttack(id), 0);
		}
		if (getItemDefense(id) > 0) {
			GameData.heroBonuses[hero][3] += scaleValue(getItemDefense(id), 0);
		}
		if (getItemCrit(id) > 0) {
			GameData.heroBonuses[hero][4] += scaleValue(getItemCrit(id), 0);
		}
		if (getItemDodge(id) > 0) {
			GameData.heroBonuses[hero][5] += scaleValue(getItemDodge(id), 0);
		}
		// Column 6 selects a special effect; code 2 clears the hero's bonusStats row entry 4.
		short internalId;
		if (id < 0) {
			internalId = -1;
		} else {
			internalId = itemTable[id * 11 + 6];
		}
		switch (internalId) {
			case 2: {
				GameData.bonusStats[hero + 3][4] = 0;
				break;
			}
		}
		// Removal goes through the resource list only, so an id that is not held as a resource is
		// not consumed.
		removeResource((short) id, 1);
	}

	/**
	 * Same lookup as getResource, over the stuff pairs.
	 */
	private static int getStuff(final int id) {
		for (int i = 0; i < stuffCount; ++i) {
			if (inventory[2][i << 1] == id) {
				return inventory[2][(i << 1) + 1];
			}
		}
		return 0;
	}

	/**
	 * Merges into an existing stuff pair or appends a new one, the same way as addResource.
	 */
	private static void addStuff(final int id, final int amount) {
		int i;
		for (i = 0; i < stuffCount; ++i) {
			if (inventory[2][i << 1] == id) {
				inventory[2][(i << 1) + 1] += amount;
				return;
			}
		}
		if (i + 1 >= inventory[2].length) {
			return;
		}
		inventory[2][i << 1] = (short) id;
		inventory[2][(i << 1) + 1] = (short) amount;
		++stuffCount;
	}

	/**
	 * Same rules as removeResource, over the stuff pairs: negative amount empties, a pair reaching
	 * 0 is removed by shifting, and an absent id changes nothing.
	 */
	private static void removeStuff(final int id, final int amount) {
		if (GameScreen.freshStart) {
			System.out.println(new StringBuffer().append("SUB-STUFF_ID=")
					.append(id).append("-").append(amount).toString());
		}
		for (int i = 0; i < stuffCount; ++i) {
			if (inventory[2][i << 1] == id) {
				if (amount < 0) {
					inventory[2][(i << 1) + 1] = 0;
				} else {
					inventory[2][(i << 1) + 1] -= amount;
				}
				if (inventory[2][(i << 1) + 1] == 0) {
					for (int j = i; j < stuffCount; ++j) {
						inventory[2][j << 1] = inventory[2][j + 1 << 1];
						inventory[2][(j << 1) + 1] = inventory[2][(j + 1 << 1) + 1];
					}
					inventory[2][stuffCount << 1] = -1;
					inventory[2][(stuffCount << 1) + 1] = -1;
					--stuffCount;
				}
				return;
			}
		}
	}

	/**
	 * Resources and stuff return their stored counts; equipment counts matching pairs, since each
	 * equipment pair is one copy whose count field is its upgrade level. Note that id -1 has every
	 * flag bit set, so it is treated as a resource.
	 */
	static int getItemCount(final int id) {
		if (isResource(id)) {
			return getResource(id);
		}
		if (isStuff(id)) {
			return getStuff(id);
		}
		if (isEquip(id)) {
			int itemCount = 0;
			for (int i = 0; i < equipCount; ++i) {
				if (inventory[0][i << 1] == id) {
					++itemCount;
				}
			}
			return itemCount;
		} else {
			return 0;
		}
	}

	/**
	 * The category follows the item flags: resources and stuff add to one pair, while each unit of
	 * equipment becomes its own pair through addEquip.
	 */
	static void addItem(final int id, final int amount) {
		if (isResource(id)) {
			addResource(id, amount);
		} else {
			if (isStuff(id)) {
				addStuff(id, amount);
				return;
			}
			if (isEquip(id)) {
				for (int i = 0; i < amount; ++i) {
					addEquip(id);
				}
			}
		}
	}

	/**
	 * Removes amount units of an item. For equipment, each unit removes the first matching pair,
	 * or only the pair at specificSlot when that is 0 or more, and then stops scanning for that
	 * unit.
	 */
	static void removeItem(final int id, final int amount, final int specificSlot) {
		if (isResource(id)) {
			removeResource(id, amount);
		} else {
			if (isStuff(id)) {
				removeStuff(id, amount);
				return;
			}
			if (isEquip(id)) {
				for (int n = 0; n < amount; ++n) {
					if (GameScreen.freshStart) {
						System.out.println(new StringBuffer().append(
								"SUB-EQUIP_ID=").append(id).toString());
					}
					int k = 0;
					while (k < equipCount) {
						if (inventory[0][k << 1] == id) {
							// When specificSlot names a pair that is not this id, nothing is
							// removed for that unit.
							if (specificSlot < 0 || k == specificSlot) {
								inventory[0][(k << 1) + 1] = 0;
								if (inventory[0][(k << 1) + 1] == 0) {
									for (int l = k; l < equipCount; ++l) {
										inventory[0][l << 1] = inventory[0][l + 1 << 1];
										inventory[0][(l << 1) + 1] = inventory[0][(l + 1 << 1) + 1];
										// Pairs move down one place, so any slot that pointed at
										// pair l + 1 is rewritten to l; only hero row 0 is
										// rewritten.
										if (findEquippedSlot(l + 1)) {
											equippedSlots[0][foundSlot] = l;
										}
									}
									inventory[0][equipCount << 1] = -1;
									inventory[0][(equipCount << 1) + 1] = -1;
									--equipCount;
								}
								break;
							}
						}
						++k;
					}
				}
			}
		}
	}

	/**
	 * Adds gold and posts a message showing the amount; a negative amount reduces the balance the
	 * same way.
	 */
	static void addGold(final int amount) {
		gold += amount;
		GameScreen.addMessage(new StringBuffer().append("Получено золото: ")
				.append(amount).toString(), 16776192);
	}

	/**
	 * Subtracts without a balance check, so the balance can go below zero unless hasGold is
	 * consulted first.
	 */
	static void spendGold(final int amount) {
		gold -= amount;
	}

	static boolean hasGold(final int amount) {
		return gold >= amount;
	}

	/**
	 * Stores the weapon for hero 0 and posts its name; weaponId must be 0 to 2 because it indexes
	 * weaponNames.
	 */
	static void setWeapon(final int idx, final byte weaponId) {
		GameData.equippedWeapon[0] = weaponId;
		GameScreen.addMessage(
				new StringBuffer().append("Замена оружия: ").append(
						GameData.weaponNames[GameData.equippedWeapon[0]])
						.toString(), 15597476);
	}

	static byte getWeapon(final int hero) {
		return GameData.equippedWeapon[0];
	}

	/**
	 * The message is built before the slot is cleared, because afterwards the slot reads -1 and
	 * the name lookup would use index -2.
	 */
	static void unequipSlot(final int hero, final int slot) {
		GameScreen.addMessage(
				new StringBuffer().append("Выгружать").append(
						GameTexts.itemDescriptions[getInventoryId(0,
								GameData.equippedSlots[0][slot]) << 1])
						.toString(), 15597476);
		GameData.equippedSlots[0][slot] = -1;
	}

	/**
	 * Equips inventory pair index for hero and returns true; returns false if that pair is already
	 * in any slot, belongs to another hero (0 means any hero), or needs a higher level. The first
	 * flag bit found among 0x80 to 0x800 picks the slot, replacing what was there; an item with
	 * none of them still returns true without equipping.
	 */
	static boolean equipItem(final int hero, final int index) {
		for (int i = 0; i < GameData.equippedSlots.length; ++i) {
			for (int j = 0; j < GameData.equippedSlots[i].length; ++j) {
				if (index == GameData.equippedSlots[i][j]) {
					return false;
				}
			}
		}
		if (getItemHero(getInventoryId(0, index)) != hero + 1
				&& getItemHero(getInventoryId(0, index)) != 0) {
			return false;
		}
		if (GameData.level[hero] < getItemRequiredLevel(getInventoryId(0,
				index))) {
			return false;
		}
		if ((getItemFlags(getInventoryId(0, index)) & 0x80) != 0x0) {
			GameData.equippedSlots[hero][0] = index;
			GameScreen.addMessage(
					new StringBuffer().append("Оборудование").append(
							GameTexts.itemDescriptions[getInventoryId(0,
									index) << 1]).toString(), 0xFFFFFF);
		} else if ((getItemFlags(getInventoryId(0, index)) & 0x100) != 0x0) {
			GameData.equippedSlots[hero][1] = index;
			GameScreen.addMessage(
					new StringBuffer().append("Оборудование").append(
							GameTexts.itemDescriptions[getInventoryId(0,
									index) << 1]).toString(), 0xFFFFFF);
		} else if ((getItemFlags(getInventoryId(0, index)) & 0x200) != 0x0) {
			GameData.equippedSlots[hero][2] = index;
			GameScreen.addMessage(
					new StringBuffer().append("Оборудование").append(
							GameTexts.itemDescriptions[getInventoryId(0,
									index) << 1]).toString(), 0xFFFFFF);
		} else if ((getItemFlags(getInventoryId(0, index)) & 0x400) != 0x0) {
			GameData.equippedSlots[hero][3] = index;
			GameScreen.addMessage(
					new StringBuffer().append("Оборудование").append(
							GameTexts.itemDescriptions[getInventoryId(0,
									index) << 1]).toString(), 0xFFFFFF);
		} else if ((getItemFlags(getInventoryId(0, index)) & 0x800) != 0x0) {
			GameData.equippedSlots[hero][4] = index;
			GameScreen.addMessage(
					new StringBuffer().append("Оборудование").append(
							GameTexts.itemDescriptions[getInventoryId(0,
									index) << 1]).toString(), 0xFFFFFF);
		}
		return true;
	}

	/**
	 * Lowers the stored HP to the current maximum before returning it, since the maximum can
	 * shrink when gear changes.
	 */
	static int getCurrentHp(final int id) {
		if (GameData.currentHp[id] > getMaxHp(id)) {
			GameData.currentHp[id] = getMaxHp(id);
		}
		return GameData.currentHp[id];
	}

	static int getExperience(final int id) {
		return GameData.experience[0];
	}

	static int getLevel(final int id) {
		return GameData.level[id];
	}

	/**
	 * Adds amount, caps at the maximum, and posts the HP actually gained, so healing at full HP
	 * reports 0.
	 */
	private static void healHp(final int id, final int amount) {
		final int oldHp = GameData.currentHp[id];
		GameData.currentHp[id] += amount;
		if (GameData.currentHp[id] > getMaxHp(id)) {
			GameData.currentHp[id] = getMaxHp(id);
		}
		GameScreen.addMessage(
				new StringBuffer()
						.append("Восстановлено: ")
						.append(GameData.currentHp[id] - oldHp)
						.append(" жизней").toString(), 16735580);
	}

	/**
	 * Subtracts damage; if HP is then at or below half the maximum and the reserve is positive,
	 * the reserve refills HP, fully when it is large enough and otherwise by all it holds. With
	 * max 150, HP 100 and damage 40, HP 60 is below 75, so a reserve of 200 restores HP to 150. HP
	 * is floored at 0 afterward.
	 */
	static void damageHp(final int id, final int amount) {
		GameData.currentHp[id] -= amount;
		if (GameData.currentHp[id] <= getMaxHp(id) / 2 && GameData.hpReserve[id] > 0) {
			if (GameData.hpReserve[id] >= getMaxHp(id) - GameData.currentHp[id]) {
				healHp(id,
						getMaxHp(id) - GameData.currentHp[id]);
				GameData.hpReserve[id] -= getMaxHp(id) - GameData.currentHp[id];
			} else {
				healHp(id, GameData.hpReserve[id]);
				GameData.hpReserve[id] = 0;
			}
		}
		if (GameData.currentHp[id] < 0) {
			GameData.currentHp[id] = 0;
		}
	}

	/**
	 * Caps and returns hero 0's MP whatever id is passed.
	 */
	static int getCurrentMp(final int id) {
		if (GameData.currentMp[0] > getMaxMp(0)) {
			GameData.currentMp[0] = getMaxMp(0);
		}
		return GameData.currentMp[0];
	}

	private static void healMp(final int id, final int amount) {
		final int oldMp = GameData.currentMp[id];
		GameData.currentMp[id] += amount;
		if (GameData.currentMp[id] > getMaxMp(id)) {
			GameData.currentMp[id] = getMaxMp(id);
		}
		GameScreen.addMessage(
				new StringBuffer()
						.append("Восстановлено: ")
						.append(GameData.currentMp[id] - oldMp)
						.append(" маны").toString(), 3580902);
	}

	/**
	 * Acts only when hero 0 has at least 15 MP, deducts 15, and refills from the MP reserve on
	 * reaching half the maximum, in the same way damageHp refills HP.
	 */
	static void spendMp(final int id, final int cost) {
		if (GameData.currentMp[0] < 15) {
			return;
		}
		GameData.currentMp[0] -= 15;
		if (GameData.currentMp[0] <= getMaxMp(0) / 2 && GameData.mpReserve[0] > 0) {
			if (GameData.mpReserve[0] >= getMaxMp(0) - GameData.currentMp[0]) {
				healMp(0, getMaxMp(0) - GameData.currentMp[0]);
				GameData.mpReserve[0] -= getMaxMp(0) - GameData.currentMp[0];
			} else {
				healMp(0, GameData.mpReserve[0]);
				GameData.mpReserve[0] = 0;
			}
		}
	}

	/**
	 * Equals 30 * L * L + 8 * L for level L: level 1 needs 38, level 2 needs 136, level 3 needs
	 * 294.
	 */
	static int expForLevel(final int id) {
		return 3 * (GameData.level[id] + (5 * GameData.level[id] << 1)
				* GameData.level[id]) + GameData.level[id] * 5;
	}

	/**
	 * Ignored while hero 0 is dead. At level 30 or above experience is pinned at the threshold and
	 * no gain is shown; below that the gain is added and level-ups are checked.
	 */
	static void gainExp(final int hero, final int amount) {
		if (GameData.currentHp[0] <= 0) {
			return;
		}
		if (GameData.level[0] >= 30) {
			GameData.experience[0] = expForLevel(0);
			return;
		}
		GameData.experience[0] += amount;
		GameScreen.addMessage(
				new StringBuffer().append("Получен опыт: ").append(amount).toString(),
				15467203);
		checkLevelUp(0);
	}

	/**
	 * Each pass spends one threshold, raises the level, refills HP and MP, and recurses, so a
	 * large gain can give several levels. At level 1 with 0 experience, gaining 200 leaves 162 at
	 * level 2, then 26 at level 3, where 294 is needed.
	 */
	private static void checkLevelUp(final int id) {
		if (GameData.experience[id] >= expForLevel(id)) {
			final Actor hero = GameState.actors[0];
			hero.trySpawn(hero.ownerSlot, 4, 21, 0);
			GameData.experience[id] -= expForLevel(id);
			++GameData.level[id];
			GameData.currentHp[id] = getMaxHp(id);
			GameData.currentMp[id] = getMaxMp(id);
			GameScreen.addMessage("Повышение!", 15597476);
			GameScreen.addMessage(
					new StringBuffer().append("Текущий уровень: ").append(
							GameData.level[id]).toString(), 15597476);
			checkLevelUp(id);
		}
	}

	/**
	 * Hero 0's base is 50 + 100 * level, so level 1 gives 150, then the active weapon slot, slots
	 * 3 and 4, heroBonuses and equipBonuses are added.
	 */
	static int getMaxHp(final int id) {
		int baseHp = 0;
		switch (id) {
			case 0: {
				baseHp = 50 + GameData.level[id] * 100;
				break;
			}
		}
		// An empty slot gives id -1 and count -1, and scaleValue turns the -1 item value into 0,
		// so empty slots add nothing.
		return 0 + baseHp + scaleValue(
				getItemHp(getInventoryId(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]])),
				getInventoryCount(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]]))
				+ scaleValue(
				getItemHp(getInventoryId(0, GameData.equippedSlots[id][3])),
				getInventoryCount(0, GameData.equippedSlots[id][3]))
				+ scaleValue(
				getItemHp(getInventoryId(0, GameData.equippedSlots[id][4])),
				getInventoryCount(0, GameData.equippedSlots[id][4]))
				+ GameData.heroBonuses[id][0]
				+ GameData.equipBonuses[0];
	}

	/**
	 * Same build as getMaxHp with base 37 + 5 * level, so level 1 gives 42.
	 */
	static int getMaxMp(final int id) {
		int baseMp = 0;
		switch (id) {
			case 0: {
				baseMp = 37 + GameData.level[id] * 5;
				break;
			}
		}
		return 0 + baseMp + scaleValue(
				getItemMp(getInventoryId(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]])),
				getInventoryCount(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]]))
				+ scaleValue(
				getItemMp(getInventoryId(0, GameData.equippedSlots[id][3])),
				getInventoryCount(0, GameData.equippedSlots[id][3]))
				+ scaleValue(
				getItemMp(getInventoryId(0, GameData.equippedSlots[id][4])),
				getInventoryCount(0, GameData.equippedSlots[id][4]))
				+ GameData.heroBonuses[id][1]
				+ GameData.equipBonuses[1];
	}

	/**
	 * Base attack depends on the active weapon: 0 gives 22 + 4 * level, 1 gives 2 * level, 2 gives
	 * 7 + 3 * level; at level 5 that is 42, 10 or 22. Gear, bonusStats, equipBonuses and
	 * heroBonuses are then added.
	 */
	static int getAttack(final int id) {
		int baseAttack = 0;
		switch (GameData.equippedWeapon[0]) {
			case 0: {
				baseAttack = 22 + GameData.level[0] * 3 + GameData.level[0];
				break;
			}
			case 1: {
				baseAttack = GameData.level[0] << 1;
				break;
			}
			case 2: {
				baseAttack = 7 + GameData.level[0] * 3;
				break;
			}
		}
		return 0 + baseAttack + scaleValue(
				getItemAttack(getInventoryId(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]])),
				getInventoryCount(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]]))
				+ scaleValue(
				getItemAttack(getInventoryId(0, GameData.equippedSlots[id][3])),
				getInventoryCount(0, GameData.equippedSlots[id][3]))
				+ scaleValue(
				getItemAttack(getInventoryId(0, GameData.equippedSlots[id][4])),
				getInventoryCount(0, GameData.equippedSlots[id][4]))
				+ GameData.bonusStats[id + 3][0] + GameData.equipBonuses[2]
				+ GameData.heroBonuses[id][2];
	}

	/**
	 * Returns hero 0's attack, doubled when the roll from ImageRenderer.randomInt(100) is at or
	 * below the crit chance. The chance is level plus scaled gear crit plus the bonus arrays,
	 * capped at 100; with chance 10 a roll of 7 doubles and 11 does not.
	 */
	static int getCriticalDamage(final int id) {
		final int attack = getAttack(0);
		final int rand = ImageRenderer.randomInt(100);
		int baseCrit = 0;
		switch (0) {
			case 0: {
				baseCrit = GameData.level[0];
				break;
			}
		}
		int critChance = 0 + baseCrit + scaleValue(
				getItemCrit(getInventoryId(0,
						GameData.equippedSlots[0][GameData.equippedWeapon[0]])),
				getInventoryCount(0,
						GameData.equippedSlots[0][GameData.equippedWeapon[0]]))
				+ scaleValue(
				getItemCrit(getInventoryId(0, GameData.equippedSlots[0][3])),
				getInventoryCount(0, GameData.equippedSlots[0][3]))
				+ scaleValue(
				getItemCrit(getInventoryId(0, GameData.equippedSlots[0][4])),
				getInventoryCount(0, GameData.equippedSlots[0][4]))
				+ GameData.bonusStats[0 + 3][2] + GameData.equipBonuses[4]
				+ GameData.heroBonuses[0][4];
		if (critChance > 100) {
			critChance = 100;
		}
		return attack * ((rand <= critChance) ? 2 : 1);
	}

	/**
	 * Hero 0's base is (level + 1) * 2, so level 4 gives 10, plus gear and the bonus arrays.
	 */
	static int getDefense(final int id) {
		int baseDefense = 0;
		switch (id) {
			case 0: {
				baseDefense = GameData.level[0] + 1 << 1;
				break;
			}
		}
		return 0 + baseDefense + scaleValue(
				getItemDefense(getInventoryId(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]])),
				getInventoryCount(0,
						GameData.equippedSlots[id][GameData.equippedWeapon[0]]))
				+ scaleValue(
				getItemDefense(getInventoryId(0, GameData.equippedSlots[id][3])),
				getInventoryCount(0, GameData.equippedSlots[id][3]))
				+ scaleValue(
				getItemDefense(getInventoryId(0, GameData.equippedSlots[id][4])),
				getInventoryCount(0, GameData.equippedSlots[id][4]))
				+ GameData.bonusStats[id + 3][1] + GameData.equipBonuses[3]
				+ GameData.heroBonuses[id][3];
	}

	/**
	 * Plain enemies get 4 + 12 * (L * L + 5 * L), so level 2 gives 172; with flag set it becomes
	 * 12000 * L + 12 * (L * L + 500 * L).
	 */
	static int getEnemyHealth(final int level, final boolean flag) {
		int cost = 4 + 12 * (level * level + level * 5);
		if (flag) {
			cost = level * 12000 + 12 * (level * level + level * 500);
		}
		return cost;
	}

	/**
	 * Ordinary attackers deal 2 * (L + 3) squared minus 40, so level 2 deals 10 and level 0 deals
	 * -22; bosses deal 90 + 10 * (L * L + 4 * L).
	 */
	static int getActorDamage(final Actor attacker) {
		int damage = -40 + 2 * (attacker.attackLevel + 3) * (attacker.attackLevel + 3);
		if (attacker.boss) {
			damage = 90 + 10
					* (attacker.attackLevel * attacker.attackLevel + 4 * attacker.attackLevel);
		}
		return damage;
	}

	/**
	 * Works out to 12 per level, so level 3 gives 36.
	 */
	static int getKillExp(final int level, final boolean flag) {
		return 2 * (level + 5 * level);
	}

	static int getKillGold(final int level, final boolean flag) {
		return level * 10;
	}

	static String getItemName(final int id) {
		return GameTexts.itemDescriptions[id << 1];
	}

	/**
	 * itemTable holds 429 shorts, so this gives 39 items.
	 */
	static int getItemTotal() {
		return GameData.itemTable.length / 11;
	}

	/**
	 * Each stat getter returns -1 for a negative id so empty slots can be passed straight through;
	 * scaleValue turns that -1 into 0.
	 */
	private static int getItemHp(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11];
	}

	private static int getItemMp(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 1];
	}

	private static int getItemAttack(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 2];
	}

	private static int getItemDefense(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 3];
	}

	private static int getItemCrit(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 4];
	}

	private static int getItemDodge(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 5];
	}

	static int getItemValue(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 7];
	}

	/**
	 * Integer division, so odd values round down: 125 gives 62.
	 */
	static int getItemHalfValue(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 7] / 2;
	}

	/**
	 * A negative id returns -1, whose bits are all set, so it passes every category test below.
	 */
	static int getItemFlags(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 8];
	}

	/**
	 * Bit 0x10 marks resources, 0x40 stuff, and any of 0x80 to 0x800 equipment; an id matching
	 * more than one is handled by the first check in callers, which is resource.
	 */
	private static boolean isResource(final int id) {
		return (getItemFlags(id) & 0x10) != 0x0;
	}

	private static boolean isStuff(final int id) {
		return (getItemFlags(id) & 0x40) != 0x0;
	}

	private static boolean isEquip(final int id) {
		return (getItemFlags(id) & 0xF80) != 0x0;
	}

	/**
	 * The hero and level share one column: a stored 205 gives hero 2 and required level 5, and 0
	 * means any hero and no level.
	 */
	private static int getItemHero(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 10] / 100;
	}

	private static int getItemRequiredLevel(final int id) {
		if (id < 0) {
			return -1;
		}
		return GameData.itemTable[id * 11 + 10] % 100;
	}

	/**
	 * Negative values become 0; each level above 1 adds 5 percent, rounded down, plus 1 to the
	 * previous result. Base 100 gives 100 at levels 0 and 1, 106 at level 2 and 112 at level 3.
	 */
	private static int scaleValue(final int base, final int level) {
		final int clamped = Math.max(base, 0);
		if (level > 1) {
			final int result = scaleValue(clamped, level - 1);
			return result + result * 5 / 100 + 1;
		}
		return clamped;
	}

	/**
	 * 100 + 200 * id, so id 2 costs 500.
	 */
	static int getUpgradeCost(final int id) {
		return 100 + id * 200;
	}

	/**
	 * Builds a multi-line text for an item: optional name, upgrade level when above 0, one line
	 * per nonzero stat scaled to that level, owner hero and level requirement, then the
	 * description when showName is set. Flag 0x20 switches the HP and MP lines to the permanent
	 * maximum wording.
	 */
	static String describeItem(final int id, final int level,
							   final boolean showName) {
		if (id < 0) {
			return "Нет сведений.";
		}
		final StringBuffer sb = new StringBuffer();
		if (showName) {
			sb.append(
					new StringBuffer().append(GameTexts.itemDescriptions[id << 1])
							.append(":").toString());
			sb.append("\n");
		}
		if (level > 0) {
			sb.append(
					new StringBuffer().append("Уровень: ").append(level).append(" ")
							.toString());
			sb.append("\n");
		}
		if (getItemHp(id) > 0) {
			if ((getItemFlags(id) & 0x20) != 0x0) {
				sb.append(
						new StringBuffer().append("Макс зд. + ").append(
								scaleValue(getItemHp(id), level)).append(" ")
								.toString());
			} else {
				sb.append(new StringBuffer().append("Здоровье + ").append(
						scaleValue(getItemHp(id), level)).append(" ").toString());
			}
			sb.append("\n");
		}
		if (getItemHp(id) < 0) {
			sb.append(
					new StringBuffer().append("Вост. здоровья ").append(
							scaleValue(getItemHp(id), level)).append("% ")
							.toString());
			sb.append("\n");
		}
		if (getItemMp(id) > 0) {
			if ((getItemFlags(id) & 0x20) != 0x0) {
				sb.append(
						new StringBuffer().append("Макс мана+ ").append(
								scaleValue(getItemMp(id), level)).append(" ")
								.toString());
			} else {
				sb.append(new StringBuffer().append("Мана + ").append(
						scaleValue(getItemMp(id), level)).append(" ").toString());
			}
			sb.append("\n");
		}
		if (getItemMp(id) < 0) {
			sb.append(
					new StringBuffer().append("Восстановление маны ").append(
							scaleValue(getItemMp(id), level)).append("% ")
							.toString());
			sb.append("\n");
		}
		if (getItemAttack(id) > 0) {
			sb.append(
					new StringBuffer().append("Атака + ").append(
							scaleValue(getItemAttack(id), level)).append(" ")
							.toString());
			sb.append("\n");
		}
		if (getItemDefense(id) > 0) {
			sb.append(new StringBuffer().append("Защита+ ").append(
					scaleValue(getItemDefense(id), level)).append(" ").toString());
			sb.append("\n");
		}
		if (getItemCrit(id) > 0) {
			sb.append(
					new StringBuffer().append("Крит + ").append(
							scaleValue(getItemCrit(id), level)).append(" ")
							.toString());
			sb.append("\n");
		}
		if (getItemDodge(id) > 0) {
			sb.append(
					new StringBuffer().append("Dodge +").append(
							scaleValue(getItemDodge(id), level)).append(" ")
							.toString());
			sb.append("\n");
		}
		if (getItemHero(id) > 0) {
			sb.append(new StringBuffer().append(
					GameData.heroNames[getItemHero(id) - 1]).append(
					"Специальные элементы.").toString());
			sb.append("\n");
		}
		if (getItemRequiredLevel(id) > 0) {
			sb.append(new StringBuffer().append("Люди").append(
					getItemRequiredLevel(id)).append(
					"Выше, могут быть оборудованы.").toString());
			sb.append("\n");
		}
		if (showName) {
			sb.append(GameTexts.itemDescriptions[(id << 1) + 1]);
		}
		return sb.toString();
	}

	static int getRecipeCount() {
		return GameData.recipeTable.length;
	}

	/**
	 * Column 0 of the recipe row is the crafted item id.
	 */
	static short getRecipeResult(final int index) {
		return (short) GameData.recipeTable[index][0];
	}

	/**
	 * Index starts at 1, since column 0 is the result; 20001 gives id 20.
	 */
	private static short getIngredientId(final int recipe, final int index) {
		return (short) (GameData.recipeTable[recipe][index] / 1000);
	}

	/**
	 * 20001 gives count 1; counts above 999 cannot be stored in this packing.
	 */
	private static short getIngredientCount(final int recipe, final int index) {
		return (short) (GameData.recipeTable[recipe][index] % 1000);
	}

	/**
	 * Lists the result in angle brackets, then one numbered line per ingredient with its held
	 * amount over the needed amount, such as 1.name(0/1).
	 */
	static String describeRecipe(final int index) {
		if (index < 0) {
			return "";
		}
		final StringBuffer sb = new StringBuffer("<");
		sb.append(GameTexts.itemDescriptions[getRecipeResult(index) << 1]);
		sb.append(">\n");
		sb.append("Необходимо:\n");
		for (int i = 1; i < GameData.recipeTable[index].length; ++i) {
			sb.append(new StringBuffer().append(i).append(".").toString());
			sb.append(
					new StringBuffer().append(
							GameTexts.itemDescriptions[getIngredientId(index, i) << 1]).toString());
			sb.append(new StringBuffer().append("(").append(
					getItemCount(getIngredientId(index, i))).toString());
			sb.append(
					new StringBuffer().append("/").append(
							getIngredientCount(index, i)).toString());
			sb.append(")\n");
		}
		return sb.toString();
	}

	/**
	 * Returns 1 and crafts when every ingredient is held, 0 when any is short, and 2 when an
	 * equipment ingredient is held in exactly the needed number but one copy is equipped.
	 * Ingredients are all checked before anything is consumed, so a failed attempt changes
	 * nothing.
	 */
	static byte tryCraft(final int recipe) {
		int count = 0;
		final int requirementCount = GameData.recipeTable[recipe].length - 1;
		for (int i = 1; i <= requirementCount; ++i) {
			if (isResource(getIngredientId(recipe, i))) {
				if (getResource(getIngredientId(recipe, i)) >= getIngredientCount(
						recipe, i)) {
					++count;
					System.out.println("RES Creat OK");
				}
			} else if (isStuff(getIngredientId(recipe, i))) {
				if (getStuff(getIngredientId(recipe, i)) >= getIngredientCount(
						recipe, i)) {
					++count;
					System.out.println("STUFF Creat OK");
				}
			} else if (isEquip(getIngredientId(recipe, i))) {
				int owned = 0;
				for (int k = 0; k < equipCount; ++k) {
					if (getInventoryId(0, k) == getIngredientId(recipe, i)) {
						++owned;
					}
				}
				// Holding more copies than needed is enough even if some are equipped, because
				// consumption below skips equipped copies.
				if (owned > getIngredientCount(recipe, i)) {
					++count;
					System.out.println("EQUIP Creat OK");
				} else if (owned == getIngredientCount(recipe, i)) {
					for (int k = 0; k < equipCount; ++k) {
						if (getInventoryId(0, k) == getIngredientId(recipe, i)
								&& findEquippedSlot(k)) {
							return 2;
						}
					}
					++count;
				}
			}
		}
		// Only when every ingredient passed are they consumed, in recipe order, and the result
		// added once.
		if (count == requirementCount) {
			for (int n = 1; n <= requirementCount; ++n) {
				final short needId = getIngredientId(recipe, n);
				final short needCount = getIngredientCount(recipe, n);
				if (isResource(needId)) {
					removeResource(needId, needCount);
				} else if (isStuff(needId)) {
					removeStuff(needId, needCount);
				} else if (isEquip(needId)) {
					for (int m = 0; m < needCount; ++m) {
						if (GameScreen.freshStart) {
							System.out.println(new StringBuffer().append(
									"SUB-EQUIP_ID=").append(needId).toString());
						}
						int k = 0;
						while (k < equipCount) {
							// equipped copies are never consumed
							if (inventory[0][k << 1] != needId || findEquippedSlot(k)) {
								++k;
								continue;
							}
							inventory[0][(k << 1) + 1] = 0;
							if (inventory[0][(k << 1) + 1] == 0) {
								for (int l = k; l < equipCount; ++l) {
									inventory[0][l << 1] = inventory[0][l + 1 << 1];
									inventory[0][(l << 1) + 1] = inventory[0][(l + 1 << 1) + 1];
									// As in removeItem, slots in hero row 0 pointing past the
									// removed pair are moved down by one to keep referring to the
									// same item.
									if (findEquippedSlot(l + 1)) {
										equippedSlots[0][foundSlot] = l;
									}
								}
								inventory[0][equipCount << 1] = -1;
								inventory[0][(equipCount << 1) + 1] = -1;
								--equipCount;
							}
							break;
						}
					}
				}
			}
			// Equipment results become a new pair with upgrade count 1; resources and stuff add 1
			// to their pair.
			addItem(getRecipeResult(recipe), 1);
			return 1;
		}
		return 0;
	}

	/**
	 * Reads only the seven-int header of record 1 into the slot summary arrays and marks the slot
	 * as saved. The store is opened with create set to true, so checking an unused slot creates an
	 * empty store; an empty store or any exception marks the slot as not saved and returns false.
	 */
	public static boolean readSaveSlotInfo(final int slot) {
		try {
			final RecordStore record = RecordStore.openRecordStore(
					new StringBuffer().append(GameData.saveKeyPrefix).append(
							slot).toString(), true);
			if (record.getNumRecords() > 0) {
				final byte[] data = record.getRecord(1);
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				final DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				GameData.saveMonth[slot] = dataInputStream.readInt();
				GameData.saveDay[slot] = dataInputStream.readInt();
				GameData.saveHour[slot] = dataInputStream.readInt();
				GameData.saveMinute[slot] = dataInputStream.readInt();
				GameData.saveWorld[slot] = dataInputStream.readInt();
				GameData.saveExtra[slot] = dataInputStream.readInt();
				GameData.saveLevels[slot][0] = dataInputStream.readInt();
				GameData.hasSaveSlot[slot] = true;
				byteArrayInputStream.close();
				dataInputStream.close();
				record.closeRecordStore();
				return true;
			}
			record.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("isSave:").append(
					ex.toString()).toString());
		}
		GameData.hasSaveSlot[slot] = false;
		return false;
	}

	// date and time of a save, for the slot screen
	static String saveDate(final int slot) {
		// Day, month, hour and minute with the minute padded to two digits: day 5, month 3, 14:07
		// gives 5.3 14:07.
		return new StringBuffer().append(saveDay[slot]).append('.').append(saveMonth[slot]).append(' ')
				.append(saveHour[slot]).append(saveMinute[slot] < 10 ? ":0" : ":").append(saveMinute[slot]).toString();
	}

	/**
	 * Serializes the game state into record 1 of the slot's store, then calls SaveData.save and
	 * writes the hero position record. The first seven ints form the header that readSaveSlotInfo
	 * reads; everything after must match loadGame's reads one for one. If building the bytes
	 * throws, the array stays null, the store write fails inside its own catch, and hasSaveSlot is
	 * left unchanged.
	 */
	public static void saveGame(final int slotIndex) {
		byte[] array = null;
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			final Date today = new Date();
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(today);
			// Calendar.MONTH (2) counts from 0, hence the + 1; DAY_OF_MONTH is 5, and HOUR (10)
			// plus AM_PM (9) times 12 gives 0 to 23, so 3 PM is stored as 15; MINUTE is 12.
			GameData.saveMonth[slotIndex] = calendar.get(2) + 1;
			GameData.saveDay[slotIndex] = calendar.get(5);
			GameData.saveHour[slotIndex] = calendar.get(10)
					+ calendar.get(9) * 12;
			GameData.saveMinute[slotIndex] = calendar.get(12);
			GameData.saveWorld[slotIndex] = GameState.currentScene;
			GameData.saveLevels[slotIndex][0] = GameData.level[0];
			dataOutputStream.writeInt(GameData.saveMonth[slotIndex]);
			dataOutputStream.writeInt(GameData.saveDay[slotIndex]);
			dataOutputStream.writeInt(GameData.saveHour[slotIndex]);
			dataOutputStream.writeInt(GameData.saveMinute[slotIndex]);
			dataOutputStream.writeInt(GameState.currentScene);
			dataOutputStream.writeInt(GameData.saveExtra[slotIndex]);
			dataOutputStream.writeInt(GameData.level[0]);
			// A length prefix is written before the stories; 0 stands for null, and loadGame turns
			// 0 back into null.
			if (StoryScriptRunner.visitedStories != null) {
				dataOutputStream.writeInt(StoryScriptRunner.visitedStories.length);
				for (int i = 0; i < StoryScriptRunner.visitedStories.length; ++i) {
					dataOutputStream.writeInt(StoryScriptRunner.visitedStories[i]);
				}
			} else {
				dataOutputStream.writeInt(0);
			}
			dataOutputStream
					.writeByte(GameData.equippedWeapon[0]);
			dataOutputStream.writeBoolean(GameData.musicOn);
			// No length is stored for chapterLocked, so the array must have the same length when
			// loading as when saving.
			for (int j = 0; j < GameScreen.chapterLocked.length; ++j) {
				dataOutputStream.writeByte(GameScreen.chapterLocked[j]);
			}
			dataOutputStream.writeInt(GameState.actors[0].xFixed);
			dataOutputStream.writeInt(GameState.actors[0].yFixed);
			dataOutputStream.writeInt(GameState.actors[0].state);
			dataOutputStream.writeInt(GameData.gold);
			dataOutputStream.writeInt(GameData.currentHp[0]);
			dataOutputStream.writeInt(GameData.currentMp[0]);
			dataOutputStream.writeInt(GameData.experience[0]);
			// Three hero rows are written in a fixed order; every value here is written three
			// times, and loadGame reads it three times, keeping the last read.
			for (int j = 0; j < 3; ++j) {
				dataOutputStream.writeInt(GameData.hpReserve[j]);
				dataOutputStream.writeInt(GameData.mpReserve[j]);
				for (int k = 0; k < GameData.heroBonuses[j].length; ++k) {
					dataOutputStream.writeInt(GameData.heroBonuses[j][k]);
					dataOutputStream.writeInt(GameData.heroBonuses[j][k]);
					dataOutputStream.writeInt(GameData.heroBonuses[j][k]);
				}
				for (int k = 0; k < GameData.equippedSlots[j].length; ++k) {
					dataOutputStream.writeInt(GameData.equippedSlots[j][k]);
					dataOutputStream.writeInt(GameData.equippedSlots[j][k]);
					dataOutputStream.writeInt(GameData.equippedSlots[j][k]);
				}
				dataOutputStream.writeShort(GameData.slotItems[j][0]);
				dataOutputStream.writeByte(GameData.slotCounts[j]);
				for (int k = 0; k < GameData.slotFlags[j].length; ++k) {
					dataOutputStream.writeShort(GameData.slotFlags[j][k]);
					dataOutputStream.writeShort(GameData.slotFlags[j][k]);
					dataOutputStream.writeShort(GameData.slotFlags[j][k]);
				}
				for (int k = 0; k < GameData.inventory[j].length; ++k) {
					dataOutputStream.writeShort(GameData.inventory[j][k]);
					dataOutputStream.writeShort(GameData.inventory[j][k]);
					dataOutputStream.writeShort(GameData.inventory[j][k]);
				}
				dataOutputStream.writeByte(GameData.slotFlagCounts[j]);
			}
			// The live pair counts come after the full inventory arrays, so they are restored
			// together with the data they describe.
			dataOutputStream.writeShort(GameData.equipCount);
			dataOutputStream.writeShort(GameData.resourceCount);
			dataOutputStream.writeShort(GameData.stuffCount);
			for (int j = 0; j < GameData.storyFlags.length; ++j) {
				dataOutputStream.writeByte(GameData.storyFlags[j]);
			}
			for (int j = 0; j < GameData.achievementFlags.length; ++j) {
				dataOutputStream.writeByte(GameData.achievementFlags[j]);
			}
			dataOutputStream.writeInt(GameData.mountSlot);
			dataOutputStream.writeInt(MapView.minScrollX);
			dataOutputStream.writeInt(MapView.maxScrollX);
			dataOutputStream.writeInt(MapView.minScrollY);
			dataOutputStream.writeInt(MapView.maxScrollY);
			dataOutputStream.writeBoolean(MapView.clampEnabled);
			array = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			dataOutputStream.close();
		} catch (Exception ex) {
		}
		// A slot keeps a single record, number 1, replaced when present and added on the first
		// save.
		try {
			final RecordStore record = RecordStore.openRecordStore(
					new StringBuffer().append(GameData.saveKeyPrefix).append(
							slotIndex).toString(), true);
			if (record.getNumRecords() > 0) {
				record.setRecord(1, array, 0, array.length);
			} else {
				record.addRecord(array, 0, array.length);
			}
			record.closeRecordStore();
			GameData.hasSaveSlot[slotIndex] = true;
		} catch (Exception ex2) {
		}
		// The other records are written even if this record failed.
		SaveData.save();
		saveHeroData(slotIndex);
	}

	/**
	 * Loads SaveData, then restores state from record 1 of the slot, reading in exactly the order
	 * saveGame wrote. Returns false if the slot is empty or reading fails; an exception partway
	 * leaves the fields read up to that point already changed. The hero position is not restored
	 * here; loadHeroData does that.
	 */
	public static boolean loadGame(final int slot) {
		SaveData.load();
		try {
			final RecordStore record = RecordStore.openRecordStore(
					new StringBuffer().append(GameData.saveKeyPrefix).append(slot)
							.toString(), true);
			if (record.getNumRecords() > 0) {
				final byte[] data = record.getRecord(1);
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				final DataInputStream from = new DataInputStream(
						byteArrayInputStream);
				// skip the stored save date and time
				from.readInt();
				from.readInt();
				from.readInt();
				from.readInt();
				// Only the scene of the header is restored; the month, day, hour and minute before
				// it were skipped.
				GameState.currentScene = from.readInt();
				GameData.saveExtra[slot] = from.readInt();
				GameData.level[0] = from.readInt();
				// Cleared first, so a save written with no stories loads as null.
				StoryScriptRunner.visitedStories = null;
				final int storyCount = from.readInt();
				if (storyCount != 0) {
					StoryScriptRunner.visitedStories = new int[storyCount];
					for (int i = 0; i < storyCount; ++i) {
						StoryScriptRunner.visitedStories[i] = from.readInt();
					}
				}
				GameData.equippedWeapon[0] = from
						.readByte();
				GameData.musicOn = from.readBoolean();
				for (int k = 0; k < GameScreen.chapterLocked.length; ++k) {
					GameScreen.chapterLocked[k] = from.readByte();
				}
				// the stored hero position and state are not restored here
				from.readInt();
				from.readInt();
				from.readInt();
				GameData.gold = from.readInt();
				GameData.currentHp[0] = from.readInt();
				GameData.currentMp[0] = from.readInt();
				GameData.experience[0] = from.readInt();
				// Three reads per value, matching the three writes in saveGame; only the last read
				// is kept.
				for (int k = 0; k < 3; ++k) {
					GameData.hpReserve[k] = from.readInt();
					GameData.mpReserve[k] = from.readInt();
					for (int l = 0; l < GameData.heroBonuses[k].length; ++l) {
						GameData.heroBonuses[k][l] = from.readInt();
						GameData.heroBonuses[k][l] = from.readInt();
						GameData.heroBonuses[k][l] = from.readInt();
					}
					for (int l = 0; l < GameData.equippedSlots[k].length; ++l) {
						GameData.equippedSlots[k][l] = from.readInt();
						GameData.equippedSlots[k][l] = from.readInt();
						GameData.equippedSlots[k][l] = from.readInt();
					}
					GameData.slotItems[k][0] = from.readShort();
					GameData.slotCounts[k] = from.readByte();
					for (int l = 0; l < GameData.slotFlags[k].length; ++l) {
						GameData.slotFlags[k][l] = from.readShort();
						GameData.slotFlags[k][l] = from.readShort();
						GameData.slotFlags[k][l] = from.readShort();
					}
					for (int l = 0; l < GameData.inventory[k].length; ++l) {
						GameData.inventory[k][l] = from.readShort();
						GameData.inventory[k][l] = from.readShort();
						GameData.inventory[k][l] = from.readShort();
					}
					GameData.slotFlagCounts[k] = from.readByte();
				}
				GameData.equipCount = from.readShort();
				GameData.resourceCount = from.readShort();
				GameData.stuffCount = from.readShort();
				for (int k = 0; k < GameData.storyFlags.length; ++k) {
					GameData.storyFlags[k] = from.readByte();
				}
				for (int k = 0; k < GameData.achievementFlags.length; ++k) {
					GameData.achievementFlags[k] = from.readByte();
				}
				GameData.mountSlot = from.readInt();
				MapView.minScrollX = from.readInt();
				MapView.maxScrollX = from.readInt();
				MapView.minScrollY = from.readInt();
				MapView.maxScrollY = from.readInt();
				MapView.clampEnabled = from.readBoolean();
				// The loaded scroll bounds are also copied into the saved bounds fields of
				// MapView.
				MapView.savedMinScrollX = MapView.minScrollX;
				MapView.savedMaxScrollX = MapView.maxScrollX;
				MapView.savedMinScrollY = MapView.minScrollY;
				MapView.savedMaxScrollY = MapView.maxScrollY;
				MapView.savedClampEnabled = MapView.clampEnabled;
				byteArrayInputStream.close();
				from.close();
				record.closeRecordStore();
				// Only a complete read reaches this point, so currentSlot names a slot that loaded
				// fully.
				GameData.currentSlot = slot;
				return true;
			}
			record.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("save:").append(
					ex.toString()).toString());
		}
		return false;
	}

	/**
	 * Writes scroll position, then a marker 1 followed by hero 0's camera values, fixed-point
	 * position, health, flags with a length prefix and the four neighbouring tile bytes, or a
	 * marker 0 when no hero exists. A failed serialization leaves array null and the store write
	 * fails inside its own catch.
	 */
	private static void saveHeroData(final int slot) {
		byte[] array = null;
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeInt(GameState.scrollX);
			dataOutputStream.writeInt(GameState.scrollY);
			// The loop runs once, for hero 0 only.
			for (int i = 0; i <= 0; ++i) {
				final Actor actor = GameState.actors[0];
				if (actor != null) {
					dataOutputStream.writeInt(1);
					dataOutputStream.writeInt(actor.cameraLeadX);
					dataOutputStream.writeInt(actor.cameraLead);
					dataOutputStream.writeInt(actor.cameraOffsetY);
					dataOutputStream.writeInt(actor.xFixed);
					dataOutputStream.writeInt(actor.yFixed);
					dataOutputStream.writeInt(actor.health);
					if (actor.flags != null) {
						dataOutputStream.writeInt(actor.flags.length);
						for (int j = 0; j < actor.flags.length; ++j) {
							dataOutputStream.writeBoolean(actor.flags[j]);
						}
					} else {
						dataOutputStream.writeInt(0);
					}
					dataOutputStream.writeByte(actor.ceilingTile);
					dataOutputStream.writeByte(actor.floorTile);
					dataOutputStream.writeByte(actor.wallLeft);
					dataOutputStream.writeByte(actor.wallRight);
				} else {
					dataOutputStream.writeInt(0);
				}
			}
			array = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			dataOutputStream.close();
		} catch (Exception ex) {
		}
		try {
			final RecordStore record = RecordStore.openRecordStore(
					new StringBuffer().append(GameData.actorSaveKey).append(slot)
							.toString(), true);
			if (record.getNumRecords() > 0) {
				record.setRecord(1, array, 0, array.length);
			} else {
				record.addRecord(array, 0, array.length);
			}
			record.closeRecordStore();
		} catch (Exception ex2) {
		}
	}

	/**
	 * Restores the scroll and hero 0's camera, position, health, flags and tile bytes from record
	 * 1 of the hero store. Returns true after a complete read; on an empty store or an exception
	 * it returns false and sets currentSlot to -1.
	 */
	public static boolean loadHeroData(final int slot) {
		try {
			final RecordStore record = RecordStore.openRecordStore(
					new StringBuffer().append(GameData.actorSaveKey).append(slot)
							.toString(), true);
			if (record.getNumRecords() > 0) {
				final byte[] data = record.getRecord(1);
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				final DataInputStream from = new DataInputStream(
						byteArrayInputStream);
				int i = 0;
				GameState.scrollX = from.readInt();
				GameState.scrollY = from.readInt();
				while (i <= 0) {
					final Actor actor = GameState.actors[0];
					// The marker written by saveHeroData: 1 means hero data follows, anything else
					// means the record ends after the scroll values.
					if (from.readInt() == 1) {
						actor.cameraLeadX = from.readInt();
						actor.cameraLead = from.readInt();
						actor.cameraOffsetY = from.readInt();
						actor.xFixed = from.readInt();
						actor.yFixed = from.readInt();
						actor.health = from.readInt();
						final int flagCount = from.readInt();
						// The hero's flags array is replaced only when the saved count is nonzero,
						// so a stored count of 0 keeps the current flags.
						if (flagCount != 0) {
							actor.flags = null;
							actor.flags = new boolean[flagCount];
							for (int j = 0; j < flagCount; ++j) {
								actor.flags[j] = from.readBoolean();
							}
						}
						actor.ceilingTile = from.readByte();
						actor.floorTile = from.readByte();
						actor.wallLeft = from.readByte();
						actor.wallRight = from.readByte();
					}
					++i;
				}
				byteArrayInputStream.close();
				from.close();
				record.closeRecordStore();
				return true;
			}
			record.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("save:").append(
					ex.toString()).toString());
		}
		GameData.currentSlot = -1;
		return false;
	}

	static {
		// Sets array sizes that the other methods depend on: one entry for HP, MP, experience,
		// level and weapon, three rows for reserves, bonuses and equipment slots, and three save
		// slots.
		GameData.slotCounts = new byte[3];
		GameData.timers = new int[6];
		GameData.slotFlags = new short[3][5];
		GameData.slotFlagCounts = new byte[3];
		// 100 shorts per row holds 50 (id, count) pairs per category.
		GameData.inventory = new short[3][100];
		GameData.reviveItemId = 8;
		GameData.foundSlot = -1;
		GameData.heroNames = new String[] { "Хо Джи, " };
		GameData.attackHit = false;
		GameData.musicOn = true;
		GameData.equippedWeapon = new byte[1];
		GameData.weaponSwitchTimer = 0;
		GameData.weaponSwitchDelay = 50;
		GameData.currentHp = new int[1];
		GameData.currentMp = new int[1];
		GameData.experience = new int[1];
		GameData.level = new int[1];
		GameData.hpReserve = new int[3];
		GameData.mpReserve = new int[3];
		GameData.heroBonuses = new int[3][6];
		GameData.equipBonuses = new int[6];
		GameData.mountSlot = 0;
		GameData.weaponNames = new String[] { "Молот", "Цепь", "Меч" };
		GameData.equippedSlots = new int[3][5];
		// 429 shorts at 11 per item gives 39 items; entries not set here stay 0.
		itemTable = new short[429];
		itemTable[0] = 50;
		itemTable[7] = 50;
		itemTable[8] = 20;
		itemTable[11] = 200;
		itemTable[18] = 125;
		itemTable[19] = 20;
		itemTable[22] = 500;
		itemTable[29] = 200;
		itemTable[30] = 20;
		itemTable[33] = 1500;
		itemTable[40] = 500;
		itemTable[41] = 20;
		itemTable[45] = 10;
		itemTable[51] = 70;
		itemTable[52] = 20;
		itemTable[56] = 30;
		itemTable[62] = 135;
		itemTable[63] = 20;
		itemTable[67] = 50;
		itemTable[73] = 215;
		itemTable[74] = 20;
		itemTable[78] = 100;
		itemTable[84] = 600;
		itemTable[85] = 20;
		itemTable[94] = 1;
		itemTable[95] = 1500;
		itemTable[96] = 52;
		itemTable[101] = 1;
		itemTable[107] = 128;
		itemTable[112] = 50;
		itemTable[117] = 255;
		itemTable[118] = 132;
		itemTable[123] = 100;
		itemTable[128] = 300;
		itemTable[129] = 132;
		itemTable[134] = 1;
		itemTable[140] = 256;
		itemTable[145] = 20;
		itemTable[150] = 150;
		itemTable[151] = 260;
		itemTable[156] = 40;
		itemTable[161] = 200;
		itemTable[162] = 260;
		itemTable[167] = 1;
		itemTable[173] = 512;
		itemTable[178] = 30;
		itemTable[183] = 200;
		itemTable[184] = 516;
		itemTable[189] = 60;
		itemTable[194] = 255;
		itemTable[195] = 516;
		itemTable[201] = 10;
		itemTable[205] = 100;
		itemTable[206] = 1028;
		itemTable[212] = 10;
		itemTable[216] = 100;
		itemTable[217] = 2052;
		itemTable[227] = 2000;
		itemTable[228] = 68;
		itemTable[238] = 500;
		itemTable[239] = 68;
		itemTable[249] = 1000;
		itemTable[250] = 68;
		itemTable[260] = 1500;
		itemTable[261] = 68;
		itemTable[271] = 2000;
		itemTable[272] = 68;
		itemTable[282] = 2500;
		itemTable[283] = 68;
		itemTable[288] = 500;
		itemTable[289] = 50;
		itemTable[293] = 300;
		itemTable[294] = 136;
		itemTable[295] = 1;
		itemTable[299] = 100;
		itemTable[300] = 10;
		itemTable[304] = 300;
		itemTable[305] = 264;
		itemTable[306] = 2;
		itemTable[310] = 200;
		itemTable[311] = 20;
		itemTable[315] = 300;
		itemTable[316] = 520;
		itemTable[317] = 3;
		itemTable[322] = 30;
		itemTable[326] = 200;
		itemTable[327] = 1032;
		itemTable[328] = 4;
		itemTable[333] = 70;
		itemTable[337] = 400;
		itemTable[338] = 1032;
		itemTable[339] = 5;
		itemTable[344] = 100;
		itemTable[348] = 700;
		itemTable[349] = 1032;
		itemTable[350] = 6;
		itemTable[352] = 200;
		itemTable[355] = 200;
		itemTable[359] = 1100;
		itemTable[360] = 1032;
		itemTable[361] = 7;
		itemTable[363] = 300;
		itemTable[366] = 500;
		itemTable[370] = 1600;
		itemTable[371] = 1032;
		itemTable[372] = 8;
		itemTable[377] = 20;
		itemTable[381] = 200;
		itemTable[382] = 2056;
		itemTable[383] = 9;
		itemTable[388] = 50;
		itemTable[392] = 400;
		itemTable[393] = 2056;
		itemTable[394] = 10;
		itemTable[399] = 80;
		itemTable[403] = 700;
		itemTable[404] = 2056;
		itemTable[405] = 11;
		itemTable[407] = 100;
		itemTable[410] = 180;
		itemTable[414] = 1100;
		itemTable[415] = 2056;
		itemTable[416] = 12;
		itemTable[418] = 200;
		itemTable[421] = 300;
		itemTable[425] = 1600;
		itemTable[426] = 2056;
		itemTable[427] = 13;
		// 13 recipes, each with one result and two packed ingredients.
		recipeTable = new int[][] { { 26, 9001, 20001 }, { 27, 12001, 20001 },
				{ 28, 15001, 20001 }, { 29, 18001, 21001 },
				{ 30, 29001, 22001 }, { 31, 30001, 23001 },
				{ 32, 31001, 24001 }, { 33, 32001, 25001 },
				{ 34, 19001, 21001 }, { 35, 34001, 22001 },
				{ 36, 35001, 23001 }, { 37, 36001, 24001 },
				{ 38, 37001, 25001 } };
		// 100 story flags and 26 achievement flags, written and read byte for byte in saves.
		GameData.storyFlags = new byte[100];
		GameData.achievementFlags = new byte[26];
		GameData.hasSaveSlot = new boolean[3];
		GameData.saveMonth = new int[3];
		GameData.saveDay = new int[3];
		GameData.saveHour = new int[3];
		GameData.saveMinute = new int[3];
		GameData.saveWorld = new int[3];
		GameData.saveExtra = new int[3];
		GameData.saveLevels = new int[3][1];
		GameData.currentSlot = -1;
	}

}
