package com.valroto.slm;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Callback;
import unnamed.GameCanvas;
import unnamed.PurchaseScreen;
import unnamed.Screen;

/**
 * Runs the game once in this JVM on MicroEmulator, headless with RMS in memory, and plays it
 * through the phone's keys.
 */
final class Game {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    private static GameScreen screen;

    /** Starts the MIDlet the first time and gives its screen, with frames 5 ms apart. */
    static synchronized GameScreen start() throws Exception {
        if (screen == null) {
            Headless.main(new String[] {"--appclassloader", "system", GameMidlet.class.getName()});
            until("the canvas runs", () -> GameMidlet.getCanvas() != null && field(GameCanvas.class, null, "screen") != null);
            Screen.getInstance().setFrameDelay(5);
            screen = (GameScreen) field(GameCanvas.class, null, "screen");
        }
        return screen;
    }

    /** Starts the game and answers the sound prompt with sound off. */
    static GameScreen startToMenu() throws Exception {
        start();
        waitState(7);
        press(SOFT_RIGHT);
        return screen;
    }

    /** Then opens the new-game screen and unlocks the game there, as only a test may. */
    static GameScreen startUnlocked() throws Exception {
        startToMenu();
        press(SELECT);
        press(SELECT);
        pay();
        return screen;
    }

    /** Goes to the main menu. */
    static void toMenu() {
        between(() -> screen.setState((byte) 3));
    }

    static GameEngine engine() {
        return (GameEngine) field(GameScreen.class, screen, "controller");
    }

    /** Answers the purchase screen paid, as only a test may, and goes back to the game. */
    static void pay() {
        until("the purchase screen shows", () -> current() instanceof PurchaseScreen);
        ((Callback) field(PurchaseScreen.class, current(), "listener")).onResult(true);
        answer();
    }

    /** Presses a key on the purchase screen and waits for the game to show again. */
    static void answer() {
        press(SELECT);
        until("the game shows", () -> current() == GameMidlet.getCanvas());
    }

    static Object field(Class type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMidlet.getInstance()).getDisplayAccess();
    }

    static Displayable current() {
        return Display.getDisplay(GameMidlet.getInstance()).getCurrent();
    }

    /** Presses and releases a key, and returns once a frame has handled it. */
    static void press(int keyCode) {
        hold(keyCode);
        display().keyReleased(keyCode);
    }

    /** Presses a key and keeps it down, returning once a frame has handled the press. */
    static void hold(int keyCode) {
        display().keyPressed(keyCode);
        delivered();
        GameCanvas canvas = GameMidlet.getCanvas();
        until("the key is handled", () -> {
            synchronized (canvas) {
                return ((Integer) field(GameCanvas.class, canvas, "pressedKeys")).intValue() == 0;
            }
        });
    }

    static void release(int keyCode) {
        display().keyReleased(keyCode);
        delivered();
    }

    /** Waits until the display's events sent so far have been dispatched. */
    private static void delivered() {
        final boolean[] done = new boolean[1];
        Display.getDisplay(GameMidlet.getInstance()).callSerially(() -> done[0] = true);
        until("the events are dispatched", () -> done[0]);
    }

    static int state() {
        return screen.state;
    }

    static void waitState(int state) {
        until("state " + state + ", not " + screen.state, () -> screen.state == state);
    }

    /** Runs an action between two frames. */
    static void between(Runnable action) {
        synchronized (GameMidlet.getCanvas()) {
            action.run();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
