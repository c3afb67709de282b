/*
 * Lets the user edit a date and time in a DateField and hands the result back to the DateListener
 * given at construction. The form is shown at once and appended to MobileDiary.FormsVec. Save
 * calls listener.setDate and then returns to the previous screen. Back returns without calling the
 * listener, and Exit leaves the application.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DatePickerForm
        implements CommandListener, Refreshable {
    private DateListener listener;
    private Display display;
    private Form form;
    private DateField dateField;

    private Command saveCommand =
            new Command(Localizer.translate("Сохранить"), Command.OK, 1);

    private Command exitCommand =
            new Command(Localizer.translate("Выход"), Command.OK, 1);

    private Command backCommand =
            new Command(Localizer.translate("Назад"), Command.CANCEL, 1);

    public DatePickerForm(Display display, Date date, DateListener listener) {
        this.listener = listener;
        this.display = display;

        form = new Form("Выбрать Дата/Время");
        dateField = new DateField("", DateField.DATE_TIME);
        // With a null date the field starts unset. If the user then picks nothing, getDate returns
        // null and Save passes that null to the listener.
        dateField.setDate(date);
        form.append(dateField);
        form.addCommand(exitCommand);
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.setCommandListener(this);
        this.display.setCurrent(form);

        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            MobileDiary.returnToPrevForm();
            return;
        } else if (command == saveCommand) {
            listener.setDate(dateField.getDate());
            MobileDiary.returnToPrevForm();
        } else if (command == exitCommand) {
            MobileDiary.exitApp();
            return;
        }
    }

}
