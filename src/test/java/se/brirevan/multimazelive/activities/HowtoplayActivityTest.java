/*
 * Robolectric test that the how-to-play screen shows instruction text mentioning the control ring.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HowtoplayActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void showsTheInstructions() {
        HowtoplayActivity activity = Robolectric.buildActivity(HowtoplayActivity.class).setup().get();

        // The instruction text is taken as the second child of the header's parent, so the test
        // depends on that layout order.
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.manual_header).getParent();
        TextView text = (TextView) page.getChildAt(1);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("control ring"));
    }
}
