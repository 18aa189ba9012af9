package se.brirevan.multimazelive.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

/**
 * Process-wide singleton over the app's default shared preferences, the file the settings screen
 * writes. Premium is not stored there: it is known only after the billing service reports it.
 */
public class Configuration {
	private static final String TAG = "MultiMaze";
	private static final String CLASSNAME = "Configuration::";
	private static Configuration instance = null;

	/**
	 * Preference keys. KEY_SHOW_TAIL is the key of the settings screen's checkbox.
	 */
	private static final String KEY_MULTIMAZE_ID = "multimaze_id";
	private static final String KEY_PLAYER_NAME = "multiplayer_player_name";
	private static final String KEY_SERVER_NAME = "multiplayer_server_name";
	private static final String KEY_SHOW_TAIL = "show_tail";
	private static final String KEY_CURRENT_LEVEL_NR = "singleplayer_current_level_nr";
	private static final String KEY_USER_HAS_RATED = "user_has_rated";

	private static final String DEFAULT_PLAYER_NAME = "Player";
	private static final String DEFAULT_SERVER_NAME = "MultiMaze server";
	private static final int FIRST_LEVEL_NR = 1;

	/**
	 * Levels below the premium start level are free. A rated user also gets the start level and
	 * the extra levels after it, so with 7 and 1 levels 7 and 8 open with a rating and levels 9
	 * and up need premium.
	 */
	private static final int SINGLEPLAYER_START_PREMIUM_LEVEL_NR = 7;
	private static final int USER_RATED_NR_EXTRA_LEVELS = 1;

	public Context context;
	private SharedPreferences preferences;

	/**
	 * Set only by the billing code in this package when the store reports premium bought or owned.
	 */
	private boolean premiumUser = false;

	private Configuration(Context context) {
		Context applicationContext = context.getApplicationContext();
		this.context = (applicationContext != null) ? applicationContext : context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * Only the first call's context is used. Later calls ignore their argument.
	 */
	public static Configuration getInstance(Context context) {
		if (instance == null) {
			instance = new Configuration(context);
		}
		return instance;
	}

	/**
	 * Returns this installation's id, a random UUID made on the first call and kept.
	 */
	public String getMultimazeId() {
		String multimazeId = preferences.getString(KEY_MULTIMAZE_ID, null);
		if (multimazeId == null) {
			multimazeId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_MULTIMAZE_ID, multimazeId).apply();
			Log.d(TAG, CLASSNAME + "getMultimazeId, created id: " + multimazeId);
		}
		return multimazeId;
	}

	public String getMultiplayerPlayerName() {
		return preferences.getString(KEY_PLAYER_NAME, DEFAULT_PLAYER_NAME);
	}

	public void setPlayerName(String playerName) {
		preferences.edit().putString(KEY_PLAYER_NAME, playerName).apply();
	}

	public String getMultiplayerServerName() {
		return preferences.getString(KEY_SERVER_NAME, DEFAULT_SERVER_NAME);
	}

	public void setServerName(String serverName) {
		preferences.edit().putString(KEY_SERVER_NAME, serverName).apply();
	}

	/**
	 * Reads the show tail checkbox of the settings screen, checked by default.
	 */
	public boolean showTail() {
		return preferences.getBoolean(KEY_SHOW_TAIL, true);
	}

	/**
	 * The highest level open for play, 1 before any level is completed.
	 */
	public int getSingleplayerCurrentLevelNr() {
		return preferences.getInt(KEY_CURRENT_LEVEL_NR, FIRST_LEVEL_NR);
	}

	public void increaseSingleplayerCurrentLevelNr() {
		int levelNr = getSingleplayerCurrentLevelNr() + 1;
		preferences.edit().putInt(KEY_CURRENT_LEVEL_NR, levelNr).apply();
		Log.d(TAG, CLASSNAME + "increaseSingleplayerCurrentLevelNr, level nr: " + levelNr);
	}

	public void resetSingleplayerCurrentLevelNr() {
		preferences.edit().putInt(KEY_CURRENT_LEVEL_NR, FIRST_LEVEL_NR).apply();
		Log.d(TAG, CLASSNAME + "resetSingleplayerCurrentLevelNr, level nr: " + FIRST_LEVEL_NR);
	}

	public boolean hasUserRated() {
		return preferences.getBoolean(KEY_USER_HAS_RATED, false);
	}

	public void setUserHasRated() {
		preferences.edit().putBoolean(KEY_USER_HAS_RATED, true).apply();
	}

	public boolean isPremiumUser() {
		return premiumUser;
	}

	/**
	 * Called by InAppBillingUtilities when the billing service reports premium bought or owned.
	 */
	void setPremiumUser() {
		premiumUser = true;
		Log.d(TAG, CLASSNAME + "setPremiumUser, premium recorded");
	}

	public int getSingleplayerStartPremiumLevelNr() {
		return SINGLEPLAYER_START_PREMIUM_LEVEL_NR;
	}

	public int getUserRatedNrExtraLevels() {
		return USER_RATED_NR_EXTRA_LEVELS;
	}
}
