package se.brirevan.multimazelive.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import se.brirevan.multimazelive.model.Cell.CardinalDirection;

public class Player {
	private GameModel mazeModel;
	private String TAG = "Lundi";
	private String CLASSNAME = "Player::";
	public String id;
	public String name;
	public String color;
	public Coordinate currentMazePosition, previousMazePosition;
	/* Used to store every location the player has visited, used in showing the "thread" behind the player. */
	public ArrayList<Coordinate> tail;
	public boolean showTail;
	// Index in list of all players
	public int playerNumber;
	public boolean reachedGoal;
	public ArrayList<Move> moves;
	// The player's moves, filtered for backsteps
	private ArrayList<Coordinate> history;
	// Current goal destination
	public Coordinate goalCoordinates;
	public Booster.Speed speed;
	// The current boosters the player has
	private HashMap<UUID, Booster> boosters;
	// Ids of boosters the player has activated and that still need to be picked up.
	public LinkedList<UUID> boostersToGrab;

	public Player(GameModel mazeModel, String id, String name, String color, int playerNumber) {
		this.mazeModel = mazeModel;
		this.id = id;
		this.name = name;
		this.color = color;
		this.currentMazePosition = new Coordinate(0, 0, 0);
		this.tail = new ArrayList<Coordinate>();
		this.playerNumber = playerNumber;
		this.reachedGoal = false;
		this.moves = new ArrayList<Move>();
		this.history = new ArrayList<Coordinate>();
		this.goalCoordinates = null;
		this.speed = Booster.Speed.Normal;
		this.boosters = new HashMap<UUID, Booster>();
		this.boostersToGrab = new LinkedList<UUID>();
	}

	/**
	 * Down is preferred when both Down and Up are open. currentLayerIndex is shifted before moving
	 * so it follows z. With neither open, alternativeDirection is returned even if go() ignores it
	 * as invalid.
	 */
	public CardinalDirection goDownOrUp(CardinalDirection alternativeDirection) {

		if (isValidMove(CardinalDirection.Down)) {
			mazeModel.currentLayerIndex++;
			go(CardinalDirection.Down);
			return CardinalDirection.Down;
		} else if (isValidMove(CardinalDirection.Up)) {
			mazeModel.currentLayerIndex--;
			go(CardinalDirection.Up);
			return CardinalDirection.Up;
		} else {
			go(alternativeDirection);
			return alternativeDirection;
		}
	}

	/**
	 * Moves one cell, then recurses to keep going the same way until the goal, a wall, or a cell
	 * with more than two neighbours. An invalid direction does nothing. Each cell passed adds one
	 * Move and one tail entry.
	 */
	public synchronized void go(CardinalDirection direction) {
		// If this is a valid move
		if (isValidMove(direction)) {
			// The move is recorded from the old position, so this must run before setNewPosition.
			addMove(direction);
			// On the first move the start cell seeds both tail and history, so the tail begins
			// where the player stood.
			if (tail.size() == 0) {
				tail.add(new Coordinate(currentMazePosition.z, currentMazePosition.x,
						currentMazePosition.y));
				history.add(currentMazePosition.clone());
			}

			// replace the current position with a copy of itself and change it.
			Coordinate currentCoords = currentMazePosition.clone();
			switch (direction) {
			case North:
				currentCoords.y--;
				setNewPosition(currentCoords);
				break;
			case East:
				currentCoords.x++;
				setNewPosition(currentCoords);
				break;
			case South:
				currentCoords.y++;
				setNewPosition(currentCoords);
				break;
			case West:
				currentCoords.x--;
				setNewPosition(currentCoords);
				break;
			case Up:
				currentCoords.z--;
				setNewPosition(currentCoords);
				break;
			case Down:
				currentCoords.z++;
				setNewPosition(currentCoords);
				break;
			default:
				break;
			}
			// Marks straight lines of cells from the new position as explored, in the four compass
			// directions only.
			explore(currentCoords, CardinalDirection.North);
			explore(currentCoords, CardinalDirection.East);
			explore(currentCoords, CardinalDirection.South);
			explore(currentCoords, CardinalDirection.West);

			/*
			 * Add the current position to the tail. We need this for drawing
			 * the thread effect behind the player.
			 */
			tail.add(currentMazePosition.clone());
			// A step back onto the second-last entry pops the last one instead of appending, so
			// history never holds backsteps. For example, history [A, B] and a step to A gives
			// [A], while a step to C gives [A, B, C].
			if (history.size() > 1
					&& history.get(history.size() - 2).equals(currentMazePosition)) {
				history.remove(history.size() - 1);
			} else {
				history.add(currentMazePosition.clone());
			}

			// On the goal cell no booster is checked and the run stops.
			if (reachedGoal()) {
				reachedGoal = true;
			} else {
				// Runs on every cell of a run, so boosters on cells passed through are activated
				// too.
				checkForBoosters();
				// If this is a crossing, stop.
				if (!canGoInAtLeastThreeDirections()) {
					// Continue doing same thing
					if (isValidMove(direction)) {
						go(direction);
					}
				}
			}
		}
	}

