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
            return;
        }
        catch (IOException e) {
            DebugLog.logException("close() of server failed", e);
            return;
        }
    }

    @Override
    public final void run() {
        this.setName("AcceptThread");
        // State 3 ends the loop; any other state keeps accepting until accept() throws, which is
        // how cancel() stops this thread.
        while (this.printer.state != 3 && this.serverSocket != null) {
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
                        case 1:
                        case 2: {
                            this.printer.connected(bluetoothSocket, bluetoothSocket.getRemoteDevice());
                            break;
                        }
                        case 0:
                        // States 0 and 3 reject the connection, so the socket is closed here to
                        // avoid leaking it.
                        case 3: {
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
