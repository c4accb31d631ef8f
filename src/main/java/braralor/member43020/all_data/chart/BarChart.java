/*
 * Builds an AChartEngine intent for a horizontal bar chart of voter counts, grouped by the column
 * given as chartby. The counts come from VoterDao.getCountBy. Each row becomes one bar, labelled
 * with its display value, and all bars form a single series titled with the surname label. The
 * helpers from AbstractDemoChart build the renderer and the dataset.
 */
package braralor.member43020.all_data.chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CountByBean;

public class BarChart extends AbstractDemoChart {
	private String chartby;
	private String chartType;
	
	public BarChart(String chartby, String chartType) {
		this.chartby = chartby;
		this.chartType = chartType;
	}
	
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Sales horizontal bar chart";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "The monthly sales for the last 2 years (horizontal bar chart)";
	}

	/**
	 * Executes the chart demo.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	@Override
	public Intent execute(Context context) {		
		String[] titles = new String[] { context.getResources().getString(R.string.label_chart_surname) };
		VoterDao voterDao = new VoterDao(context);
		
		// One CountByBean per group, holding its display text and voter count.
		ArrayList<CountByBean> data = voterDao.getCountBy(chartby, "", false, true);
				
		List<double[]> values = new ArrayList<double[]>();
		int[] colors = new int[] { Color.CYAN };
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// The x range from 0.5 to 12.5 shows about twelve bars at a time, and panning reaches the
		// rest. The y top is the first entry's count plus 10%, so 200 gives 220. Empty data gives
		// 1000.
		setChartSettings(renderer, "", "", "", 0.5, 12.5, 0, data.size()>0 ? data.get(0).getVoterCount() + data.get(0).getVoterCount()*0.10 : 1000, Color.WHITE, Color.WHITE);
		// Text labels are added per bar below, so only one numeric x label is requested.
		renderer.setXLabels(1);
		renderer.setBarSpacing(0.5);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		renderer.setZoomButtonsVisible(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabels(10);
		
		double[] d = new double[data.size()];
		for(int i = 0; i < data.size() ; i++){
			// Bars sit at positions 1..n, which keeps the first bar inside the 0.5 lower bound set
			// above.
			renderer.addXTextLabel(i + 1 , data.get(i).getDisplayValue());
			d[i]=data.get(i).getVoterCount();
		}		

		values.add(d);
		// buildBarRenderer made one series renderer per colour, and each is set to print its bar
		// values.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true);
		}
		// The theme is set on the given context before the chart intent is built from it.
		context.setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
		return ChartFactory.getBarChartIntent(context, buildBarDataset(titles, values), renderer,org.achartengine.chart.BarChart.Type.DEFAULT);
	}
}
