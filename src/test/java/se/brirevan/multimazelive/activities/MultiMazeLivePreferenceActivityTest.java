/*
 * Robolectric test that unticking the show_tail preference reaches both places that read it: the
 * first player of a single-player GameActivity, and the host setup screen's tail checkbox, here
 * for a "wifi" game.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MultiMazeLivePreferenceActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void untickingShowTailTurnsTheTailOffInGameAndHostSetup() {
        MultiMazeLivePreferenceActivity settings = Robolectric.buildActivity(MultiMazeLivePreferenceActivity.class)
                .setup().get();
        CheckBoxPreference showTail = (CheckBoxPreference) settings.findPreference("show_tail");
        // The preference starts ticked. A click on list position 0 toggles it, so the test expects
        // show_tail to be the first row.
        assertTrue(showTail.isChecked());
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(showTail.isChecked());

        String mazeId = MazeStorage.getInstance(settings).getSingleplayerMazes().get(0).id.toString();
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(settings, GameActivity.class).putExtra("maze_id", mazeId)).setup().get();
        // The single-player game's first player takes the preference's off value.
        assertFalse(game.gameModel.players.get(0).showTail);

        SetupServerActivity setup = Robolectric.buildActivity(SetupServerActivity.class,
                new Intent(settings, SetupServerActivity.class).putExtra("multiplayer_type", "wifi")).setup().get();
        assertFalse(((CheckBox) setup.findViewById(R.id.setup_server_show_tail_checkbox)).isChecked());
    }
}
