/*
 * Home screen that loads the app information from the local database, picks a layout and grid
 * adapter by brand name, and fills the footer texts. A grid of labelled cells dispatches taps by
 * comparing the cell's text with entries of the shared label table, opening search, lists, survey,
 * charts or settings screens, or a language picker. Choosing a language, like a finished label
 * sync, stores the change through the DAO, reloads the labels and restarts this activity so every
 * text is rebuilt.
 */
package braralor.member43020.all_data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import braralor.member43020.all_data.adapters.MainGridAdapter;
import braralor.member43020.all_data.adapters.MainGridAdapterMinister;
import braralor.member43020.all_data.adapters.MainGridAdapterSattadhish;
import braralor.member43020.all_data.chart.ChartMainActivity;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.lists.ListsTypesActivity;
import braralor.member43020.all_data.model.LanguageBean;
import braralor.member43020.all_data.net.Labels;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;
import braralor.member43020.all_data.settings.SettingsActivity;
import braralor.member43020.all_data.survey.SurveyOptionsActivity;
import braralor.member43020.all_data.util.MyUtility;
import braralor.member43020.all_data.views.ExpandableHeightGridView;

public class MainActivity extends BaseActivity {
	DBConnection con;
	private ExpandableHeightGridView gridView;
	private ArrayList<String> gridValues;
	private static Context context;

	VoterDao voterDao;


	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// Installs the crash handler for all threads of the process before the rest of setup can
		// throw.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Kept in a static so the language dialog and the sync task can build restart intents from
		// the application context.
		context = getApplicationContext();

		voterDao = new VoterDao(getApplicationContext());

		// appInfo is the static in BaseActivity; its brand name must be non-null, since every
		// branch below calls equals on it.
		appInfo = voterDao.getApplicationInformation();

		// Brands "Minister" and "Sattadhish" get their own layouts; setupGrid picks the matching
		// adapter with the same test.
		if(appInfo.getBrandname().equals("Minister"))
			
		{
			setContentView(R.layout.activity_main_minister);
		}
		else if(appInfo.getBrandname().equals("Sattadhish"))
		{
			setContentView(R.layout.activity_main_sattadhish);
		}
		else
		{
			setContentView(R.layout.activity_main);
		}
		setTypeFace();

		

		setActionBarTitle(appInfo.getMember1name(), R.layout.titleview);
		
		setupGrid();

		TextView tvdevelopeddy = (TextView) findViewById(R.id.developed_by);
		if (appInfo.getDevelopedBy() != null
				&& !appInfo.getDevelopedBy().isEmpty()) {
			tvdevelopeddy.setText(appInfo.getDevelopedBy());
		} else {
			// Without a stored developer credit, one brand gets a fixed text and others get the
			// brand name plus a suffix: brand "Election" gives "Election Software", brand
			// "Minister" gives "Minister Election".
			if (appInfo.getBrandname().equals("BjpITCell"))
				tvdevelopeddy.setText("Example IT Cell,Sample City");
			else
				tvdevelopeddy.setText(appInfo.getBrandname()
						+ (appInfo.getBrandname().equals("Election") ? " Software"
								: " Election"));
		}

		TextView tvmarketedby = (TextView) findViewById(R.id.marketed_by);
		// Unlike the developer field, the marketer value is trimmed first, so a whitespace-only
		// value hides the view.
		if (appInfo.getMarketedBy() != null
				&& !appInfo.getMarketedBy().trim().isEmpty()) {
			tvmarketedby.setText(appInfo.getMarketedBy());
		} else {
			tvmarketedby.setVisibility(View.GONE);
		}

		TextView tvelectionname = (TextView) findViewById(R.id.election_name);
		tvelectionname.setText(appInfo.getPrabhagno());

		TextView tvassemblyname = (TextView) findViewById(R.id.assembly_name);
		tvassemblyname.setText(appInfo.getAssemblyname() + " "
				+ braralorLabels.get("assembly"));

