/*
 * Serves texts by index from one list loaded per language. getText reads the resource for
 * NintaiiMIDlet.language on its first call and keeps the list until release clears it. So language
 * must be set before the first call, and a later language takes effect only after release. load
 * splits the stream into lines at each newline.
 */
package unnamed;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import Main.NintaiiMIDlet;

/**
 * The texts of the chosen language, read from the UTF-8 resource named by its code, one text a
 * line.
 */
public class Resources {

    public static final int TEXT_VIBRATION_ON = 0;
    public static final int TEXT_VIBRATION_OFF = 1;
    public static final int TEXT_MORE_GAMES = 2;

    private static Vector texts;

    /**
     * Loads the texts of NintaiiMIDlet.language on first use.
     * @return the text with this id
     */
    public static String getText(int id) {
        if (texts == null) {
            texts = load("/" + NintaiiMIDlet.language + ".txt");
        }
        // The id is the line index, so TEXT_MORE_GAMES is the third line of the file.
        return (String) texts.elementAt(id);
    }

    private static Vector load(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            Reader reader = new InputStreamReader(Resources.class.getResourceAsStream(name), "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
            // Any read failure becomes an unchecked exception naming the resource.
            throw new RuntimeException("Cannot read " + name);
        }
        // A last line with no trailing newline is still kept; the empty rest after a final newline
        // adds nothing.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    /**
     * Drops the texts; called on quit.
     */
    public static void release() {
        texts = null;
    }
}
