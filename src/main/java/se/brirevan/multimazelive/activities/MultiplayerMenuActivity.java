/*
 * Shows the multiplayer menu with host and join buttons for Bluetooth play. onCreate installs an
 * InternetService on the NetworkUtilities singleton, records whether a Bluetooth adapter exists,
 * and wires both buttons. Each button tags a Bundle with the multiplayer type. It starts the setup
 * screen only if the matching availability is one of the Available values; otherwise it shows a
 * toast naming the reason.
 */
package se.brirevan.multimazelive.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.network.InternetService;
import se.brirevan.multimazelive.utilities.NetworkUtilities;

public class MultiplayerMenuActivity extends MultiMazeLiveActivity
{
	private NetworkUtilities networkUtilities;
    /**
     * Both fields start as NotConfigured; only WifiAvailable or BluetoothAvailable let the
     * launcher start an activity, and NotConfigured falls through to the generic error text.
     */
    private MultiplayerAvailability wifiAvailability = MultiplayerAvailability.NotConfigured;
    private MultiplayerAvailability bluetoothAvailability = MultiplayerAvailability.NotConfigured;


    private enum MultiplayerAvailability {
      NotConfigured,
      WifiAvailable,
      WifiNotAvailable,
      LobbyServerNotAvailable,
      BluetoothAvailable,
      BluetoothNotAvailable
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_menu);
        
        // Shared instance; onStop shuts it down each time this screen stops.
        networkUtilities = NetworkUtilities.getInstance();
        networkUtilities.setInternetService(new InternetService());

        checkMultiplayerAvailability();

        TextView headerTextview          = (TextView) findViewById(R.id.multiplayer_menu_header);

        Button hostBluetoothGameButton   = (Button)findViewById(R.id.host_bluetooth_game_menu_button);
        Button joinBluetoothGameButton   = (Button)findViewById(R.id.join_bluetooth_game_menu_button);
        utilities.setTextviewFont(headerTextview);

        utilities.setButtonFont(hostBluetoothGameButton);
        utilities.setButtonFont(joinBluetoothGameButton);

        // Button onClick listeners
        hostBluetoothGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity instance is created only so that its class can be put into an
                // Intent; false selects the Bluetooth availability and extra.
                launchActivityOrShowErrorToast(false, new SetupServerActivity());
                tracker.trackEvent("ui_action", "button_press", "host_bluetooth_game_menu_button", 1);
            }
        });

        joinBluetoothGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityOrShowErrorToast(false, new SetupClientActivity());
                tracker.trackEvent("ui_action", "button_press", "join_bluetooth_game_menu_button", 1);
            }
        });


    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }


    @Override
    public void onStop()
    {
      super.onStop();
      networkUtilities.shutdown();
    }

    /**
     * Only a negative result changes state; true leaves wifiAvailability as it was.
     */
    public void resultLobbyServerAvailable(boolean available)
    {
        if (!available) {
          wifiAvailability = MultiplayerAvailability.LobbyServerNotAvailable;
        }
    }

    private void checkMultiplayerAvailability() {
        // getDefaultAdapter returns null on devices without Bluetooth hardware; this checks
        // presence only, not whether Bluetooth is switched on.
        if (BluetoothAdapter.getDefaultAdapter() != null)
          bluetoothAvailability = MultiplayerAvailability.BluetoothAvailable;
        else
          bluetoothAvailability = MultiplayerAvailability.BluetoothNotAvailable;
    }

    /**
     * isWifi decides both the "multiplayer_type" extra, which the setup screens read, and which
     * availability value gates the launch.
     */
    private void launchActivityOrShowErrorToast(boolean isWifi, MultiMazeLiveActivity activity) {
        Bundle bundle = new Bundle();

        if (isWifi) {
          bundle.putString("multiplayer_type", "wifi");
          launchActivityOrShowErrorToast(activity, wifiAvailability, bundle);
        } else {
          bundle.putString("multiplayer_type", "bluetooth");
          launchActivityOrShowErrorToast(activity, bluetoothAvailability, bundle);
        }
    }

    private void launchActivityOrShowErrorToast(MultiMazeLiveActivity activity, MultiplayerAvailability availability, Bundle bundle) {

      // For example, BluetoothNotAvailable skips the launch and toasts
      // multiplayer_menu_bluetooth_unavailable_text, while NotConfigured toasts the literal
      // default message.
      if (availability == MultiplayerAvailability.WifiAvailable || availability == MultiplayerAvailability.BluetoothAvailable) {
        Intent newIntent = new Intent(this, activity.getClass());
        newIntent.putExtras(bundle);
        startActivity(newIntent);
      } else {
        String errorText;
        switch (availability) {
        case WifiNotAvailable:
          errorText = getResources().getString(R.string.multiplayer_menu_wifi_unavailable_text);
          break;
        case LobbyServerNotAvailable:
          errorText = getResources().getString(R.string.multiplayer_menu_lobbyserver_unavailable_text);
          break;
        case BluetoothNotAvailable:
          errorText = getResources().getString(R.string.multiplayer_menu_bluetooth_unavailable_text);
          break;
        default:
          errorText = "Multiplayer availability error";
          break;
        }

        utilities.showToastLong(errorText);
      }


    }
}