		TextView tvactivatedfor = (TextView) findViewById(R.id.activated_for);
		SharedPreferences lan = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// userName defaults to empty, giving just "Activated For : " plus the optional blank-data
		// suffix.
		String email = lan.getString("userName", "");
		tvactivatedfor
				.setText("Activated For : " + email
						+ (MyUtility.isBlankApk(getApplicationContext()) ? " - blank-data-apk"
								: ""));


	}



	private void setupGrid() {
		// Insertion order sets the positions: search, lists, survey, charts (left out for the two
		// named brands), other, language, so the grid has five or six cells.
		gridValues = new ArrayList<String>();
		gridValues.add(braralorLabels.get("search"));
		gridValues.add(braralorLabels.get("lists"));
		gridValues.add(braralorLabels.get("survey"));

		if (!appInfo.getBrandname().equals("Minister") && !appInfo.getBrandname().equals("Sattadhish"))
		{
			gridValues.add(braralorLabels.get("charts"));
		}
		
		gridValues.add(braralorLabels.get("other"));
		gridValues.add(braralorLabels.get("language"));

		if(!appInfo.isSurvey())
		{
		}

		gridView = (ExpandableHeightGridView) findViewById(R.id.homeGridView);
		gridView.setExpanded(true);
		if(appInfo.getBrandname().equals("Minister"))
		{
			gridView.setAdapter(new MainGridAdapterMinister(
					this, gridValues,appInfo));
		}
		else if(appInfo.getBrandname().equals("Sattadhish"))
		{
			gridView.setAdapter(new MainGridAdapterSattadhish(
					this, gridValues,appInfo));
		}
		else
		{

			gridView.setAdapter(new MainGridAdapter(
					this, gridValues,appInfo));
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {

				// appInfo is a shared static; when it is null at tap time it is reloaded from the
				// DAO.
				if(appInfo == null)
				{
					appInfo = voterDao.getApplicationInformation();
				}
				
				// Dispatch matches the tapped cell's text, not its position, so the branches
				// follow the labels whatever the order; if two keys map to the same text, the
				// earlier branch wins.
				if (gridValues.get(position).equals(braralorLabels.get("search"))) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), SearchVoterActivity.class);
					// Search opens with the list type set to the label text for "total" and the
					// survey flag as the string "false".
					i.putExtra("listType", braralorLabels.get("total"));
					i.putExtra("SurveyFlag", "false");
					startActivity(i);
					overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				} else if (gridValues.get(position).equals(
						braralorLabels.get("lists"))) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), ListsTypesActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				} 
					else if (gridValues.get(position).equals(
							braralorLabels.get("survey"))) {
						Intent i = new Intent();
						i.setClass(getApplicationContext(), SurveyOptionsActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
					} else if (gridValues.get(position).equals(
						braralorLabels.get("charts"))) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), ChartMainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				} 
					else if (gridValues.get(position).equals(
							braralorLabels.get("other"))) {
						Intent i = new Intent();
						i.setClass(getApplicationContext(), SettingsActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
					}
					
					 else if (gridValues.get(position).equals(
								braralorLabels.get("language"))) {
							changeLanguage();
						} else if (gridValues.get(position).equals(
								"synclabels")) {
							syncLabels();
						}  

			}
		});
	}

	

	protected void syncLabels() {
		(new SyncLabelsTask()).execute();

	}

	protected void changeLanguage() {

		final ArrayList<LanguageBean> languages = voterDao.getlLanguages();
		String[] languagesForSelect = new String[languages.size()];
		// Defaults to 0 when no language is marked selected; if several are, the last one wins.
		int selectedLanguagePosition=0;
				
				
		for (int i = 0; i < languages.size(); i++) {
			

			if (languages.get(i).isSelected()) {
				selectedLanguagePosition = i;
			}
			languagesForSelect[i] = languages.get(i).getDescription();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Language");
		
		builder.setSingleChoiceItems(languagesForSelect, selectedLanguagePosition,
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// Persists the pick and reloads the label table, then starts a fresh
						// MainActivity and finishes this one, so the grid and texts come back in
						// the new language.
						voterDao.selectlanguage(languages.get(pos));

						voterDao.initializeLanguageAndLable();

						Intent refresh = new Intent(context, MainActivity.class);
						startActivity(refresh);
						overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
						finish();

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	private class SyncLabelsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean updateAvailable = false;

			try {

				NetworkUtil n = new NetworkUtil();

				// If this call throws, the delete below never runs and the existing labels stay.
				Labels[] labels = n.getLabelsoFromServer(appInfo.getAppId());
				DBConnection db = new DBConnection(getApplicationContext());
				SQLiteDatabase conn = db.openDataBase();
				// The table is cleared and refilled row by row; an exception midway leaves only
				// the rows inserted so far.
				conn.execSQL("delete from labels");

				for (Labels x : labels) {
					// Each row stores the key and its Marathi, Hindi and English names in that
					// column order.
					conn.execSQL("insert into labels values(?,?,?,?)",
							new Object[] { x.key, x.name_marathi, x.name_hindi,
									x.name_english });
					System.out.println(x.key);
					// The label cache is reloaded after every insert, not once at the end.
					voterDao.initializeLanguageAndLable();

				}
				conn.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return updateAvailable;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Restarts the home screen whether or not the sync succeeded, so any new labels are
			// picked up.
			Intent refresh = new Intent(context, MainActivity.class);
			startActivity(refresh);
			overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
			finish();

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
