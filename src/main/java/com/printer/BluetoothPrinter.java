package com.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The one Bluetooth (SPP) printer of the app. It listens for the printer (AcceptThread), connects
 * to the printer picked in the device list (ConnectThread), and once connected writes print data
 * and reads status frames through the ConnectedThread. State changes go to the caller's handler as
 * message MESSAGE_STATE_CHANGE with the state in arg1; printer status (battery, paper, power) as
 * messages 6 to 9 with the text in obj.
 */
public enum BluetoothPrinter {
    /**
     * An enum singleton, so the whole app shares one connection state and one set of threads.
     */
    INSTANCE;

    /** Serial Port Profile, which Bluetooth receipt printers offer. */
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_BATTERY_LEVEL = 6;
    public static final int MESSAGE_PAPER_OUT = 7;
    public static final int MESSAGE_PAPER_IN = 8;
    public static final int MESSAGE_PRINTER_OFF = 9;

    /** Data is written in chunks of this size, each waiting for the previous one's acknowledgement. */
    private static final int CHUNK_SIZE = 256;
    /** How long a chunk waits for the acknowledgement of the one before it. */
    private static final long ACK_WAIT_MILLIS = 2000;
    /** A paired or discovered device is offered when its name contains one of these (any case). */
    private static final String[] SUPPORTED_PRINTER_NAMES = {"BTP", "PRINT", "MPT", "RPP", "POS", "TIII"};

    /**
     * Set in showDeviceList. It must be cleared through setDeviceListShowing(false) when the list
     * closes, or the list never shows again.
     */
    private static boolean deviceListShowing;

    BluetoothAdapter bluetoothAdapter;
    volatile int state = STATE_NONE;
    /** One entry per chunk in flight; the ConnectedThread takes it on the printer's 0xAA. */
    final BlockingQueue<Object> ackQueue = new ArrayBlockingQueue<Object>(1);
    /** Status frames from the printer are 4 bytes long; see ConnectedThread. */
    final byte[] responseBuffer = new byte[4];
    int responseLength;
    boolean pairingNewDevice;

    private ConnectThread connectThread;
    private AcceptThread acceptThread;
    private ConnectedThread connectedThread;
    private Context context;
    private Handler handler;
    private Handler mainHandler;
    private ExecutorService writer;
    private String connectedDeviceName;

    static boolean isSupportedPrinter(String deviceName) {
        if (deviceName == null) return false;
        // Matches case-insensitively on any part of the name. For example, "Mpt-II" contains
        // "MPT".
        String name = deviceName.toUpperCase();
        for (String supported : SUPPORTED_PRINTER_NAMES) {
            if (name.contains(supported)) return true;
        }
        return false;
    }

    static void setDeviceListShowing(boolean showing) {
        deviceListShowing = showing;
    }

    void setConnectThread(ConnectThread thread) {
        this.connectThread = thread;
    }

    /**
     * Called by the ConnectThread when connect() failed; it then closes its socket and calls
     * start(), so the printer goes back to listening.
     */
    void connectionFailed() {
        String message = this.pairingNewDevice
                ? "Unable to connect printer. Pair it and retry"
                : "Unable to connect printer";
        showStatus(message);
        notifyStatus(MESSAGE_TOAST, message);
    }

    /**
     * Keeps the context and the handler that gets the state and status messages, and starts
     * listening when nothing is going on yet.
     */
    public synchronized void initService(Context context, Handler handler) {
        DebugLog.logTrace();
        // The application context is kept, so the singleton holds on to no Activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Listening only starts from STATE_NONE. A call while listening, connecting or connected
        // leaves that state as it is, and nothing starts while Bluetooth is off.
        if (this.state == STATE_NONE && this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            start();
        }
    }

    /**
     * Shows the list of paired and discoverable printers; picking one connects to it. Asks to
     * turn Bluetooth on first when it is off.
     */
    public void showDeviceList(Activity activity) {
        DebugLog.logTrace();
        if (this.context == null) {
            this.context = activity.getApplicationContext();
        }
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.bluetoothAdapter == null) {
            showStatus("Bluetooth is not available");
            return;
        }
        if (!this.bluetoothAdapter.isEnabled()) {
            showStatus("Turn on Bluetooth and retry");
            // After asking to enable Bluetooth this returns, so the user has to open the list
            // again.
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        if (deviceListShowing) return;
        deviceListShowing = true;
        DeviceListDialog.INSTANCE.showDialog(activity);
    }

    public synchronized int getState() {
        return this.state;
    }

