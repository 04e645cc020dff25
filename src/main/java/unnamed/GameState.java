/*
 * Plain holder of one shared integer and a flag marking it set.
 */
package unnamed;

/**
 * The state that all widgets share through Widget.sharedState.
 */
public class GameState {

    public int value;

    /** Set whenever value is set through Widget.setSharedValue. */
    public boolean changed;
}
