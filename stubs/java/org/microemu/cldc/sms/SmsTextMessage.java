/*
 * Stand-in for the phone's SMS device (JSR-120 wireless messaging), which MicroEmulator does
 * not provide: the text message that org.microemu.cldc.sms.Connection creates, sends into the
 * outbox folder and receives from the inbox folder.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class SmsTextMessage implements TextMessage {

    private String address;
    private String payload;
    private final Date timestamp;

    /** A new message to send: no timestamp. */
    public SmsTextMessage(String address) {
        this(address, null, null);
    }

    /** A message read from the inbox, with the sender's address and its time. */
    public SmsTextMessage(String address, String payload, Date timestamp) {
        this.address = address;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPayloadText() {
        return payload;
    }

    public void setPayloadText(String text) {
        this.payload = text;
    }
}
