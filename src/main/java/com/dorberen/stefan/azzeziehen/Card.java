/*
 * Models one card as two indexes into the name tables, used to compare cards and to build both
 * their drawable names and their display text.
 */
package com.dorberen.stefan.azzeziehen;

/**
 * A playing card: suite 0 to 3 (Kreuz, Pik, Herz, Karo) and value 0 (ace) to 12 (king).
 * Extra aces may be given a higher suite; it wraps round to one of the four.
 */
public class Card {

	private static final String[] SUITES = {"Kreuz", "Pik", "Herz", "Karo"};
	private static final String[] VALUES = {"Ass", "2", "3", "4", "5", "6", "7", "8", "9", "10", "Bube", "Dame", "Koenig"};

	private int suite;
	private int value;

	public Card(int suite, int value) {
		// Only the suite wraps: suite 5 becomes 5 % 4 = 1 (Pik), so an extra ace names and
		// compares like a normal ace. The suite must not be negative and the value must lie in 0
		// to 12, since both index the tables.
		this.suite = suite % SUITES.length;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Card) {
			Card other = (Card) obj;
			// Compares the wrapped suites, so Card(5, 0) equals Card(1, 0).
			return suite == other.suite && value == other.value;
		}
		return false;
	}

	// The name of the card's drawable, e.g. Herz_Dame for res/drawable/herz_dame.png.
	public String getFilename() {
		return SUITES[suite] + "_" + VALUES[value];
	}

	@Override
	public String toString() {
		return SUITES[suite] + " " + VALUES[value];
	}
}
