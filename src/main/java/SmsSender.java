/*
 * Sends one SMS on a thread that the constructor starts, then shows a confirmation or an error
 * alert on the given display. The connection is closed whether or not sending succeeded.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message to an "sms://" address in its own thread and shows the outcome.
 */
public final class SmsSender extends Thread {
    private String url;
    private String text;
    private Display display;

    public SmsSender(String url, String text, Display display) {
        this.url = url;
        this.text = text;
        this.display = display;
        start();
    }

    public void run() {
        Alert alert;
        MessageConnection c = null;
        try {
            c = (MessageConnection) Connector.open(url);
            TextMessage message = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            c.send(message);
            alert = new Alert("Сообщение отправлено", "Сообщение отправлено на " + url.substring(6),
                    null, AlertType.CONFIRMATION);
        } catch (Exception e) {
            // Any failure, from opening the connection through sending, is reported in the alert
            // text instead of escaping the thread.
            alert = new Alert("Ошибка отправки", "Сообщение не отправлено: " + e, null,
                    AlertType.ERROR);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // nothing left to close
            }
        }
        // The timeout is in milliseconds, so the alert stays up for three seconds before the
        // previous screen returns.
        alert.setTimeout(3000);
        display.setCurrent(alert);
    }
}
