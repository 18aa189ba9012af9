/*
 * Callback contract the on-screen control uses to report back, level-change and movement input.
 */
package se.brirevan.multimazelive.render;

import se.brirevan.multimazelive.model.Cell;

public interface ControlInputHandler {
	void handleBackInput();

	void handleUpOrDownInput(Cell.CardinalDirection direction);

	void handleDirectionInput(Cell.CardinalDirection direction);
}
