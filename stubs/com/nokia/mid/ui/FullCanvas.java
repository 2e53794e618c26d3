// Stands in for Nokia's com.nokia.mid.ui.FullCanvas: a replacement written for this
// project on MIDP 2.0, not Nokia's code. The full-screen mode is set by the subclass.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
}
