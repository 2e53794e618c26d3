/*
 * Keeps a fixed table of map actors and a camera over a 360-pixel-square view. initSlots sizes
 * every per-slot array from the record data and creates the hero and the persistent actors.
 * loadActors then loads them, snaps the camera and fills cells whose spawn point is near the view
 * from a pool. Each update, updateScroll frees or fills pooled cells by spawn distance, runs actor
 * updates and moves the camera, either toward a scripted target or after the followed actor,
 * within the min/max scroll bounds. drawSprites then sorts visible actors by zone, draws their
 * frame parts, damage numbers and health bars, and advances their animations.
 */
package main;

import unnamed.MapRenderer;
import unnamed.TransitionEffects;

public final class MapView extends GameState {

    /**
     * Parallel sort buffers for drawSprites: the zone key and the actor slot of each entry, with
     * -1 marking an entry that is not drawn this frame.
     */
    private static int[] globalSpriteOrder;
    private static int[] globalSpriteIndices;

    private static boolean sortEnabled = true;

    /**
     * World point that a scripted scroll centres the view on; the scroll target is this point
     * minus 180 on each axis.
     */
    private static int targetX;
    private static int targetY;

    /**
     * Set by requestScroll: false jumps straight to the target, true steps toward it through
     * clampStep.
     */
    private static boolean smoothScroll;
    /**
     * When set by setBounds, scrollToSprite keeps actors 0 and 1 at least 12 pixels inside the
     * horizontal bounds.
     */
    static boolean clampEnabled = false;
    static boolean savedClampEnabled = false;
    /**
     * Scroll position after the last camera update, compared with the new one to set viewMoved.
     */
    private static int lastScrollX;
    private static int lastScrollY;
    /**
     * Inclusive scroll limits applied after every camera move; resetBounds sets them to the whole
     * map less one 360-pixel view.
     */
    static int minScrollX;
    static int maxScrollX;
    static int minScrollY;

    static int maxScrollY;

    static int savedMinScrollX;
    static int savedMaxScrollX;
    static int savedMinScrollY;
    static int savedMaxScrollY;

    // Takes a free pooled actor for the given cell, or fails on a null actor when the pool is full.
    private static Actor allocSprite(int cell) {
        Actor a = null;
        int j = 0;
        // Takes the first free pool entry; poolCells records which cell it serves so updateScroll
        // can hand it back when that cell leaves range.
        while (j < actorCount) {
            if (!poolInUse[j]) {
                poolCells[j] = (short) cell;
                poolInUse[j] = true;
                actorPool[j].reset();
                a = actorPool[j];
                break;
            }
            j++;
        }
        actors[cell] = a;
        // The pooled object is reset and then loaded from this cell's record, so nothing carries
        // over from the cell it served before.
        actors[cell].load(actorRecords, recordOffsets[cell], cell);
        return a;
    }

    /**
     * Releases every sheet's image, drops all non-persistent actors except slot 0, and marks the
     * whole pool free, so the next loadActors or updateScroll refills cells from an empty pool.
     */
    public static void clearSlots() {
        if (spriteSheets != null) {
            for (int i = 0; i < spriteSheets.length; i++) {
                spriteSheets[i].image = null;
            }
        }
        if (actors != null) {
            for (int i = 0; i < actorCount; i++) {
                // Slot 0 and the actors made persistent in initSlots keep their objects for the
                // next load.
                if (actors[i] != null && i >= 1 && actors[i].persistent == 0) {
                    actors[i] = null;
                }
            }
        }
        for (int i = 0; i < actorCount; i++) {
            poolCells[i] = -1;
            poolInUse[i] = false;
        }
    }

