/*
 * Keeps the drawable form of a GameModel in step with the model. Update adds graphics for players
 * and boosters the model has gained, refreshes each player and the maze, and returns whether a
 * repaint is needed. Draw then paints the local player's maze layer, every player, the boosters
 * still in the model, and a frame-timing marker. Model data is read inside synchronized(gameModel)
 * blocks. The scale factors stay 0 until setWidthAndHeight turns the maze's cell counts and the
 * block size into them.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Player;

public class  GraphicalElements {
	private View view = null;
	private GameModel gameModel;
	private Paint paint;
	private int blockSize;
	private float factorWidth;
	private float factorHeight;
	private GraphicalMaze graphicalMaze;
	private ArrayList<GraphicalPlayer> graphicalPlayers;
	private ArrayList<GraphicalBooster> graphicalBoosters;
	private FrameSituation frameSituation;

	public long fps;

	/**
	 * Needs gameModel.mazeObject and the maze in place, since both the block size and
	 * GraphicalMaze are read here.
	 */
	public GraphicalElements(MazeView view, GameModel gameModel) {
		this.view = view;
		this.gameModel = gameModel;

		this.paint = new Paint();

		// Before creating graphics the mazeobject must exist
		this.blockSize = gameModel.mazeObject.getBlockSize();

		synchronized(gameModel) {
			this.graphicalMaze = new GraphicalMaze(view, gameModel);
		}
		this.graphicalPlayers =  new ArrayList<GraphicalPlayer>();
		this.graphicalBoosters =  new ArrayList<GraphicalBooster>();

		this.frameSituation = new FrameSituation();
	}

	/**
	 * New entries are detected only when the model's count exceeds the list's count. The lists
	 * only grow: a booster gone from the model stays in graphicalBoosters and is skipped by
	 * drawBoosters.
	 */
	public boolean Update() {
		// Update so that new players are added and existing
		// are updated, return true if redraw is needed.
		boolean redrawNeeded = false;
		synchronized(gameModel) {
			// Check new players
			if(gameModel.players.size() > graphicalPlayers.size()) {
				addNewPlayersToGraphicalPlayersList();
				redrawNeeded = true;
			}
			// Update players
			for(GraphicalPlayer graphicalPlayer : graphicalPlayers) {
				if(graphicalPlayer.update()) {
					redrawNeeded = true;
				}
			}
			// Update maze
			graphicalMaze.update();

			// Update boosters
			if(gameModel.boosters.size() > graphicalBoosters.size()) {
				addNewBoosterToGraphicalBoostersList();
				redrawNeeded = true;
			}

			return redrawNeeded;
		}
	}

	/**
	 * The maze is painted first so that players and boosters cover it, and the timing marker is
	 * painted last, on top.
	 */
	public void Draw(Canvas canvas, boolean sleptLastFrame) {
		drawMaze(canvas);
		drawPlayers(canvas);
		drawBoosters(canvas);
		frameSituation.draw(canvas, sleptLastFrame);
	}

	/**
	 * Until the local player has a graphic, no maze layer is drawn.
	 */
	private void drawMaze(Canvas canvas) {
		synchronized(gameModel) {
			// Draw the layer the local player is on
			GraphicalPlayer localPlayer = 
				getGraphicalPlayer(gameModel.multimazeId);
			if(localPlayer != null) {
				this.graphicalMaze.draw(canvas, paint,
						localPlayer.currentGraphicalPosition.z, factorWidth, factorHeight);
			}
		}
	}

	/**
	 * paint.reset clears alpha or other state left by the maze drawing; each player receives its
	 * current position from the model on every frame.
	 */
	private void drawPlayers(Canvas canvas) {
		paint.reset();
		synchronized(gameModel) {
			for(GraphicalPlayer graphicalPlayer : graphicalPlayers) {
				Player player = gameModel.getPlayerById(graphicalPlayer.id);
				graphicalPlayer.draw(canvas, paint,
						player.currentMazePosition, factorWidth, factorHeight);
			}
		}
	}


	private void drawBoosters(Canvas canvas) {
		paint.reset();
		synchronized(gameModel) {
			for(GraphicalBooster booster : graphicalBoosters) {
				// Only boosters still present in the model are drawn.
				if(gameModel.boosters.containsKey(booster.id)) {
					booster.draw(canvas, paint, factorWidth, factorHeight);
				}
			}
		}
	}

	private void addNewPlayersToGraphicalPlayersList() {
		for(Player player : gameModel.players) {
			if(!hasGraphicalPlayer(player.id)) {
				graphicalPlayers.add(new GraphicalPlayer(this,
						view, gameModel, player.id, player.name, 
						player.playerNumber,
						player.currentMazePosition, blockSize));
			}
		}
	}

	private void addNewBoosterToGraphicalBoostersList() {
		for(UUID id : gameModel.boosters.keySet()) {
			if(!hasGraphicalBooster(id)) {
				Booster booster = gameModel.boosters.get(id);
				GraphicalBooster graphicalBooster =
					new GraphicalBooster(this, view, gameModel, booster, blockSize);
				graphicalBoosters.add(graphicalBooster);
			}
		}
	}

	/**
	 * Compares the local player's current layer with z; GraphicalBooster relies on this to draw
	 * only on the player's layer.
	 */
	public boolean localPlayerIsOnCurrentLayer(int z, boolean fromBooster) {
		synchronized(graphicalPlayers) {
			GraphicalPlayer localPlayer = 
				getGraphicalPlayer(gameModel.multimazeId);
			return localPlayer.currentGraphicalPosition.z == z;
		}
	}

	private boolean hasGraphicalPlayer(String id) {
		return getGraphicalPlayer(id) != null;
	}

	private boolean hasGraphicalBooster(UUID id) {
		for(GraphicalBooster booster : graphicalBoosters) {
			if(booster.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search by id that returns the first match, or null when none matches.
	 */
	private GraphicalPlayer getGraphicalPlayer(String id) {
		GraphicalPlayer returnPlayer = null;
		for(GraphicalPlayer graphicalPlayer : graphicalPlayers) {
			if(graphicalPlayer.id.compareTo(id) == 0) {
				returnPlayer = graphicalPlayer;
				break;
			}
		}

		return returnPlayer;
	}

	/**
	 * Factor = pixels per cell divided by blockSize. For example, width 800 over 20 columns gives
	 * 40 px per cell, and with blockSize 32 that is 1.25. The division is in float, so zero
	 * columns gives infinity rather than an exception.
	 */
	public void setWidthAndHeight(int width, int height) {
		float nrOfColumns;
		float nrOfRows;
		synchronized(gameModel) {
			// Dims, column is not the display sense column but the vertical,
			// from 0,0 and down then to the right (column 1) and again to the
			// right (column 2)
			nrOfColumns = gameModel.maze.get(0).get(0).size();
			nrOfRows = gameModel.maze.get(0).size();
		}

		factorWidth = (width / nrOfColumns) / blockSize;
		factorHeight = (height / nrOfRows) / blockSize;
	}
}
