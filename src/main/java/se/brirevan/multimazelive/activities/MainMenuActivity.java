/*
 * Shows the main menu, sets its header and three buttons in the shared fonts, and wires each
 * button to send an analytics event and then open its own screen. It also creates an in-app
 * billing helper in onCreate and shuts it down in onDestroy. The billing result callbacks are
 * empty, so billing results do not change this screen.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.utilities.InAppBillingUtilities;

public class MainMenuActivity extends MultiMazeLiveActivity implements
		InAppBillingUtilities.InAppBillingResultHandler {

	private String CLASSNAME = "MainMenuActivity::";

	private SensorManager sensorManager;
	private Sensor rotationSensor;

	// [0] X
	// [1] Y
	private int axisX = 1;
	// [0] X
	// [1] Y
	private int axisY = 0;
	private float initialRotationX = 0;
	private float initialRotationY = 0;
	private float maxX = 100f;
	private float maxY = 50f;
	private int multiplierX = 200;
	private int multiplierY = 170;

	private Button singleplayerButton;
	private Button multiplayerButton;
	private Button aboutButton;
	private TextView headerTextview;

	private InAppBillingUtilities iabUtilities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		Log.d(TAG, this.CLASSNAME + "onCreate, called");

		this.headerTextview = (TextView) this
				.findViewById(R.id.main_menu_header);

		this.singleplayerButton = (Button) this
				.findViewById(R.id.singleplayer_button);

		this.multiplayerButton = (Button) this
				.findViewById(R.id.multiplayer_button);

		this.aboutButton = (Button) this.findViewById(R.id.about_button);

		utilities.setTextviewFont(headerTextview);
		utilities.setButtonFont(singleplayerButton);
		utilities.setButtonFont(multiplayerButton);
		utilities.setButtonFont(aboutButton);

		// The tracker field is set in the parent's onStart, which runs after onCreate and before
		// the user can press a button, so it is ready when these listeners fire.
		this.singleplayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Report to Google Analytics
				tracker.trackEvent("ui_action", "button_press",
						"singleplayer_button", 1L);

				Intent intent = new Intent(MainMenuActivity.this,
						SingleplayerLevelsActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}

		});

		this.multiplayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Report to Google Analytics
				tracker.trackEvent("ui_action", "button_press",
						"multiplayer_button", 1L);

				Intent intent = new Intent(MainMenuActivity.this,
						MultiplayerMenuActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}

		});

		this.aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Report to Google Analytics
				tracker.trackEvent("ui_action", "button_press", "about_button",
						1L);

				Intent intent = new Intent(MainMenuActivity.this,
						AboutMenuActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}

		});
		
		

		// The activity is passed twice. Because it implements the billing result handler, the
		// callbacks at the end of this class are where billing results arrive.
		this.iabUtilities = new InAppBillingUtilities(getBaseContext(), this,
				this);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing helper created in onCreate. That field is always assigned there, so
		// it is not null here.
		this.iabUtilities.shutdown();
	}

	
	/**
	 * This callback and the four below it are empty, so setup, purchase, price and query results
	 * are received but ignored on this screen.
	 */
	@Override
	public void handleSetupResult(boolean result) {
		
	}

	@Override
	public void handleSuccessfulPurchase() {
		
	}

	@Override
	public void handleFailedPurchase() {
		
	}

	@Override
	public void handlePremiumPrice(String price) {
		
	}

	@Override
	public void handleFailedQuery() {
		
	}

}
