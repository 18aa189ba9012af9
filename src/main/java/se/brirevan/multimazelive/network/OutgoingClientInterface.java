/*
 * Outgoing calls a client makes: it announces its player and reports each move, including whether
 * the goal was reached.
 */
package se.brirevan.multimazelive.network;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;

public interface OutgoingClientInterface {
	void sendPlayerNew();
	void sendPlayerMove(Coordinate coord, Cell.CardinalDirection direction, boolean reachedGoal);
}
