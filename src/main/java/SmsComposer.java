import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SmsComposer
        implements CommandListener, Refreshable {

    // 1 while the message text has been opened for viewing, 0 otherwise
    private int mode;
    private TextBox textBox;
    private Command exitCommand =
            new Command(Localizer.translate("Выход"), Command.EXIT, 1);

    private Command backCommand =
            new Command(Localizer.translate("Назад"), Command.ITEM, 1);

    private Command sendCommand =
            new Command(Localizer.translate("Отправить"), Command.ITEM, 1);

    private Command viewCommand =
            new Command(Localizer.translate("Просмотр"), Command.ITEM, 1);
    private Command backToEditCommand =
            new Command(Localizer.translate("Назад"), Command.ITEM, 1);
    private Display display;
    public Form form;
    private TextField phoneField;

    public SmsComposer(Display display, String text) {
        this.display = display;

        form = new Form("Отправить как сообщение");
        // The initial text must fit the 150-character limit, because a longer one makes the
        // TextBox constructor throw IllegalArgumentException.
        textBox = new TextBox("Изменить", text, 150, TextField.ANY);

        phoneField = new TextField(
                Localizer.translate("PhoneNum:(Example: 0123456789 or Select from Phonebook)"),
                "", 20, TextField.PHONENUMBER);
        form.append(phoneField);

        form.addCommand(exitCommand);
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.addCommand(viewCommand);

        textBox.addCommand(exitCommand);
        textBox.addCommand(sendCommand);
        textBox.addCommand(backToEditCommand);

        textBox.setCommandListener(this);
        form.setCommandListener(this);
        this.display.setCurrent(form);

        MobileDiary.FormsVec.addElement(this);

        mode = 0;
    }

    public final void show() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            MobileDiary.exitApp();
            return;
        }
        if (command == backCommand) {
            MobileDiary.returnToPrevForm();
            return;
        }
        if (command == sendCommand) {
            String phone = phoneField.getString();
            // The message text is only checked once a number has been entered.
            if (phone.length() != 0) {
                String text = textBox.getString();
                // Any character above 0xFF rejects the whole message. For example, 'é' (0xE9)
                // passes, while a Cyrillic letter such as U+0434 stops the send with an alert.
                for (int i = 0; i < text.length(); i++) {
                    if (text.charAt(i) > 0xFF) {
                        Alert alert = new Alert("Non supported character");
                        alert.setString(
                                "Много извинений .. только английские символы поддерживаются");
                        alert.setTimeout(3000);
                        display.setCurrent(alert);
                        return;
                    }
                }

                String phoneUrl = "sms://" + phone;
                // Returns before handing the message to SmsSender, so that its outcome alert shows
                // over the screen beneath. It does not wait for the send to finish.
                MobileDiary.returnToPrevForm();
                new SmsSender(phoneUrl, textBox.getString(), display);
            } else {
                // Sent from the form, an empty number raises an alert. Sent from the text box
                // (mode 1), it just switches back to the form so a number can be entered.
                if (mode == 0) {
                    Alert alert = new Alert("Нет номера!");
                    alert.setString("Нет номера! Повторите снова.");
                    alert.setTimeout(3000);
                    display.setCurrent(alert);
                } else {
                    mode = 0;
                    display.setCurrent(form);
                }
            }
            return;
        }
        if (command == viewCommand) {
            mode = 1;
            display.setCurrent(textBox);
            return;
        }
        if (command == backToEditCommand) {
            mode = 0;
            display.setCurrent(form);
        }
    }
}
