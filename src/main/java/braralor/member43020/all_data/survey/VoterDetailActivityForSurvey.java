/*
 * Shows one voter record and lets a surveyor edit it, writing each change straight to the
 * database. The voter is looked up by the "id" intent extra, and onCreate loads voterBean, appInfo
 * and the color list before displayVoter fills the views. Each edit runs through a dialog, toggle,
 * spinner or picker and then an update method. That method calls VoterDao.updateColumn keyed by
 * the voter id and mirrors the value into voterBean and the view, so the next dialog is prefilled
 * with the current value. Edits to dead, the two extra checks, color and important also put extras
 * on the shared returnIntent for the caller. The screen also opens filtered voter lists, shares a
 * text summary by SMS, messaging app or email, and shares a voter slip image. For the slip it adds
 * a phone contact that is deleted when the messaging app returns.
 */
package braralor.member43020.all_data.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.CastBean;
import braralor.member43020.all_data.model.ProfesionBean;
import braralor.member43020.all_data.model.VoterBean;
import braralor.member43020.all_data.searchvoter.SearchVoterActivity;
import braralor.member43020.all_data.util.PrintUtils;

/**
 * Implements OnClickListener only for the date-of-birth image button; every other button reaches
 * its public handler method, which takes a View, outside this listener.
 */
public class VoterDetailActivityForSurvey extends BaseActivity implements OnClickListener  {

