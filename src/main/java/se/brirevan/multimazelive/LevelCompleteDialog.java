package se.brirevan.multimazelive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import se.brirevan.multimazelive.utilities.Utilities;

/**
 * The dialog shown when a level has been completed
 */
public class LevelCompleteDialog extends DialogFragment {

    /**
     * Constants used for logging
     */
    private static final String TAG = "MazeLog";
    private static final String CLASSNAME = "LevelCompleteDialog::";

    /**
     * Class member variables
     */
    private static Utilities utilities;
    /**
     * Static, so every getInstance call overwrites the tracker and utilities for all instances,
     * and the last caller wins.
     */
    private static Tracker analyticsTracker;
    private String playTimeText;
    private boolean showRateButton;
    private boolean showPremiumButton;
    private View view = null;
    /**
     * Set by the rate click handler and read in onResume to hide the rate button after the user
     * comes back from the rate page.
     */
    private boolean rateButtonPressed = false;
    private boolean premiumButtonPressed = false;

    /**
     * Returns a dialog instance with set the provided variables
     */
    public static LevelCompleteDialog getInstance(Context context,
            String playTimeText,
            boolean showRateButton,
            boolean showPremiumButton,
            Tracker analyticsTracker) {
        // Plain values go into the arguments bundle so onCreateView can read them back if the
        // fragment is recreated. The tracker and utilities are kept in static fields instead, which
        // onCreateView fills again when the process was recreated.
        LevelCompleteDialog dialogFragment = new LevelCompleteDialog();
        LevelCompleteDialog.analyticsTracker = analyticsTracker;
        Bundle args = new Bundle();
        args.putString("play_time_text", playTimeText);
        args.putBoolean("show_rate_button", showRateButton);
        args.putBoolean("show_premium_button", showPremiumButton);
        dialogFragment.setArguments(args);
        utilities = Utilities.getInstance(context);

        return dialogFragment;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        /**
         * A dialog restored in a new process never went through getInstance
         */
        utilities = Utilities.getInstance(getActivity());
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        }

        /**
         * Retrieve the dialog arguments
         */
        playTimeText = getArguments().getString("play_time_text");
        // getBoolean returns false for a missing key, so absent arguments hide both optional
        // buttons.
        showRateButton = getArguments().getBoolean("show_rate_button");
        showPremiumButton = getArguments().getBoolean("show_premium_button");

        /**
         * Create the main dialog view
         */
        View view = inflater.inflate(R.layout.dialog_level_complete, container);

        /**
         * Set dialog title and do not allow dismiss when touching a dialog
         * outside area
         */
        getDialog().setTitle(getResources().getString(R.string.level_complete_header_text));
        // Only outside touches are blocked. The back key still cancels the dialog and reaches
        // onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        /**
         * Store view to be able to change text also after inflation
         */
        this.view = view;

        /**
         * Retrieve ui items
         */
        TextView timeTextview = (TextView)this.view.findViewById(R.id.level_complete_time_textview);
        Button rateButton = (Button)this.view.findViewById(R.id.level_complete_rate_button);
        Button premiumButton = (Button)this.view.findViewById(R.id.level_complete_premium_button);

        /**
         * Set all fonts
         */
        utilities.setTextviewFont(timeTextview);
        utilities.setButtonFont(rateButton);
        utilities.setButtonFont(premiumButton);

        /**
         * Set timer text
         */
        timeTextview.setText(playTimeText);

        /**
         * Set listener for menu button
         */
        Button menuButton = (Button)view.findViewById(R.id.level_complete_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached. The host activity must
                // implement LevelCompleteDialogInterface, or the cast throws ClassCastException.
                Activity activity = getActivity();
                if (activity != null) {
                    ((LevelCompleteDialogInterface)activity).onMenuButtonClicked();
                }
            }
        });

        /**
         * Set listener for replay button
         */
        Button replayButton = (Button)view.findViewById(R.id.level_complete_replay_button);
        replayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    ((LevelCompleteDialogInterface)activity).onReplayButtonClicked();
                }
            }
        });

        /**
         * Set listener for next button
         */
        Button nextButton = (Button)view.findViewById(R.id.level_complete_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    ((LevelCompleteDialogInterface)activity).onNextButtonClicked();
                }
            }
        });

        /**
         * Show/hide the rate button
         */
        Log.d(TAG, CLASSNAME + "onCreateView, show rate button: " + showRateButton);
        if (showRateButton == false) {
            // GONE also removes the button from the layout, so the remaining buttons close the
            // gap. The listener below is attached whether or not the button is shown.
            rateButton.setVisibility(View.GONE);
        }
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rateButtonPressed = true;

                /**
                 * Launch the rate page
                 */
                utilities.showRatePage(getActivity(), LevelCompleteDialog.analyticsTracker);
            }
        });

        /**
         * Show/hide the premium button
         */
        if (showPremiumButton == false) {
            premiumButton.setVisibility(View.GONE);
        }
        premiumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                premiumButtonPressed = true;

                /**
                 * Launch the unlocks page
                 */
                utilities.showUnlocksPage(getActivity());
            }
        });

        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, CLASSNAME + ", Dialog onCancel");
        Activity activity = getActivity();
        if (activity != null) {
            ((LevelCompleteDialogInterface)activity).onCancel();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * If the user has pressed the rate button, hide it to assure it can
         * not be clicked again
         */
        if (rateButtonPressed == true) {
            // Uses the view stored in onCreateView, which runs before onResume.
            Button rateButton = (Button)view.findViewById(R.id.level_complete_rate_button);
            rateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must be implemented by the hosting activity. Every button handler and onCancel cast
     * getActivity() to this type.
     */
    public interface LevelCompleteDialogInterface {

        public void onMenuButtonClicked();

        public void onNextButtonClicked();

        public void onReplayButtonClicked();

        public void onCancel();
    }
}
