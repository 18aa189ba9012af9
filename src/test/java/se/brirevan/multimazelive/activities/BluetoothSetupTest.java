/*
 * Robolectric tests of the Bluetooth setup path. The multiplayer menu's host and join buttons
 * start the server or client setup screen with a "bluetooth" type extra, or only show a toast when
 * the shadow adapter reports no Bluetooth support. The setup screens prefill names from
 * Configuration and refuse disallowed characters. They then pass their settings as extras to the
 * Bluetooth game activities and write the names back to Configuration. setUp seeds Configuration
 * with known names, so each test can assert what the screens prefill.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.utilities.Configuration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSetupTest {

    /**
     * The Configuration instance the activities under test also read and write; the tests check it
     * after clicks to see which names were saved.
     */
    private Configuration configuration;

    @Before
    public void setUp() {
        // Runs before getInstance, so the names below go on the instance fetched after the reset.
        TestSupport.resetSingletons();
        configuration = Configuration.getInstance(RuntimeEnvironment.getApplication());
        // These two names are what the setup screens are expected to show prefilled in the other
        // tests.
        configuration.setServerName("Hall");
        configuration.setPlayerName("Anna");
    }

    @Test
    public void menuOpensTheBluetoothSetupScreensOrToastsWithoutBluetooth() {
        ActivityController<MultiplayerMenuActivity> controller = Robolectric.buildActivity(MultiplayerMenuActivity.class).setup();
        MultiplayerMenuActivity menu = controller.get();
        // Parallel arrays: index 0 is the host button and SetupServerActivity, index 1 is the join
        // button and SetupClientActivity.
        int[] buttons = { R.id.host_bluetooth_game_menu_button, R.id.join_bluetooth_game_menu_button };
        Class<?>[] screens = { SetupServerActivity.class, SetupClientActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("bluetooth", started.getStringExtra("multiplayer_type"));
        }
        // The first menu is paused and stopped before a second one is built under different
        // adapter conditions.
        controller.pause().stop();

        // With Bluetooth reported unsupported, the host click must start nothing and only show the
        // toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        controller = Robolectric.buildActivity(MultiplayerMenuActivity.class).setup();
        controller.get().findViewById(R.id.host_bluetooth_game_menu_button).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("Bluetooth is not available on this device.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
    }

    @Test
    public void hostSetupPassesItsSettingsAndSavesTheNames() {
        SetupServerActivity setup = Robolectric.buildActivity(SetupServerActivity.class,
                new Intent().putExtra("multiplayer_type", "bluetooth")).setup().get();
        EditText server = (EditText) setup.findViewById(R.id.setup_server_name_edittext);
        EditText player = (EditText) setup.findViewById(R.id.setup_server_player_name_edittext);
        EditText players = (EditText) setup.findViewById(R.id.setup_server_number_players_edittext);
        CheckBox tail = (CheckBox) setup.findViewById(R.id.setup_server_show_tail_checkbox);
        assertEquals("Hall", server.getText().toString());
        assertEquals("Anna", player.getText().toString());
        // Appending "!" is refused: the text stays "Anna" and exactly one toast lists the allowed
        // characters.
        player.append("!");
        assertEquals("Anna", player.getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("A name may only hold the letters A-Z and a-z, digits and spaces.", ShadowToast.getTextOfLatestToast());
        // A refused character typed inside the name, then a pasted name holding one
        player.setText("Ylva K");
        // The cursor sits at 4, between "Ylva" and " K", where the "-" is then inserted and
        // refused, so the text is unchanged.
        player.setSelection(4);
        player.getText().insert(4, "-");
        assertEquals("Ylva K", player.getText().toString());
        player.setText("");
        // The pasted "Ann-Sofie" loses only its refused "-" and keeps the rest, giving "AnnSofie".
        player.getText().insert(0, "Ann-Sofie");
        assertEquals("AnnSofie", player.getText().toString());
        // For a Bluetooth host the player count is fixed at 2 and the field is disabled.
        assertEquals("2", players.getText().toString());
        assertFalse(players.isEnabled());

        // New values replace the prefilled ones; spinner position 2 is expected to arrive as the
        // difficulty "Hard".
        server.setText("Hall 2");
        player.setText("Bo 7");
        ((Spinner) setup.findViewById(R.id.setup_server_difficulty_spinner)).setSelection(2);
        // The checkbox is flipped from whatever it starts as, so the extra is checked against a
        // changed value rather than the default.
        boolean showTail = !tail.isChecked();
        tail.setChecked(showTail);
        setup.findViewById(R.id.setup_server_host_game_button).performClick();
        Intent game = shadowOf(setup).getNextStartedActivity();
        assertEquals(BluetoothServerMultiplayerGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Hall 2", game.getStringExtra("server_name"));
        assertEquals("Bo 7", game.getStringExtra("player_name"));
        assertEquals("Hard", game.getStringExtra("difficulty"));
        assertEquals(2, game.getIntExtra("number_players", 0));
        // The fallback is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertEquals(showTail, game.getBooleanExtra("show_tail", !showTail));
        // Clicking Host writes both edited names back to Configuration.
        assertEquals("Hall 2", configuration.getMultiplayerServerName());
        assertEquals("Bo 7", configuration.getMultiplayerPlayerName());
    }

    @Test
    public void joinSetupPassesThePlayerNameAndSavesIt() {
        // The client screen has only a player name. Joining passes it to the Bluetooth client game
        // and saves it.
        SetupClientActivity setup = Robolectric.buildActivity(SetupClientActivity.class,
                new Intent().putExtra("multiplayer_type", "bluetooth")).setup().get();
        EditText player = (EditText) setup.findViewById(R.id.setup_client_player_name_edittext);
        assertEquals("Anna", player.getText().toString());
        player.setText("Bo");
        setup.findViewById(R.id.setup_client_join_game_button).performClick();
        Intent game = shadowOf(setup).getNextStartedActivity();
        assertEquals(BluetoothClientMultiplayerGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Bo", game.getStringExtra("player_name"));
        assertEquals("Bo", configuration.getMultiplayerPlayerName());
    }
}
