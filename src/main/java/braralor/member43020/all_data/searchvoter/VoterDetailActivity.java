/*
 * Shows one voter record, loaded through VoterDao by the id passed in the launching intent, and
 * lets the user edit its flags, phone numbers, address and colour, open related voter lists, share
 * a slip by SMS, e-mail or WhatsApp, and print slips on a Bluetooth printer. Each edit writes one
 * column through voterDao.updateColumn and updates voterBean and the view; the dead, colour and
 * star edits also put the new value into returnIntent with result code 1 for the caller. Sharing
 * and printing first fill votersForPrint with one voter, a family found by village or a family
 * found by house, then build text or send that list to the printer chosen by the "printer"
 * setting. Bluetooth connection state lives in static fields that mHandler and mStateReceiver
 * update, so a print asked for while disconnected is replayed once the link reports connected.
 */
package braralor.member43020.all_data.searchvoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.printer.BluetoothPrinter;
import com.optiquall.print.Bluetooth;
import com.optiquall.print.DeviceListActivity;
import com.sprt.bluetooth.android.PrinterType;
import com.sprt.bluetooth.android.SprtBluetoothPrinter;
import com.zj.btsdk.BluetoothService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.crashreport.ExceptionHandler;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.VoterBean;
import braralor.member43020.all_data.survey.VoterDetailActivityForSurvey;
import braralor.member43020.all_data.util.PrintUtils;

public class VoterDetailActivity extends BaseActivity {
    private TextView voterName;
    private TextView srNo;
    private TextView yadino;
    private TextView village;
    private TextView ageSex;
    private TextView gat;
    private TextView gan;
    private TextView voterAddress;
    private TextView voterCard;
    private TextView votingCenter;
    private TextView phoneNumber1;
    private TextView phoneNumber2;
    private ImageView voterImage;
    private TextView houseNo;
    private TextView assemblyname;
    private TextView newAddress;
    private Button btnColor;
    private TextView assemblyMapping;
    private LinearLayout lassemblyMapping;
    private LinearLayout llgat;
    private LinearLayout llgan;
    private Button btnRepeated;
    private RadioButton rdbMrutYes;
    private RadioButton rdbMrutNo;
    private ToggleButton toggleStarVoter;
    /**
     * Voter id read from the launching intent's "id" extra in onCreate; voterBean is loaded from
     * it, and all later writes use voterBean.getId() instead.
     */
    private String id;
    /**
     * Collects changed values (dead, color, prabhavshali) across edits; each edit calls
     * setResult(1, returnIntent) again, so the caller gets every extra put so far when this screen
     * finishes.
     */
    private Intent returnIntent;
    private VoterBean voterBean;
    /**
     * Column prefix copied from BaseActivity.LANG_PREF; showVotersOnAddress joins it with
     * "_address" to pick the address column to match.
     */
    private String langPref;
    public VoterDao voterDao;
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. PICK_COLOR is also
     * passed by startSearchVoterActivity and showVotersOnSurvey, and onActivityResult has no case
     * for it, so their results are ignored.
     */
    private static final int PICK_CONTACT1 = 1;
    private static final int PICK_CONTACT2 = 2;
    private static final int PICK_COLOR = 3;
    private static final int REQUEST_ENABLE_BT = 4;
    private static final int REQUEST_CONNECT_DEVICE = 6;
    private static final int WHATSAPPCODE = 7;
    /**
     * Pairs from voterDao.getColors: getName() is both the value stored in the voter's color
     * column and, lowercased, the name of a color resource; getValue() is the label shown on the
     * button.
     */
    private ArrayList<NameValuePair> colors;
    private ToggleButton votedToggle;
    /**
     * Separator placed after the slip header and after every voter block in WhatsApp slips.
     */
    private String whatsappLine = "--------------------------";
    /**
     * Fetched only in Printa's disconnected branch; mStateReceiver reads its state and is
     * registered only after this field was found non-null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so this printer and isConnected/isConnecting are shared by every instance of this
     * activity in the process, and a printer opened from one screen is reused by the next.
     */
    public static SprtBluetoothPrinter mPrinter;
    /**
     * Copied from appInfo.isBluetoothPrint(); when false onCreate hides the print controls and
     * Printa only shows a toast.
     */
    private boolean printAllowed;
    private int printType = 1;
    /**
     * Device name handed to SprtBluetoothPrinter in initPrinter.
     */
    public static final String printer_name = "TIII";
    public static boolean isConnected = false;
    private static boolean isConnecting = false;
    private ImageButton printButton;
    private Button btnPrintByFamily;
    private Button btnPrintByHouse;

    /**
     * Listens for adapter state broadcasts. Clearing isConnected when Bluetooth turns off makes
     * the next Printa call go through initPrinter again; turning on only shows a toast and does
     * not reconnect by itself.
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = mBluetoothAdapter.getState();
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Toast.makeText(getApplicationContext(), "Bluetooth has closed", Toast.LENGTH_SHORT).show();
                    isConnected = false;
                    break;
                case BluetoothAdapter.STATE_ON:
                    Toast.makeText(getApplicationContext(), "Bluetooth has opened", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Receives the connection status codes that mPrinter posts after initPrinter hands it this
     * handler. Built with the no-argument constructor, so it is bound to the looper of the thread
     * that constructs the activity, which lets it show toasts and call Printa directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // connecting
                    case 100:
                        isConnecting = true;
                        Toast.makeText(getApplicationContext(), "Connecting... Please wait...", Toast.LENGTH_SHORT).show();
                        break;
                    // connected
                    case 101:
                        isConnected = true;
                        isConnecting = false;
                        // A print tapped while disconnected set pendingPrintRequest. Once the link
                        // is up, that print is replayed automatically with its votersForPrint
                        // through Printa.
                        if (pendingPrintRequest) {
                            Printa();
                        }
                        break;
                    // connection failed
                    case 102:
                        isConnected = false;
                        isConnecting = false;
                        Toast.makeText(getApplicationContext(), "Connect failed...", Toast.LENGTH_SHORT).show();
                        break;
                    // connection lost
                    case 103:
                        isConnected = false;
                        isConnecting = false;
                        Toast.makeText(getApplicationContext(), "Connection closed...", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Set by Printa when a print on printer type "1" is asked for while disconnected, and cleared
     * when that print runs.
     */
    private boolean pendingPrintRequest;
    /**
     * Guards registerReceiver and unregisterReceiver, so mStateReceiver is registered at most once
     * and unregistered only if it was registered; unregistering a receiver that was never
     * registered throws.
     */
    private boolean stateReceiverRegistered;

