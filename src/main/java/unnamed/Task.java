/*
 * Persists the vibration setting as a single boolean byte in record 1, through GameCanvasBase's
 * shared read and write buffers and positions. The constructor loads the setting and applies it.
 * run saves only while the canvas's dirty flag is set, whereas pause and release always save.
 */
package unnamed;

/**
 * Keeps the canvas's settings in the record store: read when created, saved when they change.
 */
public class Task {

    /** The record store that holds the settings. */
    private static final int SETTINGS_RECORD = 1;

    private GameCanvasBase canvas;

    /**
     * Reads the stored settings, if any, and applies them to the canvas.
     */
    public Task(GameCanvasBase canvas) {
        this.canvas = canvas;
        GameCanvasBase.dataBuffer = GameCanvasBase.loadRecord(SETTINGS_RECORD);
        // With no stored record, the canvas keeps its current vibration setting.
        if (GameCanvasBase.dataBuffer != null) {
            // The read position is reset because dataBuffer and readPos are static and shared with
            // other readers.
            GameCanvasBase.readPos = 0;
            canvas.setVibrationEnabled(GameCanvasBase.readBoolean());
        }
    }

    /**
     * Called each frame: saves the settings when they have changed.
     */
    public void run() {
        if (canvas.dirty) {
            save();
        }
    }

    /**
     * Saves at once, since the platform may end the MIDlet after a request.
     */
    public void pause() {
        save();
    }

    /**
     * Saves at once on quit.
     */
    public void release() {
        save();
    }

    private synchronized void save() {
        boolean vibrateOn = canvas.isVibrationEnabled();
        // Clearing dirty here stops run from saving again until the flag is set once more.
        canvas.dirty = false;
        // One byte holds the single boolean; writePos is reset so that writeBoolean writes at
        // index 0.
        GameCanvasBase.outBuffer = new byte[1];
        GameCanvasBase.writePos = 0;
        GameCanvasBase.writeBoolean(vibrateOn);
        GameCanvasBase.saveRecord(SETTINGS_RECORD, GameCanvasBase.outBuffer);
    }
}
