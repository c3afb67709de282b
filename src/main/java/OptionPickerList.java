/*
 * Builds an implicit list from the text column of EmoticonRenderer.emoticonTable, preselects the
 * row whose text matches the row at selectedIndex, and shows it at once. The constructor first
 * sends "Нет" to the callback, so the caller holds that value until the user picks a row. Picking
 * a row sends its text and returns to the previous screen. Back returns without a new value, Exit
 * ends the app, and Иконки opens a MenuCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class OptionPickerList implements CommandListener, Refreshable 
{
    private Display display;
    private List optionList;
    private String[] optionItems;
    /**
     * commandAction compares commands by identity, so each command must stay one shared field
     * instance.
     */
    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.BACK, 1);
    private Command iconsCommand = new Command("Иконки", Command.ITEM, 1);
    private ResponseListener callback;

    public OptionPickerList(Display display, ResponseListener callback, int selectedIndex) 
    {
        this.callback = callback;
        this.display = display;
        
        // Sent before the list appears, so if the user backs out the callback is left holding
        // "Нет".
        callback.receiveText("Нет");
        int emoticonCount = EmoticonRenderer.emoticonList.size();
        optionItems = new String[emoticonCount];
        for (int i = 0; i < EmoticonRenderer.emoticonTable.length; i++) 
        {
            optionItems[i] = EmoticonRenderer.emoticonTable[i][EmoticonRenderer.textColumn];
        }
        // selectedIndex must be a valid row of emoticonTable, or an ArrayIndexOutOfBoundsException
        // is thrown here.
        String currentSet = EmoticonRenderer.emoticonTable[selectedIndex][EmoticonRenderer.textColumn];
        optionList = new List("Настроение", List.IMPLICIT, optionItems, null);
        // Matches by text rather than by index; with duplicate texts the first match wins, and
        // with no match the List keeps its default selection.
        for (int i = 0; i < optionList.size(); i++) 
        {
            String tmpText = optionList.getString(i);
            if (tmpText.equals(currentSet)) 
            {
                optionList.setSelectedIndex(i, true);
                break;
            }
        }
        optionList.addCommand(exitCommand);
        optionList.addCommand(backCommand);
        optionList.addCommand(iconsCommand);
        optionList.setCommandListener(this);

        this.display.setCurrent(optionList);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() 
    {
        display.setCurrent(optionList);
    }

    public final void commandAction(Command command, Displayable displayable) 
    {
        if (command == exitCommand) 
        {
            MobileDiary.exitApp();
        } else if (command == List.SELECT_COMMAND) 
        {
            // An IMPLICIT list fires SELECT_COMMAND on a pick, and getSelectedIndex then gives the
            // picked row.
            callback.receiveText(optionList.getString(optionList.getSelectedIndex()));
            MobileDiary.returnToPrevForm();
        } else if (command == backCommand) 
        {
            MobileDiary.returnToPrevForm();
        } else if (command == iconsCommand)
        {
            new MenuCanvas(display);
        }
    }
}
