// Stand-in for the Optiquall print SDK's device picker (com.optiquall.print), which no registry
// serves: lists the paired Bluetooth devices and returns the picked one's address.
package com.optiquall.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One row per paired device ("name\naddress"); a click finishes with RESULT_OK and the address in
 * EXTRA_DEVICE_ADDRESS; back finishes with RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private final List<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select device");
		setResult(Activity.RESULT_CANCELED);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> bonded = bluetoothAdapter != null ? bluetoothAdapter.getBondedDevices() : null;
		if (bonded != null) {
			for (BluetoothDevice device : bonded) {
				adapter.add(device.getName() + "\n" + device.getAddress());
				addresses.add(device.getAddress());
			}
		}
		if (addresses.isEmpty()) {
			adapter.add("No paired devices found");
		}
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= addresses.size()) return;
				if (bluetoothAdapter != null) {
					bluetoothAdapter.cancelDiscovery();
				}
				Intent result = new Intent();
				result.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		setContentView(list);
	}
}
