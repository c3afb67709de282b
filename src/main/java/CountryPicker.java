/*
 * Shows a fixed list of country names and, when one is chosen, writes that name into the text
 * field it was given. It then returns to the previous screen through MobileDiary. The constructor
 * puts the list on screen at once and adds the picker to MobileDiary.FormsVec. show() puts the
 * same list back on screen, and findIndex looks a name up in the same array.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * List of countries for the registration; the chosen one goes into the form's country field.
 */
public final class CountryPicker implements CommandListener, Refreshable {
    private static final String[] countries = {
        "Россия", "Украина", "Беларусь", "Казахстан", "Латвия", "Литва", "Эстония", "Германия",
        "Италия", "Франция", "Испания", "Великобритания", "Польша", "Финляндия", "США", "Канада"
    };
    private Display display;
    private TextField countryField;
    private List list;
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.BACK, 1);

    public CountryPicker(Display display, TextField countryField) {
        this.display = display;
        this.countryField = countryField;
        list = new List("Выбор страны", List.IMPLICIT, countries, null);
        list.addCommand(backCommand);
        list.setCommandListener(this);
        this.display.setCurrent(list);
        MobileDiary.FormsVec.addElement(this);
    }

    /* The number of the country, or -1. */
    public static int findIndex(String name) {
        for (int i = 0; i < countries.length; i++) {
            // The match is exact and case-sensitive, so a name spelled any other way gives -1.
            if (countries[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public final void show() {
        display.setCurrent(list);
    }

    public final void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list, choosing an element fires List.SELECT_COMMAND; Back leaves the
        // field unchanged. Both paths end by going back to the previous form.
        if (c == List.SELECT_COMMAND) {
            countryField.setString(list.getString(list.getSelectedIndex()));
        }
        MobileDiary.returnToPrevForm();
    }
}
