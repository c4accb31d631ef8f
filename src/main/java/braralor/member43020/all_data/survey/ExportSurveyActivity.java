/*
 * Exports surveyed voter records as a zip of Excel workbooks on external storage and uploads that
 * zip to the survey server. onCreate loads the app info and the saved user name and IMEI, and
 * builds the filter that marks a voter as surveyed. backupData runs ExportTask, which writes an
 * app_info.xls entry (settings, app info, selected parts, new voters) and then one workbook per
 * assembly and part, and stores the zip's location in exportPath. posttoserver hands that path to
 * SendSurveyTask, so an export has to succeed first; the send button is enabled only after one
 * does. Both tasks share a single progress dialog.
 */
package braralor.member43020.all_data.survey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONObject;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.AssemblyPartBean;

/**
 * Activity behind the survey export screen. Its fields carry state from onCreate into the two
 * background tasks and from ExportTask into SendSurveyTask.
 */
@SuppressLint("SimpleDateFormat")
public class ExportSurveyActivity extends BaseActivity {

    /**
     * Imei and username are read from the "settings" preferences, defaulting to empty strings, and
     * form part of the zip's file name.
     */
    String Imei;
    String username;
    /**
     * Reused by ExportTask for each query in turn. Every query replaces the reference, so only the
     * latest cursor is held here.
     */
    public Cursor cur;
    Button posttoserver;
    String appsId;
    /**
     * Next row index in the current per-part voter sheet. It is reset to 1 for each part because
     * row 0 holds the headers.
     */
    public int rownum;
    private ProgressDialog progressDialog;
    /**
     * True when the latest ExportTask returned a path, which also enables the send button.
     */
    boolean exported;

    String whereQuery;
    protected static AssemblyPartBean assemblyParts;

    Boolean isInternetPresent = false;

    int serverResponseCode = 0;

    /**
     * Column list for the per-part voter sheets. Headers come from the cursor's column names, so
     * the order here sets the column order in every part workbook.
     */
    String columnsString= "id,assembly_no,part_no,srno,e_last_name,e_first_name,e_middle_name,full_name,vcardid,mobile_no1,mobile_no2,emailid,color,dead,addresschange,l_newaddress,e_newaddress,society,flat_no,demands,dob,important,extra_info1,extra_check1,extra_info2,extra_check2,l_cast_name,e_cast_name,l_profession_name,e_profession_name,voted,karyakarta1,extra_info3,extra_info4,extra_info5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_export);
        setTypeFace();

        setActionBarTitle("Export Survey", R.layout.titleview);

        VoterDao voterDao = new VoterDao(getApplicationContext());
        appInfo = voterDao.getApplicationInformation();
        // Read once here and used only in the zip file name; SendSurveyTask reads the app id from
        // appInfo again.
        appsId=appInfo.getAppId();


        posttoserver = (Button) findViewById(R.id.posttoserver);

        // One dialog serves both tasks. It cannot be cancelled, so it stays up until a task's
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Exporting...");
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        username = preferences.getString("userName", "");
        Imei = preferences.getString("imei", "");
        // Stays disabled until an export succeeds, since only ExportTask sets exportPath.
        posttoserver.setEnabled(false);

