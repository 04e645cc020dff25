package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.NintaiiMIDlet;

/**
 * The MIDlet started with the JAD's defaults: no language list, no catalog.
 */
public class MainScreenTest {

    private static MainScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start("");
    }

    @Test
    public void startShowsMainScreenAndItsFramesReachTheScreen() {
        assertEquals(screen, Display.getDisplay(NintaiiMIDlet.getInstance()).getCurrent());
        assertEquals(240, screen.getScreenWidth());
        assertEquals(320, screen.getScreenHeight());
        // The five default languages, the first one selected.
        assertEquals(5, Emulator.drawnLines(screen));
        assertEquals(0, Emulator.selectedLine(screen));
    }

    @Test
    public void unsetLanguageListGivesTheDefaultsAndNoLanguage() {
        assertEquals(Arrays.asList("en-GB", "fr-FR", "it-IT", "de-DE", "es-ES"), NintaiiMIDlet.languages);
        assertNull(NintaiiMIDlet.language);
    }
}
