/*
 * Writes a database backup file named after the user's text. backUp starts BackupTask, which shows
 * a spinner and builds a timestamped name under "<external storage>/election/backup". It then
 * hands that path to DBConnectionForBackup and shows either the path written or a failure message.
 * The two static helpers read the external storage state.
 */
package braralor.member43020.all_data.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.DBConnectionForBackup;

/**
 * The date format below is built without an explicit Locale, which this annotation silences.
 */
@SuppressLint("SimpleDateFormat")
public class BackupActivity extends BaseActivity {

	private EditText backupName;
	private TextView backupAnalysis;
	private ProgressDialog mProgressDialog;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);						
		setTypeFace();
		
		setActionBarTitle(braralorLabels.get("backup"),R.layout.titleview);
		backupName = (EditText)findViewById(R.id.backupName);

		backupAnalysis = (TextView) findViewById(R.id.txtStatus);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Wait ...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void backUp(View view) {	
		// The typed name gets a "Backup_" prefix, so an empty field still gives "Backup_" plus the
		// timestamp.
		new BackupTask().execute("Backup_"+backupName.getText().toString());
	}

	/**
	 * The backup is written off the UI thread. The spinner and the status text are changed only in
	 * the pre and post steps, which run on the UI thread.
	 */
	private class BackupTask extends AsyncTask<String, Void, String> {
		private String bname,homedir;
		@Override
		protected String doInBackground(String... backupName) {						      
			try {
				DBConnectionForBackup con = new DBConnectionForBackup(BackupActivity.this.getApplicationContext());

				// Day name, day, month, year, then 12-hour time with an AM/PM marker. The marker
				// keeps morning and evening backups with the same clock time apart.
				Format formatter = new SimpleDateFormat("E_dd_MM_yyyy_hh_mm_ss_a");
				Calendar now= Calendar.getInstance();
				bname = backupName[0]+"_"+formatter.format(now.getTime());

				homedir = Environment.getExternalStorageDirectory()+"/election/backup";
				// The result of mkdirs is not checked. If the folder cannot be made, backup throws
				// and the task returns null.
				new File(homedir).mkdirs();
				con.backup(homedir+"/"+bname);				
			} catch(Exception e) {
				e.printStackTrace();
				// null tells onPostExecute that no backup was written.
				return null;
			}	
			// The full path written, which onPostExecute shows to the user.
			return homedir+"/"+bname;
		}

		@Override
		protected void onPreExecute() {
			// A missing or read-only storage is only logged here. The task still runs, and a write
			// failure then shows as "Backup Failed".
			if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
				Log.e("", "Storage not available or read only");
			}			
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			backupAnalysis.setText(result == null ? "Backup Failed" : "Backup Completed Successfully\nLocation : "+result);
		}
	}

	/**
	 * True only in the mounted read-only state. A fully mounted or an absent medium both give
	 * false.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState) ) {
			return true;
		}
		return false;
	}
	/**
	 * True only when the medium is mounted read-write.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(extStorageState) ) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
