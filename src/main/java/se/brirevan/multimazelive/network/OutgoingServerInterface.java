/*
 * Outgoing calls a server makes: it announces a player, starts the game, relays the move of a
 * given player and ends the game.
 */
package se.brirevan.multimazelive.network;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;

public interface OutgoingServerInterface {
	void sendPlayerNew();
	void sendGameStart();
	void sendPlayerMove(String playerId, Coordinate coord, Cell.CardinalDirection direction);
	void sendGameFinished();
}
