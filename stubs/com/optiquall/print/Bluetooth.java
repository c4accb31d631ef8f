// Stand-in for the Optiquall print SDK (com.optiquall.print), which no registry serves: connects the
// MPT printer as a com.zj.btsdk.BluetoothService stand-in (no device I/O) and keeps it for printing.
package com.optiquall.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zj.btsdk.BluetoothService;

/**
 * connectPrinter asks to turn Bluetooth on (request code 4) or opens DeviceListActivity (request
 * code 6); the calling activity hands the results back through pairPrinter and
 * pairedPrinterAddress, which connects the picked printer. getServiceInstance gives the connected
 * printer's service, or null before any connection.
 */
public class Bluetooth {
	public static final int REQUEST_ENABLE_BT = 4;
	public static final int REQUEST_CONNECT_DEVICE = 6;

	private static BluetoothService service;

	public static boolean isPrinterConnected(Context context, Activity activity) {
		return service != null && service.getState() == BluetoothService.STATE_CONNECTED;
	}

	public static BluetoothService getServiceInstance() {
		return service;
	}

	public static void connectPrinter(Context context, Activity activity) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		} else if (!adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			pairPrinter(context, activity);
		}
	}

	/** Opens the list of paired devices; the pick comes back with request code 6. */
	public static void pairPrinter(Context context, Activity activity) {
		activity.startActivityForResult(new Intent(activity, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
	}

	public static void pairedPrinterAddress(Context context, Activity activity, String address) {
		if (service == null) {
			service = new BluetoothService(context.getApplicationContext(), null);
		}
		BluetoothDevice device = service.getDevByMac(address);
		service.connect(device);
		if (service.getState() == BluetoothService.STATE_CONNECTED) {
			Toast.makeText(context, "Printer connected", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Unable to connect printer", Toast.LENGTH_SHORT).show();
		}
	}
}
