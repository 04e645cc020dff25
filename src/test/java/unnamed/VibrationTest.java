/*
 * Starts the MIDlet with one language and an empty catalog URL. It checks that the menu has only
 * the vibration item, and that switching vibration off is stored in record 1 and read back by a
 * fresh Task.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.NintaiiMIDlet;

/**
 * The MIDlet started with one language and an empty catalog, on an empty record store.
 */
public class VibrationTest {

    private static MainScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start("HO-LangList: en-GB\nUNITYGAMECATALOG: \n");
    }

    @Test
    public void emptyCatalogShowsNoMoreGamesItem() throws Exception {
        assertEquals("", NintaiiMIDlet.moreGameUrl);
        assertFalse(NintaiiMIDlet.showGetMoreGames);
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 1);
    }

    @Test
    public void switchingVibrationOffIsStoredAndAppliedByANewTask() throws Exception {
        assertTrue(screen.isVibrationEnabled());
        Emulator.press(screen, -5);
        Emulator.waitFor(() -> Arrays.equals(new byte[] {0}, GameCanvasBase.loadRecord(1)));

        // Hidden, the canvas runs no task; a new one reads the store.
        Emulator.hide(screen);
        // Switching it on first means the false below can come only from the stored record.
        screen.setVibrationEnabled(true);
        new Task(screen);
        assertFalse(screen.isVibrationEnabled());
    }
}
