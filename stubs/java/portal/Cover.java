/*
 * Part of the stand-in for the movie portal server (see PortalServer): draws a movie's cover
 * image from its data (colour, year, id) and encodes it as a PNG, and its animated badge as a GIF,
 * with small encoders of its own (no AWT, so it works on a machine without a display).
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Cover {

    private Cover() {
    }

    /**
     * A w x h cover: a vertical gradient of the movie's colour, a light frame, a band whose
     * position follows the year, and one light square per digit of the year along the bottom.
     */
    static byte[] png(PortalData.Movie m, int w, int h) throws IOException {
        int[] rgb = new int[w * h];
        int r0 = (m.rgb >> 16) & 0xFF, g0 = (m.rgb >> 8) & 0xFF, b0 = m.rgb & 0xFF;
        int bandTop = h / 4 + (m.year % 10) * (h / 20);
        for (int y = 0; y < h; y++) {
            // from the colour at the top to 40 % of it at the bottom
            int f = 100 - (60 * y) / Math.max(1, h - 1);
            int row = ((r0 * f / 100) << 16) | ((g0 * f / 100) << 8) | (b0 * f / 100);
            for (int x = 0; x < w; x++) {
                int c = row;
                if (x < 2 || y < 2 || x >= w - 2 || y >= h - 2) {
                    c = 0xF0F0F0;
                } else if (y >= bandTop && y < bandTop + h / 10) {
                    c = lighten(row, 50);
                }
                rgb[y * w + x] = c;
            }
        }
        String digits = String.valueOf(m.year);
        int cell = Math.max(3, w / (2 * digits.length() + 1));
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            int x0 = cell + 2 * i * cell;
            int y0 = h - 2 * cell - 2;
            int size = cell * (d + 3) / 12 + 1;
            for (int y = y0; y < y0 + size && y < h - 2; y++) {
                for (int x = x0; x < x0 + size && x < w - 2; x++) {
                    rgb[y * w + x] = 0xFFFFFF;
                }
            }
        }
        return encode(rgb, w, h);
    }

    private static int lighten(int c, int pct) {
        int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        r += (255 - r) * pct / 100;
        g += (255 - g) * pct / 100;
        b += (255 - b) * pct / 100;
        return (r << 16) | (g << 8) | b;
    }

    /** A truecolour 8-bit PNG (colour type 2) of the RGB pixels. */
    static byte[] encode(int[] rgb, int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int c = rgb[y * w + x];
                raw.write((c >> 16) & 0xFF);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.writeByte(8);  // bit depth
        hd.writeByte(2);  // colour type: RGB
        hd.writeByte(0);  // compression
        hd.writeByte(0);  // filter
        hd.writeByte(0);  // interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        out.flush();
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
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
