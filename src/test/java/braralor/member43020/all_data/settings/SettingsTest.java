/*
 * Robolectric tests of the settings menu and the screens it opens. They cover the path from the
 * home grid to the settings list, and deleting one serial range within a single part. They also
 * cover editing the symbol stored in memberinfo and finding it in the voter share text, and
 * fetching and deleting photos behind the is_photo_allowed module. The photo test serves a file
 * from a local VendorServer reached through a JVM-wide HTTP proxy. The @After hook stops that
 * server and clears the proxy only when a test started one, so the proxy cannot leak into later
 * tests.
 */
package braralor.member43020.all_data.settings;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.MainActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.data.BackupActivity;
import braralor.member43020.all_data.data.MasterDataImportActivityOnline;
import braralor.member43020.all_data.data.RestoreActivity;
import braralor.member43020.all_data.data.UpdateMasterDataActivityOnline;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.help.VoterHelpActivity;
import braralor.member43020.all_data.searchvoter.VoterDetailActivity;
import braralor.member43020.all_data.views.ExpandableHeightGridView;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set only by the photo download test; it stays null elsewhere, so stopServer then does
	 * nothing.
	 */
	private VendorServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			VendorServer.clearJvmHttpProxy();
		}
	}

	private static Application app() {
		return (Application) TestData.context();
	}


	@Test
	public void homeOtherOpensSettingsMenuWhoseRowsOpenTheirScreens() throws Exception {
		TestData.activatedApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableHeightGridView grid = (ExpandableHeightGridView) main.findViewById(R.id.homeGridView);
		// tiles of the default brand: search, lists, survey, charts, other, language
		grid.performItemClick(null, 4, 4);
		// The home grid starts SettingsActivity through the application, so the next started
		// activity is read from the app's shadow.
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

		SettingsActivity menu = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listsListView);
		// The menu order: clicking row i must start screens[i], and row 4 must read "Delete
		// Voters".
		Class<?>[] screens = { MasterDataImportActivityOnline.class, UpdateMasterDataActivityOnline.class,
				BackupActivity.class, RestoreActivity.class, DeleteVotersActivity.class, NishaniActivity.class,
				PhotosActivity.class, PrintSettingsActivity.class, VoterHelpActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		assertEquals("Delete Voters", list.getAdapter().getItem(4));
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		// The help screen is checked separately: its help41 view must show the label_help41
		// string.
		VoterHelpActivity help = Robolectric.buildActivity(VoterHelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.label_help41), ((TextView) help.findViewById(R.id.help41)).getText().toString());
	}

	@Test
	public void deleteVotersRemovesTheRangeOfTheChosenPartOnly() throws Exception {
		TestData.activatedApp();
		// Part 1 holds ids 1 to 5 and part 2 holds ids 11 to 15; both parts use serials 1 to 5.
		for (int i = 1; i <= 5; i++) {
			TestData.voter(i, 1, i, "Patil", "Ram" + i, "Shankar", "M", 30 + i, "H" + i, "Wadi");
			TestData.voter(10 + i, 2, i, "Jadhav", "Sham" + i, "Rao", "M", 40 + i, "K" + i, "Nagar");
		}
		DeleteVotersActivity screen = Robolectric.buildActivity(DeleteVotersActivity.class).setup().get();
		Spinner parts = (Spinner) screen.findViewById(R.id.partsSpinner);
		assertEquals(2, parts.getAdapter().getCount());
		// The spinner order is not assumed; the index holding "2-Nagar" is found first.
		int part2 = parts.getAdapter().getItem(0).equals("2-Nagar") ? 0 : 1;
		assertEquals("2-Nagar", parts.getAdapter().getItem(part2));
		parts.setSelection(part2);
		TextView status = (TextView) screen.findViewById(R.id.txtStatus);

		// a missing bound deletes nothing
		((EditText) screen.findViewById(R.id.txtDeleteFrom)).setText("2");
		// With only the lower bound set, the screen asks for both bounds and all 10 voters remain.
		screen.deleteVoters(null);
		assertEquals("Plese Provide from and to", status.getText().toString());
		assertEquals("10", TestData.value("SELECT count(*) FROM voters"));

		((EditText) screen.findViewById(R.id.txtDeleteTo)).setText("4");
		// The range 2 to 4 is inclusive and applies to part 2 alone, leaving serials 1 and 5 there
		// and all 5 voters of part 1.
		screen.deleteVoters(null);
		assertEquals("Deleted Successfully", status.getText().toString());
		assertEquals("1,5", TestData.value("SELECT group_concat(srno) FROM (SELECT srno FROM voters WHERE part_no = 2 ORDER BY srno)"));
		assertEquals("5", TestData.value("SELECT count(*) FROM voters WHERE part_no = 1"));
	}

	@Test
	public void deleteVotersWithoutLoadedPartsReportsAnError() throws Exception {
		TestData.activatedApp();
		DeleteVotersActivity screen = Robolectric.buildActivity(DeleteVotersActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.txtDeleteFrom)).setText("1");
		((EditText) screen.findViewById(R.id.txtDeleteTo)).setText("4");
		// With no voters loaded, deleting reports a status that starts with "Error - ".
		screen.deleteVoters(null);
		assertTrue(((TextView) screen.findViewById(R.id.txtStatus)).getText().toString().startsWith("Error - "));
	}

	@Test
	public void symbolIsSavedAndCarriedByTheVoterShareText() throws Exception {
		TestData.activatedApp();
		TestData.exec("UPDATE memberinfo SET e_symbol = 'Kite', l_symbol = 'Patang'");
		TestData.voter(1, 1, 7, "Patil", "Ram", "Shankar", "M", 30, "H1", "Wadi");
		NishaniActivity screen = Robolectric.buildActivity(NishaniActivity.class).setup().get();
		EditText english = (EditText) screen.findViewById(R.id.enishani);
		EditText local = (EditText) screen.findViewById(R.id.lnishani);
		// The screen loads both symbol columns from memberinfo when it opens.
		assertEquals("Kite", english.getText().toString());
		assertEquals("Patang", local.getText().toString());
		english.setText("Lotus");
		local.setText("Kamal");
		// Saving writes both columns; the share text below picks one of them by language.
		screen.updateNishani(null);
		assertEquals("Lotus|Kamal", TestData.value("SELECT e_symbol || '|' || l_symbol FROM memberinfo"));

		Intent show = new Intent(app(), VoterDetailActivity.class).putExtra("id", "1");
		VoterDetailActivity detail = Robolectric.buildActivity(VoterDetailActivity.class, show).setup().get();
		detail.shareInfo("whatsapp");
		String text = shadowOf(app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// LANG_PREF "e" selects the English symbol; any other value selects the local one.
		String symbol = BaseActivity.LANG_PREF.equals("e") ? "Lotus" : "Kamal";
		assertTrue(text, text.contains(BaseActivity.braralorLabels.get("symbol") + " : " + symbol));
	}

	@Test
	public void photosNeedThePhotoModule() throws Exception {
		TestData.activatedApp();
		TestData.voter(1, 1, 7, "Patil", "Ram", "Shankar", "M", 30, "H1", "Wadi");
		PhotosActivity screen = Robolectric.buildActivity(PhotosActivity.class).setup().get();
		// Without the photo module, a toast refuses the download and no task is created.
		screen.downloadPhotos(null);
		assertEquals("Not Allowed ! Contact Admin", ShadowToast.getTextOfLatestToast());
		assertNull(screen.downLoadPhotoTask);
	}

	@Test
	public void photosAreFetchedShownInTheVoterDetailAndDeleted() throws Exception {
		TestData.activatedApp("is_photo_allowed");
		// The server URL and identifiers set here, with the part's photoversion, make up the
		// request path of each photo.
		TestData.exec("UPDATE applicationinfo SET election_id = 7, election_identifier = 'EL7',"
				+ " photo_server_url = 'http://photos.vendor-app.example/pics'");
		TestData.voter(1, 1, 7, "Patil", "Ram", "Shankar", "M", 30, "H1", "Wadi");
		TestData.voter(2, 1, 8, "Patil", "Sita", "Ram", "F", 28, "H1", "Wadi");
		TestData.exec("UPDATE assembly_parts SET photoversion = 3");
		// appInfo is reloaded because the download reads the static copy, not the database.
		BaseActivity.appInfo = new VoterDao(app()).getApplicationInformation();

		File data = new File(app().getCacheDir(), "vendor");
		// Only Ram's photo (part 1, serial 7) is served; Sita's request for serial 8 finds
		// nothing.
		File served = new File(data, "files/pics/photos/EL7/12/dv3/12_1/v_1_7.jpg");
		served.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(served);
		Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Port 0 picks a free port, and the JVM proxy sends the photo host's requests to this
		// server.
		server = new VendorServer(data).start(0);
		VendorServer.setJvmHttpProxy(server.getPort());

		final PhotosActivity screen = Robolectric.buildActivity(PhotosActivity.class).setup().get();
		// Threads alive now are recorded so that the download's own threads can be picked out and
		// joined later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		screen.downloadPhotos(null);
		final File part = new File(Environment.getExternalStorageDirectory(), "election/.photos/7/12_1");
		final TextView msg = (TextView) screen.findViewById(R.id.showmsg);
		final File photo = new File(part, "v_1_7.jpg");
		// each photo has its own thread, which the task waits for: join those threads too
		waitFor(() -> !screen.downloading);
		for (Thread fetch : Thread.getAllStackTraces().keySet()) {
			// Only new threads with the default "Thread-" name are joined, which leaves the
			// framework threads alone.
			if (!before.contains(fetch) && fetch.getName().startsWith("Thread-")) {
				fetch.join();
			}
		}
		// Equal lengths show the stored photo holds the served bytes; the missing photo leaves no
		// empty file behind.
		assertEquals(served.length(), photo.length());
		assertFalse(new File(part, "v_1_8.jpg").exists());

		Intent show = new Intent(app(), VoterDetailActivity.class).putExtra("id", "1");
		VoterDetailActivity detail = Robolectric.buildActivity(VoterDetailActivity.class, show).setup().get();
		// Once the photo is stored, the detail screen shows it in voterImage.
		assertNotNull(((ImageView) detail.findViewById(R.id.voterImage)).getDrawable());

		screen.deletePhotos(null);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Deletion waits for confirmation; after the positive click, idle() runs the posted work
		// and the flag is polled until the work ends.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !screen.downloading);
		// The part's photo folder is gone and the screen shows the success message.
		assertFalse(part.exists());
		assertEquals("Done Successfully!", msg.getText().toString());
	}
}