    /**
     * Relies on the actors and recordOffsets built by initSlots.
     */
    public final void loadActors() {
        for (int i = 0; i < spriteSheets.length; i++) {
            spriteSheets[i].bindImage();
        }
        itemTemplate.reset();
        // Resets slot 0 once; the loop below then loads it like every other non-null slot.
        for (int b = 0; b < 1; b++) {
            actors[0].reset();
        }
        for (int i = 0; i < actorCount; i++) {
            Actor actor;
            if ((actor = actors[i]) != null) {
                actor.load(actorRecords, recordOffsets[i], i);
            }
        }
        // The camera snaps to the followed actor before cells are filled, because isInRange tests
        // against the new scrollX and scrollY; filling first would populate cells around the old
        // view.
        scrollToSprite(true, actors[followIndex]);
        actors[0].moveStep(true);
        for (int i = 0; i < actorCount; i++) {
            // Only empty cells are filled, so slot 0 and persistent actors keep their own objects.
            if (isInRange(scrollX, scrollY, i) && actors[i] == null) {
                allocSprite(i);
            }
        }
    }

    public static int initSlots(int size) {
        // Integer division drops any trailing partial record: a size of 100 with 12-entry records
        // gives 8 slots.
        recordOffsets = new int[actorCount = size / actorRecordSize];
        globalSpriteOrder = new int[actorCount];
        globalSpriteIndices = new int[actorCount];
        spawnPositions = new int[actorCount][];
        actors = new Actor[actorCount];
        actorPool = new Actor[actorCount];
        poolCells = new short[actorCount];
        poolInUse = new boolean[actorCount];
        for (int i = 0; i < actorCount; i++) {
            actorPool[i] = new Actor();
            poolCells[i] = -1;
            poolInUse[i] = false;
        }
        int offset = 0;
        for (int j = 0; j < actorCount; j++) {
            // Offsets run 0, actorRecordSize, 2 * actorRecordSize and so on.
            recordOffsets[j] = offset;
            // Slot 0 always holds the hero; other slots get a permanent Actor only when bit 16 of
            // record entry 2 is set, and the rest stay null until allocSprite fills them from the
            // pool.
            if (j < 1) {
                actors[j] = new HeroActor();
            } else if ((actorRecords[(j * actorRecordSize) + 2] & 16) != 0) {
                actors[j] = new Actor();
                actors[j].persistent = 1;
            }
            // Spawn points come from record entries 7 and 8, and isInRange tests these rather than
            // an actor's current position.
            spawnPositions[j] = new int[2];
            spawnPositions[j][0] = actorRecords[(j * actorRecordSize) + 7];
            spawnPositions[j][1] = actorRecords[(j * actorRecordSize) + 8];
            offset += actorRecordSize;
        }
        return 0;
    }

