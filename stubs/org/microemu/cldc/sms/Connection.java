// Stand-in for the phone's SMS radio: sent messages go to an outbox file (sms.outbox) and System.out.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
        Text m = new Text();
        m.address = address;
        return m;
    }

    public int numberOfSegments(Message message) {
        // Always 1 in this stub whatever the text length, whereas a MessageConnection normally
        // reports how many segments the message needs, so long texts never show as multi-part
        // here.
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("no incoming messages");
    }

    public void send(Message message) throws IOException {
        String number = message.getAddress() == null ? "" : message.getAddress();
        if (number.startsWith("sms://")) number = number.substring("sms://".length());
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
        if (text == null) text = "";
        String line = number + "\t" + text.replace("\\", "\\\\").replace("\n", "\\n");
        Writer w = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true),
                StandardCharsets.UTF_8);
        try {
            w.write(line + "\n");
        } finally {
            w.close();
        }
        System.out.println("SMS sent: " + line);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
    }

    private static class Text implements TextMessage {
        String address;
        String payload;
        Date timestamp = new Date();

        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public Date getTimestamp() { return timestamp; }
        public String getPayloadText() { return payload; }
        public void setPayloadText(String text) { payload = text; }
    }
}
