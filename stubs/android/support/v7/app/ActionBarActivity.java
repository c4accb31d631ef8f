// Stand-in for the Android support library's ActionBarActivity (appcompat-v7), not served here:
// an Activity whose support action bar hands on to the platform's action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		// A new wrapper on each call, unlike appcompat, which keeps one bar.
		return getActionBar() == null ? null : new ActionBar(getActionBar());
	}
}
