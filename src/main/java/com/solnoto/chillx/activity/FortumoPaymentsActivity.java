/*
 * Asks the carrier payment SDK to bill one content item and reports the outcome to the caller as
 * an activity result. The receiver is registered in onCreate before the request goes out, and it
 * stays registered until onDestroy. The request is made only on a fresh start, so a recreated
 * screen waits for the status of the request already sent. Only a billed status, or status code 3
 * or 0, finishes the screen.
 */
package com.solnoto.chillx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fortumo.sdk.FortumoPayments;
import com.solnoto.chillx.payment.billing.BillingInfo;
import com.solnoto.chillx.payment.fortumo.FortumoProduct;
import com.solnoto.chillx.premium.R;

import java.util.HashMap;

/**
 * Pays one content item through the carrier payment service. The extras name the content
 * ("contentTitle", "contentID"), the amount ("contentPrice") and the user ("msisdn"). The service's
 * status reaches this screen through PaymentStatusReceiver's "fortumoBilling" broadcast; a billed
 * payment returns success_code 2 with the amount ("amt_to_deduct"), a failed or unsent one
 * success_code 0, and a pending one keeps waiting. "is_video" is handed back unchanged.
 */
public class FortumoPaymentsActivity extends HostActivity {

    private static final String TAG = FortumoPaymentsActivity.class.getSimpleName();
    /**
     * Kept so onDestroy can unregister the same receiver from LocalBroadcastManager.
     */
    private BroadcastReceiver billingReceiver;

    /**
     * The amounts (in rupees) the carrier payment service can bill, each with its product.
     */
    public static HashMap<Integer, FortumoProduct> buildPriceMap() {
        // Every listed amount maps to a new FortumoProduct, so containsKey on the map tells
        // whether a price is one of these amounts.
        HashMap<Integer, FortumoProduct> prices = new HashMap<Integer, FortumoProduct>();
        int[] amounts = {10, 20, 30, 49, 55, 69, 79, 99};
        for (int amount : amounts) {
            prices.put(amount, new FortumoProduct());
        }
        return prices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.payment));
        final Bundle extras = getIntent().getExtras();

        billingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BillingInfo info = (BillingInfo) intent.getSerializableExtra("fortumoDetails");
                // A missing BillingInfo is ignored, and so is an unbilled status other than 3 or
                // 0; the progress stays up and the screen keeps waiting.
                if (info == null || (!info.billed && info.statusCode != 3 && info.statusCode != 0)) {
                    return;
                }
                hideProgress();
                Intent result = new Intent();
                // Every finishing status returns RESULT_OK. success_code tells them apart (2 when
                // billed, otherwise 0), and amt_to_deduct is sent either way.
                result.putExtra("success_code", info.billed ? 2 : 0);
                result.putExtra("amt_to_deduct", info.priceAmount);
                // extras is captured from onCreate, and getBoolean gives false when is_video is
                // absent.
                result.putExtra("is_video", extras.getBoolean("is_video"));
                FortumoPaymentsActivity.this.setResult(RESULT_OK, result);
                finish();
            }
        };
        // PaymentStatusReceiver sends the status in the default category.
        IntentFilter billingFilter = new IntentFilter("fortumoBilling");
        billingFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(billingReceiver, billingFilter);

        // A restored screen skips the request and relies on the receiver above for the status of
        // the request already sent.
        if (savedInstanceState == null) {
            showProgress();
            // contentID goes out as its decimal string and the price as a whole amount in INR.
            FortumoPayments.requestPayment(this, String.valueOf(extras.getInt("contentID")),
                    extras.getString("contentTitle"), extras.getInt("contentPrice"), "INR",
                    extras.getString("msisdn"));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingReceiver);
        super.onDestroy();
    }
}
