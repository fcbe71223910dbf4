/*
 * Runs the game's whole screen flow as one state machine keyed on the inherited state byte.
 * onKeyPressed routes input by state, render draws the current state, and update advances the
 * timed states (logo, loading, play). setState is where each state is set up: it lays out the
 * shared textBox, resets load progress or plays end music, then clears the image cache unless play
 * is starting. Play itself goes to a GameEngine whose world, player and record are built step by
 * step while loading. A small record store holds three ints, and its first value must equal
 * checkValues[0] before a game can start.
 */
package com.valroto.slm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameCallback;
import unnamed.GameCanvas;
import unnamed.GameUtils;
import unnamed.GameWorld;
import unnamed.Player2;
import unnamed.PurchaseScreen;
import unnamed.Screen;
import unnamed.WrappedText;

/**
 * States used by the three dispatch methods: 0 logo, 1 splash, 2 cover, 3 main menu, 4 and 5
 * scrolling text pages, 7 sound prompt, 13 loading, 14 play (with the pause menu), 16 continue/new
 * choice, 21 end result, 38 animated sequence, 40 record text page, 101 scrolling intro, 109 exit
 * page.
 */
public final class GameScreen extends BaseScreen implements GameCallback {

    /**
     * Each value is a row of the six-row menuw.png strip and also the action taken in state 3, so
     * the order here sets both the picture and the behaviour; menuIndex selects the one shown.
     */
    private int[] menuItems;
    private int menuIndex;
    /**
     * Each position picks a row of the four-row pausew.png and, through its value, the pause
     * action; pauseIndex is the highlighted position.
     */
    private int[] pauseItems;
    private int pauseIndex;
    private boolean paused;
    /**
     * Highlighted row of menuLabels[variant] in state 16. variant is 0 when the record has
     * progress (two rows) and 1 otherwise (one row).
     */
    private int rowIndex;
    private int variant;
    /**
     * -1 means no result. 0 shows gamesave.png and plays win music; 1 shows gameover.png and plays
     * fail music. Entering state 14 resets it to -1.
     */
    private byte endResult;
    /**
     * Pixels the intro text image has scrolled in state 101. Nothing in this class sets it back to
     * 0, so after the first full scroll, state 101 moves to the menu on the first frame drawn.
     */
    private int scrollOffset;
    private static final String[][] menuLabels = {
        {"继续游戏", "新游戏"},
        {"新游戏"}
    };
    private int skipCount;
    /**
     * Runs from 0 to 100 in steps of 10, one step per update tick while in state 13.
     */
    private int loadProgress;
    private GameEngine controller;
    private String introText;
    /**
     * Goes up by 2 per frame drawn in state 38; past 180 the screen moves to state 16.
     */
    private int cgFrame;
    private long lastTickTime;
    /**
     * Counts update ticks in state 0; at 40 it wraps to 0 and the sound prompt (state 7) opens.
     */
    private int logoFrame;
    /**
     * Static buffer shared by loadData, which fills and returns this same array, and saveData,
     * which writes it out.
     */
    private static int[] savedData = new int[3];
    /**
     * savedData[0] must equal checkValues[0] for state 16 to go on to loading instead of showing
     * the purchase screen.
     */
    private static int[] checkValues = {1, 1, 1};

    public GameScreen() {
        menuItems = new int[]{0, 2, 3, 4, 5};
        menuIndex = 0;
        pauseItems = new int[]{0, 1, 2, 3};
        pauseIndex = 0;
        paused = false;
        rowIndex = 0;
        variant = 0;
        endResult = -1;
        scrollOffset = 0;
        skipCount = 0;
        loadProgress = 0;
        controller = null;
        introText = "在一个遥远的时空里，有一个美丽的地方。那里生长着高耸入云的灌木，流淌着清澈见底的河流，漂浮着朵朵白云--这里就是传说中的天堂国度。话说在天堂国度中右一个古老的传说，传说在天堂国度有着一位法力高强的仙人，只要谁能找到他，仙人就会帮他实现自己的梦想。作为天堂国度里一员的咪鲁，为了拯救自己重病的母亲，也踏上了寻找传说的道路";
        cgFrame = 0;
        lastTickTime = 0L;
        logoFrame = 0;
        // setState(0) runs before controller is built. That is fine because state 0 has no setup
        // case and only clears the image cache and runs gc.
        setState((byte) 0);
        controller = new GameEngine(this);
    }

