/*
 * Stand-in for the phone's SMS device (JSR-120 wireless messaging). The microemu-jsr-120 jar
 * serves a class of this name whose open() returns null, so Connector.open("sms://...") gives
 * nothing; this one replaces it (it must come before that jar on the class path) with the same
 * public members. Connector.open("sms://+NUMBER[:port]") gives a client connection whose send()
 * writes the message as a file into the outbox folder (system property sms.outbox, default
 * <user.home>/sms/outbox), where the portal stand-in reads it. Connector.open("sms://:PORT")
 * gives a server connection whose receive() and listener read message files from the inbox
 * folder (sms.inbox, default <user.home>/sms/inbox); a file read by receive() is deleted.
 *
 * File format (both folders), UTF-8:
 *   To: +15550100         the number the message is for
 *   From: +15550001       the sender; written from -Dsms.from when that is set
 *   Port: 5000            optional; an inbox file with a port reaches only that port
 *   Date: 1700000000000   milliseconds
 *   Type: text
 *   (blank line)
 *   the text
 * An inbox file without header lines is taken whole as the text.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private static final long POLL_MS = 300;
    private static int sequence;

    /** The number of a client connection; null for a server connection ("sms://:5000"). */
    private String number;
    private String port;
    private volatile boolean closed;
    private volatile MessageListener listener;
    private Thread watcher;
    /** Inbox files the listener has been told about. */
    private final Set<String> announced = new HashSet<String>();

    public Connection() {
    }

    /** "sms://+15550100", "sms://+15550100:5000" (client) or "sms://:5000" (server). */
    public javax.microedition.io.Connection open(String name) throws IOException {
        if (name == null || !name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms address: " + name);
        }
        String rest = name.substring("sms://".length());
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            rest = rest.substring(0, semi);
        }
        int colon = rest.indexOf(':');
        String host = colon >= 0 ? rest.substring(0, colon) : rest;
        port = colon >= 0 ? rest.substring(colon + 1) : null;
        if (port != null && port.length() == 0) {
            throw new IllegalArgumentException("no port in " + name);
        }
        if (host.length() == 0 && port == null) {
            throw new IllegalArgumentException("no number and no port in " + name);
        }
        number = host.length() > 0 ? host : null;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, number == null ? null : "sms://" + number + (port != null ? ":" + port : ""));
    }

    public Message newMessage(String type, String address) {
        if (TEXT_MESSAGE.equals(type)) {
            return new SmsTextMessage(address);
        }
        if (BINARY_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("this SMS stand-in sends text messages only");
        }
        throw new IllegalArgumentException("unknown message type: " + type);
    }

    /** GSM 7-bit: 160 characters, or 153 per part; other text: 70, or 67 per part. 0 above 3 parts. */
    public int numberOfSegments(Message msg) {
        if (!(msg instanceof TextMessage)) {
            return 0;
        }
        String text = ((TextMessage) msg).getPayloadText();
        int len = text == null ? 0 : text.length();
        boolean plain = true;
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) > 127) {
                plain = false;
                break;
            }
        }
        int single = plain ? 160 : 70;
        int part = plain ? 153 : 67;
        int n = len <= single ? 1 : (len + part - 1) / part;
        return n > 3 ? 0 : n;
    }

    public Message receive() throws IOException, InterruptedIOException {
        ensureOpen();
        if (number != null) {
            throw new IOException("receive needs a server connection (sms://:port)");
        }
        while (true) {
            File f = nextInboxFile();
            if (f != null) {
                Message m = read(f);
                if (f.delete() || !f.exists()) {
                    synchronized (announced) {
                        announced.remove(f.getName());
                    }
                    return m;
                }
            }
            if (closed) {
                throw new InterruptedIOException("connection closed");
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                throw new InterruptedIOException("interrupted");
            }
        }
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        ensureOpen();
        if (msg == null) {
            throw new NullPointerException("no message");
        }
        if (!(msg instanceof TextMessage)) {
            throw new IllegalArgumentException("this SMS stand-in sends text messages only");
        }
        String address = msg.getAddress();
        if (address == null) {
            throw new IllegalArgumentException("the message has no address");
        }
        if (numberOfSegments(msg) == 0) {
            throw new IllegalArgumentException("the message is too long");
        }
        String to = address.startsWith("sms://") ? address.substring(6) : address;
        String toPort = null;
        int colon = to.indexOf(':');
        if (colon >= 0) {
            toPort = to.substring(colon + 1);
            to = to.substring(0, colon);
        }
        String text = ((TextMessage) msg).getPayloadText();
        StringBuilder sb = new StringBuilder();
        sb.append("To: ").append(to).append('\n');
        String from = System.getProperty("sms.from");
        if (from != null && from.length() > 0) {
            sb.append("From: ").append(from).append('\n');
        }
        if (toPort != null && toPort.length() > 0) {
            sb.append("Port: ").append(toPort).append('\n');
        }
        long now = System.currentTimeMillis();
        sb.append("Date: ").append(now).append('\n');
        sb.append("Type: text\n\n");
        sb.append(text == null ? "" : text).append('\n');

        File dir = folder("sms.outbox", "outbox");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create the SMS outbox " + dir);
        }
        String name;
        synchronized (Connection.class) {
            name = "sms-" + now + "-" + (++sequence) + ".txt";
        }
        // written under a hidden name, then renamed, so a reader never sees half a message
        File tmp = new File(dir, "." + name + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        File dest = new File(dir, name);
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            throw new IOException("cannot write " + dest);
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        ensureOpen();
        if (number != null && l != null) {
            throw new IOException("a listener needs a server connection (sms://:port)");
        }
        synchronized (this) {
            listener = l;
            if (l != null && watcher == null) {
                watcher = new Thread("sms-inbox-" + port) {
                    public void run() {
                        watch();
                    }
                };
                watcher.setDaemon(true);
                watcher.start();
            } else if (l == null && watcher != null) {
                watcher.interrupt();
                watcher = null;
            }
        }
    }

    public void close() throws IOException {
        closed = true;
        synchronized (this) {
            listener = null;
            if (watcher != null) {
                watcher.interrupt();
                watcher = null;
            }
        }
    }

    // ---- inbox --------------------------------------------------------------------------------

    private void watch() {
        while (!closed && listener != null) {
            File[] files = inboxFiles();
            for (int i = 0; i < files.length; i++) {
                boolean fresh;
                synchronized (announced) {
                    fresh = announced.add(files[i].getName());
                }
                MessageListener l = listener;
                if (fresh && l != null) {
                    try {
                        l.notifyIncomingMessage(this);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private File nextInboxFile() {
        File[] files = inboxFiles();
        return files.length > 0 ? files[0] : null;
    }

    /** The inbox files for this port, oldest name first. */
    private File[] inboxFiles() {
        File[] all = folder("sms.inbox", "inbox").listFiles();
        if (all == null) {
            return new File[0];
        }
        Arrays.sort(all);
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            File f = all[i];
            if (f.isFile() && !f.getName().startsWith(".") && forThisPort(f)) {
                all[n++] = f;
            }
        }
        return Arrays.copyOf(all, n);
    }

    private boolean forThisPort(File f) {
        String p = header(text(f), "port");
        return p == null || p.equals(port);
    }

    private Message read(File f) {
        String content = text(f);
        String from = header(content, "from");
        String date = header(content, "date");
        Date time = new Date(f.lastModified());
        if (date != null) {
            try {
                time = new Date(Long.parseLong(date));
            } catch (NumberFormatException e) {
                // keep the file's time
            }
        }
        String body = content;
        if (hasHeaders(content)) {
            int blank = content.indexOf("\n\n");
            body = blank >= 0 ? content.substring(blank + 2) : "";
        }
        String address = from == null ? null : "sms://" + from + (port != null ? ":" + port : "");
        return new SmsTextMessage(address, body.trim(), time);
    }

    private static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
        } catch (IOException e) {
            return "";
        }
    }

    private static boolean hasHeaders(String content) {
        int end = content.indexOf('\n');
        String first = end < 0 ? content : content.substring(0, end);
        return first.matches("[A-Za-z-]+:.*");
    }

    /** The value of "Name: value" in the header block, or null. */
    private static String header(String content, String name) {
        if (!hasHeaders(content)) {
            return null;
        }
        String[] lines = content.split("\n");
        for (int i = 0; i < lines.length && lines[i].length() > 0; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name)) {
                return lines[i].substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static File folder(String property, String name) {
        String dir = System.getProperty(property);
        if (dir == null || dir.length() == 0) {
            dir = System.getProperty("user.home") + File.separator + "sms" + File.separator + name;
        }
        return new File(dir);
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
    }
}
