/*
 * Handles a tap on the paired-devices list like a tap on a new device, except that it does not set
 * the pairing flag.
 */
package com.printer;

import android.view.View;
import android.widget.AdapterView;

final class PairedDeviceClickListener implements AdapterView.OnItemClickListener {
    private DeviceListDialog owner;

    PairedDeviceClickListener(DeviceListDialog deviceListDialog) {
        this.owner = deviceListDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DebugLog.logTrace("Paired Device OnItemClick");
        this.owner.bluetoothAdapter.cancelDiscovery();
        try {
            // Tapping the "No paired devices found" placeholder indexes past the empty list. The
            // exception is ignored and the dialog still closes.
            String preferredDeviceAddress = this.owner.pairedAddresses.get(position);
            DebugLog.logTrace("Paired Device Address : " + preferredDeviceAddress);
            BluetoothPrinter.INSTANCE.setPreferredPrinter(preferredDeviceAddress);
        }
        catch (IndexOutOfBoundsException e) {
        }
        BluetoothPrinter.setDeviceListShowing(false);
        this.owner.dialog.cancel();
    }
}
