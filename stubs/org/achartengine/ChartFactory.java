// Stand-in for AChartEngine's ChartFactory, not served here: builds the intent that opens
// GraphicalActivity with the chart (dataset + renderer) in the Serializable extra CHART.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static final String CHART = "chart";
	public static final String TITLE = "title";

	private ChartFactory() {
	}

	public static Intent getBarChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		if (dataset == null || renderer == null || dataset.getSeriesCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException("Dataset and renderer should be not null and should have the same number of series");
		}
		// AChartEngine also puts TITLE, empty by default; this stub doesn't.
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra(CHART, new BarChart(dataset, renderer, type));
		return intent;
	}
}
