/*
 * Starts a phone call or an email chooser from the Context passed to the constructor. call first
 * registers a call-state listener with the telephony service, then starts an ACTION_CALL intent
 * for a tel: URI built from the number. The listener only logs the ringing, off-hook and idle
 * states. sendMail builds an ACTION_SEND intent with a single recipient, a subject taken from
 * string resources and an empty body, and shows it through a chooser.
 */
package de.torletec.zepclock.view.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.torletec.zepclock.R;

public class PhoneEMailHelper {

    Context mContext = null;

    public PhoneEMailHelper(Context context) {
        mContext = context;
    }

    public void call(String  phoneNumber)
    {
        EndCallListener callListener = new EndCallListener();
        TelephonyManager mTM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

        // For example, 0301234 becomes tel:0301234. Uri.parse does not check the number.
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        mContext.startActivity(intent);
    }

    public void sendMail(String mailAdress) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.setType("text/html");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailAdress});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.mailSubject));
        mailIntent.putExtra(Intent.EXTRA_TEXT, "");
        mContext.startActivity(Intent.createChooser(mailIntent, mContext.getString(R.string.mailChooserTitle)));
    }


    /**
     * The three states are tested separately, but at most one test can match because the constants
     * differ.
     */
    private class EndCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if(TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i("EndCallListener", "RINGING, number: " + incomingNumber);
            }
            if(TelephonyManager.CALL_STATE_OFFHOOK == state ) {
                Log.i("EndCallListener", "OFFHOOK");
            }
            if(TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i("EndCallListener", "IDLE");
            }
        }
    }
}
