/*
 * Runs the whole game as one state machine that advances a frame at a time. gameLoop repaints
 * about every 80 ms. paintScreen works out which keys went down this frame, then dispatches on
 * GameState.screenState to the logo, loading, cutscene, main menu, level loading, gameplay, pause,
 * shop, in-game menu, save slot, world map and exit screens. Each screen keeps its progress in
 * shared counters (subState, state, currentState, filmScene, filmStep, counter, loadStep,
 * loadProgress) and moves one step per call, so loading and animation are spread over many frames.
 * Menus nest dialogs in the decimal digits of state: list n goes to n*10 for a quantity or action
 * choice and n*100 for a confirmation, and dividing by 10 or 100 walks back. Images load lazily on
 * first use, are dropped by releaseImages before a screen switch, and sprite sheets are rebound
 * with bindImage when gameplay resumes.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.MapRenderer;
import unnamed.MenuInput;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

/**
 * Reads and writes the static input, screen, actor and graphics fields inherited from GameState
 * directly throughout. Every layout here assumes a 360 by 360 screen, with 180 as the centre line.
 * Text drawing relies on the shared FontHolder.font, fontHeight and charWidth.
 */
public final class GameScreen extends GameState implements FontHolder {

    public static SaveData sceneState = new SaveData();
    /**
     * One player serves every track. playSoundCue, pauseGame and runLoadStep all go through it,
     * and keyToMask replays its lastTrack and lastLoop when a pause ends, so those two fields must
     * describe whatever was playing last.
     */
    public static MenuInput music = new MenuInput();
    /**
     * Shared map view. runLoadStep uses it to load actors, and each gameplay frame uses it to
     * update the scroll and draw sprites, so it must be loaded before screen 7 first runs.
     */
    public static MapView mapView = new MapView();
    /**
     * Shared list and choice widget for the shop and in-game menus. Its selected index picks the
     * entry of itemIds, or of the inventory category being shown, so every handler calls
     * resetScroll whenever the list behind it changes, to keep the index in range.
     */
    public static MenuWidget dialog = new MenuWidget();
    /**
     * Indexed by actor image number. initAnimations sizes it to 41 during the loading screen, and
     * that must happen before loadActorImages or releaseImages touch it, because both index into
     * it without a null check on the array.
     */
    static Image[] actorImages;
    /**
     * Strip of 11 equal-width glyphs: frames 0 to 9 are the digits passed to
     * TransitionEffects.drawNumber, and frame 10 is drawn on its own as a separator between a
     * current and a maximum value.
     */
    private Image moneyDigitsImage;
    private Image worldMapImage;
    private Image[] tileImages;
    private Image mapMarkerImage;
    private Image portraitImage;
    /**
     * Hit-counter digit images, loaded per level by loadLevelImages and cleared by releaseImages.
     * drawHitCounter draws only entry 0.
     */
    static Image[] digitImages = new Image[3];
    private Image hitFrameImage;
    static Image keyIconImage;
    /**
     * Attack flash frames, loaded during the loading screen and again on every level load, and
     * cleared with the other level images.
     */
    static Image[] attFlashImages = new Image[3];
    private static Image pointImage;
    /**
     * Slot 1 is the menu background and slot 0 a grayscale copy made from it at start-up. Slot 2
     * is the in-game menu backdrop. Slot 3 is the main menu label strip, cut into 18-pixel rows,
     * and slot 4 the arrow drawn beside it. Slots 1 to 4 are reloaded whenever the main menu is
     * entered.
     */
    private static Image[] splashImages = new Image[5];
    private static Image boxImage;
    private static Image flashImageB;
    private static Image flashImageC;
    private static Image dialogBox;
    private static Image actor5Image;
    static Image listIconImage;
    private static Image[] uiImages;
    /**
     * Sub-state of the save slot screen: 0 is slot choice and 1 to 7 are the follow-up dialogs of
     * drawSaveSlots. It is reset to 0 when the logo ends and on every main menu confirm, so that
     * screen always opens on the slot list.
     */
    static int currentState = 0;
    /**
     * True while setKeyPrompts or setStoryKeyPrompts has stored prompts in bubbleTypes;
     * drawBubbles draws nothing while it is false.
     */
    private static boolean bubblesEnabled = false;
    /**
     * While true, updateState takes the key prompt branch every frame, so scripts and gameplay
     * stop until the last prompt in the sequence has been answered.
     */
    static boolean keyPromptOn = false;
    /**
     * Set by resetGame for a new game; other code reads it.
     */
    public static boolean freshStart = true;
    /**
     * When set, runLoadStep skips the loading tip screen and does not start the scene's opening
     * story.
     */
    static boolean quickLoad;
    /**
     * Step counter of runLoadStep. It runs 0 to 5, then jumps to 8 and 9; values 6 and 7 are never
     * set. It is put back to 0 when loading ends and whenever a game is reset.
     */
    private int loadStep;
    private int scrollOffset = 0;
    private static int lastTick = 0;
    private int exchangeMenuIndex;
    private String[] exchangeMenuItems;
    private int recommendedIndex;
    private String[] recommendedGames;
    /**
     * Menu state shared by the shop (screen 14) and the in-game menu (screen 17); each screen
     * gives the values its own meaning. The decimal digits nest dialogs: list 2 goes to 20 for the
     * quantity and to 200 for the yes/no confirm, and a finished message box divides by 100 to
     * land back on 2.
     */
    static int state;
    private int shopMenuIndex;
    /**
     * Trade quantity shown by handleQuantity. It never goes below 1 and is set back to 1 after
     * every purchase, sale, cancel or back, so each trade starts at one unit.
     */
    private short quantity;
    private String[] shopMenuItems;
    /**
     * Item ids behind the list on screen. buildBuyList, buildMaterialList, buildEquipmentList,
     * buildInventoryList or the flag-8 scan in updateMenu rebuild it, and it is set to null
     * whenever a list screen is left.
     */
    private static short[] itemIds;
    /**
     * Checked by every cutscene's skip test next to the back key; while true, only a key press
     * skips a film.
     */
    private static boolean skippable = true;
    /**
     * Cutscene number shown on screen 4. The opening chain uses -4 to 5, and 6 to 9 are single
     * films, each drawn by its own method. The default of 9 is replaced by the logo code and by a
     * new game before any film plays.
     */
    static int filmScene = 9;
    /**
     * Frame counter of the current film step, put back to 0 at every step change; several films
     * use it directly as a position in pixels.
     */
    static int counter = 0;
    /**
     * Step within the current film. Each film's switch reads it, and every hand-off to the next
     * film resets it to 0.
     */
    private static int filmStep = 0;
    /**
     * Parallax offsets for the outdoor films. bgOffsetX moves the far layer at half speed and
     * bgOffsetY the ground at full speed. Each wraps by its layer's image width, and both are
     * zeroed when a film ends.
     */
    private static int bgOffsetX = 0;
    private static int bgOffsetY = 0;
    /**
     * Film image cache of 21 slots indexed by film frame number. It is created on entering screen
     * 4 and set to null when the chain hands over to a level, which is why the skip tests of the
     * last films check it for null.
     */
    private static Image[] filmFrames = null;
    /**
     * Film particles: 20 rows of seven ints holding type (0 means free), x, animation frame, frame
     * tick, x speed, y speed and y.
     */
    private int[][] sprites;
    static int selectedChapter;
    /**
     * One display name per chapter, indexed by scene / 100 - 1 for the level title and by
     * selectedChapter on the world map.
     */
    private static String[] chapterNames = {"\u0413\u043e\u0440\u0430 \u0428\u0430\u043e\u043b\u0438\u043d\u044c",
            "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f ",
            "\u0417\u0430\u043b \u0428\u0430\u043e\u043b\u0438\u043d\u044c", "\u0414\u0443\u0431\u0438\u043d\u044b ",
            "\u0428\u0443\u0430\u0438\u0444\u0443",
            "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f "};
    /**
     * Second title line per chapter, read with the same index as chapterNames; entry 2 is empty,
     * so the third chapter shows only its name.
     */
    private static String[] levelRangeNames = {"\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (1-8)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (8-15)", "",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (15-20)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (20-25)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (25-30)"};
    /**
     * First scene of each chapter. The hundreds digit is the chapter number, so entry 3 is 401,
     * the first scene of chapter 4.
     */
    private int[] levelIds;
    /**
     * Chapter lock flags: 1 means locked and 0 open. The static block opens only chapter 0,
     * resetGame locks 1 to 5 again for a new game, and drawWorldMap opens entry 5 on every frame.
     */
    static byte[] chapterLocked;
    /**
     * Marker positions on the world map as x,y pairs per chapter, read at selectedChapter*2 and
     * selectedChapter*2+1; chapter 2's pair is 146,76.
     */
    private int[] markerPositions;
    /**
     * Top-left corners of the chapter tile overlays as x,y pairs per chapter, laid out like
     * markerPositions.
     */
    private int[] chapterTilePositions;
    /**
     * Flips between 0 and 1 each time the 5-tick period elapses, lifting the world map marker by 3
     * more pixels on every other phase.
     */
    private int blinkTimer;
    static boolean messagePending;
    /**
     * Up to ten queued modal messages. drawMessages shows them one at a time, and queueMessage
     * drops a new message when all ten slots are taken.
     */
    private static String[] messageQueue;
    /**
     * True while a tutorial box opened by openTutorial is up; updateState then draws it in place
     * of the normal frame.
     */
    private boolean menuOpen;
    /**
     * Which half of the tutorial box is highlighted; up or down toggles it.
     */
    private boolean bodySelected;
    private int textPairIndex;
    private int fadeStep;
    /**
     * Whether the equipment picked in state 7 is currently worn. It chooses between the remove and
     * use wordings in states 70 and 700.
     */
    private boolean equippedSelected;
    private int pendingAction;
    private int cursor;
    private Image[] textBoxImages;
    private Image panelImage;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] buttonImages;
    private int pauseMenuIndex;
    /**
     * Animated panel width per menu row. drawMenuItems creates it on first use for the label count
     * it is given, and clearBuffers(0) drops it so a menu with a different count starts fresh.
     */
    private int[] rowWidths;
    static String message;
    private int selectedSlot;
    /**
     * Whether the save slot screen was opened from the main menu. That path offers load or delete
     * and a new game instead of save, and back leads to the main menu.
     */
    private boolean fromMainMenu;
    private int introStep;
    private static String[] commandLabels;
    static boolean gameOverShown;
    /**
     * Percentage shown by drawLoading. It goes up by 10 per frame, and the value reached picks the
     * loading job run in that frame.
     */
    private int loadProgress;
    /**
     * Becomes true when a level starts loading and false in initialize. The info and exit screens
     * use it to go back to the pause menu instead of the main menu.
     */
    private boolean returnToGame;
    /**
     * Info page shown by drawInfoScreens: 2 is settings, 3 help and 4 about; the main menu sets it
     * to its cursor minus one.
     */
    private byte infoScreen;
    private static Image[] bulletImages;
    /**
     * Live projectile rows, laid out as described at addProjectile. It is null when no projectile
     * exists since the level began loading, and addProjectile and removeProjectile replace it with
     * an array one row longer or shorter.
     */
    private static int[][] projectiles;
    public static boolean fadingOut;
    /**
     * Time of the last counted hit; the combo display runs out 2000 ms after it.
     */
    private static long comboStartTime;
    /**
     * Hits in the current combo. drawHitCounter hides the display while it is below 1 and clears
     * it once the 2000 ms window is over.
     */
    private static int comboCount;
    /**
     * Frames since the combo count last rose; drawHitCounter lifts the ones digit while it is
     * below 2.
     */
    private static int digitStep;
    /**
     * countHit adds a hit only while this is false, and sets it once it has.
     */
    static boolean busy;
    /**
     * Frames left to show the chapter title over gameplay; runLoadStep sets it to 30 at the start
     * of each level load.
     */
    private int titleTimer;
    /**
     * Frame counter for the bubble animation; drawBubbles increments it and switches frame every 3
     * ticks.
     */
    private int animTick;
    /**
     * Four key prompt slots filled by setKeyPrompts. Values 1 to 10 pick both the bubble icon and
     * the key that answers it; 0 or a negative value means the slot is empty.
     */
    private static int[] bubbleTypes;
    /**
     * Actor whose position the prompt bubbles follow; 0 is the hero, which gets its own
     * per-direction bubble placement.
     */
    private static int bubbleActorIndex;
    /**
     * Row of the story script that waits for a message or key prompt; its column 7 is set to 99
     * when the player has answered.
     */
    static int waitingRow;
    /**
     * Floating messages, one row per slot: active flag, y and colour. The text sits at the same
     * index in messageTexts.
     */
    private static int[][] messageSlots;
    private static String[] messageTexts;
    /**
     * Slot that addMessage filled last, kept so the next message can be placed below it when the
     * two would overlap.
     */
    private static int lastMessageSlot;
    private boolean minimapOn;
    private String[] mainMenuItems;
    /**
     * Which main menu entries the cursor may stop on; screen 5 rewrites it every frame from
     * buildVariant.
     */
    private boolean[] itemEnabled;
    /**
     * Arrow animation counter of the main menu, cycling 0 to 11; (cursorTick / 3) % 3 moves the
     * arrows 0, 1 or 2 pixels.
     */
    private int cursorTick = 0;
    /**
     * Page of the exit screen: 0 is the quit question and 1 the link page.
     */
    private int exitState;
    private Image cachedImage;
    /**
     * Animation step of the ornaments beside a menu title, cycling 1 to 6; they sit textAnimStep /
     * 2 pixels further out.
     */
    private byte textAnimStep;
    /**
     * Index into GameTexts.dialogueLines chosen by startDialog.
     */
    private static int dialogId;
    /**
     * Line of the open dialog now shown; drawDialog moves it on when the player advances the text.
     */
    private static int dialogLine;
    /**
     * Tens digit picks the layout in drawDialog (0 is the portrait box, 1 a full black screen);
     * ones digit picks the text source in startDialog (0 is the dialogue table).
     */
    private static int dialogMode;
    private static String[] dialogLines;
    /**
     * True once the current line's speaker has a portrait in portraitImage. For a speaker with no
     * portrait it stays false, so the speaker name is parsed again every frame.
     */
    private boolean loaded;
    private boolean portraitReady;
    private Image[] blinkImages;
    /**
     * Direction of the chapter 1 to 3 foreground sway: 0 moves down, 1 moves back up.
     */
    private int swayDirection;
    /**
     * Sway offset in pixels, running between 0 and 20.
     */
    private int swayOffset;
    static final String STR_YES = "Да";
    static final String STR_NO = "Нет";
    static final String STR_PLEASE_WAIT = "Загрузка... ";
    private static final String STR_CONFIRM_BUY = "Купить?";
    static final String STR_CONFIRM_SELL = "Продать?";
    private static final String STR_SHOP_ITEM = "Магазин";
    private static final String STR_MATERIAL_TITLE = "Материалы";
    static int screenValue;
    private static boolean sceneLoaded = false;
    /**
     * Next loading tip to show; it advances on each tip screen and wraps at the tip count.
     */
    private int tipIndex = 0;
    static int screenArg;
    static String statusText;
    private static int title_font;
    private static final String STR_TIPS_LABEL = "Совет:";
    private static final String STR_NO_SELL = "Этот пункт не может быть продан";
    private static final String STR_SUCCESS_SELL = "Продажа успеха, чтобы получить";
    static byte[] recordData;
    private int itemCursor;
    static int waitCounter;


    static {
        String[][] names = {{" \u0413\u043e\u0440\u0430 1", " \u0413\u043e\u0440\u0430 2", " \u0413\u043e\u0440\u0430 3",
                " \u0413\u043e\u0440\u0430 4", " \u0413\u043e\u0440\u0430 5", " \u0413\u043e\u0440\u0430 6"},
                {"\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 1",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 2",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 3",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 4",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 5",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 6",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 7",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 7"},
                {"\u0417\u0430\u043b \u0428\u0430\u043e\u043b\u0438\u043d\u044c",
                "\u0417\u0430\u043b \u0428\u0430\u043e\u043b\u0438\u043d\u044c"},
                {" \u0414\u0443\u0431\u0438\u043d\u044b 1", " \u0414\u0443\u0431\u0438\u043d\u044b 2",
                " \u0414\u0443\u0431\u0438\u043d\u044b 3"},
                {"\u0428\u0443\u0430\u0438\u0444\u0443 1 ", "\u0428\u0443\u0430\u0438\u0444\u0443 2 ",
                "\u0428\u0443\u0430\u0438\u0444\u0443 3 ", "\u0428\u0443\u0430\u0438\u0444\u0443 4 ",
                "\u0428\u0443\u0430\u0438\u0444\u0443 5 ", "\u0428\u0443\u0430\u0438\u0444\u0443 6 "},
                {"\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 7",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 6",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 5",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 4",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 3",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 2",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f 1",
                "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f "}};
        // Chapter lock table: index 0 stays 0, so only the first chapter is open before any save
        // data or new game changes it.
        byte[] buf = new byte[6];
        buf[1] = 1;
        buf[2] = 1;
        buf[3] = 1;
        buf[4] = 1;
        buf[5] = 1;
        chapterLocked = buf;
        messagePending = false;
        messageQueue = new String[10];
        // Pause menu labels; handlePauseMenu rewrites entries 1 and 2 each frame to show the
        // current map and sound settings.
        commandLabels = new String[]{"\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f", "\u041a\u0430\u0440\u0442\u0430",
                "\u0417\u0432\u0443\u043a", "\u041f\u043e\u043c\u043e\u0449\u044c",
                "\u0413\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e"};
        bulletImages = new Image[1];
        projectiles = null;
        fadingOut = false;
        digitStep = 0;
        busy = false;
        bubbleTypes = new int[4];
        bubbleActorIndex = 0;
        waitingRow = 0;
        // Ten floating message slots, each holding an active flag, a y position and a colour.
        messageSlots = new int[10][3];
        messageTexts = new String[10];
    }


    /**
     * Builds the per-instance menu tables and animation state, loads the saved data, then loads
     * the menu track in looping mode.
     */
    public GameScreen() {
        byte[] buf = {1, 2, 3, 5, 5, 6, 7, 8};
        exchangeMenuIndex = 0;
        exchangeMenuItems = (new String[]{"\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430 \u043d\u0430 \u043e\u0431\u043c\u0435\u043d",
                "\u042d\u043b\u0435\u043c\u0435\u043d\u0442\u044b \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f",
                "\u0421\u0443\u0449\u043d\u043e\u0441\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f"});
        recommendedIndex = 0;
        recommendedGames = (new String[]{"\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u044e!",
                "\"\u0428\u0430\u043e\u043b\u0438\u043d\u044c II\"",
                "\"\u0427\u0443\u0432\u0441\u0442\u0432\u043e \u043c\u0435\u0447 \u043c\u0438\u0440 \""});
        quantity = 1;
        shopMenuItems = (new String[]{"\u0421\u0438\u043d\u0442\u0435\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b",
                "\u041d\u041f\u0417 \u043f\u0443\u043d\u043a\u0442\u043e\u0432",
                "\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430",
                "\u0412\u044b\u0445\u043e\u0434"});
        sprites = new int[20][7];
        // Entry i is the first scene of chapter i+1; drawWorldMap copies it into currentScene when
        // a chapter is entered.
        levelIds = (new int[]{101, 201, 301, 401, 501, 601});
        // Six x,y pairs, one per chapter; entries 0 and 4 share 80,180 and 197,180 is the pair for
        // chapter 4.
        markerPositions = (new int[]{80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76});
        // Tile overlay corners for the six chapters; chapter 5 reuses chapter 1's corner 119,76
        // along with tile image 2.
        chapterTilePositions = (new int[]{
                58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76
        });
        menuOpen = false;
        bodySelected = false;
        fadeStep = 0;
        equippedSelected = false;
        pendingAction = 0;
        cursor = 0;
        pauseMenuIndex = 0;
        selectedSlot = 0;
        fromMainMenu = false;
        introStep = 0;
        titleTimer = 0;
        animTick = 0;
        minimapOn = false;
        // Main menu labels. Only the count matters to the code, because the drawn labels come from
        // the splashImages[3] strip.
        mainMenuItems = (new String[]{
                "\u041d\u0430\u0447\u0430\u043b\u043e \u0438\u0433\u0440\u044b",
                "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0438\u0433\u0440\u044b",
                "\u041f\u043e\u043c\u043e\u0449\u044c", "\u041e\u0431 \u0438\u0433\u0440\u0435",
                "\u0411\u043e\u043b\u044c\u0448\u0435 \u0438\u0433\u0440",
                "QQ \u0418\u0433\u0440\u043e\u0432\u043e\u0439 \u0446\u0435\u043d\u0442\u0440",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u044e!",
                "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b"
        });
        // All true here; screen 5 overwrites these flags every frame for the current build
        // variant.
        itemEnabled = (new boolean[]{
                true, true, true, true, true, true, true, true
        });
        cursorTick = 0;
        exitState = 0;
        textAnimStep = 0;
        loaded = false;
        portraitReady = false;
        blinkImages = new Image[3];
        // Loads saved data before the first frame so the main menu can show it.
        SaveData.load();
        music.load("menu", true, 1);
    }


    /**
     * Loads every image that gameplay needs for one level. levelId / 100 picks the chapter's tile,
     * overlay and background files; each UI image loads only if its slot is empty, and
     * loadActorImages then fills in the actor images. It is called after each releaseImages when
     * gameplay resumes.
     */
    private void loadLevelImages(int levelId) {
        // Always a fresh array, so the four HUD frames are loaded again on every call even if they
        // were loaded before.
        uiImages = new Image[4];
        for (int i = 0; i < uiImages.length; i++)
            if (uiImages[i] == null)
                uiImages[i] = ImageLoader.loadImage((new StringBuffer("/UI/ui")).append(i + 1).append(".png").toString());

        for (int i = 0; i < attFlashImages.length; i++)
            if (attFlashImages[i] == null)
                attFlashImages[i] = ImageLoader.loadImage((new StringBuffer("/UI/attflash")).append(i + 1).append(".png").toString());

        // Actor5 holds the prompt bubble frames drawn by drawBubbles.
        if (actor5Image == null)
            actor5Image = ImageLoader.loadImage("/m_s_image/Actor5.png");
        if (digitImages[0] == null)
            digitImages[0] = ImageLoader.loadImage("/UI/hitnum1.png");
        if (digitImages[1] == null)
            digitImages[1] = ImageLoader.loadImage("/UI/hitnum2.png");
        if (digitImages[2] == null)
            digitImages[2] = ImageLoader.loadImage("/UI/hitnum3.png");
        if (hitFrameImage == null)
            hitFrameImage = ImageLoader.loadImage("/UI/hitkuang.png");
        // chapter 6 reuses the tiles of chapter 2
        MapRenderer.loadImages((new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_tile.png").toString(), (new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_0_tile.png").toString(), (new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_bk.png").toString(), false);
        // Three foreground layers that updateState sways across chapters 1 to 3.
        for (int i = 0; i < blinkImages.length; i++)
            if (blinkImages[i] == null)
                blinkImages[i] = ImageLoader.loadImage((new StringBuffer("/UI/suny")).append(i + 1).append(".png").toString());

        // Must run after initAnimations has created actorImages.
        loadActorImages();
    }


    /**
     * Loads the hero's weapon sheet, Actor(weapon+1), plus one extra sheet for weapons 0 and 2,
     * then the sheet named by the first field of every actor record in the scene. Each image loads
     * only if its slot is empty, so records that share an image load it once.
     */
    private static void loadActorImages() {
        if (actorImages[GameData.getWeapon(0) + 1] == null)
            actorImages[GameData.getWeapon(0) + 1] = ImageLoader.loadImage((new StringBuffer("/m_s_image/Actor")).append(GameData.getWeapon(0) + 1).append(".png").toString());
        switch (GameData.getWeapon(0)) {
            case 0:
                if (actorImages[8] == null)
                    actorImages[8] = ImageLoader.loadImage("/m_s_image/Actor8.png");
                break;

            case 2:
                if (actorImages[7] == null)
                    actorImages[7] = ImageLoader.loadImage("/m_s_image/Actor7.png");
                break;
        }
        // Steps by actorRecordSize because actorRecords is a flat array of fixed-size records
        // whose first field is the image number.
        for (int i = 0; i < GameState.actorRecords.length; i += GameState.actorRecordSize) {
            if (actorImages[GameState.actorRecords[i]] == null)
                actorImages[GameState.actorRecords[i]] = ImageLoader.loadImage((new StringBuffer("/m_s_image/Actor")).append(GameState.actorRecords[i]).append(".png").toString());
        }
    }


    /**
     * Drops most gameplay images and asks for garbage collection before a screen switch. With
     * clearSlots false, only each sprite sheet's image is dropped, and later bindImage calls
     * restore it; with true, MapView.clearSlots runs instead, as before a level load or the world
     * map. In both cases the map images are unloaded, so loadLevelImages must run before the map
     * is drawn again.
     */
    private void releaseImages(boolean clearSlots) {
        pointImage = null;
        moneyDigitsImage = null;
        uiImages = null;
        for (int i = 0; i < attFlashImages.length; i++)
            attFlashImages[i] = null;

        for (int i = 0; i < digitImages.length; i++)
            digitImages[i] = null;

        for (int i = 0; i < actorImages.length; i++)
            actorImages[i] = null;

        mapMarkerImage = null;
        for (int i = 0; i < splashImages.length; i++)
            splashImages[i] = null;

        actor5Image = null;
        // The false case keeps the sprite sheets' frame data and drops only their images, which is
        // why callers that return to gameplay rebind every sheet.
        if (!clearSlots) {
            for (int i = 0; i < GameState.spriteSheets.length; i++)
                GameState.spriteSheets[i].image = null;

        } else {
            MapView.clearSlots();
        }
        for (int i = 0; i < bulletImages.length; i++)
            bulletImages[i] = null;

        GameState.particleTemplate.image = null;
        MapRenderer.unloadImages();
        System.gc();
    }


    /**
     * Main thread loop. A frame repaints the canvas through MainCanvas.repaintCanvas, and when the
     * canvas is visible it then spins until at least 80 ms have passed since the frame started, so
     * frames come at most about 12 times a second. Setting screenState to 0 ends the loop, stops
     * all sound and destroys the MIDlet.
     */
    public final void gameLoop() {
        Thread.yield();
        // Logo images are loaded only for the logo state, and a load failure retries the logo
        // loader and leaves the others null; paintScreen checks them for null before drawing.
        if (GameState.screenState == 1) {
            LogoAnimation.loadLogoImages();
            try {
                boxImage = Image.createImage("/box.png");
                flashImageB = Image.createImage("/sp.png");
                flashImageC = Image.createImage("/king86.png");
                splashImages[1] = ImageLoader.loadImage("/UI/splash1.png");
                splashImages[0] = TransitionEffects.toGrayscale(splashImages[1]);
            } catch (Exception ex) {
                LogoAnimation.loadLogoImages();
            }
        }
        do {
            SaveData.reset();
            // Screen state 0 means quit; openWebsite, the exit menu and the main menu's quit
            // entries set it.
            if (GameState.screenState == 0)
                break;
            Thread.yield();
            // While paused, no repaint happens, so the pause screen painted last stays up until
            // keyToMask clears the flag.
            if (!GameState.paused) {
                if (GameState.inputLockFrames > 0)
                    GameState.inputLockFrames--;
                startTime = System.currentTimeMillis();
                MainCanvas.repaintCanvas();
                if (!GameState.hidden) {
                    long timeDiff;
                    // wait until at least 80 ms have passed since the frame started
                    do {
                        Thread.yield();
                    } while (((timeDiff = System.currentTimeMillis() - startTime) < 80L) && (timeDiff > 0L));
                }
            }
        } while (true);
        StoryScriptRunner.stopAllSound();
        cMIDlet.instance.destroyApp(true);
    }


    /**
     * Paints one frame and advances the active screen's logic, since every screen updates inside
     * its draw code. Input edges are worked out first, then the pause and save-data cases return
     * early, then screenState picks the screen. Any exception is printed and the frame is dropped,
     * so one failing frame does not stop the loop.
     */
    public final void paintScreen(Graphics g) {
        // Keys that are down now but were not held in the previous frame; for example held 0x4 and
        // down 0x404 give pressed 0x400. Every isKeyPressed check in this frame reads these edges.
        GameState.keysPressed = ~GameState.keysHeld & GameState.keysDown;
        GameState.keysHeld = GameState.keysDown;
        graphics = g;
        // Starts every frame with the full 360 by 360 clip, because screens leave smaller clips
        // behind.
        TransitionEffects.setClipRect(g, 0, 0, 360, 360);
        try {
            // Pause screen: it draws a message and a rule and nothing else. keyToMask ends the
            // pause on the next key and swallows that key.
            if(paused) {
                TransitionEffects.fillScreen(graphics, 0);
                int lineWidth = FontHolder.font.stringWidth("\u041d\u0430\u0436\u043c\u0438 \u0447\u0442\u043e-\u043d\u0438\u0431\u0443\u0434\u044c!") + 40;
                // Centres the rule: for a 200-pixel text the width is 240 and the rule starts at x
                // 60.
                int lineX = 360 - lineWidth >> 1;
                graphics.setColor(0xffffff);
                graphics.drawLine(lineX, 180, lineX + lineWidth, 180);
                TextDialog.drawShadowText(graphics, "\u0418\u0433\u0440\u0430 \u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430", -1, 180 - FontHolder.fontHeight - 2, 0xffffff, 0xba0012, 20);
                TextDialog.drawShadowText(graphics, "\u041d\u0430\u0436\u043c\u0438 \u0447\u0442\u043e-\u043d\u0438\u0431\u0443\u0434\u044c!", -1, 182, 0xffffff, 0xba0012, 20);
                // Key release handling matches the end of a normal frame so a released key is not
                // seen as held.
                if(keysReleased != 0) {
                    keysDown = 0;
                }
                keysReleased = 0;
                graphics = null;

                return;
            } else if(SaveData.isEnabled()) {
                if(keysReleased != 0) {
                    keysDown = 0;
                }
                keysReleased = 0;
                graphics = null;

                return;
            }
            // Screens are numbered: 1 logo, 2 level load, 4 films, 5 main menu, 6 loading, 7
            // gameplay, 8 music prompt, 9 pause, 11 info, 14 shop, 16 scrolling text, 17 in-game
            // menu, 18 save slots, 19 world map, 20 exchange menu, 21 web link, 22 exit menu, 23
            // return to menu, 86 links menu.
            switch(GameState.screenState) {
                case 1:
                    // Build variant 0 shows three logo images for 20 frames each and goes to the
                    // music prompt; variant 1 asks about music first, runs the logo animation,
                    // then goes straight to the loading screen.
                    switch(buildVariant) {
                        case 0:
                            // subState counts frames: 1 to 19 show the first logo, 20 to 39 the
                            // second and 40 to 59 the third, and frame 60 moves on.
                            if(++subState < 20) {
                                graphics.setColor(0xff9000);
                                graphics.fillRect(0, 0, 360, 360);
                                if(boxImage != null) {
                                    graphics.drawImage(boxImage, 180, 180, 3);
                                }
                            } else if(subState < 40) {
                                graphics.setColor(0xff9000);
                                graphics.fillRect(0, 0, 360, 360);
                                if(flashImageB != null) {
                                    graphics.drawImage(flashImageB, 180, 180, 3);
                                }
                            } else if(subState < 60) {
                                graphics.setColor(0xffffff);
                                graphics.fillRect(0, 0, 360, 360);
                                if(flashImageB != null) {
                                    graphics.drawImage(flashImageC, 180, 180, 3);
                                }
                            } else {
                                // Hands over to the music prompt with the first film preset to 5
                                // and all frame counters cleared.
                                GameState.screenState = 8;
                                filmScene = 5;
                                counter = 0;
                                subState = 0;
                                currentState = 0;
                            }
                            break;

                        case 1:
                            switch(introStep) {
                                case 0:
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 360, 360);

                                    if(LogoAnimation.bboxImage != null) {
                                        graphics.drawImage(LogoAnimation.bboxImage, 180, 180, 3);
                                        TextDialog.drawShadowText(graphics, "\u041c\u0443\u0437\u044b\u043a\u0430 \u0442\u043e\u0440\u043c\u043e\u0437\u0438\u0442 \u0438\u0433\u0440\u0443", -1, 360 - ((FontHolder.fontHeight + 2) * 3), 0xffe45f, 0, 20);
                                        TextDialog.drawShadowText(graphics, "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043c\u0443\u0437\u044b\u043a\u0443?", -1, 360 - ((FontHolder.fontHeight + 2) << 1), 0xffe45f, 0, 20);
                                        TextDialog.drawFooter(graphics, STR_YES, STR_NO);

                                        // 0x8000 is the left soft key (code -6), which answers
                                        // yes, and 0x10000 the right soft key (code -7), which
                                        // answers no; they are read from keysPressed directly.
                                        if((keysPressed & 0x8000) != 0) {
                                            music.play("gjlogo/gj", false, 1);
                                            musicOn = true;
                                            introStep = 1;
                                        } else if((keysPressed & 0x10000) != 0) {
                                            musicOn = false;
                                            introStep = 1;
                                        }
                                    }
                                    break;

                                // LogoAnimation.runLogoAnimation carries the animation from here;
                                // the default branch is entered when introStep ends up beyond 1.
                                case 1:
                                    LogoAnimation.runLogoAnimation();
                                    break;

                                default:
                                    if(++subState < 20) {
                                        graphics.setColor(0xffffff);
                                        graphics.fillRect(0, 0, 360, 360);
                                        if(boxImage != null) {
                                            graphics.drawImage(boxImage, 180, 180, 3);
                                        }
                                    } else if(subState < 40) {
                                        graphics.setColor(0xffffff);
                                        graphics.fillRect(0, 0, 360, 360);
                                        if(flashImageB != null) {
                                            graphics.drawImage(flashImageB, 180, 180, 3);
                                        }
                                    } else {
                                        // Logo images are released before the loading screen
                                        // starts, to free memory.
                                        LogoAnimation.releaseLogoImages();
                                        GameState.screenState = 6;
                                        filmScene = 5;
                                        counter = 0;
                                        subState = 0;
                                        currentState = 0;
                                    }
                                    break;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    // Level loading runs one step per frame; see runLoadStep.
                    runLoadStep();
                    break;

                case 4:
                    // The film cache is created once per film chain; a film that ends in a level
                    // load sets it back to null.
                    if(filmFrames == null) {
                        filmFrames = new Image[21];
                    }

                    // Films draw into a 176 by 73 window at 96,52 on black, with their text 110
                    // pixels lower.
                    TransitionEffects.fillScreen(graphics, 0);

                    // Opening chain: -3 goes to -1, then 0, 1, -2, 2, 3, 4 and 5, and 5 starts the
                    // level load on screen 2. Scene -4 leads into -3, and 6 to 9 are single films
                    // that enter a scene themselves. Every film draws a skip label and jumps to
                    // its successor when the right soft key (0x10000) is pressed.
                    switch(filmScene) {
                        case -4:
                            int dst_y_a = 52;
                            int dst_x_a = 96;

                            if(filmFrames[10] == null) {
                                filmFrames[10] = ImageLoader.loadImage("/film/film10.png");
                            }

                            switch(filmStep) {
                                case 0:
                                    // The picture rises half a pixel per frame while black bars
                                    // above and below the window mask its edges.
                                    TransitionEffects.drawImageAt(graphics, filmFrames[10], dst_x_a, dst_y_a - (counter / 2));

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 240, 52);
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 125, 240, 30);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0411\u044b\u0441\u0442\u0440\u043e, \u0425\u043e \u0414\u0436\u0438 \u0438\u0434\u0435\u0442 \u0432 \u0445\u0440\u0430\u043c, \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u0435\u0433\u043e!", 0xffffff, dst_x_a, dst_y_a + 110, 176, 100);

                                    // counter stops at 54, so the image stops 27 pixels up; the
                                    // scene ends once the text page is done and a 10-tick period
                                    // has passed.
                                    if(counter++ > 54) {
                                        counter = 54;
                                    }

                                    if(TextDialog.isPageDone() && counter == 54) {
                                        if(ImageRenderer.periodElapsed(10)) {
                                            counter = 0;
                                            filmStep = 0;
                                            filmScene = -3;
                                            // Enters the scene at the given coordinates before
                                            // switching the film to -3.
                                            StoryScriptRunner.enterScene(dst_x_a + 6, 48, 720, 0);
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            // 65536 is 0x10000, the right soft key; skipping clears every cached
                            // frame and jumps to the same next film as normal completion.
                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmFrames = null;
                                filmScene = -3;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                                StoryScriptRunner.enterScene(dst_x_a + 6, 48, 720, 0);
                            }
                            break;
                        case -3:
                            int dst_y_x = 52;
                            int dst_x_x = 96;
                            if(filmFrames[0] == null) {
                                filmFrames[0] = ImageLoader.loadImage("/film/film0.png");
                            }

                            // Three steps: fade in, hold for 42 frames, fade out. updateSprites
                            // animates the particles behind the text in each step.
                            switch(filmStep) {
                                case 0:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    updateSprites();
                                    // runFadeScreen returns true once its fade has finished, which
                                    // moves the film to the next step.
                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        filmStep = 1;
                                        counter = 0;
                                    }
                                    break;

                                case 1:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    // The post-increment test passes on the 42nd frame, when
                                    // counter was 41, so the hold lasts 42 frames.
                                    if(counter++ > 40) {
                                        counter = 0;
                                        filmStep = 2;
                                    }

                                    updateSprites();
                                    break;

                                case 2:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        filmStep = 0;
                                        filmScene = -1;
                                        counter = 0;
                                        TextDialog.reset(false);
                                    }

                                    updateSprites();
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = -1;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case -2:
                            int dst_y_c = 52;
                            int dst_x_c = 96;

                            if(filmFrames[9] == null) {
                                filmFrames[9] = ImageLoader.loadImage("/film/film9.png");
                            }

                            switch(filmStep) {
                                case 0:
                                    // The image slides left half a pixel per frame; the bars at x
                                    // 0 and x 272 cover what moves outside the window.
                                    TransitionEffects.drawImageAt(graphics, filmFrames[9], dst_x_c - (counter / 2), dst_y_c);

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 272, 0, 272, 125);
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 125);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041a\u0440\u0443\u0433\u043e\u043c \u043e\u0434\u043d\u0438 \u043f\u043e\u0436\u0430\u0440\u044b \u0438 \u0440\u0430\u0437\u0440\u0443\u0448\u0435\u043d\u0438\u044f... \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u043d\u0430\u043f\u0430\u043b \u043d\u0430 \u0425\u043e \u0414\u0436\u0438..", 0xffffff, dst_x_c, dst_y_c + 110, 176, 100);

                                    // counter stops at 58, so the image ends 29 pixels left; text
                                    // completion plus a 10-tick period then moves on.
                                    if(counter++ > 58) {
                                        counter = 58;
                                    }

                                    if(TextDialog.isPageDone() && counter == 58) {
                                        if(ImageRenderer.periodElapsed(10)) {
                                            counter = 0;
                                            filmStep = 0;
                                            filmScene = 2;
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 2;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case -1:
                            int dst_x = 96, dst_y = 52;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
                            }
                            if(filmFrames[5] == null) {
                                filmFrames[5] = ImageLoader.loadImage("/film/film5.png");
                            }
                            if(filmFrames[7] == null) {
                                filmFrames[7] = ImageLoader.loadImage("/film/film7.png");
                            }

                            // film8 is the backdrop that scenes -1, 0, 3 and 4 draw first.
                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x, dst_y);

                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], 185, 55, 88, 70, 80, 3);

                            switch(filmStep) {
                                case 0:
                                    // Fades in over the static backdrop before the walking figure
                                    // appears.
                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        filmStep = 1;
                                    }
                                    break;

                                case 1:
                                    // The figure moves 9 pixels every 3 frames from dst_x - 54.
                                    // counter stops at 21, giving 21 / 3 * 9 = 63 and x = 96 + 63
                                    // - 54 = 105, which is the dst_x + 9 where steps 2 and 3 draw
                                    // it.
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + (counter / 3 * 9) - 54, dst_y + 30);

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 125);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u0426\u0430\u043e, \u043c\u044b \u043e\u043a\u0440\u0443\u0436\u0438\u043b\u0438 \u0435\u0433\u043e \u0434\u043e\u043c, \u0433\u043e\u0442\u043e\u0432\u044b \u043a \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u044e!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    if(counter++ > 21) {
                                        counter = 21;
                                    }

                                    if(TextDialog.isPageDone() && counter == 21) {
                                        if(ImageRenderer.periodElapsed(16)) {
                                            counter = 0;
                                            filmStep = 2;
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + 9, dst_y + 29);

                                    // (counter / 6) % 2 blinks the detail on for 6 frames and off
                                    // for 6.
                                    if((counter / 6) % 2 == 1) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x + 132, dst_y + 40, 13, 7, 157, 104);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0421\u0435\u0433\u043e\u0434\u043d\u044f \u044f \u0437\u0430\u0445\u0432\u0430\u0447\u0443 \u0425\u043e \u0414\u0436\u0438!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    if(TextDialog.isPageDone() && ImageRenderer.periodElapsed(16)) {
                                        TextDialog.reset(false);
                                        counter = 0;
                                        filmStep = 3;
                                    }

                                    ++counter;
                                    break;

                                case 3:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + 9, dst_y + 29);

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0415\u0441\u0442\u044c!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    ++counter;
                                    // This last line stays up for at least 21 frames and a 16-tick
                                    // period before the chain moves to scene 0 at step 4.
                                    if(TextDialog.isPageDone() && counter > 20 && ImageRenderer.periodElapsed(16)) {
                                        TextDialog.reset(false);
                                        counter = 0;
                                        filmStep = 4;
                                        filmScene = 0;
                                    }
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 0xffffff, -1, 40);

