// Stand-in for the Android support library's FragmentActivity (support-v4), not served here:
// the support fragment manager is the platform's.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		// Returns the platform manager, unlike support-v4, which returns its own.
		return getFragmentManager();
	}
}
