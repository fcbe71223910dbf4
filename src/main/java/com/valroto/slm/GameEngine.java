package com.valroto.slm;

import unnamed.GameWorld;
import unnamed.Player2;

public final class GameEngine {
	GameWorld world = null;

	Player2 player = null;
	RecordData record = RecordData.getInstance();
	GameScreen listener;



	public GameEngine(GameScreen callback) {
		listener = callback;
	}

	/**
	 * Forwards the keys to the player, so player must be assigned first.
	 */
	public final void handleInput(int keys) {
		player.handleInput(keys);

	}

}
