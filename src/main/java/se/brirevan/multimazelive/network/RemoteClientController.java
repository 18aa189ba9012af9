package se.brirevan.multimazelive.network;

import android.util.Log;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.utilities.Configuration;

public class RemoteClientController extends ClientController {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "RemoteClientController::";

	private String serverId;
	private ArrayList<Address> serverAddress;
	ArrayList<Server> servers;
	
	public RemoteClientController(
			InternetService internetService, BluetoothService bluetoothService, Configuration config, IncomingInterface incoming, TextView debugTextView,
			String multimazeId, String playerName) {
		super(config, incoming, debugTextView, multimazeId, playerName);
		this.internetService = internetService;
		this.bluetoothService = bluetoothService;
		
		if (this.internetService != null) {
			this.internetService.setHandler(receiverHandler);		
		}
		
		this.serverAddress = new ArrayList<Address>();
		this.servers = new ArrayList<Server>();
		
		serverId = "";	
		
		if (this.internetService != null) {
			this.sendServerList();
		}
	}

	@Override
	public void setBluetoothHandler() {
		bluetoothService.setHandler(receiverHandler);		
	}
	
	/**
	 * Sends a SERVER_LIST message to the lobby server
	 */	
	private void sendServerList() {
		Log.d(TAG, "sendServerList");
		sendLobbyServerMessage(messageBuilder.createServerListMessage());
	}	
	
	/**
	 * Populates a list of the servers currently available in the lobby
	 */	
	@Override
	protected void handleServerList(JSONObject message) {
		Log.d(TAG, "handleServerList, populate list!");

		this.servers = new ArrayList<Server>();

		try {
			JSONArray serverIds = message.getJSONArray("server_ids");
			JSONArray serverNames = message.getJSONArray("server_names");
			JSONArray maxNumberOfPlayers = message.getJSONArray("max_number_of_players");
			JSONArray currentNumberOfPlayers = message.getJSONArray("current_number_of_players");
			JSONArray difficulties = message.getJSONArray("difficulties");
			JSONArray serverPublicIps = message.getJSONArray("server_public_ips");
			JSONArray serverPublicPorts = message.getJSONArray("server_public_ports");
			JSONArray serverPrivateIps = message.getJSONArray("server_private_ips");
			JSONArray serverPrivatePorts = message.getJSONArray("server_private_ports");
			
			for (int i=0; i < serverNames.length(); i++) {
				String serverId = serverIds.getString(i);
				String serverName = serverNames.getString(i);
				int maxNrOfPlayers = maxNumberOfPlayers.getInt(i);
				int currNrOfPlayers = currentNumberOfPlayers.getInt(i);
				String difficulty = difficulties.getString(i);
				InetAddress serverPublicIp = InetAddress.getByName(serverPublicIps.getString(i));
				int serverPublicPort = serverPublicPorts.getInt(i);
				InetAddress serverPrivateIp = InetAddress.getByName(serverPrivateIps.getString(i));
				int serverPrivatePort = serverPrivatePorts.getInt(i);
				Server server = new Server(serverId, serverName, maxNrOfPlayers, currNrOfPlayers, difficulty,
						serverPublicIp, serverPublicPort, serverPrivateIp, serverPrivatePort);
				servers.add(server);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		/* Send incoming parsed servers to main activity for populating listview */
		incoming.populateServerList(servers);
	}

	/**
	 * Sends SERVER_CLIENT_CONNECT to the lobby and then starts sending SERVER_CONNECT to the chosen server's private address,
	 * and to its public one where that differs
	 * @param index
	 */
	@Override
	public void handleServerChosen(int index) {
		Log.d(TAG, "handleServerChosen");
		
		Server server = servers.get(index);
		serverId = server.id;
		this.serverAddress.add(new Address(server.publicIp.getHostAddress(), server.publicPort));

		sendServerClientConnect();
		
		/* Send connect messages (every 2nd second onwards) to the chosen server's private address */
		ArrayList<Address> peers = new ArrayList<Address>();

		peers.add(new Address(
				server.privateIp.getHostAddress(),
				server.privatePort));
		
		/* If the server's public and private addresses differ, the public address is tried too */
		if (server.privateIp.getHostAddress().compareTo(server.publicIp.getHostAddress()) != 0) {
			Log.d(TAG, "Send to both public and private!");
			peers.add(new Address(
					server.publicIp.getHostAddress(),
					server.publicPort));
		}
		
		sendServerConnect(this.multimazeId, peers);
	}

	/**
	 * Send SERVER_CLIENT_CONNECT message to lobby server
	 */
	private void sendServerClientConnect() {
		Log.d(TAG, "sendServerClientConnect");
		sendLobbyServerMessage(messageBuilder.createServerClientConnectMessage(
				this.serverId, this.multimazeId, this.sourceAddress.ip, this.sourceAddress.port));
	}

	@Override
	protected void handleServerConnect(JSONObject message, String fromIp, int fromPort) {
		Log.d(TAG, "handleServerConnect");
		
		/* Stop sending SERVER_CONNECT to the server */
		this.removeServerConnect(multimazeId);
		
		/* Save chosen server's address so we can send messages to it over UDP! */
		Log.d(TAG, "Server shall be: " + fromIp + ":" + fromPort);

		this.serverAddress.get(0).ip = fromIp;
		this.serverAddress.get(0).port = fromPort;

		/* Change main activity for controlling the game as client */
		incoming.setActivityClient();
		
		/* Inform server that your player is ready! */
		sendPlayerNew();
	}
	
	@Override
	public void sendPlayerNew() {
		Log.d(TAG, "sendPlayerNew");
		JSONObject message = new JSONObject();
		try {
			message.put("message_type", "PLAYER_NEW");
			message.put("player_id", this.multimazeId);
			message.put("player_name", this.playerName);
			message.put("player_color", "Blue");
			message.put("source_ip", this.sourceAddress.ip);
			message.put("source_port", this.sourceAddress.port);		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendMessage(message);		
	}

	/**
	 * Sends the given message to the chosen server's address
	 */	
	@Override
	protected void sendMessage(JSONObject message) {
		Log.d(TAG, "sendMessage to server!");		
		sendMessage(message, this.serverAddress);
	}

	@Override
	public void sendGameTerminate(String playerId) {
		Log.d(TAG, CLASSNAME + "sendGameTerminate, to server by sending network message");
		sendMessage(messageBuilder.createGameTerminateMessage(multimazeId));
	}

	@Override
	public void sendGameRematch(String playerId) {
		Log.d(TAG, CLASSNAME + "sendGameRematch, to server by sending network message");		
		sendMessage(messageBuilder.createGameRematchMessage(multimazeId));		
	}

}
