/*
 * Checks that the backup agent's single preferences helper covers the same preferences file that
 * Configuration writes to. It reaches the helper by reflection through the agent's dispatcher and
 * reads the one file name it lists. It then sets a flag through Configuration and reads that flag
 * back from the named file.
 */
package se.brirevan.multimazelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import se.brirevan.multimazelive.utilities.Configuration;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    /**
     * The declaring class is passed separately because the field may sit on a superclass, as
     * mDispatcher does on BackupAgentHelper.
     */
    private static Object read(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void helperBacksUpThePreferencesFileTheGameWrites() throws Exception {
        Backup backup = Robolectric.buildBackupAgent(Backup.class).create().get();
        Object dispatcher = read(backup, BackupAgentHelper.class, "mDispatcher");
        Map<?, ?> helpers = (Map<?, ?>) read(dispatcher, dispatcher.getClass(), "mHelpers");
        assertEquals(1, helpers.size());
        Object helper = helpers.values().iterator().next();
        String[] files = (String[]) read(helper, helper.getClass(), "mPrefGroups");
        assertEquals(1, files.length);

        Application app = RuntimeEnvironment.getApplication();
        Configuration.getInstance(app).setUserHasRated();
        // The flag is found only if Configuration writes to the file the helper backs up.
        assertTrue(app.getSharedPreferences(files[0], Context.MODE_PRIVATE).getBoolean("user_has_rated", false));
    }
}
