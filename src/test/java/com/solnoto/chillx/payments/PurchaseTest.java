/*
 * Tests the path from a title's purchase options to payment. The record helper fills an item
 * through the real details call, buy packs it as the details screen would, and chooseHdUnlimited
 * and payScreen carry it through the option screen to the payment screen. On mobile data the
 * payment screen opens the carrier's web flow in a dialog, and the tests walk its pages with next
 * until an order is recorded or refused. On wifi it starts the payment service activity for a
 * result. Other tests cover the status broadcast that becomes BillingInfo, the done page, and the
 * reward points check.
 */
package com.solnoto.chillx.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.FortumoPaymentsActivity;
import com.solnoto.chillx.activity.PaymentConfirmationActivity;
import com.solnoto.chillx.activity.PaymentConfirmationSecondActivity;
import com.solnoto.chillx.activity.PaymentConfirmationThirdActivity;
import com.solnoto.chillx.activity.SubscriptionActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.api.ContentApi;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SubscriptionInfo;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.parse.HomeJsonParser;
import com.solnoto.chillx.payment.billing.BillingInfo;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing a purchase option, paying by the carrier's web flow, the carrier payment service or
 * reward points, the payment status broadcast and the purchase done page.
 */
public class PurchaseTest extends PayTestBase {

    /** The record as the details screen has it: listed, then filled from the details call. */
    private MediaItem record(int id) throws Exception {
        // The file id and playback mode are set first, as the listed item has them. The details
        // call then fills the rest, and the assert makes sure the parse succeeded before any
        // screen uses the item.
        MediaItem item = new MediaItem();
        item.setFileId(id);
        item.playbackMode = MediaItem.PlaybackMode.VideoPlay;
        assertTrue(HomeJsonParser.applyContentDetails(new ContentApi(app).getContentDetails(item), item, app));
        return item;
    }

    /** The details screen's "buy": the extras it hands to the purchase option screen. */
    private Bundle buy(MediaItem record) {
        // The same keys the details screen puts in, so the option screen reads the record exactly
        // as it would in the app.
        Bundle extras = new Bundle();
        extras.putSerializable("record", record);
        extras.putBoolean("isDownload", false);
        extras.putBoolean("isDownloadable", true);
        return extras;
    }

    /** Picks HD and its unlimited option on the purchase option screen; returns what it starts. */
    private Intent chooseHdUnlimited(int id) throws Exception {
        // HD is chosen before the unlimited row, because the row's option depends on that choice:
        // after the HD click the row reads "HD for a week".
        PaymentConfirmationActivity options = start(PaymentConfirmationActivity.class, buy(record(id)));
        options.findViewById(R.id.btn_hd).performClick();
        options.findViewById(R.id.rlUnlimitedMovieContainer).performClick();
        return nextStarted();
    }

    private PaymentConfirmationSecondActivity payScreen(Intent intent) throws Exception {
        // The payment screen is built from the intent the option screen started, just as the
        // system would deliver it.
        PaymentConfirmationSecondActivity pay = Robolectric.buildActivity(PaymentConfirmationSecondActivity.class, intent)
                .setup().get();
        // the reward points are fetched first
        waitFor(() -> ((TextView) pay.findViewById(R.id.tvChillxPointPrice)).length() > 0);
        return pay;
    }

    @Test
    public void choosingAnOptionHandsItToThePaymentScreen() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        PaymentConfirmationActivity options = start(PaymentConfirmationActivity.class, buy(record(102)));
        assertEquals("SD for a day", ((TextView) options.findViewById(R.id.tvSingleMovie)).getText().toString());
        assertEquals("30", ((TextView) options.findViewById(R.id.tvSingleMoviePrice)).getText().toString());

        options.findViewById(R.id.btn_hd).performClick();
        assertEquals("HD for a week", ((TextView) options.findViewById(R.id.tvUnlimitedMovie)).getText().toString());
        options.findViewById(R.id.rlUnlimitedMovieContainer).performClick();

