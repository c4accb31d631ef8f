/*
 * Owns an established Bluetooth socket. run() polls the input stream in a loop, drops
 * acknowledgement bytes, and collects other bytes into the printer's responseBuffer until a status
 * message is complete. write() sends raw bytes on the caller's thread. Status messages become
 * showStatus() and notifyStatus() calls, and a power-off message or any read or write failure ends
 * in disconnectFromPrinter(). The ackQueue, responseBuffer and responseLength it uses are fields
 * of the printer object, and cancel() sets a flag checked at the top of each pass before closing
 * the socket.
 */
package com.printer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class ConnectedThread extends Thread {
    private BluetoothPrinter printer;
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean cancelled;

    public ConnectedThread(BluetoothPrinter printer, BluetoothSocket bluetoothSocket) {
        this.printer = printer;
        InputStream bluetoothIs = null;
        this.cancelled = false;
        this.socket = bluetoothSocket;
        OutputStream bluetoothOs = null;
        try {
            bluetoothIs = bluetoothSocket.getInputStream();
            bluetoothOs = bluetoothSocket.getOutputStream();
        }
        catch (IOException e) {
            DebugLog.logException("temp sockets not created", e);
        }
        this.inputStream = bluetoothIs;
        this.outputStream = bluetoothOs;
    }

    public final void cancel() {
        this.cancelled = true;
        try {
            if (this.socket == null) return;
            this.socket.close();
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void run() {
        byte[] readBuffer = new byte[32];
        while (!this.cancelled) {
            try {
                // available() is checked first so that read() below is called only when bytes are
                // waiting.
                int availableBytes = this.inputStream.available();
                // When the line is idle and an acknowledgement is still pending, the oldest entry
                // is removed. take() can throw InterruptedException, which the handler below
                // treats as a retry.
                if (availableBytes == 0 && this.printer.ackQueue.peek() != null) {
                    this.printer.ackQueue.take();
                }
                if (availableBytes == 0) continue;
                int readBytes = this.inputStream.read(readBuffer);
                if (readBytes > 0) {
                    // a single 0xAA byte acknowledges a pending write; the idle check above may
                    // already have dropped it, so this doesn't wait for one
                    if (readBytes == 1 && readBuffer[0] == -86) {
                        this.printer.ackQueue.poll();
                        continue;
                    }
                    try {
                        // Appends this chunk at responseLength. If it would run past the end of
                        // responseBuffer, arraycopy throws, and the handler clears the buffer and
                        // zeroes readBytes, so the chunk is dropped and collection starts again at
                        // index 0.
                        System.arraycopy(readBuffer, 0, this.printer.responseBuffer, this.printer.responseLength, readBytes);
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        this.printer.responseLength = 0;
                        Arrays.fill(this.printer.responseBuffer, (byte)(0));
                        readBytes = 0;
                    }
                    this.printer.responseLength += readBytes;
                    DebugLog.logTrace("Read Length : " + readBytes);
                    DebugLog.logTrace("readBytes : " + this.printer.responseLength);
                    DebugLog.logTrace("buffer from Printer : " + DebugLog.bytesToHex(readBuffer));

                    DebugLog.logTrace("Reading from Printer :" + DebugLog.bytesToHex(this.printer.responseBuffer));
                }
                // Messages are matched once 4 or 8 bytes have collected. The counter is reset
                // before matching so the next message starts at index 0. The whole buffer is
                // compared as bytesToHex text, which the labels expect as two hex digits and a
                // space per byte.
                if (this.printer.responseLength == 4 || this.printer.responseLength == 8) {
                    String data = DebugLog.bytesToHex(this.printer.responseBuffer);
                    DebugLog.logTrace("Reading buf Printer :" + data);
                    this.printer.responseLength = 0;
                    switch (data) {
                        //ESC U
                        case "1B 00 55 00 ": {
                            this.printer.showStatus("Bluetooth Printer is Switched Off");
                            this.printer.notifyStatus(BluetoothPrinter.MESSAGE_PRINTER_OFF, "Bluetooth Printer is Switched Off");
                            this.printer.disconnectFromPrinter();
                            break;
                        }
                        case "1B 00 66 00 ": {
                            this.printer.showStatus("PAPER OUT");
                            this.printer.notifyStatus(BluetoothPrinter.MESSAGE_PAPER_OUT, "PAPER OUT");
                            break;
                        }
                        case "1B 00 67 00 ": {
                            this.printer.showStatus("PAPER IN");
                            this.printer.notifyStatus(BluetoothPrinter.MESSAGE_PAPER_IN, "PAPER IN");
                            break;
                        }
                        default:
                            if (data.startsWith("1B 42 ")) {
                                // The third hex pair is read as a base-16 percentage, so "1B 42 64
                                // ..." gives 0x64, reported as 100.
                                int batLevelPer = Integer.decode("0x" + data.split(" ")[2]);
                                this.printer.showStatus("Battery level: " + String.valueOf(batLevelPer) + "%");
                                this.printer.notifyStatus(BluetoothPrinter.MESSAGE_BATTERY_LEVEL, String.valueOf(batLevelPer));
                                break;
                            }
                    }

                }
            }
            catch (IOException e) {
                DebugLog.logException("disconnected", e);
                // A read failure means the link is gone, so the printer is disconnected and the
                // thread ends.
                this.printer.disconnectFromPrinter();
                return;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    public final void write(byte[] outputBuffer) {
        try {
            this.outputStream.write(outputBuffer);
        }
        catch (IOException e) {
            this.printer.disconnectFromPrinter();
        }
    }
}
