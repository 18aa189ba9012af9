/*
 * Names the maze table and its columns. DatabaseHelper uses them to create the table, and
 * DatabaseProvider uses them to insert, query and update maze rows by their text id.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * Maze table
 */
public abstract class MazeContract implements BaseColumns {
    private MazeContract() {}

    public static final String TABLE_NAME           = "maze";
    public static final String COLUMN_NAME_ID       = "id";
    public static final String COLUMN_NAME_CANONIZED = "canonized";
    public static final String COLUMN_NAME_TIMES_PLAYED = "timesplayed";
    public static final String COLUMN_NAME_LEVEL_NR  = "levelnr";
    public static final String COLUMN_NAME_SHOW_RATE_BUTTON = "showratebutton";
    public static final String COLUMN_NAME_DIFFICULTY = "difficulty";
    /**
     * Holds the best play time as a number, while best time text holds its display form;
     * updateBestTime writes both together.
     */
    public static final String COLUMN_NAME_BEST_TIME = "besttime";
    public static final String COLUMN_NAME_BEST_TIME_TEXT = "besttimetext";
    public static final String COLUMN_NAME_BOOSTER_ID= "boosterid";
}
