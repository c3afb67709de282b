import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The elements of one screen or row that EmoticonRenderer lays out and draws, with the focus and
 * scroll state of that screen. Each element is {content (Image or String), value of a focusable
 * item or null, Boolean: it starts a new line}.
 */
public final class MenuModel {
    public Canvas canvas;
    public Vector elements = new Vector();
    /* 1: each element stands on its own line. */
    public int oneColumn;
    /* index in elements of the focused item, -1 for none */
    public int focus = -1;
    /* first line on screen */
    public int topLine;
}
