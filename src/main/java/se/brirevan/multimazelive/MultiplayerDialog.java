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

import com.google.analytics.tracking.android.Tracker;

import se.brirevan.multimazelive.utilities.Utilities;

/**
 * Shows the multiplayer player finished result
 */
public class MultiplayerDialog extends DialogFragment {

    /**
     * Constants used for log-filtering
     */
    private static final String TAG = "MazeLog";
    private static final String CLASSNAME = "MultiplayerDialog::";

    /**
     * Class member variables
     */
    private static Utilities utilities;
    /**
     * Static and overwritten by each getInstance call. The click handlers call it directly, so
     * getInstance must run before the buttons are used.
     */
    private static Tracker analyticsTracker;
    private View view;
    /**
     * Number of rematch requests received, shown against a fixed total of 2. For example, after
     * one request the text reads 1/2. Nothing in this class resets it.
     */
    private int nrGameRematch = 0;

    /**
     * Creates a new instance of the class with provided variables set as class
     * member variables
     */
    public static MultiplayerDialog getInstance(Context context, Tracker analyticsTracker) {
        MultiplayerDialog dialogFragment = new MultiplayerDialog();
        MultiplayerDialog.analyticsTracker = analyticsTracker;
        Bundle args = new Bundle();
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
         * Renders the view from the layout xml resource
         */
        View view = inflater.inflate(R.layout.dialog_multiplayer, container);

        /**
         * Set title and do not allow dialog to be cancled when touching outside of
         * dialog
         */
        getDialog().setTitle(getResources().getString(R.string.level_complete_header_text));
        // Outside touches are ignored, but the back key still cancels and is forwarded through
        // onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        /**
         * Save the formated view
         */
        this.view = view;

        /**
         * Get handle to widgets
         */
        TextView tv = (TextView)view.findViewById(R.id.multiplayer_dialog_player_won_textview);

        /**
         * Sets number of rematch
         */
        tv.setText("0/2 " + getResources().getString(R.string.multiplayer_dialog_clients_rematch_text));

        /**
         * Setup listener for quit button
         */
        Button quitButton = (Button)view.findViewById(R.id.multiplayer_dialog_quit_button);
        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Tracked only while an activity is attached, the same condition as the
                    // callback that follows.
                    analyticsTracker.trackEvent("ui_event",
                            "button_pressed",
                            "multiplayer_dialog_quit_button",
                            1L);
                    ((MultiplayerDialogInterface)activity).onQuitButtonClicked();
                }
            }
        });

        /**
         * Setup listener for rematch button
         */
        Button rematchButton = (Button)view.findViewById(R.id.multiplayer_dialog_rematch_button);
        rematchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    analyticsTracker.trackEvent("ui_event",
                            "button_pressed",
                            "multiplayer_dialog_rematch_button",
                            1L);
                    ((MultiplayerDialogInterface)activity).onRematchButtonClicked();
                }
            }
        });

        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.e(TAG, CLASSNAME + ", Dialog onCancel");
        Activity activity = getActivity();
        if (activity != null) {
            ((MultiplayerDialogInterface)activity).onCancel();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles when server receives a rematch call from a client
     */
    public void handleRematchReceived(String playerId) {
        // Uses the view stored by onCreateView, so this must not be called before the dialog view
        // exists. Each call adds one regardless of playerId, so a repeated request from one player
        // counts again and the text can pass the total, e.g. 3/2.
        Log.d(TAG, CLASSNAME + "handleRematchReceived called");

        /**
         * Update the number of clients wanting a rematch
         */
        TextView tv = (TextView)view.findViewById(R.id.multiplayer_dialog_player_won_textview);
        nrGameRematch++;
        tv.setText("" + nrGameRematch + "/2 " + getResources().getString(R.string.multiplayer_dialog_clients_rematch_text));
    }

    /**
     * Interface used to communicate with the hosting activity able to get dialog results
     */
    public interface MultiplayerDialogInterface {

        /**
         * Must be implemented by the hosting activity, which the button handlers and onCancel cast
         * to this type.
         */
        public void onQuitButtonClicked();

        public void onRematchButtonClicked();

        public void onCancel();
    }
}
