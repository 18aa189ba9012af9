package se.brirevan.multimazelive.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

import se.brirevan.multimazelive.R;

/**
 * Lists the paired Bluetooth devices. Tapping one finishes with RESULT_OK and the device's
 * address under EXTRA_DEVICE_ADDRESS; leaving without a choice gives RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

	private static final String TAG = "MultiMaze";
	private String CLASSNAME = "DeviceListActivity::";

	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	// Addresses in the same order as the list rows
	private ArrayList<String> deviceAddresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, CLASSNAME + "onCreate called");

		setContentView(R.layout.activity_device_list);

		// The result stays cancelled unless a device is picked
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView deviceList = (ListView) findViewById(R.id.device_list);
		deviceList.setAdapter(devicesAdapter);
		deviceList.setOnItemClickListener(deviceClickListener);

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
		if (pairedDevices != null) {
			for (BluetoothDevice device : pairedDevices) {
				devicesAdapter.add(device.getName() + "\n" + device.getAddress());
				deviceAddresses.add(device.getAddress());
			}
		}
		Log.d(TAG, CLASSNAME + "onCreate, paired devices: " + deviceAddresses.size());

		if (deviceAddresses.isEmpty()) {
			Toast.makeText(this, "No paired devices", Toast.LENGTH_LONG).show();
		}
	}

	// Returns the tapped device's address to the calling activity
	private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String address = deviceAddresses.get(position);
			Log.d(TAG, CLASSNAME + "onItemClick, device: " + address);

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
}
