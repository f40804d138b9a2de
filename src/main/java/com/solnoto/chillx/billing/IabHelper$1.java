/*
 * Completes the helper's setup once the system binds the billing service. It stores the service
 * stub on the helper, checks in-app support first and subscription support second, and sends one
 * result to the setup listener, when there is one. setupDone becomes true only when in-app billing
 * is supported.
 */
package com.solnoto.chillx.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The helper's connection to the store's billing service. Once connected it asks whether version 3
 * in-app billing (and subscriptions) is supported, marks the helper set up and reports to the
 * setup listener.
 */
public class IabHelper$1 implements ServiceConnection {
    final IabHelper helper;
    final IabHelper.OnIabSetupFinishedListener listener;

    public IabHelper$1(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the stub; setupDone and subscriptionsSupported keep their values.
        helper.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A helper disposed while binding is left untouched, and the listener hears nothing.
        if (helper.disposed) {
            return;
        }
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = helper.context.getPackageName();
        try {
            int response = helper.service.isBillingSupported(3, packageName, "inapp");
            // Without in-app support setupDone stays false, so later operations fail
            // checkSetupDone.
            if (response != 0) {
                helper.subscriptionsSupported = false;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
                return;
            }
            response = helper.service.isBillingSupported(3, packageName, "subs");
            // A non-zero answer here only turns subscriptions off; setup still succeeds.
            helper.subscriptionsSupported = response == 0;
            helper.setupDone = true;
        } catch (RemoteException e) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
            }
            return;
        }
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
        }
    }
}
