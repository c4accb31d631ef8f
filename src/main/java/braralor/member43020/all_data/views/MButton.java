/*
 * Each constructor applies the shared typeface, then looks up the button's current text as a key
 * in BaseActivity.braralorLabels, so the text given in XML acts as the key.
 */
package braralor.member43020.all_data.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import braralor.member43020.all_data.BaseActivity;

/**
 * Button that takes the shared typeface and swaps its text for the matching label from
 * BaseActivity.braralorLabels.
 */
public class MButton extends Button {

	
	public MButton(Context context) {
		super(context);
		createFont();
		setlable();
	}

	public MButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
		setlable();
	}

	public MButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
		setlable();
	}
	
	public void createFont() {
		setTypeface(BaseActivity.getTypeface());
	}
	private void setlable() {
		String key = this.getText().toString();
		try {
				String fl = BaseActivity.braralorLabels.get(key);
				// Only a non-null lookup replaces the text, so a key without a label keeps its
				// original text; a null map throws into the empty catch with the same result.
				if(fl!=null) {
						this.setText(fl);
				}
        } catch (Exception e) {
			
		}
	}


}
