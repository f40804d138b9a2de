/*
 * Finishes billing setup for an InAppBillingManager. On success it marks the helper as busy with
 * an async operation and starts an inventory query on a new thread, with results routed to the
 * manager's inventoryListener. On failure it only logs.
 */
package com.solnoto.chillx.billing;

import android.os.Handler;
import android.util.Log;

public final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

	final InAppBillingManager manager;

	public SetupFinishedListener(InAppBillingManager inAppBillingManager) {

		this.manager = inAppBillingManager;
	}

	@Override
	public void onIabSetupFinished(final IabResult result) {

		if (result.isSuccess()) {
			try {
				if (manager.helper != null) {
					IabHelper helper = manager.helper;
					IabHelper.OnQueryInventoryFinishedListener listener = manager.inventoryListener;
					// The Handler is created on the callback thread and bound to its Looper, so
					// results can be posted back to that thread.
					Handler handler = new Handler();
					// If any of these checks throws IllegalStateException (helper disposed, setup
					// not done, or another async operation already running), the exception is
					// logged and no query starts.
					helper.checkNotDisposed();
					helper.checkSetupDone("queryInventory");
					helper.flagStartAsync("refresh inventory");
					// Query the inventory on a background thread
					new Thread(new InventoryQueryRunnable(helper, listener, handler)).start();
				}
			} catch (java.lang.IllegalStateException e) {
				Log.e(InAppBillingManager.TAG, e.toString());
			}

		} else {
			InAppBillingManager.logError("Problem setting up in-app billing: "
					+ result);
		}
	}
}
