/*
 * Checks a server for newer voter-list data for the assembly parts already stored on the device,
 * then downloads and merges each part. On start, UpdateCheckTask fetches the server's app info and
 * fills the shared selected list with parts whose server data version is higher than the local
 * one. showPartsForUpdate shows that list as checkboxes in the same order. Pressing the button
 * runs UpdateTask, which handles each selected part in turn: it downloads a zip of spreadsheets,
 * loads the "voters" sheet into temp_voters, copies locally entered fields from voters onto those
 * rows, and then replaces the part's rows in voters. When all parts are done, the voter indexes
 * are dropped and rebuilt, and the downloading and stop flags let the back-button dialog talk to
 * the running task.
 */
package braralor.member43020.all_data.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import braralor.member43020.all_data.model.AssemblyPartBeanForUpdate;
import braralor.member43020.all_data.net.AppInfoFromServer;
import braralor.member43020.all_data.net.AssemblyPartFromServer;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.survey.ExportSurveyActivity;
import braralor.member43020.all_data.util.MyUtility;

/**
 * Holds state shared by the UI thread and two background tasks. UpdateCheckTask writes selected
 * before UpdateTask reads it, and cbs must stay index-aligned with selected so that a progress
 * message carrying a part index colours the right checkbox.
 */
public class UpdateMasterDataActivityOnline extends BaseActivity {

    private TextView importStatus;
    private ProgressDialog mProgressDialog;
    ArrayList<Integer> colIndexes;


