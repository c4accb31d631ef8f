/*
 * Handles the Bluetooth broadcasts registered by DeviceListDialog and updates that dialog's lists
 * and the printer's pairing flag. A found device that is unpaired and passes isSupportedPrinter()
 * gets a row in discoveredAdapter, and its address is appended to newDeviceAddresses at the same
 * index. The end of discovery hides the progress bar, and a bond reaching BOND_BONDED clears
 * pairingNewDevice.
 */
package com.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DiscoveryReceiver extends BroadcastReceiver {
    private DeviceListDialog owner;

    DiscoveryReceiver(DeviceListDialog deviceListDialog) {
        this.owner = deviceListDialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices already paired are skipped because they are listed in the paired section.
            if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && BluetoothPrinter.isSupportedPrinter(bluetoothDevice.getName())) {
                if (DebugLog.isDebugMode()) {
                    // The address is shown only in debug mode. Either way the row and its address
                    // are appended together, so tapped positions stay aligned.
                    this.owner.discoveredAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                } else {
                    this.owner.discoveredAdapter.add(bluetoothDevice.getName());
                }
                this.owner.newDeviceAddresses.add(bluetoothDevice.getAddress());
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The progress bar is hidden when discovery finishes; a placeholder row is added only
            // when nothing was found.
            if (this.owner.discoveredAdapter.getCount() == 0) {
                this.owner.discoveredAdapter.add("No devices found");
            }
            this.owner.progressBar.setVisibility(View.GONE);
        } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
            DebugLog.logTrace("ACTION_UUID");
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && ((BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getBondState() == BluetoothDevice.BOND_BONDED) {
            // This is reached only when the bond becomes BOND_BONDED. Other bond states leave
            // pairingNewDevice set.
            BluetoothPrinter.INSTANCE.pairingNewDevice = false;
        }
    }
}