	/**
	 * Marks the given cell explored, then repeats one cell further in explorationDirection while a
	 * neighbour exists that way.
	 */
	private void explore(Coordinate currentMazePosition, CardinalDirection explorationDirection) {
		mazeModel.maze.get(currentMazePosition.z).get(currentMazePosition.y)
				.get(currentMazePosition.x).explored = true;

		if (explorationDirection == CardinalDirection.North) {
			Coordinate currentCoordsNorth = currentMazePosition.clone();
			currentCoordsNorth.y--;
			if (isValidMove(CardinalDirection.North, currentMazePosition)) {
				explore(currentCoordsNorth, CardinalDirection.North);
			}
		} else if (explorationDirection == CardinalDirection.East) {
			Coordinate currentCoordsEast = currentMazePosition.clone();
			currentCoordsEast.x++;
			if (isValidMove(CardinalDirection.East, currentMazePosition)) {
				explore(currentCoordsEast, CardinalDirection.East);
			}
		} else if (explorationDirection == CardinalDirection.South) {
			Coordinate currentCoordsSouth = currentMazePosition.clone();
			currentCoordsSouth.y++;
			if (isValidMove(CardinalDirection.South, currentMazePosition)) {
				explore(currentCoordsSouth, CardinalDirection.South);
			}
		} else if (explorationDirection == CardinalDirection.West) {
			Coordinate currentCoordsWest = currentMazePosition.clone();
			currentCoordsWest.x--;
			if (isValidMove(CardinalDirection.West, currentMazePosition)) {
				explore(currentCoordsWest, CardinalDirection.West);
			}
		}
	}

	/**
	 * An index outside the maze counts as no neighbour instead of throwing.
	 */
	private boolean isValidMove(CardinalDirection direction, Coordinate currentCoords) {
		try {
			return mazeModel.maze.get(currentCoords.z).get(currentCoords.y).get(currentCoords.x).compassNeighbours
					.hasNeighbourInDirection(direction);
		} catch (IndexOutOfBoundsException e) {
			Log.d(TAG, CLASSNAME + "isValidMove, out of bounds exception so NOT OK move!");
			return false;
		}
	}

	/**
	 * This function checks for boosters and if there is one it activates it.
	 */
	private void checkForBoosters() {
		if (mazeModel.hasBoosterInPosition(this.currentMazePosition)) {
			Booster booster = mazeModel.getBoosterInPosition(this.currentMazePosition);
			booster.activateBooster(this);
			boostersToGrab.add(booster.id);
		}
	}

	/**
	 * Steps toward the second-last history entry and checks x, then y, then z. For example,
	 * previous x 3 and current x 2 give East. A lower previous z gives Up, because Up lowers z.
	 * With fewer than two entries nothing moves and NotConfigured is returned.
	 */
	public CardinalDirection goBack() {
		if (this.history.size() > 1) {
			int indexSecondLastHistory = this.history.size() - 2;
			CardinalDirection direction = CardinalDirection.NotConfigured;
			if (this.history.get(indexSecondLastHistory).x - this.currentMazePosition.x > 0) {
				direction = CardinalDirection.East;
			} else if (this.history.get(indexSecondLastHistory).x - this.currentMazePosition.x < 0) {
				direction = CardinalDirection.West;
			} else if (this.history.get(indexSecondLastHistory).y - this.currentMazePosition.y > 0) {
				direction = CardinalDirection.South;
			} else if (this.history.get(indexSecondLastHistory).y - this.currentMazePosition.y < 0) {
				direction = CardinalDirection.North;
			} else if (this.history.get(indexSecondLastHistory).z - this.currentMazePosition.z < 0) {
				direction = CardinalDirection.Up;
			} else if (this.history.get(indexSecondLastHistory).z - this.currentMazePosition.z > 0) {
				direction = CardinalDirection.Down;
			}

			go(direction);
			return direction;
		} else {
			return CardinalDirection.NotConfigured;
		}
	}

