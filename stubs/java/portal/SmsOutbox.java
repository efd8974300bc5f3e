/*
 * Part of the stand-in for the movie portal server (see PortalServer): the portal's SMS gateway.
 * It reads the texts the phone has sent from the outbox folder that the SMS device stand-in
 * (org.microemu.cldc.sms.Connection) writes: one file per message, header lines
 * "Name: value" (To, From, Port, Date, Type), a blank line, then the text.
 */
package portal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SmsOutbox {

    static final class Sms {
        final String file, to, from, text;

        Sms(String file, String to, String from, String text) {
            this.file = file;
            this.to = to;
            this.from = from;
            this.text = text;
        }
    }

    private final File dir;

    SmsOutbox(File dir) {
        this.dir = dir;
    }

    File dir() {
        return dir;
    }

    /** The messages in the folder, oldest file name first; unreadable files are skipped. */
    List<Sms> messages() {
        List<Sms> list = new ArrayList<Sms>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile() || f.getName().startsWith(".")) {
                continue;
            }
            try {
                list.add(parse(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                // being written or gone: the next poll sees it
            }
        }
        return list;
    }

    static Sms parse(String name, String content) {
        String to = null, from = null;
        String text = content;
        String[] lines = content.split("\r?\n", -1);
        int i = 0;
        for (; i < lines.length; i++) {
            String line = lines[i];
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                // no header block: the whole file is the text
                i = -1;
                break;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if ("to".equals(key)) {
                to = number(value);
            } else if ("from".equals(key)) {
                from = number(value);
            }
        }
        if (i >= 0 && i < lines.length) {
            StringBuilder b = new StringBuilder();
            for (int j = i + 1; j < lines.length; j++) {
                if (j > i + 1) {
                    b.append('\n');
                }
                b.append(lines[j]);
            }
            text = b.toString();
        }
        return new Sms(name, to, from, text.trim());
    }

    /** "sms://+15550100:5000" gives "+15550100". */
    static String number(String address) {
        String s = address.trim();
        if (s.startsWith("sms://")) {
            s = s.substring(6);
        }
        int colon = s.indexOf(':');
        if (colon >= 0) {
            s = s.substring(0, colon);
        }
        return s.length() == 0 ? null : s;
    }
}
