/*
 * Hosts a Bluetooth multiplayer maze game with this device as the server, and also runs a local
 * player on the same device. onCreate reads the game settings from the launching intent. onStart
 * asks for Bluetooth to be enabled and for the device to be discoverable. Once Bluetooth is on, a
 * BluetoothService is created and then started in onResume. When mHandler receives
 * STATE_CONNECTED, it builds a ServerController, then two delayed tasks create the
 * LocalClientController and send PLAYER_NEW, in that order. The handle* callbacks forward to
 * MultiplayerGameActivity.
 */
package se.brirevan.multimazelive.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.network.BluetoothService;
import se.brirevan.multimazelive.network.IncomingInterface;
import se.brirevan.multimazelive.network.LocalClientController;
import se.brirevan.multimazelive.network.Server;
import se.brirevan.multimazelive.network.ServerController;
import se.brirevan.multimazelive.render.ControlInputHandler;
import se.brirevan.multimazelive.utilities.Configuration;

public class BluetoothServerMultiplayerGameActivity extends MultiplayerGameActivity implements ControlInputHandler, IncomingInterface {

	private String CLASSNAME = "BluetoothServerMultiplayerGameActivity::";

	private String multimazeId;

	/**
	 * These game settings are filled in onCreate from the intent extras and passed to the
	 * ServerController and LocalClientController when a connection arrives.
	 */
	String serverName;
	String playerName;
	int maxNumberOfPlayers;
	Maze.Difficulty difficulty;
	boolean showTail;

	TextView clientTextView;
	
	private static final String TAG = "MultiMaze";

	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST_KEY = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	
	private Resources resources;

	/**
	 * Set from the MESSAGE_DEVICE_NAME bundle and used only to build the "connected to" toast.
	 */
	private String mConnectedDeviceName = null;
	
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * Stays null until Bluetooth is enabled, either already on in onStart or granted through
	 * onActivityResult. onResume and onDestroy check for null before using it.
	 */
	private BluetoothService bluetoothService = null;
	
