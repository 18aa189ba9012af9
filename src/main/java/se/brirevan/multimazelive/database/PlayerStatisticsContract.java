/*
 * Names the player statistics table and its columns: a row id, a player id and two counters, one
 * for single-player games and one for multiplayer games. DatabaseHelper creates this table, and
 * emptyDb clears it.
 */
package se.brirevan.multimazelive.database;

import android.provider.BaseColumns;

/**
 * PlayerStatistics table
 */
public abstract class PlayerStatisticsContract implements BaseColumns {
    private PlayerStatisticsContract() {}

    public static final String TABLE_NAME                               = "playerstatistics";
    public static final String COLUMN_NAME_ID                           = "id";
    public static final String COLUMN_NAME_PLAYER_ID                    = "playerid";
    public static final String COLUMN_NAME_SINGLEPLAYER_GAMES_PLAYED    = "singleplayergamesplayed";
    public static final String COLUMN_NAME_MULTIPLAYER_GAMES_PLAYED     = "multiplayergamesplayed";
}
