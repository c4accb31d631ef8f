package braralor.member43020.all_data.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import braralor.member43020.all_data.BaseActivity;

/**
 * TextView that takes the shared typeface and replaces its XML text with the matching entry from
 * BaseActivity.braralorLabels.
 */
public class KTBTextView extends TextView {

	
	public KTBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
		setlable();
	}

	public KTBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
		setlable();
	}

	public KTBTextView(Context context) {
		super(context);
		createFont();
		setlable();
	}
	
	public void createFont() {
		setTypeface(BaseActivity.getTypeface());
	}
	private void setlable() {
		String key = this.getText().toString();
		try {
				// If the label map has no entry for the key, it gives back the key, so the XML text stays.
				String fl = BaseActivity.braralorLabels.get(key);
				this.setText(fl);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}


}
