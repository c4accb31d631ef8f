package braralor.member43020.all_data.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Contract for a chart that can describe itself and build the Intent that shows it.
 */
public interface IDemoChart {

	  /**
	   * Keys for a chart's name and description.
	   */
	  public static final String NAME = "name";
	  public static final String DESC = "desc";

	  /**
	   * Returns the name of the demo chart.
	   * 
	   * @return the chart name
	   */
	  String getName();

	  /**
	   * Returns the description of the demo chart.
	   * 
	   * @return the description
	   */
	  String getDesc();

	  /**
	   * Executes the demo chart.
	   * 
	   * @param context the context
	   * @return the intent
	   */
	  Intent execute(Context context);
}
