package se.brirevan.multimazelive;

/**
 * Build configuration settings
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
