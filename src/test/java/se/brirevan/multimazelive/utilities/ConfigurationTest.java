/*
 * Checks what Configuration keeps across a simulated restart, which is resetSingletons followed by
 * getInstance over the same application and preferences. The level number and the rated flag
 * survive a restart. Premium status does not survive, but it returns once MainMenuActivity
 * launches again and billing reports the purchase. BillingTestAccess is reset after each test.
 */
package se.brirevan.multimazelive.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.BillingTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.activities.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // Clears the test billing state so that a purchase cannot carry into another test.
        BillingTestAccess.reset();
    }

    /**
     * A new Configuration, as in a restarted app, over the same preferences file.
     */
    private Configuration restarted() {
        TestSupport.resetSingletons();
        return Configuration.getInstance(app);
    }

    @Test
    public void levelProgressAndRatingAreKeptInThePreferences() {
        Configuration configuration = Configuration.getInstance(app);
        // A fresh install starts at level 1 and has not rated.
        assertEquals(1, configuration.getSingleplayerCurrentLevelNr());
        assertFalse(configuration.hasUserRated());
        configuration.increaseSingleplayerCurrentLevelNr();
        configuration.increaseSingleplayerCurrentLevelNr();
        configuration.setUserHasRated();

        configuration = restarted();
        // Two increases from 1 give 3 after the restart.
        assertEquals(3, configuration.getSingleplayerCurrentLevelNr());
        assertTrue(configuration.hasUserRated());
        // The reset returns the level to 1 but leaves the rated flag set.
        configuration.resetSingleplayerCurrentLevelNr();

        configuration = restarted();
        assertEquals(1, configuration.getSingleplayerCurrentLevelNr());
        assertTrue(configuration.hasUserRated());
    }

    @Test
    public void premiumIsNotStoredButReportedAgainByBillingAtLaunch() {
        // Marks the premium item as paid in the test billing.
        BillingTestAccess.setPaid("10 kr");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Launching the menu alone leaves the user non-premium here; only buyPremium below makes
        // the user premium.
        assertFalse(Configuration.getInstance(app).isPremiumUser());
        new InAppBillingUtilities(app, menu, menu).buyPremium();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Configuration.getInstance(app).isPremiumUser());

        // A restart without a launch shows premium was not written to the preferences.
        assertFalse(restarted().isPremiumUser());
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Launching the menu again restores premium from billing.
        assertTrue(Configuration.getInstance(app).isPremiumUser());
    }
}
