package braralor.member43020.all_data.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.adapters.ListsArrayAdapter;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;

/**
 * Survey menu (home tile "survey"): the survey search, export, import and location history. Rows
 * show the labels of the keys in menuKeys and are matched back to their screen by position.
 */
public class SurveyOptionsActivity extends BaseActivity {

	private ListView listsListView;

	/** Label keys of the rows, in the order shown. */
	private static final String[] menuKeys = { "survey_search", "export_survey",
			"import_survey", "location_history" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		setActionBarTitle(braralorLabels.get("survey"), R.layout.titleview);

		listsListView = (ListView) findViewById(R.id.listsListView);

		// Rows are built in menuKeys order, so a click position indexes menuKeys directly.
		// Reordering menuKeys moves a label and its target together.
		ArrayList<String> list = new ArrayList<String>();
		for (String key : menuKeys) {
			list.add(braralorLabels.get(key));
		}

		ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view, list);
		listsListView.setAdapter(adapter);
		listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The adapter holds exactly menuKeys.length rows, so position is always a valid
				// index.
				String key = menuKeys[position];
				Intent i = new Intent();
				if (key.equals("survey_search")) {
					// The search list opens the survey voter detail when surveyFlag is "true"
					// and the survey module is on.
					i.setClass(getApplicationContext(), SearchVoterActivity.class);
					i.putExtra("listType", braralorLabels.get("total"));
					i.putExtra("surveyFlag", "true");
				} else if (key.equals("export_survey")) {
					i.setClass(getApplicationContext(), ExportSurveyActivity.class);
				} else if (key.equals("import_survey")) {
					i.setClass(getApplicationContext(), ImportSurveyActivity.class);
				} else if (key.equals("location_history")) {
					i.setClass(getApplicationContext(), ViewLocationHistoryActivity.class);
				} else {
					// A key with no screen starts nothing and plays no transition.
					return;
				}
				startActivity(i);
				// This runs right after startActivity so the slide animation applies to that
				// transition.
				overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
			}
		});
	}
}
