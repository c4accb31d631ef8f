/*
 * Adapter that shows CountByBean rows in a list. Each row shows the bean's display value and a
 * line made of the localised "total" label and its voter count.
 */
package braralor.member43020.all_data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.model.CountByBean;
import braralor.member43020.all_data.views.KTBTextView;

public class ListByArrayAdapter extends ArrayAdapter<CountByBean> {

    private Context c;

    private int id;

    private List<CountByBean> list;


    public ListByArrayAdapter(Context context, int textViewResourceId,
                              List<CountByBean> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        list = objects;

    }


    /**
     * Returns the bean at the given index from the list passed to the constructor; a bad index
     * throws like List.get.
     */
    public CountByBean getVoterBean(int i) {
        return list.get(i);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused and only its two texts are replaced; a new one is inflated from
        // the layout id given to the constructor.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }

        final CountByBean listBy = list.get(position);
        // A null entry leaves a recycled row showing whatever it held before.
        if (listBy != null) {
            KTBTextView listByValue = (KTBTextView) v.findViewById(R.id.listByValue);
            KTBTextView listByCount = (KTBTextView) v.findViewById(R.id.listByCount);
            listByValue.setText(listBy.getDisplayValue());
            // The label comes from BaseActivity.braralorLabels; with "Total" and a count of 42 the
            // text is "Total : 42".
            listByCount.setText(BaseActivity.braralorLabels.get("total") + " : " + listBy.getVoterCount());
        }
        return v;

    }


}
