/*
 * Application subclass that runs process-wide startup and holds app-wide state that screens and
 * services reach through getInstance. onCreate publishes the singleton, installs a crash handler,
 * opens the database, binds in-app billing, starts push registration, pending downloads, video
 * uploads and the data-usage service, schedules a daily midnight alarm and registers broadcast
 * receivers. Most settings use one pattern: a setter writes the field and commits it to the
 * CINE_PREFS preferences file, and a getter reloads from that file while the field still holds its
 * default. Home tab responses live in a separate HOME_PREFS file, and payments are kept both in a
 * map and in the Payment table. startPurchase and handleActivityResult drive the billing helper
 * that onCreate builds, so they must run after onCreate.
 */
package com.solnoto.chillx.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.multidex.MultiDexApplication;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.facebook.FacebookSdk;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.billing.IabHelper;
import com.solnoto.chillx.billing.IabHelper$1;
import com.solnoto.chillx.billing.IabResult;
import com.solnoto.chillx.billing.InAppBillingManager;
import com.solnoto.chillx.billing.InAppBillingManager$1;
import com.solnoto.chillx.callback.Marker;
import com.solnoto.chillx.callback.StatusListener;
import com.solnoto.chillx.config.DrmConfig;
import com.solnoto.chillx.crash.CrashHandler;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.LanguageFragment.Language;
import com.solnoto.chillx.fragment.LanguageFragment.NextScreen;
import com.solnoto.chillx.model.ItemRegistry;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.RegistrationThread;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.receiver.DataUsageReceiver;
import com.solnoto.chillx.receiver.MidnightReceiver;
import com.solnoto.chillx.receiver.RecordInstallReceiver;
import com.solnoto.chillx.receiver.SyncReceiver;
import com.solnoto.chillx.service.CheckDataUsageLimitService;
import com.solnoto.chillx.service.DownloadProgressService;
import com.solnoto.chillx.service.RegistrationIntentService;
import com.solnoto.chillx.service.VideoUploadIntentService;
import com.solnoto.chillx.tasks.CancellableTask;
import com.solnoto.chillx.tasks.RefreshCheckTask;
import com.solnoto.chillx.ui.DownloadProgressListener;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;
import com.solnoto.chillx.util.PackageUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.gms.common.ConnectionResult;

