import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheEntryList() throws Exception {
        Emu.start(true);
        Emu.waitFor(EntryListCanvas.class);
        System.out.println("SCREEN " + Emu.screen());
        Emu.command("Выход");
        Emu.waitFor(() -> !Emu.running());
        Emu.start(false);
        Emu.waitFor(EntryListCanvas.class);
    }
}
