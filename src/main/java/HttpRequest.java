/*
 * Sends a form-encoded POST on a thread that the constructor starts, then passes the trimmed UTF-8
 * reply, or an error text, to a ResponseListener. The static get method does a plain blocking
 * download on the caller's thread. Both paths share read, which accepts only status 200 and
 * collects the body byte by byte. cancel only sets a flag that run checks after the connection is
 * closed, so the request still completes but its result is not delivered.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * POSTs body to url in its own thread and hands the reply, or the error, to the listener.
 */
public final class HttpRequest extends Thread {
    private ResponseListener listener;
    private String url;
    private String body;
    private boolean cancelled;

    public HttpRequest(Display display, ResponseListener listener, String url, String body,
            ProgressItem progress) {
        this.listener = listener;
        this.url = url;
        this.body = body;
        // The thread starts inside the constructor, so all fields are assigned first; run may
        // begin before the caller has even stored the reference.
        start();
    }

    /* A reply still to come is dropped. */
    public void cancel() {
        cancelled = true;
    }

    /* GETs url and answers the body of the reply. */
    public static byte[] get(String url) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(url);
        try {
            return read(c);
        } finally {
            c.close();
        }
    }

    private static byte[] read(HttpConnection c) throws IOException {
        // Any status other than 200, redirects included, becomes an IOException carrying the code,
        // for example "HTTP 404".
        if (c.getResponseCode() != HttpConnection.HTTP_OK) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        InputStream in = c.openInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n = in.read(); n != -1; n = in.read()) {
            bytes.write(n);
        }
        in.close();
        return bytes.toByteArray();
    }

    public void run() {
        String reply;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            byte[] b = body.getBytes("UTF-8");
            OutputStream out = c.openOutputStream();
            out.write(b);
            out.close();
            reply = new String(read(c), "UTF-8").trim();
        } catch (Exception e) {
            // A failure at any step, including a non-200 status thrown by read, reaches the
            // listener as text instead of escaping the thread.
            reply = "Ошибка: " + e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                // nothing left to close
            }
        }
        // The check comes after the transfer, so a cancel during the request suppresses only the
        // callback, not the network traffic.
        if (!cancelled) {
            listener.receiveText(reply);
        }
    }
}
