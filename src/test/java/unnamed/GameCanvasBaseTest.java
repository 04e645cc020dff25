/*
 * Tests GameCanvasBase's key state, record store, byte buffers, number formatting, font and
 * drawing helpers against one MainScreen, started once for the whole class. Setup hides the screen
 * and swaps the key state once, so each test starts from key state that no running frame has
 * touched. Each test then calls swapKeyState itself to end a simulated frame before it reads
 * wasKeyPressed and wasKeyReleased.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The canvas's public calls, on the started MainScreen. The canvas is hidden, so that its loop
 * neither swaps the keys nor saves the settings while a test runs.
 */
public class GameCanvasBaseTest {

    /**
     * keyMap indices as in MainScreen; the tests show that key code -1 maps to KEY_UP and -5 to
     * KEY_FIRE.
     */
    private static final byte KEY_UP = 1;
    private static final byte KEY_FIRE = 8;

    private static MainScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start("");
        Emulator.hide(screen);
        // Drops any key state gathered before the frame loop stopped.
        screen.swapKeyState();
    }

    @Test
    public void keysArePressedHeldReleasedAndCounted() {
        // Pressed and released within one frame: a press and a release.
        Emulator.press(screen, -5);
        // Each swapKeyState ends one frame; the checks that follow read the frame just ended.
        screen.swapKeyState();
        assertTrue(screen.wasKeyPressed(KEY_FIRE));
        assertTrue(screen.wasKeyReleased(KEY_FIRE));
        assertFalse(screen.wasKeyPressed(KEY_UP));

        // Held across frames: a press in the first frame only, the release when it comes.
        screen.keyPressed(-1);
        screen.swapKeyState();
        assertTrue(screen.wasKeyPressed(KEY_UP));
        assertFalse(screen.wasKeyReleased(KEY_UP));
        // A second keyPressed without a release in between leaves the key held, not newly pressed.
        screen.keyPressed(-1);
        screen.swapKeyState();
        assertFalse(screen.wasKeyPressed(KEY_UP));
        screen.keyReleased(-1);
        screen.swapKeyState();
        assertTrue(screen.wasKeyReleased(KEY_UP));

        // updateKeyStates releases a held key.
        screen.keyPressed(-1);
        screen.swapKeyState();
        screen.updateKeyStates();
        screen.swapKeyState();
        assertFalse(screen.wasKeyPressed(KEY_UP));
        assertTrue(screen.wasKeyReleased(KEY_UP));

        // 64 presses in one frame: the count stops at 63 and does not spill into the held bit.
        for (int i = 0; i < 64; i++) {
            Emulator.press(screen, -5);
        }
        screen.swapKeyState();
        // The capped count still reads as a press.
        assertTrue(screen.wasKeyPressed(KEY_FIRE));

        // Key 0 and keys out of range read as not set.
        screen.keyPressed(0);
        screen.swapKeyState();
        assertFalse(screen.wasKeyPressed((byte) 0));
        assertFalse(screen.wasKeyPressed((byte) 64));
        assertFalse(screen.wasKeyReleased((byte) -1));
    }

    @Test
    public void recordStoreKeepsReplacesAndDeletes() {
        // The cast wraps every 256 values, so 10000 bytes hold every byte value many times over
        // the whole round trip.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertTrue(GameCanvasBase.saveRecord(7, data));
        assertArrayEquals(data, GameCanvasBase.loadRecord(7));

        // Saving again to the same id replaces the record, even with shorter data.
        assertTrue(GameCanvasBase.saveRecord(7, new byte[] {5}));
        assertArrayEquals(new byte[] {5}, GameCanvasBase.loadRecord(7));

        // Saving null deletes the record; loading a deleted id or one never saved gives null.
        assertTrue(GameCanvasBase.saveRecord(7, null));
        assertNull(GameCanvasBase.loadRecord(7));
        assertNull(GameCanvasBase.loadRecord(8));
    }

    @Test
    public void buffersAreWrittenAndReadAtTheirPositions() {
        // Each write advances writePos by one byte; booleans are stored as 1 and 0.
        GameCanvasBase.outBuffer = new byte[3];
        GameCanvasBase.writePos = 0;
        GameCanvasBase.writeByte((byte) -7);
        GameCanvasBase.writeBoolean(true);
        GameCanvasBase.writeBoolean(false);
        assertArrayEquals(new byte[] {-7, 1, 0}, GameCanvasBase.outBuffer);

        // Reading starts at index 1, past the leading byte; readBoolean takes the nonzero 2 as
        // true, and four reads end with readPos at 4.
        GameCanvasBase.dataBuffer = new byte[] {0, -7, 2, 0};
        GameCanvasBase.readPos = 1;
        assertEquals(-7, GameCanvasBase.readByte());
        assertTrue(GameCanvasBase.readBoolean());
        assertFalse(GameCanvasBase.readBoolean());
        assertEquals(4, GameCanvasBase.readPos);
    }

    @Test
    public void appendNumberAppendsTheDecimalDigits() {
        StringBuffer sb = new StringBuffer("x");
        // Numbers are appended with no separator: -305, 0 and 1234567 after "x" give
        // x-30501234567.
        GameCanvasBase.appendNumber(sb, -305);
        GameCanvasBase.appendNumber(sb, 0);
        GameCanvasBase.appendNumber(sb, 1234567);
        assertEquals("x-30501234567", sb.toString());
        // Below 65536 the digits come from the multiply shortcut.
        for (int i = 1; i < 65536; i++) {
            sb.setLength(0);
            GameCanvasBase.appendNumber(sb, i);
            assertEquals(String.valueOf(i), sb.toString());
        }
    }

    @Test
    public void fontIsTheLargePlainSystemFont() {
        // MainScreen's constructor resolves the default font specs; only the heights are compared.
        assertEquals(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight(),
                screen.getFontHeight());
    }

    @Test
    public void drawingHelpersReachThePixels() {
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(0x000000);
        // The asserts show rows 2 to 4 filled across the 8-pixel width, with the fresh image's
        // white left above and below.
        GameCanvasBase.fillRectangle(g, 2, 8, 3);
        g.setColor(0x0000ff);
        GameCanvasBase.fillRoundRect(g, 0, 6, 8, 2, 0, 0);
        // The asserts read this opaque green pixel back at row 0, column 7.
        GameCanvasBase.drawArgb(g, new int[] {0xff00ff00}, 1, 7, 0, 1, 1);
        int[] pixels = new int[64];
        GameCanvasBase.readImagePixels(image, pixels, 8, 0, 0, 8, 8);
        // Index y * 8 + x addresses the 8-pixel-wide image, so 1 * 8 + 3 is row 1, column 3.
        assertEquals(0xffffffff, pixels[1 * 8 + 3]);
        assertEquals(0xff000000, pixels[2 * 8 + 7]);
        assertEquals(0xff000000, pixels[4 * 8]);
        assertEquals(0xffffffff, pixels[5 * 8]);
        assertEquals(0xff0000ff, pixels[7 * 8 + 4]);
        assertEquals(0xff00ff00, pixels[7]);

        int[] rgba = {0xff112233, 0x80445566};
        int[] back = new int[2];
        // Builds a 2 by 1 image from ARGB values; for the half-transparent second pixel only the
        // alpha byte is checked.
        GameCanvasBase.readImagePixels(GameCanvasBase.createImage(rgba, 2, 1), back, 2, 0, 0, 2, 1);
        assertEquals(0xff112233, back[0]);
        assertEquals(0x80, back[1] >>> 24);
    }

    @Test
    public void sharedValueIsSetOnceThereIsASharedState() {
        Widget.sharedState = null;
        // This call runs while sharedState is null and must not throw.
        Widget.setSharedValue(3);
        GameState state = new GameState();
        Widget.sharedState = state;
        Widget.setSharedValue(9);
        assertEquals(9, state.value);
        assertTrue(state.changed);
    }
}
