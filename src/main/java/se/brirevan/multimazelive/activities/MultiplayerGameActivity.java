/*
 * Runs the local player's side of a multiplayer maze game on top of a shared GameModel. Control
 * input moves the local player, found by multimazeId, in the model and sends the move and any
 * picked-up boosters out through clientController. Messages arriving through IncomingInterface
 * apply new players, remote moves, boosters, game start, game end, rematch and termination to the
 * same model and screen. Every touch of gameModel happens while holding its monitor, so input
 * handling and incoming network callbacks do not interleave on it. When a game finishes, a dialog
 * offers quit or rematch, and its choices go back out through clientController.
 */
package se.brirevan.multimazelive.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import se.brirevan.multimazelive.MultiplayerDialog;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.network.ClientController;
import se.brirevan.multimazelive.network.IncomingInterface;
import se.brirevan.multimazelive.network.Server;
import se.brirevan.multimazelive.network.ServerController;
import se.brirevan.multimazelive.render.ControlInputHandler;
import se.brirevan.multimazelive.render.ControlView;
import se.brirevan.multimazelive.render.MazeView;

public class MultiplayerGameActivity extends MultiMazeLiveActivity implements ControlInputHandler,IncomingInterface, MultiplayerDialog.MultiplayerDialogInterface {

    private String CLASSNAME = "MultiplayerGameActivity::";
	boolean           isServer;
	FrameLayout       frameLayout;
    TextView          clientTextView;
    String            serverIp;
    int               serverPort;
	int            	  clientPort;
	String            serverName;
	String            multimazeId; // this client's multimaze_id, also used as player_id in gameModel players list
	String            difficulty;
	String            playerName;
	int               maxNumberOfPlayers;
	boolean           showTail;

	/**
	 * Stays null unless a server controller is assigned; maybeSendServerQuit checks for null
	 * before using it.
	 */
	ServerController  serverController    = null;
	ClientController  clientController    = null;
	GameModel         gameModel;
	MazeView          mazeView;
	ControlView       controlView;
	
	ListView          listView            = null;

	MultiplayerDialog multiplayerDialogFragment = null;
	
	boolean           firstTime = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
             
        // Read before the model is built because the id is handed to GameModel and is later used
        // by every input handler to look up the local player.
        multimazeId = configuration.getMultimazeId();

