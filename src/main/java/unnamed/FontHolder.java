/*
 * Exposes one medium plain system font and its metrics as shared constants.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface FontHolder {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    int fontHeight = font.getHeight();
    // width of one wide glyph
    int charWidth = font.stringWidth("\u0412");
}
