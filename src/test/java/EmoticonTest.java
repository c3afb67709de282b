import static org.junit.Assert.*;

import java.util.*;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;

public class EmoticonTest {
    @Test
    public void moodAndEmoticonsOfAnEntry() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Добавить запись");
        TextBox box = type("hi");
        // Смайлы: DOWN focuses the second item, a repaint (as after the menu) leaves it there
        Emu.command("Смайлы");
        Emu.waitFor(EmoticonPicker.class);
        press(Canvas.DOWN);
        java.util.List<String> s = Emu.strings();
        Emu.command("Вставить");
        Emu.waitFor(TextBox.class);
        String text = "hi " + code(s, 2);
        assertEquals(text, box.getString());
        // Настроение: its Иконки screen shows each emoticon's image name beside its code
        Emu.command("Настроение");
        Emu.waitFor(List.class);
        Emu.command("Иконки");
        Emu.waitFor(MenuCanvas.class);
        Collection<String> lines = lines();
        assertEquals(8, lines.size());
        assertTrue(lines.contains("smile.png:)") && lines.contains("cry.png:'("));
        Emu.command("Назад");
        Emu.select(Emu.waitFor(List.class), ":(");
        Emu.waitFor(TextBox.class);
        String[] t = box.getTitle().split("[ :]");
        int h = Integer.parseInt(t[3]) % 12 + (t[5].equals("PM") ? 12 : 0);
        String date = t[0] + " " + t[1] + " " + t[2] + " " + (h < 10 ? "0" : "") + h + ":" + t[4] + " - ";
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
        // the list: banner, the sad icon before the date, the text
        java.util.List<?> drawn = Emu.screen();
        assertRow(drawn.get(1), "/sad.png", date);
        assertEquals(text, drawn.get(2));
        // edit: Смайлы after a space adds none; Настроение preselects the mood
        Emu.command("Изменить/Удалить");
        box = type(" ");
        Emu.command("Смайлы");
        Emu.waitFor(EmoticonPicker.class);
        s = Emu.strings();
        Emu.command("Вставить");
        Emu.waitFor(TextBox.class);
        assertEquals(text + " " + code(s, 1), box.getString());
        Emu.command("Настроение");
        List moods = Emu.waitFor(List.class);
        assertEquals(":(", moods.getString(moods.getSelectedIndex()));
        Emu.select(moods, ":P");
        Emu.waitFor(TextBox.class);
        Emu.command("Сохранить");
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Изменить/Удалить");
        Emu.waitFor(TextBox.class);
        Emu.command("Настроение");
        moods = Emu.waitFor(List.class);
        assertEquals(":P", moods.getString(moods.getSelectedIndex()));
        // a full text box takes no emoticon and stays open
        Emu.select(moods, ":P");
        box = Emu.waitFor(TextBox.class);
        text = new String(new char[150]).replace('\0', 'x');
        box.setString(text);
        Emu.command("Смайлы");
        Emu.waitFor(EmoticonPicker.class);
        Emu.command("Вставить");
        Emu.waitFor(TextBox.class);
        assertEquals(text, box.getString());
        Emu.exit();
    }

    @Test
    public void listScrollsAndOpensThePicker() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        for (int k = 0; k < 3; k++) {
            Emu.command("Добавить запись");
            type("a text that wraps over lines of the list, so that three of them overflow its screen " + k);
            Emu.command("Сохранить");
            Emu.waitFor(EntryListCanvas.class);
        }
        // DOWN scrolls the banner away, a repaint scrolls no further; UP back
        Object banner = Emu.screen().get(0);
        press(Canvas.DOWN);
        Object first = Emu.screen().get(0);
        assertTrue(first instanceof Image && first != banner);
        assertSame(first, Emu.screen().get(0));
        press(Canvas.UP);
        assertSame(banner, Emu.screen().get(0));
        Emu.command("Emoticons");
        Emu.waitFor(EmoticonPicker.class);
        assertTrue(Emu.strings().contains("[INSERT smile]"));
        Emu.command("Назад");
        Emu.waitFor(EntryListCanvas.class);
        Emu.exit();
    }

    /** Types s into the text box shown, as a user does. */
    private static TextBox type(String s) {
        TextBox box = Emu.waitFor(TextBox.class);
        Emu.waitFor(box::isShown);
        ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(s);
        return box;
    }

    /** Presses a key and waits until it is handled and repainted. */
    private static void press(int action) throws Exception {
        Emu.key(action);
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MobileDiary.returnInstance()).callSerially(done::countDown);
        done.await();
        Emu.da().serviceRepaints();
    }

    /** The code the picker draws after its n-th item. */
    private static String code(java.util.List<String> s, int n) {
        int i = 0;
        while (n > 0) {
            n -= s.get(i++).startsWith("[INSERT ") ? 1 : 0;
        }
        return s.get(i);
    }

    /** The strings the canvas draws, joined per line (y). */
    private static Collection<String> lines() {
        Map<Integer, String> m = new TreeMap<>();
        Emu.da().paint(new Graphics() {
            public void drawString(String s, int x, int y, int a) {
                m.merge(y, s, String::concat);
            }
            public void setColor(int c) {}
            public void setFont(Font f) {}
            public void fillRect(int x, int y, int w, int h) {}
        });
        return m.values();
    }

    /** An entry's row image: the icon, then the date text in black on white. */
    private static void assertRow(Object row, String icon, String text) throws Exception {
        Image i = Image.createImage(icon), r = (Image) row;
        int iw = i.getWidth(), ih = i.getHeight();
        assertEquals(iw + Font.getDefaultFont().stringWidth(text), r.getWidth());
        int[] a = new int[iw * ih], b = new int[iw * ih];
        i.getRGB(a, 0, iw, 0, 0, iw, ih);
        r.getRGB(b, 0, iw, 0, 0, iw, ih);
        assertArrayEquals(a, b);
        int[][] px = Emu.rowPixels(r, text);
        assertArrayEquals(px[0], px[1]);
    }
}
