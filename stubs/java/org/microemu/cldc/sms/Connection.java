/*
 * Stand-in for the phone's SMS device (JSR-120 wireless messaging). The microemu-jsr-120 jar
 * serves a class of this name whose open() returns null, so Connector.open("sms://...") gives
 * nothing; this one replaces it (it comes before that jar on the class path) with the same public
 * members. Connector.open("sms://NUMBER[:port]") gives a connection whose send() writes the
 * message as a file into the outbox folder (system property sms.outbox, default
 * <user.home>/sms/outbox), where the portal stand-in reads it:
 *   To: +15550100         the number the message is for
 *   From: +15550001       the sender, from -Dsms.from when that is set
 *   Date: 1700000000000   milliseconds
 *   (blank line)
 *   the text
 * Connector.open("sms://:PORT") gives a server connection: each file in the inbox folder
 * (sms.inbox, default <user.home>/sms/inbox) is one incoming message whose whole content is the
 * text; receive() returns the oldest one and deletes it, and a listener is told of each new file.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private static int sequence;

    /** "sms://NUMBER[:port]" of a client connection; null for a server connection. */
    private String address;
    private volatile boolean closed;
    private volatile MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.startsWith("sms://:") ? null : name;
        return this;
    }

    public Message newMessage(String type) {
        return new SmsTextMessage(address);
    }

    public Message newMessage(String type, String address) {
        return new SmsTextMessage(address);
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        while (!closed) {
            File[] files = inbox();
            if (files.length > 0) {
                String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
                Date time = new Date(files[0].lastModified());
                files[0].delete();
                return new SmsTextMessage(null, text.trim(), time);
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new InterruptedIOException("connection closed");
    }

    public void send(Message msg) throws IOException, InterruptedIOException {
        String to = msg.getAddress().substring("sms://".length());
        String from = System.getProperty("sms.from");
        long now = System.currentTimeMillis();
        String sms = "To: " + (to.indexOf(':') < 0 ? to : to.substring(0, to.indexOf(':'))) + "\n"
                + (from != null ? "From: " + from + "\n" : "") + "Date: " + now + "\n\n"
                + ((TextMessage) msg).getPayloadText() + "\n";
        File dir = folder("sms.outbox", "outbox");
        dir.mkdirs();
        synchronized (Connection.class) {
            Files.write(new File(dir, "sms-" + now + "-" + (++sequence) + ".txt").toPath(),
                    sms.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Tells the listener of each inbox file, once, on a thread of its own until the connection closes. */
    public void setMessageListener(MessageListener l) throws IOException {
        boolean start = listener == null;
        listener = l;
        if (l == null || !start) {
            return;
        }
        Thread watcher = new Thread("sms-inbox") {
            public void run() {
                String told = null;
                for (MessageListener l; !closed && (l = listener) != null; ) {
                    File[] files = inbox();
                    if (files.length > 0 && !files[0].getName().equals(told)) {
                        told = files[0].getName();
                        l.notifyIncomingMessage(Connection.this);
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    public void close() throws IOException {
        closed = true;
        listener = null;
    }

    /** The inbox files, oldest name first. */
    private static File[] inbox() {
        File[] files = folder("sms.inbox", "inbox").listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static File folder(String property, String name) {
        return new File(System.getProperty(property,
                System.getProperty("user.home") + File.separator + "sms" + File.separator + name));
    }
}
