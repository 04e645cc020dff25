/*
 * Starts the MIDlet with one language and a catalog URL, selects More games, and checks that the
 * URL reached the platform as a request. The check reads the emulator's message listener, which is
 * added before start so that no message is missed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

import Main.NintaiiMIDlet;

/**
 * The MIDlet started with one language and a game catalog.
 */
public class MoreGamesTest {

    @Test
    public void moreGamesHandsTheCatalogUrlToThePlatform() throws Exception {
        final Vector messages = new Vector();
        Message.addListener((level, title, text, throwable) -> messages.addElement(text));
        final MainScreen screen = Emulator.start("HO-LangList: en-GB\nUNITYGAMECATALOG: http://localhost/catalog\n");
        // A single language is chosen at once, and the menu shows both items.
        assertEquals("en-GB", NintaiiMIDlet.language);
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 2);

        Emulator.press(screen, -2);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 1);
        Emulator.press(screen, -5);
        Emulator.waitFor(() -> messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost/catalog"));

        // The platform answered false, so the program goes on.
        Emulator.press(screen, -1);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 0);
        assertTrue(screen.isShown());
    }
}
