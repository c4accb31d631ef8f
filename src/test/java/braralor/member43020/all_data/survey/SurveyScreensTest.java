/*
 * Robolectric tests walk the survey screens: the survey options menu, the voter search opened in
 * survey mode, the survey voter detail screen and its family, centre and share actions. setUp runs
 * before each test and seeds voters 1 and 2 through TestData, and the tests open and count those
 * voters. Each test drives views and dialogs, then checks the intents the activities start and the
 * values read back from the voters table.
 */
package braralor.member43020.all_data.survey;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;

@RunWith(RobolectricTestRunner.class)
public class SurveyScreensTest {

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp("is_survey");
		// Voters 1 and 2 differ only in names, sex and age. The list checks below expect exactly
		// these two rows.
		TestData.voter(1, 3, 1, "Patil", "Ram", "Shankar", "M", 40, "12", "Wadi");
		TestData.voter(2, 3, 2, "Patil", "Sita", "Ram", "F", 35, "12", "Wadi");
	}

	@Test
	public void menuOpensSurveySearchExportImportAndLocationHistory() {
		SurveyOptionsActivity menu = Robolectric.buildActivity(SurveyOptionsActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listsListView);
		// The menu has four entries, and the screens array lists their targets in the same
		// position order.
		assertEquals(4, list.getAdapter().getCount());
		Class<?>[] screens = { SearchVoterActivity.class, ExportSurveyActivity.class, ImportSurveyActivity.class,
				ViewLocationHistoryActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// A null view is enough here, because the click is routed by position i, with id i.
			list.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// activity started by its own click.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the first entry, the search, carries extras: the braralorLabels value under
			// "total" and the survey flag.
			if (i == 0) {
				assertEquals(BaseActivity.braralorLabels.get("total"), next.getStringExtra("listType"));
				assertEquals("true", next.getStringExtra("surveyFlag"));
			}
		}
	}

	/**
	 * Types text into the EditText of the newest alert dialog and presses its positive button. It
	 * then idles the main looper so that work posted by the click ends before the next dialog
	 * opens. Call it right after a method that shows such a dialog.
	 */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void surveyDetailSavesFieldsAndSearchListShowsColourDeadAndStar() throws Exception {
		// One caste row. Its two columns are expected to be copied onto voter 1 after the spinner
		// selection below.
		TestData.exec("INSERT INTO cast_master VALUES ('Maratha-l', 'Maratha')");
		SearchVoterActivity search = Robolectric.buildActivity(SearchVoterActivity.class,
				new Intent().putExtra("listType", "Total").putExtra("surveyFlag", "true")).setup().get();
		ListView list = (ListView) search.findViewById(R.id.voterListView);
		// The list is filled after setup returns, so the test waits for both seeded voters before
		// clicking.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// populateItems creates the row views, so getChildAt(0) is not null. That row is kept to
		// check the star and dead marks after the result returns.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(VoterDetailActivityForSurvey.class.getName(), open.getComponent().getClassName());
		// The detail screen receives the voter id as the string "1".
		assertEquals("1", open.getStringExtra("id"));

		VoterDetailActivityForSurvey detail = Robolectric.buildActivity(VoterDetailActivityForSurvey.class, open).setup().get();
		waitFor(() -> ((Spinner) detail.findViewById(R.id.castSpinner)).getAdapter() != null);
		assertTrue(((TextView) detail.findViewById(R.id.voterName)).getText().toString().startsWith("Patil Ram"));
		((Spinner) detail.findViewById(R.id.castSpinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		detail.changeDemands(null);
		answer("Road");
		detail.changeEmailId(null);
		answer("ram@example.org");
		detail.changeAddress(null);
		answer("Flat 4, Pune");
		detail.changePhoneNumber1(null);
		answer("9876543210");
		// A second, five-digit number is entered, but mobile_no1 is still expected to hold
		// 9876543210, so this shorter entry must not replace it.
		detail.changePhoneNumber1(null);
		answer("98765");
		detail.changeExtraInfo3(null);
		answer("x3");
		detail.changeColor(null);
		LinearLayout colours = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The colour dialog's second child is the choice stored as "red" for voter 1.
		colours.getChildAt(1).performClick();
		// Each of these clicks sets one column checked below: dead, important, voted and
		// extra_check1.
		detail.findViewById(R.id.mrutYes).performClick();
		detail.findViewById(R.id.toggleStarVoter).performClick();
		detail.findViewById(R.id.votedToggle).performClick();
		detail.findViewById(R.id.extracheckYES).performClick();
		detail.findViewById(R.id.dob1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the saved dob reads
		// "2001-3-5", without zero padding.
		picker.updateDate(2001, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Maratha", TestData.value("SELECT e_cast_name FROM voters WHERE id = 1"));
		assertEquals("Maratha-l", TestData.value("SELECT l_cast_name FROM voters WHERE id = 1"));
		assertEquals("Road", TestData.value("SELECT demands FROM voters WHERE id = 1"));
		assertEquals("ram@example.org", TestData.value("SELECT emailid FROM voters WHERE id = 1"));
		// The single address answer fills both address columns and also sets addresschange.
		assertEquals("Flat 4, Pune|Flat 4, Pune|ù", TestData.value("SELECT l_newaddress || '|' || e_newaddress || '|' || addresschange FROM voters WHERE id = 1"));
		assertEquals("9876543210", TestData.value("SELECT mobile_no1 FROM voters WHERE id = 1"));
		assertEquals("x3", TestData.value("SELECT extra_info3 FROM voters WHERE id = 1"));
		assertEquals("red|ú|*", TestData.value("SELECT color || '|' || dead || '|' || important FROM voters WHERE id = 1"));
		assertEquals("Yes|Yes|2001-3-5", TestData.value("SELECT voted || '|' || extra_check1 || '|' || dob FROM voters WHERE id = 1"));
		// Voter 2 must be untouched. SQLite's || gives NULL if any part is NULL, so "white||" also
		// shows that important and voted hold empty strings.
		assertEquals("white||", TestData.value("SELECT color || '|' || important || '|' || voted FROM voters WHERE id = 2"));

		Intent result = shadowOf(detail).getResultIntent();
		// The detail screen finishes with code 1. That result is handed back to the search screen,
		// which must refresh the kept row and its voters list.
		assertEquals(1, shadowOf(detail).getResultCode());
		shadowOf(search).receiveResult(open, 1, result);
		assertEquals("*", ((TextView) row.findViewById(R.id.star)).getText().toString());
		assertEquals("ú", ((TextView) row.findViewById(R.id.mrut)).getText().toString());
		assertEquals("red", search.voters.get(0).getColor());
	}

	@Test
	public void familyAndCentreOpenTheSurveySearchAndShareSendsTheVoter() throws Exception {
		// Voter 3 gets a different boothid and booth_no and no familyid 5. The family and centre
		// searches for voter 1 must therefore find only voters 1 and 2.
		TestData.voter(3, 3, 3, "More", "Anil", "Vasant", "M", 50, "7", "Wadi");
		TestData.exec("UPDATE voters SET boothid = 2, booth_no = 2 WHERE id = 3");
		TestData.exec("UPDATE voters SET familyid = 5, mobile_no1 = '9876543210' WHERE id IN (1, 2)");
		VoterDetailActivityForSurvey detail = Robolectric.buildActivity(VoterDetailActivityForSurvey.class,
				new Intent().putExtra("id", "1")).setup().get();
		// Each button must start the survey search, and that search must list two voters.
		for (Runnable button : new Runnable[] { () -> detail.showFamily(null), () -> detail.showVotersOnCentre(null) }) {
			button.run();
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(SearchVoterActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("true", next.getStringExtra("surveyFlag"));
			SearchVoterActivity search = Robolectric.buildActivity(SearchVoterActivity.class, next).setup().get();
			waitFor(() -> search.voters.size() == 2);
			assertEquals(2, search.voters.size());
		}

		// The cast selects the shareInfo overload that takes a View.
		detail.shareInfo((View) null);
		LinearLayout choices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Choice 1 starts a link whose phone is the stored number with 91 in front, so 9876543210
		// becomes 919876543210.
		choices.getChildAt(1).performClick();
		Intent whatsapp = shadowOf(detail).getNextStartedActivity();
		assertTrue(whatsapp.getDataString().startsWith("http://api.whatsapp.com/send?phone=919876543210&text="));
		assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("Patil Ram"));

		// Without WhatsApp the slip is not sent and the screen says so.
		detail.shareInfo((View) null);
		choices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		choices.getChildAt(2).performClick();
		assertEquals("Error/n", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(picker, filter);
		detail.shareInfo((View) null);
		choices = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		choices.getChildAt(2).performClick();
		Intent slip = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.whatsapp", slip.getPackage());
		// The jid is the same 91-prefixed number followed by "@s.whatsapp.net".
		assertEquals("919876543210@s.whatsapp.net", slip.getStringExtra("jid"));
		// The stream extra's string form must name a file that already exists, so the slip is
		// written before the intent starts.
		assertTrue(new java.io.File(slip.getParcelableExtra(Intent.EXTRA_STREAM).toString()).exists());
	}
}
