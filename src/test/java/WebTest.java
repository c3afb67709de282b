/*
 * Exercises the MIDlet's web features: registration checks each form field in turn and keeps the
 * login across a restart, and the archive command posts entries in pieces to the server. The web
 * archive and search then open pages built from those entries. Helpers wrap the UI steps.
 * registration fills name, email and the password twice, country picks Россия, and accept presses
 * Принять and returns the server's reply. options sets the password and the post length, and fetch
 * reads a page through the HTTP proxy on the stub.port port.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class WebTest {
    static final String NO_USER = "Нет имени пользователя";

    @Test
    public void registrationChecksEachFieldAndStoresTheLogin() throws Exception {
        Emu.start(true);
        // With no entries the empty-archive alert comes before the missing-login one; after one
        // entry is added, each web command stops at the missing login.
        assertEquals("Нет записей: Архив пуст!!!", alertOn("Архив"));
        Emu.addEntry("x");
        assertTrue(alertOn("Архив").startsWith(NO_USER));
        assertTrue(alertOn("Web архив").startsWith(NO_USER));
        Emu.command("Поиск в архиве");
        Form s = Emu.waitFor(Form.class);
        set(s, 0, "a");
        // A one-letter search is refused as too short before the login is checked; with three
        // letters it reaches the login check.
        assertTrue(alertOn("Поиск").startsWith("Текст очень короткий"));
        set(s, 0, "abc");
        assertTrue(alertOn("Поиск").startsWith(NO_USER));
        Emu.command("Назад");
        Emu.waitFor(EntryListCanvas.class);

        // Each Принять below breaks one field and expects that field's alert, so the checks run in
        // form order: name, email, matching passwords, country, then date.
        Form f = registration("ann", "pw1");
        set(f, 0, "");
        assertTrue(alertOn("Принять").startsWith("Введите Имя"));
        set(f, 0, "ann");
        set(f, 1, "");
        assertTrue(alertOn("Принять").startsWith("Введите email:"));
        set(f, 1, "ann@mail.example");
        set(f, 3, "pw2");
        assertTrue(alertOn("Принять").startsWith("Пожалуйста убедитесь"));
        set(f, 3, "pw1");
        assertTrue(alertOn("Принять").startsWith("Выберите страну!:"));
        country(f);
        set(f, 5, "1/13/1990");
        assertTrue(alertOn("Принять").startsWith("Неверная Дата"));
        // After the month 13 date is rejected, the field holds 31/12/1999, which the next Принять
        // accepts.
        assertEquals("31/12/1999", ((TextField) f.get(5)).getString());
        assertEquals("Receive:SUCCESS", accept(f));

        // Pass 0 checks Опции right after registration, exits and restarts with start(false); pass
        // 1 checks that the same login and password are still there, then exits.
        for (int start = 0; start < 2; start++) { // then on the next start
            Emu.command("Опции");
            Form o = Emu.waitFor(Form.class);
            assertEquals("ann", ((TextField) o.get(0)).getString());
            assertEquals("pw1", ((TextField) o.get(2)).getString());
            Emu.exit();
            if (start == 0) {
                Emu.start(false);
                Emu.waitFor(EntryListCanvas.class);
            }
        }
    }

    @Test
    public void archiveSendsOldPagesInChunksAndTheWebArchiveShowsThem() throws Exception {
        Emu.start(true);
        // Twenty-one entries, sent with a 60 post length set below, give several pages; the failed
        // run still shows Страница: 1/5.
        for (int i = 1; i <= 21; i++) {
            Emu.addEntry("note" + i + ";");
        }
        Form f = registration("bob", "p&w");
        country(f);
        assertEquals("Receive:SUCCESS", accept(f));

        options("bad");
        // A wrong password makes the archive fail with an authentication alert, and the list stays
        // on five pages.
        assertTrue(archive("Закрыть").startsWith("Ошибка аутентификации"));
        assertTrue(Emu.strings().contains("Страница: 1/5"));

        options("p&w");
        assertTrue(archive("Назад").startsWith("Архив завершен.:"));
        assertTrue(Emu.strings().contains("note21;"));
        assertTrue(Emu.strings().contains("Страница: 1/1"));
        // The password p&w is sent as p%26w so that its & is not read as a parameter separator.
        String page = fetch("http://www.diary-service.example/diary/process.php?mobilelogin=1&user=bob&pass=p%26w");
        for (int i = 1; i <= 20; i++) {
            assertTrue(page.contains("note" + i + ";"));
        }
        // Splitting on note gives one more piece than there are matches, so 20 means each of the
        // 20 archived entries appears exactly once.
        assertEquals(20, page.split("note").length - 1); // each once

        Emu.command("Web архив");
        String url = Emu.lastUrl();
        assertEquals(page, fetch(url));

        Emu.command("Поиск в архиве");
        set(Emu.waitFor(Form.class), 0, "note1");
        Emu.command("Поиск");
        // Waits until the search has produced a new URL, so the page fetched is the search result
        // and not the earlier archive page.
        Emu.waitFor(() -> !Emu.lastUrl().equals(url));
        page = fetch(Emu.lastUrl());
        // Matching is case-insensitive: note1 is found in note1 and note10 to note19, eleven
        // entries; note2 and note20 do not contain it.
        assertEquals(11, page.split("note").length - 1);
        assertTrue(page.contains("note19;") && !page.contains("note2;"));
        Emu.exit();
    }

    private static void country(Form f) {
        Emu.command("Выбор страны");
        Emu.select(Emu.waitFor(List.class), "Россия");
        // Choosing a country returns to the same registration form; waiting for it keeps later
        // field edits off the list.
        Emu.waitFor(() -> Emu.current() == f);
    }

    private static Form registration(String user, String pass) {
        Emu.command("Регистрация");
        Form f = Emu.waitFor(Form.class);
        set(f, 0, user);
        set(f, 1, user + "@mail.example");
        set(f, 2, pass);
        set(f, 3, pass);
        return f;
    }

    /** Принять; answers the reply shown. */
    private static String accept(Form f) throws Exception {
        Emu.command("Принять");
        Emu.waitFor(() -> Emu.current() != f);
        Form w = (Form) Emu.current();
        // The reply is read only once the new form holds a single StringItem, the server's answer.
        Emu.waitFor(() -> w.size() == 1 && w.get(0) instanceof StringItem);
        Thread.sleep(1000); // the login is stored just after the reply is shown
        String reply = ((StringItem) w.get(0)).getText();
        Emu.command("Готово");
        Emu.waitFor(EntryListCanvas.class);
        return reply;
    }

    private static void options(String pass) {
        Emu.command("Опции");
        Form o = Emu.waitFor(Form.class);
        set(o, 2, pass);
        set(o, 12, "60"); // maxHttpPostLength
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
    }

    /** Архив, then leave; answers its alert. */
    private static String archive(String leave) {
        Emu.command("Архив");
        // The alert is read before leaving; leave names the command that closes what the archive
        // left showing, Закрыть after a failure and Назад after success.
        String alert = Emu.alert();
        Emu.command(leave);
        Emu.waitFor(EntryListCanvas.class);
        return alert;
    }

    private static String alertOn(String command) {
        Emu.command(command);
        return Emu.alert();
    }

    private static void set(Form f, int item, String text) {
        ((TextField) f.get(item)).setString(text);
    }

    private static String fetch(String url) throws Exception {
        Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port")));
        try (Scanner s = new Scanner(new URL(url).openConnection(p).getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole stream as one token; an empty body
            // would make it throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
