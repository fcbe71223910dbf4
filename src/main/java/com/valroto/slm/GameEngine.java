package com.valroto.slm;

import unnamed.GameWorld;
import unnamed.Player2;

public final class GameEngine {
	GameWorld sound = null;

	Player2 player = null;
	RecordData record = RecordData.getInstance();
	GameScreen listener;



	public GameEngine(GameScreen callback) {
		listener = callback;
	}

	/**
	 * Forwards the sound id to the player, so player must be assigned first.
	 */
	public final void playSound(int i) {
		player.handleInput(i);

	}

}
