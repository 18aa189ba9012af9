/*
 * Shows the about screen. onCreate fills the layout, wires the rate and credits buttons, writes
 * the installed version name into a text view and sets fonts on the header, the texts and the
 * buttons. The rate button passes this activity and tracker to utilities.showRatePage. The credits
 * button records a tracker event and shows a CreditsDialog. Options-menu items for the other
 * screens start those activities, and unrecognised items go to the superclass.
 */
package se.brirevan.multimazelive.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import se.brirevan.multimazelive.R;

public class AboutMultiMazeActivity
extends MultiMazeLiveActivity {
    
    /**
     * Prefix added to this class's log messages.
     */
    private String CLASSNAME = "AboutMultiMazeActivity::";
    /**
     * Holds this activity for the anonymous click listeners, where this would mean the listener
     * instead. It is set after the listeners are attached, which works because it is read only
     * when a button is clicked.
     */
    private Activity thisActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        setupButtonListeners();
        setupVersionTextview();
        thisActivity = this;
        
        utilities.setTextviewFont((TextView)findViewById(R.id.about_textview_header));
        utilities.setTextviewFont((TextView)findViewById(R.id.about_textview_one));
        utilities.setTextviewFont((TextView)findViewById(R.id.about_textview_two));
        utilities.setButtonFont((Button)findViewById(R.id.about_rate_button));
        utilities.setButtonFont((Button)findViewById(R.id.about_credits_button));
        utilities.setTextviewFont((TextView)findViewById(R.id.about_version_textview));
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
        // Starts true so that every matched id reports the item as consumed; only the default
        // branch takes its answer from the superclass.
        boolean handled = true;
        
        Log.d("MazeDebug","onOptionsItemSelected called");
        
        switch (item.getItemId()) {
            case R.id.howtoplay:
                Log.d("MazeDebug","onOptionsItemSelected HOW TO PLAY");
                startActivity(new Intent(this, HowtoplayActivity.class));
                break;
            case R.id.unlocks:
                Log.d("MazeDebug","onOptionsItemSelected UNLOCKS");
                startActivity(new Intent(this, UnlocksActivity.class));
                break;
            case R.id.settings:
                Log.d("MazeDebug","onOptionsItemSelected SETTINGS");
                startActivity(new Intent(this, MultiMazeLivePreferenceActivity.class));
                break;
            // Selecting about only logs and still returns true, and it starts no activity.
            case R.id.about:
                Log.d("MazeDebug","onOptionsItemSelected ABOUT");
                break;
      
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    
    private void setupButtonListeners() {
        Button rateButton = (Button) findViewById(R.id.about_rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                utilities.showRatePage(thisActivity, tracker);
            }
        });
        
        Button creditsButton = (Button) findViewById(R.id.about_credits_button);
        creditsButton.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                showCreditsDialog();
            }
        });
    }
    
    /**
     * Reads versionName for this app's own package, so a versionName of 1.2 shows as Version: 1.2.
     * If the package lookup throws NameNotFoundException, the text view is set to empty instead.
     */
    private void setupVersionTextview() {
        TextView versionTextview = (TextView)findViewById(R.id.about_version_textview);
        try {
            versionTextview.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionTextview.setText("");
        }
    }
    
    private void showCreditsDialog() {
        
        Log.d("MazeDebug",CLASSNAME + "showCreditsDialog called");
        tracker.trackEvent("ui_action", "button_press", "about_credits_button", 1);
        
        CreditsDialog creditsDialog = new CreditsDialog();
        // The dialog is shown through the support fragment manager under the tag dialog.
        creditsDialog.show(getSupportFragmentManager(), "dialog");
    }
}
