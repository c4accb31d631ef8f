/*
 * Fills one list row per voter: it inflates the row layout only when no recycled view is given,
 * then writes the name, a village and part line, the flag texts and a colour swatch from the voter
 * bean. Both the special-search layout and the photo lookup depend on the AppInfoBean. A photo is
 * searched for under photosHome in a folder named "<assemblyno>_<partNo>". The first name tried is
 * built from the voter card id, or from the assembly mapping when that id is empty. If that file
 * is absent, a booth-and-serial name is tried next.
 */
package braralor.member43020.all_data.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.model.BaseVoterBean;
import braralor.member43020.all_data.views.KTBTextView;

public class VoterArrayAdapter extends ArrayAdapter<BaseVoterBean> {
	
	private Context context;
	private int id;
	private List<BaseVoterBean> voters;
	private String photosHome;
	AppInfoBean appInfo;
	
	public VoterArrayAdapter(Context context, int voterViewResourceId, List<BaseVoterBean> objects, String photosHome, AppInfoBean appInfo) {
		// The text view id goes to the base class, but getView below fills every view of the row
		// itself.
		super(context, voterViewResourceId,R.id.voterName, objects);
		this.context = context;
        id = voterViewResourceId;
        voters = objects;					
        this.photosHome = photosHome;
        this.appInfo = appInfo;
	}
	
	public BaseVoterBean getVoterBean(int i){
		return voters.get(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = convertView;
		// A recycled row is reused as is, so every view it shows has to be set again for the new
		// position.
		if(v == null) {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(id, null);
		}
		BaseVoterBean voter = voters.get(position);
		if (voter != null) {
			KTBTextView voterName = (KTBTextView) v.findViewById(R.id.voterName);
			KTBTextView srn = (KTBTextView) v.findViewById(R.id.srn);
			ImageView photo = (ImageView) v.findViewById(R.id.photo);
			KTBTextView color = (KTBTextView) v.findViewById(R.id.color);
			KTBTextView mrut = (KTBTextView) v.findViewById(R.id.mrut);
			KTBTextView dubar = (KTBTextView) v.findViewById(R.id.dubar);
			KTBTextView star = (KTBTextView) v.findViewById(R.id.star);
			
			// With special search on, the name view is given two lines.
			if(appInfo.isSpecialSearch()) {
				voterName.setLines(2);
			}
			
			// getIdentifier returns 0 when no colour resource matches the lowercased name, so a
			// name like "Red" finds R.color.red, while an unknown name falls back to white.
			int id= context.getResources().getIdentifier(voter.getColor().toLowerCase(), "color", context.getPackageName());
			try{
				if(id != 0) 
					color.setBackgroundColor(context.getResources().getColor(id));
				else 
					color.setBackgroundColor(context.getResources().getColor(R.color.white));
			}catch(Exception e) {	
				color.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			mrut.setText(voter.getDead());
			dubar.setText(voter.getRepeated());
			star.setText(voter.getImportant());		
			
			mrut.setTypeface(BaseActivity.getBraralorTypeface());
			dubar.setTypeface(BaseActivity.getBraralorTypeface());
			
			// Built as "<last> <first><separator> <middle>", with the separator taken from the app
			// settings.
			voterName.setText(voter.getLastName() + " "+voter.getFirstName()+appInfo.getMiddleNameSeperator()+" "+voter.getMiddleName());
			
			// Gives text such as "<village label>-<village> (<part label> - <partNo>) : <serial>".
			srn.setText(BaseActivity.braralorLabels.get("village")+"-" +
					voter.getVillage() + " (" +
					BaseActivity.braralorLabels.get("part_no")+" - " +
					voter.getPartNo() + ") : " +
					voter.getSrnoWithFinal()
			);
			

			if(appInfo.isPhotoAllowed()) {
				try {
					// A card id "AB/12" gives "/v_AB_12.jpg"; slashes are swapped out so the id
					// cannot add folder levels.
					String photoName = "/v_" + (voter.getVcardid().isEmpty() ? voter.getAssemblyMapping().replace('/', '_') : voter.getVcardid().replace('/', '_')) + ".jpg";
					String imgUrl = photosHome+"/"+voter.getAssemblyno()+"_"+voter.getPartNo() + photoName;
					if(!new File(imgUrl).exists()) {
						// The fallback name, such as "v_7_145.jpg", comes from the booth number
						// and serial number.
						photoName = "v_"+voter.getBoothno()+"_"+voter.getSrno()+".jpg"; 
						imgUrl = photosHome+"/"+voter.getAssemblyno()+"_"+voter.getPartNo() + "/"+ photoName;
					}
					// When neither file exists, the image is cleared so a recycled row does not
					// keep another voter's photo.
					if(new File(imgUrl).exists()) {
						InputStream ims = new FileInputStream(imgUrl);
						Drawable d = Drawable.createFromStream(ims , null);
						ims.close();
						photo.setImageDrawable(d);
					} else {
						photo.setImageDrawable(null);
					}
				}catch(Exception e) {
					// Any read or decode failure also leaves the row without a photo.
					e.printStackTrace();
					photo.setImageDrawable(null);
				}	
			}
			
		}
		return v;
	}

}
