/*
 * Base for client and server controllers: receiverHandler takes the messages a transport delivers,
 * parses them as JSON and dispatches on "message_type" to abstract handlers that subclasses
 * implement. Outgoing messages go over UDP through InternetService when one is set, otherwise
 * through BluetoothService. It also holds the lobby address and this device's source address, and
 * runs ConnectThreads that repeat SERVER_CONNECT to peers until removeServerConnect interrupts
 * them.
 */
package se.brirevan.multimazelive.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.utilities.MessageBuilder;
import se.brirevan.multimazelive.utilities.NetworkUtilities;

public abstract class MultiplayerController {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "MultiplayerController::";

	protected NetworkUtilities networkUtilities = NetworkUtilities.getInstance();
	
	/**
	 * A one-element list, so the lobby can be passed anywhere a list of destinations is expected.
	 */
	protected ArrayList<Address> lobbyAddress;
	InternetService internetService;
	BluetoothService bluetoothService = null;
	protected LinkedList<ConnectThread> connectThreads;
	
	protected Address sourceAddress;
	
	protected MessageBuilder messageBuilder;
	
	public MultiplayerController() {
		lobbyAddress = new ArrayList<Address>();
		lobbyAddress.add(networkUtilities.getLobbyAddress());
		
		connectThreads = new LinkedList<ConnectThread>();	
		
		// Port 6000 matches the port InternetService listens on.
		sourceAddress = new Address(networkUtilities.getLocalIpAddress(), 6000);
		messageBuilder = new MessageBuilder();
	}
	
	protected String getLocalIpAddress() {
		return networkUtilities.getLocalIpAddress();
	}
	
	protected String getExternalIpAddress() {
		return networkUtilities.getExternalIpAddress();
	}
		
	protected String getLobbyServerIpAddress() {
		return networkUtilities.getLobbyServerIpAddress();
	}		
	
	/**
	 * Called to close the UDP listening socket, ex when the application shuts down.
	 */
	public void closeSocket() {
		// Does nothing when only Bluetooth is in use.
		if (internetService != null) {
			internetService.shutdownService();
		}
	}

	/**
	 * Starts a ConnectThread that keeps sending SERVER_CONNECT messages to the given peer addresses
	 * until it is stopped with removeServerConnect.
	 */	
	protected void sendServerConnect(String peerId, ArrayList<Address> peers) {
		Log.d(TAG, CLASSNAME + "sendServerConnect");
		// The thread keeps the peers list and sends to it on every round.
		ConnectThread connectThread = new ConnectThread(peerId, peers);
		// Several threads can exist for the same peerId; removeServerConnect stops every one of
		// them.
		connectThreads.add(connectThread);
		connectThread.start();
	}
	
	/**
	 * Stops the ConnectThread, so we stop sending SERVER_CONNECT to peerId
	 */
	protected synchronized void removeServerConnect(String peerId) {
		Log.d(TAG, CLASSNAME + "removeServerConnect, remove peerId: " + peerId);
		Iterator<ConnectThread> iterator = connectThreads.iterator();
		while (iterator.hasNext()) {
			ConnectThread connectThread = iterator.next();
			Log.d(TAG, CLASSNAME + "thread with peerId: " + connectThread.peerId);
			// compareTo returning 0 means the strings are equal; the loop does not stop at the
			// first match, so every matching thread is interrupted and removed.
			if  (connectThread.peerId.compareTo(peerId) == 0) {
				Log.d(TAG, CLASSNAME + "Stop sending SERVER_CONNECT to/from peerId: " + peerId);
				// The interrupt makes the thread send one last SERVER_CONNECT before it ends (see
				// ConnectThread.run).
				connectThread.interrupt();
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				iterator.remove();
			}
		}
	}	
	
