/*
 * Shows the singleplayer menu with a header and three difficulty buttons, each of which opens
 * GameActivity with the chosen difficulty as the "difficulty" string extra.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.brirevan.multimazelive.R;

public class SingleplayerMenuActivity extends MultiMazeLiveActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singleplayer_menu);
		
		TextView headerTextview = (TextView) findViewById(R.id.singleplayer_menu_header);
		
		Button difficultyEasyButton = (Button) findViewById(R.id.difficulty_easy_button);
		Button difficultyMediumButton = (Button) findViewById(R.id.difficulty_medium_button);
		Button difficultyHardButton = (Button) findViewById(R.id.difficulty_hard_button);
		
		utilities.setTextviewFont(headerTextview);
		
		utilities.setButtonFont(difficultyEasyButton);
		utilities.setButtonFont(difficultyMediumButton);
		utilities.setButtonFont(difficultyHardButton);
		
		// This asset font is set after the utilities font calls, so it is the typeface the header
		// and the three buttons keep; Typeface.createFromAsset throws if the asset path cannot be
		// loaded.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/adventpro_medium.ttf");
		headerTextview.setTypeface(tf);
		
		difficultyEasyButton.setTypeface(tf);
		difficultyMediumButton.setTypeface(tf);
		difficultyHardButton.setTypeface(tf);
		
		difficultyEasyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityWithDifficultyParameter("Easy");	
			}		
		});
		
		difficultyMediumButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityWithDifficultyParameter("Medium");	
			}		
		});
		
		difficultyHardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				startActivityWithDifficultyParameter("Hard");	
			}		
		});
	}
	
	/**
	 * The string is passed on exactly as given, "Easy", "Medium" or "Hard" from the buttons, so
	 * the receiver sees that spelling and case; a value from any other caller is passed on
	 * unchecked.
	 */
	public void startActivityWithDifficultyParameter(String difficulty) {
		Bundle bundle = new Bundle();
		bundle.putString("difficulty", difficulty);
		
		Intent newIntent = new Intent(this, GameActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
	}
}