	/**
	 * Used only as a Runnable passed to new Threads. It waits 200 ms off the UI thread, then
	 * builds the LocalClientController on the UI thread. It relies on mHandler having assigned
	 * serverController before this task is started.
	 */
	private Thread createLocalClientController = new Thread() {
		public void run() {
			setName(CLASSNAME + "createLocalClientController");
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Log.d(TAG, CLASSNAME + "createLocalClientController, Create LocalClientController" );
					clientController = new LocalClientController(serverController,	Configuration.getInstance(getBaseContext()), BluetoothServerMultiplayerGameActivity.this, clientTextView, multimazeId, playerName);
				}
			});
		}
	};
	
	/**
	 * Ordering depends only on the delays: PLAYER_NEW is sent about 400 ms after connection,
	 * roughly 200 ms after the controller is created. If this delay were no longer than the one
	 * above, clientController could still be null here.
	 */
	private Thread localClientControllerSendPlayerNew = new Thread() {
		public void run() {
			setName(CLASSNAME + "localClientControllerSendPlayerNew");
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// By now the LocalClientController is expected to be initialized.
					Log.d(TAG, CLASSNAME + "localClientControllerSendPlayerNew"
							+ ", send PLAYER_NEW via IPC to ServerController");
					clientController.sendPlayerNew();
				}
			});
		}
		
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, CLASSNAME + "onCreate called");
		// The activity must be started with the extras server_name, player_name, number_players,
		// difficulty and show_tail. If there are no extras, getExtras() returns null and this line
		// throws.
		serverName = getIntent().getExtras().getString("server_name");
		playerName = getIntent().getExtras().getString("player_name");
		maxNumberOfPlayers = getIntent().getExtras().getInt("number_players");
		String difficultyString = getIntent().getExtras().getString("difficulty");
		// The string must match a Maze.Difficulty constant name exactly. Otherwise valueOf throws
		// IllegalArgumentException, or NullPointerException if the extra is missing.
		difficulty = Enum.valueOf(Maze.Difficulty.class, difficultyString);
		showTail = getIntent().getExtras().getBoolean("show_tail");
        
        resources = getResources();
        
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth. The activity finishes without
		// inflating the layout, so clientTextView and multimazeId stay unset.
		if (mBluetoothAdapter == null) {
			utilities.showToastLong(getResources().getString(R.string.bluetooth_not_available_text));
			finish();
		} else {
			
		//Set up activity
			setContentView(R.layout.activity_client);
			
		//TextViews
		clientTextView = (TextView) findViewById(R.id.activity_client_info_textview);
		
		TextView serverNameTextView = (TextView) findViewById(R.id.activity_client_server_name_textview);
		serverNameTextView.setText(getResources().getString(R.string.bluetooth_server_multiplayer_game_host_id_text) + " " + mBluetoothAdapter.getName());
		
		// multimazeId is handed to the LocalClientController when a client connects.
		multimazeId = configuration.getMultimazeId();
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, CLASSNAME + "onStart called");
		// If BT is not on, request that it be enabled.
		// setupBluetoothService() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Log.d(TAG, CLASSNAME + "onStart, try to start BT");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, set up the Bluetooth service
		} else if (bluetoothService == null) {
			Log.d(TAG, CLASSNAME + "onStart, setup bluetooth service");
			setupBluetoothService();
		} else {
			Log.d(TAG, CLASSNAME + "onStart, BT service already running!");
		}
		
		// This runs whichever branch was taken, so the enable request and the discoverable request
		// can both be launched in one onStart.
		ensureDiscoverable();
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		Log.d(TAG, CLASSNAME + "onResume called");
		
		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (bluetoothService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (bluetoothService.getState() == BluetoothService.STATE_NONE) {
				// Start the Bluetooth service
				Log.d(TAG, CLASSNAME + "onResume, start bt service");
				// Starting only from STATE_NONE keeps repeated resumes from restarting a service
				// that is already listening or connected.
				bluetoothService.start();
			}
		}
	}
	
	/**
	 * Creates the Bluetooth service that performs the Bluetooth connections.
	 */
	private void setupBluetoothService() {
		Log.d(TAG, CLASSNAME + "setupBluetoothService called");

		// The service reports state changes, the device name and toast text back through mHandler.
		bluetoothService = new BluetoothService(this, mHandler);
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		Log.d(TAG, CLASSNAME + "onPause called");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, CLASSNAME + "onStop called");
	}

	@Override
	public void onDestroy() {
		// The service is stopped only if it was ever created. It is null when Bluetooth was never
		// enabled.
		super.onDestroy();
		// Stop the Bluetooth service
		if (bluetoothService != null) bluetoothService.stop();
		Log.d(TAG, CLASSNAME + "onDestroy called");
	}

	/**
	 * The server lists no servers, so this callback has no effect.
	 */
	@Override
	public void populateServerList(ArrayList<Server> servers) {}

	/**
	 * Makes this device discoverable.
	 */
	private void ensureDiscoverable() {
		Log.d(TAG, CLASSNAME + "ensureDiscoverable, ensure discoverable");
		// The request is skipped when the device is already connectable and discoverable.
		// Otherwise it asks for 300 seconds of discoverability.
		if (mBluetoothAdapter.getScanMode() !=
		    BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, CLASSNAME + "onActivityResult called");
		// Only REQUEST_ENABLE_BT is acted on. Any other request code falls through after the log
		// line.
		switch (requestCode) {
		// Refusing Bluetooth ends the activity, because no service can exist without it.
		case REQUEST_ENABLE_BT :
			Log.d(TAG, CLASSNAME + "onActivityResult, requestCode: REQUEST_ENABLE_BT");
			// When the request to enable Bluetooth returns
			if (resultCode == RESULT_OK) {
				// Bluetooth is now enabled, so set up the Bluetooth service
				Log.d(TAG, CLASSNAME + "onActivityResult, resultCode: RESULT_OK");
				setupBluetoothService();
			} else {
				Log.d(TAG, CLASSNAME + "onActivityResult, resultCode: RESULT_Nok");
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, CLASSNAME + "onActivityResult, BT not enabled");
				utilities.showToastLong(getResources().getString(R.string.bt_not_enabled_leaving));
				finish();
			}
		}
	}
	
	// The Handler that gets information back from the BluetoothService
	private final Handler mHandler = new Handler() {
		// The Handler is created without a Looper while the activity is constructed, so it binds
		// to the main thread. Every message, and the ServerController it creates, runs on the UI
		// thread. MESSAGE_READ and MESSAGE_WRITE are only logged.
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, CLASSNAME + "handleMessage, BluetoothServerMultiplayerGameActivity:s handler");
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE :
				Log.d(TAG, CLASSNAME + "MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED :
					Log.d(TAG, CLASSNAME + "handleMessage, state: STATE_CONNECTED");
					
					// Each STATE_CONNECTED builds a fresh ServerController that replaces any
					// earlier one. It sends over bluetoothService and writes status text into
					// clientTextView.
					serverController = new ServerController(null, bluetoothService, Configuration.getInstance(getBaseContext()), clientTextView, serverName, 2, difficulty, showTail);
					
					// A Thread can be started only once, so each connection runs both in new Threads.
					new Thread(createLocalClientController).start();
					new Thread(localClientControllerSendPlayerNew).start();
					
					break;
				case BluetoothService.STATE_CONNECTING :
					Log.d(TAG, CLASSNAME + "handleMessage, state: STATE_CONNECTING,");
					break;
				case BluetoothService.STATE_LISTEN :
					Log.d(TAG, CLASSNAME + "handleMessage, state: STATE_LISTEN,");
					break;
				case BluetoothService.STATE_NONE :
					Log.d(TAG, CLASSNAME + "handleMessage, state: STATE_NONE,");
					break;
				}
				break;
				
			case MESSAGE_DEVICE_NAME :
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				// The device name comes from the DEVICE_NAME key of the message bundle. If the key
				// is absent, the toast shows "null".
				utilities.showToastLong(resources.getString(R.string.bluetooth_connected_to_text) + " " + mConnectedDeviceName);
				break;
				
			case MESSAGE_TOAST :
				// The text comes from the TOAST_KEY entry of the message bundle.
				utilities.showToastLong(msg.getData().getString(TOAST_KEY));
				break;
			}
		}
	};

	/**
	 * Left empty, so calling it has no effect in this activity.
	 */
	@Override
	public void setActivityClient() {
		
	}
	
	/**
	 * This and the following input and network callbacks pass their arguments unchanged to
	 * MultiplayerGameActivity.
	 */
	@Override
	public void handleDirectionInput(Cell.CardinalDirection direction) {
		super.handleDirectionInput(direction);
	}
	
	@Override
	public void handleBackInput() {
		super.handleBackInput();
	}
	
	@Override
	public void handleUpOrDownInput(Cell.CardinalDirection alternativeDirection) {
		super.handleUpOrDownInput(alternativeDirection);
	}

	@Override
	public void handlePlayerNew(String id, String name, String color) {
		super.handlePlayerNew(id, name, color);
		
	}

	@Override
	public void handleGameStart(String mazeId, boolean showTail) {
		super.handleGameStart(mazeId, showTail);		
	}

	@Override
	public void handlePlayerMove(String id, Coordinate currentPosition, Cell.CardinalDirection direction) {
		super.handlePlayerMove(id, currentPosition, direction);
	}

	@Override
	public void handlePlayerBooster(String boosterId, String playerId) {
		super.handlePlayerBooster(boosterId, playerId);
	}

	@Override
	public void handleGameFinished(String playerId) {
		super.handleGameFinished(playerId);
	}

}
