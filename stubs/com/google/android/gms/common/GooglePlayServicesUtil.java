// Stand-in for Google Play services' GooglePlayServicesUtil, not served here: the stand-in map
// (com.google.android.gms.maps) is always there, so the services count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, unlike Play services, which checks the device.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog that names the status; requestCode is unused (nothing is offered to install).
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (status " + errorCode + ")")
				.setPositiveButton("Ok", null)
				.create();
	}
}
