/*
 * Drives the diary MIDlet through Emu to send a chosen entry, an invitation, or nothing by SMS.
 * Each test checks the alert the MIDlet shows and the lines appended to the file named by the
 * sms.outbox property. Every test first starts the MIDlet and waits for the entry list before
 * giving commands. The send helper fills the first field of the composer form and presses
 * Отправить, and outbox reads the file back.
 */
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
    /** Types the number into the composer's form and sends. */
    private static void send(String number) {
        ((TextField) Emu.waitFor(Form.class).get(0)).setString(number);
        Emu.command("Отправить");
    }

    /**
     * Reads the outbox as UTF-8, one number-tab-text line per message; a missing file counts as no
     * messages, so an empty result means nothing was sent.
     */
    private static String outbox() throws Exception {
        File f = new File(System.getProperty("sms.outbox"));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void chosenEntryIsSentToTheTypedNumber() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        Emu.addEntry("first day at sea");
        Emu.addEntry("second day, calm water");
        Emu.command("Отправить сообщение");
        // With two entries the command first offers a List to pick from; with a single entry it
        // goes straight to the composer, as in noNumberAlertsAndSendsNothing.
        Emu.select(Emu.waitFor(List.class), "first day at sea");
        send("0123456789");
        assertEquals("Сообщение отправлено: Сообщение отправлено на 0123456789", Emu.alert());
        // The expected line is the number, a tab, the entry text and a newline, the format each
        // sent message is written in.
        assertEquals("0123456789\tfirst day at sea\n", outbox());
        Emu.waitFor(EntryListCanvas.class);
    }

    /** Отправить другу: the invitation, which the 0xFF check refuses as it stands; a typed one goes out. */
    @Test
    public void inviteAFriend() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        assertTrue(invitation().startsWith("Загрузите MobileDiary с "));
        Emu.command("Назад");
        send("555");
        // The default invitation holds Cyrillic text, so sending it is refused with this alert,
        // and the later outbox check sees only the typed message.
        assertEquals("Non supported character: Много извинений .. только английские символы поддерживаются",
                Emu.alert());
        Emu.command("Просмотр");
        // Replacing the preview with plain ASCII text lets the same number go through.
        Emu.waitFor(TextBox.class).setString("Get MobileDiary");
        Emu.command("Отправить");
        assertTrue(Emu.alert().startsWith("Сообщение отправлено"));
        assertEquals("555\tGet MobileDiary\n", outbox());
        Emu.waitFor(EntryListCanvas.class);
        // Saving a name in Опции changes the invitation, which then ends with that name in quotes.
        Emu.command("Опции");
        ((TextField) Emu.waitFor(Form.class).get(0)).setString("anna");
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
        assertTrue(invitation().endsWith("'anna'."));
    }

    /**
     * Opens the invite form and then its preview, and returns the message text; it leaves the
     * TextBox showing, so the caller must go back with Назад or send from there.
     */
    private static String invitation() {
        Emu.command("Отправить другу");
        Emu.waitFor(Form.class);
        Emu.command("Просмотр");
        return Emu.waitFor(TextBox.class).getString();
    }

    @Test
    public void noNumberAlertsAndSendsNothing() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        Emu.addEntry("only one");
        Emu.command("Отправить сообщение"); // one entry: straight to the composer
        send("");
        assertEquals("Нет номера!: Нет номера! Повторите снова.", Emu.alert());
        Emu.waitFor(Form.class);
        // Gives a send, if one had been started, time to be written before the outbox is checked
        // for emptiness.
        Thread.sleep(500);
        assertEquals("", outbox());
    }
}
