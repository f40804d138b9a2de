/*
 * Watches phone-state broadcasts and remembers the ringing caller's number with separators
 * stripped. When the phone returns to idle, that number goes to the subclass's onCallNumber, but
 * only if it is exactly four characters long. The remembered number stays on the instance between
 * broadcasts.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public abstract class CallNumberReceiver extends BroadcastReceiver{

    private String incomingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            //get the incoming call number
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (number != null) {
                // For example "+12-34" becomes "1234", which then qualifies at idle.
                incomingNumber = number.replaceAll("[-+.^:,]", "").trim();
            }
        } else if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (incomingNumber != null && incomingNumber.length()==4) {
                onCallNumber(incomingNumber);
            }
        }
    }

    public abstract void onCallNumber(final String number);


}
