/*
 * Shows the activity_split_sms layout on top of BaseActivity's setup and adds no behaviour of its
 * own.
 */
package braralor.member43020.all_data.searchvoter;

import android.os.Bundle;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;

public class SplitSmsActivity extends BaseActivity {
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_split_sms);
	}
}
