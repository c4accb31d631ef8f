/*
 * Exercises the Lists screen under Robolectric, from the list of list types down to the voters
 * behind one value. setUp seeds five voters in two villages and fills derived columns from each
 * id, so every list has a known split of values and counts. The helpers open ListsTypesActivity,
 * tap a row by its label, build the started ListByActivity and wait until its load has filled
 * listby. A value's voters are then opened through the search and ids helpers shared from
 * SearchVoterTest.
 */
package braralor.member43020.all_data.lists;

import static braralor.member43020.all_data.TestData.waitFor;
import static braralor.member43020.all_data.searchvoter.SearchVoterTest.ids;
import static braralor.member43020.all_data.searchvoter.SearchVoterTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.searchvoter.AdvanceSearchVoterActivity;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp("is_survey");
		TestData.exec("UPDATE applicationinfo SET election_id = 1, is_surname_available = 1");
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Ganpat", "M", 60, "5", "Wadi");
		TestData.voter(2, 1, 2, "Patil", "Suresh", "Ramesh", "M", 35, "5", "Wadi");
		TestData.voter(3, 1, 3, "Shinde", "Kisan", "Ramesh", "M", 45, "7", "Wadi");
		TestData.voter(4, 2, 1, "Jadhav", "Anil", "Kisan", "M", 30, "1", "Pur");
		TestData.voter(5, 2, 2, "More", "Sunil", "Vasant", "M", 50, "2", "Pur");
		// Values come from id arithmetic: l_gat and l_gan get suffix 1 for ids 1, 3 and 5 and
		// suffix 0 for ids 2 and 4, colour and voted split at id 3, and society splits at id 4
		// into Shanti (three voters) and Ganga (two).
		TestData.exec("UPDATE voters SET draft_srno = srno, l_assemblyname = 'Assembly', boothid = part_no, booth_no = part_no,"
				+ " l_boothaddress = 'School ' || part_no, l_gat = 'G' || (id % 2), l_gan = 'N' || (id % 2), l_address = 'R' || (id % 3),"
				+ " color = CASE WHEN id < 3 THEN 'red' ELSE 'white' END, l_cast_name = 'C' || (id % 2), l_profession_name = 'Farmer',"
				+ " voted = CASE WHEN id < 3 THEN 'Yes' ELSE 'No' END, l_newaddress = 'A' || (id % 2),"
				+ " society = CASE WHEN id < 4 THEN 'Shanti' ELSE 'Ganga' END");
		// The English columns copy the local ones, so a list shows the same values whichever
		// language column it reads.
		TestData.exec("UPDATE voters SET e_boothaddress = l_boothaddress, e_gat = l_gat, e_gan = l_gan, e_address = l_address,"
				+ " e_cast_name = l_cast_name, e_profession_name = l_profession_name, e_newaddress = l_newaddress");
		// Each flag is set on exactly one voter, and the two mobile numbers sit in different
		// columns on voters 4 and 5, so the Mobile Numbers row finding both shows that it reads
		// both columns.
		TestData.exec("UPDATE voters SET dead = CASE id WHEN 1 THEN 'ú' ELSE '' END, repeated = CASE id WHEN 2 THEN 'ý' ELSE '' END,"
				+ " important = CASE id WHEN 3 THEN '*' ELSE '' END, mobile_no1 = CASE id WHEN 4 THEN '9876543210' ELSE '' END,"
				+ " mobile_no2 = CASE id WHEN 5 THEN '9876543211' ELSE '' END");
	}

	/** Opens the Lists screen, taps the row with this label and returns the started intent. */
	private static Intent row(String label) {
		ListsTypesActivity lists = Robolectric.buildActivity(ListsTypesActivity.class).setup().get();
		ListView view = (ListView) lists.findViewById(R.id.listsListView);
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getItemAtPosition(i).equals(label)) {
				// The position is also passed as the row id; the tap starts an activity, which is
				// taken back off the shadow instead of being launched.
				view.performItemClick(view, i, i);
				return shadowOf(lists).getNextStartedActivity();
			}
		}
		// Failing here, rather than returning null, makes a renamed or missing label show up as a
		// clear error.
		throw new AssertionError("no row " + label);
	}

	private static ListByActivity listBy(String label) throws Exception {
		final ListByActivity a = Robolectric.buildActivity(ListByActivity.class, row(label)).setup().get();
		// The values load after setup returns, so without this wait the assertions would see an
		// empty list.
		waitFor(() -> !a.listby.isEmpty());
		return a;
	}

	private static List<String> values(ListByActivity a) {
		List<String> values = new ArrayList<>();
		for (CountByBean c : a.listby) {
			// Each row is rendered as "value=count", for example "Wadi=3", so a whole list
			// compares as one string.
			values.add(c.getDisplayValue() + "=" + c.getVoterCount());
		}
		return values;
	}

	private static void type(final ListByActivity a, String text, final int rows) throws Exception {
		((EditText) a.findViewById(R.id.searchString)).setText(text);
		// The filter result arrives later, so the helper waits for the expected row count before
		// the caller asserts.
		waitFor(() -> a.listby.size() == rows);
	}

	private static SearchVoterActivity openValue(ListByActivity a, int position) throws Exception {
		ListView view = (ListView) a.findViewById(R.id.listByListView);
		view.performItemClick(view, position, position);
		return search(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void everyListShowsItsValuesWithCountsAndAValueOpensItsVoters() throws Exception {
		String[] labels = {"By Village", "By Part No", "By Gat", "By Gan", "By Address", "By Surname", "By Booth Address",
				"By Colour", "By Caste", "By Profession", "Voted", "By New Address", "By Society"};
		for (String label : labels) {
			ListByActivity list = listBy(label);
			// For each list the count shown on the first value must equal the number of voters its
			// search opens.
			assertEquals(label, list.listby.get(0).getVoterCount(), openValue(list, 0).voters.size());
		}
		ListView parts = (ListView) listBy("By Part No").findViewById(R.id.listByListView);
		// The Part No list shows two parts; its second row carries the count of 2.
		assertEquals("Total : 2", ((TextView) parts.getChildAt(1).findViewById(R.id.listByCount)).getText().toString());
		List<CountByBean> byCount = new VoterDao(TestData.context()).getCountBy("gan", "", false, true);
		// Gan groups ids 1, 3 and 5 as N1 and ids 2 and 4 as N0, so the DAO returns two groups
		// with N1=3 first.
		assertEquals("2 N1=3", byCount.size() + " " + byCount.get(0).getDisplayValue() + "=" + byCount.get(0).getVoterCount());
	}

	@Test
	public void theSearchBoxFiltersTheListsIncludingThoseWithoutLanguage() throws Exception {
		ListByActivity list = listBy("By Village");
		assertEquals("[Wadi=3, Pur=2]", values(list).toString());
		// Lower-case "pu" still keeps Pur, so the filter ignores case; the remaining value opens
		// voters 4 and 5.
		type(list, "pu", 1);
		assertEquals("[Pur=2]", values(list).toString());
		assertEquals("[4, 5]", ids(openValue(list, 0)).toString());

		list = listBy("Voted");
		type(list, "Ye", 1);
		assertEquals("[Yes=2]", values(list).toString());
		// The Voted list registers no long-press menu, unlike the village list used in the delete
		// test.
		assertNull(shadowOf((View) list.findViewById(R.id.listByListView)).getOnCreateContextMenuListener());
		list = listBy("By Society");
		type(list, "Gan", 1);
		assertEquals("[Ganga=2]", values(list).toString());
		assertEquals("[4, 5]", ids(openValue(list, 0)).toString());
	}

	@Test
	public void flagRowsOpenSearchOnTheirVotersAndTheMobileListFollowsTheSearchBox() throws Exception {
		// Each flag row opens a search holding only the voter whose flag setUp set.
		assertEquals("[1] [2] [3]", ids(search(row("Dead"))) + " " + ids(search(row("Repeated"))) + " " + ids(search(row("Important"))));
		final SearchVoterActivity mobiles = search(row("Mobile Numbers"));
		assertEquals("[4, 5]", ids(mobiles).toString());
		((EditText) mobiles.findViewById(R.id.searchString)).setText("Jadhav");
		// The mobile search re-runs after the text changes, so the test waits for one row: Jadhav
		// is voter 4.
		waitFor(() -> mobiles.voters.size() == 1);
		assertEquals("[4]", ids(mobiles).toString());

		// By Age opens the advanced search with the surname field hidden and the age-range field
		// shown.
		AdvanceSearchVoterActivity age = Robolectric.buildActivity(AdvanceSearchVoterActivity.class, row("By Age")).setup().get();
		assertEquals(View.GONE, age.findViewById(R.id.txtlastName).getVisibility());
		assertEquals(View.VISIBLE, age.findViewById(R.id.txtToAge).getVisibility());
	}

	@Test
	public void longPressOnAVillageDeletesItsVotersAfterTheConfirm() throws Exception {
		final ListByActivity list = listBy("By Village");
		ListView view = (ListView) list.findViewById(R.id.listByListView);
		// The second row is Pur; item 0 of its menu asks to delete that village's voters.
		view.getChildAt(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		// Idling the main looper lets the confirm dialog be shown before it is read back as the
		// latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.listby.size() == 1);
		assertEquals("[Wadi=3]", values(list).toString());
		// Only Pur's two voters are gone: 5 - 2 = 3 rows remain.
		assertEquals("3", TestData.value("SELECT count(*) FROM voters"));
	}
}
