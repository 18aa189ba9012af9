/*
 * Shows the credits as a title-less Dialog inflated from dialog_credits_layout, rather than
 * through a fragment view. Its close button dismisses the dialog, and the four text views and the
 * button get the app fonts from Utilities.
 */
package se.brirevan.multimazelive.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.utilities.Utilities;

public class CreditsDialog extends DialogFragment {

	/**
	 * Static, so it is shared by every CreditsDialog and reassigned each time a dialog is built.
	 */
	static Utilities utilities;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		utilities = Utilities.getInstance(this.getActivity().getBaseContext());
		
		final Dialog dialog = new Dialog(this.getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialog_credits_layout);
		// Only touches outside are ignored. The back key can still cancel, since the dialog stays
		// cancelable.
		dialog.setCanceledOnTouchOutside(false);
		
		Button closeButton = (Button) dialog.findViewById(R.id.credits_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
	              
			}
		});
		
		TextView headerTextview = (TextView) dialog.findViewById(R.id.credits_header_textview);
		TextView codeTextview = (TextView) dialog.findViewById(R.id.credits_code_textview);
		TextView graphicsTextview = (TextView) dialog.findViewById(R.id.credits_graphics_textview);
		TextView premiumUsersTextview = (TextView) dialog.findViewById(R.id.credits_premium_users_textview);
		
		Log.d("MultiMaze", "GRIS: codeTextView: " + codeTextview);
			// The fonts are applied after every view has been looked up, so a missing id in the
			// layout fails here rather than at lookup.
			utilities.setTextviewFont(headerTextview);
			utilities.setTextviewFont(codeTextview);
			utilities.setTextviewFont(graphicsTextview);
			utilities.setTextviewFont(premiumUsersTextview);
			utilities.setButtonFont(closeButton);
		
		return dialog;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only logs. The dialog content is set up in onCreateDialog.
		Log.d("MultiMaze", "APA: onActivityCreated, view: " + getView());
		
	}
	
}
