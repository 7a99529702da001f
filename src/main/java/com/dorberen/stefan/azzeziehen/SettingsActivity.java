/*
 * Builds a preference screen from the XML resource; the framework stores each change, so nothing
 * here saves or reads a value.
 */
package com.dorberen.stefan.azzeziehen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the game's settings from res/xml/preferences.xml; they are stored in the default
 * shared preferences, where MainActivity reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
