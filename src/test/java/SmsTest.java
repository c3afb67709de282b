import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SmsTest {
    private static void addEntry(String text) {
        Emu.command("Добавить запись");
        Emu.waitFor(TextBox.class).setString(text);
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
    }

    /** Types the number into the composer's form and sends. */
    private static void send(String number) {
        ((TextField) Emu.waitFor(Form.class).get(0)).setString(number);
        Emu.command("Отправить");
    }

    private static String outbox() throws Exception {
        File f = new File(System.getProperty("sms.outbox"));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void chosenEntryIsSentToTheTypedNumber() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        addEntry("first day at sea");
        addEntry("second day, calm water");
        Emu.command("Отправить сообщение");
        Emu.select(Emu.waitFor(List.class), "first day at sea");
        send("0123456789");
        assertEquals("Сообщение отправлено: Сообщение отправлено на 0123456789", Emu.alert());
        assertEquals("0123456789\tfirst day at sea\n", outbox());
        Emu.waitFor(EntryListCanvas.class);
    }

    /** Отправить другу: the invitation goes out as it stands, and names the user once one is set. */
    @Test
    public void inviteAFriend() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        assertTrue(invite("555").contains("www.diary-host.example/diary/main.php"));
        Emu.command("Опции");
        ((TextField) Emu.waitFor(Form.class).get(0)).setString("anna");
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
        assertTrue(invite("556").contains("'anna'"));
    }

    private static String invite(String number) throws Exception {
        String before = outbox();
        Emu.command("Отправить другу");
        Emu.waitFor(Form.class);
        Emu.command("Просмотр");
        String invitation = Emu.waitFor(TextBox.class).getString();
        Emu.command("Назад");
        send(number);
        assertTrue(Emu.alert().startsWith("Сообщение отправлено"));
        assertEquals(before + number + "\t" + invitation + "\n", outbox());
        Emu.waitFor(EntryListCanvas.class);
        return invitation;
    }

    @Test
    public void noNumberOrWideCharacterAlertsAndSendsNothing() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        addEntry("only one, caf\u00e9 \u263a");
        Emu.command("Отправить сообщение"); // one entry: straight to the composer
        send("");
        assertEquals("Нет номера!: Нет номера! Повторите снова.", Emu.alert());
        send("0123456789");
        assertEquals("Non supported character: Много извинений .. только английские символы поддерживаются",
                Emu.alert());
        Emu.waitFor(Form.class);
        Thread.sleep(500);
        assertEquals("", outbox());
    }
}
