package main;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.MapRenderer;
import unnamed.MenuInput;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
    public static MenuInput loader = new MenuInput();
    public static SharedState catalogMenu = new SharedState();
    public static MenuWidget dialog = new MenuWidget();
    private Image frameImage;
    private Image[] tileImages;
    private Image mapImage;
    private static boolean skippable = true;
    static int difficulty = 9;
    static int counter = 0;
    private static int charIndex = 0;
    private static int bgOffsetX = 0;
    private static int bgOffsetY = 0;
    private static Image[] filmFrames = null;
    // per sprite: type, x, frame, frame timer, x speed, y speed, y
    private int[][] skillTable;
    static int pendingAction2;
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
    static String message;
    static boolean gameOver2;
    public static boolean debugMode;
    static boolean busy;
    static int cheatLevel;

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

        switch (charIndex) {
            case 0:
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + counter / 2, 125 - filmFrames[19].getHeight(), 0);
                ++counter;
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TextDialog.drawPaged(graphics,
                        "Цао: Черт, монахи Шаолиня блокировали мою армию!", 16777215, 106, 162,
                        176, 320);
                if (TextDialog.isPageDone() && counter / 2 >= 35) {
                    charIndex = 1;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 1:
                ++counter;
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
                TransitionEffects.drawClippedImage(graphics, filmFrames[20], 96, 52, 27, filmFrames[20].getHeight(), 0, 0);
                TransitionEffects.setClipRect(graphics, 96, 52, 176, 73);
                graphics.drawImage(filmFrames[19], 184 - filmFrames[19].getWidth() / 2 + 35, 125 - filmFrames[19].getHeight(), 0);
                if (counter >= 4) {
                    charIndex = 2;
                    counter = 0;
                    TextDialog.reset(false);
                }
                break;
            case 2:
                TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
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
                    charIndex = 3;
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
                    charIndex = 4;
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
                    for (i = 0; i < filmFrames.length; ++i) {
                        filmFrames[i] = null;
                    }

                    filmFrames = null;
                    difficulty = -3;
                    TextDialog.reset(false);
                    counter = 0;
                    charIndex = 0;
                    bgOffsetY = 0;
                    bgOffsetX = 0;
                    ItemManager.enterScene(105, 48, 320, 0);
                }
        }

        TextDialog.drawShadowText(graphics, "Перейти", 360, 360, 16777215, -1, 40);
        if (isKeyDown(65536) || !skippable) {
            for (i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            counter = 0;
            charIndex = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            ItemManager.enterScene(105, 48, 320, 0);
        }

    }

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
        graphics.drawImage(filmFrames[17], 96 - filmFrames[17].getWidth() + 88, 125 - filmFrames[17].getHeight(), 0);
        TransitionEffects.setClipRect(graphics, 0, 0, 360, 360);
        TextDialog.drawPaged(graphics,
                "Хо Джи: Готовься, Цао! Я иду за тобой!", 16777215, 106, 162, 176, 150);
        if (TextDialog.isPageDone() && !TextDialog.nextPage()) {
            ++counter;
        }

        if (counter >= 20) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            counter = 0;
            charIndex = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            ItemManager.enterScene(501, 48, 576, 0);
        }

        TextDialog.drawShadowText(graphics, "Перейти", 360, 360, 16777215, -1, 40);
        if (isKeyDown(65536) || !skippable) {
            for (int i = 0; i < filmFrames.length; ++i) {
                filmFrames[i] = null;
            }

            filmFrames = null;
            difficulty = -3;
            TextDialog.reset(false);
            counter = 0;
            charIndex = 0;
            bgOffsetY = 0;
            bgOffsetX = 0;
            ItemManager.enterScene(501, 48, 576, 0);
        }

    }

    private void spawnSprite(int type, int pos) {
        for (int i = 0; i < this.skillTable.length; ++i) {
            if (this.skillTable[i][0] == 0) {
                this.skillTable[i][0] = type;
                this.skillTable[i][1] = pos;
                this.skillTable[i][2] = 0;
                this.skillTable[i][3] = 0;
                if (type == 1) {
                    this.skillTable[i][1] -= 180;
                    this.skillTable[i][4] = 3;
                    this.skillTable[i][5] = 2;
                } else {
                    this.skillTable[i][4] = 2;
                    this.skillTable[i][5] = 4;
                }

                this.skillTable[i][6] = 0;
                break;
            }
        }

    }

    private void updateSprites() {
        if (ImageRenderer.chance(30)) {
            this.spawnSprite(1, ImageRenderer.randomInt(5) * 72);
            this.spawnSprite(2, ImageRenderer.randomInt(5) * 72);
        }

        if (ImageRenderer.roll(40)) {
            this.spawnSprite(1, ImageRenderer.randomInt(5) * 72);
            this.spawnSprite(2, ImageRenderer.randomInt(5) * 72);
        }

        GameScreen screen = this;
        int i;
        for (i = 0; i < screen.skillTable.length; ++i) {
            if (screen.skillTable[i][0] > 0) {
                if (screen.skillTable[i][1] <= 360 && screen.skillTable[i][2] <= 360) {
                    screen.skillTable[i][1] += screen.skillTable[i][4];
                    screen.skillTable[i][6] += screen.skillTable[i][5];
                } else {
                    screen.skillTable[i][0] = 0;
                }
            }
        }

        for (i = 0; i < this.skillTable.length; ++i) {
            if (this.skillTable[i][0] != 0) {
                if (this.skillTable[i][0] == 2) {
                    switch (this.skillTable[i][2]) {
                        case 0:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 10, 6, 0, 22);
                            break;
                        case 1:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 14, 6, 10, 22);
                            break;
                        case 2:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 10, 5, 24, 22);
                            break;
                        case 3:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 5, 2, 36, 22);
                    }

                    if (this.skillTable[i][3]++ > 5) {
                        this.skillTable[i][2]++;
                        this.skillTable[i][3] = 0;
                        if (this.skillTable[i][2] > 3) {
                            this.skillTable[i][2] = 0;
                        }
                    }
                } else {
                    switch (this.skillTable[i][2]) {
                        case 0:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 30, 9, 0, 0);
                            break;
                        case 1:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 26, 19, 30, 0);
                            break;
                        case 2:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1] + 10, this.skillTable[i][6] - 10, 12, 28, 56, 0);
                            break;
                        case 3:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 31, 15, 68, 0);
                            break;
                        case 4:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 29, 7, 99, 0);
                            break;
                        case 5:
                            TransitionEffects.drawClippedImage(graphics, filmFrames[0], this.skillTable[i][1], this.skillTable[i][6], 24, 23, 128, 0);
                    }

                    if (this.skillTable[i][3]++ > 5) {
                        this.skillTable[i][2]++;
                        this.skillTable[i][3] = 0;
                        if (this.skillTable[i][2] > 5) {
                            this.skillTable[i][2] = 0;
                        }
                    }
                }
            }
        }

    }

    public final void loadResources() {
        this.releaseImages(true);
        loader.clear();
        this.tileImages = null;
        if (this.tileImages == null) {
            this.tileImages = new Image[5];
        }

        try {
            this.frameImage = Image.createImage("/UI/mapworld.png");
            this.mapImage = Image.createImage("/UI/selectmap.png");

            for (int i = 0; i < this.tileImages.length; ++i) {
                this.tileImages[i] = Image.createImage((new StringBuffer()).append("/UI/mapworld").append(i + 1).append(".png").toString());
            }
        } catch (IOException e) {
        }

        MapRenderer.released = true;
        GameState.screenState = 19;
    }

    private void drawWorldMap() {
        dataBuffer[5] = 0;
        TransitionEffects.drawImageAt(graphics, this.frameImage, 0, 0);

        for (int i = 0; i < dataBuffer.length; ++i) {
            if (dataBuffer[i] == 1) {
                graphics.drawImage(this.tileImages[i == 5 ? 2 : i], this.startYs[i << 1], this.startYs[(i << 1) + 1], 0);
            }
        }

        if (ImageRenderer.chance(5)) {
            ++this.blinkTimer;
        }

        if (this.mapImage != null) {
            if (this.blinkTimer == 0) {
                TransitionEffects.drawClippedImage(graphics, this.mapImage, this.mapPositions[pendingAction2 << 1], this.mapPositions[(pendingAction2 << 1) + 1] - 12, this.mapImage.getWidth(), this.mapImage.getHeight(), 0, 0);
            } else {
                TransitionEffects.drawClippedImage(graphics, this.mapImage, this.mapPositions[pendingAction2 << 1], this.mapPositions[(pendingAction2 << 1) + 1] - 15, this.mapImage.getWidth(), this.mapImage.getHeight(), 0, 0);
            }
        }

        this.blinkTimer %= 2;
        TextDialog.drawFooter(graphics, "ОК", null);
        TextDialog.drawShadowText(graphics, chapterNames[pendingAction2], -1, 294 + (22 - FontHolder.lineHeight >> 1) + 3, 16777165, 4923904, 20);
        if (isKeyDown(49184) && dataBuffer[pendingAction2] == 0) {
            GameState.selectedItem = this.levelIds[pendingAction2];
            dataBuffer[pendingAction2] = 0;
            GameScreen screen = this;
            frameImage = null;
            screen.mapImage = null;
            screen.tileImages = null;
            boolean enterLevel = true;
            if (GameState.selectedItem == 501 && ItemManager.checkItem(19, true)) {
                ItemManager.prepareEvent();
                ItemManager.startEvent();
                enterLevel = false;
            }
            if (enterLevel) {
                GameLogic.enterLevel(GameState.selectedItem);
            }
        }
    }

    private static void drawMessages() {
        for (int i = 0; i < buttonLabels.length; ++i) {
            if (buttonLabels[i] != null) {
                int boxHeight = 30 + (FontHolder.lineHeight + 1) * (TextDialog.wrapText(buttonLabels[i], FontHolder.font, 360 - FontHolder.padding).length - 1);
                int boxY = 360 - boxHeight >> 1;
                TransitionEffects.drawBorderedBox(graphics, 0, boxY, 360, boxHeight, 1778207, 14416364);
                TransitionEffects.drawBorderedBox(graphics, 3, boxY + 3, 354, boxHeight - 6, 14416364, 7581604);
                TextDialog.drawPaged(graphics, buttonLabels[i], 4600143, 360 - (358 - FontHolder.padding) + 4 >> 1, boxY + 5 + (20 - FontHolder.lineHeight >> 1), 360 - FontHolder.padding, FontHolder.lineHeight * ((boxHeight - 6) / FontHolder.lineHeight));
                if (isKeyDown(49184)) {
                    if (TextDialog.isPageDone()) {
                        if (!TextDialog.nextPage()) {
                            TextDialog.reset(false);
                            buttonLabels[i] = null;
                            if (GameState.dirty) {
                                GameState.levelLayout[cheatLevel][7] = 99;
                                return;
                            }
                        }
                    } else {
                        TextDialog.finishPage();
                    }
                }
                return;
            }
        }

        dirty2 = false;
    }

    public static void queueMessage(String message) {
        for (int i = 0; i < buttonLabels.length; ++i) {
            if (buttonLabels[i] == null) {
                buttonLabels[i] = message;
                dirty2 = true;
                break;
            }
        }

    }

    final void openMenu(int menuId) {
        this.expanded = false;
        this.menuIndex2 = menuId;
        this.menuOpen = true;
    }

    private void drawMenu() {
        String[] titleLines = TextDialog.wrapText(DialogData.textPairs[this.menuIndex2 << 1], FontHolder.font, 352);
        String[] bodyLines = TextDialog.wrapText(DialogData.textPairs[(this.menuIndex2 << 1) + 1], FontHolder.font, 352);
        int titleHeight = titleLines.length * (FontHolder.lineHeight + 1) + 1;
        int bodyHeight = bodyLines.length * (FontHolder.lineHeight + 1);
        int boxHeight = titleHeight + bodyHeight + 6;
        int boxY = 360 - boxHeight >> 1;
        TransitionEffects.drawBorderedBox(graphics, 0, boxY, 360, boxHeight, 1778207, 14416364);
        TransitionEffects.drawBorderedBox(graphics, 3, boxY + 3, 354, boxHeight - 6, 14416364, 7581604);
        graphics.setColor(12630930);
        int i;
        // highlight the title block or the body block, whichever is selected
        if (!this.expanded) {
            graphics.fillRect(5, boxY + 5, 350, titleHeight - 2);

            for (i = 0; i < titleLines.length; ++i) {
                TextDialog.drawShadowText(graphics, titleLines[i], 6, boxY + 4 + i * (FontHolder.lineHeight + 1), 15259487, 4600143, 20);
            }

            graphics.setColor(4600143);

            for (i = 0; i < bodyLines.length; ++i) {
                graphics.drawString(bodyLines[i], 6, boxY + 2 + titleHeight + i * (FontHolder.lineHeight + 1), 20);
            }
        } else {
            graphics.fillRect(5, boxY + 1 + titleHeight, 350, bodyHeight);
            graphics.setColor(4600143);

            for (i = 0; i < titleLines.length; ++i) {
                graphics.drawString(titleLines[i], 6, boxY + 4 + i * (FontHolder.lineHeight + 1), 20);
            }

            for (i = 0; i < bodyLines.length; ++i) {
                TextDialog.drawShadowText(graphics, bodyLines[i], 6, boxY + 2 + titleHeight + i * (FontHolder.lineHeight + 1), 15259487, 4600143, 20);
            }
        }

        if (isKeyDown(3332)) {
            this.expanded = !this.expanded;
        } else if (isKeyDown(49184)) {
            this.menuOpen = false;
        }

    }
}
