/*
 * Tests the unlock screen against billing results set through BillingTestAccess. Without a
 * purchase, it checks the waiting dialog, the failure toast on opening and on tapping buy, and
 * that only levels 1 to 6 start a game. With a price set, it checks the price text, that buying
 * hides the button, sets the premium flag and opens all 12 levels, and that a reopened screen
 * remembers the purchase. The static helpers levelsUpTo and openLevels are package-visible so
 * other tests can reuse the level check.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import se.brirevan.multimazelive.LevelIcon;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.utilities.Configuration;

@RunWith(RobolectricTestRunner.class)
public class UnlocksActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // Clears the billing setup after each test so a purchase set by one test does not carry
        // into the next.
        BillingTestAccess.reset();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; the billing results that close the waiting
        // dialog are delivered this way after a buy click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Levels 1 to n.
     */
    static List<Integer> levelsUpTo(int n) {
        // For example, levelsUpTo(3) gives [1, 2, 3]; n of 0 or less gives an empty list.
        List<Integer> levels = new ArrayList<Integer>();
        for (int i = 1; i <= n; i++) {
            levels.add(i);
        }
        return levels;
    }

    /**
     * With every level reached, taps each icon of the level list and returns the numbers of the
     * levels that start the game.
     */
    static List<Integer> openLevels() {
        Configuration configuration = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // Raises progress one step at a time to level 12, so progress locks nothing and only the
        // premium state decides which icons open.
        while (configuration.getSingleplayerCurrentLevelNr() < 12) {
            configuration.increaseSingleplayerCurrentLevelNr();
        }
        SingleplayerLevelsActivity levels = Robolectric.buildActivity(SingleplayerLevelsActivity.class)
                .setup().get();
        TableLayout table = (TableLayout) levels.findViewById(R.id.tableLayout);
        List<Integer> open = new ArrayList<Integer>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                LevelIcon icon = (LevelIcon) row.getChildAt(c);
                // Every icon is clicked on the same levels screen; the check below compares the
                // class name of the activity the click started with GameActivity.
                icon.performClick();
                if (GameActivity.class.getName().equals(MainMenuActivityTest.started(levels))) {
                    open.add(icon.maze.levelNr);
                }
            }
        }
        return open;
    }

    @Test
    public void unpaidShowsTheFailuresAndKeepsPremiumLevelsLocked() {
        // The controller idles the main looper once the window is visible, which delivers the
        // billing results.
        ActivityController<UnlocksActivity> controller = Robolectric.buildActivity(UnlocksActivity.class).create();
        // Creating the activity already shows the waiting dialog; it stays open until the billing
        // results are delivered.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        UnlocksActivity activity = controller.start().postCreate(null).resume().visible().get();
        // By now the billing results have been delivered, which closed the dialog.
        assertFalse(waiting.isShowing());
        String failed = activity.getString(R.string.unlocks_failed_to_find_premium_cost_text);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        // Clears the toast from opening, so the check below can only pass if the buy click shows
        // the failure toast again.
        ShadowToast.reset();
        activity.findViewById(R.id.unlocks_buy_button).performClick();
        waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        idle();
        assertFalse(waiting.isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        assertFalse(Configuration.getInstance(activity).isPremiumUser());
        // Without premium, levels 1 to 6 are the only ones that start a game.
        assertEquals(levelsUpTo(6), openLevels());
    }

    @Test
    public void paidShowsThePriceAndBuyingUnlocksEveryLevel() {
        // With "10 kr" set as the price, the info text must show it between the two text parts,
        // each with a space around it.
        BillingTestAccess.setPaid("10 kr");
        UnlocksActivity activity = Robolectric.buildActivity(UnlocksActivity.class).setup().get();
        TextView info = (TextView) activity.findViewById(R.id.unlocks_info_textview);
        assertEquals(activity.getString(R.string.unlocks_info_textview_text_part1) + " 10 kr "
                + activity.getString(R.string.unlocks_info_textview_text_part2), info.getText().toString());

        View buy = activity.findViewById(R.id.unlocks_buy_button);
        buy.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        idle();
        assertFalse(waiting.isShowing());
        String congratulations = activity.getString(R.string.unlocks_info_congratulations_text);
        assertEquals(congratulations, info.getText().toString());
        // After a purchase the buy button is removed from the layout, not just disabled.
        assertEquals(View.GONE, buy.getVisibility());
        assertTrue(Configuration.getInstance(activity).isPremiumUser());
        assertEquals(levelsUpTo(12), openLevels());

        // A second screen reads the stored purchase and shows the congratulations at once.
        UnlocksActivity again = Robolectric.buildActivity(UnlocksActivity.class).setup().get();
        assertEquals(congratulations,
                ((TextView) again.findViewById(R.id.unlocks_info_textview)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.unlocks_buy_button).getVisibility());
        // No waiting dialog is left open, because the reopened screen knows the purchase is
        // already stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
