/*
 * Starts the MIDlet with a two-entry language list in the JAD and checks the chooser end to end
 * through the painted screen. Two lines are shown, DOWN moves the highlight, and FIRE picks fr-FR.
 * After that the one-line menu and the French texts appear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import Main.NintaiiMIDlet;

/**
 * The MIDlet started with two languages to choose from.
 */
public class LanguageTest {

    @Test
    public void listShowsTheTrimmedEntriesAndTheKeysChooseOne() throws Exception {
        final MainScreen screen = Emulator.start("HO-LangList: en-GB, fr-FR\n");
        assertEquals(Arrays.asList("en-GB", "fr-FR"), NintaiiMIDlet.languages);
        assertNull(NintaiiMIDlet.language);
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 2);

        Emulator.press(screen, -2);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 1);
        Emulator.press(screen, -5);
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 1);
        assertEquals("fr-FR", NintaiiMIDlet.language);
        // The texts load from the fr-FR resource once the language is set.
        assertEquals("Vibration : activée", Resources.getText(Resources.TEXT_VIBRATION_ON));
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 0);
    }
}
