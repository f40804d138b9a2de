/*
 * Keeps the state every billing operation shares: the setup and disposed flags, the bound service
 * stub, and one async slot. flagStartAsync takes the slot and flagEndAsync frees it, so a second
 * async operation throws while one is running. Public entry points check disposed, then setupDone,
 * before they use the service. Store replies are read through getResponseCodeFromBundle. Outcomes
 * reach callers as IabResult codes, while state errors throw IllegalStateException instead.
 */
package com.solnoto.chillx.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Works with the store's in-app billing service (version 3 of its interface). The connection
 * (IabHelper$1) checks billing support and finishes setup; ChillX.startPurchase launches the
 * store's buy intent and handleActivityResult reads its answer; queryPurchases and consume serve
 * InventoryQueryRunnable and consumeAsync. Purchase data is accepted only with a valid signature
 * under the app's public key. This class holds no anonymous class: IabHelper$1 is a class of its
 * own.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Only gates logDebug; logError always writes.
     */
    public boolean debugLog;
    /**
     * Read by checkSetupDone; the service connection sets it once in-app billing is confirmed.
     */
    public boolean setupDone;
    /**
     * Once true, checkNotDisposed throws and the worker runnables stop posting results to their
     * listeners.
     */
    public boolean disposed;
    public boolean subscriptionsSupported;
    /**
     * This is the single async slot; asyncOperation names the operation holding it, for the clash
     * message and the debug log.
     */
    boolean asyncInProgress;
    String asyncOperation = "";
    /**
     * The application context when one exists, otherwise the context passed in; every store call
     * takes its package name from it.
     */
    public Context context;
    /**
     * Null until the connection binds, and null again after it drops.
     */
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    public int requestCode;
    /**
     * Item type stamped on the Purchase that handleActivityResult builds.
     */
    public String purchasingItemType;
    public OnIabPurchaseFinishedListener purchaseListener;
    /**
     * Base64 X.509 RSA key that every purchase signature is checked against; a null or empty key
     * makes every check fail.
     */
    String signatureBase64;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.signatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result);
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            // Logs before throwing, so the failing operation's name shows in the error log even if
            // the exception is caught.
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Throws rather than queueing. For example, calling consumeAsync while an inventory query
     * holds the slot fails, and the message names both operations.
     */
    public void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Completes the purchase flow started with the given request code: false when the result
     * belongs to another request. The listener gets the purchase only when the store answered OK
     * and the purchase data carries a valid signature; otherwise it gets no purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the state checks, so results for other request codes pass through even on
        // a disposed or unset helper.
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // Freed before the listener runs, so the listener may start the next async operation right
        // away.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (data == null) {
            logError("Null data in IAB activity result.");
            deliver(listener, new IabResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0, so RESULT_OK with no code goes on to the purchase
        // checks.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // There are four outcomes. RESULT_OK with code 0 may succeed, and RESULT_OK with, say,
        // code 7 passes 7 on as the result code. RESULT_CANCELED gives -1005 whatever the code,
        // and any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (purchaseData == null || dataSignature == null) {
                logError("IAB returned null purchaseData or dataSignature");
                deliver(listener, new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes first so the signature failure message can name the SKU.
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                deliver(listener, new IabResult(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            // The raw purchaseData string is verified, not the parsed fields, because the
            // signature covers those exact characters.
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                logError("Purchase signature verification FAILED for sku " + purchase.sku);
                deliver(listener, new IabResult(-1003, "Signature verification failed for sku " + purchase.sku), null);
                return true;
            }
            deliver(listener, new IabResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            logError("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
            deliver(listener, new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            deliver(listener, new IabResult(-1005, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
            deliver(listener, new IabResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Every branch reports through here, so a null listener drops the outcome.
     */
    private static void deliver(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * Adds the owned items of one type (signature checked) to the inventory, following the
     * store's continuation tokens. Returns the store's response code, or -1003 when some purchase
     * failed its signature check.
     */
    int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
        // One bad signature doesn't end the query: later items are still added, and the final code
        // becomes -1003.
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            // A null token asks for the first page; each later page passes the token that the
            // previous reply returned.
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A store error on any page returns at once, leaving items from earlier pages in the
            // inventory.
            if (response != 0) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            if (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return -1002;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(signatureBase64, purchaseData, signature)) {
                    // A JSONException here ends the whole query and reaches the caller; unverified
                    // items are never parsed.
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    logError("Purchase signature verification FAILED for an owned item.");
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        // Signature failure is reported only when every page came back OK.
        return verificationFailed ? -1003 : 0;
    }

    /**
     * Consumes the purchase on a background thread; the listener gets the result on the calling
     * thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        // The state checks run before flagStartAsync, so a failed check leaves the async slot
        // free.
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        // new Handler() binds to the calling thread's Looper, so the caller must have one;
        // ConsumeRunnable frees the slot when it is done.
        new Thread(new ConsumeRunnable(this, purchase, listener, new Handler())).start();
    }

    /**
     * Synchronous and blocking. The checks run in the order type, token, store call, and each
     * early exit returns a result rather than throwing.
     */
    IabResult consume(Purchase purchase) {
        // Only "inapp" items are consumed; a "subs" purchase gets -1010 without any store call.
        if (!"inapp".equals(purchase.itemType)) {
            return new IabResult(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        // Purchase leaves token empty when the JSON has neither token key, so this check catches
        // it before any store call.
        if (TextUtils.isEmpty(purchase.token)) {
            logError("Can't consume " + purchase.sku + ". No token.");
            return new IabResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
        }
        try {
            int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
            if (response == 0) {
                return new IabResult(0, "Successful consume of sku " + purchase.sku);
            }
            logDebug("Error consuming sku " + purchase.sku + ". " + getResponseDesc(response));
            return new IabResult(response, "Error consuming sku " + purchase.sku);
        } catch (RemoteException e) {
            return new IabResult(-1001, "Remote exception while consuming. " + purchase);
        }
    }

    /**
     * True only when the signature is a valid SHA1withRSA signature of the data under the given
     * base64-encoded X.509 public key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty inputs fail at once, so a helper built without a key accepts no purchase at all.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * The response code in a store bundle; a bundle without one means OK.
     */
    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        // Any type other than Integer or Long is a malformed reply and throws, unlike the
        // missing-code case.
        logError("Unexpected type for bundle response code: " + code.getClass().getName());
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        // Each store entry sits at the index equal to its code, so code 7 gives "7:Item Already
        // Owned".
        String[] storeMessages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        // Helper entry n stands for code -1000 - n, so the list order must follow the codes with
        // no gaps.
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            // For example, -1003 gives index 3 and "-1003:Purchase signature verification failed".
            // -1020 gives index 20, past the 11 entries, so it returns "-1020:Unknown IAB Helper
            // Error".
            int index = -1000 - code;
            return index < helperMessages.length ? helperMessages[index] : code + ":Unknown IAB Helper Error";
        }
        // Codes from -999 to -1, and codes of 9 or more, fall through to "<code>:Unknown".
        return code >= 0 && code < storeMessages.length ? storeMessages[code] : code + ":Unknown";
    }

    void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    public void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
