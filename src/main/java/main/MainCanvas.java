/*
 * Turns platform key and touch events into the bit masks the game polls, and hands painting and
 * its own thread to cMIDlet.game. Presses, repeats and drags replace GameState.keysDown with one
 * mask and are dropped while GameState.inputLockFrames is above zero. Releases are never dropped,
 * so a key held through a lock can still be let go. Touch positions become key codes through
 * mapPointerToKey, then masks through GameScreen.keyToMask, as keys do. start() must run before
 * anything is drawn, since it makes the canvas current and starts the thread that enters gameLoop.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable {
    /**
     * Goes false when a key mapping to mask 4112 is pressed and true again on its release;
     * rightKeyUp does the same for mask 8256.
     */
    public static boolean leftKeyUp = true;
    public static boolean rightKeyUp = true;
    // Key mapped on pointer press; reported again when the pointer is released.
    private int pointerMask = 0;

    public MainCanvas() {
        super();
        setFullScreenMode(true);
    }

    protected final void paint(Graphics graphics) {
        cMIDlet.game.paintScreen(graphics);

    }

    public final void run() {
        cMIDlet.game.gameLoop();
    }

    public final void keyPressed(int keyCode) {
        if (GameState.inputLockFrames > 0) {
            return;
        }

        int mask = GameScreen.keyToMask(keyCode);
        if (mask == 4112) {
            leftKeyUp = false;
        }

        if (mask == 8256) {
            rightKeyUp = false;
        }

        // Assignment rather than OR, so keysDown only ever holds the most recently pressed key.
        GameState.keysDown = mask;
    }

    public final void keyReleased(int keyCode) {
        int mask = GameScreen.keyToMask(keyCode);
        if (mask == 4112) {
            leftKeyUp = true;
        }

        if (mask == 8256) {
            rightKeyUp = true;
        }

        // A mask already in keysHeld is taken out of keysDown; any other mask is added to
        // keysReleased so the loop can see the release.
        if ((GameState.keysHeld & mask) != 0) {
            GameState.keysDown &= ~mask;
        } else {
            GameState.keysReleased |= mask;
        }
    }

    public final void keyRepeated(int keyCode) {
        if (GameState.inputLockFrames > 0) {
            return;
        }

        GameState.keysDown = GameScreen.keyToMask(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        if (GameState.inputLockFrames > 0) {
            return;
        }

        int mask = GameScreen.keyToMask(MainCanvas.mapPointerToKey(x, y));
        pointerMask = mask;
        GameState.keysDown = mask;
    }

    protected final void pointerReleased(int x, int y) {
        int mask = GameScreen.keyToMask(MainCanvas.mapPointerToKey(x, y));

        // The mask saved at press time wins over the release position. A press at (10, 350) maps
        // to -6; if the finger lifts at (200, 200), that position maps to 0, but the saved mask is
        // released instead.
        if (pointerMask != 0) {
            mask = pointerMask;
            pointerMask = 0;
        }

        if ((GameState.keysHeld & mask) != 0) {
            GameState.keysDown &= ~mask;
        } else {
            GameState.keysReleased |= mask;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (GameState.inputLockFrames > 0) {
            return;
        }

        // A drag off every hit area replaces keysDown with the mask for key code 0.
        GameState.keysDown = GameScreen.keyToMask(MainCanvas.mapPointerToKey(x, y));
    }

    // Maps a touch position to a soft-key or number-key code for the current screen.
    private static int mapPointerToKey(int touchX, int touchY) {
        // Hit areas depend on screenState; 40 by 20 boxes in the bottom corners at x 0 and x 320
        // give -6 and -7 on most screens.
        switch (GameState.screenState) {
            case 9:
            case 17:
            case 20:
                // Screens 9 and 20, and 17 unless GameScreen.state is 4, use boxes nearer the
                // centre at y 264 while gameOverShown is false.
                if (GameScreen.state != 4 || GameState.screenState != 17) {
                    if (GameScreen.gameOverShown) {
                        if (isInsideRect(touchX, touchY, 0, 340, 40, 20)) {
                            return -6;
                        }

                        if (isInsideRect(touchX, touchY, 320, 340, 40, 20)) {
                            return -7;
                        }
                    } else {
                        if (isInsideRect(touchX, touchY, 92, 264, 40, 20)) {
                            return -6;
                        }

                        if (isInsideRect(touchX, touchY, 228, 264, 40, 20)) {
                            return -7;
                        }
                    }
                } else {
                    if (isInsideRect(touchX, touchY, 0, 340, 40, 20)) {
                        return -6;
                    }

                    if (isInsideRect(touchX, touchY, 320, 340, 40, 20)) {
                        return -7;
                    }
                }
                break;
            case 7:
                if (isInsideRect(touchX, touchY, 0, 340, 40, 20)) {
                    return -6;
                }

                if (isInsideRect(touchX, touchY, 320, 340, 40, 20)) {
                    return -7;
                }

                // Screen 7 adds a row of 24 by 28 boxes at y 332, starting at x 122, 147, 170, 196
                // and 222; with strict edges none of them overlap.
                if (isInsideRect(touchX, touchY, 147, 332, 24, 28)) {
                    return KEY_STAR;
                }

                if (isInsideRect(touchX, touchY, 196, 332, 24, 28)) {
                    return KEY_POUND;
                }

                if (isInsideRect(touchX, touchY, 170, 332, 24, 28)) {
                    return KEY_NUM0;
                }

                if (isInsideRect(touchX, touchY, 122, 332, 24, 28)) {
                    return KEY_NUM7;
                }

                if (isInsideRect(touchX, touchY, 222, 332, 24, 28)) {
                    return KEY_NUM9;
                }
                break;
            default:
                if (isInsideRect(touchX, touchY, 0, 340, 40, 20)) {
                    return -6;
                }

                if (isInsideRect(touchX, touchY, 320, 340, 40, 20)) {
                    return -7;
                }
                break;
        }

        // No hit area contains the point.
        return 0;
    }

    public final void start() {
        // The display switch comes first; the new thread then runs run(), which stays in gameLoop.
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }

    public static void clearDisplay() {
        // MIDP treats a null displayable as a request to move the application to the background.
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    protected final void hideNotify() {
        GameScreen.pauseGame();
    }

    protected final void showNotify() {
        GameScreen.markShown();
    }

    public static void repaintCanvas() {
        cMIDlet.canvas.repaint();
        // serviceRepaints blocks until the pending paint has finished, so the caller gets a fully
        // drawn frame.
        cMIDlet.canvas.serviceRepaints();
    }

    private static boolean isInsideRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
        // Comparisons are strict, so edges miss: a box at x 0 and width 40 accepts only x 1 to 39.
        return x > rectX && x < rectX + rectW && y > rectY && y < rectY + rectH;
    }
}
