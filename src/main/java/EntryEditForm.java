/*
 * Edits the text, date and mood of one diary entry in a TextBox titled with the entry's date, then
 * saves it to or deletes it from the diary table through DiaryDb. The mood and emoticon commands
 * open pickers that answer through receiveText. The mode field is set just before each picker
 * opens and tells receiveText whether a reply is a mood code to keep for saving or emoticon text
 * to insert at the caret. The date picker answers through setDate, which updates both the stored
 * date and the title. Saving builds a fresh DiaryEntry that keeps the original table and record
 * ids.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EntryEditForm implements CommandListener,
                                            Refreshable,
                                            ResponseListener,
                                            DateListener {

    private Display display;
    private TextBox textBox;
    private Command saveCommand, closeCommand, deleteCommand;
    private Command moodCommand, exitCommand, changeDateCommand;
    private Command smileysCommand;
    private String dateTitle;
    private Date date;
    private DiaryEntry entry;

    /**
     * Code text last returned by the mood picker; saving maps it to an icon index, and null keeps
     * the entry's current icon.
     */
    private String receivedText;

    // 0: a mood was picked, 1: an emoticon is to be inserted
    private int mode = 0;

    public EntryEditForm(Display display, DiaryEntry entry, int index) {

        // Capacity comes from the maximumEntry setting, 150 by default, but is raised to one more
        // than the existing text's length when that text would not fit, because TextBox rejects
        // initial text longer than its maximum size; a setting of 100 with 120 characters of text
        // gives 121.
        String maxEntrySetting = MobileDiary.getUsrData("maximumEntry");
        int maxEntry = 0;
        if(maxEntrySetting == null) {
            maxEntry = 150;
        } else {
            maxEntry = Integer.parseInt(maxEntrySetting);
        }
        if(entry.text.length() > maxEntry) {
            maxEntry = entry.text.length() + 1;
        }

        exitCommand = new Command(
            Localizer.translate("Выход"), Command.EXIT, 1);
        closeCommand = new Command(
            Localizer.translate("Закрыть"), Command.CANCEL, 1);
        saveCommand = new Command(
            Localizer.translate("Сохранить"), Command.OK, 1);
        deleteCommand = new Command(
            Localizer.translate("Удалить"), Command.OK, 1);
        moodCommand = new Command(
            Localizer.translate("Настроение"), Command.OK, 1);
        smileysCommand = new Command(
            Localizer.translate("Смайлы"), Command.ITEM, 1);

        changeDateCommand = new Command(
            Localizer.translate("Изменить дату"), Command.ITEM, 1);
        // The stored date string is parsed once here and later replaced only by setDate, so saving
        // writes the possibly changed date back through DateFormatter.format.
        date = DateFormatter.parse(entry.date);

        this.display = display;

        receivedText = null;
        textBox = new TextBox(
            DateFormatter.decorate(DateFormatter.format(date),0,1),
            entry.text, maxEntry, TextField.ANY);

        this.entry = entry;
        textBox.addCommand(closeCommand);
        textBox.addCommand(exitCommand);
        textBox.addCommand(saveCommand);
        textBox.addCommand(moodCommand);
        textBox.addCommand(deleteCommand);
        textBox.addCommand(smileysCommand);
        textBox.addCommand(changeDateCommand);

        textBox.setCommandListener(this);
        this.display.setCurrent(textBox);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void setDate(Date date) {
        this.date = date;
        dateTitle = DateFormatter.format(this.date);
        textBox.setTitle(DateFormatter.decorate(dateTitle,0,1));
    }

    public final void show() {
        this.display.setCurrent(textBox);
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == closeCommand) {
            MobileDiary.returnToPrevForm();

        } else if(c == exitCommand) {
            MobileDiary.exitApp();

        } else if(c == moodCommand) {
            mode = 0;
            //This activates the controller for the Menu
            //and (if we make some selection) transfer
            //the result to <receiveText>
            new OptionPickerList(display, this, entry.iconId);

        } else if(c == smileysCommand) {
            mode = 1;
            //This activates the controller for the Menu
            //and (if we make some selection) transfer
            //the result to <receiveText>
            new EmoticonPicker(display, this);

        } else if(c == deleteCommand) {// remove entry
            DiaryDb.deleteEntry(EntryListCanvas.tableList,
                            "diaryTable", entry);
            MobileDiary.returnToPrevForm();

        } else if(c == changeDateCommand) {// change date
            new DatePickerForm(display, date, this);

        } else if (c == saveCommand) {// add/change entry
            // An empty box is not saved: the original text is restored and an alert shows for
            // three seconds, after which the display returns to the text box.
            if(textBox.getString().length() != 0) {

                DiaryEntry entryobj = new DiaryEntry();
                entryobj.date = DateFormatter.format(date);
                entryobj.tableId = entry.tableId;
                entryobj.text = textBox.getString();
                entryobj.recordId = entry.recordId;
                // The saved icon defaults to the entry's current iconId and changes only when the
                // mood reply matches a code in emoticonsByCode; an unknown code keeps the old
                // index.
                int index = entry.iconId;
                
                if(receivedText != null) {
                    Emoticon em =
                        (Emoticon)EmoticonRenderer.emoticonsByCode
                            .get(receivedText);
                    if (em != null) {
                        index = em.index;
                    }
                }
                entryobj.iconId = index;
                DiaryDb.saveEntry("diaryTable", entryobj);

                MobileDiary.returnToPrevForm();

            } else {
                Alert emptyAlert = new Alert("Пустые записи");
                emptyAlert.setString("Не удалось сохранить!");
                emptyAlert.setTimeout(3000);
                textBox.setString(entry.text);
                display.setCurrent(emptyAlert);
            }
        }
    }

    public final void receiveText(String str) {
        /* We decide what to do with a data item returned by OptionPickerList
         * or EmoticonPicker depending on mode
         */

        if(mode == 0) {
            // Any reply in mood mode replaces the stored code, so a null reply clears an earlier
            // pick.
            receivedText = str;
            System.out.println("Recv:" + str);
        } else if(mode == 1) {
            //Insert the emoticon code at the caret, separated
            //from the neighbouring text by spaces
            if(str != null) {
                System.out.println("Received emoticon str:" + str);
                System.out.println("Received caretPosition str:" + textBox.getCaretPosition());
                char[] textBuf = null;
                // Spaces are added only against non-space neighbours: with text "ab|cd" and code C
                // the result is "ab C cd", while at the end of "ab " only C is inserted. An empty
                // box gets the code with no padding.
                if(textBox.size() != 0) {
                    textBuf = new char[textBox.size()];
                    textBox.getChars(textBuf);
                    if((textBox.size() > textBox.getCaretPosition())&& 
                       (textBuf[textBox.getCaretPosition()] != ' ')){
                        str = str + ' ';
                    }
                    if(((textBox.getCaretPosition() - 1) >= 0)&&
                       (textBuf[textBox.getCaretPosition() - 1] != ' ')){
                        str = ' ' + str;
                    }
                }
                // If the padded code would exceed the box's maximum size nothing is inserted,
                // since TextBox.insert throws when the result is too long.
                if(textBox.size() + str.length() <= textBox.getMaxSize())
                    textBox.insert(str, textBox.getCaretPosition()); 
            }
        }
    }

}
