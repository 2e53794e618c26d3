package main;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
    public static SharedState catalogMenu = new SharedState();
    private Image background;
    private Image cursorImage;
    private static Image[] splashImages = new Image[5];
    private static Image dialogBox;
    private static Image actor5Image;
    private static boolean bubblesEnabled = false;
    static boolean bonusMode = false;
    public static boolean freshStart = true;
    private int pageIndex;
    static int pendingAction2;
    static byte[] dataBuffer;
    static boolean dirty2;
    private Image[] arrowImages;
    private Image frameImage2;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private int[] damageTable;
    static String message;
    static boolean gameOver2;
    private boolean returnToGame;
    private int animTick;
    private static int[] bubbleTypes;
    private static int bonus;
    private static int[][] messageSlots;
    private static String[] messageTexts;
    private static int bossPhase;
    private int exitState;
    private Image cachedImage;
    private byte textAnimStep;
    private static int dialogId;
    private static int dialogLine;
    private static int columnIndex;
    private static String[] dialogLines;
    private boolean loaded;
    private boolean portraitReady;

    private void drawBubbles() {
        if (!bubblesEnabled) {
            return;
        }
        int baseX = (items[bonus].xFixed >> 8) - lives - 9;
        int baseY = (items[bonus].yFixed >> 8) - coins - 18;
        int spare1 = 0;
        int spare2 = 0;
        for (int slot = 0; slot < bubbleTypes.length; slot++) {
            if (bubbleTypes[slot] > 0) {
                int x;
                int y;
                if (bonus == 0) {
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
                    y = baseY + items[bonus].bounds[1];
                }
                graphics.setClip(x, y, 18, 18);
                if (animTick % 6 < 3) {
                    graphics.drawImage(actor5Image, x, y - 24, 20);
                    int frame = bubbleTypes[slot] - 1;
                    int iy = y + 3;
                    int ix = x + 3;
                    graphics.setClip(ix, iy, 12, 12);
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
        if (bonusMode) {
            // Only the highest occupied bubble slot is checked against its prompt key
            int hit = 0;
            check: {
                if (bubbleTypes[3] > 0) {
                    switch (bubbleTypes[3]) {
                        case 1:
                            if (isPromptKey1(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 2:
                            if (isPromptKey2(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 3:
                            if (isPromptKey3(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 4:
                            if (isPromptKey4(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isPromptKey6(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 7:
                            if (isPromptKey7(true)) {
                                bubbleTypes[3] = 0;
                            }
                        case 8:
                            if (isPromptKey8(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 9:
                            if (isPromptKey9(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        case 10:
                            if (isPromptKey10(true)) {
                                bubbleTypes[3] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isPromptKey5(true)) {
                        bubbleTypes[3] = 0;
                    }
                } else if (bubbleTypes[2] > 0) {
                    switch (bubbleTypes[2]) {
                        case 1:
                            if (isPromptKey1(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 2:
                            if (isPromptKey2(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 3:
                            if (isPromptKey3(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 4:
                            if (isPromptKey4(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isPromptKey6(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 7:
                            if (isPromptKey7(true)) {
                                bubbleTypes[2] = 0;
                            }
                        case 8:
                            if (isPromptKey8(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 9:
                            if (isPromptKey9(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        case 10:
                            if (isPromptKey10(true)) {
                                bubbleTypes[2] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isPromptKey5(true)) {
                        bubbleTypes[2] = 0;
                    }
                } else if (bubbleTypes[1] > 0) {
                    switch (bubbleTypes[1]) {
                        case 1:
                            if (isPromptKey1(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 2:
                            if (isPromptKey2(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 3:
                            if (isPromptKey3(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 4:
                            if (isPromptKey4(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isPromptKey6(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 7:
                            if (isPromptKey7(true)) {
                                bubbleTypes[1] = 0;
                            }
                        case 8:
                            if (isPromptKey8(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 9:
                            if (isPromptKey9(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        case 10:
                            if (isPromptKey10(true)) {
                                bubbleTypes[1] = 0;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isPromptKey5(true)) {
                        bubbleTypes[1] = 0;
                    }
                } else if (bubbleTypes[0] > 0) {
                    switch (bubbleTypes[0]) {
                        case 1:
                            if (isPromptKey1(true)) {
                                hit = 1;
                            }
                            break check;
                        case 2:
                            if (isPromptKey2(true)) {
                                hit = 1;
                            }
                            break check;
                        case 3:
                            if (isPromptKey3(true)) {
                                hit = 1;
                            }
                            break check;
                        case 4:
                            if (isPromptKey4(true)) {
                                hit = 1;
                            }
                            break;
                        case 5:
                            break;
                        case 6:
                            if (isPromptKey6(true)) {
                                hit = 1;
                            }
                            break check;
                        case 7:
                            if (isPromptKey7(true)) {
                                hit = 1;
                            }
                        case 8:
                            if (isPromptKey8(true)) {
                                hit = 1;
                            }
                            break check;
                        case 9:
                            if (isPromptKey9(true)) {
                                hit = 1;
                            }
                            break check;
                        case 10:
                            if (isPromptKey10(true)) {
                                hit = 1;
                            }
                            break check;
                        default:
                            break check;
                    }
                    if (isPromptKey5(true)) {
                        hit = 1;
                    }
                }
            }
            if (hit != 0) {
                setCounterDigits(-1, bonus);
            }
        }
        animTick++;
    }

    public static void addMessage(String text, int kind) {
        for (int index = 0; index < messageSlots.length; index++) {
            if (messageSlots[index][0] == 0) {
                messageTexts[index] = text;
                messageSlots[index][0] = 1;
                messageSlots[index][1] = 360;
                messageSlots[index][2] = kind;
                if (360 - messageSlots[bossPhase][1] <= 20) {
                    messageSlots[index][1] = 380 - (360 - messageSlots[bossPhase][1]);
                }
                bossPhase = index;
                return;
            }
        }
    }

    private void updateExitMenu() {
        switch (exitState) {
            case 0:
                if (cachedImage == null) {
                    try {
                        cachedImage = Image.createImage("/gjlogo/exit_bg.png");
                        return;
                    } catch (IOException ex) {
                        IOException copy = ex;
                        ex.printStackTrace();
                        return;
                    }
                }
                graphics.drawImage(cachedImage, 0, 0, 0);
                TextDialog.drawShadowText(graphics, "Выйти из игры?", -1, 180,
                        16777215, 0, 0);
                TextDialog.drawFooter(graphics, "Да", "Нет");
                if (isKeyPressed(32768)) {
                    exitState = 1;
                    return;
                }
                if (isKeyPressed(65536)) {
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
                        IOException copy = ex;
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
                if (isKeyPressed(32768)) {
                    try {
                        ((MIDlet) cMIDlet.instance).platformRequest("http://games-portal.example");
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

    private static void openWebsite() {
        try {
            ((MIDlet) cMIDlet.instance).platformRequest("http://games-portal.example");
        } catch (Exception ignored) {}
        screenState = 0;
    }

    private void drawMenuItems(String[] items, int selected) {
        drawRightMenu();
        if (damageTable == null) {
            damageTable = new int[items.length];
            for (int i = 0; i < damageTable.length; i++) {
                damageTable[i] = 120;
            }
        }
        if (frameImage2 != null) {
            for (int i = 0; i < items.length; i++) {
                if (selected == i) {
                    if (damageTable[i] < 136) {
                        damageTable[i] += 5;
                    }
                } else if (damageTable[i] > 116) {
                    damageTable[i] -= 5;
                }
                int rowHeight = FontHolder.fontHeight + 8;
                ImageRenderer.drawFrame(graphics, frameImage2, 92 + (176 - damageTable[i]) / 2, 70 + 220 / (items.length + 2) * (i + 1), damageTable[i], rowHeight);
                TextDialog.drawShadowText(graphics, items[i], 180, 70 + 220 / (items.length + 2) * (i + 1) + (rowHeight - FontHolder.fontHeight) / 2,
                        selected == i ? 15597476 : 12377147, 6362880, 17);
            }
            return;
        }
        if (frameImage2 == null) {
            frameImage2 = ImageLoader.load("/UI/rightmenu.png");
            return;
        }
    }

    private boolean drawSpeechBox(String text, boolean advance) {
        if (rightMenuImages == null) {
            rightMenuImages = new Image[4];
        }
        if (arrowImages == null) {
            arrowImages = new Image[2];
        }
        if (wordImages == null) {
            wordImages = new Image[2];
        }
        if (frameImage2 != null && rightMenuImages[0] != null && rightMenuImages[1] != null && rightMenuImages[2] != null && rightMenuImages[3] != null && arrowImages[0] != null
                && wordImages[0] != null && wordImages[1] != null && background != null) {
            int boxHeight = FontHolder.fontHeight + 6;
            graphics.drawImage(rightMenuImages[2], 180, 180, 3);
            ImageRenderer.drawFrame(graphics, rightMenuImages[0], 92, 76, 176, 208 - rightMenuImages[1].getHeight());
            graphics.setColor(6568729);
            int barY = boxHeight + 5 + 3;
            graphics.fillRect(100, barY + 76, 160, 208 - barY - rightMenuImages[1].getHeight());
            graphics.setColor(6568729);
            graphics.fillRect(92 + (176 - arrowImages[0].getWidth()) / 2 - 3, 284 - rightMenuImages[1].getHeight() - 1 - arrowImages[0].getHeight() - 3,
                    arrowImages[0].getWidth() + 6, arrowImages[0].getHeight() - 3);
            graphics.drawImage(arrowImages[1], 180, boxHeight + 81 + 3 + 3, 17);
            graphics.drawImage(arrowImages[0], 92 + (176 - arrowImages[0].getWidth()) / 2, 284 - rightMenuImages[1].getHeight() - 1, 36);
            graphics.drawImage(rightMenuImages[1], 92, 284, 36);
            graphics.drawImage(rightMenuImages[3], 92 + (176 - rightMenuImages[3].getWidth()) / 2, 284 - rightMenuImages[1].getHeight() - 2, 20);
            ImageRenderer.drawFrame(graphics, frameImage2, 107, 81, 146, boxHeight);
            if (advance) {
                if (textAnimStep >= 6) {
                    textAnimStep = 0;
                }
                textAnimStep++;
            }
            ImageRenderer.drawRegion(graphics, wordImages[0], 180 - text.length() * FontHolder.font.stringWidth("\u0412") / 2 - 3 - textAnimStep / 2,
                    81 + (boxHeight - wordImages[0].getHeight()) / 2, 0, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(), 24);
            ImageRenderer.drawRegion(graphics, wordImages[0], 180 + text.length() * FontHolder.font.stringWidth("\u0412") / 2 + 3 + textAnimStep / 2,
                    81 + (boxHeight - wordImages[0].getHeight()) / 2, wordImages[0].getWidth() / 4, 0, wordImages[0].getWidth() / 4, wordImages[0].getHeight(),
                    20);
            TextDialog.drawShadowText(graphics, text, 180, 81 + (boxHeight - FontHolder.fontHeight) / 2, 15597476, 6362880, 17);
            TransitionEffects.drawClippedImage(graphics, wordImages[1], 92 + (176 - rightMenuImages[3].getWidth()) / 2 + 7, 284 - rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162,
                    0);
            TransitionEffects.drawNumber(graphics, background, GameData.gold,
                    92 + (176 - rightMenuImages[3].getWidth()) / 2 + 7 + wordImages[1].getWidth() / 7
                    + (rightMenuImages[3].getWidth() - wordImages[1].getWidth() / 7 - 7) / 2, 284 - rightMenuImages[1].getHeight() - 2 + 3 + 2,
                    background.getWidth() / 11, background.getHeight(), 2);
            return true;
        }
        if (frameImage2 == null) {
            frameImage2 = ImageLoader.load("/UI/rightmenu.png");
        }
        if (rightMenuImages[2] == null) {
            rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
        }
        if (rightMenuImages[0] == null) {
            rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
        }
        if (rightMenuImages[1] == null) {
            rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
        }
        if (rightMenuImages[3] == null) {
            rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
        }
        if (arrowImages[1] == null) {
            arrowImages[1] = ImageLoader.load("/UI/textbox2.png");
        }
        if (arrowImages[0] == null) {
            arrowImages[0] = ImageLoader.load("/UI/textbox0.png");
        }
        if (wordImages[0] == null) {
            wordImages[0] = ImageLoader.load("/UI/point.png");
        }
        if (wordImages[1] == null) {
            wordImages[1] = ImageLoader.load("/UI/word1.png");
        }
        if (background == null) {
            background = ImageLoader.load("/UI/moneynum.png");
        }
        return false;
    }

    public final void initialize() {
        releaseImages(true);
        for (int i = 1; i <= 4; i++) {
            splashImages[i] = ImageLoader.load(new StringBuffer("/UI/splash").append(i).append(".png").toString());
        }
        subState = 0;
        level = 1;
        returnToGame = false;
        pageIndex = 0;
        setMenuIndex(0);
        screenState = 5;
    }

    private void resetGame(boolean flag) {
        HeroActor.hitStreak = 0;
        gameOver2 = false;
        stageFlag = false;
        pendingAction2 = 0;
        vibrateOn = false;
        dirty2 = false;
        pageIndex = 0;
        StoryScriptRunner.resetStoryState();
        StoryScriptRunner.visitedStories = null;
        dataBuffer[0] = 0;
        if (flag) {
            StoryScriptRunner.visitedStories = null;
            freshStart = true;
            selectedItem = 101;
            for (int i = 1; i < dataBuffer.length; i++) {
                dataBuffer[i] = 1;
            }
        }
        GameData.reset(flag);
    }

    public static void startDialog(int id, int column) {
        if (!vibrateOn) {
            columnIndex = column;
            dialogLine = 0;
            dialogId = id;
            vibrateOn = true;
            TextDialog.reset(false);
            switch (columnIndex % 10) {
                case 0:
                    dialogLines = GameTexts.dialogueLines[dialogId];
                    break;
                default:
                    break;
            }
        }
    }

    private void drawDialog() {
        if (!vibrateOn) {
            return;
        }
        int color = 15597476;
        int spare = 0;
        int height = dialogBox.getHeight();
        int width = dialogBox.getWidth() - 8;
        if (columnIndex / 10 == 0) {
            if (!loaded) {
                GameScreen screen = this;
                String prefix = "";
                int charPos = 0;
                // Speaker name runs up to and including the full-width colon
                do {
                    prefix = new StringBuffer(String.valueOf(prefix)).append(dialogLines[dialogLine].charAt(charPos)).toString();
                } while (dialogLines[dialogLine].charAt(charPos++) != '\uff1a' && charPos < dialogLines[dialogLine].length());
                String imageName = "";
                screen.loaded = true;
                screen.portraitReady = false;
                if (prefix.equals("Хо Джи: ")) {
                    imageName = "head1.png";
                } else if (prefix.equals("Чистая энергия:")) {
                    imageName = "head2.png";
                } else if (prefix.equals("Цао человек\uff1a")) {
                    imageName = "head3.png";
                } else if (prefix.equals("Просвещения:")) {
                    imageName = "head4.png";
                } else {
                    screen.loaded = false;
                }
                try {
                    if (screen.loaded) {
                        screen.cursorImage = Image.createImage(new StringBuffer("/h_image/").append(imageName).toString());
                    }
                } catch (Exception ignored) {}
            }
            if (loaded) {
                TransitionEffects.drawImageAt(graphics, cursorImage, 360 - cursorImage.getWidth(), 360 - cursorImage.getHeight());
            }
            TransitionEffects.drawImageAt(graphics, dialogBox, 0, 360 - height);
            TextDialog.drawPaged(graphics, dialogLines[dialogLine], color, 360 - width >> 1, 360 - (FontHolder.fontHeight << 1) - 6, width, FontHolder.fontHeight << 1);
        } else if (columnIndex / 10 == 1) {
            int offset = 360 - height >> 1;
            TransitionEffects.fillScreen(graphics, 0);
            TextDialog.drawPaged(graphics, dialogLines[dialogLine], 16777215, 360 - width >> 1, (height - (FontHolder.fontHeight << 1) >> 1) + offset, width,
                    FontHolder.fontHeight << 1);
        }
        if (isKeyPressed(49184) && TextDialog.advance()) {
            TextDialog.reset(false);
            dialogLine++;
            cursorImage = null;
            loaded = false;
            System.gc();
            if (dialogLine >= dialogLines.length) {
                dialogLine = 0;
                vibrateOn = false;
                dialogLines = null;
            }
        }
    }

}
