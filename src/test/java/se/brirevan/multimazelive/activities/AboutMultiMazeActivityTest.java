/*
 * Drives the about screen. The rate button opens a store page, records that the user has rated and
 * opens the levels up to 8. The credits button shows a dialog fragment tagged "dialog", which its
 * close button dismisses and removes.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.utilities.Configuration;

@RunWith(RobolectricTestRunner.class)
public class AboutMultiMazeActivityTest {

    private AboutMultiMazeActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // Built after the reset so the activity gets a fresh Configuration.
        activity = Robolectric.buildActivity(AboutMultiMazeActivity.class).setup().get();
    }

    @Test
    public void rateOpensTheStorePageAndOpensTheRatedLevels() {
        activity.findViewById(R.id.about_rate_button).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the store prefix is checked, not the package id that follows it.
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertTrue(Configuration.getInstance(activity).hasUserRated());
        // Rating also opens the levels up to 8, compared as sets through UnlocksActivityTest's
        // helpers.
        assertEquals(UnlocksActivityTest.levelsUpTo(8), UnlocksActivityTest.openLevels());
    }

    @Test
    public void creditsDialogClosesAndTheVersionIsShown() {
        assertEquals("Version: 1.0",
                ((TextView) activity.findViewById(R.id.about_version_textview)).getText().toString());

        activity.findViewById(R.id.about_credits_button).performClick();
        // Idling the main looper runs the fragment transaction so that the tag lookup finds the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog credits = ((CreditsDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getDialog();
        assertTrue(credits.isShowing());
        assertEquals("Credits",
                ((TextView) credits.findViewById(R.id.credits_header_textview)).getText().toString());

        credits.findViewById(R.id.credits_dialog_close_button).performClick();
        // The dismissal is also posted, so the looper runs again before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(credits.isShowing());
        // The fragment is removed, not only hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
