/*
 * Screen widgets drawn on GameState.graphics for a 360 by 360 screen, all meant to be called once
 * per frame. Three list drawers show up to three rows from scrollOffset, with a highlight at
 * cursor and a proportional scrollbar. They then apply any scroll request posted since the last
 * frame. Three choice dialogs draw their buttons and read keys in the same call, returning 0 until
 * a choice is confirmed. They share buttonIndex and set it back to 0 after each answer. The rest
 * draws paged text and message boxes through TextDialog, counts down flash and blink effects, and
 * sets up screen shake.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuWidget {

    /**
     * Only the first two numbers of each triple are read, by drawTextBox; the 114 values give 38
     * variants.
     */
    public MenuWidget() {
        // Three values per variant: x offset and y offset of the highlight box, then a frame id.
        textBoxOffsets = new int[] {
                17, 119, 14, 17, 119, 16, 17, 119, 15, 17, 119, 10,
                40, 153, 17, 18, 17, 30, 20, 20, 31, 22, 22, 32,
                22, 22, 33, 24, 20, 34, 24, 20, 35, 20, 20, 36,
                40, 153, 37, 40, 153, 38, 40, 153, 39, 40, 153, 40,
                40, 153, 41, 15, 30, 42, 15, 30, 43, 15, 30, 44,
                15, 30, 45, 15, 30, 46, 15, 0, 47, 15, 30, 48,
                15, 30, 49, 15, 30, 50, 15, 30, 51, 15, 30, 52,
                15, 30, 57, 0, 0, 53, 0, 0, 54, 0, 0, 55,
                0, 0, 56, 0, 0, 17, 0, 0, 18, 15, 30, 58,
                15, 30, 59
        };
    }

    /**
     * itemCount must match the inventory size for category. Rows read index i + scrollOffset, so
     * cursor and scrollOffset must come from this same list or from resetScroll.
     */
    final void drawItemList(Graphics graphics, int category, int itemCount, int x, int y, int width, int height) {
        if (itemCount <= 0) {
            return;
        }

        int lineHeight = 25;
        // Centres text in a 25 pixel row: with a font height of 15, (25 - 15) >> 1 gives 5.
        int textPadding = (lineHeight - unnamed.FontHolder.fontHeight) >> 1;
        int visibleCount = itemCount < 3 ? itemCount : 3;

        // drawTextBox adds 76 back, so the highlight lands at y + cursor * 25 plus the variant's
        // own offset.
        drawTextBox(0, y - 76 + cursor * lineHeight, 22);

        for (int i = 0; i < visibleCount; i++) {
            String itemName;
            // Categories 1 and 2 add a count such as "x3", right-aligned 20 pixels inside the
            // right edge; any other category shows only the name.
            if (category == 1) {
                itemName = GameData.getItemName(GameData.getInventoryId(category, i + scrollOffset));
                unnamed.TextDialog.drawOutlinedText(graphics, itemName, x + 5, y + textPadding + i * lineHeight, 16769321, 201759, 20);
                String amountText = new StringBuffer("x").append(GameData.getInventoryCount(category, i + scrollOffset)).toString();
                unnamed.TextDialog.drawOutlinedText(graphics, amountText, x + width - 0 - 20 - unnamed.FontHolder.font.stringWidth(amountText), y + textPadding + i * lineHeight, 16769321, 201759, 20);
            } else if (category == 2) {
                itemName = GameData.getItemName(GameData.getInventoryId(category, i + scrollOffset));
                unnamed.TextDialog.drawOutlinedText(graphics, itemName, x + 5, y + textPadding + i * lineHeight, 16769321, 201759, 20);
                String amountText = new StringBuffer("x").append(GameData.getInventoryCount(category, i + scrollOffset)).toString();
                unnamed.TextDialog.drawOutlinedText(graphics, amountText, x + width - 0 - 20 - unnamed.FontHolder.font.stringWidth(amountText), y + textPadding + i * lineHeight, 16769321, 201759, 20);
            } else {
                // findEquippedSlot is passed the list position, not the item id; a true result
                // appends a suffix to the name.
                boolean equipped = GameData.findEquippedSlot(i + scrollOffset);
                if (!equipped) {
                    itemName = GameData.getItemName(GameData.getInventoryId(category, i + scrollOffset));
                } else {
                    itemName = new StringBuffer(String.valueOf(GameData.getItemName(GameData.getInventoryId(category, i + scrollOffset)))).append("(Уст.)").toString();
                }
                unnamed.TextDialog.drawOutlinedText(graphics, itemName, x + 5, y + textPadding + i * lineHeight, 16769321, 201759, 20);
            }

        }

        // The scrollbar uses two 11 by 7 frames of listIconImage, at source y 0 and y 7, for its
        // ends. Between them is a track visibleCount * 25 - 16 pixels high.
        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + width - 0 - 12, y + 2, 11, 7, 0, 0);
        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + width - 0 - 12, y + 2 + 8 + visibleCount * lineHeight - 15, 11, 7, 0, 7);
        unnamed.TransitionEffects.drawBorderedBox(graphics, x + width - 0 - 11, y + 2 + 8, 10, visibleCount * lineHeight - 16, 12628887, 12101515);
        // Thumb position and size scale with the whole list. For 10 items the track is 59;
        // selected index 4 gives 4 * 59 / 10 = 23, and the height is 59 / 10 = 5. Integer division
        // makes the height 0 once itemCount passes 59.
        unnamed.TransitionEffects.drawBorderedBox(graphics, x + width - 0 - 11, y + 2 + 8 + (scrollOffset + cursor) * (visibleCount * lineHeight - 16) / itemCount, 10, (visibleCount * lineHeight - 16) / itemCount, 8286808, 6966071);
        // Requests are applied after drawing, so the move shows on the next frame. The cursor
        // moves inside the visible rows first, and scrollOffset changes only at the top or bottom
        // row.
        if (scrollUpRequested) {
            if (cursor > 0) {
                cursor--;
            } else if (cursor == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
            // TextDialog is reset whenever a request is handled, even if the selection did not
            // move.
            unnamed.TextDialog.reset(false);
        }

        if (scrollDownRequested) {
            if (cursor < visibleCount - 1) {
                cursor++;
            } else if (cursor == visibleCount - 1 && scrollOffset + cursor < itemCount - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
            unnamed.TextDialog.reset(false);

        }

    }


    static {
        // Creates one GameData instance when MenuWidget is first loaded; the instance is not kept.
        new GameData();
    }


    /**
     * Same row and scrollbar layout as drawItemList, but with a fixed width of 145 in place of
     * width. The selected row is drawn in other colours, and the selection's description appears
     * below the list.
     */
    final void drawRecipeList(Graphics g, int itemCount, int x, int y, int width, int height) {
        if (itemCount <= 0) {
            return;
        }

        int lineHeight = 25;
        int textPadding = (lineHeight - unnamed.FontHolder.fontHeight) >> 1;
        int visibleCount = itemCount < 3 ? itemCount : 3;

        drawTextBox(0, y - 76 + cursor * lineHeight, 22);

        for (int i = 0; i < visibleCount; i++) {

            if (i == cursor) {
                // Centres each name in a slot five characters wide: with charWidth 12 and a name
                // 40 pixels wide, (60 - 40) >> 1 shifts it 10 pixels. Names wider than the slot
                // shift left of x + 5.
                unnamed.TextDialog.drawOutlinedText(g, GameData.getItemName(GameData.getRecipeResult(i + scrollOffset)), x + 5 + (5 * unnamed.FontHolder.charWidth - unnamed.FontHolder.font.stringWidth(GameData.getItemName(GameData.getRecipeResult(i + scrollOffset))) >> 1), y + textPadding + i * lineHeight, 1778207, 16769321, 20);
            } else {
                unnamed.TextDialog.drawOutlinedText(g, GameData.getItemName(GameData.getRecipeResult(i + scrollOffset)), x + 5 + (5 * unnamed.FontHolder.charWidth - unnamed.FontHolder.font.stringWidth(GameData.getItemName(GameData.getRecipeResult(i + scrollOffset))) >> 1), y + textPadding + i * lineHeight, 16777215, 5767212, 20);
            }
        }

        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + 145 - 0 - 12, y + 2, 11, 7, 0, 0);
        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + 145 - 0 - 12, y + 2 + 8 + visibleCount * lineHeight - 15, 11, 7, 0, 7);
        unnamed.TransitionEffects.drawBorderedBox(g, x + 145 - 0 - 11, y + 2 + 8, 10, visibleCount * lineHeight - 16, 12628887, 12101515);
        unnamed.TransitionEffects.drawBorderedBox(g, x + 145 - 0 - 11, y + 2 + 8 + (scrollOffset + cursor) * (visibleCount * lineHeight - 16) / itemCount, 10, (visibleCount * lineHeight - 16) / itemCount, 8286808, 6966071);
        // Description box is 122 wide and 48 high, placed 97 pixels below y, and follows the
        // current selection.
        drawScrollingText(GameData.describeItem(GameData.getRecipeResult(cursor + scrollOffset), 0, true), 122, 48, y + 135 - 38 - 0);

        if (scrollUpRequested) {
            if (cursor > 0) {
                cursor--;
            } else if (cursor == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
            unnamed.TextDialog.reset(false);
        }

        if (scrollDownRequested) {
            if (cursor < visibleCount - 1) {
                cursor++;
            } else if (cursor == visibleCount - 1 && scrollOffset + cursor < itemCount - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
            unnamed.TextDialog.reset(false);

        }

    }

    /**
     * Rows come straight from items rather than the inventory. The value column shows getItemValue
     * or getItemHalfValue depending on fullValue, right-aligned at x + 125.
     */
    final void drawValueList(Graphics g, short[] items, int x, int y, int width, int height, boolean fullValue) {
        if (items.length <= 0) {
            return;
        }

        int lineHeight = 25;
        // Shift binds looser than minus, so this equals (lineHeight - fontHeight) >> 1.
        int textPadding = lineHeight - unnamed.FontHolder.fontHeight >> 1;
        int visibleCount = items.length < 3 ? items.length : 3;

        drawTextBox(0, y - 76 + this.cursor * lineHeight, 22);

        for (int i = 0; i < visibleCount; i++) {
            if (i == this.cursor) {
                unnamed.TextDialog.drawOutlinedText(g, GameData.getItemName(items[i + scrollOffset]), x + 5, y + textPadding + i * lineHeight, 1778207, 16769321, 20);
            } else {
                unnamed.TextDialog.drawOutlinedText(g, GameData.getItemName(items[i + scrollOffset]), x + 5, y + textPadding + i * lineHeight, 16777215, 5767212, 20);
            }

            if (fullValue) {
                unnamed.TextDialog.drawOutlinedText(g, String.valueOf(GameData.getItemValue(items[i + scrollOffset])), x + 145 - 20 - unnamed.FontHolder.font.stringWidth(String.valueOf(GameData.getItemValue(items[i + scrollOffset]))), y + textPadding + i * lineHeight, 16777215, 5767212, 20);
            } else {
                unnamed.TextDialog.drawOutlinedText(g, String.valueOf(GameData.getItemHalfValue(items[i + scrollOffset])), x + 145 - 20 - unnamed.FontHolder.font.stringWidth(String.valueOf(GameData.getItemHalfValue(items[i + scrollOffset]))), y + textPadding + i * lineHeight, 16777215, 5767212, 20);
            }
        }

        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + 145 - 12, y + 2, 11, 7, 0, 0);
        unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.listIconImage, x + 145 - 12, y + 2 + 8 + visibleCount * lineHeight - 15, 11, 7, 0, 7);
        unnamed.TransitionEffects.drawBorderedBox(g, x + 145 - 11, y + 2 + 8, 10, visibleCount * lineHeight - 16, 12628887, 12101515);
        unnamed.TransitionEffects.drawBorderedBox(g, x + 145 - 11, y + 2 + 8 + (this.cursor + scrollOffset) * (visibleCount * lineHeight - 16) / items.length, 10, (visibleCount * lineHeight - 16) / items.length, 8286808, 6966071);

        // Unlike the other two lists, handling a request here does not reset TextDialog.
        if (scrollUpRequested) {
            if (this.cursor > 0) {
                this.cursor--;
            } else if (this.cursor == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
        }

        if (scrollDownRequested) {
            if (this.cursor < visibleCount - 1) {
                this.cursor++;
            } else if (this.cursor == visibleCount - 1 && this.cursor + scrollOffset < items.length - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
        }

    }

    /**
     * Only sets a flag; the next list draw applies it and clears it.
     */
    final void requestScrollUp() {
        scrollUpRequested = true;
    }

    final void requestScrollDown() {
        scrollDownRequested = true;
    }

    /**
     * Pending scroll requests are left in place and will act on the next list drawn.
     */
    final void resetScroll() {
        cursor = 0;
        scrollOffset = 0;

    }

    final int getSelectedIndex() {
        // Index into the full list, not the visible row.
        return cursor + scrollOffset;
    }

    /**
     * Returns 0 while open, 1 when confirmed on the first button, and 2 when confirmed on the
     * second button or dismissed with mask 65536. Masks 4112 and 8256 pick the first or second
     * button directly.
     */
    public final int confirmYesNo(String promptText, String yesText, String noText) {
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 92, 149, 176, 62, 1778207, 14416364);
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 92 + 3, 149 + 3, 176 - 6, 62 - 6, 14416364, 10542272);
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, -1, 149 + 5, 166, 62 - 6 - 32, 10542272, 7581604);
        // Prompt is centred in the inner band; with charWidth 12, (360 - 162 + 4) >> 1 places it
        // at x 101.
        unnamed.TextDialog.drawPaged(GameState.graphics, promptText, 4600143, 360 - (174 - unnamed.FontHolder.charWidth) + 4 >> 1, 149 + 5 + (62 - 6 - 32 - unnamed.FontHolder.fontHeight >> 1), 176 - unnamed.FontHolder.charWidth, unnamed.FontHolder.fontHeight);
        if (buttonIndex == 0) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 100, 179, 54, 25, 4600143, 4826003);
        } else if (buttonIndex == 1) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 207, 179, 54, 25, 4600143, 4826003);
        }

        unnamed.TextDialog.drawShadowText(GameState.graphics, yesText, 100 + (54 - unnamed.FontHolder.font.stringWidth(yesText) >> 1), 179 + (25 - unnamed.FontHolder.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        unnamed.TextDialog.drawShadowText(GameState.graphics, noText, 207 + (54 - unnamed.FontHolder.font.stringWidth(noText) >> 1), 179 + (25 - unnamed.FontHolder.fontHeight >> 1), 16776967, 4600143, Graphics.TOP | Graphics.LEFT);
        // Once a page has fully appeared, pages advance by themselves whenever periodElapsed(10)
        // is true.
        if (unnamed.TextDialog.isPageDone() && unnamed.ImageRenderer.periodElapsed(10)) {
            unnamed.TextDialog.nextPage();
        }

        // Mask 49184 is tested first, so it wins if several masks are pressed in the same frame.
        if (GameScreen.isKeyPressed(49184)) {
            unnamed.TextDialog.reset(false);
            if (buttonIndex == 0) {
                buttonIndex = 0;
                return 1;
            }
            buttonIndex = 0;
            return 2;
        } else if (GameScreen.isKeyPressed(65536)) {
            unnamed.TextDialog.reset(false);
            buttonIndex = 0;
            return 2;
        } else if (GameScreen.isKeyPressed(4112)) {
            buttonIndex = 0;
        } else if (GameScreen.isKeyPressed(8256)) {
            buttonIndex = 1;
        }

        return 0;
    }

    /**
     * Returns 0 until mask 49184 is pressed, then 1 for the left button and 2 for the right one.
     * This dialog has no cancel key, and 4112 and 8256 step the selection within 0 to 1.
     */
    public final int chooseFromTwo(String leftText, String rightText) {
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 98, 159, 164, 42, 1778207, 14416364);
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 98 + 3, 159 + 3, 164 - 6, 42 - 6, 14416364, 7581604);
        if (buttonIndex == 0) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 106, 169, 46, 25, 0, 12630930);
        } else if (buttonIndex == 1) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 198, 169, 46, 25, 0, 12630930);
        }

        unnamed.TextDialog.drawShadowText(GameState.graphics, leftText, 106 + (46 - unnamed.FontHolder.font.stringWidth(leftText) >> 1), 169 + (25 - unnamed.FontHolder.fontHeight >> 1), 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
        unnamed.TextDialog.drawShadowText(GameState.graphics, rightText, 198 + (46 - unnamed.FontHolder.font.stringWidth(rightText) >> 1), 169 + (25 - unnamed.FontHolder.fontHeight >> 1), 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
        if (GameScreen.isKeyPressed(49184)) {
            unnamed.TextDialog.reset(false);
            if (buttonIndex == 0) {
                buttonIndex = 0;
                return 1;
            } else if (buttonIndex == 1) {
                buttonIndex = 0;
                return 2;
            }
        } else if (GameScreen.isKeyPressed(4112)) {
            if (buttonIndex > 0) {
                buttonIndex--;
            }
        } else if (GameScreen.isKeyPressed(8256)) {
            if (buttonIndex < 1) {
                buttonIndex++;
            }
        }

        return 0;
    }

    /**
     * Three 46 pixel buttons sit side by side at x 106, 152 and 198. Confirming returns 1, 2 or 3,
     * with any index other than 0 or 1 counting as the third.
     */
    public final int chooseFromThree(String leftText, String middleText, String rightText) {
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 98, 159, 164, 42, 1778207, 14416364);
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 98 + 3, 159 + 3, 164 - 6, 42 - 6, 14416364, 7581604);
        if (buttonIndex == 0) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 106, 169, 46, 25, 0, 12630930);
        } else if (buttonIndex == 1) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 106 + 46, 169, 46, 25, 0, 12630930);
        } else if (buttonIndex == 2) {
            unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 106 + 46 + 46, 169, 46, 25, 0, 12630930);
        }

        unnamed.TextDialog.drawShadowText(GameState.graphics, leftText, 106 + (46 - unnamed.FontHolder.font.stringWidth(leftText) >> 1), 169 + (25 - unnamed.FontHolder.fontHeight >> 1), 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
        unnamed.TextDialog.drawShadowText(GameState.graphics, middleText, 106 + 46 + (46 - unnamed.FontHolder.font.stringWidth(middleText) >> 1), 169 + (25 - unnamed.FontHolder.fontHeight >> 1), 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
        unnamed.TextDialog.drawShadowText(GameState.graphics, rightText, 106 + 46 + 46 + (46 - unnamed.FontHolder.font.stringWidth(rightText) >> 1), 169 + (25 - unnamed.FontHolder.fontHeight >> 1), 15259487, 4600143, Graphics.TOP | Graphics.LEFT);
        if (GameScreen.isKeyPressed(49184)) {
            unnamed.TextDialog.reset(false);
            if (buttonIndex == 0) {
                buttonIndex = 0;
                return 1;
            } else if (buttonIndex == 1) {
                buttonIndex = 0;
                return 2;
            } else {
                buttonIndex = 0;
                return 3;
            }
        } else if (GameScreen.isKeyPressed(4112)) {
            if (buttonIndex > 0) {
                buttonIndex--;
            }
        } else if (GameScreen.isKeyPressed(8256)) {
            if (buttonIndex < 2) {
                buttonIndex++;
            }
        }

        return 0;
    }

    /**
     * Set by requestScrollUp and requestScrollDown, and consumed by whichever list is drawn next.
     */
    private boolean scrollUpRequested;
    private boolean scrollDownRequested;

    /**
     * cursor is the highlighted row inside the visible window (0 to 2); scrollOffset is the list
     * index of the top row. All three lists share both.
     */
    int cursor = 0;
    int scrollOffset = 0;
    private Image textBoxImage;

    /**
     * Frames of flash left; each drawFlashFrame call uses one.
     */
    private byte flashFrames;

    private byte blinkFrames;

    /**
     * Flips when periodElapsed(3) is true, switching the icon frame in drawTitledPanel.
     */
    private boolean toggled = false;

    /**
     * Selected button, shared by all three dialogs.
     */
    private int buttonIndex;

    /**
     * A width of -1 means the full 360; the panel is centred horizontally either way. Mask 1 first
     * completes the current page, then moves to the next. After the last page it resets TextDialog
     * and the keys, but nothing is returned to the caller.
     */
    public final void drawTitledPanel(String text, int width, int height, int y) {
        if (width == -1) {
            width = 360;
        }
        unnamed.TextDialog.drawPaged(GameState.graphics, text, 15597476, 360 - width >> 1, y, width, height);
        if (toggled) {
            // Icon frames are 13 by 15 at source x 0 and 13, drawn in the panel's bottom-right
            // corner.
            unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.keyIconImage, (360 - width >> 1) + width - 13, y + height - 15, 13, 15, 0, 0);
        } else {
            unnamed.TransitionEffects.drawClippedImage(GameState.graphics, GameScreen.keyIconImage, (360 - width >> 1) + width - 13, y + height - 15, 13, 15, 13, 0);
        }

        if (unnamed.ImageRenderer.periodElapsed(3)) {
            toggled = !toggled;
        }

        if (GameScreen.isKeyPressed(1)) {
            if (unnamed.TextDialog.isPageDone()) {
                if (!unnamed.TextDialog.nextPage()) {
                    unnamed.TextDialog.reset(false);
                    GameScreen.resetKeys(0);
                }
            } else {
                unnamed.TextDialog.finishPage();
            }
        }

    }

    /**
     * Draws GameScreen.message and returns true only on the frame its last page is dismissed with
     * mask 114720; that frame also clears textBoxOpen. Box height is lines * fontHeight + 12: with
     * 2 lines and a font height of 15 it is 42, placed at y (360 - 42) >> 1 = 159.
     */
    public static boolean runMessageBox(int width, int lines) {
        if (width == -1) {
            width = 360;
        }

        int boxHeight = lines * unnamed.FontHolder.fontHeight + 4 + 4 + 4;
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 360 - width >> 1, 360 - boxHeight >> 1, width, boxHeight, 1778207, 14416364);
        // Inner box is 2 pixels smaller in each direction and centred on the same point.
        unnamed.TransitionEffects.drawBorderedBox(GameState.graphics, 360 - (width - 2) >> 1, 360 - (boxHeight - 2) >> 1, width - 2, boxHeight - 2, 10542272, 7581604);
        unnamed.TextDialog.drawPaged(GameState.graphics, GameScreen.message, 4600143, 360 - (width - 2 - unnamed.FontHolder.charWidth) + 4 >> 1, 360 - (boxHeight - 6 - 2) + 4 >> 1, width - unnamed.FontHolder.charWidth, boxHeight - 6 - 2);
        if (GameScreen.isKeyPressed(114720)) {
            if (unnamed.TextDialog.isPageDone()) {
                if (!unnamed.TextDialog.nextPage()) {
                    unnamed.TextDialog.reset(false);
                    GameState.textBoxOpen = false;
                    GameScreen.resetKeys(0);
                    return true;
                }
            } else {
                unnamed.TextDialog.finishPage();
            }
        }

        return false;
    }

    /**
     * Resetting before the text is swapped makes the new message start from its first page;
     * runMessageBox then shows it until dismissed.
     */
    public static void showMessage(String message) {
        unnamed.TextDialog.reset(false);
        GameState.textBoxOpen = true;
        GameScreen.message = message;
    }

    /**
     * The clip is reset first so earlier clipping cannot cut the text. Height is rounded down to
     * whole lines after a 6 pixel margin: with 48 and a font height of 15, (42 / 15) gives 2
     * lines, or 30 pixels, centred with a 9 pixel top gap. Pages advance on their own, with no
     * key.
     */
    public static void drawScrollingText(String text, int width, int height, int baseY) {
        unnamed.TransitionEffects.resetClip(GameState.graphics);
        unnamed.TextDialog.drawPaged(GameState.graphics, text, 15597476, 360 - (width - 2 - unnamed.FontHolder.charWidth) + 4 >> 1, baseY + (height - unnamed.FontHolder.fontHeight * ((height - 6) / unnamed.FontHolder.fontHeight) >> 1), width - unnamed.FontHolder.charWidth, unnamed.FontHolder.fontHeight * ((height - 6) / unnamed.FontHolder.fontHeight));
        if (unnamed.TextDialog.isPageDone() && unnamed.ImageRenderer.periodElapsed(16)) {
            unnamed.TextDialog.nextPage();
        }
    }

    /**
     * Returns true while frames remain, so the caller can tell the effect is running. Starting
     * from 3, images 0, 2 and 1 are shown in turn, centred on a full-screen clip.
     */
    final boolean drawFlashFrame() {
        if (this.flashFrames <= 0) {
            return false;
        }

        GameState.graphics.setClip(0, 0, 360, 360);
        GameState.graphics.drawImage(GameScreen.attFlashImages[this.flashFrames % 3], 180, 180, Graphics.HCENTER | Graphics.VCENTER);
        --this.flashFrames;
        return true;
    }

    final void startFlash() {
        this.flashFrames = 3;
    }

    /**
     * startBlink's count of 2 gives one frame filled with 16711680, then one filled with 16777215.
     */
    final boolean drawBlinkFrame() {
        if (this.blinkFrames == 0) {
            return false;
        }

        if (this.blinkFrames % 2 == 0) {
            unnamed.TransitionEffects.fillScreen(GameState.graphics, 16711680);
        } else if (this.blinkFrames % 2 == 1) {
            unnamed.TransitionEffects.fillScreen(GameState.graphics, 16777215);
        }

        --this.blinkFrames;
        return true;
    }

    final void startBlink() {
        this.blinkFrames = 2;
    }

    /**
     * Each step counter keeps only its parity, then gains 2 per shake: a counter at 5 with shakes
     * 3 becomes 1 + 6 = 7. The amplitude replaces any earlier one.
     */
    static void shakeScreen(int shakes, int amplitude) {
        GameState.shakeStepsX %= 2;
        GameState.shakeStepsY %= 2;
        int offset = shakes << 1;
        GameState.shakeStepsX += offset;
        GameState.shakeStepsY += offset;
        GameState.shakeAmount = amplitude;
    }

    /**
     * The image is loaded on first use and kept. For variant 22, the table holds 15 and 0, so x
     * becomes x + 107 and y becomes y + 76. The panel is 133 wide and fontHeight + 4 high.
     */
    final void drawTextBox(int x, int y, int variant) {
        if (textBoxImage == null) {
            textBoxImage = unnamed.ImageLoader.loadImage("/UI/textbox3.png");
        }
        int h = unnamed.FontHolder.fontHeight + 4;
        unnamed.ImageRenderer.drawPanel(GameState.graphics, this.textBoxImage, x + 92 + this.textBoxOffsets[variant * 3], y + 76 + this.textBoxOffsets[variant * 3 + 1], 133, h);
    }

    private final int[] textBoxOffsets;

}
