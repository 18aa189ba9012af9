package se.brirevan.multimazelive;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.Utilities;

/**
 * This view presents and represents a level icon used in the level list
 */
public class LevelIcon extends RelativeLayout {

    /**
     * Constants used for logging
     */
    private static final String TAG = "MazeLog";
    private static final String CLASSNAME = "LevelIcon";

    /**
     * Class member variables
     */
    public Maze maze = null;
    private View view = null;

    /**
     * Utilities instance
     */
    private Utilities utilities = null;

    /**
     * The constructor of the class, called when class is instantiated. Updates
     * the ui with relevant maze information.
     */
    public LevelIcon(Context context, Maze maze, Configuration configuration) {

        /**
         * Call super constructer (important)
         */
        super(context);

        /**
         * Store the maze instance
         */
        this.maze = maze;

        /**
         * Save the utilities pointer
         */
        utilities = Utilities.getInstance(context);

        /**
         * Inflate the relative layout containing the level information
         */
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added as children of this RelativeLayout and
        // inflate returns this, so view is the icon itself.
        this.view = inflater.inflate(R.layout.level_icon, this, true);

        /**
         * Retrieve ui widgets
         */
        TextView levelNumberTextview = (TextView)view.findViewById(R.id.level_icon_level_number_textview);

        /**
         * Set the level number view
         */
        levelNumberTextview.setText(String.valueOf(maze.levelNr));

        /**
         * Set font
         */
        utilities.setTextviewFont(levelNumberTextview);

        /**
         * Check if this level is a premium level (the game is free for the
         * first n levels, the rest require either premium or a rating)
         */
        boolean isPremiumLevel = false;
        int premiumStartLevel = configuration.getSingleplayerStartPremiumLevelNr();
        // Levels at or above the start number are premium. For example, with a start of 10, levels
        // 10 and up show the premium label.
        if (maze.levelNr >= premiumStartLevel) {
            isPremiumLevel = true;
        }

        /**
         * Retireve and display premium status if on a premium level
         */
        TextView premiumTextview = (TextView)view.findViewById(R.id.level_icon_premium_textview);
        // The premium label only changes text and color. Clickability is decided separately below
        // from the current level, so a locked premium level at or below the current level can
        // still be clicked.
        if (isPremiumLevel == true) {

            /**
             * Check if on a premium level
             */
            boolean premiumIsLevelLocked = true;
            // Premium users unlock every premium level. Users who rated unlock the start level
            // plus the extra count, inclusive: with start 10 and 5 extra levels, levels 10 to 15
            // are open.
            if (configuration.isPremiumUser() == true) {
                premiumIsLevelLocked = false;
            } else if ((configuration.hasUserRated() == true) && (maze.levelNr <= (configuration.getSingleplayerStartPremiumLevelNr() + configuration.getUserRatedNrExtraLevels()))) {
                premiumIsLevelLocked = false;
            }

            /**
             * Set text
             */
            premiumTextview.setText(context.getResources().getString(R.string.level_icon_premium_text));

            /**
             * Set color depending on if premium level is locked or not
             */
            if (premiumIsLevelLocked == false) {
                // Green marks an unlocked premium level and red a locked one.
                premiumTextview.setTextColor(Color.rgb(14, 178, 0));
            } else {
                premiumTextview.setTextColor(Color.rgb(188, 62, 46));
            }

            /**
             * Set font
             */
            utilities.setTextviewFont(premiumTextview);
        } else {

            /**
             * Hide the text item when not on a premium level
             */
            premiumTextview.setVisibility(View.GONE);
        }

        /**
         * Retrieve the currently highest reached level and available for play.
         * Used to check what state the current level icon is in.
         */
        int currentHighestLevel = configuration.getSingleplayerCurrentLevelNr();

        /**
         * Retrieve status imageview
         */
        ImageView statusImageview = (ImageView)view.findViewById(R.id.icon_level_status_imageview);

        /**
         * Check the wanted state depening on the current ongoing level
         */
        if (maze.levelNr < currentHighestLevel) {

            /**
             * Retrieve best time view
             */
            TextView bestTimeTextview = (TextView)view.findViewById(R.id.level_icon_best_time_textview);

            /**
             * Use the database provider to retrieve the best time for this
             * level
             */
            DatabaseProvider dbProvider = new DatabaseProvider(context);
            // Only levels below the current one reach this branch. The database returns "-" when
            // no best time is stored, and that is replaced by a placeholder text. A new
            // DatabaseProvider is created for each icon.
            String bestTimeText = dbProvider.getBestTimeText(maze.id);

            /**
             * Check if there exists a display worthy best time for this level.
             */
            if (bestTimeText.compareTo("-") == 0) {

                /**
                 * A best time has not been found, display a placeholder text
                 */
                bestTimeTextview.setText(context.getResources().getString(R.string.level_icon_best_time_missing_text));
            } else {

                /**
                 * Display the best time
                 */
                bestTimeTextview.setText(bestTimeText);
            }

            /**
             * Set font
             */
            utilities.setTextviewFont(bestTimeTextview);

            /**
             * Set to completed state
             */
            statusImageview.setImageDrawable(getResources().getDrawable(R.drawable.level_completed));

            /**
             * set clickable as completed
             */
            this.setClickable(true);
        } else if (maze.levelNr == currentHighestLevel) {

            /**
             * Set to current state
             */
            statusImageview.setImageDrawable(getResources().getDrawable(R.drawable.level_open));

            /**
             * set clickable as open
             */
            this.setClickable(true);
        } else if (maze.levelNr > currentHighestLevel) {

            /**
             * set to locked level
             */
            statusImageview.setImageDrawable(getResources().getDrawable(R.drawable.level_locked));

            /**
             * set clkicable as locked
             */
            this.setClickable(false);
        }
    }
}
