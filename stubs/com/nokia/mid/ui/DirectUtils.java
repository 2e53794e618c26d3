// Stands in for Nokia's com.nokia.mid.ui.DirectUtils: a replacement written for this
// project on MIDP 2.0, not Nokia's code.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
