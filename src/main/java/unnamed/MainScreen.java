/*
 * Runs a menu with two modes. Each frame, update reads the keys swapped in for that frame and
 * either moves the selection, wrapping at both ends, or acts on the selected line. render then
 * paints every line from the top and highlights the selected one. Both modes get their lines from
 * getLineCount and getLine, which switch on whether NintaiiMIDlet.language is null, so choosing a
 * language changes the list without any other state. The constructor resolves the font before it
 * builds the Task, which loads saved settings into this canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import Main.NintaiiMIDlet;

/**
 * The start canvas. While no language is chosen it lists NintaiiMIDlet.languages; then it shows
 * the menu: the vibration setting and, when showGetMoreGames is set, "More games".
 */
public class MainScreen extends GameCanvasBase {

    /** keyMap indices: UP and 2, DOWN and 8, FIRE and 5. */
    private static final byte KEY_UP = 1;
    private static final byte KEY_NUM2 = 18;
    private static final byte KEY_DOWN = 6;
    private static final byte KEY_NUM8 = 24;
    private static final byte KEY_FIRE = 8;
    private static final byte KEY_NUM5 = 21;

    private static final int ITEM_VIBRATION = 0;
    private static final int ITEM_MORE_GAMES = 1;

    /** How long switching vibration on vibrates (milliseconds). */
    private static final int VIBRATION_MS = 200;

    private static final int COLOR_BACKGROUND = 0x000000;
    private static final int COLOR_SELECTED = 0x404080;
    private static final int COLOR_TEXT = 0xffffff;

    /** The selected line of the list or menu. */
    private int selected;

    public MainScreen(MIDlet midlet) {
        super(midlet);
        // Resolves the font first, since render spaces the lines by its height.
        updateFont();
        task = new Task(this);
    }

    private int getLineCount() {
        if (NintaiiMIDlet.language == null) {
            return NintaiiMIDlet.languages.size();
        }
        return NintaiiMIDlet.showGetMoreGames ? 2 : 1;
    }

    private String getLine(int line) {
        if (NintaiiMIDlet.language == null) {
            return (String) NintaiiMIDlet.languages.elementAt(line);
        }
        if (line == ITEM_MORE_GAMES) {
            return Resources.getText(Resources.TEXT_MORE_GAMES);
        }
        return Resources.getText(isVibrationEnabled() ? Resources.TEXT_VIBRATION_ON : Resources.TEXT_VIBRATION_OFF);
    }

    public void update() {
        // Swaps in the key state gathered since the last frame; every wasKeyPressed check below
        // reads that swapped state.
        swapKeyState();
        int count = getLineCount();
        if (wasKeyPressed(KEY_UP) || wasKeyPressed(KEY_NUM2)) {
            // Adding count before subtracting keeps the value non-negative: with 3 lines,
            // selection 0 becomes (0 + 3 - 1) % 3 = 2, the last line.
            selected = (selected + count - 1) % count;
        } else if (wasKeyPressed(KEY_DOWN) || wasKeyPressed(KEY_NUM8)) {
            selected = (selected + 1) % count;
        } else if (wasKeyPressed(KEY_FIRE) || wasKeyPressed(KEY_NUM5)) {
            if (NintaiiMIDlet.language == null) {
                NintaiiMIDlet.language = (String) NintaiiMIDlet.languages.elementAt(selected);
                // Resets to the first menu item, since the language index may exceed the menu's
                // one or two lines.
                selected = 0;
            } else if (selected == ITEM_VIBRATION) {
                boolean enabled = !isVibrationEnabled();
                setVibrationEnabled(enabled);
                if (enabled) {
                    // Vibrates only when the setting turns on, never when it turns off.
                    vibrate(VIBRATION_MS);
                }
            } else {
                // Reached only for ITEM_MORE_GAMES, a line that exists only when showGetMoreGames
                // is set.
                openUrl(NintaiiMIDlet.moreGameUrl);
            }
        }
    }

    public void render(Graphics g) {
        g.setColor(COLOR_BACKGROUND);
        // Clears the whole screen every frame before any line is drawn.
        fillRectangle(g, 0, getScreenWidth(), getScreenHeight());
        int lineHeight = getFontHeight();
        int count = getLineCount();
        for (int i = 0; i < count; i++) {
            if (i == selected) {
                g.setColor(COLOR_SELECTED);
                // The highlight spans the full screen width; the tests find the selected line by
                // this colour at the right edge.
                fillRectangle(g, i * lineHeight, getScreenWidth(), lineHeight);
            }
            g.setColor(COLOR_TEXT);
            g.drawString(getLine(i), 0, i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
