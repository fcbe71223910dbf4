/*
 * Plays stage 0 with real key input and checks the game rules by watching the hero's position,
 * state and counters, together with the world's item and enemy lists. One new game is started for
 * the whole class. Before each test, standAt rebuilds stage 0 on the same world and player
 * objects, resets lives, health and score, waits for the hero to land, and then places him at a
 * chosen x. Setters run inside Game.between, and the tests then poll with Game.until. The pixel
 * helper reads the canvas back buffer to check the HUD.
 */
package com.valroto.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameWorld;
import unnamed.Player2;

public class WorldTest {
    private static GameScreen screen;
    /**
     * player and world are fetched once; standAt reinitialises the same objects, so these
     * references stay valid across tests.
     */
    private static Player2 player;
    private static GameWorld world;

    @BeforeClass
    public static void startNewGame() throws Exception {
        screen = Game.startUnlocked();
        Game.press(Game.SELECT);
        Game.waitState(14);
        player = Game.engine().player;
        world = Game.engine().world;
    }

    /** Stage 0 afresh, the hero standing at x. */
    private static void standAt(int x) {
        Game.between(() -> {
            // Forces state 14 because an earlier test may leave the game at state 21 or 3.
            screen.setState((byte) 14);
            world.init(0);
            player.start();
            player.setLives(3);
            player.setHealth(100);
            player.setScore(0);
        });
        // Waiting until the hero reaches state 1 makes the x set below apply to a hero who has
        // already landed.
        Game.until("the hero lands", () -> heroState() == 1);
        Game.between(() -> player.setX(x));
    }

    private static int heroState() {
        // The field is a byte, so it comes back boxed as a Byte.
        return ((Byte) Game.field(Player2.class, player, "state")).intValue();
    }

    @Before
    public void stage0() {
        standAt(100);
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        Game.between(() -> ((Image) Game.field(GameCanvas.class, GameMidlet.getCanvas(), "buffer"))
                .getRGB(rgb, 0, 1, x, y, 1, 1));
        // The mask drops the alpha byte so the value compares with plain RGB constants such as
        // 0xdc143c.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void loadingFillsTheBarAndPlayShowsTheHud() throws Exception {
        assertEquals(100, ((Integer) Game.field(GameScreen.class, screen, "loadProgress")).intValue());
        assertEquals(3, player.getLives());
        assertEquals(GameWorld.groundY, player.getY());
        Thread.sleep(50);
        // Drops are 14 pixels apart from x 95 at y 20: the third is at 90 + 2*14 + 5 = 123 and the
        // second at 109. Each sleep lets a repaint reach the buffer, and at health 40 only two
        // drops are drawn.
        assertEquals("third drop", 0xdc143c, pixel(90 + 2 * 14 + 5, 20));
        Game.between(() -> player.setHealth(40));
        Thread.sleep(50);
        assertEquals("second drop", 0xdc143c, pixel(90 + 14 + 5, 20));
        assertFalse("no third drop", pixel(90 + 2 * 14 + 5, 20) == 0xdc143c);
    }

    @Test
    public void heroWalksJumpsLandsOnPlatformsAndIsStoppedByThem() {
        Game.hold(Game.RIGHT);
        Game.until("walking on", () -> player.getX() >= 150);
        Game.release(Game.RIGHT);
        Game.press(Game.SELECT);
        // A SELECT right after walking puts the hero in state 3.
        assertEquals("attack", 3, heroState());

        Game.between(() -> player.setX(240));
        Game.until("standing", () -> heroState() == 1);
        // A jump at x 240 lands on a platform at y 199, and holding LEFT walks him off until he is
        // back at groundY.
        Game.press(Game.UP);
        Game.until("on the platform", () -> heroState() == 1 && player.getY() == 199);
        Game.hold(Game.LEFT);
        Game.until("fallen off", () -> player.getY() == GameWorld.groundY);
        Game.release(Game.LEFT);

        Game.between(() -> player.setX(370));
        // The '6' key code moves the hero right like RIGHT; he reaches 385 but stands in state 1
        // short of 390.
        Game.hold('6');
        Game.until("at the crate", () -> player.getX() >= 385);
        Game.until("stopped", () -> heroState() == 1 && player.getX() < 390);
        Game.release('6');
    }

    @Test
    public void touchedItemAddsItsScoreAndIsGone() {
        // The item count is taken first, and placing the hero on the platform at x 240 touches an
        // item, which leaves the list and adds 100 to the score.
        int items = world.getItems().size();
        Game.between(() -> {
            player.setX(240);
            player.setY(199);
        });
        Game.until("item taken", () -> world.getItems().size() == items - 1);
        assertEquals(100, player.getScore());
    }

