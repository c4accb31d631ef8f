/*
 * Builds the chart menu's grid tiles in code, each a vertical LinearLayout holding the same chart
 * icon above a KTBTextView. Only the text differs between positions, and it is read from values by
 * position. A recycled tile is reused by finding its label again as child 1.
 */
package braralor.member43020.all_data.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.views.KTBTextView;

/**
 * Grid tiles of the charts menu: the chart icon over each chart's name, in the order given.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private final String[] values;

	public ImageAdapter(Context context, String[] values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout tile;
		KTBTextView textView;
		// A tile is built only when there is no view to recycle; the icon is the same for every
		// position, so it is set once here and never changed.
		if (convertView == null) {
			tile = new LinearLayout(context);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER_HORIZONTAL);
			tile.setPadding(10, 20, 10, 20);

			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.ic_chart);
			// The 96 x 96 size and the padding above are raw pixels, not dp.
			tile.addView(imageView, new LinearLayout.LayoutParams(96, 96));

			textView = new KTBTextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.DKGRAY);
			tile.addView(textView);
		} else {
			tile = (LinearLayout) convertView;
			// Relies on the layout built above, with the icon as child 0 and the label as child 1;
			// a convertView of another shape would fail this cast.
			textView = (KTBTextView) tile.getChildAt(1);
		}
		textView.setText(values[position]);
		return tile;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		// No stable ids: the id is simply the position.
		return position;
	}

}
