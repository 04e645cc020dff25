/*
 * Holds the canvas font and its resolve state; getHeight reads font directly, so font must be set
 * before it is called.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The canvas's font, resolved by GameCanvasBase.updateFont from fontSpecs.
 */
public class FontHolder {

    /** Each byte is face | style | size; updateFont fills in the defaults. */
    static byte[] fontSpecs;

    /** 2 once updateFont has resolved the font. */
    int state;

    Font font;

    int[] widthCache;

    int getHeight() {
        return font.getHeight();
    }
}
