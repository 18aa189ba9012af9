/*
 * Shows a menu screen. onCreate sets the app font on the header and on four buttons through
 * utilities. Each of the four public click handlers records a ui_action/button_press event on
 * tracker, labelled with its button's name and a value of 1, and then starts one screen:
 * how-to-play, unlocks, preferences or about. No state is kept between calls, and onStart and
 * onStop only defer to the superclass.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.brirevan.multimazelive.R;

public class AboutMenuActivity
extends MultiMazeLiveActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_menu);
        
        // findViewById is called after setContentView because before that the views do not exist,
        // and each lookup would return null.
        utilities.setTextviewFont((TextView)findViewById(R.id.about_menu_header));
        
        utilities.setButtonFont((Button)findViewById(R.id.about_menu_how_to_play_button));
        utilities.setButtonFont((Button)findViewById(R.id.about_menu_unlocks_button));
        utilities.setButtonFont((Button)findViewById(R.id.about_menu_settings_button));
        utilities.setButtonFont((Button)findViewById(R.id.about_menu_about_button));
    }

    /**
     * Public with a single View parameter, the form android:onClick in a layout needs.
     */
    public void onHowToPlayButtonClicked(View v) {
        // The event is recorded before the next activity is started, so a press is counted even if
        // startActivity then throws.
        tracker.trackEvent("ui_action", "button_press", "about_menu_howtoplay_button", 1);
        startActivity(new Intent(this, HowtoplayActivity.class));

    }

    public void onUnlocksButtonClicked(View v) {
        tracker.trackEvent("ui_action", "button_press", "about_menu_unlocks_button", 1);
        startActivity(new Intent(this, UnlocksActivity.class));
    }

    public void onSettingsButtonClicked(View v) {
        tracker.trackEvent("ui_action", "button_press", "about_menu_settings_button", 1);
        startActivity(new Intent(this, MultiMazeLivePreferenceActivity.class));
    }

    public void onAboutButtonClicked(View v) {
        tracker.trackEvent("ui_action", "button_press", "about_menu_about_button", 1);
        startActivity(new Intent(this, AboutMultiMazeActivity.class));
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }    
}
