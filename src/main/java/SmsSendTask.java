/*
 * Sends the payload as an SMS text to the given address over a message connection opened on port
 * 50001. After a successful send it saves the current time in milliseconds under
 * GameMidlet.recordName and shows the midlet's canvas. A refused permission shows error 0 and any
 * other failure error 1. The connection is closed in every case.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSendTask implements Runnable {

    private final GameMidlet owner;
    private final String payload;
    private final String address;

    public SmsSendTask(GameMidlet owner, String payload, String address) {

        this.owner = owner;
        this.payload = payload;
        this.address = address;
    }

    public final void run() {

        MessageConnection connection = null;
        try {
            // With no host, this opens a server-mode connection bound to that port, which can
            // still send to explicit addresses.
            connection = (MessageConnection)Connector.open("sms://:50001");
            TextMessage textMsg = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            textMsg.setPayloadText(payload);
            textMsg.setAddress("sms://" + address);
            connection.send(textMsg);
            // The time is stored as decimal text bytes, not as a binary long.
            String time = Long.toString(System.currentTimeMillis());
            owner.store.save(GameMidlet.recordName, time.getBytes());
            // Only reached when send succeeds, so after a failure the store is not updated and the
            // screen stays as it was.
            owner.midlet.display.setCurrent(owner.midlet.canvas);
        }
        catch (SecurityException ignored) {

            owner.showError(0);
        }
        catch (Exception ignored) {

            owner.showError(1);
        }
        finally {
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }
}
