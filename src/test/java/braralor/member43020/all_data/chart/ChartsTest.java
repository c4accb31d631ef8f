/*
 * Tests the charts menu and the three charts it opens, using six voters inserted in setUp. The
 * menu's tiles are clicked through its GridView and the started intents are checked. The surname
 * tile's intent carries a serialized achartengine BarChart under ChartFactory.CHART for
 * GraphicalActivity. The colour and sex tiles open PieChartBuilder with a "chartBy" extra naming
 * the voters column to group by. Bars are read back as the renderer's X text label plus the series
 * Y value at x = 1, 2, ..., and pie slices as each CountByBean's display value plus count, so
 * expected results fit in short strings.
 */
package braralor.member43020.all_data.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import braralor.member43020.all_data.MainActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.model.LanguageBean;

/** The charts menu, the surnames bar chart and the colour and sex pie charts. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = (Application) TestData.context();
		TestData.activatedApp();
		// Surnames Patil 3, Jadhav 2, Shinde 1; colours red 3, green 1, white (default) 2; sex M 4, F 2.
		TestData.voter(1, 1, 1, "Shinde", "Ram", "Hari", "M", 40, "1", "Wadi");
		TestData.voter(2, 1, 2, "Patil", "Sita", "Ram", "F", 35, "2", "Wadi");
		TestData.voter(3, 1, 3, "Jadhav", "Anil", "Raju", "M", 50, "3", "Wadi");
		TestData.voter(4, 1, 4, "Patil", "Suresh", "Ram", "M", 28, "4", "Wadi");
		TestData.voter(5, 2, 1, "Jadhav", "Meena", "Anil", "F", 45, "5", "Pur");
		TestData.voter(6, 2, 2, "Patil", "Ganesh", "Ram", "M", 60, "6", "Pur");
		TestData.exec("UPDATE voters SET color = 'red' WHERE id IN (2, 4, 6)");
		TestData.exec("UPDATE voters SET color = 'green' WHERE id = 3");
	}

	// Home's Charts tile opens the charts menu, whose three tiles open their charts.
	@Test
	public void homeChartsTileOpensMenuWhoseTilesOpenTheirCharts() {
		// No looper idle is needed, because clickTile draws tiles through the adapter rather than
		// reading laid-out children.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent menuIntent = clickTile((GridView) home.findViewById(R.id.homeGridView), "Charts");
		assertEquals(ChartMainActivity.class.getName(), menuIntent.getComponent().getClassName());

		ChartMainActivity menu = Robolectric.buildActivity(ChartMainActivity.class, menuIntent).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.gridView1);
		assertEquals(3, grid.getAdapter().getCount());
		// By Surname opens achartengine's own GraphicalActivity, not an app screen.
		assertEquals("Surnames", GraphicalActivity.class.getName(), clickTile(grid, "By Surname").getComponent().getClassName());
		Intent colour = clickTile(grid, "By Colour");
		assertEquals(PieChartBuilder.class.getName(), colour.getComponent().getClassName());
		// The chartBy values name voters columns, color and sex, by which the pie groups.
		assertEquals("color", colour.getStringExtra("chartBy"));
		Intent sex = clickTile(grid, "Sex");
		assertEquals(PieChartBuilder.class.getName(), sex.getComponent().getClassName());
		assertEquals("sex", sex.getStringExtra("chartBy"));
	}

	// A bar per surname with its count, largest first, labelled with the surnames, shown by the chart activity.
	@Test
	public void surnamesBarChartShowsEachSurnameWithItsCountLargestFirst() {
		// GraphicalActivity reads the chart from the intent's extra, so it shows whatever the menu
		// built at click time.
		GraphicalActivity shown = Robolectric.buildActivity(GraphicalActivity.class, surnameChartIntent()).setup().get();
		XYSeries bars = shown.getChart().getDataset().getSeriesAt(0);
		XYMultipleSeriesRenderer renderer = shown.getChart().getRenderer();
		assertEquals("Voters by last name", bars.getTitle());
		assertEquals(XYMultipleSeriesRenderer.Orientation.HORIZONTAL, renderer.getOrientation());
		// Three surnames become bars at x = 1, 2, 3 in falling count order: Patil 3, Jadhav 2,
		// Shinde 1.
		assertEquals("[Patil 3, Jadhav 2, Shinde 1]", bars(bars, renderer).toString());
		List<String> texts = texts(shown.getWindow().getDecorView());
		// The names and counts also appear as drawn text views in the window.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Patil", "3", "Jadhav", "2", "Shinde", "1")));
		// The value axis reaches 10% beyond the largest count, so its bar is not cut off.
		assertEquals(3.3, renderer.getYAxisMax(), 1e-9);
	}

	// The colour and sex pies count the voters by that column, with the names and values shown.
	@Test
	public void colourAndSexPiesShowEachValueWithItsCount() {
		PieChartBuilder colour = pie("color");
		// The pie values are the counts in falling order: red 3, default white 2, green 1.
		assertArrayEquals(new int[] { 3, 2, 1 }, colour.getPieView().getValues());
		assertEquals("[Red 3, White 2, Green 1]", names(colour.getData()).toString());
		// The first slice uses R.color.red, so a slice's colour comes from its colour name.
		assertEquals(app.getResources().getColor(R.color.red), colour.getPieView().getColors()[0]);
		List<String> texts = texts(colour.getWindow().getDecorView());
		// Percentages are count over total with one decimal: 3 of 6 is 50.0% and 1 of 6 is 16.7%.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Total : 6", "Red : 3 (50.0%)", "Green : 1 (16.7%)")));

		PieChartBuilder sex = pie("sex");
		assertArrayEquals(new int[] { 4, 2 }, sex.getPieView().getValues());
		assertEquals("[M 4, F 2]", names(sex.getData()).toString());
		// Two female voters out of 6 give 33.3%.
		assertTrue(texts(sex.getWindow().getDecorView()).contains("F : 2 (33.3%)"));
	}

	// Surnames come from the selected language's column; voters without one have no bar.
	@Test
	public void surnameBarsFollowTheSelectedLanguageAndSkipEmptySurnames() {
		// The Patil voters get a local surname in Devanagari, while voter 1 loses both surnames,
		// so Shinde gets no bar at all.
		TestData.exec("UPDATE voters SET l_last_name = 'पाटील' WHERE e_last_name = 'Patil'");
		TestData.exec("UPDATE voters SET l_last_name = '', e_last_name = '' WHERE id = 1");
		// Under the language selected at first start, l_last_name is used, so Patil shows in
		// Devanagari and Jadhav keeps the local copy TestData.voter stored.
		assertEquals("[पाटील 3, Jadhav 2]", bars(surnameChartIntent()).toString());
		selectLanguage("english");
		// After selecting english, e_last_name is used, still without voter 1.
		assertEquals("[Patil 3, Jadhav 2]", bars(surnameChartIntent()).toString());
	}

	// Without voters the chart still opens, empty, its value axis at the default 1000.
	@Test
	public void surnameChartWithoutVotersIsEmpty() {
		TestData.exec("DELETE FROM voters");
		// A surname chart over an empty voters table still opens, with one empty series.
		GraphicalActivity shown = Robolectric.buildActivity(GraphicalActivity.class, surnameChartIntent()).setup().get();
		assertEquals(0, shown.getChart().getDataset().getSeriesAt(0).getItemCount());
		// With no count to scale from, the value axis keeps 1000 instead of a 10% margin over the
		// largest count.
		assertEquals(1000, shown.getChart().getRenderer().getYAxisMax(), 0);
	}

	// The colour names are those of table color in the selected language; colours not in that table aren't counted.
	@Test
	public void colourNamesComeFromTableColorInTheSelectedLanguage() {
		// Red's local description becomes Laal and its English one Red.
		TestData.exec("UPDATE color SET local_description = 'Laal', english_description = 'Red' WHERE color = 'red'");
		// Voter 1 moves to 'purple', which has no row in color, so it drops out: White falls from
		// 2 to 1 and the counted voters from 6 to 5.
		TestData.exec("UPDATE voters SET color = 'purple' WHERE id = 1");
		assertEquals("[Laal 3, White 1, Green 1]", names(pie("color").getData()).toString());
		selectLanguage("english");
		assertEquals("[Red 3, White 1, Green 1]", names(pie("color").getData()).toString());
	}

	/**
	 * Builds a fresh menu and clicks By Surname, so the bar chart inside the returned intent
	 * reflects the current data and language.
	 */
	private Intent surnameChartIntent() {
		ChartMainActivity menu = Robolectric.buildActivity(ChartMainActivity.class).setup().get();
		Intent intent = clickTile((GridView) menu.findViewById(R.id.gridView1), "By Surname");
		assertTrue(intent.hasExtra(ChartFactory.CHART));
		return intent;
	}

	/** Selects a language as home's Language tile does. */
	private static void selectLanguage(String name) {
		// Selects the named language, then reloads the language and labels so later queries follow
		// it; a name with no match leaves the selection as it was.
		VoterDao dao = new VoterDao(TestData.context());
		for (LanguageBean language : dao.getlLanguages()) {
			if (language.getName().equals(name)) {
				dao.selectlanguage(language);
			}
		}
		dao.initializeLanguageAndLable();
	}

	private PieChartBuilder pie(String chartBy) {
		// Built straight from an intent with only chartBy set, bypassing the menu.
		return Robolectric.buildActivity(PieChartBuilder.class, new Intent(app, PieChartBuilder.class).putExtra("chartBy", chartBy))
				.setup().get();
	}

	/** Clicks the grid tile that shows label, returns the activity it starts. */
	private Intent clickTile(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView draws a new tile, whose texts decide the match.
			View tile = grid.getAdapter().getView(i, null, grid);
			if (texts(tile).contains(label)) {
				// Clearing first stops intents from earlier clicks being returned for this one.
				shadowOf(app).clearNextStartedActivities();
				// The position is passed as the item id too.
				grid.performItemClick(tile, i, i);
				// The start is looked up on the application first and then on the grid's activity,
				// as it may be recorded on either.
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null) {
					next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
				}
				return next;
			}
		}
		throw new AssertionError("no tile " + label);
	}

	private static List<String> bars(Intent chartIntent) {
		// Reads the bar chart out of the extra without building GraphicalActivity.
		org.achartengine.chart.BarChart chart = (org.achartengine.chart.BarChart) chartIntent.getSerializableExtra(ChartFactory.CHART);
		return bars(chart.getDataset().getSeriesAt(0), chart.getRenderer());
	}

	/** "label count" of each bar, in the order of the bars (x = 1, 2, ...). */
	private static List<String> bars(XYSeries series, XYMultipleSeriesRenderer renderer) {
		List<String> bars = new ArrayList<String>();
		for (int i = 0; i < series.getItemCount(); i++) {
			// Bars must sit at x = 1, 2, ..., because the labels are looked up by those x values.
			assertEquals(i + 1, series.getX(i), 0);
			// The count is cast to int, so a Y of 3.0 reads "3".
			bars.add(renderer.getXTextLabel(series.getX(i)) + " " + (int) series.getY(i));
		}
		return bars;
	}

	private static List<String> names(List<CountByBean> data) {
		List<String> names = new ArrayList<String>();
		for (CountByBean bean : data) {
			names.add(bean.getDisplayValue() + " " + bean.getVoterCount());
		}
		return names;
	}

	/**
	 * Collects the text of every TextView under view, depth first, hidden views included.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