import io.a.a.a.a.b.o;
import io.a.a.a.a.c.k;
import io.a.a.a.f;
import io.a.a.a.i;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChillX extends MultiDexApplication {

    private static final String TAG = ChillX.class.getSimpleName();
    public static PendingIntent pendingIntent = null;
    /**
     * Fallback comma-joined list that getTabContentTypes parses when CINE_PREFS has no
     * "tabContentType" entry; the ids are joined in video, games, movie order.
     */
    private static final String defaultTabContentTypes = MediaItem.ContentCategory.video.id + "," +
            MediaItem.ContentCategory.games.id + "," + MediaItem.ContentCategory.movie.id;
    /**
     * Fallback for getMoreTabContentTypes when "moreTabContentType" was never stored: the
     * short-movie id followed by the applications id.
     */
    private static final String defaultMoreTabContentTypes =
            MediaItem.ContentCategory.shortmovies.id + "," + MediaItem.ContentCategory.applications.id;
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static ChillX instance;
    /**
     * Static, so once created it is reused by any S3 client that getAmazonS3Client builds later in
     * the process.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;
    public StatusListener dataHelper;
    public Marker callback;
    public Handler mainHandler;
    public InterstitialAdManager dbHelper;
    public boolean enabled;
    public RegistrationThread fileCache;
    /**
     * Download tasks keyed by content ID, created in onCreate; getDownloadTask and
     * removeDownloadTask fail if they are called before it exists.
     */
    public Map<Integer, CancellableTask> downloadTasks;
    public long homeResponseTime;
    public String trendingTagsResponse;
    public long trendingTagsResponseTime;
    public String forYouResponse;
    public long forYouResponseTime;
    public String bannerResponse;
    public long bannerResponseTime;
    public boolean ready;
    /**
     * 0 means not loaded yet; getTimeDifference reads CINE_PREFS again each time the field is
     * still 0.
     */
    public long timeDifference;
    public boolean initialized;
    /**
     * Cleared when stored app data (such as a content-type list) fails to parse.
     */
    public boolean dataValid = true;
    public long downloadAppId;
    public boolean userActionsSendingFailed;
    public String installedBy;
    public String userId;
    public boolean preferencesCallMade;
    /**
     * Starts true; isShowHomeTabs reads the stored value only while this is true, so a false stays
     * cached for the life of the process.
     */
    public boolean showHomeTabs = true;
    public int dynamic;
    public long lastRefreshTime;
    public String appId;
    public int appVersionCode;
    public int retryLimit = 5;
    public long lastSyncTime;
    public boolean debugEnabled;
    /**
     * The screen created last and the one in front; each screen clears its own entry.
     */
    public Activity currentActivity;
    public Activity visibleActivity;
    /**
     * Home tab settings cached from CINE_PREFS; 5 tabs and false mean not read yet.
     */
    public int tabCount = 5;
    public boolean showMoreTab;
    /**
     * Time of the last app update check, cached from CINE_PREFS "chkAppUpdateTime".
     */
    public long lastUpdateCheckTime;
    /**
     * Set when the home tab must load its content again when it comes back.
     */
    public boolean shouldRefreshHome;
    /**
     * Interstitial ad units, cached from CINE_PREFS.
     */
    public String videoAdUnitId;
    public String statialAdUnitId;
    /**
     * Set in onCreate before startPendingDownloads, which reads the saved downloads through it.
     */
    private UserPrefs settings;
    /**
     * Null until getGcmRegId loads it from CINE_PREFS or setGcmRegId stores one.
     */
    private String gcmRegId;
    private boolean gcmRegIdSent;
    /**
     * isTimeDifferenceNotReceived rereads the stored flag while this is false.
     */
    private boolean timeDifferenceNotReceived;
    /**
     * Holds the billing helper, the purchase listener and the price and flag of the purchase in
     * progress; built in onCreate.
     */
    private InAppBillingManager purchaseManager;
    private List<Integer> tabContentTypes;
    private List<Integer> moreTabContentTypes;
    public long categoryResponseTime;
    private String categoryResponse;
    /**
     * 0 means not loaded; getNetworkSpeed rereads CINE_PREFS while it is 0.
     */
    private int networkSpeed;
    /**
     * 0 means not loaded; getApiVersion falls back to 2 when nothing is stored.
     */
    private int apiVersion;
    private int versionCode;
    /**
     * Null until set or read from CINE_PREFS by getNextScreen.
     */
    private NextScreen nextScreen;
    private Language userActionsLanguage = Language.getDefault();
    /**
     * Null until getPayments fills it from the Payment table; savePayment and removePayment use it
     * directly.
     */
    private Map<Integer, String> payments;
    /**
     * Registered in onCreate for connectivity and Wi-Fi state broadcasts.
     */
    private SyncReceiver connectivityReceiver;
    private Intent downloadServiceIntent;
    /**
     * Built on first use by getAmazonS3Client and reused after that.
     */
    private AmazonS3Client s3Client;
    /**
     * Built on first use by getTransferUtility on top of the shared S3 client.
     */
    private TransferUtility transferUtility;

    /**
     * Returns the object that onCreate stored, or null if the application has not been created
     * yet.
     */
    public static ChillX getInstance() {
        return instance;
    }

    /**
     * Maps DrmConfig.drmScheme to a DRM scheme UUID: "widevine" and "playready" in any letter case
     * select the ExoPlayer constants, and any other value is parsed as the text form of a UUID,
     * using its original case.
     */
    public static UUID getDrmUuid() throws ParserException {
        UUID uuid;
        switch (DrmConfig.drmScheme.toLowerCase()) {
            case "widevine":
                uuid = C.WIDEVINE_UUID;
                break;
            case "playready":
                uuid = C.PLAYREADY_UUID;
                break;
            default:
                try {
                    // UUID.fromString throws IllegalArgumentException for malformed text; the
                    // RuntimeException catch turns that into the checked ParserException, whose
                    // message names the scheme.
                    uuid = UUID.fromString(DrmConfig.drmScheme);
                } catch (RuntimeException e) {
                    throw new ParserException("Unsupported drm type: " + DrmConfig.drmScheme);
                }
        }

        return uuid;
    }

    /**
     * Looks for a running service whose component class name equals the fully qualified name of
     * the given class; Integer.MAX_VALUE asks for every entry the system returns.
     */
    public static boolean isServiceRunning(Context context, Class<?> classes) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (classes.getName()
                    .equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance returns this object for the rest of startup.
        instance = this;
        // Handler bound to the main looper, so work posted through it runs on the UI thread
        // whatever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
        // From here on, an exception that is not caught on any thread goes to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        ChillXDatabase database = ChillXDatabase.getInstance(this);
        // Opened before the payment and upload reads further down, which go through this same
        // database instance.
        database.open();
        FacebookSdk.a(this);

        purchaseManager = new InAppBillingManager();
        // The context is set before the helper because startPurchase checks network state through
        // purchaseManager.context.
        purchaseManager.context = this;
        String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        purchaseManager.helper = new IabHelper(this, base64PublicKey);
        IabHelper iabHelper = purchaseManager.helper;
        // The helper is checked for disposal before setup and again before the connection is
        // created; setting up twice throws IllegalStateException.
        iabHelper.checkNotDisposed();
        iabHelper.debugLog = true;
        IabHelper.OnIabSetupFinishedListener setupListener = new InAppBillingManager$1(purchaseManager);
        iabHelper.checkNotDisposed();
        if (iabHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The connection object takes setupListener and is the one passed to bindService below and
        // later to unbindService in onTerminate.
        iabHelper.serviceConnection = new IabHelper$1(iabHelper, setupListener);
        // Bind to the Play Store billing service if the device provides it
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        List<ResolveInfo> billingServices = iabHelper.context.getPackageManager().queryIntentServices(billingIntent, 0);
        // bindService is called only when at least one service resolves for the billing action in
        // the Play Store package.
        if (billingServices != null && !billingServices.isEmpty()) {
            iabHelper.context.bindService(billingIntent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Without such a service the listener is called at once with response code 3 and a
            // message saying billing is unavailable, and no binding is made.
            setupListener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
        // Records the connection type at startup in SyncReceiver.
        SyncReceiver.setNetworkType(NetworkUtils.getConnectionType(this));

        // Push registration starts only when no token is stored and checkPlayServices succeeds;
        // the catch covers startService refusing the start, which newer Android does for services
        // started while the app is in the background.
        if (getGcmRegId() == null && checkPlayServices()) {
            try {
                startService(new Intent(this, RegistrationIntentService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Two kit objects go to a builder that fills each unset setting with a default, builds an
        // identifier object from the kit map values and hands the result to a static setup call;
        // the builder throws if its kit array is set twice.
        i[] kitsArray = {new com.c.a.a_2(), new com.c.a.a.a_2()};
        io.a.a.a.c_2.a_2 a2 = new io.a.a.a.c_2.a_2(this);
        if (a2.b != null) {
            throw new IllegalStateException("Kits already set.");
        } else {
            a2.b = kitsArray;
            a2.f = true;
            if (a2.c == null) {
                a2.c = k.a();
            }

            if (a2.d == null) {
                a2.d = new Handler(Looper.getMainLooper());
            }

            if (a2.e == null) {
                // f was set to true a few lines above, so the first branch is the one taken here.
                if (a2.f) {
                    a2.e = new io.a.a.a.b_2();
                } else {
                    a2.e = new io.a.a.a.b_2((byte) 0);
                }
            }

            if (a2.h == null) {
                a2.h = a2.a.getPackageName();
            }

            if (a2.i == null) {
                a2.i = f.d;
            }

            Map kitsMap;
            if (a2.b == null) {
                kitsMap = new HashMap();
            } else {
                kitsMap = io.a.a.a.c_2.a(Arrays.asList(a2.b));
            }

            o ioKitInstallationIdentifier = new o(a2.a, a2.h, a2.g, kitsMap.values());
            io.a.a.a.c_2.a(new io.a.a.a.c_2(a2.a, kitsMap, a2.c, a2.d, a2.e, a2.f, a2.i, ioKitInstallationIdentifier));
        }

        // Stored in a static DrmConfig field so code running after startup can read it.
        DrmConfig.accessToken = "YOUR_GOOGLE_API_KEY";

        settings = UserPrefs.getInstance(this);
        com.c.a.a_2.b(String.valueOf(settings.getUserId()));
        // Applies the font for the stored language, using the code of the Language whose name the
        // settings hold.
        settings.applyLanguageFont(Language.fromName(settings.getLanguageName()).code, settings.getLanguageAsset());

        // Must exist before startPendingDownloads, which creates tasks through getDownloadTask.
        downloadTasks = new HashMap();
        // Resumes downloads only when the settings count at least one and the progress service is
        // not already running, so the same items are not started twice.
        if (settings.getDownloadCount() > 0 && !isServiceRunning(this, DownloadProgressService.class)) {
            startPendingDownloads(this);
        }

        // Upload transfers left from an earlier run are cancelled first; the uploads stored in the
        // database are then queued again through VideoUploadIntentService unless it is already
        // running.
        getTransferUtility().cancelAllWithType(TransferType.UPLOAD);
        // The application context of an Application is the Application itself, so the cast to
        // ChillX holds.
        List<VideoItem> videos = ChillXDatabase.getInstance((ChillX)this.getApplicationContext()).loadVideoUploads();
        getApplicationContext();
        if (!ChillX.isServiceRunning(this, VideoUploadIntentService.class)) {
            VideoUploadIntentService.enqueueVideos(this, videos);
        }

        // The interstitial ad manager is kept in the field named dbHelper.
        dbHelper = new InterstitialAdManager(this);

        // Finds the next local midnight: at 22:15 one day, adding a day gives 22:15 the next day,
        // and zeroing hour, minute, second and millisecond gives 00:00:00.000 of that next day.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each start, so
        // setRepeating replaces the earlier alarm instead of adding another; FLAG_IMMUTABLE is
        // required from Android 12.
        PendingIntent newMidnightIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MidnightReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device; INTERVAL_DAY repeats the
        // broadcast every 24 hours after the first midnight.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, newMidnightIntent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        connectivityReceiver = new SyncReceiver();
        // Registered at runtime because Android 7 and later deliver CONNECTIVITY_CHANGE only to
        // receivers registered in code.
        this.registerReceiver(this.connectivityReceiver, filter);

        // Both receivers listen for app-specific actions and are registered for the life of the
        // process.
        registerReceiver(new DataUsageReceiver(),
                         new IntentFilter("com.solnoto.chillx.premium.datausage"));

        registerReceiver(new RecordInstallReceiver(),
                         new IntentFilter("com.solnoto.chillx.premium.ACTION_INSTALL"));

        // Starts the data-usage limit service unless it is already running, keeping its intent in
        // downloadServiceIntent; a refused start is printed and startup goes on.
        if (!PackageUtils.isServiceRunning(this, CheckDataUsageLimitService.class)) {
            downloadServiceIntent = new Intent(this, CheckDataUsageLimitService.class);
            try {
                startService(downloadServiceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (purchaseManager.helper != null) {
            IabHelper iabHelper = purchaseManager.helper;
            iabHelper.setupDone = false;
            if (iabHelper.serviceConnection != null && iabHelper.context != null) {
                iabHelper.context.unbindService(iabHelper.serviceConnection);
            }
            iabHelper.disposed = true;
            iabHelper.context = null;
            iabHelper.serviceConnection = null;
            iabHelper.service = null;
            iabHelper.purchaseListener = null;
        }
        // With the helper null, handleActivityResult returns true without delegating.
        purchaseManager.helper = null;
    }

    /**
     * Launches the billing purchase flow for the SKU passed in userId as an "inapp" item. Nothing
     * happens without network or when the payload from createPayload has fewer than two
     * characters. Failures after launch starts are reported to the manager's purchase listener
     * with a response code; an IllegalStateException anywhere is caught by the outer handler and
     * only printed, so the listener is not called then.
     */
    public final void startPurchase(BaseFragment screen, String userId, int price, boolean enabled) {
        try {
            purchaseManager.screen = screen;
            if (NetworkUtils.isNetworkConnected(purchaseManager.context)) {
                String payload = purchaseManager.createPayload();
                if (payload.length() > 1) {
                    // Price and flag are kept on the purchase manager for use once the purchase
                    // result arrives.
                    purchaseManager.price = price;
                    purchaseManager.enabled = enabled;
                    IabHelper iabHelper = purchaseManager.helper;
                    Activity activity = ActivityUtils.getActivity(screen);
                    IabHelper.OnIabPurchaseFinishedListener listener = purchaseManager.purchaseListener;
                    // Clears any earlier in-progress flag, then checks disposal and setup and
                    // marks this flow as started before the buy intent is requested.
                    iabHelper.flagEndAsync();
                    iabHelper.checkNotDisposed();
                    iabHelper.checkSetupDone("launchPurchaseFlow");
                    iabHelper.flagStartAsync("launchPurchaseFlow");
                    if ("inapp".equals("subs") && !iabHelper.subscriptionsSupported) {
                        IabResult result = new IabResult(-1009, "Subscriptions are not available.");
                        iabHelper.flagEndAsync();
                        if (listener != null) {
                            listener.onIabPurchaseFinished(result, null);
                        }
                    } else {
                        try {
                            new StringBuilder("Constructing buy intent for ").append(userId).append(", item type: ")
                                    .append("inapp");
                            // Asks the bound billing service (API version 3) for a buy intent,
                            // passing the app's package name, the SKU, the item type and the
                            // payload.
                            Bundle buyIntentBundle = iabHelper.service.getBuyIntent(3,
                                    iabHelper.context.getPackageName(), userId, "inapp", payload);
                            int response = iabHelper.getResponseCodeFromBundle(buyIntentBundle);
                            // A response of 0 means success; any other code ends the flow and is
                            // passed to the listener in an IabResult.
                            if (response != 0) {
                                iabHelper.logError("Unable to buy item, Error response: "
                                        + IabHelper.getResponseDesc(response));
                                iabHelper.flagEndAsync();
                                IabResult result = new IabResult(response, "Unable to buy item");
                                if (listener != null) {
                                    listener.onIabPurchaseFinished(result, null);
                                }
                            } else {
                                // The bundle returned on success carries the PendingIntent under
                                // the "BUY_INTENT" key.
                                PendingIntent buyIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                new StringBuilder("Launching buy intent for ").append(userId)
                                        .append(". Request code: 10001");
                                // Request code, listener and item type are stored on the helper
                                // before launch; 10001 is the same request code passed to
                                // startIntentSenderForResult below.
                                iabHelper.requestCode = 10001;
                                iabHelper.purchaseListener = listener;
                                iabHelper.purchasingItemType = "inapp";
                                // Starts the purchase screen from the fragment's activity; the
                                // empty Intent and the three zeros mean no fill-in data, flag
                                // changes or extra flags.
                                activity.startIntentSenderForResult(buyIntent.getIntentSender(), 10001, new Intent(),
                                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Sending the intent failed: the flow is ended and the listener gets
                            // code -1004.
                            iabHelper.logError("SendIntentException while launching purchase flow for sku " + userId);
                            e.printStackTrace();
                            iabHelper.flagEndAsync();
                            IabResult result = new IabResult(-1004, "Failed to send intent.");
                            if (listener != null) {
                                listener.onIabPurchaseFinished(result, null);
                            }
                        } catch (RemoteException e) {
                            // The billing service call failed: the flow is ended and the listener
                            // gets code -1001.
                            iabHelper.logError("RemoteException while launching purchase flow for sku " + userId);
                            e.printStackTrace();
                            iabHelper.flagEndAsync();
                            IabResult result = new IabResult(-1001, "Remote exception while starting purchase flow");
                            if (listener != null) {
                                listener.onIabPurchaseFinished(result, null);
                            }
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without delegating once onTerminate has cleared the helper; otherwise returns
     * whatever the helper's handleActivityResult returns for this result.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaseManager.helper == null
                ? true
                : purchaseManager.helper.handleActivityResult(requestCode, resultCode, data);
    }

    public final void setNextScreen(NextScreen nextScreen) {
        // Stored as the enum's int value; commit writes synchronously before returning.
        this.nextScreen = nextScreen;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nextScreen", nextScreen.value);
        editor.commit();
    }

    public final NextScreen getNextScreen() {
        if (nextScreen == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            // Falls back to NextScreen.FAILURE when no screen was ever stored.
            nextScreen = NextScreen.fromValue(prefs.getInt("nextScreen", NextScreen.FAILURE.value));
        }
        return nextScreen;
    }

    public final int getNetworkSpeed() {
        // A speed stored as 0 cannot be told apart from not loaded, so it is read again on every
        // call.
        if (networkSpeed == 0) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            networkSpeed = prefs.getInt("NetworkSpeed", 0);
        }
        return networkSpeed;
    }

    public final void setNetworkSpeed(int speed) {
        networkSpeed = speed;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NetworkSpeed", speed);
        editor.commit();
    }

    public final String getGcmRegId() {
        if (gcmRegId == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            // Null when no token has been stored.
            gcmRegId = prefs.getString("gcmRegId", null);
        }
        return gcmRegId;
    }

    public final void setGcmRegId(String gcmRegId) {
        this.gcmRegId = gcmRegId;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcmRegId", gcmRegId);
        editor.commit();

        // A new non-null token resets the sent flag so it counts as unsent, and when a user id is
        // known RefreshCheckTask runs at once; storing null removes the key, as SharedPreferences
        // treats a null string as removal.
        if (gcmRegId != null) {
            setGcmRegIdSent(false);
            if (UserPrefs.getInstance(this).hasUserId()) {
                AsyncTaskRunner.executeTask(new RefreshCheckTask(this), new Void[]{});
            }
        }
    }

    /**
     * Keeps the listener for later use and returns whether a network connection exists right now.
     */
    public final boolean attachDataHelper(StatusListener dataHelper) {
        this.dataHelper = dataHelper;
        return NetworkUtils.isNetworkConnected(this);
    }

    public final void setPreferencesCallMade(boolean preferencesCallMade) {
        this.preferencesCallMade = preferencesCallMade;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("getPreferencesCallMade", preferencesCallMade);
        editor.commit();
    }

    public final boolean isGcmRegIdSent() {
        // The stored flag is read only when a token exists and the cached flag is false; with no
        // token the cached field is returned as is.
        if (getGcmRegId() != null && !gcmRegIdSent) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            gcmRegIdSent = prefs.getBoolean("isGcmRegIdSent", false);
        }

        return gcmRegIdSent;
    }

    public final void setGcmRegIdSent(boolean gcmRegIdSent) {
        this.gcmRegIdSent = gcmRegIdSent;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isGcmRegIdSent", gcmRegIdSent);
        editor.commit();
    }

    public final long getTimeDifference() {
        // 0 is both the default and the not-loaded marker, so a stored difference of 0 is read
        // again on each call.
        if (timeDifference == 0) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            timeDifference = prefs.getLong("timeDifference", 0);
        }
        return timeDifference;
    }

    public final void setTimeDifferenceNotReceived(boolean timeDifferenceNotReceived) {
        this.timeDifferenceNotReceived = timeDifferenceNotReceived;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("timeDifferenceNotReceived", timeDifferenceNotReceived);
        editor.commit();
    }

    public final boolean isTimeDifferenceNotReceived() {
        // Only a false cached value triggers a read, so once true the flag stays true in memory.
        if (!timeDifferenceNotReceived) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            timeDifferenceNotReceived = prefs.getBoolean("timeDifferenceNotReceived", false);
        }
        return timeDifferenceNotReceived;
    }

    public final void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("apiVersion", apiVersion);
        editor.commit();
    }

    public final String getApiVersionString() {
        return String.valueOf(getApiVersion());
    }

    public final int getApiVersion() {
        if (apiVersion == 0) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            // Defaults to 2 when CINE_PREFS has no "apiVersion"; a stored 0 is read again on each
            // call.
            apiVersion = prefs.getInt("apiVersion", 2);
        }
        return apiVersion;
    }

    /**
     * Returns true only when the availability check gives ConnectionResult.SUCCESS. For any other
     * code, when the second check passes for that code, the object returned for request code 9000
     * is sent; exceptions from that are printed, and the result is false either way.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.b_2 googleApiAvailability = com.google.android.gms.common.b_2.a();
        int resultCode = googleApiAvailability.a(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.a(resultCode)) {
                try {
                    googleApiAvailability.a(this.getApplicationContext(), resultCode, 9000).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Read from the installed package the first time; if the lookup throws, the value stays 0 and
     * is tried again on the next call.
     */
    public final int getVersionCode() {
        if (versionCode == 0) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Restarts downloads for saved items that are offline and not ready. Items of kind
     * BY_TIMESTAMP go to DownloadProgressService with their content ID; the others run as a
     * CancellableTask fetched through getDownloadTask, HD ones only on Wi-Fi. Each task gets a new
     * DownloadProgressListener and runs with the item's quality as its argument.
     */
    private void startPendingDownloads(Context context) {
        ItemRegistry itemRegistry = settings.getActionManager().actionIndex;
        // Nothing to resume when the registry is absent or all three of its indexes are empty; for
        // example sizes 0, 0 and 0 sum to 0 and the method returns.
        if (itemRegistry == null ||
                itemRegistry.byTimestamp.size() + itemRegistry.byIntegerId.size()
                        + itemRegistry.byStringKey.size() == 0) {
            return;
        }
        for (Object key : itemRegistry.getAllKeys()) {
            SavedItem savedItem = (SavedItem) itemRegistry.find(key);
            if (savedItem.offline && !savedItem.ready) {
                if (savedItem.getSavedKind() == SavedItem.SavedKind.BY_TIMESTAMP) {
                    int contentId = savedItem.contentId;
                    final Intent mIntent = new Intent(context, DownloadProgressService.class);
                    mIntent.putExtra("contentID", contentId);
                    // Android 8 and later require startForegroundService for a service started
                    // from the background; older versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(mIntent);
                    } else {
                        context.startService(mIntent);
                    }
                } else {
                    if (savedItem.hd) {
                        ConnectionType type = NetworkUtils.getConnectionType(this);
                        // HD items on a mobile connection are skipped and remain pending until
                        // this method runs again.
                        if (type == ConnectionType.WIFI) {
                            CancellableTask cancellableTask = getDownloadTask(savedItem.contentId);
                            cancellableTask.progressListener = new DownloadProgressListener(savedItem.path, this, savedItem, cancellableTask);
                            AsyncTaskRunner.executeTask(cancellableTask, new String[]{savedItem.quality});
                        }
                    } else {
                        CancellableTask cancellableTask = getDownloadTask(savedItem.contentId);
                        cancellableTask.progressListener = new DownloadProgressListener(savedItem.path, this, savedItem, cancellableTask);
                        AsyncTaskRunner.executeTask(cancellableTask, new String[]{savedItem.quality});
                    }
                }
            }
        }
    }

    /**
     * Keeps one task per content ID, created on first request with the VideoPlay file path. The
     * same instance is returned until removeDownloadTask drops it.
     */
    public final CancellableTask getDownloadTask(int id) {
        if (!downloadTasks.containsKey(id)) {
            // The task writes to the VideoPlay file path for this content ID.
            String path = MediaItem.getFileById(this, id, MediaItem.PlaybackMode.VideoPlay).getAbsolutePath();
            CancellableTask cancellableTask = new CancellableTask(getApplicationContext(), path);
            downloadTasks.put(id, cancellableTask);
            return cancellableTask;
        }
        return downloadTasks.get(id);
    }

    /**
     * Drops the task for this ID so the next getDownloadTask call creates a new one; unknown IDs
     * are ignored.
     */
    public final void removeDownloadTask(int id) {
        if (downloadTasks.containsKey(id)) {
            downloadTasks.remove(id);
        }
    }

    /**
     * Writes the payment to the in-memory map, then upserts the Payment row: the lookup by
     * ContentId decides between update and insert. getPayments must have loaded the map first,
     * since it is used directly.
     */
    public final void savePayment(int contentId, String payment) {
        payments.put(contentId, payment);
        ChillXDatabase db = ChillXDatabase.getInstance(this);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ContentId", contentId);
        contentValues.put("PaymentJson", payment);

        Cursor cr = db.database.rawQuery("SELECT * FROM Payment WHERE ContentId = ?", new String[]{String.valueOf(contentId)});
        if (cr != null && cr.moveToFirst()) {
            db.database.update("Payment", contentValues, "ContentId = ?", new String[]{String.valueOf(contentId)});
        } else {
            db.database.insert("Payment", null, contentValues);
        }

        // The cursor is closed after the write, whichever branch ran.
        if (cr != null) {
            cr.close();
        }
    }

    /**
     * Loads all stored payments into the map on the first call; later calls return the same map,
     * which savePayment and removePayment keep in step with the table.
     */
    public final Map<Integer, String> getPayments() {
        if (payments == null) {
            payments = new HashMap<>();
            ChillXDatabase db = ChillXDatabase.getInstance(this);
            payments.putAll(db.getPayments());
        }

        return payments;
    }

    public final void removePayment(int contentId) {
        ChillXDatabase db = ChillXDatabase.getInstance(this);
        int col = db.database.delete("Payment", "ContentId=?", new String[]{String.valueOf(contentId)});
        // The map entry goes only when the delete removed at least one row, so map and table stay
        // in step; like savePayment, this needs getPayments to have run first.
        if (col != 0) {
            payments.remove(contentId);
        }
    }

    /**
     * Reads the stored language code on every call, storing the default language when none exists,
     * then compares the result with the given language.
     */
    public final boolean isUserActionsLanguage(Language language) {
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        if (prefs.contains("userActionsUpdatedLanguage")) {
            userActionsLanguage = Language.fromCode(prefs.getString("userActionsUpdatedLanguage", Language.getDefault().code));
        } else {
            setUserActionsLanguage(Language.getDefault());
        }

        return (language.equals(userActionsLanguage));
    }

    public final void setUserActionsLanguage(Language language) {
        userActionsLanguage = language;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The language is stored by its code, which isUserActionsLanguage turns back into a
        // Language.
        editor.putString("userActionsUpdatedLanguage", language.code);
        editor.commit();
    }

    public final void setUserActionsSendingFailed(boolean fail) {
        userActionsSendingFailed = fail;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("userActionsSendingFailed", fail);
        editor.commit();
    }

    public final void setDownloadAppId(long downloadAppId) {
        this.downloadAppId = downloadAppId;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("downloadAppId", downloadAppId);
        editor.commit();
    }

    /**
     * Read from CINE_PREFS on first use; no setter for "installedBy" exists in this class, so it
     * stays null until the key is written elsewhere.
     */
    public final String getInstalledBy() {
        if (installedBy == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            installedBy = prefs.getString("installedBy", null);
        }
        return installedBy;
    }

    /**
     * Saves one home tab response under the tab number as key. When hasTopChannels is true and tab
     * is 1, the whole HOME_PREFS file is cleared first: with "1", "2" and "topChannels" stored,
     * saving tab 1 leaves only the new "1". The editor applies clear before the puts on commit, so
     * the new value survives.
     */
    public final void saveHomeTab(String response, int tab, boolean hasTopChannels) {
        SharedPreferences prefs = getSharedPreferences("HOME_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (hasTopChannels && tab == 1) {
            editor.clear();
        }
        editor.putString(String.valueOf(tab), response);
        editor.commit();
    }

    /**
     * Returns null when no response was saved for this tab.
     */
    public final String getHomeTab(int tab) {
        SharedPreferences prefs = getSharedPreferences("HOME_PREFS", MODE_PRIVATE);
        return prefs.getString(String.valueOf(tab), null);
    }

    public final void setTopChannels(String response) {
        SharedPreferences prefs = getSharedPreferences("HOME_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Kept in HOME_PREFS, so saveHomeTab's clear for tab 1 removes it too.
        editor.putString("topChannels", response);
        editor.commit();
    }

    public final String getTopChannels() {
        SharedPreferences prefs = getSharedPreferences("HOME_PREFS", MODE_PRIVATE);
        return prefs.getString("topChannels", null);
    }

    /**
     * Each time setter here updates the public field and commits it to CINE_PREFS under the
     * field's name.
     */
    public final void setHomeResponseTime(long homeResponseTime) {
        this.homeResponseTime = homeResponseTime;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("homeResponseTime", homeResponseTime);
        editor.commit();
    }

    public final void setTrendingTagsResponseTime(long trendingTagsResponseTime) {
        this.trendingTagsResponseTime = trendingTagsResponseTime;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("trendingTagsResponseTime", trendingTagsResponseTime);
        editor.commit();
    }

    /**
     * Passing null removes the stored response, which setTabContentTypes relies on.
     */
    public final void setTrendingTagsResponse(String trendingTagsResponse) {
        this.trendingTagsResponse = trendingTagsResponse;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("trendingTagsResponse", trendingTagsResponse);
        editor.commit();
    }

    public final void setCategoryResponseTime(long categoryResponseTime) {
        this.categoryResponseTime = categoryResponseTime;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("categoryResponseTime", categoryResponseTime);
        editor.commit();
    }

    public final void setCategoryResponse(String categoryResponse) {
        this.categoryResponse = categoryResponse;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("categoryResponse", categoryResponse);
        editor.commit();
    }

    /**
     * Null both when not loaded and after setTabContentTypes clears it; an absent key also yields
     * null.
     */
    public final String getCategoryResponse() {
        if (categoryResponse == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            categoryResponse = prefs.getString("categoryResponse", null);
        }
        return categoryResponse;
    }

    public final void setBannerResponseTime(long bannerResponseTime) {
        this.bannerResponseTime = bannerResponseTime;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("bannerResponseTime", bannerResponseTime);
        editor.commit();
    }

    public final void setBannerResponse(String bannerResponse) {
        this.bannerResponse = bannerResponse;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bannerResponse", bannerResponse);
        editor.commit();
    }

    /**
     * Rereads the stored flag only while the field is true, so once it becomes false it stays
     * false until the process restarts.
     */
    public final boolean isShowHomeTabs() {
        if (showHomeTabs) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            showHomeTabs = prefs.getBoolean("showHomeTabs", true);
        }
        return showHomeTabs;
    }

    /**
     * Only the field changes; nothing is written to CINE_PREFS.
     */
    public final void setDataValid(boolean dataValid) {
        this.dataValid = dataValid;
    }

    public final void setDynamic(int dynamic) {
        this.dynamic = dynamic;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dynamic", dynamic);
        editor.commit();
    }

    /**
     * Clears the stored category, trending-tags and for-you responses (both field and CINE_PREFS)
     * before saving the list, so getCategoryResponse returns null afterwards; their response times
     * are left as they were.
     */
    public final void setTabContentTypes(List<Integer> contentTypes) {
        setCategoryResponse(null);
        setTrendingTagsResponse(null);
        setForYouResponse(null);
        tabContentTypes = contentTypes;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The list is saved as one joined string, which getTabContentTypes parses back.
        editor.putString("tabContentType", CommonUtils.joinIntList(contentTypes));
        editor.commit();
    }

    public final List<Integer> getTabContentTypes() {
        if (tabContentTypes == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            // Parsed once and cached; with no stored value, defaultTabContentTypes is parsed.
            tabContentTypes = CommonUtils.parseIntList(this, prefs.getString("tabContentType", defaultTabContentTypes));
        }
        return tabContentTypes;
    }

    public final void setForYouResponseTime(long forYouResponseTime) {
        this.forYouResponseTime = forYouResponseTime;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("forYouResponseTime", forYouResponseTime);
        editor.commit();
    }

    public final void setForYouResponse(String forYouResponse) {
        this.forYouResponse = forYouResponse;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("forYouResponse", forYouResponse);
        editor.commit();
    }

    /**
     * Read from CINE_PREFS, unlike getVersionCode, which reads the installed package; 0 stays the
     * marker for not loaded.
     */
    public final int getAppVersionCode() {
        if (appVersionCode == 0) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            appVersionCode = prefs.getInt("appVersionCode", 0);
        }
        return appVersionCode;
    }

    /**
     * Builds the S3 client once: HTTPS only, 30000 ms connect and socket timeouts and 0 retries,
     * so a failed request fails at once. The credentials provider uses the AP_NORTHEAST_1 region
     * while the client targets AP_SOUTH_1.
     */
    public final AmazonS3Client getAmazonS3Client() {
        if (s3Client == null) {
            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setProtocol(Protocol.HTTPS);
            configuration.setConnectionTimeout(30000);
            configuration.setSocketTimeout(30000);
            configuration.setMaxErrorRetry(0);
            if (credentialsProvider == null) {
                credentialsProvider = new CognitoCachingCredentialsProvider(
                        this,
                        "YOUR_COGNITO_IDENTITY_POOL_ID",
                        Regions.AP_NORTHEAST_1
                );
            }
            s3Client = new AmazonS3Client(credentialsProvider, configuration);
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        }
        return s3Client;
    }

    /**
     * Built on the shared S3 client, so it gets the same timeouts and credentials; onCreate calls
     * this to cancel uploads.
     */
    public final TransferUtility getTransferUtility() {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(getAmazonS3Client(), this);
        }
        return transferUtility;
    }

    public final void setMoreTabContentTypes(List<Integer> moreTabContentTypes) {
        this.moreTabContentTypes = moreTabContentTypes;
        SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved as a joined string, the form getMoreTabContentTypes parses back.
        editor.putString("moreTabContentType", CommonUtils.joinIntList(moreTabContentTypes));
        editor.commit();
    }

    public final List<Integer> getMoreTabContentTypes() {
        if (this.moreTabContentTypes == null) {
            SharedPreferences prefs = getSharedPreferences("CINE_PREFS", MODE_PRIVATE);
            // Parsed once and cached; with nothing stored, the short-movie and applications
            // defaults are used.
            this.moreTabContentTypes = CommonUtils.parseIntList(this, prefs.getString("moreTabContentType", defaultMoreTabContentTypes));
        }
        return this.moreTabContentTypes;
    }
}
