/*
 * JUnit tests of diary entries through the UI: adding, editing, deleting, paging, the options that
 * change how dates are drawn, and the alerts for an empty or full diary. The helpers drive the
 * emulator through Emu. They check results either from the strings the entry list draws or from
 * the pixels of a row image. After each test the @After method expects the entry list to be
 * showing and then exits the app, so every test must end there.
 */
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;
import org.junit.*;

public class DiaryTest {
    /**
     * GregorianCalendar counts months from 0, so 11 is December: 31 December 2007 at 23:59.
     */
    static final Date DAY = new GregorianCalendar(2007, 11, 31, 23, 59).getTime();

    @After
    public void exit() {
        Emu.waitFor(EntryListCanvas.class);
        Emu.exit();
    }

    @Test
    public void newestFirstInOptionsFormatsAndTime() throws Exception {
        Emu.start(true);
        edit(true, "old", null, null);
        edit(true, "new", DAY, ":)");
        shows("new, old", "1/1");
        // Entries are drawn newest first, and with the default options the date shows day, short
        // month, year and 24-hour time.
        assertDate("new", "31 Dec 2007 23:59 - ");
        options("Формат даты:", 1, "Формат времени:", 1);
        assertDate("new", "31/12/2007 11:59 PM - ");
        // With these choices the date text shrinks to " - " before each entry, and the clock alert
        // below expects index 4 of the correction choice to add one hour (3600000 ms).
        options("Формат даты:", 2, "Формат времени:", 0, "Показать время:", 0, "Коррекция(мин):", 4);
        shows(" - new,  - old", "1/1");
        assertEquals(12, row(" - new").getWidth());
        SimpleDateFormat f = new SimpleDateFormat("'Время/Дата: 'MM/dd/yyyy HH:mm");
        long t = System.currentTimeMillis() + 3600000;
        Emu.command("Время");
        String time = Emu.alert();
        // The second accepted value covers the minute turning over between computing t and showing
        // the alert.
        assertTrue(time, time.equals(f.format(t)) || time.equals(f.format(t + 60000)));
    }

    @Test
    public void pagesEditDeleteAndRestart() throws Exception {
        Emu.start(true);
        for (int i = 1; i <= 6; i++)
            edit(true, "e" + i, null, null);
        // Six entries make two pages; page 1 holds the newest, and the pattern checks only how it
        // starts.
        shows("e6, e5, e4", "1/2");
        // LEFT from page 1 goes to page 2, which holds only the oldest entry, and RIGHT comes
        // back.
        Emu.key(Canvas.LEFT);
        shows("e1", "2/2");
        Emu.key(Canvas.RIGHT);
        shows("e6, e5, e4, e3", "1/2");
        pick("e3");
        edit(false, "x3", DAY, ":(");
        // The edited entry keeps its place in the list even though its date changed.
        shows("e6, e5, e4, x3", "1/2");
        assertDate("x3", "31 Dec 2007 23:59 - ");
        TextBox box = pick("x3");
        Emu.command("Настроение");
        List moods = Emu.waitFor(List.class);
        assertEquals(":(", moods.getString(moods.getSelectedIndex()));
        Emu.command("Назад");
        Emu.waitFor(() -> Emu.current() == box);
        box.setString("");
        Emu.command("Сохранить");
        // Saving an emptied entry is refused with an alert; Закрыть then leaves the text box
        // without saving, so x3 survives.
        assertEquals("Пустые записи: Не удалось сохранить!", Emu.alert());
        Emu.command("Закрыть");
        pick("e5");
        Emu.command("Удалить");
        // After the deletion, the five remaining entries fit on one page.
        shows("e6, e4, x3, e2", "1/1");
        // This call ends the first run; @After calls exit again after the restart.
        exit();
        Emu.start(false);
        shows("e6, e4, x3, e2", "1/1");
        assertDate("x3", "31 Dec 2007 23:59 - ");
    }

