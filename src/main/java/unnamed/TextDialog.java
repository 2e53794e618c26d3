/*
 * Draws dialog text in several forms. updateScroll runs a scrolling text roll with black bars.
 * drawPaged is a paged typewriter box, stepped with finishPage, nextPage and advance. drawMenu is
 * a paged list, and wrapText and splitFixed break strings into lines. The paged box keeps its
 * wrapped pages and reveal position in static fields: the first drawPaged builds them, the page
 * controls read them, and reset drops them so the next drawPaged wraps new text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextDialog {
    /**
     * Frame counter: it climbs to 30 before scrolling starts and counts back to 0 when closing. It
     * also sets the height of the black bars.
     */
    private static int scrollDelay = 0;
    private static int scrollOffset = 0;
    /**
     * 0 while scrolling, 1 while closing.
     */
    private static int state = 0;
    /**
     * Lines for updateScroll, set by the caller; cleared when the roll ends.
     */
    public static String[] lines;
    private static int charIndex;
    private static byte lineIndex;
    private static byte pageIndex;
    /**
     * If set when pages are built, the first page is shown complete at once.
     */
    private static boolean pendingFinish;
    private static boolean initialized = false;
    private static String[][] pages;
    private static int menuPage = 0;
    private static int menuPageCount;

    /**
     * Call once per frame. Returns true on the frame the roll ends, after state, offset and lines
     * have been reset.
     */
    public static boolean updateScroll(Graphics g) {
        // Lines that fit the 300-px window plus two partly visible ones. Example: fontHeight 18
        // gives 300 / 20 + 2 = 17.
        int perPage = 300 / (FontHolder.fontHeight + 2) + 2;
        if (state == 0) {
            if (scrollDelay >= 30) {
                int start = 0;
                g.setClip(0, 15, 360, 300);
                g.setFont(FontHolder.font);
                g.setColor(0xffffff);
                // Skips lines already scrolled above y 30. Example: offset 340 with a 20-px line
                // step gives start 2, whose top is at 330 - 340 + 40 = 30.
                if (30 - (330 - scrollOffset) > 0) {
                    start = (30 - (330 - scrollOffset)) / (FontHolder.fontHeight + 2);
                }
                int end = start + perPage > lines.length ? lines.length : start + perPage;
                while (start < end) {
                    drawShadowText(g, lines[start], -1, 330 - scrollOffset + start * (FontHolder.fontHeight + 2), 16444975, 6881869, Graphics.TOP | Graphics.LEFT);
                    ++start;
                }
                scrollOffset += 4;
                // Closing starts once the last line has scrolled past: offset beyond (count + 1)
                // line steps plus 300 px.
                if (scrollOffset > (lines.length + 1) * (FontHolder.fontHeight + 2) + 360 - 60) {
                    state = 1;
                }
            } else {
                ++scrollDelay;
            }
        } else if (scrollDelay > 0) {
            --scrollDelay;
        } else {
            state = 0;
            scrollOffset = 0;
            lines = null;
            return true;
        }
        TransitionEffects.setClipRect(g, 0, 0, 360, 360);
        g.setColor(0);
        g.fillRect(0, 0, 360, scrollDelay);
        g.fillRect(0, 360 - scrollDelay, 360, scrollDelay);
        drawFooter(g, null, "\u041f\u0435\u0440\u0435\u0439\u0442\u0438");
        return false;
    }

    /**
     * Jumps straight to the closing phase, as when the player skips.
     */
    public static void finishScroll() {
        state = 1;
    }

    /**
     * Call each frame. The first call after reset wraps text to width w and splits it into pages
     * of h / fontHeight lines. Later calls ignore text, w and h and only draw and advance the
     * reveal.
     */
    public static void drawPaged(Graphics g, String text, int color, int x, int y, int w, int h) {
        if (pages == null) {
            String[] tokens = wrapText(text, FontHolder.font, w);
            int perPage = h / FontHolder.fontHeight;
            int pageCount = 0;
            int lineNo = 0;
            // The first pass only counts pages so the array can be sized, and the second pass
            // fills it. A page closes after perPage lines, at the final token, or at a marker
            // token when the page is not empty. Example: 6 lines with perPage 4 make pages of 4
            // and 2.
            for (int i = 0; i < tokens.length; ++i) {
                if (tokens[i].equals("\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0430\u044f")) {
                    if (lineNo != 0) {
                        ++pageCount;
                        lineNo = 0;
                    }
                } else {
                    ++lineNo;
                    if (lineNo % perPage == 0 || i == tokens.length - 1) {
                        ++pageCount;
                        lineNo = 0;
                    }
                }
            }
            // At least one page is always allocated.
            if (pageCount == 0) {
                pageCount = 1;
            }
            Vector buf = new Vector();
            String[][] result = new String[pageCount][];
            int resultIndex = 0;
            lineNo = 0;
            for (int i = 0; i < tokens.length; ++i) {
                if (tokens[i].equals("\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0430\u044f")) {
                    if (lineNo != 0) {
                        result[resultIndex] = new String[buf.size()];
                        buf.copyInto(result[resultIndex++]);
                        buf.removeAllElements();
                        lineNo = 0;
                    }
                } else {
                    ++lineNo;
                    buf.addElement(tokens[i]);
                    if (lineNo % perPage == 0 || i == tokens.length - 1) {
                        result[resultIndex] = new String[buf.size()];
                        buf.copyInto(result[resultIndex++]);
                        buf.removeAllElements();
                        lineNo = 0;
                    }
                }
            }
            System.gc();
            pages = result;
            pageIndex = 0;
            lineIndex = 0;
            charIndex = 0;
            if (pendingFinish) {
                finishPage();
            }
            pendingFinish = false;
        }
        // typewriter effect: finished lines in full, the current one up to charIndex
        g.setFont(FontHolder.font);
        g.setColor(color);
        int i = 0;
        while (i < pages[pageIndex].length) {
            if (i < lineIndex) {
                g.drawString(pages[pageIndex][i], x, y + FontHolder.fontHeight * i, Graphics.TOP | Graphics.LEFT);
            }
            ++i;
        }
        // Each call reveals one more character. After showing a line in full, one more call moves
        // to the next line, so a 3-character line takes 4 calls.
        if (lineIndex < pages[pageIndex].length) {
            if (charIndex > 0) {
                g.drawSubstring(pages[pageIndex][lineIndex], 0, charIndex, x, y + FontHolder.fontHeight * lineIndex, Graphics.TOP | Graphics.LEFT);
            }
            if (charIndex >= pages[pageIndex][lineIndex].length()) {
                charIndex = 0;
                ++lineIndex;
            } else {
                ++charIndex;
            }
        }
    }

    public static void finishPage() {
        // Shows the rest of the current page at once.
        lineIndex = (byte) pages[pageIndex].length;
    }

    public static boolean isPageDone() {
        if (lineIndex >= pages[pageIndex].length) {
            return true;
        }
        return false;
    }

    public static boolean isAtEnd() {
        return pageIndex >= pages.length - 1;
    }

    public static boolean isBusy() {
        return !isPageDone();
    }

    /**
     * Returns false on the last page and leaves the position unchanged.
     */
    public static boolean nextPage() {
        if (pageIndex < pages.length - 1) {
            ++pageIndex;
            charIndex = 0;
            lineIndex = 0;
            return true;
        }
        return false;
    }

    public static void reset(boolean unused) {
        pages = null;
        pendingFinish = false;
    }

    /**
     * Confirm action: the first call completes the page, the next moves to the following page. On
     * the last page it clears the pages and returns true.
     */
    public static boolean advance() {
        if (isPageDone()) {
            if (!nextPage()) {
                reset(false);
                return true;
            }
        } else {
            finishPage();
        }
        return false;
    }

    /**
     * Wraps str into lines no wider than w. Lines break at newlines and before a character that
     * would overflow. CR and backspace are dropped, and tab becomes two wide spaces. A form feed
     * ends the current line and adds the page-break marker token. '&' and '^' stay in the text but
     * add no width. Returns null for null.
     */
    public static final String[] wrapText(String str, Font font, int w) {
        if (str == null) {
            return null;
        }
        // Raises w to at least one reference character's width. With a smaller limit, a character
        // of that width would split before itself with pos 0 and the loop would never advance.
        if (w < font.charWidth('\u54c8')) {
            w = font.charWidth('\u54c8');
        }
        int pos = 0;
        int lineW = 0;
        Vector buf = new Vector();
        while (true) {
            // The remaining text, even if empty, is always the final element.
            if (str.length() <= pos) {
                buf.addElement(str);
                break;
            }
            switch (str.charAt(pos)) {
                // Newline: the text before it becomes a line and the newline itself is dropped.
                case 10: {
                    String sub = str.substring(0, pos);
                    buf.addElement(sub);
                    str = str.substring(pos + 1);
                    pos = 0;
                    lineW = 0;
                    continue;
                }
                case 13: {
                    StringBuffer sb = new StringBuffer(str);
                    sb.deleteCharAt(pos);
                    str = sb.toString();
                    continue;
                }
                case 9: {
                    StringBuffer sb = new StringBuffer(str);
                    sb.deleteCharAt(pos);
                    sb.insert(pos, "\u3000\u3000".substring(0));
                    str = sb.toString();
                    continue;
                }
                case 8: {
                    StringBuffer sb = new StringBuffer(str);
                    sb.deleteCharAt(pos);
                    str = sb.toString();
                    continue;
                }
                case 12: {
                    // form feed forces a page break
                    if (pos > 0) {
                        buf.addElement(str.substring(0, pos));
                        str = str.substring(pos);
                        pos = 0;
                        lineW = 0;
                    }
                    StringBuffer sb = new StringBuffer(str);
                    sb.deleteCharAt(pos);
                    str = sb.toString();
                    buf.addElement("\u0421\u043b\u0435\u0434\u0443\u044e\u0449\u0430\u044f");
                    continue;
                }
                default: {
                    // The overflowing character starts the next line.
                    if (lineW + font.charWidth(str.charAt(pos)) > w) {
                        String sub = str.substring(0, pos);
                        buf.addElement(sub);
                        str = str.substring(pos);
                        pos = 0;
                        lineW = 0;
                        continue;
                    }
                    if (str.charAt(pos) != '&' && str.charAt(pos) != '^') {
                        lineW += font.charWidth(str.charAt(pos));
                    }
                    ++pos;
                    continue;
                }
            }
        }
        String[] arr = new String[buf.size()];
        buf.copyInto(arr);
        return arr;
    }

    /**
     * An x of -1 centres the text on the 360-px width; for example, a 100-px string lands at x
     * 130. A negative shadowColor skips the four one-pixel shadow copies.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchors) {
        if (x == -1) {
            x = (360 - FontHolder.font.stringWidth(text)) / 2;
        }
        g.setFont(FontHolder.font);
        g.setClip(0, 0, 360, 360);
        if (shadowColor >= 0) {
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y, anchors);
            g.drawString(text, x - 1, y, anchors);
            g.drawString(text, x, y + 1, anchors);
            g.drawString(text, x, y - 1, anchors);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchors);
    }

    /**
     * Always draws the one-pixel outline and always anchors top-left; the last parameter is not
     * read.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int unused) {
        g.setFont(FontHolder.font);
        g.setClip(0, 0, 360, 360);
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Left text sits 3 px from the left edge and right text 2 px from the right edge, both with
     * their top at 360 - fontHeight.
     */
    public static void drawFooter(Graphics g, String left, String right) {
        if (left != null) {
            drawShadowText(g, left, 3, 360 - FontHolder.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            drawShadowText(g, right, 360 - FontHolder.font.stringWidth(right) - 2, 360 - FontHolder.fontHeight, 15597476, 6362880, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawMenu(Graphics g, String[] items, int selected, int x, int y, Image cursorUp, Image cursorDown) {
        int selectedIndex = 0;
        // Rows per menu page. Example: fontHeight 18 gives 241 / 20 - 1 = 11, so 25 items make 3
        // pages, and the last page shows 25 - 22 = 3 items.
        int maxVisible = 241 / (FontHolder.fontHeight + 2) - 1;
        if (items.length % maxVisible == 0) {
            menuPageCount = items.length / maxVisible;
        } else {
            menuPageCount = items.length / maxVisible + 1;
        }
        int visibleOnPage;
        if ((menuPage + 1) * maxVisible >= items.length) {
            visibleOnPage = items.length - maxVisible * menuPage;
        } else {
            visibleOnPage = maxVisible;
        }
        TransitionEffects.fillScreen(g, 0);
        g.setFont(FontHolder.font);
        int i = 0;
        while (i < visibleOnPage) {
            g.setColor(16769321);
            g.drawString(items[i + menuPage * maxVisible], 180, 39 + i * (FontHolder.fontHeight + 2), Graphics.TOP | Graphics.HCENTER);
            ++i;
        }
        // Footer shows the page number and total on the left.
        drawFooter(g, menuPage + 1 + "/" + menuPageCount, "\u041d\u0430\u0437\u0430\u0434");
    }

    public static void prevMenuPage() {
        if (menuPage > 0) {
            --menuPage;
        }
    }

    /**
     * Uses the page count from the latest drawMenu.
     */
    public static void nextMenuPage() {
        if (menuPage < menuPageCount - 1) {
            ++menuPage;
        }
    }

    public static void resetMenuPage() {
        menuPage = 0;
    }

    /**
     * Cuts text into chunks of maxLen characters, with a shorter last chunk. Example: "abcdefg"
     * with 3 gives "abc", "def", "g"; "abcdef" gives only "abc" and "def".
     */
    public static final String[] splitFixed(String text, int maxLen) {
        Vector parts = new Vector();
        int start = 0;
        int end = 0;
        int len = text.length();
        while (end <= len) {
            if (end - start >= maxLen) {
                parts.addElement(text.substring(start, end));
                start = end;
            } else {
                end += maxLen;
            }
            if (end > len && start < len) {
                parts.addElement(text.substring(start, len));
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
