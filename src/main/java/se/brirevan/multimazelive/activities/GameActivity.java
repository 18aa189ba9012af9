package se.brirevan.multimazelive.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import se.brirevan.multimazelive.LevelCompleteDialog;
import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.render.ControlInputHandler;
import se.brirevan.multimazelive.render.ControlView;
import se.brirevan.multimazelive.render.MazeView;

/**
 * Single-player game screen. It has one player and one maze. The level-complete dialog's buttons
 * call back into this activity.
 */
public class GameActivity extends MultiMazeLiveActivity implements ControlInputHandler, LevelCompleteDialog.LevelCompleteDialogInterface {

	GameModel gameModel;
	MazeView mazeView;
	ControlView controlView;

	String currentMazeId;
	String multimazeId;

	private long startTime = 0;

	private static final String CLASSNAME = "GameActivity::";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the action bar
		getSupportActionBar().hide();

		multimazeId = configuration.getMultimazeId();

		Bundle extras = getIntent().getExtras();
		// The launching intent carries a "maze_id" extra, or a "difficulty" for a quick game.
		String mazeId = extras.getString("maze_id");
		if (mazeId == null) {
			mazeId = MazeStorage.getInstance(getBaseContext())
					.getRandomMaze(Maze.Difficulty.valueOf(extras.getString("difficulty"))).id.toString();
		}
		startGame(mazeId);

		// Notify user with a toast which level that was selected
		
		String levelText = getBaseContext().getResources().getString(R.string.game_playing_level)
				+ " " + gameModel.mazeObject.levelNr;
		
