/*
 * Clicks each of the four about-menu buttons in turn and checks the class name of the activity it
 * starts, as read by MainMenuActivityTest.started.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutMenuActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        AboutMenuActivity activity = Robolectric.buildActivity(AboutMenuActivity.class).setup().get();

        // buttons and screens are parallel arrays, so entry i of one must belong to entry i of the
        // other.
        int[] buttons = { R.id.about_menu_how_to_play_button, R.id.about_menu_unlocks_button,
                R.id.about_menu_settings_button, R.id.about_menu_about_button };
        Class<?>[] screens = { HowtoplayActivity.class, UnlocksActivity.class,
                MultiMazeLivePreferenceActivity.class, AboutMultiMazeActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Checking right after each click ties every started activity to the button that
            // started it.
            assertEquals(screens[i].getName(), MainMenuActivityTest.started(activity));
        }
    }
}