    @Test
    public void enemyHurtsOnContactAndIsBeatenByAttacks() {
        standAt(290);
        // At x 290 contact costs at least 10 health; with only 5 left, the next hit costs a life,
        // refills health to 100 and respawns the hero above ground in state 5 or 4.
        Game.until("hurt", () -> player.getHealth() <= 90);
        Game.between(() -> player.setHealth(5));
        Game.until("life lost", () -> player.getLives() == 2);
        assertEquals(100, player.getHealth());
        assertTrue("respawned above, blinking then falling", player.getY() < GameWorld.groundY
                && (heroState() == 5 || heroState() == 4));

        standAt(285);
        Game.between(() -> player.setDirection((byte) 2));
        // Attacks up to 40 times, each time waiting for state 3 to end, until one of the two
        // enemies is gone; the score then reads 50.
        for (int i = 0; i < 40 && world.getEnemies().size() == 2; i++) {
            Game.press(Game.SELECT);
            Game.until("attack over", () -> heroState() != 3);
        }
        assertEquals(1, world.getEnemies().size());
        assertEquals(50, player.getScore());
    }

    @Test
    public void waterSinksTheHeroWhoLosesALifeAndRespawns() {
        standAt(505);
        Game.hold(Game.RIGHT);
        // Walking right from x 505 leads into state 6, which ends in a lost life and a respawn
        // above ground.
        Game.until("sinking", () -> heroState() == 6);
        Game.release(Game.RIGHT);
        Game.until("life lost", () -> player.getLives() == 2);
        assertTrue("respawned above", player.getY() < GameWorld.groundY);
    }

    @Test
    public void exitSavesTheNextStageAndLeadsOnOrToTheMenu() {
        // Reaching x 655 ends the stage with state 21 and endResult 0 and saves stage 1. SOFT_LEFT
        // goes on to stage 1, and an exit from stage 2 keeps 2 saved before SOFT_RIGHT goes to
        // state 3.
        Game.between(() -> player.setX(655));
        Game.waitState(21);
        assertEquals(0, ((Byte) Game.field(GameScreen.class, screen, "endResult")).intValue());
        assertEquals(1, RecordData.getInstance().getStage());
        Game.press(Game.SOFT_LEFT);
        Game.waitState(14);
        assertEquals(1, GameWorld.getStage());
        Game.between(() -> {
            world.init(2);
            player.setX(665);
        });
        Game.waitState(21);
        assertEquals("the last stage stays saved", 2, RecordData.getInstance().getStage());
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
    }

    @Test
    public void losingTheLastLifeEndsTheGameAndClearsProgress() {
        standAt(290);
        Game.between(() -> {
            // With one life and 5 health at the enemy, the next hit ends the game with endResult
            // 1, clears the progress and records 99999 as the high score.
            player.setLives(1);
            player.setHealth(5);
            player.setScore(99999);
        });
        Game.waitState(21);
        assertEquals(1, ((Byte) Game.field(GameScreen.class, screen, "endResult")).intValue());
        assertFalse(RecordData.getInstance().hasProgress());
        assertTrue(RecordData.getInstance().describe().endsWith("最高记录：99999"));
        Game.press(Game.SOFT_RIGHT);
        assertEquals(3, Game.state());
    }

    @Test
    public void pauseMenuResumesOpensSoundAndHelpAndGoesToTheMenu() {
        Game.between(() -> player.setScore(123));
        Game.press(Game.SOFT_LEFT);
        assertTrue((Boolean) Game.field(GameScreen.class, screen, "paused"));
        // Pausing saved the score set just before.
        assertEquals(123, RecordData.getInstance().getScore());
        // The array holds key and expected-state pairs, so DOWN then SELECT opens state 7, and
        // another DOWN opens state 4; each SOFT_RIGHT returns to state 14 still paused.
        int[] items = {Game.DOWN, 7, Game.DOWN, 4};
        for (int i = 0; i < items.length; i += 2) {
            Game.press(items[i]);
            Game.press(Game.SELECT);
            assertEquals(items[i + 1], Game.state());
            Game.press(Game.SOFT_RIGHT);
            assertEquals(14, Game.state());
            assertTrue((Boolean) Game.field(GameScreen.class, screen, "paused"));
        }
        // Resuming after two more DOWN presses relies on the pause cursor keeping its row when
        // each sub-screen returns.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.SELECT);
        assertFalse("resumed", (Boolean) Game.field(GameScreen.class, screen, "paused"));
        Game.press(Game.SOFT_LEFT);
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        // UP from the reopened pause menu selects the entry that asks for confirmation, and
        // SOFT_LEFT confirms it, which leads to state 3.
        assertTrue(screen.showBackConfirm);
        Game.press(Game.SOFT_LEFT);
        assertEquals(3, Game.state());
    }
}
