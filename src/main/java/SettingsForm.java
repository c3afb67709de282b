/*
 * Edits the user preferences held through MobileDiary.getUsrData and putUsrData and persists them
 * with saveUsrData. The constructor reads each key and turns the stored value into a ChoiceGroup
 * selection or TextField text, using a default when the key is missing; it then appends every item
 * and shows the form. Save checks the PIN fields, stores every control, switches the Localizer
 * language and returns to the previous screen. Back returns without storing, and Exit ends the
 * app. Most choice keys are stored as the selected index, so the order of each item array is part
 * of the saved format.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm implements CommandListener, Refreshable
{
    private Form form;
    private TextField userNameField;
    private TextField passwordField;

    private TextField pinField;
    private TextField pinRepeatField;

    private TextField maxHttpPostLengthField;
    private TextField numOfLinesToScrollField;

    private Command saveCommand = new Command(Localizer.translate("Сохранить"), Command.OK, 1);
    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.OK, 1);
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.CANCEL, 1);

    private ChoiceGroup archivePolicyGroup;
    /**
     * Stored as an index from 0 to 3, so reordering these items changes the meaning of saved
     * values.
     */
    private final String[] archivePolicyItems =
    {
        "Последние 20", // ("Last n records")
        "Последние 40", // ("Last n records")
        "Последние 60", // ("Last n records")
        "Все записи"
    };

    private ChoiceGroup dateFormatGroup;
    /**
     * Stored as an index; for example, a saved "1" selects "31/12/2007".
     */
    private final String[] dateFormatItems =
    {
        "31 Dec 2007",
        "31/12/2007",
        "12/31/2007"
    };

    private ChoiceGroup timeFormatGroup;
    private final String[] timeFormatItems =
    {
        "24:00",
        "12:00"
    };

    /**
     * The selected index is both stored and passed to Localizer.setLanguage.
     */
    private ChoiceGroup languageGroup;
    private final String[] languageItems =
    {
        "Русский (jdoe)",
        "Italian"
    };

    /**
     * Index 0 means no and 1 means yes here and in enablePinItems; the save checks treat
     * enablePinGroup index 1 as PIN on.
     */
    private ChoiceGroup displayTimestampGroup;
    private final String[] displayTimestampItems =
    {
        Localizer.translate("Нет"), Localizer.translate("Да")
    };

    private ChoiceGroup enablePinGroup;
    private final String[] enablePinItems =
    {
        Localizer.translate("Нет"), Localizer.translate("Да")
    };

    private ChoiceGroup timeOffsetGroup;
    /**
     * Stored as the item index, not as minutes: choosing "+30" saves "3", and the constructor
     * reads it back as an index.
     */
    private final String[] timeOffsetItems =
    {
        "0", "-30", "-60", "+30", "+60"
    };

    /**
     * Unlike the other groups, this one is stored by item text, such as "300", and read back by
     * matching that text.
     */
    private ChoiceGroup maxEntryGroup;
    private final String[] maxEntryItems =
    {
        "150", "300", "450"
    };

    private Display display;

    public SettingsForm(Display display)
    {
        this.display = display;
        this.form = new Form("Предпочтения");

        this.archivePolicyGroup = new ChoiceGroup("Тип архива:", Choice.EXCLUSIVE, archivePolicyItems, null);
        this.timeFormatGroup = new ChoiceGroup("Формат времени:", Choice.EXCLUSIVE, timeFormatItems, null);
        this.dateFormatGroup = new ChoiceGroup("Формат даты:", Choice.EXCLUSIVE, dateFormatItems, null);
        this.displayTimestampGroup = new ChoiceGroup("Показать время:", Choice.EXCLUSIVE, displayTimestampItems, null);
        this.enablePinGroup = new ChoiceGroup("Включить Pin:", Choice.EXCLUSIVE, enablePinItems, null);
        this.timeOffsetGroup = new ChoiceGroup("Коррекция(мин):", Choice.EXCLUSIVE, timeOffsetItems, null);
        this.maxEntryGroup = new ChoiceGroup("Макс. размер записи:", Choice.EXCLUSIVE, maxEntryItems, null);
        this.languageGroup = new ChoiceGroup(Localizer.translate("Язык:"), Choice.EXCLUSIVE, languageItems, null);

        String user = MobileDiary.getUsrData("user");
        String pass = MobileDiary.getUsrData("pass");
        String language = MobileDiary.getUsrData("language");
        String dateFormat = MobileDiary.getUsrData("dateFormat");
        String timeFormat = MobileDiary.getUsrData("timeFormat");
        String displayTimestamp = MobileDiary.getUsrData("displayTimestamp");
        String enablePinAccess = MobileDiary.getUsrData("enablePinAccessFlag");
        String accessPin = MobileDiary.getUsrData("accessPin");
        String timeOffset = MobileDiary.getUsrData("timeOffset");
        String maximumEntry = MobileDiary.getUsrData("maximumEntry");
        String maxHttpPostLength = MobileDiary.getUsrData("maxHttpPostLength");

        String numOfLinesToScrollValue = MobileDiary.getUsrData("numOfLinesToScroll");
        int i;
        // If no value is stored, the field starts at "1".
        if (numOfLinesToScrollValue == null)
        {
            numOfLinesToScrollField = new TextField("numOfLinesToScroll", "1", 40, TextField.DECIMAL);
        }
        else
        {
            numOfLinesToScrollField = new TextField("numOfLinesToScroll", numOfLinesToScrollValue, 40, TextField.DECIMAL);
        }

        // If no value is stored, the field starts at "1000".
        if (maxHttpPostLength == null)
        {
            maxHttpPostLengthField = new TextField("MaximumHttpPosLength", "1000", 40, TextField.DECIMAL);
        }
        else
        {
            maxHttpPostLengthField = new TextField("MaximumHttpPosLength", maxHttpPostLength, 40, TextField.DECIMAL);
        }

        if (language == null)
        {
            this.languageGroup.setSelectedIndex(0, true);
        }
        else
        {
            // The stored index is parsed directly; text that is not a number throws
            // NumberFormatException, and an index outside the items makes setSelectedIndex throw
            // IndexOutOfBoundsException. The same holds for the other parsed keys below.
            this.languageGroup.setSelectedIndex(Integer.parseInt(language), true);
        }

        if (maximumEntry == null)
        {
            i = 0;

        }
        else
        {
            // Stored text that matches no item falls back to index 0, "150".
            i = 0;
            for (int j = 0; j < maxEntryItems.length; j++)
            {
                if (maximumEntry.equals(maxEntryItems[j]))
                {
                    i = j;
                    break;
                }
            }

        }

        this.maxEntryGroup.setSelectedIndex(i, true);

        if (timeOffset == null)
        {
            i = 0;

        }
        else
        {
            // Read as an index into timeOffsetItems, matching how save writes this key.
            i = Integer.parseInt(timeOffset);

        }

        this.timeOffsetGroup.setSelectedIndex(i, true);

        if (dateFormat == null)
        {
            i = 0;

        }
        else
        {
            i = Integer.parseInt(dateFormat);

        }

        this.dateFormatGroup.setSelectedIndex(i, true);

        if (timeFormat == null)
        {
            i = 0;

        }
        else
        {
            i = Integer.parseInt(timeFormat);

        }

        this.timeFormatGroup.setSelectedIndex(i, true);

        if (displayTimestamp == null)
        {
            // Unlike the other groups, a missing value defaults to index 1, so timestamps are
            // shown.
            i = 1;

        }
        else
        {
            i = Integer.parseInt(displayTimestamp);

        }

        this.displayTimestampGroup.setSelectedIndex(i, true);

        if (enablePinAccess == null)
        {
            i = 0;

        }
        else
        {
            i = Integer.parseInt(enablePinAccess);

        }

        this.enablePinGroup.setSelectedIndex(i, true);

        String archivePolicy = MobileDiary.getUsrData("archivePolicy");
        int policyIndex = 0;
        // A missing key keeps the first item, "Последние 20".
        if(archivePolicy != null)
            policyIndex = Integer.parseInt(archivePolicy);

        this.archivePolicyGroup.setSelectedIndex(policyIndex, true);

        // Both values must be stored to prefill; if only one is stored, both fields start empty.
        if (user != null && pass != null)
        {
            this.userNameField = new TextField(Localizer.translate("Имя пользователя"), user, 40, TextField.ANY);
            this.passwordField = new TextField(Localizer.translate("Пароль"), pass, 40, TextField.ANY | TextField.PASSWORD);
        }
        else
        {
            this.userNameField = new TextField(Localizer.translate("Имя пользователя"), "", 40, TextField.ANY);
            this.passwordField = new TextField(Localizer.translate("Пароль"), "", 40, TextField.ANY | TextField.PASSWORD);
        }
        if (accessPin == null)
        {
            this.pinField = new TextField("Pin(до 6 цифр)", "", 6, TextField.PASSWORD | TextField.DECIMAL);
            this.pinRepeatField = new TextField("Pin(Повтор)", "", 6, TextField.PASSWORD | TextField.DECIMAL);
        }
        else
        {
            // Prefilling both fields with the stored PIN lets an unchanged form pass the match
            // check on save.
            this.pinField = new TextField("Pin(до 6 цифр)", accessPin, 6,TextField.PASSWORD | TextField.DECIMAL);
            this.pinRepeatField = new TextField("Pin(Повтор)", accessPin, 6,TextField.PASSWORD | TextField.DECIMAL);
        }
        
        this.form.addCommand(exitCommand);
        this.form.addCommand(backCommand);
        this.form.addCommand(saveCommand);
        // The append order sets the on-screen order, which differs from the field order.
        this.form.append(userNameField);
        this.form.append(languageGroup);
        this.form.append(passwordField);
        this.form.append(archivePolicyGroup);
        this.form.append(dateFormatGroup);
        this.form.append(timeFormatGroup);
        this.form.append(displayTimestampGroup);
        this.form.append(enablePinGroup);
        this.form.append(pinField);
        this.form.append(pinRepeatField);
        this.form.append(timeOffsetGroup);
        this.form.append(maxEntryGroup);
        this.form.append(maxHttpPostLengthField);
        this.form.append(numOfLinesToScrollField);
        this.form.setCommandListener(this);

        // Registering on FormsVec lets show() show this form again after a later screen returns
        // here.
        this.display.setCurrent(this.form);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void show()
    {
        this.display.setCurrent(this.form);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Leaving here stores nothing, so stored preferences stay as they were.
        if (command == backCommand)
        {
            MobileDiary.returnToPrevForm();
            return;
        }
        if (command == saveCommand)
        {
            // Checked only when PIN is set to yes; with PIN off, empty or mismatched fields pass,
            // and pinField's text is still saved below.
            if (enablePinGroup.getSelectedIndex() == 1 && pinField.getString().length() == 0)
            {
                Alert nopin = new Alert("Нет доступных Pin ", "Настройте Pin", null, AlertType.ERROR);
                nopin.setTimeout(3000);
                display.setCurrent(nopin);
                return;
            }
            // Example: "1234" and "124" differ, so the alert shows and nothing is written.
            if (enablePinGroup.getSelectedIndex() == 1 && !pinField.getString().equals(pinRepeatField.getString()))
            {
                Alert nopin = new Alert("Pins разные!!!", "Пожалуйста установите Pin в обоих полях", null, AlertType.ERROR);
                nopin.setTimeout(3000);
                display.setCurrent(nopin);
                return;
            }
            
            // Writes begin only after both checks pass, so a failed check leaves every key
            // unchanged.
            MobileDiary.putUsrData("user", userNameField.getString());
            MobileDiary.putUsrData("pass", passwordField.getString());
            
            MobileDiary.putUsrData("archivePolicy", Integer.toString(archivePolicyGroup.getSelectedIndex()));
            
            MobileDiary.putUsrData("dateFormat", Integer.toString(dateFormatGroup.getSelectedIndex()));
            MobileDiary.putUsrData("timeFormat", Integer.toString(timeFormatGroup.getSelectedIndex()));
            MobileDiary.putUsrData("timeOffset", Integer.toString(timeOffsetGroup.getSelectedIndex()));
            MobileDiary.putUsrData("displayTimestamp", Integer.toString(displayTimestampGroup.getSelectedIndex()));
            MobileDiary.putUsrData("enablePinAccessFlag", Integer.toString(enablePinGroup.getSelectedIndex()));
            MobileDiary.putUsrData("accessPin", pinField.getString());
            // Stores the item text, so index 1 writes "300".
            MobileDiary.putUsrData("maximumEntry", this.maxEntryItems[this.maxEntryGroup.getSelectedIndex()]);
            MobileDiary.putUsrData("language", Integer.toString(this.languageGroup.getSelectedIndex()));
            // Applied at once; command labels already built with Localizer.translate keep the text
            // they were given.
            Localizer.setLanguage(this.languageGroup.getSelectedIndex());
            MobileDiary.putUsrData("maxHttpPostLength", maxHttpPostLengthField.getString());
            MobileDiary.putUsrData("numOfLinesToScroll", numOfLinesToScrollField.getString());
            // Called after every put, so all the new values are persisted together.
            MobileDiary.saveUsrData();
            MobileDiary.returnToPrevForm();
        }
        else
        {
            // exitCommand has the same OK type as saveCommand, so the two are told apart only by
            // identity.
            if (command == exitCommand)
            {
                MobileDiary.exitApp();
                return;
            }
        }
    }
}
