package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and its game loop. Every frame it hands the keys to the screen, updates
 * it and draws it into an off-screen image, which paint shows.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static ScreenBase screen;
    private static boolean running = true;

    private final Image buffer;
    /** Keys pressed since the last frame and keys held down, as the screen's bit flags. */
    private int pressedKeys;
    private int heldKeys;

    public GameCanvas(MIDlet midlet) {
        setFullScreenMode(true);
        buffer = Image.createImage(Screen.getInstance().getWidth(), Screen.getInstance().getHeight());
    }

    public static void setInitialScreen(ScreenBase first) {
        screen = first;
    }

    /** Ends the game loop. */
    public static void shutdown() {
        running = false;
    }

    public void onVisibilityChanged(boolean hidden) {
        screen.onVisibilityChanged(hidden);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                int pressed = pressedKeys;
                pressedKeys = 0;
                if (pressed != 0) {
                    screen.onKeyPressed(pressed);
                } else if (heldKeys != 0) {
                    screen.onKeysHeld(heldKeys);
                }
                screen.update();
                screen.render(buffer.getGraphics());
            }
            repaint();
            serviceRepaints();
            long wait = Screen.getInstance().getFrameDelay() - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(Math.max(wait, 1));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected synchronized void keyPressed(int keyCode) {
        int keys = toKeys(keyCode);
        pressedKeys |= keys;
        heldKeys |= keys;
    }

    protected synchronized void keyReleased(int keyCode) {
        heldKeys &= ~toKeys(keyCode);
    }

    /**
     * The screen's flag of a key: the digit keys and the soft keys by code, the rest by game
     * action.
     */
    private int toKeys(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return 1024;
            case KEY_NUM8:
                return 2048;
            case KEY_NUM4:
                return 4096;
            case KEY_NUM6:
                return 8192;
            case KEY_NUM5:
                return 16384;
        }
        if (keyCode == Platform.leftSoftKey) {
            return 32768;
        }
        if (keyCode == Platform.rightSoftKey) {
            return 65536;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 4;
            case DOWN:
                return 256;
            case LEFT:
                return 16;
            case RIGHT:
                return 64;
            case FIRE:
                return 32;
        }
        return 0;
    }
}
