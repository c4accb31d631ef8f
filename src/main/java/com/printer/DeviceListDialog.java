/*
 * Builds and shows a Bluetooth device picker as a singleton dialog. It holds a list of paired
 * devices that look like printers, a list filled by discovery, a progress bar and a scan button.
 * The listener and receiver objects created with it keep a reference back and read its
 * package-private fields, so showDialog() must run before any of them fires; showDialog() also
 * registers DiscoveryReceiver for found, bond-state and discovery-finished broadcasts. Each
 * address list runs parallel to its list's rows, so a tapped position picks the address at the
 * same index. release() cancels discovery and unregisters the receiver.
 */
package com.printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

enum DeviceListDialog {
    INSTANCE;

    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> discoveredAdapter;
    private Context mContext;
    AlertDialog dialog;
    Activity activity;
    private Button scanButton;
    private ArrayAdapter<String> pairedAdapter;
    private TextView pairedTitle;
    TextView otherDevicesTitle;
    private ListView pairedList;
    private ListView discoveredList;
    ProgressBar progressBar;
    /**
     * Parallel to the rows of pairedAdapter. The placeholder row shown when nothing is paired has
     * no entry here, so tapping it indexes past the end.
     */
    List<String> pairedAddresses;
    /**
     * Parallel to the rows of discoveredAdapter and filled by DiscoveryReceiver. The "No devices
     * found" placeholder has no entry here.
     */
    List<String> newDeviceAddresses;
    private AdapterView.OnItemClickListener pairedClickListener = new PairedDeviceClickListener(this);
    private AdapterView.OnItemClickListener newDeviceClickListener = new NewDeviceClickListener(this);
    private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

    /**
     * Linear search for SERVICE_UUID in a device's advertised UUIDs. A null array, which
     * getDeviceUuids() can return, counts as no match.
     */
    private static boolean hasPrinterUuid(ParcelUuid[] deviceUuids) {
        boolean result = false;
        if (deviceUuids == null) return result;
        int index = 0;
        while (index < deviceUuids.length) {
            if (deviceUuids[index].getUuid().equals(BluetoothPrinter.SERVICE_UUID)) {
                result = true;
                break;
            }
            ++index;
        }
        return result;
    }