	private void addMove(CardinalDirection direction) {
		Coordinate newCoord = currentMazePosition.clone();
		switch (direction) {
		case North:
			newCoord.y--;
			break;
		case East:
			newCoord.x++;
			break;
		case South:
			newCoord.y++;
			break;
		case West:
			newCoord.x--;
			break;
		case Up:
			newCoord.z--;
			break;
		case Down:
			newCoord.z++;
			break;
		default:
			break;
		}
		moves.add(new Move(currentMazePosition.clone(), newCoord, direction, this.speed));
	}

	public boolean reachedGoal() {
		return (goalCoordinates != null && this.currentMazePosition.x == goalCoordinates.x
				&& this.currentMazePosition.y == goalCoordinates.y && this.currentMazePosition.z == goalCoordinates.z);
	}

	/**
	 * Unlike the two-argument variant, this throws IndexOutOfBoundsException if the current
	 * position is outside the maze.
	 */
	public boolean isValidMove(CardinalDirection direction) {
		return mazeModel.maze.get(currentMazePosition.z).get(currentMazePosition.y)
				.get(currentMazePosition.x).compassNeighbours
				.hasNeighbourInDirection(direction);
	}

	/**
	 * Used to determine if a player is at a crossing or not
	 * 
	 * @return true if the current cell has more than two neighbours
	 */
	private boolean canGoInAtLeastThreeDirections() {
		return mazeModel.maze.get(currentMazePosition.z).get(currentMazePosition.y)
				.get(currentMazePosition.x).compassNeighbours.getNumberOfCompassNeighbours() > 2;
	}

	/**
	 * Sets the destination coordinates of the player; null clears them.
	 * 
	 * @param coordinates
	 */
	public void setGoalCoordinates(Coordinate coordinates) {
		this.goalCoordinates = coordinates;
	}

	/**
	 * Allows you set a new position for the player.
	 * 
	 * @param newCoordinates
	 */
	public void setNewPosition(Coordinate newCoordinates) {
		// The old position is kept before it is replaced, so previousMazePosition holds where the
		// player was before this call.
		previousMazePosition = currentMazePosition.clone();
		currentMazePosition = newCoordinates.clone();
	}

	/**
	 * Used to change the speed of a player
	 * 
	 * @param speed
	 *            The new speed
	 */
	public void setSpeed(Booster.Speed speed) {
		this.speed = speed;
	}

	/**
	 * Used to update the showTail variable
	 * 
	 * @param showThread
	 *            The new value of the showTail variable
	 * @return the old value
	 */
	public boolean setShowTail(boolean showThread) {
		// The old value is returned so a ThreadBooster can restore it when it expires.
		boolean previousValue = this.showTail;
		this.showTail = showThread;
		return previousValue;
	}

	/**
	 * This allows you to add a booster to the boosters map, keyed by the
	 * booster's id.
	 * 
	 * @param booster
	 *            The booster is the one you want to add to the map.
	 */
	public void addBooster(Booster booster) {
		Log.d(TAG, CLASSNAME + "addBooster, added booster: " + booster);
		this.boosters.put(booster.id, booster);
		return;
	}

	/**
	 * This allows you to delete a booster from the booster map when a booster
	 * the player has activated has run out.
	 * 
	 * @param id
	 *            The id that identifies the booster the player has used
	 */
	public void removeBooster(UUID id) {

		// An unknown id is only logged; the remove below then returns null and the map stays
		// unchanged.
		if (!this.boosters.containsKey(id)) {
			Log.e(TAG, CLASSNAME + "removeBooster, boosters does not contain a Booster with this id");
		}

		Booster booster = this.boosters.remove(id);
		Log.d(TAG, CLASSNAME + "removeBooster, removed booster: " + booster);
		return;
	}
}
