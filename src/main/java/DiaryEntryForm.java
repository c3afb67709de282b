/*
 * Edits one new diary entry in a TextBox titled with its date and saves it as a row of diaryTable
 * through DiaryDb. The form is the callback for three pickers. DatePickerForm calls setDate, while
 * OptionPickerList and EmoticonPicker both call receiveText, which tells them apart only by the
 * state value set just before each picker opens. On Save, the chosen mood code is turned into an
 * emoticon index and stored with the text and the formatted date.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class DiaryEntryForm
        implements CommandListener, Refreshable, ResponseListener, DateListener {
    private Display display;
    private TextBox entryBox;
    /**
     * Starts as the moment the form is opened and is replaced by setDate. The formatted dateText,
     * not this Date, is what Save stores.
     */
    private Date date;
    private String dateText;

    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
    private Command closeCommand = new Command(Localizer.translate("Закрыть"), Command.CANCEL, 1);
    private Command saveCommand = new Command(Localizer.translate("Сохранить"), Command.OK, 1);
    private Command moodCommand = new Command(Localizer.translate("Настроение"), Command.ITEM, 1);
    private Command smileysCommand = new Command(Localizer.translate("Смайлы"), Command.ITEM, 1);
    private Command pickDateCommand = new Command(Localizer.translate("Выбрать дату"), Command.ITEM, 1);

    // 0: the next response is a mood icon code, 1: it is an emoticon to insert into the text
    private int state = 0;
    /**
     * Holds the last response received in mood mode. It is null until the mood picker answers, and
     * any later response, including null, overwrites it.
     */
    private String iconCode;

    public DiaryEntryForm(Display display) {
        this.display = display;
        iconCode = null;

        // When the table is full, only an alert is shown. entryBox stays null and the form is not
        // added to FormsVec.
        if (DiaryDb.isFull(EntryListCanvas.tableList)) {
            System.out.println("diaryTable is full!!!");
            Alert alert = new Alert("Нет места!!!");
            alert.setString("Web архив,чтобы освободить место.");
            alert.setTimeout(3000);
            this.display.setCurrent(alert);
            return;
        }
        System.out.println("diaryTable is not full.");
        date = new Date();
        dateText = DateFormatter.format(date);
        // A stored maximumEntry setting overrides the default of 150 characters. A non-numeric
        // value makes parseInt throw NumberFormatException out of the constructor.
        String str = MobileDiary.getUsrData("maximumEntry");
        int maxEntry = 150;
        if (str != null) {
            maxEntry = Integer.parseInt(str);
        }

        entryBox = new TextBox(DateFormatter.decorate(
                dateText, 0, 1), "", maxEntry, TextField.ANY);
        // A TextBox may be given a smaller capacity than requested, so the size is checked. If it
        // is smaller, the form stops with an alert and is not added to FormsVec.
        if (entryBox.getMaxSize() < maxEntry) {
            System.out.println("Максимальный размер Ввода текста не поддерживается!!!");
            Alert alert = new Alert("Максимальный размер записи не поддерживается !!!!");
            alert.setString("Пожалуйста выберите меньший размер записи!!!");
            alert.setTimeout(3000);
            this.display.setCurrent(alert);
            return;
        }
        entryBox.addCommand(closeCommand);
        entryBox.addCommand(exitCommand);
        entryBox.addCommand(saveCommand);
        entryBox.addCommand(moodCommand);
        entryBox.addCommand(smileysCommand);
        entryBox.addCommand(pickDateCommand);
        entryBox.setCommandListener(this);
        this.display.setCurrent(entryBox);

        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() {
        display.setCurrent(entryBox);
    }

    public final void setDate(Date newDate) {
        date = newDate;
        dateText = DateFormatter.format(date);
        // Only the title changes; text already typed in the box is kept.
        entryBox.setTitle(DateFormatter.decorate(dateText, 0, 1));
    }

    public final void receiveText(String str) {
        if (state == 0) {
            iconCode = str;
            System.out.println("Recv:" + str);
        } else if (state == 1) {
            String  recvStr = str;
            // A null response inserts nothing. The size check further down counts any added
            // spaces: with 148 of 150 characters used, " :)" would need 151 characters and is
            // dropped.
            if (str != null) {
                System.out.println(
                        "Received emoticon str:" + recvStr);
                System.out.println(
                        "Received caretPosition str:" + entryBox.getCaretPosition());
                char[] textEntry = null;
                // Padding is only considered when the box already has text, so a code inserted
                // into an empty box goes in bare.
                if (entryBox.size() != 0) {
                    textEntry = new char[entryBox.size()];
                    entryBox.getChars(textEntry);
                    // A trailing space is added only when a non-space character follows the caret.
                    // A leading space is added only when the caret follows a non-space character.
                    // For example, ":)" at the end of "hi" becomes "hi :)".
                    if (entryBox.size() > entryBox.getCaretPosition()) {
                        if (textEntry[entryBox.getCaretPosition()] != ' ') {
                            recvStr = recvStr + ' ';
                        }
                    }
                    // Take the caret at 2 in "hithere": 't' follows it and 'i' precedes it, so
                    // ":)" becomes " :) " and the text becomes "hi :) there".
                    if ( (entryBox.getCaretPosition() - 1) >= 0) {
                        if (textEntry[entryBox.getCaretPosition() - 1] != ' ') {
                            recvStr = ' ' + recvStr;
                        }
                    }
                }
                // A code that would exceed the box's maximum size is not inserted.
                if (entryBox.size() + recvStr.length() <= entryBox.getMaxSize())
                    entryBox.insert(recvStr, entryBox.getCaretPosition());
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == closeCommand) {
            MobileDiary.returnToPrevForm();
            return;
        }
        if (command == exitCommand) {
            MobileDiary.exitApp();
            return;
        }
        if (command == pickDateCommand) {
            // This form is the picker's DateListener, so Save in the picker comes back through
            // setDate.
            new DatePickerForm(display, date, this);
            return;
        }
        if (command == saveCommand) {
            // Empty text is refused with an alert, after which the display returns to the editor.
            if (entryBox.getString().length() == 0) {
                Alert alert = new Alert("Пустая запись");
                alert.setString("Не удается сохранить пустую запись!");
                alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }
            // Stays 0 when no mood was chosen or its code is not in EmoticonRenderer.emoticonsByCode.
            int insertEmoticonNum = 0;
            Emoticon emoticon = null;
            if (iconCode != null) {
                emoticon = (Emoticon) EmoticonRenderer.emoticonsByCode.get(iconCode);
            }
            if (emoticon != null) {
                insertEmoticonNum = emoticon.index;
            }
            System.out.println("Insert icon num=" + insertEmoticonNum);
            // dateText reflects the last setDate call, so a date chosen in the picker is the one
            // saved with the text.
            DiaryDb.insertRecord(EntryListCanvas.tableList, "diaryTable", dateText, entryBox.getString(),
                    insertEmoticonNum);
            MobileDiary.returnToPrevForm();
        } else {
            if (command == moodCommand) {
                // The state must be set before opening the picker, because receiveText reads it
                // to interpret the response.
                state = 0;
                new OptionPickerList(display, this, 0);
                return;
            }
            if (command == smileysCommand) {
                state = 1;
                new EmoticonPicker(display, this);
                return;
            }

        }
    }
}
