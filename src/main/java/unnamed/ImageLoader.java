package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    // null when the image cannot be loaded
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    // short n, then n shorts; null when missing
    public static short[] loadShortArray(String path) {
        try {
            DataInputStream in = new DataInputStream(ImageLoader.class.getResourceAsStream(path));
            short[] data = new short[in.readShort()];
            for (int i = 0; i < data.length; ++i) {
                data[i] = in.readShort();
            }
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // short rows, then per row: short len and len shorts; null when missing
    public static short[][] loadShortTable(String path) {
        try {
            DataInputStream in = new DataInputStream(ImageLoader.class.getResourceAsStream(path));
            short[][] data = new short[in.readShort()][];
            for (int i = 0; i < data.length; ++i) {
                data[i] = new short[in.readShort()];
                for (int j = 0; j < data[i].length; ++j) {
                    data[i][j] = in.readShort();
                }
            }
            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // big-endian signed 16-bit value
    public static int readShort(InputStream in) throws IOException {
        return (short) (in.read() << 8 | in.read());
    }

    // reads until len bytes or the end of the stream; returns the count
    public static int readBytes(InputStream in, byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, off + n, len - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }
}
