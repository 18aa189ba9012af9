/*
 * Clears by reflection each static field of Utilities, Configuration, MazeStorage and
 * NetworkUtilities whose type is that class itself. This drops instances built against an earlier
 * test's Application.
 */
package se.brirevan.multimazelive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.NetworkUtilities;
import se.brirevan.multimazelive.utilities.Utilities;

/**
 * The app's singletons outlive the fresh Application that Robolectric gives each test; tests
 * forget them before they start.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() {
        for (Class<?> type : new Class<?>[] { Utilities.class, Configuration.class, MazeStorage.class,
                NetworkUtilities.class }) {
            for (Field field : type.getDeclaredFields()) {
                // Only self-typed statics are cleared; other static fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        // Turned into an AssertionError so the calling test fails at once.
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }
}
