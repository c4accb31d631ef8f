/*
 * Shows counts grouped by the column named in the listByColumn extra. The list can be narrowed
 * through a search box. ListByTask loads the rows through VoterDao.getCountBy, after a delay. It
 * replaces the contents of listby, which backs the adapter, on the UI thread. Tapping a row opens
 * SearchVoterActivity with an SQL condition for that row's value. For village, part_no and
 * boothaddress, a long press offers Delete, which calls VoterDao.deleteMasterData and reloads.
 * Every reload, from onResume, a text change or a delete, first replaces the current task.
 */
package braralor.member43020.all_data.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.adapters.ListByArrayAdapter;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;

public class ListByActivity extends BaseActivity {
	
	private ListView listByListView;
	private ListByArrayAdapter adapter;
	/**
	 * Owned by the adapter as its data; only ListByTask.onPostExecute refills it, so reads by
	 * position match what is on screen.
	 */
	public ArrayList<CountByBean> listby;
	private String listByColumn;
	private boolean orderBy;
	ProgressBar searchProgress; 
	private EditText searchString;
	private String[] menuItems;
	private String pcolumnName;
	private boolean ignoreLanguage;
	private ListByTask listByTask;
	private VoterDao voterDao;
	private String langPref;
	/**
	 * Only these columns get a context menu, so only they can be deleted from.
	 */
	private List<String> validForDelete = Arrays.asList("village","part_no","boothaddress");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_by);
		langPref = LANG_PREF;
		setTypeFace();
		listByColumn = getIntent().getStringExtra("listByColumn");
		orderBy = getIntent().getBooleanExtra("orderBy",false);
		ignoreLanguage = getIntent().getBooleanExtra("ignoreLanguage",false);
		setActionBarTitle(getIntent().getStringExtra("listType"), R.layout.titleview);
		listByListView = (ListView)findViewById(R.id.listByListView);
		searchString = (EditText)findViewById(R.id.searchString);
		searchProgress = (ProgressBar)findViewById(R.id.searchProgress);
		listby=new ArrayList<CountByBean>();
		voterDao=new VoterDao(getApplicationContext());
		adapter=new ListByArrayAdapter(getApplicationContext(), R.layout.list_by_view, listby);
		listByListView.setAdapter(adapter);
		if(validForDelete.contains(listByColumn)){
			registerForContextMenu(listByListView);
		}
		// Created without running so the first cancelU call in onResume has a task to act on.
		listByTask = new ListByTask();
		
		if (ignoreLanguage) {
			pcolumnName =  listByColumn;
		} else {
			// Columns that depend on language are stored with a language prefix; with prefix "e"
			// and column "village" the column is e_village.
			pcolumnName = langPref + "_" + listByColumn;
		}

		/*
		 * On indivdual list click go to search mode
		 */
		listByListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent i=new Intent(view.getContext(), SearchVoterActivity.class);
				// Each fragment starts with "and " and is passed as the "constraint" extra. For
				// example, color "red" gives "and color='red'".
				String constraint ="";
				if(listByColumn.equals("color")){
					constraint = "and "+listByColumn+"="+quoteLiteral(listby.get(position).getValue());
				}else if(listByColumn.equals("boothaddress")){
					// For booth rows the value is matched against boothid, not the address text,
					// together with the row's assembly number.
					constraint = "and boothid="+quoteLiteral(listby.get(position).getValue())+" and assembly_no="+quoteLiteral(listby.get(position).getAssemblyno());
				}else if(listByColumn.equals("part_no")){
					constraint = "and part_no ="+quoteLiteral(listby.get(position).getValue())+" and assembly_no="+quoteLiteral(listby.get(position).getAssemblyno());
				}else{
					constraint = "and "+pcolumnName+"="+quoteLiteral(listby.get(position).getValue());
				}
				i.putExtra("constraint",constraint);
				i.putExtra("listType", getIntent().getStringExtra("listType")  + " , "+ listby.get(position).getDisplayValue());
				i.putExtra("surveyFlag","false");
				startActivity(i);
				overridePendingTransition(R.anim.slide_out,R.anim.slide_in);
			}
		});
		/*
		 * Search area view
		 */
		searchString.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Debounce: each keystroke flags the pending task and starts a new one. Typing "a"
				// then "b" within 800 ms leaves the "a" task to wake, skip its query and skip its
				// list update, so only "b" is loaded.
				listByTask.cancelU();
				listByTask = new ListByTask();
				listByTask.execute(new String[]{listByColumn,ListByActivity.this.searchString.getText().toString()});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/*
	 * Delete List
	 */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId()==R.id.listByListView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The header shows the raw value of the long-pressed row; info.position indexes listby
			// directly.
			menu.setHeaderTitle(listby.get(info.position).getValue());
			menuItems =new String[]{"Delete"};
			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      int menuItemIndex = item.getItemId();
      // The item id is the array index given in onCreateContextMenu, so menuItems must have been
      // built there first.
      String menuItemName = menuItems[menuItemIndex];
      // Captured as finals before the dialog opens, so the confirmation acts on the row that was
      // long-pressed.
      final String listItemName = listby.get(info.position).getValue();
      final String assemblyno = listby.get(info.position).getAssemblyno();
      System.out.println(menuItemName+" : "+listItemName);
      
      AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Confirm");
		alert.setMessage("Are U Sure To Delete ?");

		alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String column = pcolumnName;
				// endsWith also covers the language-prefixed form, for example e_boothaddress,
				// which is deleted by boothid.
				if(column.endsWith("boothaddress")){
					column = "boothid";
				}
				voterDao.deleteMasterData(column, listItemName,assemblyno);
				listByTask= new ListByTask();
				// After a delete the list reloads with an empty filter, whatever is typed in the
				// search box.
				listByTask.execute(new String[]{listByColumn,""});
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alert.show();
      

      return true;
	}
	private static String quoteLiteral(String value) {
		// String.valueOf turns null into the text "null". sqlEscapeString wraps the value in
		// single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so changes made elsewhere, such as in
		// SearchVoterActivity, show up with the filter cleared.
		listByTask.cancelU();
		listByTask = new ListByTask();
		listByTask.execute(new String[]{listByColumn,""});
	}
	
	
	private class ListByTask extends AsyncTask<String, Void, String> {
		
		private ArrayList<CountByBean> listbyt;
		private boolean cancel;

		@Override
		protected String doInBackground(String... args) {
			String response="";
			try{
				// The 800 ms pause is what gives a later keystroke time to flag this task before
				// it queries.
				Thread.sleep(800);
				if(cancel){
				}else{
					// A fresh VoterDao is used on the worker thread; args are the column and the
					// search text.
					listbyt=new VoterDao(getApplicationContext()).getCountBy(args[0],args[1],ignoreLanguage,orderBy);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			searchProgress.setVisibility(View.VISIBLE);
		}
		
		public void cancelU(){
			cancel=true;
		}

		@Override
		protected void onPostExecute(String result) {
			// A flagged task leaves listby and the progress bar untouched, so only the newest task
			// updates them.
			if(!cancel){
				listby.clear();
				listby.addAll(listbyt);
				searchProgress.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
