package main;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameState implements unnamed.FontHolder
{
    // ---------------------------------------------------------------
    // Shared components
    // ---------------------------------------------------------------
    public static ShopItems sceneState = new ShopItems();
    public static unnamed.MenuInput loader     = new unnamed.MenuInput();
    public static SharedState catalogMenu = new SharedState();
    public static MenuWidget dialog    = new MenuWidget();

    // ---------------------------------------------------------------
    // Images and state
    // ---------------------------------------------------------------
    static Image[] actorImages;
    static Image[] digitImages = new Image[3];
    private Image hitFrameImage;
    static Image backdropImage;
    static Image[] attFlashImages = new Image[3];
    private static Image pointImage;
    private static Image[] splashImages = new Image[5];
    private static Image[] uiImages;

    private static boolean bubblesEnabled = false;
    static boolean bonusMode = false;
    static int state;
    static int counter = 0;
    static int pendingAction2;
    static byte[] dataBuffer;
    static boolean dirty2;
    private boolean menuOpen;
    static String message;
    static boolean gameOver2;
    private static Image[] bulletImages;
    private static int[][] colorTable;
    public static boolean debugMode;
    private static long startTime2;
    private static int frameDelay;
    private static int digitStep;
    static boolean busy;
    private int cameraX2;
    private static int[] bubbleTypes;
    private static int bonus;
    static int cheatLevel;
    private static int[][] messageSlots;
    private static String[] messageTexts;
    private boolean dialogOpen;
    private Image[] blinkImages;
    private int animFrame;
    private int animSpeed;

    // Adds a new projectile slot to colorTable. Slot layout: type, x, y, dx, dy, owner index, animation frame
    public static void addProjectile(Actor owner, int type, int wx, int wy, boolean leftDir, int vy)
    {
        if (colorTable == null)
        {
            colorTable = new int[1][7];
            setProjectile(0, owner, type, wx, wy, leftDir, vy);
            return;
        }

        int[][] oldTable = colorTable;
        colorTable = new int[oldTable.length + 1][7];
        for (int i = 0; i < oldTable.length; i++)
            for (int j = 0; j < oldTable[i].length; j++)
                colorTable[i][j] = oldTable[i][j];
        oldTable = null;
        setProjectile(colorTable.length - 1, owner, type, wx, wy, leftDir, vy);
    }

    private static void setProjectile(int slot, Actor owner, int type, int wx, int wy, boolean leftDir, int vy)
    {
        colorTable[slot][0] = type;
        colorTable[slot][1] = (wx - (leftDir ? 14080 : -14080));
        colorTable[slot][2] = (wy - owner.getExtents()[1] - 8192);
        colorTable[slot][3] = (leftDir ? -10 : 10);
        colorTable[slot][4] = vy;
        colorTable[slot][5] = owner.depth;
        colorTable[slot][6] = 0;
    }

    private static void removeProjectile(short slot)
    {
        int[][] oldTable = colorTable;
        colorTable = new int[oldTable.length - 1][7];
        int i = 0;
        while (i < colorTable.length)
        {
            if (slot == i)
                break;
            for (int j = 0; j < colorTable[i].length; j++)
                colorTable[i][j] = oldTable[i][j];
            i++;
        }

        for (int k = slot; k < colorTable.length; k++)
            for (int j = 0; j < colorTable[k].length; j++)
                colorTable[k][j] = oldTable[k + 1][j];
        oldTable = null;
    }

    private void updateState()
    {
        if (GameState.startRequested)
        {
            releaseImages(true);
            for (int i = 1; i <= 4; i++)
                splashImages[i] = unnamed.Resources.loadImage("/UI/splash" + i + ".png");
            showStage(0);
            Sound.play(GameData.tracks[0]);
            GameState.lastScreenState = 5;
            GameState.level = 1;
            return;
        }

        if (debugMode)
        {
            if (unnamed.GraphicsUtil.runFadeScreen(GameState.graphics, true, 2, 1))
            {
                debugMode = false;
                Sound.update();
            }
            return;
        }

        if (GameState.vibrateOn)
        {
            unnamed.TileMap.drawMap(GameState.cameraX, GameState.cameraY, GameState.graphics);
            catalogMenu.draw();
            drawHud();
            drawDialog();
            return;
        }

        if (dirty2)
        {
            unnamed.TileMap.drawMap(GameState.cameraX, GameState.cameraY, GameState.graphics);
            catalogMenu.draw();
            drawHud();
            drawMessages();
            return;
        }

        if (menuOpen)
        {
            unnamed.TileMap.drawMap(GameState.cameraX, GameState.cameraY, GameState.graphics);
            catalogMenu.draw();
            drawHud();
            drawMenu();
            return;
        }

        if (bonusMode)
        {
            unnamed.TileMap.drawMap(GameState.cameraX, GameState.cameraY, GameState.graphics);
            catalogMenu.draw();
            drawBubbles();
            drawHud();
            return;
        }

        if (dialog.drawBlinkFrame())
        {
            drawCountdown(268, 90);
            catalogMenu.update(true);
            catalogMenu.draw();
            drawHud();
            return;
        }

        GameScreen p = this;
        Sound.update();
        catalogMenu.update(true);
        Sound.refresh();
        unnamed.TileMap.drawMap(GameState.cameraX, GameState.cameraY, GameState.graphics);

        if (!GameState.dirty)
            PlayerStats.update();

        dialog.drawFlashFrame();

        if (GameState.screenState == 7)
        {
            p.drawCountdown(268, 90);
            catalogMenu.draw();

            // Stage background decoration
            if (GameState.selectedItem / 100 == 1 || GameState.selectedItem / 100 == 2 || GameState.selectedItem / 100 == 3)
            {
                unnamed.GraphicsUtil.drawImageAt(GameState.graphics, p.blinkImages[0], 0, 190 + p.animSpeed);
                unnamed.GraphicsUtil.drawImageAt(GameState.graphics, p.blinkImages[1], 0, 150 + p.animSpeed / 2);
                unnamed.GraphicsUtil.drawImageAt(GameState.graphics, p.blinkImages[1], 0, 180 - p.animSpeed / 2);
                unnamed.GraphicsUtil.drawImageAt(GameState.graphics, p.blinkImages[2], 0, 170 - p.animSpeed);

                switch (p.animFrame)
                {
                case 0:
                    p.animSpeed++;
                    if (p.animSpeed >= 20)
                        p.animFrame = 1;
                    break;
                case 1:
                    p.animSpeed--;
                    if (p.animSpeed == 0)
                        p.animFrame = 0;
                    break;
                }
            }

            // Stage title text
            GameScreen p3 = p;
            if (p.cameraX2 > 0)
            {
                p3.cameraX2--;
                if (GameState.selectedItem != 1 && GameState.selectedItem != 2)
                {
                    String titlePart1 = chapterNames[GameState.selectedItem / 100 - 1];
                    unnamed.TextUtil.drawString(GameState.graphics, titlePart1, -1, (360 - unnamed.FontHolder.fontHeight) >> 1, 0,
                                0xFFFFFF, 20);
                    String titlePart2 = levelRangeNames[GameState.selectedItem / 100 - 1];
                    unnamed.TextUtil.drawString(GameState.graphics, titlePart2, -1,
                                ((360 - unnamed.FontHolder.fontHeight) >> 1) + unnamed.FontHolder.fontHeight + 3, 0,
                                0xFFFFFF, 20);
                }
            }

            int originX = GameState.cameraX;
            int originY = GameState.cameraY;
            int scrollX = originX;
            int scrollY = originY;

            GameScreen p4 = p;
            if (!GameState.projectilesFrozen)
            {
                // Render projectile sprites
                if (colorTable != null)
                {
                    for (short slot = 0; slot < colorTable.length; slot++)
                    {
                        switch (colorTable[slot][0])
                        {
                        case 1: // drawn bullet
                        {
                            int px = (colorTable[slot][1] >> 8) - scrollX;
                            int py = (colorTable[slot][2] >> 8) - scrollY;
                            int bx = px;
                            GameState.graphics.setClip(bx, py, 6, 3);
                            GameState.graphics.setColor(0xF80000);
                            GameState.graphics.fillRect(bx, py, 6, 1);
                            GameState.graphics.setColor(0xF86800);
                            GameState.graphics.fillRect(bx, py + 1, 6, 1);
                            GameState.graphics.setColor(0x980000);
                            GameState.graphics.fillRect(bx, py + 2, 6, 1);
                            break;
                        }
                        case 2: // two-frame sprite bullet
                        {
                            int px = (colorTable[slot][1] >> 8) - scrollX;
                            int py = (colorTable[slot][2] >> 8) - scrollY;
                            if (bulletImages[0] == null)
                                bulletImages[0] = unnamed.Resources.loadImage("/Bullet/Bullet1.png");
                            GameState.graphics.setClip(px, py, bulletImages[0].getWidth(),
                                        bulletImages[0].getHeight() / 2);
                            GameState.graphics.drawImage(bulletImages[0], px,
                                          py - colorTable[slot][6] * bulletImages[0].getHeight() / 2, 0);
                            colorTable[slot][6]++;
                            if (colorTable[slot][6] >= 2)
                                colorTable[slot][6] = 0;
                            break;
                        }
                        }

                        for (int i = 0; i < colorTable.length; i++)
                            if (colorTable[i][0] > 0)
                            {
                                colorTable[i][1] += (colorTable[i][3] << 8);
                                colorTable[i][2] += (colorTable[i][4] << 8);
                            }
                    }
                }

                // Projectile-vs-actor collision and removal
                if (colorTable != null)
                {
                    outer:
                    {
                        for (short slot = 0; slot < colorTable.length; slot++)
                        {
                            Actor mario = GameState.items[0];
                            Actor owner = GameState.items[colorTable[slot][5]];

                            if (colorTable[slot][5] == 0)
                            {
                                for (int k = 1; k < GameState.itemCount; k++)
                                {
                                    Actor enemy;
                                    if ((enemy = GameState.items[k]) != null && enemy.flags[3])
                                    {
                                        if (Math.abs(enemy.xFixed - GameState.items[0].xFixed) >> 8 < 360)
                                        {
                                            int oldX = enemy.xFixed;
                                            int oldY = enemy.yFixed;
                                            enemy.xFixed = colorTable[slot][1];
                                            enemy.yFixed = colorTable[slot][2];

                                            if (enemy.canMoveDir(colorTable[slot][3] > 0) ||
                                                    Actor.isOffScreenX(colorTable[slot][1] >> 8, colorTable[slot][3] > 0))
                                            {
                                                // Projectile hit terrain — remove and bail out
                                                enemy.xFixed = oldX;
                                                enemy.yFixed = oldY;
                                                removeProjectile(slot);
                                                slot = 0;
                                                if (colorTable != null)
                                                    break outer;
                                                break;
                                            }

                                            enemy.xFixed = oldX;
                                            enemy.yFixed = oldY;
                                            int[] hitbox = {-3, -3, 3, 3};

                                            if (enemy.overlapsBox(colorTable[slot][1], colorTable[slot][2], hitbox, 0))
                                            {
                                                removeProjectile(slot);
                                                Actor hit = enemy;
                                                enemy.attackType = 0;
                                                hit.setState(3, true);

                                                int rand = PlayerStats.getAttack(0) * 20;
                                                int dmg = rand;
                                                boolean isCritical = rand > PlayerStats.getCriticalLimit(0);
                                                if (dmg < 0)
                                                    dmg = 1;
                                                hit.health -= dmg;
                                                hit.anim.showDamage(
                                                    hit.xFixed >> 8,
                                                    (hit.yFixed >> 8) +
                                                    hit.bounds[1],
                                                    (dmg += unnamed.Rng.nextInt(60)),
                                                    isCritical);
                                                slot = 0;
                                                if (colorTable != null)
                                                    break outer;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                int oldX = mario.xFixed;
                                int oldY = mario.yFixed;
                                mario.xFixed = colorTable[slot][1];
                                mario.yFixed = colorTable[slot][2];

                                if (mario.canMoveDir(colorTable[slot][3] > 0) ||
                                        Actor.isOffScreenX(colorTable[slot][1] >> 8, colorTable[slot][3] > 0))
                                {
                                    // Projectile hit terrain — remove
                                    mario.xFixed = oldX;
                                    mario.yFixed = oldY;
                                    removeProjectile(slot);
                                    break;
                                }

                                mario.xFixed = oldX;
                                mario.yFixed = oldY;
                                int[] hitbox = {-3, -3, 3, 3};

                                if (mario.overlapsBox(colorTable[slot][1], colorTable[slot][2], hitbox, 0))
                                {
                                    owner.requestHelp();
                                    removeProjectile(slot);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            p4.drawBubbles();

            // Floating messages
            for (int i = 0; i < messageSlots.length; i++)
                if (messageSlots[i][0] == 1)
                {
                    unnamed.GraphicsUtil.resetClip(GameState.graphics);
                    GameState.graphics.setColor(0xFFFFFF);
                    GameState.graphics.setFont(unnamed.FontHolder.font);
                    unnamed.TextUtil.drawString(GameState.graphics, messageTexts[i], 360, messageSlots[i][1],
                                messageSlots[i][2], 0, 40);
                    messageSlots[i][1] -= 2;
                    if (messageSlots[i][1] < 310)
                        messageSlots[i][0] = 0;
                }

            // Draw the HUD
            p.drawHud();
        }
    }

    private void drawHud()
    {
        if (unnamed.TileMap.hudHidden)
            return;

        GameScreen p = this;

        unnamed.GraphicsUtil.drawImageAt(GameState.graphics, uiImages[0], 0, 0);

        unnamed.GraphicsUtil.drawClippedImage(GameState.graphics, uiImages[3], 42, 10,
                                   uiImages[3].getWidth() * PlayerStats.getHp(0) / PlayerStats.getMaxHp(0),
                                   uiImages[3].getHeight() / 2, 0, 0);

        unnamed.GraphicsUtil.drawClippedImage(GameState.graphics, uiImages[3], 42, 19,
                                   61 * PlayerStats.getMp(0) / PlayerStats.getMaxMp(0),
                                   uiImages[3].getHeight() / 2 + 1, 0, 9);

        unnamed.GraphicsUtil.drawClippedImage(GameState.graphics, uiImages[1], 25, 27,
                                   uiImages[1].getWidth() / 3,
                                   uiImages[1].getHeight(),
                                   uiImages[1].getWidth() / 3 * PlayerStats.getWeapon(0), 0);

        // Determine which item groups are present (group A = 0–3, group B = 4–7)
        int groupA = 0;
        int groupB = 0;
        for (int i = 0; i < PlayerStats.getItemCount(); i++)
        {
            if (groupA == 0 && PlayerStats.getItem(1, i) == 0 || PlayerStats.getItem(1, i) == 1 || PlayerStats.getItem(1, i) == 2 || PlayerStats.getItem(1, i) == 3) groupA = 1;
            else if (groupB == 0 && PlayerStats.getItem(1, i) == 4 || PlayerStats.getItem(1, i) == 5 || PlayerStats.getItem(1, i) == 6 || PlayerStats.getItem(1, i) == 7) groupB = 1;
            else if (groupB != 0 && groupA != 0) break;
        }

        int frameWidth = uiImages[2].getWidth() / 5;

        // Light up the slots that are available, grey out the others
        GameState.graphics.setColor(groupA != 0 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 - frameWidth / 2 - frameWidth + 6, 360 - uiImages[2].getHeight() + 6, 18, 16);

        GameState.graphics.setColor(PlayerStats.getMp(0) >= 15 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 - frameWidth / 2 + 3, 360 - uiImages[2].getHeight() + 6, 17, 17);

        GameState.graphics.setColor(groupB != 0 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 + frameWidth / 2 + 5, 360 - uiImages[2].getHeight() + 3, 17, 16);

        GameState.graphics.setColor(PlayerStats.getMp(0) >= 15 ? 0xFFFFFF : 0x9B9B9B);
        GameState.graphics.fillRect(180 + frameWidth + frameWidth / 2 + 6, 360 - uiImages[2].getHeight() + 4, 15, 22);

        unnamed.GraphicsUtil.drawImageAt(GameState.graphics, uiImages[2], 180 - uiImages[2].getWidth() / 2, 360 - uiImages[2].getHeight());

        // Use the first item of group A
        if (isKeyPressed(262144))
        {
            for (int i = 0; i < PlayerStats.getItemCount(); i++)
                if (PlayerStats.getItem(1, i) == 0 || PlayerStats.getItem(1, i) == 1 || PlayerStats.getItem(1, i) == 2 || PlayerStats.getItem(1, i) == 3)
                {
                    PlayerStats.useItem(0, PlayerStats.getItem(1, i));
                    break;
                }
        }
        // Use the first item of group B
        else if (isKeyPressed(524288))
        {
            for (int i = 0; i < PlayerStats.getItemCount(); i++)
                if (PlayerStats.getItem(1, i) == 4 || PlayerStats.getItem(1, i) == 5 || PlayerStats.getItem(1, i) == 6 || PlayerStats.getItem(1, i) == 7)
                {
                    PlayerStats.useItem(0, PlayerStats.getItem(1, i));
                    break;
                }
        }

        GameScreen p2 = p;

        // Minimap overlay
        if (p.dialogOpen)
        {
            int mapX = GameState.cameraX / 8 - 25;
            int mapY = GameState.cameraY / 8 - 10;
            if (mapX < 0) mapX = 0;
            if (mapY < 0) mapY = 0;
            if (mapX + 80 > unnamed.TileMap.columns * unnamed.TileMap.tileWidth / 8) mapX = unnamed.TileMap.columns * unnamed.TileMap.tileWidth / 8 - 80;
            if (mapY + 60 > unnamed.TileMap.rows * unnamed.TileMap.tileHeight / 8) mapY = unnamed.TileMap.rows * unnamed.TileMap.tileHeight / 8 - 60;

            GameState.graphics.translate(275, 5);
            unnamed.TileMap.drawMinimap(GameState.graphics, mapX, mapY, 80, 60);
            unnamed.GraphicsUtil.fillTranslucentRect(GameState.graphics, GameState.cameraX / 8 - mapX, GameState.cameraY / 8 - mapY, 45, 45, 0x22FFFFFF);
            unnamed.GraphicsUtil.setClipRect(GameState.graphics, 0, 0, 80, 60);

            for (int i = 0; i < GameState.itemCount; i++)
            {
                Actor actor;
                if ((actor = GameState.items[i]) != null)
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
                else if ((GameState.tileData[i * GameState.playerSpeed + 2] & 8) != 0)
                    if ((GameState.tileData[i * GameState.playerSpeed + 2] & 128) != 0)
                    {
                        GameState.graphics.setColor(16711680);
                        GameState.graphics.fillRect(GameState.tileData[i * GameState.playerSpeed + 7] / 8 - mapX - 2,
                                     GameState.tileData[i * GameState.playerSpeed + 8] / 8 - mapY - 4, 4, 5);
                    }
                    else if ((GameState.tileData[i * GameState.playerSpeed + 2] & 64) != 0)
                    {
                        GameState.graphics.setColor(16711680);
                        GameState.graphics.fillRect(GameState.tileData[i * GameState.playerSpeed + 7] / 8 - mapX - 2,
                                     GameState.tileData[i * GameState.playerSpeed + 8] / 8 - mapY - 4, 4, 5);
                    }
            }

            GameState.graphics.setColor(65280);
            GameState.graphics.fillRect((GameState.items[0].xFixed >> 8) / 8 - mapX - 2, (GameState.items[0].yFixed >> 8) / 8 - mapY - 5, 4, 6);
            GameState.graphics.translate(-GameState.graphics.getTranslateX(), -GameState.graphics.getTranslateY());
        }

        if (GameState.vibrateOn || dirty2)
            return;

        if (gameOver2 == false)
            unnamed.TextUtil.drawSoftKeys(GameState.graphics, "\u0421\u0438\u0441\u0442\u0435\u043c\u0430", "\u041c\u0435\u043d\u044e");

        if (GameState.dirty || GameState.screenState != 7)
            return;

        if (isKeyPressed(65536))
        {
            unnamed.TextUtil.reset(false);
            GameScreen p3 = p2;
            Actor mario;
            if ((mario = GameState.items[0]).type == 0 &&
                    (mario.state == 1 || mario.state == 26 ||
                     mario.state == 30))
            {
                mario.grounded = false;
                mario.timerExpired(0);
                switch (PlayerStats.getWeapon(0))
                {
                case 0:
                    mario.setType(0, 25);
                    break;
                case 1:
                    mario.setType(0, 0);
                    break;
                case 2:
                    mario.setType(0, 29);
                    break;
                }
            }

            splashImages[1] = null;
            GameScreen p4 = p3;
            p3.releaseImages(false);

            if (splashImages[2] == null)
                splashImages[2] = unnamed.Resources.loadImage("/UI/splash2.png");

            if (pointImage == null)
                pointImage = unnamed.Resources.loadImage("/UI/point.png");

            p4.initMenu(-1, GameState.particleTemplate);
            GameState.screenState = 17;
        }
        else if (isKeyPressed(32768))
        {
            GameScreen p3 = p2;
            GameState.screenState = 9;
            GameState.level = 0;
            GameState.subState = 0;
            loader.reset();
            p3.releaseImages(false);
            splashImages[2] = unnamed.Resources.loadImage("/UI/splash2.png");
        }
    }

    public static void startCountdown()
    {
        if (busy == false)
        {
            startTime2 = System.currentTimeMillis();
            frameDelay++;
            digitStep = 0;
            busy = true;
        }
    }

    private void drawCountdown(int rightEdge, int y)
    {
        if (frameDelay < 1)
            return;

        int elapsed = (int) (System.currentTimeMillis() - startTime2);

        // Draw the background and the remaining-time bar
        unnamed.GraphicsUtil.drawClippedImage(GameState.graphics, hitFrameImage,
                                   360 - hitFrameImage.getWidth(), 78, 141, 49, 0, 0);
        unnamed.GraphicsUtil.drawClippedImage(GameState.graphics, hitFrameImage,
                                   360 - hitFrameImage.getWidth() + 69, 119,
                                   68 - elapsed * 68 / 2000, 7, 69, 49);

        if (frameDelay / 10 > 0)
            unnamed.GraphicsUtil.drawNumber(GameState.graphics, digitImages[0], frameDelay / 10, 268, 90, 29, 27, 1);

        switch (digitStep)
        {
        case 0:
        case 1:
            // First two frames: the digit is drawn 4 pixels higher
            unnamed.GraphicsUtil.drawNumber(GameState.graphics, digitImages[0], frameDelay % 10, 268, 86, 29, 27, 0);
            digitStep++;
            break;
        default:
            unnamed.GraphicsUtil.drawNumber(GameState.graphics, digitImages[0], frameDelay % 10, 268, 90, 29, 27, 0);
            break;
        }

        if (elapsed >= 2000)
            frameDelay = 0;
    }

    // Splits the value into four two-digit groups; a negative value clears them
    public static void setScoreDigits(int val, int unused)
    {
        if (val < 0)
        {
            bubbleTypes[0] = bubbleTypes[1] = bubbleTypes[2] = bubbleTypes[3] = val;
            bubblesEnabled = false;
            return;
        }

        bonus = 0;
        bubbleTypes[0] = val % 100;
        bubbleTypes[1] = (val / 100) % 100;
        bubbleTypes[2] = (val / 10000) % 100;
        bubbleTypes[3] = val / 1000000;
        bubblesEnabled = true;
    }

    // Like setScoreDigits, but also stores a bonus value and switches bonus mode on or off
    public static void setCounterDigits(int value, int bonusValue)
    {
        if (value < 0)
        {
            bubbleTypes[0] = bubbleTypes[1] = bubbleTypes[2] = bubbleTypes[3] = value;
            bubblesEnabled = false;
            GameScreen.bonusMode = false;
            if (GameState.dirty == true)
                GameState.levelLayout[GameScreen.cheatLevel][7] = 99;
            return;
        }

        if (bonusValue < 0)
            bonus = 0;
        else
            bonus = bonusValue;

        bubbleTypes[0] = value % 100;
        bubbleTypes[1] = (value / 100) % 100;
        bubbleTypes[2] = (value / 10000) % 100;
        bubbleTypes[3] = value / 1000000;
        bubblesEnabled = true;
        GameScreen.bonusMode = true;
    }

}
