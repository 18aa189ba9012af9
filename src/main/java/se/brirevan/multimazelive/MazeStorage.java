package se.brirevan.multimazelive;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.UUID;

import se.brirevan.multimazelive.database.DatabaseProvider;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.SpeedBooster;
import se.brirevan.multimazelive.model.ThreadBooster;

/**
 * Process-wide singleton that gives the mazes. The first getInstance writes the mazes shipped in
 * res/raw/mazes.json into the database; every read goes through DatabaseProvider.
 */
public class MazeStorage {

    private static final String TAG = "MazeLog";
    private static final String CLASSNAME = "MazeStorage::";

    private static MazeStorage instance = null;

    private DatabaseProvider databaseProvider;
    private Random random = new Random();

    /**
     * Keeps the application context, since the instance outlives the caller.
     */
    private MazeStorage(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        databaseProvider = new DatabaseProvider(applicationContext);
        loadShippedMazes(applicationContext);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static synchronized MazeStorage getInstance(Context context) {
        if (instance == null) {
            instance = new MazeStorage(context);
        }
        return instance;
    }

    /**
     * Single-player levels in ascending level number.
     */
    public ArrayList<Maze> getSingleplayerMazes() {
        ArrayList<Maze> mazes = databaseProvider.getMazesWithDifficulty(Maze.Difficulty.Singleplayer);
        Collections.sort(mazes, new Comparator<Maze>() {
            @Override
            public int compare(Maze first, Maze second) {
                return first.levelNr - second.levelNr;
            }
        });
        return mazes;
    }

    /**
     * Returns null when no maze has this id.
     */
    public Maze getMazeById(String id) {
        return databaseProvider.getMazeById(id);
    }

    /**
     * One of the mazes of this difficulty, picked at random; null when there is none.
     */
    public Maze getRandomMaze(Maze.Difficulty difficulty) {
        ArrayList<Maze> mazes = databaseProvider.getMazesWithDifficulty(difficulty);
        if (mazes.size() == 0) {
            Log.e(TAG, CLASSNAME + "getRandomMaze, no maze with difficulty: " + difficulty);
            return null;
        }
        return mazes.get(random.nextInt(mazes.size()));
    }

    /**
     * Reads the shipped mazes and hands each to insertMaze, which skips mazes already stored.
     */
    private void loadShippedMazes(Context context) {
        try {
            JSONArray mazes = new JSONObject(readRawText(context, R.raw.mazes)).getJSONArray("mazes");
            for (int i = 0; i < mazes.length(); i++) {
                databaseProvider.insertMaze(getMazeFromJson(mazes.getJSONObject(i)));
            }
            Log.d(TAG, CLASSNAME + "loadShippedMazes, mazes: " + mazes.length());
        } catch (IOException e) {
            Log.e(TAG, CLASSNAME + "loadShippedMazes, can't read the maze data", e);
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            Log.e(TAG, CLASSNAME + "loadShippedMazes, can't parse the maze data", e);
            throw new IllegalStateException(e);
        }
    }

    private Maze getMazeFromJson(JSONObject mazeJson) throws JSONException {
        Maze maze = new Maze(mazeJson.getString("id"),
                mazeJson.getInt("levelNr"),
                Maze.Difficulty.valueOf(mazeJson.getString("difficulty")),
                mazeJson.getBoolean("showRateButton"),
                mazeJson.getString("canonized"));

        JSONArray boosters = mazeJson.getJSONArray("boosters");
        for (int i = 0; i < boosters.length(); i++) {
            maze.boosters.add(getBoosterFromJson(boosters.getJSONObject(i)));
        }
        return maze;
    }

    /**
     * activeTime is in seconds, as the booster constructors take it.
     */
    private Booster getBoosterFromJson(JSONObject boosterJson) throws JSONException {
        Coordinate coordinate = new Coordinate(boosterJson.getInt("z"), boosterJson.getInt("x"), boosterJson.getInt("y"));
        int activeTime = boosterJson.getInt("activeTime");
        String type = boosterJson.getString("type");

        Booster booster;
        if (type.equals("SpeedBooster")) {
            booster = new SpeedBooster(coordinate, activeTime, Booster.Speed.valueOf(boosterJson.getString("speed")));
        } else if (type.equals("ThreadBooster")) {
            booster = new ThreadBooster(coordinate, activeTime, boosterJson.getBoolean("showThread"));
        } else {
            throw new JSONException("Unknown booster type: " + type);
        }
        // Keep the shipped id instead of the random one the constructor gives
        booster.id = UUID.fromString(boosterJson.getString("id"));
        return booster;
    }

    private String readRawText(Context context, int resourceId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
