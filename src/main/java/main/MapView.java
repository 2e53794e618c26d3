package main;

import unnamed.MapRenderer;
import unnamed.TransitionEffects;

public final class MapView extends GameState {

    private static int[] globalSpriteOrder;
    private static int[] globalSpriteIndices;

    private static boolean sortEnabled = true;

    private static int targetX;
    private static int targetY;

    private static boolean smoothScroll;
    static boolean clampEnabled = false;
    static boolean paused2 = false;
    private static int lastScrollX;
    private static int lastScrollY;
    static int minScrollX;
    static int maxScrollX;
    static int minScrollY;

    static int maxScrollY;

    static int extraA;
    static int extraB;
    static int extraC;
    static int extraD;

    // Takes a free pooled actor for the given cell, or fails on a null actor when the pool is full.
    private static Actor allocSprite(int cell) {
        Actor a = null;
        int j = 0;
        while (j < itemCount) {
            if (!collisionFlags[j]) {
                bulletData[j] = (short) cell;
                collisionFlags[j] = true;
                enemies[j].reset();
                a = enemies[j];
                break;
            }
            j++;
        }
        items[cell] = a;
        items[cell].load(tileData, cellValues[cell], cell);
        return a;
    }

    public static void clearSlots() {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                particles[i].image = null;
            }
        }
        if (items != null) {
            for (int i = 0; i < itemCount; i++) {
                if (items[i] != null && i >= 1 && items[i].jumpCount == 0) {
                    items[i] = null;
                }
            }
        }
        for (int i = 0; i < itemCount; i++) {
            bulletData[i] = -1;
            collisionFlags[i] = false;
        }
    }

    public final void render() {
        for (int i = 0; i < particles.length; i++) {
            particles[i].bindImage();
        }
        itemTemplate.reset();
        for (int b = 0; b < 1; b++) {
            items[0].reset();
        }
        for (int i = 0; i < itemCount; i++) {
            Actor s2;
            if ((s2 = items[i]) != null) {
                s2.load(tileData, cellValues[i], i);
            }
        }
        scrollToSprite(true, items[menuIndex]);
        items[0].moveStep(true);
        for (int i = 0; i < itemCount; i++) {
            if (isInRange(lives, coins, i) && items[i] == null) {
                allocSprite(i);
            }
        }
    }

    public static int initSlots(int size) {
        cellValues = new int[itemCount = size / playerSpeed];
        globalSpriteOrder = new int[itemCount];
        globalSpriteIndices = new int[itemCount];
        mapGrid = new int[itemCount][];
        items = new Actor[itemCount];
        enemies = new Actor[itemCount];
        bulletData = new short[itemCount];
        collisionFlags = new boolean[itemCount];
        for (int i = 0; i < itemCount; i++) {
            enemies[i] = new Actor();
            bulletData[i] = -1;
            collisionFlags[i] = false;
        }
        int offset = 0;
        for (int j = 0; j < itemCount; j++) {
            cellValues[j] = offset;
            if (j < 1) {
                items[j] = new HeroActor();
            } else if ((tileData[(j * playerSpeed) + 2] & 16) != 0) {
                items[j] = new Actor();
                items[j].jumpCount = 1;
            }
            mapGrid[j] = new int[2];
            mapGrid[j][0] = tileData[(j * playerSpeed) + 7];
            mapGrid[j][1] = tileData[(j * playerSpeed) + 8];
            offset += playerSpeed;
        }
        return 0;
    }

    public final void drawSprites() {
        if (MapRenderer.released) {
            return;
        }
        if (sortEnabled) {
            for (int i = itemCount - 1; i >= 0; i--) {
                Actor a = items[i];
                if (a == null || !a.flags[3] || !isVisible(items[i])) {
                    globalSpriteIndices[i] = -1;
                } else {
                    globalSpriteOrder[i] = items[i].zone;
                    globalSpriteIndices[i] = i;
                }
            }
            for (int i = itemCount - 1; i >= 1; i--) {
                if (globalSpriteIndices[i] >= 0) {
                    for (int j = i - 1; j >= 0; j--) {
                        if (globalSpriteIndices[j] >= 0 && globalSpriteOrder[i] > globalSpriteOrder[j]) {
                            int tmp = globalSpriteOrder[i];
                            globalSpriteOrder[i] = globalSpriteOrder[j];
                            globalSpriteOrder[j] = tmp;
                            int tmpIdx = globalSpriteIndices[i];
                            globalSpriteIndices[i] = globalSpriteIndices[j];
                            globalSpriteIndices[j] = tmpIdx;
                        }
                    }
                }
            }
        }
        for (int i = itemCount - 1; i >= 0; i--) {
            Actor a2;
            if (globalSpriteIndices[i] >= 0 && (a2 = items[globalSpriteIndices[i]]) != null && a2.flags[3]) {
                int viewX = lives;
                int viewY = coins;
                // frozen actors must be on screen, others may lie partly outside it
                boolean visible;
                if (a2.depth >= 1 && a2.jumpCount != 1) {
                    if (a2.frozen) {
                        visible = (a2.xFixed >> 8) + a2.bounds[0] <= lives + 360 && (a2.xFixed >> 8) + a2.bounds[2] >= lives
                                && (a2.yFixed >> 8) + a2.bounds[1] <= coins + 360 && (a2.yFixed >> 8) + a2.bounds[3] >= coins;
                    } else {
                        visible = (a2.xFixed >> 8) + a2.bounds[0] <= lives + 360 + 180 && (a2.xFixed >> 8) + a2.bounds[2] >= lives - 180
                                && (a2.yFixed >> 8) + a2.bounds[1] <= coins + 360 + 180 && (a2.yFixed >> 8) + a2.bounds[3] >= coins - 180;
                    }
                } else {
                    visible = true;
                }
                if (visible) {
                    int xPart = (a2.xFixed >> 8) - viewX;
                    int yPart = (a2.yFixed >> 8) - viewY + 6;
                    SpriteSheet spriteInfo = a2.info;
                    boolean flipX = a2.flags[0];
                    boolean flipY = a2.flags[1];
                    int frameIndex = a2.shapeIndex;
                    short[] frameArr = frameIndex == -1 ? null : spriteInfo.frameData[frameIndex];
                    int imgW = spriteInfo.image.getWidth();
                    int imgH = spriteInfo.image.getHeight();
                    // each part: source rect index, transform, x offset, y offset
                    for (int partOffset = 0; frameArr != null && partOffset < frameArr.length; partOffset += 4) {
                        int rectOffset = frameArr[partOffset] << 2;
                        int trans = frameArr[partOffset + 1];
                        int srcX = spriteInfo.sourceRects[rectOffset];
                        int srcY = spriteInfo.sourceRects[rectOffset + 1];
                        int srcW = spriteInfo.sourceRects[rectOffset + 2];
                        int srcH = spriteInfo.sourceRects[rectOffset + 3];
                        if (srcX + srcW > imgW) {
                            srcW = imgW - srcX;
                        }
                        if (srcY + srcH > imgH) {
                            srcH = imgH - srcY;
                        }
                        if (srcW > 0 && srcH > 0) {
                            int drawX;
                            if (flipX) {
                                drawX = xPart - frameArr[partOffset + 2];
                                trans ^= 1;
                            } else {
                                drawX = xPart + frameArr[partOffset + 2];
                            }
                            int drawY;
                            if (flipY) {
                                drawY = yPart - frameArr[partOffset + 3];
                                trans ^= 2;
                            } else {
                                drawY = yPart + frameArr[partOffset + 3];
                            }
                            int drawW;
                            int drawH;
                            if ((trans & 4) != 0) {
                                if ((trans & 1) == 0) {
                                    drawX -= srcH;
                                }
                                if ((trans & 2) != 0) {
                                    drawY -= srcW;
                                }
                                drawW = srcH;
                                drawH = srcW;
                            } else {
                                if ((trans & 1) != 0) {
                                    drawX -= srcW;
                                }
                                if ((trans & 2) != 0) {
                                    drawY -= srcH;
                                }
                                drawW = srcW;
                                drawH = srcH;
                            }
                            switch (trans) {
                                case 1:
                                    srcX = imgW - srcX - srcW;
                                    break;
                                case 2:
                                    srcY = imgH - srcY - srcH;
                                    break;
                                case 3:
                                    srcX = imgW - srcX - srcW;
                                    srcY = imgH - srcY - srcH;
                                    break;
                                case 4: {
                                    int tmp2 = srcX;
                                    srcX = imgH - srcY - srcH;
                                    srcY = tmp2;
                                    break;
                                }
                                case 5: {
                                    int tmp3 = srcX;
                                    srcX = srcY;
                                    srcY = tmp3;
                                    break;
                                }
                                case 6: {
                                    int tmp4 = srcX;
                                    srcX = imgH - srcY - srcH;
                                    srcY = imgW - tmp4 - srcW;
                                    break;
                                }
                                case 7: {
                                    int tmp5 = srcX;
                                    srcX = srcY;
                                    srcY = imgW - tmp5 - srcW;
                                    break;
                                }
                                default:
                                    trans = 0;
                                    break;
                            }
                            if (drawY + drawH >= 0 && drawY < 360) {
                                if (drawY < 0) {
                                    graphics.setClip(drawX, 0, drawW, drawH + drawY);
                                    graphics.clipRect(drawX, 0, drawW, drawH + drawY);
                                } else if (drawY + drawH > 360) {
                                    graphics.setClip(drawX, drawY, drawW, 360 - drawY);
                                    graphics.clipRect(drawX, drawY, drawW, 360 - drawY);
                                } else {
                                    graphics.setClip(drawX, drawY, drawW, drawH);
                                    graphics.clipRect(drawX, drawY, drawW, drawH);
                                }
                                if (trans == 0) {
                                    graphics.drawImage(spriteInfo.image, drawX - srcX, drawY - srcY, 20);
                                } else {
                                    TransitionEffects.drawRotatedImage(graphics, spriteInfo.image, drawX - srcX, drawY - srcY, trans);
                                }
                            }
                        }
                    }
                    SpriteSheet info = a2.anim;
                    if (info.hudCount != 0) {
                        for (int e2 = 0; e2 < info.hudEntries.length; e2++) {
                            if (info.hudEntries[e2][5] == 1) {
                                int[] offsets = {0, 8, 12, 14, 16};
                                int pos = info.hudEntries[e2][2] / 2;
                                if (info.hudEntries[e2][4] == 1) {
                                    TransitionEffects.drawNumber(graphics, GameScreen.digitImages[2], info.hudEntries[e2][3], info.hudEntries[e2][0], (info.hudEntries[e2][1] - 21) - offsets[pos], 22, 21, 2);
                                } else if (info.hudEntries[e2][4] == 0) {
                                    TransitionEffects.drawNumber(graphics, GameScreen.digitImages[1], info.hudEntries[e2][3], info.hudEntries[e2][0], (info.hudEntries[e2][1] - 16) - offsets[pos], 18, 16, 2);
                                }
                                info.hudEntries[e2][2]++;
                                if (info.hudEntries[e2][2] >= 10) {
                                    info.hudEntries[e2][2] = 0;
                                    info.hudEntries[e2][5] = 0;
                                }
                            }
                        }
                    }
                }
                if ((screenState == 7 && !vibrateOn && !GameScreen.dirty2 && !GameScreen.bonusMode || screenState == 4) && a2.canAct()) {
                    if (a2.shapeIndex != -1 && a2.animTick >= 0) {
                        a2.animTick++;
                        SpriteSheet anims = a2.info;
                        int frameDuration = a2.state >= 0 && a2.state < anims.frameCounts.length
                                ? a2.stateTick >= 0 && a2.stateTick < anims.frameCounts[a2.state]
                                        ? anims.animFrames[a2.state][(a2.stateTick << 1) + 1] : -1
                                : -1;
                        if (a2.animTick >= frameDuration + (a2.stateTick == 0 ? 1 : 0)) {
                            a2.stateTick++;
                            if (a2.stateTick >= a2.info.frameCounts[a2.state]) {
                                if (a2.attacking) {
                                    a2.stateTick--;
                                } else {
                                    a2.stateTick = 0;
                                }
                                a2.animDone = true;
                            }
                            a2.shapeIndex = a2.info.getFrame(a2.state, a2.stateTick);
                            a2.animTick = 0;
                        }
                    }
                }
            }
        }
        for (int i = itemCount - 1; i >= 0; i--) {
            Actor a4 = items[i];
            if (a4 != null && a4.flags[3] && (a4.type == 9 || a4.type == 13 || a4.type == 14) && selectedItem != 507
                    && selectedItem != 609) {
                TransitionEffects.resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawRect(100, 310, 160, 5);
                TransitionEffects.fillColorRect(graphics, 16711680, 101, 311, (a4.health * 159) / a4.attackPower, 4);
            }
        }
        graphics.setClip(0, 0, 360, 360);
    }

    private static boolean isInRange(int x, int y, int cell) {
        if (x <= mapGrid[cell][0] + 150 && y <= mapGrid[cell][1] + 150 && x + 360 >= mapGrid[cell][0] - 150 && y + 360 >= mapGrid[cell][1] - 150) {
            return true;
        }
        return false;
    }

    public static boolean isVisible(Actor a) {
        if (a.frozen) {
            if ((a.xFixed >> 8) + a.bounds[0] <= lives + 360 + 180 && (a.xFixed >> 8) + a.bounds[2] >= lives - 180 && (a.yFixed >> 8) + a.bounds[1] <= coins + 360 + 180 && (a.yFixed >> 8) + a.bounds[3] >= coins - 180) {
                return true;
            }
            return false;
        }
        if ((a.xFixed >> 8) + a.bounds[0] <= lives + 360 + 360 && (a.xFixed >> 8) + a.bounds[2] >= lives - 360 && (a.yFixed >> 8) + a.bounds[1] <= coins + 360 + 360 && (a.yFixed >> 8) + a.bounds[3] >= coins - 360) {
            return true;
        }
        return false;
    }

    public final void updateScroll(boolean updateActors) {
        for (int i = itemCount - 1; i >= 0; i--) {
            Actor a = items[i];
            if (isInRange(lives, coins, i)) {
                if (a == null) {
                    a = allocSprite(i);
                }
            } else if (a != null && a.jumpCount == 0 && i >= 1 && !a.flags[2] && !a.equals(itemTemplate)) {
                items[i] = null;
                // return the pooled actor bound to this cell
                for (int k = 0; k < itemCount; k++) {
                    if (bulletData[k] == i) {
                        collisionFlags[k] = false;
                        enemies[k].reset();
                        break;
                    }
                }
                continue;
            }
            if (a != null && updateActors) {
                StoryScriptRunner.unsetId = i;
                a.update();
                StoryScriptRunner.unsetId = -1;
            }
        }
        if (playing) {
            int deltaX = (targetX - 180) - lives;
            int deltaY = (targetY - 180) - coins;
            if (!smoothScroll) {
                MapRenderer.needsRedraw = true;
                lives += deltaX;
                coins += deltaY;
            } else {
                int stepX = clampStep(deltaX, 0);
                int stepY = clampStep(deltaY, 0);
                lives += stepX;
                coins += stepY;
                if (mapWidth > 0) {
                    coins += mapWidth % 2 != 1 ? -mapCount : mapCount;
                    mapWidth--;
                }
                if (mapHeight > 0) {
                    lives += mapHeight % 2 != 1 ? -mapCount : mapCount;
                    mapHeight--;
                }
            }
            if (lives < minScrollX) {
                lives = minScrollX;
            }
            if (lives > maxScrollX) {
                lives = maxScrollX;
            }
            if (coins < minScrollY) {
                coins = minScrollY;
            }
            if (coins > maxScrollY) {
                coins = maxScrollY;
            }
            if (lastScrollX == lives && lastScrollY == coins) {
                gameOver = false;
                return;
            }
            lastScrollX = lives;
            lastScrollY = coins;
            gameOver = true;
        } else {
            scrollToSprite(false, items[menuIndex]);
        }
    }

    private static int clampStep(int delta, int vel) {
        if (Math.abs(delta) > Math.abs(vel)) {
            if (vel != 0) {
                int sign = delta / vel;
                if (sign > 0) {
                    delta -= vel;
                }
            }
            if (delta > 0) {
                if (delta < 8) {
                    delta = 1;
                } else if (delta < 16) {
                    delta = 2;
                } else if (delta < 32) {
                    delta = 4;
                } else if (delta < 64) {
                    delta = 8;
                } else if (delta < 128) {
                    delta = 16;
                } else {
                    delta = 32;
                }
                if (vel > 0) {
                    delta += vel;
                }
            } else {
                if (delta > -8) {
                    delta = -1;
                } else if (delta > -16) {
                    delta = -2;
                } else if (delta > -32) {
                    delta = -4;
                } else if (delta > -64) {
                    delta = -8;
                } else if (delta > -128) {
                    delta = -16;
                } else {
                    delta = -32;
                }
                if (vel < 0) {
                    delta += vel;
                }
            }
        }
        return delta;
    }

    static void scrollToSprite(boolean instant, Actor a) {
        int x = (a.xFixed >> 8) - 180;
        int y = (a.yFixed >> 8) - 180;
        int deltaX;
        int deltaY;
        if (a.depth < 1) {
            deltaX = x + (a.speed - lives);
            deltaY = y + (a.turnRate - coins);
        } else {
            deltaX = x - lives;
            deltaY = y - coins;
        }
        if (instant) {
            MapRenderer.needsRedraw = true;
            lives += deltaX;
            coins += deltaY;
        } else {
            int stepX = clampStep(deltaX, a.dx >> 8);
            int stepY = clampStep(deltaY, a.dy >> 8);
            lives += stepX;
            coins += stepY;
            if (mapWidth > 0) {
                coins += mapWidth % 2 != 1 ? -mapCount : mapCount;
                mapWidth--;
            }
            if (mapHeight > 0) {
                lives += mapHeight % 2 != 1 ? -mapCount : mapCount;
                mapHeight--;
            }
        }
        if (lives < minScrollX) {
            lives = minScrollX;
        }
        if (lives > maxScrollX) {
            lives = maxScrollX;
        }
        if (coins < minScrollY) {
            coins = minScrollY;
        }
        if (coins > maxScrollY) {
            coins = maxScrollY;
        }
        if (clampEnabled) {
            for (int j = 0; j < 2; j++) {
                if (items[j] != null) {
                    if ((items[j].xFixed >> 8) < minScrollX + 12) {
                        items[j].xFixed = (minScrollX + 12) << 8;
                    } else if ((items[j].xFixed >> 8) >= (maxScrollX + 360) - 12) {
                        items[j].xFixed = ((maxScrollX + 360) - 12) << 8;
                    }
                }
            }
        }
        if (lastScrollX == lives && lastScrollY == coins) {
            gameOver = false;
            return;
        }
        lastScrollX = lives;
        lastScrollY = coins;
        gameOver = true;
    }

    public static void setBounds(int min, int max) {
        if (min == -1 && max == -1) {
            minScrollX = lives;
            maxScrollX = lives;
        } else {
            minScrollX = min;
            if (min < 0) {
                minScrollX = 0;
            }
            maxScrollX = max - 360;
            if (maxScrollX > (MapRenderer.mapWidth * MapRenderer.tileWidth) - 360) {
                maxScrollX = (MapRenderer.mapWidth * MapRenderer.tileWidth) - 360;
            }
        }
        clampEnabled = true;
    }

    public static void resetBounds() {
        minScrollX = 0;
        maxScrollX = (MapRenderer.mapWidth * MapRenderer.tileWidth) - 360;
        minScrollY = 0;
        maxScrollY = (MapRenderer.mapHeight * MapRenderer.tileHeight) - 360;
        clampEnabled = false;
    }

    static boolean selectIndex(int i) {
        playing = false;
        if (menuIndex != i) {
            menuIndex = i;
            return false;
        }
        if (gameOver) {
            return false;
        }
        return true;
    }

    static boolean resetIndex() {
        if (menuIndex != 0) {
            menuIndex = 0;
            return false;
        }
        if (gameOver) {
            return false;
        }
        return true;
    }

    static void requestScroll(int tx, int ty, boolean smooth) {
        if (!playing) {
            playing = true;
            gameOver = true;
            targetX = tx;
            targetY = ty;
            smoothScroll = smooth;
        }
    }

    static void cancelScroll() {
        if (playing) {
            playing = false;
            gameOver = true;
        }
    }
}
