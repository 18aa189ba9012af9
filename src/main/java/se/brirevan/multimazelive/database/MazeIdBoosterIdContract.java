/*
 * Names the link table that pairs a maze's text id with one booster's text id per row;
 * DatabaseProvider's maze queries join through it.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * MazeId - BoosterId table
 */
public class MazeIdBoosterIdContract implements BaseColumns {
    private MazeIdBoosterIdContract() {}

    public static final String TABLE_NAME                   = "mazeidboosterid";
    public static final String COLUMN_NAME_MAZE_ID          = "mazeid";
    public static final String COLUMN_NAME_BOOSTER_ID       = "boosterid";
}
