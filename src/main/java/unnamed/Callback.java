package unnamed;

/**
 * Answer of a screen that asks the player something, such as the purchase screen.
 */
public interface Callback {
    void onResult(boolean result);
}
