package se.brirevan.multimazelive.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.utilities.MazeCanonizer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Two layers of 2 rows by 4 cells. Top: a corridor (0,0) to (3,0) turning south to the goal
     * (3,1), with a ladder down at (2,0). Bottom: (2,0) leads west to the dead end (1,0).
     */
    private static final String TWO_LAYERS = "FFFFFFFFFXFTTTTTTTFXFFFFFFFTFXFTFTFTFTFXFFFFFFFFFXY"
            + "FFFFFFFFFXFFFFFTFFFXFFFFFFFFFXFFFFFFFFFXFFFFFFFFFXY"
            + "FFFFFFFFFXFTFTTTFTFXFFFFFFFFFXFTFTFTFTFXFFFFFFFFFXY";

    private GameModel gameModel;
    private Player player;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        gameModel = new GameModel(RuntimeEnvironment.getApplication(), "me");
        gameModel.addPlayer("me", "playerOne", "yellow");
        gameModel.maze = new MazeCanonizer().getMazeModel(TWO_LAYERS);
        player = gameModel.getPlayerById("me");
        player.setGoalCoordinates(new Coordinate(0, 3, 1));
    }

    private void assertAt(int z, int x, int y) {
        assertEquals(new Coordinate(z, x, y).toString(), player.currentMazePosition.toString());
    }

    @Test
    public void runsOnToTheNextCrossingOrTurn() {
        // Without a ladder the centre of the ring moves the way it was pressed
        assertEquals(CardinalDirection.East, player.goDownOrUp(CardinalDirection.East));
        // (1,0) is passed; the ladder cell (2,0) has three ways out
        assertAt(0, 2, 0);
        assertEquals(2, player.moves.size());
        player.go(CardinalDirection.East);
        // A turn stops the run too
        assertAt(0, 3, 0);
        player.go(CardinalDirection.North);
        assertAt(0, 3, 0);
        assertFalse(player.reachedGoal);
        player.go(CardinalDirection.South);
        assertAt(0, 3, 1);
        assertTrue(player.reachedGoal);
    }

    @Test
    public void climbsDownAndUpAndStepsBack() {
        player.go(CardinalDirection.East);
        assertEquals(CardinalDirection.Down, player.goDownOrUp(CardinalDirection.South));
        assertAt(1, 2, 0);
        assertEquals(1, gameModel.currentLayerIndex);
        player.go(CardinalDirection.West);
        assertAt(1, 1, 0);

        assertEquals(CardinalDirection.East, player.goBack());
        assertAt(1, 2, 0);
        assertEquals(CardinalDirection.Up, player.goBack());
        assertAt(0, 2, 0);
        // Back along the corridor to the start, where there is nothing left to step back to
        assertEquals(CardinalDirection.West, player.goBack());
        assertAt(0, 0, 0);
        assertEquals(CardinalDirection.NotConfigured, player.goBack());

        player.go(CardinalDirection.East);
        player.goDownOrUp(CardinalDirection.South);
        assertEquals(CardinalDirection.Up, player.goDownOrUp(CardinalDirection.South));
        assertAt(0, 2, 0);
    }
}
