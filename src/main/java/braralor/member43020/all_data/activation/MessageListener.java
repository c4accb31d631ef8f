/*
 * Receives incoming SMS and uses them to toggle the "smsblocked" flag in the "settings"
 * preferences, which Activation checks at start. It joins the message parts into one body and
 * normalises the sender. If the sender is the fixed number or the stored ten-digit contact number,
 * a body of "B" sets the flag and "A" clears it, in any case. Every other message is ignored, and
 * exceptions are printed and swallowed.
 */
package braralor.member43020.all_data.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.AppInfoBean;

public class MessageListener extends BroadcastReceiver {

    public MessageListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final Bundle bundle = intent.getExtras();
            Log.w("DEBUG", "Message Received");
            String message = "";

            if (bundle != null) {
                // One raw PDU per part of a multi-part SMS; the parts are appended in order, so a
                // split message reads as one body.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                SmsMessage[] msgs = new SmsMessage[pdusObj.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    message += msgs[i].getMessageBody().toString();
                }
                // The sender is read from the first part only.
                String sender = msgs[0].getOriginatingAddress();
                // Removes "+91" wherever it occurs, so "+91" followed by ten digits compares equal
                // to the bare ten-digit form.
                sender = sender.replace("+91", "");

                VoterDao voterDao = new VoterDao(context);
                AppInfoBean appInfo = voterDao.getApplicationInformation();

                String contactno = appInfo.getContactno();

                if (sender.equals("5555550100")) {
                    if (isValidNumber()) {
                        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = settings.edit();
                        // The whole body must equal "B" or "b"; a body such as "B " or "Block"
                        // matches neither branch and leaves the flag unchanged.
                        if (message.equalsIgnoreCase("B")) {
                            e.putBoolean("smsblocked", true);
                            e.commit();
                        } else if (message.equalsIgnoreCase("A")) {
                            e.putBoolean("smsblocked", false);
                            e.commit();
                        }
                    }
                } else if (contactno.length() == 10 && sender.equals(contactno)) {
                    if (isValidNumber()) {
                        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = settings.edit();
                        if (message.equalsIgnoreCase("B")) {
                            e.putBoolean("smsblocked", true);
                            e.commit();
                        } else if (message.equalsIgnoreCase("A")) {
                            e.putBoolean("smsblocked", false);
                            e.commit();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private boolean isValidNumber() {
        return true;
    }

}
