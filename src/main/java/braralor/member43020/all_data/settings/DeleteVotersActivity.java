/*
 * Lets the user remove a range of voters from one downloaded part. onCreate fills a spinner with
 * the part list from VoterDao. deleteVoters, a click handler that takes a View, reads the selected
 * part and the from and to fields and passes them to VoterDao.deleteVoters. Each outcome, an error
 * included, is shown both as a toast and in the status line.
 */
package braralor.member43020.all_data.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;

public class DeleteVotersActivity extends BaseActivity {

	EditText txtDeleteFrom, txtDeleteTo;
	private TextView txtStatus;
	private Spinner partsSpinner;

	private ArrayList<String> assemblyParts;
	private VoterDao voterDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_voters);
		setActionBarTitle("Delete Voters", R.layout.titleview);

		txtDeleteFrom = (EditText) findViewById(R.id.txtDeleteFrom);
		txtDeleteTo = (EditText) findViewById(R.id.txtDeleteTo);
		txtStatus = (TextView) findViewById(R.id.txtStatus);
		partsSpinner = (Spinner) findViewById(R.id.partsSpinner);
		voterDao = new VoterDao(getApplicationContext());

		// The spinner's adapter wraps this same list, so a spinner position indexes it directly in
		// deleteVoters.
		assemblyParts = new VoterDao(getApplicationContext())
				.getDownloadedAssemblyPartsList();

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, assemblyParts);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		partsSpinner.setAdapter(dataAdapter);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Both bounds are passed on as the text typed. Only emptiness is checked here, so any range or
	 * number handling is left to VoterDao.
	 */
	public void deleteVoters(View view) {
		try {
			// The part number is the item text before its first hyphen, so "12-Town Hall" gives
			// "12". With an empty list the spinner position is -1, get throws, and the catch below
			// reports the error.
			String part_no = assemblyParts.get(
					partsSpinner.getSelectedItemPosition()).split("-")[0];
			if (txtDeleteFrom.getText().toString().isEmpty()
					|| txtDeleteTo.getText().toString().isEmpty()) {
				Toast.makeText(getApplicationContext(),
						"Plese Provide from and to", Toast.LENGTH_LONG).show();
				txtStatus.setText("Plese Provide from and to");
			} else {
				voterDao.deleteVoters(part_no, txtDeleteFrom.getText()
						.toString(), txtDeleteTo.getText().toString());
				Toast.makeText(getApplicationContext(), "Deleted Successfully",
						Toast.LENGTH_LONG).show();
				txtStatus.setText("Deleted Successfully");
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Error - " + e.getMessage(), Toast.LENGTH_LONG).show();
			txtStatus.setText("Error - " + e.getMessage());
		}
	}
}
