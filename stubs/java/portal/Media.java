/*
 * Part of the stand-in for the movie portal server (see PortalServer): a movie's media, made from
 * its data. The theme is a WAV (8 kHz, 16-bit mono PCM) playing one note per digit of the year;
 * the trailer is a blank 3GP placeholder (a file type box and a movie header of the trailer's
 * length, no tracks), as the phone only needs its content type and bytes.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Media {

    private static final int RATE = 8000;

    private Media() {
    }

    /** One quarter second per digit of the year, at 262 Hz + 40 Hz per digit value. */
    static byte[] wav(PortalData.Movie m) throws IOException {
        String digits = String.valueOf(m.year);
        int per = RATE / 4, n = per * digits.length();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + 2 * n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));   // PCM
        out.writeShort(Short.reverseBytes((short) 1));   // mono
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(2 * RATE));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(2 * n));
        for (int i = 0; i < n; i++) {
            double hz = 262 + 40 * (digits.charAt(i / per) - '0');
            short v = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
            out.writeShort(Short.reverseBytes(v));
        }
        return b.toByteArray();
    }

    /** A 3GP of no tracks whose movie header gives a trailer of 60 s + the year's last digit. */
    static byte[] trailer(PortalData.Movie m) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeInt(20);
        out.writeBytes("ftyp3gp4");
        out.writeInt(0);
        out.writeBytes("3gp4");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);                              // version, flags
        out.writeInt(0);                              // created
        out.writeInt(0);                              // modified
        out.writeInt(1000);                           // time scale
        out.writeInt(1000 * (60 + m.year % 10));      // duration
        out.writeInt(0x00010000);                     // rate 1.0
        out.writeShort(0x0100);                       // volume 1.0
        out.write(new byte[10]);
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int i = 0; i < matrix.length; i++) {
            out.writeInt(matrix[i]);
        }
        out.write(new byte[24]);
        out.writeInt(1);                              // next track id
        return b.toByteArray();
    }
}
