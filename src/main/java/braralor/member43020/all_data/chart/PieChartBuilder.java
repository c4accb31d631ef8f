/*
 * Asks VoterDao for the voters' count per value of the column named by extra "chartBy", which
 * defaults to "color". It turns these counts into parallel arrays of counts and slice colours,
 * then lays out in code a scroll view holding a PieView, a total line and one legend row per
 * value. The same index i links data, values, colors and the legend rows, so slices and rows
 * follow the order the query returns. PieView holds the arrays it is given and redraws when
 * setData is called.
 */
package braralor.member43020.all_data.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.views.KTBTextView;

/**
 * Pie chart of the voters' counts by the column in extra "chartBy" ("color" or "sex"), with each
 * name, its count and share listed under the pie in the colour of its slice.
 */
public class PieChartBuilder extends BaseActivity {

	/** Slice colours for values that have no colour of their own, used in turn. */
	private static final int[] COLORS = new int[] { Color.BLUE, Color.MAGENTA, Color.GREEN, Color.CYAN,
			Color.RED, Color.YELLOW, Color.GRAY };

	private ArrayList<CountByBean> data;
	private PieView pieView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String chartBy = getIntent().getStringExtra("chartBy");
		if (chartBy == null) {
			chartBy = "color";
		}
		// The title key is "by_color" for the colour chart and the chartBy value itself otherwise,
		// e.g. "sex".
		setActionBarTitle(braralorLabels.get(chartBy.equals("color") ? "by_color" : chartBy), R.layout.titleview);

		// Sex has no per-language columns, so the language prefix is left out; the colour query
		// joins the colour names of the selected language itself. Largest count first.
		data = new VoterDao(this).getCountBy(chartBy, "", true, true);

		// The total is summed here for the total line and the legend percentages; PieView sums the
		// same values again for its angles.
		int total = 0;
		int[] values = new int[data.size()];
		int[] colors = new int[data.size()];
		for (int i = 0; i < data.size(); i++) {
			values[i] = data.get(i).getVoterCount();
			total += values[i];
			colors[i] = sliceColor(chartBy, data.get(i).getValue(), i);
		}

		ScrollView scroll = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		layout.setPadding(pad, pad, pad, pad);
		scroll.addView(layout);

		pieView = new PieView(this);
		pieView.setData(values, colors);
		// Width fills the screen and height is fixed at 260 dp; PieView takes its radius from the
		// smaller of the two sides.
		layout.addView(pieView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));

		KTBTextView totalView = new KTBTextView(this);
		totalView.setText(braralorLabels.get("total") + " : " + total);
		totalView.setPadding(0, pad, 0, dp(8));
		layout.addView(totalView);

		for (int i = 0; i < data.size(); i++) {
			layout.addView(legendRow(name(data.get(i)), values[i], total, colors[i]));
		}
		setContentView(scroll);
	}

	/** The counts shown, in the order of the slices. */
	public ArrayList<CountByBean> getData() {
		return data;
	}

	public PieView getPieView() {
		return pieView;
	}

	private String name(CountByBean bean) {
		String name = bean.getDisplayValue();
		// Falls back to the raw value when the display value is null or only blanks.
		return name == null || name.trim().length() == 0 ? bean.getValue() : name;
	}

	/** A colour value is drawn in the colour resource of its name (as the voter screens do). */
	private int sliceColor(String chartBy, String value, int index) {
		if (chartBy.equals("color") && value != null) {
			// getIdentifier returns 0 when the package has no colour resource named after the
			// lower-cased value; the chart then falls back to the palette.
			int id = getResources().getIdentifier(value.toLowerCase(), "color", getPackageName());
			if (id != 0) {
				return getResources().getColor(id);
			}
		}
		// The palette is used by position and wraps around: with 7 colours, index 7 gets COLORS[0]
		// again.
		return COLORS[index % COLORS.length];
	}

	private View legendRow(String name, int count, int total, int color) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, dp(4), 0, dp(4));

		View swatch = new View(this);
		swatch.setBackgroundColor(color);
		LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(dp(20), dp(20));
		swatchParams.rightMargin = dp(10);
		row.addView(swatch, swatchParams);

		KTBTextView text = new KTBTextView(this);
		text.setText(name + " : " + count + " (" + percent(count, total) + "%)");
		text.setTextColor(Color.DKGRAY);
		row.addView(text);
		return row;
	}

	private static String percent(int count, int total) {
		// E.g. 3 of 8 gives "37.5". Locale.US keeps '.' as the decimal mark, and a zero total
		// gives "0" instead of dividing by zero.
		return total == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", count * 100.0 / total);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Draws the pie: one slice per value, clockwise from the top, outlined, with the value written
	 * in the slice.
	 */
	public static class PieView extends View {
		/**
		 * Empty arrays so that a draw before setData finds a zero total and draws nothing.
		 */
		private int[] values = new int[0];
		private int[] colors = new int[0];
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();

		public PieView(Context context) {
			super(context);
			fill.setStyle(Paint.Style.FILL);
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(2);
			outline.setColor(Color.DKGRAY);
			text.setTextAlign(Paint.Align.CENTER);
			text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
		}

		public void setData(int[] values, int[] colors) {
			this.values = values;
			this.colors = colors;
			// invalidate schedules onDraw so the new arrays show.
			invalidate();
		}

		public int[] getValues() {
			return values;
		}

		public int[] getColors() {
			return colors;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int total = 0;
			for (int v : values) {
				total += v;
			}
			// With a zero total, nothing is drawn; this also keeps the sweep below from dividing
			// by zero.
			if (total == 0) {
				return;
			}
			// Half the smaller side, less 4 px, so the outline stroke stays inside the view.
			float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// On Android's canvas, -90 degrees points to 12 o'clock and angles grow clockwise.
			float start = -90;
			for (int i = 0; i < values.length; i++) {
				// E.g. values {1, 3} give sweeps of 90 and 270 degrees. Each slice starts where
				// the previous one ended.
				float sweep = 360f * values[i] / total;
				fill.setColor(colors[i]);
				canvas.drawArc(oval, start, sweep, true, fill);
				// The same arc is drawn again with the stroke paint to outline the slice.
				canvas.drawArc(oval, start, sweep, true, outline);
				// Zero-count slices are drawn with a zero sweep and get no number.
				if (values[i] > 0) {
					double middle = Math.toRadians(start + sweep / 2);
					float tx = cx + (float) (Math.cos(middle) * radius * 0.65);
					// The number sits on the slice's middle angle at 65% of the radius.
					// Subtracting half of (ascent + descent), where ascent is negative, centres
					// the text vertically on that point.
					float ty = cy + (float) (Math.sin(middle) * radius * 0.65) - (text.ascent() + text.descent()) / 2;
					text.setColor(isDark(colors[i]) ? Color.WHITE : Color.BLACK);
					canvas.drawText(String.valueOf(values[i]), tx, ty, text);
				}
				start += sweep;
			}
		}

		private static boolean isDark(int color) {
			// Weighted brightness on a 0-255 scale: Color.BLUE gives 114*255/1000 = 29, so it
			// counts as dark and gets white text. Color.YELLOW gives (299+587)*255/1000 = 225, so
			// it gets black text.
			return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
		}
	}
}
