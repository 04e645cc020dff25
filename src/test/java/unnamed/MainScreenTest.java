/*
 * Starts the MIDlet with no extra JAD properties and checks the first screen. MainScreen is shown
 * at the emulator's 240 by 320 size, with the default list of five languages drawn and the first
 * one highlighted. No language is chosen yet.
 */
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
    public void startShowsMainScreenAndItsFramesReachTheScreen() throws Exception {
        assertEquals(screen, Display.getDisplay(NintaiiMIDlet.getInstance()).getCurrent());
        // The sizes come from the --resizableDevice arguments in Emulator.start.
        assertEquals(240, screen.getScreenWidth());
        assertEquals(320, screen.getScreenHeight());
        // The five default languages, the first one selected.
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 5);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 0);
    }

    @Test
    public void unsetLanguageListGivesTheDefaultsAndNoLanguage() {
        assertEquals(Arrays.asList("en-GB", "fr-FR", "it-IT", "de-DE", "es-ES"), NintaiiMIDlet.languages);
        assertNull(NintaiiMIDlet.language);
    }
}
