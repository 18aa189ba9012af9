/*
 * Shows the singleplayer levels as a grid of icons, three per row, and opens GameActivity for a
 * tapped level once it passes two lock checks. onStart reloads the mazes from MazeStorage and
 * rebuilds the whole table each time it runs, which is also how the reset button refreshes the
 * icons. A tap first tests the level number against the current unlocked level, then against the
 * premium rules. The first lock that applies shows its toast and records a tracking event, and
 * only a level that passes both starts a game with the maze id in the "maze_id" extra.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import se.brirevan.multimazelive.LevelIcon;
import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Maze;

public class SingleplayerLevelsActivity extends MultiMazeLiveActivity {
    private static final String CLASSNAME = "SingleplayerLevelsActivity";
    private static final String TAG = "Lundi";
    private final int NR_COLUMNS = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singleplayer_levels);

        Button resetLevelsButton = (Button) findViewById(R.id.reset_levels_button);
        resetLevelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets progress, then reruns onStart so that every icon is rebuilt from the
                // reset state.
                configuration.resetSingleplayerCurrentLevelNr();
                onStart();
            }
        });

        utilities.setButtonFont(resetLevelsButton);
        utilities.setTextviewFont((TextView) findViewById(R.id.singleplayer_levels_header));
    }

    @Override
    public void onStart() {
        super.onStart();
        MazeStorage storage = MazeStorage.getInstance(getBaseContext());
        ArrayList<Maze> levels = storage.getSingleplayerMazes();

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        // The table is cleared first because onStart runs on every return to the screen and after
        // a reset; without this, a second set of rows would be added below the first.
        tableLayout.removeAllViewsInLayout();

        for (int i = 0; i < levels.size(); i++) {
            TableRow row = getRowOfIcons(levels, i);
            tableLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Row i holds the icons numbered i*3+1 to i*3+3, read from position iconNr-1 of levels, and
     * numbers past the list size are skipped; with 7 levels, row 2 holds only icon 7.
     */
    private TableRow getRowOfIcons(ArrayList<Maze> levels, int i) {
        TableRow row = new TableRow(getBaseContext());

        for (int j = 0; j < NR_COLUMNS; j++) {
            // Icon numbers are 1-based
            int iconNr = i * NR_COLUMNS + j + 1;

            if (iconNr <= levels.size()) {
                Maze currentMaze = levels.get(iconNr - 1);
                LevelIcon levelIcon = new LevelIcon(getBaseContext(), currentMaze, configuration);

                // The listener keeps the maze id for the game intent, while the level number for
                // the lock checks is read back from the tapped icon's maze.
                levelIcon.setOnClickListener(new LevelOnClickListener(currentMaze.id.toString()));
                row.addView(levelIcon);
            }
        }

        return row;
    }

    private boolean isLockedBecauseNotUnlocked(int levelNr) {
        boolean isLocked = false;

        if (levelLockedBecauseNotUnlocked(levelNr)) {
            utilities.showToastLong(getResources().getString(R.string.singleplayer_levels_unlocks_needed_text));
            isLocked = true;
        }

        return isLocked;
    }

    public boolean isLockedBecauseOfPremium(int levelNr) {
        boolean isLocked = false;

        if (levelLockedBecauseOfPremium(levelNr)) {
            utilities.showToastLong(getResources().getString(R.string.singleplayer_levels_upgrade_needed_text));
            isLocked = true;
        }

        return isLocked;
    }

    private boolean levelLockedBecauseNotUnlocked(int levelNr) {
        // Levels up to and including the current level number are open; with current level 4,
        // level 5 is locked.
        return levelNr > configuration.getSingleplayerCurrentLevelNr();
    }

    private boolean levelLockedBecauseOfPremium(int levelNr) {
        // A level below the start premium level is never locked here. From that level on, a
        // non-premium user is locked out unless they have rated, and even then only beyond the
        // extra levels: with start 10 and 2 extra levels, a rated user may play 10 to 12 and is
        // locked from 13.
        return levelNr >= configuration.getSingleplayerStartPremiumLevelNr()
                && !configuration.isPremiumUser()
                && (!configuration.hasUserRated()
                || levelNr > configuration.getSingleplayerStartPremiumLevelNr()
                + configuration.getUserRatedNrExtraLevels());
    }

    private class LevelOnClickListener implements View.OnClickListener {
        String mazeId;

        public LevelOnClickListener(String mazeId) {
            this.mazeId = mazeId;
        }

        @Override
        public void onClick(View v) {
            tracker.trackEvent("ui_action", "button_pressed", "level_icon", 1L);

            LevelIcon levelIcon = (LevelIcon) v;
            int levelNr = levelIcon.maze.levelNr;

            // The order matters: a level that is both not yet reached and premium shows only the
            // unlock toast, because the premium check is not run.
            if (isLockedBecauseNotUnlocked(levelNr)) {
                tracker.trackEvent("game_event", "level_locked", "not_unlocked", 1L);
            } else if (isLockedBecauseOfPremium(levelNr)) {
                tracker.trackEvent("game_event", "level_locked", "no_premium", 1L);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("maze_id", mazeId);

                Intent newIntent = new Intent(SingleplayerLevelsActivity.this, GameActivity.class);
                newIntent.putExtras(bundle);
                startActivity(newIntent);
            }
        }
    }
}
