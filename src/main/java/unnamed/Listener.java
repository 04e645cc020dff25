/*
 * Callbacks for activation, pointer and key input, per-frame updates, and key queries.
 */
package unnamed;

public interface Listener {

    void setActive(boolean active);

    void onPointerEvent(int x, int y, int type);

    void onKeyEvent(int key);

    void onUpdate();

    boolean hasKey(int key);

    boolean isPressed(int key);
}
