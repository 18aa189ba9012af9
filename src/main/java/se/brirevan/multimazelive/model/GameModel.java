/*
 * Holds the live state of one multiplayer maze session: the player list, a nested cell grid built
 * from a stored Maze's canonized string, and the boosters keyed by id. setupMaze depends on
 * addPlayer having already added the player whose id equals multimazeId, because it looks that
 * player up to set its goal. Moves and booster activations for players arrive through
 * handlePlayerMove and handlePlayerBooster. Both resolve players with getPlayerById.
 */
package se.brirevan.multimazelive.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.utilities.MazeCanonizer;

public class GameModel {
    private String TAG = "Lundi";
    private String CLASSNAME = "GameModel::";

    private MazeStorage storage;

    public ArrayList<Player> players;
    public ArrayList<ArrayList<ArrayList<Cell>>> maze;
    public Maze mazeObject;
    public int currentLayerIndex;
    public String multimazeId;
    public HashMap<UUID, Booster> boosters;

    public GameModel(Context context, String multimazeId){
        this.multimazeId = multimazeId;
        this.storage = MazeStorage.getInstance(context);
        this.players = new ArrayList<Player>();
        this.currentLayerIndex = 0;
        this.boosters = new HashMap<UUID, Booster>();
    }

    /**
     * Sends every player back to layer 0, origin, and clears its finished flag.
     */
    public void resetPlayerPositions(){
        for (Player player: this.players){
            player.setNewPosition(new Coordinate(0, 0, 0));
            player.reachedGoal = false;
        }
    }

    public boolean setupMaze(String mazeId){
        mazeObject = storage.getMazeById(mazeId);
        if(mazeObject != null){
            maze = new MazeCanonizer().getMazeModel(mazeObject.canonizedMaze);
            // Keyed by booster id, so a repeated id keeps the last booster. A rematch's maze
            // replaces the boosters left from the previous one.
            boosters.clear();
            for (Booster booster : mazeObject.boosters) {
                boosters.put(booster.id, booster);
            }
            Log.d("APA", "Using maze level: " + mazeObject.levelNr);

            Player player = getPlayerById(multimazeId);
            // Uses the sizes of layer 0's second and third list levels, minus one each. A layer of
            // 10 lists holding 8 cells each gives a goal of (z:0,x:7,y:9).
            int lastRow = maze.get(0).size()-1;
            int lastColumn = maze.get(0).get(0).size()-1;
            player.setGoalCoordinates(new Coordinate(0, lastColumn, lastRow));

            return true;
        }else {
            return false;
        }

    }

    /**
     * A repeated id is ignored. Otherwise the new player's index is the list size before adding,
     * so players are numbered 0, 1, 2 in join order.
     */
    public void addPlayer(String newPlayerId, String newPlayerName, String newPlayerColor){
        for (Player player: players) {
            if(player.id.compareTo(newPlayerId) == 0){
                return;
            }
        }

        this.players.add(new Player(this, newPlayerId, newPlayerName, newPlayerColor, this.players.size()));
    }

    public void handlePlayerMove(String playerId, Coordinate currentPosition, Cell.CardinalDirection direction) {
        // Moves for the multimazeId player are skipped. An unknown playerId gives null here, and
        // reading its id then throws NullPointerException.
        if(this.multimazeId.compareTo(getPlayerById(playerId).id) != 0){
            Player player = getPlayerById(playerId);
            // The position is overwritten with a copy of the reported one before go runs, so the
            // step starts from the sender's cell and not the caller's object.
            player.currentMazePosition = currentPosition.clone();
            Log.d("APA", "currentMazePosition: " + player.currentMazePosition);
            player.go(direction);
            Log.d("APA", "Player walked!");
        }
    }

    /**
     * Removing the booster first means the same id cannot be activated twice. A booster already
     * gone from the map (taken out in Player.go on this device) is left alone.
     */
    public void handlePlayerBooster(String boosterId, String playerId){
        Log.d("APA", "handlePlayerBooster");
        // A malformed id string makes UUID.fromString throw IllegalArgumentException.
        UUID boosterUuid = UUID.fromString(boosterId);
        Player player = getPlayerById(playerId);
        Booster booster = boosters.remove(boosterUuid);
        if (booster != null) {
            booster.activateBooster(player);
        }
    }

    public Player getPlayerById(String playerId){
        for (Player player: this.players) {
            if(player.id.compareTo(playerId) == 0){
                return player;
            }
        }
        return null;
    }

    /**
     * Linear scan over every booster, using Coordinate.equals(Coordinate).
     */
    public boolean hasBoosterInPosition(Coordinate currentMazePosition) {
        for (UUID key: this.boosters.keySet()) {
            Booster booster = this.boosters.get(key);
            if(booster.coordinate.equals(currentMazePosition)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first match in HashMap iteration order and removes it from the map. With two
     * boosters on one cell, which one comes back is not fixed. When nothing matches it logs an
     * error and returns null.
     */
    public Booster getBoosterInPosition(Coordinate currentMazePosition) {
        Booster booster = null;

        for (UUID key: this.boosters.keySet()) {
            Booster candidate = this.boosters.get(key);
            if(candidate.coordinate.equals(currentMazePosition)){
                booster = candidate;
                break;
            }
        }

        if(booster != null){
            this.boosters.remove(booster.id);
        }else{
            Log.e(TAG, CLASSNAME + "getBoosterInPosition, boosters does not contain a Booster with this id!");
        }

        return booster;
    }

    /**
     * Each key is rebuilt from its string form, giving an equal UUID. Each value is that booster's
     * own clone(), so callers can take entries from the result without removing them from the
     * model.
     */
    public HashMap<UUID, Booster> getBoosterCopy() {
        HashMap<UUID, Booster> boosterCopy = new HashMap<UUID, Booster>();
        for (Map.Entry<UUID, Booster> entry : boosters.entrySet()) {
            boosterCopy.put(UUID.fromString(entry.getKey().toString()), entry.getValue().clone());
        }
        return boosterCopy;
    }
}
