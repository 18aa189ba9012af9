/*
 * Shows the how-to-play screen from its layout, with the header set in the shared font. It handles
 * the action bar menu items it lists itself and passes every other item, including the home
 * button, to the parent class.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import se.brirevan.multimazelive.R;

public class HowtoplayActivity extends MultiMazeLiveActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_howtoplay);
		
		TextView manualHeaderTextview = (TextView) this.findViewById(R.id.manual_header);
		utilities.setTextviewFont(manualHeaderTextview);
		

	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		Log.d(TAG, "onOptionsItemSelected called");

		// Handle item selection
		switch (item.getItemId()) {
		// Choosing how-to-play here starts nothing, because the parent's handling would open a
		// second copy of this same screen.
		case R.id.howtoplay:
			Log.d(TAG, "onOptionsItemSelected HOW TO PLAY");
			// Do nothing since we're already here
			break;
		case R.id.unlocks:
			Log.d(TAG, "onOptionsItemSelected UNLOCKS");	
			Intent intentUnlocks = new Intent(this, UnlocksActivity.class);
			startActivity(intentUnlocks);
			break;
		case R.id.settings:
			Log.d(TAG, "onOptionsItemSelected SETTINGS");
			Intent intentPreferences = new Intent(this, MultiMazeLivePreferenceActivity.class);
			startActivity(intentPreferences);
			break;
		case R.id.about:
			Log.d(TAG, "onOptionsItemSelected ABOUT");
			Intent intentAbout = new Intent(this, AboutMultiMazeActivity.class);
			startActivity(intentAbout);
			break;

		// Unlisted items, such as the home button, go to the parent, which opens the main menu for
		// home.
		default:
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}

}
