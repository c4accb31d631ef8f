/*
 * Checks, under Robolectric, how the app's activation screen, home screen and crash handler behave
 * against a real app database. Each test first builds its state through TestData (a first start,
 * or an activated app plus direct SQL and "settings" preference edits). It then builds the
 * activity under test and reads the outcome from the started intents, toasts, views and tables. A
 * screen that a test opens next is built from the intent the previous screen started, so each test
 * follows the app's own routing. The default uncaught exception handler is saved before every test
 * and restored after it, because opening home leaves the app's ExceptionHandler installed as the
 * JVM default.
 */
package braralor.member43020.all_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import braralor.member43020.all_data.activation.Activation;
import braralor.member43020.all_data.activation.Blocked;
import braralor.member43020.all_data.activation.TermsCondition;
import braralor.member43020.all_data.adapters.MainGridAdapter;
import braralor.member43020.all_data.adapters.MainGridAdapterMinister;
import braralor.member43020.all_data.adapters.MainGridAdapterSattadhish;
import braralor.member43020.all_data.chart.ChartMainActivity;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.crashreport.SendCrashedReportActivity;
import braralor.member43020.all_data.lists.ListsTypesActivity;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;
import braralor.member43020.all_data.settings.SettingsActivity;
import braralor.member43020.all_data.survey.SurveyOptionsActivity;
import braralor.member43020.all_data.views.ExpandableHeightGridView;

/** Activation form and its routing, the home grid of the three brands, language change, crash report. */
@RunWith(RobolectricTestRunner.class)
public class ActivationHomeTest {

	/**
	 * The JVM-wide default handler as it was before the test; it is global state that every test
	 * in the same JVM shares.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Runs before the test builds any activity, so the saved handler is never the one that home
	 * installs.
	 */
	@Before
	public void keepDefaultHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Puts the saved handler back even when the test failed, so a later test that never opens home
	 * finds no ExceptionHandler left behind.
	 */
	@After
	public void restoreDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	// ---- Activation ----

	@Test
	public void activationFormRefusesEachWrongEntryAndNeverActivatesWithoutTheKey() throws Exception {
		// A first start leaves activation.activated at 0, so Activation must stay on its form
		// instead of routing away.
		TestData.firstStart();
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertNull(shadowOf(activation).getNextStartedActivity());
		EditText candidate = activation.findViewById(R.id.candidate_name);
		EditText user = activation.findViewById(R.id.username);
		EditText contact = activation.findViewById(R.id.contact_no);
		EditText key = activation.findViewById(R.id.activation_key);
		CheckBox terms = activation.findViewById(R.id.checkBoxTerms);

		// Each following step fixes the error that the previous step exposed and expects the next
		// one. The sequence therefore pins the order of the checks: all fields filled, user name
		// characters, mobile length, user name length, key present, terms accepted, then the key
		// itself.
		contact.setText("9876543210");
		user.setText("worker1");
		// The candidate name is still empty, so the fill-all message wins even though contact and
		// user are valid.
		expectMessage(activation, "Please Fill All Information");
		candidate.setText("Candidate");
		user.setText("worker-1");
		// A hyphen counts as a special character; "worker1", with only letters and digits, passes.
		expectMessage(activation, "Invalid Name - Special Chars Not Allowed");
		user.setText("worker1");
		contact.setText("98765");
		// Five digits are refused; the ten-digit number set next passes.
		expectMessage(activation, "Invalid Mobile Number");
		contact.setText("9876543210");
		user.setText(" work ");
		// " work " is six characters long with its spaces but has only four letters, and the test
		// expects the minimum-length message, so the spaces don't count toward the six.
		expectMessage(activation, "Please Enter User Name - Min 6 Characters");
		user.setText("worker1");
		expectMessage(activation, "Enter Key");
		key.setText("ABCD1234");
		expectMessage(activation, "Please accept terms and conditions");
		terms.setChecked(true);
		// With every field valid and the terms accepted, the check reaches the key, and "ABCD1234"
		// is not accepted.
		expectMessage(activation, "Wrong Key");

		// A refused key must leave no trace: the form stays open, nothing is started, activated
		// stays 0 and no activation_details row is written.
		assertFalse(activation.isFinishing());
		assertNull(shadowOf(activation).getNextStartedActivity());
		assertEquals("0", TestData.value("SELECT activated FROM activation"));
		assertEquals("0", TestData.value("SELECT count(*) FROM activation_details"));
	}

