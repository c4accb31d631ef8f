// Stand-in for the ZJ Bluetooth printer SDK (com.zj.btsdk), which no registry serves: a plain device
// that "connects" to the given paired device without I/O and keeps what it is sent to print.
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * connect reports STATE_CONNECTING then STATE_CONNECTED (or STATE_NONE when there is no device or
 * Bluetooth is off) to the handler as MESSAGE_STATE_CHANGE with the state in arg1. While
 * connected, sendMessage keeps its text (getPrintedTexts, getPrintedText) and write keeps its bytes
 * (getWrittenBytes); nothing is kept otherwise.
 */
public class BluetoothService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int MESSAGE_STATE_CHANGE = 1;

	private final Handler handler;
	private final BluetoothAdapter adapter;
	private int state = STATE_NONE;
	private final List<String> printedTexts = new ArrayList<String>();
	private final ByteArrayOutputStream writtenBytes = new ByteArrayOutputStream();

	public BluetoothService(Context context, Handler handler) {
		this.handler = handler;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int state) {
		this.state = state;
		if (handler != null) {
			handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	/** The device of that address, or null when Bluetooth is missing or the address is invalid. */
	public BluetoothDevice getDevByMac(String mac) {
		if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
		return adapter.getRemoteDevice(mac);
	}

	/**
	 * Connects at once and reports STATE_CONNECTED before returning. The ZJ SDK connects on a
	 * worker thread, so its connect returns while still STATE_CONNECTING.
	 */
	public synchronized void connect(BluetoothDevice device) {
		setState(STATE_CONNECTING);
		if (device != null && adapter != null && adapter.isEnabled()) {
			setState(STATE_CONNECTED);
		} else {
			setState(STATE_NONE);
		}
	}

	public synchronized void write(byte[] out) {
		if (state != STATE_CONNECTED || out == null) return;
		writtenBytes.write(out, 0, out.length);
	}

	/** Prints the text in the given character set, as write would with its bytes. */
	public synchronized void sendMessage(String message, String charset) {
		if (state != STATE_CONNECTED || message == null) return;
		try {
			byte[] bytes = message.getBytes(charset);
			writtenBytes.write(bytes, 0, bytes.length);
			printedTexts.add(message);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/** Every text sent with sendMessage, in order. */
	public synchronized List<String> getPrintedTexts() {
		return new ArrayList<String>(printedTexts);
	}

	/** All text sent with sendMessage joined together. */
	public synchronized String getPrintedText() {
		StringBuilder all = new StringBuilder();
		for (String text : printedTexts) {
			all.append(text);
		}
		return all.toString();
	}

	/** Everything sent, commands, images and text, as the printer would receive it. */
	public synchronized byte[] getWrittenBytes() {
		return writtenBytes.toByteArray();
	}
}
