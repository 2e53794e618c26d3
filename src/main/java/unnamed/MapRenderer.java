/*
 * Draws a two-layer tile map onto a 360x360 view, and answers tile-type and blocking queries for
 * the map logic. loadMap reads the cell grid into mapData. loadImages supplies the tile sheets,
 * and drawMap picks one of two paths from bufferEnabled. The direct path redraws every visible
 * tile each call. The buffered path keeps an offscreen image that wraps around and only renders
 * the columns and rows newly scrolled into view, which needs createBuffer to have run first. All
 * state is static and shared, and loadImages uses the current tileWidth for its tiles-per-row
 * counts, so loadMap must run before it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
    /**
     * Map size in cells, taken from the loadMap header.
     */
    public static int mapWidth, mapHeight;
    /**
     * Tile size in pixels: 16 until loadMap reads the header. The mask in createBuffer only rounds
     * correctly when these are powers of two.
     */
    public static int tileWidth = 16, tileHeight = 16;
    /**
     * Tiles per row in each sheet: index 0 for layerImages[0] and index 1 for layerImages[1]. Used
     * to turn a tile number into a sheet position.
     */
    private static int[] tilesPerRow = new int[2];
    /**
     * Two bytes per cell: a flag byte (bit 0 is the ninth tile bit, bits 1-5 the type, 0x40/0x80
     * mirroring) and then the low tile byte. -1 means empty, and the second layer starts at
     * layerOffset.
     */
    private static byte[] mapData;
    /**
     * srcX/srcY hold the sheet position of the tile being drawn and are rewritten in place by
     * getFlipMode. layerOffset is the byte offset of the second layer block.
     */
    private static int srcX, srcY, layerOffset;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static int bufferWidth, bufferHeight;
    private static boolean bufferEnabled = false;
    /**
     * Range of tile columns and rows, inclusive, currently rendered into the buffer.
     */
    private static int windowLeft, windowRight, windowTop, windowBottom;
    /**
     * When set, both drawing paths paint the whole view black after drawing the map.
     */
    public static boolean blackedOut = false;
    public static boolean released = false;
    /**
     * Forces a full re-render of the buffer on the next buffered drawMap.
     */
    public static boolean needsRedraw = true;
    /**
     * Slots 0 and 1 are tile sheets; slot 2 is a background drawn behind the tiles on the direct
     * path.
     */
    private static Image[] layerImages = new Image[3];

    public static void createBuffer() {
        if (!bufferEnabled) return;
        // The view plus two tiles, rounded down to a tile multiple. With 16-px tiles: 360 + 32 =
        // 392, and 392 & ~15 = 384, which is 24 columns.
        bufferWidth = 360 + tileWidth * 2 & ~(tileWidth - 1);
        bufferHeight = 360 + tileHeight * 2 & ~(tileHeight - 1);
        bufferImage = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();
    }

    /**
     * A null name keeps whatever image that slot already holds. Both tile sheets must be present
     * after this call, because their widths are read below.
     */
    public static void loadImages(String layer0, String layer1, String background, boolean enableBuffer) {
        bufferEnabled = false;
        if (false != false) needsRedraw = true;
        if (layer0 != null) layerImages[0] = ImageLoader.loadImage(layer0);
        if (layer1 != null) layerImages[1] = ImageLoader.loadImage(layer1);
        if (background != null) layerImages[2] = ImageLoader.loadImage(background);
        tilesPerRow[0] = layerImages[0].getWidth() / tileWidth;
        tilesPerRow[1] = layerImages[1].getWidth() / tileWidth;
        released = false;
    }

    /**
     * After this, drawMap returns without drawing until loadImages clears released again.
     */
    public static void unloadImages() {
        released = true;
        layerImages[0] = null;
        layerImages[1] = null;
        layerImages[2] = null;
        System.gc();
    }

    /**
     * Returns the data bytes read plus the 8-byte header, or -1 if anything in the read throws.
     */
    public static int loadMap(String path) {
        try {
            InputStream stream;
            stream = MapRenderer.class.getResourceAsStream(path);
            // 8-byte header: map size and tile size
            mapWidth = ImageLoader.readShort(stream);
            mapHeight = ImageLoader.readShort(stream);
            tileWidth = ImageLoader.readShort(stream);
            tileHeight = ImageLoader.readShort(stream);
            // two bytes per cell, two layers stored one after the other
            int i = mapHeight * mapWidth << 1;
            layerOffset = i;
            mapData = new byte[i << 1];
            i = ImageLoader.readBytes(stream, mapData, 0, mapData.length);
            stream.close();
            return i + 8;
        } catch (Exception e) {
            System.out.println("Map_err");
            return -1;
        }
    }

    /**
     * Draws an 80x60 minimap at the graphics origin, with each tile shown as a block of
     * tileWidth/8 by tileHeight/8 pixels. originX/originY are in minimap pixels. With 16-px tiles,
     * blocks are 2x2 and 41x31 cells are scanned.
     */
    public static void drawMinimap(Graphics g, int originX, int originY, int width, int height) {
        int tilePxW = tileWidth / 8;
        int tilePxH = tileHeight / 8;
        // This first clip only covers the translucent backdrop; each cell then narrows it to the
        // 80x60 box.
        g.setClip(-2, -2, 84, 64);
        TransitionEffects.fillTranslucentRect(g, 0, 0, 80, 60, 0x88000000);
        int startX = originX / tilePxW;
        int endX = startX + 80 / tilePxW;
        int startY = originY / tilePxH;
        int endY = startY + 60 / tilePxH;
        for (int y = startY; y <= endY; ++y) {
            for (int x = startX; x <= endX; ++x) {
                int i = getIndex(x, y);
                if (i == -1) continue;
                int drawX = x * tilePxW - originX;
                int drawY = y * tilePxH - originY;
                g.setClip(0, 0, 80, 60);
                // Reads the first layer only; a cell with either byte set to -1 leaves the
                // backdrop showing.
                if (mapData[i + 1] == -1 || (mapData[i] == -1)) continue;
                // Types 3, 5 and 6 are drawn white and 7, 8 and 4 blue; any other type is not
                // drawn.
                if (getTileType(x, y) == 3 || getTileType(x, y) == 5 || getTileType(x, y) == 6) {
                    g.setColor(16777215);
                    g.fillRect(drawX, drawY, tilePxW, tilePxH);
                } else if (getTileType(x, y) == 7 || getTileType(x, y) == 8 || getTileType(x, y) == 4) {
                    g.setColor(255);
                    g.fillRect(drawX, drawY, tilePxW, tilePxH);
                }
            }
        }
    }

    /**
     * Draws the map with its top-left at map pixel (originX, originY). It returns early while
     * released, and on the direct path also when either tile sheet is missing.
     */
    public static void drawMap(int originX, int originY, Graphics g) {
        if (bufferEnabled) {
            if (released) return;
            int startX, endX, startY, endY;
            startX = originX / tileWidth;
            // One extra tile beyond the view covers a partly visible edge tile. With 16-px tiles,
            // endX = startX + 23, so 24 columns, which exactly fills a 384-px buffer.
            endX = startX + 360 / tileWidth + 1;
            startY = originY / tileHeight;
            endY = startY + 360 / tileHeight + 1;
            // The whole window is rendered on the first buffered draw or after needsRedraw is set;
            // afterwards only edges that change are rendered.
            if (needsRedraw) {
                needsRedraw = false;
                renderRegion(startX, startY, endX, endY);
                windowLeft = startX;
                windowRight = endX;
                windowTop = startY;
                windowBottom = endY;
            }
            int _startX, _endX;
            // Only the columns that entered the window are rendered. Example: the window held
            // 0..23 and startX is now 2, so endX is 25 and columns 24..25 are drawn over the slots
            // that 0..1 used.
            if (windowLeft != startX) {
                if (windowLeft < startX) {
                    _startX = windowRight + 1;
                    _endX = endX;
                } else {
                    _startX = startX;
                    _endX = windowLeft - 1;
                }
                renderRegion(_startX, startY, _endX, endY);
                windowLeft = startX;
                windowRight = endX;
            }
            int _startY, _endY;
            // Rows are updated after columns, across the new column range, so the corner where
            // both moved is also covered.
            if (windowTop != startY) {
                if (windowTop < startY) {
                    _startY = windowBottom + 1;
                    _endY = endY;
                } else {
                    _startY = startY;
                    _endY = windowTop - 1;
                }
                renderRegion(startX, _startY, endX, _endY);
                windowTop = startY;
                windowBottom = endY;
            }
            // the buffer wraps around, so the visible area may be split into up to four parts
            int left, right, top, bottom, w, h;
            // Tiles sit at map pixel modulo buffer size, so view edges map the same way. Example:
            // bufferWidth 384 and originX 100 give left 100 and right 76, so 284 px come from
            // buffer x 100 and 76 px from buffer x 0, placed at screen x 284.
            left = originX % bufferWidth;
            top = originY % bufferHeight;
            right = (originX + 360) % bufferWidth;
            bottom = (originY + 360) % bufferHeight;
            if (right > left) {
                if (bottom > top) {
                    drawBufferPart(g, left, top, 360, 360, 0, 0);
                } else {
                    h = 360 - bottom;
                    drawBufferPart(g, left, top, 360, h, 0, 0);
                    drawBufferPart(g, left, 0, 360, bottom, 0, h);
                }
            } else {
                if (bottom > top) {
                    w = 360 - right;
                    drawBufferPart(g, left, top, w, 360, 0, 0);
                    drawBufferPart(g, 0, top, right, 360, w, 0);
                } else {
                    h = 360 - bottom;
                    w = 360 - right;
                    drawBufferPart(g, left, top, w, h, 0, 0);
                    drawBufferPart(g, left, 0, w, bottom, 0, h);
                    drawBufferPart(g, 0, top, right, h, w, 0);
                    drawBufferPart(g, 0, 0, right, bottom, w, h);
                }
            }
            if (blackedOut) {
                g.setClip(0, 0, 360, 360);
                g.setColor(0);
                g.fillRect(0, 0, 360, 360);
            }
            return;
        }
        int i, index;
        if (released) {
            return;
        }
        if (layerImages[0] == null || layerImages[1] == null) {
            return;
        }
        // Clears to black and draws the background first, so empty or missing cells show those.
        TransitionEffects.fillScreen(g, 0);
        int startX, endX, startY, endY, offset;
        startX = originX / tileWidth;
        // No extra tile is needed here, because the loop bound is inclusive and already covers a
        // partly visible edge tile.
        endX = startX + 360 / tileWidth;
        startY = originY / tileHeight;
        endY = startY + 360 / tileHeight;
        if (layerImages[2] != null) {
            g.drawImage(layerImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        for (int y = startY; y <= endY; ++y) {
            for (int x = startX; x <= endX; ++x) {
                if ((index = getIndex(x, y)) == -1) continue;
                int paintX = x * tileWidth - originX;
                int paintY = y * tileHeight - originY;
                // Each cell is clipped to its own square, so drawing a whole sheet offset by the
                // tile's sheet position shows just that tile.
                g.setClip(paintX, paintY, tileWidth, tileHeight);
                // Pass 0 draws the block at layerOffset using sheet 1; pass 1 then draws the first
                // block using sheet 0 on top of it.
                for (i = 0; i <= 1; ++i) {
                    offset = 0;
                    if (i < 1) {
                        offset = layerOffset;
                    }
                    if (mapData[index + offset + 1] == -1) continue;
                    byte tileFlags;
                    int flip;
                    if ((tileFlags = mapData[index + offset]) != -1) {
                        int perRow = i == 1 ? tilesPerRow[0] : tilesPerRow[1];
                        // low byte from the second cell byte, ninth bit from the first
                        int tile = (mapData[index + offset + 1] & 0xff) + ((tileFlags & 1) << 8);
                        int y2 = tile / perRow * tileHeight;
                        int x2 = tile % perRow * tileWidth;
                        // Neither mirror bit is set, so the sheet is drawn as is.
                        if ((i > 0) ? ((tileFlags & 0xC0) == 0) : ((tileFlags & 0xC0) == 0)) {
                            srcX = x2;
                            srcY = y2;
                            if (i > 0) {
                                g.drawImage(layerImages[0], paintX - x2, paintY - y2, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(layerImages[1], paintX - x2, paintY - y2, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            if (i > 0) {
                                srcX = x2;
                                srcY = y2;
                                // getFlipMode mirrors srcX/srcY to match the flipped sheet, which
                                // is why they are set just before it.
                                flip = getFlipMode(tileFlags, layerImages[0].getWidth(), layerImages[0].getHeight());
                                TransitionEffects.drawRotatedImage(g, layerImages[0], paintX - srcX, paintY - srcY, flip);
                            } else {
                                srcX = x2;
                                srcY = y2;
                                flip = getFlipMode(tileFlags, layerImages[1].getWidth(), layerImages[1].getHeight());
                                TransitionEffects.drawRotatedImage(g, layerImages[1], paintX - srcX, paintY - srcY, flip);
                            }
                        }
                    }
                }
            }
        }
        if (blackedOut) {
            g.setClip(0, 0, 360, 360);
            g.setColor(0);
            g.fillRect(0, 0, 360, 360);
        }
    }

    /**
     * Copies a w by h area at buffer position (srcX, srcY) to screen position (destX, destY) by
     * clipping the destination and offsetting the whole buffer. These parameters shadow the static
     * srcX/srcY.
     */
    private static void drawBufferPart(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY) {
        g.setClip(destX, destY, w, h);
        g.clipRect(destX, destY, w, h);
        g.drawImage(bufferImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Renders tiles in the inclusive cell range into the buffer at their wrapped positions, with
     * the same layer order and mirroring as drawMap's direct path.
     */
    private static void renderRegion(int startX, int startY, int endX, int endY) {
        byte tileFlags;
        int flip;
        int bufX, bufY;
        // Positions step one tile at a time and the buffer size is a tile multiple, so a single
        // subtraction below is enough to wrap.
        bufY = (startY * tileHeight) % bufferHeight;
        for (int y = startY; y <= endY; ++y) {
            bufX = (startX * tileWidth) % bufferWidth;
            for (int x = startX; x <= endX; ++x) {
                int i = getIndex(x, y);
                drawTile:
                {
                    bufferGraphics.setClip(bufX, bufY, tileWidth, tileHeight);
                    if (i == -1) {
                        break drawTile;
                    }
                    for (byte layer = 0; layer <= 1; ++layer) {
                        int offset = 0;
                        if (layer < 1) {
                            offset = layerOffset;
                        }
                        if ((tileFlags = mapData[i + offset]) != -1) {
                            int perRow = (layer == 1) ? tilesPerRow[0] : tilesPerRow[1];
                            int tile = (mapData[i + offset + 1] & 0xff) + ((tileFlags & 1) << 8);
                            int y2 = tile / perRow * tileHeight;
                            int x2 = tile % perRow * tileWidth;
                            if ((layer > 0) ? ((tileFlags & 0xC0) == 0) : ((tileFlags & 0xC0) == 0)) {
                                srcX = x2;
                                srcY = y2;
                                if (layer > 0) {
                                    bufferGraphics.drawImage(layerImages[0], bufX - srcX, bufY - srcY, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    bufferGraphics.drawImage(layerImages[1], bufX - srcX, bufY - srcY, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                if (layer > 0) {
                                    srcX = x2;
                                    srcY = y2;
                                    flip = getFlipMode(tileFlags, layerImages[0].getWidth(), layerImages[0].getHeight());
                                    TransitionEffects.drawRotatedImage(bufferGraphics, layerImages[0], bufX - srcX, bufY - srcY, flip);
                                    continue;
                                }
                                srcX = x2;
                                srcY = y2;
                                flip = getFlipMode(tileFlags, layerImages[1].getWidth(), layerImages[1].getHeight());
                                TransitionEffects.drawRotatedImage(bufferGraphics, layerImages[1], bufX - srcX, bufY - srcY, flip);
                            }
                        }
                    }
                }
                bufX += tileWidth;
                if (bufX >= bufferWidth) bufX -= bufferWidth;
            }
            bufY += tileHeight;
            if (bufY >= bufferHeight) bufY -= bufferHeight;
        }
    }

    // bit 0x40 mirrors horizontally, 0x80 vertically; the source offset is mirrored to match
    private static int getFlipMode(int flags, int imgW, int imgH) {
        // Mode 0 is no mirroring, 1 horizontal, 2 vertical and 3 both. Example: sheet width 256,
        // srcX 32 and 16-px tiles mirror to 256 - 32 - 16 = 208.
        int mode = 0;
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                mode = 3;
                srcX = imgW - srcX - tileWidth;
                srcY = imgH - srcY - tileHeight;
            } else {
                mode = 1;
                srcX = imgW - srcX - tileWidth;
            }
        } else if ((flags & 0x80) != 0) {
            mode = 2;
            srcY = imgH - srcY - tileHeight;
        }
        return mode;
    }

    /**
     * Byte offset of a cell's flag byte in the first layer, or -1 outside the map; callers add
     * layerOffset for the second layer. Example: (3, 2) on a 10-wide map gives 23 << 1 = 46.
     */
    private static int getIndex(int x, int y) {
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            return -1;
        }
        return y * mapWidth + x << 1;
    }

    /**
     * Takes bits 1-5 of the first-layer flag byte; a raw 2 becomes 1 and a raw 1 becomes 3. Cells
     * outside the map report 3. Example: flags 0x0A give type 5.
     */
    public static byte getTileType(int x, int y) {
        byte type;
        if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight) {
            type = 3;
        } else {
            type = (byte) ((mapData[y * mapWidth + x << 1] & 0x3e) >> 1);
            if (type == 2) {
                type = 1;
            } else if (type == 1) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Outside the map counts as not blocked. Inside, bit 0x40 of the first-layer flag byte marks a
     * blocked cell, and drawing also treats that bit as horizontal mirroring.
     */
    public static boolean isBlocked(int x, int y) {
        if (getIndex(x, y) < 0) {
            return false;
        }
        if ((mapData[getIndex(x, y)] & 0x40) != 0) {
            return true;
        }
        return false;
    }
}