	/**
	 * Presses the activate button by calling its click handler with a null View. It then requires
	 * the same message in the on-screen msg field and in the latest toast.
	 */
	private static void expectMessage(Activation activation, String message) {
		activation.activateApp(null);
		assertEquals(message, ((TextView) activation.findViewById(R.id.msg)).getText().toString());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationSendsBlockedToBlockedSmsBlockedAwayAndActivatedHome() throws Exception {
		// activatedApp stores the same value as cpuid and as the "settings" imei, so only the
		// blocked column decides where Activation goes.
		TestData.activatedApp();
		TestData.exec("UPDATE activation SET blocked = 1");
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		// A blocked app is routed to Blocked, and Activation finishes.
		Intent next = shadowOf(activation).getNextStartedActivity();
		assertEquals(Blocked.class.getName(), next.getComponent().getClassName());
		assertTrue(activation.isFinishing());
		// Blocked is built from the very intent that Activation started.
		Blocked blocked = Robolectric.buildActivity(Blocked.class, next).setup().get();
		assertTrue(texts(blocked.getWindow().getDecorView()).contains("This app is blocked. Please contact us."));

		TestData.exec("UPDATE activation SET blocked = 0");
		// commit() writes the preference synchronously, so the next Activation reads smsblocked as
		// true; it then only toasts and finishes, without starting any screen.
		TestData.context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("smsblocked", true).commit();
		activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals("Blocked By Owner !", ShadowToast.getTextOfLatestToast());
		assertTrue(activation.isFinishing());
		assertNull(shadowOf(activation).getNextStartedActivity());

		// With both blocks cleared, the activated app goes straight to MainActivity.
		TestData.context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("smsblocked", false).commit();
		activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activation.isFinishing());
	}

