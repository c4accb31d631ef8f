package braralor.member43020.all_data.chart;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the charts: helpers that build the AChartEngine renderer and dataset of a bar chart.
 */
public abstract class AbstractDemoChart implements IDemoChart {

	/**
	 * Builds a bar chart renderer with one series renderer per colour.
	 * 
	 * @param colors
	 *            the colour of each series
	 * @return the renderer
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Renderer i draws series i of the dataset, so the colours must be in the same order as
		// the titles.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Builds a bar chart dataset: one series per title, its values placed at x = 1, 2, 3...
	 * 
	 * @param titles
	 *            the series titles
	 * @param values
	 *            the values of each series, in the order of the titles
	 * @return the dataset
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// values must hold at least one array per title, or values.get throws
		// IndexOutOfBoundsException. Series may differ in length.
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++) {
				// Bars start at x = 1. For example, {5, 7} gives the points (1, 5) and (2, 7).
				series.add(k + 1, v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Sets the titles, axis ranges and colours of a chart.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
