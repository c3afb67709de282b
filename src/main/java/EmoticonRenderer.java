/*
 * Loads the emoticon images once into lookup tables, and lays out and draws a MenuModel. A
 * MenuModel is a list of elements {content, value, new-line flag}, where the content is an Image
 * or a String and a non-null value makes the element a focusable item. bind attaches a canvas and
 * clears the model, and the add methods append elements. On every call, draw lays the elements
 * into lines, applies a cursor key to the focus or the scroll position, keeps the focused line on
 * screen and paints the lines that fit. imageFor renders only the first laid-out line of a model
 * into an off-screen image.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The emoticons, and the layout and drawing of the MenuModel screens: images, texts wrapped at the
 * canvas width and focusable items, scrolled by the cursor keys.
 */
public final class EmoticonRenderer {
    /* {text, name, image}; row 0 is no mood, so an iconId of 0 means none. */
    public static final String[][] emoticonTable = {
        {"Нет", "", ""},
        {":)", "smile", "smile.png"},
        {":(", "sad", "sad.png"},
        {";)", "wink", "wink.png"},
        {":D", "laugh", "laugh.png"},
        {":P", "tongue", "tongue.png"},
        {":O", "surprise", "surprise.png"},
        {"8)", "cool", "cool.png"},
        {":'(", "cry", "cry.png"}
    };
    /**
     * Column indexes into a row of emoticonTable.
     */
    public static final int textColumn = 0;
    private static final int NAME_COLUMN = 1;
    private static final int IMAGE_COLUMN = 2;

    public static Vector emoticonList;
    public static Hashtable emoticonsByCode;
    public static Hashtable emoticonsByName;

    private static final Font font = Font.getDefaultFont();

    public static void init() {
        // Runs once; later calls keep the tables already built.
        if (emoticonList != null) {
            return;
        }
        emoticonList = new Vector(emoticonTable.length);
        emoticonsByCode = new Hashtable();
        emoticonsByName = new Hashtable();
        // Row 0 goes into the list without an image and without hash entries, so a list index
        // equals an iconId.
        emoticonList.addElement(new Emoticon(0, null, ""));
        for (int i = 1; i < emoticonTable.length; i++) {
            Image image = null;
            try {
                // A missing resource leaves the image null, but the emoticon is still listed and
                // looked up.
                image = Image.createImage("/" + emoticonTable[i][IMAGE_COLUMN]);
            } catch (Exception e) {
                System.out.println("No image " + emoticonTable[i][IMAGE_COLUMN]);
            }
            Emoticon em = new Emoticon(i, image, emoticonTable[i][IMAGE_COLUMN]);
            emoticonList.addElement(em);
            emoticonsByCode.put(emoticonTable[i][textColumn], em);
            emoticonsByName.put(emoticonTable[i][NAME_COLUMN], em);
        }
    }

    public static void bind(MenuModel model, Canvas canvas) {
        model.canvas = canvas;
        model.elements.removeAllElements();
        // A focus of -1 means no item; draw then scrolls lines instead of moving a focus.
        model.focus = -1;
        model.topLine = 0;
    }

    /* newLine 1 starts a new line with the element, 0 lets it follow the one before. */
    public static void addImage(Image image, MenuModel model, int newLine) {
        if (image != null) {
            add(model, image, null, newLine);
        }
    }

    public static void addText(String text, MenuModel model, int newLine) {
        add(model, text, null, newLine);
    }

    /* A focusable item; the first one added has the focus. */
    public static void addItem(String label, String value, MenuModel model) {
        if (model.focus < 0) {
            // Only the first item sets the focus, as its index in elements.
            model.focus = model.elements.size();
        }
        add(model, label, value, 0);
    }

    private static void add(MenuModel model, Object content, String value, int newLine) {
        // Index 1 holds the value; it is null for images and plain texts, and draw uses that to
        // skip them when moving the focus.
        model.elements.addElement(new Object[] {content, value, new Boolean(newLine == 1)});
    }

    /* The value of the focused item, or null. */
    public static String selectedIndex(MenuModel model) {
        // The focus is an index into elements, and its value is returned as given to addItem.
        return model.focus < 0 ? null : (String) ((Object[]) model.elements.elementAt(model.focus))[1];
    }

