/*
 * Client side for the player who hosts the game: instead of using the network, it passes each
 * outgoing message straight to the ServerController in the same process by a method call. The
 * constructor stores itself in serverController.localClientController so the server can reach this
 * client directly. handleServerChosen does nothing, because no lobby join or SERVER_CONNECT
 * exchange is needed for a local server.
 */
package se.brirevan.multimazelive.network;

import android.util.Log;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.MessageBuilder;

public class LocalClientController extends ClientController {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "LocalClientController::";

	private ServerController serverController;
	
	public LocalClientController(
			ServerController serverController,
			Configuration config,
			IncomingInterface incoming,
			TextView debugTextView,
			String multimazeId, String playerName) {
		super(config, incoming, debugTextView, multimazeId, playerName);
		this.serverController = serverController;
		// Back-reference that lets the server call this client without going through the network.
		this.serverController.localClientController = this;
	}

	@Override
	public void handleServerChosen(int serverIndex) {
		
		/* Do nothing! We are local, we already joined our own server! */
		
	}

	@Override
	public void sendPlayerNew() {
		Log.d(TAG, CLASSNAME + "sendPlayerNew");
		JSONObject message = new JSONObject();
		try {
			message.put("message_type", "PLAYER_NEW");
			message.put("player_id", multimazeId);
			message.put("player_name", playerName);
			// Every player announced this way gets the fixed colour "Blue".
			message.put("player_color", "Blue");
			// The source fields come from the inherited sourceAddress, the local IP on port 6000.
			message.put("source_ip", sourceAddress.ip);
			message.put("source_port", sourceAddress.port);		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendMessage(message);		
	}

	@Override
	public void sendMessage(JSONObject message) {
		Log.d(TAG, CLASSNAME + "sendMessage");
		// No datagram is involved, so the sender address is given as an empty IP and port -1;
		// handleMessageJson passes these on only for SERVER_CONNECT.
		serverController.handleMessageJson(message, "", -1);
	}

	@Override
	public void sendGameTerminate(String playerId) {
		Log.d(TAG, CLASSNAME + "sendGameTerminate, to server via method call");
		// Uses the playerId argument exactly as it is given.
		sendMessage(new MessageBuilder().createGameTerminateMessage(playerId));		
	}

	@Override
	public void sendGameRematch(String playerId) {
		Log.d(TAG, CLASSNAME + "sendGameRematch, to server via method call");
		sendMessage(new MessageBuilder().createGameRematchMessage(playerId));		
	}

}
