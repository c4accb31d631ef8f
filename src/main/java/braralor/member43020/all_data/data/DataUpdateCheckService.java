/*
 * Checks the server for newer data each time the service is started. onStartCommand loads the
 * local app info and the splash folder path, then runs UpdateCheckTask. In the background the task
 * first sends activation details once, then fetches the server's app info using the device IMEI.
 * It stores the import flag, updates the local app info and compares data versions part by part,
 * and it refreshes the splash image. The server reply is kept in appInfoFromServer, because
 * getAssemblyPartFromServer and onPostExecute read it after doInBackground sets it. When an update
 * exists, a toast is shown, and the update screen opens if the server allows it.
 */
package braralor.member43020.all_data.data;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.ActivationDetails;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.model.AssemblyPartBean;
import braralor.member43020.all_data.net.AppInfoFromServer;
import braralor.member43020.all_data.net.AssemblyPartFromServer;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.util.MyUtility;

public class DataUpdateCheckService extends Service {
	
	boolean mAllowRebind;
	int mStartMode;
	IBinder mBinder;
	private AppInfoFromServer appInfoFromServer;
	
	public int listType;
	public String updateType;
	private AppInfoBean appInfo;
	private VoterDao voterDao; 
	private String splashImageHome;
	boolean is_blank_apk;

	@Override
	public void onCreate() {
		// Uncaught exceptions on any thread of the process go to ExceptionHandler from here on.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		try {
			voterDao = new VoterDao(getApplicationContext());
			appInfo = voterDao.getApplicationInformation();		
			splashImageHome = Environment.getExternalStorageDirectory() + "/election/." + appInfo.getAppId();
			is_blank_apk = MyUtility.isBlankApk(getApplicationContext());			
			new UpdateCheckTask().execute();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		// mStartMode is not assigned in this class, so this returns 0.
		return mStartMode;
	}

	@Override
	public IBinder onBind(Intent intent) {	
		// mBinder is never assigned here, so binding gets null.
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return mAllowRebind;
	}
	
	@Override
	public void onRebind(Intent intent) {

	}
	
	@Override
	public void onDestroy() {
	}
	private class UpdateCheckTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			
			boolean updateAvailable = false;
			try {
				ActivationDetails activationDetails = voterDao.getActivationDetails();
				// Details are sent only until the server answers "true" and the DAO marks them
				// sent. Errors are swallowed so the update check still runs.
				if(!activationDetails.isUpdated()) {
					if(new NetworkUtil().sendActivationDetails(activationDetails, appInfo.getAppId(), is_blank_apk).equals("true")) {
						voterDao.activationDetailsSent();
					}				
				}
			} catch(Exception e) {
				
			}

