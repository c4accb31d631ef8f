/*
 * Edits the pair of symbol texts. onCreate shows the values that VoterDao.getNishani returns, and
 * updateNishani, the save click handler, writes both fields back.
 */
package braralor.member43020.all_data.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.NishaniBean;

public class NishaniActivity extends BaseActivity {
	
	EditText enishani,lnishani;
	VoterDao voterDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nishani);
		setActionBarTitle(braralorLabels.get("symbol"), R.layout.titleview);
		
		enishani = (EditText) findViewById(R.id.enishani);
		lnishani = (EditText) findViewById(R.id.lnishani);
		voterDao = new VoterDao(getApplicationContext());
		
		// Both fields are filled from one bean, so the screen opens with the values last saved.
		NishaniBean nishani = voterDao.getNishani();
		enishani.setText(nishani.geteSymbol());
		lnishani.setText(nishani.getlSymbol());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void updateNishani(View view) {
		voterDao.updateNishani(enishani.getText().toString(), lnishani.getText().toString());
		showToast("Saved Successfully");
		// appInfo is reloaded from the database after the write, so it reflects the saved state
		// rather than what was loaded earlier.
		appInfo = voterDao.getApplicationInformation();
	}
}
