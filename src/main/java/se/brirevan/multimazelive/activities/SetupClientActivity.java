/*
 * Lets a joining player edit their name, then starts the client game activity. The field is filled
 * from configuration. On Join, a changed name is saved back and passed along with is_server false
 * to the Wi-Fi or Bluetooth client game activity, chosen by the multiplayer_type extra.
 */
package se.brirevan.multimazelive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.brirevan.multimazelive.R;

public class SetupClientActivity extends MultiMazeLiveActivity {

  String multiplayerType;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_client);

    // Requires launch extras containing multiplayer_type, as MultiplayerMenuActivity supplies.
    multiplayerType = getIntent().getExtras().getString("multiplayer_type");

    // Fill in player name
    EditText playerNameEdit = (EditText)findViewById(R.id.setup_client_player_name_edittext);
    playerNameEdit.setText(configuration.getMultiplayerPlayerName());
    playerNameEdit.addTextChangedListener(utilities.getTextWatcher(playerNameEdit));

    TextView headerTextview = (TextView)findViewById(R.id.setup_client_header_textview);
    TextView playerNameTextview = (TextView)findViewById(R.id.setup_client_player_name);
    Button startButton      = (Button)findViewById(R.id.setup_client_join_game_button);
    utilities.setTextviewFont(headerTextview);
    utilities.setTextviewFont(playerNameTextview);
    utilities.setButtonFont(startButton);

    startButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          String playerName = ((EditText)findViewById(R.id.setup_client_player_name_edittext)).getText().toString();
          // Configuration is written only when the typed name differs from the stored one.
          if (playerName.compareTo(configuration.getMultiplayerPlayerName()) != 0)
            // Player name has been updated in the ui, update configuration
            configuration.setPlayerName(playerName);

          Bundle bundle = new Bundle();
          bundle.putBoolean("is_server", false);
          bundle.putString("player_name", playerName);

          Intent newIntent;
          // Any type other than exactly "wifi" selects the Bluetooth client activity.
          if (multiplayerType.compareTo("wifi") == 0)
            newIntent = new Intent(SetupClientActivity.this, WifiMultiplayerGameActivity.class);
          else
            newIntent = new Intent(SetupClientActivity.this, BluetoothClientMultiplayerGameActivity.class);

          newIntent.putExtras(bundle);
          startActivity(newIntent);
      }
    });
  }
}
