package unnamed;

/**
 * The state that each widget keeps of its own.
 */
public class ScreenState {
}