		utilities.showToastShort(levelText);

	}

	/**
	 * Rebuilds the model, the views and the start time on every call. Replay and next level reuse
	 * it, and setContentView replaces the previous views.
	 */
	private void startGame(String mazeId) {
		this.currentMazeId = mazeId;

		this.gameModel = new GameModel(getBaseContext(), multimazeId);

		// Setup one player
		this.gameModel.addPlayer(multimazeId, "playerOne", "yellow");
		// Only one player is added, so index 0 is that player.
		gameModel.players.get(0).showTail = configuration.showTail();

		this.gameModel.setupMaze(mazeId); // setup mazemodel

		// setup a frame layout that can hold several views
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mazeView = new MazeView(getBaseContext(), this.gameModel);

		controlView = new ControlView(getBaseContext(), this);

		// Then add them to the frame layout
		frameLayout.addView(mazeView);
		frameLayout.addView(controlView);

		// Then set it to the content view of this activity
		setContentView(frameLayout);

		setStartTime();

	}

	private void setStartTime() {
		this.startTime = GregorianCalendar.getInstance().getTimeInMillis();
	}

	@Override
	public void handleDirectionInput(Cell.CardinalDirection direction) {
		// Each input handler moves the player while holding the gameModel lock, so moves from
		// different handlers never interleave.
		synchronized (gameModel) {
			Player player = gameModel.getPlayerById(multimazeId);

			player.go(direction);

			if (player.reachedGoal) {
				// Report time
				handlePlayerWon();
			}
		}
	}

	@Override
	public void handleBackInput() {
		synchronized (gameModel) {
			Player player = gameModel.getPlayerById(multimazeId);

			player.goBack();
		}
	}

	@Override
	public void handleUpOrDownInput(Cell.CardinalDirection direction) {
		synchronized (gameModel) {
			Player player = gameModel.getPlayerById(multimazeId);
			player.goDownOrUp(direction);

			if (player.reachedGoal()) {
				// Report time
				handlePlayerWon();
			}

		}
	}

	private void handlePlayerWon() {
		// Replay and next call startGame, which builds a fresh ControlView, so this view stays
		// inactive.
		this.controlView.active = false;
		
		Log.d(TAG, CLASSNAME + "handlePlayerWon called");
		
		// Report to Google Analytics that a level was played
		tracker.trackEvent("game_event", "level_completed", "singleplayer", 1L);

		Log.d(TAG, CLASSNAME + "handlePlayerWon tracking event complete");
		
		long endTime = GregorianCalendar.getInstance().getTimeInMillis();
		// Milliseconds since setStartTime, e.g. a start of 10000 and an end of 73500 gives 63500.
		long playTime = endTime - this.startTime;

		String playTimeText = utilities.getTimePlayedInText(playTime);
		
		// Do the work in a separate thread
		DatabaseWorkThread dbWorkThread = new DatabaseWorkThread(playTime,
				playTimeText);
		// The thread keeps the maze it was created for, even if Replay or Next starts another one
		// before it runs.
		dbWorkThread.start();

		Log.d(TAG, CLASSNAME + "handlePlayerWon do tracking of time stuff");
		
		// Report time to Google Analytics
		this.reportLevelPassedTime(endTime);
		
		Log.d(TAG, CLASSNAME + "handlePlayerWon tracking of time stuff DONE");

		// Increase singleplayer level if completing the level that is the levelnr
		
		Log.d(TAG,	CLASSNAME + "handlePlayerWon, this.gameModel.mazeObject.levelNr: " + this.gameModel.mazeObject.levelNr + ", this.configuration.getSingleplayerCurrentLevelNr(): " + this.configuration.getSingleplayerCurrentLevelNr());
		
		
		// Progress advances only when the completed level's number equals the stored current
		// level. Replaying any other level leaves it unchanged.
		if (this.gameModel.mazeObject.levelNr == configuration.getSingleplayerCurrentLevelNr()) {
			this.configuration.increaseSingleplayerCurrentLevelNr();
		}
		
		showLevelCompleteDialog(playTimeText);
	}

	private void showLevelCompleteDialog(String playTimeText) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Removing any existing "dialog" fragment in the same transaction keeps at most one dialog
		// up. The dialog callbacks pop this back stack entry.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.

		boolean showRateButton = false;
		boolean showPremiumButton = false;
		
		Log.e(TAG,	CLASSNAME + "showLevelCompleteDialog, hasUserRated: " + configuration.hasUserRated()+ ", showRateButtonOnCompletion: " + this.gameModel.mazeObject.showRateButtonOnCompletion);
		
		// The premium button is offered only to users who have already rated and are not premium.
		// If the maze flag is false, neither button shows.
		if (this.gameModel.mazeObject.showRateButtonOnCompletion) {
			if (!this.configuration.hasUserRated()) {
				showRateButton = true;
			} else if (!configuration.isPremiumUser()) {
				showPremiumButton = true;
			}
		}
		LevelCompleteDialog levelCompleteDialog = LevelCompleteDialog
				.getInstance(getBaseContext(),
						playTimeText, showRateButton, showPremiumButton, tracker);
		levelCompleteDialog.show(ft, "dialog");
	}

	private boolean hasCompletedSingleplayerCampaign() {
		MazeStorage mazeStorage = MazeStorage.getInstance(getBaseContext());
		ArrayList<Maze> levels = mazeStorage.getSingleplayerMazes();

		// Takes the last maze in the single-player list as the final level, so the list must be
		// non-empty.
		String lastLevelMazeId = levels.get(levels.size() - 1).id.toString();

		return lastLevelMazeId.equals(this.currentMazeId);
	}

	public class DatabaseWorkThread extends Thread {
		private long playTime = 0;
		private String playTimeText;
		private String mazeId = currentMazeId;
		private Maze maze = gameModel.mazeObject;
		
		private String CLASSNAME =  "DatabaseWorkThread::";

		public DatabaseWorkThread(long playTime, String playTimeText) {
			this.playTime = playTime;
			this.playTimeText = playTimeText;
		}

		/**
		 * Times played is incremented before the best time is checked.
		 */
		public void run() {
			DatabaseProvider dbProvider = new DatabaseProvider(
					getBaseContext());

			// Update the number of times played for this maze
			dbProvider.incrementTimesPlayedOnMaze(mazeId);

			// Update the stored best time, 0 when there is none yet
			if (maze.bestTime == 0 || this.playTime < maze.bestTime) {
				Log.d(TAG, CLASSNAME + "run, store best time");
				
				dbProvider.updateBestTime(mazeId, this.playTime,
						this.playTimeText);
				
				Log.d(TAG, CLASSNAME + "run, store best time done");

			}

			if (hasCompletedSingleplayerCampaign()) {
				utilities
				.showToastLong("Congratulations! You have completed the singleplayer campaign!");
			}
		}
	}



	private void reportLevelPassedTime(long endTime) {

		long timing = endTime - this.startTime;

		tracker.trackTiming("level_complete", timing, "singleplayer", "Level "
				+ this.gameModel.mazeObject.levelNr);
	}

	@Override
	public void onMenuButtonClicked() {
		getSupportFragmentManager().popBackStack();
		GameActivity.this.finish();
	}

	@Override
	public void onReplayButtonClicked() {
		getSupportFragmentManager().popBackStack();
		startGame(this.currentMazeId);
	}
	
	@Override
	public void onNextButtonClicked() {
		String nextLevelMazeId = this.getMazeIdForNextLevel();
		// After the last level there is no next one, so the game closes as with Menu. When the
		// level is locked, the back stack is not popped and the dialog stays.
		if (nextLevelMazeId == null) {
			onMenuButtonClicked();
		} else if (nextLevelIsLockedPremiumLevel(nextLevelMazeId)) {
			utilities.showToastLong("You need to upgrade to Premium to play this level.\nSee Unlocks page.");

		} else {
			getSupportFragmentManager().popBackStack();
			startGame(nextLevelMazeId);
		}
	}

	/**
	 * Levels below the premium start level are always open, and premium users get every level.
	 * Rated non-premium users get getUserRatedNrExtraLevels more, so with start 20 and 5 extra,
	 * level 25 is open and 26 is locked. Unrated non-premium users are locked from level 20 up.
	 */
	private boolean nextLevelIsLockedPremiumLevel(String nextLevelMazeId) {
		MazeStorage mazeStorage = MazeStorage.getInstance(getBaseContext());

		int nextLevelNr = mazeStorage.getMazeById(nextLevelMazeId).levelNr;

		// Check if this is a potential premium level
		if (nextLevelNr < configuration.getSingleplayerStartPremiumLevelNr()) {
			return false;
		} else {
			if (configuration.isPremiumUser()) {
				return false;
			} else {
				if (configuration.hasUserRated()) {
					return (nextLevelNr > (configuration.getSingleplayerStartPremiumLevelNr() + configuration
							.getUserRatedNrExtraLevels()));

				} else {
					return true;
				}
			}
		}
	}

	@Override
	public void onCancel() {
		getSupportFragmentManager().popBackStack();
		GameActivity.this.finish();		
	}
	
	
	/**
	 * Returns null when no single-player maze has level number current + 1.
	 */
	private String getMazeIdForNextLevel() {
		int currentLevel = this.gameModel.mazeObject.levelNr;
		MazeStorage mazeStorage = MazeStorage.getInstance(getBaseContext());
		ArrayList<Maze> levels = mazeStorage.getSingleplayerMazes();

		String nextLevelMazeId = null;

		for (Maze mazeLevel : levels) {
			if (mazeLevel.levelNr == (currentLevel + 1)) {
				nextLevelMazeId = mazeLevel.id.toString();
				break;
			}
		}

		return nextLevelMazeId;
	}

}
