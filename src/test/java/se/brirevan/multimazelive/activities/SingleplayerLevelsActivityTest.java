/*
 * Robolectric tests of the single-player level list. The icons sit three to a row and show the
 * level number, a status drawable that follows Configuration's current level, the stored best time
 * and a premium label. The label is red while the level is closed to the user and green once a
 * rating or premium opens it. Tapping an icon starts GameActivity with its maze id or shows a
 * toast. Progress is set through Configuration, best times through DatabaseProvider, and premium
 * through GameActivityTest.makePremium.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.ArrayList;

import se.brirevan.multimazelive.LevelIcon;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.utilities.Configuration;

@RunWith(RobolectricTestRunner.class)
public class SingleplayerLevelsActivityTest {
    /**
     * The premium label colours compared against the label's text colour in assertIcon.
     */
    private static final int GREEN = Color.rgb(14, 178, 0);
    private static final int RED = Color.rgb(188, 62, 46);

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        BillingTestAccess.reset();
    }

    /**
     * Resets to level 1, then raises it levelNr - 1 times; setCurrentLevel(3) makes two increases.
     */
    private static void setCurrentLevel(int levelNr) {
        Configuration configuration = GameActivityTest.configuration();
        configuration.resetSingleplayerCurrentLevelNr();
        for (int i = 1; i < levelNr; i++) {
            configuration.increaseSingleplayerCurrentLevelNr();
        }
    }

    /**
     * The icons in reading order, checking that level n sits in row (n-1)/3, place (n-1)%3.
     */
    private static ArrayList<LevelIcon> icons(SingleplayerLevelsActivity activity) {
        ArrayList<LevelIcon> icons = new ArrayList<LevelIcon>();
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.tableLayout);
        for (int row = 0; row < table.getChildCount(); row++) {
            ViewGroup tableRow = (ViewGroup) table.getChildAt(row);
            for (int place = 0; place < tableRow.getChildCount(); place++) {
                LevelIcon icon = (LevelIcon) tableRow.getChildAt(place);
                // Row and place give the level: row 1, place 2 is 1 * 3 + 2 + 1 = level 6.
                assertEquals(row * 3 + place + 1, icon.maze.levelNr);
                icons.add(icon);
            }
        }
        // The list is expected to hold 12 levels.
        assertEquals(12, icons.size());
        return icons;
    }

    /**
     * premiumColor 0 means the premium label must be hidden; any other value means it must be
     * visible in that colour. The status is compared by the resource id the drawable was created
     * from.
     */
    private static void assertIcon(LevelIcon icon, int status, String bestTime, int premiumColor) {
        assertEquals(String.valueOf(icon.maze.levelNr),
                ((TextView) icon.findViewById(R.id.level_icon_level_number_textview)).getText().toString());
        assertEquals(status, shadowOf(((ImageView) icon.findViewById(R.id.icon_level_status_imageview)).getDrawable())
                .getCreatedFromResId());
        assertEquals(bestTime, ((TextView) icon.findViewById(R.id.level_icon_best_time_textview)).getText().toString());
        TextView premium = (TextView) icon.findViewById(R.id.level_icon_premium_textview);
        assertEquals(premiumColor == 0 ? View.GONE : View.VISIBLE, premium.getVisibility());
        if (premiumColor != 0) {
            assertEquals(premiumColor, premium.getCurrentTextColor());
        }
    }

    /**
     * Taps the icon of a level and returns the maze id started, or null after checking the toast.
     */
    private static String tap(SingleplayerLevelsActivity activity, int levelNr, int toast) {
        icons(activity).get(levelNr - 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (toast != 0) {
            assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
            assertNull(started);
            return null;
        }
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("maze_id");
    }

    @Test
    public void iconsShowProgressAndBestTimesAndOpenTheReachedLevels() {
        // The current level is 3, and level 1 gets a stored best of 40000 ms with its text.
        setCurrentLevel(3);
        new DatabaseProvider(RuntimeEnvironment.getApplication()).updateBestTime(GameActivityTest.mazeId(1), 40000,
                "Time: 40,00 seconds");
        ActivityController<SingleplayerLevelsActivity> controller = Robolectric
                .buildActivity(SingleplayerLevelsActivity.class).setup();
        SingleplayerLevelsActivity activity = controller.get();
        ArrayList<LevelIcon> icons = icons(activity);
        // Levels below the current one show as completed, with "No time yet" where no best is
        // stored. The current level is open with no time, and later levels are locked. Level 7
        // also shows a red premium label.
        assertIcon(icons.get(0), R.drawable.level_completed, "Time: 40,00 seconds", 0);
        assertIcon(icons.get(1), R.drawable.level_completed, "No time yet", 0);
        assertIcon(icons.get(2), R.drawable.level_open, "", 0);
        assertIcon(icons.get(3), R.drawable.level_locked, "", 0);
        assertIcon(icons.get(6), R.drawable.level_locked, "", RED);

        // Level 4 is beyond the current level, so tapping it shows the unlocks-needed toast.
        tap(activity, 4, R.string.singleplayer_levels_unlocks_needed_text);
        assertEquals(GameActivityTest.mazeId(3), tap(activity, 3, 0));
        assertEquals(GameActivityTest.mazeId(1), tap(activity, 1, 0));

        // Reset sets the current level back to 1, and the icons read right after already show it.
        activity.findViewById(R.id.reset_levels_button).performClick();
        assertEquals(1, GameActivityTest.configuration().getSingleplayerCurrentLevelNr());
        assertIcon(icons(activity).get(0), R.drawable.level_open, "", 0);
        assertIcon(icons(activity).get(1), R.drawable.level_locked, "", 0);

        // Back from a finished level the list is rebuilt, and Reset still works
        GameActivityTest.configuration().increaseSingleplayerCurrentLevelNr();
        // Cycling the lifecycle rebuilds the list, so the raised level shows level 2 as open, and
        // Reset still works on the rebuilt list.
        controller.pause().stop().restart().start().resume();
        assertIcon(icons(activity).get(1), R.drawable.level_open, "", 0);
        activity.findViewById(R.id.reset_levels_button).performClick();
        assertEquals(1, GameActivityTest.configuration().getSingleplayerCurrentLevelNr());
        assertIcon(icons(activity).get(1), R.drawable.level_locked, "", 0);
    }

    @Test
    public void premiumLevelsOpenWithARatingAndWithPremium() {
        // With every level reached, level 7 is still red and tapping it shows the upgrade toast.
        setCurrentLevel(12);
        SingleplayerLevelsActivity activity = Robolectric.buildActivity(SingleplayerLevelsActivity.class).setup()
                .get();
        assertIcon(icons(activity).get(5), R.drawable.level_completed, "No time yet", 0);
        assertIcon(icons(activity).get(6), R.drawable.level_completed, "No time yet", RED);
        tap(activity, 7, R.string.singleplayer_levels_upgrade_needed_text);

        // After a rating, level 8 turns green and starts, while level 9 stays red and still asks
        // for the upgrade.
        GameActivityTest.configuration().setUserHasRated();
        activity = Robolectric.buildActivity(SingleplayerLevelsActivity.class).setup().get();
        assertIcon(icons(activity).get(7), R.drawable.level_completed, "No time yet", GREEN);
        assertIcon(icons(activity).get(8), R.drawable.level_completed, "No time yet", RED);
        assertEquals(GameActivityTest.mazeId(8), tap(activity, 8, 0));
        tap(activity, 9, R.string.singleplayer_levels_upgrade_needed_text);

        // With premium, level 12 is open, green and starts its maze.
        GameActivityTest.makePremium(activity);
        activity = Robolectric.buildActivity(SingleplayerLevelsActivity.class).setup().get();
        assertIcon(icons(activity).get(11), R.drawable.level_open, "", GREEN);
        assertEquals(GameActivityTest.mazeId(12), tap(activity, 12, 0));
    }
}
