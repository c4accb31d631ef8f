/*
 * Opens an outgoing RFCOMM connection to one chosen device on its own thread and reports the
 * result to the printer. run() cancels discovery, then blocks in connect(). On failure it calls
 * connectionFailed(), closes the socket and restarts listening through
 * BluetoothPrinter.INSTANCE.start(). On success it clears the printer's connect-thread reference
 * under the INSTANCE lock, then hands the socket and device to connected(). cancel() closes the
 * socket from another thread, which makes a pending connect() fail.
 */
package com.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class ConnectThread extends Thread {
    private BluetoothPrinter printer;
    private final BluetoothDevice device;
    private final BluetoothSocket connectSocket;

    public ConnectThread(BluetoothPrinter printer, BluetoothDevice bluetoothDevice) {
        this.printer = printer;
        this.device = bluetoothDevice;
        BluetoothSocket bluetoothSocket = null;
        try {
            // If creation fails the socket is null: run() then reports a failed connection, and
            // cancel() has nothing to close.
            bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.SERVICE_UUID);
        }
        catch (IOException e) {
            DebugLog.logException("create() failed", e);
        }
        this.connectSocket = bluetoothSocket;
    }

    public final void cancel() {
        DebugLog.logTrace();
        try {
            if (this.connectSocket == null) return;
            this.connectSocket.close();
        }
        catch (IOException e) {
            DebugLog.logException("close() of connect socket failed", e);
        }
    }

    @Override
    public final void run() {
        this.setName("ConnectThread");
        // Discovery is stopped first because a running inquiry slows or disrupts a new connection.
        this.printer.bluetoothAdapter.cancelDiscovery();
        try {
            // A socket that could not be created takes the same failure path as a refused
            // connection.
            if (this.connectSocket == null) throw new IOException("no socket");
            this.connectSocket.connect();
        }
        catch (IOException e) {
            DebugLog.logTrace("*** Connect IOE - 1 ***");
            this.printer.connectionFailed();

            try {
                if (this.connectSocket != null) this.connectSocket.close();
            }
            catch (IOException closeException) {
                DebugLog.logTrace("*** Connect IOE - 2 ***");
            }

            BluetoothPrinter.INSTANCE.start();
            return;
        }
        synchronized (BluetoothPrinter.INSTANCE) {
            this.printer.setConnectThread(null);
        }
        this.printer.connected(this.connectSocket, this.device);
    }
}
