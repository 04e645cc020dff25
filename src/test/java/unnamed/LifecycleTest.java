/*
 * Drives the started MIDlet through pauseApp, startApp and destroyApp. The results are observed
 * through the painted selection, the settings record and the emulator's current MIDlet. Test names
 * are ordered so the quit test, which ends the MIDlet, runs after the pause test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import Main.NintaiiMIDlet;

/**
 * Pause, resume and quit of the MIDlet started with the JAD's defaults; quit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {

    private static MainScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start("");
    }

    @Test
    public void pauseThenStartResumesAfterTheDelayWithHeldKeysReleased() throws Exception {
        // DOWN is held: pressed again without a release, it would not count.
        screen.keyPressed(-2);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 1);

        // Pause and start come 200 ms apart; the sleeps that follow span the wait before frames
        // resume.
        NintaiiMIDlet.getInstance().pauseApp();
        Thread.sleep(200);
        NintaiiMIDlet.getInstance().startApp();
        // A press while the resume waits is dropped when the foreground is handled.
        Thread.sleep(400);
        screen.keyPressed(-2);
        Thread.sleep(800);
        // The selection is still 1, so the press made during the wait did not move it.
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 1);

        // Frames go on, and DOWN reads as released: pressed again, it counts.
        screen.keyPressed(-2);
        Emulator.waitFor(() -> Emulator.selectedLine(screen) == 2);
    }

    @Test
    public void quitReleasesTextsSavesSettingsAndDropsLaterEvents() throws Exception {
        Emulator.press(screen, -5);
        Emulator.waitFor(() -> NintaiiMIDlet.language != null);
        Emulator.waitFor(() -> Emulator.drawnLines(screen) == 1);
        // Hidden, the canvas draws no frame that would read the texts again.
        Emulator.hide(screen);
        // Deleting record 1 first shows that the record checked below was written by the quit.
        GameCanvasBase.saveRecord(1, null);

        NintaiiMIDlet.getInstance().destroyApp(true);
        // Quit saved vibration on as the single byte 1.
        assertArrayEquals(new byte[] {1}, GameCanvasBase.loadRecord(1));
        // The emulator no longer runs this MIDlet instance.
        assertNotSame(NintaiiMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
        // The texts are read again, in the language now set.
        NintaiiMIDlet.language = "de-DE";
        // getText reads the texts again because quit released them.
        assertEquals("Weitere Spiele", Resources.getText(Resources.TEXT_MORE_GAMES));

        GameCanvasBase.saveRecord(1, null);
        // After quit, a posted quit event saves nothing, so the record stays deleted.
        screen.postEvent(GameCanvasBase.EVENT_QUIT);
        assertNull(GameCanvasBase.loadRecord(1));
    }
}
