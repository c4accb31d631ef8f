// Stand-in for the Android support library's ActionBar (appcompat-v7), not served here:
// hands each call on to the platform's android.app.ActionBar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {

	public interface OnNavigationListener {
		boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		bar.setDisplayHomeAsUpEnabled(show);
	}

	public void setDisplayShowCustomEnabled(boolean show) {
		bar.setDisplayShowCustomEnabled(show);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		bar.setDisplayShowTitleEnabled(show);
	}

	public void setCustomView(View view) {
		bar.setCustomView(view);
	}
}
