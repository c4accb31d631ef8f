package com.printer;

import android.content.DialogInterface;

/**
 * Releases the device list (stops discovery, unregisters its receiver, clears the showing flag)
 * when its dialog is cancelled, whether by the user or after a device was picked.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private DeviceListDialog owner;

    DialogCancelListener(DeviceListDialog deviceListDialog) {
        this.owner = deviceListDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DebugLog.logTrace();
        // Without this release the showing flag stays set and showDeviceList ignores every later
        // request.
        this.owner.release();
    }
}
