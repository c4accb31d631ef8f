package braralor.member43020.all_data.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import braralor.member43020.all_data.MainActivity;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.activation.Activation;

/** An SMS "B" from the owner's number blocks the app (Activation closes), "A" lets it in again. */
@RunWith(RobolectricTestRunner.class)
public class SmsBlockTest {

	@Test
	public void smsFromOwnerBlocksAndUnblocksOthersAreIgnored() throws Exception {
		TestData.activatedApp();
		TestData.exec("UPDATE applicationinfo SET contactno = '9822000000'");

		// A "B" from this number sets the block even though it is not the owner's contactno.
		sms("+915555550100", "B");
		assertTrue(blocked());
		// While blocked, Activation shows the owner's toast and closes itself at once.
		Activation activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals("Blocked By Owner !", ShadowToast.getTextOfLatestToast());
		assertTrue(activation.isFinishing());

		// An "A" from a number that is not the owner's leaves the block in place.
		sms("+919999999999", "A");
		assertTrue(blocked());
		// A lowercase "a" still unblocks, and the bare owner number matches the stored contactno.
		sms("9822000000", "a");
		assertFalse(blocked());
		activation = Robolectric.buildActivity(Activation.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());

		// The owner number with the +91 prefix also counts as the owner.
		sms("+919822000000", "B");
		assertTrue(blocked());
	}

	private static boolean blocked() {
		return TestData.context().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("smsblocked", false);
	}

	/** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast with the message's PDU. */
	private static void sms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {deliverPdu(from, text)}).putExtra("format", "3gpp");
		TestData.context().sendBroadcast(intent);
		// Runs the receiver on the main looper so blocked() reads the new preference.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GSM SMS-DELIVER PDU (3GPP TS 23.040) of a short text of letters in the 7-bit default alphabet. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replace("+", "");
		// The address length counts digits, not bytes.
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			// Digits go in swapped pairs, padded with F when the count is odd: "9822000000" gives
			// 0x89 0x22 0x00 0x00 0x00.
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (digits.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // data coding: 7-bit default alphabet
		pdu.write(new byte[] {0x62, 0x21, 0x21, 0x01, 0x30, 0x00, 0x00}, 0, 7); // time stamp
		// The user data length counts septets, not bytes.
		pdu.write(text.length());
		int bits = 0;
		int packed = 0;
		for (char c : text.toCharArray()) {
			// Septets are packed low bit first: "AB" gives 0x41 and then 0x21, the last byte
			// written by the tail below.
			packed |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(packed & 0xFF);
				packed >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(packed & 0xFF);
		}
		return pdu.toByteArray();
	}
}
