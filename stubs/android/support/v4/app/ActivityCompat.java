// Stand-in for the Android support library's ActivityCompat (support-v4), not served here:
// hands on to the platform's runtime permission request.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Always calls the platform method, unlike support-v4, which answers the request itself
		// below API 23.
		activity.requestPermissions(permissions, requestCode);
	}
}
