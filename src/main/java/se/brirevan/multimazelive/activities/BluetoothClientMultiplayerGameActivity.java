/*
 * Runs the client side of a Bluetooth multiplayer game. onCreate reads player_name from the
 * launching intent and opens DeviceListActivity to pick a device. onStart either asks the user to
 * enable Bluetooth or builds the BluetoothService and a RemoteClientController that shares it.
 * When the picker returns OK, onActivityResult passes the address to bluetoothService.connect. The
 * service then reports progress to mHandler, which on STATE_CONNECTED points the controller at the
 * info text view and starts a delayed PLAYER_NEW, while game events and control input are
 * forwarded unchanged to MultiplayerGameActivity.
 */
package se.brirevan.multimazelive.activities;

import android.app.Activity;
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
import se.brirevan.multimazelive.network.BluetoothService;
import se.brirevan.multimazelive.network.IncomingInterface;
import se.brirevan.multimazelive.network.RemoteClientController;
import se.brirevan.multimazelive.network.Server;
import se.brirevan.multimazelive.render.ControlInputHandler;

public class BluetoothClientMultiplayerGameActivity
extends MultiplayerGameActivity
implements ControlInputHandler, IncomingInterface {
    
    /**
     * Prefix used with TAG in this class's log messages.
     */
    private String CLASSNAME = "BluetoothClientMultiplayerGameActivity::";
    
    /**
     * Request codes passed to startActivityForResult; their distinct values let onActivityResult
     * tell the device picker's result from the enable-Bluetooth request.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * mHandler acts on MESSAGE_STATE_CHANGE, MESSAGE_DEVICE_NAME and MESSAGE_TOAST; a message with
     * any other what value matches no case and is ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    /**
     * mHandler reads the toast text under this key and shows it as a long toast.
     */
    public static final String TOAST_KEY = "toast";

    private static final String TAG = "MazeDebug";

    /**
     * Stays null until a MESSAGE_DEVICE_NAME arrives; it is then shown in the connected-to toast.
     */
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null until setupBluetoothService runs; onStart, onResume and onDestroy each check it before
     * use.
     */
    private BluetoothService bluetoothService = null;
    private Resources resources;
    /**
     * Taken from configuration in onCreate and handed to the RemoteClientController.
     */
    private String multimazeId;
    /**
     * Read from the player_name extra in onCreate and passed to the controller.
     */
    String playerName;
    
    TextView clientTextView;
    
    /**
     * Runs off the UI thread, waits one second after connecting and then sends PLAYER_NEW through
     * the controller. It is run in a new Thread on every connection, since a Thread can be started
     * only once.
     */
    private Thread sendPlayerNew = new Thread() {
        public void run() {
            this.setName("BluetoothClientMultiplayerGameActivity::sendPlayerNew");
            
            try {
                // An interrupt during the one-second sleep only prints its stack trace, and
                // PLAYER_NEW is still sent afterwards.
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG,CLASSNAME + "run, NOW the PLAYER_NEW message is actually sent!");
            clientController.sendPlayerNew();
        }
    };

    /**
     * Receives status messages from the BluetoothService built in setupBluetoothService. msg.what
     * picks the kind of message, and for state changes msg.arg1 carries the new BluetoothService
     * state.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                Log.d(TAG,CLASSNAME + "handleMessage, state: MESSAGE_STATE_CHANGE,");
                switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                    Log.d(TAG,CLASSNAME + "handleMessage, state: STATE_CONNECTED,");
                    
                    Log.d(TAG,CLASSNAME + "handleMessage, Send PLAYER_NEW from remote client to server!");

                    // setupBluetoothService assigns clientController together with
                    // bluetoothService, so the controller exists once the service reports a
                    // connection; it gets the text view and its Bluetooth handler before
                    // PLAYER_NEW is queued.
                    clientController.setTextView(clientTextView);
                    clientController.setBluetoothHandler();
                    
                    new Thread(sendPlayerNew).start();
                    break;
                case BluetoothService.STATE_CONNECTING:
                    Log.d(TAG,CLASSNAME + "handleMessage, state: STATE_CONNECTING,");
                    break;
                case BluetoothService.STATE_LISTEN:
                    Log.d(TAG,CLASSNAME + "handleMessage, state: STATE_LISTEN,");
                    break;
                case BluetoothService.STATE_NONE:
                    Log.d(TAG,CLASSNAME + "handleMessage, state: STATE_NONE,");
                    break;
                }
                break;
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                // The toast joins the localized connected-to text and the device name with a
                // single space.
                utilities.showToastLong(resources.getString(R.string.bluetooth_connected_to_text) + " " + mConnectedDeviceName);
                break;
            case MESSAGE_TOAST:
                utilities.showToastLong(msg.getData().getString(TOAST_KEY));
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(TAG,CLASSNAME + "onCreate called");
        
        Intent receivingIntent = getIntent();
        Bundle extras = receivingIntent.getExtras();
        // getExtras() returns null for an intent without extras, so this activity expects to be
        // launched with player_name set.
        playerName = extras.getString("player_name");
        
        setContentView(R.layout.activity_client);
        clientTextView = (TextView)findViewById(R.id.activity_client_info_textview);
        multimazeId = configuration.getMultimazeId();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        resources = getResources();
        
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            utilities.showToastLong(getResources().getString(R.string.bluetooth_not_available_text));
            finish();
        }

        else {
            // The device picker opens at once; its chosen address comes back through
            // onActivityResult under REQUEST_CONNECT_DEVICE.
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,CLASSNAME + "onStart called");
        
        // Bluetooth is not supported; the activity is already finishing
        if (mBluetoothAdapter == null) {
            return;
        }
        
        // If Bluetooth is off, the system enable dialog is shown and the service is built only
        // when it returns RESULT_OK. Otherwise the service is built here, and only while
        // bluetoothService is still null.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG,CLASSNAME + "onStart, try to start BT");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

        } 
        
        else 
        // Otherwise, set up the Bluetooth service
        {
            if (bluetoothService == null) {
                Log.d(TAG,CLASSNAME + "onStart, setup bluetooth service and start client");
                setupBluetoothService();
            }
        }
    }
    
    @Override
    public synchronized void onResume() {
    super.onResume();

    Log.d(TAG,CLASSNAME + "onResume called");
    
        if (bluetoothService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (bluetoothService.getState() == BluetoothService.STATE_NONE) {
                // Start the Bluetooth services
                bluetoothService.start();
            }
        }
    }
    
    private void setupBluetoothService() {
        Log.d(TAG,CLASSNAME + "setupChat called");
        // mHandler is given to the service so that its state, device-name and toast messages reach
        // this activity's handler.
        bluetoothService = new BluetoothService(this, mHandler);
        
        // The controller is given this same service and writes its status into clientTextView; its
        // first argument is passed as null.
        clientController = new RemoteClientController(
                null,
                bluetoothService, 
                configuration, 
                this, 
                clientTextView, 
                multimazeId, 
                playerName);
    }
    
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.d(TAG,CLASSNAME + "onPause called");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,CLASSNAME + "onStop called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,CLASSNAME + "onDestroy called");
        
        if (bluetoothService != null){
            // The service is stopped only if it was created; it stays null when Bluetooth is
            // unsupported or was never enabled.
            bluetoothService.stop();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,CLASSNAME + "onActivityResult called");
        
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            Log.d(TAG,CLASSNAME + "onActivityResult, requestCode: REQUEST_CONNECT_DEVICE");
            // Any other result, such as the user backing out of the picker, leaves the activity
            // without a connection attempt.
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                Log.d(TAG,CLASSNAME + "onActivityResult, resultCode: RESULT_OK");
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Attempt to connect to the device
                bluetoothService.connect(address);
            }
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            Log.d(TAG,CLASSNAME + "onActivityResult, requestCode: REQUEST_ENABLE_BT");
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG,CLASSNAME + "onActivityResult, resultCode: RESULT_OK");
                // Bluetooth is now enabled, so set up a session
                setupBluetoothService();
            } else {
                Log.d(TAG,CLASSNAME + "onActivityResult, resultCode: RESULT_Nok");
                // User did not enable Bluetooth or an error occurred
                Log.d(TAG,CLASSNAME + "onActivityResult, REQUEST_ENABLE_BT, BT not enabled");
                utilities.showToastLong(getResources().getString(R.string.bt_not_enabled_leaving));
                finish();
            }
            break;
        }
    }
    
    // ****************************************************************************
    //  ControlInputHandler methods
    // ****************************************************************************

    public void handleDirectionInput(Cell.CardinalDirection direction) {
        // Forwards to MultiplayerGameActivity unchanged, as do the other input and game-event
        // methods below.
        super.handleDirectionInput(direction);
    }

    public void handleBackInput() {
        super.handleBackInput();
    }
    
    public void handleUpOrDownInput(Cell.CardinalDirection alternativeDirection) {
        super.handleUpOrDownInput(alternativeDirection);
    }
    
    // ****************************************************************************
    //  IncomingInterface methods
    // ****************************************************************************
    
    @Override
    public void populateServerList(ArrayList<Server> list) {
    }
    
    /**
     * Like populateServerList, this does nothing in this activity.
     */
    @Override
    public void setActivityClient() {
    }
    
    public void handlePlayerNew(String id, String name, String color) {
        super.handlePlayerNew(id, name, color);
    }

    public void handleGameStart(String mazeId, boolean showTail) {
        super.handleGameStart(mazeId, showTail);
    }

    public void handlePlayerMove(String id, Coordinate currentPosition, Cell.CardinalDirection direction) {
        super.handlePlayerMove(id, currentPosition, direction);
    }
    
    public void handlePlayerBooster(String boosterId, String playerId) {
        super.handlePlayerBooster(boosterId, playerId);
    }

    public void handleGameFinished(String playerId) {
        super.handleGameFinished(playerId);
    }
}
