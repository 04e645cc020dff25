/*
 * Writes a temporary JAD, starts NintaiiMIDlet on the headless emulator with a 240 by 320 screen,
 * and waits until the canvas paints a frame. The other helpers read the canvas by painting it into
 * an offscreen image and scanning the pixels. selectedLine looks for the highlight colour on the
 * right edge, and drawnLines finds the lowest non-black row. Key presses go straight to the
 * canvas's keyPressed and keyReleased. hide moves the display to another screen so the frame loop
 * stops touching shared state.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import Main.NintaiiMIDlet;

/**
 * Starts the MIDlet on the headless emulator, as the README does, and reads back what it draws.
 */
final class Emulator {

    static final int WIDTH = 240;
    static final int HEIGHT = 320;
    /**
     * Opaque ARGB forms of MainScreen's background and selection colours, as getRGB returns them.
     */
    static final int BLACK = 0xff000000;
    static final int SELECTED = 0xff404080;

    private Emulator() {
    }

    /**
     * @param properties JAD lines added to the MIDlet's own
     * @return the shown canvas, once its loop has drawn a frame
     */
    static MainScreen start(String properties) throws Exception {
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        // The MIDlet-1 line names the MIDlet class; properties are appended after it, so each
        // property line must end with a newline.
        out.write(("MIDlet-1: Program, , Main.NintaiiMIDlet\nMIDlet-Name: Program\n" + properties).getBytes("UTF-8"));
        out.close();
        // The --resizableDevice size must match WIDTH and HEIGHT, which screenshot and the pixel
        // scans assume.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "Main.NintaiiMIDlet"});
        final Display display = Display.getDisplay(NintaiiMIDlet.getInstance());
        // The bottom-right pixel turns black only once paint has drawn a frame's background fill
        // over the white image.
        waitFor(() -> display.getCurrent() != null
                && screenshot((GameCanvasBase) display.getCurrent())[WIDTH * HEIGHT - 1] == BLACK);
        return (MainScreen) display.getCurrent();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to five seconds, then fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Shows another screen and waits until the loop has left the canvas's last frame, so that it
     * neither swaps the keys, nor runs the task, nor draws.
     */
    static void hide(GameCanvasBase canvas) throws InterruptedException {
        Display.getDisplay(NintaiiMIDlet.getInstance()).setCurrent(new Form(""));
        waitFor(() -> !canvas.isShown());
        Thread.sleep(300);
    }

    /** A key pressed and released, as the window sends it. */
    static void press(GameCanvasBase canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** The screen as paint shows it, one ARGB pixel a point. */
    static int[] screenshot(GameCanvasBase canvas) {
        Image image = Image.createImage(WIDTH, HEIGHT);
        // A new mutable image starts white, so anything paint leaves undrawn reads as white, not
        // black.
        canvas.paint(image.getGraphics());
        int[] pixels = new int[WIDTH * HEIGHT];
        image.getRGB(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return pixels;
    }

    /** The line drawn as selected, read from the screen's right edge; -1 when there is none. */
    static int selectedLine(GameCanvasBase canvas) {
        int[] pixels = screenshot(canvas);
        for (int y = 0; y < HEIGHT; y++) {
            if (pixels[y * WIDTH + WIDTH - 1] == SELECTED) {
                return y / canvas.getFontHeight();
            }
        }
        return -1;
    }

    /** How many lines, one font height each from the top, hold any drawing. */
    static int drawnLines(GameCanvasBase canvas) {
        int[] pixels = screenshot(canvas);
        int lines = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (pixels[y * WIDTH + x] != BLACK) {
                    // Keeps the line of the lowest non-black pixel, so a blank line between drawn
                    // ones still counts toward the total.
                    lines = y / canvas.getFontHeight() + 1;
                }
            }
        }
        return lines;
    }
}
