import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One ad: a text, and for an image ad (type 2) an image loaded over HTTP. Drawing it asks for the
 * next repaint, so that the canvas shows fetched and rotated ads without a key press.
 */
public final class Ad {
    private static final Timer timer = new Timer();
    private static boolean repaintScheduled;
    private static Canvas lastCanvas;

    public int id;
    public int width;
    public AdManager manager;
    private String imageUrl;
    private String text;
    private int textColor;
    private int backgroundColor = 0xFFFFFF;
    private Image image;
    private boolean loading;

    public Ad(int id, String imageUrl, String text) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.text = text;
    }

    /* 2 for an ad with an image, 1 for a text ad. */
    public int getType() {
        return imageUrl.length() > 0 ? 2 : 1;
    }

    /* Drops the image, to be loaded again when the ad is next shown. */
    public void reset() {
        image = null;
        loading = false;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void draw(final Canvas canvas, Graphics g, int x, int y, boolean selected) {
        if (getType() == 2 && image == null && !loading) {
            loading = true;
            new Thread() {
                public void run() {
                    try {
                        byte[] b = HttpRequest.get(imageUrl);
                        image = Image.createImage(b, 0, b.length);
                        canvas.repaint();
                    } catch (Exception e) {
                        System.out.println("Ad image " + imageUrl + ": " + e);
                        manager.onAdDismissed(canvas);
                    }
                }
            }.start();
        }
        Font font = g.getFont();
        int height = font.getHeight() + 4 + (image == null ? 0 : image.getHeight() + 2);
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
        g.setColor(textColor);
        if (selected) {
            g.drawRect(x, y, width - 1, height - 1);
        }
        int textY = y + 2;
        if (image != null) {
            g.drawImage(image, x + 2, textY, Graphics.LEFT | Graphics.TOP);
            textY += image.getHeight() + 2;
        }
        g.drawString(text, x + 2, textY, Graphics.LEFT | Graphics.TOP);
        scheduleRepaint(canvas);
    }

    /* One repaint at a time is pending; it goes to the canvas that drew an ad last. */
    private static synchronized void scheduleRepaint(Canvas canvas) {
        lastCanvas = canvas;
        if (repaintScheduled) {
            return;
        }
        repaintScheduled = true;
        timer.schedule(new TimerTask() {
            public void run() {
                Canvas c;
                synchronized (Ad.class) {
                    repaintScheduled = false;
                    c = lastCanvas;
                }
                if (c.isShown()) {
                    c.repaint();
                }
            }
        }, 1000);
    }
}
