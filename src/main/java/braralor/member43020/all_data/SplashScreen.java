/*
 * Startup screen that shows an optional custom splash image, asks for each missing runtime
 * permission one at a time, and waits for all of them before moving on. A background task sleeps
 * two seconds, then polls every 100 ms until every listed permission is granted; its completion on
 * the UI thread creates the database, loads the labels and opens the activation screen. Denying a
 * requested permission ends the process instead.
 */
package braralor.member43020.all_data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import braralor.member43020.all_data.activation.Activation;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;

public class SplashScreen extends Activity {
	 private LinearLayout splashlayout;
	    // Splash screen timer
	    private static int SPLASH_TIME_OUT = 2000;
	    DBConnection con;
	private static final int MY_PERMISSIONS_REQUEST = 1;
	VoterDao voterDao;
	private boolean requesting; // while set, an empty result means a request is still pending, not a dismissal
	/**
	 * Checked in this order; requestPermissions asks for the first one still missing.
	 */
	String[] permisionsRequired = {Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS, 
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        splashlayout = (LinearLayout)findViewById(R.id.splashlayout);
        try {
        	voterDao = new VoterDao(getApplicationContext());
			// Looks for splash.png in a hidden folder named after the app id on external storage;
			// any failure, including the DAO call, leaves the layout's own background.
			File splashImage = new File(
					Environment.getExternalStorageDirectory()+"/election/."+voterDao.getApplicationInformation().getAppId()+"/splash.png");
			if (splashImage.exists()){ 
				try (FileInputStream in = new FileInputStream(splashImage)) {
			Drawable d = Drawable.createFromStream(in, null);
			splashlayout.setBackground(d);
				}
				catch(Exception ex){}
			} 
		} catch (Exception e) {
		}

        requestPermissions();

        new AsyncTaskRunner().execute("");


    }


    /**
     * Returns false at the first permission not granted; if a check throws, the loop stops and the
     * result stays true.
     */
    protected boolean isPermissionsGranted() {
        boolean permissionsGranted = true;
        try{
            for (String per : permisionsRequired) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        return permissionsGranted;
    }
protected  void requestPermissions() {
	try{
		for (String per : permisionsRequired) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), per) != PackageManager.PERMISSION_GRANTED) {
			
				requesting = true;
				// Only one permission is requested per call; the result callback calls this again
				// for the next missing one, chaining through the list.
				ActivityCompat.requestPermissions(SplashScreen.this,new String[] { per },MY_PERMISSIONS_REQUEST);
				requesting = false;
				return;
			}
		}
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
}

@SuppressLint("Override")
@Override
public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	
     switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                try{
                	 // A denial of the requested permission closes the screen and exits the
                	 // process; otherwise the next missing permission is requested.
                	 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                     {
                         finish();
                         System.exit(0);
                     }
                     
                     if (!requesting)
                    requestPermissions();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                
            }
            break;
           }
        
    }

    private void setupDB() {
        try {
            con = new DBConnection(getApplicationContext());
            con.createDataBase();


        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp;


        @Override
        protected String doInBackground(String... params) {
            try {

                // Shows the splash for at least SPLASH_TIME_OUT, 2000 ms, then keeps the task
                // alive until all permissions are granted, checking every 100 ms.
                Thread.sleep(SPLASH_TIME_OUT);
                while (!isPermissionsGranted()) {
                	System.out.println("Not Granted : Sleeping....");
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the UI thread after the wait; the database must exist before a new DAO
                // loads the language and labels from it.
                setupDB();
                voterDao = new VoterDao(getApplicationContext());
                voterDao.initializeLanguageAndLable();
                // Activation opens next and the splash finishes, so Back does not return to it.
                Intent i = new Intent(SplashScreen.this, Activation.class);
                startActivity(i);
                finish();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }


        @Override
        protected void onPreExecute() {
        }
    }


    // Back press is ignored on the splash screen.
    @Override
    public void onBackPressed() {
        System.out.println("Back Pressed");
    }
 
}
