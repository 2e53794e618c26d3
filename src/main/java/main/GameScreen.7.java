package main;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import unnamed.FontHolder;
import unnamed.ImageLoader;
import unnamed.ImageRenderer;
import unnamed.MapRenderer;
import unnamed.TextDialog;
import unnamed.TransitionEffects;

public final class GameScreen extends GameState implements FontHolder {
	public static MapView catalogMenu = new MapView();
	public static MenuWidget dialog = new MenuWidget();
	private Image background;
	static Image backdropImage;
	static Image[] attFlashImages = new Image[3];
	private static Image[] splashImages = new Image[5];
	private static Image flashImageB;
	private static Image boxImage;
	private static Image flashImageC;
	private static Image dialogBox;
	static Image listIconImage;
	private static Image[] uiImages;
	static int currentState;
	private int pageIndex;
	static int state;
	private static short[] levelCodes;
	static int difficulty = 9;
	static int counter = 0;
	static int pendingAction2;
	private int fadeStep;
	private int pendingAction;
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
	private boolean dialogOpen;

	private static void drawMoneyPanel(int n, int n2) {
		dialog.drawInventoryList(GameState.graphics, 0, GameData.getEquipCount(), n + 15,
				n2 + 40, 145, 78);
		if (GameData.getEquipCount() > 0 && state < 10) {
			MenuWidget.drawDescription(
					GameData.describeItem(
							GameData.getInventoryId(0, dialog.getSelectedIndex()),
							GameData.getInventoryCount(0, dialog.getSelectedIndex()),
							true),
					122, 48, n2 + 135);
		}
	}

