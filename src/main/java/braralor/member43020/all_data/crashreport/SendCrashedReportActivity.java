/*
 * Shows the crash text passed in the "Error" extra. It lets the user send that text as the body of
 * a mailto email with a fixed subject. The text is kept in a field so the email action can use it
 * after onCreate.
 */
package braralor.member43020.all_data.crashreport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;

public class SendCrashedReportActivity extends BaseActivity {

	Context context;
	String crashReport;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_error_fragment);
		setActionBarTitle("Crash Report",R.layout.titleview);		
		try {
			context = getApplicationContext();
			// When the extra is absent this is null, so both the text view and the email body get
			// no text.
			crashReport = getIntent().getStringExtra("Error");
			System.out.println(crashReport);
			TextView tv = (TextView) findViewById(R.id.textView2);
			tv.setText(crashReport);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Takes a View so it can act as a button click handler.
	 */
	public void emailCrashReport(View view) {
		try {
			
			// ACTION_VIEW on a mailto URI lets an installed mail app open a draft to that address.
			Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:crashreports@support.example"));
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Crash Report");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, crashReport);
			
			startActivity(emailIntent);
			// The screen closes only after startActivity returns. If no app can handle the intent,
			// the catch skips finish and the report stays on screen.
			finish();
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
