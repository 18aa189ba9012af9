/*
 * Names the speed booster table, which keys each row by the booster's text id and stores its speed
 * as text.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * SpeedBooster table
 */
public abstract class SpeedBoosterContract implements BaseColumns {
    private SpeedBoosterContract() {}

    public static final String TABLE_NAME           = "speedbooster";
    public static final String COLUMN_NAME_BOOSTER_ID = "boosterid";
    public static final String COLUMN_NAME_SPEED = "speed";
}
