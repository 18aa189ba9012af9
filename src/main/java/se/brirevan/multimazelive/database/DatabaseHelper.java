/*
 * Creates and upgrades the SQLite schema for the game: six tables for mazes, boosters, their speed
 * and thread details, maze-to-booster links and player statistics. DatabaseProvider builds a fresh
 * helper in each of its methods and opens the database through it. The first open runs onCreate.
 * An older stored version runs onUpgrade, which drops every table and rebuilds them empty.
 */
package se.brirevan.multimazelive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database java helper class
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag for the upgrade message.
     */
    private String TAG = "DatabaseHelper::";

    /**
     * Ignores the name and version arguments and always opens DatabaseProvider.DATABASE_NAME at
     * DatabaseProvider.DATABASE_VERSION, so callers that pass null and 0 still reach the same
     * file.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DatabaseProvider.DATABASE_NAME, factory, DatabaseProvider.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table pairs the BaseColumns _ID integer key with its own text id, and rows are
        // joined on the text ids. getMazesFromCursor reads joined columns by position, so adding,
        // removing or reordering maze columns here shifts those positions.
        db.execSQL("CREATE TABLE " + MazeContract.TABLE_NAME + " ("
                + MazeContract._ID + " INTEGER PRIMARY KEY,"
                + MazeContract.COLUMN_NAME_ID + " TEXT,"
                + MazeContract.COLUMN_NAME_CANONIZED + " TEXT,"
                + MazeContract.COLUMN_NAME_TIMES_PLAYED + " INTEGER,"
                + MazeContract.COLUMN_NAME_LEVEL_NR + " INTEGER,"
                + MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON + " INTEGER,"
                + MazeContract.COLUMN_NAME_DIFFICULTY + " TEXT,"
                + MazeContract.COLUMN_NAME_BEST_TIME + " INTERGER,"
                + MazeContract.COLUMN_NAME_BEST_TIME_TEXT + " TEXT"
                + ");");

        // Active time is read back divided by 1000, and the three coordinates are stored as
        // separate integer columns.
        db.execSQL("CREATE TABLE " + BoosterContract.TABLE_NAME + " ("
                + BoosterContract._ID + " INTEGER PRIMARY KEY,"
                + BoosterContract.COLUMN_NAME_ID + " TEXT,"
                + BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID + " TEXT,"
                + BoosterContract.COLUMN_NAME_ACTIVE_TIME + " INTEGER,"
                + BoosterContract.COLUMN_NAME_COORDINATE_X + " INTEGER,"
                + BoosterContract.COLUMN_NAME_COORDINATE_Y + " INTEGER,"
                + BoosterContract.COLUMN_NAME_COORDINATE_Z + " INTEGER"
                + ");");

        // Speed holds the speed value's name as text; the reader matches it against Slow and Fast
        // and treats any other text as NotConfigured.
        db.execSQL("CREATE TABLE " + SpeedBoosterContract.TABLE_NAME + " ("
                + SpeedBoosterContract._ID + " INTEGER PRIMARY KEY,"
                + SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID + " TEXT,"
                + SpeedBoosterContract.COLUMN_NAME_SPEED + " TEXT"
                + ");");

        // Show thread holds a boolean as an integer; the reader treats 1 as true and any other
        // value as false.
        db.execSQL("CREATE TABLE " + ThreadBoosterContract.TABLE_NAME + " ("
                + ThreadBoosterContract._ID + " INTEGER PRIMARY KEY,"
                + ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID + " TEXT,"
                + ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD + " INTEGER"
                + ");");

        // Works as a list of all boosters for a maze
        db.execSQL("CREATE TABLE " + MazeIdBoosterIdContract.TABLE_NAME + " ("
                + MazeIdBoosterIdContract._ID + " INTEGER PRIMARY KEY,"
                + MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID + " TEXT,"
                + MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID + " TEXT"
                + ");");

        db.execSQL("CREATE TABLE " + PlayerStatisticsContract.TABLE_NAME + " ("
                + PlayerStatisticsContract._ID + " INTEGER PRIMARY KEY,"
                + PlayerStatisticsContract.COLUMN_NAME_ID + " TEXT,"
                + PlayerStatisticsContract.COLUMN_NAME_PLAYER_ID + " TEXT,"
                + PlayerStatisticsContract.COLUMN_NAME_SINGLEPLAYER_GAMES_PLAYED + " INTEGER,"
                + PlayerStatisticsContract.COLUMN_NAME_MULTIPLAYER_GAMES_PLAYED + " INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS lets each drop succeed when a table is absent; a table added to onCreate needs
        // a matching drop here, or the rebuild fails on its CREATE TABLE.
        db.execSQL("DROP TABLE IF EXISTS " + MazeContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BoosterContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SpeedBoosterContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ThreadBoosterContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MazeIdBoosterIdContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PlayerStatisticsContract.TABLE_NAME);
        // Rebuilds the schema empty, so every version change loses all stored mazes, boosters and
        // statistics.
        onCreate(db);
    }

    public void copyToSdcard(Context context) {
    }
}