	private TextView phoneNumber1;
	private TextView phoneNumber2;
	private TextView votingCenter;
	private TextView voterCard;
	private TextView assemblyMapping;
	private TextView voterAddress;
	private TextView flatNo;
	private TextView society;
	private TextView emailid;
	private TextView newAddress;
	private TextView dob;
	private TextView txtProfession;
	private TextView gat;
	private TextView gan; 
	private TextView demands;
	private TextView castName;
	/**
	 * Opened once in onCreate with the application context; every update method writes through it.
	 */
	public  VoterDao voterDao;
	/**
	 * Loaded once in onCreate and kept in step by every update method, so dialogs read current
	 * values from it rather than re-querying.
	 */
	private VoterBean voterBean;
	private RadioButton mrutYes;
	private RadioButton mrutNo;
	private RadioButton extra1checkYes;
	private RadioButton extra1checkNo;
	private RadioButton extra2checkYes;
	private RadioButton extra2checkNo;
	private ImageView voterImage;
	private TextView houseNo;
	private TextView assemblyname;
	private TextView ageSex;
	/**
	 * Key of the voter to show, read as a string from the launching intent; voterDao.getVoterInfo
	 * uses it to load voterBean.
	 */
	private String id;
	/**
	 * Prefix joined with an underscore to name-column and address-column names in the search
	 * constraints, such as langPref + "_last_name".
	 */
	private String langPref;
	private Spinner professionSpinner;
	/**
	 * A single intent reused by every result-setting edit. Extras pile up across edits, so the
	 * last setResult(1, returnIntent) carries every key set so far, such as "dead", "color" and
	 * "prabhavshali".
	 */
	private Intent returnIntent;
	private LinearLayout llgan, llgat ,lassemblyMapping;
	private TextView extraInfo1;
	private TextView extraInfo2;
	private TextView extraInfo3;
	private TextView extraInfo4;
	private TextView extraInfo5;
	private TextView voterName;
	private TextView srNo;
	private TextView village; 
	private TextView yadino; 
	private ToggleButton toggleStarVoter;
	private ToggleButton votedToggle;
	/**
	 * Each pair's name is both the value stored in the color column and, lowercased, the name of a
	 * color resource; its value is the label shown on the button.
	 */
	private ArrayList<NameValuePair> colors;
	private Button btnColor;
	private Spinner castSpinner;
	/**
	 * Request codes for startActivityForResult, which onActivityResult matches; PICK_COLOR is the
	 * code used when opening the search list, and the switch there has no case for it.
	 */
	private static final int PICK_CONTACT1 = 1;
	private static final int PICK_CONTACT2 = 2;
	private static final int PICK_COLOR = 3;
	private static final int WHATSAPPCODE = 4;
	/**
	 * Today's date, captured once in onCreate, becomes the picker's starting date in
	 * onCreateDialog.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	private ImageButton ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_voter_detail);
		setTypeFace();
		setActionBarTitle(braralorLabels.get("voter_info"), R.layout.titleview);
		castSpinner = (Spinner) findViewById(R.id.castSpinner);
		professionSpinner = (Spinner) findViewById(R.id.professionSpinner);
		voterImage = (ImageView) findViewById(R.id.voterImage);
		voterName = (TextView) findViewById(R.id.voterName);
		srNo = (TextView) findViewById(R.id.srNo);
		yadino = (TextView) findViewById(R.id.yadino);
		village = (TextView) findViewById(R.id.village);
		ageSex = (TextView) findViewById(R.id.age_sex);
		gat = (TextView) findViewById(R.id.gat);
		gan = (TextView) findViewById(R.id.gan);
		voterAddress = (TextView) findViewById(R.id.voterAddress);
		houseNo = (TextView) findViewById(R.id.houseNo);
		voterCard = (TextView) findViewById(R.id.voterCard);
		assemblyMapping = (TextView) findViewById(R.id.assemblyMapping);
		votingCenter = (TextView) findViewById(R.id.votingCenter);
		phoneNumber1 = (TextView) findViewById(R.id.phoneMumber);
		phoneNumber2 = (TextView) findViewById(R.id.phoneother);
		assemblyname = (TextView) findViewById(R.id.assemblyname);
		btnColor = (Button) findViewById(R.id.color);
		txtProfession = (TextView) findViewById(R.id.prof);
		newAddress = (TextView) findViewById(R.id.newaddress);
		demands = (TextView) findViewById(R.id.demands);
		emailid = (TextView) findViewById(R.id.emailid);
		dob = (TextView) findViewById(R.id.dob);
		society = (TextView) findViewById(R.id.society);
		flatNo = (TextView) findViewById(R.id.flatNo);
		extraInfo1 = (TextView) findViewById(R.id.extraInfo1);
		extraInfo2 = (TextView) findViewById(R.id.exiraInfo2);
		extraInfo3 = (TextView) findViewById(R.id.exiraInfo3);
		extraInfo4 = (TextView) findViewById(R.id.exiraInfo4);
		extraInfo5 = (TextView) findViewById(R.id.exiraInfo5);
		extra1checkNo = (RadioButton) findViewById(R.id.extracheckNO);
		extra1checkYes = (RadioButton) findViewById(R.id.extracheckYES);
		extra2checkNo = (RadioButton) findViewById(R.id.extracheck2NO);
		extra2checkYes = (RadioButton) findViewById(R.id.extracheck2YES);
		castName = (TextView) findViewById(R.id.castt);
		mrutYes = (RadioButton) findViewById(R.id.mrutYes);
		mrutNo = (RadioButton) findViewById(R.id.mrutNo);
		toggleStarVoter = (ToggleButton) findViewById(R.id.toggleStarVoter);
		votedToggle = (ToggleButton) findViewById(R.id.votedToggle);
		// The voter id must be read before voterDao.getVoterInfo(id) below, which loads the record
		// every later step reads.
		id = getIntent().getStringExtra("id");
		// Copied from the base class so the search constraints build column names with the same
		// prefix.
		langPref = LANG_PREF;
		returnIntent = new Intent();
		ib = (ImageButton) findViewById(R.id.dob1);
		// The activity itself is the listener, so onClick opens the date picker for this button.
		ib.setOnClickListener(this);
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		mrutNo.setText(BaseActivity.braralorLabels.get("no"));
		mrutYes.setText(BaseActivity.braralorLabels.get("yes"));
		extra1checkNo.setText(BaseActivity.braralorLabels.get("no"));
		extra1checkYes.setText(BaseActivity.braralorLabels.get("yes"));
		extra2checkNo.setText(BaseActivity.braralorLabels.get("no"));
		extra2checkYes.setText(BaseActivity.braralorLabels.get("yes"));
		// The DAO, appInfo, voterBean and colors must all be ready before displayVoter, which
		// reads every one of them.
		voterDao = new VoterDao(getApplicationContext());
		appInfo = voterDao.getApplicationInformation();
		voterBean = voterDao.getVoterInfo(id);
		colors = voterDao.getColors();
		// Casts and professions load off the UI thread; the spinners get adapters only once the
		// task posts back, so they are empty until then.
		new SpinnerLoadTask().execute();
		// Writes "Yes" or "No" to the voted column on every toggle; this change does not touch
		// returnIntent.
		votedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					voterDao.updateColumn(voterBean.getId(), "voted", "Yes");
				} else {
					voterDao.updateColumn(voterBean.getId(), "voted", "No");	
				}
			}
		});
		// Fires on both check and uncheck of the Yes button; changeMrut ignores the flag and
		// rereads mrutYes, so both directions write the current state.
		mrutYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				changeMrut(null);
			}
		});
		extra1checkYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				extracheck1(null);
			}
		});
		extra2checkYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				extracheck2(null);
			}
		});
		llgat = (LinearLayout) findViewById(R.id.llgat);
		llgan = (LinearLayout) findViewById(R.id.llgan);
		lassemblyMapping = (LinearLayout) findViewById(R.id.lassemblyMapping);
		// Listeners are attached above before this call, so any state change made by
		// displayVoter's setChecked calls also runs them and writes the shown value back.
		displayVoter();
	}

	@SuppressWarnings("deprecation")
	private void displayVoter() {
		// Reads like "<assembly label> : <number> - <name>", using the label map from the base
		// class.
		assemblyname.setText(braralorLabels.get("assembly")+" : "+voterBean.getAssemblyno() +" - "+voterBean.getAssemblyname());
		// Last and first name are joined by a space, and the middle name follows appInfo's
		// separator instead of a space.
		voterName.setText(voterBean.getLastName() +" "+voterBean.getFirstName() +appInfo.getMiddleNameSeperator()+voterBean.getMiddleName());
		yadino.setText(voterBean.getPartNo());
		village.setText(voterBean.getVillage());
		srNo.setText(voterBean.getSrno());
		ageSex.setText(voterBean.getAge()+" "+voterBean.getSex());
		voterAddress.setText(voterBean.getAddress());
		houseNo.setText(voterBean.getHouseNo());
		voterCard.setText(voterBean.getVcardid());
		// The mapping row is hidden when the value is null or empty; otherwise the layout's own
		// visibility stands.
		if(voterBean.getAssemblyMapping() == null || voterBean.getAssemblyMapping().equals(""))  {
			lassemblyMapping.setVisibility(View.GONE);
		} else {
			assemblyMapping.setText(voterBean.getAssemblyMapping());
		}
		votingCenter.setText(voterBean.getBoothno() +" : "+voterBean.getBoothAddress());
		phoneNumber1.setText(voterBean.getMobno1());
		phoneNumber2.setText(voterBean.getMobno2());
		emailid.setText(voterBean.getEmailid());
		newAddress.setText(voterBean.getNeweaddress());
		demands.setText(voterBean.getDemands());
		dob.setText(voterBean.getDob());
		castName.setText(voterBean.getCastName());
		txtProfession.setText(voterBean.getProfessionName());
		flatNo.setText(voterBean.getFlatinfo());
		society.setText(voterBean.getSociety());
		extraInfo1.setText(voterBean.getExtrainfo1());
		extraInfo2.setText(voterBean.getExtrainfo2());
		extraInfo3.setText(voterBean.getExtrainfo3());
		extraInfo4.setText(voterBean.getExtrainfo4());
		extraInfo5.setText(voterBean.getExtrainfo5());
		// The gat and gan rows are only ever made visible here, never hidden, so an empty value
		// keeps whatever visibility the layout gives them.
		if(voterBean.getGat()!=null && !voterBean.getGat().isEmpty())
			llgat.setVisibility(View.VISIBLE);
		if(voterBean.getGan()!=null && !voterBean.getGan().isEmpty())
			llgan.setVisibility(View.VISIBLE);

		gat.setText(voterBean.getGat());
		gan.setText(voterBean.getGan());

		// getDead must not be null here; only an exact match of the stored marker checks Yes, and
		// any other value, including "", checks No.
		if(voterBean.getDead().equals("ú")){
			mrutYes.setChecked(true);
			mrutNo.setChecked(false);
		}
		else{
			mrutYes.setChecked(false);
			mrutNo.setChecked(true);
		}
		// Any value other than exactly "Yes", including "" or "yes", shows No.
		if(voterBean.getExtracheck1().equals("Yes")){
			extra1checkYes.setChecked(true);
			extra1checkNo.setChecked(false);
		}else{
			extra1checkYes.setChecked(false);
			extra1checkNo.setChecked(true);
		}
		if(voterBean.getExtracheck2().equals("Yes")){
			extra2checkYes.setChecked(true);
			extra2checkNo.setChecked(false);
		}
		else{
			extra2checkYes.setChecked(false);
			extra2checkNo.setChecked(true);
		}
		// The star toggle is only ever set on here; when important is not "*" it keeps its layout
		// default.
		if(voterBean.getImportant().equals("*")){
			toggleStarVoter.setChecked(true);
		}
		if(voterBean.getVoted().equals("Yes")){
			votedToggle.setChecked(true);
		}
		// Finds the color entry whose name equals the stored color and looks up a color resource
		// by the lowercased name; for example "Red" maps to resource "red". If no entry matches,
		// the button keeps its layout look.
		for(int i = 0 ; i < colors.size(); i++ ) {
			if(colors.get(i).getName().equals(voterBean.getColor())) {
				int id = getResources().getIdentifier(voterBean.getColor().toLowerCase(), "color",getPackageName());
				btnColor.setBackgroundColor(getResources().getColor(id));
				btnColor.setText(colors.get(i).getValue());
			}
		}
		// Photos sit under the external storage root in election/.photos/<election id>, one folder
		// per assembly and part.
		String photosHome = Environment.getExternalStorageDirectory()+"/election/.photos/"+appInfo.getElectionid();
		if(appInfo.isPhotoAllowed()) {
			try {
				// The name comes from the voter card id with each '/' turned into '_', or from the
				// assembly mapping when the card id is empty. For example, card id "AB/12/345"
				// gives "/v_AB_12_345.jpg" inside "<assemblyno>_<partno>".
				String photoName = "/v_" + ((voterBean.getVcardid().isEmpty())? voterBean.getAssemblyMapping().replace('/', '_'):voterBean.getVcardid().replace('/', '_')) + ".jpg";
				String imgUrl = photosHome + "/" + voterBean.getAssemblyno() + "_" + voterBean.getPartNo() + photoName;
				// If there is no card-based file, this falls back to a name made from booth number
				// and serial number, such as "v_<boothno>_<srno>.jpg".
				if(!new File(imgUrl).exists()){
					imgUrl = photosHome + "/" + voterBean.getAssemblyno() + "_" + voterBean.getPartNo() + "/v_" + voterBean.getBoothno() + "_"+voterBean.getSrno()+".jpg";
				}
				if(new File(imgUrl).exists()) {
					InputStream ims = new FileInputStream(imgUrl);
					Drawable d = Drawable.createFromStream(ims, null);
					ims.close();
					voterImage.setImageDrawable(d);
				} else {
					voterImage.setImageDrawable(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				voterImage.setImageDrawable(null);
			}
		}
	}


	/**
	 * The same text is written to both the l_ and e_ address columns. addresschange gets the
	 * marker when the trimmed text is non-empty and is cleared otherwise, so a blank entry of only
	 * spaces counts as no new address.
	 */
	protected void updateAddress(String add) {
		voterDao.updateColumn(voterBean.getId(),"l_newaddress",add);
		voterDao.updateColumn(voterBean.getId(), "e_newaddress",add);
		if(!add.trim().equals("")){
			voterDao.updateColumn(voterBean.getId(), "addresschange", "ù");
		}
		else{
			voterDao.updateColumn(voterBean.getId(), "addresschange", "");
		}
		voterBean.setNeweaddress(add);
		newAddress.setText(add);
	}

