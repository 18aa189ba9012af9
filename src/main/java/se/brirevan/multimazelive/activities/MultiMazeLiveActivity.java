/*
 * Base activity for the game's screens. onCreate enables the action bar home button and fetches
 * the shared utilities and configuration objects. onStart and onStop bracket analytics tracking,
 * and the options menu opens the shared screens. Subclasses reach these objects through the
 * protected fields, so they must call super.onCreate and super.onStart before they use them.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.Utilities;

public class MultiMazeLiveActivity extends SherlockFragmentActivity {

	protected static final String TAG = "Lundi";

	protected Utilities utilities;
	protected Configuration configuration;

	protected Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		
		this.utilities = Utilities.getInstance(getApplicationContext());
		this.configuration = Configuration.getInstance(getBaseContext());
		

	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
		// The tracker stays null until onStart runs, so a subclass cannot use it from its own
		// onCreate.
		this.tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.multi_maze_menu, menu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		Log.d(TAG, "onOptionsItemSelected called");

		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:
			Log.d(TAG, "onOptionsItemSelected HOME");
			Intent intent = new Intent(this, MainMenuActivity.class);
			// With CLEAR_TOP, a main menu that is already in the task is brought back and the
			// screens above it are closed, rather than another copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.howtoplay:
			Log.d(TAG, "onOptionsItemSelected HOW TO PLAY");
			Intent intentHowToPlay = new Intent(this, HowtoplayActivity.class);
			startActivity(intentHowToPlay);
			break;
		case R.id.unlocks:
			Log.d(TAG, "onOptionsItemSelected UNLOCKS");
			Intent intentUnlocks = new Intent(this, UnlocksActivity.class);
			startActivity(intentUnlocks);
			break;
		case R.id.settings:
			Log.d(TAG, "onOptionsItemSelected SETTINGS");
			Intent intentPreferences = new Intent(this,
					MultiMazeLivePreferenceActivity.class);
			startActivity(intentPreferences);
			break;
		case R.id.about:
			Log.d(TAG, "onOptionsItemSelected ABOUT");
			Intent intentAbout = new Intent(this, AboutMultiMazeActivity.class);
			startActivity(intentAbout);
			break;

		default:
			// Items not listed here go to the library's default handling, and its result is
			// returned.
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}

}
