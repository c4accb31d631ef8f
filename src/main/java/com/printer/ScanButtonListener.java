/*
 * Starts a fresh discovery when the scan button is tapped and shows the other-devices heading and
 * progress bar. It also hides the button, so it cannot be pressed again while this dialog is open.
 */
package com.printer;

import android.view.View;

final class ScanButtonListener implements View.OnClickListener {
    private DeviceListDialog owner;

    ScanButtonListener(DeviceListDialog deviceListDialog) {
        this.owner = deviceListDialog;
    }

    @Override
    public final void onClick(View view) {
        // Start the remote device discovery process.

        this.owner.activity.setProgressBarIndeterminateVisibility(true);
        this.owner.otherDevicesTitle.setVisibility(View.VISIBLE);

        if (this.owner.bluetoothAdapter.isDiscovering()) {
            this.owner.bluetoothAdapter.cancelDiscovery();
        }
        this.owner.bluetoothAdapter.startDiscovery();
        view.setVisibility(View.GONE);
        this.owner.progressBar.setVisibility(View.VISIBLE);
    }
}
