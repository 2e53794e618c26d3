package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRenderer {
    private static long seed = System.currentTimeMillis();
    // one frame counter per period, so that timers polled in the same frame do not disturb each other
    private static int[] ticks = new int[32];

    // random int in [0, n)
    public static int randomInt(int n) {
        // Masked to 48 bits, so seed >>> 17 has at most 31 bits and the int result is never
        // negative. n must be above zero, since n == 0 makes the modulo throw ArithmeticException.
        seed = (seed * 0x5DEECE66DL + 0xBL) & 0xFFFFFFFFFFFFL;
        return (int) ((seed >>> 17) % n);
    }

    // random int in [-n, n]
    public static int randomSpread(int n) {
        // Gives 2n + 1 equally likely values. For example, n = 3 draws from [0, 6] and shifts that
        // to [-3, 3].
        return randomInt(2 * n + 1) - n;
    }

    // true with a chance of 1 in n
    public static boolean roll(int n) {
        return randomInt(n) == 0;
    }

    // frame timer: true on every n-th call with this n (n < 32)
    public static boolean periodElapsed(int n) {
        // n must lie in [0, 31] to index ticks. With n of 0 or 1 every call returns true. All
        // callers passing the same n share one counter.
        if (++ticks[n] < n) {
            return false;
        }
        ticks[n] = 0;
        return true;
    }

    // {dx, dy}: at most step on each axis toward (tx, ty); {0, 0} on arrival
    public static int[] stepToward(int tx, int ty, int x, int y, int step) {
        // Each axis is clamped on its own, so diagonal moves can take step on both axes. For
        // example, target 10 right and 2 down with step 4 gives {4, 2}.
        int dx = tx - x;
        int dy = ty - y;
        if (dx > step) {
            dx = step;
        } else if (dx < -step) {
            dx = -step;
        }
        if (dy > step) {
            dy = step;
        } else if (dy < -step) {
            dy = -step;
        }
        return new int[] {dx, dy};
    }

    // The image is cut into 3x3 cells: the corners are drawn once, the edges and the centre are tiled to fill w x h.
    public static void drawPanel(Graphics g, Image img, int x, int y, int w, int h) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // The cell size is rounded up. A 32 px wide image gives cellW 11, so the cells start at 0,
        // 11 and 21, and the middle and right cells share a column.
        int cellW = (imgW + 2) / 3;
        int cellH = (imgH + 2) / 3;
        for (int i = 0; i < 9; ++i) {
            int col = i % 3;
            int row = i / 3;
            int srcX = col == 0 ? 0 : col == 1 ? cellW : imgW - cellW;
            int srcY = row == 0 ? 0 : row == 1 ? cellH : imgH - cellH;
            int left = col == 0 ? x : col == 1 ? x + cellW : x + w - cellW;
            int top = row == 0 ? y : row == 1 ? y + cellH : y + h - cellH;
            // Only the middle column and row stretch. If w < 2 * cellW the middle column's loop
            // never runs, and the Math.min below trims the last tile to what is left.
            int right = col == 1 ? x + w - cellW : left + cellW;
            int bottom = row == 1 ? y + h - cellH : top + cellH;
            for (int ty = top; ty < bottom; ty += cellH) {
                for (int tx = left; tx < right; tx += cellW) {
                    drawRegion(g, img, tx, ty, srcX, srcY, Math.min(cellW, right - tx), Math.min(cellH, bottom - ty), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    // draws the part (sx, sy, w, h) of the image at (x, y) with the anchor, through the clip
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        }
        // Anchors are applied by hand because the whole image is drawn TOP|LEFT, shifted by (sx,
        // sy), and the clip shows only the region. The clip is reset afterwards so later drawing
        // is not cut.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        TransitionEffects.resetClip(g);
    }
}
