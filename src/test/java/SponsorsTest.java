import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SponsorsTest {
    private static final String FIRST_AD = "MobileDiary: пишите каждый день";
    private static final String CLICK = "http://ad-server.example/ads/click.php?pid=43647&sid=9211";

    private static void openSponsors() {
        Emu.waitFor(EntryListCanvas.class);
        Emu.command("Спонсоры");
        Emu.waitFor(BannerCanvas.class);
    }

    /** The impressions as the running MIDlet stored them in its ad record store. */
    private static String impressions() {
        try {
            RecordStore s = RecordStore.openRecordStore("MAD_43647_9211", false);
            try {
                byte[] b = s.getRecord(2);
                return b == null ? "" : new String(b, "UTF-8");
            } finally {
                s.closeRecordStore();
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    public void firstAdShowsAndOpenCarriesTheStoredImpressions() throws Exception {
        Emu.start(true);
        openSponsors();
        // Nothing here paints or presses a key: the canvas must repaint itself to show the ad,
        // and showing it stores its impression.
        Emu.waitFor(() -> impressions().equals("101-1"));
        // banner, hint, then the ad's image, fetched from the server, above its text
        Emu.waitFor(() -> Emu.screen().size() == 4);
        List<Object> drawn = Emu.screen();
        assertTrue(drawn.toString(), drawn.get(2) instanceof Image && drawn.get(3).equals(FIRST_AD));
        // leaving and opening it again: a new canvas, which must also repaint itself, and the
        // count stored by the first showing is loaded and added to
        Emu.command("Назад");
        openSponsors();
        Emu.waitFor(() -> impressions().equals("101-2"));
        Emu.command("Открыть");
        assertEquals(CLICK + "&version=1.1&clickID=101&imps=101-2", Emu.lastUrl());
        assertEquals("", impressions());
    }

    @Test
    public void noServerAndNothingCachedShowsTheNoAdText() throws Exception {
        Emu.start(true);
        Emu.server.stop(0);
        openSponsors();
        Emu.waitFor(() -> Emu.strings().contains("Бесплатно"));
        assertFalse(Emu.strings().contains(FIRST_AD));
    }
}
