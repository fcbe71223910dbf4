/*
 * Keeps the game's settings in one shared instance, created on first use, along with one shared
 * Audio. Each value is a plain field that its getter returns as last set, so a number reads as
 * zero and a string or font as null until its setter runs. GameCanvas sizes its off-screen buffer
 * from the width and height and paces its loop by the frame delay, so these must be set before the
 * canvas is built and the loop starts.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's settings, filled once by the MIDlet before the first screen is built.
 */
public final class Screen {
    private static Screen instance;
    private static Audio audio;

    private int width;
    private int height;
    private boolean autoSave;
    private boolean showFps;
    private int menuHeight;
    private boolean touchEnabled;
    /** Milliseconds from one frame to the next. */
    private int frameDelay;
    private String helpText;
    private String contactInfo;
    private int mode;
    private Font font;
    /** Name of the RMS store that keeps the progress. */
    private String storeName;

    /**
     * The instance is made on the first call and every later call returns that same object, so
     * values set through it are seen by GameCanvas, GameWorld and ScreenBase alike.
     */
    public static Screen getInstance() {
        if (instance == null) {
            instance = new Screen();
        }
        return instance;
    }

    /**
     * Made on first request and then shared; a new Audio starts with sound off, so play does
     * nothing until setEnabled(true) is called on this object.
     */
    public static Audio getAudio() {
        if (audio == null) {
            audio = new Audio();
        }
        return audio;
    }

    /**
     * GameWorld scrolls so the hero sits at half of this width, and ScreenBase fills this width
     * when it draws the backdrop.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setShowFps(boolean showFps) {
        this.showFps = showFps;
    }

    public void setMenuHeight(int menuHeight) {
        this.menuHeight = menuHeight;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * GameCanvas subtracts each frame's running time from this and sleeps for the rest, never less
     * than 1 ms. For example, with a delay of 40 and a 15 ms frame, it sleeps 25 ms. The test
     * harness sets it to 5.
     */
    public int getFrameDelay() {
        return frameDelay;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /** The contact info is what the about screen shows. */
    public String getAboutText() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The font set with setSmallFont. */
    public Font getFont() {
        return font;
    }

    public void setSmallFont(Font font) {
        this.font = font;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
