// Stand-in for AChartEngine's GraphicalActivity, not served here: shows the ChartFactory.CHART extra
// as plain views: titles, then per series a row per point: x label, bar (a sized coloured View), value.
package org.achartengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Shows the chart from the intent's CHART extra as a scrolling column of plain views, where the
 * library draws it on a canvas with panning and zooming. Each point is a row whose bar fills (y −
 * min) / (max − min) of its track, with max raised to the largest value. For example, with an axis
 * from 0 to 50 and a largest value of 80, y = 20 fills 0.25 of the track.
 */
public class GraphicalActivity extends Activity {

	private BarChart chart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		chart = extras == null ? null : (BarChart) extras.getSerializable(ChartFactory.CHART);
		String title = extras == null ? null : extras.getString(ChartFactory.TITLE);
		if (title != null) {
			setTitle(title);
		}

		ScrollView scroll = new ScrollView(this);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(16, 16, 16, 16);
		scroll.addView(column);
		setContentView(scroll);
		if (chart == null) {
			return;
		}

		XYMultipleSeriesDataset dataset = chart.getDataset();
		XYMultipleSeriesRenderer renderer = chart.getRenderer();
		if (renderer.isApplyBackgroundColor()) {
			scroll.setBackgroundColor(renderer.getBackgroundColor());
		}
		int textColor = renderer.getLabelsColor();
		addText(column, renderer.getChartTitle(), textColor, 20);
		addText(column, renderer.getXTitle(), textColor, 14);
		addText(column, renderer.getYTitle(), textColor, 14);

		// Bars are measured from the y axis minimum up to the axis maximum, or to the largest value
		// when a value goes beyond the axis.
		double min = renderer.getYAxisMin();
		double max = renderer.getYAxisMax();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				max = Math.max(max, series.getY(i));
			}
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
			addText(column, series.getTitle(), seriesRenderer.getColor(), 16);
			View axis = new View(this);
			axis.setBackgroundColor(renderer.getAxesColor());
			column.addView(axis, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
			for (int i = 0; i < series.getItemCount(); i++) {
				column.addView(barRow(renderer, seriesRenderer, series.getX(i), series.getY(i), min, max, textColor));
			}
		}
	}

	/** The chart given in the intent (its dataset and renderer), or null. */
	public BarChart getChart() {
		return chart;
	}

	private View barRow(XYMultipleSeriesRenderer renderer, SimpleSeriesRenderer seriesRenderer, double x, double y,
			double min, double max, int textColor) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, 4, 0, 4);

		String label = renderer.getXTextLabel(x);
		TextView labelView = new TextView(this);
		labelView.setText(label != null ? label : format(x));
		labelView.setTextColor(textColor);
		row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));

		LinearLayout track = new LinearLayout(this);
		track.setOrientation(LinearLayout.HORIZONTAL);
		float filled = max > min ? (float) ((Math.max(y, min) - min) / (max - min)) : 0;
		View bar = new View(this);
		bar.setBackgroundColor(seriesRenderer.getColor());
		track.addView(bar, new LinearLayout.LayoutParams(0, 32, filled));
		View rest = new View(this);
		rest.setBackgroundColor(Color.TRANSPARENT);
		track.addView(rest, new LinearLayout.LayoutParams(0, 32, 1 - filled));
		row.addView(track, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 5));

		TextView valueView = new TextView(this);
		valueView.setText(seriesRenderer.isDisplayChartValues() ? format(y) : "");
		valueView.setTextColor(textColor);
		valueView.setGravity(Gravity.END);
		row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
		return row;
	}

	private void addText(LinearLayout column, String text, int color, int sizeSp) {
		if (text == null || text.length() == 0) {
			return;
		}
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sizeSp);
		column.addView(view);
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
