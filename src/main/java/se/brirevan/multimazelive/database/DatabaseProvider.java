package se.brirevan.multimazelive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.SpeedBooster;
import se.brirevan.multimazelive.model.ThreadBooster;

/**
 * Database provider, contains all high level function needed to write to and read from the database.
 *
 * DATABASE DESIGN
 **************************************************************************************
 * Table name                                          Table columns
 *
 * maze                                                (id, canonized, timesplayed, levelnr, showratebutton, difficulty, besttime, besttimetext)
 * booster                                             (id, boostertypeid, activetime, coordinatex, coordinatey, coordinatez)
 * speedbooster                                        (boosterid, speed)
 * threadbooster                                       (boosterid, showthread)
 * boostertype                                         (id, type)
 * mazeidboosterid                                     (mazeid, boosterid)
 * playerstatistics                                    (id, playerid, singleplayergamesplayed, multiplayergamesplayed)
 *
 */
public class DatabaseProvider {
    private static final String TAG = "Lundi";
    private static final String CLASSNAME = "DatabaseProvider::";

    // Defines meta data for the database
    public static final String DATABASE_NAME = "multimazelive.db";
    /**
     * Raising this makes SQLiteOpenHelper run DatabaseHelper.onUpgrade on an existing file the
     * next time it is opened. Lowering it makes opening fail, since the default downgrade handler
     * throws.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Each method that touches the database builds its own DatabaseHelper and connection, and
     * closes that connection before returning. Nothing stays open between calls.
     */
    private Context context;

    // MAZE TABLE
    // Define a projection that specifies which columns from the database
    // you will actually use after this query.
    private static final String[] MAZE_PROJECTION = {
            MazeContract._ID,
            MazeContract.COLUMN_NAME_ID,
            MazeContract.COLUMN_NAME_CANONIZED,
            MazeContract.COLUMN_NAME_TIMES_PLAYED,
            MazeContract.COLUMN_NAME_LEVEL_NR,
            MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON,
            MazeContract.COLUMN_NAME_DIFFICULTY,
            MazeContract.COLUMN_NAME_BEST_TIME,
            MazeContract.COLUMN_NAME_BEST_TIME_TEXT
    };

    // MAZEID - BOOSTERID TABLE
    private static final String[] MAZE_TO_BOOSTER_PROJECTION = {
            MazeIdBoosterIdContract._ID,
            MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID,
            MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID,
    };

    // BOOSTER TABLE
    private static final String[] BOOSTER_PROJECTION = {
            BoosterContract._ID,
            BoosterContract.COLUMN_NAME_ID,
            BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID,
            BoosterContract.COLUMN_NAME_ACTIVE_TIME,
            BoosterContract.COLUMN_NAME_COORDINATE_X,
            BoosterContract.COLUMN_NAME_COORDINATE_Y,
            BoosterContract.COLUMN_NAME_COORDINATE_Z
    };

    // SPEED BOOSTER TABLE
    private static final String[] SPEED_BOOSTER_PROJECTION = {
            SpeedBoosterContract._ID,
            SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID,
            SpeedBoosterContract.COLUMN_NAME_SPEED
    };

    // THREAD BOOSTER TABLE
    private static final String[] THREAD_BOOSTER_PROJECTION = {
            ThreadBoosterContract._ID,
            ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID,
            ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD
    };

    // BOOSTER TYPE TABLE
    private static final String[] BOOSTER_TYPE_PROJECTION = {
            BoosterTypeContract._ID,
            BoosterTypeContract.COLUMN_NAME_ID,
            BoosterTypeContract.COLUMN_NAME_TYPE
    };

    // PLAYER STATISTICS TABLE
    private static final String[] PLAYER_STATISTICS_PROJECTION = {
            PlayerStatisticsContract._ID,
            PlayerStatisticsContract.COLUMN_NAME_ID,
            PlayerStatisticsContract.COLUMN_NAME_PLAYER_ID,
            PlayerStatisticsContract.COLUMN_NAME_SINGLEPLAYER_GAMES_PLAYED,
            PlayerStatisticsContract.COLUMN_NAME_MULTIPLAYER_GAMES_PLAYED,
    };


