/*
 * Checks that Utilities turns a played time in milliseconds into text with whole minutes, seconds
 * and two-digit hundredths, using a comma as the decimal separator.
 */
package se.brirevan.multimazelive.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void timePlayedReadsInMinutesSecondsAndHundredths() {
        Utilities utilities = Utilities.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Time: 0,07 seconds", utilities.getTimePlayedInText(79));
        // 59999 ms reads 59,99, so hundredths are cut off, not rounded, since rounding would give
        // 60,00.
        assertEquals("Time: 59,99 seconds", utilities.getTimePlayedInText(59999));
        assertEquals("Time: 1 minute 0,00 seconds", utilities.getTimePlayedInText(60000));
        assertEquals("Time: 1 minute 15,43 seconds", utilities.getTimePlayedInText(75430));
        // 725105 ms is 12 × 60000 plus 5105, giving 12 minutes and 5,10 seconds; "minute" takes
        // the plural past one.
        assertEquals("Time: 12 minutes 5,10 seconds", utilities.getTimePlayedInText(725105));
    }
}
