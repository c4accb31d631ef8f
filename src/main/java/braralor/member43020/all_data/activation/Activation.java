/*
 * Runs the activation gate shown before the main screen. onCreate loads activation state and app
 * info from VoterDao, and starts DataUpdateCheckService. It then routes on that state: to Blocked
 * if the stored state is blocked, closes if the "smsblocked" preference (written by
 * MessageListener) is set, or opens MainActivity if already activated. Otherwise it shows a form,
 * and activateApp validates it in a fixed order, stopping at the first failed check. On success it
 * stores the device id and user name in VoterDao and the "settings" preferences, sends the details
 * to the server in the background, and opens MainActivity.
 */
package braralor.member43020.all_data.activation;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.MainActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.data.DataUpdateCheckService;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.ActivationDetails;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.net.NetworkUtil;
import braralor.member43020.all_data.util.MyUtility;

public class Activation extends BaseActivity {
    private EditText emailId;
    private EditText contactNo;
    private EditText candidateName;
    EditText userName;
    EditText activationKey;
    TextView msg;
    Boolean clicked;
    private VoterDao voterDao;
    private SharedPreferences preferences;
    /**
     * Loaded once in onCreate; activateApp reads its activation type and expected key from this
     * snapshot, not from the database again.
     */
    ActivationBean activationBean;
    /**
     * Read in onCreate for the title; SendActivationTask reassigns it from its worker thread
     * before reading the app id.
     */
    AppInfoBean appInfo;
    private Context context;
    private CheckBox checkBoxTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first, as the default handler for every thread in the process, so failures in
        // the rest of onCreate also reach ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_activation);
        context = this.getApplicationContext();
        voterDao = new VoterDao(context);
        activationBean = voterDao.getActivationInfo();
        appInfo = voterDao.getApplicationInformation();
        setActionBarTitle(appInfo.getMember1name(), R.layout.titleview);
        activationKey = (EditText) findViewById(R.id.activation_key);
        userName = (EditText) findViewById(R.id.username);
        contactNo = (EditText) findViewById(R.id.contact_no);
        emailId = (EditText) findViewById(R.id.email_id);
        candidateName = (EditText) findViewById(R.id.candidate_name);
        activationKey = (EditText) findViewById(R.id.activation_key);
        msg = (TextView) findViewById(R.id.msg);
        checkBoxTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
        // Mode 0 is MODE_PRIVATE, and "settings" is the same file MessageListener writes
        // "smsblocked" into.
        preferences = getSharedPreferences("settings", 0);

        // Wrapped so that a failure to start the update service does not stop the activation
        // screen from opening.
        try {
            Intent intent = new Intent(getApplicationContext(), DataUpdateCheckService.class);
            startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The order gives a blocked record priority over the SMS flag, and both over an activated
        // record.
        if (activationBean.isBlocked()) {
            Intent intent = new Intent(getApplicationContext(), Blocked.class);
            startActivity(intent);
            finish();
        } else if (preferences.getBoolean("smsblocked", false)) {
            Toast.makeText(getApplicationContext(), "Blocked By Owner !", Toast.LENGTH_LONG).show();
            finish();
        } else if (activationBean.isActivated()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

        // With activation type 1 no key is asked for: the field is hidden here and both key checks
        // in activateApp are skipped.
        if (activationBean.getActivationType() == 1) {
            activationKey.setVisibility(View.INVISIBLE);
        }

        // Pre-fills the first Google account name; the field is then disabled, so the stored email
        // is that name or empty.
        String email = getEmail(getApplicationContext());

        if (email != null) {
            emailId.setText(email);
        }

        emailId.setEnabled(false);


    }

    /**
     * Checks run in this order and the first failure only sets msg and shows a toast, leaving the
     * form as it was. For example, contact "98765" with a filled name fails at the length check
     * with "Invalid Mobile Number".
     */
    public void activateApp(View view) {
        String userNameValue = userName.getText().toString().trim();

        if (!contactNo.getText().toString().equals("") && !candidateName.getText().toString().equals("")) {
            // Matches any character outside ASCII letters, digits and space, so "ravi_k" is
            // rejected for its underscore; only the user name is tested.
            Pattern p = Pattern.compile("[^a-zA-Z0-9 ]");
            boolean hasSpecialChar = p.matcher(userNameValue).find();

            if (hasSpecialChar) {
                msg.setText("Invalid Name - Special Chars Not Allowed");
                showToast("Invalid Name - Special Chars Not Allowed");
            } else if (contactNo.getText().toString().length() != 10) {
                msg.setText("Invalid Mobile Number");
                showToast("Invalid Mobile Number");
            } else if (userNameValue.length() < 6) {
                msg.setText("Please Enter User Name - Min 6 Characters");
                showToast("Please Enter User Name - Min 6 Characters");
            } else if (activationKey.getText().toString().equals("") && activationBean.getActivationType() != 1) {
                msg.setText("Enter Key");
                showToast("Enter Key");
            } else if (!checkBoxTerms.isChecked()) {
                msg.setText("Please accept terms and conditions");
                showToast("Please accept terms and conditions");
            } else if (activationBean.getActivationType() != 1 && !activationBean.getKey().equalsIgnoreCase(activationKey.getText().toString())) {
                msg.setText("Wrong Key");
                showToast("Wrong Key");
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                // The record is written before the task starts because SendActivationTask reads it
                // back through getActivationDetails.
                voterDao.activateApp(imei, userNameValue, contactNo.getText().toString(), emailId.getText().toString(), candidateName.getText().toString());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("imei", imei);
                editor.putString("userName", userNameValue);
                // commit writes synchronously, so the values are on disk before MainActivity
                // starts.
                editor.commit();
                // The task keeps running after this activity finishes; its single "" argument is
                // not read.
                new SendActivationTask().execute("");
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            msg.setText("Please Fill All Information");
            showToast("Please Fill All Information");
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Opens the TermsCondition screen; the checkbox state is kept here and read by activateApp.
     */
    public void showTerms(View v)
    {
        Intent i = new Intent(this, TermsCondition.class);
        startActivity(i);
    }

    /**
     * Short toast centred on screen, used for every validation message alongside msg.
     */
    @Override
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Sends the stored activation details only while they are not marked as updated, and marks
     * them sent only when the server replies exactly "true". Any other reply leaves them unsent,
     * so a later run of this task tries again. Exceptions are printed and swallowed, and the
     * result is always null.
     */
    private class SendActivationTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                ActivationDetails activationDetails = voterDao.getActivationDetails();
                if (!activationDetails.isUpdated()) {
                    appInfo = voterDao.getApplicationInformation();
                    NetworkUtil networkUtil = new NetworkUtil();
                    String response = networkUtil.sendActivationDetails(activationDetails, appInfo.getAppId(), MyUtility.isBlankApk(getApplicationContext()));
                    if (response.equals("true")) {
                        voterDao.activationDetailsSent();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the first Google account name, or null when the device has no such account.
     */
    public String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }

    /**
     * Uses accounts of type "com.google" and takes the first one the AccountManager returns; it
     * returns null when the array is empty.
     */
    public static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

}
