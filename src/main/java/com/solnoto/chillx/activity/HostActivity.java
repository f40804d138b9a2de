/*
 * Serves as the shared base for the app's screens. It inflates one layout that holds a toolbar, a
 * fragment container and a left and a right navigation drawer, then routes toolbar clicks, drawer
 * picks and the back key to other activities or to opening and closing the drawers. Lifecycle
 * callbacks register the activity with the ChillX application as currentActivity and
 * visibleActivity, attach the data helper, and re-apply the stored language. Between onResume and
 * onPause they also keep a data-usage receiver registered and a one-second usage timer running.
 * Logout runs in two steps: confirming the logout dialog clears local user data and, when a user
 * id exists, starts a user-actions sync; an empty result in onTaskResult then cancels offline
 * downloads, prunes stored actions and opens login. Subclasses adapt it by overriding
 * getRequestedTab, getTabType and the retry and purchase hooks, and by calling the toolbar,
 * fragment and progress helpers.
 */
package com.solnoto.chillx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.SnackbarContentLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.adapter.LanguageAdapter;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.callback.Marker;
import com.solnoto.chillx.callback.StatusListener;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.DrawerFragment;
import com.solnoto.chillx.fragment.DrawerFragment2;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.ActionManager;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.ItemRegistry;
import com.solnoto.chillx.model.NamedFlag;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.service.CancelDownloadService;
import com.solnoto.chillx.service.VideoUploadIntentService;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.tasks.SyncTask;
import com.solnoto.chillx.tasks.UserActionsSyncTask;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.DeviceUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.view.ButteryProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.ag;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own toolbar icons and floating action buttons, as the
 * listener for AlertDialogFragment dismissals keyed by fragment tag, and as the receiver of task
 * results, progress and status callbacks. Subclasses inherit all of these and can override only
 * the non-final ones.
 */
public abstract class HostActivity extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener, AlertDialogFragment.DialogListener, Marker, ItemsCallback, StatusListener {

    /**
     * Four states of a load, 1 to 4: idle, loading, done with nothing to show, failed. The
     * constants are declared out of order, and the array lists them in ascending order.
     */
    public static final class LoadState {

        protected LoadState() {
        }

        public static final int FAILED = 0x00000004;
        public static final int LOADING = 0x00000002;
        public static final int IDLE = 0x00000001;
        public static final int EMPTY = 0x00000003;
        private static final int[] states = {IDLE, LOADING, EMPTY, FAILED};
    }

    private static final String TAG35 = HostActivity.class.getSimpleName();

    protected RelativeLayout actionButtonsLayout;
    protected ImageView actionBackButton;
    protected ImageView actionHomeButton;
    /**
     * Set by setAlertPending and cleared by onDone. This class only writes it, so any reader is a
     * subclass.
     */
    protected boolean alertPending;
    /**
     * Nothing in this class assigns it, so getAdWrapper returns whatever a subclass stores there,
     * or null.
     */
    protected VmaxAdWrapper adWrapper;

    /**
     * Tag of the fragment last put in the content container by showFragment or replaceFragment. It
     * is saved and restored across recreation under "currentContentFragmentTag", and
     * checkLoginAndInvite uses it to hand that fragment to CreateUserTask.
     */
    protected String currentFragmentTag;

    protected Toolbar toolbar;

    protected DrawerLayout drawerLayout;

    protected AutoCompleteTextView searchAutoComplete;

    protected ImageView menuButton;

    protected ImageView backButton;
    protected ImageView searchButton;

    protected ImageView profileButton;

    protected TextView languageLabel;

    protected TextView emptyView;

    protected ButteryProgressBar progressBar;

    protected android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    /**
     * The most recent no-internet snackbar. showRetry and hideNoInternetSnackbar act on it and do
     * nothing while it is still null.
     */
    private Snackbar snackbar;

    /**
     * Built anew in the logout branch of onPositiveDismiss on each logout and used only there.
     */
    private GoogleSignInClient googleSignInClient;

    private LinearLayout leftDrawerContainer;

    private LinearLayout rightDrawerContainer;

    private LinearLayout statusAndToolbarLayout;

