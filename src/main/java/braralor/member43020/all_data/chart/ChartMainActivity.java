/*
 * Shows a grid of three chart choices and opens the one tapped. Position 0 builds a bar chart by
 * last name through BarChart. Positions 1 and 2 start PieChartBuilder with a "chartBy" extra of
 * "color" or "sex". The grid labels come from braralorLabels and are rebuilt on each onCreate.
 */
package braralor.member43020.all_data.chart;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;

public class ChartMainActivity extends BaseActivity{

	private GridView gridView;
	static String[] OPERATIONS;
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);				
		setActionBarTitle(braralorLabels.get("charts"),R.layout.titleview);
				
		// The order of this array must match the position checks in the click listener below.
		OPERATIONS  = new String[]  {braralorLabels.get("by_last_name"), braralorLabels.get("by_color"), braralorLabels.get("sex")};
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new ImageAdapter(this, OPERATIONS));

		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		// clicklistener to handle the click event on eachgridview item
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only the bar chart is built here. For the pie charts, PieChartBuilder gets only
				// the grouping key.
				if(position == 0) {
					startChartByActivity("last_name", OPERATIONS[position]);					
				} else if(position == 1) {
					Intent i = new Intent();
					i.putExtra("chartBy", "color");
					i.setClass(getApplicationContext(), PieChartBuilder.class);
			    	startActivity(i);
				}  else if(position == 2) {
					Intent i = new Intent();
					i.putExtra("chartBy", "sex");
					i.setClass(getApplicationContext(), PieChartBuilder.class);
			    	startActivity(i);
				} 
			}
		});
	}

	protected void startChartByActivity(String chartby, String chartType) {
		// The database query inside execute runs here, before the chart activity starts.
		Intent intent = new BarChart(chartby, chartType).execute(getApplicationContext());
		startActivity(intent);
		// The slide animations are applied to the switch into the chart screen.
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