        Intent next = nextStarted();
        assertEquals(PaymentConfirmationSecondActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionInfo request = (SubscriptionInfo) next.getSerializableExtra("request");
        // The request carries 240, the same value later sent as the order's price and as
        // contentPrice.
        assertEquals(240, request.position);
        assertTrue(request.isHd && request.isTrial);
        assertEquals(102, ((MediaItem) next.getSerializableExtra("record")).getFileId());
        assertTrue(next.getBooleanExtra("is_video", false));
        assertTrue(next.getBooleanExtra("isDownloadable", false));

        // the subscription row leads to the packs instead
        options.findViewById(R.id.rlSubscriptionSingleContainer).performClick();
        next = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, ((MediaItem) next.getSerializableExtra("record")).getFileId());
    }

    /** A movie the server plays by download (PlayType 2) shows its single option. */
    @Test
    public void aDownloadMovieShowsItsOption() throws Exception {
        MediaItem record = record(102);
        // The playback mode is changed after the details are applied, so the download mode is the
        // only difference from the previous test.
        record.playbackMode = MediaItem.PlaybackMode.Download;
        PaymentConfirmationActivity options = start(PaymentConfirmationActivity.class, buy(record));
        assertEquals("SD for a day", ((TextView) options.findViewById(R.id.tvSingleMovie)).getText().toString());
    }

    /** On mobile data with a number, an HD unlimited purchase of record 102 continues to the carrier's page. */
    private Dialog carrierPage() throws Exception {
        // Mobile data together with a stored number sends the payment screen to the carrier's web
        // flow. On wifi it starts the payment service instead.
        connect(ConnectivityManager.TYPE_MOBILE);
        UserPrefs.getInstance(app).setMobileNumber("9876543210");
        PaymentConfirmationSecondActivity pay = payScreen(chooseHdUnlimited(102));
        pay.findViewById(R.id.btnContinue).performClick();
        idle();
        // The dialog holding the web view that loads the order address.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void carrierWebPaymentRecordsTheOrderAndShowsTheDonePage() throws Exception {
        // Only numbers added here are charged by the backend. Without this step the charge fails,
        // as the unbillable test shows.
        backend.billable.add("9876543210");
        Dialog dialog = carrierPage();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(R.id.processingWebView);
        String order = shadowOf(web).getLastLoadedUrl();
        // The order address carries the user, content id, number and price from the chosen option.
        assertTrue(order, order.startsWith(server.baseUrl() + "/FunCms/SaveOrder.jsp?userid=" + USER + "&cid=102&MSISDN=9876543210&price=240&"));
        assertTrue(order, order.contains("&purchaseType=PPD&subscriptionDays=365&videoType=HD&reward=0&"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // next fetches the order page and follows its redirect or "Yes" link. Handing that to the
        // client makes the web view load it, and the next page's redirect is the success address.
        client.shouldOverrideUrlLoading(web, next(order));
        String done = next(shadowOf(web).getLastLoadedUrl());
        assertTrue(done, done.contains("success.jsp?orderid="));
        // Only when the success address reaches the client does the app finish the order and start
        // the done page.
        client.shouldOverrideUrlLoading(web, done);
        idle();

        // Exactly one order with the title's id and price was stored by the backend.
        assertEquals(1, backend.orders.size());
        assertEquals(102, backend.orders.get(0).getInt("cid"));
        assertEquals("240", backend.orders.get(0).getString("price"));
        Intent third = nextStarted();
        assertEquals(PaymentConfirmationThirdActivity.class.getName(), third.getComponent().getClassName());
        assertTrue(third.getBooleanExtra("is_video", false));

        // The done page names the record and leads back to its details
        PaymentConfirmationThirdActivity donePage = Robolectric.buildActivity(PaymentConfirmationThirdActivity.class, third).setup().get();
        assertEquals("Late Bus Home", ((TextView) donePage.findViewById(R.id.txtRecordTitle)).getText().toString());
        donePage.findViewById(R.id.btnOk).performClick();
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, ((MediaItem) details.getSerializableExtra("record")).getFileId());
        assertTrue(details.getBooleanExtra("isDownloadable", false));
        // These flags bring back an existing details screen instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, details.getFlags());
        // back does the same and never just closes the page
        donePage.onBackPressed();
        assertEquals(DetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(donePage.isFinishing());
    }

    /** A title bought through the carrier, opened again later, plays instead of asking to be paid again. */
    @Test
    public void aBoughtTitleOpenedAgainPlaysWithoutPaying() throws Exception {
        backend.billable.add("9876543210");
        // The same two steps as the done-page test, to reach a recorded order without checking the
        // pages.
        WebView web = (WebView) carrierPage().findViewById(R.id.processingWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl()));
        client.shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl()));
        idle();
        assertEquals(1, backend.orders.size());

        MediaItem listed = new MediaItem();
        listed.setFileId(102);
        Bundle extras = new Bundle();
        extras.putSerializable("record", listed);
        DetailsActivity details = start(DetailsActivity.class, extras);
        waitFor(() -> ((TextView) details.findViewById(R.id.txtMovieTitle)).length() > 0);
        // Empties the queue of started activities, so the next read returns only what the play
        // button starts.
        while (nextStarted() != null) {
        }
        // With the order stored, play starts the video player rather than the payment flow.
        details.findViewById(R.id.llContentDetailsPlay).performClick();
        idle();
        Intent started = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The carrier bills no number a run has not made billable: its charge fails and keeps nothing. */
    @Test
    public void anUnbillableNumbersChargeFailsAndKeepsNothing() throws Exception {
        // No number is made billable, so the carrier's charge page redirects to its failure
        // address.
        WebView web = (WebView) carrierPage().findViewById(R.id.processingWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl()));
        String failed = next(shadowOf(web).getLastLoadedUrl());
        // The failure address carries an error text, with its space encoded in the address.
        assertTrue(failed, failed.contains("failure.jsp?error=Payment%20failed&"));
        client.shouldOverrideUrlLoading(web, failed);
        idle();
        // The failure page shows the payment failure toast and no order is kept.
        assertEquals(app.getString(R.string.payment_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void sayingNoOnTheCarrierPageOrdersNothing() throws Exception {
        Dialog dialog = carrierPage();
        WebView web = (WebView) dialog.findViewById(R.id.processingWebView);
        // Link 1 is the carrier page's "No". Following it closes the dialog without charging.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl(), 1));
        idle();
        assertFalse(dialog.isShowing());

        assertTrue(backend.orders.isEmpty());
        Intent started;
        // Every activity started so far is checked, and none may be the done page.
        while ((started = nextStarted()) != null) {
            assertFalse(started.getComponent().getClassName().equals(PaymentConfirmationThirdActivity.class.getName()));
        }
    }

    @Test
    public void paymentServiceOnWifiReportsTheRefusalBackToDetails() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        UserPrefs.getInstance(app).setMobileNumber("9876543210");
        PaymentConfirmationSecondActivity pay = payScreen(chooseHdUnlimited(102));

        pay.findViewById(R.id.btnContinue).performClick();
        // On wifi the payment screen starts the payment service activity for a result, passing the
        // content id, price and number.
        Intent service = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(FortumoPaymentsActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(102, service.getIntExtra("contentID", 0));
        assertEquals(240, service.getIntExtra("contentPrice", 0));
        assertEquals("9876543210", service.getStringExtra("msisdn"));

        // the payment service answers (the stand-in never bills) through PaymentStatusReceiver
        ActivityController<FortumoPaymentsActivity> fortumo = Robolectric.buildActivity(FortumoPaymentsActivity.class, service).setup();
        waitFor(() -> fortumo.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fortumo.get()).getResultCode());
        Intent result = shadowOf(fortumo.get()).getResultIntent();
        assertEquals(0, result.getIntExtra("success_code", -1));
        assertTrue(result.getBooleanExtra("is_video", false));

        // The result is handed back to the payment screen as the system would. With code 0 it
        // toasts the failure and returns to details.
        shadowOf(pay).receiveResult(service, Activity.RESULT_OK, result);
        idle();
        assertEquals(app.getString(R.string.payment_failure), ShadowToast.getTextOfLatestToast());
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aBilledHdOptionReachesTheDonePageAsHd() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        UserPrefs.getInstance(app).setMobileNumber("9876543210");
        PaymentConfirmationSecondActivity pay = payScreen(chooseHdUnlimited(102));
        pay.findViewById(R.id.btnContinue).performClick();
        Intent service = shadowOf(pay).getNextStartedActivityForResult().intent;

        // the test's own billed answer (the stand-in never bills)
        shadowOf(pay).receiveResult(service, Activity.RESULT_OK, new Intent().putExtra("success_code", 2));
        idle();
        Intent third = nextStarted();
        assertEquals(PaymentConfirmationThirdActivity.class.getName(), third.getComponent().getClassName());
        assertTrue(third.getBooleanExtra("is_hd", false));
        assertTrue(((MediaItem) third.getSerializableExtra("record")).hd);
    }

    @Test
    public void paymentStatusBroadcastBecomesTheLocalBillingInfo() throws Exception {
        final List<BillingInfo> got = new ArrayList<BillingInfo>();
        // the payment screen's filter
        IntentFilter billingFilter = new IntentFilter("fortumoBilling");
        billingFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add((BillingInfo) intent.getSerializableExtra("fortumoDetails"));
            }
        }, billingFilter);
        // Each status gets its own broadcast, so the results line up by index: 2 is billed, 1
        // pending, 0 not sent (its price read back as "0" though 49 was sent), and 5 pending to
        // billed.
        int[] statuses = {2, 1, 0, 5};
        for (int status : statuses) {
            // what the payment service sends to the app
            Intent sent = new Intent("com.fortumo.sdk.PAYMENT_STATUS_CHANGED").setPackage(app.getPackageName());
            sent.putExtra("billing_status", status);
            sent.putExtra("price_amount", "49");
            sent.putExtra("payment_code", "P" + status);
            app.sendBroadcast(sent);
            // Running queued work after each send keeps the local broadcasts in the order of the
            // statuses.
            idle();
        }
        assertEquals(4, got.size());
        assertTrue(got.get(0).billed);
        assertEquals("49", got.get(0).priceAmount);
        assertEquals("Billed", got.get(0).statusText);
        assertFalse(got.get(1).billed);
        assertEquals("Pending", got.get(1).statusText);
        assertEquals("0", got.get(2).priceAmount);
        assertEquals("Billing not sent", got.get(2).statusText);
        assertEquals("Pending to Billed", got.get(3).statusText);
        assertEquals("P5", got.get(3).paymentCode);
    }

    @Test
    public void thePaymentScreenShowsTheRecordsPurchaseText() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        PaymentConfirmationSecondActivity pay = payScreen(chooseHdUnlimited(102));
        // The payment screen shows the record's purchase text, not the chosen option's price.
        assertEquals("Buy for 30", ((TextView) pay.findViewById(R.id.txtPurchaseText)).getText().toString());
    }

    @Test
    public void rewardPointsBelowFiveRupeesCannotPay() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        PaymentConfirmationSecondActivity pay = payScreen(chooseHdUnlimited(102));
        // no points: the points are worth nothing
        assertEquals("-" + app.getString(R.string.payment_rupee) + " 0",
                ((TextView) pay.findViewById(R.id.tvChillxPointPrice)).getText().toString());
        android.widget.CheckBox points = (android.widget.CheckBox) pay.findViewById(R.id.cbChillxPoint);
        points.performClick();
        assertFalse(points.isChecked());
        assertEquals(app.getString(R.string.payment_screen_rewards), ShadowToast.getTextOfLatestToast());
    }
}
