/*
 * Drives SubscriptionActivity through Robolectric against a local backend whose orders and
 * billable lists hold the shared state. openPacks stores a mobile number and opens the pack list,
 * and subscribeToFirstPack selects the first row and presses Continue to get the payment dialog's
 * WebView. Each test then walks the carrier pages by passing the URL the web view last loaded
 * through next and handing the result to the view's WebViewClient, the way a page redirect would
 * arrive. Outcomes are read from backend.orders, the order id kept in UserPrefs, the latest toast
 * and the next started activity. connect must run before openPacks so that the network type is in
 * place when Continue is pressed.
 */
package com.solnoto.chillx.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.SubscriptionActivity;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Subscribing to a pack by the carrier's web flow, and cancelling a subscription. */
public class SubscriptionTest extends PayTestBase {

    private SubscriptionActivity openPacks() throws Exception {
        UserPrefs.getInstance(app).setMobileNumber("9876543210");
        SubscriptionActivity screen = start(SubscriptionActivity.class, null);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvSubscriptionList);
        // The rows appear only after the subscription details answer is handled; without this wait
        // getChildAt(0) in the callers would be null.
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    /** Picks the first pack and presses Continue; returns the payment dialog's web view. */
    private WebView subscribeToFirstPack(SubscriptionActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvSubscriptionList);
        // The selection goes through the row's rlSubscriptionItem view, and idle lets the
        // resulting main-looper work finish before Continue is pressed.
        list.getChildAt(0).findViewById(R.id.rlSubscriptionItem).performClick();
        idle();
        screen.findViewById(R.id.btnSubContinue).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no payment dialog", dialog);
        return (WebView) dialog.findViewById(R.id.processingWebView);
    }

    @Test
    public void subscribingToAPackRecordsTheOrderAndShowsTheSuccessPage() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        backend.billable.add("9876543210");
        SubscriptionActivity screen = openPacks();
        // Exactly one details request shows the list was filled by a single call.
        assertTrue(requests("V2_26_Get_SubscriptionDetails").size() == 1);
        assertTrue(texts(screen.findViewById(R.id.rvSubscriptionList)).contains("Weekly pack"));

        WebView web = subscribeToFirstPack(screen);
        // The first page the dialog loads is the order page, whose query carries the user, number,
        // price, days, pack and category checked below.
        String order = shadowOf(web).getLastLoadedUrl();
        assertTrue(order, order.startsWith(server.baseUrl() + "/PortalCms/SaveOrder.jsp?userid=" + USER));
        assertTrue(order, order.contains("&MSISDN=9876543210&price=29&"));
        // the pack is named by its text
        assertTrue(order, order.contains("&subscriptionDays=7&prod_id=Weekly pack&categoryId=1"));

        // the user says "Yes" on the carrier's page; the carrier charges and sends the view on
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, next(order));
        String done = next(shadowOf(web).getLastLoadedUrl());
        // W1 is the first order id the backend issues, because backend.orders starts empty in this
        // test.
        assertTrue(done, done.contains("success.jsp?orderid=W1&"));
        // Handing the success URL to the client is what makes the app store the order id and
        // switch to its success page; idle lets those UI updates run.
        client.shouldOverrideUrlLoading(web, done);
        idle();

        assertEquals(1, backend.orders.size());
        assertEquals("Weekly pack", backend.orders.get(0).getString("prod_id"));
        assertEquals("W1", UserPrefs.getInstance(app).subscriberOrderId);
        assertEquals("Subscription successful", ShadowToast.getTextOfLatestToast());
        Button home = (Button) screen.findViewById(R.id.btnGoToHome);
        // btnGoToHome exists only in the success layout, so a non-null view shows that the page
        // switched.
        assertNotNull("no success page", home);

        home.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void carrierRefusalsAndConsentAreHandled() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        SubscriptionActivity screen = openPacks();

        // "No" on the carrier's page: nothing is ordered, the dialog closes and home opens
        WebView web = subscribeToFirstPack(screen);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl(), 1));
        idle();
        // The dialog is dismissed rather than left open on the carrier page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(backend.orders.isEmpty());

        // the carrier refuses a second subscription of a subscriber
        backend.orders.add(new JSONObject().put("userid", USER).put("subscriptionDays", 30).put("prod_id", "Monthly pack")
                .put("txnDate", System.currentTimeMillis()).put("transid", "W9"));
        // The seeded order for USER, with 30 days from the current time, counts as an active
        // subscription, so the backend refuses this one.
        web = subscribeToFirstPack(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, next(shadowOf(web).getLastLoadedUrl()));
        String refused = next(shadowOf(web).getLastLoadedUrl());
        assertTrue(refused, refused.contains("failure.jsp?error=Sorry!%20this%20user%20has%20active%20subscription&"));
        client.shouldOverrideUrlLoading(web, refused);
        idle();
        assertEquals("You already have an active subscription", ShadowToast.getTextOfLatestToast());
        // Only the seeded order remains, so the refusal added nothing.
        assertEquals(1, backend.orders.size());
        assertNull(UserPrefs.getInstance(app).subscriberOrderId);
    }

    /** A title bought by the carrier (an order without a pack) leaves the user unsubscribed. */
    @Test
    public void aBoughtTitleIsNoSubscription() throws Exception {
        // The order carries a cid and no prod_id, which is what marks it as a bought title rather
        // than a pack.
        backend.orders.add(new JSONObject().put("userid", USER).put("cid", 102).put("subscriptionDays", 365)
                .put("txnDate", System.currentTimeMillis()).put("transid", "W3"));
        SubscriptionActivity screen = openPacks();
        // The heading still invites a choice, so the order was not taken as a subscription.
        assertEquals("Choose a pack", ((TextView) screen.findViewById(R.id.txtHeading)).getText().toString());
        assertTrue(texts(screen.findViewById(R.id.rvSubscriptionList)).contains("Weekly pack"));
    }

    @Test
    public void carrierBillingNeedsTheMobileNetwork() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        SubscriptionActivity screen = openPacks();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvSubscriptionList);
        list.getChildAt(0).findViewById(R.id.rlSubscriptionItem).performClick();
        idle();
        screen.findViewById(R.id.btnSubContinue).performClick();
        idle();
        // No dialog opens at all on Wi-Fi; the toast alone explains the refusal.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.alert_subscription_network_mobile_only), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubscriberCancelsTheSubscription() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE);
        backend.orders.add(new JSONObject().put("userid", USER).put("subscriptionDays", 30).put("prod_id", "Monthly pack")
                .put("txnDate", System.currentTimeMillis()).put("transid", "W7"));
        UserPrefs.getInstance(app).setSubscriberOrderId("W7");
        SubscriptionActivity screen = openPacks();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rvSubscriptionList);
        // A subscriber sees a single row, the current pack, instead of the pack list.
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.btnUnsubscribe).performClick();
        idle();
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.processingWebView);
        String cancel = shadowOf(web).getLastLoadedUrl();
        // The exact comparison fixes the cancellation URL's form: it carries the stored order id
        // and pack_month as prod_id, not the pack's text.
        assertEquals(server.baseUrl() + "/cms/UnSubscribe?&orderid=W7&prod_id=pack_month", cancel);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, next(cancel));
        String done = next(shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, done);
        idle();

        // The backend removes the cancelled order, and the app clears its stored order id.
        assertTrue(backend.orders.isEmpty());
        assertNull(UserPrefs.getInstance(app).subscriberOrderId);
        assertEquals("Subscription cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
