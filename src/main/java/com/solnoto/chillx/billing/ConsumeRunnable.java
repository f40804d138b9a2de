/*
 * Runs a consume off the caller's thread. consume talks to the store and blocks, flagEndAsync
 * frees the helper's async slot, and the result goes back through the handler so the listener runs
 * on the thread that created that handler.
 */
package com.solnoto.chillx.billing;

import android.os.Handler;

/**
 * Consumes one purchase on a background thread, then ends the helper's async operation and hands
 * the result to the listener on the handler's thread.
 */
final class ConsumeRunnable implements Runnable {
    final IabHelper helper;
    final Purchase purchase;
    final IabHelper.OnConsumeFinishedListener listener;
    final Handler handler;

    ConsumeRunnable(IabHelper helper, Purchase purchase, IabHelper.OnConsumeFinishedListener listener, Handler handler) {
        this.helper = helper;
        this.purchase = purchase;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Blocks on the store call; a RemoteException comes back as code -1001 in the result
        // rather than escaping this thread.
        final IabResult result = helper.consume(purchase);
        // The slot is freed before the post, so a new async operation may start before the
        // listener has run.
        helper.flagEndAsync();
        if (!helper.disposed && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeFinished(result);
                }
            });
        }
    }
}
