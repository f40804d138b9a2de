/*
 * Ties the IabHelper purchase flow to the payment screen and to the device's Google account
 * e-mail, which serves as the developer payload. purchaseListener saves and uploads a payment
 * report for every returned purchase, even a failed one, and then handles only successful,
 * payload-verified purchases: it completes them on the screen and either consumes one-time SKUs
 * through consumeListener or sets a subscription flag. inventoryListener runs from the setup path
 * and consumes the first owned, verified one-time SKU it finds; if there is none, it refreshes
 * both subscription flags. createPayload and verifyPayload both read the current account list, so
 * they agree only while that list is unchanged. Every listener returns at once when helper is
 * null.
 */
package com.solnoto.chillx.billing;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.PaymentSecondScreenFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.SendStringTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingManager {

    /**
     * Helper that the listeners call consumeAsync on. Setting it to null turns every listener
     * callback into a no-op.
     */
    public IabHelper helper;
    public Context context;
    /**
     * purchaseListener casts this to PaymentSecondScreenFragment, so a purchase must be started
     * from that fragment or the callback throws ClassCastException.
     */
    public BaseFragment screen;
    /**
     * Read when the purchase callback fires, not when the purchase starts, so it must already hold
     * the price being paid.
     */
    public int price;
    public boolean enabled;
    /**
     * Set by a verified subscription purchase. The inventory walk overwrites it only when it
     * reaches the subscription branch.
     */
    private boolean subscribed250 = false;
    private boolean subscribed450 = false;
    static final String TAG = InAppBillingManager.class.getSimpleName();

    /**
     * Returns the name of the last "com.google" account, or an empty string when there is none or
     * when any exception is caught. Without GET_ACCOUNTS it requests the permission with code 104
     * and continues the lookup in the same call, without waiting for the user's answer.
     */
    public final String getAccountEmail() {
        String mailid = "";
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityUtils.findActivity(screen),
                        new String[]{Manifest.permission.GET_ACCOUNTS}, 104);
            }
            Account account[] = AccountManager.get(context).getAccountsByType("com.google");
            // Each account overwrites mailid, so the last account listed wins. For example,
            // accounts a and b give b.
            for (Account act : account) {
                mailid = act.name;
            }
        } catch (Exception dd) {
            Log.i("Exception", "Exception:" + dd);
        }

        return mailid;
    }

    /**
     * Reports first and checks second. Any non-null purchase is saved and uploaded together with
     * the success flag, the error code and the error message. Only then can a failure or a payload
     * mismatch stop completion and consumption.
     */
    public IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

            if (helper == null) return;

            final PaymentSecondScreenFragment context = (PaymentSecondScreenFragment) screen;
            // Snapshot of the manager's price at callback time. It is placed in the JSON as
            // "price".
            final int price = InAppBillingManager.this.price;

            if (purchase != null) {
                JSONObject payment = new JSONObject();
                try {
                    payment.put("userid", UserPrefs.getInstance((ChillX) ActivityUtils.findActivity(context).getApplicationContext()).getUserId());
                    payment.put("cid", context.record.getFileId());
                    payment.put("MSISDN", ((PaymentSecondScreenFragment) screen).msisdn);
                    payment.put("txnDate", purchase.purchaseTime);
                    payment.put("transid", purchase.orderId);
                    payment.put("price", price);
                    payment.put("telco", ((PaymentSecondScreenFragment) screen).operator);
                    payment.put("error_code", result.response);
                    payment.put("error_message", result.message);
                    payment.put("purchaseType", ((PaymentSecondScreenFragment) screen).request.getBillingType());
                    payment.put("videoType", ((PaymentSecondScreenFragment) screen).request.getQuality());
                    payment.put("subscriptionDays", ((PaymentSecondScreenFragment) screen).request.getValidityDays());
                    payment.put("txnTypeName", "GoogleWallet");
                    payment.put("success", result.isSuccess());
                    payment.put("reward", ((PaymentSecondScreenFragment) screen).request.hasLimit);
                    payment.put("rewardPrice", ((PaymentSecondScreenFragment) screen).request.limit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Keep a local copy of the payment
                ActivityUtils.getApplication(context).savePayment(context.record.getFileId(), payment.toString());

                // The loading dialog appears before the upload is queued on AsyncTaskRunner's
                // shared pool.
                context.showLoadingDialog(context.getString(R.string.payment_screen_processing_payments));

                SendStringTask task = new SendStringTask((ChillX) ActivityUtils.findActivity(context).getApplication(), payment.toString(),
                        context, context.record.getFileId());
                AsyncTaskRunner.executeTask(task);
            }

            // Failed purchases stop here, after they have already been reported.
            if (result.isFailure()) return;

            // A payload that differs from the current account e-mail blocks completion and
            // consumption, even though the report was already sent.
            if (!verifyPayload(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            // The screen is told the purchase is complete before consumption starts, so it updates
            // even if consumeAsync later fails.
            final String sku = purchase.sku;


            ((PaymentSecondScreenFragment)screen).completePurchase(true);
                // One-time SKUs are consumed so they can be bought again. The two subscription
                // SKUs are only recorded in the flags. Any other SKU is completed on the screen
                // but neither consumed nor flagged.
                if (sku.equals("movie_weekly_1")
                        || sku.equals("ten_rupees_chillx_purchase")
                        || sku.equals("twenty_rupees_chillx_purchase")
                        || sku.equals("thirty_rupees_chillx_purchase")
                        || sku.equals("fortynine_rupees_chillx_purchase")
                        || sku.equals("fifty_five_rupees_chillx_purchase")
                        || sku.equals("sixty_nine_rupees_chillx_purchase")
                        || sku.equals("seventy_nine_rupees_chillx_purchase")
                        || sku.equals("ninty_nine_rupees_chillx_purchase")) {
                    helper.consumeAsync(purchase, consumeListener);
                }
                else if(purchase.sku.equals("two_forty_nine_rupees_chillx_subscription"))
                {
                    InAppBillingManager.this.subscribed250 = true;
                }
                else if(purchase.sku.equals("four_forty_nine_rupees_chillx_subscription"))
                {
                    InAppBillingManager.this.subscribed450 = true;
                }
        }
    };

    /**
     * Walks the one-time SKUs in a fixed order and consumes only the first one that is owned and
     * verified. For example, if both the ten and twenty rupee items are owned, only ten is
     * consumed, and twenty waits for a later query. The subscription flags are refreshed only when
     * no one-time SKU qualifies.
     */
    IabHelper.OnQueryInventoryFinishedListener inventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {

            if (helper == null) return;

            // On a failed query the flags keep their earlier values.
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
            }
            else {
                Purchase weekly = inventory.getPurchase("movie_weekly_1");
                if (weekly != null && verifyPayload(weekly)) {
                    helper.consumeAsync(inventory.getPurchase("movie_weekly_1"), consumeListener);
                }
                else {
                    Purchase tenRupeePurchase = inventory.getPurchase("ten_rupees_chillx_purchase");
                    if(tenRupeePurchase != null && verifyPayload(tenRupeePurchase)) {
                        helper.consumeAsync(inventory.getPurchase("ten_rupees_chillx_purchase"), consumeListener);
                    }
                    else {
                        Purchase twentyRupeePurchase = inventory.getPurchase("twenty_rupees_chillx_purchase");
                        if (twentyRupeePurchase != null && verifyPayload(twentyRupeePurchase)) {
                            helper.consumeAsync(inventory.getPurchase("twenty_rupees_chillx_purchase"), consumeListener);
                        }
                        else{
                            Purchase thirtyRupeePurchase = inventory.getPurchase("thirty_rupees_chillx_purchase");
                            if (thirtyRupeePurchase != null && verifyPayload(thirtyRupeePurchase)) {
                                helper.consumeAsync(inventory.getPurchase("thirty_rupees_chillx_purchase"), consumeListener);
                            }
                            else {
                                Purchase fortyNineRupeePurchase = inventory.getPurchase("fortynine_rupees_chillx_purchase");
                                if (fortyNineRupeePurchase != null && verifyPayload(fortyNineRupeePurchase)) {
                                    helper.consumeAsync(inventory.getPurchase("fortynine_rupees_chillx_purchase"), consumeListener);
                                }
                                else {
                                    Purchase fiftyFiveRupeePurchase = inventory.getPurchase("fifty_five_rupees_chillx_purchase");
                                    if (fiftyFiveRupeePurchase != null && verifyPayload(fiftyFiveRupeePurchase)) {
                                        helper.consumeAsync(inventory.getPurchase("fifty_five_rupees_chillx_purchase"), consumeListener);
                                    }
                                    else {
                                        Purchase sixtyNineRupeePurchase = inventory.getPurchase("sixty_nine_rupees_chillx_purchase");
                                        if (sixtyNineRupeePurchase != null && verifyPayload(sixtyNineRupeePurchase)) {
                                            helper.consumeAsync(inventory.getPurchase("sixty_nine_rupees_chillx_purchase"), consumeListener);
                                        }
                                        else {
                                            Purchase seventyNineRupeePurchase = inventory.getPurchase("seventy_nine_rupees_chillx_purchase");
                                            if (seventyNineRupeePurchase != null && verifyPayload(seventyNineRupeePurchase)) {
                                                helper.consumeAsync(inventory.getPurchase("seventy_nine_rupees_chillx_purchase"), consumeListener);
                                            }
                                            else {
                                                Purchase ninetyNineRupeePurchase = inventory.getPurchase("ninty_nine_rupees_chillx_purchase");
                                                if (ninetyNineRupeePurchase != null && verifyPayload(ninetyNineRupeePurchase)) {
                                                    helper.consumeAsync(inventory.getPurchase("ninty_nine_rupees_chillx_purchase"), consumeListener);
                                                }
                                                else{
                                                    Purchase two49Subscription = inventory.getPurchase("two_forty_nine_rupees_chillx_subscription");
                                                    // Both flags are overwritten here. A subscription
                                                    // that is missing or fails verification therefore
                                                    // clears a flag that purchaseListener set earlier.
                                                    subscribed250 = two49Subscription != null && verifyPayload(two49Subscription);
                                                    Purchase four49Subscription = inventory.getPurchase("four_forty_nine_rupees_chillx_subscription");
                                                    subscribed450 = four49Subscription != null && verifyPayload(four49Subscription);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }


        }
    };


    /**
     * Receives the result of consumeAsync from both listeners. A failure is only logged, and the
     * item stays owned until a later consumption succeeds.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(IabResult result) {

            if (helper == null) return;
            if (!result.isSuccess()) {
                logError("Error while consuming: " + result);
            }
        }
    };

    /**
     * The developer payload sent with a purchase: the account e-mail that verifyPayload expects
     * back.
     */
    public final String createPayload() {
        // Read at call time. If the accounts change between purchase and check, verifyPayload no
        // longer matches.
        return getAccountEmail();
    }

    /**
     * True only when the stored payload equals the current e-mail. A null developerPayload never
     * matches, because equals is called on the e-mail.
     */
    final boolean verifyPayload(Purchase purchase) {
        String payload = purchase.developerPayload;
        String userEmail = getAccountEmail();

        return userEmail.equals(payload);
    }

    /**
     * Static so that SetupFinishedListener can log through the same tag and prefix.
     */
    static void logError(String msg) {
        Log.e(TAG, "ChillX Error Alert: " + msg);
    }
}
