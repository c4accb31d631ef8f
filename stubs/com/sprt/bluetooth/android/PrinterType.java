// Stand-in for the SPRT Bluetooth printer SDK (com.sprt.bluetooth.android), which no registry serves:
// the printer models the SDK knows; the app only uses TIII.
package com.sprt.bluetooth.android;

public enum PrinterType {
	TIII
}
