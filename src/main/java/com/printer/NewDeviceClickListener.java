/*
 * Handles a tap on the discovered-devices list. It stops discovery, looks up the address at the
 * tapped position, flags that pairing is in progress and makes that device the preferred printer,
 * then closes the dialog.
 */
package com.printer;

import android.view.View;
import android.widget.AdapterView;

final class NewDeviceClickListener implements AdapterView.OnItemClickListener {
    private DeviceListDialog owner;

    NewDeviceClickListener(DeviceListDialog deviceListDialog) {
        this.owner = deviceListDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DebugLog.logTrace("New Device OnItemClick");
        this.owner.bluetoothAdapter.cancelDiscovery();
        try {
            String preferredDeviceAddress = this.owner.newDeviceAddresses.get(position);
            DebugLog.logTrace("New Device Address : " + preferredDeviceAddress);
            // This stays true until DiscoveryReceiver sees the bond state become BOND_BONDED.
            BluetoothPrinter.INSTANCE.pairingNewDevice = true;
            BluetoothPrinter.INSTANCE.setPreferredPrinter(preferredDeviceAddress);
        }
        catch (IndexOutOfBoundsException e) {
            // The "No devices found" placeholder has no address, so tapping it lands here. The
            // dialog still closes and the preferred printer is left unchanged.
            DebugLog.logException("ERROR in New Device", e);
            DebugLog.logException(e);
        }
        BluetoothPrinter.setDeviceListShowing(false);
        this.owner.dialog.cancel();
    }
}