    public final void drawSprites() {
        if (MapRenderer.released) {
            return;
        }
        // A swap sort leaves valid entries in descending zone order by position; drawing runs from
        // the last entry to the first, so higher zones are drawn later and end up on top. Example:
        // zones 5, 1, 3 in slots 0 to 2 sort to 5, 3, 1 and are drawn in the order 1, 3, 5.
        if (sortEnabled) {
            for (int i = actorCount - 1; i >= 0; i--) {
                Actor a = actors[i];
                // Actors without flag 3, or outside isVisible's margin, are marked -1 and skipped
                // by both the sort and the draw loop.
                if (a == null || !a.flags[3] || !isVisible(actors[i])) {
                    globalSpriteIndices[i] = -1;
                } else {
                    globalSpriteOrder[i] = actors[i].zone;
                    globalSpriteIndices[i] = i;
                }
            }
            // Entries marked -1 are never swapped, so they keep their positions while valid
            // entries move around them.
            for (int i = actorCount - 1; i >= 1; i--) {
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
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor actor;
            if (globalSpriteIndices[i] >= 0 && (actor = actors[globalSpriteIndices[i]]) != null && actor.flags[3]) {
                // frozen actors must be on screen, others may lie partly outside it
                boolean visible;
                // Actors with ownerSlot below 1, and persistent ones, are never culled here and
                // are always drawn.
                if (actor.ownerSlot >= 1 && actor.persistent != 1) {
                    if (actor.frozen) {
                        visible = (actor.xFixed >> 8) + actor.bounds[0] <= scrollX + 360 && (actor.xFixed >> 8) + actor.bounds[2] >= scrollX
                                && (actor.yFixed >> 8) + actor.bounds[1] <= scrollY + 360 && (actor.yFixed >> 8) + actor.bounds[3] >= scrollY;
                    } else {
                        visible = (actor.xFixed >> 8) + actor.bounds[0] <= scrollX + 360 + 180 && (actor.xFixed >> 8) + actor.bounds[2] >= scrollX - 180
                                && (actor.yFixed >> 8) + actor.bounds[1] <= scrollY + 360 + 180 && (actor.yFixed >> 8) + actor.bounds[3] >= scrollY - 180;
                    }
                } else {
                    visible = true;
                }
                if (visible) {
                    // Positions are fixed point with 8 fraction bits; shifting right by 8 gives
                    // whole pixels, and the view origin is then subtracted.
                    int screenX = (actor.xFixed >> 8) - scrollX;
                    int screenY = (actor.yFixed >> 8) - scrollY + 6;
                    SpriteSheet spriteInfo = actor.info;
                    boolean flipX = actor.flags[0];
                    boolean flipY = actor.flags[1];
                    int frameIndex = actor.shapeIndex;
                    // With shapeIndex -1 the part loop runs zero times, but damage numbers still
                    // draw.
                    short[] frameArr = frameIndex == -1 ? null : spriteInfo.frameData[frameIndex];
                    int imgW = spriteInfo.image.getWidth();
                    int imgH = spriteInfo.image.getHeight();
                    // each part: source rect index, transform, x offset, y offset
                    for (int partOffset = 0; frameArr != null && partOffset < frameArr.length; partOffset += 4) {
                        // Each part names a source rectangle by index; its four values start at
                        // index * 4 in sourceRects.
                        int rectOffset = frameArr[partOffset] << 2;
                        int trans = frameArr[partOffset + 1];
                        int srcX = spriteInfo.sourceRects[rectOffset];
                        int srcY = spriteInfo.sourceRects[rectOffset + 1];
                        int srcW = spriteInfo.sourceRects[rectOffset + 2];
                        int srcH = spriteInfo.sourceRects[rectOffset + 3];
                        // Rectangles that run past the image edge are trimmed, and a part left
                        // with no width or height is skipped.
                        if (srcX + srcW > imgW) {
                            srcW = imgW - srcX;
                        }
                        if (srcY + srcH > imgH) {
                            srcH = imgH - srcY;
                        }
                        if (srcW > 0 && srcH > 0) {
                            int drawX;
                            // A flipped actor mirrors the part's offset about its own position and
                            // toggles transform bit 1 (horizontal) or bit 2 (vertical), so the
                            // part's own transform and the actor's flip combine.
                            if (flipX) {
                                drawX = screenX - frameArr[partOffset + 2];
                                trans ^= 1;
                            } else {
                                drawX = screenX + frameArr[partOffset + 2];
                            }
                            int drawY;
                            if (flipY) {
                                drawY = screenY - frameArr[partOffset + 3];
                                trans ^= 2;
                            } else {
                                drawY = screenY + frameArr[partOffset + 3];
                            }
                            int drawW;
                            int drawH;
                            // Bit 4 swaps the axes, so the drawn box is srcH wide and srcW tall;
                            // depending on the mirror bits, the box is shifted back by its width
                            // or height.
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
                            // Remaps the source rectangle to where it lies in the whole image
                            // after the same transform, so that placing the image at drawX - srcX,
                            // drawY - srcY lines the part up with the clip. Example: mirroring
                            // (case 1) a 10-wide part at x 4 in a 64-wide image moves it to 64 - 4
                            // - 10 = 50. Values outside 1 to 7 fall to default and draw
                            // untransformed.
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
                                    int oldSrcX = srcX;
                                    srcX = imgH - srcY - srcH;
                                    srcY = oldSrcX;
                                    break;
                                }
                                case 5: {
                                    int oldSrcX = srcX;
                                    srcX = srcY;
                                    srcY = oldSrcX;
                                    break;
                                }
                                case 6: {
                                    int oldSrcX = srcX;
                                    srcX = imgH - srcY - srcH;
                                    srcY = imgW - oldSrcX - srcW;
                                    break;
                                }
                                case 7: {
                                    int oldSrcX = srcX;
                                    srcX = srcY;
                                    srcY = imgW - oldSrcX - srcW;
                                    break;
                                }
                                default:
                                    trans = 0;
                                    break;
                            }
                            // Parts wholly above or below the 360-row view are skipped; for the
                            // rest, the clip is cut to the rows inside the view, and only the
                            // clipped area of the full image is drawn.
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
                                    // Anchor 20 is the MIDP top-left anchor.
                                    graphics.drawImage(spriteInfo.image, drawX - srcX, drawY - srcY, 20);
                                } else {
                                    TransitionEffects.drawRotatedImage(graphics, spriteInfo.image, drawX - srcX, drawY - srcY, trans);
                                }
                            }
                        }
                    }
                    SpriteSheet damageDisplay = actor.damageDisplay;
                    if (damageDisplay.damageNumberCount != 0) {
                        for (int k = 0; k < damageDisplay.damageNumbers.length; k++) {
                            if (damageDisplay.damageNumbers[k][5] == 1) {
                                // Age runs from 0 to 9, and age / 2 picks a rise of 0, 8, 12, 14
                                // or 16 pixels; at age 10 the row goes inactive.
                                int[] offsets = {0, 8, 12, 14, 16};
                                int pos = damageDisplay.damageNumbers[k][2] / 2;
                                // Large numbers use digit image 2 and sit 21 pixels higher; others
                                // use digit image 1 and sit 16 higher. Rows whose flag is neither
                                // 0 nor 1 are not drawn but still age.
                                if (damageDisplay.damageNumbers[k][4] == 1) {
                                    TransitionEffects.drawNumber(graphics, GameScreen.digitImages[2], damageDisplay.damageNumbers[k][3], damageDisplay.damageNumbers[k][0], (damageDisplay.damageNumbers[k][1] - 21) - offsets[pos], 22, 21, 2);
                                } else if (damageDisplay.damageNumbers[k][4] == 0) {
                                    TransitionEffects.drawNumber(graphics, GameScreen.digitImages[1], damageDisplay.damageNumbers[k][3], damageDisplay.damageNumbers[k][0], (damageDisplay.damageNumbers[k][1] - 16) - offsets[pos], 18, 16, 2);
                                }
                                damageDisplay.damageNumbers[k][2]++;
                                if (damageDisplay.damageNumbers[k][2] >= 10) {
                                    damageDisplay.damageNumbers[k][2] = 0;
                                    damageDisplay.damageNumbers[k][5] = 0;
                                }
                            }
                        }
                    }
                }
                // Animation advances only in screen state 7 with no text box, pending message or
                // key prompt, or in screen state 4, and only for actors whose canAct is true. This
                // runs outside the visibility test, so culled actors still animate.
                if ((screenState == 7 && !textBoxOpen && !GameScreen.messagePending && !GameScreen.keyPromptOn || screenState == 4) && actor.canAct()) {
                    if (actor.shapeIndex != -1 && actor.animTick >= 0) {
                        actor.animTick++;
                        SpriteSheet anims = actor.info;
                        // Frame duration is the odd entry of the current step's (frame, duration)
                        // pair, or -1 when the state or step is out of range, which makes the next
                        // tick advance at once.
                        int frameDuration = actor.state >= 0 && actor.state < anims.frameCounts.length
                                ? actor.stateTick >= 0 && actor.stateTick < anims.frameCounts[actor.state]
                                        ? anims.animFrames[actor.state][(actor.stateTick << 1) + 1] : -1
                                : -1;
                        // The first step waits one extra tick: with a duration of 3, step 0
                        // advances when animTick reaches 4, while later steps advance at 3.
                        if (actor.animTick >= frameDuration + (actor.stateTick == 0 ? 1 : 0)) {
                            actor.stateTick++;
                            // At the end of a sequence the actor either holds its last step or
                            // wraps to step 0, and animDone is set in both cases.
                            if (actor.stateTick >= actor.info.frameCounts[actor.state]) {
                                if (actor.holdLastFrame) {
                                    actor.stateTick--;
                                } else {
                                    actor.stateTick = 0;
                                }
                                actor.animDone = true;
                            }
                            actor.shapeIndex = actor.info.getFrame(actor.state, actor.stateTick);
                            actor.animTick = 0;
                        }
                    }
                }
            }
        }
        // Health bars for actors of type 9, 13 or 14 are drawn after all sprites, except in scenes
        // 507 and 609. The fill width is health * 159 / maxHealth, so full health fills the 159
        // pixels inside the 160-wide frame and half health fills 79.
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor actor = actors[i];
            if (actor != null && actor.flags[3] && (actor.type == 9 || actor.type == 13 || actor.type == 14) && currentScene != 507
                    && currentScene != 609) {
                // The last part's clip is still set here, so resetClip runs before the bar is
                // drawn.
                TransitionEffects.resetClip(graphics);
                graphics.setColor(16777215);
                graphics.drawRect(100, 310, 160, 5);
                TransitionEffects.fillColorRect(graphics, 16711680, 101, 311, (actor.health * 159) / actor.maxHealth, 4);
            }
        }
        // Restores the full view clip for whatever draws next.
        graphics.setClip(0, 0, 360, 360);
    }

    /**
     * Tests the cell's spawn point against the view widened by 150 pixels on each side: with
     * scrollX 0, it accepts a spawn x from -150 to 510, and the same holds on y.
     */
    private static boolean isInRange(int x, int y, int cell) {
        if (x <= spawnPositions[cell][0] + 150 && y <= spawnPositions[cell][1] + 150 && x + 360 >= spawnPositions[cell][0] - 150 && y + 360 >= spawnPositions[cell][1] - 150) {
            return true;
        }
        return false;
    }

    /**
     * Tests the actor's bounds box, at its pixel position, against the view widened by 180 pixels
     * for frozen actors and by 360 for all others; drawSprites uses it to choose sort entries and
     * then culls more tightly.
     */
    public static boolean isVisible(Actor a) {
        if (a.frozen) {
            if ((a.xFixed >> 8) + a.bounds[0] <= scrollX + 360 + 180 && (a.xFixed >> 8) + a.bounds[2] >= scrollX - 180 && (a.yFixed >> 8) + a.bounds[1] <= scrollY + 360 + 180 && (a.yFixed >> 8) + a.bounds[3] >= scrollY - 180) {
                return true;
            }
            return false;
        }
        if ((a.xFixed >> 8) + a.bounds[0] <= scrollX + 360 + 360 && (a.xFixed >> 8) + a.bounds[2] >= scrollX - 360 && (a.yFixed >> 8) + a.bounds[1] <= scrollY + 360 + 360 && (a.yFixed >> 8) + a.bounds[3] >= scrollY - 360) {
            return true;
        }
        return false;
    }

    /**
     * Runs the cells from last to first. An empty cell whose spawn point is in range gets a pooled
     * actor. An actor out of range is released unless it is persistent, in slot 0, has flag 2 set
     * or is the item template, and a released cell is not updated in this call.
     */
    public final void updateScroll(boolean updateActors) {
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor a = actors[i];
            if (isInRange(scrollX, scrollY, i)) {
                if (a == null) {
                    a = allocSprite(i);
                }
            } else if (a != null && a.persistent == 0 && i >= 1 && !a.flags[2] && !a.equals(itemTemplate)) {
                // The cell is emptied and its pool entry reset, so the same object can serve
                // another cell straight away.
                actors[i] = null;
                // return the pooled actor bound to this cell
                for (int k = 0; k < actorCount; k++) {
                    if (poolCells[k] == i) {
                        poolInUse[k] = false;
                        actorPool[k].reset();
                        break;
                    }
                }
                continue;
            }
            if (a != null && updateActors) {
                // The slot being updated is published while its update runs and reset to -1
                // afterwards.
                StoryScriptRunner.updatingSlot = i;
                a.update();
                StoryScriptRunner.updatingSlot = -1;
            }
        }
        // A scripted scroll moves toward centring the view on targetX, targetY and takes priority
        // over following an actor. It passes a velocity of 0, so clampStep sizes the step by the
        // gap alone.
        if (scriptedScroll) {
            int deltaX = (targetX - 180) - scrollX;
            int deltaY = (targetY - 180) - scrollY;
            if (!smoothScroll) {
                MapRenderer.needsRedraw = true;
                scrollX += deltaX;
                scrollY += deltaY;
            } else {
                int stepX = clampStep(deltaX, 0);
                int stepY = clampStep(deltaY, 0);
                scrollX += stepX;
                scrollY += stepY;
                // Shake direction alternates with the step count: 4 remaining steps give -, +, -,
                // + shakeAmount, a net shift of zero.
                if (shakeStepsY > 0) {
                    scrollY += shakeStepsY % 2 != 1 ? -shakeAmount : shakeAmount;
                    shakeStepsY--;
                }
                if (shakeStepsX > 0) {
                    scrollX += shakeStepsX % 2 != 1 ? -shakeAmount : shakeAmount;
                    shakeStepsX--;
                }
            }
            // Clamping runs after the shake, so a shake at a bound is cut off on that side; unlike
            // scrollToSprite, this branch never pushes actors back inside the bounds.
            if (scrollX < minScrollX) {
                scrollX = minScrollX;
            }
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
            if (scrollY < minScrollY) {
                scrollY = minScrollY;
            }
            if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }
            // viewMoved reports whether this call changed the scroll; followActor and followHero
            // treat false as settled.
            if (lastScrollX == scrollX && lastScrollY == scrollY) {
                viewMoved = false;
                return;
            }
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            viewMoved = true;
        } else {
            scrollToSprite(false, actors[followIndex]);
        }
    }

    /**
     * Turns a gap into a camera step. A gap no larger than the velocity is returned whole, so the
     * camera lands exactly. Otherwise, when gap and velocity point the same way, the velocity is
     * taken off, the rest is bucketed to 1, 2, 4, 8, 16 or 32 by size, and the velocity is added
     * back. Example: gap 40 with velocity 5 leaves 35, which buckets to 8 and returns 13; gap -100
     * with velocity 0 returns -16; gap 0 with velocity 0 returns 0.
     */
    private static int clampStep(int delta, int vel) {
        if (Math.abs(delta) > Math.abs(vel)) {
            if (vel != 0) {
                // Because the gap is larger than the velocity here, the quotient is positive only
                // when both have the same sign.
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

    /**
     * Aims to put the actor at the view centre, 180 pixels in from the top-left; actors with
     * ownerSlot below 1 also add their cameraLeadX and cameraOffsetY. An instant move jumps the
     * whole gap and requests a redraw. Otherwise clampStep uses the actor's whole-pixel velocity,
     * so the camera keeps pace with a moving actor and closes the remaining gap in power-of-two
     * steps.
     */
    static void scrollToSprite(boolean instant, Actor a) {
        int x = (a.xFixed >> 8) - 180;
        int y = (a.yFixed >> 8) - 180;
        int deltaX;
        int deltaY;
        if (a.ownerSlot < 1) {
            deltaX = x + (a.cameraLeadX - scrollX);
            deltaY = y + (a.cameraOffsetY - scrollY);
        } else {
            deltaX = x - scrollX;
            deltaY = y - scrollY;
        }
        if (instant) {
            MapRenderer.needsRedraw = true;
            scrollX += deltaX;
            scrollY += deltaY;
        } else {
            int stepX = clampStep(deltaX, a.dx >> 8);
            int stepY = clampStep(deltaY, a.dy >> 8);
            scrollX += stepX;
            scrollY += stepY;
            if (shakeStepsY > 0) {
                scrollY += shakeStepsY % 2 != 1 ? -shakeAmount : shakeAmount;
                shakeStepsY--;
            }
            if (shakeStepsX > 0) {
                scrollX += shakeStepsX % 2 != 1 ? -shakeAmount : shakeAmount;
                shakeStepsX--;
            }
        }
        if (scrollX < minScrollX) {
            scrollX = minScrollX;
        }
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
        }
        if (scrollY < minScrollY) {
            scrollY = minScrollY;
        }
        if (scrollY > maxScrollY) {
            scrollY = maxScrollY;
        }
        // With bounds on, actors in slots 0 and 1 are pushed back inside a 12-pixel margin of the
        // bounded area, whose left edge is minScrollX and right edge maxScrollX + 360. Example:
        // with minScrollX 100, an actor at x 105 moves to 112.
        if (clampEnabled) {
            for (int j = 0; j < 2; j++) {
                if (actors[j] != null) {
                    if ((actors[j].xFixed >> 8) < minScrollX + 12) {
                        actors[j].xFixed = (minScrollX + 12) << 8;
                    } else if ((actors[j].xFixed >> 8) >= (maxScrollX + 360) - 12) {
                        actors[j].xFixed = ((maxScrollX + 360) - 12) << 8;
                    }
                }
            }
        }
        if (lastScrollX == scrollX && lastScrollY == scrollY) {
            viewMoved = false;
            return;
        }
        lastScrollX = scrollX;
        lastScrollY = scrollY;
        viewMoved = true;
    }

    /**
     * Sets only the horizontal bounds and turns actor clamping on. Passing -1, -1 pins scrolling
     * at the current scrollX. Otherwise a negative min is raised to 0, and max, a right edge,
     * becomes the largest scroll by subtracting the 360-pixel view, capped by the map width: with
     * max 1000 and a map 800 pixels wide, maxScrollX is 440 rather than 640.
     */
    public static void setBounds(int min, int max) {
        if (min == -1 && max == -1) {
            minScrollX = scrollX;
            maxScrollX = scrollX;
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

    /**
     * Opens the bounds to the whole map on both axes and turns actor clamping off.
     */
    public static void resetBounds() {
        minScrollX = 0;
        maxScrollX = (MapRenderer.mapWidth * MapRenderer.tileWidth) - 360;
        minScrollY = 0;
        maxScrollY = (MapRenderer.mapHeight * MapRenderer.tileHeight) - 360;
        clampEnabled = false;
    }

    /**
     * Meant to be polled. The first call with a new slot switches the camera to it and returns
     * false; later calls return false while the camera is still moving and true once an update
     * leaves it still. Each call also ends any scripted scroll.
     */
    static boolean followActor(int i) {
        scriptedScroll = false;
        if (followIndex != i) {
            followIndex = i;
            return false;
        }
        if (viewMoved) {
            return false;
        }
        return true;
    }

    /**
     * Polls in the same way as followActor but for slot 0, and leaves scriptedScroll unchanged, so
     * during a scripted scroll it reports the scripted camera's movement.
     */
    static boolean followHero() {
        if (followIndex != 0) {
            followIndex = 0;
            return false;
        }
        if (viewMoved) {
            return false;
        }
        return true;
    }

    /**
     * Ignored while a scripted scroll is active, so the first request holds until cancelScroll.
     * viewMoved is set so that a poll before the next update does not see the camera as settled.
     */
    static void requestScroll(int tx, int ty, boolean smooth) {
        if (!scriptedScroll) {
            scriptedScroll = true;
            viewMoved = true;
            targetX = tx;
            targetY = ty;
            smoothScroll = smooth;
        }
    }

    /**
     * Returns the camera to following followIndex on the next update; viewMoved is set for the
     * same reason as in requestScroll.
     */
    static void cancelScroll() {
        if (scriptedScroll) {
            scriptedScroll = false;
            viewMoved = true;
        }
    }
}
