/*
 * Picks one diary entry's text to send as a text message and opens SmsComposer with it. A null or
 * empty array only shows an alert, and a single entry skips the list and goes straight to the
 * composer. In both of those cases the selector is not added to MobileDiary.FormsVec. With two or
 * more entries, shortened labels are listed at the same positions as records, so the selected
 * index reads the full text back from records.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class RecordSelector
        implements CommandListener, Refreshable {
    private Display display;
    private List recordList;

    private DiaryEntry[] records;

    private Command exitCommand =
            new Command(Localizer.translate("Выход"), Command.EXIT, 1);

    private Command backCommand =
            new Command(Localizer.translate("Назад"), Command.BACK, 1);

    private Command deleteCommand =
            new Command(Localizer.translate("Удалить"), Command.ITEM, 1);
    private String[] labels;

    public RecordSelector(Display display, DiaryEntry[] entries, int index) {
        this.display = display;

        records = entries;
        if (records == null || records.length == 0) {
            Alert alert = new Alert("Нет записей!");
            alert.setString("Нет записей для выбора!");
            alert.setTimeout(3000);
            this.display.setCurrent(alert);
            return;
        }
        if (records.length == 1) {
            new SmsComposer(this.display, records[0].text);
            return;
        }
        labels = new String[records.length];

        for (int i = 0; i < records.length; i++) {
            String str = records[i].text;
            // Texts over 20 characters keep their first 19 plus an ellipsis, so a 25-character
            // text becomes a 22-character label. A text of exactly 20 characters is shown whole.
            if (str.length() > 20) {
                labels[i] = str.substring(0, 19) + "...";
            } else {
                labels[i] = str;
            }
        }
        recordList =
                new List("Отправить сообщение", List.IMPLICIT, labels, null);

        recordList.addCommand(exitCommand);
        recordList.addCommand(backCommand);
        recordList.setCommandListener(this);
        this.display.setCurrent(recordList);

        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() {
        // Rather than making recordList current again, redisplaying this selector steps back
        // through MobileDiary.returnToPrevForm.
        MobileDiary.returnToPrevForm();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            MobileDiary.exitApp();
            return;
        }
        // In an IMPLICIT list, choosing an item arrives here as List.SELECT_COMMAND rather than as
        // one of the added commands.
        if (command == List.SELECT_COMMAND) {
            new SmsComposer(display,
                    records[recordList.getSelectedIndex()].text);
            return;
        }
        if (command == backCommand) {
            MobileDiary.returnToPrevForm();
        }
    }
}