			try {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

				// getDeviceId needs phone-state permission. If it throws, the outer catch ends the
				// check with no update.
				String imei = telephonyManager.getDeviceId();
				
				appInfoFromServer = new NetworkUtil().getAppInfoFromServer(appInfo.getAppId(), imei, is_blank_apk);

				if (appInfoFromServer!=null) {
					
					try {
						SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
						SharedPreferences.Editor e = settings.edit();
						// Saved in the private "settings" preferences for code that reads
						// "is_import_from_server".
						e.putBoolean("is_import_from_server", appInfoFromServer.customer_info.is_import_from_server);
						e.commit();
					} catch(Exception ex) {
						ex.printStackTrace();
					}

					voterDao.updateAppInfo(appInfoFromServer,appInfo, false);

					// This new VoterDao shadows the field for the rest of this block.
					VoterDao voterDao = new VoterDao(getApplicationContext());
					ArrayList<AssemblyPartBean> assemblyPartsFromDb = voterDao.getDownloadedAssemblyParts();

					for (AssemblyPartBean assemblyPartBeanFromDb : assemblyPartsFromDb) {

						AssemblyPartFromServer assemblyPartFromServer = getAssemblyPartFromServer(assemblyPartBeanFromDb);

						// A part counts as outdated only when the server lists it with a higher
						// version, for example 4 against a local 3. Parts the server does not list
						// are skipped, and the loop stops at the first outdated part.
						if (assemblyPartFromServer!=null && assemblyPartBeanFromDb.getDataversion()<assemblyPartFromServer.dataversion) {
							updateAvailable = true;
							break;
						}
					}
					// The splash image is refreshed whether or not any part is outdated.
					processSplashFile(appInfoFromServer);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return updateAvailable;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean updateAvailable) {
			try {
				System.out.println("updateAvailable : " + updateAvailable);
				if (updateAvailable) {
					Toast.makeText(getApplicationContext(),"Update Available", Toast.LENGTH_SHORT).show();
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// Service context.
					if(appInfoFromServer.customer_info.is_allowupdate) {
						Intent intent = new Intent(getApplicationContext(),UpdateMasterDataActivityOnline.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);						
						startActivity(intent);
					}
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	public AssemblyPartFromServer getAssemblyPartFromServer(
			AssemblyPartBean assemblyPartBeanFromDb) {
		try {		
			// Returns the first server part with the same assembly and part number. A missing
			// match or an exception gives null.
			for (AssemblyPartFromServer assemblyPartFromServer : appInfoFromServer.assemblly_parts) {
				if(assemblyPartFromServer.assembly_no == assemblyPartBeanFromDb.getAssemblyno() 
						&& assemblyPartFromServer.part_no == assemblyPartBeanFromDb.getPartno()) {
					return assemblyPartFromServer;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public void processSplashFile(AppInfoFromServer appInfoFromServer) {
		try {
			boolean sucess = false;
			// splash.png is always the shown image. The file named after the server path acts as
			// an empty marker of which image was fetched.
			File splashFile = new File(splashImageHome+"/splash.png");
			// A missing or empty server path removes the splash downloaded before.
			if((appInfoFromServer.customer_info.splash_image_path == null
					|| appInfoFromServer.customer_info.splash_image_path.isEmpty())
					&& splashFile.exists()){
				splashFile.delete();
			}
			if(appInfoFromServer.customer_info.splash_image_path != null
					&& !appInfoFromServer.customer_info.splash_image_path.isEmpty()) {
				// For the server path ".../promo.png" the marker is "<splash folder>/promo.png". A
				// new server file name therefore leads to a fresh download, while the same name
				// skips it.
				File localFile = new File(splashImageHome+"/"+new File(appInfoFromServer.customer_info.splash_image_path).getName());
				if(!localFile.exists()) {
					new File(splashImageHome).mkdirs();
					sucess = download_file(appInfoFromServer.customer_info.splash_image_path, splashFile);
					if(sucess) {
						// The marker is made only after a successful download, so a failed
						// download is tried again on the next start.
						localFile.createNewFile();
					}
				}
			}
		} catch(Exception e) {

		}
	}

	/**
	 * Returns true only when the whole body is copied and the temporary file is renamed onto
	 * save_to. Any exception on the way gives false.
	 */
	public boolean download_file(String inputurl,File save_to) throws MalformedURLException {
		boolean success = true;
		try {
			URL url = new URL(inputurl);
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			InputStream in = connection.getInputStream();
			// Written beside save_to and renamed onto it once complete, so a broken download
			// leaves the previous file whole.
			File part = new File(save_to.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);

			try {
				copy(in, out, 1024 * 10);
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			// renameTo reports its own result, so a failed rename also returns false.
			success = part.renameTo(save_to);
			
		} catch (Exception e) {	
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public void copy( InputStream input, OutputStream output, int bufferSize ) throws IOException {
		byte[] buf    = new byte[bufferSize];
		// read returns -1 at end of stream, which ends the loop. A zero-length read just writes
		// nothing.
		int   n     = input.read(buf);
		while( n >=0 ) {
			output.write (buf, 0, n);
			n = input.read(buf);
		}
		output.flush();
	}
}
