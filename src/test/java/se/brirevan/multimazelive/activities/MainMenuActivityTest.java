/*
 * Robolectric tests of main-menu navigation. The three buttons start their screens. The four
 * action-bar items start theirs both from the main menu and from the how-to-play, unlocks and
 * about screens, and Home goes back to the main menu with CLEAR_TOP. started() reads and removes
 * the next started intent, so each check sees only the click just made.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /**
     * ITEMS and ITEM_SCREENS are parallel, so item i opens screen i. ITEMS also gives the menu
     * order the second test asserts.
     */
    private static final int[] ITEMS = { R.id.howtoplay, R.id.unlocks, R.id.settings, R.id.about };
    private static final Class<?>[] ITEM_SCREENS = { HowtoplayActivity.class, UnlocksActivity.class,
            MultiMazeLivePreferenceActivity.class, AboutMultiMazeActivity.class };

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * Class name of the next activity this one started, or null when it started none.
     */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        int[] buttons = { R.id.singleplayer_button, R.id.multiplayer_button, R.id.about_button };
        Class<?>[] screens = { SingleplayerLevelsActivity.class, MultiplayerMenuActivity.class,
                AboutMenuActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(activity));
        }
    }

    @Test
    public void actionBarItemsOpenTheirScreensAndHomeReturns() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is inflated into a RoboMenu, so its item count and order can be checked
        // directly.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(ITEMS.length, menu.size());
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(ITEMS[i], menu.getItem(i).getItemId());
        }

        assertItemsOpen(activity, MainMenuActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sameItemsOnHowtoplayUnlocksAndAboutLeaveTheScreenItselfAlone() {
        // Indexes 0, 1 and 3 are how to play, unlocks and about; the settings screen at index 2 is
        // not built here.
        for (int i : new int[] { 0, 1, 3 }) {
            assertItemsOpen(Robolectric.buildActivity((Class<? extends Activity>) ITEM_SCREENS[i])
                    .setup().get(), ITEM_SCREENS[i]);
        }
    }

    /**
     * Each item opens its screen, except the one naming the activity itself; Home clears back to
     * the main menu.
     */
    private static void assertItemsOpen(Activity activity, Class<?> self) {
        for (int i = 0; i < ITEMS.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(ITEMS[i]));
            // When an item names the screen itself, nothing is expected to start, so started()
            // must return null.
            assertEquals(ITEM_SCREENS[i] == self ? null : ITEM_SCREENS[i].getName(), started(activity));
        }

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks only CLEAR_TOP, so other flags on the intent don't affect
        // the result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
