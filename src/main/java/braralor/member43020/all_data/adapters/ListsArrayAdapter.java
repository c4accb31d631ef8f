package braralor.member43020.all_data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.views.KTBTextView;

/**
 * Menu adapter: one row per entry of an already translated list of labels (e.g. the list types).
 * The row layout passed in must contain the KTBTextView R.id.listsValue (see lists_view).
 */
public class ListsArrayAdapter extends ArrayAdapter<String> {

    private Context c;

    private int id;

    private List<String> list;


    public ListsArrayAdapter(Context context, int textViewResourceId,
                             List<String> objects) {
        // Passing R.id.listsValue tells ArrayAdapter which view in each row holds the text.
        super(context, textViewResourceId, R.id.listsValue, objects);
        c = context;
        id = textViewResourceId;
        list = objects;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is, and only its text is replaced.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the width and height set on the row's root in the
            // layout are not applied.
            v = vi.inflate(id, null);
        }

        // The label is shown as given; the caller has already translated it.
        final String label = list.get(position);
        KTBTextView listsValue = (KTBTextView) v.findViewById(R.id.listsValue);
        listsValue.setText(label);
        return v;

    }


}
