package com.fortumo.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the carrier billing SDK (Fortumo; not served). A payment request is answered at
 * once with the SDK's payment status broadcast to the app's own package, carrying the extras the
 * app's PaymentStatusReceiver reads (status, payment code, service, user, amount, currency). There
 * is no carrier to bill here, so the status is always "failed" (3): no payment is ever billed.
 */
public final class FortumoPayments {
    public static final String ACTION_PAYMENT_STATUS_CHANGED = "com.fortumo.sdk.PAYMENT_STATUS_CHANGED";

    private FortumoPayments() {
    }

    /**
     * Asks the user's carrier to bill the price for the product; the outcome arrives as the status
     * broadcast.
     */
    public static void requestPayment(Context context, String serviceId, String productName, int price,
                                      String currency, String userId) {
        Intent status = new Intent(ACTION_PAYMENT_STATUS_CHANGED);
        status.setPackage(context.getPackageName());
        status.putExtra("billing_status", 3);
        status.putExtra("payment_code", UUID.randomUUID().toString());
        status.putExtra("service_id", serviceId);
        status.putExtra("user_id", userId);
        status.putExtra("price_amount", String.valueOf(price));
        status.putExtra("price_currency", currency);
        status.putExtra("product_name", productName);
        context.sendBroadcast(status);
    }
}
