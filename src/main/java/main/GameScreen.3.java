package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.FontHolder;
import unnamed.MapRenderer;
import unnamed.MenuInput;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {

    static final String STR_YES = "Да";
    static final String STR_NO = "Нет";
    static final String STR_PLEASE_WAIT = "Загрузка... ";
    private static final String STR_CONFIRM_BUY = "Купить?";
    static final String STR_CONFIRM_SELL = "Продать?";
    private static final String STR_SHOP_ITEM = "Магазин";
    private static final String STR_MATERIAL_TITLE = "Материалы";
    public static SaveData sceneState = new SaveData();
    public static MenuInput menuInput = new MenuInput();
    public static MapView catalogMenu = new MapView();
    public static MenuWidget dialog = new MenuWidget();
    static Image[] actorImages;
    static Image[] digitImages = new Image[3];
    static Image backdropImage;
    static int screenValue;
    private static boolean sceneLoaded = false;
    private int loadStep;
    private int tipIndex = 0;
    private int menuIndex;
    private String[] menuItems;
    private int linkIndex;
    private String[] helpTexts;
    static int shopState;
    private short quantity;
    private static short[] levelCodes;
    static int currentState = 0;
    static int screenArg;
    static byte[] dataBuffer;
    static String statusText;
    static boolean gameOver2;
    private boolean returnToGame;
    private static int colorTable[][];
    private int title_anchor;
    private static int messageSlots[][];
    private static int title_font;

 private static void playSoundCue(int index) {
     if (GameState.musicOn) {
         switch (index) {
         case 1:
             if (GameState.selectedItem / 100 == 2 || GameState.selectedItem / 100 == 8)
                 menuInput.play(GameTexts.sceneNames[1], true, 1);
             else if (GameState.selectedItem / 100 == 3)
                 menuInput.play(GameTexts.sceneNames[3], true, 1);
             else
                 menuInput.play(GameTexts.sceneNames[2], true, 1);
             break;

         case 2:
             menuInput.play(GameTexts.sceneNames[4], true, 1);
             break;

         case 0:
             menuInput.play(GameTexts.sceneNames[0], true, 1);
             break;

         case 3:
             menuInput.play(GameTexts.sceneNames[5], false, 1);
             break;

         case 4:
             menuInput.play(GameTexts.sceneNames[6], false, 1);
             break;
         }
     } else {
         menuInput.stop();
     }
 }

 // Advances the level loading sequence by one step per call.
 private void runLoadStep() {
     if (loadStep == 0) {
         for (int i = 0; i < messageSlots.length; i++) {
             messageSlots[i][0] = 0;
         }

         title_anchor = 30;
         colorTable = null;
         menuInput.stop();
         title_font = -1;
         returnToGame = true;
         gameOver2 = false;
         MapRenderer.released = false;
         sceneLoaded = false;
         setScoreDigits(-1, -1);
         TextDialog.reset(false);
         MenuWidget.advanceCounters(0, 0);
         TransitionEffects.startRandomTransition();
         loadStep++;
     } else if (loadStep == 1) {
         if (!TransitionEffects.runTransitionStep(GameState.graphics)) {
             loadStep++;
         }
     } else if (loadStep == 2) {
         TransitionEffects.fillScreen(GameState.graphics, 0);
         if (!quickLoad && GameState.selectedItem != 602 && GameState.selectedItem != 603) {
             Graphics graphics = GameState.graphics;
             TransitionEffects.drawBorderedBox(graphics, 0, 112, 360, 90, 0x1b221f, 0xdbf9ec);
             graphics = GameState.graphics;
             TransitionEffects.drawBorderedBox(graphics, 1, 113, 360 - 2, 90 - 2, 0xdbf9ec, 0x73afa4);
             TextDialog.drawShadowText(GameState.graphics, STR_TIPS_LABEL, -1, 117, 0xedffa4, 0x611700, 20);
             String tips_text = GameTexts.getShopTips()[tipIndex];
             String lines[] = TextDialog.splitFixed(tips_text, 360 / FontHolder.FONT.stringWidth("В") - 1);
             for (int line_i = 0; line_i < lines.length; line_i++) {
                 graphics = GameState.graphics;
                 String line = lines[line_i];
                 TextDialog.drawShadowText(graphics, line, -1, 137 + line_i * 20, 0xe8d75f, 0x46314f, 20);

             }

             TextDialog.drawShadowText(GameState.graphics, STR_PLEASE_WAIT, -1, 340, 0xffffff, 0, 20);
             tipIndex++;
             tipIndex %= GameTexts.getShopTips().length;
         }
         loadStep++;
     } else if (loadStep == 3) {
         releaseImages(true);
         StoryScriptRunner.loadScene(GameState.selectedItem);
         StoryScriptRunner.loadMapData(GameState.selectedItem);
         loadLevelImages(GameState.selectedItem);
         catalogMenu.render();
         StoryScriptRunner.restorePlayerFacing(GameState.selectedItem);
         if (GameData.currentSlot != -1) {
             GameData.loadHeroData(GameData.currentSlot);
             MapView.minScrollX = MapView.extraA;
             MapView.maxScrollX = MapView.extraB;
             MapView.minScrollY = MapView.extraC;
             MapView.maxScrollY = MapView.extraD;
             MapView.clampEnabled = MapView.paused2;
             GameData.currentSlot = -1;
         }
         loadStep++;
     } else if (loadStep == 4) {
         if (!quickLoad) {
             StoryScriptRunner.startStory(GameState.selectedItem, true);
             StoryScriptRunner.runScript();
         }
         loadStep++;
     } else if (loadStep == 5) {
         if (GameState.vibrateOn) {
             processLoadMessage();
         } else {
             TransitionEffects.startTransition();
             loadStep = 8;
         }
     } else if (loadStep == 8) {
         MapRenderer.drawMap(lives, coins, GameState.graphics);
         catalogMenu.drawSprites();
         drawHud();
         if (!TransitionEffects.runTransitionStep(GameState.graphics)) {
             loadStep++;
         }
     } else if (loadStep == 9) {
         loadStep = 0;
         if (GameState.selectedItem != 603)
             playSoundCue(1);
         GameState.screenState = 7;
     }
 }

 public static void clearInput() {
     menuInput.stop();
     paused = true;
     soundOn = true;
 }

 public static void clearSoundFlag() {
     soundOn = false;
 }

 public static void resetStage(int i) {
     cameraY = i;
     stageY = 0;
     stageX = 0;
     tickCounter = 0;
 }

 // Maps a key code to its bit in the input mask.
 public static int keyToMask(int i) {
     if (paused) {
         paused = false;
         if (musicOn) {
             menuInput.play(menuInput.lastTrack, menuInput.lastLoop, 1);
         }
         return 0;
     }
     switch (i) {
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


 public static boolean isKeyHeld(int i) {
     if (isSlotLocked())
         return false;
     if ((int) (GameState.stageX & i) != 0)
         return true;
     else
         return false;
 }


 static boolean isFirePressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = flag ? GameState.stageX : GameState.stageY;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x4020) != 0)
         return true;
     else
         return false;
 }

 static boolean isDownPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = flag ? GameState.stageX : GameState.stageY;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x900) != 0)
         return true;
     else
         return false;
 }

 static boolean isUpPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x404) != 0)
         return true;
     else
         return false;
 }

 static boolean isLeftPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = flag ? GameState.stageX : GameState.stageY;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x1010) != 0)
         return true;
     else
         return false;
 }

 static boolean isRightPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = flag ? GameState.stageX : GameState.stageY;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x2040) != 0)
         return true;
     else
         return false;
 }

 static boolean isKey1Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 2) != 0)
         return true;
     else
         return false;
 }

 static boolean isKey3Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 8) != 0)
         return true;
     else
         return false;
 }

 static boolean isKey7Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x80) != 0)
         return true;
     else
         return false;
 }

 static boolean isKey9Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x200) != 0)
         return true;
     else
         return false;
 }

 static boolean isKey0Pressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 1) != 0)
         return true;
     else
         return false;
 }

 private static boolean isStarPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x40000) != 0)
         return true;
     else
         return false;
 }

 private static boolean isPoundPressed(boolean flag) {
     if (isSlotLocked())
         return false;
     if (vibrateOn || playing)
         return false;
     int i = GameState.stageX;
     if (isBusy(i))
         return false;
     if ((int) (i & 0x80000) != 0)
         return true;
     else
         return false;
 }

 private static boolean isBusy(int i) {
     if (isSlotLocked())
         return false;
     return false;
 }

    private static boolean isSlotLocked() {
        if (StoryScriptRunner.unsetId != -1 && !GameState.items[StoryScriptRunner.unsetId].finished)
            return true;
        else
            return false;
    }

 private void initAnimations() {
     particles = new SpriteSheet[41];
     actorImages = new Image[41];
     for (int i = 0; i < 41; i++) {
         SpriteSheet s = new SpriteSheet();
         particles[i] = s;
         loadAnimFile(i, s);
     }

 }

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


 private void handleMainInput() {
     drawMenuItems(menuItems, this.menuIndex);
     if (isUpPressed(true)) {
         this.menuIndex--;
         if (this.menuIndex < 0)
             this.menuIndex = menuItems.length - 1;
     }
     if (isDownPressed(true)) {
         this.menuIndex++;
         if (this.menuIndex >= menuItems.length)
             this.menuIndex = 0;
     }
     if (isKeyHeld(49184))
         switch (this.menuIndex) {
         case 0:
             return;

         case 1:
             return;

         default:
             return;
         }
     if (isKeyHeld(65536)) {
         GameState.screenState = 9;
         this.menuIndex = 0;
     }
 }

 private void handleLinksMenu() {
     TransitionEffects.fillScreen(GameState.graphics, 0);
     TransitionEffects.setClipRect(GameState.graphics, 0, 0, 360, 360);
     TransitionEffects.fillScreen(GameState.graphics, 0x21e33);
     MenuWidget.drawScrollingText("Советы: reddle перевел эту игру, а вам слабо?", 360, 120, 220);
     TextDialog.drawFooter(GameState.graphics, "Загрузить сейчас", "Вернуться в меню");
     if (isKeyHeld(49184))
         try {
             switch (this.linkIndex) {
             case 0:
                 MIDlet midlet = (MIDlet) GameMidlet.instance;
                 midlet.platformRequest("http://games.example");
                 break;

             case 1:
                 MIDlet midlet1 = (MIDlet) GameMidlet.instance;
                 midlet1.platformRequest("http://games.example");
                 break;
             }
         } catch (Exception e) {
         }
     if (isKeyHeld(65536)) {
         TextDialog.reset(false);
         GameState.screenState = 5;
         return;
     }
     if (isKeyHeld(5140)) {
         this.linkIndex--;
         if (this.linkIndex < 0) {
             this.linkIndex = helpTexts.length - 2;
             return;
         }
     } else if (isKeyHeld(10560)) {
         this.linkIndex++;
         if (this.linkIndex > helpTexts.length - 2)
             this.linkIndex = 0;
     }
 }

 private void handleShopInput(int i, int j) {
     drawItemPanel(92, 76);
     if (isKeyHeld(65536)) {
         releaseImages(false);
         loadLevelImages(GameState.selectedItem);
         for (int anim_i = 0; anim_i < GameState.particles.length; anim_i++) {
             GameState.particles[anim_i].bindImage();
         }
         if (GameState.screenState == 17) {
             closeShopScreen();
             levelCodes = null;
             shopState = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             GameState.screenState = 7;
             levelCodes = null;
             shopState = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyHeld(49184)) {
         shopState *= 10;
     } else if (isKeyHeld(1028)) {
         dialog.requestScrollUp();
         TextDialog.reset(false);
     } else if (isKeyHeld(2304)) {
         dialog.requestScrollDown();
         TextDialog.reset(false);
     } else if (isKeyHeld(4112)) {
         if (GameState.screenState == 17) {
             shopState = 9;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyHeld(8256) && GameState.screenState == 17) {
         shopState = 6;
         buildSellList();
         dialog.resetScroll();
         TextDialog.reset(false);
     }
 }

 private void drawItemPanel(int i, int j) {
     boolean flag = false;
     if (GameState.screenState == 17)
         flag = drawSpeechBox("Магазин", true);
     else
         flag = drawSpeechBox(STR_SHOP_ITEM, false);
     if (flag)
         dialog.drawValueList(GameState.graphics, levelCodes, 15 + i, 40 + j, 145, 78, true);
     if (levelCodes.length > 0 && shopState < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(levelCodes[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + j);
 }

 private void handleItemInput(int i, int j) {
     drawMaterialsPanel(92, 76);
     if (isKeyHeld(65536)) {
         releaseImages(false);
         loadLevelImages(GameState.selectedItem);
         for (int anim_i = 0; anim_i < GameState.particles.length; anim_i++) {
             GameState.particles[anim_i].bindImage();
         }
         if (GameState.screenState == 17) {
             closeShopScreen();
             levelCodes = null;
             shopState = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             GameState.screenState = 7;
             levelCodes = null;
             shopState = 0;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyHeld(49184)) {
         shopState *= 10;
     } else if (isKeyHeld(1028)) {
         dialog.requestScrollUp();
         TextDialog.reset(false);
     } else if (isKeyHeld(2304)) {
         dialog.requestScrollDown();
         TextDialog.reset(false);
     } else if (isKeyHeld(4112)) {
         if (GameState.screenState == 17) {
             shopState = 5;
             buildBuyList();
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             shopState = 1;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     } else if (isKeyHeld(8256)) {
         if (GameState.screenState == 17) {
             shopState = 9;
             dialog.resetScroll();
             TextDialog.reset(false);
         } else {
             shopState = 1;
             dialog.resetScroll();
             TextDialog.reset(false);
         }
     }
 }

 private void drawMaterialsPanel(int i, int j) {
     drawSpeechBox(STR_MATERIAL_TITLE, true);
     dialog.drawValueList(GameState.graphics, levelCodes, 15 + i, 40 + j, 145, 78, true);
     if (levelCodes.length > 0 && shopState < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(levelCodes[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + j);
 }

 private void drawRequirementPanel(int i, int j) {
     drawSpeechBox("Реквизит для продажи", false);
     dialog.drawValueList(GameState.graphics, levelCodes, 15 + i, 40 + j, 145, 78, false);
     if (levelCodes.length > 0 && shopState < 100)
         MenuWidget.drawScrollingText(GameData.describeItem(levelCodes[dialog.getSelectedIndex()], 0, true),
                 122, 48, 135 + j);
 }

 private void handleQuantity(int i) {
     TransitionEffects.drawBorderedBox(GameState.graphics, 92, 150, 176, 60, 0x1b221f, 0xdbf9ec);
     TransitionEffects.drawBorderedBox(GameState.graphics, 94, 152, 172, 56, 0xdbf9ec, 0xa0dcc0);
     GameState.graphics.setColor(0x73afa4);
     GameState.graphics.fillRect(96, 158, 64, 20);
     GameState.graphics.fillRect(161, 158, 101, 20);
     TextDialog.drawShadowText(GameState.graphics, "Кол-во:", 96 + (64 - FontHolder.FONT.stringWidth("Кол-во:") >> 1),
             158 + (20 - FontHolder.FONT_HEIGHT >> 1), 0x46314f, 0xa0dcc0, 20);
     TextDialog.drawShadowText(GameState.graphics, String.valueOf(this.quantity), 161 + (101 - FontHolder.FONT
             .stringWidth(String.valueOf(this.quantity)) >> 1), 158 + (20 - FontHolder.FONT_HEIGHT >> 1),
             0x46314f, 0xa0dcc0, 20);
     if (i == 0)
         TextDialog.drawShadowText(GameState.graphics,
                 (new StringBuffer("Всего: ")).append(
                         GameData.getItemValue(levelCodes[dialog.getSelectedIndex()]) * this.quantity)
                         .append(" золота").toString(),
                 -1, 188, 0xffff07, 0x46314f, 20);
     else if (i == 1) {
         int order = GameData
 .getItemHalfValue(GameData.getItemInventoryIndex(1,
                         dialog.getSelectedIndex()));
         order *= this.quantity;
         if (order < 0)
             order = 0;
         TextDialog.drawShadowText(GameState.graphics,
                 (new StringBuffer("Всего: ")).append(order).append(" золота").toString(), -1, 188,
                 0xffff07, 0x46314f, 20);
     }
     if (isKeyHeld(65536)) {
         this.quantity = 1;
         shopState /= 10;
     } else if (isKeyHeld(49184)) {
         TextDialog.reset(false);
         shopState *= 10;
     } else if (isKeyHeld(6416)) {
         if (this.quantity > 1)
             this.quantity--;
     } else if (isKeyHeld(9284))
         if (i == 0)
             this.quantity++;
         else if (i == 1 && this.quantity < GameData.getItemCount(levelCodes[dialog.getSelectedIndex()]))
             this.quantity++;
 }

 private void handleConfirm(int i) {
     int answer = 0;
     if (i == 0) {
         if (vibrateOn) {
             if (MenuWidget.runMessageBox(176, 1)) {
                 shopState /= 100;
             }
             return;
         }
         answer = dialog.confirmYesNo(STR_CONFIRM_BUY, STR_YES, STR_NO);
         switch (answer) {
         case 1:
             int cost = GameData.getItemValue(levelCodes[dialog.getSelectedIndex()]) * this.quantity;
             if (GameData.hasGold(cost)) {
                 GameData.spendGold(cost);
                 GameData.addItem(levelCodes[dialog.getSelectedIndex()], this.quantity);
                 MenuWidget.showMessage((new StringBuffer("Куплено! Получено: "))
                         .append(GameData.getItemName(levelCodes[dialog
                                 .getSelectedIndex()])).append("x").append(this.quantity).toString());
             } else {
                 MenuWidget.showMessage("Не хватает монет!");
             }
             this.quantity = 1;
             break;

         case 2:
             shopState /= 100;
             this.quantity = 1;
             TextDialog.reset(false);
             break;

         case 0:
         default:
             break;
         }
     } else if (i == 1) {
         if (vibrateOn) {
             if (MenuWidget.runMessageBox(176, 1)) {
                 shopState /= 100;
             }
             return;
         }
         answer = dialog.confirmYesNo(STR_CONFIRM_SELL, STR_YES, STR_NO);
         System.out.println((new StringBuffer("ID=")).append(levelCodes[dialog.getSelectedIndex()])
                 .append("MAX=").append(levelCodes.length).toString());
         switch (answer) {
         case 1:
             int gain = GameData
 .getItemHalfValue(levelCodes[dialog.getSelectedIndex()]) * this.quantity;
             if (gain > 0) {
                 GameData.addGold(gain);
                 GameData.removeItem(levelCodes[dialog.getSelectedIndex()], this.quantity, -1);
                 dialog.resetScroll();
                 MenuWidget
                         .showMessage((new StringBuffer(STR_SUCCESS_SELL)).append(gain)
                                 .append("Золотые монеты ").toString());
                 levelCodes = null;
                 rebuildItemList();
             } else {
                 MenuWidget.showMessage(STR_NO_SELL);
             }
             this.quantity = 1;
             break;

         case 2:
             shopState /= 100;
             this.quantity = 1;
             TextDialog.reset(false);
             break;

         case 0:
         default:
             break;
         }
     }
 }

private static final String STR_TIPS_LABEL = "Совет:";private static final String STR_NO_SELL = "Этот пункт не может быть продан";
private static final String STR_SUCCESS_SELL = "Продажа успеха, чтобы получить";

static void buildBuyList() {
     int count = 0;
     for (int i = 0; i < GameData.getItemTotal(); i++)
         if ((GameData.getItemFlags(i) & 0x40) == 0 && (GameData.getItemFlags(i) & 4) != 0)
             count++;

     levelCodes = new short[count];
     int pos = 0;
     for (short id = 0; id < GameData.getItemTotal(); id++)
         if ((GameData.getItemFlags(id) & 0x40) == 0 && (GameData.getItemFlags(id) & 4) != 0)
             levelCodes[pos++] = id;

 }


static void buildSellList() {
     int count = 0;
     for (int i = 0; i < GameData.getItemTotal(); i++)
         if ((GameData.getItemFlags(i) & 0x40) != 0)
             count++;

     levelCodes = new short[count];
     int pos = 0;
     for (short id = 0; id < GameData.getItemTotal(); id++)
         if ((GameData.getItemFlags(id) & 0x40) != 0)
             levelCodes[pos++] = id;

 }
}
