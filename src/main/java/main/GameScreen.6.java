package main;

import javax.microedition.lcdui.Image;

import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import main.MapView;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
    public static MapView catalogMenu = new MapView();
    public static MenuInput loader = new MenuInput();
    public static MenuWidget dialog = new MenuWidget();
    private Image digitsImage;
    private static Image[] panelImages = new Image[5];
    static int state;
    static int counter = 0;
    static int cheatLevel;
    static byte[] recordData;
    private int fadeStep;
    private boolean exitRequested;
    private int itemCursor;
    private int cursor;
    private Image frameImage;
    private Image[] wordImages;
    private Image[] rightMenuImages;
    private Image[] buttonImages;
    private int menuIndex;
    static String message;
    static boolean gameOver2;
    static int waitCounter;
    private int cursorTick;

    private void updateState2() {
        switch (state) {

            // ── state 0 : pause menu ──────────────────────────────────────────
            case 0:
                {
                    GameScreen screen = this;
                    String openLabel = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0433\u0440\u0443\u0434\u0438";
                    String[] menuItems = {"\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f",
                            "\u0420\u044e\u043a\u0437\u0430\u043a",
                            "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
                            "\u041c\u0430\u0433\u0430\u0437\u0438\u043d"};
                    String[] allItems;
                    (allItems = new String[1 + menuItems.length])[0] = openLabel;
                    for (int i = 0; i < menuItems.length; i++) {
                        allItems[i + 1] = menuItems[i];
                    }
                    if (screen.menuIndex == 0) {
                        screen.menuIndex = 1;
                    }
                    screen.drawMenu(menuItems, screen.menuIndex - 1);
                    if (isKeyPressed(65536)) {
                        // leave the menu and return to the game
                        GameState.screenMode = 7;
                        screen.leaveState(state);
                        screen.menuIndex = 0;
                        screen.fadeStep = 0;
                        TextDialog.reset(false);
                        screen.setMenuVisible(false);
                        screen.loadScene(GameState.sceneId);
                        for (int i = 0; i < GameState.sprites.length; i++) {
                            GameState.sprites[i].reset();
                        }
                        break;
                    }
                    if (isKeyPressed(49184)) {
                        // menu entry n opens state n + 1
                        screen.leaveState(state);
                        state = screen.menuIndex + 1;
                        switch (screen.menuIndex) {
                            case 3:
                                screen.leaveState(0);
                                TextDialog.reset(false);
                                screen.setMenuVisible(false);
                                panelImages[1] = ImageLoader.load("/UI/splash1.png");
                                return;
                            case 4:
                                openShop();
                                return;
                            default:
                                return;
                        }
                    }
                    if (isKeyPressed(5140)) {
                        screen.menuIndex--;
                        if (screen.menuIndex < 1) {
                            screen.menuIndex = allItems.length - 1;
                        }
                        screen.cursorTick = 0;
                        break;
                    }
                    if (isKeyPressed(10560)) {
                        screen.menuIndex++;
                        if (screen.menuIndex > allItems.length - 1) {
                            screen.menuIndex = 1;
                        }
                        screen.cursorTick = 0;
                    }
                    return;
                }
            case 1:
                return;

            // ── state 2 / 20 : character information ──────────────────────────
            case 2:
            case 20:
                {
                    GameScreen screen = this;
                    String title = "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f";
                    GameScreen panel = this;
                    if (rightMenuImages == null) {
                        panel.rightMenuImages = new Image[4];
                    }
                    if (panel.wordImages == null) {
                        panel.wordImages = new Image[2];
                    }
                    if (panel.frameImage != null && panel.rightMenuImages[0] != null && panel.rightMenuImages[1] != null
                            && panel.rightMenuImages[2] != null && panel.rightMenuImages[3] != null
                            && panel.wordImages[0] != null && panel.wordImages[1] != null && panel.digitsImage != null) {
                        int titleBoxHeight = FontHolder.lineHeight + 6;
                        GameState.graphics.drawImage(panel.rightMenuImages[2], 180, 180, 3);
                        ImageRenderer.drawPanel(GameState.graphics, panel.rightMenuImages[0], 92, 76, 176,
                                208 - panel.rightMenuImages[1].getHeight());
                        GameState.graphics.setColor(6568729);
                        GameState.graphics.drawImage(panel.rightMenuImages[1], 92, 284, 36);
                        GameState.graphics.drawImage(panel.rightMenuImages[3],
                                92 + (176 - panel.rightMenuImages[3].getWidth()) / 2,
                                284 - panel.rightMenuImages[1].getHeight() - 2, 20);
                        ImageRenderer.drawPanel(GameState.graphics, panel.frameImage, 107, 81, 146, titleBoxHeight);
                        TextDialog.drawOutlinedString(GameState.graphics, title, 180,
                                81 + (titleBoxHeight - FontHolder.lineHeight) / 2, 15597476, 6362880, 17);
                        // gold label and amount
                        TransitionEffects.drawRegion(GameState.graphics, panel.wordImages[1],
                                92 + (176 - panel.rightMenuImages[3].getWidth()) / 2 + 7,
                                284 - panel.rightMenuImages[1].getHeight() - 2 + 3, 27, 13, 162, 0);
                        TransitionEffects.drawNumber(GameState.graphics, panel.digitsImage, GameData.gold,
                                92 + (176 - panel.rightMenuImages[3].getWidth()) / 2 + 7 + panel.wordImages[1].getWidth() / 7
                                + (panel.rightMenuImages[3].getWidth() - panel.wordImages[1].getWidth() / 7 - 7) / 2,
                                284 - panel.rightMenuImages[1].getHeight() - 2 + 3 + 2, panel.digitsImage.getWidth() / 11,
                                panel.digitsImage.getHeight(), 2);
                    } else {
                        if (panel.frameImage == null) {
                            panel.frameImage = ImageLoader.load("/UI/rightmenu.png");
                        }
                        if (panel.rightMenuImages[2] == null) {
                            panel.rightMenuImages[2] = ImageLoader.load("/UI/rightmenu2.png");
                        }
                        if (panel.rightMenuImages[0] == null) {
                            panel.rightMenuImages[0] = ImageLoader.load("/UI/rightmenu0.png");
                        }
                        if (panel.rightMenuImages[1] == null) {
                            panel.rightMenuImages[1] = ImageLoader.load("/UI/rightmenu1.png");
                        }
                        if (panel.rightMenuImages[3] == null) {
                            panel.rightMenuImages[3] = ImageLoader.load("/UI/rightmenu3.png");
                        }
                        if (panel.wordImages[0] == null) {
                            panel.wordImages[0] = ImageLoader.load("/UI/point.png");
                        }
                        if (panel.wordImages[1] == null) {
                            panel.wordImages[1] = ImageLoader.load("/UI/word1.png");
                        }
                        if (panel.digitsImage == null) {
                            panel.digitsImage = ImageLoader.load("/UI/moneynum.png");
                        }
                    }
                    if (screen.buttonImages == null) {
                        screen.buttonImages = new Image[1];
                    }
                    if (screen.buttonImages[0] != null && screen.digitsImage != null) {
                        int frameHeight = screen.frameImage.getHeight() + 2;
                        int portraitY = frameHeight + 81 + 4;
                        // portrait frame
                        GameState.graphics.setColor(15978871);
                        GameState.graphics.fillRect(100, portraitY - 2, screen.buttonImages[0].getWidth() + 4,
                                screen.buttonImages[0].getHeight() + 4);
                        GameState.graphics.setColor(5777438);
                        GameState.graphics.fillRect(101, portraitY - 1, screen.buttonImages[0].getWidth() + 2,
                                screen.buttonImages[0].getHeight() + 2);
                        GameState.graphics.setColor(8271872);
                        GameState.graphics.fillRect(102, portraitY, screen.buttonImages[0].getWidth(),
                                screen.buttonImages[0].getHeight());
                        GameState.graphics.drawImage(screen.buttonImages[0], 100, frameHeight + 81 + 4, 20);
                        TransitionEffects.drawRegion(GameState.graphics, screen.buttonImages[0], 100,
                                frameHeight + 81 + 3 + 3 + 6, screen.buttonImages[0].getWidth(),
                                screen.digitsImage.getHeight(), screen.buttonImages[0].getWidth(), 0);
                        // stats frame
                        GameState.graphics.setColor(15978871);
                        GameState.graphics.fillRect(100, portraitY - 2 + screen.buttonImages[0].getHeight() + 3 + 5, 160, 59);
                        GameState.graphics.setColor(5777438);
                        GameState.graphics.fillRect(101, portraitY - 1 + screen.buttonImages[0].getHeight() + 3 + 5, 158, 57);
                        GameState.graphics.setColor(8271872);
                        GameState.graphics.fillRect(102, portraitY + screen.buttonImages[0].getHeight() + 3 + 5, 156, 55);
                        // current / maximum rows, separated by the slash glyph
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 155, 111, 27, 13, 0, 0);
                        TransitionEffects.drawRegion(GameState.graphics, screen.digitsImage, 215, 111,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(),
                                screen.digitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getCurrentHp(0), 215,
                                111, screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(), 1);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getMaxHp(0),
                                155 + screen.digitsImage.getWidth() / 11 - -60, 111, screen.digitsImage.getWidth() / 11,
                                screen.digitsImage.getHeight(), 0);
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 155, 135, 27, 13, 27, 0);
                        TransitionEffects.drawRegion(GameState.graphics, screen.digitsImage, 215, 135,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(),
                                screen.digitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getCurrentMp(0), 215,
                                135, 7, 10, 1);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getMaxMp(0),
                                155 + screen.digitsImage.getWidth() / 11 - -60, 135, screen.digitsImage.getWidth() / 11,
                                screen.digitsImage.getHeight(), 0);
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 155, 160, 27, 13, 108, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getLevel(0), 215, 161,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(), 2);
                        GameState.graphics.setColor(11161344);
                        GameState.graphics.fillRect(102, 200, 156, 1);
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 110, 200, 27, 13, 135, 0);
                        GameState.graphics.setColor(11161344);
                        GameState.graphics.fillRect(102, 200, 156, 1);
                        TransitionEffects.drawRegion(GameState.graphics, screen.digitsImage, 191, 200,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(),
                                screen.digitsImage.getWidth() / 11 * 10, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getExperience(0), 191,
                                200, 7, 10, 1);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.expForLevel(0),
                                131 + screen.digitsImage.getWidth() / 11 - -60, 200, screen.digitsImage.getWidth() / 11,
                                screen.digitsImage.getHeight(), 0);
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 115, 228, 27, 13, 54, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getAttack(0), 155, 230,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(), 2);
                        TransitionEffects.drawRegion(GameState.graphics, screen.wordImages[1], 179, 228, 27, 13, 81, 0);
                        TransitionEffects.drawNumber(GameState.graphics, screen.digitsImage, GameData.getDefense(0), 215, 230,
                                screen.digitsImage.getWidth() / 11, screen.digitsImage.getHeight(), 2);
                    } else {
                        if (screen.buttonImages[0] == null) {
                            screen.buttonImages[0] = ImageLoader.load("/UI/ui5.png");
                        }
                        if (screen.digitsImage == null) {
                            screen.digitsImage = ImageLoader.load("/UI/moneynum.png");
                        }
                    }
                    if (isKeyPressed(65536)) {
                        screen.releaseImages();
                        state = 0;
                        screen.cursor = 0;
                    }
                    return;
                }

            // ── state 3 / 30 : item inventory and use confirmation ────────────
            case 3:
            case 30:
                {
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    drawSpeechBox("\u041f\u0440\u0435\u0434\u043c\u0435\u0442\u044b", true);
                    dialog.drawItemList(GameState.graphics, 1, GameData.getResourceCount(), 107, 116, 145, 78);
                    if (GameState.vibrateOn) {
                        MenuWidget.runMessageBox(176, 3);
                        break;
                    }
                    if (state == 30) {
                        int confirmChoice;
                        if ((confirmChoice = dialog.confirmYesNo(new StringBuffer("\u0418\u0441\u043f-\u0442\u044c ")
                                .append(GameData.getItemName(GameData.getInventoryId(1, dialog.getSelectedIndex())))
                                .append("?").toString(), "\u0414\u0430", "\u041d\u0435\u0442")) != 0
                                && GameData.getInventoryId(1, dialog.getSelectedIndex()) == GameData.stageId) {
                            confirmChoice = 3;
                        }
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
                        if (GameData.getResourceCount() > 0) {
                            MenuWidget.drawScrollingText(GameData.describeItem(
                                    GameData.getInventoryId(1, dialog.getSelectedIndex()), 0, true), 122, 48, 211);
                        }
                        if (isKeyPressed(65536)) {
                            screen.releaseImages();
                            TextDialog.reset(false);
                            dialog.resetScroll();
                            state = 0;
                            screen.itemCursor = 0;
                            break;
                        }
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
                updateShop(92, 76);
                return;
            case 6:
                updateShopList(92, 76);
                return;

            // ── state 7 : equipment inventory ─────────────────────────────────
            case 7:
                {
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    drawSpeechBox("\u041e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435", true);
                    drawMoneyPanel(92, 76);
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
                            if (GameData.isEquipped(dialog.getSelectedIndex())) {
                                screen.exitRequested = true;
                                break;
                            }
                            screen.exitRequested = false;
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
            case 9:
                handleUpgradeInput(92, 76);
                return;
            case 50:
                drawItemPanel(92, 76);
                handleItemKeys(0);
                return;
            case 60:
                drawMaterialPanel(92, 76);
                handleItemKeys(0);
                return;

            // ── state 70 : equipment action choice ────────────────────────────
            case 70:
                {
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    drawMoneyPanel(92, 76);
                    if (GameState.vibrateOn) {
                        if (MenuWidget.runMessageBox(360, 1)) {
                            state /= 10;
                        }
                        break;
                    }
                    int selection = 0;
                    if (screen.exitRequested) {
                        int useChoice;
                        if ((useChoice = dialog.chooseFromTwo("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", "\u041e\u0442\u043c.")) == 1) {
                            state *= 10;
                            break;
                        }
                        if (useChoice == 2) {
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
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    drawMoneyPanel(92, 76);
                    int discardChoice;
                    if ((discardChoice = dialog.confirmYesNo("\u043e\u0442\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b?",
                            "\u0414\u0430", "\u041d\u0435\u0442")) == 1) {
                        if (!GameData.isEquipped(dialog.getSelectedIndex())) {
                            GameData.removeItem(dialog.getSelectedIndex(), 1, -1);
                            state /= 10;
                            dialog.resetScroll();
                            TextDialog.reset(false);
                            break;
                        }
                        // equipped items cannot be discarded
                        MenuWidget.showMessage("\u042d\u0442\u043e\u0442 \u043f\u0443\u043d\u043a\u0442 \u043d\u0435 \u043e\u0442\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u0435\u0442\u0441\u044f.");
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
                    GameScreen screen = this;
                    GameScreen panel = this;
                    TextDialog.drawOutlinedString(GameState.graphics, "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435",
                            35 + (FontHolder.charWidth * 5
                            - FontHolder.font.stringWidth("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435") >> 1), 86,
                            16777215, 7105644, 20);
                    TextDialog.drawOutlinedString(GameState.graphics, "\u041a\u043e\u043b-\u0432\u043e:",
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
                    TransitionEffects.drawImage(GameState.graphics, panelImages[2], 0, 0);
                    int choice;
                    if ((choice = dialog.confirmYesNo("\u043e\u0442\u0431\u0440\u043e\u0441\u0438\u0442\u044c \u044d\u043b\u0435\u043c\u0435\u043d\u0442\u044b?",
                            "\u0414\u0430", "\u041d\u0435\u0442")) == 1) {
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
                handlePurchaseInput(92, 76);
                return;

            // ── state 91 : material inventory ─────────────────────────────────
            case 91:
                {
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    drawSpeechBox("\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b\u044b ", true);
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
                    int top = 76;
                    int left = 92;
                    GameScreen screen = this;
                    TransitionEffects.drawImage(GameState.graphics, panelImages[2], 92, 76);
                    TransitionEffects.drawFramedBox(GameState.graphics, 109, 110, 57, 39, 4278645, 8239796, 4278645);
                    TransitionEffects.drawBox(GameState.graphics, 109, 151, 57, 18, 4278645, 8239796);
                    TransitionEffects.drawBox(GameState.graphics, 168, 110, 82, 59, 4278645, 8239796);
                    dialog.drawIcon(0, 0, 28);
                    // the icon shown depends on the item's type flags
                    int flags;
                    if (((flags = GameData.getItemFlags(GameData.getInventoryId(0, dialog.getSelectedIndex()))) & 0x80) != 0) {
                        dialog.drawIcon(25, 42, 29);
                    } else if ((flags & 0x100) != 0) {
                        dialog.drawIcon(25, 42, 30);
                    } else if ((flags & 0x200) != 0) {
                        dialog.drawIcon(25, 42, 31);
                    } else if ((flags & 0x400) != 0) {
                        dialog.drawIcon(25, 42, 32);
                    }
                    TextDialog.drawPaged(GameState.graphics, GameData.describeItem(
                            GameData.getInventoryId(0, dialog.getSelectedIndex()), 0, false), 4278645, 170, 112, 78, 55);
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
                handleEquipKeys(0);
                return;
            case 600:
                drawMaterialPanel(92, 76);
                handleEquipKeys(0);
                return;

            // ── state 700 : confirm equip / unequip ───────────────────────────
            case 700:
                {
                    GameScreen screen = this;
                    int selection = 0;
                    if (screen.exitRequested) {
                        int unequipConfirm;
                        if ((unequipConfirm = dialog.confirmYesNo("\u0423\u0434\u0430\u043b\u0438\u0442\u044c?", "\u0414\u0430",
                                "\u041d\u0435\u0442")) == 1) {
                            if (isKeyPressed(49184)) {
                                int slotToRemove = -1;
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
                            screen.cursor = 0;
                            TextDialog.reset(false);
                            break;
                        }
                    } else {
                        int equipConfirm;
                        if ((equipConfirm = dialog.confirmYesNo("\u0418\u0441\u043f-\u0442\u044c \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435?",
                                "\u0414\u0430", "\u041d\u0435\u0442")) == 1) {
                            if (isKeyPressed(49184)) {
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
                            screen.cursor = 0;
                            TextDialog.reset(false);
                        }
                    }
                    return;
                }

            // ── state 800 : use an item ───────────────────────────────────────
            case 800:
                {
                    GameScreen screen = this;
                    if (isKeyPressed(65536)) {
                        state /= 100;
                        screen.cursor = 0;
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
                if (GameState.vibrateOn) {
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
}
