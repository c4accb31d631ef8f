package braralor.member43020.all_data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Toast;

import com.printer.BluetoothPrinter;
import com.sprt.bluetooth.android.SprtBluetoothPrinter;
import com.zj.btsdk.BluetoothService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.model.AppInfoBean;
import braralor.member43020.all_data.model.VoterBean;

/**
 * Lays out the voter slip and sends it to one of the three Bluetooth printers, or draws it as a
 * PNG for WhatsApp. The slip is the header image (election/.<appId>/print_header.png, when set),
 * then the election description, candidate, party and symbol lines, each as its print flag says
 * (prefs chkDescription, chkCandidateName, chkParty, chkSymbol, all on by default), a separator,
 * and one block per voter: name, part, serial number, card id, gat and gan for election 1003, and
 * the booth when chkBooth is on, each block closed by a separator.
 */
public class PrintUtils {

	/** Dots in one line of a 58 mm thermal printer. */
	private static final int PRINT_WIDTH = 384;
	/** Width of the WhatsApp slip image. */
	private static final int SLIP_WIDTH = 576;
	/**
	 * Margin in pixels on every side of the WhatsApp slip text.
	 */
	private static final int SLIP_PADDING = 16;
	private static final float SLIP_TEXT_SIZE = 26f;
	/** One full line of a 58 mm printer. */
	private static final String LINE = "--------------------------------";
	/** The WhatsApp slip is election/<this>.png, replaced by each new slip. */
	private static final String WHATSAPP_SLIP_NAME = "whatsapp_slip";
	private static final String CHARSET = "UTF-8";
	/** ESC @ : resets the printer. */
	private static final byte[] INIT = {0x1B, 0x40};
	/** ESC d 4 : feeds four lines so the slip can be torn off. */
	private static final byte[] FEED = {0x1B, 0x64, 0x04};

