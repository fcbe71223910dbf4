/*
 * Checks how RecordData keeps progress and the high score, both through the game's screens and by
 * reading storage back. The game starts unlocked once, and each test first returns to the menu.
 * Tests then seed records with recordResult inside Game.between and either walk the state 16
 * screen or play a row with play. Private fields of GameScreen and WrappedText are read by name
 * through Game.field. restart clears the RecordData singleton, so the next getInstance builds a
 * fresh object that must read what was stored.
 */
package com.valroto.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameWorld;
import unnamed.Player2;
import unnamed.WrappedText;

public class RecordsTest {
    /**
     * Shared by every test and set once by startUnlocked.
     */
    private static GameScreen screen;

    @BeforeClass
    public static void startUnlocked() throws Exception {
        screen = Game.startUnlocked();
    }

    @Before
    public void toMenu() {
        // Each test starts at the menu, so the first SELECT in play or in a test opens state 16.
        Game.toMenu();
    }

    private static RecordData records() {
        return RecordData.getInstance();
    }

    /** Picks a row of the new/continue screen, 0 continue or 1 new game, and plays it. */
    private static Player2 play(int row) {
        // DOWN is pressed until rowIndex matches the wanted row, then SELECT starts play, and the
        // method waits for state 14 so that the returned player holds the loaded values.
        Game.press(Game.SELECT);
        assertEquals(16, Game.state());
        while (((Integer) Game.field(GameScreen.class, screen, "rowIndex")).intValue() != row) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.SELECT);
        Game.waitState(14);
        return Game.engine().player;
    }

    private static int highScore() {
        String text = records().describe();
        // The label is five characters long, so adding 5 starts the parse just after the colon;
        // with "最高记录：300" at the end, the result is 300, and any text after the number would make
        // parseInt throw.
        return Integer.parseInt(text.substring(text.indexOf("最高记录：") + 5));
    }

    private static Vector lines() {
        return (Vector) Game.field(WrappedText.class, screen.textBox, "lines");
    }

    private static int variant() {
        return ((Integer) Game.field(GameScreen.class, screen, "variant")).intValue();
    }

    @Test
    public void newOrContinueScreenDescribesTheProgress() {
        // With no progress the screen shows a single line and variant 1; after a result is
        // recorded it shows variant 0.
        Game.between(() -> records().reset());
        Game.press(Game.SELECT);
        assertEquals(16, Game.state());
        assertEquals("当前没有进度存储记录", lines().elementAt(0));
        assertEquals(1, variant());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());

        // The arguments are stage, lives, energy and score, as continueLoadsTheSavedProgress
        // confirms by loading 1, 2, 60 and 300.
        Game.between(() -> records().recordResult(1, 2, 60, 300));
        Game.press(Game.SELECT);
        assertEquals(0, variant());
        assertTrue(lines().contains("剩余生命： 2"));
        assertTrue(lines().contains("得分： 300"));
        assertTrue(lines().contains("最高记录：" + highScore()));
        int row = ((Integer) Game.field(GameScreen.class, screen, "rowIndex")).intValue();
        // The net move is one UP over two rows, so the check holds only if the cursor wraps: from
        // row 0, DOWN gives 1, UP gives 0, and UP wraps to 1.
        Game.press(Game.DOWN);
        Game.press(Game.UP);
        Game.press(Game.UP);
        assertEquals(1 - row, ((Integer) Game.field(GameScreen.class, screen, "rowIndex")).intValue());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
    }

    @Test
    public void newGameClearsProgressButKeepsTheHighScore() {
        // Adding 5000 to the stored high score makes sure this result sets a new high score.
        int high = highScore() + 5000;
        Game.between(() -> records().recordResult(2, 1, 40, high));
        Player2 player = play(1);
        // A new game starts at stage 0 with 3 lives, 100 health and score 0, and clears the stored
        // progress, but the high score recorded just before survives.
        assertEquals(0, GameWorld.getStage());
        assertEquals(3, player.getLives());
        assertEquals(100, player.getHealth());
        assertEquals(0, player.getScore());
        assertFalse(records().hasProgress());
        assertEquals(high, highScore());
    }

    @Test
    public void continueLoadsTheSavedProgress() {
        Game.between(() -> records().recordResult(1, 2, 60, 300));
        Player2 player = play(0);
        assertEquals(1, GameWorld.getStage());
        assertEquals(2, player.getLives());
        assertEquals(60, player.getHealth());
        assertEquals(300, player.getScore());
    }

    @Test
    public void pauseSavesProgressThatLastsAcrossARestart() {
        Game.between(() -> records().recordResult(1, 2, 60, 300));
        Player2 player = play(0);
        // Changes the score in play so the test can tell a save on pause apart from the seeded
        // 300.
        Game.between(() -> player.setScore(777));
        Game.press(Game.SOFT_LEFT);
        assertTrue((Boolean) Game.field(GameScreen.class, screen, "paused"));
        // Reading back after restart shows that the 777 reached storage and was not only held in
        // memory.
        restart();
        assertTrue(records().hasProgress());
        assertEquals(1, records().getStage());
        assertEquals(2, records().getLives());
        assertEquals(777, records().getScore());
    }

    /** A new RecordData, as the game builds it at its next start, reads what was stored. */
    private static void restart() {
        Game.between(() -> {
            try {
                java.lang.reflect.Field instance = RecordData.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (Exception e) {
                // Turns a reflection failure into a test failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void recordResultCapsTheStageRaisesOnlyTheHighScoreAndClearsOnNoLives() {
        int high = highScore() + 9000;
        Game.between(() -> {
            // The first call lifts the high score; the second asks for stage 5 with a lower score,
            // and after restart the stage reads 2 and the high score is unchanged.
            records().recordResult(0, 3, 100, high);
            records().recordResult(5, 3, 80, 10);
        });
        restart();
        assertEquals(2, records().getStage());
        assertEquals(80, records().getEnergy());
        assertEquals(high, highScore());
        // A result with zero lives clears progress back to stage 0, 3 lives and 100 energy, and
        // the high score is still kept.
        Game.between(() -> records().recordResult(1, 0, 0, 20));
        restart();
        assertFalse(records().hasProgress());
        assertEquals(0, records().getStage());
        assertEquals(3, records().getLives());
        assertEquals(100, records().getEnergy());
        assertEquals(high, highScore());
    }
}
