/*
 * Tests VoterDetailActivity for voter 1: the fields it shows, flags and colour written straight to
 * the voters table and returned in the result intent, address and phone edits typed or picked from
 * contacts, calls, the searches for related voters, sharing by WhatsApp, email and SMS, and the
 * module checks. setUp seeds five voters whose local names are the upper-cased English ones, puts
 * ids 1 to 3 in family 7, gives ids 1 and 2 one address and mobile, and opens the detail for id
 * "1". The helpers read the latest AlertDialog, type into it and confirm, pop the next started
 * intent, and stub contact lookups with RoboCursor.
 */
package braralor.member43020.all_data.searchvoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.survey.VoterDetailActivityForSurvey;

@RunWith(RobolectricTestRunner.class)
public class VoterDetailTest {

	/**
	 * Opened on voter 1 by setUp; tests that change settings or data reopen it so that it reads
	 * them again.
	 */
	private VoterDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp();
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Ganpat", "M", 60, "5", "Wadi");
		TestData.voter(2, 1, 2, "Patil", "Suresh", "Ramesh", "M", 35, "5", "Wadi");
		TestData.voter(3, 1, 3, "Patil", "Ajay", "Suresh", "M", 10, "5", "Wadi");
		// Voter 4 repeats voter 1's name and age in part 2, which is what the repeated-voting
		// search finds.
		TestData.voter(4, 2, 4, "Patil", "Ramesh", "Ganpat", "M", 60, "9", "Pur");
		TestData.voter(5, 1, 5, "Shinde", "Kisan", "Ramesh", "M", 45, "7", "Wadi");
		// local-language names differ from the English ones, as in a real list
		TestData.exec("UPDATE voters SET l_last_name = upper(e_last_name), l_first_name = upper(e_first_name),"
				+ " l_middle_name = upper(e_middle_name), draft_srno = srno, boothid = id / 5 + 1");
		TestData.exec("UPDATE voters SET familyid = 7 WHERE id IN (1, 2, 3)");
		TestData.exec("UPDATE voters SET l_address = 'Main Road', mobile_no1 = '9876543210' WHERE id IN (1, 2)");
		TestData.exec("UPDATE applicationinfo SET prabhagno = 'Ward 4'");
		TestData.exec("UPDATE memberinfo SET l_membername = 'Anil'");
		detail = open("1");
	}

	private static VoterDetailActivity open(String id) {
		return Robolectric.buildActivity(VoterDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
	}

	private static String column(String column) {
		return TestData.value("SELECT " + column + " FROM voters WHERE id = 1");
	}

	private static View dialogView(int child) {
		return ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(child);
	}

	private static void type(String text) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(detail).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private void contact(Uri row, String number) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
		c.setResults(new Object[][] {{number}});
		// Queries on this row URI now return one row holding only the given phone number.
		shadowOf(detail.getContentResolver()).setCursor(row, c);
	}

	private String found() throws Exception {
		return SearchVoterTest.ids(SearchVoterTest.search(next())).toString();
	}

	@Test
	public void showsTheVoterAndSavesFlagsAndColourAndHandsThemBack() throws Exception {
		// The name shows the upper-case local columns, and the voting centre reads "1 : School".
		assertEquals("PATIL RAMESH GANPAT|1|Wadi|60 M|1 : School|9876543210", text(R.id.voterName) + "|" + text(R.id.srNo) + "|"
				+ text(R.id.village) + "|" + text(R.id.age_sex) + "|" + text(R.id.votingCenter) + "|" + text(R.id.phoneMumber));
		detail.findViewById(R.id.votedToggle).performClick();
		assertEquals("Yes", column("voted"));
		detail.findViewById(R.id.mrutYes).performClick();
		assertEquals("ú", column("dead"));
		detail.findViewById(R.id.toggleStarVoter).performClick();
		assertEquals("*", column("important"));
		detail.changeColor(null);
		// The colour dialog holds seven choices; child 2 is green, stored as "green" and shown as
		// "Green".
		assertEquals(7, ((ViewGroup) dialogView(0).getParent()).getChildCount());
		dialogView(2).performClick();
		assertEquals("green", column("color"));
		assertEquals("Green", text(R.id.color));
		Intent back = shadowOf(detail).getResultIntent();
		// The result intent carries the colour, the dead mark and, as prabhavshali, the important
		// mark, which the list uses to repaint the row.
		assertEquals("green ú *", back.getStringExtra("color") + " " + back.getStringExtra("dead") + " " + back.getStringExtra("prabhavshali"));
		detail.findViewById(R.id.mrutNo).performClick();
		assertEquals("", column("dead"));
	}

	@Test
	public void newAddressAndPhonesAreSavedTypedOrPickedFromContacts() throws Exception {
		detail.changeAddress(null);
		type("Near Temple");
		// The typed address goes into both language columns and sets addresschange; a blank entry
		// clears that flag again.
		assertEquals("Near Temple|Near Temple|ù", column("l_newaddress || '|' || e_newaddress || '|' || addresschange"));
		detail.changeAddress(null);
		type(" ");
		assertEquals("", column("addresschange"));
		detail.changePhoneNumber1(null);
		type("98765");
		// "98765" is too short for the first mobile, so a toast is shown and the stored number
		// stays.
		assertEquals("Invalid Mobile No", ShadowToast.getTextOfLatestToast());
		assertEquals("9876543210", column("mobile_no1"));
		detail.changePhoneNumber1(null);
		type("9123456789");
		assertEquals("9123456789", column("mobile_no1"));
		assertEquals("9123456789", text(R.id.phoneMumber));
		detail.changePhoneNumber1(null);
		type("");
		assertEquals("", column("mobile_no1"));
		detail.changePhoneNumber2(null);
		// The second number takes "2345" as typed, without the check applied to the first.
		type("2345");
		assertEquals("2345", column("mobile_no2"));
		Intent data = new Intent().setData(Uri.parse("content://com.android.contacts/data/5"));
		// "+91 91234-56789" has twelve digits and is stored as 9123456789; "0022 1234 5678 9" has
		// thirteen and becomes 2123456789; in both cases these are the last ten digits.
		contact(data.getData(), "+91 91234-56789");
		detail.pickPhoneNumber1(null);
		Intent pick = next();
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
		// The picked contact row comes back as the data of a RESULT_OK result for the pick
		// request.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, data);
		assertEquals("9123456789", column("mobile_no1"));
		contact(data.getData(), "0022 1234 5678 9");
		detail.pickPhoneNumber2(null);
		shadowOf(detail).receiveResult(next(), Activity.RESULT_OK, data);
		assertEquals("2123456789", column("mobile_no2"));
		assertEquals("2123456789", text(R.id.phoneother));
	}

	@Test
	public void callOpensTheDialerAndFamilyLinksSearchTheMatchingVoters() throws Exception {
		detail.makeCall(null);
		// The dialer intent dials mobile_no1.
		assertEquals("tel:9876543210", next().getDataString());
		detail.showFamily(null);
		assertEquals("[1, 2, 3]", found());
		detail.showFamilyByName(null);
		assertEquals("[1, 2, 3]", found());
		detail.showRepeatedVoting(null);
		assertEquals("[1, 4]", found());
		detail.showVotersOnAddress(null);
		assertEquals("[1, 2]", found());
		detail.showVotersOnCentre(null);
		// The centre search matches boothid 1, which ids 1 to 4 share.
		assertEquals("[1, 2, 3, 4]", found());
	}

	@Test
	public void familyByNameLookupsCloseTheirCursors() throws Exception {
		detail.showFamilyByName(null);
		detail.whatsappSlipByName(null);
		// CloseGuard records resources that were never closed; none of the recorded stacks may
		// pass through a method whose name starts with getVoterFamilyFrom.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			for (StackTraceElement at : open.getStackTrace()) {
				assertFalse(at.toString(), at.getMethodName().startsWith("getVoterFamilyFrom"));
			}
		}
	}

	@Test
	public void shareSendsTheVoterTextByWhatsappEmailOrSmsAsTheSmsPrefsSay() throws Exception {
		// The message is built from prabhagno (Ward 4), the local name, part, serial, vcardid,
		// booth and the member name from memberinfo.
		String sms = "Ward 4\nPATIL RAMESH GANPAT\nPart No  : 1\nSr No : 1\nVoter Id : ABC1\nBooth Address : 1 - School\nCandidate : Anil";
		detail.shareInfo((View) null);
		// The share dialog's children are SMS (0), WhatsApp text (1), WhatsApp slip (2) and email
		// (3); the WhatsApp link prefixes 91 to the mobile.
		dialogView(1).performClick();
		Intent whatsapp = next();
		assertEquals("Your Voter Slip \n" + sms, whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(whatsapp.getDataString().startsWith("http://api.whatsapp.com/send?phone=919876543210&text=Your Voter Slip"));
		detail.shareInfo((View) null);
		dialogView(3).performClick();
		Intent mail = next();
		assertEquals("mailto:" + sms, mail.getDataString() + mail.getStringExtra(Intent.EXTRA_TEXT));
		File header = new File(Environment.getExternalStorageDirectory(), "election/.1001/print_header.png");
		// The slip option needs the print header image and a com.whatsapp activity that accepts
		// image sends; both are set up before option 2 is tapped.
		assertTrue(header.getParentFile().mkdirs() && header.createNewFile());
		ComponentName app = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter takesImages = new IntentFilter(Intent.ACTION_SEND, "image/*");
		takesImages.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(app, takesImages);
		detail.shareInfo((View) null);
		dialogView(2).performClick();
		Intent slip = next();
		assertEquals("com.whatsapp|919876543210@s.whatsapp.net", slip.getPackage() + "|" + slip.getStringExtra("jid"));
		assertEquals(Uri.parse(header.getPath()), slip.getParcelableExtra(Intent.EXTRA_STREAM));
		String text = slip.getStringExtra(Intent.EXTRA_TEXT);
		// The slip text lists the voter's details; sharing by name adds the other family members
		// found by name.
		assertTrue(text, text.contains("Your Voting Details \n") && text.contains("Name : PATIL RAMESH GANPAT\n"));
		detail.whatsappSlipByName(null);
		String family = next().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(family, family.contains("Name : PATIL SURESH RAMESH") && family.contains("Name : PATIL AJAY SURESH"));

		detail.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit().putBoolean("sms_description", false)
				.putBoolean("sms_middle_name", false).putBoolean("sms_voting_Center", false).commit();
		detail.shareInfo((View) null);
		dialogView(0).performClick();
		Intent send = next();
		assertEquals("PATIL RAMESH\nPart No  : 1\nSr No : 1\nVoter Id : ABC1\nCandidate : Anil", send.getStringExtra("sms_body"));
		assertEquals("9876543210", send.getStringExtra("address"));
	}

	@Test
	public void slipShareWithoutWhatsappSaysSoAndRemovesTheTemporaryContact() throws Exception {
		File header = new File(Environment.getExternalStorageDirectory(), "election/.1001/print_header.png");
		assertTrue(header.getParentFile().mkdirs() && header.createNewFile());
		// the phone lookup finds the temporary contact, named by the voter id
		RoboCursor found = new RoboCursor();
		found.setColumnNames(Arrays.asList(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY));
		found.setResults(new Object[][] {{"1", "k1"}});
		shadowOf(detail.getContentResolver()).setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "9876543210"), found);
		// Making unresolvable activities fail means the slip share cannot start WhatsApp, so
		// nothing is started and an error toast is shown.
		shadowOf(detail.getApplication()).checkActivities(true);
		detail.ShareWhatsapSlip(1);
		assertNull(next());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
		// The temporary contact found by the phone lookup is deleted through its lookup key k1.
		assertEquals(Arrays.asList(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "k1")),
				shadowOf(detail.getContentResolver()).getDeletedUris());
	}

	@Test
	public void longSmsIsSplitInTwoWhenSplitSmsIsOn() throws Exception {
		detail.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit().putBoolean("split_sms", true).commit();
		detail.shareInfo("sms");
		// With splitting on, a short message is still sent as one body ending with the candidate
		// line.
		assertTrue(next().getStringExtra("sms_body").endsWith("Anil"));
		String end = new String(new char[150]).replace('\0', 'x');
		// A 150-character closing message pushes the text over the length that causes a split into
		// two parts.
		TestData.exec("UPDATE applicationinfo SET l_message_end = ?", end);
		detail = open("1");
		detail.shareInfo("sms");
		// Each of the two dialog entries sends one part; the second begins with "\n-" before the
		// closing message.
		dialogView(0).performClick();
		String part1 = next().getStringExtra("sms_body");
		dialogView(1).performClick();
		String part2 = next().getStringExtra("sms_body");
		assertEquals("Ward 4\nPATIL RAMESH GANPAT\nPart No  : 1\nSr No : 1\nVoter Id : ABC1\nBooth Address : 1 - School\n", part1);
		assertEquals("\n-" + end + "\nCandidate : Anil", part2);
		assertEquals(detail.getResources().getColor(R.color.abs__bright_foreground_inverse_holo_dark),
				((ColorDrawable) dialogView(1).getBackground()).getColor());
	}

	@Test
	public void printAndSurveyNeedTheirModules() throws Exception {
		detail.Print(null);
		assertEquals("Module Not Activated", ShadowToast.getTextOfLatestToast());
		detail.showVotersOnSurvey(detail.findViewById(R.id.voterName));
		// Both Print and the survey button give the same toast while their modules are off, so two
		// toasts are counted.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Module Not Activated", ShadowToast.getTextOfLatestToast());
		TestData.exec("UPDATE applicationinfo SET is_survey = 1");
		detail = open("1");
		detail.showVotersOnSurvey(detail.findViewById(R.id.voterName));
		Intent survey = next();
		// With the survey module on, the survey detail opens for id 1 and this screen finishes.
		assertEquals(VoterDetailActivityForSurvey.class.getName() + 1, survey.getComponent().getClassName() + survey.getStringExtra("id"));
		assertTrue(detail.isFinishing());
	}
}
