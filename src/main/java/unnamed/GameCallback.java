package unnamed;

/**
 * What the game world tells the screen that runs it: how the play ended and which screen comes
 * next.
 */
public interface GameCallback {
    /** 0 stage cleared, 1 game over. */
    void setEndResult(byte result);

    void setState(byte state);
}