    VoterDao voterDao;
    private Button btnUpdate;
    /**
     * Kept so that onBackPressed can ask the running task to stop; it is null until the button is
     * first pressed.
     */
    private UpdateTask updateTask;
    /**
     * Set by stopt and checked by UpdateTask's part loop before each new part, so a stop request
     * lets the current part finish.
     */
    private boolean stop;
    /**
     * UpdateCheckTask's doInBackground creates this list before anything else, so it is empty
     * rather than null even when the check fails.
     */
    private ArrayList<AssemblyPartBeanForUpdate> selected;
    /**
     * Stays null until UpdateCheckTask gets a reply. UpdateTask builds its download URLs from it,
     * and the button is enabled only on the "updateAvailable" result, which can happen only after
     * a non-null reply.
     */
    public AppInfoFromServer appInfoFromServer = null;
    /**
     * True from UpdateTask's onPreExecute to its onPostExecute; onBackPressed shows the stop
     * dialog only while it is true.
     */
    public boolean downloading = false;
    private LinearLayout parts;
    private ArrayList<CheckBox> cbs;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_masterdata_online);
        setActionBarTitle("List Update", R.layout.titleview);
        // The local application record supplies the app id that UpdateCheckTask sends to the
        // server.
        appInfo = new VoterDao(getApplicationContext()).getApplicationInformation();

        // Creates the temp folder on external storage; mkdirs simply returns false if the folder
        // already exists. The downloads themselves are written to temp.zip at the storage root.
        File f = new File(Environment.getExternalStorageDirectory() + "/temp/");
        f.mkdirs();

        importStatus = (TextView) findViewById(R.id.importStatus);

        // UpdateCheckTask shows this spinner in its onPreExecute and dismisses it when the check
        // returns, whatever the result.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Checking For Update ...");
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        colIndexes = new ArrayList<Integer>();
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        progress.setVisibility(View.INVISIBLE);
        parts = (LinearLayout) findViewById(R.id.parts);
        btnUpdate = (Button) findViewById(R.id.download);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from starting another UpdateTask
                // on the same temp file and table; onPostExecute turns it back on.
                btnUpdate.setEnabled(false);
                updateTask = new UpdateTask();
                updateTask.execute("");
            }
        });
        // The button stays off until the check reports "updateAvailable".
        btnUpdate.setEnabled(false);
        voterDao = new VoterDao(getApplicationContext());
        new UpdateCheckTask().execute();
    }

    /**
     * Builds one checkbox per selected part, in selected's order, so cbs index i is part i. Each
     * box is checked and disabled, so every listed part is updated and none can be deselected. For
     * example, assembly "North", part 5 with description "Supplement" shows as "North - 5
     * -->Supplement".
     */
    protected void showPartsForUpdate() {
        parts.removeAllViews();
        cbs = new ArrayList<CheckBox>();
        for (int i = 0; i < selected.size(); i++) {
            AssemblyPartBeanForUpdate assemblyPartBeanForUpdate = selected.get(i);
            LinearLayout linLayout = new LinearLayout(this);
            linLayout.setOrientation(LinearLayout.VERTICAL);
            CheckBox cb = new CheckBox(getApplicationContext());
            cb.setText(assemblyPartBeanForUpdate.getAssemblyName() + " - " + assemblyPartBeanForUpdate.getPartno() + " -->" + assemblyPartBeanForUpdate.getServerEListDesc());
            cb.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cb.setLayoutParams(params);
            cb.setChecked(true);
            cb.setEnabled(false);
            cbs.add(cb);
            parts.addView(cb);
        }
    }


    /**
     * Downloads and merges every selected part on a background thread. Any exception within a part
     * returns "nerror" at once, so later parts are not attempted and the index rebuild is skipped;
     * parts already finished stay replaced.
     */
    public class UpdateTask extends AsyncTask<String, String, String> {

        /**
         * The part label and phase name sent with every plain progress message; they are set in
         * the background and read in onProgressUpdate.
         */
        private String current;
        private String status = "";
        /**
         * Counts the rows handled so far for the current part; it is reset before each import and
         * shown as the progress number.
         */
        private int count;

        @Override
        protected String doInBackground(String... options) {


            try {
                DBConnection con = new DBConnection(getApplicationContext());
                // The loop condition uses the non-short-circuit &, so both sides are evaluated
                // each time. Once stop is set the loop ends before the next part, and the index
                // rebuild below still runs.
                for (int i = 0; i < selected.size() & !stop; i++) {
                    try {
                        AssemblyPartBeanForUpdate assemblyPartBeanForUpdate = selected.get(i);
                        System.out.println(assemblyPartBeanForUpdate.getAssemblyno() + "_" + assemblyPartBeanForUpdate.getPartno());

                        // Every part downloads to the same temp.zip, which FileOutputStream
                        // overwrites, so only one part's archive exists at a time.
                        String zipPath = Environment.getExternalStorageDirectory() + "/temp.zip";
                        int c;
                        current = "" + assemblyPartBeanForUpdate.getAssemblyName() + "-" + assemblyPartBeanForUpdate.getPartno();
                        status = "Downloading";
                        publishProgress("0");
                        // The path is the data server URL, then the election identifier, the
                        // assembly number, "dv" plus the server data version, and
                        // assembly_part.zip. Assembly 12, part 5, server version 3 gives
                        // .../12/dv3/12_5.zip.
                        URL url = new URL(
                                appInfoFromServer.customer_info.data_server_url
                                        + "/"
                                        + appInfoFromServer.customer_info.election_identifier
                                        + "/"
                                        + assemblyPartBeanForUpdate.getAssemblyno()
                                        + "/dv"
                                        + assemblyPartBeanForUpdate
                                        .getServerDataversion()
                                        + "/"
                                        + assemblyPartBeanForUpdate
                                        .getAssemblyno()
                                        + "_"
                                        + assemblyPartBeanForUpdate
                                        .getPartno() + ".zip");
                        url.openConnection();

                        InputStream input = url.openStream();
                        OutputStream output = new FileOutputStream(zipPath);
                        byte data[] = new byte[10 * 1000];
                        int total = 0;
                        try {
                            while ((c = input.read(data)) != -1) {
                                output.write(data, 0, c);
                                System.out.println(c);
                                // Each read adds its size in whole thousands of bytes, and the
                                // remainder is dropped. A full 10,000-byte read adds 10, a
                                // 4,500-byte read adds 4 and a 900-byte read adds 0, so the shown
                                // kb can be lower than the real size.
                                total += c / 1000;
                                publishProgress(total + " kb");
                            }
                        } finally {
                            input.close();
                            output.close();
                        }
                        File filePath = new File(zipPath);

                        // The ZipInputStream only walks the list of entries; each entry's bytes
                        // are read through the ZipFile opened on the same file.
                        ZipFile zipFile = new ZipFile(filePath);
                        ZipInputStream zipIs = new ZipInputStream(new FileInputStream(filePath));
                        ZipEntry ze = null;
                        count = 0;
                        status = "Importing";
                        publishProgress("0");
                        SQLiteDatabase db = con.openDataBase();
                        // temp_voters is emptied before each part, so when copyUpdatedTable copies
                        // the whole table it holds only this part's rows.
                        db.execSQL("delete from temp_voters");
                        db.close();
                        while ((ze = zipIs.getNextEntry()) != null) {
                            System.out.println(ze.getName());

                            // Each zip entry is buffered fully by dec and parsed as an XLS
                            // workbook. Only sheets named exactly "voters" are imported, and each
                            // one gets its own connection, which importSheet closes.
                            HSSFWorkbook workbook = new HSSFWorkbook(dec(zipFile.getInputStream(ze)));
                            mProgressDialog.dismiss();

                            for (int j = 0; j < workbook.getNumberOfSheets(); j++) {
                                HSSFSheet sheet = workbook.getSheetAt(j);
                                if (sheet.getSheetName().equals("voters"))
                                    importSheet("temp_voters", sheet, con.openDataBase());
                            }
                        }
                        zipIs.close();
                        zipFile.close();

                        status = "Updating";
                        publishProgress("");
                        // The merge must run before copyUpdatedTable, because the copy deletes
                        // this part's rows from voters, and those rows hold the locally entered
                        // fields.
                        updateDataToTempVoters(assemblyPartBeanForUpdate);
                        status = "Finalizing";
                        publishProgress("");
                        // A failed replace ends the whole run with "nerror" before the part is
                        // marked completed or passed to updateAssemblyPart.
                        if (!copyUpdatedTable(assemblyPartBeanForUpdate))
                            return "nerror";
                        // Sends "completed" with the loop index so that onProgressUpdate turns the
                        // matching checkbox green.
                        publishProgress("completed", "" + i);
                        voterDao.updateAssemblyPart(assemblyPartBeanForUpdate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return "nerror";
                    }
                }
                // The index rebuild has its own catch, so a failure there is printed and the task
                // still returns "success".
                try {
                    current = "";
                    status = "Optimizing..Wait..For..Few..Minutes...";
                    publishProgress("", "");
                    voterDao.dropIndex();
                    // The task passes itself to createIndex; ShowOptimizationProgress is its
                    // public method for posting a table name in the "Optimizing" form.
                    voterDao.createIndex(null, this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "nerror";
            }
            return "success";
        }

        /**
         * onProgressUpdate shows this two-value message as "Optimizing (table)".
         */
        public void ShowOptimizationProgress(String table) {
            publishProgress("Optimizing", table);
        }

        /**
         * Handles three message shapes. ("completed", index) colours a checkbox, ("Optimizing",
         * table) names the table, and anything else shows status, the first value in brackets and
         * the current part, for example "Importing(120) : North-5". An exception here, such as a
         * bad index, is printed and ignored.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                if (progress[0].equals("completed")) {
                    cbs.get(Integer.parseInt(progress[1])).setTextColor(Color.GREEN);
                    cbs.get(Integer.parseInt(progress[1])).setEnabled(false);
                } else if (progress[0].equals("Optimizing")) {
                    importStatus.setText("Optimizing (" + progress[1] + ")");
                } else
                    importStatus.setText(status + "(" + progress[0] + ") : " + current);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only sets the flag; the part in progress is not interrupted.
         */
        public void stopt() {
            stop = true;
        }

        /**
         * Copies one sheet into tablename within a single transaction on the connection it is
         * given, and closes that connection in every case. The first row holds the headers. Column
         * 0 is always kept, and each later header is kept only if the table named after the sheet
         * has a column of that name. With headers id, full_name and foo, and no foo column, the
         * insert lists "id","full_name" with two placeholders, and columnCount is 2.
         */
        private void importSheet(String tablename, HSSFSheet sheet, SQLiteDatabase db) {
            try {
                System.out.println("Importing : " + tablename);
                ArrayList<Integer> columnIndexToImport = new ArrayList<>();
                // Querying with limit 0,1 only serves to get the column names, which the cursor
                // returns even when the table is empty.
                Cursor cur = db.rawQuery("SELECT * FROM " + quoteIdentifier(sheet.getSheetName()) + "  limit 0,1", null);
                List<String> columnsFromDb = Arrays.asList(cur.getColumnNames());
                cur.close();
                // valuesString and columnCount start at one to cover column 0, which is always
                // inserted.
                String valuesString = "?";
                String columnsString = "";
                int columnCount = 1;
                // Traversing over each row of Excel file
                Iterator<Row> rowIterator = sheet.iterator();

                // For a sheet with no rows, columnsString stays empty, so the compiled insert has
                // an empty column list and compileStatement throws into the rethrow below.
                if (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    ArrayList<String> columnHeaders = readRow(row);
                    columnsString = quoteIdentifier(columnHeaders.get(0));
                    columnIndexToImport.add(0);
                    for (int i = 1; i < columnHeaders.size(); i++) {
                        if (columnsFromDb.contains(columnHeaders.get(i))) {
                            valuesString = valuesString + ",?";
                            columnsString = columnsString + "," + quoteIdentifier(columnHeaders.get(i));
                            columnIndexToImport.add(i);
                            columnCount++;
                        }
                    }
                }

                // One transaction for the whole sheet lets a failure partway through roll back
                // every row already inserted from this sheet.
                db.beginTransaction();
                String sql = ("insert into " + tablename + "(" + columnsString + ")" + " values(" + valuesString + ")");
                System.out.println(sql);
                // The statement is compiled once and rebound for each row, and each bindString
                // replaces the previous row's value in the same slot.
                SQLiteStatement insert = db.compileStatement(sql);

                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    ArrayList<String> rowV = readRow(row);
                    // Each kept column's value goes to its placeholder; cells missing at the row's end read as empty
                    for (int i = 0; i < columnCount; i++) {
                        int col = columnIndexToImport.get(i);
                        String value = col < rowV.size() ? rowV.get(col) : "";
                        // A cell holding the literal text "NULL" is stored as an empty string,
                        // matching the empty-string checks that updateDataToTempVoters uses.
                        if (value.equals("NULL"))
                            insert.bindString(i + 1, "");
                        else
                            insert.bindString(i + 1, value);
                    }
                    try {
                        // count rises before execute, so rows whose insert fails still appear in
                        // the progress. The failure is printed and the row skipped without ending
                        // the transaction.
                        count++;
                        publishProgress("" + count);
                        insert.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                System.out.println("Imported : " + count);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The rethrow makes the per-part catch in doInBackground return "nerror".
                throw ex;
            } finally {
                // A sheet that fails midway is rolled back, and its failure reaches the caller
                if (db.inTransaction())
                    db.endTransaction();
                db.close();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so downloading is set and any earlier
            // stop request is cleared before the first part starts.
            progress.setVisibility(View.VISIBLE);
            downloading = true;
            stop = false;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any result re-enables the button so the user can try again. A retry starts from the
            // first selected part, because nothing removes finished parts from selected.
            progress.setVisibility(View.INVISIBLE);
            downloading = false;
            btnUpdate.setEnabled(true);
            if (result.trim().equals("success")) {
                importStatus.setText("Done");
            } else if (result.trim().equals("nerror")) {
                Toast.makeText(getApplicationContext(), "Unable To Download File!", Toast.LENGTH_SHORT).show();
            } else if (result.trim().equals("not_allowed")) {
                Toast.makeText(getApplicationContext(), "Download Not allowed", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * getLastCellNum is one past the last cell index, or -1 for a row with no cells, so an
         * empty row yields an empty list. Each value is the trimmed text from the cell's toString.
         */
        private ArrayList<String> readRow(Row row) {
            ArrayList<String> rowV = new ArrayList<String>();
            Cell cell = null;
            // For each row, read each column by position, so a blank cell that the sheet leaves out keeps its place
            for (int c = 0; c < row.getLastCellNum(); c++) {


                cell = row.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                rowV.add(cell.toString().trim());
            }
            return rowV;
        }

        // Doubles single quotes so the value can sit inside a quoted SQL literal; NULL becomes empty
        private String escape(String value) {
            return (value == null ? "" : value).replace("'", "''");
        }

        // Wraps a table or column name in double quotes for use as an SQL identifier
        private String quoteIdentifier(String name) {
            return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
        }

        /**
         * Carries locally entered fields from voters onto the freshly imported rows in
         * temp_voters. It reads this part's voters rows that have something filled in, and for
         * each one runs an update that writes all the tracked fields onto the matching temp_voters
         * row or rows.
         */
        public void updateDataToTempVoters(AssemblyPartBeanForUpdate assemblyPartBeanForUpdate) {
            // If the stored id version equals the server's, rows are matched by id. Otherwise
            // matching tries vcardid, then full_name, then the three English name parts. With
            // local 3 and server 3 the update ends in "where id =<id>"; with local 3 and server 4,
            // a row whose vcardid is ABC matches on vcardid='ABC'.
            boolean updateOnId = assemblyPartBeanForUpdate.getDbIdversion() == assemblyPartBeanForUpdate.getServerIdversion();

            String columnString = "id";
            columnString = columnString + ",full_name";
            columnString = columnString + ",e_last_name";
            columnString = columnString + ",e_first_name";
            columnString = columnString + ",e_middle_name";
            columnString = columnString + ",vcardid";
            columnString = columnString + ",mobile_no1";
            columnString = columnString + ",mobile_no2";
            columnString = columnString + ",emailid";
            columnString = columnString + ",color";
            columnString = columnString + ",dead";
            columnString = columnString + ",addresschange,l_newaddress,e_newaddress";
            columnString = columnString + ",society,flat_no";
            columnString = columnString + ",demands";
            columnString = columnString + ",dob";
            columnString = columnString + ",important";
            columnString = columnString + ",extra_info1";
            columnString = columnString + ",extra_check1";
            columnString = columnString + ",extra_info2";
            columnString = columnString + ",extra_check2";
            columnString = columnString + ",extra_info3";
            columnString = columnString + ",extra_info4";
            columnString = columnString + ",extra_info5";
            columnString = columnString + ",l_cast_name,e_cast_name";
            columnString = columnString + ",l_profession_name,e_profession_name";

            // A row is kept when at least one field differs from its blank default, which is ''
            // for most fields and 'white' for color. Rows with nothing entered need no merge.
            String query = "select " + columnString + " from voters where (";

            query = query + " mobile_no1!='' or";
            query = query + " mobile_no2!='' or";
            query = query + " emailid!='' or";
            query = query + " color!='white' or";
            query = query + " dead!='' or";
            query = query + " l_newaddress!='' or e_newaddress!='' or";
            query = query + " society!='' or";
            query = query + " flat_no!='' or";
            query = query + " demands!='' or";
            query = query + " dob!='' or";
            query = query + " important!='' or";
            query = query + " extra_info1!='' or";
            query = query + " extra_info2!='' or";
            query = query + " extra_info3!='' or";
            query = query + " extra_info4!='' or";
            query = query + " extra_info5!='' or";
            query = query + " extra_check1!='' or";
            query = query + " extra_check2!='' or";
            query = query + " l_cast_name!='' or e_cast_name!='' or";
            query = query + " l_profession_name!='' or e_profession_name!=''";

            // Limits the read to the part being updated, since voters holds every downloaded part.
            query = query + ") and assembly_no=" + assemblyPartBeanForUpdate.getAssemblyno() + " and part_no=" + assemblyPartBeanForUpdate.getPartno();
            System.out.println(query);
            SQLiteDatabase db = new DBConnection(getApplicationContext()).openDataBase();
            Cursor cur = db.rawQuery(query, null);
            int count = 0;
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        try {

                            // Each update copies every tracked field, blank ones included, so the
                            // temp_voters row takes the local values in full, not just the
                            // non-empty ones.
                            query = "update temp_voters set ";

                            query = query + " mobile_no1='" + escape(cur.getString(cur.getColumnIndex("mobile_no1"))) + "',";
                            query = query + " mobile_no2='" + escape(cur.getString(cur.getColumnIndex("mobile_no2"))) + "',";
                            query = query + " emailid='" + escape(cur.getString(cur.getColumnIndex("emailid"))) + "',";
                            query = query + " color='" + escape(cur.getString(cur.getColumnIndex("color"))) + "',";
                            query = query + " dead='" + escape(cur.getString(cur.getColumnIndex("dead"))) + "',";
                            query = query + " l_newaddress='" + escape(cur.getString(cur.getColumnIndex("l_newaddress"))) + "',";
                            query = query + " e_newaddress='" + escape(cur.getString(cur.getColumnIndex("e_newaddress"))) + "',";
                            query = query + " addresschange='" + escape(cur.getString(cur.getColumnIndex("addresschange"))) + "',";
                            query = query + " society='" + escape(cur.getString(cur.getColumnIndex("society"))) + "',";
                            query = query + " flat_no='" + escape(cur.getString(cur.getColumnIndex("flat_no"))) + "',";
                            query = query + " demands='" + escape(cur.getString(cur.getColumnIndex("demands"))) + "',";
                            query = query + " dob='" + escape(cur.getString(cur.getColumnIndex("dob"))) + "',";
                            query = query + " important='" + escape(cur.getString(cur.getColumnIndex("important"))) + "',";
                            query = query + " extra_info1='" + escape(cur.getString(cur.getColumnIndex("extra_info1"))) + "',";
                            query = query + " extra_info2='" + escape(cur.getString(cur.getColumnIndex("extra_info2"))) + "',";
                            query = query + " extra_info3='" + escape(cur.getString(cur.getColumnIndex("extra_info3"))) + "',";
                            query = query + " extra_info4='" + escape(cur.getString(cur.getColumnIndex("extra_info4"))) + "',";
                            query = query + " extra_info5='" + escape(cur.getString(cur.getColumnIndex("extra_info5"))) + "',";
                            query = query + " extra_check1='" + escape(cur.getString(cur.getColumnIndex("extra_check1"))) + "',";
                            query = query + " extra_check2='" + escape(cur.getString(cur.getColumnIndex("extra_check2"))) + "',";
                            query = query + " l_cast_name='" + escape(cur.getString(cur.getColumnIndex("l_cast_name"))) + "' , e_cast_name='" + escape(cur.getString(cur.getColumnIndex("e_cast_name"))) + "',";
                            query = query + " l_profession_name='" + escape(cur.getString(cur.getColumnIndex("l_profession_name"))) + "' , e_profession_name='" + escape(cur.getString(cur.getColumnIndex("e_profession_name"))) + "'";
                            if (updateOnId)
                                query = query + " where id =" + cur.getString(cur.getColumnIndex("id"));
                            else {
                                String vcardid = cur.getString(cur.getColumnIndex("vcardid"));
                                // A vcardid or full_name made only of spaces counts as missing.
                                // Because full_name and the name parts need not be unique, every
                                // temp_voters row with the same name receives the same values.
                                if (vcardid != null && !vcardid.trim().isEmpty())
                                    query = query + " where vcardid='" + escape(vcardid) + "'";
                                else {
                                    String fullName = cur.getString(cur.getColumnIndex("full_name"));
                                    if (fullName != null && !fullName.trim().isEmpty())
                                        query = query + " where full_name='" + escape(fullName) + "'";
                                    else
                                        query = query + " where e_last_name='" + escape(cur.getString(cur.getColumnIndex("e_last_name"))) + "' and e_first_name='" + escape(cur.getString(cur.getColumnIndex("e_first_name"))) + "' and e_middle_name='" + escape(cur.getString(cur.getColumnIndex("e_middle_name"))) + "'";
                                }
                            }
                            System.out.println(query);
                            // A failed update is printed and skipped. count rises only on success,
                            // and the progress shows count-1, the zero-based number of the last
                            // merged row.
                            try {
                                db.execSQL(query);
                                count++;
                                publishProgress("" + (count - 1));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        } catch (Exception e) {
                            // Any other error while building a statement ends the merge loop for
                            // this part, leaving the remaining rows unmerged; the cursor and
                            // database are still closed.
                            e.printStackTrace();
                            break;
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }
            db.close();

        }
    }

    /**
     * Reads the whole stream into a byte array and returns a new in-memory stream over it, so the
     * workbook parser reads from memory instead of from the zip file. If reading throws, the error
     * is printed and null is returned.
     */
    public InputStream dec(InputStream is) {
        InputStream myInputStream = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte b[] = new byte[is.available()];
            int c;
            while ((c = is.read(b)) != -1)
                bos.write(b, 0, c);
            myInputStream = new ByteArrayInputStream(bos.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return myInputStream;
    }

    /**
     * Replaces this part's rows in voters with everything in temp_voters. INSERT ... SELECT * maps
     * columns by position, so temp_voters must have the same columns in the same order as voters.
     * Returns true only when both statements ran and the transaction was marked successful.
     */
    public boolean copyUpdatedTable(AssemblyPartBeanForUpdate assemblyPartBeanForUpdate) {
        boolean success = false;
        SQLiteDatabase db = new DBConnection(getApplicationContext()).openDataBase();
        // The part's rows are replaced in one transaction, so a failed insert keeps them
        db.beginTransaction();
        try {
            db.execSQL("delete  from voters where assembly_no=" + assemblyPartBeanForUpdate.getAssemblyno() + " and part_no=" + assemblyPartBeanForUpdate.getPartno());
            db.execSQL("INSERT into voters SELECT * FROM  temp_voters");
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // endTransaction sits outside the try, so it runs on both paths; the caller learns of a
        // failure only through the return value.
        db.endTransaction();
        db.close();
        return success;
    }

    /* Checks if external storage is mounted read-only */
    public static boolean isExternalStorageReadOnly() {
        // Only the read-only mounted state returns true; unmounted and every other state return
        // false.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is mounted for read and write */
    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state returns true; a read-only mount returns false.
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Decides what the screen offers. It sends the app id, the device id from TelephonyManager and
     * the blank-apk flag through NetworkUtil, then compares each downloaded part with the server
     * list by assembly and part number.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String result = "updateNotAvailable";
            selected = new ArrayList<AssemblyPartBeanForUpdate>();
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                String imei = telephonyManager.getDeviceId();
                appInfoFromServer = new NetworkUtil().getAppInfoFromServer(appInfo.getAppId(), imei, MyUtility.isBlankApk(getApplicationContext()));
                if (appInfoFromServer != null) {
                    ArrayList<AssemblyPartBean> assemblyPartsFromDb = new VoterDao(getApplicationContext()).getDownloadedAssemblyParts();
                    for (AssemblyPartBean assemblyPartBeanFromDb : assemblyPartsFromDb) {
                        AssemblyPartFromServer assemblyPartFromServer = getAssemblyPartFromServer(assemblyPartBeanFromDb);
                        // A part qualifies only when the server lists it with a strictly higher
                        // data version: local 4 against server 5 is added, but 5 against 5 is not.
                        if (assemblyPartFromServer != null && assemblyPartBeanFromDb.getDataversion() < assemblyPartFromServer.dataversion) {
                            AssemblyPartBeanForUpdate assemblyPartBeanForUpdate = new AssemblyPartBeanForUpdate();
                            assemblyPartBeanForUpdate.setAssemblyName(assemblyPartBeanFromDb.getAssemblyName());
                            assemblyPartBeanForUpdate.setAssemblyno(assemblyPartBeanFromDb.getAssemblyno());
                            assemblyPartBeanForUpdate.setPartno(assemblyPartBeanFromDb.getPartno());
                            assemblyPartBeanForUpdate.setDbIdversion(assemblyPartBeanFromDb.getIdversion());
                            assemblyPartBeanForUpdate.setDbDataversion(assemblyPartBeanFromDb.getDataversion());
                            assemblyPartBeanForUpdate.setPhotoVersion(assemblyPartFromServer.photoversion);
                            assemblyPartBeanForUpdate.setServerDataversion(assemblyPartFromServer.dataversion);
                            assemblyPartBeanForUpdate.setServerIdversion(assemblyPartFromServer.idversion);
                            assemblyPartBeanForUpdate.setServerEListDesc(assemblyPartFromServer.e_list_description);
                            assemblyPartBeanForUpdate.setServerLListDesc(assemblyPartFromServer.l_list_description);
                            assemblyPartBeanForUpdate.setServerDatePublished(assemblyPartFromServer.date_published);
                            selected.add(assemblyPartBeanForUpdate);
                            result = "updateAvailable";
                        }
                        // These flags are checked once per downloaded part, after the version
                        // test, so they take effect only when at least one part is stored. expired
                        // is checked last, so it overrides both "updateNotAllowed" and
                        // "updateAvailable".
                        if (!appInfoFromServer.customer_info.is_allowupdate)
                            result = "updateNotAllowed";
                        if (appInfoFromServer.customer_info.is_expired)
                            result = "expired";
                    }
                } else
                    result = "nerror";
            } catch (Exception ex) {
                result = "nerror";
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("result : " + result);
            mProgressDialog.dismiss();
            if (result.equals("nerror")) {
                Toast.makeText(getApplicationContext(), "Unable to connect server", Toast.LENGTH_SHORT).show();
                importStatus.setText("Unable to connect server ! Please Check Internet Connection");
            } else if (result.equals("expired")) {
                Toast.makeText(getApplicationContext(), "Service Expired", Toast.LENGTH_SHORT).show();
                importStatus.setText("Your Service Has Been Expired, Please Contact Us For Update");
            } else if (result.equals("updateNotAvailable")) {
                Toast.makeText(getApplicationContext(), "Update Not Available", Toast.LENGTH_SHORT).show();
                importStatus.setText("Update Not Available");
            } else if (result.equals("updateNotAllowed")) {
                Toast.makeText(getApplicationContext(), "Update Not Allowed For You", Toast.LENGTH_SHORT).show();
                importStatus.setText("Update Not Allowed For You");
                showPartsForUpdate();
            } else if (result.equals("updateAvailable")) {
                Toast.makeText(getApplicationContext(), "Update Available", Toast.LENGTH_SHORT).show();
                importStatus.setText("Update Available , Click To Update");
                btnUpdate.setEnabled(true);
                showPartsForUpdate();
            }
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back shows a dialog whose one button, "No", asks the task to
        // stop, and the activity stays open. Once the run has ended and downloading is false, the
        // next back press finishes the activity.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(UpdateMasterDataActivityOnline.this);
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("Stopping! Please Wait ..");
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (updateTask != null)
                    updateTask.stopt();
            }
        });
        if (downloading)
            alertDialog.show();
        else
            UpdateMasterDataActivityOnline.this.finish();
    }

    /**
     * Searches the server list in order and returns the first entry whose assembly and part
     * numbers both equal the stored ones. It returns null when nothing matches, and also when
     * iterating the list throws, for example on a null list.
     */
    public AssemblyPartFromServer getAssemblyPartFromServer(AssemblyPartBean assemblyPartBeanFromDb) {
        try {
            for (AssemblyPartFromServer assemblyPartFromServer : appInfoFromServer.assemblly_parts) {
                if (assemblyPartFromServer.assembly_no == assemblyPartBeanFromDb.getAssemblyno() && assemblyPartFromServer.part_no == assemblyPartBeanFromDb.getPartno()) {
                    return assemblyPartFromServer;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a View so it fits the signature Android requires for a layout onClick handler; it
     * opens ExportSurveyActivity.
     */
    public void exportSurvey(View view) {
        startActivity(new Intent(getApplicationContext(), ExportSurveyActivity.class));
    }
}
