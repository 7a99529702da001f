/*
 * Holds one game rule: a name, a description and the cards that trigger it, added one by one
 * through addCard. equals is how MainActivity.checkCard tests a drawn card against the rule, and
 * showCards and toString render the card list for logging.
 */
package com.dorberen.stefan.azzeziehen;

import android.util.Log;

import java.util.ArrayList;

public class Rules {

	private String name = "";
	private String description = "";

	private ArrayList<Card> list = new ArrayList<Card>();

	public Rules(String name, String description) {
		this.name = name;
		this.description = description;

	}

	public void addCard(Card c) {
		list.add(c);
	}

	/**
	 * Compares against a Card, not another Rules: true as soon as any stored card equals it by
	 * Card.equals, false for any other type or an empty list.
	 */
	@Override
	public boolean equals(Object obj) {

		boolean result = false;

		if (obj instanceof Card) {

			Card search = (Card) obj;

			for (Card item : list) {

				// a matching card makes the result true
				if (search.equals(item)) {
					result = true;
					break;
				}

				Log.v("::>", "" + item);
			}
		}
		return result;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String showCards() {
		String result = "";
		for (Card c : list) {
			result += c;
		}
		return result;
	}

	@Override
	public String toString() {
		return name + ": " + description + "\n" + list;
	}
}