	/**
	 * Created without a Looper, so it belongs to the thread that builds the controller; it
	 * receives the Bundles posted by InternetService's receiver thread.
	 */
	public Handler receiverHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, CLASSNAME + "handleMessage: " + msg);

			String text = msg.getData().getString("message_text");
			
			if (text==null) {
				Log.d(TAG, CLASSNAME + "handleMessage, TEXT IS NULL! Don't do anything!");
			} else {
				/* Extract JSON object */
				JSONObject jsonMessage = null;
				try {
					Log.d(TAG, CLASSNAME + "handleMessage, text: " + text);
					// If parsing fails, jsonMessage stays null and handleMessageJson drops the
					// message.
					jsonMessage = new JSONObject(text); 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String fromIp = msg.getData().getString("from_ip");
				// getInt returns 0 when the key is missing.
				int fromPort = msg.getData().getInt("from_port");
				
				handleMessageJson(jsonMessage, fromIp, fromPort);
			}
		}
	};
	
	/**
	 * Parse incoming JSON message and call corresponding message type handler method
	 */	
	protected void handleMessageJson(JSONObject jsonMessage, String fromIp, int fromPort) {
		/* Messages that could not be parsed are ignored */
		if (jsonMessage == null) {
			return;
		}
		String messageType = "";
		try {
			// A missing "message_type" leaves the empty string, which matches no branch below, so
			// the message is ignored, as are unknown types.
			messageType = jsonMessage.getString("message_type");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (messageType.compareTo("PLAYER_NEW") == 0) { handlePlayerNew(jsonMessage); }
		else if (messageType.compareTo("GAME_START") == 0) { this.handleGameStart(jsonMessage); }
		else if (messageType.compareTo("PLAYER_MOVE") == 0) { this.handlePlayerMove(jsonMessage); }
		else if (messageType.compareTo("PLAYER_BOOSTER") == 0) { this.handlePlayerBooster(jsonMessage); }
		else if (messageType.compareTo("GAME_FINISHED") == 0) { this.handleGameFinished(jsonMessage); }
		else if (messageType.compareTo("SERVER_NEW") == 0) { this.handleServerNew(jsonMessage); }		
		else if (messageType.compareTo("SERVER_LIST") == 0) { this.handleServerList(jsonMessage); }
		else if (messageType.compareTo("SERVER_CLIENT_CONNECT") == 0) { this.handleServerClientConnect(jsonMessage); }
		else if (messageType.compareTo("SERVER_CONNECT") == 0) { this.handleServerConnect(jsonMessage, fromIp, fromPort); }
		else if (messageType.compareTo("GAME_TERMINATE") == 0) { this.handleGameTerminate(jsonMessage); }
		else if (messageType.compareTo("GAME_REMATCH") == 0) { this.handleGameRematch(jsonMessage); }
		
	}		
	
	protected abstract void handlePlayerNew(JSONObject message);
	
	protected abstract void handleGameStart(JSONObject message);
	
	protected abstract void handlePlayerMove(JSONObject message);
	
	protected abstract void handlePlayerBooster(JSONObject message);
	
	protected abstract void handleGameFinished(JSONObject message);
	
	protected abstract void handleServerList(JSONObject message);
	
	protected abstract void handleServerNew(JSONObject message);
	
	protected abstract void handleServerClientConnect(JSONObject message);
	
	protected abstract void handleServerConnect(JSONObject message, String fromIp, int fromPort);

	protected abstract void handleGameTerminate(JSONObject message);

	protected abstract void handleGameRematch(JSONObject message);	 	
	
	/**
	 * Whether an InternetService is set decides the transport for every send.
	 */
	protected boolean hasInternetService() {
		return internetService != null;
	}	
	
	protected void sendLobbyServerMessage(JSONObject message) {
		/* If it's a message to lobby address, send there */
		Log.d(TAG, "Send to lobby at address: " + lobbyAddress.get(0).toString());
		sendMessage(message, lobbyAddress);
	}
	
	/**
	 * Sends the given message over the chosen connection service
	 */	
	protected void sendMessage(JSONObject message, ArrayList<Address> destinations) {
		if (hasInternetService()) {
			Log.d(TAG, CLASSNAME + "sendMessage over UDP");
			internetService.sendMessage(message, destinations);
		} else {
			Log.d(TAG, CLASSNAME + "sendMessage over bluetooth");
			// The Bluetooth path takes no destinations, so the list is ignored here.
			bluetoothService.sendMessage(message);
		}		
	}
	
	protected class Client {
		public boolean isLocal;
		public Address address;
		public String playerId;
		public String playerName;
		
		public Client(Address address, String playerId, String playerName) {
			// Clients made with this constructor are marked as not local.
			this(false, address, playerId, playerName);
		}
		
		public Client(boolean isLocal, Address address, String playerId, String playerName) {
			this.isLocal = isLocal;
			this.address = address;
			this.playerId = playerId;
			this.playerName = playerName;	
		}
	}
	
	/**
	 * Every 2nd sec, sends SERVER_CONNECT to the given peers until interrupted,
	 * then sends it one last time.
	 */	
	public class ConnectThread extends Thread  {
		public String peerId;
		private ArrayList<Address> peerAddresses;
		public ConnectThread(String peerId, ArrayList<Address> peerAddresses) {
			this.peerId = peerId;
			this.peerAddresses = peerAddresses;
		}
		/**
		 * Sleeps before each send, so the first SERVER_CONNECT goes out 2 s after start; for
		 * example, if removed at 5 s, sends happen at 2 s, at 4 s and a final one at about 5 s. An
		 * interrupt that arrives during a send makes the next sleep throw at once.
		 */
		public void run() {
			setName("ConnectThread");
			try {
				while(true) {
					sleep(2000);
					Log.d(TAG, CLASSNAME + "sendServerConnect to peer over UDP! Peers: " + peerAddresses.toString());
					sendMessage(messageBuilder.createServerConnectMessage(peerId), peerAddresses);
				}
			} catch (InterruptedException e1) {
				Log.d(TAG, CLASSNAME + "Interrupted the ConnectThread!!!");
				// This final send happens after the interrupt, so the peer gets one more
				// SERVER_CONNECT after this side stops repeating.
				sendMessage(messageBuilder.createServerConnectMessage(peerId), peerAddresses);
			}
		}
	}
	
}
