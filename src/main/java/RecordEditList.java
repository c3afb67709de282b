/*
 * Lets the user pick which of several diary entries to edit. A null or empty array only shows a
 * three-second alert. A single entry opens EntryEditForm directly, with no list and no FormsVec
 * registration. Otherwise it shows a list of shortened entry texts, and picking one opens
 * EntryEditForm for that entry with the index the constructor received. Back and show() both hand
 * control to MobileDiary.returnToPrevForm.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class RecordEditList implements CommandListener, Refreshable {

    private Display display;
    private List recordList;
    private DiaryEntry[] records;
    private String[] recordNames;
    /**
     * Passed unchanged to each EntryEditForm; it is not the list position of the picked entry.
     */
    private int recordIndex;
    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.BACK, 1);
    private Command deleteCommand = new Command(Localizer.translate("Удалить"), Command.ITEM, 1);

    public RecordEditList(Display display, DiaryEntry[] records, int index) {
        this.display = display;
        this.records = records;
        if (this.records == null || this.records.length == 0) {
            Alert alert = new Alert("Нет записей!");
            alert.setString("Нет записей для изменения!");
            alert.setTimeout(3000);
            this.display.setCurrent(alert);
        } else {
            if (this.records.length == 1) {

                new EntryEditForm(this.display, this.records[0], index);

                // Returning here skips the FormsVec registration below, so this object is never
                // put on the form stack.
                return;
            }
            this.recordNames = new String[this.records.length];
            for (int i = 0; i < this.records.length; i++) {
                // Example: a 25-character text becomes its first 19 characters plus "...", 22
                // characters in all; a text of exactly 20 characters is kept whole.
                if (this.records[i].text.length() > 20) {
                    this.recordNames[i] = this.records[i].text.substring(0, 19) + "...";
                } else {
                    this.recordNames[i] = this.records[i].text;
                }
            }
            this.recordIndex = index;
            this.recordList = new List("Изменить", List.IMPLICIT, this.recordNames, null);
            this.recordList.addCommand(exitCommand);
            this.recordList.addCommand(backCommand);
            this.recordList.setCommandListener(this);
            this.display.setCurrent(this.recordList);
            MobileDiary.FormsVec.addElement(this);
        }
    }

    public final void show() {
        MobileDiary.returnToPrevForm();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            MobileDiary.exitApp();
        } else if (command == List.SELECT_COMMAND) {
            // List rows follow the order of records, so the selected list index points straight
            // into the array.
            new EntryEditForm(this.display, this.records[this.recordList.getSelectedIndex()], this.recordIndex);
        } else if (command == backCommand) {
            MobileDiary.returnToPrevForm();
        }
    }
}