    private synchronized void setState(int newState) {
        DebugLog.logTrace(this.state + " -> " + newState);
        this.state = newState;
        if (this.handler != null) {
            // arg1 carries the new state and arg2 is always -1.
            this.handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }

    /**
     * Drops any connection or attempt and listens for the printer.
     */
    public synchronized void start() {
        DebugLog.logTrace();
        // Start is also the path after a failed connect, so every earlier attempt or link is
        // dropped before listening again.
        cancelConnectThread();
        cancelConnectedThread();
        setState(STATE_LISTEN);
        // An accept thread that is already running is kept, so there is never more than one
        // listener.
        if (this.acceptThread == null && this.bluetoothAdapter != null) {
            this.acceptThread = new AcceptThread(this);
            this.acceptThread.setDaemon(true);
            this.acceptThread.start();
        }
    }

    /**
     * Connects to the printer picked in the device list.
     */
    public void setPreferredPrinter(String address) {
        DebugLog.logTrace(address);
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.bluetoothAdapter == null || address == null) return;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. That is
            // logged and nothing connects.
            connect(this.bluetoothAdapter.getRemoteDevice(address));
        } catch (IllegalArgumentException e) {
            DebugLog.logException("bad address " + address, e);
        }
    }

    public synchronized void connect(BluetoothDevice device) {
        DebugLog.logTrace("connect to: " + device.getAddress());
        // Only an attempt in progress is cancelled. The accept thread keeps listening until a link
        // is made.
        if (this.state == STATE_CONNECTING) {
            cancelConnectThread();
        }
        cancelConnectedThread();
        this.connectThread = new ConnectThread(this, device);
        this.connectThread.setDaemon(true);
        this.connectThread.start();
        // This method holds the lock, so the thread's call to connected() cannot set CONNECTED
        // before this sets CONNECTING.
        setState(STATE_CONNECTING);
    }

    /**
     * Takes over an open socket to the printer: the other threads stop and a ConnectedThread
     * reads and writes on it.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        DebugLog.logTrace();
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThread();
        // Leftover acknowledgements or a partial status frame from the last link would otherwise
        // release the first chunk early or corrupt the first frame.
        this.ackQueue.clear();
        this.responseLength = 0;
        Arrays.fill(this.responseBuffer, (byte) 0);
        this.connectedThread = new ConnectedThread(this, socket);
        this.connectedThread.setDaemon(true);
        this.connectedThread.start();
        this.connectedDeviceName = device != null ? device.getName() : null;
        notifyStatus(MESSAGE_DEVICE_NAME, this.connectedDeviceName);
        // CONNECTED is set only once the reader thread runs, so write() never queues data without
        // a reader for acknowledgements.
        setState(STATE_CONNECTED);
        showStatus("Connected to " + (this.connectedDeviceName != null ? this.connectedDeviceName : "printer"));
    }

    /**
     * Closes the connection and stops listening; a lost link or a failed write ends here too.
     */
    public synchronized void disconnectFromPrinter() {
        DebugLog.logTrace();
        boolean wasConnected = this.state == STATE_CONNECTED;
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThread();
        this.ackQueue.clear();
        // Skips a repeated NONE message when already idle.
        if (this.state != STATE_NONE) {
            setState(STATE_NONE);
        }
        if (wasConnected) {
            showStatus("Printer disconnected");
        }
    }

    /**
     * Queues bytes for the printer. They are written in order on a background thread, in chunks
     * that each wait (up to ACK_WAIT_MILLIS) for the printer to take the previous one. Returns
     * false, writing nothing, when no printer is connected.
     */
    public boolean write(final byte[] data) {
        final ConnectedThread thread;
        synchronized (this) {
            // The thread is taken under the lock so the queued job writes to the connection that
            // was current when write() was called.
            if (this.state != STATE_CONNECTED || this.connectedThread == null || data == null) return false;
            thread = this.connectedThread;
            // A single thread runs queued jobs one after another, so two slips never interleave.
            // It is a daemon so it does not keep the process alive.
            if (this.writer == null) {
                this.writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread t = new Thread(runnable, "PrinterWriter");
                        t.setDaemon(true);
                        return t;
                    }
                });
            }
        }
        this.writer.execute(new Runnable() {
            @Override
            public void run() {
                // For example, 600 bytes go out as 256, 256 and 88 bytes.
                for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                    // A disconnect between chunks drops the rest of the job.
                    if (getState() != STATE_CONNECTED) return;
                    byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK_SIZE));
                    try {
                        ackQueue.offer(chunk, ACK_WAIT_MILLIS, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    thread.write(chunk);
                }
            }
        });
        // true means queued, not printed.
        return true;
    }

    /**
     * A short message for the user, shown as a toast on the main thread.
     */
    void showStatus(final String message) {
        DebugLog.logTrace(message);
        // Copied so the posted toast uses the context current at call time, and skipped before
        // initService or showDeviceList has set one.
        final Context ctx = this.context;
        if (ctx == null) return;
        // Toasts are shown on the main looper, so this may be called from the Bluetooth threads.
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a status message (what = MESSAGE_*) with its text in obj to the caller's handler.
     */
    void notifyStatus(int what, String text) {
        Handler target = this.handler;
        if (target != null) {
            // arg1 and arg2 are unused and always -1.
            target.obtainMessage(what, -1, -1, text).sendToTarget();
        }
    }

    private void cancelConnectThread() {
        if (this.connectThread != null) {
            // A failing cancel is logged, so teardown still clears the field and goes on to the
            // other threads.
            try {
                this.connectThread.cancel();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            this.connectThread = null;
        }
    }

    private void cancelConnectedThread() {
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
    }

    private void cancelAcceptThread() {
        if (this.acceptThread != null) {
            try {
                this.acceptThread.cancel();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            this.acceptThread = null;
        }
    }
}