        // A voter counts as surveyed if any listed text field is non-empty, color is not 'white',
        // or voted is 'Yes'. The same filter selects which parts to export and which rows go into
        // each part, so a part with no surveyed voter gets no workbook.
        whereQuery=" ( mobile_no1!='' or";
        whereQuery+=" mobile_no2!='' or";
        whereQuery+=" emailid!='' or";
        whereQuery+=" color!='white' or";
        whereQuery+=" dead!='' or";
        whereQuery+=" l_newaddress!='' or e_newaddress!='' or";
        whereQuery+=" society!='' or";
        whereQuery+=" flat_no!='' or";
        whereQuery+=" demands!='' or";
        whereQuery+=" dob!='' or";
        whereQuery+=" important!='' or";
        whereQuery+=" extra_info1!='' or";
        whereQuery+=" extra_info2!='' or";
        whereQuery+=" extra_check1!='' or";
        whereQuery+=" extra_check2!='' or";
        whereQuery+=" l_cast_name!='' or e_cast_name!='' or";
        whereQuery+=" l_profession_name!='' or e_profession_name!='' or";
        whereQuery+=" voted='Yes' )";
    }

    /**
     * Send button handler. It uploads the zip at the path set by the latest export, but only when
     * the survey module is active; otherwise it shows a toast.
     */
    public void posttoserver(View view) {

        if(appInfo.isSurvey())
            new SendSurveyTask(exportPath).execute();
        else
            Toast.makeText(getApplicationContext(),"Module Not Activated",Toast.LENGTH_LONG).show();
    }



    /**
     * Export button handler. The empty-string argument is not read by doInBackground.
     */
    public void backupData(View view) {
        new ExportTask().execute("");
    }

    /**
     * Written on the background thread when each export starts and read on the UI thread by
     * posttoserver.
     */
    private String exportPath;
    private class ExportTask extends AsyncTask<String, String, String> {
        private File file;
        /**
         * Built as appsId_Imei_username. For example "A1", "123" and "ram" give
         * Survey_A1_123_ram.zip.
         */
        private String bname;
        @Override
        protected String doInBackground(String... arg) {
            FileOutputStream fos = null;
            // The mkdirs result is ignored. If the folder cannot be created, opening the output
            // stream below throws and the export returns null.
            try { new File(Environment.getExternalStorageDirectory() + "/election/export").mkdirs();
                DBConnection con = new DBConnection(getApplicationContext());
                SQLiteDatabase db = con.openDataBase();

                bname= appsId+"_"+Imei+"_"+username;
                exportPath = Environment.getExternalStorageDirectory() + "/election/export/Survey_" + bname + ".zip";

                // Opening the stream overwrites any earlier zip with the same name, so
                // re-exporting replaces the previous file.
                fos = new FileOutputStream(exportPath);
                ZipOutputStream zos = new ZipOutputStream(fos);

                // This workbook becomes the app_info.xls entry and gets four sheets; voter rows go
                // into separate per-part workbooks further down.
                HSSFWorkbook wb=new HSSFWorkbook();
                CellStyle cs = wb.createCellStyle();
                cs.setFillForegroundColor(HSSFColor.LIME.index);
                cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
                Sheet sheet=null;
                Row row1=null;
                Cell c1=null;


                // Export Setting
                sheet = wb.createSheet("ExportSetting");
                // Setting names for the header row. The flag row below follows the same order, so
                // its single "False" at index 17 sits under karyakarta1.
                String[] columns = {"mobile_no1","mobile_no2","color","dead","addresschange","societyflat","demands","dob","important","cast","profession","extra_info1","extra_check1","extra_info2","extra_check2","emailid","voted","karyakarta1","new_voters","extra_info3","extra_info4","extra_info5","sa"};

                Row row = sheet.createRow(0);
                for (int i = 0; i < columns.length; ++i) {
                    Cell c = row.createCell(i);
                    c.setCellValue(columns[i]);
                }
                row = sheet.createRow(1);
                columns = new String[]{"True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "True", "False","True", "True", "True", "True"};
                for (int i = 0; i <columns.length; ++i) {
                    Cell c = row.createCell(i);
                    c.setCellValue(columns[i]);
                }

                // Add App Info
                sheet = wb.createSheet("applicationinfo");
                // Header names followed by one blank cell. The data row below holds the matching
                // values, ending in "sa", then another blank cell.
                columns = new String[]{"app_id","election_id","electiontype","prabhagno","key_desktop"};
                row = sheet.createRow(0);
                for (int i = 0; i <columns.length; ++i) {
                    c1 = row.createCell(i);
                    c1.setCellValue(columns[i]);
                }
                c1 = row.createCell(columns.length);
                c1.setCellValue("");
                row = sheet.createRow(1);
                // Election id and type are joined with "" to make strings for the String cell
                // values.
                columns = new String[]{appInfo.getAppId(), appInfo.getElectionid()+"",""+appInfo.getElectiontype(),appInfo.getPrabhagno(),appInfo.getActivationKeyDesktop(),"sa"};
                for (int i = 0; i <columns.length; ++i) {
                    c1 = row.createCell(i);
                    c1.setCellValue(columns[i]);
                }
                c1 = row.createCell(columns.length);
                c1.setCellValue("");

                // Add Assembly Part
                sheet = wb.createSheet("assembly_parts");
                // Only parts flagged selected=1 are listed. The header gets an extra "sa" cell
                // after the query columns, and each data row an empty cell in that spot.
                String selectQuery = "select assembly_no,part_no,dataversion,idversion from assembly_parts" + " where selected=1";
                cur = db.rawQuery(selectQuery, null);
                columns = cur.getColumnNames();
                row = sheet.createRow(0);
                for (int i = 0; i <columns.length; ++i) {
                    c1 = row.createCell(i);
                    c1.setCellValue(columns[i]);
                }
                c1 = row.createCell(columns.length);
                c1.setCellValue("sa");
                int rowNum=1;
                if (cur != null) {
                    // On an empty result moveToFirst is false, so the sheet keeps only its header
                    // row.
                    if (cur.moveToFirst()) {
                        do {
                            row1 = sheet.createRow(rowNum++);
                            for (int i = 0; i <columns.length; ++i) {
                                c1 = row1.createCell(i);
                                // Every value is read with getString, so numeric columns are
                                // stored as text cells.
                                c1.setCellValue(cur.getString(cur.getColumnIndex(columns[i])));
                            }
                            c1 = row1.createCell(columns.length);
                            c1.setCellValue("");
                        }
                        while (cur.moveToNext());
                    }
                    cur.close();
                }
                //New voter
                sheet = wb.createSheet("new_voters");
                // Takes every column, so this sheet's layout follows the new_voters table schema.
                selectQuery = "SELECT * FROM new_voters";
                cur = db.rawQuery(selectQuery, null);
                columns = cur.getColumnNames();
                row = sheet.createRow(0);
                for (int i = 0; i < columns.length; ++i) {
                    c1 = row.createCell(i);
                    c1.setCellValue(columns[i]);
                }
                c1 = row.createCell(columns.length);
                c1.setCellValue("sa");
                rowNum=1;
                // This cursor is left open here and closed only after app_info.xls has been
                // written.
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            row = sheet.createRow(rowNum++);
                            for (int i = 0; i < columns.length; ++i) {
                                c1 = row.createCell(i);
                                c1.setCellValue(cur.getString(cur.getColumnIndex(columns[i])));
                            }
                            c1 = row.createCell(columns.length);
                            c1.setCellValue("");
                        }
                        while (cur.moveToNext());
                    }
                }

                FileOutputStream os = null;

                // Write in app_info.xls
                publishProgress("Writing");
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                try {
                    // The workbook is serialized into memory first, then copied into the zip entry
                    // in one write.
                    wb.write(b);
                    Log.w("FileUtils", "Writing file" + file);
                    // The entry is 1030 zero bytes followed by the workbook, so whoever reads it
                    // has to skip those 1030 bytes to reach the .xls data.
                    zos.putNextEntry(new ZipEntry("app_info.xls"));
                    // zero padding ahead of the workbook bytes
                    zos.write(new byte[1030]);

                    zos.write(b.toByteArray());
                    zos.closeEntry();
                } catch (IOException e) {
                    Log.w("FileUtils", "Error writing " + file, e);
                    throw e;
                } catch (Exception e) {
                    Log.w("FileUtils", "Failed to save file", e);
                    throw e;
                } finally {
                    try {
                        if (null != os)
                            os.close();
                    } catch (Exception ex) {
                    }
                }
                // Closes the new_voters cursor left open above.
                cur.close();

                // 01 Export voter assembly wise
                ArrayList<AssemblyPartBean> assembly_parts = new ArrayList<>();
                AssemblyPartBean assembly_part;
                selectQuery = "select distinct assembly_no,part_no from voters where "+ whereQuery;
                cur = db.rawQuery(selectQuery, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            assembly_part = new AssemblyPartBean();
                            assembly_part.setAssemblyno(cur.getInt(cur.getColumnIndex("assembly_no")));
                            assembly_part.setPartno(cur.getInt(cur.getColumnIndex("part_no")));
                            assembly_parts.add(assembly_part);
                        }
                        while (cur.moveToNext());
                    }
                    cur.close();
                }
                // Writes one workbook per pair. The progress shows the part number, for example
                // "Exporting - (12)".
                for (int i = 0; i < assembly_parts.size(); i++) {
                    publishProgress(assembly_parts.get(i).getPartno() + "");
                    // A new workbook for each part, so each zip entry holds only that part's
                    // voters.
                    HSSFWorkbook wb1=new HSSFWorkbook();
                    sheet = wb1.createSheet("voters");
                    selectQuery = "select " + columnsString + " from voters where ";
                    selectQuery+=whereQuery;
                    // For assembly 150 and part 12 this appends " and assembly_no='150' and
                    // part_no='12'" to the surveyed filter.
                    selectQuery += " and assembly_no='" + assembly_parts.get(i).getAssemblyno() + "' and part_no='" + assembly_parts.get(i).getPartno() + "'";
                    cur = db.rawQuery(selectQuery, null);
                    System.out.println("Exporting - " + assembly_parts.get(i).getPartno());

                    if (cur != null) {
                        // If a part returns no rows, no entry is written for it. The cursor is
                        // still closed below.
                        if (cur.moveToFirst()) {
                            columns = cur.getColumnNames();
                            row1 = sheet.createRow(0);
                            for (int k = 0; k < columns.length; ++k) {
                                c1 = row1.createCell(k);
                                c1.setCellValue(columns[k]);
                            }
                            c1 = row1.createCell(columns.length);
                            c1.setCellValue("");
                            rownum=1;
                            do {
                                row1 = sheet.createRow(rownum++);
                                for (int j = 0; j < columns.length; ++j) {
                                    c1 = row1.createCell(j);
                                    c1.setCellValue(cur.getString(cur.getColumnIndex(columns[j])));
                                }
                                c1 = row1.createCell(columns.length);
                                c1.setCellValue("");
                            }
                            while (cur.moveToNext());
                            ByteArrayOutputStream b1 = new ByteArrayOutputStream();
                            wb1.write(b1);
                            // Entry names look like "150_12.xls". Like app_info.xls, each entry
                            // starts with 1030 zero bytes before the workbook.
                            zos.putNextEntry(new ZipEntry(assembly_parts.get(i).getAssemblyno()+"_"+assembly_parts.get(i).getPartno()+".xls"));
                            zos.write(new byte[1030]);
                            zos.write(b1.toByteArray());
                            zos.closeEntry();
                        }
                        cur.close();
                    }
                }
                // Closing the zip writes its central directory. Without this call the archive
                // cannot be read. If an exception is thrown before this point, the file is closed
                // unfinished and null is returned.
                zos.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Only the underlying file stream is closed here; the zip stream object is left
                // unclosed.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException ex) {
                }
                // exportPath still holds this run's path, but the null result keeps the send
                // button disabled.
                return null;
            }

            // Only a finished export is copied to the public Documents folder. Any error in the
            // copy is swallowed, so the app-specific export path is still returned.
            try {
                File root = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                // The copy keeps the zip's file name, so each export overwrites
                // Documents/Survey_<bname>.zip.
                File myDir = new File(root, new File(exportPath).getName());
                copyFile(exportPath, myDir);
            } catch (Exception e) {
            }
            return exportPath;
        }

        /**
         * Streams inputPath into out in 100 KB chunks. Errors are printed and swallowed, so the
         * caller never learns whether the copy worked. The output is closed by try-with-resources;
         * the input is closed after the copy loop, even when a write failed.
         */
        public void copyFile(String inputPath, File out) {
            InputStream in = null;
            try {
                in = new FileInputStream(inputPath);
                try (FileOutputStream fout = new FileOutputStream(out)) {

                    byte[] buf = new byte[100 * 1024];
                    int len;
                    // read returns -1 at end of file, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        fout.write(buf, 0, len);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is either "Writing" or the part number being exported.
            progressDialog.setMessage("Exporting - (" + values[0] + ")  ");
        }

        @Override
        protected void onPreExecute() {
            // The storage check only logs. The export still runs, and an unusable volume shows up
            // as a failure in doInBackground.
            if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                Log.e("", "Storage not available or read only");
            }
            progressDialog.setMessage("Exporting..");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result is a failed export: sending stays disabled and the failure is shown.
            exported = result != null;
            progressDialog.dismiss();
            posttoserver.setEnabled(exported);
            if (exported)
                setAlert("Location : " + result);
            else
                showAlertDialog(ExportSurveyActivity.this, "Export Failed", "Something Went wrong", false);
        }
    }


    /**
     * Posts the exported zip as a multipart request and returns the server's "Message" text, or a
     * fixed error string on any failure.
     */
    public class SendSurveyTask extends AsyncTask<String, Integer, String> {
        /**
         * Fixed when the task is built, so a later export does not change a send that is already
         * running.
         */
        private  String zipPath;
        public SendSurveyTask(String zipPath) {
            this.zipPath=zipPath;
        }
        protected void onPreExecute() {
            progressDialog.setMessage("Sending..");
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            String result="";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The endpoint is the configured survey server base URL plus
                // "/Survey/UploadSurveyFile".
                HttpPost postRequest = new HttpPost(
                        BaseActivity.appInfo.getSurveyServerUrl()+"/Survey/UploadSurveyFile");

                // Sends three parts: "uploaded" carries the zip file, "app_id" the app id, and
                // "key" a fixed string.
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("uploaded", new FileBody(new File(zipPath)));
                reqEntity.addPart("app_id", new StringBody(BaseActivity.appInfo.getAppId()));
                reqEntity.addPart("key", new StringBody("YOUR_UPLOAD_KEY"));
                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();

                // Lines are joined without separators, which is enough to parse a JSON body.
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                // Expects a JSON object with a "Message" field. A body that is not JSON, a missing
                // key or a network error all go to the catch below.
                result=new JSONObject(s.toString()).get("Message").toString();
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback text is what the user sees for any send failure.
                result="Something Went wrong";
            }
            return result;
        }
        /**
         * Shows the result twice, once as a toast and once in the alert dialog, after closing the
         * progress dialog.
         */
        protected void onPostExecute(String result) {
            Toast.makeText(ExportSurveyActivity.this, result,
                    Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            setAlert(result);
        }
    }

    // Alert Dialog

    private void setAlert(String s) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Exported Successfully !!");
        adb.setMessage(s);
        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        adb.setIcon(R.drawable.ic_launcher);
        adb.show();
    }

    /**
     * Builds and shows a one-button dialog. The empty click listener relies on AlertDialog closing
     * itself when the button is pressed.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * True only when the state is MEDIA_MOUNTED_READ_ONLY. An unmounted volume gives false here
     * and in isExternalStorageAvailable.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * True only when the storage is mounted writable. A read-only mount gives false.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    protected void onProgressUpdate(String... progress) {
        progressDialog.setMessage("Exporting " + progress[0]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