    private TextView submitLabel;
    private MenuItem optionsMenuItem;
    /**
     * True from onStop until the next onResume, not the next onStart. The data-usage receiver and
     * the delayed invite check skip showing dialogs while it is set.
     */
    private boolean stopped;
    private LanguageAdapter languageAdapter;
    private SharedPreferences prefs;
    private ImageView toolbarLogo;
    private UserActionLogger usageTracker;
    private TextView dummyStatusBar;
    /**
     * Created by the logout branch of onPositiveDismiss. onTaskResult's empty-result branch
     * dismisses it, so that branch relies on the logout flow having already run in this activity
     * instance.
     */
    private ProgressDialog logoutProgressDialog;
    /**
     * Built by showLanguageDialog. onLanguageSelected and the dialog's OK button index into it, so
     * both need the dialog to have been opened first.
     */
    private List<NamedFlag> languageItems;
    /**
     * Index picked in the language dialog. It is reset to the stored index each time the dialog
     * opens and changed only by onLanguageSelected.
     */
    private int selectedLanguage;
    private View navDrawerView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Shows a non-cancellable alert with the data-usage limit taken from the "data_limit" extra.
     * It runs for broadcasts matching the filter registered in onResume. Both branches build the
     * same dialog; the second shows it only while this activity is not stopped.
     */
    BroadcastReceiver dataUsageReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // A missing extra gives 0.
            int dataUsage = intent.getIntExtra("data_limit", 0);
            Activity activity = (Activity) context;
            if(!(activity instanceof HostActivity)){
                final Dialog dialog = new Dialog(HostActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(com.solnoto.chillx.premium.R.layout.alerts_dialog);
                dialog.setCancelable(false);
                // A transparent window background lets the custom layout's own background show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtTitle = (TextView) dialog
                        .findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_title);
                txtTitle.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Title));
                TextView txtMeassage = (TextView) dialog
                        .findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_message);

                // Only exactly 500 is labelled Mb; every other value is labelled Gb. So 500 shows
                // as the message plus " 500Mb", 2 as " 2Gb", and a missing extra as " 0Gb".
                if(dataUsage==500) {
                    txtMeassage.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Message) + " " + dataUsage + "Mb");

                }else {
                    txtMeassage.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Message) + " " + dataUsage + "Gb");

                }

                Button btnClose = (Button) dialog.findViewById(com.solnoto.chillx.premium.R.id.btn_1);
                // Only the second button is used. The first stays in the layout but is made
                // invisible, so it still takes its space and keeps the OK button in place.
                btnClose.setVisibility(View.INVISIBLE);
                Button btnOk = (Button) dialog.findViewById(com.solnoto.chillx.premium.R.id.btn_2);
                btnOk.setText(getResources().getString(com.solnoto.chillx.premium.R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.show();


            }else {

            // Skipped while stopped, so no dialog is attached to an activity that is no longer in
            // the foreground.
            if(!((HostActivity) activity).stopped) {

                final Dialog dialog = new Dialog(HostActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(com.solnoto.chillx.premium.R.layout.alerts_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtTitle = (TextView) dialog
                        .findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_title);
                txtTitle.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Title));
                TextView txtMeassage = (TextView) dialog
                        .findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_message);

                if(dataUsage==500) {
                    txtMeassage.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Message) + " " + dataUsage + "Mb");

                }else {
                    txtMeassage.setText(getResources().getString(com.solnoto.chillx.premium.R.string.Data_Usage_Message) + " " + dataUsage + "Gb");

                }
                Button btnClose = (Button) dialog.findViewById(com.solnoto.chillx.premium.R.id.btn_1);
                btnClose.setVisibility(View.INVISIBLE);
                Button btnOk = (Button) dialog.findViewById(com.solnoto.chillx.premium.R.id.btn_2);
                btnOk.setText(getResources().getString(com.solnoto.chillx.premium.R.string.ok));
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        }
            // For an ordered broadcast this stops delivery to receivers registered at a lower
            // priority than the 2 set in onResume.
            abortBroadcast();

        }
    };

    /**
     * Created while the activity is constructed on the main thread, so timerTask runs on the main
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Whole seconds since the last onResume. timerTask refreshes it once per second, and onPause
     * passes it to recordAppUsage.
     */
    private long elapsedSeconds = 0;

    private long resumeTimeMillis = 0;

    /**
     * Recomputes the elapsed time from resumeTimeMillis instead of adding one per tick, so a late
     * tick still gives the true total. It reposts itself every second until onPause removes it.
     */
    private Runnable timerTask = new Runnable() {

        @Override
        public final void run() {

            long now = System.currentTimeMillis();
            long difference = now - resumeTimeMillis;
            // Integer division truncates: resumed at 10,000 ms and run at 13,500 ms gives 3,500 /
            // 1000 = 3 seconds.
            elapsedSeconds = difference / 1000;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Looks up every view the helper methods below touch, so subclasses must let this run before
     * calling any of them. It also wires both drawers and copies the app-wide locale into this
     * activity's resources.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChillX application = (ChillX) getApplication();
        // Registers this as the application's current activity. onDestroy clears it only if it
        // still points here.
        application.currentActivity = this;
        application.attachDataHelper(this);
        prefs = application.getSharedPreferences("CINE_PREFS",
                Context.MODE_PRIVATE);
        setContentView(com.solnoto.chillx.premium.R.layout.activity_base);
        toolbar = (Toolbar) findViewById(com.solnoto.chillx.premium.R.id.appToolBar);
        setSupportActionBar(toolbar);

        // Give the toolbar's title view the toolbar height
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childAt = toolbar.getChildAt(i);
            // EditText extends TextView, so it is excluded explicitly. The loop stops at the first
            // plain TextView child it finds.
            if (childAt instanceof TextView && !(childAt instanceof  EditText)) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) ((TextView)childAt).getLayoutParams();
                // The height is written into the existing params object in place. That works here
                // because onCreate runs before the first layout pass.
                lp.height = getResources().getDimensionPixelSize(com.solnoto.chillx.premium.R.dimen.tool_bar_height);
                break;
            }
        }
        // Restores the tag written by onSaveInstanceState when the activity is recreated after
        // being killed.
        if (bundle != null) {
            currentFragmentTag = bundle.getString("currentContentFragmentTag");
        }

        toolbarLogo = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.toolbarLogo);

        languageLabel = (TextView) findViewById(com.solnoto.chillx.premium.R.id.lblLanguage);
        // The language label, the menu button and the search field start hidden. The back button
        // starts visible with an enlarged touch area.
        languageLabel.setVisibility(View.GONE);
        menuButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.imgMenu);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.imgBack);
        backButton.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
        expandTouchArea(backButton);
        searchButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.imgSearch);
        searchButton.setOnClickListener(this);
        profileButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.imgProfile);
        profileButton.setOnClickListener(this);
        emptyView = (TextView) findViewById(com.solnoto.chillx.premium.R.id.emptyView);
        submitLabel = (TextView) findViewById(com.solnoto.chillx.premium.R.id.lblSubmit);
        searchAutoComplete = (AutoCompleteTextView) findViewById(com.solnoto.chillx.premium.R.id.autocompleteSearch);
        searchAutoComplete.setVisibility(View.GONE);
        // Receives the elapsed seconds of each foreground stay, in onPause.
        usageTracker = new UserActionLogger(application);
        navDrawerView = findViewById(com.solnoto.chillx.premium.R.id.navDrawerLayout);
        leftDrawerContainer = (LinearLayout) findViewById(com.solnoto.chillx.premium.R.id.rootNavigationDrawerLeft);
        rightDrawerContainer = (LinearLayout) findViewById(com.solnoto.chillx.premium.R.id.rootNavigationDrawerRight);
        dummyStatusBar = (TextView) findViewById(com.solnoto.chillx.premium.R.id.vwDummyStatusBar);
        progressBar = (ButteryProgressBar) findViewById(com.solnoto.chillx.premium.R.id.butteryProgressBar);
        statusAndToolbarLayout = (LinearLayout) findViewById(com.solnoto.chillx.premium.R.id.llStatusAndToolbar);
        drawerLayout = (DrawerLayout) findViewById(com.solnoto.chillx.premium.R.id.navDrawerLayout);
        // On SDK 21 and up, DetailsActivity toggles fullscreen in these overrides. onDrawerOpened
        // also starts a SyncTask whenever SyncTask.synced is false and the left drawer is open.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout,
                com.solnoto.chillx.premium.R.string.drawer_open, com.solnoto.chillx.premium.R.string.drawer_close) {

            @Override
            public final void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && HostActivity.this instanceof DetailsActivity) {
                    enableFullscreen();
                }
                // Resets the scrim to colour 0, which is fully transparent, each time a drawer
                // opens. This matches the value set just after the toggle is attached.
                drawerLayout.setScrimColor(0);
                if (drawerLayout.isDrawerOpen(Gravity.START) && !SyncTask.synced) {
                    AsyncTaskRunner.executeTask(
                            new SyncTask((ChillX) getApplication(),
                                    HostActivity.this), new Void[0]);
                }
            }

            @Override
            public final void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && HostActivity.this instanceof DetailsActivity) {
                    disableFullscreen();
                }
            }

        };
        // setDrawerListener keeps a single listener, so the toggle becomes the drawer's only
        // listener and any earlier one is replaced.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setScrimColor(0);
        drawerLayout.setDrawerLockMode(0x00000001, 0x00000005);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ChillXDatabase database = ChillXDatabase.getInstance(application);
        // While the database reports a sync in progress, no left drawer fragment is added, and
        // later lookups of it by tag find nothing. onTaskResult null-checks that lookup before
        // using it.
        boolean isSyncing = database.isSyncing;
        // Fragments are tagged with their simple class name, and the same tag is used for every
        // later lookup. A fragment the system restored after recreation is therefore reused rather
        // than added a second time.
        DrawerFragment leftDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentByTag(
                DrawerFragment.class.getSimpleName());
        if (!isSyncing && leftDrawerFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            leftDrawerFragment = new DrawerFragment();
            fragmentTransaction.add(com.solnoto.chillx.premium.R.id.rootNavigationDrawerLeft, leftDrawerFragment,
                    leftDrawerFragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        }
        DrawerFragment2 rightDrawerFragment = (DrawerFragment2) getSupportFragmentManager().findFragmentByTag(
                DrawerFragment2.class.getSimpleName());
        if (rightDrawerFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            rightDrawerFragment = new DrawerFragment2();
            fragmentTransaction.add(com.solnoto.chillx.premium.R.id.rootNavigationDrawerRight, rightDrawerFragment,
                    rightDrawerFragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        }
        // Runs both pending commits right away, so the drawer fragments already exist when
        // onCreate returns and later code can find them by tag.
        getSupportFragmentManager().executePendingTransactions();

        actionButtonsLayout = (RelativeLayout) findViewById(com.solnoto.chillx.premium.R.id.rlNavLayout);
        actionHomeButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.action_button_home);
        actionBackButton = (ImageView) findViewById(com.solnoto.chillx.premium.R.id.action_button_back);

        Resources resource = getResources();
        Configuration conf = resource.getConfiguration();
        // Copies the application's locale into this activity's resources, so strings resolve in
        // the language chosen app-wide rather than the device default.
        conf.locale = ChillX.getInstance().getResources().getConfiguration()
                .locale;
        DisplayMetrics metrics = resource.getDisplayMetrics();
        resource.updateConfiguration(conf, metrics);
    }

    /**
     * Dispatches on view id. It covers the toolbar icons registered in onCreate and the floating
     * home and back buttons registered by enableActionButtons; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case com.solnoto.chillx.premium.R.id.action_button_home:
            // Clear-top with single-top brings an existing HomeActivity forward and drops the
            // activities above it, instead of stacking another copy. The launch also carries
            // "homeFloatbutton" set to true.
            Intent floatingIntent = new Intent(getApplication(),
                    HomeActivity.class);
            floatingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            floatingIntent.putExtra("homeFloatbutton", true);
            startActivity(floatingIntent);
            break;
        case com.solnoto.chillx.premium.R.id.action_button_back:
            onBackPressed();
            break;
        case com.solnoto.chillx.premium.R.id.imgMenu:
            // Three outcomes: the left drawer is open, the drawer indicator is enabled, or
            // neither, which falls back to back navigation.
            if (drawerLayout.isDrawerOpen(leftDrawerContainer)) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            } else if (drawerToggle.isDrawerIndicatorEnabled()) {
                drawerLayout.openDrawer(leftDrawerContainer);
            } else {
                onBackPressed();
            }
            break;
        case com.solnoto.chillx.premium.R.id.imgBack:
            onBackPressed();
            break;
        case com.solnoto.chillx.premium.R.id.imgProfile:
            // The profile icon only opens the right drawer; a tap while that drawer is open does
            // nothing.
            if (!drawerLayout.isDrawerOpen(rightDrawerContainer)) {
                drawerLayout.openDrawer(rightDrawerContainer);
            }
            break;
        case com.solnoto.chillx.premium.R.id.imgSearch:
            // Each tap starts a new FirstSearchActivity with no flags, so repeated taps stack
            // copies.
            startActivity(new Intent(this, FirstSearchActivity.class));
            break;
        default:
            break;
        }

    }

    /**
     * Adds the same window flag that disableFullscreen clears, so the two calls undo each other.
     * The drawer toggle calls them only in DetailsActivity on SDK 21 and up.
     */
    protected final void enableFullscreen() {
        getWindow().addFlags(0x00000400);
    }

    protected final void disableFullscreen() {
        getWindow().clearFlags(0x00000400);
    }

    protected void setToolbarLogoVisibility(int visibility) {
        toolbarLogo.setVisibility(visibility);
    }

    /**
     * Does nothing until optionsMenuItem is assigned, and nothing in this class assigns it.
     */
    protected final void setOptionsMenuItemVisible(boolean visible) {
        if (optionsMenuItem != null) {
            optionsMenuItem.setVisible(visible);
        }
    }

    protected final void setSearchVisibility(int visibility) {
        searchAutoComplete.setVisibility(visibility);
    }

    /**
     * Marks this as the visible activity. onStop clears that only if no later activity has taken
     * its place.
     */
    protected void onStart() {
        super.onStart();
        ((ChillX) getApplication()).visibleActivity = this;
        // Both branches call attachDataHelper. Only non-home activities dismiss the snackbar
        // when it returns true (connected).
        if (!(this instanceof HomeActivity)) {
            ChillX application = (ChillX) getApplication();
            if (application.attachDataHelper(this)) {
                hideNoInternetSnackbar();
            }
        } else {
            ChillX application = (ChillX) getApplication();
            application.attachDataHelper(this);
        }

        android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle;
        boolean isHome;
        // Runs only when "this is a HomeActivity" differs from the toggle's drawer indicator
        // state. It then sets the indicator to match, so later starts in the same activity skip
        // this block.
        if (drawerToggle != null && (actionBarDrawerToggle = drawerToggle) != null
                && (isHome = this instanceof HomeActivity)
                != actionBarDrawerToggle.isDrawerIndicatorEnabled()) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(isHome);

        }
        // Re-applies the stored language font on every start, so a language change made in another
        // screen shows up on return.
        applyLocale();
    }

    /**
     * Only the content fragment tag is saved. Drawer state and other fields are rebuilt in
     * onCreate.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentContentFragmentTag", currentFragmentTag);
    }

    protected void onStop() {
        super.onStop();
        stopped = true;
        ChillX application = (ChillX) getApplication();
        // When one activity starts another, the new one's onStart runs before the old one's
        // onStop. This check keeps the old activity from wiping the newer one's registration.
        if (application.visibleActivity == this) {
            application.visibleActivity = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears drawable callbacks and empties the drawer view tree, so drawables that outlive
        // the views no longer point back into them.
        detachViewTree(navDrawerView);
        ChillX application = (ChillX) getApplication();
        // If another activity is already registered as current, it is left in place. Instead, a
        // runnable built from the application is posted to the application's main handler.
        if (application.currentActivity != null) {
            if (application.currentActivity == this) {
                application.currentActivity = null;
            } else {
                application.mainHandler.post(new com.solnoto.chillx.app.ChillX$1(
                        application));
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration; the activity
        // handles the change itself instead of being recreated.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the stored language name to its LanguageFragment.Language entry, then hands that
     * entry's code and the stored font asset to applyLanguageFont.
     */
    protected final void applyLocale() {
        UserPrefs prefs = UserPrefs.getInstance((ChillX) getApplication());
        LanguageFragment.Language language = LanguageFragment.Language.fromName(prefs.getLanguageName());
        prefs.applyLanguageFont(language.code, prefs.getLanguageAsset());
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onCreate and state restore, so the indicator matches whether a
        // drawer is open. The null check covers subclasses whose onCreate leaves the toggle unset.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void startSearch(String search) {
        // Passes the query to a new SearchActivity under the extra "searchItem".
        Intent intent = new Intent(this, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchItem", search);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Pairs each title with the icon at the same index, except the last title. The final item is
     * Logout when a registration id is stored and Login otherwise, and both use the logout icon.
     * With nine titles this gives eight array items plus one account item, nine in all.
     */
    public List<DrawerFragment2.NavItem> getDrawerItems() {
        List<DrawerFragment2.NavItem> drawerItems = new ArrayList<DrawerFragment2.NavItem>();
        String[] titlesArray = getResources().getStringArray(
                com.solnoto.chillx.premium.R.array.navigation_right_drawer_item_titles);
        TypedArray iconTypedArray = getResources().obtainTypedArray(
                com.solnoto.chillx.premium.R.array.navigation_right_drawer_item_icons_selectors);
        // The icon array needs at least length - 1 entries, in the same order as the titles.
        for (int i = 0; i < titlesArray.length - 1; i++) {
            drawerItems.add(new DrawerFragment2.NavItem(titlesArray[i], iconTypedArray.getDrawable(i)));
        }
        if (UserPrefs.getInstance((ChillX) getApplicationContext()).getRegistrationId() != null) {
            drawerItems
                    .add(new DrawerFragment2.NavItem(
                            getResources()
                                    .getString(
                                            com.solnoto.chillx.premium.R.string.navigation_drawer_right_item_logout),
                            getResources().getDrawable(
                                    com.solnoto.chillx.premium.R.drawable.rgt_nav_logout_selector)));
        } else {
            drawerItems
                    .add(new DrawerFragment2.NavItem(
                            getResources()
                                    .getString(com.solnoto.chillx.premium.R.string.login),
                            getResources().getDrawable(
                                    com.solnoto.chillx.premium.R.drawable.rgt_nav_logout_selector)));
        }
        // TypedArray instances are pooled, so this one is recycled once every drawable has been
        // read.
        iconTypedArray.recycle();
        return drawerItems;
    }

    protected final void rateApp() {
        com.c.a.a.a_2.c().a(
                new com.c.a.a.l("Rate Chillx Clicked"));
        String packageName = getPackageName();
        // Tries the store app's market: URI first. If no activity can handle it, falls back to the
        // web listing for the same package id, which a browser can open.
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    private void startIntentClearingTop(Intent intent) {
        // A null intent is ignored. The right-drawer handler relies on this when it only switches
        // profile tabs in place. setFlags replaces any flags already on the intent.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void showProfileTab(int profileTabTypeId) {
        // Valid only when this is a ProfileActivity; the cast throws otherwise. After selecting
        // the tab it refreshes the right drawer's highlight.
        ProfileActivity profileActivity = (ProfileActivity) this;
        profileActivity.selectProfileTab(profileTabTypeId);
        updateRightNavSelection();
    }

    public final void showLogoutDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                this,
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.navigation_drawer_right_item_logout),
                null,
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.alert_logout_msg),
                getResources().getString(com.solnoto.chillx.premium.R.string.yes), getResources()
                        .getString(com.solnoto.chillx.premium.R.string.no));
        // Registered under "logoutDialog", which onPositiveDismiss and onNegativeDismiss match to
        // carry out or drop the logout.
        dialog.show(getSupportFragmentManager(), "logoutDialog");
    }

    /**
     * Index of this screen in the left drawer, or -1 for none. navigateTo uses it to avoid
     * reopening the screen already shown, and updateLeftNavSelection does nothing when it is -1.
     */
    protected int getRequestedTab() {
        return -1;
    }

    /**
     * Index of this screen in the right drawer, or -1 for none. A right-drawer pick equal to it
     * only closes the drawer, and updateRightNavSelection skips the refresh on -1.
     */
    protected int getTabType() {
        return -1;
    }

    /**
     * Adds the fragment on top of whatever the container holds rather than replacing it.
     * commitAllowingStateLoss lets the commit go through even after state was saved, but such a
     * change is lost if the activity is then recreated.
     */
    public void showFragment(BaseFragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(com.solnoto.chillx.premium.R.id.fragmentContainer, fragment,
                fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
        currentFragmentTag = fragmentTag;
    }

    /**
     * With addToBackStack the back key undoes the replace; without it the replaced fragment is
     * gone for good. Either way the new tag becomes currentFragmentTag.
     */
    public void replaceFragment(int containerViewId, BaseFragment fragment, String fragmentTag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
        currentFragmentTag = fragmentTag;
    }

    /**
     * Uses the same state-loss-tolerant commit as the add and replace helpers, and leaves
     * currentFragmentTag unchanged.
     */
    public final void removeFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The result is cast to BaseFragment, so the tag must name a BaseFragment or none. An unknown
     * tag returns null.
     */
    protected BaseFragment findFragmentByTag(String fragmentTag) {
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * The message is ignored. runOnUiThread lets callers on any thread show the snackbar, which is
     * anchored to the drawer layout.
     */
    public void onError(String message) {
        runOnUiThread(new Runnable() {

            public final void run() {

                showNoInternetSnackbar(drawerLayout);
            }
        });
    }

    /**
     * Handles the confirming dismissal of dialogs by tag; only the invite and logout dialogs are
     * acted on. fragmentTag must not be null, because equals is called on it.
     */
    public final void onPositiveDismiss(String fragmentTag) {
        if (fragmentTag.equals("connectionInviteDialog")) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("connectionInviteDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } else if (fragmentTag.equals("logoutDialog")) {
            // The progress dialog is dismissed here when there is no user id. Otherwise it is
            // dismissed by onTaskResult's empty-result branch.
            logoutProgressDialog = ProgressDialog
                    .show(HostActivity.this,
                            getResources().getString(
                                    com.solnoto.chillx.premium.R.string.logging_out),
                            getResources().getString(com.solnoto.chillx.premium.R.string.please_wait),
                            true);
            UserPrefs usr = UserPrefs
                    .getInstance((ChillX) getApplicationContext());
            // Without a user id, goToLogin finishes the activity at once. finish does not end this
            // method, so the local reset below still runs before it returns.
            if (usr.hasUserId()) {
                AsyncTaskRunner.executeTask(new UserActionsSyncTask(
                        (ChillX) getApplicationContext(), HostActivity.this),
                        new Void[0]);
            } else {
                logoutProgressDialog.dismiss();
                goToLogin();
            }
            UserPrefs user = UserPrefs.getInstance((ChillX) getApplicationContext());
            UserPreferences interestManager = user.getUserPreferences();
            // Moves every selected interest to the unselected set. The update with a null where
            // clause resets isSelected on all Interests rows to match. dirty is set before
            // save so the save sees the change.
            interestManager.unselectedGenres.addAll(interestManager.selectedGenres);
            interestManager.selectedGenres.clear();
            ChillXDatabase interestDatabase = ChillXDatabase.getInstance(interestManager.app);
            ContentValues values = new ContentValues();
            values.put("isSelected", Integer.valueOf(0));
            interestDatabase.database.update("Interests", values, null, null);
            interestManager.dirty = true;
            interestManager.save();
            // Cancels every pending video upload and empties the upload table as part of logout.
            refreshSettings();
            // Resets to the default language, with the font file name read from that entry's
            // string resource.
            LanguageFragment.Language language = LanguageFragment.Language.getDefault();
            UserPrefs.getInstance((ChillX) getApplicationContext()).setLanguage(
                    language,
                    getResources().getString(language.fontFileNameRes),
                    false);
            com.facebook.login.LoginManager.a();
            com.facebook.login.LoginManager.b();

            // A new client is built on each logout. The two calls below attach callbacks with
            // empty bodies, so their results are not acted on.
            googleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.f).b().d());
            GoogleSignInClient signOutClient = googleSignInClient;
            ag
                    .a(
                            com.google.android.gms.auth.api.signin.internal.e.a(signOutClient.g_3, signOutClient.a,
                                    signOutClient.a() == GoogleSignInClient.b_2.c)
                    )
                    .a(this, new com.google.android.gms.b.a_2<Void>() {
                        @Override
                        public final void a(com.google.android.gms.b.e<Void> task) {

                        }
                    });

            GoogleSignInClient revokeClient = googleSignInClient;
            ag
                    .a(
                            com.google.android.gms.auth.api.signin.internal.e.b(revokeClient.g_3, revokeClient.a,
                                    revokeClient.a() == GoogleSignInClient.b_2.c)
                    )
                    .a(this, new com.google.android.gms.b.a_2<Void>() {

                        @Override
                        public final void a(com.google.android.gms.b.e<Void> task) {

                        }
                    });
            // Clears the stored account fields one at a time, calling getInstance again on each
            // line. Gender goes back to NO_GENDER and the last login time to 0.
            UserPrefs.getInstance((ChillX) getApplicationContext()).setUsername(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setUserId(0);
            UserPrefs.getInstance((ChillX) getApplicationContext()).deviceToken = null;
            UserPrefs.getInstance((ChillX) getApplicationContext()).setEmail(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setMobileNumber(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setFbUserId(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setGPlusToken(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).clear();
            UserPrefs.getInstance((ChillX) getApplicationContext()).setPhotoUrl(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setBirthDate(null);
            UserPrefs.getInstance((ChillX) getApplicationContext()).setGender(UserPrefs.Gender.NO_GENDER);
            UserPrefs.getInstance((ChillX) getApplicationContext()).accessToken = null;
            UserPrefs.getInstance((ChillX) getApplicationContext()).setLastLoginTime(0L);
            // The logout dialog is dismissed last, after all the clearing above has run.
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("logoutDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    private void refreshSettings() {
        ChillX application = (ChillX) getApplication();
        ChillXDatabase database = ChillXDatabase.getInstance(application);
        // Each upload is cancelled from the loaded list before the table is emptied, because after
        // the DELETE no rows would be left to find them from.
        for (VideoItem videoItem : database.loadVideoUploads()) {
            VideoUploadIntentService
                    .cancelUpload(videoItem, application);
        }
        database.database.execSQL(
                "DELETE FROM VideoUpload;");
    }

    /**
     * Handles the other dismissal by tag for the invite, purchase and logout dialogs. For purchase
     * and logout it only dismisses; for the invite it also sends a share intent.
     */
    public final void onNegativeDismiss(String fragmentId) {
        if (fragmentId.equals("connectionInviteDialog")) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("connectionInviteDialog");
            UserPrefs usr = UserPrefs.getInstance((ChillX) getApplication());
            String referralLink = usr.getShortUrl();
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The shared text is "Install Chillx App Now:  " followed by the stored short URL.
            String shareBody = "Install Chillx App Now:  " + referralLink;
            sharingIntent
                    .putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            // If no app handles ACTION_SEND, the exception is swallowed and the dialog is still
            // dismissed below.
            try {
                startActivityForResult(sharingIntent, 0);
            } catch (ActivityNotFoundException e) {
            }
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } else if (fragmentId.equals("purchaseDialog")) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("purchaseDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } else if (fragmentId.equals("logoutDialog")) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("logoutDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * Both click callbacks are empty; dialogs in this class act only on dismissal.
     */
    public final void onPositiveClick(String dialogFragmentTag, int checkedItemId) {
    }

    public final void onNegativeClick(String dialogFragmentTag, int checkedItemId) {
    }

    /**
     * Takes one of three paths. With no user id it starts CreateUserTask for the current content
     * fragment. With a user but no referral link, it generates one and checks again after a wait.
     * Otherwise it shows the invite dialog at once.
     */
    protected final void checkLoginAndInvite() {
        final UserPrefs usr = UserPrefs
                .getInstance((ChillX) getApplication());
        if (!usr.hasUserId()) {
            String currentContentFragmentTag = currentFragmentTag;
            AsyncTaskRunner.executeTask(
                    new CreateUserTask(this, this,
                            findFragmentByTag(currentContentFragmentTag), true),
                    new Void[0]);
        } else if (usr.getShortUrl() == null) {
            usr.generateReferralLink();
            // The link is checked only once, two seconds later, on a plain thread, and there is no
            // retry; a link that arrives later than that gives the error toast. Both outcomes
            // return to the UI thread through runOnUiThread.
            Thread t = new Thread(new Runnable() {

                @Override
                public final void run() {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (usr.getShortUrl() == null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public final void run() {

                                Toast.makeText(
                                        getApplication(),
                                        getResources()
                                                .getString(
                                                        com.solnoto.chillx.premium.R.string.unexpected_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public final void run() {

                                // The two-second wait may outlast the screen's visible time.
                                // Skipping while stopped keeps the dialog off a hidden activity.
                                if (!stopped) {
                                    showInviteDialog();
                                }
                            }
                        });
                    }
                }
            });
            t.start();
        } else {
            // show dialog
            showInviteDialog();
        }
    }

    /**
     * Dispatches left-drawer picks by position. Positions 0 to 4 and 8 to 10 start activities, 5
     * runs the invite flow, 6 opens the store listing and 7 the language dialog. Example: with
     * getRequestedTab() returning 3 and replaceCurrent false, position 3 only closes the drawer,
     * while position 4 starts SubscriptionActivity.
     */
    public void navigateTo(int position, Bundle bundle, boolean replaceCurrent) {
        if (replaceCurrent || getRequestedTab() != position) {
            Intent intent = null;
            switch (position) {
            case 0:
                drawerLayout.closeDrawer(leftDrawerContainer);
                intent = new Intent(getApplicationContext(),
                        ProfileActivity.class);
                break;
            case 1:
                intent = new Intent(getApplicationContext(),
                        HomeActivity.class);
                // With replaceCurrent, HomeActivity becomes the root of a new task and every other
                // activity is cleared, as the language dialog does after a change. Otherwise an
                // existing HomeActivity is brought forward instead.
                if (replaceCurrent) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                break;
            case 2:
                intent = new Intent(getApplicationContext(),
                        OffersActivity.class);
                break;
            case 3:
                intent = new Intent(getApplicationContext(),
                        RewardsActivity.class);
                break;
            case 4:
                intent = new Intent(getApplicationContext(),
                        SubscriptionActivity.class);
                break;
            case 5:
                checkLoginAndInvite();
                break;
            case 6:
                rateApp();
                break;
            case 7:
                showLanguageDialog();
                break;

            case 8:
                intent = new Intent(getApplicationContext(),
                        SettingsActivity.class);
                break;
            case 9:
                intent = new Intent(getApplicationContext(),
                        HelpActivity.class);
                break;
            case 10:
                intent = new Intent(getApplicationContext(),
                        AboutUSActivity.class);
                break;
            default:
                break;
            }
            // Positions 5 to 7 and unknown positions leave intent null, so nothing is started and
            // the bundle is dropped.
            if (intent != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
            // The left drawer is closed on both paths, including when the chosen screen is already
            // showing.
            drawerLayout.closeDrawer(leftDrawerContainer);
        } else {
            drawerLayout.closeDrawer(leftDrawerContainer);
        }
    }

    /**
     * Dispatches right-drawer picks by position. Positions 0 to 4 are profile tabs: from another
     * screen they open ProfileActivity with the position as "profileTabTypeId", and inside
     * ProfileActivity they switch tabs in place. Position 5 opens preferences, 6 opens history,
     * and 7 logs out or goes to login. A position equal to getTabType only closes the drawer.
     */
    public void onRightDrawerItemSelected(int position) {
        if (getTabType() != position) {
            Intent intent = null;
            switch (position) {
            case 0:
                if (!(this instanceof ProfileActivity)) {
                    intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("profileTabTypeId", position);
                } else {
                    showProfileTab(position);
                }
                startIntentClearingTop(intent);
                break;
            case 1:
                if (!(this instanceof ProfileActivity)) {
                    intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("profileTabTypeId", position);
                } else {
                    showProfileTab(position);
                }
                startIntentClearingTop(intent);
                break;
            case 2:
                if (!(this instanceof ProfileActivity)) {
                    intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("profileTabTypeId", position);
                } else {
                    showProfileTab(position);
                }
                startIntentClearingTop(intent);
                break;
            case 3:
                if (!(this instanceof ProfileActivity)) {
                    intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("profileTabTypeId", position);
                } else {
                    showProfileTab(position);
                }
                startIntentClearingTop(intent);
                break;
            case 4:
                if (!(this instanceof ProfileActivity)) {
                    intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("profileTabTypeId", position);
                } else {
                    showProfileTab(position);
                }
                startIntentClearingTop(intent);
                break;
            case 5:
                intent = new Intent(getApplicationContext(),
                        PreferencesActivity.class);
                startIntentClearingTop(intent);
                break;
            case 6:
                intent = new Intent(getApplicationContext(), HistoryActivity.class);
                startIntentClearingTop(intent);
                break;
            case 7:
                // LOGOUT
                if (UserPrefs.getInstance((ChillX) getApplicationContext())
                        .getRegistrationId() != null) {
                    // With a registration id, the confirmation dialog decides; without one, login
                    // opens straight away.
                    showLogoutDialog();
                } else {
                    goToLogin();
                }
                break;
            default:
                break;
            }
            drawerLayout.closeDrawer(rightDrawerContainer);
        } else {
            drawerLayout.closeDrawer(rightDrawerContainer);
        }
    }

    /**
     * The back key closes an open drawer first, checking left before right, and consumes the key.
     * Only when both drawers are closed does it reach the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(leftDrawerContainer)) {
                drawerLayout.closeDrawer(leftDrawerContainer);
                return true;
            }
            if (drawerLayout.isDrawerOpen(rightDrawerContainer)) {
                drawerLayout.closeDrawer(rightDrawerContainer);
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public void updateLeftNavSelection() {
        // Moves the left drawer's highlight to getRequestedTab(), using the DrawerFragment found
        // by its class-name tag.
        if (getRequestedTab() != -1) {
            DrawerFragment drawerFragment  = (DrawerFragment) getSupportFragmentManager()
                    .findFragmentByTag(DrawerFragment.class.getSimpleName());
            drawerFragment.setSelectedIndex(getRequestedTab());
        }
    }

    public final void updateRightNavSelection() {
        // Skipped when getTabType returns -1; otherwise it asks the right drawer fragment, found
        // by its class-name tag, to refresh.
        if (getTabType() != -1) {
            DrawerFragment2 frag  = (DrawerFragment2) getSupportFragmentManager()
                    .findFragmentByTag(DrawerFragment2.class.getSimpleName());
            frag.refreshNavigation();
        }
    }

    public final void setToolbarTitle(String title) {
        // Also shows the action bar, so setting a title undoes an earlier hideToolbar. The title
        // view is looked up inside the toolbar on every call.
        getSupportActionBar().show();
        TextView toolbarTitle = (TextView) toolbar.findViewById(com.solnoto.chillx.premium.R.id.toolbarTitle);
        toolbarTitle.setText(title);
    }

    /**
     * Sets a top margin, not padding, on the fragment container. The container's layout params are
     * replaced with new match-parent ones, so rules from its XML params no longer apply after the
     * first call.
     */
    protected void setContentTopPadding(int margin) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, margin, 0, 0);
        View fragmentContainer = findViewById(com.solnoto.chillx.premium.R.id.fragmentContainer);
        fragmentContainer.setLayoutParams(lp);
    }

    protected final void adjustStatusBarHeight() {
        // The dummy view is made visible only on SDK 21 and up, but its height is set on every
        // version, from the status bar height that DeviceUtils reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dummyStatusBar.setVisibility(View.VISIBLE);
        }
        dummyStatusBar.getLayoutParams().height = DeviceUtils.getStatusBarHeight(getResources());
    }

    public final void makeToolbarTransparent() {
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    public final void setContentShadowBackground() {
        statusAndToolbarLayout
                .setBackgroundResource(com.solnoto.chillx.premium.R.drawable.content_shadow_new);
    }

    public final void setToolbarBackground() {
        toolbar.setBackgroundResource(com.solnoto.chillx.premium.R.drawable.toolbar_back);
    }

    public final void setToolbarLogoVisible(boolean visible) {
        if (visible) {
            toolbarLogo.setVisibility(View.VISIBLE);
        } else {
            toolbarLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the dummy status bar view inside the layout, not the system status bar.
     */
    public final void setStatusBarColor(int color) {
        dummyStatusBar.setBackgroundColor(color);
    }

    /**
     * Leaves the fragments alone. It hides the action bar and, when clearTopMargin is set, resets
     * the container's top margin to 0.
     */
    public void resetFragmentStack(boolean clearTopMargin) {
        if (clearTopMargin) {
            setContentTopPadding(0);
        }
        getSupportActionBar().hide();
    }

    public void showToolbar() {
        getSupportActionBar().show();
    }

    public final void hideToolbar() {
        getSupportActionBar().hide();
    }

    public final void setToolbarTitleVisibility(int visibility) {
        toolbar.findViewById(com.solnoto.chillx.premium.R.id.toolbarTitle).setVisibility(visibility);
    }

    public final void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    /**
     * A raised toolbar casts a 4dp shadow over the content; a flat one none.
     */
    public final void setToolbarElevated(boolean elevated) {
        // The elevation is in pixels, so 4 dp is scaled by density: on a screen with density 2.0
        // this gives 8 px.
        ViewCompat.setElevation(toolbar, elevated ? 4 * getResources().getDisplayMetrics().density : 0);
    }

    public final void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        // Any exception from the visibility change is swallowed, so a call never throws, even when
        // the bar is absent.
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public final void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    protected void lockDrawer() {
        // The one-argument setDrawerLockMode applies the mode to every drawer, left and right
        // alike.
        drawerLayout.setDrawerLockMode(1);
    }



    /**
     * The result's length selects the case. An empty result ends a logout, one element refreshes
     * the left drawer list, and more than one shows the invite dialog when a user id exists, or
     * the no-internet snackbar otherwise.
     */
    public void onTaskResult(Object[] result) {
        if (result.length == 0) {
            // logout
            UserPrefs userPrefs = UserPrefs
                    .getInstance((ChillX) getApplicationContext());
            ChillX application2 = (ChillX) getApplicationContext();
            ActionManager actionManager = userPrefs.getActionManager();
            // Every saved item is visited, but only items marked offline get a
            // CancelDownloadService start. Each carries its timestamp as "downloadId" and its
            // contentId as "notificationId".
            for (Object clientKey : actionManager.actionIndex.getAllKeys()) {
                SavedItem savedItem = (SavedItem) actionManager.actionIndex
                        .find(clientKey);
                // cancel the download of offline items
                if (savedItem.offline) {
                    Intent intent = new Intent(application2,
                            CancelDownloadService.class);
                    intent.putExtra("downloadId", savedItem.timestamp);
                    intent.putExtra("notificationId", savedItem.contentId);
                    application2.startService(intent);
                }
            }

            // All four lookup maps are emptied along with the manager's actions and listeners. The
            // manager itself is then dropped from UserPrefs below.
            ItemRegistry actionIndex = actionManager.actionIndex;
            actionIndex.byTimestamp.clear();
            actionIndex.byIntegerId.clear();
            actionIndex.byStringId.clear();
            actionIndex.byStringKey.clear();
            actionManager.clearAll();
            actionManager.listeners.clear();

            // keep only saved user actions already sent to the server
            ChillXDatabase database = ChillXDatabase
                    .getInstance(application2);
            // A row is deleted when any condition holds, so only Saved rows with SentToServer
            // other than 0 and a Remark not starting "1," survive. Example: Saved, 1, "2,x" is
            // kept; Saved, 0, anything is deleted; Saved, 1, "1,x" is deleted.
            String[] whereArgs = { UserAction.ActionType.Saved.name(), "0" };
            database.database
                    .delete("UserActions",
                            "ActionType!=? or SentToServer=? or Remark LIKE '1,%'",
                            whereArgs);

            // Local data is cleared first; only then does the progress dialog close and login
            // open, and goToLogin also finishes this activity.
            userPrefs.actionManager = null;
            logoutProgressDialog.dismiss();
            goToLogin();
        } else if (result.length == 1) {
            // This lookup may find nothing when the left drawer was not added during a database
            // sync, hence the null check.
            DrawerFragment drawerFragment  = (DrawerFragment) getSupportFragmentManager()
                    .findFragmentByTag(DrawerFragment.class.getSimpleName());
            if (drawerFragment != null) {
                drawerFragment.adapter.notifyDataSetChanged();
            }
        } else {
            if (UserPrefs.getInstance((ChillX) getApplication()).hasUserId()) {
                showInviteDialog();
            } else {
                // An empty message is passed; onError ignores the text and only shows the
                // snackbar.
                onError("");
            }
        }
    }

    public final void onTaskProgress(Object[] result) {
    }

    /**
     * Registers the data-usage receiver and starts the usage timer. onPause undoes both, so every
     * resume must be paired with a pause.
     */
    public void onResume() {
        super.onResume();
        ((ChillX) getApplication()).attachDataHelper(this);
        UserPrefs prefs = UserPrefs.getInstance((ChillX) getApplication());
        // The stored language is its display name, and the comparison below needs it to be
        // non-null.
        String language = prefs.getLanguageName();
        // The search button is shown only when the stored language is English (stored by its display name).
        searchButton.setVisibility(language.equals(LanguageFragment.Language.English.displayName) ? View.VISIBLE : View.GONE);
        // Cleared here rather than in onStart, so dialogs stay suppressed until the activity is
        // fully resumed.
        stopped = false;
        // register for data limit broadcast
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFil = new IntentFilter();
        // The action is the package name plus ".datausage". Priority 2 places this receiver among
        // the receivers of an ordered broadcast.
        intentFil.addAction(getApplication().getPackageName() + ".datausage");
        intentFil.setPriority(2);
        registerReceiver(dataUsageReceiver, intentFil);
        // The timer counts from now, and its first tick comes one second later.
        resumeTimeMillis = System.currentTimeMillis();
        handler.postDelayed(timerTask, 1000);
    }

    protected void onPause() {
        super.onPause();
        // unregister for data limit broadcast
        unregisterReceiver(dataUsageReceiver);
        // Records the whole seconds counted at the last tick before the pause.
        usageTracker.recordAppUsage(elapsedSeconds);
        handler.removeCallbacks(timerTask);
    }

    /**
     * Builds a cancellable dialog listing the available languages, with the stored one flagged.
     * The OK button applies a changed pick and restarts HomeActivity as a fresh task; the close
     * icon only dismisses.
     */
    protected final void showLanguageDialog() {
        final Dialog language_dialog = new Dialog(this);
        language_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        language_dialog.setContentView(com.solnoto.chillx.premium.R.layout.home_language_dialog_layout);
        language_dialog.setCancelable(true);
        TextView headerLabel = (TextView) language_dialog
                .findViewById(com.solnoto.chillx.premium.R.id.lblLanguage);
        Typeface light = ViewUtils.loadTypeface(this,
                "helveticabq_light.otf");
        headerLabel.setTypeface(light);
        ImageView cancel = (ImageView) language_dialog
                .findViewById(com.solnoto.chillx.premium.R.id.ivDiscard);
        Button ok = (Button) language_dialog
                .findViewById(com.solnoto.chillx.premium.R.id.btHomeLangOk);
        Typeface bold = ViewUtils.loadTypeface(this,
                "helvetica_bold.ttf");
        ok.setTypeface(bold);
        RecyclerView languageRecyclerView = (RecyclerView) language_dialog
                .findViewById(com.solnoto.chillx.premium.R.id.rv_home_select_lang);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        UserPrefs userPrefs = UserPrefs
                .getInstance((ChillX) getApplication());
        // A fresh list is built on each opening, so flags left by an earlier, cancelled opening
        // are gone.
        languageItems = buildLanguageList();
        languageAdapter = new LanguageAdapter(this,
                languageItems);
        languageRecyclerView.setAdapter(languageAdapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                language_dialog.dismiss();
            }
        });

        // The index captured when the dialog opens. The OK button changes the language only if
        // onLanguageSelected moved selectedLanguage away from it.
        final int selected = userPrefs.settings.getSelectedLanguage();

        // selected stays fixed at the stored index, while selectedLanguage follows
        // onLanguageSelected. Example: opened with 0 stored and row 2 tapped, OK sees 0 != 2 and
        // applies row 2; with no tap it only dismisses.
        selectedLanguage = userPrefs.settings.getSelectedLanguage();
        ok.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (selected != selectedLanguage) {
                    int index = selectedLanguage;
                    UserPrefs userPrefs = UserPrefs
                            .getInstance((ChillX) getApplicationContext());
                    // Matches the row text against the localized language names, ignoring case. A
                    // row that matches none sets no language but still triggers the restart below.
                    if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_english))) {
                        userPrefs.setLanguage(LanguageFragment.Language.English, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.english_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_hindi))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Hindi, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.hindi_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_marathi))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Marathi, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.marathi_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_gujarati))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Gujarati, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.gujarati_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_telagu))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Telugu, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.telugu_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_tamil))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Tamil, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.tamil_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_kannada))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Kannada, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.kannada_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_malayalam))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Malayalam, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.malayalam_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_bengali))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Bengali, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.bengali_asset_font_file_name),
                                true);
                    } else if (languageItems.get(index).name
                            .equalsIgnoreCase(getResources().getString(
                                    com.solnoto.chillx.premium.R.string.language_punjabi))) {
                        userPrefs.setLanguage(LanguageFragment.Language.Punjabi, getResources()
                                .getString(
                                        com.solnoto.chillx.premium.R.string.punjabi_asset_font_file_name),
                                true);
                    }
                    // Restarts HomeActivity as the root of a new task so every screen is rebuilt
                    // in the new language.
                    navigateTo(1, null, true);
                }
                language_dialog.dismiss();
            }
        });
        language_dialog.show();
    }

    /**
     * Keeps exactly one row flagged by clearing all flags and then setting the picked one. It
     * needs showLanguageDialog to have built languageItems and languageAdapter, and an index
     * outside the list throws.
     */
    public final void onLanguageSelected(int index) {
        selectedLanguage = index;
        for (int i = 0; i < languageItems.size(); i++) {
            languageItems.get(i).flag = false;
        }
        languageItems.get(index).flag = true;
        languageAdapter.notifyDataSetChanged();
    }

    public final void hideToolbarIcons() {
        profileButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
    }

    public final void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public final void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public final void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Identity mapping: the position is returned unchanged unless a subclass overrides it.
     */
    public int getDrawerItemType(int position) {
        return position;
    }

    protected final void showSubmitLabel() {
        submitLabel.setVisibility(View.VISIBLE);
    }

    public void onStarted() {

    }

    /**
     * Counterpart of onError: it clears alertPending and hides the no-internet snackbar.
     */
    public void onDone() {
        alertPending = false;
        hideNoInternetSnackbar();
    }

    /**
     * Adds a retry action to the no-internet snackbar; tapping it calls onRetry. Does nothing when
     * no snackbar has been shown yet.
     */
    public final void showRetry() {
        if (snackbar != null) {
            snackbar.setAction(com.solnoto.chillx.premium.R.string.retry, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    onRetry();
                }
            });
        }
    }

    /**
     * Called when the user asks to retry after a failed request. Subclasses reload what failed.
     */
    public void onRetry() {
    }

    /**
     * Called when a purchase made from the given fragment is done. Subclasses show the bought
     * content.
     */
    public void onPurchaseFinished(BaseFragment fragment) {
    }

    public final void showInviteDialog() {
        // Registered under "connectionInviteDialog", the tag onPositiveDismiss and
        // onNegativeDismiss match. The fourth text argument is null and the continue label comes
        // last.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                this,
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.alert_title_invite),
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.alert_title_invite_italics_text),
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.alert_invite_details_info), null,
                getResources().getString(
                        com.solnoto.chillx.premium.R.string.btn_quality_continue));
        dialog.show(getSupportFragmentManager(), "connectionInviteDialog");
    }

    public final void setAlertPending() {
        alertPending = true;
    }

    public final void goToLogin() {
        // NEW_TASK with CLEAR_TASK leaves LoginActivity as the only activity in its task, so back
        // cannot return to a screen of the signed-out user. finish also ends this activity right
        // away.
        Intent intent = new Intent(getApplicationContext(),
                LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        HostActivity.this.finish();
    }

    public final VmaxAdWrapper getAdWrapper() {
        return adWrapper;
    }

    /**
     * Builds one entry per available language, flagged when its index equals the stored selected
     * index; a stored index outside the array leaves every entry unflagged. The stored index is
     * read again on each pass.
     */
    private List<NamedFlag> buildLanguageList() {
        String[] languages;
        List<NamedFlag> languageItems = new ArrayList<NamedFlag>();
        languages = getResources().getStringArray(
                com.solnoto.chillx.premium.R.array.available_languages);
        int length = languages.length;
        for (int i = 0; i < length; i++) {
            if (i == UserPrefs.getInstance((ChillX) getApplication()).settings.getSelectedLanguage()) {
                languageItems
                        .add(new NamedFlag(languages[i], true));
            } else {
                languageItems
                        .add(new NamedFlag(languages[i], false));
            }
        }

        return languageItems;
    }

    /**
     * Walks the tree depth-first and clears each background drawable's callback. AdapterView is
     * skipped for child removal because it rejects removeAllViews, though its own background is
     * still cleared.
     */
    private void detachViewTree(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
            // Children are handled before the group empties itself, so each child is still
            // reachable by index here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                detachViewTree(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Hides the floating buttons and drops their listeners, so they cannot fire while hidden.
     * enableActionButtons makes this activity their listener again.
     */
    public final void disableActionButtons() {
        actionButtonsLayout.setVisibility(View.GONE);
        actionHomeButton.setOnClickListener(null);
        actionBackButton.setOnClickListener(null);
    }

    public final void enableActionButtons() {
        actionButtonsLayout.setVisibility(View.VISIBLE);
        actionHomeButton.setOnClickListener(this);
        actionBackButton.setOnClickListener(this);
    }

    public final void setActionLayoutBottomMargin(int margin) {
        // New wrap-content params replace the old ones, so only the bottom margin is set and any
        // layout rules on that layout no longer apply.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, margin);
        actionButtonsLayout.setLayoutParams(lp);
    }

    public final void expandTouchArea(final ImageView imageView) {
        final View parent = (View) imageView.getParent();
        // Posted so it runs after layout, when the hit rectangle has real bounds; before layout
        // the rectangle would be empty.
        parent.post(new Runnable() {

            public final void run() {
                Rect r = new Rect();
                imageView.getHitRect(r);
                // Doubles the right and bottom coordinates, not the size. A hit rect of left 10,
                // top 20, right 58, bottom 68 becomes right 116 and bottom 136, growing the area
                // from 48 x 48 to 106 x 116. A parent holds one TouchDelegate, so a later call on
                // a sibling replaces this one.
                r.right *= 2;
                r.bottom *= 2;
                parent.setTouchDelegate(new TouchDelegate(r, imageView));
            }
        });
    }

    /**
     * Clears the translucent status bar flag by rewriting the window attributes. It is static, so
     * it works on any activity.
     */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    public final void showNoInternetSnackbar(View view) {
        // Each call makes a new indefinite snackbar and overwrites the stored reference, which
        // showRetry and hideNoInternetSnackbar then use.
        snackbar = Snackbar.make(view, ""
                + getString(com.solnoto.chillx.premium.R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE);
        // The red action colour is set before any action exists, so the Retry action that
        // showRetry adds later appears in it.
        int actionTextColorAlpha = ContextCompat.getColor(this, android.R.color.holo_red_light);
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionTextColorAlpha);
        this.snackbar.show();
        TextView tv = (TextView) this.snackbar.getView().findViewById(com.solnoto.chillx.premium.R.id.snackbar_text);
        // The text view is fetched after show and centred horizontally within the snackbar.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public final void hideNoInternetSnackbar() {
        // Does nothing when no snackbar has been shown yet; otherwise it dismisses the one most
        // recently shown.
        if (snackbar != null && (snackbar != null)) {
            snackbar.dismiss();
        }
    }

}
