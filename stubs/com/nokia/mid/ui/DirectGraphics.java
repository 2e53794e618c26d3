// Stands in for Nokia's com.nokia.mid.ui.DirectGraphics: a replacement written for this
// project on MIDP 2.0 (Graphics.drawRegion), not Nokia's code.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // Nokia's rotations are counter-clockwise, Sprite's clockwise. A flip combined with a rotation
    // is applied after it (0x210E is a transpose), as MapView's source offsets expect; Sprite
    // mirrors first.
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int t;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                t = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                t = Sprite.TRANS_MIRROR_ROT180;
                break;
            case ROTATE_90:
                t = Sprite.TRANS_ROT270;
                break;
            case ROTATE_180:
                t = Sprite.TRANS_ROT180;
                break;
            case ROTATE_270:
                t = Sprite.TRANS_ROT90;
                break;
            case FLIP_HORIZONTAL | ROTATE_270:
                t = Sprite.TRANS_MIRROR_ROT270;
                break;
            case FLIP_VERTICAL | ROTATE_270:
                t = Sprite.TRANS_MIRROR_ROT90;
                break;
            default:
                t = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
    }
}
