/*
 * Fills the help screen's eight text views from string resources after setting up the typeface and
 * the title from braralorLabels. The shift field and onConfigurationChanged add no behaviour
 * beyond what BaseActivity already provides.
 */
package braralor.member43020.all_data.help;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;

public class VoterHelpActivity extends BaseActivity {
	
	int shift = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTypeFace();
		setActionBarTitle(braralorLabels.get("help"),R.layout.titleview);

		TextView help1 = (TextView)findViewById(R.id.help1);TextView help2 = (TextView)findViewById(R.id.help2);
		TextView help3 = (TextView)findViewById(R.id.help3);TextView help4 = (TextView)findViewById(R.id.help4);
		TextView help41 = (TextView)findViewById(R.id.help41);TextView help42 = (TextView)findViewById(R.id.help42);
		TextView help43 = (TextView)findViewById(R.id.help43);TextView help44 = (TextView)findViewById(R.id.help44);
		
		// Each view takes the string resource with the matching suffix, so help41 shows
		// label_help41; adding a help line needs both a new view id and a new label.
		help1.setText(getResources().getString(R.string.label_help1));help2.setText(getResources().getString(R.string.label_help2));
		help3.setText(getResources().getString(R.string.label_help3));help4.setText(getResources().getString(R.string.label_help4));
		help41.setText(getResources().getString(R.string.label_help41));help42.setText(getResources().getString(R.string.label_help42));
		help43.setText(getResources().getString(R.string.label_help43));help44.setText(getResources().getString(R.string.label_help44));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
}