    // Define a map that contains the column names for all tables as keys.
    // Used to hold field names as used in projections
    private static HashMap<String, String> mazeProjectionMap;
    private static HashMap<String, String> mazeToBoosterProjectionMap;
    private static HashMap<String, String> boosterProjectionMap;
    private static HashMap<String, String> speedBoosterProjectionMap;
    private static HashMap<String, String> threadBoosterProjectionMap;
    private static HashMap<String, String> boosterTypeProjectionMap;
    private static HashMap<String, String> playerStatisticsProjectionMap;

    // Initiate static lists
    static {
        mazeProjectionMap = new HashMap<String, String>();
        mazeProjectionMap.put(MazeContract._ID, MazeContract._ID);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_ID, MazeContract.COLUMN_NAME_ID);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_CANONIZED, MazeContract.COLUMN_NAME_CANONIZED);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_TIMES_PLAYED, MazeContract.COLUMN_NAME_TIMES_PLAYED);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_LEVEL_NR, MazeContract.COLUMN_NAME_LEVEL_NR);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON, MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_DIFFICULTY, MazeContract.COLUMN_NAME_DIFFICULTY);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_BEST_TIME, MazeContract.COLUMN_NAME_BEST_TIME);
        mazeProjectionMap.put(MazeContract.COLUMN_NAME_BEST_TIME_TEXT, MazeContract.COLUMN_NAME_BEST_TIME_TEXT);

        mazeToBoosterProjectionMap = new HashMap<String, String>();
        mazeToBoosterProjectionMap.put(MazeIdBoosterIdContract._ID, MazeIdBoosterIdContract._ID);
        mazeToBoosterProjectionMap.put(MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID, MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID);
        mazeToBoosterProjectionMap.put(MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID, MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID);

        boosterProjectionMap = new HashMap<String, String>();
        boosterProjectionMap.put(BoosterContract._ID, BoosterContract._ID);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_ID, BoosterContract.COLUMN_NAME_ID);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID, BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_ACTIVE_TIME, BoosterContract.COLUMN_NAME_ACTIVE_TIME);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_COORDINATE_X, BoosterContract.COLUMN_NAME_COORDINATE_X);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_COORDINATE_Y, BoosterContract.COLUMN_NAME_COORDINATE_Y);
        boosterProjectionMap.put(BoosterContract.COLUMN_NAME_COORDINATE_Z, BoosterContract.COLUMN_NAME_COORDINATE_Z);

        speedBoosterProjectionMap = new HashMap<String, String>();
        speedBoosterProjectionMap.put(SpeedBoosterContract._ID, SpeedBoosterContract._ID);
        speedBoosterProjectionMap.put(SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID, SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID);
        speedBoosterProjectionMap.put(SpeedBoosterContract.COLUMN_NAME_SPEED, SpeedBoosterContract.COLUMN_NAME_SPEED);

        threadBoosterProjectionMap = new HashMap<String, String>();
        threadBoosterProjectionMap.put(ThreadBoosterContract._ID, ThreadBoosterContract._ID);
        threadBoosterProjectionMap.put(ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID, ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID);
        threadBoosterProjectionMap.put(ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD, ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD);

        boosterTypeProjectionMap = new HashMap<String, String>();
        boosterTypeProjectionMap.put(BoosterTypeContract._ID, BoosterTypeContract._ID);
        boosterTypeProjectionMap.put(BoosterTypeContract.COLUMN_NAME_ID, BoosterTypeContract.COLUMN_NAME_ID);
        boosterTypeProjectionMap.put(BoosterTypeContract.COLUMN_NAME_TYPE, BoosterTypeContract.COLUMN_NAME_TYPE);

        playerStatisticsProjectionMap = new HashMap<String, String>();
        playerStatisticsProjectionMap.put(PlayerStatisticsContract._ID, PlayerStatisticsContract._ID);
        playerStatisticsProjectionMap.put(PlayerStatisticsContract.COLUMN_NAME_ID, PlayerStatisticsContract.COLUMN_NAME_ID);
        playerStatisticsProjectionMap.put(PlayerStatisticsContract.COLUMN_NAME_PLAYER_ID, PlayerStatisticsContract.COLUMN_NAME_PLAYER_ID);
        playerStatisticsProjectionMap.put(PlayerStatisticsContract.COLUMN_NAME_SINGLEPLAYER_GAMES_PLAYED, PlayerStatisticsContract.COLUMN_NAME_SINGLEPLAYER_GAMES_PLAYED);
        playerStatisticsProjectionMap.put(PlayerStatisticsContract.COLUMN_NAME_MULTIPLAYER_GAMES_PLAYED, PlayerStatisticsContract.COLUMN_NAME_MULTIPLAYER_GAMES_PLAYED);
    }

    public DatabaseProvider(Context context) {
        this.context = context;
    }


    /**
     * Deletes all rows from maze, booster, mazeidboosterid and playerstatistics but keeps the
     * tables themselves.
     */
    public void emptyDb() {
        Log.d(TAG, CLASSNAME + "emptyDb called");

        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        // The first open on a device creates the file and runs DatabaseHelper.onCreate.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        deleteDataFromTable(db, MazeContract.TABLE_NAME);
        deleteDataFromTable(db, BoosterContract.TABLE_NAME);
        deleteDataFromTable(db, MazeIdBoosterIdContract.TABLE_NAME);
        deleteDataFromTable(db, PlayerStatisticsContract.TABLE_NAME);

        db.close();
    }

    private void deleteDataFromTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DELETE FROM " + tableName);
    }

    /**
     * Writes a maze and its boosters only once. If a maze row with the same id already exists, the
     * method returns without writing or updating anything, so changed fields or boosters of a
     * known maze are not saved. For each booster it writes a subtype row, a booster row and a link
     * row.
     */
    public void insertMaze(Maze maze){
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Check if the Maze exist
        // Existence check on the maze id text.
        Cursor cursor = db.query(
                MazeContract.TABLE_NAME,       // The table to query
                MAZE_PROJECTION,               // The projection to return
                MazeContract.COLUMN_NAME_ID + "=?", // The columns for the WHERE clause
                new String[] { maze.id.toString() },           // The values for the WHERE clause
                null,                           // don't group the rows
                null,                            // don't filter by row groups
                null,
                null
        );

        if (cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                String tempId = cursor.getString(cursor.getColumnIndex(MazeContract.COLUMN_NAME_ID));
                // Exact, case-sensitive match on the string form of the id.
                if (tempId.compareTo(maze.id.toString()) == 0) {
                    // Maze exists and don't need to be inserted
                    db.close();
                    cursor.close();
                    return;
                }
            }
        }

        // Insert maze data row
        ContentValues values = new ContentValues();
        // Assign values for each row.
        values.put(MazeContract.COLUMN_NAME_ID, maze.id.toString());
        values.put(MazeContract.COLUMN_NAME_CANONIZED, maze.canonizedMaze);
        // A new row always starts at zero plays, whatever the model holds;
        // incrementTimesPlayedOnMaze counts up from here.
        values.put(MazeContract.COLUMN_NAME_TIMES_PLAYED, 0);
        values.put(MazeContract.COLUMN_NAME_LEVEL_NR, maze.levelNr);
        // Stored as 1 or 0; getMazesFromCursor treats only 1 as true.
        values.put(MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON, maze.showRateButtonOnCompletion ? 1 : 0);
        // Read back with Enum.valueOf, so this text has to equal a Maze.Difficulty constant name
        // or later reads throw.
        values.put(MazeContract.COLUMN_NAME_DIFFICULTY, maze.difficulty.toString());
        values.put(MazeContract.COLUMN_NAME_BEST_TIME, maze.bestTime);
        values.put(MazeContract.COLUMN_NAME_BEST_TIME_TEXT, maze.bestTimeText);
        // Commit row to the database
        db.insert(MazeContract.TABLE_NAME, null, values);

        ArrayList<Long> newBoosterRowIds = new ArrayList<Long>();
        for (Booster booster : maze.boosters) {
            // Type codes are 0 for SpeedBooster and 1 for ThreadBooster. getBoosterFromCursor
            // decodes the same numbers, so both places must change together.
            long boosterTypeId = 0;

            if (booster instanceof SpeedBooster) {
                // Insert SpeedBooster data row
                boosterTypeId = 0;
                ContentValues boosterValues = new ContentValues();
                // Assign values for each row.
                boosterValues.put(SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID, booster.id.toString());
                // Stored as the speed's text. On read, only "Slow" and "Fast" are recognised, and
                // any other text becomes NotConfigured.
                boosterValues.put(SpeedBoosterContract.COLUMN_NAME_SPEED, ((SpeedBooster)booster).speed.toString());
                // Commit row to the database
                long newBoosterRowId = db.insert(SpeedBoosterContract.TABLE_NAME, null, boosterValues);
                newBoosterRowIds.add(newBoosterRowId);
            } else if(booster instanceof ThreadBooster) {
                // Insert ThreadBooster data row
                boosterTypeId = 1;
                ContentValues boosterValues = new ContentValues();
                // Assign values for each row.
                boosterValues.put(ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID, booster.id.toString());
                // Read back as true only when the stored value is 1.
                boosterValues.put(ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD, ((ThreadBooster)booster).showThread);
                // Commit row to the database
                long newBoosterRowId = db.insert(ThreadBoosterContract.TABLE_NAME, null, boosterValues);
                newBoosterRowIds.add(newBoosterRowId);
            }

            // Insert booster data row
            ContentValues innerBoosterValues = new ContentValues();
            // Assign values for each row.
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_ID, booster.id.toString());
            // boostertypeid is a TEXT column, so the code is stored as text and converted back by
            // cursor.getInt.
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID, boosterTypeId);
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_ACTIVE_TIME, booster.activeTime);
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_COORDINATE_X, booster.coordinate.x);
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_COORDINATE_Y, booster.coordinate.y);
            innerBoosterValues.put(BoosterContract.COLUMN_NAME_COORDINATE_Z, booster.coordinate.z);
            // Commit row to the database
            long newBoosterRowId = db.insert(BoosterContract.TABLE_NAME, null, innerBoosterValues);
            newBoosterRowIds.add(newBoosterRowId);

            // Insert maze id, booster id data row
            ContentValues mazeIdBoosterIdValues = new ContentValues();
            // Assign values for each row.
            mazeIdBoosterIdValues.put(MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID, maze.id.toString());
            // The read methods reach boosters only through this link row: they join
            // mazeidboosterid on maze id, then booster on booster id. A booster without this row
            // is never loaded.
            mazeIdBoosterIdValues.put(MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID, booster.id.toString());
            // Commit row to the database
            db.insert(MazeIdBoosterIdContract.TABLE_NAME, null, mazeIdBoosterIdValues);
        }

        db.close();
        cursor.close();
    }

    /**
     * Loads all mazes with their boosters. The LEFT JOINs give one row per maze and booster pair,
     * plus one row with null link and booster columns for a maze that has none. For example, a
     * maze with 3 boosters gives 3 rows and a maze with none gives 1. getMazesFromCursor reads
     * columns 1 and 10 by position, so the table order and the SELECT * here must stay as they
     * are.
     */
    public ArrayList<Maze> getMazes() {
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
            "SELECT * FROM " +
            MazeContract.TABLE_NAME + " m " +
            "LEFT JOIN " + MazeIdBoosterIdContract.TABLE_NAME + " mb on m." + MazeContract.COLUMN_NAME_ID + " = mb." + MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID + " " +
            "LEFT JOIN " + BoosterContract.TABLE_NAME + " b on mb." + MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID + " = b." + BoosterContract.COLUMN_NAME_ID + " " +
            "LEFT JOIN " + SpeedBoosterContract.TABLE_NAME + " sb on b." + BoosterContract.COLUMN_NAME_ID + " = sb." + SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
            "LEFT JOIN " + ThreadBoosterContract.TABLE_NAME + " tb on b." + BoosterContract.COLUMN_NAME_ID + " = tb." + ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
            "", null);

        ArrayList<Maze> mazes = getMazesFromCursor(cursor);

        db.close();
        cursor.close();

        return mazes;
    }

    /**
     * Same join and row layout as getMazes, restricted to mazes whose stored difficulty text
     * equals difficulty.toString().
     */
    public ArrayList<Maze> getMazesWithDifficulty(Maze.Difficulty difficulty) {
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " +
                        MazeContract.TABLE_NAME + " m " +
                        "LEFT JOIN " + MazeIdBoosterIdContract.TABLE_NAME + " mb on m." + MazeContract.COLUMN_NAME_ID + " = mb." + MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID + " " +
                        "LEFT JOIN " + BoosterContract.TABLE_NAME + " b on mb." + MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID + " = b." + BoosterContract.COLUMN_NAME_ID + " " +
                        "LEFT JOIN " + SpeedBoosterContract.TABLE_NAME + " sb on b." + BoosterContract.COLUMN_NAME_ID + " = sb." + SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
                        "LEFT JOIN " + ThreadBoosterContract.TABLE_NAME + " tb on b." + BoosterContract.COLUMN_NAME_ID + " = tb." + ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
                        "WHERE " + "m." + MazeContract.COLUMN_NAME_DIFFICULTY + " = \"" + difficulty.toString() + "\"", null);

        Log.d(TAG, CLASSNAME + "getMazesWithDifficulty, cursors: " + cursor);

        ArrayList<Maze> mazes = getMazesFromCursor(cursor);

        db.close();
        cursor.close();

        return mazes;
    }

    /**
     * Returns the maze with this id, or null when none exists. A null id becomes the text "null"
     * through String.valueOf and is looked up as that text.
     */
    public Maze getMazeById(String id) {
        Maze selectedMaze = null;

        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " +
                        MazeContract.TABLE_NAME + " m " +
                        "LEFT JOIN " + MazeIdBoosterIdContract.TABLE_NAME + " mb on m." + MazeContract.COLUMN_NAME_ID + " = mb." + MazeIdBoosterIdContract.COLUMN_NAME_MAZE_ID + " " +
                        "LEFT JOIN " + BoosterContract.TABLE_NAME + " b on mb." + MazeIdBoosterIdContract.COLUMN_NAME_BOOSTER_ID + " = b." + BoosterContract.COLUMN_NAME_ID + " " +
                        "LEFT JOIN " + SpeedBoosterContract.TABLE_NAME + " sb on b." + BoosterContract.COLUMN_NAME_ID + " = sb." + SpeedBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
                        "LEFT JOIN " + ThreadBoosterContract.TABLE_NAME + " tb on b." + BoosterContract.COLUMN_NAME_ID + " = tb." + ThreadBoosterContract.COLUMN_NAME_BOOSTER_ID + " " +
                        "WHERE " + "m." + MazeContract.COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });

        Log.d(TAG, CLASSNAME + "getMazesWithDifficulty, cursors: " + cursor);

        ArrayList<Maze> mazes = getMazesFromCursor(cursor);
        if (mazes.size() > 1) {
            Log.e(TAG, CLASSNAME + "Can't be two mazes with the same id!");
            selectedMaze = mazes.get(0);
        } else if (mazes.size() == 0) {
            Log.e(TAG, CLASSNAME + "There must be a maze with this id!");
        } else {
            selectedMaze = mazes.get(0);
        }

        db.close();
        cursor.close();

        return selectedMaze;
    }

    /**
     * Folds joined rows into Maze objects. A maze is built the first time its id appears. Each row
     * with a link then adds one booster to the last maze in the list, not to the maze named in
     * that row, so all rows of one maze must arrive together. Times played is not copied into
     * the Maze.
     */
    private ArrayList<Maze> getMazesFromCursor(Cursor cursor) {
        ArrayList<Maze> mazes = new ArrayList<Maze>();

        // Get data out
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Column 1 is m.id: the maze table's columns come first in SELECT *, with _id at
                // 0. The name id also occurs in booster, so the index is fixed rather than looked
                // up.
                int mazeIdIndex = 1;
                String mazeId = cursor.getString(mazeIdIndex);
                if (!arrayContainsMazeId(mazes, mazeId)) {
                    int levelNr = cursor.getInt(cursor.getColumnIndex(MazeContract.COLUMN_NAME_LEVEL_NR));
                    // Throws IllegalArgumentException when the stored text is not a
                    // Maze.Difficulty constant name.
                    Maze.Difficulty difficulty = Enum.valueOf(Maze.Difficulty.class, cursor.getString(cursor.getColumnIndex(MazeContract.COLUMN_NAME_DIFFICULTY)));
                    boolean showRateButton = cursor.getInt(cursor.getColumnIndex(MazeContract.COLUMN_NAME_SHOW_RATE_BUTTON)) == 1 ? true : false;
                    String canonized = cursor.getString(cursor.getColumnIndex(MazeContract.COLUMN_NAME_CANONIZED));
                    Maze maze = new Maze(mazeId, levelNr, difficulty, showRateButton, canonized);
                    maze.bestTime = cursor.getLong(cursor.getColumnIndex(MazeContract.COLUMN_NAME_BEST_TIME));
                    mazes.add(maze);
                }
                // Column 10 is mb.mazeid: maze fills columns 0 to 8, and mazeidboosterid starts at
                // 9 with its _id. It is null on the row a LEFT JOIN adds for a maze without links,
                // which is how that row is told apart.
                int boosterIdIndex = 10;
                // Check if there are boosters
                String boosterId = cursor.getString(boosterIdIndex);
                // Empty text counts the same as null: no booster on this row.
                if (boosterId != null && boosterId.length() > 0) {
                    Booster booster = getBoosterFromCursor(cursor);
                    // Attached to the most recently added maze, not looked up by the row's maze
                    // id.
                    mazes.get(mazes.size() - 1).boosters.add(booster);
                }
            }
        }

        return mazes;
    }

    /**
     * Builds one booster from the current joined row and returns null when boostertypeid is
     * neither 0 nor 1. getColumnIndex finds the right columns here because activetime, the
     * coordinates, boostertypeid, speed and showthread each occur in only one joined table.
     */
    private Booster getBoosterFromCursor(Cursor cursor) {
        Booster booster = null;
        // Stored in milliseconds; the booster constructors take seconds.
        int activeTime = cursor.getInt(cursor.getColumnIndex(BoosterContract.COLUMN_NAME_ACTIVE_TIME)) / 1000;
        int coordinateX = cursor.getInt(cursor.getColumnIndex(BoosterContract.COLUMN_NAME_COORDINATE_X));
        int coordinateY = cursor.getInt(cursor.getColumnIndex(BoosterContract.COLUMN_NAME_COORDINATE_Y));
        int coordinateZ = cursor.getInt(cursor.getColumnIndex(BoosterContract.COLUMN_NAME_COORDINATE_Z));
        int boosterTypeId = cursor.getInt(cursor.getColumnIndex(BoosterContract.COLUMN_NAME_BOOSTER_TYPE_ID));

        Coordinate coordinates = new Coordinate(coordinateZ, coordinateX, coordinateY);

        // Check booster type
        if (boosterTypeId == 0) {
            // Null when the booster has no speedbooster row, in which case compareTo throws
            // NullPointerException.
            String speedString = cursor.getString(cursor.getColumnIndex(SpeedBoosterContract.COLUMN_NAME_SPEED));
            // Any text other than Slow or Fast falls back to NotConfigured.
            Booster.Speed speed = Booster.Speed.NotConfigured;
            if (speedString.compareTo("Slow") == 0) {
                speed = Booster.Speed.Slow;
            } else if (speedString.compareTo("Fast") == 0) {
                speed = Booster.Speed.Fast;
            }
            booster = new SpeedBooster(coordinates, activeTime, speed);
        } else if (boosterTypeId == 1) {
            // Only 1 gives true; 0 or any other value gives false.
            boolean showThread = cursor.getInt(cursor.getColumnIndex(ThreadBoosterContract.COLUMN_NAME_SHOW_THREAD)) == 1 ? true : false;
            booster = new ThreadBooster(coordinates, activeTime, showThread);
        }

        if (booster != null) {
            // Keeps the id it was stored with, so that every device names the booster alike.
            // Column 11 is mb.boosterid; speedbooster and threadbooster have a boosterid column too.
            booster.id = UUID.fromString(cursor.getString(11));
        }

        return booster;
    }

    /**
     * Exact, case-sensitive comparison of string ids, linear in the number of mazes built so far.
     */
    private boolean arrayContainsMazeId(ArrayList<Maze> mazes, String id) {
        boolean containsMazeId = false;
        for (Maze maze : mazes) {
           if (maze.id.toString().compareTo(id) == 0) {
               containsMazeId = true;
               break;
           }
        }

        return containsMazeId;
    }

    /**
     * Delegates to DatabaseHelper.copyToSdcard, which does nothing.
     */
    public void copyDbToDisk() {
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        mDbHelper.copyToSdcard(context);
    }

    /**
     * Adds one to timesplayed of the maze with this id, e.g. 4 becomes 5. The count is read from
     * the first matching row, and nothing happens when no maze has this id.
     */
    public void incrementTimesPlayedOnMaze(String id) {
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cursor =
                db.query(
                        MazeContract.TABLE_NAME,       // The table to query
                        MAZE_PROJECTION,               // The projection to return
                        MazeContract.COLUMN_NAME_ID + "=?", // The columns for the WHERE clause
                        new String[]{id},           // The values for the WHERE clause
                        null,                           // don't group the rows
                        null,                            // don't filter by row groups
                        null,
                        null
                );

        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            int playedCount = cursor.getInt(cursor.getColumnIndex(MazeContract.COLUMN_NAME_TIMES_PLAYED));

            // Update rows
            // Set new fields, ok to use all, since fields not included will not update.
            ContentValues values = new ContentValues();
            // Pre-increment, so the incremented value is the one stored.
            values.put(MazeContract.COLUMN_NAME_TIMES_PLAYED, ++playedCount);
            db.update(
                    MazeContract.TABLE_NAME,
                    values,
                    MazeContract.COLUMN_NAME_ID + " = ?",
                    new String[]{id});
        }

        db.close();
        cursor.close();
    }

    // BEST TIME
    public void updateBestTime(String id, long playTime, String playTimeText) {
        // Overwrites both best-time columns with the given values without comparing them to the
        // stored ones, so the caller decides whether the time is a new best. Nothing changes when
        // the id is unknown.
        Log.d(TAG, CLASSNAME + "updateBestTime, new best playTime: " + playTime + ", playTimeText: " + playTimeText);
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cursor =
                db.query(
                        MazeContract.TABLE_NAME,       // The table to query
                        MAZE_PROJECTION,               // The projection to return
                        MazeContract.COLUMN_NAME_ID + "=?", // The columns for the WHERE clause
                        new String[]{id},           // The values for the WHERE clause
                        null,                           // don't group the rows
                        null,                            // don't filter by row groups
                        null,
                        null
                );

        // The row is only checked for existence; none of its values are used.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();

            // Update rows
            // Set new fields, ok to use all, since fields not included will not update.
            ContentValues values = new ContentValues();
            values.put(MazeContract.COLUMN_NAME_BEST_TIME, playTime);
            values.put(MazeContract.COLUMN_NAME_BEST_TIME_TEXT, playTimeText);
            db.update(
                    MazeContract.TABLE_NAME,
                    values,
                    MazeContract.COLUMN_NAME_ID + " = ?",
                    new String[]{id});
        }

        db.close();
        cursor.close();
    }

    /**
     * Returns "---" when no maze has this id. Otherwise returns the stored text, which is null if
     * the column holds NULL.
     */
    public String getBestTimeText(UUID id) {
        // Gets the data repository in write mode used to your advantage
        DatabaseHelper mDbHelper = new DatabaseHelper(context, null, null, 0);
        Log.d(TAG, CLASSNAME + "getBestTimeText called");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cursor =
                db.query(
                        MazeContract.TABLE_NAME,       // The table to query
                        MAZE_PROJECTION,               // The projection to return
                        MazeContract.COLUMN_NAME_ID + "=?", // The columns for the WHERE clause
                        new String[]{id.toString()},   // The values for the WHERE clause
                        null,                           // don't group the rows
                        null,                            // don't filter by row groups
                        null,
                        null);

        String bestTimeText = "";
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            bestTimeText = cursor.getString(cursor.getColumnIndex(MazeContract.COLUMN_NAME_BEST_TIME_TEXT));
            Log.d(TAG, CLASSNAME + "getBestTimeText, bestTime: " + bestTimeText);
            db.close();
            cursor.close();
        } else {
            // No previous time, default values
            db.close();
            cursor.close();
            bestTimeText = "---";
        }

        return bestTimeText;
    }
}
