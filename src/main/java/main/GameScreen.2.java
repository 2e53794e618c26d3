package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.MenuInput;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
    public static MenuInput loader = new MenuInput();
    public static SharedState catalogMenu = new SharedState();
    private static Image[] splashImages = new Image[5];
    private static Image boxImage;
    private static Image flashImageB;
    private static Image flashImageC;
    static int currentState;
    private static boolean skippable = true;
    // Current intro film scene
    static int difficulty = 9;
    static int counter = 0;
    // Step inside the current film scene
    private static int charIndex = 0;
    private static Image[] filmFrames = null;
    static int extraValue;
    static boolean extraFlag;
    static String extraText;

    private boolean hasSave;
    private int infoIndex;
    static boolean extraSwitch;
    private byte inputState;
    static int extraCount;
    private String[] menuItems3;
    private boolean[] itemEnabled;
    private int cursorTick = 0;

    private Image cachedImage;

    public final void paintScreen(Graphics g) {
        GameState.stageX = ~GameState.stageY & GameState.tickCounter;
        GameState.stageY = GameState.tickCounter;
        graphics = g;
        TransitionEffects.setClipRect(g, 0, 0, 360, 360);
        try {
            if(paused) {
                TransitionEffects.fillScreen(graphics, 0);
                int w_ = FontHolder.font.stringWidth("\u041d\u0430\u0436\u043c\u0438 \u0447\u0442\u043e-\u043d\u0438\u0431\u0443\u0434\u044c!") + 40;
                int x_ = 360 - w_ >> 1;
                graphics.setColor(0xffffff);
                graphics.drawLine(x_, 180, x_ + w_, 180);
                TextDialog.drawShadowText(graphics, "\u0418\u0433\u0440\u0430 \u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430", -1, 180 - FontHolder.fontHeight - 2, 0xffffff, 0xba0012, 20);
                TextDialog.drawShadowText(graphics, "\u041d\u0430\u0436\u043c\u0438 \u0447\u0442\u043e-\u043d\u0438\u0431\u0443\u0434\u044c!", -1, 182, 0xffffff, 0xba0012, 20);
                if(cameraX != 0) {
                    tickCounter = 0;
                }
                cameraX = 0;
                graphics = null;

                return;
            } else if(ShopItems.isOpen()) {
                if(cameraX != 0) {
                    tickCounter = 0;
                }
                cameraX = 0;
                graphics = null;

                return;
            }
            switch(GameState.screenState) {
                case 1:
                    switch(appState) {
                        case 0:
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
                                GameState.screenState = 8;
                                difficulty = 5;
                                counter = 0;
                                subState = 0;
                                currentState = 0;
                            }
                            break;

                        case 1:
                            switch(infoIndex) {
                                case 0:
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 360, 360);

                                    if(LogoAnimation.bboxImage != null) {
                                        graphics.drawImage(LogoAnimation.bboxImage, 180, 180, 3);
                                        TextDialog.drawShadowText(graphics, "\u041c\u0443\u0437\u044b\u043a\u0430 \u0442\u043e\u0440\u043c\u043e\u0437\u0438\u0442 \u0438\u0433\u0440\u0443", -1, 360 - ((FontHolder.fontHeight + 2) * 3), 0xffe45f, 0, 20);
                                        TextDialog.drawShadowText(graphics, "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043c\u0443\u0437\u044b\u043a\u0443?", -1, 360 - ((FontHolder.fontHeight + 2) << 1), 0xffe45f, 0, 20);
                                        TextDialog.drawFooter(graphics, "\u0414\u0430", "\u041d\u0435\u0442");

                                        if((stageX & 0x8000) != 0) {
                                            loader.playMusic("gjlogo/gj", false, 1);
                                            musicOn = true;
                                            infoIndex = 1;
                                        } else if((stageX & 0x10000) != 0) {
                                            musicOn = false;
                                            infoIndex = 1;
                                        }
                                    }
                                    break;

                                case 1:
                                    LogoAnimation.drawLogoFrame();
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
                                        LogoAnimation.releaseLogoImages();
                                        GameState.screenState = 6;
                                        difficulty = 5;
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
                    paintState2();
                    break;

                case 4:
                    if(filmFrames == null) {
                        filmFrames = new Image[21];
                    }

                    TransitionEffects.fillScreen(graphics, 0);

                    switch(difficulty) {
                        case -4:
                            int dst_y_a = 52;
                            int dst_x_a = 96;

                            if(filmFrames[10] == null) {
                                filmFrames[10] = ImageLoader.load("/film/film10.png");
                            }

                            switch(charIndex) {
                                case 0:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[10], dst_x_a, dst_y_a - (counter / 2));

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 240, 52);
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 125, 240, 30);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0411\u044b\u0441\u0442\u0440\u043e, \u0425\u043e \u0414\u0436\u0438 \u0438\u0434\u0435\u0442 \u0432 \u0445\u0440\u0430\u043c, \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u0435\u0433\u043e!", 0xffffff, dst_x_a, dst_y_a + 110, 176, 100);

                                    if(counter++ > 54) {
                                        counter = 54;
                                    }

                                    if(TextDialog.isPageDone() && counter == 54) {
                                        if(ImageRenderer.promptConfirmed(10)) {
                                            counter = 0;
                                            charIndex = 0;
                                            difficulty = -3;
                                            ItemManager.setup(dst_x_a + 6, 48, 720, 0);
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                filmFrames = null;
                                difficulty = -3;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                                ItemManager.setup(dst_x_a + 6, 48, 720, 0);
                            }
                            break;
                        case -3:
                            int dst_y_x = 52;
                            int dst_x_x = 96;
                            if(filmFrames[0] == null) {
                                filmFrames[0] = ImageLoader.load("/film/film0.png");
                            }

                            switch(charIndex) {
                                case 0:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    updateSprites();
                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        charIndex = 1;
                                        counter = 0;
                                    }
                                    break;

                                case 1:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    if(counter++ > 40) {
                                        counter = 0;
                                        charIndex = 2;
                                    }

                                    updateSprites();
                                    break;

                                case 2:
                                    TextDialog.drawPaged(graphics, "\u041a\u0438\u0442\u0430\u0439... \u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0437\u043d\u0430\u043b \u043e \u043d\u0430\u0434\u0432\u0438\u0433\u0430\u044e\u0449\u0435\u0439\u0441\u044f \u0431\u0435\u0434\u0435..", 0xffffff, dst_x_x, dst_y_x + 20, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        charIndex = 0;
                                        difficulty = -1;
                                        counter = 0;
                                        TextDialog.reset(false);
                                    }

                                    updateSprites();
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = -1;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case -2:
                            int dst_y_c = 52;
                            int dst_x_c = 96;

                            if(filmFrames[9] == null) {
                                filmFrames[9] = ImageLoader.load("/film/film9.png");
                            }

                            switch(charIndex) {
                                case 0:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[9], dst_x_c - (counter / 2), dst_y_c);

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 272, 0, 272, 125);
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 125);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041a\u0440\u0443\u0433\u043e\u043c \u043e\u0434\u043d\u0438 \u043f\u043e\u0436\u0430\u0440\u044b \u0438 \u0440\u0430\u0437\u0440\u0443\u0448\u0435\u043d\u0438\u044f... \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u043d\u0430\u043f\u0430\u043b \u043d\u0430 \u0425\u043e \u0414\u0436\u0438..", 0xffffff, dst_x_c, dst_y_c + 110, 176, 100);

                                    if(counter++ > 58) {
                                        counter = 58;
                                    }

                                    if(TextDialog.isPageDone() && counter == 58) {
                                        if(ImageRenderer.promptConfirmed(10)) {
                                            counter = 0;
                                            charIndex = 0;
                                            difficulty = 2;
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 2;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case -1:
                            int dst_x = 96, dst_y = 52;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.load("/film/film8.png");
                            }
                            if(filmFrames[5] == null) {
                                filmFrames[5] = ImageLoader.load("/film/film5.png");
                            }
                            if(filmFrames[7] == null) {
                                filmFrames[7] = ImageLoader.load("/film/film7.png");
                            }

                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x, dst_y);

                            TransitionEffects.drawClippedImage(graphics, filmFrames[5], 185, 55, 88, 70, 80, 3);

                            switch(charIndex) {
                                case 0:
                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        charIndex = 1;
                                    }
                                    break;

                                case 1:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + (counter / 3 * 9) - 54, dst_y + 30);

                                    // RectFill
                                    TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 125);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0413\u0435\u043d\u0435\u0440\u0430\u043b \u0426\u0430\u043e, \u043c\u044b \u043e\u043a\u0440\u0443\u0436\u0438\u043b\u0438 \u0435\u0433\u043e \u0434\u043e\u043c, \u0433\u043e\u0442\u043e\u0432\u044b \u043a \u043d\u0430\u043f\u0430\u0434\u0435\u043d\u0438\u044e!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    if(counter++ > 21) {
                                        counter = 21;
                                    }

                                    if(TextDialog.isPageDone() && counter == 21) {
                                        if(ImageRenderer.promptConfirmed(16)) {
                                            counter = 0;
                                            charIndex = 2;
                                            TextDialog.reset(false);
                                        }
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + 9, dst_y + 29);

                                    if((counter / 6) % 2 == 1) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x + 132, dst_y + 40, 13, 7, 157, 104);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0421\u0435\u0433\u043e\u0434\u043d\u044f \u044f \u0437\u0430\u0445\u0432\u0430\u0447\u0443 \u0425\u043e \u0414\u0436\u0438!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    if(TextDialog.isPageDone() && ImageRenderer.promptConfirmed(16)) {
                                        TextDialog.reset(false);
                                        counter = 0;
                                        charIndex = 3;
                                    }

                                    ++counter;
                                    break;

                                case 3:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[7], dst_x + 9, dst_y + 29);

                                    TextDialog.drawPaged(graphics, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a: \u0415\u0441\u0442\u044c!", 0xffffff, dst_x, dst_y + 110, 176, 100);

                                    ++counter;
                                    if(TextDialog.isPageDone() && counter > 20 && ImageRenderer.promptConfirmed(16)) {
                                        TextDialog.reset(false);
                                        counter = 0;
                                        charIndex = 4;
                                        difficulty = 0;
                                    }
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360, 360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 0;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 4;
                            }
                            break;

                        case 0:
                            int dst_y_d = 52;
                            int dst_x_d = 96;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.load("/film/film8.png");
                            }
                            if(filmFrames[1] == null) {
                                filmFrames[1] = ImageLoader.load("/film/film1.png");
                            }

                            switch(charIndex) {
                                case 4:
                                    TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_d, dst_y_d);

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

                                    if(counter++ > 14) {
                                        counter = 0;
                                        charIndex = 5;
                                    }
                                    break;

                                case 5:
                                    if((counter / 2) % 2 == 0) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d, dst_y_d, 176, 73, 0, 72);
                                    } else {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 99, dst_y_d + 13, 78, 62, 0, 0);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[1], dst_x_d + 135, dst_y_d + 13, 48, 22, 88, 2);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0411\u0430\u0431\u0430\u0445!", 0xffffff, dst_x_d + 10, dst_y_d + 110, 176, 100);

                                    if(counter++ > 56) {
                                        counter = 0;
                                        charIndex = 0;
                                        difficulty = 1;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 1;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 1:
                            int dst_y_b = 52;
                            int dst_x_b = 96;
                            if(filmFrames[2] == null) {
                                filmFrames[2] = ImageLoader.load("/film/film2.png");
                            }

                            TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b, 88, 73, 0, 0);
                            TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b, 88, 73, 88, 0);

                            switch(charIndex) {
                                case 0:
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

                                    if(counter++ > 28) {
                                        counter = 0;
                                        charIndex = 1;
                                    }
                                    break;

                                case 1:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b, dst_y_b + 40 + counter, 173, 33 - counter, 0, 73);

                                    TextDialog.drawPaged(graphics, "\u041e\u0445\u0440\u0430\u043d\u0430: \u0430\u0430\u0430\u0430\u0430\u0430..", 0xffffff, dst_x_b + 10, dst_y_b + 110, 176, 100);

                                    if(counter++ > 32) {
                                        counter = 0;
                                        charIndex = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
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
                                        charIndex = 3;
                                    }
                                    break;

                                case 3:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[2], dst_x_b + 5, dst_y_b + 43, 85, 30, 88, 43);
                                    TransitionEffects.drawClippedImageDirect(graphics, filmFrames[2], dst_x_b + 88, dst_y_b + 43, 85, 30, 0, 43);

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
                                        charIndex = 0;
                                        difficulty = -2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = -2;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 2:
                            int dst_x_e = 96;
                            int dst_y_e = 52;

                            if(filmFrames[3] == null) {
                                filmFrames[3] = ImageLoader.load("/film/film3.png");
                            }

                            TransitionEffects.setClipRect(graphics, dst_x_e, dst_y_e, 176, 80);

                            switch(charIndex) {
                                case 0:
                                    graphics.drawImage(filmFrames[3], dst_x_e - 73, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        charIndex = 1;
                                    }
                                    break;

                                case 1:
                                    graphics.drawImage(filmFrames[3], dst_x_e + (counter / 2) - 73, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(counter++ > 143) {
                                        counter = 0;
                                        charIndex = 2;
                                    }
                                    break;

                                case 2:
                                    graphics.drawImage(filmFrames[3], dst_x_e, dst_y_e, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438 \u0431\u044b\u043b \u0441\u0435\u0440\u044c\u0435\u0437\u043d\u043e \u0440\u0430\u043d\u0435\u043d...", 0xffffff, dst_x_e + 10, dst_y_e + 110, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        charIndex = 0;
                                        difficulty = 3;
                                        TextDialog.reset(false);
                                        counter = 0;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 3;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 3:
                            int dst_x_f = 96;
                            int dst_y_f = 52;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.load("/film/film8.png");
                            }
                            if(filmFrames[4] == null) {
                                filmFrames[4] = ImageLoader.load("/film/film4.png");
                            }

                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_f, dst_y_f - 3);

                            switch(charIndex) {
                                case 0:
                                    TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!\n\u042f \u043d\u0435 \u0445\u043e\u0447\u0443 \u0443\u043c\u0438\u0440\u0430\u0442\u044c,\n\u043d\u0435 \u0445\u043e\u0447\u0443 \u0443\u043c\u0438\u0440\u0430\u0442\u044c...\n\u043d\u0435 \u0445\u043e\u0447\u0443...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);

                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 60, dst_y_f + 9, 60, 68, 60, 0);

                                    if(TransitionEffects.runFadeScreen(graphics, false, 0, 1)) {
                                        charIndex = 1;
                                    }
                                    break;

                                case 1:
                                    if(counter < 81) {
                                        TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 60 + (counter / 3), dst_y_f + 9, 60, 68, 60, 0);
                                    } else if(counter == 81) {
                                        TextDialog.drawPaged(graphics, "\u0421\u044b\u043d \u0425\u043e \u0414\u0436\u0438: \u041f\u0430\u043f\u0430!...", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        TextDialog.reset(false);
                                    } else if(counter <= 132) {
                                        TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0425\u0430-\u0445\u0430-\u0445\u0430! \u0422\u0435\u0431\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u043d\u0435 \u043f\u043e\u0432\u0435\u0437\u043b\u043e!", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], (dst_x_f - 60) + (2 * (2 * ((counter - 81) / 3))), dst_y_f + 4, 60, 73, 0, 0);
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 87 + ((counter - 81) / 4), dst_y_f + 9, 60, 68, 60, 0);
                                        TransitionEffects.fillColorRect(graphics, 0, 0, 0, 96, 129);
                                    }
                                    if(counter++ >= 132) {
                                        counter = 0;
                                        charIndex = 2;
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 99, dst_y_f + 9, 60, 68, 60, 0);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[4], dst_x_f + 8, dst_y_f + 4, 60, 73, 0, 0);

                                    TextDialog.drawPaged(graphics, "\u0426\u0430\u043e: \u0425\u0430-\u0445\u0430-\u0445\u0430! \u0422\u0435\u0431\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e \u043d\u0435 \u043f\u043e\u0432\u0435\u0437\u043b\u043e!", 0xffffff, dst_x_f + 10, dst_y_f + 107, 176, 100);

                                    if(counter++ >= 50) {
                                        if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                            charIndex = 0;
                                            difficulty = 4;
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

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 4;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 4:
                            int dst_y_g = 52;
                            int dst_x_g = 96;

                            if(filmFrames[8] == null) {
                                filmFrames[8] = ImageLoader.load("/film/film8.png");
                            }
                            if(filmFrames[5] == null) {
                                filmFrames[5] = ImageLoader.load("/film/film5.png");
                            }

                            TransitionEffects.drawImageAt(graphics, filmFrames[8], dst_x_g, dst_y_g);

                            // RectFill
                            if(charIndex >= 6) {
                                TransitionEffects.fillColorRect(graphics, 0, 96, 52, 176, 73);
                            }

                            switch(charIndex) {
                                case 0:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 109, dst_y_g, 68, 73, 0, 0);
                                    if((counter / 6) % 2 == 1) {
                                        TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 127, dst_y_g + 51, 12, 12, 68, 51);
                                    }

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u0426\u0430\u043e, \u0434\u043e\u0432\u043e\u043b\u044c\u043d\u043e! \u0422\u044b \u043f\u0440\u0435\u0434\u0430\u043b \u043c\u0435\u043d\u044f!", 0xffffff, dst_x_g + 10, dst_y_g + 110, 176, 100);

                                    if(counter++ >= 66) {
                                        counter = 0;
                                        charIndex = 1;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 1:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 109 + counter, dst_y_g, 68, 73, 0, 0);

                                    TransitionEffects.fillColorRect(graphics, 0, 272, 0, 176, 132);

                                    if(counter++ >= 68) {
                                        counter = 0;
                                        charIndex = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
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
                                        charIndex = 3;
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
                                        charIndex = 4;
                                    }
                                    break;

                                case 4:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g, dst_y_g, 88, 73, 80, 0);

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
                                        charIndex = 5;
                                    }
                                    break;

                                case 5:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g, dst_y_g, 88, 73, 80, 0);

                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 83, dst_y_g + 39, 53, 34, 0, 73);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], dst_x_g + 96, dst_y_g + 17, 79, 56, 53, 73);

                                    if(TransitionEffects.runFadeBox(graphics, true, 2, 1, 96, 52, 176, 73)) {
                                        charIndex = 6;
                                        counter = 0;
                                    }
                                    break;

                                case 6:
                                    TransitionEffects.fillColorRect(graphics, 0, 96, 52, 176, 73);
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], 98, 55, 174, 65, 0, 135);

                                    if(TransitionEffects.runFadeBox(graphics, true, 0, 1, 96, 52, 176, 73)) {
                                        charIndex = 7;
                                        counter = 0;
                                    }
                                    break;

                                case 7:
                                    TransitionEffects.drawClippedImage(graphics, filmFrames[5], 98, 55, 174, 65, 0, 135);

                                    if(TransitionEffects.runFadeBox(graphics, true, 2, 1, 96, 52, 176, 73)) {
                                        charIndex = 8;
                                        counter = 0;
                                    }
                                    break;

                                case 8:
                                    TransitionEffects.fillColorRect(graphics, 0xffffff, dst_x_g, dst_y_g, 176, 73);

                                    if(counter++ >= 3) {
                                        charIndex = 0;
                                        counter = 0;
                                        difficulty = 5;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                default:
                                    break;
                            }

                            TextDialog.drawShadowText(graphics, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438", 360,
                            360, 0xffffff, -1, 40);

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                difficulty = 5;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 5:
                            int dst_x_a4 = 96;
                            int dst_y_a4 = 52;

                            if(filmFrames[6] == null) {
                                filmFrames[6] = ImageLoader.load("/film/film6.png");
                            }

                            TransitionEffects.fillColorRect(graphics, 0xffffff, dst_x_a4, dst_y_a4, 176, 73);

                            switch(charIndex) {
                                case 0:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 22, 0);

                                    if(TransitionEffects.runFadeBox(graphics, true, 0, 1, dst_x_a4, dst_y_a4, 176, 73)) {
                                        charIndex = 1;
                                    }
                                    break;

                                case 1:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 22 + (counter / 6), 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u041f\u0440\u043e\u0441\u0432\u0435\u0442\u0438\u0442\u0435\u043b\u044c: \u0425\u043e \u0414\u0436\u0438, \u0412\u044b \u0431\u044b\u043b\u0438 \u0443\u0431\u0438\u0442\u044b, \u0445\u043e\u0442\u0438\u0442\u0435 \u043b\u0438 \u043d\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0436\u0438\u0437\u043d\u044c? \u0412\u0441\u0442\u0440\u0435\u0442\u0438\u043c\u0441\u044f \u0443 \u0428\u0430\u043e\u043b\u0438\u043d\u044f.", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 320);

                                    if(counter++ >= 90) {
                                        counter = 0;
                                        charIndex = 2;
                                        TextDialog.reset(false);
                                    }
                                    break;

                                case 2:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 7, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u041a\u0442\u043e \u0432\u044b \u0442\u0430\u043a\u043e\u0439?", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 100);

                                    if(counter++ >= 60) {
                                        charIndex = 3;
                                        counter = 0;
                                    }
                                    break;

                                case 3:
                                    TransitionEffects.setClipRect(graphics, dst_x_a4, dst_y_a4, 176, 73);
                                    graphics.drawImage(filmFrames[6], dst_x_a4 + 16, dst_y_a4 - 7, 0);

                                    TransitionEffects.resetClip(graphics);

                                    TextDialog.drawPaged(graphics, "\u0425\u043e \u0414\u0436\u0438: \u041a\u0442\u043e \u0432\u044b \u0442\u0430\u043a\u043e\u0439?", 0xffffff, dst_x_a4 + 10, dst_y_a4 + 110, 176, 100);

                                    if(TransitionEffects.runFadeScreen(graphics, true, 2, 1)) {
                                        for(int i = 0; i < filmFrames.length; ++i) {
                                            filmFrames[i] = null;
                                        }
                                        charIndex = 0;
                                        difficulty = -3;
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

                            if(keyPressed(65536) || !skippable) {
                                for(int i = 0; i < filmFrames.length; ++i) {
                                    filmFrames[i] = null;
                                }
                                GameState.screenState = 2;
                                filmFrames = null;
                                difficulty = -3;
                                TextDialog.reset(false);
                                counter = 0;
                                charIndex = 0;
                            }
                            break;

                        case 6:
                            drawFilmScene6(96, 52);
                            break;

                        case 7:
                            drawOutroFilm(96, 52);
                            break;

                        case 8:
                            drawFilmScene8(96, 52);
                            break;

                        case 9:
                            drawFilmScene9(96, 52);
                            break;

                        default:
                            break;
                    }
                    break;

                case 5:
                    switch(appState) {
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

                    graphics.drawImage(splashImages[1], 0, 0, 20);

                    TransitionEffects.fillTranslucentRect(graphics, 0, 295, 360, 20, 0x7F000000);

                    // Selected menu entry with animated arrows on both sides
                    TransitionEffects.drawClippedImage(graphics, splashImages[3], 360 - splashImages[3].getWidth() >> 1, 335 + ((26 - FontHolder.fontHeight) >> 1), splashImages[3].getWidth(), 18, 0, (level - 1) * 18);
                    TransitionEffects.drawImageAt(graphics, splashImages[4], 180 - (splashImages[3].getWidth() >> 1) - splashImages[4].getWidth() - (cursorTick / 3) % 3, 335 + ((26 - FontHolder.fontHeight) >> 1));
                    TransitionEffects.drawClippedImageDirect(graphics, splashImages[4], 180 + (splashImages[3].getWidth() >> 1) + (cursorTick / 3) % 3, 335 + ((26 - FontHolder.fontHeight) >> 1), 12, 17, 0, 0);

                    cursorTick++;
                    cursorTick %= 12;

                    if(keyPressed(49184)) {
                        switch(level) {
                            case 1:
                                for(int i = 0; i < GameLogic.entries.length; i++) {
                                    GameLogic.resetEntry(i);
                                }
                                hasSave = true;
                                screenState = 18;
                                break;

                            case 2:
                                GameState.screenState = 21;
                                break;

                            case 3:
                            case 4:
                            case 5:
                                int nextLevel = level + 1;
                                GameState.subState = 0;
                                inputState = (byte) (nextLevel - 1 - 1);
                                GameState.screenState = 11;
                                break;

                            case 6:
                                GameState.screenState = 0;
                                break;

                            case 7:
                                TextDialog.reset(false);
                                GameState.screenState = 86;
                                break;

                            case 8:
                                switch(appState) {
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

                        GameState.subState = 0;
                        currentState = 0;
                    }

                    if(keyPressed(5140)) {
                        if(--level < 1) {
                            level = menuItems3.length;
                        }
                        while(!itemEnabled[level - 1]) {
                            if(--level < 1) {
                                level = menuItems3.length;
                            }
                        }
                    } else if(keyPressed(10560)) {
                        if(++level > menuItems3.length) {
                            level = 1;
                        }
                        while(!itemEnabled[level - 1]) {
                            if(++level > menuItems3.length) {
                                level = 1;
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
                    handleMainMenu();
                    break;

                case 11:
                    drawInfoScreens();
                    break;

                case 14:
                    paintState14();
                    break;

                case 16:
                    TransitionEffects.drawImageAt(graphics, splashImages[1], 0, 0);
                    if(TextDialog.updateScroll(graphics)) {
                        GameState.screenState = GameState.lastScreenState;
                    } else if(keyPressed(65536)) {
                        TextDialog.finishScroll();
                    }
                    break;

                case 17:
                    paintState17();
                    break;

                case 18:
                    drawSaveSlots();
                    break;

                case 19:
                    paintState19();
                    break;

                case 20:
                    paintState20();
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
                    TextDialog.drawFooter(graphics, "\u0414\u0430", "\u041d\u0435\u0442");

                    if(keyPressed(32768)) {
                        initialize();
                        cachedImage = null;
                        System.gc();
                        break;
                    }
                    else if(keyPressed(65536)) {
                        GameState.subState = 0;
                        GameState.screenState = 9;
                        cachedImage = null;
                        System.gc();
                    }
                    break;

                case 86:
                    paintState86();
                    break;

                default:
                    break;
            }

            if(cameraX != 0) {
                tickCounter = 0;
            }
            cameraX = 0;
            graphics = null;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
