/*
 * Builds a SQL condition string from an advanced search form and opens the voter results screen
 * with it. onCreate loads the application information through VoterDao into appInfo, which both
 * replaceText and advanceSearch read. When the launching intent sets by_age, onCreate hides every
 * field except the two age bounds. advanceSearch turns each non-empty field into one clause and
 * passes the joined string as the constraint extra to SearchVoterActivity.
 */
package braralor.member43020.all_data.searchvoter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.VoterDao;

public class AdvanceSearchVoterActivity extends BaseActivity {

	private TextView lblVcardid,lblHouseNo, lbllastName, lblFirstName, lblMiddleName, lblMobileNo, lblPartNo;
	
	private EditText txtVcardid, txtHouseHo, txtlastName, txtFirstName, txtMiddleName, txtMobileNo, txtFromAge, txtToAge, txtPartNo;
	
	public VoterDao voterDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_advanced_search);
		setActionBarTitle(braralorLabels.get("advance_search"), R.layout.titleview);
		// appInfo has to be loaded here before any search runs, because replaceText and
		// advanceSearch both read its election identifier.
		voterDao = new VoterDao(getApplicationContext());
		appInfo = voterDao.getApplicationInformation();
		
		txtlastName = (EditText) findViewById(R.id.txtlastName);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtMiddleName = (EditText) findViewById(R.id.txtMiddleName);
		txtVcardid = (EditText) findViewById(R.id.txtVcardid);
		txtFromAge = (EditText) findViewById(R.id.txtFromAge);
		txtToAge = (EditText) findViewById(R.id.txtToAge);
		txtPartNo = (EditText) findViewById(R.id.txtPartNo);
		txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
		txtHouseHo = (EditText)findViewById(R.id.txtHouseHo);
		
		lbllastName = (TextView)findViewById(R.id.lbllastName);
		lblFirstName = (TextView)findViewById(R.id.lblFirstName);
		lblMiddleName = (TextView)findViewById(R.id.lblMiddleName);
		lblVcardid = (TextView)findViewById(R.id.lblVcardid);
		lblPartNo = (TextView)findViewById(R.id.lblPartNo);
		lblMobileNo = (TextView)findViewById(R.id.lblMobileNo);
		lblHouseNo = (TextView)findViewById(R.id.lblHouseNo);
		
		// In by_age mode only the from-age and to-age boxes stay visible. The hidden boxes are
		// still read by advanceSearch, but they add nothing while their text is empty.
		boolean byage = getIntent().getBooleanExtra("by_age",false);
		if (byage) {
			txtlastName.setVisibility(TextView.GONE);
			txtFirstName.setVisibility(TextView.GONE);
			txtMiddleName.setVisibility(TextView.GONE);
			txtVcardid.setVisibility(TextView.GONE);
			txtPartNo.setVisibility(TextView.GONE);
			txtMobileNo.setVisibility(TextView.GONE);
			txtHouseHo.setVisibility(TextView.GONE);
			
			lbllastName.setVisibility(TextView.GONE);
			lblFirstName.setVisibility(TextView.GONE);
			lblMiddleName.setVisibility(TextView.GONE);
			lblVcardid.setVisibility(TextView.GONE);
			lblPartNo.setVisibility(TextView.GONE);
			lblMobileNo.setVisibility(TextView.GONE);
			lblHouseNo.setVisibility(TextView.GONE);
		}
	}
	
	public void advanceSearch(View v){
		 // Every clause starts with " and", so the result is a run of conjuncts with a leading
		 // "and". With all fields empty the constraint stays the empty string. Values are written
		 // into the text with quotes doubled by escapeQuotes, not bound as parameters.
		 String constraint = "";
		if(!txtlastName.getText().toString().equals("")){
			// For the KarnatakaAssembly identifier the last-name box matches any of the three name
			// columns; for any other identifier it matches only e_last_name.
			if(appInfo.getElectionIdentifier().equals("KarnatakaAssembly"))
			constraint  = constraint + " and (e_last_name like '%"+escapeQuotes(replaceText(txtlastName.getText().toString()))+"%' or e_first_name like '%"+escapeQuotes(replaceText(txtlastName.getText().toString()))+"%' or e_middle_name like '%"+escapeQuotes(replaceText(txtlastName.getText().toString()))+"%')";
			else constraint  = constraint + " and e_last_name like '%"+escapeQuotes(replaceText(txtlastName.getText().toString()))+"%' ";
		}
		if(!txtFirstName.getText().toString().equals("")){
			constraint  = constraint + " and e_first_name like '%"+escapeQuotes(replaceText(txtFirstName.getText().toString()))+"%' ";
		}
		if(!txtMiddleName.getText().toString().equals("")){
			constraint  = constraint + " and e_middle_name like '%"+escapeQuotes(replaceText(txtMiddleName.getText().toString()))+"%' ";
		}
		// The card id is a substring match, while part number, mobile and house number below are
		// exact matches.
		if(!txtVcardid.getText().toString().equals("")){
			constraint  = constraint + " and vcardid like '%"+escapeQuotes(txtVcardid.getText().toString())+"%' ";
		}
		// Both age bounds are inclusive and are compared against quoted literals; from 30 to 40
		// adds " and age>= '30'  and age<= '40' ".
		if(!txtFromAge.getText().toString().equals("")){
			constraint  = constraint + " and age>= '"+escapeQuotes(txtFromAge.getText().toString())+"' ";
		}
		if(!txtToAge.getText().toString().equals("")){
			constraint  = constraint + " and age<= '"+escapeQuotes(txtToAge.getText().toString())+"' ";
		}
		if(!txtPartNo.getText().toString().equals("")){
			constraint  = constraint + " and part_no='"+escapeQuotes(txtPartNo.getText().toString())+"' ";
		}
		if(!txtMobileNo.getText().toString().equals("")){
			// One entered mobile number is tested against both mobile columns.
			constraint  = constraint + " and (mobile_no1='"+escapeQuotes(txtMobileNo.getText().toString())+"' or mobile_no2='"+escapeQuotes(txtMobileNo.getText().toString())+"' )";
		}
		
		if(!txtHouseHo.getText().toString().equals("")){
			constraint  = constraint + " and house_no='"+escapeQuotes(txtHouseHo.getText().toString())+"' ";
		}
        Intent i = new Intent(v.getContext(), SearchVoterActivity.class);
        i.putExtra("constraint", constraint);
        i.putExtra("listType", braralorLabels.get("advance_search"));
        // A surveyFlag of "false" makes the results screen open the plain detail view on item
        // click.
        i.putExtra("surveyFlag", "false");
        startActivity(i);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	
	}
	
	/**
	 * Rewrites spelling in name input unless the identifier is KarnatakaAssembly: "oo" becomes
	 * "u", then "ee" becomes "i", then "w" becomes "v", so "sweet" turns into "svit". The
	 * replacements are case-sensitive, so "W" is kept.
	 */
	public String replaceText(String searchString){
		if (!appInfo.getElectionIdentifier().equals("KarnatakaAssembly")) {
			return searchString.replace("oo","u").replace("ee", "i").replace("w", "v");
		 }else return  searchString;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private String escapeQuotes(String value){
		return value.replace("'", "''");
	}
	
}
