/*
 * Tests SearchVoterActivity: paging of the full voter list, the title that shows the count, text
 * filtering, row photos with the round trip through the detail screen, and the advanced search
 * form. The public static helpers are also used by ListsTest and VoterDetailTest. search() builds
 * the activity from an intent and waits until the action-bar title reads "Total : N , ...", which
 * is how a finished load is detected. ids() and title() read the loaded beans and the title so
 * that results compare as plain strings.
 */
package braralor.member43020.all_data.searchvoter;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.model.BaseVoterBean;
import braralor.member43020.all_data.survey.VoterDetailActivityForSurvey;

@RunWith(RobolectricTestRunner.class)
public class SearchVoterTest {

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp();
	}


	public static SearchVoterActivity search(Intent intent) throws Exception {
		final SearchVoterActivity a = Robolectric.buildActivity(SearchVoterActivity.class, intent).setup().get();
		// Setup returns before the background query ends; the "Total : n ," title appears only
		// once the count is in.
		waitFor(() -> title(a).matches("Total : \\d+ ,.*"));
		return a;
	}

	public static String title(BaseActivity a) {
		return ((TextView) a.getActionBar().getCustomView()).getText().toString();
	}

	public static List<String> ids(SearchVoterActivity a) {
		List<String> ids = new ArrayList<>();
		for (BaseVoterBean v : a.voters) {
			ids.add(v.getId());
		}
		return ids;
	}

	static Intent total() {
		// listType "Total" lists all voters and also makes up the title's last part, as in "Total
		// : 250 , Total".
		return new Intent(TestData.context(), SearchVoterActivity.class).putExtra("listType", "Total");
	}

	@Test
	public void listsPagesOf200WithTotalAndLoadsTheNextPageOnScroll() throws Exception {
		// The recursive CTE inserts 250 voters with ids 1 to 250, vcardid ABC1 to ABC250 and
		// surnames Name1 to Name250 in both languages.
		TestData.exec("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 250)"
				+ " INSERT INTO voters (id, assembly_no, part_no, srno, draft_srno, booth_no, vcardid, e_last_name, l_last_name)"
				+ " SELECT i, 12, 1, i, i, 1, 'ABC' || i, 'Name' || i, 'Name' || i FROM n");
		final SearchVoterActivity a = search(total());
		assertEquals("Total : 250 , Total", title(a));
		// The title counts all 250 voters, but only the first page of 200 is loaded.
		assertEquals(200, a.voters.size());
		final ListView list = (ListView) a.findViewById(R.id.voterListView);
		// Selecting row 190, near the end of the loaded page, triggers the next page; the
		// remaining 50 then bring the size to 250.
		list.setSelection(190);
		waitFor(() -> a.voters.size() == 250);
		assertEquals("250", a.voters.get(249).getId());

		a.getActionBar().getCustomView().performClick();
		ViewGroup shown = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Tapping the title opens a dialog whose first child repeats the title text.
		assertEquals(title(a), ((TextView) shown.getChildAt(0)).getText().toString());

		// a search typed while the next page still loads shows only its own voters
		final SearchVoterActivity b = search(total());
		BaseActivity.appInfo.setElectiontype(1); // each search waits half a second before it reads
		((ListView) b.findViewById(R.id.voterListView)).setSelection(190);
		// Idling lets the scroll start loading the next page before the search text is typed, so
		// the two loads overlap.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) b.findViewById(R.id.searchString)).setText("Name25");
		waitFor(() -> title(b).equals("Total : 2 , Total"));
		// "Name25" matches Name25 and Name250 only; none of the other voters from the overlapping
		// page may be added.
		assertEquals("[25, 250]", ids(b).toString());
	}

	@Test
	public void typingFiltersByNamePartsSerialNumberAndVcardId() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Ganpat", "M", 60, "5", "Wadi");
		TestData.voter(2, 1, 2, "Patil", "Suresh", "Ramesh", "M", 35, "5", "Wadi");
		TestData.voter(3, 1, 12, "Pavar", "Ramesh", "Kisan", "M", 40, "6", "Wadi");
		TestData.voter(4, 1, 21, "Shinde", "Kisan", "Ramesh", "M", 45, "7", "Wadi");
		SearchVoterActivity a = search(total());
		assertEquals("Total : 4 , Total", title(a));
		EditText box = (EditText) a.findViewById(R.id.searchString);
		// Cases: two words match across surname and first name, "2" finds serial 2 but not 12 or
		// 21, ABC3 is voter 3's vcardid, "pawar" finds the surname Pavar, and "Ram Kis" finds
		// Ramesh Kisan as well as Kisan Ramesh.
		String[][] cases = {{"Patil", "[1, 2]"}, {"Patil Sur", "[2]"}, {"2", "[2]"}, {"ABC3", "[3]"},
				{"pawar", "[3]"}, {"Ram Kis", "[3, 4]"}};
		for (final String[] c : cases) {
			box.setText(c[0]);
			// The expected count is the number of comma-separated ids, so "[1, 2]" waits for
			// "Total : 2 , Total".
			waitFor(() -> title(a).equals("Total : " + c[1].split(",").length + " , Total"));
			assertEquals(c[0], c[1], ids(a).toString());
		}
	}

	@Test
	public void rowsShowTheirPhotoAndATapOpensTheDetailWhoseChangesTheRowShows() throws Exception {
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Ganpat", "M", 60, "5", "Wadi");
		TestData.voter(2, 1, 2, "Patil", "Suresh", "Ramesh", "M", 35, "5", "Wadi");
		TestData.exec("UPDATE applicationinfo SET is_photo_allowed = 1, election_id = 9");
		// Only voter 1 gets a photo file, v_ABC1.jpg, under the folder for election 9, so voter
		// 2's row must stay without an image.
		File photos = new File(Environment.getExternalStorageDirectory(), "election/.photos/9/12_1");
		photos.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(photos, "v_ABC1.jpg"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SearchVoterActivity a = search(total());
		ListView list = (ListView) a.findViewById(R.id.voterListView);
		View row = list.getChildAt(0);
		assertNotNull(((ImageView) row.findViewById(R.id.photo)).getDrawable());
		assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.photo)).getDrawable());
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(VoterDetailActivity.class.getName(), open.getComponent().getClassName());
		VoterDetailActivity detail = Robolectric.buildActivity(VoterDetailActivity.class, open).setup().get();
		assertNotNull(((ImageView) detail.findViewById(R.id.voterImage)).getDrawable());
		detail.findViewById(R.id.mrutYes).performClick();
		detail.findViewById(R.id.toggleStarVoter).performClick();
		// changeColor opens the colour dialog; its child 1 picks the colour whose resource the row
		// is checked against below.
		detail.changeColor(null);
		((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
		// The detail's result intent is fed back to the list, which repaints the tapped row with
		// the new colour and the dead and important marks.
		shadowOf(a).receiveResult(open, 1, shadowOf(detail).getResultIntent());
		assertEquals(a.getResources().getColor(R.color.red), ((ColorDrawable) row.findViewById(R.id.color).getBackground()).getColor());
		assertEquals("ú", ((TextView) row.findViewById(R.id.mrut)).getText().toString());
		assertEquals("*", ((TextView) row.findViewById(R.id.star)).getText().toString());

		TestData.exec("UPDATE applicationinfo SET is_survey = 1");
		// With the survey module on and surveyFlag set, a tap opens the survey detail screen
		// instead.
		a = search(total().putExtra("surveyFlag", "true"));
		list = (ListView) a.findViewById(R.id.voterListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(VoterDetailActivityForSurvey.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void advancedSearchCombinesItsFields() throws Exception {
		// voter 1 matches every field; each other voter misses one
		String[] misses = {"age = 40", "age = 51", "part_no = 2", "house_no = '6'", "e_middle_name = 'Kisan'", "e_first_name = 'Suresh'",
				"mobile_no2 = ''", "vcardid = 'XYZ'"};
		for (int i = 1; i <= misses.length; i++) {
			// Every voter starts with age 40, inside the 30 to 50 range, so voter 1's miss "age =
			// 40" changes nothing and it alone matches; voter 2 falls out at age 51.
			TestData.voter(i, 1, i, "D'Souza", "Ramesh", "Ganpat", "M", 40, "5", "Wadi");
			TestData.exec("UPDATE voters SET mobile_no2 = '9876543210' WHERE id = ?", i);
			TestData.exec("UPDATE voters SET " + misses[i - 1] + " WHERE id = ?", i);
		}
		AdvanceSearchVoterActivity a = Robolectric.buildActivity(AdvanceSearchVoterActivity.class).setup().get();
		int[] fields = {R.id.txtlastName, R.id.txtFirstName, R.id.txtMiddleName, R.id.txtVcardid, R.id.txtFromAge, R.id.txtToAge,
				R.id.txtPartNo, R.id.txtMobileNo, R.id.txtHouseHo};
		// Name fields and vcardid are given prefixes (D'Sou, Ram, Gan, ABC); the apostrophe checks
		// that a quote in the input still matches D'Souza.
		String[] values = {"D'Sou", "Ram", "Gan", "ABC", "30", "50", "1", "9876543210", "5"};
		for (int i = 0; i < fields.length; i++) {
			((EditText) a.findViewById(fields[i])).setText(values[i]);
		}
		a.advanceSearch(a.findViewById(R.id.txtlastName));
		// advanceSearch starts a SearchVoterActivity, whose intent is run through search() to read
		// the result.
		assertEquals("[1]", ids(search(shadowOf(a).getNextStartedActivity())).toString());
	}
}
