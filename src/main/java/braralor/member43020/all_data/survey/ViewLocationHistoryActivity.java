/*
 * Shows on a Google map the survey locations the server has recorded for this app and device.
 * onCreate checks Play Services, hides the save button, takes the map from the layout's fragment
 * and starts GETLocationTask. The task reads the app id from the local database and the device id
 * off the UI thread, then fetches an array of SurveyLocations through NetworkUtil. Back on the UI
 * thread it drops one titled marker per location and centers the camera on the last one. The
 * googleMap field set in onCreate is what the task's onPostExecute draws on.
 */
package braralor.member43020.all_data.survey;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.net.SurveyLocations;

public class ViewLocationHistoryActivity extends FragmentActivity {

	private Button btnSave;
	GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!isGooglePlayServicesAvailable()) {
			finish();
		}
		// finish() does not end onCreate, so the layout and map setup below still run when Play
		// Services are missing.
		setContentView(R.layout.activity_map);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setVisibility(View.GONE);
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.googleMap);
		googleMap = supportMapFragment.getMap();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		locationManager.getBestProvider(criteria, true);
		new GETLocationTask().execute("");
	}

	private boolean isGooglePlayServicesAvailable() {
		boolean isavailable = false;
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			isavailable = true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
		}
		return isavailable;
	}

	public class GETLocationTask extends AsyncTask<String, String, SurveyLocations[]> {
		String response = "";
		int number;

		@Override
		protected void onPreExecute() {
			btnSave.setText("Sending to server ... ");
		}

		@Override
		protected SurveyLocations[] doInBackground(String... params) {
			try {
				VoterDao dao = new VoterDao(getApplicationContext());
				AppInfoBean bean = dao.getApplicationInformation();
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				NetworkUtil util = new NetworkUtil();
				// A null bean from the DAO, or any failure in the telephony or network calls,
				// lands in the catch below and ends as a null result.
				return util.getLocationHistoryJson(bean.getAppId(),imei);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(SurveyLocations[] surveyLocationlist) {
			try {
				// Null comes either from an exception caught in doInBackground or from the fetch
				// itself returning null, and both cases show the same connectivity toast.
				if (surveyLocationlist == null) {
					Toast.makeText(getApplicationContext(),
							"Please Check Your Internet", Toast.LENGTH_SHORT)
							.show();
				} else {
					for (SurveyLocations x : surveyLocationlist) {
						// Each marker has its own try, so one bad entry is skipped without
						// dropping the rest; Google Maps keeps only one info window open at a
						// time, so the last marker's title is the one left showing.
						try {
							LatLng latLng = new LatLng(x.latitude,
									x.longitude);
							Marker marker = googleMap.addMarker(new MarkerOptions()
							.position(latLng).title(x.updated_datetime));
							marker.showInfoWindow();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					 // The camera centers on the final array element; an empty array makes this
					 // index -1, and the outer catch swallows the error, leaving the map at its
					 // default view with no toast.
					 LatLng lastlatLng = new LatLng(surveyLocationlist[surveyLocationlist.length - 1].latitude,
							 surveyLocationlist[surveyLocationlist.length - 1].longitude);

				        googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastlatLng));
				        // The move is instant and only the zoom to level 16 animates afterwards.
				        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	

}
