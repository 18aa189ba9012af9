/*
 * Checks that each of the singleplayer menu's three difficulty buttons starts a game whose maze
 * has that difficulty. For each button it clicks, builds the GameActivity from the intent the menu
 * fired, and reads the loaded maze's difficulty. After the easy game it also plays to the end and
 * checks the singleplayer level number is still 1.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Maze;

@RunWith(RobolectricTestRunner.class)
public class SingleplayerMenuActivityTest {

    @Before
    public void setUp() {
        // Each test starts from fresh shared instances, so the level progress read at the end is
        // not carried over from another test.
        TestSupport.resetSingletons();
    }

    @Test
    public void eachDifficultyButtonPlaysAMazeOfThatDifficulty() throws Exception {
        SingleplayerMenuActivity menu = Robolectric.buildActivity(SingleplayerMenuActivity.class).setup().get();
        // The two arrays are parallel: button i must start a maze of difficulty i, so their orders
        // must match.
        int[] buttons = { R.id.difficulty_easy_button, R.id.difficulty_medium_button, R.id.difficulty_hard_button };
        Maze.Difficulty[] difficulties = { Maze.Difficulty.Easy, Maze.Difficulty.Medium, Maze.Difficulty.Hard };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Robolectric does not launch the next screen by itself, so the game is built from the
            // intent the click queued; each click's intent is taken in turn.
            GameActivity game = Robolectric.buildActivity(GameActivity.class,
                    shadowOf(menu).getNextStartedActivity()).setup().get();
            assertEquals(difficulties[i], game.gameModel.mazeObject.difficulty);
            if (i == 0) {
                // A quick game is played to the end and leaves the level progress alone
                GameActivityTest.finish(game);
                // Still level 1 after the finished easy game, so the menu's games do not advance
                // singleplayer progress.
                assertEquals(1, GameActivityTest.configuration().getSingleplayerCurrentLevelNr());
            }
        }
    }
}
