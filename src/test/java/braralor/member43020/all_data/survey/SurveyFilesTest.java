/*
 * Tests moving survey data through files. The export screen zips one xls sheet of surveyed voters
 * per part plus an app-info sheet, copies the zip to Documents and can upload it to the survey
 * server. The import screen takes a zip from the FileChooser or the server's list, checks it,
 * lists the fields, and imports them, either filling only empty fields or overwriting. setUp
 * points survey_server_url at a local VendorServer, reloads appInfo, and seeds three voters across
 * parts 3 and 4, with survey values on voters 1 and 3. The work finishes asynchronously, so the
 * helpers poll with waitFor on the latest dialog message or the import result text.
 */
package braralor.member43020.all_data.survey;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.VoterDao;
import com.ktb.fileexplorer.FileChooser;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyFilesTest {

	/**
	 * The name export gives this app and device; only this name should appear in the server's list
	 * for this device.
	 */
	private static final String ZIP_NAME = "Survey_1001_358240051111110_worker1.zip";
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp("is_survey");
		server = new VendorServer(Files.createTempDirectory("vendor").toFile()).start(0);
		VendorServer.setJvmHttpProxy(server.getPort());
		// The base URL is bound as a parameter and appInfo is reloaded, because the screens read
		// the static copy.
		TestData.exec("UPDATE applicationinfo SET survey_server_url = ?", server.getBaseUrl());
		BaseActivity.appInfo = new VoterDao(TestData.context()).getApplicationInformation();
		TestData.voter(1, 3, 1, "Patil", "Ram", "Shankar", "M", 40, "12", "Wadi");
		TestData.voter(2, 3, 2, "Patil", "Sita", "Ram", "F", 35, "12", "Wadi");
		TestData.voter(3, 4, 1, "More", "Anil", "Vasant", "M", 50, "7", "Pur");
		TestData.exec("UPDATE voters SET mobile_no1 = '9876543210', color = 'red', e_cast_name = 'Maratha', l_cast_name = 'Maratha' WHERE id = 1");
		TestData.exec("UPDATE voters SET demands = 'Water' WHERE id = 3");
	}

	@After
	public void tearDown() {
		server.stop();
		VendorServer.clearJvmHttpProxy();
	}


	private static String alertMessage() {
		// Gives an empty string when no dialog exists yet, so the startsWith checks inside waitFor
		// never see null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Runs the export screen's Export; returns the zip it wrote. */
	private static File export(ExportSurveyActivity screen) throws Exception {
		// The finished export shows a dialog "Location : " followed by the zip's path, which is
		// parsed from the message.
		screen.backupData(null);
		waitFor(() -> alertMessage().startsWith("Location : "));
		return new File(alertMessage().substring("Location : ".length()));
	}

	private static Sheet sheet(ZipFile zip, String entry, String sheet) throws Exception {
		InputStream in = zip.getInputStream(zip.getEntry(entry));
		// Each entry is read whole and parsed from byte 1030 onward, so the test depends on the
		// entries carrying that many bytes before the workbook.
		byte[] bytes = in.readAllBytes();
		return new HSSFWorkbook(new ByteArrayInputStream(bytes, 1030, bytes.length - 1030)).getSheet(sheet);
	}

	@Test
	public void exportWritesSurveyedVotersPerPartAndSendUploadsIt() throws Exception {
		ExportSurveyActivity screen = Robolectric.buildActivity(ExportSurveyActivity.class).setup().get();
		// Sending stays disabled until an export succeeds.
		assertFalse(screen.findViewById(R.id.posttoserver).isEnabled());
		File file = export(screen);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "election/export/" + ZIP_NAME), file);
		try (ZipFile zip = new ZipFile(file)) {
			assertNotNull(zip.getEntry("app_info.xls"));
			assertEquals("1001", sheet(zip, "app_info.xls", "applicationinfo").getRow(1).getCell(0).getStringCellValue());
			Sheet part3 = sheet(zip, "12_3.xls", "voters");
			// Part 3 has Ram and Sita, but only Ram has survey values, so the sheet holds a header
			// row and one voter row.
			assertEquals(1, part3.getLastRowNum());
			Row head = part3.getRow(0);
			Row row = part3.getRow(1);
			assertEquals("id", head.getCell(0).getStringCellValue());
			assertEquals("1", row.getCell(0).getStringCellValue());
			assertEquals("mobile_no1", head.getCell(9).getStringCellValue());
			assertEquals("9876543210", row.getCell(9).getStringCellValue());
			assertEquals("Water", sheet(zip, "12_4.xls", "voters").getRow(1).getCell(19).getStringCellValue());
			// Three entries: app_info.xls and one sheet for each of the two parts.
			assertEquals(3, zip.size());
		}
		File documents = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ZIP_NAME);
		// The copy in Documents must be byte for byte the same as the exported zip.
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(documents.toPath()));

		assertTrue(screen.findViewById(R.id.posttoserver).isEnabled());
		screen.findViewById(R.id.posttoserver).performClick();
		// The upload is stored by app id under uploads/1001 and must equal the local zip.
		waitFor(() -> alertMessage().startsWith("File Uploaded"));
		assertEquals("File Uploaded Successfully : " + ZIP_NAME, alertMessage());
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(server.getFolder(), "uploads/1001/" + ZIP_NAME).toPath()));

		// An export that cannot write its archive says so and disables sending.
		assertTrue(file.delete() && file.mkdir());
		// A directory now sits at the zip's path, so writing fails; the wait lasts until the
		// upload message is replaced.
		screen.backupData(null);
		waitFor(() -> !alertMessage().startsWith("File Uploaded"));
		assertEquals("Something Went wrong", alertMessage());
		assertFalse(screen.findViewById(R.id.posttoserver).isEnabled());
	}

	@Test
	public void sendWithoutSurveyModuleIsRefused() throws Exception {
		// With the survey module off, export still works, but sending is refused and nothing
		// reaches the server.
		TestData.exec("UPDATE applicationinfo SET is_survey = 0");
		ExportSurveyActivity screen = Robolectric.buildActivity(ExportSurveyActivity.class).setup().get();
		export(screen);
		screen.posttoserver(null);
		assertEquals("Module Not Activated", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(server.getFolder(), "uploads/1001/" + ZIP_NAME).exists());
	}

	private static ImportSurveyActivity importScreen() {
		return Robolectric.buildActivity(ImportSurveyActivity.class).setup().get();
	}

	private static String result(ImportSurveyActivity screen) {
		return ((TextView) screen.findViewById(R.id.importResult)).getText().toString();
	}

	/** Picks the file with the chooser and waits for the analysis. */
	private static void choose(ImportSurveyActivity screen, File file) throws Exception {
		screen.selectFile(null);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FileChooser.class.getName(), chooser.getComponent().getClassName());
		// The chooser answers with the folder and the file name as separate extras.
		shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().putExtra("GetPath", file.getParent()).putExtra("GetFileName", file.getName()));
		// Analysis ends in a message ending in "File" (valid or invalid) or starting with
		// "Cannot".
		waitFor(() -> result(screen).endsWith("File") || result(screen).startsWith("Cannot"));
	}

	/** Clicks "Start Survey Import" and waits for the end. */
	private static void runImport(ImportSurveyActivity screen) throws Exception {
		((ViewGroup) screen.findViewById(R.id.ll)).getChildAt(0).performClick();
		waitFor(() -> result(screen).equals("Data Imported Successfully"));
	}

	@Test
	public void importFromFileFillsOnlyEmptyFieldsUnlessOverwriteIsChosen() throws Exception {
		File file = export(Robolectric.buildActivity(ExportSurveyActivity.class).setup().get());
		// Voter 1's mobile and caste are cleared while its colour becomes green, so a fill-only
		// import should restore the first three and keep green.
		TestData.exec("UPDATE voters SET mobile_no1 = '', color = 'green', e_cast_name = '', l_cast_name = '' WHERE id = 1");
		TestData.exec("UPDATE voters SET demands = '' WHERE id = 3");
		ImportSurveyActivity screen = importScreen();
		choose(screen, file);
		assertEquals("Valid File", result(screen));
		ViewGroup options = (ViewGroup) screen.findViewById(R.id.ll);
		assertEquals("Start Survey Import", ((Button) options.getChildAt(0)).getText().toString());
		assertEquals("mobile_no1", ((TextView) options.getChildAt(1)).getText().toString());
		// 21 children: the start button followed by one row per field, mobile_no1 first.
		assertEquals(21, options.getChildCount());
		runImport(screen);
		assertEquals("9876543210|green|Maratha|Maratha", TestData.value(
				"SELECT mobile_no1 || '|' || color || '|' || e_cast_name || '|' || l_cast_name FROM voters WHERE id = 1"));
		assertEquals("Water", TestData.value("SELECT demands FROM voters WHERE id = 3"));
		// Sita had no demands in the file, so hers stay empty.
		assertEquals("", TestData.value("SELECT demands FROM voters WHERE id = 2"));

		((android.widget.RadioButton) screen.findViewById(R.id.overwrite)).setChecked(true);
		// Once overwrite is checked, the file's red replaces green.
		runImport(screen);
		assertEquals("red", TestData.value("SELECT color FROM voters WHERE id = 1"));
	}

	@Test
	public void fileOfAnotherAppNeedsItsKeyAndMatchesVotersByCard() throws Exception {
		// The zip is exported under another app id, then this app's id is restored and appInfo
		// reloaded.
		TestData.exec("UPDATE applicationinfo SET app_id = '2002'");
		File file = export(Robolectric.buildActivity(ExportSurveyActivity.class).setup().get());
		TestData.exec("UPDATE applicationinfo SET app_id = '1001'");
		BaseActivity.appInfo = new VoterDao(TestData.context()).getApplicationInformation();
		// This app's own list: the same voters under other ids.
		TestData.exec("UPDATE voters SET id = id + 100, mobile_no1 = ''");
		ImportSurveyActivity screen = importScreen();
		((EditText) screen.findViewById(R.id.txtSurveyKey)).setText("not-the-key");
		choose(screen, file);
		// With a wrong key, the file is refused and no import options are shown.
		assertTrue(result(screen).startsWith("Cannot Import! Survey File Is Not From Same Application"));
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll)).getChildCount());

		((EditText) screen.findViewById(R.id.txtSurveyKey)).setText("");
		choose(screen, file);
		// With the key field emptied, the same file is accepted and Ram's mobile reaches id 101.
		assertEquals("Valid File", result(screen));
		runImport(screen);
		assertEquals("9876543210", TestData.value("SELECT mobile_no1 FROM voters WHERE id = 101"));
	}

	@Test
	public void brokenFilesAreNotReportedAsValidOrImported() throws Exception {
		File file = export(Robolectric.buildActivity(ExportSurveyActivity.class).setup().get());
		TestData.exec("UPDATE voters SET mobile_no1 = ''");
		// An entry whose name is not assembly_part.xls stops the import.
		File odd = new File(file.getParent(), "odd.zip");
		// Rebuilds the zip with an extra "notes.xls" entry holding app_info's bytes, in between
		// the real entries.
		try (ZipFile in = new ZipFile(file); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(odd))) {
			for (String name : new String[] { "app_info.xls", "notes.xls", "12_3.xls", "12_4.xls" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(in.getInputStream(in.getEntry(name.startsWith("notes") ? "app_info.xls" : name)).readAllBytes());
			}
		}
		ImportSurveyActivity screen = importScreen();
		choose(screen, odd);
		// Analysis still calls it valid, but the import fails and writes nothing.
		assertEquals("Valid File", result(screen));
		((ViewGroup) screen.findViewById(R.id.ll)).getChildAt(0).performClick();
		waitFor(() -> true);
		assertEquals("Import Failed", result(screen));
		assertEquals("", TestData.value("SELECT mobile_no1 FROM voters WHERE id = 1"));

		// A part without its id version leaves an empty cell in the file's parts sheet.
		TestData.exec("UPDATE assembly_parts SET idversion = NULL");
		// Re-exporting after idversion is cleared gives a file that analysis calls invalid.
		choose(screen, export(Robolectric.buildActivity(ExportSurveyActivity.class).setup().get()));
		assertEquals("Invalid File", result(screen));
	}

	@Test
	public void importFromServerListsThisDevicesFileAndDownloadsIt() throws Exception {
		File file = export(Robolectric.buildActivity(ExportSurveyActivity.class).setup().get());
		File uploads = new File(server.getFolder(), "uploads/1001");
		uploads.mkdirs();
		// One copy carries this device's name and the other a different device's; only the first
		// should be listed.
		Files.copy(file.toPath(), new File(uploads, ZIP_NAME).toPath());
		Files.copy(file.toPath(), new File(uploads, "Survey_1001_999_other.zip").toPath());
		TestData.exec("UPDATE voters SET mobile_no1 = ''");
		ImportSurveyActivity screen = importScreen();
		screen.downloadFile(null);
		ViewGroup files = (ViewGroup) screen.findViewById(R.id.filesll);
		waitFor(() -> files.getChildCount() > 0);
		assertEquals(1, files.getChildCount());
		Button listed = (Button) files.getChildAt(0);
		assertEquals(ZIP_NAME, listed.getText().toString());
		// Clicking the listed file downloads it and runs the same analysis as a picked file.
		listed.performClick();
		waitFor(() -> result(screen).endsWith("File"));
		assertEquals("Valid File", result(screen));
		runImport(screen);
		assertEquals("9876543210", TestData.value("SELECT mobile_no1 FROM voters WHERE id = 1"));
	}
}
