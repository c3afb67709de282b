/*
 * Collects a search phrase and opens a search URL on the diary service with the stored
 * credentials. The form shows itself on creation and joins MobileDiary.FormsVec; the search
 * command checks the phrase length and the stored user and password, showing a 3-second alert and
 * staying on the form when either check fails.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm implements CommandListener, Refreshable {
    public Form form;
    private Command exitCommand = new Command(Localizer.translate("Выход"), Command.EXIT, 1);
    private Command backCommand = new Command(Localizer.translate("Назад"), Command.ITEM, 1);
    private Command searchCommand = new Command(Localizer.translate("Поиск"), Command.ITEM, 1);
    private TextField searchField;
    private Display display;

    public SearchForm(Display display) {
        this.display = display;
        form = new Form("Поиск в Web архиве");
        // Input is capped at 30 characters of any kind.
        searchField = new TextField(Localizer.translate("Поиск:(3 или более букв)"), "", 30, TextField.ANY);
        form.append(searchField);
        form.addCommand(exitCommand);
        form.addCommand(searchCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        this.display.setCurrent(form);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void show() {
        display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            MobileDiary.exitApp();
        } else if (c == backCommand) {
            MobileDiary.returnToPrevForm();
        } else if (c == searchCommand) {
            String searchPhrase;
            // Phrases of fewer than two characters are rejected; e.g. a single letter shows the
            // alert.
            if ((searchPhrase = searchField.getString()).length() < 2) {
                Alert alert = new Alert("Текст очень короткий!");
                alert.setString("Пожалуйста введите что-то побольше.");
                alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }

            String user = MobileDiary.getUsrData("user");
            String pass = MobileDiary.getUsrData("pass");

            // Both values must be present and non-empty as stored; they are not trimmed here.
            if (user == null || pass == null || user.length() == 0 || pass.length() == 0) {
                Alert alert = new Alert("Нет имени пользователя или пароля!", 
				   "Пожалуйста зарегистрируйтесь как новый пользователь "
				   + "или сохранить имя пользователя & пароль в опциях", 
				   null, AlertType.ERROR);
                alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }


            String baseUrl = "http://www.diary-service.example/diary/process.php?";
            // User, password and phrase are each encoded with DateFormatter.encode before they go
            // into the query string.
            String encPhrase = DateFormatter.encode(searchPhrase);

            String params = "mobilelogin=1&" + "user=" + DateFormatter.encode(user) + "&pass=" + DateFormatter.encode(pass) + 
                            "&search=" + encPhrase;
            String url = baseUrl + params;
            // Only the base address is printed, not the parameters.
            System.out.println("Access url:" + baseUrl);
            // The full URL is handed to MobileDiary.openUrl; this form does no network work
            // itself.
            MobileDiary.openUrl(url);
        }
    }
}
