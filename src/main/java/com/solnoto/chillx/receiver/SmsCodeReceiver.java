/*
 * Reads the sender and body of each received text and passes a code to the subclass's onSmsCode,
 * choosing the extraction rule by the sender's suffix.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Listens to incoming text messages. If the sender ends with "-FOGSMS" or "-CHILLX", the last
 * five characters of the message are passed to onSmsCode; if it ends with "-ChillX", the first
 * number found in the message is passed. It acts as a listener for the object that
 * instantiates it.
 **/
public abstract class SmsCodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // pdus holds one raw PDU per message part. Only index 0 is decoded, so a code sitting
            // in a later part is never seen.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");

            // only the first part of the message is read
            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
            String message = currentMessage.getMessageBody();
            if (message!=null) {
                message = message.trim();
            }
            String phone_number = currentMessage.getOriginatingAddress();
            if (phone_number!=null) {
                phone_number = phone_number.trim();
            }

            // Requiring at least five characters keeps substring(length - 5) in range. For example
            // "Your code 48213" gives "48213".
            if (phone_number != null && message != null && message.length() > 4) {
                // Suffix matching is case-sensitive, so "-CHILLX" and "-ChillX" select different
                // rules.
                if (phone_number.endsWith ("-FOGSMS")||phone_number.endsWith("-CHILLX")) {
                    onSmsCode(message.substring(message.length() - 5).toString().trim());
                } else if (phone_number.endsWith ("-ChillX")) {
                    // Splits on single spaces only: "code 1234 here" yields "1234", but "code
                    // 1234." does not because of the dot. Tokens beyond int range, such as eleven
                    // digits, fail parseInt and are skipped.
                    String[] split = message.split(" "); // looks for a string that is a number
                    for (String s:split) {
                        try {
                            Integer.parseInt(s);
                            onSmsCode(s);
                            // Stops at the first numeric token, so onSmsCode fires at most once
                            // per message.
                            break;
                        } catch(Exception ee) {
                            // keep looking
                        }
                    }
                }
            }
        }

    }
    public abstract void onSmsCode(final String code);


}