    @Test
    public void emptyNoEntriesAndFullAlerts() throws Exception {
        Emu.start(true);
        Emu.command("Изменить/Удалить");
        // With no entries, the edit command only raises an alert.
        assertEquals("Нет записей!: Нет записей для изменения!", Emu.alert());
        edit(true, "", null, null);
        assertEquals("Пустая запись: Не удается сохранить пустую запись!", Emu.alert());
        Emu.command("Закрыть");
        shows("", "1/1");
        // Filling the diary to its cap through the form would take 100 entries: store them directly.
        for (int i = 0; i < DiaryDb.MAX_PAGES * DiaryDb.PAGE_SIZE; i++) {
            DiaryDb.insertRecord(EntryListCanvas.tableList, "diaryTable", "2007-12-31 23:59", "n", 0);
        }
        Emu.command("Добавить запись");
        assertEquals("Нет места!!!: Web архив,чтобы освободить место.", Emu.alert());
    }

    /* The list starts with first, and "Страница: page". */
    private static void shows(String first, String page) {
        Emu.waitFor(EntryListCanvas.class);
        // For example, first "e6, e5" and page "1/2" give the pattern \[e6, e5.*Страница: 1/2],
        // which is matched against the toString of the drawn strings, such as [e6, e5, ...,
        // Страница: 1/2].
        String re = "\\[" + first + ".*Страница: " + page + "]";
        try {
            Emu.waitFor(() -> Emu.strings().toString().matches(re));
        } catch (AssertionError e) {
            // This assertion always fails on timeout, but it prints the pattern beside the strings
            // actually drawn.
            assertEquals(re, Emu.strings().toString());
        }
    }

    private static TextBox pick(String text) {
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Изменить/Удалить");
        Emu.select(Emu.waitFor(List.class), text);
        return Emu.waitFor(TextBox.class);
    }

    /* Adds (add) or edits an entry; a picked date comes with a mood. */
    private static void edit(boolean add, String text, Date date, String mood) {
        if (add) {
            Emu.waitFor(EntryListCanvas.class);
            Emu.command("Добавить запись");
        }
        TextBox box = Emu.waitFor(TextBox.class);
        box.setString(text);
        if (date != null) {
            // A date is picked only together with a mood: mood must name an item of the mood list,
            // or Emu.select fails.
            Emu.command(add ? "Выбрать дату" : "Изменить дату");
            ((DateField) Emu.waitFor(Form.class).get(0)).setDate(date);
            Emu.command("Сохранить");
            Emu.waitFor(() -> Emu.current() == box);
            Emu.command("Настроение");
            Emu.select(Emu.waitFor(List.class), mood);
            Emu.waitFor(() -> Emu.current() == box);
        }
        Emu.command("Сохранить");
    }

    /**
     * Arguments come in pairs, a ChoiceGroup label followed by an Integer index; a label that is
     * not on the form is skipped.
     */
    private static void options(Object... lc) {
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Опции");
        Form form = Emu.waitFor(Form.class);
        for (int k = 0; k < lc.length; k += 2) {
            for (int i = 0; i < form.size(); i++) {
                if (lc[k].equals(form.get(i).getLabel())) {
                    ((ChoiceGroup) form.get(i)).setSelectedIndex((Integer) lc[k + 1], true);
                }
            }
        }
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
    }

    private static Image row(String text) {
        java.util.List<?> screen = Emu.screen();
        // The row image is drawn just before the entry's text, so it sits one place earlier in the
        // drawn list.
        return (Image) screen.get(screen.indexOf(text) - 1);
    }

    /* The right part of the entry's row image shows date. */
    private static void assertDate(String text, String date) {
        // px[0] holds the date text rendered on its own, and px[1] holds the same-sized right edge
        // of the row image.
        int[][] px = Emu.rowPixels(row(text), date);
        assertArrayEquals(date, px[0], px[1]);
    }
}
