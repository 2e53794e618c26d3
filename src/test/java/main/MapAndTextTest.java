/*
 * Checks two helpers against the running emulator: the map loader, which returns the number of
 * bytes it read and fills the map's size and tile fields, with tile lookups around the hero's
 * start, and the text wrapper, which splits a string into lines no wider than a given pixel width.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FontHolder;
import unnamed.MapRenderer;
import unnamed.TextDialog;

public class MapAndTextTest {
    @BeforeClass
    public static void startEmulator() throws Exception {
        Harness.start(); // fonts need the emulator's device
    }

    @Test
    public void mapFileIsReadThroughImageLoader() {
        int bytes = MapRenderer.loadMap("/m_date/p101.DAT");
        // The expected count is 8 bytes plus 4 for each map cell; a 2 by 3 map would give 8 + 24 =
        // 32.
        assertEquals(8 + MapRenderer.mapWidth * MapRenderer.mapHeight * 4, bytes);
        assertEquals(16, MapRenderer.tileWidth);
        // the hero starts at (40, 320): empty there, solid floor below, solid outside the map
        assertEquals(0, MapRenderer.getTileType(40 / 16, 320 / 16 - 1));
        assertEquals(3, MapRenderer.getTileType(40 / 16, 320 / 16));
        assertEquals(3, MapRenderer.getTileType(-1, 0));
        // A missing resource makes loadMap return -1 instead of a byte count.
        assertEquals(-1, MapRenderer.loadMap("/m_date/none.DAT"));
    }

    @Test
    public void wrapTextBreaksLongLinesAndKeepsEmptyText() {
        // Twenty copies of this 8-character word make 160 characters, far wider than 100 pixels.
        String word = "Шаолинь ";
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            line.append(word);
        }
        int width = 100;
        String[] lines = TextDialog.wrapText(line.toString(), FontHolder.font, width);
        assertTrue(lines.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Each line is measured with the font's own stringWidth, and the line is passed as the
            // message so a failure shows which one.
            assertTrue(lines[i], FontHolder.font.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        // Joining the lines with no separator must give back the input, so no character is dropped
        // at a break, spaces included.
        assertEquals(line.toString(), joined.toString());
        // Empty text gives one empty line, not an empty array; a newline forces a break and is not
        // kept in either line.
        assertArrayEquals(new String[] {""}, TextDialog.wrapText("", FontHolder.font, width));
        assertArrayEquals(new String[] {"a", "b"}, TextDialog.wrapText("a\nb", FontHolder.font, width));
    }
}
