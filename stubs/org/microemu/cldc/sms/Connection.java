// Stand-in for the phone's SMS network (a device, not rebuilt): MicroEmulator opens this class for
// Connector.open("sms://..."). It sends for real as far as this machine goes: each message's address and
// text are printed and kept in sent, in the order sent. An address that is not sms:// and a number is refused.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    // each message sent: { address, text }
    public static final Vector sent = new Vector();

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public Message newMessage(String type, String address) {
        Message message = newMessage(type);
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String address = message.getAddress();
        String number = address == null || !address.startsWith("sms://") ? "" : address.substring(6);
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.length() == 0) {
            throw new IllegalArgumentException("not an SMS address: " + address);
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                throw new IllegalArgumentException("not an SMS address: " + address);
            }
        }
        String text = ((TextMessage) message).getPayloadText();
        sent.addElement(new String[] { address, text });
        System.out.println("SMS to " + address + ": " + text);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this phone receives no SMS");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
