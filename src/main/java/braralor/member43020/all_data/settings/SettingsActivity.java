package braralor.member43020.all_data.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.adapters.ListsArrayAdapter;
import braralor.member43020.all_data.data.BackupActivity;
import braralor.member43020.all_data.data.MasterDataImportActivityOnline;
import braralor.member43020.all_data.data.RestoreActivity;
import braralor.member43020.all_data.data.UpdateMasterDataActivityOnline;
import braralor.member43020.all_data.help.VoterHelpActivity;

/**
 * Settings menu (home tile "other"): one row per data and settings screen. Rows show the labels of
 * the keys in menuKeys and are matched back to their screen by position.
 */
public class SettingsActivity extends BaseActivity {

	private ListView listsListView;

	/** Label keys of the rows, in the order shown; each has its screen in screenFor. */
	private static final String[] menuKeys = { "download_lists", "list_update", "backup",
			"restore", "delete_voters", "symbol", "photo", "print_setting", "help" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		setActionBarTitle(braralorLabels.get("other"), R.layout.titleview);

		listsListView = (ListView) findViewById(R.id.listsListView);

		ArrayList<String> list = new ArrayList<String>();
		for (String key : menuKeys) {
			list.add(braralorLabels.get(key));
		}

		ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view, list);
		listsListView.setAdapter(adapter);
		listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Class<?> screen = screenFor(menuKeys[position]);
				if (screen != null) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), screen);
					startActivity(i);
					overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				}
			}
		});
	}

	/**
	 * The screen that a row opens, or null for an unknown key.
	 */
	protected Class<?> screenFor(String key) {
		if (key.equals("download_lists")) {
			return MasterDataImportActivityOnline.class;
		} else if (key.equals("list_update")) {
			return UpdateMasterDataActivityOnline.class;
		} else if (key.equals("backup")) {
			return BackupActivity.class;
		} else if (key.equals("restore")) {
			return RestoreActivity.class;
		} else if (key.equals("delete_voters")) {
			return DeleteVotersActivity.class;
		} else if (key.equals("symbol")) {
			return NishaniActivity.class;
		} else if (key.equals("photo")) {
			return PhotosActivity.class;
		} else if (key.equals("print_setting")) {
			return PrintSettingsActivity.class;
		} else if (key.equals("help")) {
			return VoterHelpActivity.class;
		}
		return null;
	}
}
