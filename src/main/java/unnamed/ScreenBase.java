package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas runs: updated and drawn every frame, given the keys as bit flags.
 */
public abstract class ScreenBase {
    private boolean splashOver;

    /** Advances the screen by one frame. */
    public abstract void update();

    public abstract void render(Graphics g);

    /** The keys pressed since the last frame. */
    public abstract void onKeyPressed(int keys);

    /** The keys held down. */
    public abstract boolean onKeysHeld(int keys);

    public abstract void onVisibilityChanged(boolean hidden);

    /**
     * Clears the screen when asked and tells whether the splash is over, which a key press
     * ends.
     */
    public final boolean drawSplash(Graphics g, boolean clear) {
        if (clear) {
            drawBackdrop(g, 0);
        }
        return splashOver;
    }

    public final void onSplashKey(int keys) {
        splashOver = true;
    }

    /** Fills the whole screen with a colour. */
    public final void drawBackdrop(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, Screen.getInstance().getWidth(), Screen.getInstance().getHeight());
    }
}
