/*
 * Tests the in-app billing helper and manager against a store binder built inside the test. setUp
 * wires them as the app does and delivers the binder, and that delivery starts the helper's setup
 * and its inventory query. The first test seeds an owned purchase whose signature the app's key
 * cannot verify. It checks that the query fails and that the purchase is left unconsumed. The
 * second test feeds purchase-flow answers straight to handleActivityResult and checks that each
 * reaches the listener as a failure with no Purchase, and that the manager records nothing.
 */
package com.solnoto.chillx.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.solnoto.chillx.billing.IabHelper;
import com.solnoto.chillx.billing.IabHelper$1;
import com.solnoto.chillx.billing.IabResult;
import com.solnoto.chillx.billing.InAppBillingManager;
import com.solnoto.chillx.billing.InAppBillingManager$1;
import com.solnoto.chillx.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Store billing: the helper and manager built and set up as ChillX does, with the app's
 * own placeholder key, connected to the store stand-in. Robolectric's device has no store service
 * for ChillX itself to bind, so the test hands the connection its binder, as Android would.
 */
public class BillingTest extends PayTestBase {

    /** The key ChillX gives the helper; no purchase signed for a real key passes it. */
    private static final String APP_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Purchase data shared by the seeded owned purchase and the answer of the buy flow, so both
     * describe the same product and token.
     */
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"thirty_rupees_chillx_purchase\","
            + "\"purchaseTime\":1700000000000,\"developerPayload\":\"user@example.com\",\"purchaseToken\":\"tok-1\"}";

    /**
     * One binder per test instance, which setUp and the assertions both read, so purchases seeded
     * before setUp are already there when the helper first queries.
     */
    private final IInAppBillingService.Stub store = new IInAppBillingService.Stub();
    private InAppBillingManager manager;

    /** ChillX.onCreate's set-up, the store answering the bind. */
    private IabHelper setUp() {
        // The context and helper are assigned before the connection is built, because the
        // connection and the manager's listener are made from them.
        manager = new InAppBillingManager();
        manager.context = app;
        manager.helper = new IabHelper(app, APP_KEY);
        // The connection pairs the helper with the manager's setup listener. onServiceConnected
        // comes last because it is the call that starts setup and the inventory query.
        manager.helper.serviceConnection = new IabHelper$1(manager.helper, new InAppBillingManager$1(manager));
        manager.helper.serviceConnection.onServiceConnected(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return manager.helper;
    }

    /**
     * Substring match over the messages logged under the tag. Returns false when nothing was
     * logged under it.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setupQueriesTheStoreAndRefusesAForgedOwnedPurchase() throws Exception {
        // the test's own purchase, signed with no key the app knows
        store.ownPurchase("inapp", DATA, "AAAA", "tok-1");
        IabHelper helper = setUp();
        // setupDone and subscriptionsSupported are already set when onServiceConnected returns, so
        // they can be checked without waiting.
        assertTrue(helper.setupDone);
        assertTrue(helper.subscriptionsSupported);

        // The inventory query runs off the test thread, so the log checks wait until the manager
        // reports the failed query.
        waitFor(() -> logged(InAppBillingManager.class.getSimpleName(), "Failed to query inventory"));
        assertTrue(logged("IabHelper", "Purchase signature verification FAILED for an owned item."));
        // not consumed: the store still owns it
        assertEquals(1, store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        // the inventory query ended, so a buy may start
        helper.flagStartAsync("launchPurchaseFlow");
    }

    @Test
    public void storeAnswersOfABuyAreCheckedBeforeAnythingIsRecorded() throws Exception {
        IabHelper helper = setUp();
        final List<Object[]> got = new ArrayList<Object[]>();
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                got.add(new Object[]{result.response, purchase});
            }
        };
        // the store stand-in is unpaid: it gives no buy intent
        Bundle buy = store.getBuyIntent(3, app.getPackageName(), "thirty_rupees_chillx_purchase", "inapp", "user@example.com");
        // The binder answers the buy-intent request with response code 1 rather than 0, so no
        // purchase screen is launched and the test plays the store's answers itself.
        assertEquals(1, helper.getResponseCodeFromBundle(buy));

        // answers as ChillX.startPurchase's launch leaves the helper waiting for them
        int[] results = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        // A success code with the shared data, but a signature the app's key does not verify.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", DATA)
                .putExtra("INAPP_DATA_SIGNATURE", "AAAA");
        // Answers pair with results by index: the forged answer with OK, code 0 with no purchase
        // data with OK, an empty intent with CANCELED, and code 7 with OK.
        Intent[] answers = {forged, new Intent().putExtra("RESPONSE_CODE", 0), new Intent(),
                new Intent().putExtra("RESPONSE_CODE", 7)};
        for (int i = 0; i < answers.length; i++) {
            // Set anew each round so that every answer meets the helper in the same waiting state,
            // whatever the previous answer left behind.
            helper.requestCode = 10001;
            helper.purchaseListener = listener;
            helper.purchasingItemType = "inapp";
            // A request code other than the one awaited is not the helper's: it returns false and
            // calls no listener. The matching code is then handled and returns true.
            assertFalse(helper.handleActivityResult(10002, results[i], answers[i]));
            assertTrue(helper.handleActivityResult(10001, results[i], answers[i]));
        }
        // One listener call per answer, in order. The forged answer gives -1003, the answer
        // without data -1008, the cancel -1005, and the store's own code 7 is passed through
        // unchanged.
        assertEquals(4, got.size());
        assertEquals(-1003, got.get(0)[0]);
        assertEquals(-1008, got.get(1)[0]);
        assertEquals(-1005, got.get(2)[0]);
        assertEquals(7, got.get(3)[0]);
        // No answer, not even the one with purchase data, yields a Purchase object.
        for (Object[] answer : got) {
            assertNull(answer[1]);
        }

        // the manager's own listener records and consumes nothing for a refused purchase
        helper.purchaseListener = manager.purchaseListener;
        helper.handleActivityResult(10001, Activity.RESULT_OK, forged);
        // Lets any queued work run before checking that no SaveCompleteOrder request was sent and
        // no Payment row was written.
        idle();
        assertTrue(requests("SaveCompleteOrder").isEmpty());
        // Reads the app's database directly, bypassing any screen, to count stored payments.
        android.database.Cursor kept = com.solnoto.chillx.database.ChillXDatabase.getInstance(app).database
                .rawQuery("SELECT * FROM Payment", null);
        assertEquals(0, kept.getCount());
        kept.close();
    }
}