	@Test
	public void termsButtonOpensTermsAndConditions() throws Exception {
		TestData.firstStart();
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		// The terms button's handler, called with a null View as expectMessage does for activate.
		activation.showTerms(null);
		Intent next = shadowOf(activation).getNextStartedActivity();
		assertEquals(TermsCondition.class.getName(), next.getComponent().getClassName());
		TermsCondition terms = Robolectric.buildActivity(TermsCondition.class, next).setup().get();
		String shown = texts(terms.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Use this app only for the campaign team"));
		// The title comes from the activity's custom action bar view, not from the window title.
		assertEquals("Terms and Conditions", title(terms));
	}

	// ---- Home ----

	@Test
	public void homeShowsTheLayoutTilesAndTextsOfEachBrand() throws Exception {
		TestData.activatedApp();
		// The voter also adds part 1 of assembly 12 with both assembly names set to 'Assembly',
		// which the header shows as "Assembly-- Assembly".
		TestData.voter(1, 1, 1, "Patil", "Ram", "Shankar", "M", 40, "1", "Kothrud");
		// prabhagno fills the election name line, and developed_by and marketed_by fill the footer
		// texts that assertTexts checks.
		TestData.exec("UPDATE applicationinfo SET prabhagno = 'Ward 7', developed_by = 'Dev Soft', marketed_by = 'Market Co'");

		// brandname alone picks the adapter class, the root background colour and the tile set;
		// the three blocks below change only it and the footer texts.
		TestData.exec("UPDATE applicationinfo SET brandname = 'Minister'");
		MainActivity home = home();
		assertEquals(MainGridAdapterMinister.class, grid(home).getAdapter().getClass());
		assertEquals(0xFFFFF3E0, background(home));
		assertEquals(Arrays.asList("Search", "Lists", "Survey", "Other", "Language"), tiles(home));
		// The first tile's icon is checked by the drawable resource it was created from, so each
		// brand's adapter is expected to use its own icons.
		assertEquals(R.drawable.ic_search_minister, shadowOf(((ImageView) grid(home).getChildAt(0).findViewById(R.id.grid_item_image))
				.getDrawable()).getCreatedFromResId());
		assertTexts(home, "Dev Soft", "Market Co");
		assertEquals("Lists", ((TextView) recycledSecondTile(home).findViewById(R.id.grid_item_label)).getText().toString());

		// developed_by is empty and marketed_by is a single space. The developer line is expected
		// to fall back to "Sattadhish Election" and the marketed line to be hidden, so blank text
		// counts as missing.
		TestData.exec("UPDATE applicationinfo SET brandname = 'Sattadhish', developed_by = '', marketed_by = ' '");
		home = home();
		assertEquals(MainGridAdapterSattadhish.class, grid(home).getAdapter().getClass());
		assertEquals(0xFFE3F2FD, background(home));
		assertEquals(Arrays.asList("Search", "Lists", "Survey", "Other", "Language"), tiles(home));
		assertTexts(home, "Sattadhish Election", null);
		assertEquals("Lists", ((TextView) recycledSecondTile(home).findViewById(R.id.grid_item_label)).getText().toString());

		// Any other brand name gets the plain MainGridAdapter on a white background, with a sixth
		// tile, Charts, before Other.
		TestData.exec("UPDATE applicationinfo SET brandname = 'Election'");
		home = home();
		assertEquals(MainGridAdapter.class, grid(home).getAdapter().getClass());
		assertEquals(0xFFFFFFFF, background(home));
		assertEquals(Arrays.asList("Search", "Lists", "Survey", "Charts", "Other", "Language"), tiles(home));
		assertTexts(home, "Election Software", null);
		View recycled = recycledSecondTile(home);
		assertEquals("Lists", ((TextView) recycled.findViewById(R.id.grid_item_label)).getText().toString());
		// Reusing the first tile's cell must also swap its icon from Search's to ic_list, not only
		// its label.
		assertEquals(R.drawable.ic_list, shadowOf(((ImageView) recycled.findViewById(R.id.grid_item_image)).getDrawable())
				.getCreatedFromResId());
	}

	/** The second tile drawn into the first tile's recycled cell. */
	private static View recycledSecondTile(MainActivity home) {
		// Draws position 0 into a new cell, then passes that cell as convertView for position 1.
		// This checks that the adapter rewrites a reused cell instead of leaving "Search" in it.
		return grid(home).getAdapter().getView(1, grid(home).getAdapter().getView(0, null, grid(home)), grid(home));
	}

	/**
	 * A null marketedBy means the marketed_by view must be GONE; its text is then not checked.
	 */
	private static void assertTexts(MainActivity home, String developedBy, String marketedBy) {
		assertEquals(developedBy, text(home, R.id.developed_by));
		if (marketedBy == null) {
			assertEquals(View.GONE, home.findViewById(R.id.marketed_by).getVisibility());
		} else {
			assertEquals(marketedBy, text(home, R.id.marketed_by));
		}
		assertEquals("Ward 7", text(home, R.id.election_name));
		assertEquals("Assembly-- Assembly", text(home, R.id.assembly_name));
		// The name after "Activated For : " is the userName preference that activatedApp writes.
		assertEquals("Activated For : worker1", text(home, R.id.activated_for));
	}

	@Test
	public void eachHomeTileOpensItsScreen() throws Exception {
		// is_survey is switched on. The five screens match tiles 0 to 4 of the six-tile grid, in
		// order; tile 5, Language, opens a dialog instead and is left out.
		TestData.activatedApp("is_survey");
		MainActivity home = home();
		Class<?>[] screens = { SearchVoterActivity.class, ListsTypesActivity.class, SurveyOptionsActivity.class,
				ChartMainActivity.class, SettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			click(home, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own click started.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0) {
				// The Search tile opens the voter search with list type "Total".
				assertEquals("Total", next.getStringExtra("listType"));
			}
			// Building each screen from its intent checks that the screen opens and does not
			// finish at once.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
		TestData.waitFor(() -> !home.isFinishing()); // and the search screen's loads have ended
	}

	@Test
	public void choosingALanguageRestartsHomeWithItsLabels() throws Exception {
		TestData.activatedApp();
		// Only search and language get new Hindi labels; the other four tiles are expected to read
		// the same under Hindi as before.
		TestData.exec("UPDATE labels SET hindi_label = ? WHERE keyy = 'search'", "Khoj");
		TestData.exec("UPDATE labels SET hindi_label = ? WHERE keyy = 'language'", "Bhasha");
		MainActivity home = home();
		// Position 5 is the Language tile on a six-tile grid.
		click(home, 5);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// The dialog lists three languages, with Marathi first and checked.
		assertEquals(3, choices.getAdapter().getCount());
		assertEquals("Marathi", choices.getAdapter().getItem(0).toString());
		assertEquals("Hindi", choices.getAdapter().getItem(1).toString());
		assertEquals(0, choices.getCheckedItemPosition());
		// Opening the dialog changes nothing yet; only a choice restarts home.
		assertNull(shadowOf(home).getNextStartedActivity());

		// Chooses Hindi. Idling runs the click's work, so the table update and the restart have
		// happened before the checks.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hindi", TestData.value("SELECT name FROM languages WHERE selected = 1"));
		// Exactly one language row stays selected, so the old selection was cleared.
		assertEquals("1", TestData.value("SELECT count(*) FROM languages WHERE selected = 1"));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The restarted home is built from the intent the old one started, and its tiles carry the
		// Hindi labels set above.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(Arrays.asList("Khoj", "Lists", "Survey", "Charts", "Other", "Bhasha"), tiles(again));

		click(again, 5);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog now checks Hindi, so the checked item follows the selected row.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
	}

	// ---- Crash report ----

	@Test
	public void uncaughtExceptionOpensCrashReportThatMailsTheTrace() throws Exception {
		TestData.activatedApp();
		MainActivity home = home();
		// Opening home left the app's ExceptionHandler as the JVM default; the @After method
		// removes it again.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		// Called directly on the test thread with an exception made here, so its stack trace runs
		// through this test class.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("tile failed"));
		// The handler starts SendCrashedReportActivity from the home activity and carries the
		// trace in the "Error" extra.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SendCrashedReportActivity.class.getName(), next.getComponent().getClassName());
		String report = next.getStringExtra("Error");
		// The report holds the exception's class-and-message line and at least one frame of this
		// test.
		assertTrue(report, report.contains("java.lang.IllegalStateException: tile failed"));
		assertTrue(report, report.contains("at " + ActivationHomeTest.class.getName()));

		SendCrashedReportActivity crash = Robolectric.buildActivity(SendCrashedReportActivity.class, next).setup().get();
		// The crash screen shows the report unchanged in textView2.
		assertEquals(report, text(crash, R.id.textView2));
		// Mailing sends an ACTION_VIEW intent on a mailto URI with the report as EXTRA_TEXT, and
		// the crash screen finishes after starting it.
		crash.emailCrashReport(null);
		Intent mail = shadowOf(crash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(crash.isFinishing());
	}

	// ---- helpers ----

	private static MainActivity home() {
		// setup() runs create, start and resume; idling the main looper then runs the work they
		// posted, such as filling the grid.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static ExpandableHeightGridView grid(MainActivity home) {
		return home.findViewById(R.id.homeGridView);
	}

	/**
	 * Clicks the tile at position with id 0, then idles, so any dialog or started activity from
	 * the click exists before the caller checks it.
	 */
	private static void click(MainActivity home, int position) {
		ExpandableHeightGridView grid = grid(home);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the label of each drawn tile, in grid order.
	 */
	private static List<String> tiles(MainActivity home) {
		ExpandableHeightGridView grid = grid(home);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			tiles.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_label)).getText().toString());
		}
		// Every adapter item must have been drawn as a child, so a tile missing from the layout
		// fails here instead of shortening the list.
		assertEquals(grid.getAdapter().getCount(), tiles.size());
		return tiles;
	}

	/**
	 * Returns the colour of the layout root's background; a background that is not a plain
	 * ColorDrawable fails with a ClassCastException.
	 */
	private static int background(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fails with a NullPointerException if the screen has no action bar or no custom view.
	 */
	private static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.titleview)).getText().toString();
	}

	/**
	 * Joins the text of every TextView under view, depth first, one per line, hidden ones
	 * included; Buttons and EditTexts count as TextViews.
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
