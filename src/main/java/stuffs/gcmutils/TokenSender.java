/*
 * Sends values to the game server as events through Node2.sharedRef once GameController reports a
 * connection: the GCM registration ID as JsonData, or a boolean flag as BoolValue.
 */
package stuffs.gcmutils;

import app.main.GameController;
import app.message.Node2;
import app.message.value.BoolValue;
import app.message.value.JsonData;
import app.event.EventType;

public final class TokenSender {
    /**
     * Both methods check the connection at most this many times, sleeping 20 ms after each failed
     * check. At worst they block the caller for about 100 ms and then drop the value without
     * notice.
     */
    private static int maxAttempts = 5;

    public static void sendKey(String key) {
        try {
            boolean sent = false;
            int counter = 0;
            while (!sent && counter < maxAttempts) {
                if (GameController.instance.isConnected()) {
                    JsonData sent_data = new JsonData(key);
                    Node2.sharedRef.handleEvent(new Node2(EventType.jsonSource, EventType.jsonTarget, sent_data));
                    sent = true;
                }
                else {
                    Thread.sleep(20);
                    counter++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFlag(boolean flag) {
        try {
            boolean sent = false;
            int counter = 0;
            while (!sent && counter < maxAttempts) {
                if (GameController.instance.isConnected()) {
                    BoolValue sentData = new BoolValue(flag);
                    Node2.sharedRef.handleEvent(new Node2(EventType.boolSource, EventType.boolTarget, sentData));
                    sent = true;
                }
                else {
                    Thread.sleep(20);
                    counter++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
