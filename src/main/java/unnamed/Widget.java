/*
 * Base for screen elements. Each holds its own ScreenState, subclasses override the empty event,
 * tick, activity, visibility and paint hooks, and all share one static GameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {

    public ScreenState model;
    public static GameState sharedState;
    public static Object lock;
    int mode = 0;

    public Widget() {
        model = new ScreenState();
    }

    protected void onEvent(int event) {
    }

    protected void onTick(int delta) {
    }

    protected void onActiveChanged(boolean isActive) {
    }

    protected void onVisibleChanged(boolean isVisible) {
    }

    protected void paintContent(Graphics g) {
    }

    /**
     * Does nothing until sharedState is assigned; otherwise it stores the value and flags it as
     * changed.
     */
    public static void setSharedValue(int val) {
        if (sharedState != null) {
            sharedState.value = val;
            sharedState.changed = true;
        }
    }
}
