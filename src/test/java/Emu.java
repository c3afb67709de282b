/*
 * Runs MobileDiary inside MicroEmulator's headless mode in the test JVM and gives tests user-level
 * actions: choosing commands by label, pressing keys, selecting list items and dismissing alerts.
 * Every action reads the current Displayable through MicroEmulator's DisplayAccess, and waitFor
 * polls for state reached on the emulator's own threads. Drawing is inspected by painting the
 * current canvas into a Recorder, which keeps strings and images in paint order. Row pixels are
 * compared with text rendered separately. A static listener collects URLs from emulator messages
 * for lastUrl, and a fresh start resets those URLs together with the stored data.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/** Drives MobileDiary in MicroEmulator, in-process, as a user would. */
final class Emu {
    static final List<String> urls = new ArrayList<>();
    static HttpServer server;

    static {
        // Keeps the text after the first "URL: " in each emulator message; the list is shared with
        // the test thread, which is why it is locked.
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> {
            synchronized (urls) {
                urls.add(text.substring(text.indexOf("URL: ") + 5));
            }
        });
    }

    /** Starts MobileDiary; fresh wipes what earlier starts stored. */
    static void start(boolean fresh) throws Exception {
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
            new File(System.getProperty("sms.outbox")).delete();
            // A fresh start replaces the stub HTTP server, which listens on the port given by the
            // stub.port system property.
            if (server != null) {
                server.stop(0);
            }
            server = StubServer.start(Integer.getInteger("stub.port"));
            synchronized (urls) {
                urls.clear();
            }
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "MobileDiary"});
        // A start counts as complete only once a screen is current and the running MIDlet is a
        // MobileDiary.
        waitFor(() -> current() != null && running());
    }

    static boolean running() {
        // After an exit the current MIDlet is no longer a MobileDiary, which is how exit and the
        // PIN tests detect that the app has ended.
        return MIDletBridge.getCurrentMIDlet() instanceof MobileDiary;
    }

    static DisplayAccess da() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return da().getCurrent();
    }

    @SuppressWarnings("unchecked")
    static <T> T waitFor(Class<T> type) {
        // Waits until the current screen is of the given type, then returns it.
        waitFor(() -> type.isInstance(current()));
        return (T) current();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 10 seconds; the failure message names the screen then
        // showing, which shows where a step got stuck.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Chooses the command with this label on the current screen. */
    static void command(String label) {
        // The displayable is captured before the search, so the command goes to the screen whose
        // commands were listed.
        Displayable d = current();
        for (Object o : da().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            // The first command with a matching label wins, and labels are compared exactly, so
            // they must be in the current UI language.
            if (c.getLabel().equals(label)) {
                da().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits for an alert, answers title and text, and dismisses it. */
    static String alert() {
        Alert a = waitFor(Alert.class);
        // For example, title "Нет записей!" and text "Нет записей для изменения!" give "Нет
        // записей!: Нет записей для изменения!".
        String text = a.getTitle() + ": " + a.getString();
        da().commandAction(Alert.DISMISS_COMMAND, a);
        // Waiting for the alert to go keeps the next step from acting on it.
        waitFor(() -> current() != a);
        return text;
    }

    static void key(int gameAction) {
        // current() must be a Canvas, which maps the game action to its own key code.
        da().keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    static void select(javax.microedition.lcdui.List list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                // Setting the selection does not act on it by itself; firing SELECT_COMMAND does,
                // as a select press would.
                da().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static void addEntry(String text) {
        command("Добавить запись");
        waitFor(javax.microedition.lcdui.TextBox.class).setString(text);
        command("Сохранить");
        waitFor(EntryListCanvas.class);
    }

    static void exit() {
        command("Выход");
        // Returns only once the MIDlet has stopped.
        waitFor(() -> !running());
    }

    /** The pixels of the right part of an entry's row image are text, drawn black on white. */
    static int[][] rowPixels(Image row, String text) {
        Font font = Font.getDefaultFont();
        int w = font.stringWidth(text), h = font.getHeight();
        Image expected = Image.createImage(w, h);
        expected.getGraphics().drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] a = new int[w * h], b = new int[w * h];
        expected.getRGB(a, 0, w, 0, 0, w, h);
        // For example, a row 100 pixels wide and text 60 pixels wide compare columns 40 to 99 of
        // the row's top band with the text drawn on a fresh mutable image, which MIDP fills white
        // and draws on in black by default.
        row.getRGB(b, 0, w, row.getWidth() - w, 0, w, h);
        return new int[][] {a, b};
    }

    static String lastUrl() {
        // Waits until at least one URL has arrived, then returns the newest.
        waitFor(() -> !urls.isEmpty());
        synchronized (urls) {
            return urls.get(urls.size() - 1);
        }
    }

    /** What the current canvas draws: its strings and images, in order. */
    static List<Object> screen() {
        Canvas canvas = (Canvas) current();
        // Painting goes through a Recorder on an offscreen image the size of the canvas, so the
        // drawn strings and images come back in paint order.
        Recorder g = new Recorder(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        da().paint(g);
        return g.drawn;
    }

    static List<String> strings() {
        // Keeps only the strings from screen(), in the order they were drawn.
        List<String> s = new ArrayList<>();
        for (Object o : screen()) {
            if (o instanceof String) {
                s.add((String) o);
            }
        }
        return s;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                // Children are removed first because File.delete fails on a directory that is not
                // empty.
                delete(c);
            }
        }
        f.delete();
    }

    /** A Graphics that draws through a real one and keeps what was drawn. */
    static final class Recorder extends Graphics {
        /**
         * Holds strings and images in paint order; only drawString and drawImage add to it.
         */
        final List<Object> drawn = new ArrayList<>();
        private final Graphics g;

        Recorder(Graphics g) {
            this.g = g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(s);
            g.drawString(s, x, y, anchor);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            drawn.add(img);
            g.drawImage(img, x, y, anchor);
        }

        /**
         * The remaining overrides forward colour, font, clip and translation calls to the wrapped
         * Graphics, so painting code that reads these back gets the values it set.
         */
        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void setFont(Font font) {
            g.setFont(font);
        }

        public Font getFont() {
            return g.getFont();
        }

        public void fillRect(int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
        }

        public void drawRect(int x, int y, int w, int h) {
            g.drawRect(x, y, w, h);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }

        public int getClipX() {
            return g.getClipX();
        }

        public int getClipY() {
            return g.getClipY();
        }

        public int getClipWidth() {
            return g.getClipWidth();
        }

        public int getClipHeight() {
            return g.getClipHeight();
        }

        public void setClip(int x, int y, int w, int h) {
            g.setClip(x, y, w, h);
        }

        public void clipRect(int x, int y, int w, int h) {
            g.clipRect(x, y, w, h);
        }

        public void translate(int x, int y) {
            g.translate(x, y);
        }

        public int getTranslateX() {
            return g.getTranslateX();
        }

        public int getTranslateY() {
            return g.getTranslateY();
        }
    }
}
