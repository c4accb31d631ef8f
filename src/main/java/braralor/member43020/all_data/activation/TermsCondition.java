package braralor.member43020.all_data.activation;

import android.os.Bundle;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;

/**
 * Shows the terms and conditions (label "terms_text") that Activation asks the user to accept.
 */
public class TermsCondition extends BaseActivity {

	/**
	 * Only the title is set in code, from the label "terms"; the text itself comes from layout
	 * activity_terms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTypeFace();
		setContentView(R.layout.activity_terms);
		setActionBarTitle(braralorLabels.get("terms"), R.layout.titleview);
	}
}
