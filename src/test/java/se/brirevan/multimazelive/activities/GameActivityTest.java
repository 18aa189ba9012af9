/*
 * Robolectric tests that play single-player levels end to end through GameActivity. A level is
 * started from the level list or by a maze_id intent. The ring ControlView is then pressed step by
 * step along a shortest path from MazeCanonizerTest.firstStep until the player reaches the goal.
 * The level-complete dialog's buttons then replay, go to the next level, ask for a rating, open
 * Unlocks or close the game. Results are checked in the SQLite maze table (times played, best
 * time) and in Configuration (current level, rated, premium). configuration, mazeId and
 * makePremium are static and package visible so SingleplayerLevelsActivityTest can reuse them.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.UUID;

import se.brirevan.multimazelive.LevelCompleteDialog;
import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.database.DatabaseHelper;
import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Move;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.render.ControlView;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.InAppBillingUtilities;
import se.brirevan.multimazelive.utilities.MazeCanonizerTest;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // makePremium calls BillingTestAccess.setPaid; the reset runs after each test.
        BillingTestAccess.reset();
    }

    /**
     * Not cached in a field: each call goes through getInstance, so it returns the instance in use
     * after any resetSingletons.
     */
    static Configuration configuration() {
        return Configuration.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Level numbers start at 1 and the list at 0, so level 1 is index 0. The UUID is returned as a
     * string, the form the maze_id extra and the database queries take.
     */
    static String mazeId(int levelNr) {
        return MazeStorage.getInstance(RuntimeEnvironment.getApplication()).getSingleplayerMazes().get(levelNr - 1).id
                .toString();
    }

    /**
     * Premium the way the app records it: a purchase the billing stand-in reports bought.
     */
    static void makePremium(Activity activity) {
        // Marks the purchase as bought before buyPremium runs, so the purchase flow completes as a
        // paid one.
        BillingTestAccess.setPaid("1 kr");
        // A dynamic Proxy stands in for the result handler, with every method returning null; only
        // the effect on Configuration is checked.
        new InAppBillingUtilities(activity, activity, (InAppBillingUtilities.InAppBillingResultHandler) Proxy
                .newProxyInstance(GameActivityTest.class.getClassLoader(),
                        new Class<?>[] { InAppBillingUtilities.InAppBillingResultHandler.class },
                        (proxy, method, args) -> null)).buyPremium();
        // Runs callbacks posted to the main looper by the purchase before premium status is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(configuration().isPremiumUser());
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so a
     * test can later recreate the activity.
     */
    private static ActivityController<GameActivity> launch(int levelNr) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("maze_id",
                mazeId(levelNr));
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    private static GameActivity play(int levelNr) {
        return launch(levelNr).get();
    }

    /**
     * The player whose id equals the activity's multimazeId.
     */
    private static Player player(GameActivity activity) {
        return activity.gameModel.getPlayerById(activity.multimazeId);
    }

    /**
     * Presses the ring where a player would: on the ring for North, East, South and West, at the
     * centre for Up and Down, outside the ring for null (a step back).
     */
    private static void press(GameActivity activity, CardinalDirection direction) {
        ControlView view = activity.controlView;
        float centreX = view.getWidth() / 2f, centreY = view.getHeight() / 2f;
        // The ring radius is the smaller half-dimension less 10 px. For a 400 by 300 view the
        // centre is (200, 150) and the radius is 150 - 10 = 140.
        float radius = Math.min(view.getWidth(), view.getHeight()) / 2f - 10;
        // Rows are fractions of the radius, chosen by ordinal: row 0 is almost at the centre, row
        // 1 is up, row 2 right, row 3 down and row 4 left. With radius 140, row 1 gives (200 +
        // 1.4, 150 - 92.4) = (201.4, 57.6).
        float[][] offsets = { { .01f, .01f }, { .01f, -.66f }, { .66f, -.01f }, { .01f, .66f }, { -.66f, -.01f } };
        // A null direction keeps (1, 1), near the top-left corner and outside the ring.
        float x = 1, y = 1;
        if (direction != null) {
            // Ordinal 0 and any ordinal above 4 both use row 0, the centre press.
            float[] offset = offsets[direction.ordinal() > 4 ? 0 : direction.ordinal()];
            x = centreX + offset[0] * radius;
            y = centreY + offset[1] * radius;
        }
        // DOWN and UP share a down time, and UP is stamped 50 ms later, so the view receives one
        // short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Walks to the goal with presses on the ring, along a shortest path over the maze model,
     * waits for the stored results and returns the level-complete dialog's view.
     */
    static View finish(GameActivity activity) throws InterruptedException {
        Player player = player(activity);
        // Each press recomputes the first step from the current position. The 300-press cap turns
        // a walk that never arrives into a failed assertion instead of an endless loop.
        for (int presses = 0; !player.reachedGoal && presses < 300; presses++) {
            CardinalDirection step = MazeCanonizerTest.firstStep(activity.gameModel.maze,
                    player.currentMazePosition, player.goalCoordinates);
            press(activity, step);
        }
        assertTrue(player.reachedGoal);
        // Waits up to 10 s for each running database worker thread, so times played and best time
        // are written before the tests read them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof GameActivity.DatabaseWorkThread) {
                thread.join(10000);
            }
        }
        // Runs posted main-thread work, such as showing the dialog, before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        return dialog.getView();
    }

    /**
     * Reads the maze row with plain SQL, not through DatabaseProvider; the cursor is assumed to
     * hold one row for the id.
     */
    private static int timesPlayed(String mazeId) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null, null, 0).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT timesplayed FROM maze WHERE id = ?", new String[] { mazeId });
        cursor.moveToFirst();
        int timesPlayed = cursor.getInt(0);
        cursor.close();
        db.close();
        return timesPlayed;
    }

    private static String bestTimeText(String mazeId) {
        return new DatabaseProvider(RuntimeEnvironment.getApplication()).getBestTimeText(UUID.fromString(mazeId));
    }

    /**
     * Idling after the click lets work the click posted finish before the next assertion.
     */
    private static void click(View dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void levelIsPlayedWithTheRingAndItsResultsAreStored() throws Exception {
        // Started the way the level list starts it
        SingleplayerLevelsActivity levels = Robolectric.buildActivity(SingleplayerLevelsActivity.class).setup().get();
        // The first cell of the first table row is level 1's icon.
        ViewGroup table = (ViewGroup) levels.findViewById(R.id.tableLayout);
        ((ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
        // The game is built from the intent the level list actually started, so it gets exactly
        // the extras the list sends.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class,
                shadowOf(levels).getNextStartedActivity()).setup().get();
        assertEquals("Playing level 1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.gameModel.mazeObject.levelNr);
        Player player = player(activity);

        // A step, then back outside the ring to the start
        press(activity, MazeCanonizerTest.firstStep(activity.gameModel.maze, player.currentMazePosition,
                player.goalCoordinates));
        // After one step the position is no longer the start "(z:0,x:0,y:0)"; the press outside
        // the ring then steps back to it.
        assertNotEquals("(z:0,x:0,y:0)", player.currentMazePosition.toString());
        press(activity, null);
        assertEquals("(z:0,x:0,y:0)", player.currentMazePosition.toString());

        View dialog = finish(activity);
        String time = ((TextView) dialog.findViewById(R.id.level_complete_time_textview)).getText().toString();
        // The expected format is "Time: ", digits, a comma, two digits and " seconds", for example
        // "Time: 12,34 seconds"; the message shows the actual text on failure.
        assertTrue(time, time.matches("Time: \\d+,\\d\\d seconds"));
        // After level 1 neither the rate nor the premium offer is shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_rate_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_premium_button).getVisibility());
        String level1 = mazeId(1);
        assertEquals(1, timesPlayed(level1));
        // On a first finish the stored best time is the text just shown.
        assertEquals(time, bestTimeText(level1));
        // Finishing the current level, 1, raises the current level to 2.
        assertEquals(2, configuration().getSingleplayerCurrentLevelNr());

        // Replay: the same maze from the start; finishing it again leaves the progress alone
        click(dialog, R.id.level_complete_replay_button);
        // Replay dismisses the dialog, keeps the same maze id and puts the player back at the
        // start.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(level1, activity.currentMazeId);
        assertEquals("(z:0,x:0,y:0)", player(activity).currentMazePosition.toString());
        dialog = finish(activity);
        // The play count rises to 2, but level 1 is below the current level, so the current level
        // stays 2.
        assertEquals(2, timesPlayed(level1));
        assertEquals(2, configuration().getSingleplayerCurrentLevelNr());

        // Next: level 2, the current one, so finishing it advances the progress
        click(dialog, R.id.level_complete_next_button);
        assertEquals(2, activity.gameModel.mazeObject.levelNr);
        dialog = finish(activity);
        assertEquals(3, configuration().getSingleplayerCurrentLevelNr());

        click(dialog, R.id.level_complete_menu_button);
        // Menu closes the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAFasterTimeReplacesTheBestTime() throws Exception {
        String level1 = mazeId(1);
        DatabaseProvider database = new DatabaseProvider(RuntimeEnvironment.getApplication());
        // A stored best of 1 ms ("Time: 0,00 seconds") beats any real run, so after the finish it
        // must remain and only the play count rises.
        database.updateBestTime(level1, 1, "Time: 0,00 seconds");
        GameActivity activity = play(1);
        View dialog = finish(activity);
        assertEquals(1, timesPlayed(level1));
        assertEquals("Time: 0,00 seconds", bestTimeText(level1));

        // A stored best of 3600000 ms (60 minutes) is slower than the real run, so the next finish
        // must replace it with its own shown text.
        database.updateBestTime(level1, 3600000, "Time: 60 minutes 0,00 seconds");
        click(dialog, R.id.level_complete_replay_button);
        dialog = finish(activity);
        assertEquals(((TextView) dialog.findViewById(R.id.level_complete_time_textview)).getText().toString(),
                bestTimeText(level1));
    }

    @Test
    public void rateThenPremiumAreOfferedWhenTheMazeAsksForThem() throws Exception {
        // Level 6 has two layers: the walk climbs with the centre of the ring
        ActivityController<GameActivity> controller = launch(6);
        GameActivity activity = controller.get();
        // maze.size() is the layer count; two layers mean the walk needs Up or Down centre
        // presses.
        assertEquals(2, activity.gameModel.maze.size());
        View dialog = finish(activity);
        // Its path passes a speed booster and a thread booster
        assertTrue(activity.gameModel.boosters.isEmpty());
        boolean fast = false;
        for (Move move : player(activity).moves) {
            fast |= move.speed == Booster.Speed.Fast;
        }
        assertTrue(fast);

        // The system brings the dialog back in a new process, where getInstance never ran
        ReflectionHelpers.setStaticField(LevelCompleteDialog.class, "utilities", null);
        ReflectionHelpers.setStaticField(LevelCompleteDialog.class, "analyticsTracker", null);
        TestSupport.resetSingletons();
        // recreate() builds a new activity while the dialog fragment stays findable by its
        // "dialog" tag, after the statics and singletons were cleared above.
        activity = controller.recreate().get();
        dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // The first offer is the rating: rate visible, premium hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.level_complete_rate_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_premium_button).getVisibility());
        click(dialog, R.id.level_complete_rate_button);
        // Rating opens an ACTION_VIEW intent and records in Configuration that the user has rated.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(configuration().hasUserRated());

        click(dialog, R.id.level_complete_replay_button);
        dialog = finish(activity);
        // Once the user has rated, the next finish offers premium instead of the rating.
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_rate_button).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.level_complete_premium_button).getVisibility());
        click(dialog, R.id.level_complete_premium_button);
        assertEquals(UnlocksActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After premium is bought, neither offer appears.
        makePremium(activity);
        click(dialog, R.id.level_complete_replay_button);
        dialog = finish(activity);
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_rate_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.level_complete_premium_button).getVisibility());
    }

    @Test
    public void nextLevelIsLockedByThePremiumAndRatingRules() throws Exception {
        String upgrade = "You need to upgrade to Premium to play this level.\nSee Unlocks page.";
        GameActivity activity = play(6);
        View dialog = finish(activity);
        // Without a rating or premium, Next from level 6 only toasts the upgrade text, keeping the
        // dialog and level 6.
        click(dialog, R.id.level_complete_next_button);
        assertEquals(upgrade, ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(6, activity.gameModel.mazeObject.levelNr);

        // A rating opens levels 7 and 8. Next from 8 still stays on 8, because level 9 needs
        // premium.
        configuration().setUserHasRated();
        click(dialog, R.id.level_complete_next_button);
        assertEquals(7, activity.gameModel.mazeObject.levelNr);
        click(finish(activity), R.id.level_complete_next_button);
        assertEquals(8, activity.gameModel.mazeObject.levelNr);
        dialog = finish(activity);
        click(dialog, R.id.level_complete_next_button);
        assertEquals(8, activity.gameModel.mazeObject.levelNr);

        // With premium, Next from level 8 reaches level 9.
        makePremium(activity);
        click(dialog, R.id.level_complete_next_button);
        assertEquals(9, activity.gameModel.mazeObject.levelNr);

        // After the last level there is none to go on to
        activity = play(12);
        click(finish(activity), R.id.level_complete_next_button);
        assertTrue(activity.isFinishing());
    }
}
