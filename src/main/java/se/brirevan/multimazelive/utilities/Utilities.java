/*
 * Holds shared UI helpers: one custom font, two reusable toasts, a name filter for text fields,
 * navigation to the rating and unlocks screens, and a play-time formatter for the level-complete
 * text. All of it lives in one object built from the Context passed to the first getInstance call,
 * and contexts passed to later calls are ignored. The constructor sets up the font, the toasts and
 * the Configuration once, and every helper reuses them.
 */
package se.brirevan.multimazelive.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.Tracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.activities.UnlocksActivity;

public class Utilities {
	private static final String TAG = "MultiMaze";
	private static final String CLASSNAME = "Utilities::";
	private static Utilities instance = null;
	private AssetManager assetManager;
	private Typeface font;
	private Toast shortToast;
	private Toast longToast;
	private Configuration configuration;
	/**
	 * Used for resource lookups in getTimePlayedInText; it is the context from the first
	 * getInstance call.
	 */
	private Context context;
	
	@SuppressLint("ShowToast")
	private Utilities(Context context) {
		assetManager = context.getAssets();
		font = Typeface.createFromAsset(assetManager, "fonts/roman.ttf");
		shortToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		longToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		configuration = Configuration.getInstance(context);
		this.context = context;
	}
	
	public static Utilities getInstance(Context context) {
		if(instance == null) {
			instance = new Utilities(context);
		}
		return instance;
	}
	
	/**
	 * Each call reuses the same Toast object and only changes its text before showing it.
	 */
	public void showToastShort(String text) {
		shortToast.setText(text);
		shortToast.show();
	}
	
	public void showToastLong(String text) {
		Log.d(TAG, CLASSNAME + "showToastLong, text: " + text);
		longToast.setText(text);
		longToast.show();
	}
	
	public void setTextviewFont(TextView textview) {
		textview.setTypeface(font);
	}
	
	public void setButtonFont(Button button) {
		button.setTypeface(font);
	}
	
	public MyTextWatcher getTextWatcher(EditText editText) {
		return new MyTextWatcher(editText);
	}
	
	/**
	 * Opens the store page, then at once marks the user as having rated and records a game_rated
	 * event with value 1. Neither step waits to see whether the user actually rates.
	 */
	public void showRatePage(Activity activity, Tracker tracker) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=se.mazemaker.multimazelive"));
		activity.startActivity(i);
		configuration.setUserHasRated();
		tracker.trackEvent("game_event", "game_rated", "", 1L);
	}
	
	public void showUnlocksPage(Activity activity) {
		Intent unlocksIntent = new Intent(activity, UnlocksActivity.class);
		activity.startActivity(unlocksIntent);
	}
	
	/**
	 * Splits the milliseconds into minutes, seconds and hundredths and joins them with localized
	 * words. Example: 61234 ms gives sec 61, min 1 and ms 234, then ms 23 and sec 1, so the text
	 * is the start word, " 1", the singular minute word, " ", then "1,23" and the seconds word.
	 */
	public String getTimePlayedInText(long milliSeconds) {
        Resources res = context.getResources();
    	String timePlayedInText = "";
		String timePlayedStartText = res.getString(R.string.level_complete_time_start);
		String timePlayedMinuteText = res.getString(R.string.level_complete_time_minute);
		String timePlayedMinutesText = res.getString(R.string.level_complete_time_minutes);
		String timePlayedSecondsText = res.getString(R.string.level_complete_time_seconds);
		int sec = (int) (milliSeconds / 1000);
        int min = sec / 60;
        int ms = (int) (milliSeconds - (sec * 1000));
        // Drops the last digit, turning thousandths into hundredths: 7 ms becomes 0 and shows as
        // "00".
        ms = ms / 10;
        // Keeps only the seconds past whole minutes, from 0 to 59.
        sec = sec - (min * 60);
    	String timePlayedSecondsAndMsText = String.valueOf(sec);
    	timePlayedSecondsAndMsText += ",";
    	// Hundredths always take two digits
    	if (ms >= 0 && ms < 10) {
    		timePlayedSecondsAndMsText += "0";
    	}
    	timePlayedSecondsAndMsText += ms;
    	timePlayedSecondsAndMsText += timePlayedSecondsText;
    	if (min == 0) {
    		timePlayedInText += timePlayedStartText;
    		timePlayedInText += " ";
    		timePlayedInText += timePlayedSecondsAndMsText;
    	} else {
    		String timePlayedMinutesOrMinuteText = "";
    		// Only exactly one minute takes the singular word; 2 or more take the plural.
    		if(min == 1) {
    			timePlayedMinutesOrMinuteText = timePlayedMinuteText;
    		} else {
    			timePlayedMinutesOrMinuteText = timePlayedMinutesText;
    		}
    		timePlayedInText += timePlayedStartText;
    		timePlayedInText += " ";
    		timePlayedInText += min;
    		timePlayedInText += timePlayedMinutesOrMinuteText;
    		timePlayedInText += " ";
    		timePlayedInText += timePlayedSecondsAndMsText;
    	}
    	return timePlayedInText;

	}
	
	/**
	 * Limits an EditText to ASCII letters, digits and spaces. On rejected input it shows the
	 * shared long toast saying which characters a name may hold.
	 */
	private class MyTextWatcher implements TextWatcher {
		private EditText editText;
		
		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String s = editable.toString();
			Pattern pattern = Pattern.compile("[a-zA-Z0-9 ]*");
			Matcher matcher = pattern.matcher(s);
			// Drop every character but letters, digits and spaces, wherever it was typed or pasted
			if(!matcher.matches()) {
				showToastLong("A name may only hold the letters A-Z and a-z, digits and spaces.");
				// Setting the text fires this watcher again, which then finds nothing to drop
				editText.setTextKeepState(s.replaceAll("[^a-zA-Z0-9 ]", ""));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {}	
	}
}
