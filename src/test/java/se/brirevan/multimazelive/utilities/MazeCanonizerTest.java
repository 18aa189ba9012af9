/*
 * Checks MazeCanonizer against every maze in the shipped database and one hand-built string. For
 * each maze, the string read into a layer, row and column model must write back unchanged. Every
 * neighbour link must point one step in its direction to the cell stored at that position, with a
 * matching link back. The far corner of the first layer must be reachable from the near corner,
 * found with the breadth-first search firstStep. The hand-built three-layer string checks that a
 * ladder joins only the layers it lies between.
 */
package se.brirevan.multimazelive.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;

@RunWith(RobolectricTestRunner.class)
public class MazeCanonizerTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * First direction of a shortest path between two cells over the model's links, null when the
     * goal cannot be reached.
     */
    public static CardinalDirection firstStep(ArrayList<ArrayList<ArrayList<Cell>>> maze, Coordinate from,
            Coordinate to) {
        // The model is indexed layer, row, column, while Coordinate holds z, x and y.
        Cell start = maze.get(from.z).get(from.y).get(from.x);
        Cell goal = maze.get(to.z).get(to.y).get(to.x);
        // Maps each reached cell to the first direction taken on the path that reached it, and
        // also serves as the visited set.
        Map<Cell, CardinalDirection> first = new HashMap<Cell, CardinalDirection>();
        ArrayDeque<Cell> queue = new ArrayDeque<Cell>();
        // The start is seeded with NotConfigured, so when from and to are the same cell the result
        // is NotConfigured, not null.
        first.put(start, CardinalDirection.NotConfigured);
        queue.add(start);
        while (!queue.isEmpty()) {
            Cell cell = queue.poll();
            if (cell == goal) {
                return first.get(cell);
            }
            for (Map.Entry<CardinalDirection, Cell> link : cell.compassNeighbours.neighbours.entrySet()) {
                if (!first.containsKey(link.getValue())) {
                    // Neighbours of the start record their own direction, and deeper cells inherit
                    // their parent's. Because cells are taken in breadth-first order, the first
                    // path found is a shortest one; a cell reached East then South gets East.
                    first.put(link.getValue(), cell == start ? link.getKey() : first.get(cell));
                    queue.add(link.getValue());
                }
            }
        }
        // Reached only after every connected cell has been visited without meeting the goal.
        return null;
    }

    @Test
    public void shippedMazesReadBackAsTheyWereWrittenAndCanBeSolved() {
        MazeStorage.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<Maze> mazes = new DatabaseProvider(RuntimeEnvironment.getApplication()).getMazes();
        // Offsets (z, x, y) of North, East, South, West, Up and Down
        int[][] offsets = { { 0, 0, -1 }, { 0, 1, 0 }, { 0, 0, 1 }, { 0, -1, 0 }, { -1, 0, 0 }, { 1, 0, 0 } };
        CardinalDirection[] directions = CardinalDirection.values();
        int twoLayers = 0;
        for (Maze maze : mazes) {
            MazeCanonizer canonizer = new MazeCanonizer();
            ArrayList<ArrayList<ArrayList<Cell>>> model = canonizer.getMazeModel(maze.canonizedMaze);
            assertEquals(maze.canonizedMaze, canonizer.getCanonizedMaze(model));
            // Counts the two-layer mazes, and the last assertion requires at least one so that Up
            // and Down links are exercised.
            twoLayers += model.size() == 2 ? 1 : 0;
            for (ArrayList<ArrayList<Cell>> layer : model) {
                for (ArrayList<Cell> row : layer) {
                    for (Cell cell : row) {
                        for (Map.Entry<CardinalDirection, Cell> link : cell.compassNeighbours.neighbours.entrySet()) {
                            // The ordinal minus one indexes offsets, so North maps to 0 and the
                            // enum's first constant has no offset entry.
                            int d = link.getKey().ordinal() - 1;
                            Cell other = link.getValue();
                            // Up lowers the layer number by one and Down raises it by one.
                            assertEquals(cell.layerNumber + offsets[d][0], other.layerNumber);
                            assertEquals(cell.columnNumber + offsets[d][1], other.columnNumber);
                            assertEquals(cell.rowNumber + offsets[d][2], other.rowNumber);
                            assertSame(other, model.get(other.layerNumber).get(other.rowNumber).get(other.columnNumber));
                            // The reverse direction: (d+2)%4 pairs North with South and East with
                            // West, 9−d pairs Up (4) with Down (5), and +1 converts back to an
                            // ordinal. East, with d=1, gives 3+1, which is West.
                            assertSame(cell, other.compassNeighbours.neighbours.get(directions[(d < 4 ? (d + 2) % 4 : 9 - d) + 1]));
                        }
                    }
                }
            }
            int rows = model.get(0).size();
            int columns = model.get(0).get(0).size();
            // Coordinate takes z, x, y, so the target is the last column of the last row on layer
            // 0; the failure message names the maze's level and difficulty.
            assertNotNull(maze.levelNr + " " + maze.difficulty, firstStep(model, new Coordinate(0, 0, 0),
                    new Coordinate(0, columns - 1, rows - 1)));
        }
        assertTrue(twoLayers > 0);
    }

    @Test
    public void aLadderBetweenTheLowerLayersOfThreeReadsAndWritesBack() {
        // Three layers of one cell; the slices between them hold a ladder only below the middle one
        String cell = "FFFXFTFXFFFXY", ladder = cell, noLadder = "FFFXFFFXFFFXY";
        // Five slices are joined in order: layer, slice, layer, slice, layer, and only the slice
        // below the middle layer equals the ladder string.
        String canonized = cell + noLadder + cell + ladder + cell;
        MazeCanonizer canonizer = new MazeCanonizer();
        ArrayList<ArrayList<ArrayList<Cell>>> model = canonizer.getMazeModel(canonized);
        // Three one-cell layers are read.
        assertEquals(3, model.size());
        Cell middle = model.get(1).get(0).get(0);
        // The middle cell's only link is Down, so the slice above it adds no Up link and one-cell
        // layers have no horizontal links.
        assertEquals(Collections.singleton(CardinalDirection.Down), middle.compassNeighbours.neighbours.keySet());
        // The Down link leads to the single cell of the bottom layer.
        assertSame(model.get(2).get(0).get(0), middle.compassNeighbours.neighbours.get(CardinalDirection.Down));
        // Writing the model back reproduces the input string exactly.
        assertEquals(canonized, canonizer.getCanonizedMaze(model));
    }
}