    /**
     * Singleton printer used by printerBTP when the "printer" setting is neither "1" nor "2".
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Voters the next print or WhatsApp slip covers. Print, printFamilyByName, printFamilyByHouse
     * and ShareWhatsapSlip refill it before use, and a print replayed from mHandler uses whatever
     * it held when that print was asked for.
     */
    private ArrayList<VoterBean> votersForPrint = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so an exception thrown later in onCreate also goes to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        voterDao = new VoterDao(getApplicationContext());
        // appInfo has to be loaded before setContentView because the brand name picks the layout.
        // Each of the three layouts has to contain every view id looked up below, or the later
        // setText calls fail.
        appInfo = voterDao.getApplicationInformation();
        if (appInfo.getBrandname().equals("Minister"))
            setContentView(R.layout.activity_voter_details_minister);
        else if (appInfo.getBrandname().equals("Sattadhish"))
            setContentView(R.layout.activity_voter_details_sattadhish);
        else
            setContentView(R.layout.activity_voter_details1);
        setTypeFace();
        setActionBarTitle(braralorLabels.get("voter_info"), R.layout.titleview);
        // getVoterInfo(id) below loads the record from this id, and every other method reads that
        // record through voterBean.
        id = getIntent().getStringExtra("id");
        langPref = BaseActivity.LANG_PREF;
        printAllowed = appInfo.isBluetoothPrint();
        returnIntent = new Intent();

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
        votingCenter = (TextView) findViewById(R.id.votingCenter);
        phoneNumber1 = (TextView) findViewById(R.id.phoneMumber);
        phoneNumber2 = (TextView) findViewById(R.id.phoneother);
        assemblyname = (TextView) findViewById(R.id.assemblyname);
        newAddress = (TextView) findViewById(R.id.newaddress);
        assemblyMapping = (TextView) findViewById(R.id.assemblyMapping);
        btnColor = (Button) findViewById(R.id.color);
        btnRepeated = (Button) findViewById(R.id.buttonRepeatedVote);

        rdbMrutYes = (RadioButton) findViewById(R.id.mrutYes);
        rdbMrutNo = (RadioButton) findViewById(R.id.mrutNo);
        toggleStarVoter = (ToggleButton) findViewById(R.id.toggleStarVoter);
        printButton = (ImageButton) findViewById(R.id.print);

        btnPrintByFamily = (Button) findViewById(R.id.btnPrintByFamily);
        btnPrintByHouse = (Button) findViewById(R.id.btnPrintByHouse);

        rdbMrutNo.setText(braralorLabels.get("no"));
        rdbMrutYes.setText(braralorLabels.get("yes"));

        votedToggle = (ToggleButton) findViewById(R.id.votedToggle);
        // voterBean and colors are loaded here, before displayVoter reads them and before any
        // listener can fire.
        voterBean = voterDao.getVoterInfo(id);
        colors = voterDao.getColors();

