/*
 * Builds the settings list from the labels of menuKeys. A tap starts the screen class at the same
 * position in screens, with a slide transition.
 */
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
 * the keys in menuKeys and open the screen at the same position in screens.
 */
public class SettingsActivity extends BaseActivity {

	private ListView listsListView;

	private static final String[] menuKeys = { "download_lists", "list_update", "backup",
			"restore", "delete_voters", "symbol", "photo", "print_setting", "help" };
	/**
	 * Must stay parallel to menuKeys in length and order, because onItemClick indexes screens by
	 * the row position. A key with no screen throws ArrayIndexOutOfBoundsException on tap, and a
	 * mismatch in order opens the wrong screen.
	 */
	private static final Class<?>[] screens = { MasterDataImportActivityOnline.class,
			UpdateMasterDataActivityOnline.class, BackupActivity.class, RestoreActivity.class,
			DeleteVotersActivity.class, NishaniActivity.class, PhotosActivity.class,
			PrintSettingsActivity.class, VoterHelpActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		setActionBarTitle(braralorLabels.get("other"), R.layout.titleview);

		listsListView = (ListView) findViewById(R.id.listsListView);

		ArrayList<String> list = new ArrayList<String>();
		// Labels are added in menuKeys order, so row positions match the indexes of screens.
		for (String key : menuKeys) {
			list.add(braralorLabels.get(key));
		}

		// lists_view holds the R.id.listsValue view that ListsArrayAdapter writes each label into.
		ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view, list);
		listsListView.setAdapter(adapter);
		listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Explicit intent with no extras; each screen starts from its own defaults.
				Intent i = new Intent();
				i.setClass(getApplicationContext(), screens[position]);
				startActivity(i);
				// Called right after startActivity so the slide animations apply to this
				// transition.
				overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
			}
		});
	}
}
