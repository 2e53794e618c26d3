/*
 * MIDlet entry point: builds the canvas and game screen, starts the canvas, or calls showNotify
 * when GameState.hidden is set, hides it on pause unless hidden, and clears the display before
 * reporting destruction.
 */
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;

    static MainCanvas canvas;

    public static GameScreen game;

    public cMIDlet() {
        instance = this;
        canvas = new MainCanvas();
        game = new GameScreen();
    }

    public void startApp() {
        if (!GameState.hidden) {
            canvas.start();
        } else {
            canvas.showNotify();
        }
    }

    public void pauseApp() {
        if (!GameState.hidden) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        MainCanvas.clearDisplay();
        notifyDestroyed();
    }
}
