/*
 * Shows a canvas listing every emoticon known to EmoticonRenderer below a banner, each row with
 * its image and code text, and hands the chosen emoticon's code text to a ResponseListener. The
 * constructor and show both rebuild the MenuModel through buildList. Up and Down key presses store
 * a scroll request in cursor, which the next paint passes to EmoticonRenderer.draw. Fire or the
 * paste command reads the selected item's value back as a table index, calls the listener and
 * returns to the previous form.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EmoticonPicker extends Canvas implements CommandListener,
                                                                  Refreshable {
	private Command exitCommand;
    private Command backCommand;
    private Command pasteCommand;
    private Display display;
    private Image banner;
    public MenuModel buffer = null;
    /**
     * Scroll request for the next paint: 0 none, 1 up, 2 down.
     */
    private int cursor;
    /**
     * Receives the code text of the picked emoticon; when it is null, a selection only closes the
     * picker.
     */
    public ResponseListener listener = null;

    public EmoticonPicker(Display display, ResponseListener parent) {
        exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
        backCommand = new Command(Localizer.translate("Назад"), Command.BACK, 1);
    	pasteCommand = new Command("Вставить", Command.ITEM, 1);

        this.display = display;
        setCommandListener(this);
        addCommand(exitCommand);
        addCommand(pasteCommand);
        addCommand(backCommand);
        listener = parent;
        EmoticonRenderer.init();
        try {
            banner = Image.createImage("/banner.png");
        } catch(Exception ex) {
            System.out.println("Ошибка загрузки изображения баннера!!!");
        }
        buildList();
        MobileDiary.FormsVec.addElement(this);
        this.display.setCurrent(this);
    }

    public final void show() {
        buildList();
        this.display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        if(buffer != null)
            EmoticonRenderer.draw(buffer, g, cursor, false, false, 0, 0, 1);
        // Reset after every paint so a key's scroll step reaches draw once and later repaints do
        // not scroll again.
        cursor = 0;
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == backCommand) {
            MobileDiary.returnToPrevForm();
        } else if(c == exitCommand) {
            MobileDiary.exitApp();
        } else if(c == pasteCommand) {
            insertSelected();
        }
    }

    /* Process key press events.
     */
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        System.out.println("keyPressed() is called " + getKeyName(keyCode));
        if (action == Canvas.UP) {
            System.out.println("Key UP pressed");
            // scroll direction: 1 up, 2 down
            cursor = 1;
            repaint();
        } else if (action == Canvas.DOWN) {
            System.out.println("Key DOWN pressed");
            cursor = 2;
            repaint();
        } else if (action == Canvas.FIRE) {
            insertSelected();
        }
    }
    
    private void insertSelected() {
            /* str holds the value of the selected item (the index
			 * of the emoticon) or null if nothing is selected. */
		System.out.println("Key FIRE pressed");
		// The value is the string buildList stored from em.index, so parsing it gives the
		// emoticonTable row; null means nothing is selected and the picker stays open.
		String str = EmoticonRenderer.selectedIndex(buffer);
		if (str != null) {
			String iconCode = 
			    EmoticonRenderer.emoticonTable
                    [Integer.parseInt(str)][EmoticonRenderer.textColumn];
			if (listener != null)
			    listener.receiveText(iconCode);
			MobileDiary.returnToPrevForm();
		}
    }

    private void buildList() {
        // Starts from a fresh MenuModel and cursor on every call, so show never appends to an old
        // list.
        cursor = 0;
        buffer = new MenuModel();
        EmoticonRenderer.bind(buffer, this);
        EmoticonRenderer.addImage(banner, buffer, 0);
        // For each emoticon, in the order the keys come out, four cells are added: an item
        // labelled "[INSERT name]" whose value is the index, its image, its code text and an empty
        // text.
        Enumeration iconNames = EmoticonRenderer.emoticonsByName.keys();
        while(iconNames.hasMoreElements()) {
            String iconName = (String)iconNames.nextElement();
            Emoticon em =
                (Emoticon)EmoticonRenderer.emoticonsByName.get(iconName);
            System.out.println("Insert icon:" + iconName);
            EmoticonRenderer.addItem("[INSERT " + iconName + "]",
                Integer.toString(em.index), buffer); 
            EmoticonRenderer.addImage(em.image, buffer, 1);
            String iconCode = EmoticonRenderer.emoticonTable
                [em.index][EmoticonRenderer.textColumn];
            EmoticonRenderer.addText(iconCode, buffer, 0);
            EmoticonRenderer.addText("", buffer, 1);
        }
    }
}
