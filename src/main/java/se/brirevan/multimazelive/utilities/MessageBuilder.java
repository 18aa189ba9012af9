/*
 * Builds the JSON messages of the game protocol, with one factory method per message kind. Each
 * method creates a new JSONObject, puts the kind's name under "message_type" and adds that kind's
 * fields under fixed snake_case keys. The builder holds no state, so calls can be made in any
 * order on one instance. A JSONException raised while adding a field is printed and swallowed, and
 * the object is still returned with whatever keys were set before the failure.
 */
package se.brirevan.multimazelive.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;

public class MessageBuilder {
	
	/**
	 * Sets no fields; every method works only on its arguments.
	 */
	public MessageBuilder() {}
	
	// *** SERVER_CONNECT ***
	public JSONObject createServerConnectMessage(String peerId) {
		JSONObject serverConnectMessage = new JSONObject();
		try {
			// The type key is put first, so even if a later put fails the object still names its
			// message kind.
			serverConnectMessage.put("message_type", "SERVER_CONNECT");
			serverConnectMessage.put("peer_id", peerId);
			
		} catch (JSONException e) {
			// The stack trace goes to standard error and the partly filled object is returned, so
			// callers get no error signal.
			e.printStackTrace();
		}
		return serverConnectMessage;
	}
	// *** SERVER_LIST ***
	public JSONObject createServerListMessage() {
		JSONObject serverListMessage = new JSONObject();
		try {
			// Carries no fields beyond its type.
			serverListMessage.put("message_type", "SERVER_LIST");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverListMessage;
	}
	// *** SERVER_CLIENT_CONNECT ***
	public JSONObject createServerClientConnectMessage(String serverId, 
													   String multimazeId, 
													   String ip, 
													   int port) {
		JSONObject serverClientConnectMessage = new JSONObject();
		try {
			serverClientConnectMessage.put("message_type", "SERVER_CLIENT_CONNECT");
			serverClientConnectMessage.put("server_id", serverId);
			// multimazeId is sent under the key "client_id".
			serverClientConnectMessage.put("client_id", multimazeId);
			serverClientConnectMessage.put("client_private_ip", ip);
			// The port is stored as a JSON number, not a string.
			serverClientConnectMessage.put("client_private_port", port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverClientConnectMessage;
	}
	// *** SERVER_NEW ***
	public JSONObject createServerNewMessage(String serverInstanceId,
			                                 String serverName,
											 int maxNumberOfPlayers,
											 Maze.Difficulty difficulty,
											 String ip,
											 int port) {
		JSONObject serverNewMessage = new JSONObject();
		try {
			serverNewMessage.put("message_type", "SERVER_NEW");
			serverNewMessage.put("server_id", serverInstanceId);
			serverNewMessage.put("server_name", serverName);
			// The key is "max_number_of_players", while PLAYER_NEW uses "max_number_players" for
			// its player limit.
			serverNewMessage.put("max_number_of_players", maxNumberOfPlayers);
			// The Difficulty enum value is put as an object, and the org.json library decides its
			// text form when the message is serialized.
			serverNewMessage.put("difficulty", difficulty);
			serverNewMessage.put("server_private_ip", ip);
			serverNewMessage.put("server_private_port", port);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverNewMessage;
	}
	// *** SERVER_PLAYER_NEW ***
	public JSONObject createServerPlayerNewMessage(String serverInstanceId) {
		JSONObject serverPlayerNewMessage = new JSONObject();
		try {
			serverPlayerNewMessage.put("message_type", "SERVER_PLAYER_NEW");
			serverPlayerNewMessage.put("server_id", serverInstanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverPlayerNewMessage;
	}
	// *** SERVER_QUIT ***
	public JSONObject createServerQuitMessage(String serverInstanceId) {
		JSONObject serverQuitMessage = new JSONObject();
		try {
			serverQuitMessage.put("message_type", "SERVER_QUIT");
			serverQuitMessage.put("server_id", serverInstanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverQuitMessage;
	}
	// *** SERVER_FULL ***
	public JSONObject createServerFullMessage(String serverInstanceId) {
		JSONObject serverFullMessage = new JSONObject();
		try {
			serverFullMessage.put("message_type", "SERVER_FULL");
			serverFullMessage.put("server_id", serverInstanceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverFullMessage;
	}
	// *** GAME_START ***
	public JSONObject createGameStartMessage(String mazeId, boolean showTail) {
		JSONObject gameStartMessage = new JSONObject();
		try {
			gameStartMessage.put("message_type", "GAME_START");
			gameStartMessage.put("maze_id", mazeId);
			// Stored as a JSON boolean.
			gameStartMessage.put("show_tail", showTail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gameStartMessage;
	}
	// *** GAME_FINISHED ***
	public JSONObject createGameFinishedMessage(String playerId) {
		JSONObject gameFinishedMessage = new JSONObject();
		try {
			gameFinishedMessage.put("message_type", "GAME_FINISHED");
			gameFinishedMessage.put("player_id", playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gameFinishedMessage;
	}
	// *** PLAYER_NEW ***
	public JSONObject createPlayerNewMessage(JSONArray playerNames, JSONArray playerIds, int maxNumberOfPlayers) {
		JSONObject playerNewMessage = new JSONObject();
		try {
			playerNewMessage.put("message_type", "PLAYER_NEW");
			// Names and ids travel as two separate arrays; nothing here checks that they have the
			// same length or order.
			playerNewMessage.put("player_names", playerNames);
			playerNewMessage.put("player_ids", playerIds);
			playerNewMessage.put("max_number_players", maxNumberOfPlayers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerNewMessage;
	}
		
	// *** PLAYER_MOVE ***
	public JSONObject createPlayerMoveMessage(String playerId, Coordinate currentPosition, Cell.CardinalDirection direction) {
		JSONObject playerMoveMessage = new JSONObject();
		try {
			playerMoveMessage.put("message_type", "PLAYER_MOVE");
			playerMoveMessage.put("player_id", playerId);
			// The Coordinate's z, y and x are sent as layer, row and column.
			playerMoveMessage.put("current_layer", currentPosition.z);
			playerMoveMessage.put("current_row", currentPosition.y);
			playerMoveMessage.put("current_column", currentPosition.x);
			playerMoveMessage.put("move_direction", direction);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerMoveMessage;
	}
	// *** PLAYER_MOVE (Sent to server from client) ***
	public JSONObject createPlayerMoveMessageFromClient(String playerId, String playerName, Coordinate currentPosition, Cell.CardinalDirection direction, boolean reachedGoal) {
		JSONObject playerMoveMessage = new JSONObject();
		try {
			playerMoveMessage.put("message_type", "PLAYER_MOVE");
			playerMoveMessage.put("player_id", playerId);
			playerMoveMessage.put("player_name", playerName);
			playerMoveMessage.put("current_layer", currentPosition.z);
			playerMoveMessage.put("current_row", currentPosition.y);
			playerMoveMessage.put("current_column", currentPosition.x);
			playerMoveMessage.put("move_direction", direction);
			playerMoveMessage.put("player_reached_goal", reachedGoal);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerMoveMessage;
	}
	// *** PLAYER_BOOSTER ***
	public JSONObject createPlayerBoosterMessage(String boosterId, String playerId) {
		JSONObject playerBoosterMessage = new JSONObject();
		try {
			playerBoosterMessage.put("message_type", "PLAYER_BOOSTER");
			// Both ids are strings, so swapping the arguments still compiles; boosterId comes
			// first.
			playerBoosterMessage.put("booster_id", boosterId);
			playerBoosterMessage.put("player_id", playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerBoosterMessage;
	}
	
	// *** GAME_TERMINATE ***
	public JSONObject createGameTerminateMessage(String playerId) {
		  JSONObject message = new JSONObject();
		  try {
			  // GAME_TERMINATE and GAME_REMATCH share one shape: a type plus "player_id".
			  message.put("message_type", "GAME_TERMINATE");
			  message.put("player_id", playerId);
		  } catch (JSONException e) {
			  e.printStackTrace();
		  }
		  return message;
	}
	// *** GAME_REMATCH ***
	public JSONObject createGameRematchMessage(String playerId) {
		JSONObject message = new JSONObject();
		try {
			message.put("message_type", "GAME_REMATCH");
			message.put("player_id", playerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
