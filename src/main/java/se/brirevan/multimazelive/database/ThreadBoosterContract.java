/*
 * Names the thread booster table, which keys each row by the booster's text id and stores whether
 * the thread is shown as 1 or 0.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * ThreadBooster table
 */
public abstract class ThreadBoosterContract implements BaseColumns {
    private ThreadBoosterContract() {}

    public static final String TABLE_NAME               = "threadbooster";
    public static final String COLUMN_NAME_BOOSTER_ID   = "boosterid";
    public static final String COLUMN_NAME_SHOW_THREAD  = "showthread";
}
