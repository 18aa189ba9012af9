package se.brirevan.multimazelive.network;

import android.util.Log;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.utilities.Configuration;

/**
 * Player side of a multiplayer game. Sends the local player's moves, boosters, quit and rematch
 * to the server, and hands the game messages the server sends to the screen through incoming.
 * Subclasses choose how messages reach the server.
 */
public abstract class ClientController extends MultiplayerController implements OutgoingClientInterface {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "ClientController::";

	// Colour given to every player listed in PLAYER_NEW, the same one each client announces
	private static final String PLAYER_COLOR = "Blue";

	protected IncomingInterface incoming;
	protected TextView textView;
	protected String multimazeId;
	protected String playerName;

	public ClientController(Configuration config, IncomingInterface incoming, TextView textView,
			String multimazeId, String playerName) {
		super();
		this.incoming = incoming;
		this.textView = textView;
		this.multimazeId = multimazeId;
		this.playerName = playerName;
	}

	/**
	 * Sets the view that lists the players. The Wi-Fi join screen hands it on once its layout is shown.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Lets the Bluetooth service deliver what it receives to this controller.
	 */
	public void setBluetoothHandler() {
		Log.d(TAG, CLASSNAME + "setBluetoothHandler");
		if (bluetoothService != null) {
			bluetoothService.setHandler(receiverHandler);
		}
	}

	/**
	 * Called with the index, in the list given to populateServerList, of the server the player picked.
	 */
	public abstract void handleServerChosen(int serverIndex);

	/**
	 * Sends the given message to the server.
	 */
	protected abstract void sendMessage(JSONObject message);

	public abstract void sendGameTerminate(String playerId);

	public abstract void sendGameRematch(String playerId);

	/**
	 * Sends the cell the move started in, its direction and whether it reached the goal.
	 */
	@Override
	public void sendPlayerMove(Coordinate currentPosition, Cell.CardinalDirection direction, boolean reachedGoal) {
		Log.d(TAG, CLASSNAME + "sendPlayerMove, from: " + currentPosition + ", direction: " + direction);
		sendMessage(messageBuilder.createPlayerMoveMessageFromClient(
				multimazeId, playerName, currentPosition, direction, reachedGoal));
	}

	/**
	 * Asks the server for the booster; the server answers with PLAYER_BOOSTER if it is still there.
	 */
	public void sendPlayerBooster(String boosterId, String playerId) {
		Log.d(TAG, CLASSNAME + "sendPlayerBooster, booster: " + boosterId + ", player: " + playerId);
		sendMessage(messageBuilder.createPlayerBoosterMessage(boosterId, playerId));
	}

	/**
	 * Adds every player the server lists and shows the list in the text view.
	 */
	@Override
	protected void handlePlayerNew(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handlePlayerNew");
		try {
			JSONArray playerIds = message.getJSONArray("player_ids");
			JSONArray playerNames = message.getJSONArray("player_names");
			int maxNumberOfPlayers = message.optInt("max_number_players", playerIds.length());

			StringBuilder players = new StringBuilder();
			players.append("Players ").append(playerIds.length()).append("/").append(maxNumberOfPlayers).append(":");
			for (int i = 0; i < playerIds.length(); i++) {
				String playerId = playerIds.getString(i);
				String name = playerNames.getString(i);
				incoming.handlePlayerNew(playerId, name, PLAYER_COLOR);
				players.append("\n").append(name);
			}

			// The Wi-Fi join screen has no text view until it shows its client layout
			if (textView != null) {
				textView.setText(players.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleGameStart(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleGameStart");
		try {
			String mazeId = message.getString("maze_id");
			boolean showTail = message.getBoolean("show_tail");
			incoming.handleGameStart(mazeId, showTail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the move as ServerController.handlePlayerMove does, so the player replays it from the
	 * cell it started in.
	 */
	@Override
	protected void handlePlayerMove(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handlePlayerMove");
		String playerId = "",
				moveDirection = "";
		int currentLayerNumber = -1,
				currentRowNumber = -1,
				currentColumnNumber = -1;
		try {
			playerId = message.getString("player_id");
			currentLayerNumber = message.getInt("current_layer");
			currentRowNumber = message.getInt("current_row");
			currentColumnNumber = message.getInt("current_column");
			moveDirection = message.getString("move_direction");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Coordinate currentPosition = new Coordinate(currentLayerNumber, currentRowNumber, currentColumnNumber);
		Cell.CardinalDirection direction = Cell.CardinalDirection.valueOf(moveDirection);
		incoming.handlePlayerMove(playerId, currentPosition, direction);
	}

	@Override
	protected void handlePlayerBooster(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handlePlayerBooster");
		try {
			String boosterId = message.getString("booster_id");
			String playerId = message.getString("player_id");
			incoming.handlePlayerBooster(boosterId, playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleGameFinished(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleGameFinished");
		try {
			String playerId = message.getString("player_id");
			incoming.handleGameFinished(playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleGameTerminate(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleGameTerminate");
		incoming.handleGameTerminated();
	}

	@Override
	protected void handleGameRematch(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleGameRematch");
		try {
			String playerId = message.getString("player_id");
			incoming.handleGameRematch(playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Lobby and server-side messages are ignored by a client unless a subclass handles them
	 */

	@Override
	protected void handleServerList(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleServerList, ignored");
	}

	@Override
	protected void handleServerNew(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleServerNew, ignored");
	}

	@Override
	protected void handleServerClientConnect(JSONObject message) {
		Log.d(TAG, CLASSNAME + "handleServerClientConnect, ignored");
	}

	@Override
	protected void handleServerConnect(JSONObject message, String fromIp, int fromPort) {
		Log.d(TAG, CLASSNAME + "handleServerConnect, ignored");
	}
}
