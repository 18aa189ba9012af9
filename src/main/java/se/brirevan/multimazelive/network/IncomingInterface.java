/*
 * Callbacks through which the multiplayer controllers pass each parsed message to the game screen
 * as plain ids, names and coordinates.
 */
package se.brirevan.multimazelive.network;

import java.util.ArrayList;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;

/**
 * Implemented by the game screen. The controllers call it for each message they receive.
 */
public interface IncomingInterface {
	void handlePlayerNew(String id, String name, String color);
	void handleGameStart(String mazeId, boolean showTail);
	/**
	 * currentPosition is the cell the move started in, not where it ends.
	 */
	void handlePlayerMove(String id, Coordinate currentPosition, Cell.CardinalDirection direction);
	void handlePlayerBooster(String boosterId, String playerId);
	void handleGameFinished(String playerId);
	void handleGameTerminated();
	void handleGameRematch(String playerId);
	void setActivityClient();
	/**
	 * The pick returns to ClientController.handleServerChosen as an index into this list.
	 */
	void populateServerList(ArrayList<Server> servers);
}
