/*
 * Asks for the access PIN and opens EntryListCanvas when the entered text equals the value stored
 * under "accessPin". Each wrong try lowers a counter that starts at three, clears the field and
 * shows a three-second error alert with the tries left; when the counter reaches zero, exitApp is
 * called. The form registers itself in MobileDiary.FormsVec, but its show() hands control to
 * returnToPrevForm instead of redisplaying the form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * Класс для запроса Pin
 *
 * Считывает pin в конструкторе, а потом
 * открывает EntryListCanvas в случае правильного ввода
 */
public final class PinEntryForm implements CommandListener, Refreshable {

    private Display display;
    private Form pinForm;
    private TextField pinField;
    /**
     * Set to 3 in the constructor and lowered only by a wrong entry.
     */
    private int attemptsLeft;
    private Command exitCommand;
    private Command inputCommand;
    /**
     * Read once in the constructor, so a PIN changed later is not seen by this instance.
     */
    private String storedPin;

    /*
     * конструктор. На вход получаем Display
     */
    public PinEntryForm(Display display) {
        exitCommand = new Command("Выход", Command.ITEM, 1);
        inputCommand = new Command("Ввод", Command.ITEM, 1);

        attemptsLeft = 3;

        this.display = display;
        this.pinForm = new Form("Введите Pin");
        pinForm.addCommand(exitCommand);
        pinForm.addCommand(inputCommand);

        storedPin = MobileDiary.getUsrData("accessPin");
        // Holds at most six characters; PASSWORD masks the input and DECIMAL limits it to digits.
        pinField = new TextField("Pin(до 6 цифр)", "", 6, TextField.PASSWORD | TextField.DECIMAL);
        pinForm.append(pinField);
        this.display.setCurrent(pinForm);
        pinForm.setCommandListener(this);
        MobileDiary.FormsVec.addElement(this);
    }

    /*
     * переход на предыдущую форму
     */
    public final void show() {
        MobileDiary.returnToPrevForm();
    }

    /*
     * обработчики событий
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            MobileDiary.exitApp();
        } else if (command == inputCommand) {


            /*
             * если ввели правильный pin, то появляется список записей
             * иначе-сообщение, обнуляем поле и выход, если
             * ввели трижды неправильный pin
             */
            if (pinField.getString().equals(storedPin)) {
                new EntryListCanvas(display);
            } else {
                // Example: the first miss takes 3 to 2 and the alert reads "2 More Attempts
                // Allowed."; the third miss reaches 0.
                --attemptsLeft;
                if (attemptsLeft == 0) {
                    MobileDiary.exitApp();
                }
                pinField.setString("");
                Alert nopin = new Alert("Неверный Pin!", "Введите правильный Pin. " + attemptsLeft + " More Attempts Allowed.", null, AlertType.ERROR);
                // In milliseconds; when an Alert is made current, MIDP returns to the previously
                // current screen after it closes, here pinForm.
                nopin.setTimeout(3000);
                display.setCurrent(nopin);
            }


        }
    }
}
