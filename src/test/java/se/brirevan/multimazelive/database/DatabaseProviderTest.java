/*
 * Tests the SQLite storage of mazes. One test checks that a schema upgrade leaves no stored maze,
 * not even those stored on first use. The other inserts a maze with a speed booster and a thread
 * booster, then loads it by id through GameModel.setupMaze. It checks the boosters come back with
 * their places and settings, then plays the maze so both boosters take effect and wear off after
 * their active times.
 */
package se.brirevan.multimazelive.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.model.SpeedBooster;
import se.brirevan.multimazelive.model.ThreadBooster;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void anUpgradeStartsEveryTableAnew() {
        // The shipped mazes and their boosters are stored on first use
        MazeStorage.getInstance(RuntimeEnvironment.getApplication());
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 0);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls the upgrade directly, from the current version to the next, on the open database.
        helper.onUpgrade(db, DatabaseProvider.DATABASE_VERSION, DatabaseProvider.DATABASE_VERSION + 1);
        db.close();
        // A new provider finds no mazes, so the upgrade also dropped the ones MazeStorage had
        // stored.
        assertTrue(new DatabaseProvider(RuntimeEnvironment.getApplication()).getMazes().isEmpty());
    }

    @Test
    public void mazeWithBothBoosterKindsComesBackAndItsBoostersWorkForTheirTime() throws Exception {
        // One row of 4 cells: a corridor from the start (0,0) to the goal (3,0)
        Maze maze = new Maze("00000000-0000-0000-0000-000000000001", 0, Maze.Difficulty.Easy, false,
                "FFFFFFFFFXFTTTTTTTFXFFFFFFFFFXY");
        // Active times are given in seconds and come back in milliseconds: 5 becomes 5000 and the
        // thread booster's 10 becomes 10000.
        SpeedBooster speed = new SpeedBooster(new Coordinate(0, 1, 0), 5, Booster.Speed.Fast);
        ThreadBooster thread = new ThreadBooster(new Coordinate(0, 2, 0), 10, true);
        maze.boosters.add(speed);
        maze.boosters.add(thread);
        new DatabaseProvider(RuntimeEnvironment.getApplication()).insertMaze(maze);

        GameModel gameModel = new GameModel(RuntimeEnvironment.getApplication(), "me");
        gameModel.addPlayer("me", "playerOne", "yellow");
        // Loading by id reads the maze and its boosters back from the database; the boosters are
        // then looked up in the model by their ids.
        assertTrue(gameModel.setupMaze(maze.id.toString()));
        assertEquals(2, gameModel.mazeObject.boosters.size());
        SpeedBooster speedBack = (SpeedBooster) gameModel.boosters.get(speed.id);
        ThreadBooster threadBack = (ThreadBooster) gameModel.boosters.get(thread.id);
        assertEquals("(z:0,x:1,y:0)", speedBack.coordinate.toString());
        assertEquals(5000, speedBack.activeTime);
        assertEquals(Booster.Speed.Fast, speedBack.speed);
        assertEquals("(z:0,x:2,y:0)", threadBack.coordinate.toString());
        assertEquals(10000, threadBack.activeTime);
        assertTrue(threadBack.showThread);

        // Short times keep the test quick
        speedBack.activeTime = 200;
        threadBack.activeTime = 300;
        Player player = gameModel.getPlayerById("me");
        // The tail is hidden first, so showTail becoming true proves the thread booster took
        // effect.
        player.showTail = false;
        // A single go east runs the whole corridor from (0,0) to the goal (3,0), through both
        // booster cells, in three recorded steps.
        player.go(CardinalDirection.East);
        assertTrue(player.reachedGoal);
        assertTrue(player.showTail);
        // Each step is taken at the speed the player has when it starts
        assertEquals(Booster.Speed.Normal, player.moves.get(0).speed);
        assertEquals(Booster.Speed.Fast, player.moves.get(1).speed);
        assertEquals(Booster.Speed.Fast, player.moves.get(2).speed);
        // Both boosters were used up and removed from the model.
        assertTrue(gameModel.boosters.isEmpty());

        // Checks every 20 ms, for at most 5 s, until the speed is back to Normal and the tail is
        // hidden; this shows both short active times ran out.
        long deadline = System.currentTimeMillis() + 5000;
        while ((player.speed != Booster.Speed.Normal || player.showTail) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Booster.Speed.Normal, player.speed);
        assertFalse(player.showTail);
    }
}
