/*
 * Runs on a worker thread. It fills a fresh Inventory through queryPurchases, turns any code or
 * caught exception into an IabResult, frees the helper's async slot and posts to the handler's
 * thread. The listener gets the inventory only on success. On any failure it gets null, even if
 * some items were already added.
 */
package com.solnoto.chillx.billing;

import android.os.Handler;
import android.os.RemoteException;

import org.json.JSONException;

/**
 * Queries the owned in-app items (and subscriptions, when the store supports them) on a background
 * thread, then ends the helper's async operation and hands the result to the listener on the
 * handler's thread.
 */
final class InventoryQueryRunnable implements Runnable {
    final IabHelper helper;
    final IabHelper.OnQueryInventoryFinishedListener listener;
    final Handler handler;

    InventoryQueryRunnable(IabHelper helper, IabHelper.OnQueryInventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        Inventory inventory = new Inventory();
        try {
            int response = helper.queryPurchases(inventory, "inapp");
            // Subscriptions are queried only when the in-app pass succeeded, so the first failing
            // code is the one reported.
            if (response == 0 && helper.subscriptionsSupported) {
                response = helper.queryPurchases(inventory, "subs");
            }
            if (response != 0) {
                result = new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
        } catch (RemoteException e) {
            result = new IabResult(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
        }
        // Reached after both catches, so every caught failure still releases the slot.
        helper.flagEndAsync();
        final IabResult finalResult = result;
        final Inventory finalInventory = result.isSuccess() ? inventory : null;
        // disposed is checked once, here; a helper disposed after the post still gets its listener
        // called.
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(finalResult, finalInventory);
                }
            });
        }
    }
}
