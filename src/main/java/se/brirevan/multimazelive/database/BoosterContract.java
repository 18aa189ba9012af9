/*
 * Names the booster table and its columns: the booster's text id, its type, active time and a
 * three-part coordinate, which DatabaseHelper uses to create the table.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * Booster table
 */
public abstract class BoosterContract implements BaseColumns {
    private BoosterContract() {}

    public static final String TABLE_NAME           = "booster";
    public static final String COLUMN_NAME_ID       = "id";
    /**
     * DatabaseProvider writes 0 here for a speed booster and 1 for a thread booster, and uses that
     * number to choose the subtype table when reading.
     */
    public static final String COLUMN_NAME_BOOSTER_TYPE_ID = "boostertypeid";
    public static final String COLUMN_NAME_ACTIVE_TIME = "activetime";
    public static final String COLUMN_NAME_COORDINATE_X = "coordinatex";
    public static final String COLUMN_NAME_COORDINATE_Y = "coordinatey";
    public static final String COLUMN_NAME_COORDINATE_Z = "coordinatez";
}