    /**
     * Forwards held keys to the engine only during state 14, whether paused or not, and always
     * reports false.
     */
    public final boolean onKeysHeld(int keyCode) {
        if (state == 14) {
            controller.handleInput(keyCode);
        }
        return false;
    }

    public final void onVisibilityChanged(boolean visible) {
    }

    /**
     * Dispatches one key press by state. Only two paths break out to the setState(3) at the end: a
     * non-zero key on the cover (state 2), and back on the record page (state 40) when not paused.
     * Key groups are bit masks tested with hasFlag; 32768 and 65536 act as confirm and back in
     * most states.
     */
    public final void onKeyPressed(int keyCode) {
        switch (state) {
            case 1:
                onSplashKey(keyCode);
                return;
            case 2:
                if (keyCode != 0) {
                    break;
                }
                return;
            case 3:
                // While the exit prompt shows, a 32768 key drops through to quit below, a 65536
                // key only hides the prompt, and any other key is ignored.
                if (showExitConfirm) {
                    if (!hasFlag(keyCode, 32768)) {
                        if (hasFlag(keyCode, 65536)) {
                            showExitConfirm = false;
                        }
                        return;
                    }
                } else {
                    if (isBlocked()) {
                        return;
                    }
                    if (hasFlag(keyCode, 5140)) {
                        // Adding the length before the modulo keeps the index non-negative: with
                        // five items, going back from 0 gives (0 - 1 + 5) % 5 = 4, the last item.
                        menuIndex = (menuIndex - 1 + menuItems.length) % menuItems.length;
                        return;
                    } else if (hasFlag(keyCode, 10560)) {
                        menuIndex = (menuIndex + 1) % menuItems.length;
                        return;
                    } else if (!hasFlag(keyCode, 49184)) {
                        return;
                    }
                    // Item values map to actions: 0 opens the continue/new choice, 2 the sound
                    // prompt, 3 and 4 the two text pages, 5 the exit prompt. Value 1 breaks to
                    // quit, and 7 or any other value does nothing.
                    switch (menuItems[menuIndex]) {
                        case 0:
                            setState((byte) 16);
                            return;
                        case 1:
                            break;
                        case 2:
                            setState((byte) 7);
                            return;
                        case 3:
                            setState((byte) 4);
                            return;
                        case 4:
                            setState((byte) 5);
                            return;
                        case 5:
                            showExitConfirm = true;
                            return;
                        case 7:
                            return;
                        default:
                            return;
                    }
                    GameMidlet.quit();
                    return;
                }
                GameMidlet.quit();
                return;
            case 4:
                // Help page: the 1028 and 2304 groups scroll the text. Back resets the text box
                // and returns to the paused game if one is open, otherwise to the menu.
                if (hasFlag(keyCode, 1028)) {
                    textBox.scrollUp();
                    return;
                } else if (hasFlag(keyCode, 2304)) {
                    textBox.scrollDown();
                    return;
                } else if (hasFlag(keyCode, 65536)) {
                    textBox.reset();
                    if (paused) {
                        // state is assigned directly rather than through setState(14). The setup
                        // for 14 would clear paused and endResult, so this keeps the player in the
                        // pause menu with the loaded images intact.
                        state = 14;
                        return;
                    } else {
                        setState((byte) 3);
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                if (hasFlag(keyCode, 1028)) {
                    textBox.scrollUp();
                    return;
                } else if (hasFlag(keyCode, 2304)) {
                    textBox.scrollDown();
                    return;
                } else if (hasFlag(keyCode, 65536)) {
                    setState((byte) 3);
                    textBox.reset();
                    return;
                } else {
                    return;
                }
            case 7:
                // Confirm turns audio on and starts the background music; back turns it off and
                // stops playback. Either way control goes back to the paused game or to the menu.
                if (hasFlag(keyCode, 32768)) {
                    Screen.getAudio().setEnabled(true);
                    BaseScreen.playMusic("/bg.mid", -1);
                    if (paused) {
                        state = 14;
                        return;
                    } else {
                        setState((byte) 3);
                        return;
                    }
                } else if (hasFlag(keyCode, 65536)) {
                    Screen.getAudio().setEnabled(false);
                    Screen.getAudio().stop();
                    if (paused) {
                        state = 14;
                        return;
                    } else {
                        setState((byte) 3);
                        return;
                    }
                } else {
                    return;
                }
            case 14:
                // While getSelectedIndex() is non-negative, only the value 2 reacts. Confirm
                // unpauses, runs state 21's setup and then settles in the main menu; back only
                // calls reset().
                if (getSelectedIndex() >= 0) {
                    if (getSelectedIndex() == 2) {
                        if (hasFlag(keyCode, 49184)) {
                            setPaused(false);
                            setState((byte) 21);
                            setState((byte) 3);
                            reset();
                            return;
                        } else if (hasFlag(keyCode, 65536)) {
                            reset();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (paused) {
                    if (showBackConfirm) {
                        if (hasFlag(keyCode, 32768)) {
                            showBackConfirm = false;
                            setState((byte) 3);
                            return;
                        } else if (!hasFlag(keyCode, 65536)) {
                            return;
                        } else {
                            showBackConfirm = false;
                            return;
                        }
                    } else if (hasFlag(keyCode, 2304)) {
                        pauseIndex = pauseIndex == pauseItems.length - 1 ? 0 : pauseIndex + 1;
                        return;
                    } else if (hasFlag(keyCode, 1028)) {
                        pauseIndex = pauseIndex == 0 ? pauseItems.length - 1 : pauseIndex - 1;
                        return;
                    } else if (!hasFlag(keyCode, 16416)) {
                        return;
                    } else {
                        // Pause actions: 0 resumes, 1 opens sound, 2 opens help, 3 asks whether to
                        // leave for the main menu.
                        switch (pauseItems[pauseIndex]) {
                            case 0:
                                setPaused(false);
                                return;
                            case 1:
                                setState((byte) 7);
                                return;
                            case 2:
                                setState((byte) 4);
                                return;
                            case 3:
                                showBackConfirm = true;
                                return;
                            default:
                                return;
                        }
                    }
                } else if (hasFlag(keyCode, 32768)) {
                    setPaused(true);
                    controller.world.reportStage();
                    return;
                } else {
                    controller.handleInput(keyCode);
                    return;
                }
            case 16:
                // With one row (variant 1), the modulo keeps rowIndex at 0, so the 3332 keys
                // change nothing.
                if (hasFlag(keyCode, 3332)) {
                    rowIndex++;
                    rowIndex %= menuLabels[variant].length;
                    return;
                } else if (hasFlag(keyCode, 49184)) {
                    // the first stored value marks the game as unlocked; otherwise the purchase screen is shown
                    savedData[0] = loadData()[0];
                    if (checkValues[0] != savedData[0]) {
                        String text = introText;
                        // Replaces the display with a purchase screen whose listener wraps this
                        // screen; the game stays in state 16 underneath.
                        PurchaseScreen purchaseScreen = new PurchaseScreen(GameMidlet.getInstance(),
                                GameMidlet.getCanvas(),
                                "125",
                                "023",
                                "00",
                                "000",
                                4,
                                "超级马里奥天空之城",
                                text,
                                "000-00000000");
                        purchaseScreen.setListener(new ScreenListener(this));
                        Display.getDisplay(GameMidlet.getInstance()).setCurrent(purchaseScreen);
                        return;
                    } else if (variant == 1 || rowIndex == 1) {
                        RecordData.getInstance().reset();
                        setState((byte) 13);
                        return;
                    } else {
                        setState((byte) 13);
                        return;
                    }
                } else if (hasFlag(keyCode, 65536)) {
                    setState((byte) 3);
                    return;
                } else {
                    return;
                }
            case 21:
                // End result 0: back goes to the menu and confirm reloads through state 13. Result
                // 1: only back works. Both paths restart the background music.
                if (endResult == 0) {
                    if (hasFlag(keyCode, 65536)) {
                        setState((byte) 3);
                        BaseScreen.playMusic("/bg.mid", -1);
                        return;
                    } else if (hasFlag(keyCode, 32768)) {
                        setState((byte) 13);
                        BaseScreen.playMusic("/bg.mid", -1);
                        return;
                    } else {
                        return;
                    }
                } else if (endResult != 1) {
                    return;
                } else {
                    if (hasFlag(keyCode, 65536)) {
                        setState((byte) 3);
                        BaseScreen.playMusic("/bg.mid", -1);
                        return;
                    }
                    return;
                }
            case 38:
                // Confirm skips the animated sequence, and cgFrame is zeroed so it starts from the
                // beginning next time.
                if (hasFlag(keyCode, 32768)) {
                    setState((byte) 16);
                    cgFrame = 0;
                    return;
                }
                return;
            case 40:
                if (hasFlag(keyCode, 65536)) {
                    if (paused) {
                        state = 14;
                        return;
                    }
                    break;
                } else {
                    return;
                }
            case 101:
                if (hasFlag(keyCode, 65536)) {
                    setState((byte) 3);
                    return;
                }
                return;
            case 109:
                // Confirm opens the homepage and back quits the midlet and shuts down the canvas.
                if (hasFlag(keyCode, 32768)) {
                    BaseScreen.openHomepage();
                    return;
                } else if (hasFlag(keyCode, 65536)) {
                    GameMidlet.quit();
                    GameCanvas.shutdown();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
        setState((byte) 3);
    }

    /**
     * Draws the current state. Several states also move forward here rather than in update: state
     * 1 advances when the splash reports it is finished, state 38 steps cgFrame, and state 101
     * steps scrollOffset. Their speed therefore follows the repaint rate.
     */
    public final void render(Graphics g) {
        switch (state) {
            case 0:
                // Ticks 0 to 20 clear to white and draw logo0. From tick 21 onward logo1 is drawn
                // over the previous frame without clearing.
                if (logoFrame <= 20) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, gameWidth, gameHeight);
                    g.setColor(0xffffff);
                    g.drawImage(GameUtils.loadImage("/logo0.png"), gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                if (logoFrame >= 20) {
                    g.setColor(0);
                    g.drawImage(GameUtils.loadImage("/logo1.png"), gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
            case 1:
                if (drawSplash(g, true)) {
                    BaseScreen.playMusic("/bg.mid", -1);
                    setState((byte) 101);
                    return;
                }
                break;
            case 2:
                GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/cover.png"), 0, 0, 0);
                // The prompt is skipped whenever randomInt returns 0 or less, which makes it
                // flicker.
                if (GameUtils.randomInt(0, 3) > 0) {
                    g.setFont(GameUtils.smallFont);
                    g.setColor(0xffffff);
                    g.drawString("5键继续", gameWidth / 2, gameHeight - 10, Graphics.HCENTER | Graphics.BOTTOM);
                }
                return;
            case 3: {
                if (showExitConfirm) {
                    drawExitConfirm(g);
                    break;
                }
                BaseScreen.drawBackground(g, "/mainpng.png");
                int itemY = gameHeight - 60;
                int centerX = gameWidth >> 1;
                GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/itembg.png"), centerX, itemY, Graphics.HCENTER | Graphics.TOP);
                // The selected item's value picks its row in menuw.png, drawn 5 pixels below the
                // top of itembg.png.
                drawMenuButton(g, menuItems[menuIndex], centerX, itemY);
                // left and right arrows beside the selected item, jittering by one pixel
                int arrowY = itemY + 5;
                Image arrows = GameUtils.loadImage("/menujt.png");
                // Both arrows move by the same jitter in opposite directions. With jitter 1 they
                // sit 74 pixels either side of centre, and with -1 they sit 76 pixels out.
                int jitter = GameUtils.randomInt(-1, 1);
                // menujt.png holds the left arrow in its left half and the right arrow in its
                // right half, and each is cut out as a separate region.
                int halfWidth = arrows.getWidth() >> 1;
                GameUtils.drawRegionAnchored(g, arrows, 0, 0, halfWidth, arrows.getHeight(), 0, centerX - 75 + jitter, arrowY, Graphics.HCENTER | Graphics.TOP);
                GameUtils.drawRegionAnchored(g, arrows, halfWidth, 0, halfWidth, arrows.getHeight(), 0, centerX + 75 - jitter, arrowY, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            case 4:
                drawMenuBackground(g);
                textBox.paint(g);
                drawScrollIcons(g);
                drawSoftKeys(g, (byte) -1, (byte) 1);
                return;
            case 5:
                drawMenuBackground(g);
                textBox.paint(g);
                drawScrollIcons(g);
                drawSoftKeys(g, (byte) -1, (byte) 1);
                return;
            case 7:
                drawMenuBackground(g);
                GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/sound.png"), gameWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
                return;
            case 13: {
                g.setColor(0);
                g.fillRect(0, 0, gameWidth, gameHeight);
                Image barBack = GameUtils.loadImage("/process.png");
                int backWidth = barBack.getWidth();
                GameUtils.drawImageOrRegion(g, barBack, (gameWidth - backWidth) / 2, 100, 0);
                Image bar = GameUtils.loadImage("/process1.png");
                int barWidth = bar.getWidth();
                int barX = (gameWidth - barWidth) / 2;
                // Width of the filled region is loadProgress * (barWidth - 2) / 100. For a bar 102
                // wide, 30% fills 30 pixels and 100% fills 100.
                GameUtils.drawRegionAnchored(g, bar, 0, 0, loadProgress * (barWidth - 2) / 100, bar.getHeight(), 0, barX, 100, 0);
                g.setColor(0xff0000);
                g.setFont(Screen.getInstance().getFont());
                g.drawString(loadProgress + "% 载入中。。。", gameWidth >> 1, 90, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
            case 14:
                drawPause(g);
                return;
            case 16: {
                drawMenuBackground(g);
                int centerX = gameWidth >> 1;
                int rowY = 80;
                g.setColor(0xd5de46);
                // Highlight rows line up with the labels below, which start at y 80 and are 20
                // pixels apart, so row 1 is filled from y 100.
                g.fillRect(30, 80 + rowIndex * 20, gameWidth - 60, config.getFont().getHeight());
                g.setColor(0xffffff);
                for (int i = 0; i < menuLabels[variant].length; i++) {
                    g.drawString(menuLabels[variant][i], centerX, rowY, Graphics.HCENTER | Graphics.TOP);
                    rowY += 20;
                }
                // textBox holds the record description laid out by setState(16) in the lower part
                // of the screen.
                textBox.setColor(0xffffff);
                textBox.paint(g);
                drawSoftKeys(g, (byte) 0, (byte) 1);
                return;
            }
            case 21: {
                drawPause(g);
                Image resultImage = null;
                // The result image and the soft keys follow endResult: 0 gets confirm and back
                // keys, 1 gets back only.
                switch (endResult) {
                    case 0:
                        resultImage = GameUtils.loadImage("/gamesave.png");
                        drawSoftKeys(g, (byte) 6, (byte) 1);
                        break;
                    case 1:
                        resultImage = GameUtils.loadImage("/gameover.png");
                        drawSoftKeys(g, (byte) -1, (byte) 1);
                        break;
                    default:
                        break;
                }
                GameUtils.drawImageOrRegion(g, resultImage, gameWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
                return;
            }
            case 38: {
                g.setColor(0);
                g.fillRect(0, 0, gameWidth, gameHeight);
                g.setColor(0xffffff);
                g.drawString("跳过", 0, gameHeight, Graphics.LEFT | Graphics.BOTTOM);
                // Timeline, in even frames: up to 58 the still cg2 is shown, from 60 cg21 is
                // shown, and from 60 to 68 cg2 also slides 20 right and 5 up per frame (frame 64
                // puts it at 180, 46). From 122 startamin replaces everything.
                if (cgFrame > 120) {
                    GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/startamin.png"), gameWidth >> 1, gameHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    int cg2Height = GameUtils.loadImage("/cg2.png").getHeight();
                    if (cgFrame < 60) {
                        g.drawImage(GameUtils.loadImage("/cg2.png"), 100, 66, 0);
                    } else {
                        g.drawImage(GameUtils.loadImage("/cg21.png"), 100, 66, 0);
                        if (cgFrame < 70) {
                            g.drawImage(GameUtils.loadImage("/cg2.png"), 100 + 20 * (cgFrame - 60), 66 - 5 * (cgFrame - 60), 0);
                        }
                    }
                    // scroll the strip vertically, wrapping around its top
                    Image strip = GameUtils.loadImage("/cg1.png");
                    int stripHeight = strip.getHeight();
                    // The strip scrolls by wrapping its top. For a strip 100 high with cg2 80 high
                    // at frame 30, offset is 30: rows 30 to 99 are drawn at y 66, then the top 10
                    // rows at y 136. The strip is right-anchored at x 100 so it ends where cg2
                    // begins.
                    int offset = cgFrame % cg2Height;
                    if (offset < stripHeight) {
                        GameUtils.drawRegionAnchored(g, strip, 0, offset, strip.getWidth(), stripHeight - offset, 0, 100, 66, Graphics.RIGHT | Graphics.TOP);
                        GameUtils.drawRegionAnchored(g, strip, 0, 0, strip.getWidth(), cg2Height - (stripHeight - offset), 0, 100,
                                stripHeight + 66 - offset, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                // Starting from 0 in steps of 2, the value first passes 180 at 182, so the
                // sequence lasts 91 frames unless skipped.
                cgFrame += 2;
                if (cgFrame > 180) {
                    setState((byte) 16);
                    cgFrame = 0;
                }
                return;
            }
            case 40:
                drawMenuBackground(g);
                textBox.paint(g);
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case 101: {
                drawBackdrop(g, 0);
                Image title = GameUtils.loadImage("/bg3.png");
                int titleHeight = title.getHeight();
                GameUtils.drawImageOrRegion(g, title, gameWidth >> 1, titleHeight, Graphics.HCENTER | Graphics.BOTTOM);
                Image scrollText = GameUtils.loadImage("/movezi.png");
                int textWidth = scrollText.getWidth();
                int textHeight = scrollText.getHeight();
                // Text is clipped to the space below the title, less 25 pixels at the bottom.
                int visibleHeight = gameHeight - titleHeight - 25;
                // Scrolls one pixel per frame. Once the offset reaches the image height it is
                // clamped there and the menu opens, though this last frame is still drawn.
                scrollOffset++;
                if (scrollOffset >= textHeight) {
                    scrollOffset = textHeight;
                    setState((byte) 3);
                }
                // Drawn height is the smaller of the rows left and the visible height. With 300
                // rows, offset 50 and 200 visible, 200 rows are drawn.
                GameUtils.drawRegionAnchored(g, scrollText, 0, scrollOffset, textWidth,
                        textHeight - scrollOffset > visibleHeight ? visibleHeight : textHeight - scrollOffset, 0, gameWidth >> 1,
                        titleHeight, Graphics.HCENTER | Graphics.TOP);
                drawSoftKeys(g, (byte) -1, (byte) 6);
                return;
            }
            case 109:
                drawExitPage(g);
                return;
            default:
                break;
        }
    }

    /**
     * Arrows flank the bottom centre: the down marker sits 10 pixels left of centre and the up
     * marker 10 pixels right, each shown only while textBox can scroll that way.
     */
    private void drawScrollIcons(Graphics g) {
        if (textBox.canScrollDown()) {
            GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/xx.png"), (gameWidth >> 1) - 10, gameHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (textBox.canScrollUp()) {
            GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/ss.png"), (gameWidth >> 1) + 10, gameHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Shared by play (state 14) and the end-result overlay (state 21). Paused, it draws either the
     * pause menu or the back prompt. Not paused, it draws world, player and HUD, adding soft keys
     * only in play.
     */
    private void drawPause(Graphics g) {
        if (paused) {
            if (!showBackConfirm) {
                GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/pause.png"), 0, 0, 0);
                int centerX = gameWidth >> 1;
                int y = 60;
                for (int i = 0; i < pauseItems.length; i++) {
                    boolean selected = i == pauseIndex;
                    Image labels = GameUtils.loadImage("/pausew.png");
                    int labelWidth = labels.getWidth();
                    // pausew.png is split into four equal rows, one per pause item, and row i
                    // labels position i.
                    int rowHeight = labels.getHeight() / 4;
                    if (selected) {
                        GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/itembg.png"), centerX, y - 5, Graphics.HCENTER | Graphics.TOP);
                        GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/j1.png"), centerX - 70, y, Graphics.HCENTER | Graphics.TOP);
                    }
                    GameUtils.drawRegionAnchored(g, labels, 0, i * rowHeight, labelWidth, rowHeight, 0, centerX, y, Graphics.HCENTER | Graphics.TOP);
                    y += 30;
                }
            } else {
                drawBackConfirm(g);
            }
        } else {
            controller.world.render(g, 0, 0);
            controller.player.render(g);
            controller.player.renderHud(g);
            if (state == 14) {
                drawSoftKeys(g, (byte) 2, (byte) -1);
            }
        }
    }

    private static void drawMenuButton(Graphics g, int index, int x, int y) {
        Image buttonImg = GameUtils.loadImage("/menuw.png");
        // menuw.png is split into six equal rows. For an image 180 high, rows are 30 high and
        // index 3 is cut from y 90.
        GameUtils.drawRegionAnchored(g, buttonImg, 0, (buttonImg.getHeight() / 6) * index, buttonImg.getWidth(), buttonImg.getHeight() / 6, 0, x, y + 5, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws the common background and each state's soft keys, and for states 4, 5 and 40 also a
     * header from menuw.png (rows 3, 4 and 2) at the top.
     */
    private void drawMenuBackground(Graphics g) {
        GameUtils.drawImageOrRegion(g, GameUtils.loadImage("/commbg.png"), 0, 0, 0);
        int highlightIdx = -1;
        switch (state) {
            case 4:
                highlightIdx = 3;
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case 5:
                highlightIdx = 4;
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case 7:
                drawSoftKeys(g, (byte) 4, (byte) 5);
                break;
            case 16:
                drawSoftKeys(g, (byte) 0, (byte) 1);
                break;
            case 40:
                highlightIdx = 2;
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
        }
        if (highlightIdx != -1) {
            drawMenuButton(g, highlightIdx, gameWidth >> 1, 10);
        }
    }

    /**
     * Only stores the value. setState(21) reads it to choose the music, so it must be set before
     * that call.
     */
    public final void setEndResult(byte result) {
        endResult = result;
    }

    /**
     * Advances the timed states. In state 13 each tick runs at most one loading step and adds 10,
     * so loading takes 11 ticks from 0 until state 14 begins at 100.
     */
    public final void update() {
        if (state == 0) {
            logoFrame++;
            if (logoFrame >= 40) {
                logoFrame = 0;
                setState((byte) 7);
            }
        } else if (state == 13) {
            // loading is spread over several ticks, one step per progress value
            switch (loadProgress) {
                case 10:
                    // Order matters: the record is loaded first because the world and player steps
                    // read its stage, energy, lives and score, and the world must exist before the
                    // player is built on it.
                    controller.record.load();
                    break;
                case 30:
                    // The world and player are kept if they already exist; init and start then
                    // reapply the stored values.
                    if (controller.world == null) {
                        controller.world = new GameWorld(controller.listener);
                    }
                    controller.world.init(controller.record.getStage());
                    break;
                case 40:
                    if (controller.player == null) {
                        controller.player = new Player2(controller.world);
                    }
                    controller.player.start();
                    controller.player.setHealth(controller.record.getEnergy());
                    controller.player.setLives(controller.record.getLives());
                    controller.player.setScore(controller.record.getScore());
                    break;
                case 50:
                    // Preloads these images into the cache. Entering state 14 does not clear the
                    // cache, so they stay loaded for play.
                    for (int i = 1; i < 7; i++) {
                        GameUtils.loadImage("/enemy" + i + ".png");
                    }
                    GameUtils.loadImage("/wodden2.png");
                    GameUtils.loadImage("/jiuzi.png");
                    GameUtils.loadImage("/gamesave.png");
                    GameUtils.loadImage("/pingguo.png");
                    GameUtils.loadImage("/box.png");
                    break;
                case 60:
                    controller.world.setPlayer(controller.player);
                    break;
            }
            if (loadProgress >= 100) {
                loadProgress = 100;
                setState((byte) 14);
            } else {
                loadProgress += 10;
            }
        } else if (state == 14 && !paused) {
            controller.player.update();
        }
        if (System.currentTimeMillis() - lastTickTime >= 1500) {
            lastTickTime = System.currentTimeMillis();
        }
    }

    /**
     * state is assigned before the setup switch, so drawing and nested calls already see the new
     * state. The image cache is cleared for every state except 14.
     */
    public final void setState(byte newState) {
        state = newState;
        switch (state) {
            case 3:
                setPaused(false);
                break;
            case 4:
                if (textBox == null) {
                    textBox = new WrappedText();
                }
                // Text area is inset 20 pixels on each side, starts 40 from the top and leaves 20
                // at the bottom.
                textBox.layout(config.getHelpText(), GameUtils.smallFont, 20, 40, gameWidth - 40, gameHeight - 60, 0);
                textBox.setColor(0xffffff);
                textBox.setAlign(0);
                break;
            case 5:
                if (textBox == null) {
                    textBox = new WrappedText();
                }
                textBox.layout(config.getAboutText(), GameUtils.smallFont, 20, 40, gameWidth - 40, gameHeight - 60, 0);
                textBox.setAlign(0);
                textBox.setColor(0xffffff);
                break;
            case 13:
                loadProgress = 0;
                break;
            case 14:
                endResult = -1;
                setPaused(false);
                break;
            case 16:
                // variant follows whether the record has progress, which decides between two menu
                // rows and one.
                if (RecordData.getInstance().hasProgress()) {
                    variant = 0;
                } else {
                    variant = 1;
                }
                textBox.layout(RecordData.getInstance().describe(), GameUtils.smallFont, 20, 130, gameWidth - 40, gameHeight - 150, 0);
                textBox.setColor(0);
                textBox.setAlign(Graphics.VCENTER);
                break;
            case 21:
                // End music is started once with count 1; any other endResult plays nothing.
                switch (endResult) {
                    case 0:
                        Screen.getAudio().play("/win.mid", 1);
                        break;
                    case 1:
                        Screen.getAudio().play("/fail.mid", 1);
                        break;
                }
                break;
            case 40:
                textBox.layout(RecordData.getInstance().describe(), GameUtils.smallFont, 35, 50, 175, 195, 0);
                textBox.setColor(0);
                textBox.setAlign(0);
                break;
            case 101:
                skipCount = 0;
                if (skipCount > 3) {
                    setState((byte) 3);
                    break;
                } else {
                    skipCount = 0;
                    // Shows the first tip near the bottom of the intro with a typing effect.
                    textBox.layout(NumberRenderer.tips[0], GameUtils.smallFont, 20, 175, gameWidth - 40, 100, 0);
                    textBox.setColor(0xffffff);
                    textBox.startTyping((byte) 1);
                    textBox.setAlign(Graphics.VCENTER);
                    break;
                }
            case 109:
                showPromo();
                break;
        }
        if (state != 14) {
            GameUtils.clearImageCache();
        }
        System.gc();
    }

    /**
     * Also puts the pause selection back on the first item and hides the exit prompt, so every
     * pause or resume starts from a clean menu.
     */
    private void setPaused(boolean value) {
        paused = value;
        pauseIndex = 0;
        showExitConfirm = false;
    }

    /**
     * Sets the first stored value to 1 and writes all three ints (12 bytes) with DataOutputStream.
     * Record 1 is overwritten when the store already holds a record; otherwise the data is added
     * as a new record. Failures are printed and leave the store as it was.
     */
    public static void saveData(int seed, int ss) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            savedData[0] = 1;
            for (int i = 0; i < savedData.length; i++) {
                dos.writeInt(savedData[i]);
            }
            dos.flush();
            byte[] data = bos.toByteArray();
            RecordStore record = RecordStore.openRecordStore("SlmSky_N73Paydssa", true);
            if (record.getNumRecords() > 0) {
                record.setRecord(1, data, 0, data.length);
            } else {
                record.addRecord(data, 0, data.length);
            }
            bos.close();
            dos.close();
            record.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            ((Throwable) e).printStackTrace();
        } catch (InvalidRecordIDException e) {
            ((Throwable) e).printStackTrace();
        } catch (RecordStoreException e) {
            ((Throwable) e).printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens, or creates, the store and reads three ints from record 1 into savedData. With an
     * empty store, or after a failure that is printed, the array keeps its previous contents. The
     * shared array itself is returned.
     */
    private static int[] loadData() {
        ByteArrayInputStream bis;
        try {
            RecordStore record = RecordStore.openRecordStore("SlmSky_N73Paydssa", true);
            if (record.getNumRecords() > 0) {
                byte[] data = record.getRecord(1);
                DataInputStream dis = new DataInputStream(bis = new ByteArrayInputStream(data));
                for (int i = 0; i < savedData.length; i++) {
                    savedData[i] = dis.readInt();
                }
                dis.close();
                bis.close();
            }
            if (record != null) {
                record.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            ((Throwable) e).printStackTrace();
        } catch (RecordStoreException e) {
            ((Throwable) e).printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return savedData;
    }
}
