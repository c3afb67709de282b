/*
 * JUnit tests that drive the whole MIDlet through Emu: the first start, the options form, and the
 * PIN lock across restarts. The helpers find form items by their label on whichever Form is
 * current. They wait for a Form first and fail with an AssertionError if the label is absent. Each
 * test begins with a fresh start, so a later start within the same test sees only what that test
 * saved.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class AppTest {
    static Item item(String label) {
        Form form = Emu.waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i).getLabel().equals(label)) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    static void choose(String label, int index) {
        ((ChoiceGroup) item(label)).setSelectedIndex(index, true);
    }

    static void pin(String pin, String repeat) {
        // Index 1 of the PIN switch turns the lock on; saving then validates the two fields, as
        // the empty and unmatched test shows.
        choose("Включить Pin:", 1);
        ((TextField) item("Pin(до 6 цифр)")).setString(pin);
        ((TextField) item("Pin(Повтор)")).setString(repeat);
        Emu.command("Сохранить");
    }

    static void enterPin(String pin) {
        Form form = Emu.waitFor(Form.class);
        // The title check keeps the helper from typing into some other form, such as the options
        // form, when the PIN prompt has not appeared.
        assertEquals("Введите Pin", form.getTitle());
        ((TextField) form.get(0)).setString(pin);
        Emu.command("Ввод");
    }

    @Test
    public void startShowsTheEntryListAndExitEndsTheApp() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        // A freshly started diary draws an image first and, with no entries, draws only the page
        // indicator as text.
        assertTrue(Emu.screen().get(0) instanceof Image);
        assertEquals("[Страница: 1/1]", Emu.strings().toString());
        Emu.command("Опции");
        Emu.waitFor(Form.class);
        Emu.exit();
    }

    @Test
    public void optionsAndThePinLockHoldOnTheNextStart() throws Exception {
        Emu.start(true);
        Emu.command("Опции");
        choose("Формат даты:", 2);
        choose("Формат времени:", 1);
        choose("Показать время:", 0);
        choose("Коррекция(мин):", 4);
        choose("Макс. размер записи:", 2);
        // Index 1 of the language choice switches the UI language. Afterwards some labels and
        // commands appear in the new language, as "Lingua", "Ritorna" and "Opzioni" show, while
        // the other labels checked below stay as they were.
        choose("Язык:", 1);
        ((TextField) item("numOfLinesToScroll")).setString("3");
        pin("1234", "1234");
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Опции");
        item("Lingua");
        Emu.command("Ritorna");
        Emu.waitFor(EntryListCanvas.class);
        Emu.exit();

        // A restart without fresh keeps the stored settings, so the PIN prompt comes first.
        Emu.start(false);
        enterPin("99");
        // A wrong PIN shows an alert counting the attempts left, then the prompt returns.
        assertEquals("Неверный Pin!: Введите правильный Pin. 2 More Attempts Allowed.", Emu.alert());
        enterPin("1234");
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Opzioni");
        assertEquals(2, ((ChoiceGroup) item("Формат даты:")).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) item("Формат времени:")).getSelectedIndex());
        assertEquals(0, ((ChoiceGroup) item("Показать время:")).getSelectedIndex());
        assertEquals(4, ((ChoiceGroup) item("Коррекция(мин):")).getSelectedIndex());
        assertEquals(2, ((ChoiceGroup) item("Макс. размер записи:")).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) item("Lingua")).getSelectedIndex());
        assertEquals("3", ((TextField) item("numOfLinesToScroll")).getString());
        // The stored PIN reappears in the repeat field of the options form.
        assertEquals("1234", ((TextField) item("Pin(Повтор)")).getString());
    }

    @Test
    public void threeWrongPinsEndTheApp() throws Exception {
        Emu.start(true);
        Emu.command("Опции");
        pin("42", "42");
        Emu.waitFor(EntryListCanvas.class);
        Emu.exit();
        Emu.start(false);
        enterPin("1");
        Emu.alert();
        enterPin("2");
        assertTrue(Emu.alert().endsWith("1 More Attempts Allowed."));
        enterPin("3");
        // The third wrong PIN ends the MIDlet, so the test waits for it to stop running.
        Emu.waitFor(() -> !Emu.running());
    }

    @Test
    public void anEmptyOrUnmatchedPinAlertsAndSavesNothing() throws Exception {
        Emu.start(true);
        Emu.command("Опции");
        pin("", "");
        // Saving with both fields empty raises an alert and leaves the options form showing, so
        // the fields can be filled again.
        assertEquals("Нет доступных Pin : Настройте Pin", Emu.alert());
        ((TextField) item("Pin(до 6 цифр)")).setString("12");
        ((TextField) item("Pin(Повтор)")).setString("13");
        Emu.command("Сохранить");
        assertEquals("Pins разные!!!: Пожалуйста установите Pin в обоих полях", Emu.alert());
        Emu.exit();
        Emu.start(false);
        // The restart goes straight to the entry list, proving that neither rejected PIN was
        // stored.
        Emu.waitFor(EntryListCanvas.class);
    }
}
