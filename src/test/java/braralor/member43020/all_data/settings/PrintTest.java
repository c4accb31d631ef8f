/*
 * Robolectric tests of printing. They cover the print settings screen, which saves and removes a
 * header picture in external storage and keeps the printer choice and print flags in the
 * "settings" preferences. They also cover the voter detail screen, which prints slips along three
 * paths chosen by the "printer" preference. The helpers build a small voter list, pair one fake
 * Bluetooth device and run the main looper. Static state is shared across screens and tests, so
 * tests set it before they act: BaseActivity.appInfo, VoterDetailActivity.isConnected and
 * mPrinter, and BluetoothPrinter.INSTANCE. The two tests that drive BluetoothPrinter directly read
 * or feed the streams of a shadowed RFCOMM socket, and in finally they disconnect and join the
 * listening thread.
 */
package braralor.member43020.all_data.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.optiquall.print.Bluetooth;
import com.optiquall.print.DeviceListActivity;
import com.printer.BluetoothPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.VoterBean;
import braralor.member43020.all_data.searchvoter.VoterDetailActivity;
import braralor.member43020.all_data.util.PrintUtils;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

	/**
	 * Cast to Application so the shadow can grant permissions and record the activities that get
	 * started.
	 */
	private static Application app() {
		return (Application) TestData.context();
	}

	private static File headerFile() {
		// Where the settings screen stores the chosen header and where the print path reads it;
		// tests create, truncate or replace this file directly.
		return new File(Environment.getExternalStorageDirectory(), "election/.1001/print_header.png");
	}

	/** A PNG of the given size and colour in the app's cache, as a picker would hand it back. */
	private static Uri picture(int width, int height, int color) throws Exception {
		// The file name is fixed, so each call overwrites the last picture; the first printer test
		// relies on that name when it moves the file into the header's place.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	@Test
	public void headerImageIsChosenShownAndDeleted() throws Exception {
		TestData.activatedApp();
		PrintSettingsActivity screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.imageView2);
		// A null view is passed because the handler does not use it; the screen answers with a
		// chooser intent, and the picked 200 by 50 picture comes back as its result.
		screen.chooseImage(null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture(200, 50, Color.BLACK)));

		// sameAs compares pixels, so assertFalse shows the view holds the picked picture and not
		// the built-in header.
		Bitmap placeholder = BitmapFactory.decodeResource(screen.getResources(), R.drawable.print_header);
		assertTrue(BitmapFactory.decodeFile(headerFile().getAbsolutePath()).getWidth() > 0);
		assertFalse(placeholder.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));

		// a new screen shows the saved header
		screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		image = (ImageView) screen.findViewById(R.id.imageView2);
		assertFalse(placeholder.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));

		// Deleting removes the stored file and puts the built-in header back in the same screen,
		// without a restart.
		screen.deleteImage(null);
		assertFalse(headerFile().exists());
		assertTrue(placeholder.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	@Test
	public void headerThatCannotBeReadOrStoredLeavesTheBuiltInOne() throws Exception {
		TestData.activatedApp();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a cut-short PNG decodes to null
		// Only four bytes are written, so decoding yields null and the screen must fall back to
		// the built-in header.
		headerFile().getParentFile().mkdirs();
		FileOutputStream cut = new FileOutputStream(headerFile());
		cut.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		cut.close();
		PrintSettingsActivity screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.imageView2);
		Bitmap placeholder = BitmapFactory.decodeResource(screen.getResources(), R.drawable.print_header);
		assertTrue(placeholder.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));

		// a file where the header's folder belongs: the picked image can't be stored
		assertTrue(headerFile().delete() && headerFile().getParentFile().delete() && headerFile().getParentFile().createNewFile());
		// With a plain file where the folder should be, saving fails; the screen reports "Not
		// Saved" and keeps the built-in header on view.
		screen.chooseImage(null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picture(200, 50, Color.BLACK)));
		assertEquals("Not Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(placeholder.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	@Test
	public void printerChoiceAndPrintFlagsAreKeptAcrossRestarts() throws Exception {
		// Activates the app with the Bluetooth printer module; with nothing saved, printer2 starts
		// checked and the printer choice is visible.
		TestData.activatedApp("is_bluetooth_printer");
		PrintSettingsActivity screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.printer2)).isChecked());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.radioPrinter).getVisibility());
		screen.findViewById(R.id.printer3).performClick();
		// Every flag starts checked. Each one is clicked once to clear it, then chkParty is
		// clicked again, so only chkParty should survive a restart.
		int[] flags = { R.id.chkDescription, R.id.chkCandidateName, R.id.chkParty, R.id.chkSymbol, R.id.chkBooth };
		for (int id : flags) {
			assertTrue(((CheckBox) screen.findViewById(id)).isChecked());
			screen.findViewById(id).performClick();
		}
		screen.findViewById(R.id.chkParty).performClick();

		screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.printer3)).isChecked());
		assertFalse(((RadioButton) screen.findViewById(R.id.printer2)).isChecked());
		for (int id : flags) {
			// The comparison expects true only for chkParty and false for the other four flags.
			assertEquals(id == R.id.chkParty, ((CheckBox) screen.findViewById(id)).isChecked());
		}
		// The choice is stored as the string "3". The default true passed for chkBooth means a
		// missing key would fail the check.
		assertEquals("3", app().getSharedPreferences("settings", 0).getString("printer", null));
		assertFalse(app().getSharedPreferences("settings", 0).getBoolean("chkBooth", true));
	}

	/** An app with the printer module, the given printer pref and a small list: Ram, his wife Sita (by name), Sham (same house). */
	private static VoterDetailActivity printingApp(String printer, String... modules) throws Exception {
		TestData.activatedApp(modules);
		// BaseActivity.appInfo is static and read by the print code, so it is reloaded after the
		// UPDATEs below.
		TestData.exec("UPDATE applicationinfo SET prabhagno = 'Ward 5'");
		TestData.exec("UPDATE memberinfo SET l_membername = 'Anil', e_membername = 'Anil', l_partyname = 'Jan Party',"
				+ " e_partyname = 'Jan Party', l_symbol = 'Kite', e_symbol = 'Kite'");
		BaseActivity.appInfo = new VoterDao(app()).getApplicationInformation();
		TestData.voter(1, 1, 7, "Patil", "Ram", "Shankar", "M", 40, "H1", "Wadi");
		TestData.voter(2, 1, 8, "Patil", "Sita", "Ram", "F", 35, "H1", "Wadi");
		TestData.voter(3, 1, 9, "Jadhav", "Sham", "Rao", "M", 50, "H1", "Wadi");
		// Only Sita gets familyid F2. The house print of Ram (F9) therefore takes Sham and not
		// Sita, while the print by name takes Sita and not Sham.
		TestData.exec("UPDATE voters SET draft_srno = srno, familyid = CASE WHEN id = 2 THEN 'F2' ELSE 'F9' END");
		// This preference picks the print path; the tests below use "1", "2" and "3".
		app().getSharedPreferences("settings", 0).edit().putString("printer", printer).commit();
		// Permissions and an enabled adapter let the Bluetooth paths go ahead instead of stopping
		// early.
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The detail screen opens on voter id "1", who is Ram.
		Intent show = new Intent(app(), VoterDetailActivity.class).putExtra("id", "1");
		return Robolectric.buildActivity(VoterDetailActivity.class, show).setup().get();
	}

	private static BluetoothDevice pairedPrinter(String name) {
		// The address is fixed, so each call replaces the bonded set with this single device.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(device)));
		return device;
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, which is where a print waiting on a connection
		// is carried out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void printer1PrintsTheVoterSlipWithHeaderOnceConnected() throws Exception {
		VoterDetailActivity detail = printingApp("1", "is_bluetooth_printer");
		// The device carries VoterDetailActivity.printer_name, so printer path 1 can find it among
		// the bonded devices.
		pairedPrinter(VoterDetailActivity.printer_name);
		picture(200, 50, Color.BLACK);
		headerFile().getParentFile().mkdirs();
		// Moving the picture into the header's place makes the slip start with one printed image.
		assertTrue(new File(app().getCacheDir(), "picked.png").renameTo(headerFile()));
		// With isConnected false, the print first connects, and the slip is only sent after idle()
		// runs the queued work.
		VoterDetailActivity.isConnected = false;
		detail.Print(null);
		idle();
		String text = VoterDetailActivity.mPrinter.getPrintedText();
		assertEquals(1, VoterDetailActivity.mPrinter.getPrintedImages().size());
		// The slip opens with the ward, then candidate, party and symbol lines built from the
		// labels of the current language.
		assertTrue(text, text.startsWith("Ward 5\n" + label("candidate") + " : Anil\n" + label("party_name")
				+ " : Jan Party\n" + label("symbol") + " : Kite\n"));
		assertTrue(text, text.contains(label("name") + " : Patil Ram Shankar\n" + label("part_no") + " : 1\n"
				+ label("srno") + " : 7\n" + label("vcardid") + " : ABC1\n" + label("boothaddress") + " : 1 - School\n"));

		// a family print gives the slips of the whole family, when connected and when it waits on the connection
		detail.printFamilyByHouse(null);
		text = VoterDetailActivity.mPrinter.getPrintedText();
		assertTrue(text, text.contains("Jadhav Sham Rao") && !text.contains("Sita"));
		VoterDetailActivity.isConnected = false;
		detail.printFamilyByName(null);
		idle();
		text = VoterDetailActivity.mPrinter.getPrintedText();
		// The absence of Sham shows that the text read back covers only the latest print, not the
		// earlier house print.
		assertTrue(text, text.contains("Patil Ram Shankar") && text.contains("Patil Sita Ram") && !text.contains("Sham"));
	}

	@Test
	public void printer2PrintsTheFamilyByNameAfterThePrinterIsPickedAndKeepsToThePrintFlags() throws Exception {
		VoterDetailActivity detail = printingApp("2", "is_bluetooth_printer");
		BluetoothDevice device = pairedPrinter("MPT-II");
		// Printer 2 without a connection first starts DeviceListActivity for a result; the
		// returned address connects the service.
		detail.printFamilyByName(null);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, device.getAddress()));
		assertTrue(Bluetooth.isPrinterConnected(app(), detail));

		// Called again once connected, it prints the family by name; with every flag on, the party
		// and booth lines appear.
		detail.printFamilyByName(null);
		String text = Bluetooth.getServiceInstance().getPrintedText();
		assertTrue(text, text.contains("Patil Ram Shankar") && text.contains("Patil Sita Ram") && !text.contains("Sham"));
		assertTrue(text, text.contains(label("party_name") + " : Jan Party") && text.contains(" : 1 - School"));

		// The flags are read from preferences at print time, so changing them here alters the next
		// slip without reopening the screen.
		detail.getSharedPreferences("settings", 0).edit().putBoolean("chkParty", false).putBoolean("chkBooth", false).commit();
		detail.Print(null);
		// The service's text builds up across prints, so cutting off the first print's length
		// isolates the new slip.
		String again = Bluetooth.getServiceInstance().getPrintedText().substring(text.length());
		assertTrue(again, again.contains("Patil Ram Shankar") && again.contains(label("candidate") + " : Anil"));
		assertFalse(again, again.contains("Jan Party") || again.contains("School"));
	}

	@Test
	public void printer3ListsThePrinterAndPrintsTheFamilyByHouseWhenItConnects() throws Exception {
		VoterDetailActivity detail = printingApp("3", "is_bluetooth_printer");
		BluetoothDevice device = pairedPrinter("BTP-58");
		// Printer 3 without a connection shows a toast and a dialog listing printers; the family
		// print waits for a connection.
		detail.printFamilyByHouse(null);
		assertEquals("Printer is not connected", ShadowToast.getTextOfLatestToast());
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());

		// The accept thread is captured before connecting so finally can stop it.
		Thread listening = ReflectionHelpers.getField(BluetoothPrinter.INSTANCE, "acceptThread");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothPrinter.SERVICE_UUID);
		// Hands over a socket as if it had been accepted; the waiting family print is then written
		// to the socket's output.
		BluetoothPrinter.INSTANCE.connected(socket, device);
		idle();
		try {
			InputStream sink = shadowOf(socket).getOutputStreamSink();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] feed = { 0x1B, 0x64, 0x04 };
			// Polls up to 200 times, 10 ms apart, draining the available bytes and stopping once
			// the received text ends with the feed bytes.
			for (int i = 0; i < 200 && !new String(got.toByteArray(), "UTF-8").endsWith(new String(feed, "UTF-8")); i++) {
				while (sink.available() > 0) {
					got.write(sink.read());
				}
				Thread.sleep(10);
			}
			String text = new String(got.toByteArray(), "UTF-8");
			assertTrue(text, text.startsWith("\u001B@Ward 5\n"));
			// The print is by house, so Ram and Sham appear and Sita does not.
			assertTrue(text, text.contains("Patil Ram Shankar") && text.contains("Jadhav Sham Rao") && !text.contains("Sita"));
		} finally {
			// Disconnect first, then stop and join the listener, so no thread outlives the test.
			BluetoothPrinter.INSTANCE.disconnectFromPrinter();
			// Robolectric's server socket, unlike a device's, doesn't end a waiting accept() on close()
			listening.interrupt();
			listening.join();
		}
	}

	@Test
	public void printerReportsAFailedConnectAndReadsStatusAfterAnAcknowledgement() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With the adapter disabled, connect fails and the printer returns to listening; the null
		// second argument is passed as it stands.
		BluetoothPrinter.INSTANCE.initService(app(), null);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// with Bluetooth off no socket can be made: the connect fails and the printer listens again
		BluetoothPrinter.INSTANCE.connect(device);
		Thread listening = null;
		try {
			// The state turns to STATE_LISTEN only after the failed attempt, and only then is the
			// toast checked and the new accept thread read.
			TestData.waitFor(() -> BluetoothPrinter.INSTANCE.getState() == BluetoothPrinter.STATE_LISTEN);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to connect printer"));
			listening = ReflectionHelpers.getField(BluetoothPrinter.INSTANCE, "acceptThread");

			final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothPrinter.SERVICE_UUID);
			BluetoothPrinter.INSTANCE.connected(socket, device);
			// Bytes written to this feeder arrive on the socket's input, as if the printer had
			// sent them.
			OutputStream printer = shadowOf(socket).getInputStreamFeeder();
			printer.write(0xAA); // the printer took a chunk
			// Waiting until the byte is consumed makes the status bytes below arrive as a separate
			// read after the acknowledgement.
			TestData.waitFor(() -> socket.getInputStream().available() == 0);
			printer.write(new byte[] { 0x1B, 0x00, 0x66, 0x00 });
			// This four-byte reply is expected to end in a "PAPER OUT" toast.
			TestData.waitFor(() -> "PAPER OUT".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			BluetoothPrinter.INSTANCE.disconnectFromPrinter();
			// listening stays null if the test fails before the accept thread is read.
			if (listening != null) {
				listening.interrupt();
				listening.join();
			}
		}
	}

	@Test
	public void printingWithoutThePrinterModuleIsRefused() throws Exception {
		// No module is activated, so the print button is invisible, Print is refused with a toast
		// and no device list is started.
		VoterDetailActivity detail = printingApp("2");
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.print).getVisibility());
		detail.Print(null);
		assertEquals("Module Not Activated", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());
		PrintSettingsActivity screen = Robolectric.buildActivity(PrintSettingsActivity.class).setup().get();
		// The settings screen hides the printer choice entirely (GONE, not INVISIBLE) without the
		// module.
		assertEquals(View.GONE, screen.findViewById(R.id.radioPrinter).getVisibility());
	}

	@Test
	public void whatsappSlipIsWrittenAsPngUnderElection() throws Exception {
		printingApp("2", "is_bluetooth_printer");
		// Family F9 is Ram and Sham; generateWhatsappSlip returns a base name, and the PNG sits at
		// election/<name>.png.
		ArrayList<VoterBean> family = new VoterDao(app()).getFamilyVoters(" familyid = 'F9'");
		String name = PrintUtils.generateWhatsappSlip(family, BaseActivity.appInfo, app().getSharedPreferences("settings", 0));
		Bitmap slip = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "election/" + name + ".png").getAbsolutePath());
		// The width is fixed at 576, while a one-voter slip comes out shorter than the two-voter
		// one, so the height grows with the list.
		assertEquals(576, slip.getWidth());
		int plain = slip.getHeight();
		name = PrintUtils.generateWhatsappSlip(family.subList(0, 1), BaseActivity.appInfo, app().getSharedPreferences("settings", 0));
		slip = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "election/" + name + ".png").getAbsolutePath());
		assertTrue(slip.getHeight() < plain);
	}

	private static String label(String key) {
		// Looks up the label in the static map of the current language; a missing key gives null
		// and would print as "null".
		return BaseActivity.braralorLabels.get(key);
	}
}
