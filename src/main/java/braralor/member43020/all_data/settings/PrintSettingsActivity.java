/*
 * Edits the print options and the print header image. onCreate reads the checkbox flags and the
 * printer choice from settings, and the click handlers write them back through saveSetting, one
 * key each. The header preview shows a saved PNG, scaled to the screen width minus the image
 * view's margins, when that file exists and decodes. chooseImage starts a picker, and
 * onActivityResult writes the picked image to that file. The printer choice is hidden unless
 * appInfo enables Bluetooth printing.
 */
package braralor.member43020.all_data.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;

public class PrintSettingsActivity extends BaseActivity {

	private ImageView imageView;
	private RadioButton rbPrinter1, rbPrinter2, rbPrinter3;
	private CheckBox chkDescription, chkCandidateName, chkParty,
			chkSymbol, chkBooth;
	private RadioGroup radioPrinter;
	private File headerImageFile;
	private VoterDao voterDao;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult, which ignores
	 * other codes.
	 */
	private int PICK_IMAGE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_settings);
		setActionBarTitle(braralorLabels.get("print_setting"), R.layout.titleview);
		voterDao = new VoterDao(getApplicationContext());
		// Reloaded here so that the app id and Bluetooth flag read from appInfo below are current.
		appInfo = voterDao.getApplicationInformation();
		imageView = (ImageView) findViewById(R.id.imageView2);
		chkDescription = (CheckBox) findViewById(R.id.chkDescription);
		chkCandidateName = (CheckBox) findViewById(R.id.chkCandidateName);
		chkParty = (CheckBox) findViewById(R.id.chkParty);

		chkSymbol = (CheckBox) findViewById(R.id.chkSymbol);
		chkBooth = (CheckBox) findViewById(R.id.chkBooth);

		rbPrinter1 = (RadioButton) findViewById(R.id.printer1);
		rbPrinter2 = (RadioButton) findViewById(R.id.printer2);
		rbPrinter3 = (RadioButton) findViewById(R.id.printer3);
		radioPrinter = (RadioGroup) findViewById(R.id.radioPrinter);

		// Each flag defaults to checked when it has never been saved. The keys match the ones the
		// UpdateFlag handlers write.
		chkDescription.setChecked(settings.getBoolean("chkDescription", true));
		chkCandidateName.setChecked(settings.getBoolean("chkCandidateName",
				true));
		chkParty.setChecked(settings.getBoolean("chkParty", true));
		chkSymbol.setChecked(settings.getBoolean("chkSymbol", true));
		chkBooth.setChecked(settings.getBoolean("chkBooth", true));

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The per-app folder is created first, so the header file written in onActivityResult has
		// a parent directory.
		new File(Environment.getExternalStorageDirectory() + "/election/."
				+ BaseActivity.appInfo.getAppId()).mkdirs();
		// The header is kept as print_header.png in a per-app folder; deleting this file, or a file
		// that can't be decoded, makes the screen show the built-in drawable again.
		headerImageFile = new File(Environment.getExternalStorageDirectory()
				+ "/election/." + BaseActivity.appInfo.getAppId()
				+ "/print_header.png");
		if (headerImageFile.exists()) {
			Bitmap headerBitmap = BitmapFactory.decodeFile(headerImageFile
					.getAbsolutePath());
			if (headerBitmap != null) {
				float scalingFactor = getBitmapScalingFactor(headerBitmap);
				Bitmap newBitmap = ScaleBitmap(headerBitmap, scalingFactor);
				imageView.setImageBitmap(newBitmap);
			}
		}

		// Stored as the text "1", "2" or "3", with "2" as the default. Any other value leaves no
		// button checked.
		String printer = settings.getString("printer", "2");
		if (printer.equals("1")) {
			rbPrinter1.setChecked(true);
		}
		if (printer.equals("2")) {
			rbPrinter2.setChecked(true);
		}
		if (printer.equals("3")) {
			rbPrinter3.setChecked(true);
		}
		// An error while reading the Bluetooth flag is only logged, and the printer choice stays
		// visible.
		try {
			if (!BaseActivity.appInfo.isBluetoothPrint())
				radioPrinter.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void chooseImage(View view) {
		try {
			Intent intent = new Intent();
			// Show only images, no videos or anything else
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Always show the chooser (if there are multiple options
			// available)
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					PICK_IMAGE_REQUEST);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves whichever of the three buttons is checked. The radio group allows only one, so a click
	 * writes the key at most once.
	 */
	public void selectPrinter(View view) {
		if (rbPrinter1.isChecked()) {
			saveSetting("printer", "1");
			Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG)
					.show();
		}
		if (rbPrinter2.isChecked()) {
			saveSetting("printer", "2");
			Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG)
					.show();
		}
		if (rbPrinter3.isChecked()) {
			saveSetting("printer", "3");
			Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void deleteImage(View view) {
		try {
			// The preview is reset to the built-in drawable whatever delete returns.
			headerImageFile.delete();
			Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
			imageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.print_header));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks and results that carry no URI.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			Uri uri = data.getData();

			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				// A null bitmap is turned into an IOException so that the outer catch handles it:
				// it is logged, with no toast and no file written.
				if (bitmap == null)
					throw new IOException("picked image can't be decoded");
				float scalingFactor = getBitmapScalingFactor(bitmap);
				Bitmap newBitmap = ScaleBitmap(bitmap, scalingFactor);
				try {
					FileOutputStream out = new FileOutputStream(headerImageFile);
					// The file gets the picked bitmap at its own size as lossless PNG, where the
					// quality value of 100 has no effect. Only the preview uses the scaled copy.
					boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (!saved)
						throw new IOException("print header not written");
				} catch (Exception e) {
					e.printStackTrace();
					// Nothing was stored, so the preview keeps the header it showed.
					Toast.makeText(getApplicationContext(), "Not Saved", Toast.LENGTH_LONG).show();
					return;
				}
				imageView.setImageBitmap(newBitmap);
				Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The factor is the width left for the image view, the display width minus its left and right
	 * margins, divided by the bitmap width. A 1080 display with margins of 20 and 20 leaves 1040,
	 * and a 520-pixel bitmap gives 2.0. The cast requires the view's layout params to be
	 * LinearLayout.LayoutParams.
	 */
	private float getBitmapScalingFactor(Bitmap bm) {
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams layoutParams = imageView.getLayoutParams();
		int leftMargin = ((LinearLayout.LayoutParams) layoutParams).leftMargin;
		int rightMargin = ((LinearLayout.LayoutParams) layoutParams).rightMargin;

		int imageViewWidth = displayWidth - (leftMargin + rightMargin);
		// Calculate the scaling factor, you need float value here
		// otherwise scaleHeight and scaleWidth will be 0 (int)
		return (float) imageViewWidth / (float) bm.getWidth();
	}

	/**
	 * Both sides are multiplied by the same factor, which keeps the aspect ratio, and fractions
	 * are truncated: 520 by 101 at 2.0 gives 1040 by 202, and 333 by 100 at 1.5 gives 499 by 150.
	 */
	public static Bitmap ScaleBitmap(Bitmap bm, float scalingFactor) {
		// Calculate the new image dimensions
		int scaleHeight = (int) (bm.getHeight() * scalingFactor);
		int scaleWidth = (int) (bm.getWidth() * scalingFactor);
		return Bitmap.createScaledBitmap(bm, scaleWidth,
				scaleHeight, true);
	}

	/**
	 * Each UpdateFlag handler saves one checkbox under the key onCreate reads it from, then
	 * confirms with a toast.
	 */
	public void UpdateFlageElectionName(View view) {
		saveSetting("chkDescription", chkDescription.isChecked());
		Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
	}

	public void UpdateFlageCandidateName(View view) {
		saveSetting("chkCandidateName", chkCandidateName.isChecked());
		Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
	}

	public void UpdateFlageParty(View view) {
		saveSetting("chkParty", chkParty.isChecked());
		Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
	}

	public void UpdateFlageSymbol(View view) {
		saveSetting("chkSymbol", chkSymbol.isChecked());
		Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
	}

	public void UpdateFlagBooth(View view) {
		saveSetting("chkBooth", chkBooth.isChecked());
		Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG).show();
	}
}