	public void pickPhoneNumber1(View view) {
		// Limiting the picker to the phone content type makes the returned URI point at a phone
		// data row, which onActivityResult queries for its number.
		Intent pickContactIntent = new Intent (Intent.ACTION_PICK, Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
		startActivityForResult(pickContactIntent, PICK_CONTACT1);
	}

	public void pickPhoneNumber2(View view) {
		Intent pickContactIntent = new Intent (Intent.ACTION_PICK, Uri.parse("content://contacts"));
		pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
		startActivityForResult(pickContactIntent, PICK_CONTACT2);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {     
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case (PICK_CONTACT1) :
			if (resultCode == Activity.RESULT_OK) {
				// Only a RESULT_OK pick is read; on cancel nothing is written.
				Uri contactUri = data.getData();
				String[] projection = {Phone.NUMBER};
				Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					int column = cursor.getColumnIndex(Phone.NUMBER);
					// Removes "+91" and then every non-digit; for example "+91 12345-67890"
					// becomes "1234567890".
					String number = cursor.getString(column).replace("+91", "").replaceAll("[^0-9]", "");
					// Longer results keep only their last ten digits; for example "01234567890"
					// (eleven digits) becomes "1234567890". Shorter results are saved as they are.
					if(number.length() > 10) {
						number = number.substring(number.length() - 10);
					}
					updatePhonenumber1(number);
				}
				cursor.close();
			}
			break;
		case (PICK_CONTACT2) :
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				String[] projection = {Phone.NUMBER};
				Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					int column = cursor.getColumnIndex(Phone.NUMBER);
					String number = cursor.getString(column).replace("+91", "").replaceAll("[^0-9]", "");
					if(number.length() > 10) {
						number = number.substring(number.length() - 10);
					}
					updatePhonenumber2(number);
				}
				cursor.close();
			}
			break;
		// Runs whatever resultCode the sharing activity returns, so the temporary contact is
		// removed on cancel as well.
		case (WHATSAPPCODE) :
			// The contact added for the slip share is deleted once WhatsApp returns; its display
			// name is the voter id, which is what deleteContact matches on.
			try {
				deleteContact(getApplicationContext(), voterBean.getMobno1(), voterBean.getId());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Like updateAddress, addresschange depends only on this one value, so saving an empty society
	 * clears the flag even when a new address or flat number is set.
	 */
	protected void updateSociety(String name) {
		society.setText(name);
		voterDao.updateColumn(voterBean.getId(),"society",name);
		if(!name.trim().equals("")){
			voterDao.updateColumn(voterBean.getId(), "addresschange", "ù");
		}
		else{
			voterDao.updateColumn(voterBean.getId(), "addresschange", "");
		}
		voterBean.setSociety(name);
	}

	/**
	 * Stores the text as given; the date picker supplies it in year-month-day order without zero
	 * padding.
	 */
	protected void updateDob(String name) {
		dob.setText(name);
		voterDao.updateColumn(voterBean.getId(),"dob",name);
		voterBean.setDob(name);
	}

	protected void updateDemands(String name) {
		demands.setText(name);
		voterDao.updateColumn(voterBean.getId(),"demands",name);
		voterBean.setDemands(name);
	}

	protected void updateEmailid(String email){
		emailid.setText(email);
		voterDao.updateColumn(voterBean.getId(),"emailid",email);
		voterBean.setEmailid(email);
	}

	/**
	 * Follows the same addresschange rule as updateSociety, based only on the flat text.
	 */
	protected void updateFatno(String flat){
		flatNo.setText(flat);
		voterDao.updateColumn(voterBean.getId(),"flat_no",flat);
		if(!flat.trim().equals("")){
			voterDao.updateColumn(voterBean.getId(), "addresschange", "ù");
		}
		else{
			voterDao.updateColumn(voterBean.getId(), "addresschange", "");
		}
		voterBean.setFlatinfo(flat);
	}

	/**
	 * Each extra-info updater writes its own extra_infoN column and keeps the view and voterBean
	 * in step.
	 */
	protected void updateExtrainfo1(String ef1){
		extraInfo1.setText(ef1);
		voterDao.updateColumn(voterBean.getId(),"extra_info1",ef1);
		voterBean.setExtrainfo1(ef1);
	}

	protected void updateExtrainfo2(String ef2){
		extraInfo2.setText(ef2);
		voterDao.updateColumn(voterBean.getId(),"extra_info2",ef2);
		voterBean.setExtrainfo2(ef2);
	}

	protected void updateExtrainfo3(String ef3){
		extraInfo3.setText(ef3);
		voterDao.updateColumn(voterBean.getId(),"extra_info3",ef3);
		voterBean.setExtrainfo3(ef3);
	}

	protected void updateExtrainfo4(String ef4){
		extraInfo4.setText(ef4);
		voterDao.updateColumn(voterBean.getId(),"extra_info4",ef4);
		voterBean.setExtrainfo4(ef4);
	}

	protected void updateExtrainfo5(String ef5){
		extraInfo5.setText(ef5);
		voterDao.updateColumn(voterBean.getId(),"extra_info5",ef5);
		voterBean.setExtrainfo5(ef5);
	}

	/**
	 * Writes "" when No is selected and the marker used by displayVoter when Yes is selected.
	 * setResult uses code 1, which equals RESULT_FIRST_USER, not RESULT_OK.
	 */
	public void changeMrut(View view) {
		String dead = "";
		if(mrutYes.isChecked()) {
			dead = "ú";
		}
		voterDao.updateColumn(voterBean.getId(),"dead", dead);
		returnIntent.putExtra("dead", dead);
		setResult(1, returnIntent);
	}

	/**
	 * Stores the literal "Yes" or "No" that displayVoter compares against, and reports it to the
	 * caller under "extra_check1".
	 */
	public void extracheck1(View view){
		String check;
		if(extra1checkYes.isChecked()){
			check = "Yes";
		}else{
			check = "No";
		} 
		voterDao.updateColumn(voterBean.getId(),"extra_check1", check);
		returnIntent.putExtra("extra_check1", check);
		setResult(1, returnIntent);
	}

	/**
	 * Same rule as extracheck1, for column and extra key "extra_check2".
	 */
	public void extracheck2(View view){
		String check;
		if(extra2checkYes.isChecked()){
			check = "Yes";
		}else{
			check = "No";
		} 
		voterDao.updateColumn(voterBean.getId(), "extra_check2", check);
		returnIntent.putExtra("extra_check2", check);
		setResult(1, returnIntent);
	}
	
	/**
	 * Prefills the current first mobile number; only the positive button saves.
	 */
	public void changePhoneNumber1(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Mobile Number");
		
	    // Set an EditText view to get user input 
	    final EditText number = new EditText(this);
	    number.setInputType(InputType.TYPE_CLASS_NUMBER);
	    number.setText(voterBean.getMobno1());
	    
	    alert.setView(number);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = number.getText().toString();
				  // Only an entry of exactly ten characters or an empty one (which clears the
				  // number) is saved; any other length shows a toast and leaves the number
				  // unchanged.
				  if(p.length() == 10 || p.length() == 0) {
				      updatePhonenumber1(p);
				  } else {
					  Toast.makeText(getApplicationContext(), "Invalid Mobile No", Toast.LENGTH_SHORT).show();
				  }
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	/**
	 * Unlike the first number, any entry is saved here with no length check.
	 */
	public void changePhoneNumber2(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Mobile Number");
		
	    // Set an EditText view to get user input 
	    final EditText number = new EditText(this);
	    number.setInputType(InputType.TYPE_CLASS_NUMBER);
	    number.setText(voterBean.getMobno2());
	    
	    alert.setView(number);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = number.getText().toString();
			      updatePhonenumber2(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	/**
	 * Free text typed here goes into both the local and English profession columns, since there is
	 * no second form to use.
	 */
	public void changeProfession(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter Profession");
		
	    // Set an EditText view to get user input 
	    final EditText number = new EditText(this);
	    number.setInputType(InputType.TYPE_CLASS_TEXT);
	    number.setText(voterBean.getProfessionName());
	    alert.setView(number);
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String newProfession = number.getText().toString();
				  // updateProfession only writes the database, so the view and voterBean are
				  // updated here.
				  updateProfession(newProfession,newProfession);
				  txtProfession.setText(newProfession);
			      voterBean.setProfessionName(newProfession);
			      return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});
		alert.show();
	}
	
	/**
	 * Works the same way as changeProfession, for the cast columns.
	 */
	public void changeCast(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Enter Cast");
		
	    // Set an EditText view to get user input 
	    final EditText number = new EditText(this);
	    number.setInputType(InputType.TYPE_CLASS_TEXT);
	    number.setText(voterBean.getCastName());
	    alert.setView(number);
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String newCastName = number.getText().toString();
				  // updateCastt writes only the two database columns, so the label and voterBean
				  // are set here.
				  updateCastt(newCastName,newCastName);
				  castName.setText(newCastName);
			      voterBean.setCastName(newCastName);
			      return;
		  }
		});
		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});
		alert.show();
	}
	
	/**
	 * Saves the text as entered, including an empty string that clears demands.
	 */
	public void changeDemands(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add Demands");
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getDemands());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
			      updateDemands(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeEmailId(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add EmailId");
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getEmailid());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String email = add.getText().toString();
			      updateEmailid(email);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	/**
	 * The entry goes through updateAddress, which also sets or clears addresschange.
	 */
	public void changeAddress(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("New Address");
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getNeweaddress());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
			      updateAddress(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	/**
	 * Builds the dialog in code, with one colored button per entry in colors, in list order.
	 */
	public void changeColor(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VoterDetailActivityForSurvey.this);
		// The dialog is created before its buttons so each button's listener can capture it and
		// dismiss it after a choice.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		for(int i = 0 ; i < colors.size(); i++ ) {
			final NameValuePair c = colors.get(i);
			Button b = new Button(this);
			b.setText(c.getValue());
			b.setTypeface(getTypeface());
			// The resource id is resolved once per entry and reused both for this button and,
			// after a choice, for btnColor.
			final int id = getResources().getIdentifier(c.getName().toLowerCase(), "color", getPackageName());
			b.setBackgroundColor(getResources().getColor(id));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A choice writes the color name to the database, updates voterBean and
					// btnColor, closes the dialog and reports the name to the caller under
					// "color".
					voterDao.updateColumn(voterBean.getId(), "color", c.getName());
					voterBean.setColor(c.getName());
					btnColor.setText(c.getValue());
					btnColor.setBackgroundColor(getResources().getColor(id));
					alertDialog.dismiss();
					returnIntent.putExtra("color", c.getName());
					setResult(1, returnIntent);
				}
			});
			ll.addView(b);
		}
		alertDialog.setView(ll);
		alertDialog.show();
	}
	
	public void changeSociety(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add Society");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getSociety());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateSociety(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeFlatNo(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add FlatNo");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getFlatinfo());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateFatno(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeExtraInfo1(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add ExtraInfo 1");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getExtrainfo1());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateExtrainfo1(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeExtraInfo2(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add ExtraInfo 2");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getExtrainfo2());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateExtrainfo2(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeExtraInfo3(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add ExtraInfo 3");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getExtrainfo3());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateExtrainfo3(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeExtraInfo4(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add ExtraInfo 4");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getExtrainfo4());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateExtrainfo4(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	public void changeExtraInfo5(View view) {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Add ExtraInfo 5");  
		
	    // Set an EditText view to get user input 
	    final EditText add = new EditText(this);
	    add.setInputType(InputType.TYPE_CLASS_TEXT);
	    add.setText(voterBean.getExtrainfo5());
	    
	    alert.setView(add);
	    
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
				  String p = add.getText().toString();
				  updateExtrainfo5(p);
				  return;
		  }
		});

		// Canceled.
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				return;
			}
		});

		alert.show();
	}
	
	/**
	 * Strips "+91" again so values typed in the dialog get the same treatment as picked contacts;
	 * the view, the mobile_no1 column and voterBean all receive the same string.
	 */
	protected void updatePhonenumber1(String number) {
		phoneNumber1.setText(number.replace("+91", ""));
		voterDao.updateColumn(voterBean.getId(), "mobile_no1", number.replace("+91", ""));
		voterBean.setMobno1(number.replace("+91", ""));
	}
	protected void updatePhonenumber2(String number) {
		phoneNumber2.setText(number.replace("+91", ""));
		voterDao.updateColumn(voterBean.getId(), "mobile_no2", number.replace("+91", ""));
		voterBean.setMobno2(number.replace("+91", ""));
	}

	/**
	 * Stores "*" when the toggle is on and "" when off, matching the check in displayVoter, and
	 * reports it under the extra key "prabhavshali".
	 */
	public void changeStarVoter(View view){
		String important = "";
		if (toggleStarVoter.isChecked()) {
			important = "*";
		} 
		returnIntent.putExtra("prabhavshali", important);
		setResult(1, returnIntent);
		voterDao.updateColumn(voterBean.getId(),"important",important);
		voterBean.setImportant(important);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call starts without the
	 * user.
	 */
	public void makeCall(View v) {
		if(voterBean.getMobno1().equals("") ) {
			Toast.makeText(getApplicationContext(),"Please Enter Valid Phone Number",Toast.LENGTH_LONG).show();
		}else {
			Intent dial = new Intent();
			dial.setAction("android.intent.action.DIAL");
			dial.setData(Uri.parse("tel:"+voterBean.getMobno1()));
			startActivity(dial);
		}
	}

	/**
	 * Every constraint starts with "and" followed by SQL conditions and is passed as text to the
	 * search screen. Voters whose family id is '0' are left out, and the list is limited to this
	 * voter's assembly.
	 */
	public void showFamily(View view) {
		String constraint = "and familyid='"+escapeQuotes(voterBean.getFamilyid())+"' and familyid!='0' and assembly_no='"+escapeQuotes(voterBean.getAssemblyno())+"'";
		startSearchVoterActivity(braralorLabels.get("family") +" , "+voterBean.getLastName() +" "+voterBean.getFirstName() +" "+voterBean.getMiddleName(), constraint);
	}

	/**
	 * The DAO returns an id list for this voter's village that fills the IN (...) clause; the
	 * constraint refers to the voters table by the alias v.
	 */
	public void showFamilyByName(View view)
	{
		String constraint =" and v.id in ("+voterDao.getVoterFamilyFromVillage(voterBean.getId(), voterBean.getVillage())+")";
		startSearchVoterActivity(braralorLabels.get("family_by_name") +" , "+voterBean.getLastName() +" "+voterBean.getFirstName() +" "+voterBean.getMiddleName(), constraint);
	}

	public void showRepeatedVoting(View view) {
		// Quotes are doubled so names with an apostrophe stay inside the SQL literal
		String constraint = "and "+langPref+"_last_name='"+voterBean.getLastName().replace("'", "''")+"' and "+langPref+"_first_name='"+voterBean.getFirstName().replace("'", "''")+"' and "+langPref+"_middle_name='"+voterBean.getMiddleName().replace("'", "''")+"'";
		startSearchVoterActivity( voterBean.getLastName()+" "+voterBean.getFirstName()+" "+voterBean.getMiddleName(), constraint);
	}

	/**
	 * The address is matched exactly, on the language-prefixed column, within the same assembly.
	 */
	public void showVotersOnAddress(View view) {
		String constraint = "and "+langPref+"_address='"+voterBean.getAddress().replace("'", "''")+"'and assembly_no='"+escapeQuotes(voterBean.getAssemblyno())+"'";
		startSearchVoterActivity(braralorLabels.get("by_address") +","+voterBean.getAddress(), constraint);
	}

	/**
	 * Lists every voter in the same assembly and booth.
	 */
	public void showVotersOnCentre(View view) {
		String constraint = "and assembly_no='"+escapeQuotes(voterBean.getAssemblyno()) +"' and boothid='"+escapeQuotes(voterBean.getBoothno())+"'";
		startSearchVoterActivity(braralorLabels.get("by_boothaddress") +","+voterBean.getBoothAddress(), constraint);
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeQuotes(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * listType becomes the heading text and surveyFlag is sent as the string "true". The
	 * transition override must follow startActivityForResult to apply to this launch.
	 */
	protected void startSearchVoterActivity(String listType,String constraint) {
		Intent i = new Intent(getApplicationContext(), SearchVoterActivity.class);
		i.putExtra("listType", listType);
		i.putExtra("constraint", constraint);
		i.putExtra("surveyFlag", "true");
		startActivityForResult(i,PICK_COLOR);
		overridePendingTransition(R.anim.slide_out,R.anim.slide_in);
	}

	public void shareInfo(View view) {

		// Offers four image choices (SMS, messaging text, slip image, email); each starts its
		// share and then dismisses the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VoterDetailActivityForSurvey.this);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		ImageView sms = new ImageView(getApplicationContext());
		sms.setImageResource(R.drawable.smspng);
		ll.addView(sms);
		sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInfo("sms");
				alertDialog.dismiss();
			}
		});

		ImageView whatsapp = new ImageView(getApplicationContext());
		whatsapp.setImageResource(R.drawable.whatsapp);
		ll.addView(whatsapp);
		whatsapp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInfo("whatsapp");
				alertDialog.dismiss();
			}
		});

		ImageView whatsappslip = new ImageView(getApplicationContext());
		whatsappslip.setImageResource(R.drawable.whatsapp_slip);
		ll.addView(whatsappslip);
		whatsappslip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only slip type 1, this voter's own slip, is offered from this dialog.
				ShareWhatsapSlip(1);
				alertDialog.dismiss();
			}
		});

		ImageView email = new ImageView(getApplicationContext());
		email.setImageResource(R.drawable.gmail);
		ll.addView(email);
		email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInfo("email");
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(ll);
		alertDialog.show();
	}

	/**
	 * Reused across calls, which is why ShareWhatsapSlip clears it first.
	 */
	private ArrayList<VoterBean> votersForPrint = new ArrayList<VoterBean>();
	protected void ShareWhatsapSlip(int slipType) {
		try {
			// Clearing first means type 1 passes an empty list to the slip generator, while types
			// 2 and 3 replace it with family members.
			votersForPrint.clear();
			String constraint;
			String text = "Your Voter Slip";
			switch (slipType) {
			case 1 :
				// Type 1 uses the same text that shareInfo sends; types 2 and 3 load family voters
				// by village or by family id, the same queries showFamilyByName and showFamily
				// use.
				text = getSMS();
				break;
			case 2 : 
				constraint =" v.id in ("+voterDao.getVoterFamilyFromVillage(voterBean.getId(), voterBean.getVillage())+")";
				votersForPrint = voterDao.getFamilyVoters(constraint);
				text = "Your Family Slip";
				break;
			case 3 : 
				constraint = " familyid='"+escapeQuotes(voterBean.getFamilyid())+"' and familyid!='0' and assembly_no='"+escapeQuotes(voterBean.getAssemblyno())+"'";
				votersForPrint = voterDao.getFamilyVoters(constraint);
				text = "Your Family Slip";
				break;		
			default:
				break;
			}
			// A null file name means no slip was made, and then nothing is shared and no contact
			// is added.
			String fileName = PrintUtils.generateWhatsappSlip(votersForPrint, appInfo, settings);
			if (fileName != null) {
				Uri imageUri = Uri.parse(Environment.getExternalStorageDirectory() + "/election/"+ fileName + ".png");
				// The contact is named with the voter id and holds mobile 1; deleteContact later
				// finds it by that name and number.
				if (voterBean.getMobno1() != null && !voterBean.getMobno1().equals("")) 	{
					addContact(voterBean.getMobno1());
				}
				// The number gets "91" in front and the "@s.whatsapp.net" suffix to form the jid
				// extra; an empty mobile gives just the suffix.
				String smsNumber = (voterBean.getMobno1().equals(""))?"":"91"+ voterBean.getMobno1();
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,  text);
				sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net");
				sendIntent.setPackage("com.whatsapp");
				sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				sendIntent.setType("image/jpeg");
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// When no installed activity can take the intent, the contact just added is
				// deleted at once, since onActivityResult will not run for it.
				if (sendIntent.resolveActivity(getPackageManager()) == null) {
					Toast.makeText(getApplicationContext(), "Error/n", Toast.LENGTH_SHORT).show();
					deleteContact(getApplicationContext(), voterBean.getMobno1(), voterBean.getId());
				} else {
					// WHATSAPPCODE makes onActivityResult delete the contact added above once
					// WhatsApp returns.
					startActivityForResult(sendIntent, WHATSAPPCODE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up contacts by phone number and deletes the first one whose display name equals the
	 * given name, ignoring case, through its lookup key. Returns true only when one was deleted;
	 * no match or any exception gives false, and the cursor is always closed.
	 */
	private boolean deleteContact(Context ctx, String phone, String name) {  
		Uri contactUri = Uri.withAppendedPath(  
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,   
				Uri.encode(phone));  
		Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);  
		try {   
			if (cur.moveToFirst()) {    
				do {     
					if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {      
						String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));      
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);      
						ctx.getContentResolver().delete(uri, null, null);  
						return true;
					}    
				} while (cur.moveToNext());   
			}  
		} catch (Exception e) {   
			System.out.println(e.getStackTrace());  
		} finally {
			if (cur != null) cur.close();
		}
		return false;
	}  

	/**
	 * Adds one contact in three inserts: an empty raw contact, then a name row and a phone row
	 * that both point at its id. Any failure is printed and skipped, so sharing still goes ahead.
	 */
	private void addContact(String mobno1) {
		try {
			Uri addContactsUri = Data.CONTENT_URI;
			// Get the raw contact id  
			long rowContactId = getRawContactId();  
			// Insert an contact display name with raw contact id  
			String displayName = voterBean.getId();  
			insertContactDisplayName(addContactsUri, rowContactId, displayName);  

			// Insert an contact phone number with raw contact id  
			String phoneNumber = voterBean.getMobno1();  
			String phoneTypeStr = "mobile";  
			insertContactPhoneNumber(addContactsUri, rowContactId, phoneNumber, phoneTypeStr);  
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserting empty values creates a bare raw contact, and parseId reads its row id from the
	 * last path segment of the returned URI.
	 */
	private long getRawContactId()   
	{  
		// Inser an empty contact     
		ContentValues contentValues = new ContentValues();    
		Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, contentValues);    
		return ContentUris.parseId(rawContactUri);
	}

	/**
	 * The voter id goes in as the given name; the contacts provider builds the display name from
	 * it, and deleteContact compares against that display name.
	 */
	private void insertContactDisplayName(Uri addContactsUri, long rawContactId, String displayName)  
	{      
		ContentValues contentValues = new ContentValues();    
		contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);   
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);     
		contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);     
		getContentResolver().insert(addContactsUri, contentValues);
	}

	private void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String phoneNumber, String phoneTypeStr) {      
		// Create a ContentValues object.    
		ContentValues contentValues = new ContentValues();    
		// Each contact must has an id to avoid java.lang.IllegalArgumentException: raw_contact_id is required error.   
		contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);    
		// Each contact must has an mime type to avoid java.lang.IllegalArgumentException: mimetype is required error.   
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);    
		// Put phone number value.     
		contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);  
		// Map the given type string to a phone type.     
		int phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;   
		// Maps "home", "mobile" and "work" to phone types, and any other string keeps TYPE_HOME;
		// addContact passes "mobile", so the saved number is TYPE_MOBILE.
		if("home".equalsIgnoreCase(phoneTypeStr))   
		{   
			phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;    
		}else if("mobile".equalsIgnoreCase(phoneTypeStr))    
		{      
			phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;    
		}else if("work".equalsIgnoreCase(phoneTypeStr))   
		{     
			phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;   
		}    
		contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneContactType);   
		// Insert post data into Android Contacts Provider.   
		getContentResolver().insert(addContactsUri, contentValues);
	}  

	/**
	 * Builds the message text once and sends it by the chosen channel; a type other than "sms",
	 * "whatsapp" or "email" does nothing.
	 */
	public void shareInfo(String type) {
		String sms = getSMS();
		if(type.equals("sms")) {
			try {
				// The first attempt uses the mms-sms type with an address extra. If starting it
				// throws, a plain sms: URI is tried next, and a second failure is ignored.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
				sendIntent.putExtra("sms_body", sms); 
				sendIntent.putExtra("address", voterBean.getMobno1());
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			} catch (Exception e) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW); 
					sendIntent.setData(Uri.parse("sms:"+voterBean.getMobno1()));
					sendIntent.putExtra("sms_body", sms); 
					startActivity(sendIntent);
				} catch (Exception e2) {
				}
			}  
		}
		else if(type.equals("whatsapp")) {
			try {
				// A non-empty mobile gets "91" in front for the phone parameter; an empty one
				// leaves the parameter blank, so the user picks the recipient.
				String s = (voterBean.getMobno1().equals(""))?"":"91"+voterBean.getMobno1(); 
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra(Intent.EXTRA_TEXT, sms);
				// The message is encoded into the URL's text parameter.
				intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+s+"&text="+Uri.encode(sms)));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else if(type.equals("email")) {
			// The mailto: URI has no address, so the user fills in the recipient; only subject and
			// body are preset.
			Intent intent = new Intent(Intent.ACTION_VIEW,       
					Uri.parse("mailto:")); 
			intent.putExtra(Intent.EXTRA_SUBJECT,"Voter Information");
			intent.putExtra(Intent.EXTRA_TEXT, sms);
			startActivity(intent);
		}
	}
	/**
	 * Builds the message line by line. In order it adds the optional assembly heading, the start
	 * text, name, part, serial number, card id, gat and gan only when the election id is 1003, and
	 * the booth. The end text follows, and the candidate and symbol lines, gathered in from, come
	 * last of all.
	 */
	private String getSMS() {
		String sms = "";
		try {
			// Settings decide which lines appear: the assembly heading is off by default and the
			// other switches are on by default. With the heading off, the text starts with a
			// newline.
			if(settings.getBoolean("sms_election_name", false) ) {
				sms += appInfo.getAssemblyname() +" "+braralorLabels.get("assembly");
			}
			if(appInfo.getMessageStart() != null && !appInfo.getMessageStart().isEmpty()) 
				sms += "\n"+appInfo.getMessageStart();
			sms += "\n"+voterBean.getLastName().trim()+" "+voterBean.getFirstName() ;
			if(settings.getBoolean("sms_middle_name", true)) 
				sms+= appInfo.getMiddleNameSeperator()+" "+voterBean.getMiddleName();
			sms += "\n"+braralorLabels.get("part_no") +"  : "+voterBean.getPartNo();
			sms += "\n"+braralorLabels.get("srno") +" : "+voterBean.getSrnoWithFinal();
			sms += "\n"+braralorLabels.get("vcardid") +" : "+voterBean.getVcardid();
			if(appInfo.getElectionid() == 1003){
				sms += "\n"+braralorLabels.get("gat") +" : "+voterBean.getGat();
				sms += "\n"+braralorLabels.get("gan") +" : "+voterBean.getGan();
			}
			String from = "";
			if(settings.getBoolean("sms_Candidate_Name", true)) {
				from += "\n"+braralorLabels.get("candidate") +" : "+appInfo.getMember1name(); 
			}
			if(settings.getBoolean("sms_Nishani", true) && appInfo.getSymbol()!= null && !appInfo.getSymbol().isEmpty() ) {
				from += "\n"+braralorLabels.get("symbol")+" : "+ appInfo.getSymbol();
			}
			if(settings.getBoolean("sms_voting_Center", true)) {
				sms += "\n"+ braralorLabels.get("boothaddress") +" : "+ voterBean.getBoothno()+" - "+voterBean.getBoothAddress();
			}
			if(appInfo.getMessageEnd() != null && !appInfo.getMessageEnd().isEmpty()) 
				sms += "\n\n-"+appInfo.getMessageEnd();
			sms += from ;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sms;
	}

	
	/**
	 * Only the date-of-birth button is registered with this listener, so any click opens dialog id
	 * 0.
	 */
	@Override
	public void onClick(View v) {
		 showDialog(0);
	}
	
	/**
	 * With the managed-dialog calls, the activity creates this dialog once and reuses it; it
	 * starts on the date captured in onCreate, while the picker keeps the date last chosen in it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, datePickerListener, year, month,day);
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, hence the +1, and there is no zero padding, so
			// month index 0 and day 5 give "<year>-1-5".
			dob.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
			// Reads back the text just set, so the view, the dob column and voterBean all hold the
			// same string.
			updateDob((String) dob.getText());
		}
	};
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * doInBackground runs off the UI thread, each query with its own VoterDao, and returns an
	 * unused empty string. onPostExecute runs on the UI thread and attaches the adapters, ignoring
	 * any exception.
	 */
	private class SpinnerLoadTask extends AsyncTask<String, Void, String> {
		ArrayList<CastBean> casts = new ArrayList<>();
		ArrayList<ProfesionBean> professions = new ArrayList<>();
		@Override
		protected String doInBackground(String... urls) {
			String response = "";
			casts = new VoterDao(getApplicationContext()).getCasts();
			professions = new VoterDao(getApplicationContext()).getProfessions();
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				setCastSpinner(casts);
				setProfessionSpinner(professions);
			} catch (Exception e) {
			}	
		}
	}
	/**
	 * The adapter shows each bean's toString. Picking an entry named "Select" writes nothing; any
	 * other choice writes its local and English names and shows the display name.
	 */
	private void setProfessionSpinner(final ArrayList<ProfesionBean> professions) {
		ArrayAdapter<ProfesionBean> profAdapter = new ArrayAdapter<ProfesionBean>(this, android.R.layout.simple_spinner_item, professions);
		profAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		professionSpinner.setAdapter(profAdapter);
		professionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				ProfesionBean selectedProfession = professions.get(position);
				if(!selectedProfession.getProfessionName().equals("Select")) {
					updateProfession(selectedProfession.getlProfessionName(),selectedProfession.geteProfessionName());
					txtProfession.setText(selectedProfession.getProfessionName());
					voterBean.setProfessionName(selectedProfession.getProfessionName());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/**
	 * Mirrors setProfessionSpinner for casts: an entry named "Select" is skipped, and any other
	 * choice writes both cast columns and updates the label and voterBean.
	 */
	private void setCastSpinner(final ArrayList<CastBean> casts) {
		ArrayAdapter<CastBean> dataAdapter = new ArrayAdapter<CastBean>(this, android.R.layout.simple_spinner_item, casts);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		castSpinner.setAdapter(dataAdapter);
		castSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				CastBean selectedCast = casts.get(position);
				if(!selectedCast.getCastName().equals("Select")) {
					updateCastt(selectedCast.getlCastName(),selectedCast.geteCastName());
					castName.setText(selectedCast.getCastName());
					voterBean.setCastName(selectedCast.getCastName());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	/**
	 * Writes the two name forms to the l_ and e_ profession columns; callers update the view and
	 * voterBean themselves.
	 */
	private void updateProfession(String l_profession_name,String e_profession_name) {
		voterDao.updateColumn(voterBean.getId(),"l_profession_name", l_profession_name);
		voterDao.updateColumn(voterBean.getId(),"e_profession_name", e_profession_name);
	}
	/**
	 * Writes the l_ and e_ cast columns in the same way; the label and voterBean are left to the
	 * caller.
	 */
	private void updateCastt(String l_cast_name,String e_cast_name) {
		voterDao.updateColumn(voterBean.getId(),"l_cast_name", l_cast_name);
		voterDao.updateColumn(voterBean.getId(),"e_cast_name", e_cast_name);
	}

}