    /* The row drawn into one image, or null when it is empty. */
    public static Image imageFor(MenuModel row) {
        // An unlimited width keeps texts from wrapping; new-line flags or oneColumn can still
        // split lines, and only the first line is drawn.
        Vector lines = layout(row, Integer.MAX_VALUE);
        if (lines.isEmpty()) {
            return null;
        }
        Vector line = (Vector) lines.elementAt(0);
        int width = 0;
        for (int i = 0; i < line.size(); i++) {
            width += width((Object[]) line.elementAt(i));
        }
        if (width == 0) {
            return null;
        }
        // A mutable MIDP image starts out white; a zero width returns null above, because
        // createImage rejects it.
        Image image = Image.createImage(width, height(line));
        // A focus of -1 matches no piece, so nothing is highlighted.
        drawLine(image.getGraphics(), line, 0, -1);
        return image;
    }

    /**
     * Draws the model. cursor 1 moves the focus to the item above or scrolls up scrollLines lines,
     * 2 the same down; dn and up show the arrows, and a totalPage above 0 the page line.
     */
    public static void draw(MenuModel model, Graphics g, int cursor, boolean dn, boolean up,
            int pageIndex, int totalPage, int scrollLines) {
        int width = model.canvas.getWidth();
        int height = model.canvas.getHeight();
        // Laying out 8 pixels narrower leaves the right strip free for the arrows drawn at width-7
        // to width-1.
        Vector lines = layout(model, width - 8);
        // A page line takes one font height off the bottom.
        int bottom = totalPage > 0 ? height - font.getHeight() : height;

        if (cursor == 1 || cursor == 2) {
            int step = cursor == 1 ? -1 : 1;
            if (model.focus >= 0) {
                // Steps to the nearest element with a value in the key's direction, skipping texts
                // and images; at the first or last item the focus stays put.
                for (int i = model.focus + step; i >= 0 && i < model.elements.size(); i += step) {
                    if (((Object[]) model.elements.elementAt(i))[1] != null) {
                        model.focus = i;
                        break;
                    }
                }
            } else if (cursor == 1) {
                model.topLine = Math.max(0, model.topLine - scrollLines);
            } else if (lastShown(lines, model.topLine, bottom) < lines.size() - 1) {
                model.topLine = Math.min(lines.size() - 1, model.topLine + scrollLines);
            }
        }
        if (model.focus >= 0) {
            // Brings the focused line into view, either by moving up to it or by stepping down
            // until it is the last one shown.
            int focusLine = lineOf(lines, model.focus);
            if (focusLine < model.topLine) {
                model.topLine = focusLine;
            }
            // lastShown returns at least topLine, so the loop ends at the latest when topLine
            // reaches focusLine.
            while (model.topLine < focusLine && lastShown(lines, model.topLine, bottom) < focusLine) {
                model.topLine++;
            }
        }

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        int y = 0;
        // With no lines this is -1 and nothing is drawn.
        int last = lastShown(lines, model.topLine, bottom);
        for (int i = model.topLine; i <= last; i++) {
            Vector line = (Vector) lines.elementAt(i);
            drawLine(g, line, y, model.focus);
            y += height(line);
        }
        g.setColor(0);
        // Each arrow shows when the caller asks for it or when lines are hidden on that side.
        if (up || model.topLine > 0) {
            g.fillTriangle(width - 7, 6, width - 1, 6, width - 4, 1);
        }
        if (dn || last < lines.size() - 1) {
            g.fillTriangle(width - 7, bottom - 7, width - 1, bottom - 7, width - 4, bottom - 2);
        }
        if (totalPage > 0) {
            // Anchored at the bottom edge, inside the font height reserved above.
            g.drawString(Localizer.translate("Страница:") + " " + pageIndex + "/" + totalPage,
                    0, height, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Lines of pieces {content, element index}: texts are wrapped at width, an element that starts
     * a new line (or any element, with oneColumn) begins one.
     */
    private static Vector layout(MenuModel model, int width) {
        Vector lines = new Vector();
        Vector line = new Vector();
        int x = 0;
        for (int i = 0; i < model.elements.size(); i++) {
            Object[] element = (Object[]) model.elements.elementAt(i);
            Integer index = new Integer(i);
            // A non-empty line is closed before an element that has its flag set, or before any
            // element when oneColumn is 1.
            if (!line.isEmpty() && (model.oneColumn == 1 || ((Boolean) element[2]).booleanValue())) {
                lines.addElement(line);
                line = new Vector();
                x = 0;
            }
            if (element[0] instanceof Image) {
                int w = ((Image) element[0]).getWidth();
                // An image wraps only when the line already has content, so an image wider than
                // the line stays on an empty line.
                if (x > 0 && x + w > width) {
                    lines.addElement(line);
                    line = new Vector();
                    x = 0;
                }
                line.addElement(new Object[] {element[0], index});
                x += w;
            } else {
                String text = (String) element[0];
                do {
                    int n = text.length();
                    // Shrinks n until the prefix fits in the rest of the line.
                    while (n > 0 && x + font.substringWidth(text, 0, n) > width) {
                        n--;
                    }
                    if (n < text.length()) {
                        // Breaks after the last space before n, so a word is moved whole. For
                        // example, if "hello w" does not fit but "hello " does, n becomes 6 and
                        // "world" starts the next line; a space at index 0 is not used.
                        int space = text.lastIndexOf(' ', n - 1);
                        if (space > 0) {
                            n = space + 1;
                        } else if (n == 0 && x == 0) {
                            n = 1;
                        }
                    }
                    // An empty text still gets a piece, so its element has a line that lineOf can
                    // find.
                    if (n > 0 || text.length() == 0) {
                        line.addElement(new Object[] {text.substring(0, n), index});
                        x += font.substringWidth(text, 0, n);
                        text = text.substring(n);
                    }
                    if (text.length() > 0) {
                        lines.addElement(line);
                        line = new Vector();
                        x = 0;
                    }
                } while (text.length() > 0);
            }
        }
        if (!line.isEmpty()) {
            lines.addElement(line);
        }
        return lines;
    }

    private static void drawLine(Graphics g, Vector line, int y, int focus) {
        int x = 0;
        for (int i = 0; i < line.size(); i++) {
            Object[] piece = (Object[]) line.elementAt(i);
            int w = width(piece);
            if (piece[0] instanceof Image) {
                g.drawImage((Image) piece[0], x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                // Only text is highlighted; an item wrapped over several lines is highlighted on
                // each of them.
                boolean focused = ((Integer) piece[1]).intValue() == focus;
                if (focused) {
                    g.setColor(0x0000A0);
                    g.fillRect(x, y, w, font.getHeight());
                }
                g.setColor(focused ? 0xFFFFFF : 0);
                g.setFont(font);
                g.drawString((String) piece[0], x, y, Graphics.LEFT | Graphics.TOP);
            }
            x += w;
        }
    }

    private static int width(Object[] piece) {
        return piece[0] instanceof Image ? ((Image) piece[0]).getWidth()
                : font.stringWidth((String) piece[0]);
    }

    private static int height(Vector line) {
        int h = font.getHeight();
        for (int i = 0; i < line.size(); i++) {
            Object content = ((Object[]) line.elementAt(i))[0];
            if (content instanceof Image) {
                // A line is as tall as the font or as its tallest image.
                h = Math.max(h, ((Image) content).getHeight());
            }
        }
        return h;
    }

    /* The last line that fits above bottom when drawing from topLine (at least topLine). */
    private static int lastShown(Vector lines, int topLine, int bottom) {
        int y = 0;
        int last = topLine;
        for (int i = topLine; i < lines.size(); i++) {
            y += height((Vector) lines.elementAt(i));
            // The first line is always counted, even if it is taller than bottom, so something is
            // drawn.
            if (y > bottom && i > topLine) {
                break;
            }
            last = i;
        }
        return Math.min(last, lines.size() - 1);
    }

    private static int lineOf(Vector lines, int element) {
        for (int i = 0; i < lines.size(); i++) {
            Vector line = (Vector) lines.elementAt(i);
            for (int j = 0; j < line.size(); j++) {
                if (((Integer) ((Object[]) line.elementAt(j))[1]).intValue() == element) {
                    return i;
                }
            }
        }
        // Gives 0 when no piece belongs to the element, for example when the focus is past the
        // end.
        return 0;
    }
}
