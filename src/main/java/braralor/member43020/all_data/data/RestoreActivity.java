/*
 * Lets the user pick a backup file, checks it, and restores it. selectFile opens FileChooser in
 * the "election" folder on external storage. onActivityResult stores the chosen path in
 * selectedFilePath and starts AnalyzeTask. AnalyzeTask decrypts the file to a cache copy, reads
 * its applicationinfo row and compares the app id with the running app's appInfo. The Restore
 * button appears only when that check passes; it starts RestoreTask, which hands the original
 * selected file to DBConnectionForBackup.restore. Both tasks share one progress dialog and report
 * their outcome in the status TextView.
 */
package braralor.member43020.all_data.data;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ktb.fileexplorer.FileChooser;

import java.io.File;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.DBConnectionForBackup;
import braralor.member43020.all_data.model.AppInfoBean;

public class RestoreActivity extends BaseActivity{

	private Button restore;
	private TextView backupFileName;
	private TextView backupAnalysis;
	private ProgressDialog mProgressDialog;
	private String selectedFilePath;
	/**
	 * Request code for the file chooser; onActivityResult ignores any result that carries a
	 * different code.
	 */
	private static int RESULT_SELECT_FILE = 1;
	private String decPath;
	/**
	 * Shared connection used by AnalyzeTask for decryption; the other methods each build their own
	 * DBConnectionForBackup.
	 */
	private DBConnectionForBackup con;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore);
		setActionBarTitle(braralorLabels.get("restore"),R.layout.titleview); 
		backupFileName = (TextView)findViewById(R.id.backupFileName);
		backupAnalysis = (TextView)findViewById(R.id.txtStatus);
		restore = (Button)findViewById(R.id.restore);
		mProgressDialog = new ProgressDialog(this);		 
	    mProgressDialog.setMessage("Analyzing...");
	    mProgressDialog.setIndeterminate(true);
	    mProgressDialog.setMax(100);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    // Restore stays hidden until AnalyzeTask reports a valid backup.
	    restore.setVisibility(View.GONE);
	    con=new DBConnectionForBackup(getApplicationContext());
	}
	
	public void selectFile(View view){
		// mkdirs creates the folder on the first run and does nothing if it already exists.
		new File(Environment.getExternalStorageDirectory()+"/election").mkdirs();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FileChooser.class);
		i.putExtra("currentpath", Environment.getExternalStorageDirectory().toString()+"/election");
		startActivityForResult(i, RESULT_SELECT_FILE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SELECT_FILE) {
		    if (resultCode == RESULT_OK) {
		    	if(data != null){
			    	String path=data.getStringExtra("GetPath");
					String fileName=data.getStringExtra("GetFileName");
					backupFileName.setText(fileName);
					// Path and name come back as separate extras; for example "/sdcard/election"
					// and "b.db" join to "/sdcard/election/b.db".
					selectedFilePath = path+"/"+fileName; 
					new AnalyzeTask().execute();
		    	}
		    }
		}
	}

	/**
	 * Opens the decrypted database and copies app_id and prabhagno from the first applicationinfo
	 * row into a new bean. An empty table gives a bean with neither field set, not null. Any
	 * failure to open or query the database is caught and returns null, which AnalyzeTask reports
	 * as Error1. The database is closed in the finally block even when the query fails.
	 */
	private AppInfoBean getBackupInformation(String backupPath){
		AppInfoBean appInfo = new AppInfoBean();
		try{
			DBConnectionForBackup con = new DBConnectionForBackup(getApplicationContext());
			SQLiteDatabase db = con.openDataBase(backupPath);
			try{
				String query = "select app_id,prabhagno from applicationinfo";
				Cursor cur = db.rawQuery(query, null);
				if(cur != null && cur.moveToFirst()){
					appInfo.setAppId(cur.getString(cur.getColumnIndex("app_id")));
					appInfo.setPrabhagno(cur.getString(cur.getColumnIndex("prabhagno")));
				}
				cur.close();
			}finally{
				db.close();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}
	
	public void restore(View view){
		new RestoreTask().execute();
	}
	
	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
	    String extStorageState = Environment.getExternalStorageState();
	    // A read-only mount is reported only here; isExternalStorageAvailable returns false for
	    // it.
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}

	/* Checks if external storage is mounted for read and write */
	public static boolean isExternalStorageAvailable() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	private class RestoreTask extends AsyncTask<String, Void, String> {
		private String homedir;
		private String bname;

		@Override
		protected String doInBackground(String... parems) {
			try {
				DBConnectionForBackup con = new DBConnectionForBackup(getApplicationContext());
				con.restore(selectedFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Nothing sets homedir or bname, so the result string is not used as a real path; null
			// means the restore failed.
			return homedir + "/" + bname;
		}

		@Override
		protected void onPreExecute() {
			// The check only logs; the restore still runs when storage is missing or read-only.
			if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
				Log.e("", "Storage not available or read only");
			}

			mProgressDialog.setMessage("Restoring...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// The dialog is shared with AnalyzeTask, which does not set its own message, so it is
			// set back to "Analyzing..." here.
			mProgressDialog.setMessage("Analyzing...");
			backupAnalysis.setText(result == null ? "Restore Failed" : "Data Restored Successfully");
		}
	}
	
	private class AnalyzeTask extends AsyncTask<String, Void, String> {
		private String bname = "";
		private String message;
		@Override
		protected String doInBackground(String... parems) {
			// bname is only set here on the worker thread and is shown in onPostExecute.
			bname = new File(selectedFilePath).getName();
			System.out.println("FilePath : " + selectedFilePath);
			try{
				// Every analysis writes to the same temp file in the app's private cache, so a newer
				// selection overwrites the previous decrypted copy.
				decPath = getCacheDir()+"/bdec.temp";
				con.decBackupFile(selectedFilePath,decPath);
				AppInfoBean backupInfo = getBackupInformation(decPath);
				if(backupInfo == null){
					message = "Backup File Invalid : Error1";
				}else if(!appInfo.getAppId().equals(backupInfo.getAppId())){
					message = "App Id Does Not Match";
				}else{
					message = "Backup File Valid"; 
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				message = "Backup File Invalid : Error2";
			}finally{
				// Restore reads the chosen file itself, so the decrypted copy is not kept.
				SQLiteDatabase.deleteDatabase(new File(decPath));
			}
			// The result string is the same every time; the outcome travels in message, which
			// onPostExecute reads.
			return "success";
		}

		@Override
		protected void onPreExecute() {
			// A newly selected file is unchecked until this analysis says it is valid.
			restore.setVisibility(View.GONE);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			backupFileName.setText(bname);
			backupAnalysis.setText(message);
			// Matching the exact text of message is the only way Restore becomes visible, so
			// changing that text in doInBackground hides the button for good.
			if("Backup File Valid".equals(message)){
				restore.setVisibility(View.VISIBLE);
			}
		}
	}	
}