	private void handleUpgradeInput(int n, int n2) {
		int rightMenuX = 92;
		int rightMenuY = 76;

		drawTitle("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u0438\u044f", true);
		dialog.drawList(GameState.graphics, GameData.getQuestCount(), rightMenuX + 15,
				rightMenuY + 40, 145, 78);
		if (isKeyPressed(65536)) {
			resetScreen(false);
			applySelectedItem(GameState.selectedItem);
			for (int i = 0; i < GameState.particles.length; ++i) {
				GameState.particles[i].reset();
			}
			if (GameState.screenState != 17) {
				GameState.screenState = 7;

				levelCodes = null;
				state = 0;
				dialog.reset();
				TextDialog.reset(false);
			} else {
				levelCodes = null;
				state = 0;
				dialog.reset();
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
			dialog.selectPrevious();
			return;
		}
		if (isKeyPressed(2304)) {
			dialog.selectNext();
			return;
		}
		if (isKeyPressed(4112)) {
			if (GameState.screenState == 17) {
				state = 6;
				openLeftPage();
				dialog.reset();
				TextDialog.reset(false);
				return;
			}
			state = 4;
			dialog.reset();
			TextDialog.reset(false);
			return;
		}
		if (isKeyPressed(8256)) {
			if (GameState.screenState == 17) {
				state = 5;
				openRightPage();
				dialog.reset();
				TextDialog.reset(false);
				return;
			}
			state = 4;
			dialog.reset();
			TextDialog.reset(false);
			return;
		}
	}

	private void handlePurchaseInput(int n, int n2) {
		this.drawRightMenu();
		TextDialog.drawTextBox(GameState.graphics,
				GameData.drawDialogueText(dialog.getSelectedIndex()), 16776960,
				109, 110, 141, 137);
		if (isKeyPressed(49184) && !TextDialog.isAtEnd()) {
			TextDialog.nextPage();
			return;
		}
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

	private void handleUpgradeConfirm() {
		if (GameState.vibrateOn) {
			if (MenuWidget.updateMessage(176, 1)) {
				this.releaseImages();
				state /= 100;
			}
			return;
		}
		int n;
		if ((n = dialog.confirm("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c?",
				"\u0414\u0430", "\u041d\u0435\u0442")) == 1) {
			byte b;
			if ((b = GameData.tryCompleteQuest(dialog.getSelectedIndex())) == 0) {
				MenuWidget
						.showMessage("\u041d\u0435\u0442 \u043c\u043e\u043d\u0435\u0442!");
			} else if (b == 1) {
				MenuWidget
						.showMessage("\u0423\u043b\u0443\u0447\u0448\u0435\u043d\u043e!");
			} else {
				MenuWidget
						.showMessage("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u043c\u044b\u0439 \u043f\u0440\u0435\u0434\u043c\u0435\u0442 \u043d\u0435 \u0443\u043b\u0443\u0447\u0448\u0430\u0435\u0442\u0441\u044f!");
			}
			TextDialog.reset(false);
			return;
		}
		if (n == 2) {
			this.releaseImages();
			state /= 100;
			TextDialog.reset(false);
		}
	}

	private void releaseImages() {
		this.arrowImages = null;
		this.frameImage2 = null;
		this.wordImages = null;
		this.rightMenuImages = null;
		this.background = null;
		this.buttonImages = null;
		splashImages[1] = null;
	}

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
		if (this.background == null) {
			this.background = ImageLoader.loadImage(
					"/UI/moneynum.png");
		}
		if (this.wordImages[0] == null) {
			this.wordImages[0] = ImageLoader.loadImage(
					"/UI/word1.png");
		}
		GameState.graphics.drawImage(splashImages[1], 0, 0, 0);
		if (this.rightMenuImages[2] == null) {
			this.rightMenuImages[2] = ImageLoader.loadImage(
					"/UI/rightmenu2.png");
		} else {
			GameState.graphics.drawImage(this.rightMenuImages[2],
					180, 180, 3);
		}
		if (this.rightMenuImages[0] == null) {
			this.rightMenuImages[0] = ImageLoader.loadImage(
					"/UI/rightmenu0.png");
		} else if (this.rightMenuImages[1] == null) {
			ImageRenderer.drawStretched(GameState.graphics,
					this.rightMenuImages[0], 92, 76, 176, 208);
		} else {
			ImageRenderer.drawStretched(GameState.graphics,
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
		TransitionEffects.drawFrame(
				GameState.graphics,
				this.wordImages[0],
				92
						+ (176 - this.rightMenuImages[3].getWidth()) / 2 + 7,
				284
						- this.rightMenuImages[1].getHeight() - 2 + 3,
				27, 13, 162, 0);
		TransitionEffects.drawNumber(
				GameState.graphics,
				this.background,
				GameData.gold,

				92
						+ (176 - this.rightMenuImages[3].getWidth()) / 2 + 7 + this.wordImages[0].getWidth() / 7
						+ (this.rightMenuImages[3].getWidth() - this.wordImages[0].getWidth() / 7 - 7) / 2,
				284
						- this.rightMenuImages[1].getHeight() - 2 + 3 + 2,
				this.background.getWidth() / 11,
				this.background.getHeight(), 2);
	}

	private void clearBuffers(int n) {
		switch (n) {
			case 0: {
				this.releaseImages();
				this.damageTable = null;
				break;
			}
			default:
				break;
		}
	}

	private void drawSaveSlots() {
		TransitionEffects.fillScreen(GameState.graphics, 0);
		GameState.graphics.drawImage(splashImages[1], 0, 0, 20);
		TextDialog.drawSoftKeys(GameState.graphics, "\u041e\u041a",
				"\u041d\u0430\u0437\u0430\u0434");
		for (int i = 0; i < 3; ++i) {
			GameState.graphics.setColor(0);
			if (this.messageTimer != i) {
				TransitionEffects.fillTranslucentRect(GameState.graphics,
						92, 45 + i * 360 / 4, 176, 80,
						2130706432);
			} else {
				TransitionEffects.fillTranslucentRect(GameState.graphics,
						92, 45 + i * 360 / 4, 176, 80,
						Integer.MAX_VALUE);
			}
			if (this.messageTimer == i) {
				GameState.graphics.setColor(16777215);
				GameState.graphics.drawRect(92, 45 + i * 360 / 4, 176, 80);
				if (GameData.hasSaveSlot[i]) {
					TextDialog.drawOutlinedText(
							GameState.graphics,
							new StringBuffer()
									.append("\u0413\u0435\u0440\u043e\u0439: ")
									.append(GameData.specialNames[0])
									.append(GameData.saveLevels[i][0])
									.append(" \u0423\u0440.").toString(), 92 + 2,
							47 + i * 360 / 4, 0, 12369084,
							20);
				} else {
					TextDialog.drawOutlinedText(GameState.graphics,
							"\u041f\u0443\u0441\u0442\u043e",
							-1,
							45 + (80 - FontHolder.fontHeight >> 1) + i * 360 / 4, 0, 12369084,
							20);
				}
			} else {
				GameState.graphics.setColor(0);
				GameState.graphics.drawRect(92, 45 + i * 360 / 4, 176, 80);
				if (GameData.hasSaveSlot[i]) {
					TextDialog.drawOutlinedText(
							GameState.graphics,
							new StringBuffer()
									.append("\u0413\u0435\u0440\u043e\u0439: ")
									.append(GameData.specialNames[0])
									.append(GameData.saveLevels[i][0])
									.append(" \u0423\u0440.").toString(), 92 + 2,
							47 + i * 360 / 4, 15597476,
							7553536, 20);
				} else {
					TextDialog.drawOutlinedText(
							GameState.graphics,
							"\u041f\u0443\u0441\u0442\u043e",
							-1,
							45 + (80 - FontHolder.fontHeight >> 1) + i * 360 / 4, 15597476,
							7553536, 20);
				}
			}
		}
		TextDialog.drawSoftKeys(GameState.graphics, "\u041e\u041a",
				"\u041d\u0430\u0437\u0430\u0434");
		switch (currentState) {
			case 0: {
				if (isKeyPressed(49184)) {
					if (GameData.hasSaveSlot[this.messageTimer]) {
						TextDialog.reset(false);
						if (this.hasSave) {
							currentState = 5;
							break;
						}
						currentState = 1;
						break;
					} else {
						if (this.hasSave) {
							currentState = 6;
							break;
						}
						currentState = 7;
						break;
					}
				} else if (isKeyPressed(65536)) {
					if (GameState.screenState == 18) {
						if (this.hasSave) {
							GameState.screenState = 5;
						} else {
							splashImages[1] = null;
							TextDialog.reset(false);
							dialog.reset();
							state = 0;
							this.pendingAction = 0;
						}
					} else {
						state = 0;
					}
					this.hasSave = false;
				}
				if (isKeyPressed(5140)) {
					--this.messageTimer;
					if (this.messageTimer < 0) {
						this.messageTimer = 2;
						break;
					}
				} else if (isKeyPressed(10560)) {
					++this.messageTimer;
					if (this.messageTimer > 2) {
						this.messageTimer = 0;
					}
				}
				break;
			}
			case 1: {
				int n;
				if ((n = dialog.choose("\u0421\u043e\u0445\u0440", "\u0417\u0430\u0433\u0440.")) == 2) {
					TextDialog.reset(false);
					currentState = 2;
				} else if (n == 1) {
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
				int n;
				if ((n = dialog
						.confirm("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					if (GameState.screenState == 17) {
						state = 0;
						this.menuIndex3 = 0;
						this.fadeStep = 0;
					}
					this.resetGame(false);
					GameData.loadGame(this.messageTimer);
					TextDialog.reset(false);
					GameState.screenState = 2;
					currentState = 0;
					this.hasSave = false;
				} else if (n == 2) {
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
				int n;
				if ((n = dialog
						.confirm("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					try {
						RecordStore.deleteRecordStore(new StringBuffer()
								.append(GameData.saveKeyPrefix)
								.append(this.messageTimer).toString());
					} catch (RecordStoreException ex) {
					}
					GameData.hasSaveSlot[this.messageTimer] = false;
					TextDialog.reset(false);
					currentState = 0;
				} else if (n == 2) {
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
				int n;
				if ((n = dialog
						.confirm("\u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0438\u0441\u0430\u0442\u044c?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					TextDialog.reset(false);
					GameData.saveGame(this.messageTimer);
					currentState = 0;
				} else if (n == 2) {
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
				int n;
				if ((n = dialog
						.choose("\u0417\u0430\u0433\u0440.",
								"\u0423\u0434\u0430\u043b\u0438\u0442\u044c")) == 1) {
					TextDialog.reset(false);
					currentState = 2;
				} else if (n == 2) {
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
				int n;
				if ((n = dialog
						.confirm("\u041d\u0430\u0447\u0430\u0442\u044c \u043d\u043e\u0432\u0443\u044e \u0438\u0433\u0440\u0443?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					if (GameState.screenState == 17) {
						state = 0;
						this.menuIndex3 = 0;
						this.fadeStep = 0;
					}
					this.resetGame(true);
					TextDialog.reset(false);
					GameState.screenState = 4;
					difficulty = -3;
					currentState = 0;
					this.hasSave = false;
				} else if (n == 2) {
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
				int n;
				if ((n = dialog
						.confirm("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0433\u0440\u0443?",
								"\u041e\u041a", "\u041e\u0442\u043c.")) == 1) {
					TextDialog.reset(false);
					GameData.saveGame(this.messageTimer);
					currentState = 0;
				} else if (n == 2) {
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

	private void handleMusicPrompt() {
		switch (this.infoIndex) {
			case 0: {
				this.infoIndex = 1;
				return;
			}
			case 1: {
				TransitionEffects.fillScreen(GameState.graphics, 0);
				GameState.graphics.drawImage(splashImages[0], 0, 0, 20);
				TextDialog.drawOutlinedText(
						GameState.graphics,
						"\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u043c\u0443\u0437\u044b\u043a\u0443?",
						-1, 307 + (26 - FontHolder.fontHeight >> 1),
						16770143, 0, 20);
				TextDialog.drawSoftKeys(GameState.graphics, "\u0414\u0430",
						"\u041d\u0435\u0442");
				if ((GameState.stageX & 0x8000) != 0) {
					GameState.screenState = 6;
					playMusic(0);
					GameState.musicOn = true;
					this.infoIndex = 0;
					break;
				}
				if ((GameState.stageX & 0x10000) != 0) {
					GameState.screenState = 6;
					GameState.musicOn = false;
					this.infoIndex = 0;
					break;
				}
				break;
			}
		}
	}

	private void handleMainMenu() {
		if (GameState.subState == 0) {
			if (!gameOver2) {
				TextDialog.drawSoftKeys(GameState.graphics,
						"\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435",
						null);
			} else {
				MapRenderer.draw(GameState.lives,
						GameState.coins, GameState.graphics);
				catalogMenu.draw();
				TextDialog
						.drawOutlinedText(GameState.graphics,
								"\u0418\u0433\u0440\u0430 \u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430!",
								-1, 180, 0, 16777215, 20);
				drawHud();
				TextDialog.drawSoftKeys(GameState.graphics,
						"\u0412\u044b\u0445\u043e\u0434",
						"\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f");
			}
			GameState.subState++;
		}
		if (!gameOver2) {
			commandLabels[1] = this.dialogOpen ? "\u041a\u0430\u0440\u0442\u0430: \u0432\u043a\u043b"
					: "\u041a\u0430\u0440\u0442\u0430: \u0432\u044b\u043a\u043b";
			commandLabels[2] = GameState.musicOn ? "\u0417\u0432\u0443\u043a: \u0432\u043a\u043b"
					: "\u0417\u0432\u0443\u043a: \u0432\u044b\u043a\u043b";
			this.drawMenuItems(commandLabels, GameState.level);
			GameScreen gameScreen = this;
			if (isUpPressed(true)
					&& --GameState.level < 0) {
				GameState.level = commandLabels.length
						- 1;
			}
			if (isDownPressed(true)
					&& ++GameState.level >= commandLabels.length) {
				GameState.level = 0;
			}
			if (isKeyPressed(49184)) {
				gameScreen.clearBuffers(state);
				switch (GameState.level) {
					case 0: {
						gameScreen.clearBuffers(state);
						GameState.screenState = 7;
						GameState.subState = 0;
						gameScreen.resetScreen(false);
						gameScreen.applySelectedItem(GameState.selectedItem);
						for (int i = 0; i < GameState.particles.length; ++i) {
							GameState.particles[i].reset();
						}
						playMusic(1);
						break;
					}
					case 1: {
						gameScreen.dialogOpen = !gameScreen.dialogOpen;
						break;
					}
					case 2: {
						GameState.musicOn = !GameState.musicOn;
						break;
					}
					case 3: {
						GameState.screenState = 11;
						gameScreen.inputState = 3;
						break;
					}
					case 4: {
						GameState.screenState = 23;
						break;
					}
				}
			} else if (isKeyPressed(65536)) {
				gameScreen.clearBuffers(state);
				GameState.screenState = 7;
				GameState.subState = 0;
				gameScreen.resetScreen(false);
				gameScreen.applySelectedItem(GameState.selectedItem);
				for (int i = 0; i < GameState.particles.length; ++i) {
					GameState.particles[i].reset();
				}
				playMusic(1);
			}
		} else if (isKeyPressed(65536)) {
			this.pageIndex = 0;
			if (GameData.readSaveSlotInfo(this.messageTimer)) {
				this.resetGame(false);
				GameData.loadGame(this.messageTimer);
				GameState.screenState = 2;
			} else {
				this.resetGame(true);
				GameState.screenState = 2;
			}
		} else if (isKeyPressed(32768)) {
			this.initialize();
		}
	}

	public static void showGameOver() {
		GameState.subState = 0;
		gameOver2 = true;
		GameState.screenState = 9;
	}

	private void drawLoading() {
		TransitionEffects.fillScreen(GameState.graphics, 0);
		GameState.graphics.drawImage(splashImages[0], 0, 0, 20);
		TextDialog.drawOutlinedText(
				GameState.graphics,
				new StringBuffer()
						.append("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 ")
						.append(this.loadProgress).append("%")
						.toString(), -1, 340,
				15597476, 6362880, 20);
		int loadWidth = 360 * this.loadProgress / 100;
		GameState.graphics.setColor(16711680);
		GameState.graphics.drawLine(0, 359, 360, 359);
		GameState.graphics.setColor(16777215);
		GameState.graphics.drawLine(0, 359, loadWidth, 359);
		// each call loads one step and advances the progress by 10%
		switch (this.loadProgress) {
			case 0: {
				boxImage = null;
				flashImageB = null;
				flashImageC = null;
				System.gc();
				break;
			}
			case 10: {
				this.loadResources();
				break;
			}
			case 20: {
				dialogBox = ImageLoader
						.loadImage("/UI/dalog.png");

				backdropImage = ImageLoader
						.loadImage("/UI/key.png");
				listIconImage = ImageLoader
						.loadImage("/UI/listIcon.png");
				break;
			}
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
				MapRenderer.loadResources();
				break;
			}
			case 90: {
				GameTexts.load();
				break;
			}
			case 100: {
				this.loadProgress = 0;
				GameState.subState = 1;
				this.initialize();
				return;
			}
		}
		this.loadProgress += 10;
	}

	private void drawInfoScreens() {
		if ((GameState.stageX & 0x10000) != 0) {
			if (!this.returnToGame) {
				GameState.screenState = 5;
			} else {
				GameState.subState = 0;
				GameState.screenState = 9;
			}
			TextDialog.resetScroll();
			return;
		}
		if (this.inputState == 2) {
			TransitionEffects.fillScreen(GameState.graphics, 0);
			TextDialog.drawOutlinedText(
					GameState.graphics,
					"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0438\u0433\u0440\u044b",
					-1, 30 - FontHolder.fontHeight >> 1, 15597476,
					6895442, 20);
			String s = GameState.musicOn ? "\u041c\u0443\u0437\u044b\u043a\u0430: \u0432\u043a\u043b"
					: "\u041c\u0443\u0437\u044b\u043a\u0430: \u0432\u044b\u043a\u043b";
			TextDialog
					.drawOutlinedText(
							GameState.graphics,
							s,
							360 - FontHolder.font.stringWidth(s) >> 1,
							180, 0, 16777215, 20);
			TextDialog.drawSoftKeys(GameState.graphics, "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c",
					"\u041d\u0430\u0437\u0430\u0434");
			if (isKeyPressed(49184)) {
				GameState.musicOn = !GameState.musicOn;
				playMusic(0);
			}
		} else if (this.inputState == 4) {
			TextDialog.drawScrollText(
					GameState.graphics,
					GameTexts.controlHints,
					180, 39, 280, null, null);
			TextDialog
					.drawOutlinedText(GameState.graphics,
							"\u041e\u0431 \u0438\u0433\u0440\u0435",
							-1, 30 - FontHolder.fontHeight >> 1, 15597476,
							6895442, 20);
			if (isKeyPressed(5140)) {
				TextDialog.scrollUp();
			}
			if (isKeyPressed(10560)) {
				TextDialog.scrollDown();
			}
		} else if (this.inputState == 3) {
			TextDialog.drawScrollText(GameState.graphics,
					GameTexts.credits, 180, 39,
					280, null, null);
			TextDialog.drawOutlinedText(
					GameState.graphics,
					"\u041f\u043e\u043c\u043e\u0449\u044c", -1,
					30 - FontHolder.fontHeight >> 1, 15597476, 6895442,
					20);
			if (isKeyPressed(5140)) {
				TextDialog.scrollUp();
			}
			if (isKeyPressed(10560)) {
				TextDialog.scrollDown();
			}
		}
	}

}
