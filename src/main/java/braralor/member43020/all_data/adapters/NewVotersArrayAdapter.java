/*
 * Adapter that lists NewVoter records, each row showing the name and a second line of village and
 * mobile number joined by " - ".
 */
package braralor.member43020.all_data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.model.NewVoter;
import braralor.member43020.all_data.views.KTBTextView;

public class NewVotersArrayAdapter extends ArrayAdapter<NewVoter> {

	private Context c;

	private int id;

	private List<NewVoter> list;


	public NewVotersArrayAdapter(Context context, int textViewResourceId,
			List<NewVoter> objects) {
		super(context, textViewResourceId, objects);
		c = context;
		id = textViewResourceId;
		list = objects;

	}


	/**
	 * Returns the record at that index of the constructor's list, failing like List.get for a bad
	 * index.
	 */
	public NewVoter getVoterBean(int i) {
		return list.get(i);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled; only a missing row is inflated from the layout id passed in.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(id, null);
		}

		final NewVoter newVoter = list.get(position);
		// A null entry leaves a recycled row's old texts in place.
		if (newVoter != null) {
			KTBTextView newVoterName = (KTBTextView) v.findViewById(R.id.newVoterName);
			KTBTextView newVoterVillage = (KTBTextView) v.findViewById(R.id.newVoterVillage);
			newVoterName.setText(newVoter.getName());
			// Concatenated directly, so a village "Rampur" with mobile "9000000000" shows "Rampur
			// - 9000000000", and a null field shows as "null".
			newVoterVillage.setText(newVoter.getVillage() + " - " + newVoter.getMobile_no());
		}
		return v;

	}


}
