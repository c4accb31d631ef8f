// Stand-in for AChartEngine's BarChart, not served here: the dataset, renderer and type of a bar
// chart, handed to GraphicalActivity as one Serializable intent extra.
package org.achartengine.chart;

import java.io.Serializable;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart implements Serializable {

	/**
	 * Only DEFAULT here; AChartEngine also offers STACKED.
	 */
	public enum Type {
		DEFAULT
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	public Type getType() {
		return type;
	}
}
