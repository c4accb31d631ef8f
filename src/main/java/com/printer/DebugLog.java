package com.printer;

import android.util.Log;

/**
 * Logging for the printer classes. Traces name the calling class and method; debug mode (which
 * also shows device addresses in the device list) is on when the tag is loggable at DEBUG level,
 * e.g. after "adb shell setprop log.tag.BluetoothPrinter DEBUG".
 */
final class DebugLog {
    static final String TAG = "BluetoothPrinter";

    private DebugLog() {
    }

    static boolean isDebugMode() {
        // DEBUG is off unless the log.tag property raises this tag's level.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * Logs the name of the method that called it.
     */
    static void logTrace() {
        Log.d(TAG, caller());
    }

    static void logTrace(String message) {
        Log.d(TAG, caller() + " : " + message);
    }

    static void logException(String message, Exception e) {
        Log.e(TAG, caller() + " : " + message, e);
    }

    static void logException(Exception e) {
        Log.e(TAG, caller(), e);
    }

    /**
     * Each byte as two upper-case hex digits followed by a space, e.g. {0x1B, 0x00} gives
     * "1B 00 ". A null array gives "".
     */
    static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder hex = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            // Masked to 0..255, so (byte) 0xAA prints as "AA".
            hex.append(String.format("%02X ", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * "Class.method" of the code that called into DebugLog.
     */
    private static String caller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The first frames belong to the stack walk itself and to DebugLog, so the first other
        // frame is the real caller, e.g. "BluetoothPrinter.start".
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(DebugLog.class.getName()) && !className.equals(Thread.class.getName())
                    && !className.startsWith("dalvik.") && !className.startsWith("java.lang.")) {
                String simpleName = className.substring(className.lastIndexOf('.') + 1);
                return simpleName + "." + element.getMethodName();
            }
        }
        // Empty when every frame belongs to DebugLog, Thread or the runtime.
        return "";
    }
}
