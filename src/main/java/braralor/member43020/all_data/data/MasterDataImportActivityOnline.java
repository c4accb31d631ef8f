/*
 * Downloads the ticked assembly parts from a data server as zip archives, opens each spreadsheet
 * inside and inserts the rows of its "voters" sheet into the local SQLite database. At start,
 * UpdateCheckTask loads the keys of parts already downloaded and asks the server for app info.
 * Only when that succeeds and the service is not expired does it enable the download button and
 * fill the village spinner. The spinners, search box and select-all box rebuild the checkbox list
 * through loadVillage, which fills selected and cbs as a pair. DownloadTask walks copies of those
 * lists part by part, reports through publishProgress, then rebuilds indexes and reloads
 * downloadedLists. The stop and downloading flags are shared between the task and the close
 * handling.
 */
package braralor.member43020.all_data.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.AssemblyPartBean;
import braralor.member43020.all_data.net.AppInfoFromServer;
import braralor.member43020.all_data.net.AssemblyPartFromServer;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.util.MyUtility;

public class MasterDataImportActivityOnline extends BaseActivity {
	private TextView importStatus;
	private ProgressDialog mProgressDialog;
	private DownloadTask importTask;
	private VoterDao voterDao;
	/**
	 * Parts and their checkboxes are added and removed in pairs with cbs, so position i in both
	 * lists means the same part; the "completed" progress message relies on that index.
	 */
	private ArrayList<AssemblyPartBean> selected = new ArrayList<AssemblyPartBean>();
	private LinearLayout parts;
	/**
	 * Set by stopt from the close dialog, cleared in onPreExecute, and checked by DownloadTask
	 * before each part.
	 */
	private boolean stop;
	private Spinner villageSpinner;
	private ArrayList<String> villages;
	/**
	 * Starts as the label stored under "all" and becomes the chosen assembly; loadVillage filters
	 * parts by it.
	 */
	protected String assemblyNo = braralorLabels.get("all");
	private Spinner assemblySpinner;
	private Button btndownload;
	private EditText searchString;
	/**
	 * Replaced as a whole by UpdateCheckTask and again at the end of each DownloadTask run, never
	 * edited in place.
	 */
	private ArrayList<String> downloadedLists = new ArrayList<String>();
	private ProgressBar progress;
	private ArrayList<CheckBox> cbs = new ArrayList<CheckBox>();
	private AppInfoFromServer appInfoFromServer;
	private CheckBox chkSelectAll;
	ArrayList<Integer> colIndexes;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_masterdata_import_online);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setActionBarTitle(getResources().getString(R.string.label_import),
				R.layout.titleview);
		// mkdirs just returns false when the folder already exists, so this is harmless on later
		// starts.
		File temp = new File(Environment.getExternalStorageDirectory()
				+ "/temp/");
		temp.mkdirs();
		voterDao = new VoterDao(getApplicationContext());
		villageSpinner = (Spinner) findViewById(R.id.villageSpinner);
		assemblySpinner = (Spinner) findViewById(R.id.assemblySpinner);
		importStatus = (TextView) findViewById(R.id.importStatus);
		chkSelectAll =  (CheckBox) findViewById(R.id.selectAll);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Analyzing...");
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		colIndexes = new ArrayList<Integer>();

		progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);

		// The assembly spinner is filled from the local database and does not depend on the server
		// check.
		ArrayList<String> assembly = new VoterDao(getApplicationContext())
				.getAssemblies();

		ArrayAdapter<String> dataAdp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, assembly);
		dataAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		assemblySpinner.setAdapter(dataAdp);
		assemblySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Only records the choice; the part list picks it up the next time
						// loadVillage runs.
						assemblyNo = assemblySpinner.getSelectedItem()
								.toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		parts = (LinearLayout) findViewById(R.id.parts);
		btndownload = (Button) findViewById(R.id.download);
		btndownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled so a second run cannot start; onPostExecute turns it back on.
				btndownload.setEnabled(false);
				importTask = new DownloadTask();
				importTask.execute(new String[] { "" });
			}
		});
		// Stays off until UpdateCheckTask reports a reachable, unexpired service.
		btndownload.setEnabled(false);
		searchString = (EditText) findViewById(R.id.searchString);
		searchString.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The typed text is used as a like-filter with selectAll false, so every keystroke
				// rebuilds the list with nothing ticked.
				loadVillage(searchString.getText().toString(), true, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		chkSelectAll.setChecked(true);
		chkSelectAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no village chosen there is no list to rebuild.
				if (villageSpinner.getSelectedItem() == null) {
					return;
				}
				// Rebuilds the current village's list either with every not-yet-downloaded part
				// ticked or with none ticked.
				if (((CheckBox) v).isChecked()) {
					loadVillage(villageSpinner.getSelectedItem().toString(), false,
							true);
				}else{
					loadVillage(villageSpinner.getSelectedItem().toString(), false,
							false);
				}				
			}
		});
		
		importStatus.setText("Contacting To Server..");
		new UpdateCheckTask().execute();

		
	}

	/**
	 * Fills the village spinner for the given assembly; selecting a village rebuilds the part list
	 * with everything not yet downloaded ticked.
	 */
	protected void loadAssembly(String assemblyNo) {
		villages = new VoterDao(getApplicationContext())
				.getVillages(assemblyNo);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, villages);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		villageSpinner.setAdapter(dataAdapter);
		villageSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						loadVillage(villageSpinner.getSelectedItem()
								.toString(), false, true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Queries the parts for assemblyNo and village, passing like through, clears the panel and
	 * starts fresh selected and cbs lists, then adds one checkbox per part. Downloaded parts come
	 * out unticked, disabled and green. The others are white and ticked only when selectAll is
	 * true. Example: parts 12 and 13 of assembly 5 with "5-12" downloaded and selectAll true
	 * leaves only part 13 ticked and in selected.
	 */
	protected void loadVillage(String village, boolean like, boolean selectAll) {

		final ArrayList<AssemblyPartBean> assemblyParts = new VoterDao(
				getApplicationContext()).getAssemblyParts(assemblyNo, village,
				like);
		parts.removeAllViews();
		// Earlier ticks are dropped on every rebuild; only this call and the click listeners below
		// fill the new lists.
		selected = new ArrayList<AssemblyPartBean>();
		cbs = new ArrayList<CheckBox>();
		for (int i = 0; i < assemblyParts.size(); i++) {
			final AssemblyPartBean assemblyPart = assemblyParts.get(i);

			LinearLayout linLayout = new LinearLayout(this);
			linLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final CheckBox cb = new CheckBox(getApplicationContext());
			
			cb.setText(assemblyPart.getAssemblyName() + " - "
					+ assemblyPart.getPartno() + " -->"
					+ assemblyPart.getVillage());
			cb.setTextColor(Color.BLACK);
			cb.setLayoutParams(params);

			// downloadedLists is loaded by UpdateCheckTask (empty until then), using keys of the form
			// "assembly-part".
			if (downloadedLists.contains(assemblyPart.getAssemblyno() + "-"
					+ assemblyPart.getPartno())) {
				cb.setChecked(false);
				cb.setEnabled(false);
				selected.remove(assemblyPart);
				cbs.remove(cb);
			} else if (selectAll) {
				cb.setChecked(true);
				selected.add(assemblyPart);
				cbs.add(cb);
			}
			if (downloadedLists.contains(assemblyPart.getAssemblyno() + "-"
					+ assemblyPart.getPartno())) {
				cb.setTextColor(Color.GREEN);
			} else {
				cb.setTextColor(Color.WHITE);
			}
			// Ticking appends to the end of both lists, so the download order follows the order in
			// which boxes were ticked.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						selected.add(assemblyPart);
						cbs.add(cb);
					} else {
						selected.remove(assemblyPart);
						cbs.remove(cb);
					}
				}
			});

			parts.addView(cb);
		}

	}

	
	
	/**
	 * Reads the given stream to its end into memory and returns a new stream over those bytes, so
	 * the workbook is parsed from a byte array instead of the zip entry stream. On any exception
	 * it prints the trace and returns null.
	 */
	public InputStream dec(InputStream is) {
		InputStream myInputStream = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[is.available()];
			int c;
			while ((c = is.read(b)) != -1) {
				bos.write(b, 0, c);
			}

			myInputStream = new ByteArrayInputStream(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myInputStream;
	}

	public class DownloadTask extends AsyncTask<String, String, String> {
		private String status = "";
		private String current;
		private int count;
		// The task works on copies of the ticked parts and their checkboxes, taken when it is made, so
		// ticks and searches made while it runs leave it alone.
		private ArrayList<AssemblyPartBean> selected = new ArrayList<AssemblyPartBean>(MasterDataImportActivityOnline.this.selected);
		private ArrayList<CheckBox> cbs = new ArrayList<CheckBox>(MasterDataImportActivityOnline.this.cbs);

		/**
		 * Publishes an "Optimizing" update, which onProgressUpdate shows as "Optimizing (value)".
		 */
		public void ShowOptimizationProgress(String value) {
			publishProgress(new String[] { "Optimizing", value });
		}

		/**
		 * Progress arrays follow a small protocol: {"completed", index} marks a finished checkbox,
		 * {"Optimizing", value} shows optimisation, and anything else shows status, the first
		 * value and current.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			try {
				// The index refers to this task's own copy of cbs; finishing the part at position
				// 2 turns cbs.get(2) green and disables it.
				if (progress[0].equals("completed")) {
					cbs.get(Integer.parseInt(progress[1])).setTextColor(
							Color.GREEN);
					cbs.get(Integer.parseInt(progress[1])).setEnabled(false);
				} else if (progress[0].equals("Optimizing")) {
					importStatus.setText("Optimizing (" + progress[1] + ")");
				} else {

					// For example, status "Downloading", value "340 kb" and current "5-12 Village"
					// show "Downloading(340 kb) : 5-12 Village".
					importStatus.setText(status + "(" + progress[0] + ") : "
							+ current);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The loop checks the flag only between parts, so the part in progress still finishes
		 * before the run stops.
		 */
		public void stopt() {
			stop = true;
		}

		@Override
		protected String doInBackground(String... options) {
			// Stays "success" unless some part or the closing index step throws; a failed part
			// sets "nerror" but later parts are still tried.
			String s = "success";
			try {
				// Without the server info there is no server address to build download URLs from.
				if (appInfoFromServer == null) {
					return "nerror";
				}
				DBConnection con = new DBConnection(getApplicationContext());
				for (int i = 0; i < selected.size(); i++) {
					if (stop) {
						break;
					}
					try {
						AssemblyPartBean assemblyPartBeanFromDb = selected
								.get(i);

						// A part with no matching server entry is skipped with no download and no
						// completed mark.
						AssemblyPartFromServer assemblyPartFromServer = getAssemblyPartFromServer(assemblyPartBeanFromDb);
						if (assemblyPartFromServer != null) {
							System.out.println(assemblyPartBeanFromDb
									.getAssemblyno()
									+ "_"
									+ assemblyPartBeanFromDb.getPartno());
							// Every part is downloaded to this same file, overwriting the previous
							// part's archive.
							String fp = Environment
									.getExternalStorageDirectory()
									+ "/temp.zip";
							current = assemblyPartBeanFromDb.getAssemblyno()
									+ "-" + assemblyPartBeanFromDb.getPartno()
									+ " "
									+ assemblyPartBeanFromDb.getVillage();
							status = "Downloading";
							publishProgress(new String[] { "0" });

							// The URL has the form
							// server/election/assembly/dv<version>/assembly_part.zip, taking the
							// version from the server entry when updates are allowed and from the
							// local record otherwise; assembly 5, part 12, version 3 gives
							// ".../5/dv3/5_12.zip".
							URL url = new URL(
									appInfoFromServer.customer_info.data_server_url
											+ "/"
											+ appInfoFromServer.customer_info.election_identifier
											+ "/"
											+ assemblyPartBeanFromDb
													.getAssemblyno()
											+ "/dv"
											+ (appInfoFromServer.customer_info.is_allowupdate ? assemblyPartFromServer.dataversion
													: assemblyPartBeanFromDb
															.getDataversion())
											+ "/"
											+ assemblyPartBeanFromDb
													.getAssemblyno()
											+ "_"
											+ assemblyPartBeanFromDb
													.getPartno() + ".zip");

							url.openConnection();
							InputStream is = url.openStream();
							OutputStream os = new FileOutputStream(fp);
							byte data[] = new byte[10000];
							int c, total = 0;
							try {
								while ((c = is.read(data)) != -1) {
									os.write(data, 0, c);
									System.out.println(c);
									// Each read adds its byte count divided by 1000 using integer
									// division, so a full 10000-byte read adds 10 and a 999-byte
									// read adds nothing.
									total = total + (c / 1000);
									publishProgress(new String[] { total + " kb" });
								}
							} finally {
								is.close();
								os.close();
							}

							// unzipping

							File filePath = new File(fp);
							// The archive is opened twice: the ZipInputStream walks the entries
							// and the ZipFile supplies each entry's data.
							ZipFile zipFile = new ZipFile(filePath);

							ZipEntry ze;
							ZipInputStream zipIs = new ZipInputStream(
									new FileInputStream(filePath));

							// Reset for each part; it counts the voter rows reported while
							// importing that part.
							count = 0;
							status = "Importing";
							publishProgress(new String[] { "0" });
							// Only sheets named "voters" are imported, and the sheet name is also
							// used as the table name.
							List<String> sheetsToImport = Arrays
									.asList("voters");
							while ((ze = zipIs.getNextEntry()) != null) {
								System.out.println(ze.getName());

								HSSFWorkbook wb = new HSSFWorkbook(
										dec(zipFile.getInputStream(ze)));
								mProgressDialog.dismiss();

								for (int j = 0; j < wb.getNumberOfSheets(); j++) {
									HSSFSheet sheet = wb.getSheetAt(j);
									if (sheetsToImport.contains(sheet
											.getSheetName())) {

										// Each sheet gets a newly opened database, and importSheet
										// closes it when done.
										importSheet(sheet.getSheetName(),
												sheet, con.openDataBase());
									}
								}
							}
							zipIs.close();
							zipFile.close();

							// Sent only after every entry of the archive has been processed.
							publishProgress(new String[] { "completed", i + "" });
							// When updates are allowed, the server's record for the part is stored
							// locally.
							if (appInfoFromServer.customer_info.is_allowupdate) {
								voterDao.updateAssemblyPart(assemblyPartFromServer);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						s = "nerror";
					}

				}
				// Runs even after a stop; indexes are dropped and recreated, and downloadedLists
				// is reloaded so the next loadVillage shows the new parts green and disabled.
				current = "";
				status = "Optimizing..Wait..For..Few..Minutes...";
				publishProgress(new String[] { "", "" });
				voterDao.dropIndex();
				voterDao.createIndex(this, null);
				downloadedLists = new VoterDao(getApplicationContext())
						.getDownloadedLists();
			} catch (Exception e) {
				e.printStackTrace();
				s = "nerror";
			}
			return s;
		}

		/**
		 * Returns the first server entry with the same assembly and part numbers, or null when
		 * none matches or when reading the server list throws.
		 */
		private AssemblyPartFromServer getAssemblyPartFromServer(AssemblyPartBean assemblyPartBeanFromDb) {
			try {
				for (AssemblyPartFromServer assPFServer : appInfoFromServer.assemblly_parts) {
					if (assPFServer.assembly_no == assemblyPartBeanFromDb.getAssemblyno() && assPFServer.part_no == assemblyPartBeanFromDb.getPartno()) {
						return assPFServer;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Reads the table's column names with a one-row query, takes the sheet's first row as
		 * headers and keeps the first header plus every later header that names a column. It then
		 * inserts every remaining row inside one transaction. Example: headers [id, name, foo,
		 * age] against columns id, name and age give "insert into voters(id,name,age)
		 * values(?,?,?)", kept indexes [0,1,3] and columnCount 3.
		 */
		private void importSheet(String sheetName, HSSFSheet sheet,
				SQLiteDatabase db) {
			System.out.println("Importing : " + sheetName);
			ArrayList<Integer> columnIndexToImport = new ArrayList<Integer>();

			try {
				// read Columns
				String QUERY_SQLITE_MASTER = "SELECT * FROM " + sheet.getSheetName()
						+ "  limit 0,1";
				Cursor cur = db.rawQuery(QUERY_SQLITE_MASTER, null);
				List<String> columnsFromDb = Arrays.asList(cur.getColumnNames());
				cur.close();
			
				Iterator<Row> rowIterator = sheet.iterator();

				String valuesString = "?";
				String columnsString = "";
				int recordCount = 0;
				int columnCount = 1;
				if (rowIterator.hasNext()) {
					Row row = rowIterator.next();
					ArrayList<String> columnHeaders = readRow(row);
					columnsString = columnHeaders.get(0);
					// The first header must be a real column; otherwise the throw fails the whole
					// part in doInBackground, and the finally block still closes the database.
					if (!columnsFromDb.contains(columnsString)) {
						throw new IllegalArgumentException("Unknown column: "
								+ columnsString);
					}
					columnIndexToImport.add(0);
					for (int i = 1; i < columnHeaders.size(); i++) {
						if (columnsFromDb.contains(columnHeaders.get(i))) {
							valuesString += ",?";
							columnsString += "," + columnHeaders.get(i);
							columnIndexToImport.add(i);
							columnCount++;
						}
					}
				}

				db.beginTransaction();
				String sql = "insert into " + sheetName + "(" + columnsString + ")"
						+ " values(" + valuesString + ")";
				System.out.println(sql);
				SQLiteStatement insert = db.compileStatement(sql);

				// process data

				while (rowIterator.hasNext()) {
					Row row = rowIterator.next();
					ArrayList<String> rowValues = readRow(row);
					// Each kept column's value is bound to its placeholder, from 1 to columnCount; cells
					// missing at the row's end read as empty.
					for (int i = 0; i < columnCount; i++) {
						int col = columnIndexToImport.get(i);
						String value = col < rowValues.size() ? rowValues.get(col) : "";
						// The cell text "NULL" is stored as an empty string.
						if (value.equals("NULL")) {
							insert.bindString(i + 1, "");
						} else {
							insert.bindString(i + 1, value);
						}
					}

					// A row that fails to insert is printed and skipped, so it does not roll back
					// the rest of the sheet.
					try {
						if (sheetName.equals("voters")) {
							// Counted before execute, so the count includes rows whose insert then
							// fails.
							count++;
							publishProgress("" + count);
						}

						insert.execute();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println("Imported : " + recordCount);
				db.setTransactionSuccessful();
			} finally {
				// A sheet that fails midway is rolled back; the database is closed either way.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}

		@Override
		protected void onPreExecute() {

			// Setting downloading makes back and menu presses show the stop dialog instead of
			// closing, and clearing stop undoes any earlier stop request.
			progress.setVisibility(View.VISIBLE);
			downloading = true;
			stop = false;
		}

		@Override
		protected void onPostExecute(String result) {

			progress.setVisibility(View.INVISIBLE);
			// Every run's end turns the downloading flag off and enables the button again.
			downloading = false;
			btndownload.setEnabled(true);
			// The result is trimmed and compared; any other string leaves the status text
			// unchanged.
			if (result.trim().equals("success")) {
				importStatus.setText("Done");
			} else if (result.trim().equals("nerror")) {
				Toast.makeText(getApplicationContext(),
						"Unable To Download File!", Toast.LENGTH_SHORT).show();
			} else if (result.trim().equals("not_allowed")) {
				Toast.makeText(getApplicationContext(),
						"Download Not allowed",
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Reads cells 0 up to getLastCellNum() - 1 as trimmed text; POI returns -1 for a row with
		 * no cells, which gives an empty list.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> rowV = new ArrayList<String>();
			// Cells are read by position, so a blank cell that the sheet leaves out still keeps its place.
			for (int c = 0; c < row.getLastCellNum(); c++) {
				Cell cell = row.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);

				rowV.add(cell.toString().trim());
			}
			return rowV;
		}

	}

	

	/**
	 * True only when storage is mounted read-only.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * Back presses and every menu item share the same close handling.
	 */
	@Override
	public void onBackPressed() {
		showCloseWarning();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showCloseWarning();

		return true;
	}

	/**
	 * While a download runs, the dialog's Ok only asks the task to stop and the activity stays
	 * open; otherwise the activity finishes at once. importTask stays null until the first
	 * download.
	 */
	private void showCloseWarning() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Stopping! Please Wait ..");
		alertDialog.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(importTask!=null){
							importTask.stopt();
						}
						
					}
				});

		if (downloading) {
			alertDialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Set true in onPreExecute and false in onPostExecute, both on the UI thread.
	 */
	public boolean downloading;

	
	/**
	 * Loads the downloaded-part keys from the database, reads the device id, asks the server for
	 * app info and stores that info locally when it arrives. The Boolean it returns is always
	 * false, and onPostExecute looks only at appInfoFromServer.
	 */
	private class UpdateCheckTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean updateAvailable=false;
			try {
				downloadedLists = new VoterDao(getApplicationContext())
						.getDownloadedLists();

				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
				// Any exception from here on is caught below and leaves appInfoFromServer as it
				// was, which is null on the first run.
				String imei = telephonyManager.getDeviceId();

				appInfoFromServer = new NetworkUtil().getAppInfoFromServer(
						appInfo.getAppId(), imei, MyUtility.isBlankApk(getApplicationContext()));
				if (appInfoFromServer != null) {
					voterDao.updateAppInfo(appInfoFromServer, appInfo, true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
				return updateAvailable;
			
		}

		@Override
		protected void onPostExecute(Boolean updateAvailable) {

			// Three outcomes: no server info, an expired service, or a usable service that enables
			// downloading and loads the villages.
			if (appInfoFromServer == null) {
				importStatus.setText("Unable to connect server ! Please Check Internet Connection");

			} else if (appInfoFromServer.customer_info.is_expired) {
				importStatus.setText("Your Service Has Been Expired, Please Contact Us For Update");
			} else {
				importStatus.setText("Please select lists to download");
				btndownload.setEnabled(true);
				try {
					// Uses whatever assemblyNo holds at this moment, either the starting label or
					// the assembly already chosen in the spinner.
					loadAssembly(assemblyNo);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
