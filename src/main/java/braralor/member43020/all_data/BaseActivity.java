/*
 * Shared base for the app's screens: it keeps app-wide state in statics (the loaded app info, the
 * label table, two fonts and the settings preferences) and offers helpers for the action bar,
 * dialogs, toasts and saving settings. Subclasses call setTypeFace and setActionBarTitle during
 * setup, since getTypeface returns null before the first runs and the saveSetting methods use the
 * editor the second creates. Any options menu selection, including the Up arrow, closes the
 * current screen.
 */
package braralor.member43020.all_data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.model.BraralorLabels;
import braralor.member43020.all_data.views.KTBTextView;

public class BaseActivity extends ActionBarActivity {
	/**
	 * Editor over settings; stays null until setActionBarTitle has run on this instance.
	 */
	public SharedPreferences.Editor e;
	public static SharedPreferences settings;
	static Typeface tf;
	static Typeface tf_braralor;
	/**
	 * Static label lookup shared by all subclasses; MainActivity reads grid and footer texts from
	 * it by key.
	 */
	public static BraralorLabels braralorLabels = new BraralorLabels();
	
	
	public static AppInfoBean appInfo;
	public static String LANG_PREF = "l";	
	public static String LANG_NAME = "local"; 
	
	public static AppInfoBean getAppInfo() {
		return appInfo;
	}

	public static void setAppInfo(AppInfoBean appInfo) {
		BaseActivity.appInfo = appInfo;
	}



	public void setBraralorLabels(BraralorLabels braralorLabels) {
		this.braralorLabels = braralorLabels;
	}

	public void setTypeFace() {
		// LANG_NAME is "local" by default, which selects robotoregular.ttf, and any other value
		// picks Roboto-Regular.ttf. The fonts are static, so one call serves later screens until
		// it runs again.
		if (LANG_NAME.equals("local")) {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
					"fonts/robotoregular.ttf");
		} else {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
					"fonts/Roboto-Regular.ttf");
		}
		
		tf_braralor = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/braralor.ttf");
	}

	public static Typeface getTypeface() {
		return tf;
	}
	
	public static Typeface getBraralorTypeface() {
		return tf_braralor;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, the home/Up button among them, finishes the activity and is reported as
		// handled.
		finish();
		return true;
	}

	public void setActionBarTitle(String titleStr, int titleLayout) {

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(titleLayout, null);
		// The inflated layout must contain a view with id titleview, or the next line throws a
		// NullPointerException.
		TextView title = (TextView) v.findViewById(R.id.titleview);
		title.setText(titleStr);
		if(this.getClass().getName().endsWith("SearchVoterActivity"))
		{
			((TextView)v.findViewById(R.id.titleview)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showTitle(view);
					
				}
			});
		}
		getSupportActionBar().setCustomView(v);
		// Settings and the editor are set here rather than in onCreate, so saveSetting works only
		// after this method has run.
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		e = settings.edit();
	}

	public void showTitle(View view)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT));
		KTBTextView tv=new KTBTextView(getApplicationContext());
		// The tapped view must be a KTBTextView; its text goes into a new one with single-line
		// mode off, so a long title wraps in the dialog.
		tv.setText(((KTBTextView)view).getText().toString());
		tv.setSingleLine(false);
		ll.addView(tv);
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					// The Ok button only closes the dialog; the listener itself does nothing.
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(ll);
		alertDialog.show();
	}
	protected void saveSetting(String code, boolean b) {
		e.putBoolean(code, b);
		// commit writes synchronously and returns once the preferences file is saved.
		e.commit();

	}

	protected void saveSetting(String code, String c) {
		e.putString(code, c);
		e.commit();
	}

	protected void print(String str) {
		System.out.println(str);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showToast(String string) {
		Toast toast = Toast.makeText(getApplicationContext(), string,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
}
