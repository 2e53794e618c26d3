package main;

import javax.microedition.lcdui.Image;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
    public static SaveData sceneState;
    public static MapView catalogMenu;
    public static MenuWidget dialog;
    private static Image[] splashImages;
    static int state;
    private int hp;
    private String[] menuItems2;
    private static short[] levelCodes;
    private static boolean skippable;
    static int difficulty;
    static int counter;
    private static int charIndex;
    private static int bgOffsetX;
    private static int bgOffsetY;
    private static Image[] filmFrames;
    static int pendingAction2;
    static byte[] dataBuffer;
    static boolean dirty2;
    static String message;
    static boolean gameOver2;
    static int cheatLevel;

    static {
        sceneState = new SaveData();
        catalogMenu = new MapView();
        dialog = new MenuWidget();
        splashImages = new Image[5];
        skippable = true;
        difficulty = 9;
        counter = 0;
        charIndex = 0;
        bgOffsetX = 0;
        bgOffsetY = 0;
        filmFrames = null;
    }

    private static void initLevelIndices() {
        levelCodes = new short[GameData.getEquipCount() + GameData.getResourceCount() + GameData.getStuffCount()];
        int i;
        for (i = 0; i < GameData.getEquipCount(); ++i) {
            levelCodes[i] = GameData.getInventoryId(0, i);
        }
        int resourceStart = i;
        while (i < resourceStart + GameData.getResourceCount()) {
            levelCodes[i] = GameData.getInventoryId(1, i - resourceStart);
            ++i;
        }
        int stuffStart = i;
        while (i < stuffStart + GameData.getStuffCount()) {
            levelCodes[i] = GameData.getInventoryId(2, i - stuffStart);
            ++i;
        }
    }

    static void initUnlockedIndices() {
        levelCodes = new short[GameData.getEquipCount() + GameData.getResourceCount() + GameData.getStuffCount()];
        int i = 0;
        while (i < GameData.getEquipCount()) {
            levelCodes[i] = GameData.getInventoryId(0, i);
            ++i;
        }
    }

    private void updateMenu() {
        switch (state) {
            case 0: {
                String[] items = this.menuItems2;
                drawMenuItems(items, hp);
                if (isKeyPressed(49184)) {
                    if (hp == items.length - 1) {
                        releaseImages(false);
                        loadLevelImages(GameState.selectedItem);
                        for (int i = 0; i < GameState.particles.length; ++i) {
                            GameState.particles[i].reset();
                        }
                        GameState.screenState = 7;
                        return;
                    }
                    switch (state = hp + 1) {
                        case 1: {
                            // collect the items that carry flag 8
                            int count = 0;
                            for (int item = 0; item < GameData.getItemTotal(); ++item) {
                                if ((GameData.getItemFlags(item) & 8) == 0) continue;
                                ++count;
                            }
                            levelCodes = new short[count];
                            int next = 0;
                            for (short item = 0; item < GameData.getItemTotal(); ++item) {
                                if ((GameData.getItemFlags(item) & 8) == 0) continue;
                                levelCodes[next++] = item;
                            }
                            break;
                        }
                        case 2: {
                            prepareSecondList();
                            break;
                        }
                        case 3: {
                            initLevelIndices();
                            break;
                        }
                        case 5: {
                            initLevelIndices();
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.selectedItem);
                    for (int i = 0; i < GameState.particles.length; ++i) {
                        GameState.particles[i].reset();
                    }
                    GameState.screenState = 7;
                    return;
                }
                if (isKeyPressed(5140)) {
                    hp = hp - 1;
                    if (hp >= 0) break;
                    hp = items.length - 1;
                    break;
                }
                if (isKeyPressed(10560)) {
                    hp = hp + 1;
                    if (hp < items.length) break;
                    hp = 0;
                    return;
                }
                break;
            }
            case 1: {
                int y = 76;
                int x = 92;
                handleUpgradeInput(x, y);
                return;
            }
            case 2: {
                int y = 76;
                int x = 92;
                drawSecondMenu(x, y);
                return;
            }
            case 3: {
                int y = 76;
                int x = 92;
                drawThirdMenu(x, y);
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.selectedItem);
                    for (int i = 0; i < GameState.particles.length; ++i) {
                        GameState.particles[i].reset();
                    }
                    GameState.screenState = 7;
                    levelCodes = null;
                    state = 0;
                    dialog.resetList();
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
                int y = 76;
                int x = 92;
                drawFourthMenu(x, y);
                return;
            }
            case 5: {
                drawSpeechBox("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u0435", false);
                dialog.drawItemList(GameState.graphics, 0, GameData.getEquipCount(), 107, 116, 145, 78);
                if (GameData.getEquipCount() > 0 && state < 10) {
                    String description = GameData.describeItem(GameData.getInventoryId(0, dialog.cursor + dialog.scrollOffset), GameData.getInventoryCount(0, dialog.cursor + dialog.scrollOffset), true);
                    MenuWidget.drawScrollingText(description, 122, 48, 211);
                }
                if (isKeyPressed(65536)) {
                    releaseImages(false);
                    loadLevelImages(GameState.selectedItem);
                    for (int i = 0; i < GameState.particles.length; ++i) {
                        GameState.particles[i].reset();
                    }
                    GameState.screenState = 7;
                    levelCodes = null;
                    state = 0;
                    dialog.resetList();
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
            case 10: {
                int y = 76;
                int x = 92;
                handlePurchaseInput(x, y);
                return;
            }
            case 20: {
                int y = 76;
                int x = 92;
                drawSecondSubMenu(x, y);
                handleSecondLevelInput(0);
                return;
            }
            case 30: {
                int y = 76;
                int x = 92;
                drawThirdMenu(x, y);
                handleSecondLevelInput(1);
                return;
            }
            case 40: {
                int y = 76;
                int x = 92;
                drawFourthSubMenu(x, y);
                handleSecondLevelInput(0);
                return;
            }
            case 50: {
                TransitionEffects.drawImageAt(GameState.graphics, splashImages[2], 0, 0);
                GameState.graphics.setColor(16577514);
                GameState.graphics.fillRect(31, 56, 182, 90);
                GameState.graphics.fillRect(31, 146, 182, 85);
                String string = new StringBuffer("\u0422\u0435\u043a\u0443\u0449\u0438\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:\n").append(GameData.describeItem(GameData.getInventoryId(0, dialog.getSelectedIndex()), GameData.getInventoryCount(0, dialog.getSelectedIndex()), true)).append("\n\u0421\u043b\u0435\u0434. \u0443\u0440\u043e\u0432\u0435\u043d\u044c:\n").append(GameData.describeItem(GameData.getInventoryId(0, dialog.getSelectedIndex()), GameData.getInventoryCount(0, dialog.getSelectedIndex()) + 1, true)).append("\n\u0422\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f: ").append(GameData.getStageX(GameData.getInventoryCount(0, dialog.getSelectedIndex()))).append(" \u0437\u043e\u043b\u043e\u0442\u0430").toString();
                TextDialog.drawPaged(GameState.graphics, string, 0, 47, 66, 150, 160);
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
            case 100: {
                handleUpgradeConfirm();
                return;
            }
            case 200: {
                int y = 76;
                int x = 92;
                drawSecondSubMenu(x, y);
                handleThirdLevelInput(0);
                return;
            }
            case 300: {
                int y = 76;
                int x = 92;
                drawThirdMenu(x, y);
                handleThirdLevelInput(1);
                return;
            }
            case 400: {
                int y = 76;
                int x = 92;
                drawFourthSubMenu(x, y);
                handleThirdLevelInput(0);
                return;
            }
            case 500: {
                if (GameState.vibrateOn) {
                    if (MenuWidget.runMessageBox(360, 1)) {
                        state /= 100;
                    }
                    return;
                }
                String string = new StringBuffer("\u0423\u043b\u0443\u0447\u0448\u0438\u0442\u044c: ").append(GameData.getItemName(GameData.getInventoryId(0, dialog.getSelectedIndex()))).append("?").toString();
                int n = dialog.chooseFromTwo(string, "\u0414\u0430", "\u041d\u0435\u0442");
                switch (n) {
                    case 1: {
                        int cost = GameData.getStageX(GameData.getInventoryCount(0, dialog.getSelectedIndex()));
                        if (GameData.hasGold(cost)) {
                            GameData.spendGold(cost);
                            GameData.incrementEquipCount(dialog.getSelectedIndex());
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

    public final void selectDifficulty(int difficulty2) {
        releaseImages(false);
        difficulty = difficulty2;
        GameState.screenState = 4;
    }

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
        TransitionEffects.fillColorRect(GameState.graphics, 11397857, 96, 52, 176, 73);
        GameState.graphics.drawImage(filmFrames[11], 99, 55, 0);
        TransitionEffects.fillColorRect(GameState.graphics, 4886147, 96, 125 - filmFrames[13].getHeight(), 176, filmFrames[13].getHeight());
        TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
        for (int i = 0; i < 176 / filmFrames[12].getWidth() + 2; ++i) {
            GameState.graphics.drawImage(filmFrames[12], 112 + i * filmFrames[12].getWidth() + bgOffsetX / 2 - filmFrames[12].getWidth(), 125 - filmFrames[13].getHeight() - filmFrames[12].getHeight(), 0);
        }
        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; ++i) {
            GameState.graphics.drawImage(filmFrames[13], 112 + i * filmFrames[13].getWidth() + bgOffsetY - (filmFrames[13].getWidth() << 1), 125 - filmFrames[13].getHeight(), 0);
        }
        switch (charIndex) {
            case 0: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                GameState.graphics.drawImage(filmFrames[16], 272 - filmFrames[16].getWidth() + counter, 125 - filmFrames[16].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u041d\u0430\u043a\u043e\u043d\u0435\u0446 \u0412\u044b \u043f\u0440\u0438\u0448\u043b\u0438, \u041c\u044b \u0436\u0434\u0430\u043b\u0438 \u0412\u0430\u0441. \u041f\u043e\u0439\u0434\u0435\u043c\u0442\u0435 \u0441\u043e \u043c\u043d\u043e\u0439 \u0432 \u0428\u0430\u043e\u043b\u0438\u043d\u044c. \u0411\u0443\u0434\u0434\u0438\u0437\u043c \u043f\u043e\u043c\u043e\u0436\u0435\u0442 \u043f\u043e\u0431\u043e\u0440\u043e\u0442\u044c \u0432\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u044e\u044e \u043d\u0435\u043d\u0430\u0432\u0438\u0441\u0442\u044c.";
                int color = 16777215;
                int width = 176;
                int height = 320;
                TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
                // scroll the background layers
                ++bgOffsetY;
                if (++bgOffsetX >= filmFrames[12].getWidth()) {
                    bgOffsetX -= filmFrames[12].getWidth();
                }
                if (bgOffsetY >= filmFrames[13].getWidth()) {
                    bgOffsetY -= filmFrames[13].getWidth();
                }
                if (counter < filmFrames[16].getWidth()) {
                    ++counter;
                }
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter >= filmFrames[16].getWidth() && TextDialog.isPageDone()) {
                    charIndex = 1;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            }
            case 1: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                GameState.graphics.drawImage(filmFrames[14], 96 - filmFrames[14].getWidth() + counter, 125 - filmFrames[14].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                ++bgOffsetY;
                if (++bgOffsetX >= filmFrames[12].getWidth()) {
                    bgOffsetX -= filmFrames[12].getWidth();
                }
                if (bgOffsetY >= filmFrames[13].getWidth()) {
                    bgOffsetY -= filmFrames[13].getWidth();
                }
                if (counter < filmFrames[14].getWidth()) {
                    ++counter;
                    break;
                }
                String string = "\u0425\u043e\u0442\u044f \u044f \u0440\u0430\u0437\u0431\u0438\u0442, \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0441\u043a\u0430\u0437\u0430\u043b \u043c\u043d\u0435, \u043a\u0430\u043a \u0412\u044b \u0447\u0443\u0432\u0441\u0442\u0432\u0443\u0435\u0442\u0435 \u0441\u0435\u0431\u044f \u043d\u0435\u043f\u0440\u0438\u043d\u0443\u0436\u0434\u0435\u043d\u043d\u043e.";
                int color = 16777215;
                int width = 176;
                int height = 320;
                TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
                if (TextDialog.isPageDone() && bgOffsetY >= filmFrames[13].getWidth() - 2) {
                    charIndex = 2;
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
                int color = 16777215;
                int width = 176;
                int height = 320;
                TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter < 12) break;
                charIndex = 3;
                counter = 0;
                TextDialog.reset(false);
                break;
            }
            case 3: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                TransitionEffects.drawClippedImage(GameState.graphics, filmFrames[15], 132, 125 - filmFrames[15].getHeight(), 97, filmFrames[15].getHeight(), (counter / 4) * 97, 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u0418\u0434\u0438\u0442\u0435 \u0432 \u0428\u0430\u043e\u043b\u0438\u043d\u044c!";
                int color = 16777215;
                int width = 176;
                int height = 320;
                TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
                if (TextDialog.isPageDone()) {
                    ++counter;
                }
                if (counter < 12) break;
                charIndex = 4;
                counter = 0;
                TextDialog.reset(false);
                break;
            }
            case 4: {
                TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
                GameState.graphics.drawImage(filmFrames[14], 96 - filmFrames[14].getWidth() + counter, 125 - filmFrames[14].getHeight(), 0);
                TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
                String string = "\u0425\u043e \u0414\u0436\u0438: \u041f\u043e\u0445\u043e\u0436\u0435, \u0435\u0434\u0438\u043d\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0435 \u043f\u0440\u0438\u0441\u0442\u0430\u043d\u0438\u0449\u0435 \u044d\u0442\u043e \u0428\u0430\u043e\u043b\u0438\u043d\u044c...";
                int color = 16777215;
                int width = 176;
                int height = 320;
                TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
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
                if (counter < filmFrames[14].getWidth() || !TextDialog.isPageDone()) break;
                for (int i = 0; i < filmFrames.length; ++i) {
                    filmFrames[i] = null;
                }
                filmFrames = null;
                difficulty = -3;
                TextDialog.reset(false);
                GameScreen.counter = 0;
                charIndex = 0;
                bgOffsetX = bgOffsetY = 0;
                StoryScriptRunner.enterScene(103, 48, 368, 0);
                break;
            }
            default:
                break;
        }
        TextDialog.drawShadowText(GameState.graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 16777215, -1, 40);
        if (isKeyPressed(65536) || !skippable) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            charIndex = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(103, 48, 368, 0);
        }
    }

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
        GameState.graphics.drawImage(filmFrames[18], 272 - counter / 2, filmFrames[18].getHeight(), 0);
        for (int i = 0; i < 176 / filmFrames[13].getWidth() + 3; ++i) {
            GameState.graphics.drawImage(filmFrames[13], 96 + i * filmFrames[13].getWidth() - bgOffsetY, 125 - filmFrames[13].getHeight(), 0);
        }
        TransitionEffects.setClipRect(GameState.graphics, 96, 52, 176, 73);
        GameState.graphics.drawImage(filmFrames[17], 96 - filmFrames[17].getWidth() + counter / 2, 125 - filmFrames[17].getHeight(), 0);
        TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
        String string = "\u0425\u043e \u0414\u0436\u0438: \u0410\u0440\u043c\u0438\u044f \u0426\u0430\u043e \u043f\u0440\u0435\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043b\u0430 \u043c\u0435\u043d\u044f, \u0445\u0440\u0430\u043c \u0431\u044b\u043b \u0443\u0436\u0435 \u043d\u0435\u0434\u0430\u043b\u0435\u043a\u043e, \u043d\u043e \u044f \u0431\u044b\u043b \u0441\u043f\u043e\u043a\u043e\u0435\u043d. \u041e\u0447\u0435\u0432\u0438\u0434\u043d\u043e, \u043c\u043e\u043d\u0430\u0445\u0438 \u0431\u044b\u043b\u0438 \u043f\u0440\u0430\u0432\u044b... \u042f \u0437\u0430\u0431\u044b\u043b, \u043a\u0435\u043c \u0431\u044b\u043b.. \u042f\u043d\u044c \u0421\u0438 \u043f\u043e-\u043f\u0440\u0435\u0436\u043d\u0435\u043c\u0443 \u0436\u0434\u0435\u0442 \u043c\u0435\u043d\u044f, \u044f \u0434\u043e\u043b\u0436\u0435\u043d \u0435\u0435 \u0441\u043f\u0430\u0441\u0442\u0438!";
        int color = 16777215;
        int width = 176;
        int height = 150;
        TextDialog.drawPaged(GameState.graphics, string, color, 106, 162, width, height);
        if (TextDialog.isPageDone() && !TextDialog.nextPage() && counter / 2 >= filmFrames[18].getWidth()) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            charIndex = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(104, 48, 112, 0);
        }
        TextDialog.drawShadowText(GameState.graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 16777215, -1, 40);
        if (isKeyPressed(65536) || !skippable) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }
            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            GameScreen.counter = 0;
            charIndex = 0;
            bgOffsetX = bgOffsetY = 0;
            StoryScriptRunner.enterScene(104, 48, 112, 0);
        }
    }
}
