/*
 * Imports survey answers from a zip of header-prefixed .xls workbooks into the local voters table.
 * A zip comes either from the file chooser (selectFile, then onActivityResult) or from the server
 * (FilesListTask lists files as buttons, and DownloadTask saves the chosen one). Either way it
 * goes to AnalyzeTask, which reads app_info.xls, checks the app id or survey key, loads part
 * versions and the offered columns, and then builds checkboxes and a start button. That button
 * runs ImportTask, which updates voter rows part by part. The fields surveyAppId,
 * assemblyPartsFromExcel, selectedOptions and stop carry state from analysis into import, so an
 * import must follow a successful analysis.
 */
package braralor.member43020.all_data.survey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ktb.fileexplorer.FileChooser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.net.SurveyFiles;
import braralor.member43020.all_data.views.KTBTextView;

public class ImportSurveyActivity extends BaseActivity{

	 private Button btnDownload;
	 
		/**
		 * Request code that onActivityResult matches to recognise the FileChooser result.
		 */
		private static int RESULT_SELECT_FILE = 1;  
		private ViewGroup layout;
		private ViewGroup layoutFiles;
		private ProgressDialog mProgressDialog;
		
		/**
		 * Path that DownloadTask writes the downloaded zip to and then hands to AnalyzeTask.
		 */
		public  String surveyfp;
		/**
		 * Reset before each new file. Inside ImportTask, the name colIndexes refers to that task's
		 * own header map, not to this list.
		 */
		ArrayList<Integer> colIndexes ;
		/**
		 * Filled by AnalyzeTask from the assembly_parts sheet. ImportTask looks up each part
		 * workbook here by its assembly and part numbers.
		 */
		private ArrayList<AssemblyPartBean> assemblyPartsFromExcel;
	/**
	 * App id read from app_info.xls. Analysis uses it to decide whether a survey key is required,
	 * and import uses it to decide whether rows may be matched by id.
	 */
	String surveyAppId;
	/**
	 * Names of the ticked options. ImportTask calls contains on it once per column group for every
	 * row.
	 */
	private ArrayList<String> selectedOptions;
	/**
	 * Set through ImportTask.stopt when back is pressed. Zip entry loops check it before each
	 * entry, and both onPostExecute methods check it before showing success.
	 */
	private boolean stop;
	private ImportTask importTask;
	private KTBTextView importResult;
	/**
	 * When unchecked, every UPDATE except the one for voted gets an extra condition, so that only
	 * blank columns are filled.
	 */
	private RadioButton overwrite;
	 VoterDao voterDao;
	/**
	 * Key typed by the user. It is compared with column 4 of app_info.xls only when the file's app
	 * id differs from this app's.
	 */
	private EditText surveyKey;
	private String username;
	private String Imei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_import);
		setActionBarTitle("Import Survey",R.layout.titleview);
		new File(Environment.getExternalStorageDirectory()+"/temp/").mkdirs();
		mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setMessage("Analyzing..."); 
	    mProgressDialog.setMax(100);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    importResult = (KTBTextView) findViewById(R.id.importResult);
	    overwrite = (RadioButton) findViewById(R.id.overwrite);
	    surveyKey = (EditText) findViewById(R.id.txtSurveyKey);
	    layout = (ViewGroup) this.findViewById(R.id.ll);
	    layoutFiles = (ViewGroup) this.findViewById(R.id.filesll);
		colIndexes = new ArrayList<>();
		voterDao = new VoterDao(getApplicationContext());
		// The user name and imei are used to build the server file name that FilesListTask shows
		// by default.
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		username = prefs.getString("userName", "");
		Imei = prefs.getString("imei", "");
		btnDownload = (Button) findViewById(R.id.btnDownload);
		
		
	}
	
	
	/**
	 * Clears the previous options UI, resets stop, and makes sure the election folder exists so
	 * that FileChooser can open there.
	 */
	public void selectFile(View v){
		layout.removeAllViews();
		colIndexes = new ArrayList<>();
		stop = false;
		new File(Environment.getExternalStorageDirectory()+"/election").mkdirs();
		Intent i = new Intent();
        i.setClass(getApplicationContext(),FileChooser.class);
        i.putExtra("currentpath", Environment.getExternalStorageDirectory()+"/election");
        startActivityForResult(i, RESULT_SELECT_FILE);
	}
	
	
	/**
	 * Server listing is offered only when the survey module is enabled in appInfo.
	 */
	public void downloadFile(View v){
		if(appInfo.isSurvey()){
			FilesListTask fltask = new FilesListTask();
			fltask.execute("");
		}else{
			Toast.makeText(getApplicationContext(), "Module Not Activated", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called from the file buttons built by FilesListTask. It clears old options before
	 * downloading.
	 */
	private void  downloadFileAndAnalyse(String fileName){
		layout.removeAllViews();
		colIndexes = new ArrayList<>();
		new File(Environment.getExternalStorageDirectory()+"/election").mkdirs();
		DownloadTask dtask=new DownloadTask(fileName);
		dtask.execute("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen file's path is joined from the GetPath and GetFileName extras. For example,
		// "/sdcard/election" and "s.zip" give "/sdcard/election/s.zip".
		if (requestCode == RESULT_SELECT_FILE && resultCode == RESULT_OK && data != null) { 
			
			AnalyzeTask analyzeTask = new AnalyzeTask();
			String path = data.getStringExtra("GetPath");
			String fileName = data.getStringExtra("GetFileName");
			System.out.println(path+"/"+fileName);
			analyzeTask.execute(path+"/"+fileName);
			importResult.setText("");
		}
	}
	
	
	/**
	 * Forces the cell to string type so numeric cells come back as text, then trims the result. A
	 * missing cell yields "", which callers treat as an empty value. This changes the cell type in
	 * the in-memory workbook.
	 */
	private String readCell(Row row, int index){
		 String value = "";
		 Cell cell = row.getCell(index);
		 if(cell !=null){
	        cell.setCellType(Cell.CELL_TYPE_STRING);
	        value = cell.toString().trim();
		 }
	    return value;
	}
	
	
	
	
	/**
	 * Both storage helpers compare Environment.getExternalStorageState with one constant, so a
	 * read-only mount makes only the first helper return true.
	 */
	public static boolean isExternalStorageReadOnly() {
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        return true;
	    }
	    return false;
	}
    
	 public static boolean isExternalStorageAvailable() {
	        String extStorageState = Environment.getExternalStorageState();
	        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	            return true;
	        }
	        return false;
	    }


	 
	 /**
	  * Validates a survey zip off the UI thread and collects the option names it offers.
	  * onPostExecute then builds the selection UI from message and importOptions.
	  */
	 private  class AnalyzeTask extends AsyncTask<String, Void, String> {
		    
		 private String filePath = "";
		 private String message = "";
		 private ArrayList<String> importOptions;
		 	protected String doInBackground(String... params) {
			 filePath = params[0];
			 System.out.println("FilePath : "+filePath); 
		         try {
		        	 importOptions = new ArrayList<String>();
		        	 
	        		  // Only paths ending in .zip are opened. Anything else reports "Invalid
	        		  // File".
	        		  if (filePath.endsWith(".zip")) {
					         // The zip is opened twice: ZipInputStream walks the entries, and
					         // ZipFile supplies the input stream for the matching entry.
					         ZipFile zipFile = new ZipFile(filePath);
					         ZipInputStream zipIs = new ZipInputStream(new FileInputStream(filePath));
					         ZipEntry ze = null;
					         try {
					         System.out.println("chk1"+stop);
					         stop = false;
					         // Starts as invalid, so a zip without app_info.xls, or one that
					         // throws partway through, is reported as "Invalid File".
					         message = "Invalid File";
					         while ((ze = zipIs.getNextEntry()) != null && !stop) {
					        	System.out.println(ze.getName());
					        	if(ze.getName().equals("app_info.xls")){
					        		// dec removes the fixed header before POI parses the workbook
					        		// bytes.
					        		HSSFWorkbook wb = new HSSFWorkbook(dec(zipFile.getInputStream(ze)));
					        		HSSFSheet appInfoSheet = wb.getSheet("applicationinfo");
					        		Iterator<Row> rowIterator = appInfoSheet.iterator();
					        		//read head
					        		Row row = rowIterator.next();
					        		// The first row is the header and only the second row is read.
					        		// A sheet with fewer rows throws, and the exception lands in
					        		// the outer catch.
					        		row = rowIterator.next();
					        		surveyAppId = readCell(row, 0);
					        		// When the app ids match, no key is needed. Otherwise the
					        		// typed key must equal column 4 exactly, or the analysis stops
					        		// here and the finally block still closes both streams.
					        		if(!surveyAppId.equals(appInfo.getAppId())){
					        			String keyFromFile = readCell(row, 4);
					        			if(!surveyKey.getText().toString().equals(keyFromFile)){
					        				message = "Cannot Import! Survey File Is Not From Same Application ! Enter Survey Key And Retry";
					        				return message;
					        			}
					        		}
					        		//asemblypartinfo
					        		HSSFSheet assembly_parts = wb.getSheet("assembly_parts");
					        		 rowIterator = assembly_parts.iterator();
					        		 assemblyPartsFromExcel = new ArrayList<>();
					        		 rowIterator.next(); //head
					        		 // Each data row gives the assembly number, part number, data
					        		 // version and id version. An empty or non-numeric cell makes
					        		 // parseInt throw, which leaves the message as "Invalid File".
					        		 while (rowIterator.hasNext()) {
					        			 row = rowIterator.next();
											AssemblyPartBean item = new AssemblyPartBean();
											item.setAssemblyno(Integer.parseInt(readCell(row, 0)));
											item.setPartno(Integer.parseInt(readCell(row, 1)));
											item.setDataversion(Integer.parseInt(readCell(row, 2)));
											item.setIdversion(Integer.parseInt(readCell(row, 3)));
											assemblyPartsFromExcel.add(item);
										}
					        		 
					        		 //exportsettings
					        			HSSFSheet esettings = wb.getSheet("ExportSetting");
							        	rowIterator = esettings.iterator();
							        	 //head
						        		rowIterator.next();
						        	    // Only the first data row is read. Each column holding
						        	    // exactly "True" adds its option, for example column 0
						        	    // adds mobile_no1 and column 10 adds profession. Columns
						        	    // 17 and 18 are not read.
						        	    if (rowIterator.hasNext()) {
						        	        row = rowIterator.next();
						        	        System.out.println(readCell(row, 0));
						        	        	if(readCell(row, 0).equals("True"))
						        	        		importOptions.add("mobile_no1");
						        	        	if(readCell(row, 1).equals("True"))
						        	        		importOptions.add("mobile_no2");
						        	        	if(readCell(row, 2).equals("True"))
						        	        		importOptions.add("color");
						        	        	if(readCell(row, 3).equals("True"))
						        	        		importOptions.add("dead");
						        	        	if(readCell(row, 4).equals("True"))
						        	        		importOptions.add("addresschange");
						        	        	if(readCell(row, 5).equals("True"))
						        	        		importOptions.add("societyflat");
						        	        	
						        	        	if(readCell(row, 6).equals("True"))
						        	        		importOptions.add("demands");
						        	        	if(readCell(row, 7).equals("True"))
						        	        		importOptions.add("dob");
						        	        	if(readCell(row, 8).equals("True"))
						        	        		importOptions.add("important");
						        	        	if(readCell(row, 9).equals("True"))
						        	        		importOptions.add("cast");
						        	        	if(readCell(row, 10).equals("True"))
						        	        		importOptions.add("profession");
						        	        		
						        	        	if(readCell(row, 11).equals("True"))
						        	        		importOptions.add("extra_info1");
						        	        	if(readCell(row, 12).equals("True"))
						        	        		importOptions.add("extra_check1");
						        	        	if(readCell(row, 13).equals("True"))
						        	        		importOptions.add("extra_info2");
						        	        	if(readCell(row, 14).equals("True"))
						        	        		importOptions.add("extra_check2");
						        	        	// Columns 15–16 and 19–21 each have their own catch.
						        	        	// An exception is printed, and the options added
						        	        	// before it remain in the list.
						        	        	try{
						        	        	if(readCell(row, 15).equals("True"))
						        	        		importOptions.add("emailid");
						        	        	if(readCell(row, 16).equals("True"))
						        	        		importOptions.add("voted");
						        	        	}catch(Exception ex){
						        	        		ex.printStackTrace();
						        	        	}
						        	        	try{
						        	        		if(readCell(row, 19).equals("True"))
						        	        			importOptions.add("extra_info3");
						        	        		if(readCell(row, 20).equals("True"))
						        	        			importOptions.add("extra_info4");
						        	        		if(readCell(row, 21).equals("True"))
						        	        			importOptions.add("extra_info5");
						        	        	}catch(Exception ex){
						        	        		ex.printStackTrace();
						        	        	}
						        	        
						        	    }
						        	
							        
					        			// Reached only after all three sheets of app_info.xls have
					        			// been read without an exception.
					        			message = "Valid File";
					        		}
					        		
					        	
					        	}
					         } finally {
					         zipIs.close();
					         zipFile.close();
					         }
		        		  }else{
		        			  message = "Invalid File";
		        		  }
		         } catch (Exception ex) {
		                    ex.printStackTrace();
		         }
		         return message;
			    }
			 
			 protected void onPreExecute() {
				 	mProgressDialog.setMessage("Analyzing...");
					mProgressDialog.show();
			     }

			 	
			    protected void onPostExecute(String result) {
			    	// The message is shown whatever the outcome. The result is the same string as
			    	// message.
			    	importResult.setText(message);
			    	mProgressDialog.dismiss(); // disable progress dialog
			    	// The button and checkboxes are added to layout, which selectFile and
			    	// downloadFileAndAnalyse clear before the next file.
			    	if(result.equals("Valid File") && !stop){
			    		// Rebuilt on each analysis. Every checkbox starts checked and adds its
			    		// name, so all offered options are selected at first.
			    		selectedOptions = new ArrayList<>();
			    		LayoutParams params = new LayoutParams(
			                    LayoutParams.MATCH_PARENT,
			                    LayoutParams.WRAP_CONTENT);
			    		params.setMargins(40, 0, 40, 0);
			    		Button b = new Button(getApplicationContext());
			    		b.setText("Start Survey Import");
			    		b.setLayoutParams(params);
			    		b.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								// An import with nothing selected is refused with a toast.
								if(selectedOptions.size() == 0){
									Toast.makeText(getApplicationContext(), "Please Select Options", Toast.LENGTH_LONG).show();
									return;
								}else{
									 importTask = new ImportTask();
									 // The path that was analysed is the one imported.
									 importTask.execute(filePath);
								}
							}
						});
			    		layout.addView(b);
		    			for(int i=0;i<importOptions.size();i++){
		    				final CheckBox cb = new CheckBox(getApplicationContext());
		    				cb.setLayoutParams(params);
		    				cb.setText(importOptions.get(i));
		    				cb.setTextColor(Color.RED);
		    				cb.setChecked(true);
		    				selectedOptions.add(cb.getText().toString());
		    				// Toggling a checkbox adds its name to selectedOptions when checked
		    				// and removes it when unchecked.
		    				cb.setOnClickListener(new OnClickListener() {
		   					 public void onClick(View v) {
			   				 if(cb.isChecked())
			   					 selectedOptions.add(cb.getText().toString());
			   					 else
			   					 selectedOptions.remove(cb.getText());
			   					 }
			   				 });
		   				 layout.addView(cb);
		    			}
			    	}else{
			    		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			    	}
			    }
			 
	 }
	 
	 /**
	  * Writes survey columns from each part workbook into the voters table. Progress reports the
	  * number of rows processed so far.
	  */
	 private class ImportTask extends AsyncTask<String, String, String> {
		 private String query;
		 private int count;
		 /**
		  * Maps each header name of the current sheet to its column index. It is rebuilt for every
		  * sheet.
		  */
		 private HashMap<String, Integer> colIndexes;
		 private ArrayList<String> rowValues;
		 private String sql;
		 
		 public ImportTask() {
		 }
		 
		    
		 	protected void onProgressUpdate(String... progress) {
		 		importResult.setText("Imported Count :"+progress[0]);
		     }

		 	/**
		 	 * Sets the activity's stop flag. The zip loop checks it only between entries, so a
		 	 * sheet that has already started finishes.
		 	 */
		 	public void stopt(){
				stop = true;
			}
		 	
		 	/**
		 	 * Every entry, including app_info.xls, is passed through dec and parsed. Only the
		 	 * other entries have their "voters" sheet imported, and each gets a fresh database
		 	 * handle that importSheet closes.
		 	 */
		 	protected String doInBackground(String... fileNames) {
		         try {
		        	 DBConnection con = new DBConnection(getApplicationContext());
		        	 File filePath = new File(fileNames[0]);
			         ZipFile zipFile = new ZipFile(filePath);
			         ZipInputStream zipIs = new ZipInputStream(new FileInputStream(filePath));
			         ZipEntry ze = null;
			         try {
			         count = 0;
			         publishProgress("0");
			         while ((ze = zipIs.getNextEntry()) != null && !stop) {
			        	System.out.println(ze.getName());
			        	HSSFWorkbook wb = new HSSFWorkbook(dec(zipFile.getInputStream(ze)));
		        		mProgressDialog.dismiss();
		        		 if(!ze.getName().equals("app_info.xls")){
		        			 importSheet(ze.getName(), wb.getSheet("voters"), con.openDataBase());
		        		 }
			         }
			         } finally {
			         zipIs.close();
			         zipFile.close();
			         }
			         con.close();
		         } catch (Exception ex) {
		                    ex.printStackTrace();
		                    return "Import Failed";
		         }
				// onPostExecute only reports success when stop is false.
				return "success";
			    }
		 	
		 	/**
		 	 * The workbook name selects the part. For example, "12_34.xls" becomes "12_34", which
		 	 * looks up assembly 12, part 34. A part that is not listed in assembly_parts is
		 	 * skipped.
		 	 */
		 	private void importSheet(String excelName, HSSFSheet hssfSheet, SQLiteDatabase db) {
		 		System.out.println("Importing : "+excelName);
		 		AssemblyPartBean assemblyPartBeanFromExcel = getAassemblyPartBeanFromExcel(excelName.replace(".xls", ""));
				//get idversion from current db for this part
				if(assemblyPartBeanFromExcel == null){
					return;
				}
				// Rows are matched by id only when the file comes from this same app and the
				// database's id version for the part equals the file's. Otherwise matching falls
				// back to vcardid or names.
				boolean importOnId = false;
				if(surveyAppId.equals(appInfo.getAppId())){
					int idversionFromDB = voterDao.getIdvesrionForAssemblyPart(assemblyPartBeanFromExcel.getAssemblyno(), assemblyPartBeanFromExcel.getPartno());
					if(idversionFromDB == assemblyPartBeanFromExcel.getIdversion())
						importOnId = true;
				}
				
	        	 Iterator<Row> rowIterator = hssfSheet.iterator();
	        	 // An empty sheet does nothing, and no transaction is opened for it.
	        	 if(rowIterator.hasNext()){
	        		 db.beginTransaction();
	        		 colIndexes = new HashMap<>();
	        		 Row row = rowIterator.next();
	        		 //read head
	      		   ArrayList<String> rowv = readRow(row);
	      		   for(int j = 0 ; j < rowv.size(); j++){
	      			   colIndexes.put(rowv.get(j), j);
	      		   }
	        	  while (rowIterator.hasNext()) {
	        	        row = rowIterator.next();
	
	        	        // Each column group issues at most one UPDATE per row, and only when its
	        	        // option is selected.
	        	        importSurveyColumn(selectedOptions.contains("mobile_no1"), new String[]{"mobile_no1"}, importOnId, "mobile_no1=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("mobile_no2"), new String[]{"mobile_no2"}, importOnId, "mobile_no2=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("emailid"), new String[]{"emailid"}, importOnId, "emailid=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("color"), new String[]{"color"}, importOnId, "color='white'", row, db);
	        	        importSurveyColumn(selectedOptions.contains("dead"), new String[]{"dead"}, importOnId, "dead=''", row, db);
	        	        // The address change writes three columns in one statement. The
	        	        // blank-check condition looks only at addresschange.
	        	        importSurveyColumn(selectedOptions.contains("addresschange"), new String[]{"addresschange", "l_newaddress", "e_newaddress"}, importOnId, "addresschange=''", row, db);
	        	        // The society/flat option is split into two statements, so society and
	        	        // flat_no each have their own blank check.
	        	        importSurveyColumn(selectedOptions.contains("societyflat"), new String[]{"society"}, importOnId, "society=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("societyflat"), new String[]{"flat_no"}, importOnId, "flat_no=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("demands"), new String[]{"demands"}, importOnId, "demands=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("dob"), new String[]{"dob"}, importOnId, "dob=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("important"), new String[]{"important"}, importOnId, "important=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("extra_info1"), new String[]{"extra_info1"}, importOnId, "extra_info1=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("extra_info2"), new String[]{"extra_info2"}, importOnId, "extra_info2=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("extra_check1"), new String[]{"extra_check1"}, importOnId, "extra_check1=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("extra_check2"), new String[]{"extra_check2"}, importOnId, "extra_check2=''", row, db);
	        	        // Caste and profession each update the English and local name columns
	        	        // together. The blank check tests the English column only.
	        	        importSurveyColumn(selectedOptions.contains("cast"), new String[]{"e_cast_name","l_cast_name"}, importOnId, "e_cast_name=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("profession"), new String[]{"e_profession_name","l_profession_name"}, importOnId, "e_profession_name=''", row, db);
	        	        importSurveyColumn(selectedOptions.contains("voted"), new String[]{"voted"}, importOnId, "voted=''", row, db);
						
	        	        try{
		        	        // For extra_info3 to extra_info5, the blank check also accepts NULL.
		        	        importSurveyColumn(selectedOptions.contains("extra_info3"), new String[]{"extra_info3"}, importOnId, "(extra_info3='' or extra_info3 ISNULL)", row, db);
		        	        importSurveyColumn(selectedOptions.contains("extra_info4"), new String[]{"extra_info4"}, importOnId, "(extra_info4='' or extra_info4 ISNULL)", row, db);
		        	        importSurveyColumn(selectedOptions.contains("extra_info5"), new String[]{"extra_info5"}, importOnId, "(extra_info5='' or extra_info5 ISNULL)", row, db);
						}catch(Exception ex){
							}
	
	        	        // Post-increment, so the first row publishes 0 and the count is one ahead
	        	        // afterwards.
	        	        publishProgress(count++ + "");
					}
	
					// All rows of the sheet are committed together, then the handle is closed. The
					// next sheet opens its own handle.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
	        	 }
			}

		/**
		 * Skips the update when the option is not selected or the first column's cell is empty. A
		 * color of "white" is also skipped.
		 */
		private void importSurveyColumn(boolean selected, String[] columns, boolean importOnId, String overwriteCondition, Row row, SQLiteDatabase db) {
			if(!selected || readCell(row, colIndexes.get(columns[0])).equals("")){
				return;}
			if(columns[0].equals("color") && readCell(row, colIndexes.get(columns[0])).equals("white")){
				return;}
					
    		try {
    			
				// cell values are passed as bound arguments, in placeholder order
				ArrayList<String> bindArgs = new ArrayList<>();
				// Builds one placeholder per column, in the same order as bindArgs, followed by
				// the WHERE arguments. For example,
				// {"addresschange","l_newaddress","e_newaddress"} gives
				// "addresschange=?,l_newaddress=?,e_newaddress=?" with three values.
				String setClause = columns[0]+"=?";
				bindArgs.add(readCell(row, colIndexes.get(columns[0])));
				for(int  i = 1; i < columns.length; i++)
				{
					setClause += ","+columns[i]+"=?";
					bindArgs.add(readCell(row, colIndexes.get(columns[i])));
				}
				String whereString = null;
				// The row is matched by id when importOnId is true. Otherwise it uses vcardid if
				// non-empty, then full_name if non-empty, and finally the English last, first and
				// middle names together.
				if(importOnId){
					whereString = "id=?";
					bindArgs.add(readCell(row, colIndexes.get("id")));
				}else{
					String vcardid = readCell(row, colIndexes.get("vcardid"));
					if(!vcardid.trim().isEmpty()){
						whereString = " vcardid=?";
						bindArgs.add(vcardid);
					}else{
						String fullName = readCell(row, colIndexes.get("full_name"));
						if(!fullName.trim().isEmpty()){
							whereString = " full_name=?";
							bindArgs.add(fullName);
						}else{
							whereString = " e_last_name=?";
							bindArgs.add(readCell(row, colIndexes.get("e_last_name")));
							whereString += " and e_first_name=?";
							bindArgs.add(readCell(row, colIndexes.get("e_first_name")));
							whereString += " and e_middle_name=?";
							bindArgs.add(readCell(row, colIndexes.get("e_middle_name")));
						}
						
					}
				}
				
				// Without overwrite, only blank targets change, for example "UPDATE voters SET
				// mobile_no1=?  WHERE  vcardid=? and mobile_no1=''". The voted column is always
				// written.
				if(!overwrite.isChecked() && !columns[0].equals("voted")){
					whereString += " and "+overwriteCondition;
				}
				
						query = "UPDATE voters SET "+ setClause + "  WHERE "+whereString;
	
							 db.execSQL(query, bindArgs.toArray());
				
					} catch (Exception ex) {
    			ex.printStackTrace();
				}
			}

		/**
		 * Splits the name on underscores, so "12_34" gives assembly 12 and part 34. A non-numeric
		 * part throws, which reaches doInBackground and reports "Import Failed". The first
		 * matching bean is returned.
		 */
		private AssemblyPartBean getAassemblyPartBeanFromExcel(String excelName) {
			int assemblyno = Integer.parseInt(excelName.split("_")[0]);
    		int partno = Integer.parseInt(excelName.split("_")[1]);
			Iterator<AssemblyPartBean> iterator = assemblyPartsFromExcel.iterator();
			AssemblyPartBean assemblyPartBean = null;
			while(iterator.hasNext()){
				assemblyPartBean = iterator.next();
				if(assemblyno == assemblyPartBean.getAssemblyno()  && partno== assemblyPartBean.getPartno()){
					return assemblyPartBean;
				}
			}
			return null;
		}

		/**
		 * Writes the values tab-separated on one line of standard output.
		 */
		private  void printRow(ArrayList<String> rowv) {
			for(int i = 0; i < rowv.size(); i++){
				System.out.print(rowv.get(i)+"\t");
			}
			System.out.println();
			
		}

		/**
		 * Collects cell.toString of each cell that the row's cell iterator returns, in iteration
		 * order.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> rowV = new ArrayList<>();
			Iterator<Cell> cellIterator = row.cellIterator();
			while(cellIterator.hasNext()){
				Cell cell = cellIterator.next();
				rowV.add(cell.toString());
			}
			return rowV;
		}

		 	protected void onPreExecute() {
		 			importResult.setText("Importing.....");
		     }
			 
			    /**
			     * Success shows a message only when the import was not stopped. A stopped import
			     * leaves the last progress count on screen, and a failure shows the result text.
			     */
			    protected void onPostExecute(String result) {
			    	if(result.trim().equals("success") && !stop){
			    		importResult.setText("Data Imported Successfully");
			    	}else if(!result.equals("success")){
			    		importResult.setText(result);
			    	}
			    	
			    }
			 
	 }
	
	
	 @Override
	 public void onBackPressed() {
	 super.onBackPressed();
	 System.out.println("BackPressed");
	 if(importTask!=null)
	 importTask.stopt();
	 }
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	 }
	 
	 
	 /**
	  * Fetches the server's survey file list. The result is "" on success, "nerror" when the list
	  * is null, and "na" when an exception is thrown.
	  */
	 private class FilesListTask extends AsyncTask<String, String, String> {
		 private SurveyFiles[] files ;
		 String result = "";
		   
		 	protected void onProgressUpdate(String... progress) {
		     }

		 	protected String doInBackground(String... params) {
		 	       
		         try {
		        	 files = new NetworkUtil().getSurveyFilesFromServer(appInfo.getAppId(), "", appInfo.getSurveyServerUrl());
		        	 if(files == null)
		        		 result = "nerror";
		         } catch (Exception ex) {
		                    ex.printStackTrace();
		                    result = "na";
		         }
				return result;
			    }
			 
		 	protected void onPreExecute() {
		 		btnDownload.setEnabled(false);
		 		btnDownload.setBackgroundColor(Color.GRAY);
		    	 btnDownload.setText("Wait! Loading.....");
		     }
			 
			    /**
			     * Restores the download button first, and then reports the error or lists the
			     * files.
			     */
			    protected void onPostExecute(String result) {
			    	try{
			    		
			    		btnDownload.setEnabled(true);
			        	btnDownload.setBackground(getResources().getDrawable(R.drawable.color_spectrum));
				    	btnDownload.setText("From Server");
			    	if(result.equals("nerror"))
			    	{
						importResult.setText("Unable to Connect Server ! Check Internet");
			    	}
			    	else
			    	if(result.equals("na"))
			    	{
						importResult.setText("No Survey Files Available for You");
			    	}
			    	else
			    	{
			    		layoutFiles.removeAllViews();
			    		 //create buttons
			    		boolean is_import_from_server = settings.getBoolean("is_import_from_server", false);
			    		String fileName = "Survey_"+appInfo.getAppId()+"_"+Imei+"_"+username+".zip";
			    		boolean filesAdded = false;
			    		if(files != null){
				    		 LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				    		 params.setMargins(40, 10, 40, 10);
				    		 for(int i=0;i<files.length;i++){
				    			 Button b = new Button(getApplicationContext());
				    			 b.setLayoutParams(params);
				    			 b.setText(files[i].getFileName());
				    			 b.setTextColor(Color.BLACK);
				    			 b.setBackgroundColor(Color.GRAY);
				    		 // The button's text is the server file name, and it is passed on to
				    		 // downloadFileAndAnalyse.
				    		 b.setOnClickListener(new OnClickListener() {
				    			 @Override
				    			 public void onClick(View v) {
				    				 downloadFileAndAnalyse(b.getText().toString());
				    			 }
				    		 });
				    		  if (is_import_from_server || fileName.equals(files[i].getFileName())) {
				    			  layoutFiles.addView(b);
				    			  filesAdded = true;
				    		  }
			    		 	}
				    		
			    		}
			    		 
			    		 if(!filesAdded)
			    			 Toast.makeText(getApplicationContext(), "No Files Available", Toast.LENGTH_LONG).show();
			    	}
			    	}catch(Exception ex){
			    		
			    	}
			    }
			 
	 }
	 
	 /**
	  * Downloads one named survey file to surveyfp, then hands it to AnalyzeTask.
	  */
	 private class DownloadTask extends AsyncTask<String, String, String> {
		 String result = "";
		 String fileName;
		 public DownloadTask(String fileName) {
			this.fileName = fileName;
		}
		   
		 	protected void onProgressUpdate(String... progress) {
		 			importResult.setText("Downloading ("+progress[0]+") : ");
		     }

		 	protected String doInBackground(String... params) {
		 	       
		         try {
		            publishProgress("0");
		            // A fixed path, so each download replaces the previous zip.
		            surveyfp = Environment.getExternalStorageDirectory()+"/surveytemp.zip";
		            OutputStream os = new FileOutputStream(surveyfp);
		           
		            // Downloading via GET protocol, adding parameters
		             String fileurl = appInfo.getSurveyServerUrl()+"/Survey/DownloadFile?app_id="+appInfo.getAppId()+"&key=YOUR_API_KEY&fileName="+fileName;
		             URL url = new URL(fileurl.replace(" ", "%20"));
		            url.openConnection();
		            InputStream is = url.openStream();
		            
		            
		            // Copies the stream in chunks of up to 10000 bytes.
		            byte[] data = new byte[10000];
		            int total=0;
		            int c;
		            while ((c = is.read(data)) != -1) {
		              os.write(data, 0, c);
		              System.out.println(c);
		              // The total counts bytes and is shown in kb. A total of 0 (an empty file)
		              // is reported as no file.
		              total = total + c;
		            	  // Integer division rounds down. For example, 25000 bytes show "25 kb",
		            	  // and 999 bytes show "0 kb".
		            	  publishProgress(total/1000+" kb");
		            }
		            is.close();
		            os.close();
		             if(total == 0)
		            result = "na";
		            
		         }
		         catch(UnknownHostException ex){
		        	 ex.printStackTrace();
		        	 result = "nerror";
		         }
		         catch (Exception ex) {
		                    ex.printStackTrace();
		                    result = "na";
		         }
				return result;
			    }
			 
		 	protected void onPreExecute() {
		    	 btnDownload.setEnabled(false);
		     }
			 
			    /**
			     * An empty result means the download succeeded, so the saved zip is analysed next.
			     */
			    protected void onPostExecute(String result) {
			    	btnDownload.setEnabled(true);
			    	if(result.equals("nerror"))
			    	{
						importResult.setText("Unable to Connect Server ! Check Internet");
			    	}
			    	else
			    	if(result.equals("na"))
			    	{
						importResult.setText("No Survey File Available for You");
			    	}
			    	else
			    	{	
			    		AnalyzeTask analyzeTask = new AnalyzeTask();
						
						analyzeTask.execute(surveyfp);
						importResult.setText("");
			    	}
			    }
			 
	 }
	 
	 
	 /**
	  * Reads and discards the first 1030 bytes, then copies the rest into memory and returns it as
	  * a ByteArrayInputStream. A stream shorter than 1030 bytes makes readFully throw, and the
	  * method then returns null. The copy buffer is sized by is.available().
	  */
	 public InputStream dec(InputStream is) {
			InputStream myInputStream= null;
			  try {
				  ByteArrayOutputStream bos = new ByteArrayOutputStream();
				  byte[] b = new byte[is.available()];
                  // skip the 1030-byte header before the workbook data
                  byte[] byID = new byte[1030];
                  new DataInputStream(is).readFully(byID);
                  int c;
                  while ((c = is.read(b)) != -1) {
                  	bos.write(b, 0, c);
                  }
	                  myInputStream = new ByteArrayInputStream(bos.toByteArray());
		       } catch(Exception e) {
		          e.printStackTrace();
		       }
			  
			  return myInputStream;
		   }
	 
	 
}
