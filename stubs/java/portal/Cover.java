/*
 * Part of the stand-in for the movie portal server (see PortalServer): draws a movie's animated
 * badge from its data (colour, year) as an animated GIF, with a small encoder of its own.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Cover {

    private Cover() {
    }

    private static int lighten(int c, int pct) {
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        r += (255 - r) * pct / 100;
        g += (255 - g) * pct / 100;
        b += (255 - b) * pct / 100;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * A size x size animated GIF (looping): a light square running round the border of a field
     * in the movie's colour, one frame per digit of the year, each shown for 100 ms per digit + 1.
     */
    static byte[] gif(PortalData.Movie m, int size) throws IOException {
        String digits = String.valueOf(m.year);
        int n = digits.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        out.write(new byte[] {(byte) size, 0, (byte) size, 0, (byte) 0xF7, 0, 0}); // 256-colour table
        int[] palette = {m.rgb, lighten(m.rgb, 70), 0xFFFFFF, 0};
        for (int i = 0; i < 256; i++) {
            int c = palette[i % palette.length];
            out.write(c >> 16 & 0xFF);
            out.write(c >> 8 & 0xFF);
            out.write(c & 0xFF);
        }
        out.write(new byte[] {0x21, (byte) 0xFF, 11});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[] {3, 1, 0, 0, 0}); // loop forever
        int cell = size / 4;
        for (int f = 0; f < n; f++) {
            int delay = 10 * (digits.charAt(f) - '0' + 1);
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 0, (byte) delay, (byte) (delay >> 8), 0, 0});
            out.write(new byte[] {0x2C, 0, 0, 0, 0, (byte) size, 0, (byte) size, 0, 0});
            int sx = f % 2 == 0 ? f / 2 * 3 * cell : (3 - f / 2 * 3) * cell;
            int sy = f < 2 ? 0 : 3 * cell;
            int[] px = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean square = x >= sx && x < sx + cell && y >= sy && y < sy + cell;
                    px[y * size + x] = square ? 1 : (x == size / 2 || y == size / 2) ? 2 : 0;
                }
            }
            lzw(px, out);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    /** 8-bit LZW image data, one code per pixel, with a clear code before the table grows. */
    private static void lzw(int[] px, ByteArrayOutputStream out) {
        out.write(8);
        int[] codes = new int[px.length + px.length / 250 + 2];
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if (i % 250 == 0) {
                codes[n++] = 256; // clear
            }
            codes[n++] = px[i];
        }
        codes[n++] = 257; // end of information
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (int i = 0; i < n; i++) {
            acc |= codes[i] << bits;
            for (bits += 9; bits >= 8; bits -= 8) {
                data.write(acc & 0xFF);
                acc >>>= 8;
            }
        }
        if (bits > 0) {
            data.write(acc & 0xFF);
        }
        byte[] d = data.toByteArray();
        for (int i = 0; i < d.length; i += 255) {
            int len = Math.min(255, d.length - i);
            out.write(len);
            out.write(d, i, len);
        }
        out.write(0);
    }
}
