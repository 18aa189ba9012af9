/*
 * Runs one side of a local-network multiplayer maze game, as host when the "is_server" extra is
 * true and as a joining player otherwise. onCreate reads the intent and, for a host, builds a
 * ServerController. Two delayed threads then act on the UI thread: after 500 ms the client
 * controller is built, either local and tied to the host's ServerController or remote, and after
 * 1000 ms the host's client announces itself as a new player. A joiner instead picks from the list
 * that populateServerList fills, then setActivityClient and startMazeView bring up the game views;
 * pausing or stopping the screen closes the sockets.
 */
package se.brirevan.multimazelive.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.network.ClientController;
import se.brirevan.multimazelive.network.InternetService;
import se.brirevan.multimazelive.network.LocalClientController;
import se.brirevan.multimazelive.network.RemoteClientController;
import se.brirevan.multimazelive.network.Server;
import se.brirevan.multimazelive.network.ServerController;
import se.brirevan.multimazelive.render.ControlView;
import se.brirevan.multimazelive.render.MazeView;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.NetworkUtilities;

public class WifiMultiplayerGameActivity extends MultiplayerGameActivity {

	private static final String TAG = "Lundi";
	private String CLASSNAME = "WifiMultiplayerGameActivity::";
	
	// Server and client data
	String multimazeId;
	// Server variables
	int serverPort;
	int clientPort;
	String serverName;
	int maxNumberOfPlayers;
	String difficulty;
	String serverIp;
	boolean showTail;
	// Client array of servers, button and textview
	ListView listView = null;
	public int buttonIndex;

	
	boolean isServer;
	String playerName;
	MazeView mazeView;
	TextView clientTextView;
	
    /**
     * Both threads are created with the activity and started once from onCreate; a Thread object
     * can be started only once. An interrupted sleep is only printed, and the controller is still
     * built.
     */
    private Thread startClientController = new Thread() {
        public void run() {
			try { sleep(500); }
			catch (InterruptedException e) { e.printStackTrace(); }
            runOnUiThread(new Runnable() {
                public void run() {
                	if (isServer) {
                		// For the host the controller talks to serverController directly, which
                		// onCreate creates before this thread is started.
                		clientController = new LocalClientController(serverController, Configuration.getInstance(getBaseContext()), WifiMultiplayerGameActivity.this, clientTextView, multimazeId, playerName);
                	} else {
                        InternetService internetService = new InternetService();
                        // clientTextView is still null for a joiner here, since only the host
                        // branch of onCreate sets it; setActivityClient hands the controller its
                        // text view later.
                        clientController = new RemoteClientController(internetService, null, Configuration.getInstance(getBaseContext()), WifiMultiplayerGameActivity.this, clientTextView, multimazeId, playerName);
                	}
                }
            });
        }  
    };
    
    /**
     * Its 1000 ms wait is 500 ms longer than startClientController's, so clientController is
     * normally set when sendPlayerNew runs; a joiner does nothing here and joins through the
     * server list instead.
     */
    private Thread connectWithServer = new Thread() {
        public void run() {
			try { sleep(1000); }
			catch (InterruptedException e) { e.printStackTrace(); }
            runOnUiThread(new Runnable() {
                public void run() {
                	if (isServer) {
                      	Log.d(TAG, CLASSNAME + "Connect client with server");
                      	clientController.sendPlayerNew();
                	}
                }
            });
        }   
    };
    
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
		
		// The intent must carry extras, because every read here goes through getExtras() without a
		// null check.
		isServer = getIntent().getExtras().getBoolean("is_server");
		
		multimazeId = configuration.getMultimazeId();
		
		if (isServer) {
			// Starts server
			serverName = getIntent().getExtras().getString("server_name");
			maxNumberOfPlayers = getIntent().getExtras().getInt("number_players");
			difficulty = getIntent().getExtras().getString("difficulty");
			serverPort = 6000; // Make the port user configurable
			clientPort = 6010; // Make the port user configurable
			showTail = getIntent().getExtras().getBoolean("show_tail");
			serverIp = NetworkUtilities.getInstance().getLocalIpAddress();
			
			setContentView(R.layout.activity_client);
			clientTextView = (TextView)findViewById(R.id.activity_client_info_textview);
			RelativeLayout clientLayout = (RelativeLayout)findViewById(R.id.activity_client_layout);
			TextView listeningTextView = new TextView(getBaseContext());
			// The host shows this device's local IP with the fixed server port, as "Listening on:
			// " followed by ip:6000.
			listeningTextView.setText("Listening on: "+serverIp+":"+serverPort);
			clientLayout.addView(listeningTextView);
			
		} else {
			// Starts client
			serverIp = getIntent().getExtras().getString("server_ip");
			serverPort = getIntent().getExtras().getInt("server_port");
			clientPort = getIntent().getExtras().getInt("client_port");
			
			// Choose game layout
			setContentView(R.layout.remote_client_layout);
		}

