/*
 * Adapts a manager into a setup listener by handing each result to a fresh SetupFinishedListener
 * for that manager; it keeps no state of its own.
 */
package com.solnoto.chillx.billing;

/**
 * The setup listener ChillX gives the billing helper: it does what SetupFinishedListener does for
 * the same manager.
 */
public class InAppBillingManager$1 implements IabHelper.OnIabSetupFinishedListener {
    final InAppBillingManager manager;

    public InAppBillingManager$1(InAppBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        new SetupFinishedListener(manager).onIabSetupFinished(result);
    }
}