                            // The skip goes to scene 0 at step 4, because scene 0 starts at its
                            // step 4.
                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 0;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 4;
                            }
                            break;

                        case 0:
                            int dst_y_d = 52;
                            int dst_x_d = 96;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
                            }
                            if(filmFrames[1] == null) {
                                filmFrames[1] = ImageLoader.loadImage("/film/film1.png");
                            }

                            // Scene 0 starts at step 4: the cases are 4 and 5 and no others, so
                            // another filmStep draws only the backdrop.
                            switch(filmStep) {
                                case 4:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_d, dst_y_d);

                                    // counter / 2 picks one of five burst frames, holding each for
                                    // two frames; from counter 16 on the default case draws
                                    // nothing.
                                    switch(counter / 2) {
                                        case 0:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 140, dst_y_d + 26, 38, 50, 0, 0);
                                            break;
                                        case 1:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 120, dst_y_d + 20, 58, 55, 0, 0);
                                            break;
                                        case 2:
                                        case 4:
                                        case 5:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 103, dst_y_d + 14, 74, 61, 0, 0);
                                            break;
                                        case 3:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 95, dst_y_d + 11, 82, 64, 0, 0);
                                            break;
                                        case 6:
                                        case 7:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 99, dst_y_d + 13, 78, 62, 0, 0);
                                            break;
                                        default:
                                            break;
                                    }

                                    // The burst lasts 16 frames (counter 0 to 15) before step 5.
                                    if(counter++ > 14) {
                                        counter = 0;
                                        filmStep = 5;
                                    }
                                    break;

                                case 5:
                                    // (counter / 2) % 2 flips between the wide frame and the burst
                                    // every two frames, for 58 frames in all.
                                    if((counter / 2) % 2 == 0) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d, dst_y_d, 176, 73, 0, 72);
                                    } else {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 99, dst_y_d + 13, 78, 62, 0, 0);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 135, dst_y_d + 13, 48, 22, 88, 2);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0411\u0430\u0431\u0430\u0445!", 0xffffff, dst_x_d + 10, dst_y_d + 110, 176, 100);

                                    if(counter++ > 56) {
                                        counter = 0;
                                        filmStep = 0;
                                        filmScene = 1;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 1;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 1:
                            int dst_y_b = 52;
                            int dst_x_b = 96;
                            if(filmFrames[2] == null) {
                                filmFrames[2] = ImageLoader.loadImage("/film/film2.png");
                            }

                            // Both halves of the backdrop come from one image: the left 88 columns
                            // are drawn normally and the right 88 through drawClippedImageDirect.
                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b, 88, 73, 0, 0);
                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b, 88, 73, 88, 0);

                            switch(filmStep) {
                                case 0:
                                    // Shakes the lower strip: counter / 2 of 1, 5, 9 or 13 shifts
                                    // it right 2 pixels, 3, 7, 11 or 15 shifts it left 2, and even
                                    // values draw it centred; values above 10 that are even draw
                                    // nothing.
                                    switch(counter / 2) {
                                        case 1:
                                        case 5:
                                        case 9:
                                        case 13:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b + 2, dst_y_b + 38, 173, 35, 0, 73);
                                            break;
                                        case 3:
                                        case 7:
                                        case 11:
                                        case 15:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b - 2, dst_y_b + 38, 173, 35, 0, 73);
                                            break;
                                        case 0:
                                        case 2:
                                        case 4:
                                        case 6:
                                        case 8:
                                        case 10:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 40, 173, 33, 0, 73);
                                            break;
                                    }

                                    TextDialog.drawPaged(graphics, "\u041e\u0445\u0440\u0430\u043d\u0430: \u0430\u0430\u0430\u0430\u0430\u0430..", 0xffffff, dst_x_b + 10, dst_y_b + 110, 176, 100);

                                    // Shaking lasts 30 frames (counter 0 to 29).
                                    if(counter++ > 28) {
                                        counter = 0;
                                        filmStep = 1;
                                    }
                                    break;

                                case 1:
                                    // Sinks the strip one pixel a frame while clipping one row off
                                    // its height; at counter 10 it is drawn at y + 50 with 23
                                    // rows.
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 40 + counter, 173, 33 - counter, 0, 73);

                                    TextDialog.drawPaged(graphics, "\u041e\u0445\u0440\u0430\u043d\u0430: \u0430\u0430\u0430\u0430\u0430\u0430..", 0xffffff, dst_x_b + 10, dst_y_b + 110, 176, 100);

                                    // Ends after 34 frames, when the strip has no rows left.
                                    if(counter++ > 32) {
                                        counter = 0;
                                        filmStep = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
                                    // counter / 8 gives three 8-frame poses; from 24 on the
                                    // default draws nothing, which covers the last frame of this
                                    // 18-frame step.
                                    switch(counter / 8) {
                                        case 0:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 57, 85, 16, 88, 43);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 57, 85, 16, 0, 43);
                                            break;
                                        case 1:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 46, 85, 27, 88, 43);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 46, 85, 27, 0, 43);

                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 54, 85, 19, 88, 17);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 54, 85, 19, 0, 17);
                                            break;
                                        case 2:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 43, 85, 30, 88, 43);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 43, 85, 30, 0, 43);

                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 47, 85, 26, 88, 108);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 47, 85, 26, 0, 108);
                                            break;
                                    }

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u0426\u0430\u043e \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u043b \u0425\u043e \u0414\u0436\u0438!", 0xffffff, dst_x_b + 10, dst_y_b + 110, 176, 100);

                                    if(counter++ > 16) {
                                        counter = 0;
                                        filmStep = 3;
                                    }
                                    break;

                                case 3:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b + 5, dst_y_b + 43, 85, 30, 88, 43);
                                    TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 43, 85, 30, 0, 43);

                                    // (counter / 8) % 4 cycles four 8-frame poses, with poses 1
                                    // and 3 alike, for 62 frames in all.
                                    switch((counter / 8) % 4) {
                                        case 0:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 47, 85, 26, 0, 108);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 47, 85, 26, 88, 108);
                                            break;
                                        case 2:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 47, 85, 26, 88, 17);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 47, 85, 26, 0, 17);
                                            break;
                                        case 1:
                                        case 3:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 47, 85, 26, 88, 108);
                                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 47, 85, 26, 0, 108);
                                            break;
                                    }

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u0426\u0430\u043e \u0437\u0430\u0445\u0432\u0430\u0442\u0438\u043b \u0425\u043e \u0414\u0436\u0438!", 0xffffff, dst_x_b + 10, dst_y_b + 110, 176, 100);

                                    if(counter++ > 60) {
                                        counter = 0;
                                        filmStep = 0;
                                        filmScene = -2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = -2;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 2:
                            int dst_x_e = 96;
                            int dst_y_e = 52;

                            if(filmFrames[3] == null) {
                                filmFrames[3] = ImageLoader.loadImage("/film/film3.png");
                            }

                            // Clips to the 176 by 80 window so the wide pan image is cut at the
                            // window edges.
                            TransitionEffects.setClipRect(graphics, dst_x_e, dst_y_e, 176, 80);

                            switch(filmStep) {
                                case 0:
                                    // Starts 73 pixels left and pans right half a pixel per frame
                                    // in step 1; after 145 frames it is 72 pixels on, and step 2
                                    // snaps it to dst_x.
                                    graphics.drawImage(filmFrames[3], dst_x_e - 73, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        filmStep = 1;
                                    }
                                    break;

                                case 1:
                                    graphics.drawImage(filmFrames[3], dst_x_e + (counter / 2) - 73, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(counter++ > 143) {
                                        counter = 0;
                                        filmStep = 2;
                                    }
                                    break;

                                case 2:
                                    graphics.drawImage(filmFrames[3], dst_x_e, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        filmStep = 0;
                                        filmScene = 3;
                                        TextDialog.reset(false);
                                        counter = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 3;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 3:
                            int dst_x_f = 96;
                            int dst_y_f = 52;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
                            }
                            if(filmFrames[4] == null) {
                                filmFrames[4] = ImageLoader.loadImage("/film/film4.png");
                            }

                            // The backdrop sits 3 pixels higher in this scene than in the others.
                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_f, dst_y_f - 3);

                            switch(filmStep) {
                                case 0:
                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!\n\u042f \u043d\u0435 \u0445\u043e\u0447\u0443 \u0443\u043c\u0438\u0440\u0430\u0442\u044c,\n\u043d\u0435 \u0445\u043e\u0447\u0443 \u0443\u043c\u0438\u0440\u0430\u0442\u044c...\n\u043d\u0435 \u0445\u043e\u0447\u0443...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);

                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 60, dst_y_f + 9, 60, 68, 60, 0);

                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        filmStep = 1;
                                    }
                                    break;

                                case 1:
                                    // counter splits this step: below 81 the first line plays
                                    // while the figure drifts right a pixel every 3 frames; at
                                    // exactly 81 the text is reset; 82 to 132 show the second line
                                    // with two figures moving.
                                    if(counter < 81) {
                                        TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 60 + (counter / 3), dst_y_f + 9, 60, 68, 60, 0);
                                    } else if(counter == 81) {
                                        TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        TextDialog.reset(false);
                                    } else if(counter <= 132) {
                                        TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0425\u0430-\u0445\u0430-\u0445\u0430! \u0422\u0435\u0431\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u043d\u0435 \u043f\u043e\u0432\u0435\u0437\u043b\u043e!", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        // The left figure moves 4 pixels every 3 frames: at
                                        // counter 90, (90 - 81) / 3 = 3 and 2 * 2 * 3 = 12, so it
                                        // is drawn at 96 - 60 + 12 = 48.
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], (dst_x_f - 60) + (2 * (2 * ((counter - 81) / 3))), dst_y_f + 4, 60, 73, 0, 0);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 87 + ((counter - 81) / 4), dst_y_f + 9, 60, 68, 60, 0);
                                        // Masks everything left of the film window so the figure
                                        // entering from the left stays hidden outside it.
                                        TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 129);
                                    }
                                    // The test passes when counter was 132, so the step lasts 133
                                    // frames.
                                    if(counter++ >= 132) {
                                        counter = 0;
                                        filmStep = 2;
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 99, dst_y_f + 9, 60, 68, 60, 0);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 8, dst_y_f + 4, 60, 73, 0, 0);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0425\u0430-\u0445\u0430-\u0445\u0430! \u0422\u0435\u0431\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u043d\u0435 \u043f\u043e\u0432\u0435\u0437\u043b\u043e!", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);

                                    // Holds 50 frames before the fade-out starts; counter keeps
                                    // rising while the fade runs.
                                    if(counter++ >= 50) {
                                        if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                            filmStep = 0;
                                            filmScene = 4;
                                            counter = 0;
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 4;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 4:
                            int dst_y_g = 52;
                            int dst_x_g = 96;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
                            }
                            if(filmFrames[5] == null) {
                                filmFrames[5] = ImageLoader.loadImage("/film/film5.png");
                            }

                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_g, dst_y_g);

                            // RectFill
                            if(filmStep >= 6) {
                                // From step 6 on the window is blanked every frame, so the last
                                // images fade in over black.
                                TransitionEffects.fillColorRect(graphics, 0, 96, 52, 176, 73);
                            }

                            // Steps 0 to 8 run in order. 5 to 7 use runFadeBox on the film window
                            // only: out, in over the new image, then out again. Step 8 flashes
                            // white for 4 frames and moves on to scene 5.
                            switch(filmStep) {
                                case 0:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 109, dst_y_g, 68, 73, 0, 0);
                                    if((counter / 6) % 2 == 1) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 127, dst_y_g + 51, 12, 12, 68, 51);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u0426\u0430\u043e, \u0434\u043e\u0432\u043e\u043b\u044c\u043d\u043e! \u0422\u044b \u043f\u0440\u0435\u0434\u0430\u043b \u043c\u0435\u043d\u044f!", 0xffffff, dst_x_g + 10, dst_y_g + 110, 176, 100);

                                    if(counter++ >= 66) {
                                        counter = 0;
                                        filmStep = 1;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 1:
                                    // The figure slides right one pixel a frame; the bar at x 272
                                    // hides it as it leaves the window.
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 109 + counter, dst_y_g, 68, 73, 0, 0);

                                    TransitionEffects.fillColorRect(graphics, 0, 272, 0, 176, 132);

                                    if(counter++ >= 68) {
                                        counter = 0;
                                        filmStep = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
                                    // The second figure walks in from 88 pixels left at half a
                                    // pixel per frame; its blink uses the same 6-frame toggle as
                                    // step 0.
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g - 88 + (counter / 2), dst_y_g, 88, 73, 80, 0);
                                    if((counter / 6) % 2 == 1) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[5], (dst_x_g - 88) + (counter / 2) + 43, dst_y_g + 40, 13, 7, 157, 104);
                                    }

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 132);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0422\u044b \u043d\u0435 \u0441\u0447\u0438\u0442\u0430\u043b\u0441\u044f \u0441\u043e \u043c\u043d\u043e\u0439! \u041d\u0438\u043a\u043e\u0433\u0434\u0430 \u043d\u0435 \u0441\u043b\u0443\u0448\u0430\u043b! \u0410 \u0442\u0435\u043f\u0435\u0440\u044c \u044f \u0437\u0430\u0445\u0432\u0430\u0447\u0443 \u0433\u043e\u0440\u043e\u0434!", 0xffffff, dst_x_g + 10, dst_y_g + 110, 176, 150);

                                    if(counter++ >= 176) {
                                        counter = 0;
                                        filmStep = 3;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 3:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g, dst_y_g, 88, 73, 80, 0);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 43, dst_y_g + 40, 13, 7, 157, 104);

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 132);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0412\u043f\u0440\u043e\u0447\u0435\u043c, \u0442\u044b \u044d\u0442\u043e \u043d\u0435 \u0443\u0432\u0438\u0434\u0438\u0448\u044c!", 0xffffff, dst_x_g + 10, dst_y_g + 110, 176, 100);

                                    if(counter++ >= 40) {
                                        counter = 0;
                                        filmStep = 4;
                                    }
                                    break;

                                case 4:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g, dst_y_g, 88, 73, 80, 0);

                                    // The rising figure moves up through six heights, 3 frames
                                    // each; pose 6 adds the second image, and larger values draw
                                    // nothing.
                                    switch(counter / 3) {
                                        case 0:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 67, 53, 34, 0, 73);
                                            break;

                                        case 1:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 57, 53, 34, 0, 73);
                                            break;

                                        case 2:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 47, 53, 34, 0, 73);
                                            break;

                                        case 3:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 43, 53, 34, 0, 73);
                                            break;

                                        case 4:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 40, 53, 34, 0, 73);
                                            break;

                                        case 5:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 39, 53, 34, 0, 73);
                                            break;

                                        case 6:
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 39, 53, 34, 0, 73);
                                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 96, dst_y_g + 17, 79, 56, 53, 73);
                                            break;

                                        default:
                                            break;
                                    }

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 96, 125, 176, 70);

                                    if(counter++ >= 21) {
                                        counter = 0;
                                        filmStep = 5;
                                    }
                                    break;

                                case 5:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g, dst_y_g, 88, 73, 80, 0);

                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 39, 53, 34, 0, 73);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 96, dst_y_g + 17, 79, 56, 53, 73);

                                    // runFadeBox limits the fade to the 176 by 73 window, so the
                                    // text area is left alone.
                                    if(TransitionEffects.runFadeBox(graphics, true, 2, 1, 96, 52, 176, 73)) {
                                        filmStep = 6;
                                        counter = 0;
                                    }
                                    break;

                                case 6:
                                    TransitionEffects.fillColorRect(graphics, 0, 96, 52, 176, 73);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], 98, 55, 174, 65, 0, 135);

                                    if(TransitionEffects.runFadeBox(graphics, true, 0, 1, 96, 52, 176, 73)) {
                                        filmStep = 7;
                                        counter = 0;
                                    }
                                    break;

                                case 7:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], 98, 55, 174, 65, 0, 135);

                                    if(TransitionEffects.runFadeBox(graphics, true, 2, 1, 96, 52, 176, 73)) {
                                        filmStep = 8;
                                        counter = 0;
                                    }
                                    break;

                                case 8:
                                    TransitionEffects.fillColorRect(graphics, 0xffffff, dst_x_g, dst_y_g, 176, 73);

                                    // Four white frames, counter 0 to 3, before scene 5.
                                    if(counter++ >= 3) {
                                        filmStep = 0;
                                        counter = 0;
                                        filmScene = 5;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(isKeyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmScene = 5;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 5:
                            int dst_x_a4 = 96;
                            int dst_y_a4 = 52;

                            if(filmFrames[6] == null) {
                                filmFrames[6] = ImageLoader.loadImage("/film/film6.png");
                            }

                            // Scene 5 draws over a white window instead of the black screen.
                            TransitionEffects.fillColorRect(graphics, 0xffffff, dst_x_a4, dst_y_a4, 176, 73);

                            switch(filmStep) {
                                case 0:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    // The picture is drawn 22 pixels up and, in step 1, slides
                                    // down one pixel every 6 frames; by counter 90 it has moved 15
                                    // pixels, to the dst_y - 7 that steps 2 and 3 use.
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 22, 0);

                                    if(TransitionEffects.runFadeBox(graphics, true, 0, 1, dst_x_a4, dst_y_a4, 176, 73)) {
                                        filmStep = 1;
                                    }
                                    break;

                                case 1:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 22 + (counter / 6), 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u0425\u043e \u0414\u0436\u0438, \u0412\u044b \u0431\u044b\u043b\u0438 \u0443\u0431\u0438\u0442\u044b, \u0445\u043e\u0442\u0438\u0442\u0435 \u043b\u0438 \u043d\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0436\u0438\u0437\u043d\u044c? \u0412\u0441\u0442\u0440\u0435\u0442\u0438\u043c\u0441\u044f \u0443 \u0428\u0430\u043e\u043b\u0438\u043d\u044f.", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 320);

                                    if(counter++ >= 90) {
                                        counter = 0;
                                        filmStep = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 7, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u041a\u0442\u043e \u0432\u044b \u0442\u0430\u043a\u043e\u0439?", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 100);

                                    if(counter++ >= 60) {
                                        filmStep = 3;
                                        counter = 0;
                                    }
                                    break;

                                case 3:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 7, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u041a\u0442\u043e \u0432\u044b \u0442\u0430\u043a\u043e\u0439?", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 100);

                                    // The last fade hands over to the level load: it clears the
                                    // film cache, presets the next chain to -3 and sets screen 2.
                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        for(int i = 0; i < filmFrames.length; ++i) {
                                            filmFrames[i] = null;
                                        }
                                        filmStep = 0;
                                        filmScene = -3;
                                        counter = 0;
                                        filmFrames = null;
                                        TextDialog.reset(false);
                                        screenState = 2;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            // The null check matters because the fade in step 3 may already have
                            // freed filmFrames in this same frame.
                            if(filmFrames != null && (isKeyPressed(65536) || !skippable)) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                GameState.screenState = 2;
                                filmFrames = null;
                                filmScene = -3;
                                TextDialog.reset(false);
                                counter = 0;
                                filmStep = 0;
                            }
                            break;

                        case 6:
                            drawIntroFilm(96, 52);
                            break;

                        case 7:
                            drawOutroFilm(96, 52);
                            break;

                        case 8:
                            drawCutscene(96, 52);
                            break;

                        case 9:
                            drawPrologue(96, 52);
                            break;

                        default:
                            break;
                    }
                    break;

                case 5:
                    // Writes the main menu's enabled entries for the build variant every frame;
                    // variants 0 and 2 disable entry 1 as well as entries 5 and 6.
                    switch(buildVariant) {
                        case 0:
                            itemEnabled[0] = true;
                            itemEnabled[1] = false;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = true;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;

                        case 1:
                            itemEnabled[0] = true;
                            itemEnabled[1] = true;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = true;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;

                        case 2:
                            itemEnabled[0] = true;
                            itemEnabled[1] = false;
                            itemEnabled[2] = true;
                            itemEnabled[3] = true;
                            itemEnabled[4] = true;
                            itemEnabled[5] = false;
                            itemEnabled[6] = false;
                            itemEnabled[7] = true;
                            break;

                        default:
                            break;
                    }

                    TransitionEffects.fillScreen(graphics, 0xff0000);
                    TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);

                    // The menu background is drawn unscaled at the top-left corner.
                    graphics.drawImage(splashImages[1], 0, 0, 20);

                    // 0x7F000000 is drawn as a half-transparent black band behind the menu label.
                    TransitionEffects.fillTranslucentRect(graphics, 0, 295, 360, 20, 0x7F000000);

                    // Selected menu entry with animated arrows on both sides
                    TransitionEffects.drawClippedImage(graphics, splashImages[3], 360 - splashImages[3].getWidth() >> 1, 335 + ((26 - FontHolder.fontHeight) >> 1), splashImages[3].getWidth(), 18, 0, (menuCursor - 1) * 18);
                    // The label strip row is (menuCursor - 1) * 18, so cursor 3 uses rows from y
                    // 36. The arrows sit beside it and move out by (cursorTick / 3) % 3 pixels.
                    TransitionEffects.drawImageAt(graphics, splashImages[4], 180 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - (cursorTick / 3) % 3, 335 + ((26 - FontHolder.fontHeight) >> 1));
                    TransitionEffects.drawClippedImageDirect(graphics, splashImages[4], 180 + (splashImages[3].getWidth() >> 1) + (cursorTick / 3) % 3, 335 + ((26 - FontHolder.fontHeight) >> 1), 12, 17, 0, 0);

                    // cursorTick runs 0 to 11, so the arrow offset steps 0, 1, 2, 0, 1, 2 every
                    // three frames.
                    cursorTick++;
                    cursorTick %= 12;

                    // 49184 is 0xC020: the left soft key (0x8000), fire (0x4000) or key 5 (0x20).
                    if(isKeyPressed(49184)) {
                        switch(menuCursor) {
                            case 1:
                                // Reads every slot's save header before opening the slot screen,
                                // so hasSaveSlot and saveLevels are current.
                                for(int i = 0; i < GameData.hasSaveSlot.length; i++) {
                                    GameData.readSaveSlotInfo(i);
                                }
                                fromMainMenu = true;
                                screenState = 18;
                                break;

                            case 2:
                                GameState.screenState = 21;
                                break;

                            case 3:
                            case 4:
                            case 5:
                                GameState.subState = 0;
                                // Entries 3, 4 and 5 open info screens 2, 3 and 4: settings, help
                                // and about.
                                infoScreen = (byte) (menuCursor - 1);
                                GameState.screenState = 11;
                                break;

                            case 6:
                                // Screen 0 ends gameLoop and so quits the game.
                                GameState.screenState = 0;
                                break;

                            case 7:
                                TextDialog.reset(false);
                                GameState.screenState = 86;
                                break;

                            // The last entry quits at once for build variants 0 and 2 and opens
                            // the exit screen for variant 1.
                            case 8:
                                switch(buildVariant) {
                                    case 0:
                                    case 2:
                                        GameState.screenState = 0;
                                        break;

                                    case 1:
                                        GameState.screenState = 22;
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }

                        // Every confirm clears subState and the save slot sub-state, so the screen
                        // it opens starts from its first step.
                        GameState.subState = 0;
                        currentState = 0;
                    }

                    // 5140 is 0x1414, any up or left key; 10560 is 0x2940, any down or right key.
                    if(isKeyPressed(5140)) {
                        if(--menuCursor < 1) {
                            menuCursor = mainMenuItems.length;
                        }
                        // Skips disabled entries while wrapping from 1 to the last; for variant 0,
                        // going up from 3 passes the disabled entry 2 and lands on 1. At least one
                        // entry must be enabled for the loop to stop.
                        while(!itemEnabled[menuCursor - 1]) {
                            if(--menuCursor < 1) {
                                menuCursor = mainMenuItems.length;
                            }
                        }
                    } else if(isKeyPressed(10560)) {
                        // Same wrap going down: from the last entry to 1, again passing disabled
                        // entries.
                        if(++menuCursor > mainMenuItems.length) {
                            menuCursor = 1;
                        }
                        while(!itemEnabled[menuCursor - 1]) {
                            if(++menuCursor > mainMenuItems.length) {
                                menuCursor = 1;
                            }
                        }
                    }
                    break;

                case 6:
                    drawLoading();
                    break;

                case 7:
                    updateState();
                    break;

                case 8:
                    handleMusicPrompt();
                    break;

                case 9:
                    handlePauseMenu();
                    break;

                case 11:
                    drawInfoScreens();
                    break;

                case 14:
                    updateMenu();
                    break;

                case 16:
                    // Scrolls a text over the menu background until it ends, then goes to
                    // nextScreenState; the right soft key finishes the scroll at once.
                    TransitionEffects.drawImageAt(graphics, splashImages[1], 0, 0);
                    if(TextDialog.updateScroll(graphics)) {
                        GameState.screenState = GameState.nextScreenState;
                    } else if(isKeyPressed(65536)) {
                        TextDialog.finishScroll();
                    }
                    break;

                case 17:
                    updatePauseMenu();
                    break;

                case 18:
                    drawSaveSlots();
                    break;

                case 19:
                    drawWorldMap();
                    break;

                case 20:
                    handleMainInput();
                    break;

                case 21:
                    openWebsite();
                    break;

                case 22:
                    updateExitMenu();
                    break;

                case 23:
                    TransitionEffects.fillScreen(graphics, 0);
                    TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                    TextDialog.drawShadowText(graphics, "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u043c\u0435\u043d\u044e?", -1, 180,
                    0xffffff, 0, 0);
                    TextDialog.drawFooter(graphics, STR_YES, STR_NO);

                    // 32768 is the left soft key: it goes back to the main menu. The right soft
                    // key returns to the pause screen, starting again at its first frame.
                    if(isKeyPressed(32768)) {
                        initialize();
                        cachedImage = null;
                        System.gc();
                        break;
                    }
                    else if(isKeyPressed(65536)) {
                        GameState.subState = 0;
                        GameState.screenState = 9;
                        cachedImage = null;
                        System.gc();
                    }
                    break;

                case 86:
                    handleLinksMenu();
                    break;

                default:
                    break;
            }

            // A key release clears the down mask, so keysHeld empties in the next frame and a new
            // press becomes an edge again.
            if(keysReleased != 0) {
                keysDown = 0;
            }
            keysReleased = 0;
            graphics = null;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }


 /**
  * Starts the track for a cue while music is on, and stops the player when it is off. Cues 0 to 2
  * loop: 0 is the menu track, 1 the level track and 2 track 4. Cues 3 and 4 play tracks 5 and 6
  * once.
  */
 static void playSoundCue(int index) {
     if (GameState.musicOn) {
         switch (index) {
         case 1:
             // The level track follows the chapter: scenes 2xx and 8xx use track 1, 3xx track 3
             // and all others track 2; scene 801 gets track 1.
             if (GameState.currentScene / 100 == 2 || GameState.currentScene / 100 == 8)
                 music.play(GameTexts.musicTracks[1], true, 1);
             else if (GameState.currentScene / 100 == 3)
                 music.play(GameTexts.musicTracks[3], true, 1);
             else
                 music.play(GameTexts.musicTracks[2], true, 1);
             break;

         case 2:
             music.play(GameTexts.musicTracks[4], true, 1);
             break;

         case 0:
             music.play(GameTexts.musicTracks[0], true, 1);
             break;

         case 3:
             music.play(GameTexts.musicTracks[5], false, 1);
             break;

         case 4:
             music.play(GameTexts.musicTracks[6], false, 1);
             break;
         }
     } else {
         music.stop();
     }
 }


 // Advances the level loading sequence by one step per call.
 private void runLoadStep() {
     // Step 0 clears level state once: floating messages, projectiles, prompts, dialog state and
     // screen shake. It then starts a random transition, which step 1 plays until it reports that
     // it has finished.
     if (loadStep == 0) {
         for (int i = 0; i < messageSlots.length; i++) {
             messageSlots[i][0] = 0;
         }

         // Shows the chapter title for 30 gameplay frames.
         titleTimer = 30;
         projectiles = null;
         music.stop();
         // title_font -1 is a reset value; nothing in this file reads it.
         title_font = -1;
         returnToGame = true;
         gameOverShown = false;
         // Clearing released lets drawHud draw again; loadResources sets it for the world map.
         MapRenderer.released = false;
         sceneLoaded = false;
         // A negative value clears all key prompt bubbles.
         setKeyPrompts(-1, -1);
         TextDialog.reset(false);
         MenuWidget.shakeScreen(0, 0);
         TransitionEffects.startRandomTransition();
         loadStep++;
     } else if (loadStep == 1) {
         if (!TransitionEffects.runTransitionStep(GameState.graphics)) {
             loadStep++;
         }
     } else if (loadStep == 2) {
         TransitionEffects.fillScreen(GameState.graphics, 0);
         // The tip screen is skipped for quick loads and for scenes 602 and 603. It is the last
         // frame painted before step 3's loading in the next frame.
         if (!quickLoad && GameState.currentScene != 602 && GameState.currentScene != 603) {
             TransitionEffects.drawBorderedBox(graphics, 0, 112, 360, 90, 0x1b221f, 0xdbf9ec);
             TransitionEffects.drawBorderedBox(graphics, 1, 113, 360 - 2, 90 - 2, 0xdbf9ec, 0x73afa4);
             TextDialog.drawShadowText(GameState.graphics, STR_TIPS_LABEL, -1, 117, 0xedffa4, 0x611700, 20);
             // Splits the tip into lines of 360 / charWidth - 1 characters; with 8-pixel
             // characters that is 44 per line, and lines are drawn 20 pixels apart from y 137.
             String lines[] = TextDialog.splitFixed(GameTexts.getLoadingTips()[tipIndex], 360 / FontHolder.charWidth - 1);
             for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                 TextDialog.drawShadowText(graphics, lines[lineIndex], -1, 137 + lineIndex * 20, 0xe8d75f, 0x46314f, 20);

             }

             TextDialog.drawShadowText(GameState.graphics, STR_PLEASE_WAIT, -1, 340, 0xffffff, 0, 20);
             // Shows the next tip on the next load and wraps at the tip count.
             tipIndex++;
             tipIndex %= GameTexts.getLoadingTips().length;
         }
         loadStep++;
     } else if (loadStep == 3) {
         // All of this step's work happens in one frame, in order: free images, load the scene's
         // script and map, load images and actors, restore the hero's facing, then apply any saved
         // hero data on top.
         releaseImages(true);
         StoryScriptRunner.loadScene(GameState.currentScene);
         StoryScriptRunner.loadMapData(GameState.currentScene);
         loadLevelImages(GameState.currentScene);
         mapView.loadActors();
         StoryScriptRunner.restorePlayerFacing(GameState.currentScene);
         // A slot loaded from the save screen leaves currentSlot set. Its hero data and saved
         // scroll bounds replace what the scene set, and currentSlot is cleared so a later level
         // load does not apply them again.
         if (GameData.currentSlot != -1) {
             GameData.loadHeroData(GameData.currentSlot);
             MapView.minScrollX = MapView.savedMinScrollX;
             MapView.maxScrollX = MapView.savedMaxScrollX;
             MapView.minScrollY = MapView.savedMinScrollY;
             MapView.maxScrollY = MapView.savedMaxScrollY;
             MapView.clampEnabled = MapView.savedClampEnabled;
             GameData.currentSlot = -1;
         }
         loadStep++;
     } else if (loadStep == 4) {
         // Quick loads skip the opening story; otherwise it is started and its script runs once in
         // this frame.
         if (!quickLoad) {
             StoryScriptRunner.startStory(GameState.currentScene, true);
             StoryScriptRunner.runScript();
         }
         loadStep++;
     } else if (loadStep == 5) {
         // Waits while the opening story shows dialog; once no text box is open it starts the
         // reveal transition and jumps to step 8.
         if (GameState.textBoxOpen) {
             drawDialog();
         } else {
             TransitionEffects.startTransition();
             loadStep = 8;
         }
     } else if (loadStep == 8) {
         // Draws the full game frame under the transition each frame until the transition
         // finishes.
         MapRenderer.drawMap(scrollX, scrollY, GameState.graphics);
         mapView.drawSprites();
         drawHud();
         if (!TransitionEffects.runTransitionStep(GameState.graphics)) {
             loadStep++;
         }
     } else if (loadStep == 9) {
         loadStep = 0;
         // Scene 603 starts without level music; every other level starts its chapter track before
         // gameplay takes over.
         if (GameState.currentScene != 603)
             playSoundCue(1);
         GameState.screenState = 7;
     }
 }


 /**
  * Stops music and freezes the game: gameLoop stops repainting and the next key press, through
  * keyToMask, resumes it.
  */
 public static void pauseGame() {
     music.stop();
     paused = true;
     hidden = true;
 }


 public static void markShown() {
     hidden = false;
 }


 /**
  * Clears every key mask and sets how many frames inputLockFrames counts down in gameLoop.
  */
 public static void resetKeys(int lockFrames) {
     inputLockFrames = lockFrames;
     keysHeld = 0;
     keysPressed = 0;
     keysDown = 0;
 }


 // Maps a key code to its bit in the input mask.
 public static int keyToMask(int keyCode) {
     // While paused, any key only ends the pause and restarts the last track when music is on; it
     // returns 0, so the key does nothing else.
     if (paused) {
         paused = false;
         if (musicOn) {
             music.play(music.lastTrack, music.lastLoop, 1);
         }
         return 0;
     }
     // Each navigation code also sets its number key's bit, so masks can test both at once. Code
     // -1 gives 0x404 (0x400 plus key 2's 0x4), -2 gives 0x900 (key 8), -3 gives 0x1010 (key 4),
     // -4 gives 0x2040 (key 6) and -5 gives 0x4020 (key 5).
     switch (keyCode) {
     case -1:
         return 0x404;

     case -2:
         return 0x900;

     case -3:
         return 0x1010;

     case -4:
         return 0x2040;

     case -5:
         return 0x4020;

     case -6:
         return 0x8000;

     case -7:
         return 0x10000;

     case 48: // '0'
         return 1;

     case 49: // '1'
         return 2;

     case 50: // '2'
         return 4;

     case 51: // '3'
         return 8;

     case 52: // '4'
         return 0x10;

     case 53: // '5'
         return 0x20;

     case 54: // '6'
         return 0x40;

     case 55: // '7'
         return 0x80;

     case 56: // '8'
         return 0x100;

     case 57: // '9'
         return 0x200;

     case 42: // '*'
         return 0x40000;

     case 35: // '#'
         return 0x80000;
     }
     return 0;
 }



 /**
  * True when any bit of mask went down this frame. Every key test answers false while a
  * story-controlled actor is still being prepared.
  */
 public static boolean isKeyPressed(int mask) {
     if (isSlotLocked())
         return false;
     if ((GameState.keysPressed & mask) != 0)
         return true;
     else
         return false;
 }



 /**
  * Fire test (0x4020, the fire code or key 5) for gameplay. It also answers false while a text box
  * is open or the script is scrolling the view. justPressed picks the edge mask; otherwise the
  * held mask is used.
  */
 static boolean isFirePressed(boolean justPressed) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = justPressed ? GameState.keysPressed : GameState.keysHeld;
     if (isBusy(keys))
         return false;
     if ((keys & 0x4020) != 0)
         return true;
     else
         return false;
 }


 /**
  * Down or key 8 (0x900), with the same blocking as isFirePressed.
  */
 static boolean isDownPressed(boolean justPressed) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = justPressed ? GameState.keysPressed : GameState.keysHeld;
     if (isBusy(keys))
         return false;
     if ((keys & 0x900) != 0)
         return true;
     else
         return false;
 }


 /**
  * Up or key 2 (0x404); the argument is ignored and only new presses count.
  */
 static boolean isUpPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 0x404) != 0)
         return true;
     else
         return false;
 }


 /**
  * Left or key 4 (0x1010), with the same blocking as isFirePressed.
  */
 static boolean isLeftPressed(boolean justPressed) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = justPressed ? GameState.keysPressed : GameState.keysHeld;
     if (isBusy(keys))
         return false;
     if ((keys & 0x1010) != 0)
         return true;
     else
         return false;
 }


 /**
  * Right or key 6 (0x2040), with the same blocking as isFirePressed.
  */
 static boolean isRightPressed(boolean justPressed) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = justPressed ? GameState.keysPressed : GameState.keysHeld;
     if (isBusy(keys))
         return false;
     if ((keys & 0x2040) != 0)
         return true;
     else
         return false;
 }


 /**
  * Key 1 (bit 2), new presses only; the argument is ignored.
  */
 static boolean isKey1Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 2) != 0)
         return true;
     else
         return false;
 }


 /**
  * Key 3 (bit 8), new presses only.
  */
 static boolean isKey3Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 8) != 0)
         return true;
     else
         return false;
 }


 /**
  * Key 7 (0x80), new presses only; bubble type 6 uses it.
  */
 static boolean isKey7Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 0x80) != 0)
         return true;
     else
         return false;
 }


 /**
  * Key 9 (0x200), new presses only; bubble type 7 uses it.
  */
 static boolean isKey9Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 0x200) != 0)
         return true;
     else
         return false;
 }


 /**
  * Key 0 (bit 1), new presses only; bubble type 8 uses it.
  */
 static boolean isKey0Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 1) != 0)
         return true;
     else
         return false;
 }


 /**
  * Star key (0x40000), new presses only; bubble type 9 uses it.
  */
 private static boolean isStarPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 0x40000) != 0)
         return true;
     else
         return false;
 }


 /**
  * Pound key (0x80000), new presses only; bubble type 10 uses it.
  */
 private static boolean isPoundPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (textBoxOpen || scriptedScroll)
         return false;
     int keys = GameState.keysPressed;
     if (isBusy(keys))
         return false;
     if ((keys & 0x80000) != 0)
         return true;
     else
         return false;
 }


 private static boolean isBusy(int keys) {
     if (isSlotLocked())
         return false;
     return false;
 }


    /**
     * True while the story runner has a slot being updated and that actor is not ready yet; all
     * key tests check this first.
     */
    private static boolean isSlotLocked() {
        if (StoryScriptRunner.updatingSlot != -1 && !GameState.actors[StoryScriptRunner.updatingSlot].ready)
            return true;
        else
            return false;
    }


 /**
  * Creates the 41 sprite sheets and the matching actorImages array and loads each sheet's
  * animation data. It runs once, at 10% of the loading screen.
  */
 private void initAnimations() {
     spriteSheets = new SpriteSheet[41];
     actorImages = new Image[41];
     for (int i = 0; i < 41; i++) {
         SpriteSheet s = new SpriteSheet();
         spriteSheets[i] = s;
         loadAnimFile(i, s);
     }

 }


 /**
  * Loads /anim/<id>.anim into the given sheet. A missing or bad file prints its id and leaves the
  * sheet as constructed. drawHud calls it with id -1 for the particle template.
  */
 private void loadAnimFile(int anim_id, SpriteSheet s) {
     try {
         DataInputStream is = new DataInputStream(getClass()
                 .getResourceAsStream((new StringBuffer("/anim/")).append(anim_id).append(".anim").toString()));
         s.load(is, anim_id);
         is.close();
     } catch (Exception e) {
         System.out.println((new StringBuffer("LoadAnim:err-ID=")).append(anim_id).toString());
     }
 }



 /**
  * Exchange menu on screen 20. Up and down wrap the cursor over three entries, and the right soft
  * key returns to the pause screen with the cursor reset.
  */
 private void handleMainInput() {
     drawMenuItems(exchangeMenuItems, this.exchangeMenuIndex);
     if (isUpPressed(true)) {
         this.exchangeMenuIndex--;
         if (this.exchangeMenuIndex < 0)
             this.exchangeMenuIndex = exchangeMenuItems.length - 1;
     }
     if (isDownPressed(true)) {
         this.exchangeMenuIndex++;
         if (this.exchangeMenuIndex >= exchangeMenuItems.length)
             this.exchangeMenuIndex = 0;
     }
     // A confirm press returns from the method at once, so the back key is not checked in that
     // frame.
     if (isKeyPressed(49184))
         switch (this.exchangeMenuIndex) {
         case 0:
             return;

         case 1:
             return;

         default:
             return;
         }
     if (isKeyPressed(65536)) {
         GameState.screenState = 9;
         this.exchangeMenuIndex = 0;
     }
 }


 /**
  * Links menu on screen 86. Confirm opens the link for the current index through platformRequest,
  * and any failure there is ignored. The right soft key goes back to the main menu.
  */
 private void handleLinksMenu() {
     TransitionEffects.fillScreen(GameState.graphics, 0);
     TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
     TransitionEffects.fillScreen(GameState.graphics, 0x21e33);
     MenuWidget.drawScrollingText("Советы: reddle перевел эту игру, а вам слабо?", 360, 120, 220);
     TextDialog.drawFooter(GameState.graphics, "Загрузить сейчас", "Вернуться в меню");
     if (isKeyPressed(49184))
         try {
             switch (this.recommendedIndex) {
             case 0:
                 cMIDlet.instance.platformRequest("http://games.example");
                 break;

             case 1:
                 cMIDlet.instance.platformRequest("http://games.example");
                 break;
             }
         } catch (Exception e) {
         }
     if (isKeyPressed(65536)) {
         TextDialog.reset(false);
         GameState.screenState = 5;
         return;
     }
     // The index runs from 0 to length - 2, so with three entries it alternates between 0 and 1 in
     // either direction.
     if (isKeyPressed(5140)) {
         this.recommendedIndex--;
         if (this.recommendedIndex < 0) {
             this.recommendedIndex = recommendedGames.length - 2;
             return;
         }
     } else if (isKeyPressed(10560)) {
         this.recommendedIndex++;
         if (this.recommendedIndex > recommendedGames.length - 2)
             this.recommendedIndex = 0;
     }
 }


 /**
  * Buy list used by shop state 2 and in-game menu state 5. Confirm moves to the quantity step;
  * back restores gameplay images and either returns to the game or, on screen 17, to the in-game
  * menu's top level. Left and right switch tabs on screen 17.
  */
 private void handleShopInput(int x, int y) {
     drawItemPanel(92, 76);
     // Back reloads the level images and rebinds every sprite sheet before leaving, because
     // entering the menu released them.
     if (isKeyPressed(65536)) {
         releaseImages(false);
         loadLevelImages(GameState.currentScene);
         for (int anim_i = 0; anim_i < GameState.spriteSheets.length; anim_i++) {
             GameState.spriteSheets[anim_i].bindImage();
         }
         // On screen 17 back only returns to the menu list with state 0, after freeing the menu
         // images; from the shop it returns to gameplay.
         if (GameState.screenState == 17) {
             releaseImages();
             itemIds = null;
             state = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             GameState.screenState = 7;
             itemIds = null;
             state = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyPressed(49184)) {
         // state 2 becomes 20 (quantity) and state 5 becomes 50, where handleQuantity takes over.
         state *= 10;
     } else if (isKeyPressed(1028)) {
         // 1028 is 0x404 (up) and 2304 is 0x900 (down); each scroll also resets the description
         // text so it starts again.
         dialog.requestScrollUp();
         TextDialog.reset(false);
     } else if (isKeyPressed(2304)) {
         dialog.requestScrollDown();
         TextDialog.reset(false);
     } else if (isKeyPressed(4112)) {
         if (GameState.screenState == 17) {
             // On screen 17, left goes to the recipe tab (state 9).
             state = 9;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyPressed(8256) && GameState.screenState == 17) {
         // On screen 17, right goes to the materials tab (state 6) built from the full inventory.
         state = 6;
         buildInventoryList();
         dialog.resetScroll();
         TextDialog.reset(false);
     }
 }


 /**
  * Draws the buy panel. The item list appears only once drawTitledMenu has all its images; until
  * then it only loads them. The selected item's description is shown while state is below 100, so
  * it stays visible during the quantity step but not under a confirm.
  */
 private void drawItemPanel(int x, int y) {
     boolean boxDrawn = false;
     if (GameState.screenState == 17)
         boxDrawn = drawTitledMenu(STR_SHOP_ITEM, true);
     else
         boxDrawn = drawTitledMenu(STR_SHOP_ITEM, false);
     if (boxDrawn)
         dialog.drawValueList(GameState.graphics, itemIds, 15 + x, 40 + y, 145, 78, true);
     // The length check keeps an empty list from indexing itemIds.
     if (itemIds.length > 0 && state < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(itemIds[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + y);
 }


 /**
  * Materials list handler, used by shop state 4 and in-game menu state 6. Back leaves as in
  * handleShopInput. Confirm goes to the quantity step, and left or right switch tabs; the target
  * differs between the in-game menu (screen 17) and the shop.
  */
 private void handleItemInput(int x, int y) {
     drawMaterialsPanel(92, 76);
     if (isKeyPressed(65536)) {
         releaseImages(false);
         loadLevelImages(GameState.currentScene);
         for (int anim_i = 0; anim_i < GameState.spriteSheets.length; anim_i++) {
             GameState.spriteSheets[anim_i].bindImage();
         }
         if (GameState.screenState == 17) {
             releaseImages();
             itemIds = null;
             state = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             GameState.screenState = 7;
             itemIds = null;
             state = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyPressed(49184)) {
         state *= 10;
     } else if (isKeyPressed(1028)) {
         dialog.requestScrollUp();
         TextDialog.reset(false);
     } else if (isKeyPressed(2304)) {
         dialog.requestScrollDown();
         TextDialog.reset(false);
     } else if (isKeyPressed(4112)) {
         // On screen 17 left goes to the buy tab (state 5) with a fresh buy list; in the shop both
         // directions go to the recipe list, state 1.
         if (GameState.screenState == 17) {
             state = 5;
             buildBuyList();
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             state = 1;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyPressed(8256)) {
         if (GameState.screenState == 17) {
             state = 9;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             state = 1;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     }
 }


 /**
  * Draws the materials panel. Unlike drawItemPanel, the list is drawn even in frames where the
  * title images are still loading.
  */
 private void drawMaterialsPanel(int x, int y) {
     drawTitledMenu(STR_MATERIAL_TITLE, true);
     dialog.drawValueList(GameState.graphics, itemIds, 15 + x, 40 + y, 145, 78, true);
     if (itemIds.length > 0 && state < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(itemIds[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + y);
 }


 /**
  * Draws the sell list from itemIds without the title animation; the description appears while
  * state is below 100.
  */
 private void drawSellPanel(int x, int y) {
     drawTitledMenu("Реквизит для продажи", false);
     dialog.drawValueList(GameState.graphics, itemIds, 15 + x, 40 + y, 145, 78, false);
     if (itemIds.length > 0 && state < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(itemIds[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + y);
 }


 /**
  * Quantity step for a trade. It shows the count and a total: for buying (mode 0) the item value
  * times the count; for selling (mode 1) the half value times the count, and never below 0. Back
  * returns to the list, confirm goes on to the yes/no step and the direction keys change the
  * count.
  */
 private void handleQuantity(int tradeMode) {
     TransitionEffects.drawBorderedBox(GameState.graphics, 92, 150, 176, 60, 0x1b221f, 0xdbf9ec);
     TransitionEffects.drawBorderedBox(GameState.graphics, 94, 152, 172, 56, 0xdbf9ec, 0xa0dcc0);
     GameState.graphics.setColor(0x73afa4);
     GameState.graphics.fillRect(96, 158, 64, 20);
     GameState.graphics.fillRect(161, 158, 101, 20);
     TextDialog.drawShadowText(GameState.graphics, "Кол-во:", 96 + (64 - FontHolder.font.stringWidth("Кол-во:") >> 1),
             158 + (20 - FontHolder.fontHeight >> 1), 0x46314f, 0xa0dcc0, 20);
     TextDialog.drawShadowText(GameState.graphics, String.valueOf(this.quantity), 161 + (101 - FontHolder.font
             .stringWidth(String.valueOf(this.quantity)) >> 1), 158 + (20 - FontHolder.fontHeight >> 1),
             0x46314f, 0xa0dcc0, 20);
     // Buy total example: an item worth 30 with quantity 4 shows 120.
     if (tradeMode == 0)
         TextDialog.drawShadowText(GameState.graphics,
                 (new StringBuffer("Всего: ")).append(
                         GameData.getItemValue(itemIds[dialog.getSelectedIndex()]) * this.quantity)
                         .append(" золота").toString(),
                 -1, 188, 0xffff07, 0x46314f, 20);
     else if (tradeMode == 1) {
         int total = GameData
 .getItemHalfValue(itemIds[
                         dialog.getSelectedIndex()]);
         total *= this.quantity;
         // Keeps a negative product from showing as a negative total.
         if (total < 0)
             total = 0;
         TextDialog.drawShadowText(GameState.graphics,
                 (new StringBuffer("Всего: ")).append(total).append(" золота").toString(), -1, 188,
                 0xffff07, 0x46314f, 20);
     }
     if (isKeyPressed(65536)) {
         this.quantity = 1;
         // Back divides state by 10, so 20 returns to list 2, and the quantity returns to 1.
         state /= 10;
     } else if (isKeyPressed(49184)) {
         TextDialog.reset(false);
         // Confirm multiplies again: 20 becomes 200, where handleConfirm runs.
         state *= 10;
     } else if (isKeyPressed(6416)) {
         // 6416 is 0x1910 (left or down); the count stops at 1. The else-if after it uses 9284,
         // 0x2444 (right or up), to raise it.
         if (this.quantity > 1)
             this.quantity--;
     } else if (isKeyPressed(9284))
         if (tradeMode == 0)
             this.quantity++;
         else if (tradeMode == 1 && this.quantity < GameData.getItemCount(itemIds[dialog.getSelectedIndex()]))
             this.quantity++;
 }


 /**
  * Yes/no step of a trade. On yes it checks and moves gold, changes the inventory and shows a
  * result message. On no it divides state by 100 to go back to the list. While that message box is
  * open, the top branch waits for it and then divides state by 100 as well.
  */
 private void handleConfirm(int tradeMode) {
     int answer = 0;
     if (tradeMode == 0) {
         // After a result message, runMessageBox reports when the box is done; state 200 then
         // becomes 2, back on the list.
         if (textBoxOpen) {
             if (MenuWidget.runMessageBox(176, 1)) {
                 state /= 100;
             }
             return;
         }
         answer = dialog.confirmYesNo(STR_CONFIRM_BUY, STR_YES, STR_NO);
         switch (answer) {
         case 1:
             // Cost is unit value times quantity; the purchase goes through only if hasGold
             // accepts the whole amount.
             int cost = GameData.getItemValue(itemIds[dialog.getSelectedIndex()]) * this.quantity;
             if (GameData.hasGold(cost)) {
                 GameData.spendGold(cost);
                 GameData.addItem(itemIds[dialog.getSelectedIndex()], this.quantity);
                 MenuWidget.showMessage((new StringBuffer("Куплено! Получено: "))
                         .append(GameData.getItemName(itemIds[dialog
                                 .getSelectedIndex()])).append("x").append(this.quantity).toString());
             } else {
                 MenuWidget.showMessage("Не хватает монет!");
             }
             // The quantity resets after the purchase and after a failed purchase alike.
             this.quantity = 1;
             break;

         case 2:
             state /= 100;
             this.quantity = 1;
             TextDialog.reset(false);
             break;

         case 0:
         default:
             break;
         }
     } else if (tradeMode == 1) {
         if (textBoxOpen) {
             if (MenuWidget.runMessageBox(176, 1)) {
                 state /= 100;
             }
             return;
         }
         answer = dialog.confirmYesNo(STR_CONFIRM_SELL, STR_YES, STR_NO);
         System.out.println((new StringBuffer("ID=")).append(itemIds[dialog.getSelectedIndex()])
                 .append("MAX=").append(itemIds.length).toString());
         switch (answer) {
         case 1:
             // Sale gain is the half value times the quantity; an item whose half value is 0 or
             // less cannot be sold and only shows a message.
             int gain = GameData
 .getItemHalfValue(itemIds[dialog.getSelectedIndex()]) * this.quantity;
             if (gain > 0) {
                 GameData.addGold(gain);
                 GameData.removeItem(itemIds[dialog.getSelectedIndex()], this.quantity, -1);
                 dialog.resetScroll();
                 MenuWidget
                         .showMessage((new StringBuffer(STR_SUCCESS_SELL)).append(gain)
                                 .append("Золотые монеты ").toString());
                 // The inventory list is rebuilt after a sale, because sold items may have left it
                 // and shifted the positions.
                 itemIds = null;
                 buildInventoryList();
             } else {
                 MenuWidget.showMessage(STR_NO_SELL);
             }
             this.quantity = 1;
             break;

         case 2:
             state /= 100;
             this.quantity = 1;
             TextDialog.reset(false);
             break;

         case 0:
         default:
             break;
         }
     }
 }


/**
 * Collects the ids of items that have flag 4 and lack flag 0x40, in id order. It makes one
 * counting pass and one filling pass so the array is exactly the right size; with three matching
 * ids among 0 to 9, itemIds gets length 3.
 */
static void buildBuyList() {
     int count = 0;
     for (int i = 0; i < GameData.getItemTotal(); i++)
         if ((GameData.getItemFlags(i) & 0x40) == 0 && (GameData.getItemFlags(i) & 4) != 0)
             count++;

     itemIds = new short[count];
     int pos = 0;
     for (short id = 0; id < GameData.getItemTotal(); id++)
         if ((GameData.getItemFlags(id) & 0x40) == 0 && (GameData.getItemFlags(id) & 4) != 0)
             itemIds[pos++] = id;

 }



/**
 * Collects the ids of every item with flag 0x40, in id order, using the same count-then-fill
 * passes as buildBuyList.
 */
static void buildMaterialList() {
     int count = 0;
     for (int i = 0; i < GameData.getItemTotal(); i++)
         if ((GameData.getItemFlags(i) & 0x40) != 0)
             count++;

     itemIds = new short[count];
     int pos = 0;
     for (short id = 0; id < GameData.getItemTotal(); id++)
         if ((GameData.getItemFlags(id) & 0x40) != 0)
             itemIds[pos++] = id;

 }


    /**
     * Sizes itemIds for all three inventory categories and writes the equipment ids from index 0
     * up.
     */
    static void buildEquipmentList() {
        itemIds = new short[GameData.getEquipCount() + GameData.getResourceCount() + GameData.getStuffCount()];
        int i = 0;
        while (i < GameData.getEquipCount()) {
            itemIds[i] = GameData.getInventoryId(0, i);
            ++i;
        }
    }

    /**
     * Concatenates the three inventory categories into itemIds in the order equipment, resources,
     * stuff. With 2, 3 and 1 entries, equipment fills 0 and 1, resources 2 to 4 and stuff 5.
     */
    private static void buildInventoryList() {
        itemIds = new short[GameData.getEquipCount() + GameData.getResourceCount() + GameData.getStuffCount()];
        int i;
        for (i = 0; i < GameData.getEquipCount(); ++i) {
            itemIds[i] = GameData.getInventoryId(0, i);
        }
        // Each later category starts where the previous one stopped, so an empty category takes up
        // no entries.
        int resourceStart = i;
        while (i < resourceStart + GameData.getResourceCount()) {
            itemIds[i] = GameData.getInventoryId(1, i - resourceStart);
            ++i;
        }
        int stuffStart = i;
        while (i < stuffStart + GameData.getStuffCount()) {
            itemIds[i] = GameData.getInventoryId(2, i - stuffStart);
            ++i;
        }
    }


    /**
     * Shop on screen 14. State 0 is the four-entry menu. Lists 1 to 5 show recipes, buy, sell,
     * materials and equipment upgrade. Tens (20, 30, 40, 50, 10) are quantity or detail steps and
     * hundreds (200, 300, 400, 500, 100) are confirmations, all in the digit scheme of state.
     */
    private void updateMenu() {
        switch (state) {
            case 0: {
                String[] items = this.shopMenuItems;
                drawMenuItems(items, shopMenuIndex);
                if (isKeyPressed(49184)) {
                    // The last entry leaves the shop: level images come back, sprite sheets are
                    // rebound and gameplay resumes.
                    if (shopMenuIndex == items.length - 1) {
                        releaseImages(false);
                        loadLevelImages(GameState.currentScene);
                        for (int i = 0; i < GameState.spriteSheets.length; ++i) {
                            GameState.spriteSheets[i].bindImage();
                        }
                        GameState.screenState = 7;
                        return;
                    }
                    // Entry n opens list n + 1 and builds its item array. Entries 0 to 2 give
                    // states 1 to 3; the cases for 5 and above are only reached from other paths.
                    switch (state = shopMenuIndex + 1) {
                        case 1: {
                            // collect the items that carry flag 8
                            int count = 0;
                            for (int item = 0; item < GameData.getItemTotal(); ++item) {
                                if ((GameData.getItemFlags(item) & 8) == 0) continue;
                                ++count;
                            }
                            itemIds = new short[count];
                            int next = 0;
                            for (short item = 0; item < GameData.getItemTotal(); ++item) {
                                if ((GameData.getItemFlags(item) & 8) == 0) continue;
                                itemIds[next++] = item;
                            }
                            break;
                        }
                        case 2: {
                            buildBuyList();
                            break;
                        }
                        case 3: {
                            buildInventoryList();
                            break;
                        }
                        case 5: {
                            buildInventoryList();
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                // Back from the shop menu restores gameplay the same way as the exit entry.
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.currentScene);
                    for (int i = 0; i < GameState.spriteSheets.length; ++i) {
                        GameState.spriteSheets[i].bindImage();
                    }
                    GameState.screenState = 7;
                    return;
                }
                // Up wraps from the first entry to the last, and down wraps from the last to the
                // first.
                if (isKeyPressed(5140)) {
                    shopMenuIndex = shopMenuIndex - 1;
                    if (shopMenuIndex >= 0) break;
                    shopMenuIndex = items.length - 1;
                    break;
                }
                if (isKeyPressed(10560)) {
                    shopMenuIndex = shopMenuIndex + 1;
                    if (shopMenuIndex < items.length) break;
                    shopMenuIndex = 0;
                    return;
                }
                break;
            }
            case 1: {
                // The recipe list has its own handler; its confirm leads to state 10.
                handleUpgradeInput(92, 76);
                return;
            }
            case 2: {
                handleShopInput(92, 76);
                return;
            }
            case 3: {
                // Sell list: back leaves the shop, confirm goes to 30 for a quantity, and up or
                // down scroll the list.
                drawSellPanel(92, 76);
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.currentScene);
                    for (int i = 0; i < GameState.spriteSheets.length; ++i) {
                        GameState.spriteSheets[i].bindImage();
                    }
                    GameState.screenState = 7;
                    itemIds = null;
                    state = 0;
                    dialog.resetScroll();
                    TextDialog.reset(false);
                    return;
                }
                if (isKeyPressed(49184)) {
                    state *= 10;
                    return;
                }
                if (isKeyPressed(1028)) {
                    dialog.requestScrollUp();
                    TextDialog.reset(false);
                    return;
                }
                if (!isKeyPressed(2304)) break;
                dialog.requestScrollDown();
                TextDialog.reset(false);
                return;
            }
            case 4: {
                handleItemInput(92, 76);
                return;
            }
            case 5: {
                // Equipment upgrade list drawn straight from inventory category 0. The current
                // item's description shows only while state is below 10.
                drawTitledMenu("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u0435", false);
                dialog.drawItemList(GameState.graphics, 0, GameData.getEquipCount(), 107, 116, 145, 78);
                // dialog.cursor plus scrollOffset gives the absolute row in the equipment
                // category.
                if (GameData.getEquipCount() > 0 && state < 10) {
                    String description = GameData.describeItem(GameData.getInventoryId(0, dialog.cursor + dialog.scrollOffset), GameData.getInventoryCount(0, dialog.cursor + dialog.scrollOffset), true);
                    MenuWidget.drawScrollingText(description, 122, 48, 211);
                }
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.currentScene);
                    for (int i = 0; i < GameState.spriteSheets.length; ++i) {
                        GameState.spriteSheets[i].bindImage();
                    }
                    GameState.screenState = 7;
                    itemIds = null;
                    state = 0;
                    dialog.resetScroll();
                    TextDialog.reset(false);
                    return;
                }
                if (isKeyPressed(49184)) {
                    state *= 10;
                    TextDialog.reset(false);
                    return;
                }
                if (isKeyPressed(1028)) {
                    dialog.requestScrollUp();
                    return;
                }
                if (!isKeyPressed(2304)) break;
                dialog.requestScrollDown();
                return;
            }
            // Each tens state draws its list again under the quantity or detail box, so the list
            // stays visible.
            case 10: {
                handleUpgradeDetail(92, 76);
                return;
            }
            // Buying uses quantity mode 0 and selling mode 1; mode 1 also caps the count at the
            // amount owned.
            case 20: {
                drawItemPanel(92, 76);
                handleQuantity(0);
                return;
            }
            case 30: {
                drawSellPanel(92, 76);
                handleQuantity(1);
                return;
            }
            case 40: {
                drawMaterialsPanel(92, 76);
                handleQuantity(0);
                return;
            }
            // Upgrade detail page: the item at its current level, at the next level and the
            // upgrade cost. Confirm pages through the text and then goes to 500; back returns to
            // 5.
            case 50: {
                TransitionEffects.drawImageAt(GameState.graphics, splashImages[2], 0, 0);
                GameState.graphics.setColor(16577514);
                GameState.graphics.fillRect(31, 56, 182, 90);
                GameState.graphics.fillRect(31, 146, 182, 85);
                // Both descriptions come from describeItem with the current count and the count
                // plus one, so the inventory count is the upgrade level here.
                String string = new StringBuffer("\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:\n").append(GameData.describeItem(GameData.getInventoryId(0, dialog.getSelectedIndex()), GameData.getInventoryCount(0, dialog.getSelectedIndex()), true)).append("\n\u0421\u043b\u0435\u0434. \u0443\u0440\u043e\u0432\u0435\u043d\u044c:\n").append(GameData.describeItem(GameData.getInventoryId(0, dialog.getSelectedIndex()), GameData.getInventoryCount(0, dialog.getSelectedIndex()) + 1, true)).append("\n\u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f: ").append(GameData.getUpgradeCost(GameData.getInventoryCount(0, dialog.getSelectedIndex()))).append(" \u0437\u043e\u043b\u043e\u0442\u0430").toString();
                TextDialog.drawPaged(GameState.graphics, string, 0, 47, 66, 150, 160);
                // The first confirm finishes the page drawing, later ones turn pages, and only
                // after the last page does state go to 500.
                if (isKeyPressed(49184)) {
                    if (!TextDialog.isPageDone()) {
                        TextDialog.finishPage();
                        return;
                    }
                    if (TextDialog.nextPage()) return;
                    TextDialog.reset(false);
                    state *= 10;
                    return;
                }
                if (!isKeyPressed(65536)) break;
                TextDialog.reset(false);
                state /= 10;
                return;
            }
            // The recipe confirm is handled by handleUpgradeConfirm, which divides by 100 to get
            // back to 1.
            case 100: {
                handleUpgradeConfirm();
                return;
            }
            case 200: {
                drawItemPanel(92, 76);
                handleConfirm(0);
                return;
            }
            case 300: {
                drawSellPanel(92, 76);
                handleConfirm(1);
                return;
            }
            case 400: {
                drawMaterialsPanel(92, 76);
                handleConfirm(0);
                return;
            }
            // Upgrade confirm: on yes with enough gold it pays getUpgradeCost for the current
            // level and calls upgradeEquip; any message box is then waited out and state divided
            // by 100 to return to 5.
            case 500: {
                if (GameState.textBoxOpen) {
                    if (MenuWidget.runMessageBox(360, 1)) {
                        state /= 100;
                    }
                    return;
                }
                String string = new StringBuffer("\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c: ").append(GameData.getItemName(GameData.getInventoryId(0, dialog.getSelectedIndex()))).append("?").toString();
                int choice = dialog.confirmYesNo(string, STR_YES, STR_NO);
                switch (choice) {
                    case 1: {
                        // The cost depends only on the item's current level, taken as its
                        // inventory count.
                        int cost = GameData.getUpgradeCost(GameData.getInventoryCount(0, dialog.getSelectedIndex()));
                        if (GameData.hasGold(cost)) {
                            GameData.spendGold(cost);
                            GameData.upgradeEquip(dialog.getSelectedIndex());
                            MenuWidget.showMessage("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u043e!");
                            return;
                        }
                        MenuWidget.showMessage("\u041d\u0435\u0443\u0434\u0430\u0447\u0430! \u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u043c\u043e\u043d\u0435\u0442!");
                        return;
                    }
                    case 2: {
                        state /= 100;
                        TextDialog.reset(false);
                        return;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Starts a cutscene: it frees gameplay images, keeping the sprite sheets' frame data, and
     * switches to screen 4 at the given film.
     */
    public final void playFilm(int film) {
        releaseImages(false);
        filmScene = film;
        GameState.screenState = 4;
    }


    /**
     * Film 6: a wanderer scene with two scrolling ground layers and five steps of dialog. At the
     * end, or on a skip, it frees the film images, zeroes the offsets, sets the next chain to -3
     * and enters scene 103.
     */
    private static void drawIntroFilm(int x, int y) {
        if (filmFrames[11] == null) {
            filmFrames[11] = ImageLoader.loadImage("/film/film11.png");
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ImageLoader.loadImage("/film/film12.png");
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ImageLoader.loadImage("/film/film13.png");
        }
        if (filmFrames[14] == null) {
            filmFrames[14] = ImageLoader.loadImage("/film/film14.png");
        }
        if (filmFrames[15] == null) {
            filmFrames[15] = ImageLoader.loadImage("/film/film15.png");
        }
        if (filmFrames[16] == null) {
            filmFrames[16] = ImageLoader.loadImage("/film/film16.png");
        }
        // Sky fill, the fixed sun or sky image, then the ground band whose height comes from the
        // ground image.
        TransitionEffects.fillColorRect(GameState.graphics, 11397857, 96, 52, 176, 73);
        GameState.graphics.drawImage(filmFrames[11], 99, 55, 0);
        TransitionEffects.fillColorRect(GameState.graphics, 4886147, 96, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());
        TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
        // Tiles the far layer across the window with two extra tiles to cover the scroll; it moves
        // right by bgOffsetX / 2, half the ground's speed.
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; ++i) {
            GameState.graphics.drawImage(filmFrames[12], 112 + i * filmFrames[12].getWidth() + bgOffsetX / 2 - filmFrames[12].getWidth(), 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
        }
        // Tiles the ground with three extra tiles so the strip still covers the window after a
        // shift of up to one tile.
        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; ++i) {
            GameState.graphics.drawImage(filmFrames[13], 112 + i * filmFrames[13].getWidth() + bgOffsetY - (filmFrames[13].getWidth() << 1), 125 - filmFrames[13].getHeight(), 0);
        }
        switch (filmStep) {
            case 0: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                // The figure enters from the right edge, moving one pixel per counter step.
                GameState.graphics.drawImage(filmFrames[16], 272 - filmFrames[16].getWidth() + counter, 125 - filmFrames[16].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u041d\u0430\u043a\u043e\u043d\u0435\u0446 \u0412\u044b \u043f\u0440\u0438\u0448\u043b\u0438, \u041c\u044b \u0436\u0434\u0430\u043b\u0438 \u0412\u0430\u0441. \u041f\u043e\u0439\u0434\u0435\u043c\u0442\u0435 \u0441\u043e \u043c\u043d\u043e\u0439 \u0432 \u0428\u0430\u043e\u043b\u0438\u043d\u044c. \u0411\u0443\u0434\u0434\u0438\u0437\u043c \u043f\u043e\u043c\u043e\u0436\u0435\u0442 \u043f\u043e\u0431\u043e\u0440\u043e\u0442\u044c \u0432\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u044e\u044e \u043d\u0435\u043d\u0430\u0432\u0438\u0441\u0442\u044c.";
                TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 320);
                // scroll the background layers
                ++bgOffsetY;
                if (++bgOffsetX >= filmFrames[12].getWidth()) {
                    bgOffsetX -= filmFrames[12].getWidth();
                }
                if (bgOffsetY >= filmFrames[13].getWidth()) {
                    bgOffsetY -= filmFrames[13].getWidth();
                }
                // counter rises by one per frame until the figure is fully in, and by one more per
                // frame once the page is done; both conditions must hold to move on.
                if (counter < filmFrames[16].getWidth()) {
                    ++counter;
                }
                // Increments counter a second time after the text finishes, so the end condition
                // below is reached faster.
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter >= filmFrames[16].getWidth() && TextDialog.isPageDone()) {
                    filmStep = 1;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            }
            case 1: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                // The second figure walks in from the left edge one pixel per frame; its text
                // appears only after it has fully arrived.
                GameState.graphics.drawImage(filmFrames[14], 96 - filmFrames[14].getWidth() + counter, 125 - filmFrames[14].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                ++bgOffsetY;
                if (++bgOffsetX >= filmFrames[12].getWidth()) {
                    bgOffsetX -= filmFrames[12].getWidth();
                }
                if (bgOffsetY >= filmFrames[13].getWidth()) {
                    bgOffsetY -= filmFrames[13].getWidth();
                }
                // The break skips the text until the figure has fully arrived.
                if (counter < filmFrames[14].getWidth()) {
                    ++counter;
                    break;
                }
                String string = "\u0425\u043e\u0442\u044f \u044f \u0440\u0430\u0437\u0431\u0438\u0442, \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0441\u043a\u0430\u0437\u0430\u043b \u043c\u043d\u0435, \u043a\u0430\u043a \u0412\u044b \u0447\u0443\u0432\u0441\u0442\u0432\u0443\u0435\u0442\u0435 \u0441\u0435\u0431\u044f \u043d\u0435\u043f\u0440\u0438\u043d\u0443\u0436\u0434\u0435\u043d\u043d\u043e.";
                TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 320);
                // Waits for the text and for the ground offset to be within 2 pixels of its wrap
                // point, so the next still frame starts from nearly the same ground position.
                if (TextDialog.isPageDone() && bgOffsetY >= filmFrames[13].getWidth() - 2) {
                    filmStep = 2;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            }
            case 2: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                TransitionEffects.drawClippedImage(GameState.graphics, filmFrames[15], 132, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), 0, 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u0412\u0430\u0448\u0430 \u0436\u0435\u043d\u0430 \u043f\u043e\u043f\u0430\u043b\u0430 \u0432 \u0440\u0443\u043a\u0438 \u0426\u0437\u043e, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0441\u0435\u0439\u0447\u0430\u0441 \u043e\u0447\u0435\u043d\u044c \u0441\u0438\u043b\u0435\u043d. \u0412\u044b \u0441\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u0441\u044c \u0441 \u043d\u0438\u043c \u0438 \u0441\u043f\u0430\u0441\u0435\u0442\u0435 \u043c\u0438\u0440, \u0435\u0441\u043b\u0438 \u043f\u0440\u0438\u043c\u043a\u043d\u0435\u0442\u0435 \u043a \u0431\u0443\u0434\u0434\u0438\u0437\u043c\u0443.";
                TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 320);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                // After the text ends, 12 more frames pass before the next step.
                if (counter < 12) break;
                filmStep = 3;
                counter = 0;
                TextDialog.reset(false);
                break;
            }
            case 3: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                // Animates the figure by taking 97-pixel-wide frames from the strip, one every 4
                // frames; counter 8 shows frame 2, at x 194.
                TransitionEffects.drawClippedImage(GameState.graphics, filmFrames[15], 132, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), (counter / 4) * 97, 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u0418\u0434\u0438\u0442\u0435 \u0432 \u0428\u0430\u043e\u043b\u0438\u043d\u044c!";
                TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 320);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter < 12) break;
                filmStep = 4;
                counter = 0;
                TextDialog.reset(false);
                break;
            }
            case 4: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                GameState.graphics.drawImage(filmFrames[14], 96 - filmFrames[14].getWidth() + counter, 125 - filmFrames[14].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u0425\u043e \u0414\u0436\u0438: \u041f\u043e\u0445\u043e\u0436\u0435, \u0435\u0434\u0438\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0435 \u043f\u0440\u0438\u0441\u0442\u0430\u043d\u0438\u0449\u0435 \u044d\u0442\u043e \u0428\u0430\u043e\u043b\u0438\u043d\u044c...";
                TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 320);
                ++bgOffsetY;
                if (++bgOffsetX >= filmFrames[12].getWidth()) {
                    bgOffsetX -= filmFrames[12].getWidth();
                }
                if (bgOffsetY >= filmFrames[13].getWidth()) {
                    bgOffsetY -= filmFrames[13].getWidth();
                }
                if (counter < filmFrames[14].getWidth()) {
                    ++counter;
                }
                // Ends once the figure is fully in and the text has finished.
                if (counter < filmFrames[14].getWidth() || !TextDialog.isPageDone()) break;
                for (int i = 0; i < filmFrames.length; ++i) {
                    filmFrames[i] = null;
                }
                filmFrames = null;
                filmScene = -3;
                TextDialog.reset(false);
                GameScreen.counter = 0;
                filmStep = 0;
                bgOffsetX = bgOffsetY = 0;
                // Enters scene 103 at the given position.
                StoryScriptRunner.enterScene(103, 48, 368, 0);
                break;
            }
            default:
                break;
        }
        TextDialog.drawShadowText(GameState.graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 16777215, -1, 40);
        // The null check skips a second clean-up in a frame where step 4 has already ended the
        // film.
        if (filmFrames != null && (isKeyPressed(65536) || !skippable)) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            filmStep = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(103, 48, 368, 0);
        }
    }


    /**
     * Film 7: the hero walks toward a building against scrolling layers while one long paged text
     * plays. It ends when the last page is done and the building has fully scrolled in, or on a
     * skip, and then enters scene 104.
     */
    private static void drawOutroFilm(int x, int y) {
        if (filmFrames[11] == null) {
            filmFrames[11] = ImageLoader.loadImage("/film/film11.png");
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ImageLoader.loadImage("/film/film12.png");
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ImageLoader.loadImage("/film/film13.png");
        }
        if (filmFrames[17] == null) {
            filmFrames[17] = ImageLoader.loadImage("/film/film17.png");
        }
        if (filmFrames[18] == null) {
            filmFrames[18] = ImageLoader.loadImage("/film/film18.png");
        }
        // Offsets and counter advance before drawing, so the first frame already shows a shift of
        // one.
        ++bgOffsetY;
        ++bgOffsetX;
        ++counter;
        if (bgOffsetX >= filmFrames[12].getWidth()) {
            bgOffsetX -= filmFrames[12].getWidth();
        }
        if (bgOffsetY >= filmFrames[13].getWidth()) {
            bgOffsetY -= filmFrames[13].getWidth();
        }
        TransitionEffects.fillColorRect(GameState.graphics, 11397857, 96, 52, 176, 73);
        GameState.graphics.drawImage(filmFrames[11], 99, 55, 0);
        TransitionEffects.fillColorRect(GameState.graphics, 4886147, 96, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());
        TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; ++i) {
            GameState.graphics.drawImage(filmFrames[12], 96 + i * filmFrames[12].getWidth() - bgOffsetX / 2, 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
        }
        // The building moves in from the right edge at half a pixel per frame.
        GameState.graphics.drawImage(filmFrames[18], 272 - counter / 2, filmFrames[18].getHeight(), 0);
        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; ++i) {
            GameState.graphics.drawImage(filmFrames[13], 96 + i * filmFrames[13].getWidth() - bgOffsetY, 125 - filmFrames[13].getHeight(), 0);
        }
        TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
        // The hero walks in from the left at half a pixel per frame.
        GameState.graphics.drawImage(filmFrames[17], 96 - filmFrames[17].getWidth() + counter / 2, 125 - filmFrames[17].getHeight(), 0);
        TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
        String string = "\u0425\u043e \u0414\u0436\u0438: \u0410\u0440\u043c\u0438\u044f \u0426\u0430\u043e \u043f\u0440\u0435\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043b\u0430 \u043c\u0435\u043d\u044f, \u0445\u0440\u0430\u043c \u0431\u044b\u043b \u0443\u0436\u0435 \u043d\u0435\u0434\u0430\u043b\u0435\u043a\u043e, \u043d\u043e \u044f \u0431\u044b\u043b \u0441\u043f\u043e\u043a\u043e\u0435\u043d. \u041e\u0447\u0435\u0432\u0438\u0434\u043d\u043e, \u043c\u043e\u043d\u0430\u0445\u0438 \u0431\u044b\u043b\u0438 \u043f\u0440\u0430\u0432\u044b... \u042f \u0437\u0430\u0431\u044b\u043b, \u043a\u0435\u043c \u0431\u044b\u043b.. \u042f\u043d\u044c \u0421\u0438 \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u0436\u0434\u0435\u0442 \u043c\u0435\u043d\u044f, \u044f \u0434\u043e\u043b\u0436\u0435\u043d \u0435\u0435 \u0441\u043f\u0430\u0441\u0442\u0438!";
        TextDialog.drawPaged(GameState.graphics, string, 16777215, 106, 162, 176, 150);
        // nextPage is called here, so after the final page the film still waits until counter / 2
        // has reached the building image's width.
        if (TextDialog.isPageDone() && !TextDialog.nextPage() && counter / 2 >= filmFrames[18].getWidth()) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            filmStep = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(104, 48, 112, 0);
        }
        TextDialog.drawShadowText(GameState.graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 16777215, -1, 40);
        // Skip performs the same clean-up and scene entry as the natural end.
        if (filmFrames != null && (isKeyPressed(65536) || !skippable)) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            filmStep = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(104, 48, 112, 0);
        }
    }


    /**
     * Film 8: two characters talk in front of the scrolling backdrop over five steps. At the end,
     * or on a skip, it frees the film images and enters scene 105.
     */
    private static void drawCutscene(int xPos, int yPos) {
        if (filmFrames[11] == null) {
            filmFrames[11] = ImageLoader.loadImage("/film/film11.png");
        }
        if (filmFrames[12] == null) {
            filmFrames[12] = ImageLoader.loadImage("/film/film12.png");
        }
        if (filmFrames[13] == null) {
            filmFrames[13] = ImageLoader.loadImage("/film/film13.png");
        }
        if (filmFrames[20] == null) {
            filmFrames[20] = ImageLoader.loadImage("/film/film20.png");
        }
        if (filmFrames[19] == null) {
            filmFrames[19] = ImageLoader.loadImage("/film/film19.png");
        }

        TransitionEffects.fillColorRect(graphics, 11397857, 96, 52, 176, 73);
        graphics.drawImage(filmFrames[11], 99, 55, 0);
        TransitionEffects.fillColorRect(graphics, 4886147, 96, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());

        int i;
        TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
        for (i = 0; i < 176 / filmFrames[12].getWidth() + 2; ++i) {
            graphics.drawImage(filmFrames[12], 96 + i * filmFrames[12].getWidth() - bgOffsetX / 2, 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
        }

        for (i = 0; i < 176 / filmFrames[13].getWidth() + 3; ++i) {
            graphics.drawImage(filmFrames[13], 96 + i * filmFrames[13].getWidth() - bgOffsetY, 125 - filmFrames[13].getHeight(), 0);
        }

        switch (filmStep) {
            case 0:
                // The figure moves right half a pixel per frame; the step ends when the text is
                // done and counter / 2 reaches 35, leaving it 35 pixels right of centre where
                // later steps draw it.
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + counter / 2, 125 - filmFrames[19].getHeight(), 0);
                ++counter;
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TextDialog.drawPaged(graphics,
                        "Цао: Черт, монахи Шаолиня блокировали мою армию!", 16777215, 106, 162,
                        176, 320);
                if (TextDialog.isPageDone() && counter / 2 >= 35) {
                    filmStep = 1;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 1:
                ++counter;
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                // A 4-frame entrance pose, the left 27 columns of the second image, before its
                // full 53-column pose in the later steps.
                TransitionEffects.drawClippedImage(graphics, filmFrames[20], 96, 52, 27, filmFrames[20].getHeight(), 0, 0);
                TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
                if (counter >= 4) {
                    filmStep = 2;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 2:
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                // Each dialog step waits 20 frames after its text completes.
                TransitionEffects.drawClippedImage(graphics, filmFrames[20], 96, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 27, 0);
                TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TextDialog.drawPaged(graphics,
                        "Дроп: Маршал, пожалуйста, отправьте меня захватить Хо Джи!", 16777215,
                        106, 162, 176, 320);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter >= 20) {
                    filmStep = 3;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 3:
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TransitionEffects.drawClippedImage(graphics, filmFrames[20], 96, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 27, 0);
                TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TextDialog.drawPaged(graphics,
                        "Цао: Да, я тебе верю. Хо Джи должен быть пойман, прежде чем он достигнет Шаолиня",
                        16777215, 106, 162, 176, 320);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter >= 20) {
                    filmStep = 4;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 4:
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TransitionEffects.drawClippedImage(graphics, filmFrames[20], 96, 125 - filmFrames[20].getHeight(), 53, filmFrames[20].getHeight(), 27, 0);
                TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TextDialog.drawPaged(graphics, "Дроп: Есть!", 16777215, 106, 162, 176, 320);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter >= 20) {
                    // After the last line it frees the frames, zeroes the film state and enters
                    // scene 105; the null check below then skips the skip handler.
                    for (i = 0; i < filmFrames.length; ++i) {
                        filmFrames[i] = null;
                    }

                    filmFrames = null;
                    filmScene = -3;
                    TextDialog.reset(false);
                    counter = 0;
                    filmStep = 0;
                    bgOffsetY = 0;
                    bgOffsetX = 0;
                    StoryScriptRunner.enterScene(105, 48, 320, 0);
                }
        }

        TextDialog.drawShadowText(graphics, "Перейти", 360, 360, 16777215, -1, 40);
        if (filmFrames != null && (isKeyPressed(65536) || !skippable)) {
            for (i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            counter = 0;
            filmStep = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            StoryScriptRunner.enterScene(105, 48, 320, 0);
        }

    }


    /**
     * Film 9: a single line over a still scene. Twenty frames after the text has fully finished,
     * or on a skip, it frees the film images and enters scene 501.
     */
    private static void drawPrologue(int xPos, int yPos) {
        if (filmFrames[8] == null) {
            filmFrames[8] = ImageLoader.loadImage("/film/film8.png");
        }
        if (filmFrames[2] == null) {
            filmFrames[2] = ImageLoader.loadImage("/film/film2.png");
        }
        if (filmFrames[17] == null) {
            filmFrames[17] = ImageLoader.loadImage("/film/film17.png");
        }

        TransitionEffects.drawImageAt(graphics, filmFrames[8], 96, 52);
        TransitionEffects.drawClippedImage(graphics, filmFrames[2], 96, 52, 88, 73, 0, 0);
        TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], 184, 52, 88, 73, 88, 0);
        // The hero's right edge is placed at x 184, the middle of the window.
        graphics.drawImage(filmFrames[17], 96 - filmFrames[17].getWidth() + 88, 125 - filmFrames[17].getHeight(), 0);
        TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
        TextDialog.drawPaged(graphics,
                "Хо Джи: Готовься, Цао! Я иду за тобой!", 16777215, 106, 162, 176, 150);
        // counter rises only when the page is done and there is no further page.
        if (TextDialog.isPageDone() && !TextDialog.nextPage()) {
            ++counter;
        }

        if (counter >= 20) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            counter = 0;
            filmStep = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            StoryScriptRunner.enterScene(501, 48, 576, 0);
        }

        TextDialog.drawShadowText(graphics, "Перейти", 360, 360, 16777215, -1, 40);
        if (filmFrames != null && (isKeyPressed(65536) || !skippable)) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            filmScene = -3;
            TextDialog.reset(false);
            counter = 0;
            filmStep = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            StoryScriptRunner.enterScene(501, 48, 576, 0);
        }

    }


    /**
     * Puts a particle in the first free row of sprites; with all 20 rows in use the request is
     * dropped. Type 1 starts 180 pixels further left and moves 3 across and 2 down per frame;
     * other types move 2 across and 4 down.
     */
    private void spawnSprite(int type, int pos) {
        for (int i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i][0] == 0) {
                this.sprites[i][0] = type;
                this.sprites[i][1] = pos;
                this.sprites[i][2] = 0;
                this.sprites[i][3] = 0;
                // Only types 1 and 2 are spawned, and updateSprites draws type 2 with its own
                // frames and everything else with type 1's.
                if (type == 1) {
                    this.sprites[i][1] -= 180;
                    this.sprites[i][4] = 3;
                    this.sprites[i][5] = 2;
                } else {
                    this.sprites[i][4] = 2;
                    this.sprites[i][5] = 4;
                }

                this.sprites[i][6] = 0;
                break;
            }
        }

    }


    /**
     * Spawns, moves and draws the film particles of scene -3 from filmFrames[0]. A row is freed
     * once its x passes 360. Each particle's frame changes every 7 calls: 4 frames cycle for type
     * 2, 6 for type 1.
     */
    private void updateSprites() {
        // Spawns one particle of each type every 30-tick period and again whenever roll(40)
        // succeeds, at an x that is a multiple of 72.
        if (ImageRenderer.periodElapsed(30)) {
            this.spawnSprite(1, ImageRenderer.randomInt(5) * 72);
            this.spawnSprite(2, ImageRenderer.randomInt(5) * 72);
        }

        if (ImageRenderer.roll(40)) {
            this.spawnSprite(1, ImageRenderer.randomInt(5) * 72);
            this.spawnSprite(2, ImageRenderer.randomInt(5) * 72);
        }

        int i;
        for (i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i][0] > 0) {
                // Moves a particle while its x is at most 360, and otherwise frees its row for
                // reuse.
                if (this.sprites[i][1] <= 360 && this.sprites[i][2] <= 360) {
                    this.sprites[i][1] += this.sprites[i][4];
                    this.sprites[i][6] += this.sprites[i][5];
                } else {
                    this.sprites[i][0] = 0;
                }
            }
        }

        for (i = 0; i < this.sprites.length; ++i) {
            if (this.sprites[i][0] != 0) {
                if (this.sprites[i][0] == 2) {
                    switch (this.sprites[i][2]) {
                        case 0:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 10, 6, 0, 22);
                            break;
                        case 1:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 14, 6, 10, 22);
                            break;
                        case 2:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 10, 5, 24, 22);
                            break;
                        case 3:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 5, 2, 36, 22);
                    }

                    // Post-increment: the test passes when the tick was 6, so ticks 0 to 5 pass
                    // without change and the frame advances on every 7th call.
                    if (this.sprites[i][3]++ > 5) {
                        this.sprites[i][2]++;
                        this.sprites[i][3] = 0;
                        if (this.sprites[i][2] > 3) {
                            this.sprites[i][2] = 0;
                        }
                    }
                } else {
                    switch (this.sprites[i][2]) {
                        case 0:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 30, 9, 0, 0);
                            break;
                        case 1:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 26, 19, 30, 0);
                            break;
                        case 2:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1] + 10, this.sprites[i][6] - 10, 12, 28, 56, 0);
                            break;
                        case 3:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 31, 15, 68, 0);
                            break;
                        case 4:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 29, 7, 99, 0);
                            break;
                        case 5:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.sprites[i][1], this.sprites[i][6], 24, 23, 128, 0);
                    }

                    if (this.sprites[i][3]++ > 5) {
                        this.sprites[i][2]++;
                        this.sprites[i][3] = 0;
                        if (this.sprites[i][2] > 5) {
                            this.sprites[i][2] = 0;
                        }
                    }
                }
            }
        }

    }


    /**
     * Switches to the world map screen. It frees level images, stops music, loads the map, the
     * marker and five chapter tile images, and marks the map as released so drawHud stops drawing.
     * A load failure leaves those images null.
     */
    public final void loadResources() {
        this.releaseImages(true);
        music.stop();
        // A fresh array of five slots is always created, one per chapter tile file 1 to 5.
        this.tileImages = null;
        if (this.tileImages == null) {
            this.tileImages = new Image[5];
        }

        try {
            this.worldMapImage = Image.createImage("/UI/mapworld.png");
            this.mapMarkerImage = Image.createImage("/UI/selectmap.png");

            for (int i = 0; i < this.tileImages.length; ++i) {
                this.tileImages[i] = Image.createImage((new StringBuffer()).append("/UI/mapworld").append(i + 1).append(".png").toString());
            }
        } catch (IOException e) {
        }

        // released makes drawHud return at once, because the HUD images were just freed.
        MapRenderer.released = true;
        GameState.screenState = 19;
    }


    /**
     * World map screen. It draws the map, a tile overlay for each chapter whose flag is 1 and a
     * bobbing marker on selectedChapter. Confirm on an open chapter sets currentScene to the
     * chapter's first scene, frees the map images, and either runs the queued story 19 for scene
     * 501 or triggers the scene's entry event.
     */
    private void drawWorldMap() {
        // Chapter 5 is opened on every frame.
        chapterLocked[5] = 0;
        TransitionEffects.drawImageAt(graphics, this.worldMapImage, 0, 0);

        // Chapter 5 reuses tile image 2, because only five tile files exist for six chapters.
        for (int i = 0; i < chapterLocked.length; ++i) {
            if (chapterLocked[i] == 1) {
                graphics.drawImage(this.tileImages[i == 5 ? 2 : i], this.chapterTilePositions[i << 1], this.chapterTilePositions[(i << 1) + 1], 0);
            }
        }

        // blinkTimer advances once per 5-tick period and is folded back to 0 or 1 below, giving a
        // marker lift of 12 or 15 pixels.
        if (ImageRenderer.periodElapsed(5)) {
            ++this.blinkTimer;
        }

        if (this.mapMarkerImage != null) {
            if (this.blinkTimer == 0) {
                TransitionEffects.drawClippedImage(graphics, this.mapMarkerImage, this.markerPositions[selectedChapter << 1], this.markerPositions[(selectedChapter << 1) + 1] - 12, this.mapMarkerImage.getWidth(), this.mapMarkerImage.getHeight(), 0, 0);
            } else {
                TransitionEffects.drawClippedImage(graphics, this.mapMarkerImage, this.markerPositions[selectedChapter << 1], this.markerPositions[(selectedChapter << 1) + 1] - 15, this.mapMarkerImage.getWidth(), this.mapMarkerImage.getHeight(), 0, 0);
            }
        }

        this.blinkTimer %= 2;
        TextDialog.drawFooter(graphics, "ОК", null);
        TextDialog.drawShadowText(graphics, chapterNames[selectedChapter], -1, 294 + (22 - FontHolder.fontHeight >> 1) + 3, 16777165, 4923904, 20);
        // Confirm works only on an open chapter; a locked one ignores the key.
        if (isKeyPressed(49184) && chapterLocked[selectedChapter] == 0) {
            GameState.currentScene = this.levelIds[selectedChapter];
            chapterLocked[selectedChapter] = 0;
            worldMapImage = null;
            this.mapMarkerImage = null;
            this.tileImages = null;
            boolean enterLevel = true;
            // queueStory(19, true) decides whether scene 501 first plays story 19; when it does,
            // the story runs now and the normal entry event is not triggered.
            if (GameState.currentScene == 501 && StoryScriptRunner.queueStory(19, true)) {
                StoryScriptRunner.resumePendingStory();
                StoryScriptRunner.runScript();
                enterLevel = false;
            }
            if (enterLevel) {
                GameData.triggerEvent(GameState.currentScene);
            }
        }
    }


    /**
     * Shows the first non-null entry of messageQueue in a centred, bordered box with paged text.
     * Confirm finishes the page, turns it, or dismisses the message. Only one message is handled
     * per call, and messagePending is cleared once the queue is empty.
     */
    private static void drawMessages() {
        for (int i = 0; i < messageQueue.length; ++i) {
            if (messageQueue[i] != null) {
                // Box height is 30 plus one line height per extra wrapped line: with fontHeight 16
                // and three lines, 30 + 17 * 2 = 64.
                int boxHeight = 30 + (FontHolder.fontHeight + 1) * (TextDialog.wrapText(messageQueue[i], FontHolder.font, 360 - FontHolder.charWidth).length - 1);
                // Centres the box vertically: a 64-pixel box starts at y 148.
                int boxY = 360 - boxHeight >> 1;
                TransitionEffects.drawBorderedBox(graphics, 0, boxY, 360, boxHeight, 1778207, 14416364);
                TransitionEffects.drawBorderedBox(graphics, 3, boxY + 3, 354, boxHeight - 6, 14416364, 7581604);
                // The text area is 360 - charWidth wide, and its height is rounded down to whole
                // lines of the box interior.
                TextDialog.drawPaged(graphics, messageQueue[i], 4600143, 360 - (358 - FontHolder.charWidth) + 4 >> 1, boxY + 5 + (20 - FontHolder.fontHeight >> 1), 360 - FontHolder.charWidth, FontHolder.fontHeight * ((boxHeight - 6) / FontHolder.fontHeight));
                if (isKeyPressed(49184)) {
                    if (TextDialog.isPageDone()) {
                        if (!TextDialog.nextPage()) {
                            TextDialog.reset(false);
                            messageQueue[i] = null;
                            // A story waiting on the message has column 7 of its waiting row set
                            // to 99 when the message is dismissed.
                            if (GameState.storyRunning) {
                                GameState.storyScript[waitingRow][7] = 99;
                                return;
                            }
                        }
                    } else {
                        TextDialog.finishPage();
                    }
                }
                // Returning after the first message keeps later queued messages hidden until this
                // one is gone.
                return;
            }
        }

        messagePending = false;
    }


    /**
     * Stores the text in the first free slot and raises messagePending; when all ten slots are
     * taken the message is dropped.
     */
    public static void queueMessage(String message) {
        for (int i = 0; i < messageQueue.length; ++i) {
            if (messageQueue[i] == null) {
                messageQueue[i] = message;
                messagePending = true;
                break;
            }
        }

    }


    /**
     * Opens the tutorial box for the given text pair with the title half highlighted; updateState
     * draws it until it is dismissed.
     */
    final void openTutorial(int tutorialId) {
        this.bodySelected = false;
        this.textPairIndex = tutorialId;
        this.menuOpen = true;
    }


    /**
     * Draws text pair textPairIndex from DialogData.textPairs (title at index*2, body at
     * index*2+1) in a centred box. The highlighted half uses shadow text on a lighter fill. Up or
     * down swaps the highlight and confirm closes the box.
     */
    private void drawTutorial() {
        String[] titleLines = TextDialog.wrapText(DialogData.textPairs[this.textPairIndex << 1], FontHolder.font, 352);
        String[] bodyLines = TextDialog.wrapText(DialogData.textPairs[(this.textPairIndex << 1) + 1], FontHolder.font, 352);
        // The title block gets one extra pixel so the highlight fill of titleHeight - 2 still
        // covers every title line.
        int titleHeight = titleLines.length * (FontHolder.fontHeight + 1) + 1;
        int bodyHeight = bodyLines.length * (FontHolder.fontHeight + 1);
        int boxHeight = titleHeight + bodyHeight + 6;
        int boxY = 360 - boxHeight >> 1;
        TransitionEffects.drawBorderedBox(graphics, 0, boxY, 360, boxHeight, 1778207, 14416364);
        TransitionEffects.drawBorderedBox(graphics, 3, boxY + 3, 354, boxHeight - 6, 14416364, 7581604);
        graphics.setColor(12630930);
        int i;
        // highlight the title block or the body block, whichever is selected
        if (!this.bodySelected) {
            graphics.fillRect(5, boxY + 5, 350, titleHeight - 2);

            for (i = 0; i < titleLines.length; ++i) {
                TextDialog.drawShadowText(graphics, titleLines[i], 6, boxY + 4 + i * (FontHolder.fontHeight + 1), 15259487, 4600143, 20);
            }

            graphics.setColor(4600143);

            for (i = 0; i < bodyLines.length; ++i) {
                graphics.drawString(bodyLines[i], 6, boxY + 2 + titleHeight + i * (FontHolder.fontHeight + 1), 20);
            }
        } else {
            graphics.fillRect(5, boxY + 1 + titleHeight, 350, bodyHeight);
            graphics.setColor(4600143);

            for (i = 0; i < titleLines.length; ++i) {
                graphics.drawString(titleLines[i], 6, boxY + 4 + i * (FontHolder.fontHeight + 1), 20);
            }

            for (i = 0; i < bodyLines.length; ++i) {
                TextDialog.drawShadowText(graphics, bodyLines[i], 6, boxY + 2 + titleHeight + i * (FontHolder.fontHeight + 1), 15259487, 4600143, 20);
            }
        }

        // 3332 is 0xD04, any up or down key, and toggles which half is highlighted.
        if (isKeyPressed(3332)) {
            this.bodySelected = !this.bodySelected;
        } else if (isKeyPressed(49184)) {
            this.menuOpen = false;
        }

    }


    /**
     * In-game menu on screen 17. State 0 is the top menu: information, items, save and shop.
     * States 2/20 show character info, 3/30 items, 4 save slots, 5/6/9 the shop tabs, 7 equipment
     * and 91 materials. Tens and hundreds are the action choices and confirmations, and 7000 waits
     * for a result message before going back to 7.
     */
    private void updatePauseMenu() {
        switch (state) {

            // ── state 0 : pause menu ──────────────────────────────────────────
            case 0:
                {
                    String openLabel = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0433\u0440\u0443\u0434\u0438";
                    String[] menuItems = {"\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
                            "\u0420\u044e\u043a\u0437\u0430\u043a",
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                            "\u041c\u0430\u0433\u0430\u0437\u0438\u043d"};
                    // allItems adds an extra label in front of the four entries; only its length
                    // matters, because the cursor runs 1 to 4 and draws menuItems at cursor minus
                    // one.
                    String[] allItems;
                    (allItems = new String[1 + menuItems.length])[0] = openLabel;
                    for (int i = 0; i < menuItems.length; i++) {
                        allItems[i + 1] = menuItems[i];
                    }
                    // Index 0 means the menu was just opened, so the cursor starts on the first
                    // real entry.
                    if (this.pauseMenuIndex == 0) {
                        this.pauseMenuIndex = 1;
                    }
                    this.drawMenuItems(menuItems, this.pauseMenuIndex - 1);
                    if (isKeyPressed(65536)) {
                        // leave the menu and return to the game
                        GameState.screenState = 7;
                        this.clearBuffers(state);
                        this.pauseMenuIndex = 0;
                        this.fadeStep = 0;
                        TextDialog.reset(false);
                        this.releaseImages(false);
                        this.loadLevelImages(GameState.currentScene);
                        for (int i = 0; i < GameState.spriteSheets.length; i++) {
                            GameState.spriteSheets[i].bindImage();
                        }
                        break;
                    }
                    if (isKeyPressed(49184)) {
                        // menu entry n opens state n + 1
                        this.clearBuffers(state);
                        // Entry n opens state n + 1: 1 information (2), 2 items (3), 3 save (4)
                        // and 4 shop (5).
                        state = this.pauseMenuIndex + 1;
                        switch (this.pauseMenuIndex) {
                            // The save entry frees menu images and loads the background that
                            // drawSaveSlots draws.
                            case 3:
                                this.clearBuffers(0);
                                TextDialog.reset(false);
                                this.releaseImages(false);
                                splashImages[1] = ImageLoader.loadImage("/UI/splash1.png");
                                return;
                            // The shop entry opens on the buy tab, so its item list is built here.
                            case 4:
                                buildBuyList();
                                return;
                            default:
                                return;
                        }
                    }
                    // Up or left wraps from entry 1 to the last, and down or right wraps the other
                    // way; cursorTick restarts so the arrows animate from their base position.
                    if (isKeyPressed(5140)) {
                        this.pauseMenuIndex--;
                        if (this.pauseMenuIndex < 1) {
                            this.pauseMenuIndex = allItems.length - 1;
                        }
                        this.cursorTick = 0;
                        break;
                    }
                    if (isKeyPressed(10560)) {
                        this.pauseMenuIndex++;
                        if (this.pauseMenuIndex > allItems.length - 1) {
                            this.pauseMenuIndex = 1;
                        }
                        this.cursorTick = 0;
                    }
                    return;
                }
            case 1:
                return;

            // ── state 2 / 20 : character information ──────────────────────────
            case 2:
            case 20:
                {
                    String title = "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f";
                    // Info page: while any of its images is missing, a frame only loads them; once
                    // all are present it draws the right-hand menu frame, the title and the gold
                    // amount.
                    if (rightMenuImages == null) {
                        this.rightMenuImages = new Image[4];
                    }
                    if (this.wordImages == null) {
                        this.wordImages = new Image[2];
                    }
                    // Every image tested here is needed by the drawing block, so nothing is drawn
                    // until all of them have loaded.
                    if (this.panelImage != null && this.rightMenuImages[0] != null && this.rightMenuImages[1] != null
                            && this.rightMenuImages[2] != null && this.rightMenuImages[3] != null
                            && this.wordImages[0] != null && this.wordImages[1] != null && this.moneyDigitsImage != null) {
                        int titleBoxHeight = FontHolder.fontHeight + 6;
                        GameState.graphics.drawImage(this.rightMenuImages[2], 180, 180, 3);
                        ImageRenderer.drawPanel(GameState.graphics, this.rightMenuImages[0], 92, 76, 176,
                                208 - this.rightMenuImages[1].getHeight());
                        GameState.graphics.setColor(6568729);
                        GameState.graphics.drawImage(this.rightMenuImages[1], 92, 284, 36);
                        GameState.graphics.drawImage(this.rightMenuImages[3],
                                92 + (176 - this.rightMenuImages[3].getWidth()) / 2,
                                284 - this.rightMenuImages[1].getHeight() - 2, 20);
                        ImageRenderer.drawPanel(GameState.graphics, this.panelImage, 107, 81, 146, titleBoxHeight);
                        TextDialog.drawShadowText(GameState.graphics, title, 180,
                                81 + (titleBoxHeight - FontHolder.fontHeight) / 2, 15597476, 6362880, 17);
                        // gold label and amount
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1],
                                92 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7,
                                284 - this.rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.gold,
                                92 + (176 - this.rightMenuImages[3].getWidth()) / 2 + 7 + this.wordImages[1].getWidth() / 7
                                + (this.rightMenuImages[3].getWidth() - this.wordImages[1].getWidth() / 7 - 7) / 2,
                                284 - this.rightMenuImages[1].getHeight() - 2 + 3 + 2, this.moneyDigitsImage.getWidth() / 11,
                                this.moneyDigitsImage.getHeight(), 2);
                    } else {
                        if (this.panelImage == null) {
                            this.panelImage = ImageLoader.loadImage("/UI/rightmenu.png");
                        }
                        if (this.rightMenuImages[2] == null) {
                            this.rightMenuImages[2] = ImageLoader.loadImage("/UI/rightmenu2.png");
                        }
                        if (this.rightMenuImages[0] == null) {
                            this.rightMenuImages[0] = ImageLoader.loadImage("/UI/rightmenu0.png");
                        }
                        if (this.rightMenuImages[1] == null) {
                            this.rightMenuImages[1] = ImageLoader.loadImage("/UI/rightmenu1.png");
                        }
                        if (this.rightMenuImages[3] == null) {
                            this.rightMenuImages[3] = ImageLoader.loadImage("/UI/rightmenu3.png");
                        }
                        if (this.wordImages[0] == null) {
                            this.wordImages[0] = ImageLoader.loadImage("/UI/point.png");
                        }
                        if (this.wordImages[1] == null) {
                            this.wordImages[1] = ImageLoader.loadImage("/UI/word1.png");
                        }
                        if (this.moneyDigitsImage == null) {
                            this.moneyDigitsImage = ImageLoader.loadImage("/UI/moneynum.png");
                        }
                    }
                    // The portrait and stats box need their own portrait image; frames before it
                    // loads show only the menu frame.
                    if (this.buttonImages == null) {
                        this.buttonImages = new Image[1];
                    }
                    if (this.buttonImages[0] != null && this.moneyDigitsImage != null) {
                        // The portrait box sits under the title panel, 4 pixels below it, with a
                        // two-pixel frame made of three nested fills.
                        int frameHeight = this.panelImage.getHeight() + 2;
                        int portraitY = frameHeight + 81 + 4;
                        // portrait frame
                        GameState.graphics.setColor(15978871);
                        GameState.graphics.fillRect(100, portraitY - 2, this.buttonImages[0].getWidth() + 4,
                                this.buttonImages[0].getHeight() + 4);
                        GameState.graphics.setColor(5777438);
                        GameState.graphics.fillRect(101, portraitY - 1, this.buttonImages[0].getWidth() + 2,
                                this.buttonImages[0].getHeight() + 2);
                        GameState.graphics.setColor(8271872);
                        GameState.graphics.fillRect(102, portraitY, this.buttonImages[0].getWidth(),
                                this.buttonImages[0].getHeight());
                        GameState.graphics.drawImage(this.buttonImages[0], 100, frameHeight + 81 + 4, 20);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.buttonImages[0], 100,
                                frameHeight + 81 + 3 + 3 + 6, this.buttonImages[0].getWidth(),
                                this.moneyDigitsImage.getHeight(), this.buttonImages[0].getWidth(), 0);
                        // stats frame
                        GameState.graphics.setColor(15978871);
                        GameState.graphics.fillRect(100, portraitY - 2 + this.buttonImages[0].getHeight() + 3 + 5, 160, 59);
                        GameState.graphics.setColor(5777438);
                        GameState.graphics.fillRect(101, portraitY - 1 + this.buttonImages[0].getHeight() + 3 + 5, 158, 57);
                        GameState.graphics.setColor(8271872);
                        GameState.graphics.fillRect(102, portraitY + this.buttonImages[0].getHeight() + 3 + 5, 156, 55);
                        // current / maximum rows, separated by the slash glyph
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 155, 111, 27, 13, 0, 0);
                        // Each stat row draws a label, then the separator glyph (frame 10 of the
                        // digit strip) at x 215, the current value left of it and the maximum
                        // value to its right.
                        TransitionEffects.drawClippedImage(GameState.graphics, this.moneyDigitsImage, 215, 111,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(),
                                this.moneyDigitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getCurrentHp(0), 215,
                                111, this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(), 1);
                        // 155 + width / 11 - -60 puts the maximum one glyph plus 60 pixels right
                        // of the label; with 7-pixel glyphs that is x 222.
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getMaxHp(0),
                                155 + this.moneyDigitsImage.getWidth() / 11 - -60, 111, this.moneyDigitsImage.getWidth() / 11,
                                this.moneyDigitsImage.getHeight(), 0);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 155, 135, 27, 13, 27, 0);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.moneyDigitsImage, 215, 135,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(),
                                this.moneyDigitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getCurrentMp(0), 215,
                                135, 7, 10, 1);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getMaxMp(0),
                                155 + this.moneyDigitsImage.getWidth() / 11 - -60, 135, this.moneyDigitsImage.getWidth() / 11,
                                this.moneyDigitsImage.getHeight(), 0);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 155, 160, 27, 13, 108, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getLevel(0), 215, 161,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(), 2);
                        GameState.graphics.setColor(11161344);
                        GameState.graphics.fillRect(102, 200, 156, 1);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 110, 200, 27, 13, 135, 0);
                        GameState.graphics.setColor(11161344);
                        GameState.graphics.fillRect(102, 200, 156, 1);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.moneyDigitsImage, 191, 200,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(),
                                this.moneyDigitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getExperience(0), 191,
                                200, 7, 10, 1);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.expForLevel(0),
                                131 + this.moneyDigitsImage.getWidth() / 11 - -60, 200, this.moneyDigitsImage.getWidth() / 11,
                                this.moneyDigitsImage.getHeight(), 0);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 115, 228, 27, 13, 54, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getAttack(0), 155, 230,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(), 2);
                        TransitionEffects.drawClippedImage(GameState.graphics, this.wordImages[1], 179, 228, 27, 13, 81, 0);
                        TransitionEffects.drawNumber(GameState.graphics, this.moneyDigitsImage, GameData.getDefense(0), 215, 230,
                                this.moneyDigitsImage.getWidth() / 11, this.moneyDigitsImage.getHeight(), 2);
                    } else {
                        if (this.buttonImages[0] == null) {
                            this.buttonImages[0] = ImageLoader.loadImage("/UI/ui5.png");
                        }
                        if (this.moneyDigitsImage == null) {
                            this.moneyDigitsImage = ImageLoader.loadImage("/UI/moneynum.png");
                        }
                    }
                    // Back frees the page's images and returns to the top menu.
                    if (isKeyPressed(65536)) {
                        this.releaseImages();
                        state = 0;
                        this.cursor = 0;
                    }
                    return;
                }

            // ── state 3 / 30 : item inventory and use confirmation ────────────
            case 3:
            case 30:
                {
                    // Item tab: it lists category 1. State 3 browses, and confirm goes to 30, a
                    // yes/no use confirmation. Left opens materials (91) and right opens equipment
                    // (7).
                    drawTitledMenu("\u041f\u0440\u0435\u0434\u043c\u0435\u0442\u044b", true);
                    dialog.drawItemList(GameState.graphics, 1, GameData.getResourceCount(), 107, 116, 145, 78);
                    // An open result message is run instead of input until it closes.
                    if (GameState.textBoxOpen) {
                        MenuWidget.runMessageBox(176, 3);
                        break;
                    }
                    if (state == 30) {
                        int confirmChoice;
                        // The revive item cannot be used from here: any answer on it becomes 3,
                        // which shows a refusal and goes back to 3.
                        if ((confirmChoice = dialog.confirmYesNo(new StringBuffer("\u0418\u0441\u043f-\u0442\u044c ")
                                .append(GameData.getItemName(GameData.getInventoryId(1, dialog.getSelectedIndex())))
                                .append("?").toString(), STR_YES, STR_NO)) != 0
                                && GameData.getInventoryId(1, dialog.getSelectedIndex()) == GameData.reviveItemId) {
                            confirmChoice = 3;
                        }
                        // Using an item applies it to the hero (party slot 0), resets the list
                        // scroll because the count may drop, and returns to 3 with a message.
                        if (confirmChoice == 1) {
                            GameData.useItem(0, GameData.getInventoryId(1, dialog.getSelectedIndex()));
                            dialog.resetScroll();
                            state /= 10;
                            MenuWidget.showMessage("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f.");
                        } else {
                            if (confirmChoice != 2) {
                                if (confirmChoice == 3) {
                                    MenuWidget.showMessage("\u041d\u0435\u0442");
                                    state /= 10;
                                }
                                break;
                            }
                            state /= 10;
                            TextDialog.reset(false);
                        }
                    } else {
                        // Describes the selected item only when the category is not empty, so an
                        // empty list is not indexed.
                        if (GameData.getResourceCount() > 0) {
                            MenuWidget.drawScrollingText(GameData.describeItem(
                                    GameData.getInventoryId(1, dialog.getSelectedIndex()), 0, true), 122, 48, 211);
                        }
                        if (isKeyPressed(65536)) {
                            this.releaseImages();
                            TextDialog.reset(false);
                            dialog.resetScroll();
                            state = 0;
                            this.itemCursor = 0;
                            break;
                        }
                        // Confirm on an empty list does nothing and keeps the state.
                        if (isKeyPressed(49184)) {
                            if (GameData.getResourceCount() > 0) {
                                TextDialog.reset(false);
                                state *= 10;
                                break;
                            }
                        } else {
                            if (isKeyPressed(1028)) {
                                TextDialog.reset(false);
                                dialog.requestScrollUp();
                                break;
                            }
                            if (isKeyPressed(2304)) {
                                TextDialog.reset(false);
                                dialog.requestScrollDown();
                                break;
                            }
                            // switch to the materials tab
                            if (isKeyPressed(4112)) {
                                state = 91;
                                dialog.resetScroll();
                                TextDialog.reset(false);
                                break;
                            }
                            // switch to the equipment tab
                            if (isKeyPressed(8256)) {
                                state = 7;
                                dialog.resetScroll();
                                TextDialog.reset(false);
                            }
                        }
                    }
                    return;
                }

            // ── state 4 : save slots ──────────────────────────────────────────
            case 4:
                drawSaveSlots();
                return;

            // ── state 5 : shop ────────────────────────────────────────────────
            case 5:
                handleShopInput(92, 76);
                return;
            case 6:
                handleItemInput(92, 76);
                return;

            // ── state 7 : equipment inventory ─────────────────────────────────
            case 7:
                {
                    // Equipment tab: it lists category 0. Confirm goes to 70 and records whether
                    // the item is worn. Left opens items (3) and right opens materials (91), so
                    // the three tabs form a ring.
                    drawTitledMenu("\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", true);
                    drawEquipmentPanel(92, 76);
                    if (isKeyPressed(65536)) {
                        TextDialog.reset(false);
                        dialog.resetScroll();
                        state = 0;
                        break;
                    }
                    if (isKeyPressed(49184)) {
                        if (GameData.getEquipCount() > 0) {
                            TextDialog.reset(false);
                            state *= 10;
                            // an equipped item offers removal instead of use
                            if (GameData.findEquippedSlot(dialog.getSelectedIndex())) {
                                this.equippedSelected = true;
                                break;
                            }
                            this.equippedSelected = false;
                            break;
                        }
                    } else {
                        if (isKeyPressed(1028)) {
                            TextDialog.reset(false);
                            dialog.requestScrollUp();
                            break;
                        }
                        if (isKeyPressed(2304)) {
                            TextDialog.reset(false);
                            dialog.requestScrollDown();
                            break;
                        }
                        if (isKeyPressed(4112)) {
                            state = 3;
                            dialog.resetScroll();
                            TextDialog.reset(false);
                            break;
                        }
                        if (isKeyPressed(8256)) {
                            state = 91;
                            dialog.resetScroll();
                            TextDialog.reset(false);
                        }
                    }
                    return;
                }
            // The recipe tab on screen 17 is reached from the buy tab with left.
            case 9:
                handleUpgradeInput(92, 76);
                return;
            case 50:
                drawItemPanel(92, 76);
                handleQuantity(0);
                return;
            // Materials here use quantity mode 1, so the count is capped at what the player owns.
            case 60:
                drawMaterialsPanel(92, 76);
                handleQuantity(1);
                return;

            // ── state 70 : equipment action choice ────────────────────────────
            case 70:
                {
                    // Action choice for equipment: remove or use when worn, use or cancel
                    // otherwise. Choice 1 goes to 700 and choice 2 back to 7.
                    drawEquipmentPanel(92, 76);
                    // An open message box runs first, then state is divided by 10.
                    if (GameState.textBoxOpen) {
                        if (MenuWidget.runMessageBox(360, 1)) {
                            state /= 10;
                        }
                        break;
                    }
                    if (equippedSelected) {
                        int removeChoice;
                        if ((removeChoice = dialog.chooseFromTwo("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "\u041e\u0442\u043c.")) == 1) {
                            state *= 10;
                            break;
                        }
                        if (removeChoice == 2) {
                            state /= 10;
                            TextDialog.reset(false);
                            break;
                        }
                    } else {
                        int useChoice;
                        if ((useChoice = dialog.chooseFromTwo("\u0418\u0441\u043f.", "\u041e\u0442\u043c.")) == 1) {
                            state *= 10;
                            break;
                        }
                        if (useChoice == 2) {
                            state /= 10;
                            TextDialog.reset(false);
                        }
                    }
                    return;
                }

            // ── state 71 : discard equipment ──────────────────────────────────
            case 71:
                {
                    // Discard confirmation for equipment: a worn item cannot be discarded and gets
                    // a message instead, and an unworn one loses one unit.
                    drawEquipmentPanel(92, 76);
                    int discardChoice;
                    if ((discardChoice = dialog.confirmYesNo("\u043e\u0442\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b?",
                            STR_YES, STR_NO)) == 1) {
                        if (!GameData.findEquippedSlot(dialog.getSelectedIndex())) {
                            GameData.removeItem(dialog.getSelectedIndex(), 1, -1);
                            state /= 10;
                            dialog.resetScroll();
                            TextDialog.reset(false);
                            break;
                        }
                        // equipped items cannot be discarded
                        MenuWidget.showMessage("\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0435 \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u0435\u0442\u0441\u044f.");
                        // state-- moves from 71 back to 70, the action choice, while the refusal
                        // message shows.
                        state--;
                        TextDialog.reset(false);
                        break;
                    }
                    if (discardChoice == 2) {
                        state /= 10;
                        TextDialog.reset(false);
                    }
                    return;
                }

            // ── state 80 : item action choice ─────────────────────────────────
            case 80:
                {
                    // Item action page: it draws its own column headings, the item list and a
                    // description, then offers use, discard or cancel. Use goes to 800, discard to
                    // 81 and cancel back to 8.
                    TextDialog.drawShadowText(GameState.graphics, "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435",
                            35 + (FontHolder.charWidth * 5
                            - FontHolder.font.stringWidth("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435") >> 1), 86,
                            16777215, 7105644, 20);
                    TextDialog.drawShadowText(GameState.graphics, "\u041a\u043e\u043b-\u0432\u043e:",
                            177 - FontHolder.font.stringWidth("\u041a\u043e\u043b-\u0432\u043e:"), 86, 16777215, 7105644,
                            20);
                    dialog.drawItemList(GameState.graphics, 1, GameData.getResourceCount(), 31, 108, 182, 78);
                    if (GameData.getResourceCount() > 0) {
                        dialog.drawTitledPanel(GameData.describeItem(
                                GameData.getInventoryId(1, dialog.getSelectedIndex()), 0, true), 168, 60, 208);
                    }
                    int choice;
                    if ((choice = dialog.chooseFromThree("\u0418\u0441\u043f.",
                            "\u041e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u0442\u044c", "\u041e\u0442\u043c."))
                            == 1) {
                        state *= 10;
                        TextDialog.reset(false);
                        break;
                    }
                    if (choice == 2) {
                        state++;
                        TextDialog.reset(false);
                        break;
                    }
                    if (choice == 3) {
                        state /= 10;
                        TextDialog.reset(false);
                    }
                    return;
                }

            // ── state 81 : discard item ───────────────────────────────────────
            case 81:
                {
                    // Discard confirmation for an item: one unit of the selected resource is
                    // removed and the list scroll is reset.
                    TransitionEffects.drawImageAt(GameState.graphics, splashImages[2], 0, 0);
                    int choice;
                    if ((choice = dialog.confirmYesNo("\u043e\u0442\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b?",
                            STR_YES, STR_NO)) == 1) {
                        GameData.removeItem(GameData.getInventoryId(1, dialog.getSelectedIndex()), 1, -1);
                        dialog.resetScroll();
                        state /= 10;
                        TextDialog.reset(false);
                        break;
                    }
                    if (choice == 2) {
                        state /= 10;
                        TextDialog.reset(false);
                    }
                    return;
                }
            case 90:
                handleUpgradeDetail(92, 76);
                return;

            // ── state 91 : material inventory ─────────────────────────────────
            case 91:
                {
                    // Materials tab: it lists category 2 with a description. Left opens equipment
                    // (7) and right opens items (3), and back returns to the top menu.
                    drawTitledMenu("\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b ", true);
                    dialog.drawItemList(GameState.graphics, 2, GameData.getStuffCount(), 107, 116, 145, 78);
                    if (GameData.getStuffCount() > 0) {
                        dialog.drawTitledPanel(GameData.describeItem(
                                GameData.getInventoryId(2, dialog.getSelectedIndex()), 0, true), 122, 48, 216);
                    }
                    if (isKeyPressed(65536)) {
                        TextDialog.reset(false);
                        dialog.resetScroll();
                        state = 0;
                        return;
                    }
                    if (isKeyPressed(1028)) {
                        TextDialog.reset(false);
                        dialog.requestScrollUp();
                        return;
                    }
                    if (isKeyPressed(2304)) {
                        TextDialog.reset(false);
                        dialog.requestScrollDown();
                        return;
                    }
                    if (isKeyPressed(4112)) {
                        state = 7;
                        dialog.resetScroll();
                        TextDialog.reset(false);
                        return;
                    }
                    if (isKeyPressed(8256)) {
                        state = 3;
                        dialog.resetScroll();
                        TextDialog.reset(false);
                    }
                    break;
                }

            // ── state 200 : equipment detail ──────────────────────────────────
            case 200:
                {
                    // Equipment detail: the item's type icon, its description drawn in full at
                    // once, and the equipment list. Confirm moves the item into emptySlots[0] and
                    // removes it from the list slot; back and confirm both divide state by 100.
                    TransitionEffects.drawImageAt(GameState.graphics, splashImages[2], 92, 76);
                    TransitionEffects.drawFramedBox(GameState.graphics, 109, 110, 57, 39, 4278645, 8239796, 4278645);
                    TransitionEffects.drawBorderedBox(GameState.graphics, 109, 151, 57, 18, 4278645, 8239796);
                    TransitionEffects.drawBorderedBox(GameState.graphics, 168, 110, 82, 59, 4278645, 8239796);
                    dialog.drawTextBox(0, 0, 28);
                    // the icon shown depends on the item's type flags
                    int flags;
                    // The icon follows the first matching type flag: 0x80, 0x100, 0x200 or 0x400
                    // select text box images 29 to 32.
                    if (((flags = GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex()))) & 0x80) != 0) {
                        dialog.drawTextBox(25, 42, 29);
                    } else if ((flags & 0x100) != 0) {
                        dialog.drawTextBox(25, 42, 30);
                    } else if ((flags & 0x200) != 0) {
                        dialog.drawTextBox(25, 42, 31);
                    } else if ((flags & 0x400) != 0) {
                        dialog.drawTextBox(25, 42, 32);
                    }
                    TextDialog.drawPaged(GameState.graphics, GameData.describeItem(
                            GameData.getInventoryId(0, dialog.getSelectedIndex()), 0, false), 4278645, 170, 112, 78, 55);
                    // finishPage shows the whole description at once instead of typing it out.
                    TextDialog.finishPage();
                    dialog.drawItemList(GameState.graphics, 0, GameData.getEquipCount(), 107, 173, 145, 78);
                    if (isKeyPressed(65536)) {
                        TextDialog.reset(false);
                        dialog.resetScroll();
                        state /= 100;
                        break;
                    }
                    if (isKeyPressed(49184)) {
                        GameData.emptySlots[0] = GameData.getInventoryId(0, dialog.getSelectedIndex());
                        GameData.removeItem(GameData.getInventoryId(0, dialog.getSelectedIndex()), 1, dialog.getSelectedIndex());
                        TextDialog.reset(false);
                        dialog.resetScroll();
                        state /= 100;
                        break;
                    }
                    if (isKeyPressed(1028)) {
                        TextDialog.reset(false);
                        dialog.requestScrollUp();
                        break;
                    }
                    if (isKeyPressed(2304)) {
                        TextDialog.reset(false);
                        dialog.requestScrollDown();
                    }
                    return;
                }
            case 500:
                drawItemPanel(92, 76);
                handleConfirm(0);
                return;
            case 600:
                drawMaterialsPanel(92, 76);
                handleConfirm(1);
                return;

            // ── state 700 : confirm equip / unequip ───────────────────────────
            case 700:
                {
                    // Equip or unequip confirmation. On yes, the action runs only in a frame where
                    // the confirm key is also a new press; it shows a message and moves to 7000,
                    // which waits for the message and then divides by 1000 to get back to 7.
                    if (equippedSelected) {
                        int unequipConfirm;
                        if ((unequipConfirm = dialog.confirmYesNo("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?", STR_YES, STR_NO)) == 1) {
                            if (isKeyPressed(49184)) {
                                int slotToRemove = -1;
                                // The first matching type flag picks the slot: 0x80 gives 0, 0x100
                                // gives 1, 0x200 gives 2 and 0x400 gives 3; otherwise any bit of
                                // 0x968 gives 4. An item with none of these removes nothing but
                                // still shows the result state.
                                if ((GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex())) & 0x80) != 0) {
                                    slotToRemove = 0;
                                } else if ((GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex())) & 0x100) != 0) {
                                    slotToRemove = 1;
                                } else if ((GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex())) & 0x200) != 0) {
                                    slotToRemove = 2;
                                } else if ((GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex())) & 0x400) != 0) {
                                    slotToRemove = 3;
                                } else if ((GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex())) & 0x968) != 0) {
                                    slotToRemove = 4;
                                }
                                if (slotToRemove != -1) {
                                    // The slot matching the weapon in use cannot be emptied, and a
                                    // message says so instead.
                                    if (GameData.getWeapon(0) == slotToRemove) {
                                        MenuWidget.showMessage("\u041e\u0440\u0443\u0436\u0438\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f! \u041d\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c!");
                                    } else {
                                        GameData.unequipSlot(0, slotToRemove);
                                        MenuWidget.showMessage("\u0414\u0435\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
                                    }
                                }
                                state *= 10;
                                TextDialog.reset(false);
                                break;
                            }
                        } else if (unequipConfirm == 2) {
                            state /= 100;
                            this.cursor = 0;
                            TextDialog.reset(false);
                            break;
                        }
                    } else {
                        int equipConfirm;
                        if ((equipConfirm = dialog.confirmYesNo("\u0418\u0441\u043f-\u0442\u044c \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435?",
                                STR_YES, STR_NO)) == 1) {
                            if (isKeyPressed(49184)) {
                                // equipItem reports whether the item's requirements were met; both
                                // outcomes show a message and move to 7000.
                                if (GameData.equipItem(0, dialog.getSelectedIndex())) {
                                    MenuWidget.showMessage("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e!");
                                    state *= 10;
                                    TextDialog.reset(false);
                                    break;
                                }
                                // requirements not met
                                MenuWidget.showMessage("\u041d\u0435\u0438\u0441\u043f\u0440\u0430\u0432\u043d\u043e\u0441\u0442\u044c \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u044f, \u0443\u0441\u043b\u043e\u0432\u0438\u044f \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u044f\u044e\u0442\u0441\u044f.");
                                state *= 10;
                                TextDialog.reset(false);
                                break;
                            }
                        } else if (equipConfirm == 2) {
                            state /= 100;
                            this.cursor = 0;
                            TextDialog.reset(false);
                        }
                    }
                    return;
                }

            // ── state 800 : use an item ───────────────────────────────────────
            case 800:
                {
                    // Item use state: each confirm uses one more of the selected item while any
                    // remain, and back divides state by 100.
                    if (isKeyPressed(65536)) {
                        state /= 100;
                        this.cursor = 0;
                        break;
                    }
                    if (isKeyPressed(49184) && GameData.getInventoryCount(1, dialog.getSelectedIndex()) > 0) {
                        GameData.useItem(0, GameData.getInventoryId(1, dialog.getSelectedIndex()));
                    }
                    return;
                }
            case 900:
                handleUpgradeConfirm();
                return;

            // ── state 7000 : wait for the message box, then go back ───────────
            case 7000:
                // Waits for the result message, then divides by 1000: 7000 becomes 7.
                if (GameState.textBoxOpen) {
                    if (MenuWidget.runMessageBox(360, 1)) {
                        state /= 1000;
                        cursor = 0;
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }


	/**
	 * Draws the equipment list at the panel offset; the selected item's description, at its
	 * current level, shows only while state is below 10.
	 */
	private static void drawEquipmentPanel(int x, int y) {
		dialog.drawItemList(GameState.graphics, 0, GameData.getEquipCount(), x + 15,
				y + 40, 145, 78);
		if (GameData.getEquipCount() > 0 && state < 10) {
			MenuWidget.drawScrollingText(
					GameData.describeItem(
							GameData.getInventoryId(0, dialog.getSelectedIndex()),
							GameData.getInventoryCount(0, dialog.getSelectedIndex()),
							true),
					122, 48, y + 135);
		}
	}


	/**
	 * Recipe list handler for shop state 1 and in-game state 9. Back restores gameplay images and
	 * leaves; confirm frees the menu images and goes to the recipe detail (×10). Left and right
	 * switch tabs: on screen 17 to materials (6) or buy (5), and in the shop to state 4.
	 */
	private void handleUpgradeInput(int x, int y) {
		int rightMenuX = 92;
		int rightMenuY = 76;

		drawTitledMenu("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f", true);
		// The x and y arguments are not used; the panel is always placed at 92,76.
		dialog.drawRecipeList(GameState.graphics, GameData.getRecipeCount(), rightMenuX + 15,
				rightMenuY + 40, 145, 78);
		// Back always rebinds the sprite sheets, then either returns to gameplay or, inside the
		// in-game menu, to its top level.
		if (isKeyPressed(65536)) {
			releaseImages(false);
			loadLevelImages(GameState.currentScene);
			for (int i = 0; i < GameState.spriteSheets.length; ++i) {
				GameState.spriteSheets[i].bindImage();
			}
			if (GameState.screenState != 17) {
				GameState.screenState = 7;

				itemIds = null;
				state = 0;
				dialog.resetScroll();
				TextDialog.reset(false);
			} else {
				itemIds = null;
				state = 0;
				dialog.resetScroll();
				TextDialog.reset(false);
			}
			return;
		}
		if (isKeyPressed(49184)) {
			this.releaseImages();
			state *= 10;
			TextDialog.reset(false);
			return;
		}
		if (isKeyPressed(1028)) {
			dialog.requestScrollUp();
			return;
		}
		if (isKeyPressed(2304)) {
			dialog.requestScrollDown();
			return;
		}
		if (isKeyPressed(4112)) {
			if (GameState.screenState == 17) {
				state = 6;
				buildInventoryList();
				dialog.resetScroll();
				TextDialog.reset(false);
				return;
			}
			state = 4;
			dialog.resetScroll();
			TextDialog.reset(false);
			return;
		}
		if (isKeyPressed(8256)) {
			if (GameState.screenState == 17) {
				state = 5;
				buildBuyList();
				dialog.resetScroll();
				TextDialog.reset(false);
				return;
			}
			state = 4;
			dialog.resetScroll();
			TextDialog.reset(false);
			return;
		}
	}


	/**
	 * Recipe detail page: it shows the description of the selected recipe over the right-hand
	 * menu. Confirm turns pages until the end; once the text is idle, back returns to the list and
	 * confirm goes to the crafting confirmation.
	 */
	private void handleUpgradeDetail(int x, int y) {
		this.drawRightMenu();
		TextDialog.drawPaged(GameState.graphics,
				GameData.describeRecipe(dialog.getSelectedIndex()), 16776960,
				109, 110, 141, 137);
		// While pages remain, confirm only turns the page and the state is left alone.
		if (isKeyPressed(49184) && !TextDialog.isAtEnd()) {
			TextDialog.nextPage();
			return;
		}
		// Back and the final confirm are taken only once the text has stopped typing.
		if (!TextDialog.isBusy()) {
			if (isKeyPressed(65536)) {
				this.releaseImages();
				state /= 10;
				TextDialog.reset(false);
				return;
			}
			if (isKeyPressed(49184)) {
				state *= 10;
				TextDialog.reset(false);
			}
		}
	}


	/**
	 * Crafting confirmation. On yes tryCraft reports 0 when gold is short, 1 on success, and any
	 * other value when the item cannot be upgraded; each gets its own message. When the message
	 * closes, state is divided by 100 to return to the list.
	 */
	private void handleUpgradeConfirm() {
		if (GameState.textBoxOpen) {
			if (MenuWidget.runMessageBox(176, 1)) {
				this.releaseImages();
				state /= 100;
			}
			return;
		}
		int choice;
		if ((choice = dialog.confirmYesNo("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c?",
				STR_YES, STR_NO)) == 1) {
			byte result;
			// A result byte selects which message appears.
			if ((result = GameData.tryCraft(dialog.getSelectedIndex())) == 0) {
				MenuWidget
						.showMessage("\u041d\u0435\u0442 \u043c\u043e\u043d\u0435\u0442!");
			} else if (result == 1) {
				MenuWidget
						.showMessage("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u043e!");
			} else {
				MenuWidget
						.showMessage("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u043c\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043d\u0435 \u0443\u043b\u0443\u0447\u0448\u0430\u0435\u0442\u0441\u044f!");
			}
			TextDialog.reset(false);
			return;
		}
		if (choice == 2) {
			this.releaseImages();
			state /= 100;
			TextDialog.reset(false);
		}
	}


	/**
	 * Drops the menu images that drawTitledMenu, drawRightMenu and the info page load, plus the
	 * menu background, so the next menu page loads them again.
	 */
	private void releaseImages() {
		this.textBoxImages = null;
		this.panelImage = null;
		this.wordImages = null;
		this.rightMenuImages = null;
		this.moneyDigitsImage = null;
		this.buttonImages = null;
		splashImages[1] = null;
	}


	/**
	 * Draws the right-hand menu frame over the menu background. Each piece loads the first time it
	 * is found missing and is drawn from the next call on; the gold label and amount at the end
	 * are drawn in every call.
	 */
	private void drawRightMenu() {
		if (this.rightMenuImages == null) {
			this.rightMenuImages = new Image[4];
		}
		if (this.wordImages == null) {
			this.wordImages = new Image[1];
		}
		if (splashImages[1] == null) {
			splashImages[1] = ImageLoader.loadImage(
					"/UI/splash1.png");
		}
		if (this.moneyDigitsImage == null) {
			this.moneyDigitsImage = ImageLoader.loadImage(
					"/UI/moneynum.png");
		}
		if (this.wordImages[0] == null) {
			this.wordImages[0] = ImageLoader.loadImage(
					"/UI/word1.png");
		}
		// The background fills the screen first and is redrawn every frame, wiping whatever the
		// previous menu page drew.
		GameState.graphics.drawImage(splashImages[1], 0, 0, 0);
		if (this.rightMenuImages[2] == null) {
			this.rightMenuImages[2] = ImageLoader.loadImage(
					"/UI/rightmenu2.png");
		} else {
			GameState.graphics.drawImage(this.rightMenuImages[2],
					180, 180, 3);
		}
		// Until the bottom piece has loaded, the panel is drawn at the full 208 height; afterwards
		// it is shortened by that piece's height.
		if (this.rightMenuImages[0] == null) {
			this.rightMenuImages[0] = ImageLoader.loadImage(
					"/UI/rightmenu0.png");
		} else if (this.rightMenuImages[1] == null) {
			ImageRenderer.drawPanel(GameState.graphics,
					this.rightMenuImages[0], 92, 76, 176, 208);
		} else {
			ImageRenderer.drawPanel(GameState.graphics,
					this.rightMenuImages[0], 92, 76, 176, 208 - this.rightMenuImages[1].getHeight());
		}
		if (this.rightMenuImages[1] == null) {
			this.rightMenuImages[1] = ImageLoader.loadImage(
					"/UI/rightmenu1.png");
		} else {
			GameState.graphics.drawImage(this.rightMenuImages[1],
					92, 284, 36);
		}
		if (this.rightMenuImages[3] == null) {
			this.rightMenuImages[3] = ImageLoader.loadImage(
					"/UI/rightmenu3.png");
		} else if (this.rightMenuImages[1] != null) {
			GameState.graphics
					.drawImage(this.rightMenuImages[3],
							92 + (176 - this.rightMenuImages[3].getWidth()) / 2,
							284 - this.rightMenuImages[1].getHeight() - 2, 20);
		}
		// The gold label is cut from the word strip at x 162, 27 by 13 pixels.
		TransitionEffects.drawClippedImage(
				GameState.graphics,
				this.wordImages[0],
				92
						+ (176 - this.rightMenuImages[3].getWidth()) / 2 + 7,
				284
						- this.rightMenuImages[1].getHeight() - 2 + 3,
				27, 13, 162, 0);
		// The gold number is centred in the space left beside the label within the gold plate.
		TransitionEffects.drawNumber(
				GameState.graphics,
				this.moneyDigitsImage,
				GameData.gold,

				92
						+ (176 - this.rightMenuImages[3].getWidth()) / 2 + 7 + this.wordImages[0].getWidth() / 7
						+ (this.rightMenuImages[3].getWidth() - this.wordImages[0].getWidth() / 7 - 7) / 2,
				284
						- this.rightMenuImages[1].getHeight() - 2 + 3 + 2,
				this.moneyDigitsImage.getWidth() / 11,
				this.moneyDigitsImage.getHeight(), 2);
	}


	/**
	 * Only state 0 needs clearing: leaving or entering the top menu frees the menu images and the
	 * row width animation, so the next label set starts fresh.
	 */
	private void clearBuffers(int menuState) {
		switch (menuState) {
			case 0: {
				this.releaseImages();
				this.rowWidths = null;
				break;
			}
			default:
				break;
		}
	}


	/**
	 * Save slot screen, used from the main menu (screen 18) and the in-game menu (state 4). It
	 * draws three slot boxes and runs the currentState dialogs for save, load, delete and new
	 * game. Loading or a new game resets the game and starts the level load or the opening films.
	 */
	private void drawSaveSlots() {
		TransitionEffects.fillScreen(GameState.graphics, 0);
		GameState.graphics.drawImage(splashImages[1], 0, 0, 20);
		TextDialog.drawFooter(GameState.graphics, "\u041e\u041a",
				"\u041d\u0430\u0437\u0430\u0434");
		// Slot i's box starts at y 45 + i * 90, so slot 2 is at y 225; the selected box gets a
		// lighter fill and a white outline.
		for (int i = 0; i < 3; ++i) {
			GameState.graphics.setColor(0);
			// 2130706432 is 0x7F000000, half-transparent black, and Integer.MAX_VALUE is
			// 0x7FFFFFFF, half-transparent white.
			if (this.selectedSlot != i) {
				TransitionEffects.fillTranslucentRect(GameState.graphics,
						92, 45 + i * 360 / 4, 176, 80,
						2130706432);
			} else {
				TransitionEffects.fillTranslucentRect(GameState.graphics,
						92, 45 + i * 360 / 4, 176, 80,
						Integer.MAX_VALUE);
			}
			if (this.selectedSlot == i) {
				GameState.graphics.setColor(16777215);
				GameState.graphics.drawRect(92, 45 + i * 360 / 4, 176, 80);
				if (GameData.hasSaveSlot[i]) {
					TextDialog.drawShadowText(
							GameState.graphics,
							new StringBuffer()
									.append("\u0413\u0435\u0440\u043e\u0439: ")
									.append(GameData.heroNames[0])
									.append(GameData.saveLevels[i][0])
									.append(" \u0423\u0440.").toString(), 92 + 2,
							47 + i * 360 / 4, 0, 12369084,
							20);
				} else {
					TextDialog.drawShadowText(GameState.graphics,
							"\u041f\u0443\u0441\u0442\u043e",
							-1,
							45 + (80 - FontHolder.fontHeight >> 1) + i * 360 / 4, 0, 12369084,
							20);
				}
			} else {
				GameState.graphics.setColor(0);
				GameState.graphics.drawRect(92, 45 + i * 360 / 4, 176, 80);
				if (GameData.hasSaveSlot[i]) {
					TextDialog.drawShadowText(
							GameState.graphics,
							new StringBuffer()
									.append("\u0413\u0435\u0440\u043e\u0439: ")
									.append(GameData.heroNames[0])
									.append(GameData.saveLevels[i][0])
									.append(" \u0423\u0440.").toString(), 92 + 2,
							47 + i * 360 / 4, 15597476,
							7553536, 20);
				} else {
					TextDialog.drawShadowText(
							GameState.graphics,
							"\u041f\u0443\u0441\u0442\u043e",
							-1,
							45 + (80 - FontHolder.fontHeight >> 1) + i * 360 / 4, 15597476,
							7553536, 20);
				}
			}
			// Filled slots also show their save date on a second line, in the same colours as the
			// first.
			if (GameData.hasSaveSlot[i]) {
				TextDialog.drawShadowText(GameState.graphics, GameData.saveDate(i), 92 + 2,
						49 + FontHolder.fontHeight + i * 360 / 4, this.selectedSlot == i ? 0 : 15597476,
						this.selectedSlot == i ? 12369084 : 7553536, 20);
			}
		}
		TextDialog.drawFooter(GameState.graphics, "\u041e\u041a",
				"\u041d\u0430\u0437\u0430\u0434");
		// Dialog flow: from 0, a filled slot opens 5 (load or delete) from the main menu or 1
		// (save or load) in game; an empty slot opens 6 (new game) or 7 (save). Those lead to 2
		// (load), 3 (delete) or 4 (overwrite); every dialog goes back to 0 on cancel or back.
		switch (currentState) {
			case 0: {
				if (isKeyPressed(49184)) {
					if (GameData.hasSaveSlot[this.selectedSlot]) {
						TextDialog.reset(false);
						if (this.fromMainMenu) {
							currentState = 5;
							break;
						}
						currentState = 1;
						break;
					} else {
						if (this.fromMainMenu) {
							currentState = 6;
							break;
						}
						currentState = 7;
						break;
					}
				} else if (isKeyPressed(65536)) {
					// Back from screen 18 goes to the main menu when opened from there; otherwise,
					// and on screen 17, it returns to the in-game menu's top level.
					if (GameState.screenState == 18) {
						if (this.fromMainMenu) {
							GameState.screenState = 5;
						} else {
							splashImages[1] = null;
							TextDialog.reset(false);
							dialog.resetScroll();
							state = 0;
							this.pendingAction = 0;
						}
					} else {
						state = 0;
					}
					this.fromMainMenu = false;
				}
				// Up or left and down or right wrap the selected slot over 0 to 2.
				if (isKeyPressed(5140)) {
					--this.selectedSlot;
					if (this.selectedSlot < 0) {
						this.selectedSlot = 2;
						break;
					}
				} else if (isKeyPressed(10560)) {
					++this.selectedSlot;
					if (this.selectedSlot > 2) {
						this.selectedSlot = 0;
					}
				}
				break;
			}
			case 1: {
				int choice;
				// chooseFromTwo returns 1 for the first label (save) and 2 for the second (load).
				if ((choice = dialog.chooseFromTwo("\u0421\u043e\u0445\u0440", "\u0417\u0430\u0433\u0440.")) == 2) {
					TextDialog.reset(false);
					currentState = 2;
				} else if (choice == 1) {
					TextDialog.reset(false);
					currentState = 4;
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 2: {
				int choice;
				if ((choice = dialog
						.confirmYesNo("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					if (GameState.screenState == 17) {
						state = 0;
						this.pauseMenuIndex = 0;
						this.fadeStep = 0;
					}
					// A load resets the game without starting a new one, reads the slot and starts
					// the level load.
					this.resetGame(false);
					GameData.loadGame(this.selectedSlot);
					TextDialog.reset(false);
					GameState.screenState = 2;
					currentState = 0;
					this.fromMainMenu = false;
				} else if (choice == 2) {
					currentState = 0;
					TextDialog.reset(false);
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 3: {
				int choice;
				if ((choice = dialog
						.confirmYesNo("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					try {
						// Removes the record store named by the save prefix and slot number; a
						// failure is ignored and the slot is marked empty anyway.
						RecordStore.deleteRecordStore(new StringBuffer()
								.append(GameData.saveKeyPrefix)
								.append(this.selectedSlot).toString());
					} catch (RecordStoreException ex) {
					}
					GameData.hasSaveSlot[this.selectedSlot] = false;
					TextDialog.reset(false);
					currentState = 0;
				} else if (choice == 2) {
					currentState = 0;
					TextDialog.reset(false);
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 4: {
				int choice;
				if ((choice = dialog
						.confirmYesNo("\u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0438\u0441\u0430\u0442\u044c?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					TextDialog.reset(false);
					GameData.saveGame(this.selectedSlot);
					currentState = 0;
				} else if (choice == 2) {
					currentState = 0;
					TextDialog.reset(false);
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 5: {
				int choice;
				if ((choice = dialog
						.chooseFromTwo("\u0417\u0430\u0433\u0440.",
								"\u0423\u0434\u0430\u043b\u0438\u0442\u044c")) == 1) {
					TextDialog.reset(false);
					currentState = 2;
				} else if (choice == 2) {
					TextDialog.reset(false);
					currentState = 3;
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 6: {
				int choice;
				if ((choice = dialog
						.confirmYesNo("\u041d\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0438\u0433\u0440\u0443?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					if (GameState.screenState == 17) {
						state = 0;
						this.pauseMenuIndex = 0;
						this.fadeStep = 0;
					}
					// A new game resets everything, locks chapters 1 to 5 and plays the opening
					// chain from scene -3.
					this.resetGame(true);
					TextDialog.reset(false);
					GameState.screenState = 4;
					filmScene = -3;
					currentState = 0;
					this.fromMainMenu = false;
				} else if (choice == 2) {
					currentState = 0;
					TextDialog.reset(false);
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
			case 7: {
				int choice;
				if ((choice = dialog
						.confirmYesNo("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0433\u0440\u0443?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					TextDialog.reset(false);
					GameData.saveGame(this.selectedSlot);
					currentState = 0;
				} else if (choice == 2) {
					currentState = 0;
					TextDialog.reset(false);
				}
				if (isKeyPressed(65536)) {
					TextDialog.reset(false);
					currentState = 0;
				}
				break;
			}
		}
	}


	/**
	 * Music prompt on screen 8. Step 0 only advances to step 1 so the prompt appears on the next
	 * frame; the answer sets musicOn and moves on to the loading screen.
	 */
	private void handleMusicPrompt() {
		switch (this.introStep) {
			case 0: {
				this.introStep = 1;
				return;
			}
			case 1: {
				TransitionEffects.fillScreen(GameState.graphics, 0);
				GameState.graphics.drawImage(splashImages[0], 0, 0, 20);
				TextDialog.drawShadowText(
						GameState.graphics,
						"\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043c\u0443\u0437\u044b\u043a\u0443?",
						-1, 307 + (26 - FontHolder.fontHeight >> 1),
						16770143, 0, 20);
				TextDialog.drawFooter(GameState.graphics, STR_YES, STR_NO);
				// Yes plays the menu cue and turns music on; no turns it off. Both reset introStep
				// for later use.
				if ((GameState.keysPressed & 0x8000) != 0) {
					GameState.screenState = 6;
					playSoundCue(0);
					GameState.musicOn = true;
					this.introStep = 0;
					break;
				}
				if ((GameState.keysPressed & 0x10000) != 0) {
					GameState.screenState = 6;
					GameState.musicOn = false;
					this.introStep = 0;
					break;
				}
				break;
			}
		}
	}


	/**
	 * Pause screen 9, which doubles as the game over screen. subState 0 marks the first frame,
	 * which draws the footer and, after a game over, the frozen scene. Otherwise it runs the
	 * five-entry command menu: return, map, sound, help, main menu.
	 */
	private void handlePauseMenu() {
		// The frozen scene and footer are drawn only in the first frame; later frames draw over
		// them.
		if (GameState.subState == 0) {
			if (!gameOverShown) {
				TextDialog.drawFooter(GameState.graphics,
						"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435",
						null);
			} else {
				MapRenderer.drawMap(GameState.scrollX,
						GameState.scrollY, GameState.graphics);
				mapView.drawSprites();
				TextDialog
						.drawShadowText(GameState.graphics,
								"\u0418\u0433\u0440\u0430 \u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430!",
								-1, 180, 0, 16777215, 20);
				drawHud();
				TextDialog.drawFooter(GameState.graphics,
						"\u0412\u044b\u0445\u043e\u0434",
						"\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f");
			}
			GameState.subState++;
		}
		// The map and sound labels are rewritten each frame so they always show the current
		// setting.
		if (!gameOverShown) {
			commandLabels[1] = this.minimapOn ? "\u041a\u0430\u0440\u0442\u0430: \u0432\u043a\u043b"
					: "\u041a\u0430\u0440\u0442\u0430: \u0432\u044b\u043a\u043b";
			commandLabels[2] = GameState.musicOn ? "\u0417\u0432\u0443\u043a: \u0432\u043a\u043b"
					: "\u0417\u0432\u0443\u043a: \u0432\u044b\u043a\u043b";
			this.drawMenuItems(commandLabels, GameState.menuCursor);
			// Up and down wrap the cursor across the command labels.
			if (isUpPressed(true)
					&& --GameState.menuCursor < 0) {
				GameState.menuCursor = commandLabels.length
						- 1;
			}
			if (isDownPressed(true)
					&& ++GameState.menuCursor >= commandLabels.length) {
				GameState.menuCursor = 0;
			}
			// Confirm clears the menu buffers first, so each entry starts without leftover menu
			// images.
			if (isKeyPressed(49184)) {
				this.clearBuffers(state);
				switch (GameState.menuCursor) {
					case 0: {
						this.clearBuffers(state);
						GameState.screenState = 7;
						GameState.subState = 0;
						this.releaseImages(false);
						this.loadLevelImages(GameState.currentScene);
						for (int i = 0; i < GameState.spriteSheets.length; ++i) {
							GameState.spriteSheets[i].bindImage();
						}
						playSoundCue(1);
						break;
					}
					case 1: {
						this.minimapOn = !this.minimapOn;
						break;
					}
					case 2: {
						GameState.musicOn = !GameState.musicOn;
						break;
					}
					// Help opens info page 3; since returnToGame is set, leaving it comes back
					// here.
					case 3: {
						GameState.screenState = 11;
						this.infoScreen = 3;
						break;
					}
					// Main menu asks for confirmation on screen 23 first.
					case 4: {
						GameState.screenState = 23;
						break;
					}
				}
			} else if (isKeyPressed(65536)) {
				// Back resumes play the same way as the return entry: it reloads images, rebinds
				// sheets and restarts the level music.
				this.clearBuffers(state);
				GameState.screenState = 7;
				GameState.subState = 0;
				this.releaseImages(false);
				this.loadLevelImages(GameState.currentScene);
				for (int i = 0; i < GameState.spriteSheets.length; ++i) {
					GameState.spriteSheets[i].bindImage();
				}
				playSoundCue(1);
			}
		} else if (isKeyPressed(65536)) {
			// After a game over, the right soft key retries: it reloads the selected save slot if
			// readSaveSlotInfo finds it, and otherwise starts a new game, then loads the level.
			// The left soft key goes to the main menu.
			this.loadStep = 0;
			if (GameData.readSaveSlotInfo(this.selectedSlot)) {
				this.resetGame(false);
				GameData.loadGame(this.selectedSlot);
				GameState.screenState = 2;
			} else {
				this.resetGame(true);
				GameState.screenState = 2;
			}
		} else if (isKeyPressed(32768)) {
			this.initialize();
		}
	}


	/**
	 * Switches to the pause screen in game over mode from its first frame.
	 */
	public static void showGameOver() {
		GameState.subState = 0;
		gameOverShown = true;
		GameState.screenState = 9;
	}


	/**
	 * Loading screen 6. It draws the percentage and a progress line at the bottom, and each call
	 * runs the job for the current percentage and adds 10. At 100 it resets the counter and opens
	 * the main menu.
	 */
	private void drawLoading() {
		TransitionEffects.fillScreen(GameState.graphics, 0);
		GameState.graphics.drawImage(splashImages[0], 0, 0, 20);
		TextDialog.drawShadowText(
				GameState.graphics,
				new StringBuffer()
						.append("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 ")
						.append(this.loadProgress).append("%")
						.toString(), -1, 340,
				15597476, 6362880, 20);
		// Line width example: at 30% the white part is 360 * 30 / 100 = 108 pixels over the red
		// full-width line.
		int loadWidth = 360 * this.loadProgress / 100;
		GameState.graphics.setColor(16711680);
		GameState.graphics.drawLine(0, 359, 360, 359);
		GameState.graphics.setColor(16777215);
		GameState.graphics.drawLine(0, 359, loadWidth, 359);
		// each call loads one step and advances the progress by 10%
		switch (this.loadProgress) {
			// 0% frees the logo images; 30, 40 and 60 have no job and only advance the bar.
			case 0: {
				boxImage = null;
				flashImageB = null;
				flashImageC = null;
				System.gc();
				break;
			}
			// The sprite sheets and actorImages must exist before any level image code runs.
			case 10: {
				this.initAnimations();
				break;
			}
			case 20: {
				dialogBox = ImageLoader
						.loadImage("/UI/dalog.png");

				keyIconImage = ImageLoader
						.loadImage("/UI/key.png");
				listIconImage = ImageLoader
						.loadImage("/UI/listIcon.png");
				break;
			}
			// Preloads the HUD frames and attack flashes.
			case 50: {
				uiImages = new Image[4];
				for (int n = 0; n < uiImages.length; ++n) {
					if (uiImages[n] == null) {
						uiImages[n] = ImageLoader
								.loadImage(
										new StringBuffer().append("/UI/ui")
												.append(n + 1).append(".png")
												.toString());
					}
				}
				for (int n = 0; n < attFlashImages.length; ++n) {
					if (attFlashImages[n] == null) {
						attFlashImages[n] = ImageLoader
								.loadImage(
										new StringBuffer().append("/UI/attflash")
												.append(n + 1).append(".png")
												.toString());
					}
				}
				break;
			}
			case 70: {
				ImageLoader
						.loadImage("/UI/line.png");
				break;
			}
			case 80: {
				MapRenderer.createBuffer();
				break;
			}
			case 90: {
				GameTexts.load();
				break;
			}
			// 100% returns before the increment, so the counter stays at 0 for the next use.
			case 100: {
				this.loadProgress = 0;
				GameState.subState = 1;
				this.initialize();
				return;
			}
		}
		this.loadProgress += 10;
	}


	/**
	 * Info pages on screen 11: 2 settings, 3 help, 4 about. The right soft key leaves them, to the
	 * pause menu when a game is running and otherwise to the main menu, and resets the text
	 * paging.
	 */
	private void drawInfoScreens() {
		// The exit key is tested on keysPressed directly, so the key test's actor slot check does
		// not apply here.
		if ((GameState.keysPressed & 0x10000) != 0) {
			if (!this.returnToGame) {
				GameState.screenState = 5;
			} else {
				GameState.subState = 0;
				GameState.screenState = 9;
			}
			TextDialog.resetMenuPage();
			return;
		}
		if (this.infoScreen == 2) {
			TransitionEffects.fillScreen(GameState.graphics, 0);
			TextDialog.drawShadowText(
					GameState.graphics,
					"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0438\u0433\u0440\u044b",
					-1, 30 - FontHolder.fontHeight >> 1, 15597476,
					6895442, 20);
			String s = GameState.musicOn ? "\u041c\u0443\u0437\u044b\u043a\u0430: \u0432\u043a\u043b"
					: "\u041c\u0443\u0437\u044b\u043a\u0430: \u0432\u044b\u043a\u043b";
			TextDialog
					.drawShadowText(
							GameState.graphics,
							s,
							360 - FontHolder.font.stringWidth(s) >> 1,
							180, 0, 16777215, 20);
			TextDialog.drawFooter(GameState.graphics, "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c",
					"\u041d\u0430\u0437\u0430\u0434");
			// Confirm toggles music and replays the menu cue, which stops the player when music is
			// now off.
			if (isKeyPressed(49184)) {
				GameState.musicOn = !GameState.musicOn;
				playSoundCue(0);
			}
		} else if (this.infoScreen == 4) {
			// Help and about scroll their texts a page at a time with up/left and down/right.
			TextDialog.drawMenu(
					GameState.graphics,
					GameTexts.aboutLines,
					180, 39, 280, null, null);
			TextDialog
					.drawShadowText(GameState.graphics,
							"\u041e\u0431 \u0438\u0433\u0440\u0435",
							-1, 30 - FontHolder.fontHeight >> 1, 15597476,
							6895442, 20);
			if (isKeyPressed(5140)) {
				TextDialog.prevMenuPage();
			}
			if (isKeyPressed(10560)) {
				TextDialog.nextMenuPage();
			}
		} else if (this.infoScreen == 3) {
			TextDialog.drawMenu(GameState.graphics,
					GameTexts.helpLines, 180, 39,
					280, null, null);
			TextDialog.drawShadowText(
					GameState.graphics,
					"\u041f\u043e\u043c\u043e\u0449\u044c", -1,
					30 - FontHolder.fontHeight >> 1, 15597476, 6895442,
					20);
			if (isKeyPressed(5140)) {
				TextDialog.prevMenuPage();
			}
			if (isKeyPressed(10560)) {
				TextDialog.nextMenuPage();
			}
		}
	}


    // Adds a new projectile slot to projectiles. Slot layout: type, x, y, dx, dy, owner index, animation frame
    public static void addProjectile(Actor owner, int type, int wx, int wy, boolean leftDir, int vy)
    {
        // The first projectile creates a one-row table.
        if (projectiles == null)
        {
            projectiles = new int[1][7];
            setProjectile(0, owner, type, wx, wy, leftDir, vy);
            return;
        }

        // Each add copies the existing rows into a table one row longer and writes the new
        // projectile in the last row.
        int[][] oldTable = projectiles;
        projectiles = new int[oldTable.length + 1][7];
        for (int i = 0; i < oldTable.length; i++)
            for (int j = 0; j < oldTable[i].length; j++)
                projectiles[i][j] = oldTable[i][j];
        oldTable = null;
        setProjectile(projectiles.length - 1, owner, type, wx, wy, leftDir, vy);
    }


    /**
     * Writes one projectile row from its owner's position. x starts 14080 fixed-point units (55
     * pixels) ahead of the owner in its facing direction, and y starts above the owner's top
     * extent by 8192 (32 pixels). The x speed is 10 pixels per frame in the facing direction.
     */
    private static void setProjectile(int slot, Actor owner, int type, int wx, int wy, boolean leftDir, int vy)
    {
        projectiles[slot][0] = type;
        // leftDir subtracts 14080 and otherwise adds it, so the projectile appears in front of the
        // owner.
        projectiles[slot][1] = (wx - (leftDir ? 14080 : -14080));
        projectiles[slot][2] = (wy - owner.getExtents()[1] - 8192);
        projectiles[slot][3] = (leftDir ? -10 : 10);
        projectiles[slot][4] = vy;
        // Column 5 keeps the owner's slot; slot 0, the hero, makes updateState test the projectile
        // against enemies instead of the hero.
        projectiles[slot][5] = owner.ownerSlot;
        projectiles[slot][6] = 0;
    }


    /**
     * Removes one row by copying into a table one row shorter. Rows before slot are copied as they
     * are, and rows after it move up by one; removing slot 1 of three keeps row 0 and moves row 2
     * into row 1. Removing the only row leaves an empty array, not null.
     */
    private static void removeProjectile(short slot)
    {
        int[][] oldTable = projectiles;
        projectiles = new int[oldTable.length - 1][7];
        int i = 0;
        while (i < projectiles.length)
        {
            if (slot == i)
                break;
            for (int j = 0; j < projectiles[i].length; j++)
                projectiles[i][j] = oldTable[i][j];
            i++;
        }

        // Rows after the removed slot move up one place.
        for (int k = slot; k < projectiles.length; k++)
            for (int j = 0; j < projectiles[k].length; j++)
                projectiles[k][j] = oldTable[k + 1][j];
        oldTable = null;
    }


    /**
     * Gameplay frame on screen 7. The first matching case owns the frame: ending, fade-out,
     * dialog, queued message, tutorial, key prompt, hit freeze. Only with none of them does it run
     * scripts, scrolling and story, draw the map and, if still on screen 7, the decoration, title,
     * projectiles, bubbles, floating messages and HUD.
     */
    private void updateState()
    {
        // The ending frees gameplay images, loads the menu images, plays the menu cue and shows
        // the ending text; nextScreenState 5 sends the scroll screen to the main menu with the
        // cursor on entry 1.
        if (GameState.endingReached)
        {
            releaseImages(true);
            for (int i = 1; i <= 4; i++)
                splashImages[i] = ImageLoader.loadImage("/UI/splash" + i + ".png");
            playSoundCue(0);
            StoryScriptRunner.showDialog(GameTexts.endingText[0]);
            GameState.nextScreenState = 5;
            GameState.menuCursor = 1;
            return;
        }

        // A script-requested fade-out runs to the end before the script continues.
        if (fadingOut)
        {
            if (TransitionEffects.runFadeScreen(GameState.graphics, true, 2, 1))
            {
                fadingOut = false;
                StoryScriptRunner.runScript();
            }
            return;
        }

        // Each overlay branch redraws the map, sprites and HUD under itself but does not run the
        // script or move anything.
        if (GameState.textBoxOpen)
        {
            MapRenderer.drawMap(GameState.scrollX, GameState.scrollY, GameState.graphics);
            mapView.drawSprites();
            drawHud();
            drawDialog();
            return;
        }

        if (messagePending)
        {
            MapRenderer.drawMap(GameState.scrollX, GameState.scrollY, GameState.graphics);
            mapView.drawSprites();
            drawHud();
            drawMessages();
            return;
        }

        if (menuOpen)
        {
            MapRenderer.drawMap(GameState.scrollX, GameState.scrollY, GameState.graphics);
            mapView.drawSprites();
            drawHud();
            drawTutorial();
            return;
        }

        // During a key prompt, bubbles are drawn before the HUD, and drawBubbles checks the prompt
        // keys.
        if (keyPromptOn)
        {
            MapRenderer.drawMap(GameState.scrollX, GameState.scrollY, GameState.graphics);
            mapView.drawSprites();
            drawBubbles();
            drawHud();
            return;
        }

        // While drawBlinkFrame returns true, the view keeps scrolling and sprites animate, but no
        // script runs and no map is redrawn in this frame.
        if (dialog.drawBlinkFrame())
        {
            drawHitCounter(268, 90);
            mapView.updateScroll(true);
            mapView.drawSprites();
            drawHud();
            return;
        }

        // The order matters: the script runs before scrolling, and the pending story resumes
        // before the map is drawn with the resulting scroll.
        StoryScriptRunner.runScript();
        mapView.updateScroll(true);
        StoryScriptRunner.resumePendingStory();
        MapRenderer.drawMap(GameState.scrollX, GameState.scrollY, GameState.graphics);

        // The event arrow updates only outside scripted story.
        if (!GameState.storyRunning)
            GameData.updateEventArrow();

        dialog.drawFlashFrame();

        // A script may have switched screens during this frame; the rest is drawn only when
        // gameplay is still current.
        if (GameState.screenState == 7)
        {
            this.drawHitCounter(268, 90);
            mapView.drawSprites();

            // Stage background decoration
            if (GameState.currentScene / 100 == 1 || GameState.currentScene / 100 == 2 || GameState.currentScene / 100 == 3)
            {
                // Foreground layers for chapters 1 to 3 move against each other by the sway
                // offset, outer layers at full offset and middle ones at half.
                TransitionEffects.drawImageAt(GameState.graphics, this.blinkImages[0], 0, 190 + this.swayOffset);
                TransitionEffects.drawImageAt(GameState.graphics, this.blinkImages[1], 0, 150 + this.swayOffset / 2);
                TransitionEffects.drawImageAt(GameState.graphics, this.blinkImages[1], 0, 180 - this.swayOffset / 2);
                TransitionEffects.drawImageAt(GameState.graphics, this.blinkImages[2], 0, 170 - this.swayOffset);

                // The sway bounces between 0 and 20, one pixel per frame.
                switch (this.swayDirection)
                {
                case 0:
                    this.swayOffset++;
                    if (this.swayOffset >= 20)
                        this.swayDirection = 1;
                    break;
                case 1:
                    this.swayOffset--;
                    if (this.swayOffset == 0)
                        this.swayDirection = 0;
                    break;
                }
            }

            // Stage title text
            if (titleTimer > 0)
            {
                this.titleTimer--;
                // Scenes 1 and 2 show no title; otherwise the chapter name and level range are
                // centred, one line apart. Scene 301, for example, shows chapter index 2.
                if (GameState.currentScene != 1 && GameState.currentScene != 2)
                {
                    // Index is scene / 100 - 1, so the hundreds digit must be 1 to 6 to stay in
                    // the tables.
                    String titlePart1 = chapterNames[GameState.currentScene / 100 - 1];
                    TextDialog.drawShadowText(GameState.graphics, titlePart1, -1, (360 - unnamed.FontHolder.fontHeight) >> 1, 0,
                                0xFFFFFF, 20);
                    String titlePart2 = levelRangeNames[GameState.currentScene / 100 - 1];
                    TextDialog.drawShadowText(GameState.graphics, titlePart2, -1,
                                ((360 - unnamed.FontHolder.fontHeight) >> 1) + unnamed.FontHolder.fontHeight + 3, 0,
                                0xFFFFFF, 20);
                }
            }

            int scrollX = GameState.scrollX;
            int scrollY = GameState.scrollY;

            // While projectiles are frozen they are neither drawn, moved nor tested for hits.
            if (!GameState.projectilesFrozen)
            {
                // Render projectile sprites
                if (projectiles != null)
                {
                    // Type 1 is drawn as three coloured 6-pixel lines; type 2 uses two frames
                    // stacked in one image, chosen by column 6.
                    for (short slot = 0; slot < projectiles.length; slot++)
                    {
                        switch (projectiles[slot][0])
                        {
                        case 1: // drawn bullet
                        {
                            // Fixed-point positions become screen pixels by shifting right 8 and
                            // subtracting the scroll.
                            int px = (projectiles[slot][1] >> 8) - scrollX;
                            int py = (projectiles[slot][2] >> 8) - scrollY;
                            GameState.graphics.setClip(px, py, 6, 3);
                            GameState.graphics.setColor(0xF80000);
                            GameState.graphics.fillRect(px, py, 6, 1);
                            GameState.graphics.setColor(0xF86800);
                            GameState.graphics.fillRect(px, py + 1, 6, 1);
                            GameState.graphics.setColor(0x980000);
                            GameState.graphics.fillRect(px, py + 2, 6, 1);
                            break;
                        }
                        case 2: // two-frame sprite bullet
                        {
                            int px = (projectiles[slot][1] >> 8) - scrollX;
                            int py = (projectiles[slot][2] >> 8) - scrollY;
                            if (bulletImages[0] == null)
                                bulletImages[0] = ImageLoader.loadImage("/Bullet/Bullet1.png");
                            // The clip shows one half of the stacked image; shifting the image up
                            // by the frame times half its height selects the frame.
                            GameState.graphics.setClip(px, py, bulletImages[0].getWidth(),
                                        bulletImages[0].getHeight() / 2);
                            GameState.graphics.drawImage(bulletImages[0], px,
                                          py - projectiles[slot][6] * bulletImages[0].getHeight() / 2, 0);
                            projectiles[slot][6]++;
                            if (projectiles[slot][6] >= 2)
                                projectiles[slot][6] = 0;
                            break;
                        }
                        }
                    }

                    // Speeds are in whole pixels per frame, so they are shifted into fixed point
                    // before being added.
                    for (int i = 0; i < projectiles.length; i++)
                        if (projectiles[i][0] > 0)
                        {
                            projectiles[i][1] += (projectiles[i][3] << 8);
                            projectiles[i][2] += (projectiles[i][4] << 8);
                        }
                }

                // Projectile-vs-actor collision and removal
                if (projectiles != null)
                {
                    // The labelled block lets a removal end the whole collision pass, since
                    // removing a row shifts the ones after it.
                    outer:
                    {
                        for (short slot = 0; slot < projectiles.length; slot++)
                        {
                            Actor hero = GameState.actors[0];
                            Actor owner = GameState.actors[projectiles[slot][5]];

                            // Hero projectiles (owner slot 0) test every live enemy with flags[3]
                            // within 360 pixels of the hero; other projectiles test only the hero.
                            if (projectiles[slot][5] == 0)
                            {
                                for (int k = 1; k < GameState.actorCount; k++)
                                {
                                    Actor enemy;
                                    if ((enemy = GameState.actors[k]) != null && enemy.flags[3])
                                    {
                                        if (Math.abs(enemy.xFixed - GameState.actors[0].xFixed) >> 8 < 360)
                                        {
                                            // The enemy is moved to the projectile's position for
                                            // touchesWall and isOffScreenX and put back
                                            // afterwards, so a terrain test needs no separate
                                            // code.
                                            int oldX = enemy.xFixed;
                                            int oldY = enemy.yFixed;
                                            enemy.xFixed = projectiles[slot][1];
                                            enemy.yFixed = projectiles[slot][2];

                                            if (enemy.touchesWall(projectiles[slot][3] > 0) ||
                                                    Actor.isOffScreenX(projectiles[slot][1] >> 8, projectiles[slot][3] > 0))
                                            {
                                                // Projectile hit terrain — remove and bail out
                                                enemy.xFixed = oldX;
                                                enemy.yFixed = oldY;
                                                removeProjectile(slot);
                                                slot = 0;
                                                if (projectiles != null)
                                                    break outer;
                                                break;
                                            }

                                            enemy.xFixed = oldX;
                                            enemy.yFixed = oldY;
                                            int[] hitbox = {-3, -3, 3, 3};

                                            // The hit box is 3 pixels each way around the
                                            // projectile's position.
                                            if (enemy.overlapsBox(projectiles[slot][1], projectiles[slot][2], hitbox, 0))
                                            {
                                                removeProjectile(slot);
                                                enemy.attackType = 0;
                                                enemy.setState(3, true);

                                                // Damage is attack times 20 plus a random bonus;
                                                // with attack 5 the base is 100. The hit counts as
                                                // critical when the base alone exceeds the hero's
                                                // critical damage value.
                                                int baseDamage = GameData.getAttack(0) * 20;
                                                int dmg = baseDamage + ImageRenderer.randomInt(60);
                                                boolean isCritical = baseDamage > GameData.getCriticalDamage(0);
                                                if (dmg < 0)
                                                    dmg = 1;
                                                enemy.health -= dmg;
                                                enemy.damageDisplay.addDamageNumber(
                                                    enemy.xFixed >> 8,
                                                    (enemy.yFixed >> 8) +
                                                    enemy.bounds[1],
                                                    dmg,
                                                    isCritical);
                                                // Any hit ends the collision pass for this frame.
                                                slot = 0;
                                                if (projectiles != null)
                                                    break outer;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // The same move-test-restore trick is used with the hero; a hit
                                // calls the owner's hitHero and removes the projectile.
                                int oldX = hero.xFixed;
                                int oldY = hero.yFixed;
                                hero.xFixed = projectiles[slot][1];
                                hero.yFixed = projectiles[slot][2];

                                if (hero.touchesWall(projectiles[slot][3] > 0) ||
                                        Actor.isOffScreenX(projectiles[slot][1] >> 8, projectiles[slot][3] > 0))
                                {
                                    // Projectile hit terrain — remove
                                    hero.xFixed = oldX;
                                    hero.yFixed = oldY;
                                    removeProjectile(slot);
                                    break;
                                }

                                hero.xFixed = oldX;
                                hero.yFixed = oldY;
                                int[] hitbox = {-3, -3, 3, 3};

                                if (hero.overlapsBox(projectiles[slot][1], projectiles[slot][2], hitbox, 0))
                                {
                                    owner.hitHero();
                                    removeProjectile(slot);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            this.drawBubbles();

            // Floating messages
            for (int i = 0; i < messageSlots.length; i++)
                if (messageSlots[i][0] == 1)
                {
                    TransitionEffects.resetClip(GameState.graphics);
                    GameState.graphics.setColor(0xFFFFFF);
                    GameState.graphics.setFont(unnamed.FontHolder.font);
                    TextDialog.drawShadowText(GameState.graphics, messageTexts[i], 360, messageSlots[i][1],
                                messageSlots[i][2], 0, 40);
                    // Floating messages rise 2 pixels a frame from their start and are freed below
                    // y 310, about 25 frames for one starting at 360.
                    messageSlots[i][1] -= 2;
                    if (messageSlots[i][1] < 310)
                        messageSlots[i][0] = 0;
                }

            // Draw the HUD
            this.drawHud();
        }
    }


    /**
     * Draws the HUD and takes HUD input. It shows the HP and MP bars, the weapon icon, four quick
     * slots, the minimap, and the soft key footer. '*' and '#' use quick items, the right soft key
     * opens the in-game menu and the left soft key pauses. It returns at once on the world map.
     */
    private void drawHud()
    {
        // The world map frees the HUD images and sets released, so nothing here may draw.
        if (MapRenderer.released)
            return;

        TransitionEffects.drawImageAt(GameState.graphics, uiImages[0], 0, 0);

        // The HP bar is cut from the top half of ui4 at width * hp / max: a 60-pixel bar at 30 of
        // 40 HP shows 45 pixels.
        TransitionEffects.drawClippedImage(GameState.graphics, uiImages[3], 42, 10,
                                   uiImages[3].getWidth() * GameData.getCurrentHp(0) / GameData.getMaxHp(0),
                                   uiImages[3].getHeight() / 2, 0, 0);

        // The MP bar uses a fixed 61-pixel full width, drawn from row 9 of the same image.
        TransitionEffects.drawClippedImage(GameState.graphics, uiImages[3], 42, 19,
                                   61 * GameData.getCurrentMp(0) / GameData.getMaxMp(0),
                                   uiImages[3].getHeight() / 2 + 1, 0, 9);

        // The weapon icon is one third of ui2, picked by weapon index.
        TransitionEffects.drawClippedImage(GameState.graphics, uiImages[1], 25, 27,
                                   uiImages[1].getWidth() / 3,
                                   uiImages[1].getHeight(),
                                   uiImages[1].getWidth() / 3 * GameData.getWeapon(0), 0);

        // Determine which item groups are present (group A = 0–3, group B = 4–7)
        int groupA = 0;
        int groupB = 0;
        for (int i = 0; i < GameData.getResourceCount(); i++)
        {
            if (groupA == 0 && GameData.getInventoryId(1, i) == 0 || GameData.getInventoryId(1, i) == 1 || GameData.getInventoryId(1, i) == 2 || GameData.getInventoryId(1, i) == 3) groupA = 1;
            else if (groupB == 0 && GameData.getInventoryId(1, i) == 4 || GameData.getInventoryId(1, i) == 5 || GameData.getInventoryId(1, i) == 6 || GameData.getInventoryId(1, i) == 7) groupB = 1;
            else if (groupB != 0 && groupA != 0) break;
        }

        // The quick slot image is laid out as five equal frames; each slot's highlight is placed
        // relative to its centre.
        int frameWidth = uiImages[2].getWidth() / 5;

        // Light up the slots that are available, grey out the others
        GameState.graphics.setColor(groupA != 0 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 - frameWidth / 2 - frameWidth + 6, 360 - uiImages[2].getHeight() + 6, 18, 16);

        // The MP slots light up at 15 MP or more.
        GameState.graphics.setColor(GameData.getCurrentMp(0) >= 15 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 - frameWidth / 2 + 3, 360 - uiImages[2].getHeight() + 6, 17, 17);

        GameState.graphics.setColor(groupB != 0 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 + frameWidth / 2 + 5, 360 - uiImages[2].getHeight() + 3, 17, 16);

        GameState.graphics.setColor(GameData.getCurrentMp(0) >= 15 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 + frameWidth + frameWidth / 2 + 6, 360 - uiImages[2].getHeight() + 4, 15, 22);

        TransitionEffects.drawImageAt(GameState.graphics, uiImages[2], 180 - uiImages[2].getWidth() / 2, 360 - uiImages[2].getHeight());

        // Use the first item of group A
        if (isKeyPressed(262144))
        {
            // '*' (262144) uses the first item in the player's resources whose id is 0 to 3.
            for (int i = 0; i < GameData.getResourceCount(); i++)
                if (GameData.getInventoryId(1, i) == 0 || GameData.getInventoryId(1, i) == 1 || GameData.getInventoryId(1, i) == 2 || GameData.getInventoryId(1, i) == 3)
                {
                    GameData.useItem(0, GameData.getInventoryId(1, i));
                    break;
                }
        }
        // Use the first item of group B
        else if (isKeyPressed(524288))
        {
            // '#' (524288) uses the first item whose id is 4 to 7.
            for (int i = 0; i < GameData.getResourceCount(); i++)
                if (GameData.getInventoryId(1, i) == 4 || GameData.getInventoryId(1, i) == 5 || GameData.getInventoryId(1, i) == 6 || GameData.getInventoryId(1, i) == 7)
                {
                    GameData.useItem(0, GameData.getInventoryId(1, i));
                    break;
                }
        }

        // Minimap overlay
        if (this.minimapOn)
        {
            // The minimap draws at one eighth scale in an 80 by 60 window at 275,5, starting 25
            // map pixels left of and 10 above the scroll position. For example scrollX 400 gives
            // mapX 25.
            int mapX = GameState.scrollX / 8 - 25;
            int mapY = GameState.scrollY / 8 - 10;
            if (mapX < 0) mapX = 0;
            if (mapY < 0) mapY = 0;
            // The window is clamped to the map's scaled size so it never shows past the far edges.
            if (mapX + 80 > MapRenderer.mapWidth * MapRenderer.tileWidth / 8) mapX = MapRenderer.mapWidth * MapRenderer.tileWidth / 8 - 80;
            if (mapY + 60 > MapRenderer.mapHeight * MapRenderer.tileHeight / 8) mapY = MapRenderer.mapHeight * MapRenderer.tileHeight / 8 - 60;

            // translate moves drawing to the minimap corner; the reset below removes whatever
            // translation remains.
            GameState.graphics.translate(275, 5);
            MapRenderer.drawMinimap(GameState.graphics, mapX, mapY, 80, 60);
            // The translucent box shows the visible screen area in minimap scale.
            TransitionEffects.fillTranslucentRect(GameState.graphics, GameState.scrollX / 8 - mapX, GameState.scrollY / 8 - mapY, 45, 45, 0x22FFFFFF);
            TransitionEffects.setClipRect(GameState.graphics, 0, 0, 80, 60);

            // Live actors with flags[3] show as green when airborne and red when sticky. For slots
            // without an actor, a record with flag 8 and flag 128 or 64 shows as a red dot at
            // record fields 7 and 8.
            for (int i = 0; i < GameState.actorCount; i++)
            {
                Actor actor;
                if ((actor = GameState.actors[i]) != null)
                {
                    if (actor.flags[3])
                    {
                        if (actor.airborne)
                        {
                            GameState.graphics.setColor(65280);
                            GameState.graphics.fillRect((actor.xFixed >> 8) / 8 - mapX - 2, (actor.yFixed >> 8) / 8 - mapY - 4, 4, 5);
                        }
                        else if (actor.sticky)
                        {
                            GameState.graphics.setColor(16711680);
                            GameState.graphics.fillRect((actor.xFixed >> 8) / 8 - mapX - 2, (actor.yFixed >> 8) / 8 - mapY - 4, 4, 5);
                        }
                    }
                }
                else if ((GameState.actorRecords[i * GameState.actorRecordSize + 2] & 8) != 0)
                    if ((GameState.actorRecords[i * GameState.actorRecordSize + 2] & 128) != 0)
                    {
                        GameState.graphics.setColor(16711680);
                        GameState.graphics.fillRect(GameState.actorRecords[i * GameState.actorRecordSize + 7] / 8 - mapX - 2,
                                     GameState.actorRecords[i * GameState.actorRecordSize + 8] / 8 - mapY - 4, 4, 5);
                    }
                    else if ((GameState.actorRecords[i * GameState.actorRecordSize + 2] & 64) != 0)
                    {
                        GameState.graphics.setColor(16711680);
                        GameState.graphics.fillRect(GameState.actorRecords[i * GameState.actorRecordSize + 7] / 8 - mapX - 2,
                                     GameState.actorRecords[i * GameState.actorRecordSize + 8] / 8 - mapY - 4, 4, 5);
                    }
            }

            // The hero is drawn last, in green and slightly taller, so it stays on top.
            GameState.graphics.setColor(65280);
            GameState.graphics.fillRect((GameState.actors[0].xFixed >> 8) / 8 - mapX - 2, (GameState.actors[0].yFixed >> 8) / 8 - mapY - 5, 4, 6);
            GameState.graphics.translate(-GameState.graphics.getTranslateX(), -GameState.graphics.getTranslateY());
        }

        // The footer and menu keys are left out while dialog or messages are up.
        if (GameState.textBoxOpen || messagePending)
            return;

        if (gameOverShown == false)
            TextDialog.drawFooter(GameState.graphics, "\u0421\u0438\u0441\u0442\u0435\u043c\u0430", "\u041c\u0435\u043d\u044e");

        // Menu keys work only in free play on screen 7.
        if (GameState.storyRunning || GameState.screenState != 7)
            return;

        if (isKeyPressed(65536))
        {
            TextDialog.reset(false);
            Actor hero;
            // A hero in state 1, 26 or 30 is put back to its weapon's base type before the menu
            // opens: weapon 0 becomes type 25, 1 type 0 and 2 type 29.
            if ((hero = GameState.actors[0]).type == 0 &&
                    (hero.state == 1 || hero.state == 26 ||
                     hero.state == 30))
            {
                hero.grounded = false;
                hero.timerExpired(0);
                switch (GameData.getWeapon(0))
                {
                case 0:
                    hero.setType(0, 25);
                    break;
                case 1:
                    hero.setType(0, 0);
                    break;
                case 2:
                    hero.setType(0, 29);
                    break;
                }
            }

            // Frees gameplay images but keeps the sprite sheets' frame data, then loads the menu
            // backdrop, the point image and the particle template for screen 17.
            splashImages[1] = null;
            releaseImages(false);

            if (splashImages[2] == null)
                splashImages[2] = ImageLoader.loadImage("/UI/splash2.png");

            if (pointImage == null)
                pointImage = ImageLoader.loadImage("/UI/point.png");

            this.loadAnimFile(-1, GameState.particleTemplate);
            GameState.screenState = 17;
        }
        else if (isKeyPressed(32768))
        {
            // The left soft key pauses: menu cursor 0, music stopped, and gameplay images traded
            // for the menu backdrop.
            GameState.screenState = 9;
            GameState.menuCursor = 0;
            GameState.subState = 0;
            music.stop();
            this.releaseImages(false);
            splashImages[2] = ImageLoader.loadImage("/UI/splash2.png");
        }
    }


    /**
     * Counts one combo hit and restarts the 2000 ms window; hits are ignored while busy is set.
     */
    public static void countHit()
    {
        if (busy == false)
        {
            comboStartTime = System.currentTimeMillis();
            comboCount++;
            digitStep = 0;
            busy = true;
        }
    }


    /**
     * Draws the combo box while the count is at least 1. The time bar shrinks over 2000 ms, the
     * tens digit shows from 10 hits, and the ones digit is lifted 4 pixels for its first two
     * frames. Once the window has passed, the count returns to 0.
     */
    private void drawHitCounter(int rightEdge, int y)
    {
        if (comboCount < 1)
            return;

        // Elapsed milliseconds since the last counted hit.
        int elapsed = (int) (System.currentTimeMillis() - comboStartTime);

        // Draw the background and the remaining-time bar
        TransitionEffects.drawClippedImage(GameState.graphics, hitFrameImage,
                                   360 - hitFrameImage.getWidth(), 78, 141, 49, 0, 0);
        // The bar is 68 pixels at the start and shrinks linearly: after 1000 ms it is 68 - 1000 *
        // 68 / 2000 = 34 pixels.
        TransitionEffects.drawClippedImage(GameState.graphics, hitFrameImage,
                                   360 - hitFrameImage.getWidth() + 69, 119,
                                   68 - elapsed * 68 / 2000, 7, 69, 49);

        // The tens digit is drawn only for counts of 10 or more; 23 hits draw 2 here and 3 below.
        if (comboCount / 10 > 0)
            TransitionEffects.drawNumber(GameState.graphics, digitImages[0], comboCount / 10, 268, 90, 29, 27, 1);

        switch (digitStep)
        {
        case 0:
        case 1:
            // First two frames: the digit is drawn 4 pixels higher
            TransitionEffects.drawNumber(GameState.graphics, digitImages[0], comboCount % 10, 268, 86, 29, 27, 0);
            digitStep++;
            break;
        default:
            TransitionEffects.drawNumber(GameState.graphics, digitImages[0], comboCount % 10, 268, 90, 29, 27, 0);
            break;
        }

        // The count is cleared at the end of the draw, so the last frame still shows it.
        if (elapsed >= 2000)
            comboCount = 0;
    }


    // Splits the value into four two-digit groups; a negative value clears them
    public static void setKeyPrompts(int prompts, int unused)
    {
        // Any negative value empties all four slots and turns the bubbles off.
        if (prompts < 0)
        {
            bubbleTypes[0] = bubbleTypes[1] = bubbleTypes[2] = bubbleTypes[3] = prompts;
            bubblesEnabled = false;
            return;
        }

        bubbleActorIndex = 0;
        // Example: 4030201 gives slot 0 = 1, slot 1 = 40302 % 100 = 2, slot 2 = 403 % 100 = 3 and
        // slot 3 = 4030201 / 1000000 = 4.
        bubbleTypes[0] = prompts % 100;
        bubbleTypes[1] = (prompts / 100) % 100;
        bubbleTypes[2] = (prompts / 10000) % 100;
        bubbleTypes[3] = prompts / 1000000;
        bubblesEnabled = true;
    }


    // Like setKeyPrompts, but also stores the actor the bubbles follow and switches the key prompt on or off
    public static void setStoryKeyPrompts(int prompts, int actorIndex)
    {
        // Clearing also ends the prompt mode and, during a story, marks the waiting script row as
        // done by setting column 7 to 99.
        if (prompts < 0)
        {
            bubbleTypes[0] = bubbleTypes[1] = bubbleTypes[2] = bubbleTypes[3] = prompts;
            bubblesEnabled = false;
            GameScreen.keyPromptOn = false;
            // This is how an answered prompt sequence releases the waiting story.
            if (GameState.storyRunning == true)
                GameState.storyScript[GameScreen.waitingRow][7] = 99;
            return;
        }

        // A negative actor index falls back to the hero.
        if (actorIndex < 0)
            bubbleActorIndex = 0;
        else
            bubbleActorIndex = actorIndex;

        bubbleTypes[0] = prompts % 100;
        bubbleTypes[1] = (prompts / 100) % 100;
        bubbleTypes[2] = (prompts / 10000) % 100;
        bubbleTypes[3] = prompts / 1000000;
        bubblesEnabled = true;
        GameScreen.keyPromptOn = true;
    }


    /**
     * Draws the prompt bubbles over the followed actor and, in prompt mode, checks the keys. Slots
     * are answered from the highest filled one down. Answering slots 3 to 1 empties them, and
     * answering slot 0 ends the whole prompt through setStoryKeyPrompts(-1). With 4030201 the keys
     * are right, down, left, then up.
     */
    private void drawBubbles() {
        if (!bubblesEnabled) {
            return;
        }
        // Bubbles sit 9 pixels left of and 18 above the actor's position on screen.
        int baseX = (actors[bubbleActorIndex].xFixed >> 8) - scrollX - 9;
        int baseY = (actors[bubbleActorIndex].yFixed >> 8) - scrollY - 18;
        for (int slot = 0; slot < bubbleTypes.length; slot++) {
            if (bubbleTypes[slot] > 0) {
                int x;
                int y;
                // Around the hero each type has its own spot: 1 far above, 2 to the left, 4 to the
                // right, and any other type just above. Other actors get one spot at their top
                // bound.
                if (bubbleActorIndex == 0) {
                    switch (bubbleTypes[slot]) {
                        case 1:
                            x = baseX;
                            y = baseY - 18 - 48;
                            break;
                        case 2:
                            x = baseX - 18;
                            y = baseY - 14;
                            break;
                        case 4:
                            x = baseX + 18;
                            y = baseY - 14;
                            break;
                        default:
                            x = baseX;
                            y = baseY - 48;
                            break;
                    }
                } else {
                    x = baseX;
                    y = baseY + actors[bubbleActorIndex].bounds[1];
                }
                graphics.setClip(x, y, 18, 18);
                // animTick % 6 switches between two bubble frames every 3 frames.
                if (animTick % 6 < 3) {
                    graphics.drawImage(actor5Image, x, y - 24, 20);
                    int frame = bubbleTypes[slot] - 1;
                    int iy = y + 3;
                    int ix = x + 3;
                    graphics.setClip(ix, iy, 12, 12);
                    // The inner icon comes from a row of 12-pixel cells at (type - 1) * 12,
                    // clipped to one cell.
                    graphics.drawImage(actor5Image, ix - frame * 12, iy, 20);
                } else {
                    graphics.drawImage(actor5Image, x - 18, y - 24, 20);
                    int frame = bubbleTypes[slot] - 1;
                    int iy = y + 3;
                    int ix = x + 3;
                    graphics.setClip(ix, iy, 12, 12);
                    graphics.drawImage(actor5Image, ix - frame * 12, iy - 12, 20);
                }
            }
        }
        if (keyPromptOn) {
            // Only the highest occupied bubble slot is checked against its prompt key
            int hit = 0;
            check: {
                // Only the highest filled slot is checked each frame, so prompts must be answered
                // in order from slot 3 down to slot 0.
                if (bubbleTypes[3] > 0) {
                    switch (bubbleTypes[3]) {
                        case 1:
                            if (isUpPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 2:
                            if (isLeftPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 3:
                            if (isDownPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 4:
                            if (isRightPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isKey7Pressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 7:
                            if (isKey9Pressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 8:
                            if (isKey0Pressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 9:
                            if (isStarPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 10:
                            if (isPoundPressed(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    // Types 4 and 5 leave the switch with a plain break and so reach this fire
                    // test; the other types skip it through break check.
                    if (isFirePressed(true)) {
                        bubbleTypes[3] = 0;
                    }
                } else if (bubbleTypes[2] > 0) {
                    switch (bubbleTypes[2]) {
                        case 1:
                            if (isUpPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 2:
                            if (isLeftPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 3:
                            if (isDownPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 4:
                            if (isRightPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isKey7Pressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 7:
                            if (isKey9Pressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 8:
                            if (isKey0Pressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 9:
                            if (isStarPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 10:
                            if (isPoundPressed(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isFirePressed(true)) {
                        bubbleTypes[2] = 0;
                    }
                } else if (bubbleTypes[1] > 0) {
                    switch (bubbleTypes[1]) {
                        case 1:
                            if (isUpPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 2:
                            if (isLeftPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 3:
                            if (isDownPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 4:
                            if (isRightPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isKey7Pressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 7:
                            if (isKey9Pressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 8:
                            if (isKey0Pressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 9:
                            if (isStarPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 10:
                            if (isPoundPressed(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isFirePressed(true)) {
                        bubbleTypes[1] = 0;
                    }
                } else if (bubbleTypes[0] > 0) {
                    // Slot 0 sets hit instead of clearing the slot, so the prompt is ended through
                    // setStoryKeyPrompts below.
                    switch (bubbleTypes[0]) {
                        case 1:
                            if (isUpPressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 2:
                            if (isLeftPressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 3:
                            if (isDownPressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 4:
                            if (isRightPressed(true)) {
                                hit = 1;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isKey7Pressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 7:
                            if (isKey9Pressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 8:
                            if (isKey0Pressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 9:
                            if (isStarPressed(true)) {
                                hit = 1;
                            }
                            break check;
                        case 10:
                            if (isPoundPressed(true)) {
                                hit = 1;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isFirePressed(true)) {
                        hit = 1;
                    }
                }
            }
            // Clearing through the story setter also ends prompt mode and releases a waiting
            // script row.
            if (hit != 0) {
                setStoryKeyPrompts(-1, bubbleActorIndex);
            }
        }
        // The tick advances once per call, keeping the two bubble frames in step.
        animTick++;
    }


    /**
     * Starts a floating message in the first free slot at y 360 with the given colour; when all
     * ten slots are busy the message is dropped.
     */
    public static void addMessage(String text, int color) {
        for (int index = 0; index < messageSlots.length; index++) {
            if (messageSlots[index][0] == 0) {
                messageTexts[index] = text;
                messageSlots[index][0] = 1;
                messageSlots[index][1] = 360;
                messageSlots[index][2] = color;
                // If the previous message has risen 20 pixels or less, the new one starts 20
                // pixels below it. When the last is at 352 (8 up), the new one starts at 380 - 8 =
                // 372.
                if (360 - messageSlots[lastMessageSlot][1] <= 20) {
                    messageSlots[index][1] = 380 - (360 - messageSlots[lastMessageSlot][1]);
                }
                // The slot is remembered so the next message can be spaced from it.
                lastMessageSlot = index;
                return;
            }
        }
    }


    /**
     * Exit screen on screen 22. Page 0 asks whether to quit, and page 1 shows where to get more
     * games and offers a link. The background loads in the first frame of a page, which returns
     * without drawing, and is dropped when the player returns to a menu.
     */
    private void updateExitMenu() {
        switch (exitState) {
            case 0:
                if (cachedImage == null) {
                    try {
                        cachedImage = Image.createImage("/gjlogo/exit_bg.png");
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                graphics.drawImage(cachedImage, 0, 0, 0);
                TextDialog.drawShadowText(graphics, "Выйти из игры?", -1, 180,
                        16777215, 0, 0);
                TextDialog.drawFooter(graphics, STR_YES, STR_NO);
                // The left soft key moves on to the link page instead of quitting at once.
                if (isKeyPressed(32768)) {
                    exitState = 1;
                    return;
                }
                if (isKeyPressed(65536)) {
                    // The right soft key goes back to the pause menu when a game is running and
                    // otherwise to the main menu.
                    if (!returnToGame) {
                        screenState = 5;
                    } else {
                        subState = 0;
                        screenState = 9;
                    }
                    exitState = 0;
                    cachedImage = null;
                    System.gc();
                    return;
                }
                break;
            case 1:
                if (cachedImage == null) {
                    try {
                        cachedImage = Image.createImage("/gjlogo/exit_bg.png");
                        return;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                graphics.drawImage(cachedImage, 0, 0, 20);
                TextDialog.drawShadowText(graphics,
                        "Новые игры здесь:", -1,
                        (360 - FontHolder.fontHeight >> 1) - FontHolder.fontHeight, 16777215, 0, 0);
                TextDialog.drawShadowText(graphics, "Перейти на сайт:",
                        -1, 360 - FontHolder.fontHeight >> 1, 16777215, 0, 0);
                TextDialog.drawShadowText(graphics, "games-portal.example", -1, (360 - FontHolder.fontHeight >> 1) + FontHolder.fontHeight, 16777215, 0, 0);
                TextDialog.drawFooter(graphics, "ОК", "Выход");
                // OK opens the link through platformRequest, ignoring any failure, and quits
                // through screen 0; the right soft key quits without it.
                if (isKeyPressed(32768)) {
                    try {
                        cMIDlet.instance.platformRequest("http://games-portal.example");
                    } catch (Exception ignored) {}
                    screenState = 0;
                    return;
                }
                if (isKeyPressed(65536)) {
                    screenState = 0;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Opens the portal link, ignoring any failure, and quits by setting screen 0.
     */
    private static void openWebsite() {
        try {
            cMIDlet.instance.platformRequest("http://games-portal.example");
        } catch (Exception ignored) {}
        screenState = 0;
    }


    /**
     * Draws a vertical menu of panels over the right-hand menu frame. The selected row grows 5
     * pixels per frame up to 140 and the others shrink to 115. The first call only loads the panel
     * image and draws no rows.
     */
    private void drawMenuItems(String[] labels, int selected) {
        drawRightMenu();
        // Widths are created once, at 120, for the first label count seen; clearBuffers(0) must
        // run before a menu with more labels uses this.
        if (rowWidths == null) {
            rowWidths = new int[labels.length];
            for (int i = 0; i < rowWidths.length; i++) {
                rowWidths[i] = 120;
            }
        }
        if (panelImage != null) {
            for (int i = 0; i < labels.length; i++) {
                if (selected == i) {
                    // Growth stops once 136 is reached: 120, 125, 130, 135, 140. Shrinking goes
                    // 120 to 115.
                    if (rowWidths[i] < 136) {
                        rowWidths[i] += 5;
                    }
                } else if (rowWidths[i] > 116) {
                    rowWidths[i] -= 5;
                }
                int rowHeight = FontHolder.fontHeight + 8;
                // Rows are spaced 220 / (count + 2) apart from y 70: five labels give 31-pixel
                // steps, with the first row at y 101.
                ImageRenderer.drawPanel(graphics, panelImage, 92 + (176 - rowWidths[i]) / 2, 70 + 220 / (labels.length + 2) * (i + 1), rowWidths[i], rowHeight);
                TextDialog.drawShadowText(graphics, labels[i], 180, 70 + 220 / (labels.length + 2) * (i + 1) + (rowHeight - FontHolder.fontHeight) / 2,
                        selected == i ? 15597476 : 12377147, 6362880, 17);
            }
            return;
        }
        if (panelImage == null) {
            panelImage = ImageLoader.loadImage("/UI/rightmenu.png");
            return;
        }
    }


    /**
     * Draws the titled menu frame with gold and returns true once every image it needs has loaded.
     * Before that it loads the missing ones and returns false, so callers can skip drawing content
     * that belongs in the frame.
     */
    private boolean drawTitledMenu(String text, boolean advance) {
        if (rightMenuImages == null) {
            rightMenuImages = new Image[4];
        }
        if (textBoxImages == null) {
            textBoxImages = new Image[2];
        }
        if (wordImages == null) {
            wordImages = new Image[2];
        }
        // All nine images must be present; a frame where any is missing only loads them.
        if (panelImage != null && rightMenuImages[0] != null && rightMenuImages[1] != null && rightMenuImages[2] != null && rightMenuImages[3] != null && textBoxImages[0] != null
                && wordImages[0] != null && wordImages[1] != null && moneyDigitsImage != null) {
            int boxHeight = FontHolder.fontHeight + 6;
            graphics.drawImage(rightMenuImages[2], 180, 180, 3);
            ImageRenderer.drawPanel(graphics, rightMenuImages[0], 92, 76, 176, 208 - rightMenuImages[1].getHeight());
            graphics.setColor(6568729);
            int barY = boxHeight + 5 + 3;
            graphics.fillRect(100, barY + 76, 160, 208 - barY - rightMenuImages[1].getHeight());
            graphics.setColor(6568729);
            graphics.fillRect(92 + (176 - textBoxImages[0].getWidth()) / 2 - 3, 284 - rightMenuImages[1].getHeight() - 1 - textBoxImages[0].getHeight() - 3,
                    textBoxImages[0].getWidth() + 6, textBoxImages[0].getHeight() - 3);
            graphics.drawImage(textBoxImages[1], 180, boxHeight + 81 + 3 + 3, 17);
            graphics.drawImage(textBoxImages[0], 92 + (176 - textBoxImages[0].getWidth()) / 2, 284 - rightMenuImages[1].getHeight() - 1, 36);
            graphics.drawImage(rightMenuImages[1], 92, 284, 36);
            graphics.drawImage(rightMenuImages[3], 92 + (176 - rightMenuImages[3].getWidth()) / 2, 284 - rightMenuImages[1].getHeight() - 2, 20);
            ImageRenderer.drawPanel(graphics, panelImage, 107, 81, 146, boxHeight);
            // With advance, textAnimStep cycles 1 to 6, so the ornaments move out 0 to 3 pixels
            // and snap back.
            if (advance) {
                if (textAnimStep >= 6) {
                    textAnimStep = 0;
                }
                textAnimStep++;
            }
            // The ornaments sit at each end of the title as estimated from its character count and
            // charWidth, plus 3 pixels and the animation offset.
            ImageRenderer.drawRegion(graphics, wordImages[0], 180 - text.length() * FontHolder.charWidth / 2 - 3 - textAnimStep / 2,
                    81 + (boxHeight - wordImages[0].getHeight()) / 2, 0, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 24);
            ImageRenderer.drawRegion(graphics, wordImages[0], 180 + text.length() * FontHolder.charWidth / 2 + 3 + textAnimStep / 2,
                    81 + (boxHeight - wordImages[0].getHeight()) / 2, wordImages[0].getWidth() / 4, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(),
                    20);
            TextDialog.drawShadowText(graphics, text, 180, 81 + (boxHeight - FontHolder.fontHeight) / 2, 15597476, 6362880, 17);
            TransitionEffects.drawClippedImage(graphics, wordImages[1], 92 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 284 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162,
                    0);
            TransitionEffects.drawNumber(graphics, moneyDigitsImage, GameData.gold,
                    92 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + wordImages[1].getWidth() / 7
                    + (rightMenuImages[3].getWidth() - wordImages[1].getWidth() / 7 - 7) / 2, 284 - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                    moneyDigitsImage.getWidth() / 11, moneyDigitsImage.getHeight(), 2);
            return true;
        }
        // Images load one group per call, in the order the drawing code needs them.
        if (panelImage == null) {
            panelImage = ImageLoader.loadImage("/UI/rightmenu.png");
        }
        if (rightMenuImages[2] == null) {
            rightMenuImages[2] = ImageLoader.loadImage("/UI/rightmenu2.png");
        }
        if (rightMenuImages[0] == null) {
            rightMenuImages[0] = ImageLoader.loadImage("/UI/rightmenu0.png");
        }
        if (rightMenuImages[1] == null) {
            rightMenuImages[1] = ImageLoader.loadImage("/UI/rightmenu1.png");
        }
        if (rightMenuImages[3] == null) {
            rightMenuImages[3] = ImageLoader.loadImage("/UI/rightmenu3.png");
        }
        if (textBoxImages[1] == null) {
            textBoxImages[1] = ImageLoader.loadImage("/UI/textbox2.png");
        }
        if (textBoxImages[0] == null) {
            textBoxImages[0] = ImageLoader.loadImage("/UI/textbox0.png");
        }
        if (wordImages[0] == null) {
            wordImages[0] = ImageLoader.loadImage("/UI/point.png");
        }
        if (wordImages[1] == null) {
            wordImages[1] = ImageLoader.loadImage("/UI/word1.png");
        }
        if (moneyDigitsImage == null) {
            moneyDigitsImage = ImageLoader.loadImage("/UI/moneynum.png");
        }
        return false;
    }


    /**
     * Returns to the main menu. It frees all gameplay images, loads the four menu images, puts the
     * cursor on entry 1, marks that no game is running, plays the menu cue and sets screen 5.
     */
    public final void initialize() {
        releaseImages(true);
        for (int i = 1; i <= 4; i++) {
            splashImages[i] = ImageLoader.loadImage(new StringBuffer("/UI/splash").append(i).append(".png").toString());
        }
        subState = 0;
        menuCursor = 1;
        returnToGame = false;
        loadStep = 0;
        playSoundCue(0);
        screenState = 5;
    }


    /**
     * Clears the state shared by every new or loaded game: kill count, game over, ending, dialogs,
     * messages, story state and the load step. Chapter 0 is unlocked. For a new game it also sets
     * the first scene and locks chapters 1 to 5; GameData.reset then does the rest.
     */
    private void resetGame(boolean newGame) {
        HeroActor.killCount = 0;
        gameOverShown = false;
        endingReached = false;
        selectedChapter = 0;
        textBoxOpen = false;
        messagePending = false;
        loadStep = 0;
        StoryScriptRunner.resetStoryState();
        StoryScriptRunner.visitedStories = null;
        // Chapter 0 is opened for loaded and new games alike.
        chapterLocked[0] = 0;
        // A new game starts at scene 101, the first scene of chapter 1.
        if (newGame) {
            StoryScriptRunner.visitedStories = null;
            freshStart = true;
            currentScene = 101;
            for (int i = 1; i < chapterLocked.length; i++) {
                chapterLocked[i] = 1;
            }
        }
        GameData.reset(newGame);
    }


    /**
     * Opens a dialog from table id when none is open; a call while one is showing is ignored.
     * style's ones digit chooses the text source and its tens digit the layout in drawDialog.
     */
    public static void startDialog(int id, int style) {
        if (!textBoxOpen) {
            dialogMode = style;
            dialogLine = 0;
            dialogId = id;
            textBoxOpen = true;
            TextDialog.reset(false);
            // Only source 0 fills dialogLines; with any other ones digit the lines stay as they
            // were.
            switch (dialogMode % 10) {
                case 0:
                    dialogLines = GameTexts.dialogueLines[dialogId];
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Draws the current line of the open dialog and moves to the next line on confirm. In portrait
     * mode the speaker name before the full-width colon picks a portrait shown at the lower right.
     * The dialog closes after its last line.
     */
    private void drawDialog() {
        if (!textBoxOpen) {
            return;
        }
        int color = 15597476;
        int height = dialogBox.getHeight();
        int width = dialogBox.getWidth() - 8;
        // Mode 0 shows a box at the bottom with a portrait; mode 1 shows the text on a black
        // screen centred in a box-sized area.
        if (dialogMode / 10 == 0) {
            // The speaker is parsed once per line with a known speaker; lines without a portrait
            // are parsed again every frame, because loaded stays false for them.
            if (!loaded) {
                String prefix = "";
                int charPos = 0;
                // Speaker name runs up to and including the full-width colon
                do {
                    prefix = new StringBuffer(String.valueOf(prefix)).append(dialogLines[dialogLine].charAt(charPos)).toString();
                } while (dialogLines[dialogLine].charAt(charPos++) != '\uff1a' && charPos < dialogLines[dialogLine].length());
                String imageName = "";
                // loaded is set first and cleared again when the prefix matches no known speaker,
                // so it ends up meaning that a portrait exists.
                this.loaded = true;
                this.portraitReady = false;
                if (prefix.equals("Хо Джи\uff1a")) {
                    imageName = "head1.png";
                } else if (prefix.equals("Чистая энергия\uff1a")) {
                    imageName = "head2.png";
                } else if (prefix.equals("Цао человек\uff1a")) {
                    imageName = "head3.png";
                } else if (prefix.equals("Просвещения\uff1a")) {
                    imageName = "head4.png";
                } else {
                    this.loaded = false;
                }
                try {
                    if (this.loaded) {
                        this.portraitImage = Image.createImage(new StringBuffer("/h_image/").append(imageName).toString());
                    }
                } catch (Exception ignored) {}
            }
            // The portrait's bottom-right corner sits at the screen corner, under the dialog box
            // drawn next.
            if (loaded) {
                TransitionEffects.drawImageAt(graphics, portraitImage, 360 - portraitImage.getWidth(), 360 - portraitImage.getHeight());
            }
            TransitionEffects.drawImageAt(graphics, dialogBox, 0, 360 - height);
            TextDialog.drawPaged(graphics, dialogLines[dialogLine], color, 360 - width >> 1, 360 - (FontHolder.fontHeight << 1) - 6, width, FontHolder.fontHeight << 1);
        } else if (dialogMode / 10 == 1) {
            // Centres the text vertically where the box would sit.
            int offset = 360 - height >> 1;
            TransitionEffects.fillScreen(graphics, 0);
            TextDialog.drawPaged(graphics, dialogLines[dialogLine], 16777215, 360 - width >> 1, (height - (FontHolder.fontHeight << 1) >> 1) + offset, width,
                    FontHolder.fontHeight << 1);
        }
        // advance reports when the current line has finished, so the first confirm only completes
        // the typing.
        if (isKeyPressed(49184) && TextDialog.advance()) {
            TextDialog.reset(false);
            dialogLine++;
            portraitImage = null;
            loaded = false;
            System.gc();
            // After the last line, the dialog closes and its lines are released.
            if (dialogLine >= dialogLines.length) {
                dialogLine = 0;
                textBoxOpen = false;
                dialogLines = null;
            }
        }
    }
}
