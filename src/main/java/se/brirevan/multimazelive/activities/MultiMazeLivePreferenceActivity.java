/*
 * Shows the settings screen, built entirely from the preferences XML resource using the older
 * PreferenceActivity API.
 */
package se.brirevan.multimazelive.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import se.brirevan.multimazelive.R;

@SuppressWarnings("deprecation")
public class MultiMazeLivePreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.multi_maze_preferences);
	}

}
