package main;

import javax.microedition.lcdui.Image;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.MapRenderer;
import unnamed.MenuInput;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {

    public static SaveData sceneState = new SaveData();
    public static MenuInput loader = new MenuInput();
    public static MapView catalogMenu = new MapView();
    public static MenuWidget dialog = new MenuWidget();

    static Image[] actorImages;
    private Image background;
    private Image frameImage;
    private Image[] tileImages;
    private Image mapImage;
    private Image cursorImage;
    static Image[] digitImages = new Image[3];
    private Image hitFrameImage;
    static Image backdropImage;
    static Image[] attFlashImages = new Image[3];
    private static Image pointImage;
    private static Image[] splashImages = new Image[5];
    private static Image boxImage;
    private static Image flashImageB;
    private static Image flashImageC;
    private static Image dialogBox;
    private static Image actor5Image;
    static Image listIconImage;
    private static Image[] uiImages;

    static int currentState;
    private static boolean bubblesEnabled = false;
    static boolean bonusMode = false;
    public static boolean freshStart = true;
    private int pageIndex;
    private int scrollOffset = 0;
    private static int lastTick = 0;
    private int menuIndex4;
    private String[] menuItems;
    private int subMenuIndex;
    private String[] helpTexts;
    static int state;
    private int hp;
    private short level2;
    private String[] menuItems2;
    private static short[] levelCodes;
    private static boolean skippable = true;
    static int difficulty = 9;
    static int counter = 0;
    private static int charIndex = 0;
    private static int bgOffsetX = 0;
    private static int bgOffsetY = 0;
    private static Image[] filmFrames = null;
    private int[][] skillTable;
    static int pendingAction2;

    private static String[] chapterNames = {"\u0413\u043e\u0440\u0430 \u0428\u0430\u043e\u043b\u0438\u043d\u044c",
            "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f ",
            "\u0417\u0430\u043b \u0428\u0430\u043e\u043b\u0438\u043d\u044c", "\u0414\u0443\u0431\u0438\u043d\u044b ",
            "\u0428\u0443\u0430\u0438\u0444\u0443",
            "\u0425\u0440\u0430\u043c \u0428\u0430\u043e\u043b\u0438\u043d\u044f "};
    private static String[] levelRangeNames = {"\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (1-8)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (8-15)", "",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (15-20)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (20-25)",
            "\u0423\u0440\u043e\u0432\u043d\u0438 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430 (25-30)"};
    private int[] levelIds;
    static byte[] dataBuffer;
    private int[] mapPositions;
    private int[] startYs;
    private int blinkTimer;
    static boolean dirty2;
    private static String[] buttonLabels;
    private boolean menuOpen;
    private boolean expanded;
    private int menuIndex2;
    private int fadeStep;
    private boolean exitRequested;
    private int pendingAction;
    private int cursor;
    private Image[] arrowImages;
    private Image frameImage2;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] buttonImages;
    private int menuIndex3;
    private int[] damageTable;
    static String message;
    private int messageTimer;
    private boolean hasSave;
    private int infoIndex;
    private static String[] commandLabels;
    static boolean gameOver2;
    private int loadProgress;
    private boolean returnToGame;
    private byte inputState;
    private static Image[] bulletImages;
    private static int[][] colorTable;
    public static boolean debugMode;
    private static long startTime2;
    private static int frameDelay;
    private static int digitStep;
    static boolean busy;
    private int cameraX2;
    private int animTick;
    private static int[] bubbleTypes;
    private static int bonus;
    static int cheatLevel;
    private static int[][] messageSlots;
    private static String[] messageTexts;
    private static int bossPhase;
    private boolean dialogOpen;
    private String[] menuItems3;
    private boolean[] itemEnabled;
    private int cursorTick;
    private int exitState;
    private Image cachedImage;
    private byte textAnimStep;
    private static int dialogId;
    private static int dialogLine;
    private static int columnIndex;
    private static String[] dialogLines;
    private boolean loaded;
    private boolean portraitReady;
    private Image[] blinkImages;
    private int animFrame;
    private int animSpeed;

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
        byte[] buf = new byte[6];
        buf[1] = 1;
        buf[2] = 1;
        buf[3] = 1;
        buf[4] = 1;
        buf[5] = 1;
        dataBuffer = buf;
        dirty2 = false;
        buttonLabels = new String[10];
        commandLabels = new String[]{"\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f", "\u041a\u0430\u0440\u0442\u0430",
                "\u0417\u0432\u0443\u043a", "\u041f\u043e\u043c\u043e\u0449\u044c",
                "\u0413\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e"};
        bulletImages = new Image[1];
        colorTable = null;
        debugMode = false;
        digitStep = 0;
        busy = false;
        bubbleTypes = new int[4];
        bonus = 0;
        cheatLevel = 0;
        messageSlots = new int[10][3];
        messageTexts = new String[10];
    }

    public GameScreen() {
        byte[] buf = {1, 2, 3, 5, 5, 6, 7, 8};
        menuIndex4 = 0;
        menuItems = (new String[]{"\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430 \u043d\u0430 \u043e\u0431\u043c\u0435\u043d",
                "\u042d\u043b\u0435\u043c\u0435\u043d\u0442\u044b \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f",
                "\u0421\u0443\u0449\u043d\u043e\u0441\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f"});
        subMenuIndex = 0;
        helpTexts = (new String[]{"\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u044e!",
                "\"\u0428\u0430\u043e\u043b\u0438\u043d\u044c II\"",
                "\"\u0427\u0443\u0432\u0441\u0442\u0432\u043e \u043c\u0435\u0447 \u043c\u0438\u0440 \""});
        level2 = 1;
        menuItems2 = (new String[]{"\u0421\u0438\u043d\u0442\u0435\u0442\u0438\u0447\u0435\u0441\u043a\u0438\u0435 \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b",
                "\u041d\u041f\u0417 \u043f\u0443\u043d\u043a\u0442\u043e\u0432",
                "\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430",
                "\u0412\u044b\u0445\u043e\u0434"});
        skillTable = new int[20][7];
        levelIds = (new int[]{101, 201, 301, 401, 501, 601});
        mapPositions = (new int[]{80, 180, 146, 76, 69, 35, 143, 39, 197, 180, 146, 76});
        startYs = (new int[]{
                58, 174, 119, 76, 50, 57, 132, 18, 157, 189, 119, 76
        });
        menuOpen = false;
        expanded = false;
        fadeStep = 0;
        exitRequested = false;
        pendingAction = 0;
        cursor = 0;
        menuIndex3 = 0;
        messageTimer = 0;
        hasSave = false;
        infoIndex = 0;
        cameraX2 = 0;
        animTick = 0;
        dialogOpen = false;
        menuItems3 = (new String[]{
                "\u041d\u0430\u0447\u0430\u043b\u043e \u0438\u0433\u0440\u044b",
                "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0438\u0433\u0440\u044b",
                "\u041f\u043e\u043c\u043e\u0449\u044c", "\u041e\u0431 \u0438\u0433\u0440\u0435",
                "\u0411\u043e\u043b\u044c\u0448\u0435 \u0438\u0433\u0440",
                "QQ \u0418\u0433\u0440\u043e\u0432\u043e\u0439 \u0446\u0435\u043d\u0442\u0440",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u044e!",
                "\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u0438\u0433\u0440\u044b"
        });
        itemEnabled = (new boolean[]{
                true, true, true, true, true, true, true, true
        });
        cursorTick = 0;
        exitState = 0;
        textAnimStep = 0;
        loaded = false;
        portraitReady = false;
        blinkImages = new Image[3];
        SaveData.load();
        loader.load("menu", true, 1);
    }

    private void loadLevelImages(int levelId) {
        uiImages = new Image[4];
        for (int i = 0; i < uiImages.length; i++)
            if (uiImages[i] == null)
                uiImages[i] = ImageLoader.load((new StringBuffer("/UI/ui")).append(i + 1).append(".png").toString());

        for (int i = 0; i < attFlashImages.length; i++)
            if (attFlashImages[i] == null)
                attFlashImages[i] = ImageLoader.load((new StringBuffer("/UI/attflash")).append(i + 1).append(".png").toString());

        if (actor5Image == null)
            actor5Image = ImageLoader.load("/m_s_image/Actor5.png");
        if (digitImages[0] == null)
            digitImages[0] = ImageLoader.load("/UI/hitnum1.png");
        if (digitImages[1] == null)
            digitImages[1] = ImageLoader.load("/UI/hitnum2.png");
        if (digitImages[2] == null)
            digitImages[2] = ImageLoader.load("/UI/hitnum3.png");
        if (hitFrameImage == null)
            hitFrameImage = ImageLoader.load("/UI/hitkuang.png");
        // chapter 6 reuses the tiles of chapter 2
        MapRenderer.loadImages((new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_tile.png").toString(), (new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_0_tile.png").toString(), (new StringBuffer("/m_image/level")).append(levelId / 100 != 6 ? levelId / 100 : 2).append("_bk.png").toString(), false);
        for (int i = 0; i < blinkImages.length; i++)
            if (blinkImages[i] == null)
                blinkImages[i] = ImageLoader.load((new StringBuffer("/UI/suny")).append(i + 1).append(".png").toString());

        loadActorImages();
    }

    private static void loadActorImages() {
        if (actorImages[GameData.getWeapon(0) + 1] == null)
            actorImages[GameData.getWeapon(0) + 1] = ImageLoader.load((new StringBuffer("/m_s_image/Actor")).append(GameData.getWeapon(0) + 1).append(".png").toString());
        switch (GameData.getWeapon(0)) {
            case 0:
                if (actorImages[8] == null)
                    actorImages[8] = ImageLoader.load("/m_s_image/Actor8.png");
                break;

            case 2:
                if (actorImages[7] == null)
                    actorImages[7] = ImageLoader.load("/m_s_image/Actor7.png");
                break;
        }
        for (int i = 0; i < GameState.tileData.length; i += GameState.playerSpeed) {
            if (actorImages[GameState.tileData[i]] == null)
                actorImages[GameState.tileData[i]] = ImageLoader.load((new StringBuffer("/m_s_image/Actor")).append(GameState.tileData[i]).append(".png").toString());
        }
    }

    private void releaseImages(boolean flag) {
        pointImage = null;
        background = null;
        uiImages = null;
        for (int i = 0; i < attFlashImages.length; i++)
            attFlashImages[i] = null;

        for (int i = 0; i < digitImages.length; i++)
            digitImages[i] = null;

        for (int i = 0; i < actorImages.length; i++)
            actorImages[i] = null;

        mapImage = null;
        for (int i = 0; i < splashImages.length; i++)
            splashImages[i] = null;

        actor5Image = null;
        if (!flag) {
            for (int i = 0; i < GameState.particles.length; i++)
                GameState.particles[i].info = null;

        } else {
            MapView.clearSlots();
        }
        for (int i = 0; i < bulletImages.length; i++)
            bulletImages[i] = null;

        GameState.particleTemplate.info = null;
        MapRenderer.unloadImages();
        System.gc();
    }

    public final void gameLoop() {
        Thread.yield();
        if (GameState.screenState == 1) {
            LogoAnimation.loadLogoImages();
            try {
                boxImage = Image.createImage("/box.png");
                flashImageB = Image.createImage("/sp.png");
                flashImageC = Image.createImage("/king86.png");
                splashImages[1] = ImageLoader.load("/UI/splash1.png");
                splashImages[0] = TransitionEffects.toGrayscale(splashImages[1]);
            } catch (Exception ex) {
                LogoAnimation.loadLogoImages();
            }
        }
        do {
            SaveData.reset();
            if (GameState.screenState == 0)
                break;
            Thread.yield();
            if (!GameState.paused) {
                if (GameState.cameraY > 0)
                    GameState.cameraY--;
                startTime = System.currentTimeMillis();
                MainCanvas.repaintCanvas();
                if (!GameState.soundOn) {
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

}
