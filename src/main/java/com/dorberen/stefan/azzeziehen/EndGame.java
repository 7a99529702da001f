/*
 * Shows the fixed end-of-game layout and nothing else; it reads nothing from its intent and keeps
 * no state.
 */
package com.dorberen.stefan.azzeziehen;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Started by MainActivity once the pile is empty: all cards are drawn and the game is over.
 */
public class EndGame extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_end_game);
	}
}
