/*
 * Runs scripted cutscenes from tables of eight-short rows and prepares scenes for them. startStory
 * refuses ids already in visitedStories, loads a table from a resource or a built-in case and sets
 * storyRow to 0; queueStory and resumePendingStory defer that start. Each runScript call works on
 * one group of rows: column 0 picks the action, the head row's column 6 gives the group size, and
 * column 7 tracks progress, with the group advancing only once every row reaches 99. enterScene
 * stores a start position that restorePlayerFacing applies later, and loadScene's record counts
 * set the offsets that map script actor ids to slots.
 */
package main;

import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.MapRenderer;
import unnamed.TextDialog;

/**
 * All state is static, so there is one running story, one queued story and one pending start
 * position at a time.
 */
public final class StoryScriptRunner
{

    /**
     * Remember flag passed on to startStory when the queued story is resumed; reset to false after
     * that.
     */
    private static boolean pendingRemember = false;
    /**
     * Id of the queued story; read only while hasPendingStory is true, and resetStoryState sets it
     * back to 0.
     */
    private static int pendingStory;
    /**
     * Set by queueStory and cleared by resumePendingStory or resetStoryState; there is a single
     * slot, so a second accepted queueStory call replaces the first.
     */
    private static boolean hasPendingStory;
    /**
     * Ids of stories started with remember set; null until the first such start, then grown by one
     * element per remembered id. Both startStory and queueStory scan it linearly and refuse any id
     * found, and nothing in this class removes entries, including resetStoryState.
     */
    static int visitedStories[];
    public static int updatingSlot = -1;
    /**
     * Column index into the row built by createEmptyRow for opcode 33; that opcode resets it to 0,
     * uses it and then increments it.
     */
    static int commandIndex = 0;
    // x mulai pemain dalam level
    private static int startX = 0;

    // y mulai
    private static int startY = 0;
    // mulai kanan atau kiri
    private static boolean startFlipped = false;
    /**
     * Set by enterScene and consumed once by restorePlayerFacing, which clears it after placing
     * the player; while false, restorePlayerFacing only reloads the event table.
     */
    private static boolean hasStartPosition = false;
    static int maxLevel = 2;
    /**
     * Its starting value 16 equals what loadScene computes from its 17 built-in base records (17 -
     * 1), so it reads the same before and after the first scene load.
     */
    public static int lastBaseSlot = 16;
    public static boolean soundEnabled = false;
    public static boolean criticalKill = false;
    /**
     * Added to script actor ids that are not multiples of ten; it stays 0 until loadScene sets it
     * to the base record count minus one, which is 16 with the current table.
     */
    static short baseOffset = 0;
    /**
     * Number of pool records, 7 with loadScene's table; together with baseOffset it gives 23, so a
     * script id of 11 maps to slot 1 + 23 = 24 and 21 to 25, while 0 and 10 map straight to 0 and
     * 1.
     */
    static short poolSlotCount = 0;