    /**
     * Returns the UUIDs the system holds for the device, or null if it has none or the reflective
     * call fails.
     */
    private static ParcelUuid[] getDeviceUuids(BluetoothDevice remoteDevice) {
        ParcelUuid[] uuids = null;
        DebugLog.logTrace("address : " + remoteDevice.getAddress());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // BluetoothDevice.getUuids() is hidden before API 15, so it is called through reflection
            try {
                Method getUuidsMethod = BluetoothDevice.class.getDeclaredMethod("getUuids");
                getUuidsMethod.setAccessible(true);
                uuids = (ParcelUuid[])getUuidsMethod.invoke(remoteDevice);
            }
            catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
                DebugLog.logException("getUUID", e);
            }
        } else {
            uuids = remoteDevice.getUuids();
            if (uuids == null) {
                DebugLog.logTrace("UUIDs are null : " + remoteDevice.getName());
                return uuids;
            }
            int index = 0;
            while (index < uuids.length) {
                DebugLog.logTrace(index + " : " + remoteDevice.getUuids()[index].getUuid().toString() + "\n");
                ++index;
            }
        }
        return uuids;
    }

    public final void showDialog(Activity activity) {

         /*
          * Module & Function Name : getBondedDevices();
          *
          * Description : Gets a set of currently paired devices
          */

        DebugLog.logTrace();

        // Both address lists are recreated, so rows from an earlier showing cannot shift the
        // mapping from position to address.
        newDeviceAddresses = new ArrayList<String>();
        pairedAddresses = new ArrayList<String>();
        this.mContext = activity;

        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("List of devices");

        final LinearLayout parentLy = new LinearLayout(this.mContext);
        parentLy.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLy.setLayoutParams(params);

        this.scanButton = new Button(this.mContext);
        this.scanButton.setLayoutParams(params);
        this.scanButton.setText("scan devices");

        this.scanButton.setOnClickListener(new ScanButtonListener(this));

        this.pairedAdapter = new ArrayAdapter<String>(this.mContext, android.R.layout.simple_list_item_1);
        this.discoveredAdapter = new ArrayAdapter<String>(this.mContext, android.R.layout.simple_list_item_1);

        this.pairedList = new ListView(this.mContext);
        this.pairedList.setLayoutParams(params);
        this.pairedList.setAdapter(this.pairedAdapter);
        this.pairedList.setOnItemClickListener(this.pairedClickListener);
        this.pairedList.setPadding(10, 3, 10, 0);

        this.discoveredList = new ListView(this.mContext);
        this.discoveredList.setLayoutParams(params);
        this.discoveredList.setAdapter(this.discoveredAdapter);
        this.discoveredList.setOnItemClickListener(this.newDeviceClickListener);
        this.discoveredList.setPadding(10, 3, 10, 0);
        int textColor = mContext.getResources().getColor(android.R.color.background_dark);

        this.pairedTitle = new TextView(this.mContext);
        this.pairedTitle.setTextColor(textColor);
        this.pairedTitle.setText("Paired Devices");
        this.pairedTitle.setPadding(10, 10, 10, 0);
        this.otherDevicesTitle = new TextView(this.mContext);
        this.otherDevicesTitle.setTextColor(textColor);
        this.otherDevicesTitle.setText("Other Available Devices");
        this.otherDevicesTitle.setVisibility(View.GONE);
        this.otherDevicesTitle.setPadding(10, 10, 10, 0);

        this.progressBar = new ProgressBar(this.mContext);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.progressBar.setLayoutParams(params);

        parentLy.addView(this.pairedTitle, 0);
        parentLy.addView(this.pairedList, 1);
        parentLy.addView(this.otherDevicesTitle, 2);
        parentLy.addView(this.discoveredList, 3);
        parentLy.addView(this.progressBar, 4);
        parentLy.addView(this.scanButton, 5);

        builder.setView(parentLy);
        // Found and bond-state broadcasts feed the discovered list and the pairing flag. The
        // discovery-finished broadcast hides the progress bar. All three go to the same
        // DiscoveryReceiver.
        final IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        activity.registerReceiver(discoveryReceiver, intentFilter);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.activity.registerReceiver(this.discoveryReceiver, filter);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        final BluetoothDevice[] devices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);
        if (devices.length > 0) {
            int index = 0;

            while (index < devices.length) {
                BluetoothDevice bluetoothDevice = devices[index];

                // A paired device is listed if it advertises the printer service UUID or its name
                // passes isSupportedPrinter(). Other devices are skipped with neither a row nor an
                // address, which keeps the two lists aligned. If devices are paired but none
                // match, the list stays empty with no placeholder.
                if (hasPrinterUuid(DeviceListDialog.getDeviceUuids(bluetoothDevice)) || BluetoothPrinter.isSupportedPrinter(bluetoothDevice.getName())) {
                    // In debug mode the address is shown under the name. The address list gets the
                    // same entry either way.
                    if (DebugLog.isDebugMode()) {
                        pairedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    } else {
                        pairedAdapter.add(bluetoothDevice.getName());
                    }
                    this.pairedAddresses.add(bluetoothDevice.getAddress());
                }
                ++index;
            }
        } else {
            this.pairedAdapter.add("No paired devices found");
        }

        builder.setOnCancelListener(new DialogCancelListener(this));

        /*
         * Module & Function Name :  show()
         *
         * Description : Display device list in Dialog Box
         */
        this.dialog = builder.create();
        this.dialog.show();
    }

    public final void setContext(Context context) {
        this.mContext = context;
    }

    public final void release() {
        DebugLog.logTrace();
        BluetoothPrinter.setDeviceListShowing(false);
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.cancelDiscovery();
        }
        // The receiver was registered on the activity, which is also mContext unless setContext()
        // replaced it.
        if (this.mContext != null) {
            try {
                this.mContext.unregisterReceiver(this.discoveryReceiver);
            }
            catch (IllegalArgumentException e) {
                // unregisterReceiver() throws IllegalArgumentException for a receiver that is not
                // registered, so a second release(), or one made before showDialog(), just
                // returns.
                return;
            }
        }
    }

}
