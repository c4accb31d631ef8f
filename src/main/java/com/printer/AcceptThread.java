package com.printer;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * Listens for incoming RFCOMM connections on the printer service UUID and hands each accepted
 * socket to the printer, or closes it, depending on the printer state at that moment.
 */
final class AcceptThread extends Thread {
    private BluetoothPrinter printer;
    private final BluetoothServerSocket serverSocket;

    public AcceptThread(BluetoothPrinter printer) {
        this.printer = printer;
        DebugLog.logTrace();
        BluetoothServerSocket socket = null;
        try {
            // If listening fails the server socket stays null, so run() exits at once and cancel()
            // has nothing to close.
            socket = printer.bluetoothAdapter.listenUsingRfcommWithServiceRecord("Acme-BTP", BluetoothPrinter.SERVICE_UUID);
        }
        catch (Exception e) {
            DebugLog.logException("listen() failed", e);
        }
        this.serverSocket = socket;
    }

    public final void cancel() {
        try {
            if (this.serverSocket == null) return;
            this.serverSocket.close();
        }
        catch (IOException e) {
            DebugLog.logException("close() of server failed", e);
        }
    }

    @Override
    public final void run() {
        this.setName("AcceptThread");
        // STATE_CONNECTED ends the loop; any other state keeps accepting until accept() throws,
        // which is how cancel() stops this thread.
        while (this.printer.state != BluetoothPrinter.STATE_CONNECTED && this.serverSocket != null) {
            try {
                BluetoothSocket bluetoothSocket = this.serverSocket.accept();
                if (bluetoothSocket == null) continue;
                // The state check and the hand-off happen under the printer lock, so the state
                // cannot change between reading it and acting on it.
                synchronized (BluetoothPrinter.INSTANCE) {
                    switch (this.printer.state) {
                        default: {
                            break;
                        }
                        case BluetoothPrinter.STATE_LISTEN:
                        case BluetoothPrinter.STATE_CONNECTING: {
                            this.printer.connected(bluetoothSocket, bluetoothSocket.getRemoteDevice());
                            break;
                        }
                        case BluetoothPrinter.STATE_NONE:
                        // STATE_NONE and STATE_CONNECTED reject the connection, so the socket is
                        // closed here to avoid leaking it.
                        case BluetoothPrinter.STATE_CONNECTED: {
                            try {
                                bluetoothSocket.close();
                            }
                            catch (Exception e) {
                                DebugLog.logException("Could not close unwanted socket", e);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                DebugLog.logTrace("Accept Exception");
                return;
            }
        }
    }
}
