// Stand-in for Google Play services' ConnectionResult (play-services-base), not served here:
// only the status code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
