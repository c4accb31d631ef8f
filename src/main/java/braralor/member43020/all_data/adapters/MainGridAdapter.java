/*
 * Backs the main menu grid, one cell per string in gridValues. Each cell's text is shown in dark
 * grey. The icon is chosen by comparing the text with entries in BaseActivity.braralorLabels, so
 * the values must be those same localised strings for an icon to be set. appInfo is stored but not
 * read here.
 */
package braralor.member43020.all_data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.views.KTBTextView;

public class MainGridAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<String> gridValues;
    AppInfoBean appInfo;

    public MainGridAdapter(Context context, ArrayList<String> gridValues, AppInfoBean appInfo) {
        this.context = context;
        this.gridValues = gridValues;
        this.appInfo = appInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on every call, but only used when there is no recycled cell.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // Reusing convertView keeps scrolling cheap; the label and icon below are then
        // overwritten.
        if (convertView == null) {

            gridView = inflater.inflate(R.layout.thumb_main_grid, null);
        } else {
            gridView = convertView;
        }

            // set value into textview
            KTBTextView textView = (KTBTextView) gridView
                    .findViewById(R.id.grid_item_label);
            textView.setText(gridValues.get(position));
            textView.setTextColor(Color.DKGRAY);


            // set image based on selected text
            ImageView imageView = (ImageView) gridView
                    .findViewById(R.id.grid_item_image);
            // The limit is in pixels, not density units.
            imageView.setMaxHeight(30);

            // The first match wins, and each test makes a fresh map lookup. "search" and
            // "advance_search" share the same icon.
            if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("language"))) {
                imageView.setImageResource(R.drawable.ic_language);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("other"))) {
                imageView.setImageResource(R.drawable.ic_other);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("charts"))) {
                imageView.setImageResource(R.drawable.ic_chart);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("lists"))) {
                imageView.setImageResource(R.drawable.ic_list);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("search"))) {
                imageView.setImageResource(R.drawable.ic_search);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("advance_search"))) {
                imageView.setImageResource(R.drawable.ic_search);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("survey"))) {
                imageView.setImageResource(R.drawable.ic_survey);
            } else if(gridValues.get(position).equals(BaseActivity.braralorLabels.get("help"))) {
                // There is no final else, so a label that matches none of these keeps the image of
                // the recycled cell or the layout's default.
                imageView.setImageResource(R.drawable.ic_help);
            }




        return gridView;
    }

    @Override
    public int getCount() {
        return gridValues.size();
    }

    /**
     * Returns null and id 0, so click handlers must use the position to index into gridValues.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
