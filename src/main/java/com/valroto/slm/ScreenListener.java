package com.valroto.slm;

import unnamed.Callback;

/**
 * Callback that saves data through GameScreen when it receives a true result.
 */
final class ScreenListener implements Callback {

    private GameScreen screen;

    ScreenListener(GameScreen screen) {
        this.screen = screen;
    }
    public final void onResult(boolean result) {
        try {
        	if (result) {
        		
        		// Exceptions from the save are printed and swallowed, so a false result or a
        		// failed save leaves the caller unaffected.
        		GameScreen.saveData(0,1);
        	}
            } catch (Exception ex) {
                   ex.printStackTrace();
            }

    }
}
