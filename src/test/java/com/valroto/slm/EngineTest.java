/*
 * Runs JUnit tests against the game running on the emulator: the tests press keys through Game and
 * read private fields by reflection to check the state and menu index. The MIDlet starts once for
 * the whole class. startGame records the state at start and after the logo, then answers the sound
 * prompt with the right soft key. Before each test the game returns to the menu (state 3) with
 * item 0 selected. The help screen is state 4, the about screen state 5 and the sound prompt state
 * 7. The last test checks WrappedText on its own, without the running game.
 */
package com.valroto.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameUtils;
import unnamed.Screen;
import unnamed.WrappedText;

public class EngineTest {
    private static GameScreen screen;
    private static int firstState;
    private static int afterLogo;

    /**
     * Static, so every test shares the single running game; the right soft key here answers the
     * sound prompt with sound off, as Game.startToMenu does.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        screen = Game.start();
        firstState = Game.state();
        Game.waitState(7);
        afterLogo = Game.state();
        Game.press(Game.SOFT_RIGHT);
    }

    /**
     * toMenu sets state 3 between two frames, then UP is pressed until item 0 is selected; UP
     * wraps around the five items, so the loop ends.
     */
    @Before
    public void toMenu() {
        Game.toMenu();
        while (menuIndex() != 0) {
            Game.press(Game.UP);
        }
    }

    private static int menuIndex() {
        return ((Integer) Game.field(GameScreen.class, screen, "menuIndex")).intValue();
    }

    @Test
    public void startShowsLogoThenSoundPromptThenMenu() {
        assertEquals(0, firstState);
        assertEquals(7, afterLogo);
        assertEquals(3, Game.state());
    }

    /**
     * Item 1 goes back to the sound prompt. The left soft key there turns music on and starts
     * bg.mid. Answering again with the right soft key turns it off and leaves the same player
     * stopped in PREFETCHED rather than closed.
     */
    @Test
    public void soundPromptTurnsMusicOnAndOff() {
        Game.press(Game.DOWN);
        assertEquals(1, menuIndex());
        Game.press(Game.SELECT);
        assertEquals(7, Game.state());
        Game.press(Game.SOFT_LEFT);
        assertEquals(3, Game.state());
        assertTrue(Screen.getAudio().isEnabled());
        Player music = (Player) Game.field(unnamed.Audio.class, Screen.getAudio(), "player");
        assertNotNull("bg.mid plays", music);
        assertEquals(Player.STARTED, music.getState());

        Game.press(Game.SELECT);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
        assertFalse(Screen.getAudio().isEnabled());
        assertEquals(Player.PREFETCHED, music.getState());
    }

    @Test
    public void menuCyclesItsFiveItems() {
        // Traced from item 0: UP gives 4 and then 3, DOWN gives 4, RIGHT wraps to 0, LEFT gives 4
        // and then 3. The key '6' then gives 4, '2' gives 3 and '8' gives 4. After that, '4' twice
        // gives 2 and '5' selects help.
        int[] keys = {Game.UP, Game.UP, Game.DOWN, Game.RIGHT, Game.LEFT, Game.LEFT, '6', '2', '8'};
        int[] expected = {4, 3, 4, 0, 4, 3, 4, 3, 4};
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
            assertEquals("after key " + i, expected[i], menuIndex());
        }
        Game.press('4');
        Game.press('4');
        Game.press('5');
        assertEquals("select opens help", 4, Game.state());
        Game.press(Game.SOFT_RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.SOFT_LEFT);
        assertEquals("the left soft key opens about", 5, Game.state());
    }

    @Test
    public void helpShowsWrappedTextAndGoesBack() {
        // Two DOWN presses from item 0 reach item 2, the help screen.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        assertEquals(4, Game.state());
        Vector lines = (Vector) Game.field(WrappedText.class, screen.textBox, "lines");
        assertEquals("游戏操作:", lines.elementAt(0));
        assertEquals("2键或向上键：上/跳跃", lines.elementAt(1));
        // The help text wraps into eight lines; DOWN and UP then scroll it by one line before the
        // right soft key goes back.
        assertEquals(8, lines.size());
        Game.press(Game.DOWN);
        Game.press(Game.UP);
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
    }

    @Test
    public void aboutShowsContactInfo() {
        // Two UP presses from item 0 wrap around to item 3, the about screen, whose second line
        // holds the version.
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        assertEquals(5, Game.state());
        Vector lines = (Vector) Game.field(WrappedText.class, screen.textBox, "lines");
        assertEquals("版本：V1.0", lines.elementAt(1));
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
    }

    @Test
    public void exitAsksAndTheRightSoftKeyStays() {
        // One UP press reaches item 4, exit, whose SELECT raises showExitConfirm; the right soft
        // key clears it and the menu stays.
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        assertTrue(screen.showExitConfirm);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(screen.showExitConfirm);
        assertEquals(3, Game.state());
    }

    @Test
    public void textWrapsToTheBoxAndScrollsByLines() {
        Font font = GameUtils.smallFont;
        WrappedText text = new WrappedText();
        StringBuffer many = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            many.append("行\n");
        }
        // The box is five '天' wide and three font lines tall with no gap, so three lines show. The
        // text gives 3 wrapped lines, 40 lines of '行' and an empty last line: 44 in all.
        text.layout("天堂国度天堂国度天堂国度\n" + many, font, 0, 0, font.charWidth('天') * 5, font.getHeight() * 3, 0);
        Vector lines = (Vector) Game.field(WrappedText.class, text, "lines");
        assertEquals("天堂国度天", lines.elementAt(0));
        assertEquals("堂国度天堂", lines.elementAt(1));
        assertEquals("国度", lines.elementAt(2));
        assertFalse(text.canScrollUp());
        text.scrollDown();
        assertTrue(text.canScrollUp());
        // Fifty scrolls are more than the 41 steps available, so scrolling stops with topLine at
        // 44 - 3.
        for (int i = 0; i < 50; i++) {
            text.scrollDown();
        }
        assertFalse(text.canScrollDown());
        assertEquals(lines.size() - 3, ((Integer) Game.field(WrappedText.class, text, "topLine")).intValue());
    }
}
