/*
 * Drives the purchase flow through key presses, starting from the state 16 screen that startGame
 * reaches from the menu. The tests must run in name order because test1 leaves the game unpaid and
 * back at state 16, and test2 starts from there. Test1 answers without paying and checks that the
 * record store stays empty and that the purchase screen comes back. Test2 pays, checks byte 3 of
 * record 1, and then loads through state 13 into state 14.
 */
package com.valroto.slm;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.PurchaseScreen;

/**
 * NAME_ASCENDING makes test1 run before test2, which relies on the state test1 leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu();
        Game.press(Game.SELECT);
        Game.waitState(16);
    }

    @Test
    public void test1UnpaidAnswerReturnsToTheNewGameScreenLocked() throws Exception {
        Game.press(Game.SELECT);
        Game.until("the purchase screen shows", () -> Game.current() instanceof PurchaseScreen);
        Game.answer();
        // Gives the game time to handle the answer before the state is read.
        Thread.sleep(100);
        assertEquals(16, Game.state());
        // The true flag creates the store if it is absent, so the count check also works on a
        // first run, where the store has zero records.
        RecordStore unlock = RecordStore.openRecordStore("SlmSky_N73Paydssa", true);
        assertEquals("nothing stored as unlocked", 0, unlock.getNumRecords());
        unlock.closeRecordStore();
        Game.press(Game.SELECT);
        Game.until("still locked", () -> Game.current() instanceof PurchaseScreen);
        // Dismisses the purchase screen again so the game is back at state 16 for test2.
        Game.answer();
    }

    @Test
    public void test2PaidAnswerUnlocksAndTheNextSelectLoads() throws Exception {
        Game.press(Game.SELECT);
        Game.pay();
        assertEquals(16, Game.state());
        RecordStore unlock = RecordStore.openRecordStore("SlmSky_N73Paydssa", true);
        assertEquals(1, unlock.getRecord(1)[3]);
        unlock.closeRecordStore();
        Game.press(Game.SELECT);
        // Either state is accepted because loading may already be over when the condition is first
        // polled.
        Game.until("loading", () -> Game.state() == 13 || Game.state() == 14);
        Game.waitState(14);
    }
}
