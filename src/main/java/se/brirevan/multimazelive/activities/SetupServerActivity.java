/*
 * Collects host settings and starts the server game activity. Server and player names are
 * prefilled from configuration and saved back only if edited, while player count, difficulty and
 * tail visibility are read from the form. All of these go into the Intent extras with is_server
 * true. The multiplayer type from the menu locks the player count at 2 for Bluetooth and picks the
 * Wi-Fi or Bluetooth server game activity.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import se.brirevan.multimazelive.R;

public class SetupServerActivity extends MultiMazeLiveActivity {

  String multiplayerType;
  EditText serverNameEdittext;
  Spinner difficultySpinner;
  CheckBox showTailCheckbox;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_server);

    multiplayerType = getIntent().getExtras().getString("multiplayer_type");
    TextView headerTextview                = (TextView)findViewById(R.id.setup_server_header);
    TextView serverNameTextview            = (TextView)findViewById(R.id.setup_server_name_text);

    // Fill in server name
    serverNameEdittext = (EditText)findViewById(R.id.setup_server_name_edittext);
    serverNameEdittext.setText(configuration.getMultiplayerServerName());
    serverNameEdittext.addTextChangedListener(utilities.getTextWatcher(serverNameEdittext));

    TextView playerNameTextview            = (TextView)findViewById(R.id.setup_server_player_name_text);


    // Fill in player name
    EditText playerNameEdittext = (EditText)findViewById(R.id.setup_server_player_name_edittext);
    playerNameEdittext.setText(configuration.getMultiplayerPlayerName());
    playerNameEdittext.addTextChangedListener(utilities.getTextWatcher(playerNameEdittext));

    TextView numberOfPlayersTextview       = (TextView)findViewById(R.id.setup_server_number_players_text);
    final EditText numberOfPlayersEdittext = (EditText)findViewById(R.id.setup_server_number_players_edittext);
    TextView difficultyTextview            = (TextView)findViewById(R.id.setup_server_difficulty_text);
    difficultySpinner  = (Spinner)findViewById(R.id.setup_server_difficulty_spinner);

    // Only the exact value "bluetooth" fixes and disables the count field; for other types it
    // stays editable.
    if (multiplayerType.compareTo("bluetooth") == 0) {
      // For bluetooth games only 2 players are possible
      numberOfPlayersEdittext.setText("2");
      numberOfPlayersEdittext.setEnabled(false);
    }

    showTailCheckbox                       = (CheckBox)findViewById(R.id.setup_server_show_tail_checkbox);
    // The checkbox starts from the stored preference, but its state is only sent in the extras and
    // not saved to configuration.
    showTailCheckbox.setChecked(configuration.showTail());
    TextView showTailTextview              = (TextView)findViewById(R.id.setup_server_show_tail_text);

    Button startButton      = (Button)findViewById(R.id.setup_server_host_game_button);
    utilities.setTextviewFont(headerTextview);
    utilities.setTextviewFont(serverNameTextview);
    utilities.setTextviewFont(playerNameTextview);
    utilities.setTextviewFont(numberOfPlayersTextview);
    utilities.setTextviewFont(difficultyTextview);
    utilities.setTextviewFont(showTailTextview);
    utilities.setButtonFont(startButton);

    startButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          startServerClicked();
      }
    });
  }

  private void startServerClicked()
  {
    String serverName = ((EditText)findViewById(R.id.setup_server_name_edittext)).getText().toString();
    if (serverName.compareTo(configuration.getMultiplayerServerName()) != 0)
      // Server name has been updated in the ui, update configuration
      configuration.setServerName(serverName);

    String playerName = ((EditText)findViewById(R.id.setup_server_player_name_edittext)).getText().toString();
    if (playerName.compareTo(configuration.getMultiplayerPlayerName()) != 0)
      // Player name has been updated in the ui, update configuration
      configuration.setPlayerName(playerName);

    Bundle bundle = new Bundle();
    bundle.putBoolean("is_server", true);
    bundle.putString("server_name", serverName);
    bundle.putString("player_name", playerName);

    // The spinner position indexes difficulty_array_values directly; position 1, for example,
    // sends the second entry of that array.
    String selectedValue = getResources().getStringArray(R.array.difficulty_array_values)[difficultySpinner.getSelectedItemPosition()];
    bundle.putString("difficulty", selectedValue);
    // Integer.parseInt throws NumberFormatException on empty or non-numeric text; for Bluetooth
    // the field holds "2", so 2 is sent.
    bundle.putInt("number_players", Integer.parseInt(((EditText)findViewById(R.id.setup_server_number_players_edittext)).getText().toString()));
    bundle.putBoolean("show_tail", showTailCheckbox.isChecked());

    Intent newIntent;
    // "wifi" leads to WifiMultiplayerGameActivity, the same class the join screen uses, with
    // is_server in the extras telling host and client apart; any other type opens the Bluetooth
    // server activity.
    if (multiplayerType.compareTo("wifi") == 0)
      newIntent = new Intent(this, WifiMultiplayerGameActivity.class);
    else
      newIntent = new Intent(this, BluetoothServerMultiplayerGameActivity.class);

    newIntent.putExtras(bundle);
    startActivity(newIntent);
  }
}