		playerName = getIntent().getExtras().getString("player_name");
		
		gameModel = new GameModel(this.getBaseContext(), multimazeId);
		
		if (isServer){
	        InternetService internetService = new InternetService();
	        // Enum.valueOf needs the "difficulty" extra to match a Maze.Difficulty constant name
	        // exactly, case included; any other string throws IllegalArgumentException and a
	        // missing one throws NullPointerException.
	        Maze.Difficulty diff = Enum.valueOf(Maze.Difficulty.class,this.difficulty);
			serverController = new ServerController(internetService, null, Configuration.getInstance(getBaseContext()), clientTextView, serverName, maxNumberOfPlayers, diff,showTail);	
		}
		
		startClientController.start();
		connectWithServer.start();
	}
 
	// CLIENT SIDE
	public void populateServerList(ArrayList<Server> servers) {
		Log.d(TAG, CLASSNAME+"populateServerList");
		LinearLayout layout = (LinearLayout)findViewById(R.id.remote_client_linearlayout);

		// Each button gets the current counter value as its own serverIndex, so the index is the
		// server's position in this call's servers list, starting again from 0 on every call.
		buttonIndex = 0;
		
		// Create list of game servers and walk through them
		for (Server server : servers) {
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.game_server_item, null, true);

			TextView serverNameTextview = (TextView) v.findViewById(R.id.server_name);
			serverNameTextview.setText(server.name);
			TextView numberOfPlayersTextview = (TextView) v.findViewById(R.id.server_number_of_players);
			numberOfPlayersTextview.setText(server.currentNumberOfPlayers+"/"+server.maxNumberOfPlayers);
			Button button = (Button) v.findViewById(R.id.server_join);
			button.setText("Join server");
			
			utilities.setTextviewFont(serverNameTextview);
			utilities.setTextviewFont(numberOfPlayersTextview);
			utilities.setButtonFont(button);
			
			button.setOnClickListener(new JoinServerOnClickListener(buttonIndex)); 
			layout.addView(v);
			buttonIndex++;
		}		
	}

	private class JoinServerOnClickListener implements View.OnClickListener {
		int serverIndex;

		public JoinServerOnClickListener(int serverIndex) {
			super();
			this.serverIndex = serverIndex;
		}

		public void onClick(View v) {
			Log.d(TAG, CLASSNAME+"Player clicked server, index: " + buttonIndex);
			utilities.showToastShort("Server chosen");
			// The stored index, not the shared buttonIndex, picks the server, so each button keeps
			// pointing at its own entry.
			clientController.handleServerChosen(serverIndex);	
		}
	}
	
	/**
	 * The quit message goes out only when serverController is set, which onCreate does for a host,
	 * and only before its game has started.
	 */
	private void maybeSendServerQuit() {
		if (serverController != null) {
			if (!serverController.gameStarted) {
				serverController.sendServerQuit();
			}
		}
	}

	/**
	 * Both onPause and onStop run this cleanup, so leaving the screen shuts down the network side
	 * even if only onPause is reached.
	 */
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
	
	// CLIENT SIDE
	private void closeSocket() {
		Log.e(TAG, CLASSNAME+ "CLOOOOOSEEEEE SOOOOCKEEEEET!!!!!");
		// The host closes both its server socket and its own client socket. A joining player
		// closes only the client socket, which is not there in the first 500 ms.
		if (isServer) {
			serverController.closeSocket();
		}
		if (clientController != null) {
			clientController.closeSocket();
		}
	}
	
	// CLIENT SIDE
	public void startMazeView() {
		Log.d(TAG, CLASSNAME+"startMazeView");
		// ControlView is added after MazeView, so it is drawn on top, because later children of a
		// FrameLayout are drawn above earlier ones.
		frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        mazeView = new MazeView(getBaseContext(), gameModel);
		frameLayout.addView(mazeView);
		
		controlView = new ControlView(this.getBaseContext(), this);
		frameLayout.addView(controlView);
		
        // Each game's maze is shown 3000 ms after its start.
        new StartGameThread().start();
	}

	/**
	 * Swaps a joiner's server list for the client layout and gives the controller the new text
	 * view, which it did not have when it was built.
	 */
	public void setActivityClient() {
		Log.d(TAG, CLASSNAME+"setActivityClient");
		setContentView(R.layout.activity_client);
		clientTextView = (TextView)findViewById(R.id.activity_client_info_textview);
		clientController.setTextView(clientTextView);
		
	}

}