    /**
     * Returns false at once for an id already remembered, whether or not remember is set on this
     * call; because the check runs before the append, an id never appears twice in visitedStories.
     */
    public static boolean startStory(int storyId, boolean remember)
    {
        //antiulang level
        if(visitedStories != null)
        {
            for(int index = 0; index < visitedStories.length; index++)
            {
                if(visitedStories[index] == storyId)
                {
                    return false;
                }
            }

        }
        //ingat
        if(remember)
        {
            // The list is rebuilt one element longer with the new id last, e.g. {3, 7} plus 12
            // gives {3, 7, 12}; the old array is replaced, not extended in place.
            if(visitedStories == null)
            {
                visitedStories = new int[1];
                visitedStories[0] = storyId;
            } else
            {
                int expanded[] = new int[visitedStories.length + 1];
                System.arraycopy(visitedStories, 0, expanded, 0, visitedStories.length);
                expanded[expanded.length - 1] = storyId;
                visitedStories = null;
                visitedStories = expanded;
            }
        }
        // A table loaded from the story resource takes priority; the built-in cases below are used
        // only when that load yields null. Each row holds the opcode, arguments in columns 1 to 5,
        // the group size read from the head row, and a progress marker that starts at 0.
        GameState.storyScript = ImageLoader.loadShortTable("/story_data/s" + storyId + ".bin");
        //script manual buat level
        if(GameState.storyScript == null)
            switch(storyId)
            {
            // Each built-in table is a new array on every call, so column 7 markers start at 0 and
            // target values written back by opcodes 7 and 8 do not carry over into the next run.
            case 1:
                GameState.storyScript = (new short[][] {
                    {30, 10, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 2:
                GameState.storyScript = (new short[][] {
                    {5, 10, 0, 0, 0, 0, 1, 0},
                    {6, 0, 0, 0, 0, 0, 1, 0}
                });
                break;

            // Story 3 and story 107 hold identical rows; a change to one does not reach the other.
            case 3:
                GameState.storyScript = (new short[][] {
                    {6, 11, 0, 1, 0, 0, 2, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {5, 16, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 17, 0, 0, 0, 0, 1, 0},
                    {9, 11, 0, 0, 0, 0, 1, 0},
                    {7, 11, 32, 0, 0, 0, 1, 0},
                    {5, 18, 0, 0, 0, 0, 1, 0},
                    {2, -1, 1, 0, 0, 0, 1, 0}
                });
                break;

            // A single enter-scene row: scene 208, entry x 64, y 336 and side 1, which enterScene
            // turns into a flipped start at x 48.
            case 4:
                GameState.storyScript = (new short[][] {
                    //ENTERSC
                    {2, 208, 64, 336, 1, 0, 1, 0}
                });
                break;

            case 5:
                GameState.storyScript = (new short[][] {
                    {32, 0, 0, 1, 0, 0, 2, 0},
                    {30, 6, 0, 0, 0, 0, 1, 0},
                    {32, 0, -1, 1, 0, 0, 1, 0}
                });
                break;

            case 6:
                GameState.storyScript = (new short[][] {
                    {32, 0, 0, 1, 0, 0, 2, 0},
                    {30, 7, 0, 0, 0, 0, 1, 0},
                    {32, 0, -1, 1, 0, 0, 1, 0}
                });
                break;

            case 7:
                GameState.storyScript = (new short[][] {
                    {30, 4, 0, 0, 0, 0, 1, 0},
                    {31, 9, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 8:
                GameState.storyScript = (new short[][] {
                    {30, 5, 0, 0, 0, 0, 1, 0},
                    {31, 10, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 9:
                GameState.storyScript = (new short[][] {
                    {30, 21, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 10:
                GameState.storyScript = (new short[][] {
                    {30, 20, 0, 0, 0, 0, 1, 0}
                });
                break;

            // Opcode 13 calls playFilm with -4 and, since the counter argument 0 is not negative,
            // also sets GameScreen.counter to 0.
            case 11:
                GameState.storyScript = (new short[][] {
                    {13, -4, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 12:
                GameState.storyScript = (new short[][] {
                    //ENTERSC
                    {2, 609, 320, 336, 1, 0, 1, 0}
                });
                break;

            case 13:
                GameState.storyScript = (new short[][] {
                    //ENTERSC
                    {2, 507, 256, 336, 1, 0, 1, 0}
                });
                break;

            case 14:
                GameState.storyScript = (new short[][] {
                    {30, 26, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 15:
                GameState.storyScript = (new short[][] {
                    {30, 27, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 16:
                GameState.storyScript = (new short[][] {
                    {13, 6, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 17:
                GameState.storyScript = (new short[][] {
                    {13, 7, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 18:
                GameState.storyScript = (new short[][] {
                    {13, 8, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 19:
                GameState.storyScript = (new short[][] {
                    {13, 9, 0, 0, 0, 0, 1, 0}
                });
                break;
            // The head row's opcode -1 has no case in runScript, so it is marked 99 on the first
            // call and prints the error line. The rows {7, 11, 256 ...} with size 2 and {7, 21,
            // 288 ...} run in the same call, moving mapped slots 24 and 25 once loadScene has run;
            // the second row's own size 0 is never read. Likewise {32, 0, 8 ...} with size 3
            // starts three rows together.
            case 101:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {5, 0, 0, 0, 0, 0, 1, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {7, 11, 256, 0, 0, 0, 2, 0},
                    {7, 21, 288, 0, 0, 0, 0, 0},
                    {6, 11, 0, 1, 0, 0, 2, 0},
                    {6, 21, 0, 1, 0, 0, 0, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {5, 1, 0, 0, 0, 0, 1, 0},
                    {7, 21, 432, 0, 0, 0, 1, 0},
                    {6, 11, 0, 1, 0, 0, 2, 0},
                    {6, 21, 0, 1, 0, 0, 0, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 208, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 2, 0},
                    {5, 2, 0, 0, 0, 0, 1, 0},
                    {6, 11, 0, 1, 0, 0, 1, 0},
                    {30, 0, 0, 0, 0, 0, 1, 0},
                    {31, 6, 0, 0, 0, 0, 1, 0},
                    {6, 11, 11, 0, 0, 0, 2, 0},
                    {6, 0, 18, 0, 0, 0, 0, 0},
                    {6, 0, 0, 0, 0, 0, 1, 0},
                    {5, 3, 0, 0, 0, 0, 1, 0},
                    {7, 11, 160, 0, 0, 0, 1, 0},
                    {6, 11, 0, 1, 0, 0, 2, 0},
                    {30, 1, 0, 0, 0, 0, 1, 0},
                    {31, 3, 0, 0, 0, 0, 1, 0},
                    {6, 11, 11, 0, 0, 0, 2, 0},
                    {6, 0, 20, 0, 0, 0, 0, 0},
                    {6, 11, 0, 1, 0, 0, 1, 0},
                    {9, 0, 0, 0, 0, 0, 1, 0},
                    {5, 4, 0, 0, 0, 0, 1, 0},
                    {30, 2, 0, 0, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {32, 0, 2, 1, 0, 0, 2, 0},
                    {6, 0, 0, 0, 1, 0, 0, 0},
                    {9, 11, 1, 0, 0, 0, 1, 0},
                    {6, 11, 3, 1, 0, 0, 1, 0},
                    {6, 11, 0, 3, 0, 0, 2, 0},
                    {6, 0, 0, 1, 0, 0, 0, 0},
                    {5, 5, 0, 0, 0, 0, 1, 0},
                    {30, 3, 0, 0, 0, 0, 1, 0},
                    {31, 8, 0, 0, 0, 0, 1, 0},
                    {32, 0, 8, 0, 0, 0, 3, 0},
                    {32, 11, 0, 0, 0, 0, 0, 0},
                    {6, 0, 10, 0, 1, 0, 0, 0},
                    {32, 11, -1, 0, 0, 0, 1, 0},
                    {30, 22, 0, 0, 0, 0, 1, 0}
                });
                break;
            case 106:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 272, 0, 0, 0, 1, 0},
                    {6, 0, 0, 0, 0, 0, 1, 0},
                    {5, 11, 0, 0, 0, 0, 1, 0},
                    {5, 12, 0, 0, 0, 0, 1, 0},
                    {5, 13, 0, 0, 0, 0, 1, 0},
                    {5, 14, 0, 0, 0, 0, 1, 0},
                    {5, 15, 0, 0, 0, 0, 1, 0},
                    {35, 1, 0, 0, 0, 0, 1, 0},
                    {36, 112, 512, 0, 0, 0, 1, 0}
                });
                break;

            case 102:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 272, 0, 0, 0, 1, 0},
                    {6, 0, 0, 0, 0, 0, 1, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 7, 0, 0, 0, 0, 1, 0},
                    {30, 8, 0, 0, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {34, 41, 0, 0, 0, 0, 1, 0},
                    {6, 11, 0, 0, 0, 0, 3, 0},
                    {6, 21, 0, 0, 0, 0, 1, 0},
                    {6, 31, 0, 0, 0, 0, 1, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {5, 8, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 9, 0, 0, 0, 0, 1, 0},
                    {30, 9, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 107:
                GameState.storyScript = (new short[][] {
                    {6, 11, 0, 1, 0, 0, 2, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {5, 16, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 17, 0, 0, 0, 0, 1, 0},
                    {9, 11, 0, 0, 0, 0, 1, 0},
                    {7, 11, 32, 0, 0, 0, 1, 0},
                    {5, 18, 0, 0, 0, 0, 1, 0},
                    {2, -1, 1, 0, 0, 0, 1, 0}
                });
                break;

            case 201:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {5, 19, 0, 0, 0, 0, 1, 0},
                    {23, 11, 0, 0, 0, 0, 1, 0},
                    {5, 20, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 21, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 207:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 256, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {5, 22, 0, 0, 0, 0, 1, 0},
                    {5, 23, 0, 0, 0, 0, 1, 0},
                    {5, 24, 0, 0, 0, 0, 1, 0},
                    {5, 25, 0, 0, 0, 0, 1, 0},
                    {5, 26, 0, 0, 0, 0, 1, 0},
                    {5, 27, 0, 0, 0, 0, 1, 0},
                    {5, 28, 0, 0, 0, 0, 1, 0},
                    {5, 29, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 208:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {9, 0, 1, 0, 0, 0, 1, 0},
                    {5, 30, 0, 0, 0, 0, 1, 0},
                    {5, 31, 0, 0, 0, 0, 1, 0},
                    {5, 32, 0, 0, 0, 0, 1, 0},
                    {5, 33, 0, 0, 0, 0, 1, 0},
                    {5, 34, 0, 0, 0, 0, 1, 0},
                    {5, 35, 0, 0, 0, 0, 1, 0},
                    {5, 36, 0, 0, 0, 0, 1, 0},
                    {5, 37, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {35, 2, 0, 0, 0, 0, 1, 0},
                    {2, 302, 16, 336, 0, 0, 1, 0}
                });
                break;

            case 301:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 239, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 46, 0, 0, 0, 0, 1, 0},
                    {30, 25, 0, 0, 0, 0, 1, 0},
                    {5, 47, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 302:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 239, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 38, 0, 0, 0, 0, 1, 0},
                    {30, 11, 0, 0, 0, 0, 1, 0},
                    {7, 0, 101, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 39, 0, 0, 0, 0, 1, 0},
                    {30, 12, 0, 0, 0, 0, 1, 0},
                    {30, 13, 0, 0, 0, 0, 1, 0},
                    {7, 0, 304, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 40, 0, 0, 0, 0, 1, 0},
                    {39, 0, 0, 0, 0, 0, 1, 0},
                    {30, 18, 0, 0, 0, 0, 1, 0},
                    {30, 14, 0, 0, 0, 0, 1, 0},
                    {5, 41, 0, 0, 0, 0, 1, 0},
                    {30, 15, 0, 0, 0, 0, 1, 0},
                    {7, 0, 399, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 42, 0, 0, 0, 0, 1, 0},
                    {30, 19, 0, 0, 0, 0, 1, 0},
                    {30, 16, 0, 0, 0, 0, 1, 0},
                    {40, 22, 1, 0, 0, 0, 1, 0},
                    {30, 17, 0, 0, 0, 0, 1, 0},
                    {5, 43, 0, 0, 0, 0, 1, 0},
                    {7, 0, 239, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {31, 5, 0, 0, 0, 0, 1, 0},
                    {5, 44, 0, 0, 0, 0, 1, 0},
                    {35, 3, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 401:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {5, 45, 0, 0, 0, 0, 1, 0}
                });
                break;

            // {2, -1, 2 ...} takes enterScene's negative branch, which reloads resources and
            // selects chapter 2 instead of entering a scene.
            case 404:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {30, 23, 0, 0, 0, 0, 1, 0},
                    {30, 24, 0, 0, 0, 0, 1, 0},
                    {2, -1, 2, 0, 0, 0, 1, 0}
                });
                break;

            case 501:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {5, 50, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 506:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 272, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {5, 51, 0, 0, 0, 0, 1, 0},
                    {23, 21, 0, 0, 0, 0, 1, 0},
                    {5, 52, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 53, 0, 0, 0, 0, 1, 0},
                    {23, 21, 0, 0, 0, 0, 1, 0},
                    {5, 54, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 1, 0},
                    {5, 55, 0, 0, 0, 0, 1, 0},
                    {36, 112, 496, 0, 0, 0, 1, 0}
                });
                break;

            case 507:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 256, 0, 0, 0, 1, 0},
                    {6, 11, 12, 1, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {5, 56, 0, 0, 0, 0, 1, 0},
                    {6, 11, 0, 1, 0, 0, 1, 0},
                    {5, 57, 0, 0, 0, 0, 1, 0},
                    {9, 11, 1, 1, 0, 0, 1, 0},
                    {6, 11, 0, 1, 0, 0, 1, 0},
                    {6, 11, 19, 1, 0, 0, 1, 0},
                    {6, 11, 20, 1, 0, 0, 1, 0},
                    {6, 11, 12, 1, 0, 0, 1, 0},
                    {6, 11, 10, 1, 0, 0, 1, 0},
                    {5, 58, 0, 0, 0, 0, 1, 0},
                    {23, 21, 0, 0, 0, 0, 1, 0},
                    {5, 59, 0, 0, 0, 0, 1, 0},
                    {12, 0, 0, 0, 0, 0, 1, 0},
                    {24, 0, 0, 0, 0, 0, 2, 0},
                    {16, 0, 0, 0, 0, 0, 1, 0}
                });
                break;

            case 608:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {7, 0, 352, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 5, 0},
                    {6, 11, 0, 1, 0, 0, 3, 0},
                    {6, 21, 0, 1, 0, 0, 1, 0},
                    {6, 31, 0, 1, 0, 0, 1, 0},
                    {5, 48, 0, 0, 0, 0, 1, 0},
                    {36, 112, 496, 0, 0, 0, 1, 0}
                });
                break;

            // {32, 0, 0, 0 ...} puts the player under script control with no limit, {6, 0, 33, 1,
            // 0, 0, 2} runs command 33 in the same call that {37, 1} sets weapon 0 to 1, and {32,
            // 0, -1 ...} releases the player. Later {6, 0, 10, 0, 2 ...} is mode 2 command 10,
            // which runCommand remaps through chooseFourthAction.
            case 609:
                GameState.storyScript = (new short[][] {
                    {-1, 0, 0, 0, 0, 0, 1, 0},
                    {6, 0, 0, 1, 0, 0, 1, 0},
                    {5, 49, 0, 0, 0, 0, 1, 0},
                    {32, 0, 0, 0, 0, 0, 1, 0},
                    {6, 0, 33, 1, 0, 0, 2, 0},
                    {37, 1, 0, 0, 0, 0, 1, 0},
                    {32, 0, -1, 0, 0, 0, 1, 0},
                    {6, 0, 0, 0, 0, 0, 1, 0},
                    {32, 0, 7, 0, 0, 0, 3, 0},
                    {32, 11, 0, 0, 0, 0, 0, 0},
                    {6, 0, 10, 0, 2, 0, 0, 0},
                    {32, 11, -1, 0, 0, 0, 1, 0},
                    {35, 4, 0, 0, 0, 0, 1, 0},
                    {2, -1, 4, 0, 0, 0, 1, 0}
                });
                break;

            // Ids with neither a resource nor a case end with a null table, and startStory reports
            // false.
            default:
                GameState.storyScript = null;
                break;
            }
        // storyRow 0 and storyRunning true are what runScript needs before it does anything.
        if(GameState.storyScript == null)
            return false;
        // start cutscene
        GameState.storyRow = 0;
        GameState.storyRunning = true;
        return true;
    }

    /**
     * Starts the queued story, if any, and empties the queue whatever startStory returns; that
     * result is discarded and true is always returned, so a refused or unknown id just leaves the
     * queue.
     */
    public static boolean resumePendingStory()
    {
        if(hasPendingStory)
        {
            startStory(pendingStory, pendingRemember);
            hasPendingStory = false;
            pendingRemember = false;
        }
        return true;
    }

    /**
     * Stops the current story and drops any queued one, but keeps visitedStories and
     * pendingRemember, so remembered ids stay blocked.
     */
    public static void resetStoryState()
    {
        GameState.storyScript = null;
        GameState.storyRow = 0;
        GameState.storyRunning = false;
        hasPendingStory = false;
        pendingStory = 0;
    }
    //bikin queue cerita
    public static boolean queueStory(int storyId, boolean remember)
    {
        // Applies the same visited check as startStory so a remembered id is refused before it is
        // queued; the id is not recorded here, only when it is later started with remember set.
        if(visitedStories != null)
        {
            for(int index = 0; index < visitedStories.length; index++)
            {
                if(visitedStories[index] == storyId)
                {
                    return false;
                }
            }

        }
        // A later accepted call overwrites these three fields, so only the most recent story is
        // kept.
        hasPendingStory = true;
        pendingStory = storyId;
        pendingRemember = remember;
        return true;
    }
    // cutscene gamestate
    public static void runScript()
    {
        // Nothing happens unless startStory has set storyRunning; each call handles only the group
        // at storyRow, so progress needs repeated calls.
        if(!GameState.storyRunning)
            return;
        // aksi tiap sample
        short actionCount = GameState.storyScript[GameState.storyRow][6];
        boolean progressed = true;
        for(int index = GameState.storyRow; index < GameState.storyRow + actionCount; index++)
        {
            // Rows with a non-zero marker were started on an earlier call and are not executed
            // again, though they are still checked below; rows their case leaves at 0, such as
            // opcodes 21 to 24 while the camera is not ready, are issued again on every call.
            if(GameState.storyScript[index][7] == 0)
            switch(GameState.storyScript[index][0])
            {
            // Columns 1 to 4 go to enterScene as scene id, entry x, y and side, and the row is
            // done at once.
            case 2:
                enterScene(GameState.storyScript[index][1], GameState.storyScript[index][2], GameState.storyScript[index][3], GameState.storyScript[index][4]);
                GameState.storyScript[index][7] = 99;
                break;

            case 3:
            {
                // Column 1 indexes the sound name table, a column 2 of 0 means looping, and column
                // 3 is passed to play unchanged.
                String soundName = GameTexts.soundNames[GameState.storyScript[index][1]];
                boolean loop = GameState.storyScript[index][2] == 0;
                short soundParam = GameState.storyScript[index][3];
                GameScreen.music.play(soundName, loop, soundParam);
                GameState.storyScript[index][7] = 99;
                break;
            }

            case 4:
                GameScreen.music.stop();
                GameState.storyScript[index][7] = 99;
                break;
                //SHOWDIO
            case 1:
                // Column 1 picks an ending text and column 2 is stored as nextScreenState;
                // showDialog itself switches screenState to 16.
                showDialog(GameTexts.endingText[GameState.storyScript[index][1]]);
                GameState.nextScreenState = GameState.storyScript[index][2];
                GameState.storyScript[index][7] = 99;
                break;
                //DIALOGPL
            case 5:
                // Columns 1 and 2 are passed straight to startDialog, and the row is finished as
                // soon as the call returns.
                GameScreen.startDialog(GameState.storyScript[index][1], GameState.storyScript[index][2]);
                GameState.storyScript[index][7] = 99;
                break;
            // Ids that are multiples of ten address slot id / 10 directly; others add baseOffset
            // and poolSlotCount, e.g. 21 becomes 2 + 16 + 7 = 25 after loadScene. A column 3 of 0
            // sets runCommand's attack flag, and the marker is left at 1, so the group does not
            // advance while it stays below 99.
            case 6:
            {
                short id;
                if(GameState.storyScript[index][1] % 10 == 0)
                    id = (short)(GameState.storyScript[index][1] / 10);
                else
                    id = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                runCommand(id, GameState.storyScript[index][2], GameState.storyScript[index][3] == 0, GameState.storyScript[index][4], index);
                GameState.storyScript[index][7] = 1;
                break;
            }
                //MOVEAC
            case 7:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // A positive column 3 makes the target relative: actor (column 3 - 1)'s pixel x
                // plus column 4 is written back into column 2, e.g. x 200 and offset -32 give 168.
                // This changes the script table itself.
                if(GameState.storyScript[index][3] > 0)
                {
                    int x = GameState.actors[GameState.storyScript[index][3] - 1].xFixed >> 8;
                    GameState.storyScript[index][2] = (short)(x + GameState.storyScript[index][4]);
                }
                short targetX = GameState.storyScript[index][2];
                // Empty slots and actors with flags[3] cleared are not moved, though the row is
                // still marked 1 below.
                if(GameState.actors[actorId] != null && GameState.actors[actorId].flags[3])
                {
                    GameState.storyRunning = true;
                    GameState.actors[actorId].targetX = targetX;
                    GameState.actors[actorId].scriptSlot = index;
                    // The player walks through startWalking so the walk type matches the current
                    // weapon; other actors take state 1.
                    if(actorId == 0)
                        startWalking();
                    else
                        GameState.actors[actorId].setState(1, true);
                    // xFixed >> 8 drops the eight fraction bits to compare in pixels;
                    // setFacing(false) is used when the target lies to the right, true when to the
                    // left, and facing is left alone when already there.
                    if(GameState.actors[actorId].xFixed >> 8 < targetX)
                        GameState.actors[actorId].setFacing(false);
                    else
                    if(GameState.actors[actorId].xFixed >> 8 > targetX)
                        GameState.actors[actorId].setFacing(true);
                }
                GameState.storyScript[index][7] = 1;
                break;
            }
                //MOVEYAC
            case 8:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // Same target rules as opcode 7 on the y axis; instead of a walk state, runCommand
                // is issued in mode 0 without the attack flag, with command 5 when the target y is
                // greater and 4 when it is smaller.
                if(GameState.storyScript[index][3] > 0)
                {
                    int y = GameState.actors[GameState.storyScript[index][3] - 1].yFixed >> 8;
                    GameState.storyScript[index][2] = (short)(y + GameState.storyScript[index][4]);
                }
                short targetY = GameState.storyScript[index][2];
                if(GameState.actors[actorId] != null && GameState.actors[actorId].flags[3])
                {
                    GameState.storyRunning = true;
                    GameState.actors[actorId].targetY = targetY;
                    GameState.actors[actorId].scriptSlot = index;
                    if(GameState.actors[actorId].yFixed >> 8 < targetY)
                        runCommand(actorId, 5, false, 0, index);
                    else
                    if(GameState.actors[actorId].yFixed >> 8 > targetY)
                        runCommand(actorId, 4, false, 0, index);
                }
                GameState.storyScript[index][7] = 1;
                break;
            }
                //TURNAC
            case 9:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // A column 2 equal to 1 passes false to setFacing and any other value passes true;
                // only present actors with flags[3] set turn.
                boolean flipped = GameState.storyScript[index][2] == 1;
                if(GameState.actors[actorId] != null && GameState.actors[actorId].flags[3])
                    GameState.actors[actorId].setFacing(!flipped);
                GameState.storyScript[index][7] = 99;
                break;
            }
                //SHOWAC
            case 10:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // A column 2 of 1 sets flags[3], which the move, turn, place and runCommand code
                // all require before touching an actor; any other value clears it.
                boolean visible = GameState.storyScript[index][2] == 1;
                if(GameState.actors[actorId] != null)
                    GameState.actors[actorId].flags[3] = visible;
                GameState.storyScript[index][7] = 99;
                break;
            }
                //KILLAC
            case 11:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // Only flags[2] and flags[3] are cleared; the actor keeps its slot in
                // GameState.actors.
                if(GameState.actors[actorId] != null)
                {
                    GameState.actors[actorId].flags[2] = false;
                    GameState.actors[actorId].flags[3] = false;
                }
                GameState.storyScript[index][7] = 99;
                break;
            }
            // Only sets the fade flag; the row is finished without waiting for the fade.
            case 12:
                GameScreen.fadingOut = true;
                GameState.storyScript[index][7] = 99;
                break;
                //level lain
            case 13:
            {
                // A column 2 below 0 leaves GameScreen.counter untouched; 0 or more replaces it
                // after playFilm is called with column 1.
                short state = GameState.storyScript[index][1];
                short counter = GameState.storyScript[index][2];
                cMIDlet.game.playFilm(state);
                if(counter >= 0)
                    GameScreen.counter = counter;
                GameState.storyScript[index][7] = 99;
                break;
            }
            case 14:
                GameState.screenState = GameState.storyScript[index][1];
                GameState.storyScript[index][7] = 99;
                break;
            case 15:
            {
                short id;
                if(GameState.storyScript[index][1] % 10 == 0)
                    id = (short)(GameState.storyScript[index][1] / 10);
                else
                    id = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // A column 5 above 0 copies the fixed-point position of actor (column 5 - 1);
                // otherwise columns 2 and 3 are pixel coordinates shifted left 8 bits, e.g. x 40
                // becomes 10240.
                if(GameState.storyScript[index][5] > 0)
                {
                    int sourceIndex = GameState.storyScript[index][5] - 1;
                    if(GameState.actors[id] != null && GameState.actors[id].flags[3])
                    {
                        GameState.actors[id].xFixed = GameState.actors[sourceIndex].xFixed;
                        GameState.actors[id].yFixed = GameState.actors[sourceIndex].yFixed;
                    }
                } else
                {
                    short x = GameState.storyScript[index][2];
                    short y = GameState.storyScript[index][3];
                    if(GameState.actors[id] != null && GameState.actors[id].flags[3])
                    {
                        GameState.actors[id].xFixed = x << 8;
                        GameState.actors[id].yFixed = y << 8;
                    }
                }
                // A column 4 above 0 also calls scrollToSprite for the actor, updates the scroll
                // and calls moveStep(true) on it once.
                if(GameState.storyScript[index][4] > 0)
                {
                    MapView.scrollToSprite(true, GameState.actors[id]);
                    GameScreen.mapView.updateScroll(false);
                    GameState.actors[id].moveStep(true);
                }
                GameState.storyScript[index][7] = 99;
                break;
            }
            case 16:
                GameState.endingReached = true;
                GameState.storyScript[index][7] = 99;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
                break;
            case 21:
            {
                // A column 3 of 0 requests a smooth scroll to columns 1 and 2. While viewMoved is
                // set the marker stays 0, so the request is repeated on later calls until no
                // movement is reported.
                boolean smooth = GameState.storyScript[index][3] == 0;
                MapView.requestScroll(GameState.storyScript[index][1], GameState.storyScript[index][2], smooth);
                if(!GameState.viewMoved)
                    GameState.storyScript[index][7] = 99;
                break;
            }
            case 22:
                // Repeated on each call in the same way until viewMoved is false.
                MapView.cancelScroll();
                if(!GameState.viewMoved)
                    GameState.storyScript[index][7] = 99;
                break;
                // CAMERAS
            case 23:
            {
                short id;
                if(GameState.storyScript[index][1] % 10 == 0)
                    id = (short)(GameState.storyScript[index][1] / 10);
                else
                    id = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // Uses the same id mapping as opcode 6 and is retried on every call until
                // followActor returns true.
                if(MapView.followActor(id))
                    GameState.storyScript[index][7] = 99;
                break;
            }
                //reset cam
            case 24:
                // Retried on every call until followHero returns true.
                if(MapView.followHero())
                    GameState.storyScript[index][7] = 99;
                break;
            case 25:
                GameScreen.dialog.startBlink();
                GameState.storyScript[index][7] = 99;
                break;
            case 26:
                cMIDlet.game.openTutorial(GameState.storyScript[index][1]);
                GameState.storyScript[index][7] = 99;
                break;

            case 27:
                // Column 1 indexes storyFlags and column 2 is narrowed to a byte, so values
                // outside -128 to 127 wrap.
                GameData.storyFlags[GameState.storyScript[index][1]] = (byte)GameState.storyScript[index][2];
                GameState.storyScript[index][7] = 99;
                break;
            case 28:
                MenuWidget.shakeScreen(GameState.storyScript[index][1], GameState.storyScript[index][2]);
                GameState.storyScript[index][7] = 99;
                break;
            case 29:
                GameScreen.dialog.startFlash();
                GameState.storyScript[index][7] = 99;
                break;
            case 30:
                // Queues a hint text and records this row in waitingRow; the marker is left at 1,
                // so the group holds while it stays below 99.
                GameScreen.queueMessage(GameTexts.getHint(GameState.storyScript[index][1]));
                GameScreen.waitingRow = index;
                GameState.storyScript[index][7] = 1;
                break;
            // set value
            case 31:
            {
                short value;
                // Column 2 goes through the actor id mapping before reaching setStoryKeyPrompts,
                // so 0 stays 0 and 10 becomes 1; as with opcode 30 the row waits at 1 with
                // waitingRow set.
                if(GameState.storyScript[index][2] % 10 == 0)
                    value = (short)(GameState.storyScript[index][2] / 10);
                else
                    value = (short)(GameState.storyScript[index][2] / 10 + baseOffset + poolSlotCount);
                GameScreen.setStoryKeyPrompts(GameState.storyScript[index][1], value);
                GameScreen.waitingRow = index;
                GameState.storyScript[index][7] = 1;
                break;
            }

            case 32:
            {
                short actorId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    actorId = (short)(GameState.storyScript[index][1] / 10);
                else
                    actorId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // A column 3 of 0 marks the actor ready. Column 2 then picks the mode: -1 releases
                // it from script control, clears its slots and limit and forces ready true; 0
                // hands it to the script with no state-change limit and finishes at once; any
                // other value sets that many state changes and leaves the row at 1, e.g. {32, 0,
                // 2, 1 ...} gives the player a limit of 2, not ready.
                GameState.actors[actorId].ready = GameState.storyScript[index][3] == 0;
                if(GameState.storyScript[index][2] == -1)
                {
                    GameState.actors[actorId].actsInCutscene = false;
                    GameState.actors[actorId].scriptSlot = -1;
                    GameState.actors[actorId].linkedSlot = -1;
                    GameState.actors[actorId].stateChangesLeft = -1;
                    GameState.storyScript[index][7] = 99;
                    GameState.actors[actorId].ready = true;
                } else
                if(GameState.storyScript[index][2] == 0)
                {
                    GameState.actors[actorId].actsInCutscene = true;
                    GameState.actors[actorId].stateChangesLeft = -1;
                    GameState.actors[actorId].scriptSlot = index;
                    GameState.actors[actorId].linkedSlot = index;
                    GameState.storyScript[index][7] = 99;
                } else
                {
                    GameState.actors[actorId].actsInCutscene = true;
                    GameState.actors[actorId].stateChangesLeft = GameState.storyScript[index][2];
                    GameState.actors[actorId].scriptSlot = index;
                    GameState.actors[actorId].linkedSlot = index;
                    GameState.storyScript[index][7] = 1;
                }
                break;
            }
            case 33:
            {
                short selectedId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    selectedId = (short)(GameState.storyScript[index][1] / 10);
                else
                    selectedId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // Only a column 2 of 0 acts: the actor leaves script control and gets its command
                // from createEmptyRow, which is always 0 since that fresh row is all zeros; column
                // 3 must be 0 because the table has one row. With any other column 2 value the
                // marker stays 0 and the row repeats next call.
                commandIndex = 0;
                if(GameState.storyScript[index][2] == 0)
                {
                    GameState.actors[selectedId].actsInCutscene = false;
                    runCommand(selectedId, createEmptyRow()[GameState.storyScript[index][3]][commandIndex], true, GameState.storyScript[index][4], index);
                    commandIndex++;
                    GameState.storyScript[index][7] = 1;
                }
                break;
            }

            case 34:
            {
                short sourceId;
                if(GameState.storyScript[index][1] % 10 == 0)
                    sourceId = (short)(GameState.storyScript[index][1] / 10);
                else
                    sourceId = (short)(GameState.storyScript[index][1] / 10 + baseOffset + poolSlotCount);
                // Moves the player onto the source actor's position, puts the source in state 8,
                // stores its ownerSlot in mountSlot and clears the key prompts. flags[0] is read
                // before setFacing(false), so the player type (3 when set, 2 when not) and the
                // sign of cameraLeadX, negative when set, follow its earlier value.
                Actor sourceActor = GameState.actors[sourceId];
                Actor playerActor = GameState.actors[0];
                playerActor.setType(12, playerActor.flags[0] ? 3 : 2);
                boolean flipped = playerActor.flags[0];
                playerActor.setFacing(false);
                if(flipped)
                    playerActor.cameraLeadX = -(Math.abs(playerActor.cameraLeadX));
                else
                    playerActor.cameraLeadX = Math.abs(playerActor.cameraLeadX);
                playerActor.xFixed = sourceActor.xFixed;
                playerActor.yFixed = sourceActor.yFixed;
                sourceActor.setState(8, true);
                GameData.mountSlot = sourceActor.ownerSlot;
                GameScreen.setKeyPrompts(-1, -1);
                // An inactive source is activated once and the view bounds become its pixel x plus
                // or minus arenaHalfWidth, e.g. x 400 and half width 120 give 280 to 520.
                if(!sourceActor.active)
                {
                    sourceActor.active = true;
                    MapView.setBounds((sourceActor.xFixed >> 8) - sourceActor.arenaHalfWidth, (sourceActor.xFixed >> 8) + sourceActor.arenaHalfWidth);
                }
                GameState.storyScript[index][7] = 99;
                break;
            }

            case 35:
                // Column 1 selects the chapterLocked entry set to 0, e.g. {35, 3} at the end of
                // story 302.
                GameScreen.chapterLocked[GameState.storyScript[index][1]] = 0;
                GameState.storyScript[index][7] = 99;
                break;

            case 36:
                // Columns 1 and 2 go straight to setBounds, e.g. {36, 112, 512} passes 112 and
                // 512.
                MapView.setBounds(GameState.storyScript[index][1], GameState.storyScript[index][2]);
                GameState.storyScript[index][7] = 99;
                break;

            case 37:
                // Setting weapon 0 changes which branch the weapon-based helpers take for every
                // later player command.
                GameData.setWeapon(0, (byte)GameState.storyScript[index][1]);
                GameState.storyScript[index][7] = 99;
                break;
            // reset bounds
            case 38:
                MapView.resetBounds();
                GameState.storyScript[index][7] = 99;
                break;
            case 39:
                GameData.upgradeEquip(GameData.getWeapon(0));
                GameState.storyScript[index][7] = 99;
                break;
            case 40:
                GameData.addItem(GameState.storyScript[index][1], GameState.storyScript[index][2]);
                GameState.storyScript[index][7] = 99;
                break;
            default:
                // Unknown opcodes, including the -1 lead rows of the built-in tables, are marked
                // 99 so they never hold a group.
                GameState.storyScript[index][7] = 99;
                System.out.println("Script: err");
                break;
            }
            // Checked for every row in the group, including those skipped above, so a single row
            // below 99 keeps the whole group for the next call.
            if(GameState.storyScript[index][7] < 99)
                progressed = false;
        }

        if(progressed)
        {
            // Only a fully finished group moves storyRow on, by its size; passing the end clears
            // the table and stops the runner, and System.gc asks the VM to reclaim memory.
            GameState.storyRow += actionCount;
            if(GameState.storyRow >= GameState.storyScript.length)
            {
                GameState.storyScript = null;
                GameState.storyRow = 0;
                GameState.storyRunning = false;
                System.gc();
            }
        }
    }

    /**
     * Returns a new one-row table of seven zeros on each call; opcode 33 indexes it, so any row
     * index but 0 or a column past 6 fails.
     */
    public static int[][] createEmptyRow()
    {
        return new int[][] {
            new int[7]
        };
    }

    public static void showDialog(String text)
    {
        // Wraps the text into lines of 360 / charWidth - 1 characters, e.g. 59 for a 6-pixel font,
        // before handing them to TextDialog.
        String[] scriptDialog = TextDialog.splitFixed(text, 360 / FontHolder.charWidth - 1);
        TextDialog.lines = scriptDialog;
        GameState.screenState = 16;
    }

    public static void restorePlayerFacing(int sceneId)
    {
        // The event table is reloaded on every call; the stored start position is applied only
        // once after enterScene has set it.
        GameData.events = GameData.loadEventTable(sceneId);
        if(hasStartPosition)
        {
            Actor actor;
            (actor = GameState.actors[0]).xFixed = startX << 8;
            actor.yFixed = startY << 8;
            // When the facing must change, flags[0] and the signs of dx, ddx and cameraLeadX flip
            // together so motion and camera lead point the new way, then the bounds are refreshed.
            if(actor.flags[0] != startFlipped)
            {
                actor.flags[0] = startFlipped;
                actor.dx = -actor.dx;
                actor.ddx = -actor.ddx;
                actor.cameraLeadX = -actor.cameraLeadX;
                actor.refreshBounds(false);
            }
            // Scrolling targets the actor at followIndex, which need not be slot 0.
            MapView.scrollToSprite(true, GameState.actors[GameState.followIndex]);
            hasStartPosition = false;
        }
    }

    public static void enterScene(int sceneId, int entryId, int y, int side)
    {
        // A negative scene id skips scene entry: event table -1 is loaded, resources are reloaded
        // and entryId becomes the selected chapter, leaving the start position untouched.
        if(sceneId < 0)
        {
            GameData.events = GameData.loadEventTable(-1);
            cMIDlet.game.loadResources();
            GameScreen.selectedChapter = entryId;
            return;
        }
        // entryId is the player's start x in pixels; side 0 starts unflipped 16 pixels to the
        // right and any other side flipped 16 pixels to the left, e.g. x 64 and side 1 give 48.
        // restorePlayerFacing applies this later.
        GameData.events = GameData.loadEventTable(sceneId);
        startX = entryId;
        StoryScriptRunner.startY = y;
        if(side == 0)
        {
            startFlipped = false;
            startX += 16;
        } else
        {
            startFlipped = true;
            startX -= 16;
        }
        hasStartPosition = true;
        // Records the scene, resets subState, sets MapRenderer.released and switches screenState
        // to 2; the scene itself is not loaded here.
        GameState.currentScene = sceneId;
        GameState.subState = 0;
        MapRenderer.released = true;
        GameState.screenState = 2;
    }

    public static void stopAllSound()
    {
        GameScreen.music.stop();
    }

    // run script
    public static void runCommand(int slotIndex, int command, boolean attack, int modeOverride, int commandSlot)
    {
        // Empty slots and actors with flags[3] cleared are skipped entirely, so scriptSlot is only
        // updated for visible actors.
        if(GameState.actors[slotIndex] == null || !GameState.actors[slotIndex].flags[3])
            return;
        // For the player in mode 0, the commands 0/25/29, 1/26/30 and 23/27/31 each name one
        // action and are replaced by the current weapon's variant: weapon 0 gives 25, 26, 27,
        // weapon 1 gives 0, 1, 23 and weapon 2 gives 29, 30, 31. A weapon outside 0 to 2 leaves
        // the type unchanged.
        if(slotIndex == 0)
        {
            if(modeOverride == 0)
                switch(command)
                {
                case 0:
                case 25:
                case 29:
                {
                    Actor actorPtr = GameState.actors[0];
                    switch(GameData.getWeapon(0))
                    {
                    case 0:
                        actorPtr.setType(0, 25);
                        break;

                    case 1:
                        actorPtr.setType(0, 0);
                        break;

                    case 2:
                        actorPtr.setType(0, 29);
                        break;
                    }
                    break;
                }
                case 1:
                case 26:
                case 30:
                    startWalking();
                    break;
                case 23:
                case 27:
                case 31:
                {
                    Actor actorPtr = GameState.actors[0];
                    switch(GameData.getWeapon(0))
                    {
                    case 0:
                        actorPtr.setType(0, 27);
                        break;

                    case 1:
                        actorPtr.setType(0, 23);
                        break;

                    case 2:
                        actorPtr.setType(0, 31);
                        break;
                    }
                    break;
                }
                default:
                    GameState.actors[slotIndex].setType(modeOverride, command);
                    break;
                }
            else
            if(modeOverride == 1)
            {
                switch(command)
                {
                case 0:
                    chooseThirdAction();
                    break;

                case 5:
                    chooseFirstAction();
                    break;

                case 7:
                    chooseSecondAction();
                    break;

                case 10:
                    chooseFourthAction();
                    break;

                 default:
                    GameState.actors[slotIndex].setType(modeOverride, command);
                    break;
                }

            } else
            if(modeOverride == 2)
                switch(command)
                {
                case 0:
                    chooseThirdAction();
                    break;
                case 4:
                    chooseSecondAction();
                    break;
                case 7:
                    chooseFirstAction();
                    break;

                case 10:
                    chooseFourthAction();
                    break;

                default:
                    GameState.actors[slotIndex].setType(modeOverride, command);
                    break;
                }
            else
            if(modeOverride == 3)
                switch(command)
                {
                case 0:
                    chooseThirdAction();
                    break;

                case 2:
                    chooseFirstAction();
                    break;

                case 7:
                    chooseSecondAction();
                    break;

                case 12:
                    chooseFourthAction();
                    break;

                default:
                    GameState.actors[slotIndex].setType(modeOverride, command);
                    break;
                }
            else
                GameState.actors[slotIndex].setType(modeOverride, command);
        } else
        if(modeOverride == 0)
            GameState.actors[slotIndex].setState(command, true);
        // Other actors respond only to mode 0, taking the command as a state. holdLastFrame is
        // only set here, never cleared, and scriptSlot is recorded for every visible actor.
        if(attack)
        {
            GameState.actors[slotIndex].holdLastFrame = true;
        }
        GameState.actors[slotIndex].scriptSlot = commandSlot;
    }

    /**
     * These pairs must stay in step with runCommand's mode tables: (1, 5), (2, 7) and (3, 2) are
     * mode 1 command 5, mode 2 command 7 and mode 3 command 2.
     */
    private static void chooseFirstAction()
    {
        Actor actor = GameState.actors[0];
        switch(GameData.getWeapon(0))
        {
        case 0:
            actor.setType(1, 5);
            break;
        case 1:
            actor.setType(2, 7);
            break;

        case 2:
            actor.setType(3, 2);
            break;
        }
    }

    /**
     * (1, 7), (2, 4) and (3, 7) match the second action's entries for modes 1, 2 and 3 in
     * runCommand.
     */
    private static void chooseSecondAction()
    {
        Actor actor = GameState.actors[0];
        switch(GameData.getWeapon(0))
        {
        case 0:
            actor.setType(1, 7);
            break;
        case 1:
            actor.setType(2, 4);
            break;

        case 2:
            actor.setType(3, 7);
            break;
        }
    }

    /**
     * Command 0 in the mode paired with the weapon; a weapon beyond 2 leaves the player unchanged.
     */
    private static void chooseThirdAction()
    {
        Actor actor = GameState.actors[0];
        switch(GameData.getWeapon(0))
        {
        case 0:
            actor.setType(1, 0);
            break;
        case 1:
            actor.setType(2, 0);
            break;

        case 2:
            actor.setType(3, 0);
            break;
        }
    }

    /**
     * (1, 10), (2, 10) and (3, 12); the weapon 2 case also sets projectilesFrozen, which nothing
     * in this class clears.
     */
    private static void chooseFourthAction()
    {
        Actor actor = GameState.actors[0];
        switch(GameData.getWeapon(0))
        {
        case 0:
            actor.setType(1, 10);
            break;
        case 1:
            actor.setType(2, 10);
            break;

        case 2:
            actor.setType(3, 12);
            GameState.projectilesFrozen = true;
            break;
        }
    }

    /**
     * Used by runCommand and opcode 7, so the player walks with type 26, 1 or 30 for weapons 0, 1
     * and 2.
     */
    private static void startWalking()
    {
        Actor actor = GameState.actors[0];
        switch(GameData.getWeapon(0))
        {
        case 0:
            actor.setType(0, 26);
            break;
        case 1:
            actor.setType(0, 1);
            break;

        case 2:
            actor.setType(0, 30);
            break;
        }
    }

    /**
     * Loads the level's map data, then resets scroll to 0,0 and clears the view bounds so no
     * limits carry over from the last map.
     */
    public static void loadMapData(int levelId)
    {
        MapRenderer.loadMap("/m_date/p" + levelId + ".DAT");
        GameState.scrollX = 0;
        GameState.scrollY = 0;
        MapView.resetBounds();
    }

    /**
     * Builds GameState.actorRecords as 11-short records in this order: the built-in base records,
     * the pool records, the scene resource, SceneScripts' script, the extra scene resource and
     * SceneScripts' extra script. A null source adds nothing.
     */
    public static void loadScene(int sceneId)
    {
        // built-in records, 11 shorts each
        short baseRecords[] = {
            0, 0, 12, 0, 0, 0, 0, 40, 320, 0, 100,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 99,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 98,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            21, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            4, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            6, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101
        };
        short poolRecords[] = {
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101,
            5, 0, 20, 0, 0, 0, 0, 0, 0, 0, 101
        };

        // With 17 base and 7 pool records, baseOffset is 16, poolSlotCount 7 and lastBaseSlot 16,
        // so mapped script id 11 gives 24, the first record after both built-in blocks (24 × 11 =
        // 264 = 187 + 77 shorts).
        baseOffset = (short)(baseRecords.length / 11 - 1);
        poolSlotCount = (short)(poolRecords.length / 11);
        lastBaseSlot = baseRecords.length / 11 - 1;

        // Either resource may come back null; its length then stays 0.
        short sceneRecords[] = ImageLoader.loadShortArray("/s_date/script" + sceneId + ".bin");
        short sceneExtraRecords[] = ImageLoader.loadShortArray("/m_s_date/m_script" + sceneId + ".bin");
        int sceneLength = 0;
        int sceneExtraLength = 0;
        int scriptLength = 0;
        int extraScriptLength = 0;

        int length = 0;
        if(sceneRecords != null)
            sceneLength = sceneRecords.length;
        length = poolRecords.length;
        if(sceneExtraRecords != null)
            sceneExtraLength = sceneExtraRecords.length;


        if(SceneScripts.getScript(sceneId) != null)
            scriptLength = SceneScripts.getScript(sceneId).length;
        if(SceneScripts.getExtraScript(sceneId) != null)
            extraScriptLength = SceneScripts.getExtraScript(sceneId).length;

        // The size is the sum of all six sources; each copy below uses the total of the earlier
        // blocks as its offset, so the order of allocation and copies must match.
        GameState.actorRecords = new short[baseRecords.length + sceneLength + sceneExtraLength + scriptLength + extraScriptLength + length];

        System.arraycopy(baseRecords, 0, GameState.actorRecords, 0, baseRecords.length);
        if(length > 0)
            System.arraycopy(poolRecords, 0, GameState.actorRecords, baseRecords.length, length);
        if(sceneLength > 0)
            System.arraycopy(sceneRecords, 0, GameState.actorRecords, baseRecords.length + length, sceneLength);
        if(scriptLength > 0)
            System.arraycopy(SceneScripts.getScript(sceneId), 0, GameState.actorRecords, baseRecords.length+sceneLength+length, scriptLength);
        if(sceneExtraLength > 0)
            System.arraycopy(sceneExtraRecords, 0, GameState.actorRecords, baseRecords.length + length + scriptLength + sceneLength, sceneExtraLength);
        if(extraScriptLength > 0)
            System.arraycopy(SceneScripts.getExtraScript(sceneId), 0, GameState.actorRecords, baseRecords.length + length + sceneExtraLength + sceneLength + scriptLength, extraScriptLength);
        // initSlots receives the length in shorts, not the record count.
        MapView.initSlots(GameState.actorRecords.length);
    }

}
