// Stand-in for the SPRT Bluetooth printer SDK (com.sprt.bluetooth.android), which no registry serves:
// a plain device that finds the paired printer by name, "connects" without I/O and keeps what it is sent.
package com.sprt.bluetooth.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The printer is the paired device of the given name. openConnection reports to the handler as
 * MESSAGE_CONNECTING (100), then MESSAGE_CONNECTED (101), or MESSAGE_CONNECT_FAILED (102) when
 * no paired device has that name or Bluetooth is off (the SDK's 103, connection lost, never comes
 * from this stand-in). While connected, printText and printImage keep what they are given
 * (getPrintedTexts, getPrintedImages, getPrintedText) and return true; otherwise they return false.
 */
public class SprtBluetoothPrinter {
	public static final int MESSAGE_CONNECTING = 100;
	public static final int MESSAGE_CONNECTED = 101;
	public static final int MESSAGE_CONNECT_FAILED = 102;

	private BluetoothDevice device;
	private PrinterType printType = PrinterType.TIII;
	private Handler handler;
	private boolean connected;
	private final List<String> printedTexts = new ArrayList<String>();
	private final List<Bitmap> printedImages = new ArrayList<Bitmap>();

	public SprtBluetoothPrinter(String deviceName) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && deviceName != null) {
			Set<BluetoothDevice> bonded = adapter.getBondedDevices();
			if (bonded != null) {
				for (BluetoothDevice d : bonded) {
					if (deviceName.equals(d.getName())) {
						device = d;
						break;
					}
				}
			}
		}
	}

	/** True when no paired device has the printer's name. */
	public boolean isPrinterNull() {
		return device == null;
	}

	public void setCurrentPrintType(PrinterType printType) {
		this.printType = printType;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void openConnection() {
		send(MESSAGE_CONNECTING);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (device != null && adapter != null && adapter.isEnabled()) {
			connected = true;
			send(MESSAGE_CONNECTED);
		} else {
			connected = false;
			send(MESSAGE_CONNECT_FAILED);
		}
	}

	public boolean printText(String text) {
		if (!connected || text == null) return false;
		printedTexts.add(text);
		return true;
	}

	public boolean printImage(Bitmap bitmap) {
		if (!connected || bitmap == null) return false;
		printedImages.add(bitmap);
		return true;
	}

	/** Every text printed, in order. */
	public List<String> getPrintedTexts() {
		return printedTexts;
	}

	/** Every image printed, in order. */
	public List<Bitmap> getPrintedImages() {
		return printedImages;
	}

	/** All printed text joined together. */
	public String getPrintedText() {
		StringBuilder all = new StringBuilder();
		for (String text : printedTexts) {
			all.append(text);
		}
		return all.toString();
	}

	private void send(int what) {
		if (handler != null) {
			handler.obtainMessage(what).sendToTarget();
		}
	}
}
