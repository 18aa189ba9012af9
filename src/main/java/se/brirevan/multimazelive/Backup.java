package se.brirevan.multimazelive;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Class used to backup and restore game preferences.
 */
public class Backup extends BackupAgentHelper {

    /**
     * Constants used when loading and storing preferences
     */
    final static String PREFS_DISPLAY = "se.brirevan.multimazelive_preferences";
    /**
     * The helper is registered under this key, and restored data is matched back to its helper by
     * it. Changing it leaves earlier backups unmatched.
     */
    final static String MY_PREFS_BACKUP_KEY = "myprefs";

    /* (non-Javadoc)
     * @see android.app.backup.BackupAgent#onCreate()
     */
    @Override
    public void onCreate() {
        // PREFS_DISPLAY must name the same shared preferences file the game writes to, or nothing
        // is backed up.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS_DISPLAY);
        addHelper(MY_PREFS_BACKUP_KEY, helper);
    }

    /**
     * Calls the backupManager to initiate a data backup
     */
    public void requestBackup() {
        BackupManager bm = new BackupManager(this);
        // dataChanged only schedules a backup. The system decides when the backup actually runs.
        bm.dataChanged();
    }
}