	/**
	 * Prints one voter's slip on the SPRT printer: the header image, then the slip text. Returns
	 * false when the printer is missing or refuses any part.
	 */
	public static boolean printCustomImage(SprtBluetoothPrinter printer, VoterBean voterBean, AppInfoBean appInfo,
			SharedPreferences settings) {
		try {
			// Returns false before touching the printer, so nothing partial is printed.
			if (printer == null || voterBean == null) {
				return false;
			}
			ArrayList<VoterBean> voters = new ArrayList<VoterBean>();
			voters.add(voterBean);
			boolean success = true;
			// The header is scaled to the 384-dot print line, so it fills the paper width.
			Bitmap header = getHeaderImage(appInfo, PRINT_WIDTH);
			if (header != null) {
				success = printer.printImage(header);
			}
			// The text is only sent when the header was accepted. The trailing blank lines feed
			// the slip out of the printer.
			return success && printer.printText(getSlipText(voters, appInfo, settings) + "\n\n\n");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Prints the slip of the given voters on the MPT printer: reset, header image as a raster,
	 * the text in UTF-8, and a paper feed.
	 */
	public static boolean printMpt(BluetoothService service, List<VoterBean> voters, AppInfoBean appInfo,
			SharedPreferences settings) {
		try {
			if (service == null || voters == null || voters.isEmpty()) {
				return false;
			}
			// The reset goes first, so settings left by an earlier job do not change this slip.
			service.write(INIT);
			Bitmap header = getHeaderImage(appInfo, PRINT_WIDTH);
			if (header != null) {
				service.write(toRaster(header));
			}
			service.sendMessage(getSlipText(voters, appInfo, settings), CHARSET);
			service.write(FEED);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Prints the slip of the given voters on the app's own Bluetooth printer as ESC/POS data:
	 * reset, header image as a raster, the text in UTF-8, and a paper feed. The data goes out on
	 * the printer's writer thread; returns false when the printer is not connected.
	 */
	public static boolean printBTP(BluetoothPrinter printer, Context context, List<VoterBean> voters,
			AppInfoBean appInfo, SharedPreferences settings) {
		try {
			if (printer == null || voters == null || voters.isEmpty()) {
				return false;
			}
			// The whole job is built in memory and handed over as one write, so reset, image, text
			// and feed stay in this order even when the writer splits them into chunks.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(INIT);
			Bitmap header = getHeaderImage(appInfo, PRINT_WIDTH);
			if (header != null) {
				data.write(toRaster(header));
			}
			data.write(getSlipText(voters, appInfo, settings).getBytes(Charset.forName(CHARSET)));
			data.write(FEED);
			boolean sent = printer.write(data.toByteArray());
			Toast.makeText(context, sent ? "Printing." : "Printer is not connected", Toast.LENGTH_SHORT).show();
			return sent;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Draws the slip of the given voters (the header alone for an empty list) as
	 * election/whatsapp_slip.png on external storage and returns its name without ".png", or
	 * null when it could not be written.
	 */
	public static String generateWhatsappSlip(List<VoterBean> voters, AppInfoBean appInfo,
			SharedPreferences settings) {
		try {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(SLIP_TEXT_SIZE);
			Typeface typeface = BaseActivity.getTypeface();
			if (typeface != null) {
				paint.setTypeface(typeface);
			}
			// With the constants above, 576 - 2 * 16 = 544 pixels are left for text.
			int textWidth = SLIP_WIDTH - 2 * SLIP_PADDING;
			List<String> lines = new ArrayList<String>();
			// The limit -1 keeps the empty piece after the final "\n", so the image ends with one
			// blank line.
			for (String line : getSlipText(voters != null ? voters : new ArrayList<VoterBean>(), appInfo, settings)
					.split("\n", -1)) {
				lines.addAll(wrap(line, paint, textWidth));
			}
			Paint.FontMetrics metrics = paint.getFontMetrics();
			// Font height rounded up, plus 4 pixels between lines. For example, ascent -24.1,
			// descent 6.3 and leading 0 give ceil(30.4) + 4 = 35.
			int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent + metrics.leading) + 4;

			Bitmap header = getHeaderImage(appInfo, SLIP_WIDTH);
			int headerHeight = header != null ? header.getHeight() : 0;
			// For example, a 200 px header and 20 lines of 35 px give 200 + 32 + 700 = 932 px.
			int height = headerHeight + SLIP_PADDING * 2 + lines.size() * lineHeight;

			Bitmap slip = Bitmap.createBitmap(SLIP_WIDTH, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(slip);
			canvas.drawColor(Color.WHITE);
			if (header != null) {
				canvas.drawBitmap(header, 0, 0, null);
			}
			// Ascent is negative, so this sets the first baseline low enough that the top of the
			// text sits SLIP_PADDING below the header.
			float y = headerHeight + SLIP_PADDING - metrics.ascent;
			for (String line : lines) {
				canvas.drawText(line, SLIP_PADDING, y, paint);
				y += lineHeight;
			}

			File folder = new File(Environment.getExternalStorageDirectory() + "/election");
			// If the folder cannot be made, the stream below throws and the method returns null.
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(folder, WHATSAPP_SLIP_NAME + ".png"));
			try {
				slip.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// Callers add ".png" themselves. Each call overwrites the same file.
			return WHATSAPP_SLIP_NAME;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The slip as text, one line per "\n": the header lines, a separator, then each voter's block
	 * closed by a separator.
	 */
	private static String getSlipText(List<VoterBean> voters, AppInfoBean appInfo, SharedPreferences settings) {
		StringBuilder text = new StringBuilder();
		// appInfo must not be null because it is read for every line. A missing flag counts as on.
		if (isOn(settings, "chkDescription") && !isEmpty(appInfo.getPrabhagno())) {
			text.append(appInfo.getPrabhagno()).append("\n");
		}
		if (isOn(settings, "chkCandidateName") && !isEmpty(appInfo.getMember1name())) {
			text.append(label("candidate")).append(" : ").append(appInfo.getMember1name()).append("\n");
		}
		if (isOn(settings, "chkParty") && !isEmpty(appInfo.getPartyName())) {
			text.append(label("party_name")).append(" : ").append(appInfo.getPartyName()).append("\n");
		}
		if (isOn(settings, "chkSymbol") && !isEmpty(appInfo.getSymbol())) {
			text.append(label("symbol")).append(" : ").append(appInfo.getSymbol()).append("\n");
		}
		text.append(LINE).append("\n");
		for (VoterBean voter : voters) {
			text.append(label("name")).append(" : ").append(nz(voter.getLastName()).trim()).append(" ")
					.append(nz(voter.getFirstName())).append(nz(appInfo.getMiddleNameSeperator())).append(" ")
					.append(nz(voter.getMiddleName())).append("\n");
			text.append(label("part_no")).append(" : ").append(nz(voter.getPartNo())).append("\n");
			text.append(label("srno")).append(" : ").append(nz(voter.getSrnoWithFinal())).append("\n");
			text.append(label("vcardid")).append(" : ").append(nz(voter.getVcardid())).append("\n");
			// Election 1003 is the one whose slips also show gat and gan.
			if (appInfo.getElectionid() == 1003) {
				text.append(label("gat")).append(" : ").append(nz(voter.getGat())).append("\n");
				text.append(label("gan")).append(" : ").append(nz(voter.getGan())).append("\n");
			}
			if (isOn(settings, "chkBooth")) {
				text.append(label("boothaddress")).append(" : ").append(nz(voter.getBoothno())).append(" - ")
						.append(nz(voter.getBoothAddress())).append("\n");
			}
			text.append(LINE).append("\n");
		}
		return text.toString();
	}

	/**
	 * The header image scaled to the given width, or null when none is set.
	 */
	private static Bitmap getHeaderImage(AppInfoBean appInfo, int width) {
		// The header lives in a dot-folder named after the app id. A missing file means no header.
		File headerFile = new File(Environment.getExternalStorageDirectory() + "/election/." + appInfo.getAppId()
				+ "/print_header.png");
		if (!headerFile.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getAbsolutePath());
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
		// Keeps the aspect ratio, with at least one row. For example, an 800 x 200 image at width
		// 384 becomes 384 x 96.
		int height = Math.max(1, (width * bitmap.getHeight()) / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * ESC/POS raster image (GS v 0): one bit per dot, set for dark opaque pixels, 8 dots a byte.
	 */
	private static byte[] toRaster(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rounds up to whole bytes. For example, 384 dots give 48 bytes and 385 dots give 49.
		int bytesPerRow = (width + 7) / 8;
		byte[] data = new byte[8 + bytesPerRow * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		// Mode 0 is normal size, one dot per bit.
		data[3] = 0x00;
		// Byte width and height follow as low byte then high byte. For example, a height of 300 is
		// sent as 0x2C 0x01.
		data[4] = (byte) (bytesPerRow & 0xFF);
		data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
		data[6] = (byte) (height & 0xFF);
		data[7] = (byte) ((height >> 8) & 0xFF);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int pixel = row[x];
				// Weights 0.299, 0.587 and 0.114 scaled by 1000, in integers. Translucent or light
				// pixels stay blank.
				int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
				if (Color.alpha(pixel) >= 128 && luminance < 128) {
					// The leftmost dot is the high bit. For example, x = 10 sets bit 0x20 of the
					// row's second byte.
					data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}

	/**
	 * Breaks a line into pieces that fit the width, at spaces where possible.
	 */
	private static List<String> wrap(String line, Paint paint, int width) {
		List<String> pieces = new ArrayList<String>();
		String rest = line;
		// A line that already fits, including an empty one, comes back as a single piece
		// unchanged.
		while (rest.length() > 0 && paint.measureText(rest) > width) {
			int count = paint.breakText(rest, true, width, null);
			if (count <= 0) {
				// Takes at least one character, so the loop still moves on when even one glyph is
				// wider than the width.
				count = 1;
			}
			int space = rest.lastIndexOf(' ', count);
			// Breaks after the last space within the fitted part, but never at index 0, which
			// would give an empty piece.
			if (space > 0 && count < rest.length()) {
				count = space + 1;
			}
			// The trim drops the break space. The next piece starts right after it.
			pieces.add(rest.substring(0, count).trim());
			rest = rest.substring(count);
		}
		pieces.add(rest);
		return pieces;
	}

	private static boolean isOn(SharedPreferences settings, String flag) {
		// Without settings, or with an unset key, every print flag is on.
		return settings == null || settings.getBoolean(flag, true);
	}

	private static String label(String key) {
		return BaseActivity.braralorLabels.get(key);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
