/*
 * Lets a non-premium user buy the premium upgrade through in-app billing and shows the premium
 * screen once it is owned. For a non-premium user onCreate shows a waiting dialog and creates
 * InAppBillingUtilities with this activity as its result handler. The callbacks then drive the
 * screen: a successful setup asks for the price, the price fills the info text and closes the
 * dialog, and each failure closes the dialog and shows a toast. The buy button reopens the dialog
 * and starts the purchase, whose success swaps in the premium screen and records an event;
 * onDestroy shuts the billing helper down.
 */
package se.brirevan.multimazelive.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.utilities.InAppBillingUtilities;

public class UnlocksActivity extends MultiMazeLiveActivity implements InAppBillingUtilities.InAppBillingResultHandler {
	
	private String TAG = "Lundi";
	private String CLASSNAME = "UnlocksActivity::";
	private InAppBillingUtilities iabUtilities = null;
	/**
	 * Shared by showWaitingDialog and cancelWaitingDialog; it stays null for a user who was
	 * premium when the screen opened.
	 */
	AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_unlocks);
		
		// The premium screen replaces the info text and hides the buy button, and no billing setup
		// is started in that case.
		if (configuration.isPremiumUser()) {
			showPremiumUserScreen();
		} else {
			showWaitingDialog();
			
			iabUtilities = new InAppBillingUtilities(getApplicationContext(), this, this);
		}
		
		utilities.setTextviewFont((TextView) findViewById(R.id.unlocks_textview_header));
		utilities.setTextviewFont((TextView) findViewById(R.id.unlocks_info_textview));
		utilities.setTextviewFont((TextView) findViewById(R.id.unlocks_buy_button));
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i;
        
    	Log.d(TAG, "onOptionsItemSelected called");
    	
        switch (item.getItemId()) {
			case R.id.howtoplay:
					Log.d(TAG,"onOptionsItemSelected HOW TO PLAY");
	                i = new Intent(this, HowtoplayActivity.class);
	                startActivity(i);
	                break;
	            
	        // This screen is already showing, so the item is only logged, yet it still returns
	        // true as handled.
	        case R.id.unlocks:
	        		Log.d(TAG,"onOptionsItemSelected UNLOCKS");
	                break;
	                
	        case R.id.settings:
	        		Log.d(TAG,"onOptionsItemSelected SETTINGS");
	        		i = new Intent(this, MultiMazeLivePreferenceActivity.class);
	            startActivity(i);
	            break;
	            
	        case R.id.about:
	        		Log.d(TAG,"onOptionsItemSelected ABOUT");
	        		i = new Intent(this, AboutMultiMazeActivity.class);
	            startActivity(i);	            
	            break;
			default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	public void onBuyPremiumButtonClicked(View view) {
		Log.d(TAG, this.CLASSNAME+"onBuyPremiumButtonClicked, Buy premium button clicked.");
		
		// The premium check also keeps the purchase call away from the null iabUtilities that
		// onCreate leaves for a user who was already premium.
		if (configuration.isPremiumUser()) {
			utilities.showToastLong("You already own MultiMaze Premium.");
		} else {
			showWaitingDialog();

			// launch the in-app purchase flow for premium
			Log.d(TAG, this.CLASSNAME+"onBuyPremiumButtonClicked, Launching purchase flow for premium.");
			
			iabUtilities.buyPremium();
		}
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
		
		// Null when the user was premium at onCreate, since no helper was made then.
		if (iabUtilities != null) {
			iabUtilities.shutdown();
		}
	}
	
	@Override
	public void handleFailedQuery() {
		cancelWaitingDialog();
		
		utilities.showToastLong(getResources().getString(R.string.unlocks_failed_to_find_premium_cost_text));
	}
	
	@Override
	public void handleFailedPurchase() {
		cancelWaitingDialog();

		utilities.showToastLong(getResources().getString(R.string.unlocks_failed_to_find_premium_cost_text));
		tracker.trackEvent("purchase_event", "purchase_failure", "premium", 1L);
	}
	
	@Override
	public void handlePremiumPrice(String price) {
		TextView tv = (TextView) findViewById(R.id.unlocks_info_textview);
		// The price string from billing is shown as received, between two resource strings joined
		// by single spaces.
		tv.setText(getResources().getString(R.string.unlocks_info_textview_text_part1)+" "+price+" "+getResources().getString(R.string.unlocks_info_textview_text_part2));
		
		cancelWaitingDialog();
	}
	
	@Override
	public void handleSuccessfulPurchase() {
		cancelWaitingDialog();
		showPremiumUserScreen();

		tracker.trackEvent("purchase_event", "purchase_success", "premium", 1L);
	}
	
	@Override
	public void handleSetupResult(boolean result) {
		// Setup success is only the first step: the waiting dialog stays up until the price
		// arrives in handlePremiumPrice or the query fails.
		if (result) {
			iabUtilities.getPremiumPrice();
		} else {
			cancelWaitingDialog();
			
			utilities.showToastLong(getResources().getString(R.string.unlocks_failed_to_contact_google_play_text));
		}
	}
	
	private void showWaitingDialog() {
		// Each call builds a new dialog and replaces the field, so cancelWaitingDialog reaches
		// only this latest one.
		dialog = createWaitingDialog();
		dialog.show();
	}
	
	private AlertDialog createWaitingDialog() {
		// This dialog makes sure the user understands that the application is waiting for something and the user shall wait.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(getResources().getString(R.string.unlocks_info_please_wait_text));
		
		return alertDialogBuilder.create();
	}
	
	/**
	 * Both checks let every callback call this whether or not a dialog was ever created or is
	 * still open.
	 */
	private void cancelWaitingDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	}
	
	private void showPremiumUserScreen() {
		TextView tv = (TextView) findViewById(R.id.unlocks_info_textview);
		tv.setText(getResources().getString(R.string.unlocks_info_congratulations_text));
		
		Button buyButton = (Button) findViewById(R.id.unlocks_buy_button);
		buyButton.setVisibility(View.GONE);
	}
}
