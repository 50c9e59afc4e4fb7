// Billing stand-in where the phone's SMS stack would be: MicroEmulator's Connector.open("sms://...")
// loads this class. It refuses every send, so purchases stay unpaid; only a test may call setPaid.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

@SuppressWarnings("deprecation") // ClosedConnection is what Connector.open("sms://...") calls
public class Connection implements org.microemu.cldc.ClosedConnection, MessageConnection {
    private static volatile boolean paid;
    public static volatile String lastAddress;
    public static volatile String lastText;

    private String address;

    public static void setPaid(boolean on) {
        paid = on;
    }

    public javax.microedition.io.Connection open(String name) {
        address = name;
        return this;
    }

    /**
     * Type ignored: always text, where JSR-120 also makes binary messages and rejects unknown
     * types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        lastAddress = address;
        lastText = ((Text) msg).text;
        if (!paid) {
            throw new IOException("not paid: the SMS billing stand-in refuses every send");
        }
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