		gameModel = new GameModel(getBaseContext(), multimazeId);	
    }
		
	/**
	 * Only a hosting instance whose game has not yet started tells clients it is quitting; once
	 * gameStarted is true, leaving sends nothing from here.
	 */
	private void maybeSendServerQuit() {
        /*
         * If the game has not started yet when leaving, tell the clients that the server quits
         */
		if (serverController != null && !serverController.gameStarted) {
			serverController.sendServerQuit();
		}	
	}
	
    @Override
    public void onPause() {
    	super.onPause();
		maybeSendServerQuit();
    	closeSocket();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	maybeSendServerQuit();
    	closeSocket();
    }
    
    private void closeSocket() {    	
    }
    
    /*
     * ControlInputHandler
     */
    
    @Override
	public void handleDirectionInput(CardinalDirection direction) {
		Log.d("MazeLog", CLASSNAME + "handleDirectionInput, send local player..");
		synchronized (gameModel) {
			//ask the gameModel to set the next position for the local player corresponding to the requested directional input
			Player player = gameModel.getPlayerById(multimazeId);
			// Cloned before player.go moves the player, so the message carries the cell the move
			// started from rather than the new one; handlePlayerMove on the receiving side passes
			// exactly that start cell and direction to gameModel.
			Coordinate startCoordinates = player.currentMazePosition.clone();
			
			player.go(direction);
			
			// reachedGoal is read after the move, so it reflects the cell just entered.
			sendPlayerMove(startCoordinates, direction, player.reachedGoal);
			// Boosters collected during this step are sent only after the move message, so the
			// move goes out first.
			maybeSendBoosters(player);
		}		
	}

	@Override
	public void handleBackInput() {
		Log.d("MazeLog", CLASSNAME + "handleBackInput, send local player..");
		synchronized (gameModel) {
			// go backward
			Player player = gameModel.getPlayerById(multimazeId);
			Coordinate startCoordinates = player.currentMazePosition.clone();
			
			// goBack reports the direction it actually stepped; a backward step is always sent
			// with the goal flag false.
			CardinalDirection dirMoved = player.goBack();
			
			sendPlayerMove(startCoordinates, dirMoved, false);
		}
	}
	
	@Override
	public void handleUpOrDownInput(CardinalDirection alternativeDirection) {
		Log.d("MazeLog", CLASSNAME + "handleUpOrDownInput, send local player up or down..");
		synchronized (gameModel) {
			Player player = gameModel.getPlayerById(multimazeId);
			Coordinate startCoordinates = player.currentMazePosition.clone();
			
			Log.e("APA", "player cords: " + startCoordinates + ", altDir: " + alternativeDirection);
			// The direction moved may differ from alternativeDirection, so the returned value, not
			// the requested one, is sent.
			CardinalDirection dirMoved = player.goDownOrUp(alternativeDirection);
			Log.e("APA", "Dir actually moved: " + dirMoved);
			sendPlayerMove(startCoordinates, dirMoved, player.reachedGoal);
			maybeSendBoosters(player);
		}
	}
	
	private void maybeSendBoosters(Player player) {
		// if the player has any booster to grab, send to server
		// The queue holds the ids of the boosters the player picked up.
		while (player.boostersToGrab.size() > 0) {
			sendPlayerBooster(player.boostersToGrab.remove().toString(), player.id);
		}	
	}
	
	/**
	 * Requires clientController to be non-null, as does sendPlayerBooster below.
	 */
	private void sendPlayerMove(Coordinate currentPosition, CardinalDirection direction, boolean reachedGoal) {
		clientController.sendPlayerMove(currentPosition, direction, reachedGoal);
    }
	
	private void sendPlayerBooster(String boosterId, String playerId) {
		clientController.sendPlayerBooster(boosterId, playerId);
	}
	
	/*
	 * IncomingInterface
	 */
	
	@Override
	public void handlePlayerNew(String id, String name, String color) {
		Log.d("MazeLog", CLASSNAME + "handlePlayerNew");
		synchronized(gameModel) {
			gameModel.addPlayer(id, name, color);
		}
	}
	
	@Override
	public void handleGameStart(String mazeId, boolean showTail) {
		Log.d("MazeLog", CLASSNAME + "handleGameStart");
		/*
		 * Start the game...
		 */
		
    	if (multiplayerDialogFragment != null)
    	{
    		Log.d("MazeLog", CLASSNAME + "handleGameStart, dismiss multiplayerDialog");
    		multiplayerDialogFragment.dismiss();
    		multiplayerDialogFragment = null;
    	}
    	
    	utilities.showToastLong("Starting a new game");
		synchronized (gameModel) {
			gameModel.resetPlayerPositions();
			// Positions are reset before the maze is loaded; if the maze id cannot be set up, the
			// method toasts the error and finishes the activity without building any views.
			if (!gameModel.setupMaze(mazeId)) {
				// The requested maze could not be set up
				utilities.showToastLong(getResources().getString(R.string.multiplayergame_different_version_error_text));
				finish();
				return;
			}

			// The tail setting from the start message is applied to every player in the model,
			// local and remote alike.
			for (Player player: gameModel.players) {
				player.showTail = showTail;
			}
		}
		
		startMazeView();
	}
	
	/**
	 * ControlView is added after MazeView, so it is stacked on top of it in the FrameLayout. The
	 * layout is not shown here; StartGameThread sets it as the content view.
	 */
	public void startMazeView(){
		Log.d("MazeLog", CLASSNAME + "startMazeView");
        frameLayout = new FrameLayout(this);		
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		mazeView = new MazeView(getBaseContext(), gameModel);
		frameLayout.addView(mazeView);
		
		controlView = new ControlView(getBaseContext(), this);
		frameLayout.addView(controlView);		

		new StartGameThread().start();
	}
	
	/**
	 * Waits 3000 ms off the UI thread, then posts setContentView through runOnUiThread, because
	 * views may only be changed on the UI thread. If the sleep is interrupted, the trace is
	 * printed and the maze is shown at once.
	 */
	public class StartGameThread extends Thread {
	
		/**
		 * Shadows the outer CLASSNAME, so log lines from this thread carry their own prefix.
		 */
		private String CLASSNAME = "StartGameThread::";

		public void run() {
			try {            
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("MazeLog", CLASSNAME + "Start game from StartGameThread");
					setContentView(frameLayout);
				}
			});	
		}
	}
	
	@Override
	public void handlePlayerMove(String id, Coordinate currentPosition, CardinalDirection direction) {		
		Log.d("MazeLog", CLASSNAME + "handlePlayerMove, currPos: " + currentPosition + ", dir: " + direction);
		
		synchronized (gameModel) {
			gameModel.handlePlayerMove(id, currentPosition, direction);
		}
	}

	@Override
	public void handlePlayerBooster(String boosterId, String playerId) {
		Log.d("MazeLog", CLASSNAME + "handlePlayerBooster");
		synchronized (gameModel) {
			gameModel.handlePlayerBooster(boosterId, playerId);
		}
	}

	@Override
	public void handleGameFinished(String playerId) {
		Log.d("MazeLog", CLASSNAME + "handleGameFinished");
		/*
		 * Disable the controls, show the dialog offering quit or rematch
		 * and tell which player has won
		 */
		controlView.active = false;

		showMultiplayerDialog();
		firstTime = true;
		
		// The winner's name is looked up in gameModel by playerId, so that player must already be
		// in the players list.
		utilities.showToastLong(getResources().getString(R.string.multiplayer_dialog_player_won_part1_text) +
				" " + gameModel.getPlayerById(playerId).name + " " + 
		        getResources().getString(R.string.multiplayer_dialog_player_won_part2_text));
	}

	@Override
	public void setActivityClient() {
		Log.d("MazeLog", CLASSNAME + "setActivityClient");
		// Switches to the client layout and gives its info text view to clientController, which
		// writes status text into it.
		setContentView(R.layout.activity_client);
		clientTextView = (TextView) findViewById(R.id.activity_client_info_textview);
		clientController.setTextView(clientTextView);
	}


	@Override
	public void populateServerList(ArrayList<Server> servers) {
		/*
		 * Not used in this activity
		 */
	}
	
    /**
     * The dialog is kept in multiplayerDialogFragment so handleGameStart can dismiss it and
     * handleGameRematch can forward rematch requests to it.
     */
    private void showMultiplayerDialog() {
    	// DialogFragment.show() will take care of adding the fragment
    	// in a transaction. We also want to remove any currently showing
    	// dialog, so make our own transaction and take care of that here.
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	Fragment prev = getSupportFragmentManager().findFragmentByTag("multiplayerdialog");
    	if (prev != null) {
    		ft.remove(prev);
    	}
    	ft.addToBackStack(null);

    	Log.e("MazeLog", CLASSNAME + "showLevelCompleteDialog, called");
    	multiplayerDialogFragment = MultiplayerDialog.getInstance(getBaseContext(), tracker);
    	multiplayerDialogFragment.show(ft, "multiplayerdialog");
    }
    
    @Override
    public void onQuitButtonClicked() {
    	// Only sends the terminate request; the activity closes when handleGameTerminated arrives.
    	clientController.sendGameTerminate(multimazeId);
    }
    
    @Override
    public void onRematchButtonClicked() {
    	clientController.sendGameRematch(multimazeId);
    }
    
    @Override
    public void onCancel() {
    	/*
    	 *  not used in MultiplayerGame
    	 */
    	
    }

	@Override
	public void handleGameTerminated() {
		Log.d("MazeLog", CLASSNAME + "handleGameTerminated called");
		finish();
	}

	@Override
	public void handleGameRematch(String playerId) {
		Log.d("MazeLog", CLASSNAME + "handleGameRematch called");
		// Relies on the dialog shown by handleGameFinished still being held in
		// multiplayerDialogFragment.
		multiplayerDialogFragment.handleRematchReceived(playerId);
	}


}
