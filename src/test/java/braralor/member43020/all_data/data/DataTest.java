/*
 * Exercises voter-list download, list update and the background update service against a
 * VendorServer on a free local port, with the JVM's HTTP proxy pointed at it. setUp writes the
 * customer info that the server returns; the screens then show the expired message. Tests continue
 * past that by injecting the same info, parsed by licensedAnswer(), into the screen and running
 * the screen's own UpdateCheckTask.onPostExecute through afterCheck. Voter sheets are laid out
 * from the live voters table's columns (row, zip, zipWithWard) and zipped under the server's list
 * folder. holdTasks blocks AsyncTask's shared serial executor with a latch, so input can land
 * while a task waits; tearDown releases it.
 */
package braralor.member43020.all_data.data;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.SplashScreen;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.BaseVoterBean;
import braralor.member43020.all_data.net.AppInfoFromServer;
import braralor.member43020.all_data.survey.ExportSurveyActivity;
import vendorserver.VendorServer;

/** The voter-list data: list download, list update and the update service, against the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * Status texts the screens show, compared by exact equality in the waits.
	 */
	private static final String EXPIRED = "Your Service Has Been Expired, Please Contact Us For Update";
	private static final String NO_SERVER = "Unable to connect server ! Please Check Internet Connection";

	/**
	 * JUnit deletes this folder after each test, taking the server's data with it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServer server;
	private File data;
	private Application app;
	/**
	 * Set by holdTasks. Because AsyncTask.SERIAL_EXECUTOR is static, an uncounted latch would keep
	 * blocking tasks in later tests, so tearDown counts it down.
	 */
	private CountDownLatch hold;

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp();
		app = (Application) TestData.context();
		// The permission and device id let the app read a device id; the same id is passed to
		// activateApp in the update-service test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		data = tmp.newFolder("vendor");
		// Port 0 lets the system pick a free port, which getPort then reports for the proxy.
		server = new VendorServer(data).start(0);
		VendorServer.setJvmHttpProxy(server.getPort());
		// The control panel's customer info as a licensed customer would get it: two parts of assembly 12 at data version 2.
		Files.write(new File(data, "application_info.json").toPath(), ("{\"customer_info\": {\"app_id\": \"1001\", \"e_name\": \"Asha Patil\", \"l_name\": \"Asha Patil\","
				+ " \"contactno\": \"9822000000\", \"election_identifier\": \"E1\", \"data_server_url\": \"http://data.vendor-app.example/lists\","
				+ " \"splash_image_path\": \"http://cpanel.vendor-app.example/splash/splash_v2.png\", \"is_allowupdate\": true, \"is_expired\": false},"
				+ " \"customer_assembly\": [{\"assembly_no\": \"12\", \"parts\": \"1,2\"}], \"assemblly_parts\": ["
				+ part(1, "Rampur") + ", " + part(2, "Sitapur") + "]}").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		if (hold != null) {
			hold.countDown();
		}
		server.stop();
		// Cleared after stopping so later tests do not send HTTP to a closed port.
		VendorServer.clearJvmHttpProxy();
	}

	@Test
	public void downloadRefusedByLicenceServerThenImportsTickedPartBehindTheCheck() throws Exception {
		zip(1, row(1, 1, "ABC1", "Patil", "Ramesh"), row(2, 2, "ABC2", "Shinde", "Sunita"));
		MasterDataImportActivityOnline screen = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		TextView status = screen.findViewById(R.id.importStatus);
		waitFor(() -> status.getText().toString().equals(EXPIRED));
		assertFalse(screen.findViewById(R.id.download).isEnabled());
		// Even when refused, the check stores both parts from the customer info, marked selected.
		assertEquals("2", TestData.value("SELECT count(*) FROM assembly_parts WHERE assembly_no = 12 AND selected = 1"));

		// Behind the check: the server's answer as it passes for a licensed customer.
		ReflectionHelpers.setField(screen, "appInfoFromServer", licensedAnswer());
		// The download screen's task takes a Boolean result; false leads on to listing the parts.
		afterCheck(screen, Boolean.class, false);
		assertEquals("Please select lists to download", status.getText().toString());
		Spinner villages = screen.findViewById(R.id.villageSpinner);
		// "All" comes first, then one entry per village in the parts list.
		assertEquals(Arrays.asList("All", "Rampur", "Sitapur"), items(villages));
		LinearLayout parts = screen.findViewById(R.id.parts);
		assertEquals(2, parts.getChildCount());
		((EditText) screen.findViewById(R.id.searchString)).setText("ramp");
		CheckBox rampur = (CheckBox) parts.getChildAt(0);
		assertEquals(1, parts.getChildCount());
		// The box starts unticked even though the stored part is marked selected.
		assertFalse(rampur.isChecked());
		rampur.performClick();

		screen.findViewById(R.id.download).performClick();
		waitFor(() -> status.getText().toString().equals("Done"));
		// A finished part turns green and is disabled so it cannot be downloaded twice.
		assertEquals(Color.GREEN, rampur.getCurrentTextColor());
		assertFalse(rampur.isEnabled());
		assertEquals("2", TestData.value("SELECT count(*) FROM voters WHERE assembly_no = 12 AND part_no = 1"));
		// The import must leave exactly six indexes on voters.
		assertEquals("6", TestData.value("SELECT count(*) FROM sqlite_master WHERE type = 'index' AND tbl_name = 'voters'"));
		// A lower-case search term finds the capitalised surname; exactly one voter matches.
		ArrayList<BaseVoterBean> found = new VoterDao(app).getVoters("1", "shinde", null, false, false);
		assertEquals(1, found.size());
		assertEquals("Sunita", found.get(0).getFirstName());
	}

	@Test
	public void downloadAndUpdateScreensSaySoWithoutServer() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		// Both screens must reach the no-server message and keep download disabled.
		noServer();
		MasterDataImportActivityOnline download = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		TextView status = download.findViewById(R.id.importStatus);
		waitFor(() -> status.getText().toString().equals(NO_SERVER));
		assertFalse(download.findViewById(R.id.download).isEnabled());
		UpdateMasterDataActivityOnline update = Robolectric.buildActivity(UpdateMasterDataActivityOnline.class).setup().get();
		TextView updateStatus = update.findViewById(R.id.importStatus);
		waitFor(() -> updateStatus.getText().toString().equals(NO_SERVER));
		assertFalse(update.findViewById(R.id.download).isEnabled());
	}

	@Test
	public void updateRefusedByLicenceServerThenReplacesPartKeepingSurveyBehindTheCheck() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		TestData.voter(2, 1, 2, "Shinde", "Sunita", "Ravi", "F", 35, "2", "Rampur");
		TestData.voter(3, 1, 3, "Kale", "Mohan", "Vasant", "M", 60, "3", "Rampur");
		TestData.exec("UPDATE assembly_parts SET idversion = 1");
		TestData.exec("UPDATE voters SET mobile_no1 = '9800000001', color = 'green', demands = 'Road', e_cast_name = 'Maratha' WHERE id = 1");
		// The new sheet keeps ids 1 and 2 with new serial numbers 5 and 6, drops id 3 and adds id
		// 4.
		zip(1, row(1, 5, "ABC1", "Patil", "Ramesh"), row(2, 6, "ABC2", "Shinde", "Sunita"), row(4, 7, "ABC4", "Jadhav", "Ravi"));
		UpdateMasterDataActivityOnline screen = updateScreenBehindCheck();
		TextView status = screen.findViewById(R.id.importStatus);
		assertEquals("Update Available , Click To Update", status.getText().toString());
		CheckBox box = (CheckBox) ((LinearLayout) screen.findViewById(R.id.parts)).getChildAt(0);
		// The label's assembly number comes from the seeded voter data, and "List 2" comes from
		// the server's part description.
		assertEquals("Assembly - 1 -->List 2", box.getText().toString());
		screen.findViewById(R.id.download).performClick();
		waitFor(() -> status.getText().toString().equals("Done"));

		assertEquals(Color.GREEN, box.getCurrentTextColor());
		// Voter 3, absent from the sheet, is removed, and the new voter 4 is added.
		assertEquals("1,2,4", TestData.value("SELECT group_concat(id) FROM (SELECT id FROM voters WHERE part_no = 1 ORDER BY id)"));
		// Serial number 5 comes from the sheet, while the survey fields set on voter 1 (mobile,
		// colour, demands, caste) survive the replacement.
		assertEquals("5|9800000001|green|Road|Maratha", TestData.value(
				"SELECT srno || '|' || mobile_no1 || '|' || color || '|' || demands || '|' || e_cast_name FROM voters WHERE id = 1"));
		// The part takes the server's data version 2 and description, and its id version stays 1.
		assertEquals("2|1|List 2", TestData.value(
				"SELECT dataversion || '|' || idversion || '|' || e_list_description FROM assembly_parts WHERE part_no = 1"));

		// After an update the screen can open the survey export.
		screen.exportSurvey(null);
		assertEquals(ExportSurveyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateWithRenumberedIdsMatchesByVcardThenFullNameThenNames() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		TestData.voter(2, 1, 2, "Shinde", "Sunita", "Ravi", "F", 35, "2", "Rampur");
		TestData.voter(3, 1, 3, "Kale", "Mohan", "Vasant", "M", 60, "3", "Rampur");
		// Gives voters 1 to 3 the mobiles 9800000001 to 9800000003, which mark who each old voter
		// matched.
		TestData.exec("UPDATE voters SET mobile_no1 = '980000000' || id");
		// Only voter 1 keeps a vcardid, and voter 3 also loses its full name, so each voter can
		// match only by a different rule.
		TestData.exec("UPDATE voters SET vcardid = '' WHERE id > 1");
		TestData.exec("UPDATE voters SET full_name = '' WHERE id = 3");
		// The new list (id version 1, here 0) numbers the voters anew.
		zip(1, row(11, 1, "ABC1", "Patil", "Ramesh"), row(12, 2, "", "Shinde", "Sunita", "full_name", "Shinde Sunita Ravi"),
				row(13, 3, "", "Kale", "Mohan", "e_middle_name", "Vasant"), row(14, 4, "ABC4", "Jadhav", "Ravi"));
		UpdateMasterDataActivityOnline screen = updateScreenBehindCheck();
		TextView status = screen.findViewById(R.id.importStatus);
		screen.findViewById(R.id.download).performClick();
		waitFor(() -> status.getText().toString().equals("Done"));

		// In SQLite, || with NULL gives NULL and group_concat skips NULLs, so "14:" shows that the
		// new voter's mobile is an empty string. Ids 11 to 13 each carry over the mobile of the
		// voter they matched.
		assertEquals("11:9800000001,12:9800000002,13:9800000003,14:", TestData.value("SELECT group_concat(x) FROM (SELECT id || ':'"
				+ " || mobile_no1 AS x FROM voters WHERE part_no = 1 ORDER BY id)"));
	}

	@Test
	public void updateServiceSendsActivationOnceStoresCustomerInfoAndSplashAndSaysUpdateAvailable() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		// Stores an activation row that the service has not yet sent.
		new VoterDao(app).activateApp("358240051111110", "worker1", "9822000000", "worker1@example.in", "Asha Patil");
		byte[] png = java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		new File(data, "files/splash").mkdirs();
		Files.write(new File(data, "files/splash/splash_v2.png").toPath(), png);

		for (int run = 0; run < 2; run++) {
			// Reset before each run so the second wait cannot be met by the first run's toast.
			ShadowToast.reset();
			// Started twice with start ids 1 and 2. The check below expects one activation upload
			// in total.
			Robolectric.buildService(DataUpdateCheckService.class).create().startCommand(0, run + 1);
			waitFor(() -> "Update Available".equals(ShadowToast.getTextOfLatestToast()));
		}
		// The first run sends the activation and marks it updated; the second run sends nothing.
		assertEquals(1, server.getAppDownloadsEntries().size());
		assertEquals("worker1", server.getAppDownloadsEntries().get(0).get("userName"));
		assertEquals("1", TestData.value("SELECT updated FROM activation_details"));
		assertEquals("Asha Patil|9822000000|http://data.vendor-app.example/lists", TestData.value("SELECT e_membername || '|' || contactno"
				+ " || '|' || data_server_url FROM memberinfo, applicationinfo"));
		// The stand-in's licence answer is in force: blocked, and the list update (not allowed) is not opened.
		assertEquals("1", TestData.value("SELECT blocked FROM activation"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The image is copied into a hidden folder named after app_id 1001.
		File splash = new File(Environment.getExternalStorageDirectory(), "election/.1001/splash.png");
		assertTrue(Arrays.equals(png, Files.readAllBytes(splash.toPath())));
		// SplashScreen's required permissions are read from its own array field and granted so
		// that it gets past its permission request.
		shadowOf(app).grantPermissions(ReflectionHelpers.<String[]>getField(new SplashScreen(), "permisionsRequired"));
		SplashScreen splashScreen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The stored splash image becomes the layout's background, and the screen then finishes
		// itself.
		assertTrue(splashScreen.findViewById(R.id.splashlayout).getBackground() instanceof BitmapDrawable);
		waitFor(splashScreen::isFinishing);
	}

	@Test
	public void customerInfoWithoutPartsLeavesNoTransactionOpen() throws Exception {
		AppInfoFromServer answer = licensedAnswer();
		// Customer info with no parts list at all.
		answer.assemblly_parts = null;
		VoterDao dao = new VoterDao(app);
		dao.updateAppInfo(answer, dao.getApplicationInformation(), false);
		// This write and read through another connection succeed only once updateAppInfo has
		// finished its transaction. The read also shows that the answer's name was stored next to
		// the new value.
		TestData.exec("UPDATE memberinfo SET l_membername = 'Anil'");
		assertEquals("Anil|Asha Patil", TestData.value("SELECT l_membername || '|' || e_membername FROM memberinfo"));
	}

	@Test
	public void downloadTakesInputBeforeTheCheckRunsAgainAfterStopKeepsItsPartsAndReportsAFailedPart() throws Exception {
		// Part 1's sheet has a column the table lacks before the kept ones and leaves blank cells out; part 2 is missing on the server.
		zipWithWard(1, row(1, 1, "ABC1", "Patil", "Ramesh"), row(2, 2, "ABC2", "Shinde", "Sunita"));
		// Part 1 as an earlier server check stored it; search and select-all come before this one's.
		TestData.exec("INSERT INTO assembly_parts (assembly_no, part_no, e_village, l_village, selected) VALUES (12, 1, 'Rampur', 'Rampur', 1)");
		// Blocks the screen's server check so that search and select-all act before its result
		// arrives.
		holdTasks();
		MasterDataImportActivityOnline screen = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		((EditText) screen.findViewById(R.id.searchString)).setText("ramp");
		screen.findViewById(R.id.selectAll).performClick();
		hold.countDown();
		TextView status = screen.findViewById(R.id.importStatus);
		// The released check still ends at the expired message. The stored part and the ticks made
		// earlier feed the list that afterCheck then builds.
		waitFor(() -> status.getText().toString().equals(EXPIRED));
		ReflectionHelpers.setField(screen, "appInfoFromServer", licensedAnswer());
		afterCheck(screen, Boolean.class, false);
		LinearLayout parts = screen.findViewById(R.id.parts);

		// A run stopped before its first part, then part 1 alone, with part 2 ticked while that run waits to start.
		holdTasks();
		screen.findViewById(R.id.download).performClick();
		// Back during a waiting run asks first; the negative button stops the run before it
		// reaches any part.
		screen.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		waitFor(() -> status.getText().toString().equals("Done"));
		// The stopped run imported nothing, yet it still reached "Done".
		assertEquals("0", TestData.value("SELECT count(*) FROM voters"));
		// Unticks part 2, so the next run holds part 1 alone.
		parts.getChildAt(1).performClick();
		holdTasks();
		screen.findViewById(R.id.download).performClick();
		// Re-ticks part 2 while the run is held. The result below shows the run keeps only the
		// parts that were ticked when it was started.
		parts.getChildAt(1).performClick();
		hold.countDown();
		waitFor(() -> status.getText().toString().equals("Done"));
		// Part 1's two rows are read correctly despite the extra ward column and the left-out
		// blank cells.
		assertEquals("1|1|Ramesh,1|2|Sunita", TestData.value("SELECT group_concat(x) FROM (SELECT part_no || '|' || srno || '|' || e_first_name AS x FROM voters ORDER BY id)"));

		((EditText) screen.findViewById(R.id.searchString)).setText("sita");
		// Searching "sita" leaves Sitapur, part 2, as the only child; its zip is absent on the
		// server.
		parts.getChildAt(0).performClick();
		screen.findViewById(R.id.download).performClick();
		waitFor(() -> "Unable To Download File!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed part re-enables download, and back then finishes the screen at once.
		assertTrue(screen.findViewById(R.id.download).isEnabled());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void updateRefusesAFailedSheetThenRetriesBindsPastAnUnknownColumnAndMergesPastANullVcard() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		TestData.voter(2, 1, 2, "Shinde", "Sunita", "Ravi", "F", 35, "2", "Rampur");
		TestData.exec("UPDATE voters SET mobile_no1 = '980000000' || id, vcardid = CASE id WHEN 1 THEN NULL ELSE vcardid END");
		// A first column the table lacks fails the sheet: the part's voters stay and the update can be tried again.
		zipWithWard(0, row(11, 5, "", "Patil", "Ramesh", "full_name", "Patil Ramesh Anant"), row(12, 6, "ABC2", "Shinde", "Sunita"));
		UpdateMasterDataActivityOnline screen = updateScreenBehindCheck();
		screen.findViewById(R.id.download).performClick();
		waitFor(() -> "Unable To Download File!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1,2", TestData.value("SELECT group_concat(id) FROM voters"));
		assertTrue(screen.findViewById(R.id.download).isEnabled());

		// The same zip is rewritten with ward second, and the retry succeeds.
		zipWithWard(1, row(11, 5, "", "Patil", "Ramesh", "full_name", "Patil Ramesh Anant"), row(12, 6, "ABC2", "Shinde", "Sunita"));
		screen.findViewById(R.id.download).performClick();
		TextView status = screen.findViewById(R.id.importStatus);
		waitFor(() -> status.getText().toString().equals("Done"));
		// Voter 1 has a NULL vcardid and row 11 has none, yet they match by full name; row 12
		// matches voter 2 by vcardid. Both mobiles carry over to the new ids.
		assertEquals("11|1|5|Ramesh|9800000001,12|1|6|Sunita|9800000002", TestData.value("SELECT group_concat(x) FROM (SELECT id || '|'"
				+ " || part_no || '|' || srno || '|' || e_first_name || '|' || mobile_no1 AS x FROM voters ORDER BY id)"));
	}

	// ---- helpers

	/** The list update refused by the stand-in, then behind the check with part 1 to update (version 1 here, 2 there). */
	private UpdateMasterDataActivityOnline updateScreenBehindCheck() throws Exception {
		UpdateMasterDataActivityOnline screen = Robolectric.buildActivity(UpdateMasterDataActivityOnline.class).setup().get();
		TextView status = screen.findViewById(R.id.importStatus);
		waitFor(() -> status.getText().toString().equals(EXPIRED));
		assertFalse(screen.findViewById(R.id.download).isEnabled());
		// The field is set directly here, while the download screen's field is set by reflection.
		screen.appInfoFromServer = licensedAnswer();
		// The update screen's task takes a String. "updateAvailable" leads on to listing the parts
		// to update.
		afterCheck(screen, String.class, "updateAvailable");
		return screen;
	}

	private void noServer() throws Exception {
		server.stop();
		// Binds a free port, then closes it, so the proxy points at a port with no listener and
		// connections fail.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		VendorServer.setJvmHttpProxy(port);
	}

	/** Runs onPostExecute of the screen's own server-check task, as it runs once the server's answer has been checked. */
	private static void afterCheck(Object screen, Class<?> type, Object value) throws Exception {
		// Loads the screen's nested task class by its binary name, for example
		// MasterDataImportActivityOnline$UpdateCheckTask.
		Class<?> task = Class.forName(screen.getClass().getName() + "$UpdateCheckTask");
		// The screen is passed as the constructor's only argument.
		Object instance = ReflectionHelpers.callConstructor(task, ClassParameter.from(screen.getClass(), screen));
		// The type must match the declared parameter exactly for the method to be found: Boolean
		// for the download screen, String for the update screen.
		ReflectionHelpers.callInstanceMethod(instance, "onPostExecute", ClassParameter.from(type, value));
		// Runs the UI work that onPostExecute posted to the main looper before the test reads any
		// views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AppInfoFromServer licensedAnswer() throws Exception {
		// Parses the same file setUp wrote, so the injected answer equals what the server sends.
		// Each call returns a fresh object that a test may change.
		return new Gson().fromJson(new String(Files.readAllBytes(new File(data, "application_info.json").toPath()),
				StandardCharsets.UTF_8), AppInfoFromServer.class);
	}

	private static String part(int part, String village) {
		// Data version 2 matches the dv2 folder that zip writes to, and id version 1 matches the
		// idversion the update test stores.
		return "{\"assembly_no\": 12, \"part_no\": " + part + ", \"e_village\": \"" + village + "\", \"l_village\": \"" + village
				+ "\", \"e_assembly_name\": \"Assembly\", \"l_assembly_name\": \"Assembly\", \"e_list_description\": \"List 2\","
				+ " \"l_list_description\": \"List 2\", \"date_published\": \"2026-01-01\", \"idversion\": 1, \"dataversion\": 2, \"photoversion\": 1}";
	}

	private static String[] columns() {
		SQLiteDatabase db = new DBConnection(TestData.context()).openDataBase();
		try {
			// LIMIT 0 returns the column names without reading rows. The cursor and the database
			// are both closed in finally.
			Cursor c = db.rawQuery("SELECT * FROM voters LIMIT 0", null);
			try {
				return c.getColumnNames();
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/** A voter row of part 1 of assembly 12 as the data server's sheet holds it; extra name/value pairs follow. */
	private static String[] row(int id, int srno, String vcardid, String last, String first, String... extra) {
		List<String> cols = Arrays.asList(columns());
		String[] row = new String[cols.size()];
		// Columns not named stay empty strings, so each sheet row spans every voters column.
		Arrays.fill(row, "");
		String[] values = {"id", "" + id, "assembly_no", "12", "part_no", "1", "srno", "" + srno, "booth_no", "1", "vcardid", vcardid,
				"full_name", last + " " + first, "l_last_name", last, "e_last_name", last, "l_first_name", first, "e_first_name", first,
				"sex", "F", "age", "40", "l_village", "Rampur", "e_village", "Rampur", "color", "white"};
		// Pairs in extra are applied after the defaults and override them. For example, row(11, 5,
		// "", "A", "B", "full_name", "A B C") replaces the built "A B". A name that is not a
		// column makes indexOf return -1, and the assignment then fails.
		for (String[] pairs : new String[][] {values, extra}) {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				row[cols.indexOf(pairs[i])] = pairs[i + 1];
			}
		}
		return row;
	}

	private void zip(int part, String[]... rows) throws Exception {
		// The path uses the election identifier E1, assembly 12 and data version 2 from the
		// customer info, with one zip per part number.
		VendorServer.writeVoterListZip(new File(data, "files/lists/E1/12/dv2/12_" + part + ".zip"), columns(), Arrays.asList(rows));
	}

	/** Holds the app's AsyncTasks (run one by one) back until hold is counted down, as when their worker is slow to start. */
	private void holdTasks() {
		// The lambda waits on this local latch, so a later holdTasks that replaces hold cannot
		// release an earlier block.
		CountDownLatch latch = hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared.
				Thread.currentThread().interrupt();
			}
		});
	}

	/** Part 1's list with a column that the table lacks ("ward") at place at, saved as spreadsheet programs do: blank cells left out. */
	private void zipWithWard(int at, String[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("voters");
		// Row 0 is the header, so data row r comes from rows[r - 1] and the loop runs to
		// rows.length inclusive.
		for (int r = 0; r <= rows.length; r++) {
			String[] values = insert(r == 0 ? columns() : rows[r - 1], at, r == 0 ? "ward" : "W1");
			Row row = sheet.createRow(r);
			for (int c = 0; c < values.length; c++) {
				// Empty values get no cell, which leaves the gaps a spreadsheet program leaves for
				// blank cells.
				if (!values[c].isEmpty()) {
					row.createCell(c).setCellValue(values[c]);
				}
			}
		}
		// Always part 1's zip; a second call overwrites the first.
		File zip = new File(data, "files/lists/E1/12/dv2/12_1.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("12_1.xls"));
			wb.write(out);
		}
	}

	private static String[] insert(String[] values, int at, String value) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
		// throw.
		List<String> list = new ArrayList<String>(Arrays.asList(values));
		list.add(at, value);
		return list.toArray(new String[0]);
	}

	private static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// String.valueOf turns each adapter item into the text compared against the village
			// names.
			items.add(String.valueOf(spinner.getAdapter().getItem(i)));
		}
		return items;
	}

}
