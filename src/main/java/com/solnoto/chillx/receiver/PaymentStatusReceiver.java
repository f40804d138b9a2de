/*
 * Turns a billing-status broadcast into a BillingInfo and republishes it inside the app as a local
 * broadcast, stored under the fortumoDetails extra. Status 2 is billed, 3 failed, 1 pending and 0
 * billing not sent; any other value counts as pending to billed. Only status 2 sets billed to
 * true.
 */
package com.solnoto.chillx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solnoto.chillx.payment.billing.BillingInfo;

public class PaymentStatusReceiver extends BroadcastReceiver {

    private static String tag= "PaymentStatusReceiver";

    private static String statusBilled = "Billed";
    private static String statusFailed = "Failed";
    private static String statusPending = "Pending";
    private static String statusBillingNotSent = "Billing not sent";
    private static String statusPendingToBilled = "Pending to Billed";


    @Override
    public void onReceive(Context arg0, Intent intent) {

        Bundle extras = intent.getExtras();

        // getInt returns 0 when the extra is missing, which lands in the billing-not-sent case.
        int status  = extras.getInt("billing_status");

        // statusCode and billingStatus both hold the same extra.
        BillingInfo b = new BillingInfo();
        b.statusCode = status;
        b.billingStatus=extras.getInt("billing_status");
        b.paymentCode=extras.getString("payment_code");
        b.priceCurrency=extras.getString("price_currency");
        b.serviceId=extras.getString("service_id");
        b.userId=extras.getString("user_id");

        if (status == 2) { // billed
            b.priceAmount=extras.getString("price_amount");
            b.statusText = statusBilled;
            b.billed=true;
        } else if (status == 3) { // failed
            b.priceAmount=extras.getString("price_amount");
            b.statusText = statusFailed;
            b.billed=false;
        } else if (status == 1) { // pending
            b.priceAmount=extras.getString("price_amount");
            b.statusText = statusPending;
            b.billed=false;
        } else if (status == 0) { // billing not sent
            // No amount is read in this case; the price is fixed at "0".
            b.priceAmount="0";
            b.statusText = statusBillingNotSent;
            b.billed=false;
        } else {  //pending to bill
            // Every unlisted code, such as 4 or a negative value, ends up here.
            b.priceAmount=extras.getString("price_amount");
            b.statusText = statusPendingToBilled;
            b.billed=false;
        }

        String name = "fortumoBilling";
        Intent intentExt = new Intent();
        intentExt.setAction(name);
        intentExt.addCategory(Intent.CATEGORY_DEFAULT);
        intentExt.putExtra("fortumoDetails", b);
        // Delivery stays within this process. A receiver's filter must include the default
        // category to match, because the intent carries it.
        LocalBroadcastManager.getInstance(arg0).sendBroadcast(intentExt); // local broadcast within the app
    }


}
