/*
 * Goes to the menu, opens the exit prompt with UP and SELECT, and checks that holding the left
 * soft key destroys the MIDlet.
 */
package com.valroto.slm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitItemAsksThenTheLeftSoftKeyEndsTheMidlet() throws Exception {
        Game.startToMenu();
        Game.press(Game.UP);
        Game.press(Game.SELECT);
        assertNotNull(MIDletBridge.getMIDletContext(GameMidlet.getInstance()));
        Game.hold(Game.SOFT_LEFT);
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(GameMidlet.getInstance()));
    }
}