        // This listener is attached before displayVoter calls votedToggle.setChecked(true), so
        // opening a voted record fires it and writes "Yes" to the voted column again.
        votedToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    voterDao.updateColumn(voterBean.getId(), "voted", "Yes");
                } else {
                    voterDao.updateColumn(voterBean.getId(), "voted", "No");
                }
            }
        });

        // Only the Yes button is listened to, so changeMrut runs whenever Yes changes in either
        // direction and takes the value from its checked state. The listener exists before
        // displayVoter sets the buttons, so that first setChecked can also fire it, which rewrites
        // dead and calls setResult.
        rdbMrutYes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                changeMrut(null);
            }
        });
        llgat = (LinearLayout) findViewById(R.id.llgat);
        llgan = (LinearLayout) findViewById(R.id.llgan);
        lassemblyMapping = (LinearLayout) findViewById(R.id.lassemblyMapping);

        displayVoter();
        // The single print button keeps its space (INVISIBLE) while the two family print buttons
        // collapse (GONE).
        if (!printAllowed) {
            printButton.setVisibility(View.INVISIBLE);
            btnPrintByFamily.setVisibility(View.GONE);
            btnPrintByHouse.setVisibility(View.GONE);
        }
    }

    /**
     * Copies voterBean into the views. Optional rows (assembly mapping, gat, gan) are shown or
     * collapsed by whether the field is empty. Flag columns are compared with the exact marker
     * strings the edit methods write, so changeMrut and changeStarVoter have to keep writing those
     * same markers.
     */
    private void displayVoter() {
        assemblyname.setText(BaseActivity.braralorLabels.get("assembly") + " : "
                + voterBean.getAssemblyno() + " - "
                + voterBean.getAssemblyname());
        // Name order is last, first, then appInfo's middle-name separator, a space and the middle
        // name, the same order getSMS and getTextualSlip use.
        voterName.setText(voterBean.getLastName() + " "
                + voterBean.getFirstName()
                + appInfo.getMiddleNameSeperator()
                + " " + voterBean.getMiddleName());
        yadino.setText(voterBean.getPartNo());
        village.setText(voterBean.getVillage());
        srNo.setText(voterBean.getSrnoWithFinal());

        ageSex.setText(voterBean.getAge() + " " + voterBean.getSex());
        voterCard.setText(voterBean.getVcardid());
        // A null or empty mapping collapses the row; only a non-empty value is written to the
        // text.
        if (voterBean.getAssemblyMapping() == null
                || voterBean.getAssemblyMapping().equals("")) {
            lassemblyMapping.setVisibility(View.GONE);
        } else {
            assemblyMapping.setText(voterBean.getAssemblyMapping());
        }
        voterAddress.setText(voterBean.getAddress());
        houseNo.setText(voterBean.getHouseNo());
        votingCenter.setText(voterBean.getBoothno() + " : "
                + voterBean.getBoothAddress());
        newAddress.setText(voterBean.getNeweaddress());
        phoneNumber1.setText(voterBean.getMobno1());
        phoneNumber2.setText(voterBean.getMobno2());
        // These two rows are only ever made visible here, so their hidden state has to come from
        // the layout.
        if (voterBean.getGat() != null && !voterBean.getGat().isEmpty())
            llgat.setVisibility(View.VISIBLE);
        if (voterBean.getGan() != null && !voterBean.getGan().isEmpty())
            llgan.setVisibility(View.VISIBLE);
        gat.setText(voterBean.getGat());
        gan.setText(voterBean.getGan());
        // dead holds either the marker changeMrut writes when Yes is checked or an empty string;
        // any value other than the marker shows as No.
        if (voterBean.getDead().equals("ú")) {
            rdbMrutYes.setChecked(true);
            rdbMrutNo.setChecked(false);
        } else {
            rdbMrutYes.setChecked(false);
            rdbMrutNo.setChecked(true);
        }
        // The repeated-vote button is only ever shown here, never hidden, for records whose
        // repeated column holds this marker; it leads to showRepeatedVoting.
        if (voterBean.getRepeated().equals("ý")) {
            btnRepeated.setVisibility(View.VISIBLE);
        }
        if (voterBean.getImportant().equals("*")) {
            toggleStarVoter.setChecked(true);
        }
        if (voterBean.getVoted().equals("Yes")) {
            votedToggle.setChecked(true);
        }

        // Linear search for the entry whose name equals the stored color; with no match the button
        // keeps its layout look. The resource is looked up by the lowercased stored name, so a
        // stored "Red" reads R.color.red.
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getName().equals(voterBean.getColor())) {
                int id = getResources().getIdentifier(
                        voterBean.getColor().toLowerCase(), "color",
                        getPackageName());
                btnColor.setBackgroundColor(getResources().getColor(id));
                btnColor.setText(colors.get(i).getValue());
            }
        }

        // Photos sit under external storage in election/.photos/<election id>/<assembly>_<part>/.
        // The first name tried is v_ plus the voter card id, or the assembly mapping when the card
        // id is empty, with every '/' turned into '_', so card "AB/12" gives v_AB_12.jpg.
        String photosHome = Environment.getExternalStorageDirectory()
                + "/election/.photos/" + appInfo.getElectionid();
        if (appInfo.isPhotoAllowed()) {
            try {
                String photoName = "/v_"
                        + (voterBean.getVcardid().isEmpty() ? voterBean
                        .getAssemblyMapping().replace('/', '_') : voterBean
                        .getVcardid().replace('/', '_')) + ".jpg";
                String imgUrl = photosHome + "/" + voterBean.getAssemblyno()
                        + "_" + voterBean.getPartNo() + photoName;
                File imgFile = new File(imgUrl);
                // Falls back to v_<booth>_<srno>.jpg only when the card-based file is missing; if
                // neither file exists, the image is cleared.
                if (!imgFile.exists()) {
                    imgUrl = photosHome + "/" + voterBean.getAssemblyno() + "_"
                            + voterBean.getPartNo() + "/v_"
                            + voterBean.getBoothno() + "_"
                            + voterBean.getSrno() + ".jpg";
                }

                imgFile = new File(imgUrl);
                if (imgFile.exists()) {

                    // The stream is closed right after decoding. Any exception in this block,
                    // including a null field while the name is built, goes to the catch, which
                    // clears the image.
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
     * Dialog prefilled with the current new address; Ok passes the raw text to updateAddress and
     * Cancel does nothing.
     */
    public void changeAddress(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("New Address");

        final EditText add = new EditText(this);
        add.setInputType(InputType.TYPE_CLASS_TEXT);
        add.setText(voterBean.getNeweaddress());
        alert.setView(add);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String p = add.getText().toString();
                updateAddress(p);
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        alert.show();
    }

    /**
     * Writes the same text to both the l_ and e_ address columns, then sets addresschange to a
     * marker when the trimmed text is non-empty and to an empty string otherwise. For input of
     * only spaces, the spaces are stored in both columns while addresschange is cleared. Unlike
     * the flag edits, nothing is put into returnIntent.
     */
    protected void updateAddress(String add) {
        voterDao.updateColumn(voterBean.getId(), "l_newaddress", add);
        voterDao.updateColumn(voterBean.getId(), "e_newaddress", add);
        if (!add.trim().equals("")) {
            voterDao.updateColumn(voterBean.getId(), "addresschange", "ù");
        } else {
            voterDao.updateColumn(voterBean.getId(), "addresschange", "");
        }
        voterBean.setNeweaddress(add);
        newAddress.setText(add);
    }

    /**
     * The picker is limited to phone entries, so the returned URI points at one phone row;
     * onActivityResult reads its number under PICK_CONTACT1.
     */
    public void pickPhoneNumber1(View view) {
        Intent pickContactIntent = new Intent(
                Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContactIntent, PICK_CONTACT1);
    }

    public void pickPhoneNumber2(View view) {
        Intent pickContactIntent = new Intent(
                Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(pickContactIntent, PICK_CONTACT2);
    }

    /**
     * Both contact cases normalise a number the same way: remove "+91", strip every non-digit, and
     * keep the last 10 digits when more remain. "+91 98765-43210" becomes "9876543210", and
     * "0919876543210" (13 digits) also becomes "9876543210". Shorter results are stored as they
     * are.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT1:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri contactUri = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        // A null cursor or a missing number makes a call below throw; the catch
                        // only logs it, and no number is saved.
                        Cursor cursor = getContentResolver().query(contactUri, projection,
                                null, null, null);
                        if (cursor.moveToFirst()) {
                            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String number = cursor.getString(column).replace("+91", "").replaceAll("[^0-9]", "");
                            if (number.length() > 10) {
                                number = number.substring(number.length() - 10);
                            }
                            updatePhonenumber1(number);
                        }
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case PICK_CONTACT2:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri contactUri = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        Cursor cursor = getContentResolver().query(contactUri, projection,
                                null, null, null);
                        if (cursor.moveToFirst()) {
                            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String number = cursor.getString(column).replace("+91", "").replaceAll("[^0-9]", "");
                            if (number.length() > 10) {
                                number = number.substring(number.length() - 10);
                            }
                            updatePhonenumber2(number);
                        }
                        cursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            // Handled for every resultCode; the toast and Bluetooth.pairPrinter run whether or not
            // the enable request was accepted.
            case REQUEST_ENABLE_BT:
                try {
                    Toast.makeText(this, "Bluetooth open success", Toast.LENGTH_LONG).show();
                    Bluetooth.pairPrinter(getApplicationContext(), this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // The address comes from DeviceListActivity's extra; a pick that returns null data
            // throws here and is only logged.
            case REQUEST_CONNECT_DEVICE:
                try {
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    Bluetooth.pairedPrinterAddress(getApplicationContext(), this, address);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // On return from the WhatsApp share, the contact added by shareWhatsappImageWithText
            // is removed by matching the voter id as its display name.
            case WHATSAPPCODE:
                try {
                    deleteContact(getApplicationContext(), voterBean.getMobno1(), voterBean.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the marker when Yes is checked and an empty string otherwise, the two values
     * displayVoter tests. The view can be null because the rdbMrutYes listener calls this
     * directly.
     */
    public void changeMrut(View view) {
        String dead = "";
        if (rdbMrutYes.isChecked()) {
            dead = "ú";
        }
        voterDao.updateColumn(voterBean.getId(), "dead", dead);
        returnIntent.putExtra("dead", dead);
        setResult(1, returnIntent);
    }

    /**
     * Only a 10-digit or empty entry is saved, and an empty entry clears the first number. Any
     * other length shows a toast, and the dialog closes without saving.
     */
    public void changePhoneNumber1(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Mobile Number");

        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setText(voterBean.getMobno1());
        alert.setView(number);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String p = number.getText().toString();
                if ((p.length() == 10) || (p.length() == 0)) {
                    updatePhonenumber1(p);
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Mobile No", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        alert.show();
    }

    /**
     * The second number is saved as typed, apart from the "+91" removal in updatePhonenumber2,
     * with no length check.
     */
    public void changePhoneNumber2(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Mobile Number");

        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setText(voterBean.getMobno2());
        alert.setView(number);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String p = number.getText().toString();
                updatePhonenumber2(p);
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        alert.show();
    }

    /**
     * Builds one button per entry of colors, tinted with the resource named by the lowercased
     * entry name. Tapping one writes the name to the color column, updates voterBean and btnColor,
     * closes the dialog and returns the name in returnIntent.
     */
    public void changeColor(View view) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        // The dialog is created before the buttons so that each click listener can capture it and
        // dismiss it.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(lp);

        for (int i = 0; i < colors.size(); i++) {
            final NameValuePair c = colors.get(i);
            Button b = new Button(this);
            b.setText(c.getValue());
            b.setTypeface(getTypeface());
            final int id = getResources().getIdentifier(
                    c.getName().toLowerCase(), "color", getPackageName());
            b.setBackgroundColor(getResources().getColor(id));
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    voterDao.updateColumn(voterBean.getId(), "color",
                            c.getName());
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

    /**
     * "+91" is stripped the same way for the view, the mobile_no1 column and voterBean, so all
     * three hold the same string.
     */
    protected void updatePhonenumber1(String number) {
        phoneNumber1.setText(number.replace("+91", ""));
        voterDao.updateColumn(voterBean.getId(), "mobile_no1",
                number.replace("+91", ""));
        voterBean.setMobno1(number.replace("+91", ""));
    }

    protected void updatePhonenumber2(String number) {
        phoneNumber2.setText(number.replace("+91", ""));
        voterDao.updateColumn(voterBean.getId(), "mobile_no2",
                number.replace("+91", ""));
        voterBean.setMobno2(number.replace("+91", ""));
    }

    /**
     * Stores "*" when the toggle is checked and an empty string otherwise; displayVoter checks the
     * toggle only for "*". The value goes into the important column and back to the caller under
     * the "prabhavshali" extra.
     */
    public void changeStarVoter(View view) {
        String important = "";
        if (toggleStarVoter.isChecked()) {
            important = "*";
        }
        returnIntent.putExtra("prabhavshali", important);
        setResult(1, returnIntent);
        voterDao.updateColumn(voterBean.getId(), "important", important);
        voterBean.setImportant(important);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user places the call.
     * An empty first number shows a toast instead.
     */
    public void makeCall(View v) {
        if (voterBean.getMobno1().equals("")) {
            Toast.makeText(getApplicationContext(), "Please Enter Valid Phone Number", Toast.LENGTH_LONG).show();
        } else {
            Intent dial = new Intent();
            dial.setAction("android.intent.action.DIAL");
            dial.setData(Uri.parse("tel:" + voterBean.getMobno1()));
            startActivity(dial);
        }
    }

    /**
     * Lists voters that share this voter's family id within the same assembly. Because of
     * familyid!='0', a voter whose family id is "0" gets an empty list rather than every other
     * voter with "0".
     */
    public void showFamily(View view) {
        String constraint = "and familyid='" + voterBean.getFamilyid() + "' and familyid!='0' and assembly_no='" + voterBean.getAssemblyno() + "'";

        startSearchVoterActivity(braralorLabels.get("family_by_house") + " , " + voterBean.getLastName() + " "
                + voterBean.getFirstName() + " " + voterBean.getMiddleName(), constraint);
    }

    /**
     * getVoterFamilyFromPart supplies the id list placed inside "v.id in (...)"; if it throws, the
     * exception is logged and no list opens.
     */
    public void showFamilyByName(View view) {
        try {
            String constraint = " and v.id in ("
                    + voterDao.getVoterFamilyFromPart(voterBean.getId(), voterBean.getPartNo()) + ")";
            startSearchVoterActivity(braralorLabels.get("family_by_name") + " " + ", " + voterBean.getLastName() + " "
                    + voterBean.getFirstName() + " " + voterBean.getMiddleName(), constraint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches voters with identical English last, first and middle names, each quote-escaped; this
     * is the list behind the repeated-vote button that displayVoter reveals.
     */
    public void showRepeatedVoting(View view) {
        String constraint = "and e_last_name='"
                + escapeSql(voterBean.geteLastName()) + "' and e_first_name='"
                + escapeSql(voterBean.geteFirstName()) + "' and e_middle_name='"
                + escapeSql(voterBean.geteMiddleName()) + "'";

        startSearchVoterActivity(voterBean.getLastName() + " "
                + voterBean.getFirstName() + " " + voterBean.getMiddleName(), constraint);
    }

    public void showVotersOnAddress(View view) {
        // The address column is chosen by language prefix, for example "e_address". There is no
        // space before the second "and", which works only because the quote before it separates
        // the tokens.
        String constraint = "and " + langPref + "_address='" + escapeSql(voterBean.getAddress()) + "'" +
                "and assembly_no='" + voterBean.getAssemblyno() + "'";

        startSearchVoterActivity(braralorLabels.get("by_address") + "," + voterBean.getAddress() , constraint);
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. A null result concatenated into a constraint
        // becomes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Voters of the same booth id within the same assembly.
     */
    public void showVotersOnCentre(View view) {
        String constraint = "and assembly_no='" +
                voterBean.getAssemblyno() + "' and boothid='" + voterBean.getBoothid() + "'";
        startSearchVoterActivity(braralorLabels.get("by_boothaddress") + "," + voterBean.getBoothAddress(), constraint);
    }

    /**
     * Every constraint passed here starts with "and", unlike the ones given to
     * voterDao.getFamilyVoters, which do not. surveyFlag is sent as the string "false", not as a
     * boolean.
     */
    protected void startSearchVoterActivity(String listType, String constraint) {
        Intent i = new Intent(getApplicationContext(), SearchVoterActivity.class);
        i.putExtra("listType", listType);
        i.putExtra("constraint", constraint);
        i.putExtra("surveyFlag", "false");
        startActivityForResult(i, PICK_COLOR);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    /**
     * Offers four share targets as image views in a vertical list; each click runs its action and
     * then dismisses the dialog. Only the slip option goes through ShareWhatsapSlip; the others
     * send the text from getSMS.
     */
    public void shareInfo(View view) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);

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
     * Slip types for ShareWhatsapSlip: 1 is this voter only, 2 is the family found by village, 3
     * is the family found by house.
     */
    public void whatsappSlipByName(View v) {
        ShareWhatsapSlip(2);
    }

    public void whatsappSlipByHouse(View v) {
        ShareWhatsapSlip(3);
    }

    /**
     * Fills votersForPrint for the slip type, builds the header plus one block per voter, and
     * sends it with the print header image when that PNG exists under election/.<app id>/,
     * otherwise as plain text. Any other slipType sends only the header. Types 2 and 3 replace
     * votersForPrint with the DAO's list rather than filling the cleared one.
     */
    protected void ShareWhatsapSlip(int slipType) {
        try {
            this.votersForPrint.clear();
            String text = getSlipHeader();

            switch (slipType) {
                case 1:
                    this.votersForPrint.add(voterBean);
                    text += "Your Voting Details \n" + whatsappLine + "\n";
                    text += getTextualSlip(votersForPrint);
                    break;
                case 2:
                    // No leading "and" here, because getFamilyVoters receives this constraint, not
                    // startSearchVoterActivity.
                    String constraint = " v.id in ("
                            + voterDao.getVoterFamilyFromVillage(voterBean.getId(), voterBean.getVillage()) + ")";
                    votersForPrint = voterDao.getFamilyVoters(constraint);
                    text += "Your Family Voting Details \n" + whatsappLine + "\n";
                    text += getTextualSlip(votersForPrint);
                    break;
                case 3:
                    constraint = " familyid='" + voterBean.getFamilyid() + "' and familyid!='0' and assembly_no='"
                            + voterBean.getAssemblyno() + "'";
                    votersForPrint = voterDao.getFamilyVoters(constraint);
                    text += "Your Family Voting Details \n" + whatsappLine + "\n";
                    text += getTextualSlip(votersForPrint);
                    break;
            }

            String printHeader = Environment.getExternalStorageDirectory()
                    + "/election/." + appInfo.getAppId() + "/print_header.png";
            if (new File(printHeader).exists()) {
                shareWhatsappImageWithText(voterBean.getMobno1(), text, printHeader);
            } else {
                shareWhatsappText(voterBean.getMobno1(), text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A line is preceded by "\n" only when text is already non-empty, so disabled settings leave
     * no blank lines. For the six listed app ids, a fixed line replaces the description and
     * assembly lines, and the candidate, party and symbol lines still follow. Unless a step
     * throws, the header ends with a blank line and whatsappLine.
     */
    private String getSlipHeader() {
        String text = "";
        try {
            String[] ids = {"39514", "39516", "39517", "39518", "43003", "43004"};
            List<String> lokSabhaAppIds = Arrays.asList(ids);
            if (lokSabhaAppIds.contains(appInfo.getAppId())) {
                text = "यवतमाळ-वाशिम लोकसभा\n";
            } else {
                if (settings.getBoolean("sms_description", true)) {
                    text = appInfo.getPrabhagno();
                }
                if (settings.getBoolean("sms_assembly_name", false)) {
                    text = text + (text.isEmpty() ? "" : "\n") + appInfo.getAssemblyname()
                            + " " + braralorLabels.get("assembly");
                }
            }

            if (settings.getBoolean("sms_Candidate_Name", true)) {
                text = text + (text.isEmpty() ? "" : "\n") + BaseActivity.braralorLabels.get("candidate") + " : "
                        + appInfo.getMember1name();
            }

            if (settings.getBoolean("sms_Party", true) && appInfo.getPartyName() != null
                    && !appInfo.getPartyName().isEmpty())
                text = text + (text.isEmpty() ? "" : "\n") + BaseActivity.braralorLabels.get("party_name") + " : "
                        + appInfo.getPartyName();
            if (settings.getBoolean("sms_Nishani", true) && appInfo.getSymbol() != null
                    && !appInfo.getSymbol().isEmpty())
                text = text + (text.isEmpty() ? "" : "\n") + BaseActivity.braralorLabels.get("symbol") + " : "
                        + appInfo.getSymbol();

            text += "\n\n" + whatsappLine + "\n";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * The loop variable hides the voterBean field, so each block describes the listed voter. Gat
     * and gan lines appear only when the election id is 1003, and the booth line only when
     * sms_voting_Center is on (default true). If a step throws, the blocks built so far are
     * returned.
     */
    private String getTextualSlip(ArrayList<VoterBean> votersForPrint) {
        String text = "";
        try {
            for (VoterBean voterBean : votersForPrint) {
                text += braralorLabels.get("name") + " : " + voterBean.getLastName().trim() + " "
                        + voterBean.getFirstName() + appInfo.getMiddleNameSeperator() + " " + voterBean.getMiddleName()
                        + "\n";
                text += braralorLabels.get("part_no") + "  : " + voterBean.getPartNo() + "\n";
                text += braralorLabels.get("srno") + " : " + voterBean.getSrnoWithFinal() + "\n";
                text += braralorLabels.get("vcardid") + " : " + voterBean.getVcardid() + "\n";

                if (appInfo.getElectionid() == 1003) {
                    text += braralorLabels.get("gat") + " : "
                            + voterBean.getGat() + "\n";
                    text += braralorLabels.get("gan") + " : "
                            + voterBean.getGan() + "\n";
                }
                if (settings.getBoolean("sms_voting_Center", true)) {
                    text += braralorLabels.get("boothaddress") + " : "
                            + voterBean.getBoothno() + " - "
                            + voterBean.getBoothAddress() + "\n";
                }
                text += "\n" + whatsappLine + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Opens WhatsApp's send link with the number prefixed by the country code 91, so 9876543210
     * gives phone=919876543210; an empty number leaves the phone parameter empty. The text is
     * appended to the link as it is and also placed in EXTRA_TEXT.
     */
    private void shareWhatsappText(String mobileNo, String text) {
        try {
            String s = (mobileNo.equals("") ? "" : "91" + mobileNo);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="
                    + s + "&text=" + text));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a number exists, a contact whose given name is the voter id is added first. The intent
     * targets the WhatsApp package, carries the text and the header image path, and names the chat
     * by "91" plus the number. If no app resolves it, the contact is removed at once; otherwise
     * removal waits for the WHATSAPPCODE result.
     */
    private void shareWhatsappImageWithText(String mobileNo, String text, String filePath) {
        try {
            if (mobileNo != null && !mobileNo.equals(""))
                addContact(mobileNo);

            String smsNumber = (voterBean.getMobno1().equals("") ? "" : "91" + mobileNo); //without '+'
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.putExtra("jid", smsNumber + "@s.whatsapp.net"); //phone number without '+' prefix
            sendIntent.setPackage("com.whatsapp");

            Uri imageUri = Uri.parse(filePath);
            sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            sendIntent.setType("image/jpeg");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (sendIntent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(getApplicationContext(), "Error/n" + this.e.toString(), Toast.LENGTH_SHORT).show();
                deleteContact(getApplicationContext(), voterBean.getMobno1(), voterBean.getId());
            } else {
                startActivityForResult(sendIntent, WHATSAPPCODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the first contact matching the phone whose display name equals the given name,
     * ignoring case. Returns whether one was deleted.
     */
    private boolean deleteContact(Context ctx, String phone, String name) {
        // Phone lookup returns every contact with a matching number, and the name test then picks
        // the one addContact created, whose given name is the voter id. A null cursor throws
        // inside the try, is caught, and the method returns false.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null,
                null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                            .equalsIgnoreCase(name)) {
                        String lookupKey = cur
                                .getString(cur
                                        .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Creates a raw contact and then two data rows on it: a structured name with the voter id as
     * given name, and a mobile phone row holding voterBean.getMobno1().
     */
    private void addContact(String mobno1) {
        try {
            Uri addContactsUri = ContactsContract.Data.CONTENT_URI;

            long rowContactId = getRawContactId();

            String displayName = voterBean.getId();
            insertContactDisplayName(addContactsUri, rowContactId, displayName);

            String phoneNumber = voterBean.getMobno1();
            String phoneTypeStr = "mobile";
            insertContactPhoneNumber(addContactsUri, rowContactId, phoneNumber, phoneTypeStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts an empty raw contact so its generated id can link the name and phone rows; parseId
     * reads that id from the returned URI.
     */
    private long getRawContactId() {
        ContentValues contentValues = new ContentValues();
        Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
        return ContentUris.parseId(rawContactUri);
    }

    private void insertContactDisplayName(Uri addContactsUri, long rawContactId, String displayName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(ContactsContract.RawContacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);
        getContentResolver().insert(addContactsUri, contentValues);
    }

    private void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String phoneNumber,
                                          String phoneTypeStr) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(ContactsContract.RawContacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        // Starts as TYPE_HOME, so an unrecognised type string still yields a valid type; "mobile",
        // the value addContact passes, gives TYPE_MOBILE.
        int phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        if ("home".equalsIgnoreCase(phoneTypeStr)) {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if ("mobile".equalsIgnoreCase(phoneTypeStr)) {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if ("work".equalsIgnoreCase(phoneTypeStr)) {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneContactType);
        getContentResolver().insert(addContactsUri, contentValues);
    }

    /**
     * First tries the messaging app through the mms-sms MIME type, with address and body extras.
     * If starting it throws, it retries with an sms: URI carrying the number; a second failure is
     * dropped.
     */
    public void sendSMS(String sms) {
        try {

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", sms);
            sendIntent.putExtra("address", voterBean.getMobno1());
            sendIntent.setType("vnd.android-dir/mms-sms");
            startActivity(sendIntent);
        } catch (Exception ex) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:" + voterBean.getMobno1()));
                sendIntent.putExtra("sms_body", sms);
                startActivity(sendIntent);
            } catch (Exception at) {

            }
        }
    }

    /**
     * The message is built once by getSMS and sent according to type; any other type string does
     * nothing.
     */
    public void shareInfo(String type) {
        String sms = getSMS();
        if (type.equals("sms")) {
            try {
                // With split_sms on, the limit is 201 characters, or 459 (160 × 3 − 21) when the
                // language name is english. A longer message is cut at the last newline within the
                // first limit characters: with limit 201 and that newline at index 180, sms1 is
                // characters 0–179 and sms2 starts at the newline. Each part is sent from its own
                // entry in a dialog.
                if (settings.getBoolean("split_sms", false)) {
                    int smslimit = 201;

                    if (BaseActivity.LANG_NAME.equals("english")) {
                        smslimit = (160 * 3) - 21;
                    }

                    if (sms.length() > smslimit) {
                        final String sms1 = sms.substring(0,
                                sms.substring(0, smslimit).lastIndexOf('\n'));
                        final String sms2 = sms.substring(sms1.length());
                        final AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                this);
                        final AlertDialog alertDialog1 = alertDialogBuilder1.create();
                        LinearLayout ll = new LinearLayout(this);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        LayoutParams lp = new LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        ll.setLayoutParams(lp);
                        TextView tvSms1 = new TextView(getApplicationContext());
                        tvSms1.setText("Send Sms Part - 1");
                        tvSms1.setPadding(10, 20, 10, 20);
                        ll.addView(tvSms1);
                        tvSms1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSMS(sms1);
                            }
                        });
                        TextView tvSms2 = new TextView(getApplicationContext());
                        tvSms2.setText("Send Sms Part - 2");
                        ll.addView(tvSms2);
                        tvSms2.setPadding(10, 20, 10, 20);
                        tvSms2.setBackgroundColor(getResources().getColor(R.color.abs__bright_foreground_inverse_holo_dark));
                        tvSms2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSMS(sms2);
                            }
                        });
                        TextView tvClose = new TextView(getApplicationContext());
                        tvClose.setText("Close");
                        tvClose.setPadding(10, 20, 10, 20);
                        ll.addView(tvClose);
                        tvClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog1.dismiss();
                            }
                        });
                        alertDialog1.setView(ll);

                        alertDialog1.show();
                    } else {
                        sendSMS(sms);
                    }
                } else {
                    sendSMS(sms);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("whatsapp")) {

            try {
                shareWhatsappText(voterBean.getMobno1(), "Your Voter Slip \n" + sms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("email")) {
            // A mailto URI with no recipient opens a mail app with only the subject and body
            // filled in.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Voter Information");
            intent.putExtra(Intent.EXTRA_TEXT, sms);
            startActivity(intent);
        }
    }

    /**
     * Order is description, assembly line, message start, voter name, optional middle name, part,
     * serial, card id, gat and gan for election 1003, booth address and message end. The
     * candidate, symbol and party lines are gathered in from and appended last, so they follow the
     * message end; here symbol comes before party, while getSlipHeader puts party first.
     */
    private String getSMS() {
        String sms = "";
        try {
            if (settings.getBoolean("sms_description", true)) {
                sms += appInfo.getPrabhagno();
            }
            if (settings.getBoolean("sms_assembly_name", false)) {
                sms += (sms.isEmpty() ? "" : "\n")
                        + appInfo.getAssemblyname() + " "
                        + braralorLabels.get("assembly");
            }
            if (appInfo.getMessageStart() != null && !appInfo.getMessageStart().isEmpty()) {
                sms += (sms.isEmpty() ? "" : "\n") + appInfo.getMessageStart();
            }
            // The name line is preceded by "\n" only when something came before it, so an SMS with
            // every header line disabled starts with the name.
            sms += (sms.isEmpty() ? "" : "\n") + voterBean.getLastName().trim()
                    + " " + voterBean.getFirstName();

            if (settings.getBoolean("sms_middle_name", true)) {
                sms += appInfo.getMiddleNameSeperator()
                        + " " + voterBean.getMiddleName();
            }
            sms += "\n" + braralorLabels.get("part_no") + "  : "
                    + voterBean.getPartNo();

            sms += "\n" + braralorLabels.get("srno") + " : " + voterBean.getSrnoWithFinal();
            sms += "\n" + braralorLabels.get("vcardid") + " : " + voterBean.getVcardid();

            if (appInfo.getElectionid() == 1003) {
                sms += "\n" + braralorLabels.get("gat") + " : "
                        + voterBean.getGat();
                sms += "\n" + braralorLabels.get("gan") + " : "
                        + voterBean.getGan();
            }

            String from = "";
            if (settings.getBoolean("sms_Candidate_Name", true))
                from += "\n" + braralorLabels.get("candidate") + " : "
                        + appInfo.getMember1name();
            if (settings.getBoolean("sms_Nishani", true) && appInfo.getSymbol() != null
                    && !appInfo.getSymbol().isEmpty())
                from += "\n" + braralorLabels.get("symbol") + " : "
                        + appInfo.getSymbol();
            if (settings.getBoolean("sms_Party", true) && appInfo.getPartyName() != null
                    && !appInfo.getPartyName().isEmpty())
                from += "\n" + braralorLabels.get("party_name") + " : "
                        + appInfo.getPartyName();
            if (settings.getBoolean("sms_voting_Center", true)) {
                sms += "\n"
                        + braralorLabels.get("boothaddress") + " : "
                        + voterBean.getBoothno() + " - "
                        + voterBean.getBoothAddress();
            }
            if (appInfo.getMessageEnd() != null && !appInfo.getMessageEnd().isEmpty()) {
                sms += "\n\n-" + appInfo.getMessageEnd();
            }

            sms += from;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sms;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Unregisters only if Printa registered the receiver. The printer held in static mPrinter is
     * not closed here and stays available to later instances.
     */
    @Override
    protected void onDestroy() {
        if (stateReceiverRegistered)
            unregisterReceiver(mStateReceiver);
        super.onDestroy();
    }

    /**
     * Used when the "printer" setting is "2", which is also the default. Prints votersForPrint if
     * Bluetooth reports a connected printer, and otherwise starts a connection; that branch queues
     * no print, unlike the "1" path in Printa.
     */
    public void printerMPT() {
        if (Bluetooth.isPrinterConnected(getApplicationContext(), this)) {
            BluetoothService mService = Bluetooth.getServiceInstance();
            PrintUtils.printMpt(mService, votersForPrint, appInfo, settings);
        } else
            Bluetooth.connectPrinter(getApplicationContext(), this);
    }

    /**
     * Produces a width that is a multiple of 8 and at most 384, keeping the aspect ratio with
     * integer division. Width 300 and height 200 give 300 % 8 = 4, so 296 × 197; width 600 and
     * height 400 scale to 384 × 256. A width of 16 or less, or a multiple of 8 below 384, returns
     * the input unchanged. When a new bitmap is made, the input is recycled.
     */
    public Bitmap getResizedBitmap(Bitmap bm) {
        int reqWidth = 384;
        int width = bm.getWidth();
        int height = bm.getHeight();
        Bitmap bitmap;
        if (width < reqWidth && width > 16) {
            int diff = (width % 8);
            if (diff != 0) {
                int newWidth = width - diff;
                int newHeight = ((width - diff) * height) / width;
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth, scaleHeight);
                // recreate the new Bitmap
                bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
                bm.recycle();
                return bitmap;
            }
        } else if (width > 16) {
            int newWidth = reqWidth;
            int newHeight = (reqWidth * height) / width;
            // calculate the scale
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);
            // recreate the new Bitmap
            bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            bm.recycle();
            return bitmap;
        }
        return bm;
    }

    /**
     * Single-voter print. The view argument is ignored.
     */
    public void Print(View view) {
        // Clearing first keeps voters from an earlier family print or slip out of this
        // single-voter print.
        votersForPrint.clear();
        votersForPrint.add(voterBean);
        Printa();
    }

    /**
     * votersForPrint is replaced by the DAO's list for the family found by village, using the same
     * constraint as slip type 2.
     */
    public void printFamilyByName(View view) {
        votersForPrint.clear();

        String constraint = " v.id in ("
                + voterDao.getVoterFamilyFromVillage(voterBean.getId(), voterBean.getVillage()) + ")";
        votersForPrint = voterDao.getFamilyVoters(constraint);
        Printa();
    }

    public void printFamilyByHouse(View view) {
        votersForPrint.clear();

        String constraint = " familyid='" + voterBean.getFamilyid() + "' and familyid!='0' and assembly_no='"
                + voterBean.getAssemblyno() + "'";
        votersForPrint = voterDao.getFamilyVoters(constraint);
        Printa();
    }

    /**
     * Dispatches on the "printer" setting: "1" prints through SprtBluetoothPrinter with its
     * connection handled here, "2" (also the default) goes to printerMPT, and any other value goes
     * to printerBTP. printAllowed is checked first, so none of them runs while printing is off.
     */
    private void Printa() {
        if (!printAllowed)
            Toast.makeText(getApplicationContext(), "Module Not Activated", Toast.LENGTH_LONG)
                    .show();
        else {
            String printer = settings.getString("printer", "2");
            if (printer.equals("1")) {
                // The print button is disabled only while this branch runs and is enabled again
                // afterwards, whether it printed, started a connection or failed.
                printButton.setEnabled(false);
                try {
                    if (isConnected) {
                        Toast.makeText(this, "Printing.", Toast.LENGTH_SHORT)
                                .show();
                        pendingPrintRequest = false;
                        // This path prints one slip per voter of votersForPrint, each with the header.
                        boolean success = true;
                        // Because of &&, the first failed slip stops the rest: with three voters
                        // and the second failing, the third is never sent.
                        for (VoterBean voter : votersForPrint)
                            success = success && PrintUtils.printCustomImage(mPrinter, voter, appInfo, settings);
                        if (!success) {
                            Toast.makeText(getApplicationContext(), "Error While Printing ! Retry Please", Toast.LENGTH_LONG)
                                    .show();
                            // Marking the link as disconnected sends the next print through
                            // initPrinter again.
                            isConnected = false;
                        }
                    } else {
                        // The flag makes mHandler's connected case call Printa again, so the same
                        // votersForPrint is printed without another tap.
                        pendingPrintRequest = true;
                        mBluetoothAdapter = BluetoothAdapter
                                .getDefaultAdapter();
                        if (mBluetoothAdapter == null) {
                            Toast.makeText(this, "Bluetooth is not available",
                                    Toast.LENGTH_LONG).show();
                        } else if (!isConnected) {
                            // The receiver is registered on the first disconnected attempt and
                            // unregistered in onDestroy.
                            if (!stateReceiverRegistered)
                                registerReceiver(
                                        mStateReceiver,
                                        new IntentFilter(
                                                BluetoothAdapter.ACTION_STATE_CHANGED));
                            stateReceiverRegistered = true;
                            // Opens a new SprtBluetoothPrinter; the connection outcome arrives
                            // later as messages in mHandler, not here.
                            initPrinter(printer_name);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Error While Printing ! Retry Please", Toast.LENGTH_LONG)
                            .show();
                    isConnected = false;
                    ex.printStackTrace();
                }
                printButton.setEnabled(true);
            } else if (printer.equals("2")) {
                printerMPT();
            } else {
                printerBTP();
            }
        }
    }

    /**
     * isPrinterNull signals that no printer was found for the name. Otherwise the type is set to
     * TIII, mHandler is attached, and openConnection starts the link, whose outcome mHandler
     * handles as codes 100 to 103.
     */
    private void initPrinter(String deviceName) {
        try {
            mPrinter = new SprtBluetoothPrinter(deviceName);
            if (mPrinter.isPrinterNull()) {
                Toast.makeText(this, "Bluetooth printer not found.",
                        Toast.LENGTH_LONG).show();
            } else {
                mPrinter.setCurrentPrintType(PrinterType.TIII);
                mPrinter.setHandler(mHandler);
                mPrinter.openConnection();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The voter id is passed as a string. This screen finishes right after starting the survey
     * screen, so the survey screen takes its place.
     */
    public void showVotersOnSurvey(View view) {
        try {
            if (appInfo.isSurvey()) {
                Intent i = new Intent(view.getContext(), VoterDetailActivityForSurvey.class);
                i.putExtra("id", voterBean.getId() + "");
                startActivityForResult(i, PICK_COLOR);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Module Not Activated", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When not connected, it shows a toast, starts the service with mHandlerBtp and opens the
     * device list. Once mHandlerBtp sees STATE_CONNECTED it calls this method again, which then
     * prints votersForPrint.
     */
    private void printerBTP() {
        try {
            if (mBtp.getState() != BluetoothPrinter.STATE_CONNECTED) {
                Toast.makeText(getApplicationContext(), "Printer is not connected", Toast.LENGTH_SHORT).show();
                mBtp.initService(this, mHandlerBtp);
                mBtp.showDeviceList(this);
            } else {
                PrintUtils.printBTP(mBtp, getApplicationContext(), votersForPrint, appInfo, settings);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a state-change message with arg1 STATE_CONNECTED does anything; other states and
     * message types are ignored, so a failed connection leaves the request unprinted.
     */
    private final Handler mHandlerBtp = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // state change message
                case BluetoothPrinter.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // connected
                        case BluetoothPrinter.STATE_CONNECTED:
                            printerBTP();
                            break;
                    }
                    break;
            }
        }
    };
}
