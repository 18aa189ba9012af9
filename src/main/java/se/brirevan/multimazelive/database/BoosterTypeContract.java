/*
 * Names the booster type table and its columns, which DatabaseProvider lists in a projection and a
 * projection map.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * BoosterType table
 */
public abstract class BoosterTypeContract implements BaseColumns {
    private BoosterTypeContract() {}

    public static final String TABLE_NAME           = "boostertype";
    public static final String COLUMN_NAME_ID       = "id";
    public static final String COLUMN_NAME_TYPE     = "type";
}
