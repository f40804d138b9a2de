package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's in-app billing service (version 3 of its AIDL interface), which the
 * app's billing helper binds. Stub is a working local service that answers unpaid: billing is
 * supported, nothing is owned, and a buy is not completed (the buy intent request answers "user
 * canceled", as there is no store to pay in). Only a test's own call to ownPurchase adds an owned
 * purchase; consuming it removes it again.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private final List<String[]> owned = new ArrayList<String[]>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder of this process; this stand-in has no proxy for another
         * process, so any other binder gives null.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For tests only: the store reports this purchase (type, signed data, signature, token) as
         * owned.
         */
        public synchronized void ownPurchase(String type, String purchaseData, String signature, String token) {
            owned.add(new String[]{type, purchaseData, signature, token});
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // The answer never holds a BUY_INTENT, which the store puts in only with a code of 0,
            // so no purchase screen can be started from it.
            answer.putInt("RESPONSE_CODE", apiVersion >= 3 ? 1 : 3);
            return answer;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The store's answer also carries INAPP_PURCHASE_ITEM_LIST with each purchase's
            // product id, and can carry INAPP_CONTINUATION_TOKEN; this one has neither and ignores
            // the continuation token it is passed.
            Bundle answer = new Bundle();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
            answer.putInt("RESPONSE_CODE", apiVersion >= 3 ? 0 : 3);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (int i = 0; i < owned.size(); i++) {
                if ("inapp".equals(owned.get(i)[0]) && owned.get(i)[3].equals(purchaseToken)) {
                    owned.remove(i);
                    return 0;
                }
            }
            return 8;
        }
    }
}
