/*
 * Runs a login screen that offers phone, social and skip paths, then sends the user back to the
 * screen that opened it. onCreate reads the "detailsLoginMobileNo", "caller" and "record"
 * arguments, and onCreateView uses the first two to decide which controls show. A phone login
 * starts when the ripple finishes: the RECEIVE_SMS permission is checked, the Account Kit activity
 * is launched, and its result stores the number in UserPrefs and runs CreateUserTask or
 * RegisterUserTask. onTaskResult receives those task results, copies profile fields for the
 * registration type saved in UserPrefs, and then navigates according to caller. An SMS receiver
 * and a countdown timer share the OTP dialog views and are unregistered on match, on finish and in
 * onDestroy.
 */
package com.solnoto.chillx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.AdvancedUIManager;
import com.facebook.accountkit.ui.AdvancedUIManagerWrapper;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.accountkit.ui.ThemeUIManager;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.MyChannelListActivity;
import com.solnoto.chillx.activity.SocialMediaVideoSelectionActivity;
import com.solnoto.chillx.activity.UploadVideoActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.RegistrationThread;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.CallNumberReceiver;
import com.solnoto.chillx.receiver.SmsCodeReceiver;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.tasks.AgeRangeTask;
import com.solnoto.chillx.tasks.RegisterUserTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.RandomUtils;
import com.solnoto.chillx.view.RippleView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as contentLayout, progressDialog, userSession, googleAccount, facebookUser,
 * personResponse and facebookCallbackManager are not declared here, so they come from
 * LoginFragment. This class writes to them, and the inherited login flows read them back in
 * onTaskResult.
 */
public class PhoneLoginFragment extends LoginFragment implements View.OnClickListener, AlertDialogFragment.DialogListener, ItemsCallback, RegistrationThread.RegistrationListener, RippleView.RippleCompleteListener, com.h.a.a.f {

    /**
     * Passed as the "caller" extra when this fragment opens SocialMediaVideoSelectionActivity, so
     * that screen can tell where it was opened from.
     */
    public static final String TAG = PhoneLoginFragment.class.getSimpleName();
    /**
     * Passed to startActivityForResult in startAccountKitLogin and matched in onActivityResult.
     * Any other request code gets only the super call there.
     */
    private static int REQUEST_CODE_ACCOUNT_KIT = 99;
    private static int EXTRA_FLAGS = 65635;
    /**
     * A new Handler is created for each received SMS code and is used only to delay the code check
     * by 2000 ms.
     */
    Handler handler;
    private RippleView rippleView;
    /**
     * Filled in onCreate from "detailsLoginMobileNo", with "" as the default. The value
     * "noMobileNo" hides the social login controls, and onOtpRequired passes the value to
     * RandomUtils.runBackgroundTask. In onActivityResult a local variable with the same name hides
     * this field.
     */
    private String mobileNo;
    /**
     * Holds the simple class name of the screen that opened this fragment, or "" when none was
     * given. It decides which views are hidden and, after a successful registration, which screen
     * comes next. An unknown value leads to showHomeFragment.
     */
    private String caller;
    private LinearLayout textContainer;
    private LinearLayout editTextContainer;
    private LinearLayout titleContainer;
    private LinearLayout loginBtnContainer;
    private LinearLayout textSkipContainer;
    private LinearLayout mainLayout;
    private LinearLayout skipContainer;
    private LinearLayout skipButtonContainer;
    private InputMethodManager inputMethodManager;
    /**
     * A random value from RandomUtils.randomId, also saved under "random_otp" so the delayed SMS
     * check can read it back from UserPrefs.
     */
    private int otpCode;
    private UserPrefs userProfile;
    /**
     * Reset to false on every onOtpRequired call. When it is true, the SMS handler hands a
     * four-character code to codeVerifier. When it is false, the handler compares the code with
     * the stored "random_otp" value.
     */
    boolean otpEntryMode;
    /**
     * While this is true, onOtpRequired does nothing at all.
     */
    private boolean otpSent;
    com.h.a.a.e codeVerifier;
    private MediaItem mediaItem;
    private TextView enterDetailsText;
    ProgressBar progressBar;
    EditText otpInput;
    TextView countdownText;
    TextView verifyingText;
    TextView resendText;
    Button submitButton;
    ProgressBar otpProgress;
    LinearLayout resendContainer;
    Button verifyButton;
    private LinearLayout googleLoginButton;
    /**
     * Built once with the otp_alerts_dialog layout, on the first onOtpRequired call. It is
     * dismissed when the received code matches or when verification succeeds.
     */
    Dialog progressDialog2;
    private TextView skipLoginText;
    /**
     * Besides holding the SMS_RECEIVED action, a non-null value marks that the dialog, the timer
     * and the receiver were already built, so later calls skip building them.
     */
    private IntentFilter smsFilter;
    OtpCountdownTimer timer;
    /**
     * Set to null after each unregister. onDestroy, onFinish and the delayed check all test for
     * null before unregistering, so the receiver is never unregistered twice, which would throw
     * IllegalArgumentException.
     */
    SmsCodeReceiver smsReceiver;
    private CallNumberReceiver accountReceiver;
    private Button loginButton;
    /**
     * Private "CINE_PREFS" preferences, loaded in onCreateView.
     */
    private SharedPreferences prefs = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        // The btnLogin view is kept in the inherited contentLayout field, and onClick sends its
        // clicks to startFacebookLogin.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.btnLogin);
        contentLayout.setOnClickListener(this);
        skipLoginText = (TextView) rootView.findViewById(R.id.tvSkipLogin);
        skipLoginText.setOnClickListener(this);
        googleLoginButton = (LinearLayout) rootView.findViewById(R.id.buttonGooglePlusLogin);
        googleLoginButton.setOnClickListener(this);
        editTextContainer = (LinearLayout) rootView.findViewById(R.id.llEditTextContainer);
        enterDetailsText = (TextView) rootView.findViewById(R.id.txtEnterDetails);
        TextView loginText = (TextView) rootView.findViewById(R.id.txtLogin);
        rippleView = (RippleView) rootView.findViewById(R.id.loginRippleView);
        // onCreate runs before onCreateView and sets mobileNo and caller to non-null values, so
        // these equals calls can rely on that. "noMobileNo" uses INVISIBLE, so the hidden controls
        // keep their space. The UploadVideoFragment case uses GONE, so the layout closes up around
        // them.
        if (mobileNo.equals("noMobileNo")) {
            contentLayout.setVisibility(View.INVISIBLE);
            googleLoginButton.setVisibility(View.INVISIBLE);
            loginText.setVisibility(View.INVISIBLE);
        } else if (caller.equals(UploadVideoFragment.class.getSimpleName())) {
            editTextContainer.setVisibility(View.GONE);
            googleLoginButton.setVisibility(View.GONE);
            rippleView.setVisibility(View.GONE);
            enterDetailsText.setVisibility(View.GONE);
        }

        textContainer = (LinearLayout) rootView.findViewById(R.id.llTextContainer);
        textSkipContainer = (LinearLayout) rootView.findViewById(R.id.llTextSkipContainer);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.llTitleContainer);
        loginBtnContainer = (LinearLayout) rootView.findViewById(R.id.llLoginBtnContainer);
        skipContainer = (LinearLayout) rootView.findViewById(R.id.llSkipContainer);
        skipButtonContainer = (LinearLayout) rootView.findViewById(R.id.llSkipButtonContainer);
        loginButton = (Button) rootView.findViewById(R.id.btn_submit);
        loginButton.setOnClickListener(this);
        userProfile = UserPrefs.getInstance(ActivityUtils.getApplication(this));

        // For upload and channel callers, the first check shows the skip section when the mobile
        // number or email is missing. When a mobile number exists, the username check overrides
        // it. For example, with a mobile number, no email and a real username, the section is
        // first shown and then set to GONE.
        if (this.caller.equals(UploadVideoActivity.class.getSimpleName()) ||
                this.caller.equals(MyChannelListActivity.class.getSimpleName()) ||
                this.caller.equals(ChannelDetailsFragment.class.getSimpleName())) {
            if (this.userProfile.getMobileNumber() == null || this.userProfile.getEmail() == null) {
                this.skipContainer.setVisibility(View.VISIBLE);
            }
            if (this.userProfile.getMobileNumber() != null) {
                if (this.userProfile.getEmail() != null) {
                    // The skip button container is hidden only when both the mobile number and the
                    // email are stored.
                    this.skipButtonContainer.setVisibility(View.GONE);
                }
                // A null, empty or "HappyUser" username counts as missing, so the skip section
                // stays visible for these callers.
                if (this.userProfile.getUsername() == null || this.userProfile.getUsername().isEmpty() || this.userProfile.getUsername().contentEquals("HappyUser")) {
                    this.skipContainer.setVisibility(View.VISIBLE);
                } else {
                    this.skipContainer.setVisibility(View.GONE);
                }
            }
        }

        rippleView.setOnRippleCompleteListener(this);
        inputMethodManager = (InputMethodManager) ActivityUtils.findActivity(this).getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = ActivityUtils.getApplication(this).getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE);
        final View mainView = rootView.findViewById(R.id.llMain);
        ViewTreeObserver viewTree = mainView.getViewTreeObserver();
        // Runs on every layout pass, so the header parts are hidden or shown again each time the
        // keyboard opens or closes.
        viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Hide the header parts while the soft keyboard covers more than a quarter of the screen
                int heightDiff = mainView.getRootView().getHeight() - mainView.getHeight();
                // For example, with a root height of 2000 and a main view height of 1400, the
                // difference of 600 is more than 500, so the weight sum drops to 50 and the four
                // header containers are removed.
                if (heightDiff > mainView.getRootView().getHeight() / 4) {
                    mainLayout.setWeightSum(50);
                    titleContainer.setVisibility(View.GONE);
                    textContainer.setVisibility(View.GONE);
                    loginBtnContainer.setVisibility(View.GONE);
                    textSkipContainer.setVisibility(View.GONE);
                } else {
                    mainLayout.setWeightSum(100);
                    titleContainer.setVisibility(View.VISIBLE);
                    textContainer.setVisibility(View.VISIBLE);
                    loginBtnContainer.setVisibility(View.VISIBLE);
                    textSkipContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    /**
     * The builder's fields are passed in order to the AccountKitConfiguration constructor. That
     * configuration is placed on the intent under the key read from AccountKitActivity.m, and the
     * activity is then started for a result.
     */
    public final void startAccountKitLogin() {
        final Intent intent = new Intent(getActivity(), AccountKitActivity.class);
        final AccountKitConfiguration.a_2 configurationBuilder = new AccountKitConfiguration.a_2(com.facebook.accountkit.ui.s.PHONE, AccountKitActivity.a_2.TOKEN);
        configurationBuilder.b = "IN";
        configurationBuilder.l = new String[]{"IN"};
        String EXTRA_CONFIGURATION = AccountKitActivity.m;
        if (configurationBuilder.a == null) {
            configurationBuilder.a = new ThemeUIManager(configurationBuilder.m);
        } else if (configurationBuilder.m != -1 && configurationBuilder.a instanceof SkinManager) {
            configurationBuilder.a.a(configurationBuilder.m);
        }
        if (configurationBuilder.a instanceof AdvancedUIManager) {
            configurationBuilder.a = new AdvancedUIManagerWrapper((AdvancedUIManager) configurationBuilder.a, configurationBuilder.m);
        }
        intent.putExtra(EXTRA_CONFIGURATION,
                new AccountKitConfiguration(configurationBuilder.a, configurationBuilder.b, configurationBuilder.c, configurationBuilder.d, configurationBuilder.e, configurationBuilder.f, configurationBuilder.g, configurationBuilder.h, configurationBuilder.i, configurationBuilder.j, configurationBuilder.k, configurationBuilder.l, (byte) 0));
        // The result arrives in onActivityResult under REQUEST_CODE_ACCOUNT_KIT.
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_KIT);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String toastMessage;
        if (requestCode == REQUEST_CODE_ACCOUNT_KIT) {
            // The login result is read from the "account_kit_log_in_result" parcelable extra on
            // the returned intent.
            final AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.c() != null) {
                toastMessage = loginResult.c().a.h;
            } else if (!loginResult.d()) {
                if (loginResult.a() != null) {
                    toastMessage = "Success:" + loginResult.a().a;
                }
                else {
                    toastMessage = String.format("Success:%s...", loginResult.b().substring(0, 10));
                }
                // The anonymous callback's a(Object) method receives the Account and starts
                // registration. Its no-argument a() method shows the connectivity_problem toast
                // instead.
                com.facebook.accountkit.a_2.a(new com.facebook.accountkit.b_2() {
                    @Override
                    public final void a(final Object account) {
                        final PhoneNumber phone = ((Account) account).a;
                        if (phone != null) {
                            final String number = phone.toString();
                            // Keep the last ten digits of the number
                            final String mobileNo = number.substring(number.length() - 10);
                            // For example, a number string of twelve characters keeps only its
                            // final ten characters. The registration type is set to mobileNumber
                            // so that a later CreateUserTask result in onTaskResult chooses the
                            // mobile branch.
                            final UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(PhoneLoginFragment.this));
                            prefs.setMobileNumber(mobileNo);
                            prefs.registrationType = UserRegistrationRequest.RegistrationType.mobileNumber.label;
                            // With no user id yet, CreateUserTask runs first, and onTaskResult
                            // then starts RegisterUserTask. With an existing id, registration
                            // starts here directly using prefs.buildQueryParams.
                            if (!prefs.hasUserId()) {
                                AsyncTaskRunner.executeTask(new CreateUserTask(ActivityUtils.findActivity(PhoneLoginFragment.this), PhoneLoginFragment.this, PhoneLoginFragment.this, true), new Void[0]);
                            } else {
                                AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(PhoneLoginFragment.this), PhoneLoginFragment.this, UserRegistrationRequest.RegistrationType.mobileNumber, PhoneLoginFragment.this, true, null, null, prefs.buildQueryParams()), new Void[0]);
                            }
                        }
                    }

                    @Override
                    public final void a() {
                        Toast.makeText(ActivityUtils.findActivity(PhoneLoginFragment.this), PhoneLoginFragment.this.getString(R.string.connectivity_problem), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must return a bundle. The string defaults keep mobileNo and caller non-null
        // for the equals checks in onCreateView and onTaskResult.
        mobileNo = this.getArguments().getString("detailsLoginMobileNo", "");
        caller = getArguments().getString("caller", "");
        mediaItem = (MediaItem) getArguments().getSerializable("record");
        // A new callback manager is created for each fragment instance and registered with
        // FacebookLoginCallback. The inherited Facebook flow reports back through it.
        facebookCallbackManager = new com.facebook.internal.CallbackManagerImpl();
        new LoginFragment.TokenTracker(this);
        com.facebook.login.LoginManager.a().registerCallback(facebookCallbackManager, new LoginFragment.FacebookLoginCallback(this));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                com.c.a.a.a_2.c().a(new com.c.a.a.l("Try Registration"));
                // Facebook login gets the caller, so the inherited flow knows the screen that
                // opened this fragment.
                this.startFacebookLogin(this.loginCallback, caller);
                break;
            case R.id.buttonGooglePlusLogin:
                // Google login runs only when there is a network connection. Without one, a
                // snackbar is shown through HostActivity, so the host activity must be of that
                // type.
                if (NetworkUtils.isNetworkConnected(ActivityUtils.getApplication(this))) {
                    com.c.a.a.a_2.c().a(new com.c.a.a.l("Try Registration"));
                    final GoogleSignInAccount googleApiClient = com.google.android.gms.auth.api.signin.internal.l.a(ActivityUtils.findActivity(this)).b();
                    // When the lookup returns an account, it is reused and only the profile is
                    // fetched. Otherwise the full sign-in flow starts with loginCallback.
                    if (googleApiClient != null) {
                        this.googleAccount = googleApiClient;
                        fetchGoogleProfile();
                    } else {
                        this.startGoogleLogin(this.loginCallback);
                    }
                } else {
                    ((HostActivity) ActivityUtils.findActivity(this)).showNoInternetSnackbar(v);
                }
                break;
            case R.id.tvSkipLogin:
                // A user without an id gets an anonymous CreateUserTask with a null first callback
                // and a false flag. Navigation then happens right away, without waiting for that
                // task.
                if (!this.userProfile.hasUserId()) {
                    AsyncTaskRunner.executeTask(new CreateUserTask(ActivityUtils.findActivity(this), null, this, false), new Void[0]);
                }
                // When this activity is the task root there is nothing to go back to, so the home
                // fragment is shown instead of pressing back.
                if (ActivityUtils.findActivity(this).isTaskRoot()) {
                    showHomeFragment();
                } else {
                    ActivityUtils.findActivity(this).onBackPressed();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void onTaskResult(final Object[] results) {
        // Results with more than one entry carry the simple class name of the task at index 1, and
        // index 0 is non-null on success. Shorter arrays are passed to super.
        if (results.length > 1) {
            final UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
            // After CreateUserTask, the stored registrationType picks the RegisterUserTask
            // variant. mobileNumber uses buildQueryParams, gplus uses buildGoogleQuery, and any
            // other value, including null, uses the Facebook query.
            if (results[1].equals(CreateUserTask.class.getSimpleName())) {
                if (prefs.hasUserId()) {
                    if (UserRegistrationRequest.RegistrationType.mobileNumber.label.equals(prefs.registrationType)) {
                        AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(this), this, UserRegistrationRequest.RegistrationType.mobileNumber, this, true, null, null, prefs.buildQueryParams()), new Void[0]);
                    } else if (UserRegistrationRequest.RegistrationType.gplus.label.equals(prefs.registrationType)) {
                        AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(this), this, UserRegistrationRequest.RegistrationType.gplus, this, true, this.buildGoogleQuery(), null, null), new Void[0]);
                    } else {
                        AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(this), this, UserRegistrationRequest.RegistrationType.fb, this, true, null, this.buildFacebookQuery(), null), new Void[0]);
                    }
                } else {
                    this.showUnexpectedError();
                }
            } else if (results[1].equals(AgeRangeTask.class.getSimpleName())) {
                super.onTaskResult(results);
            } else if (results[0] != null) {
                // Each Facebook JSON key is optional and is stored only when present. A
                // JSONException stops the remaining keys, but fields already saved are kept.
                if (UserRegistrationRequest.RegistrationType.fb.label.equals(prefs.registrationType)) {
                    final JSONObject object = this.facebookUser;
                    if (object != null) {
                        try {
                            this.userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this));

                            if (object.has("email")) {
                                String userEmail = object.getString("email");
                                this.userSession.setEmail(userEmail);
                            }

                            if (object.has("id")) {
                                String fbId = object.getString("id");
                                this.userSession.setFbUserId(fbId);
                                // The photo URL is built from the Facebook id instead of being
                                // read from the JSON.
                                this.userSession.setPhotoUrl("https://graph.facebook.com/" + fbId + "/picture?type=large");
                            }

                            if (object.has("name")) {
                                String userName = object.getString("name");
                                this.userSession.setUsername(userName);
                            }

                            if (object.has("first_name")) {
                                String userFirstName = object.getString("first_name");
                                final UserPrefs session = this.userSession;
                                session.firstName = userFirstName;
                                // The first name is written both to the session field and directly
                                // to its preferences, with commit so the write finishes before the
                                // method continues.
                                SharedPreferences.Editor editor = session.prefs.edit();
                                editor.putString("firstname", userFirstName);
                                editor.commit();
                            }

                            if (object.has("last_name")) {
                                String userLastName = object.getString("last_name");
                                final UserPrefs session = this.userSession;
                                session.lastName = userLastName;
                                SharedPreferences.Editor editor = session.prefs.edit();
                                editor.putString("lastname", userLastName);
                                editor.commit();
                            }

                            // getString returns the nested age_range object as text, so it is
                            // parsed again and only "min" is used. For example, {"min":21} leads
                            // to setAgeRange(21).
                            if (object.has("age_range")) {
                                String age_range = object.getString("age_range");
                                JSONObject ageRangeObject = new JSONObject(age_range);
                                String minage = ageRangeObject.getString("min");
                                int minAge = Integer.parseInt(minage);
                                this.userSession.setAgeRange(minAge);
                            }

                            if (object.has("link")) {
                                String userProfileLink = object.getString("link");
                                final UserPrefs session = this.userSession;
                                session.profileLink = userProfileLink;
                                SharedPreferences.Editor editor = session.prefs.edit();
                                editor.putString("fb_l                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                ink",
                                        userProfileLink);
                                editor.commit();
                            }

                            if (object.has("gender")) {
                                String gender = object.getString("gender");
                                // The comparison ignores case, so "Male" maps to M. Any value
                                // other than male or female maps to NO_GENDER.
                                if (gender.toLowerCase().equals("male")) {
                                    this.userSession.setGender(UserPrefs.Gender.M);
                                } else if (gender.toLowerCase().equals("female")) {
                                    this.userSession.setGender(UserPrefs.Gender.F);
                                } else {
                                    this.userSession.setGender(UserPrefs.Gender.NO_GENDER);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (UserRegistrationRequest.RegistrationType.gplus.label.equals(prefs.registrationType)) {
                    final GoogleSignInAccount acct = googleAccount;
                    final String userName = acct.c;
                    final String s = acct.d != null ? acct.d.toString() : "";
                    final String personId = acct.a;
                    final String personEmail = acct.b;
                    int minAge = 0;
                    int maxAge = 0;
                    if (personResponse != null && personResponse.a != null) {
                        final List<com.google.b.b.a.a.a.a_2> organizations = personResponse.a;
                        if (organizations != null && organizations.size() > 0) {
                            final String ageRangeString = organizations.get(0).a;
                            // Only the first list entry is read. LESS_THAN_EIGHTEEN gives 0 to 18,
                            // EIGHTEEN_TO_TWENTY gives 18 to 20, and TWENTY_ONE_OR_OLDER gives 21
                            // to 100. An unknown string leaves both values at 0, so nothing is
                            // stored.
                            if (ageRangeString.equals("LESS_THAN_EIGHTEEN")) {
                                maxAge = 18;
                            } else if (ageRangeString.equals("EIGHTEEN_TO_TWENTY")) {
                                minAge = 18;
                                maxAge = 20;
                            } else if (ageRangeString.equals("TWENTY_ONE_OR_OLDER")) {
                                minAge = 21;
                                maxAge = 100;
                            }
                        }
                    }

                    // Gender is held as an ordinal, starting at NO_GENDER, and is turned back into
                    // the enum below.
                    int gender = UserPrefs.Gender.NO_GENDER.ordinal();
                    if (personResponse != null && personResponse.b != null) {
                        final List<com.google.b.b.a.a.a.c_2> organizations2 = personResponse.b;
                        if (organizations2 != null && organizations2.size() > 0) {
                            final String parameterString = organizations2.get(0).a;

                            if (parameterString.equals("male")) {
                                gender = UserPrefs.Gender.M.ordinal();
                            } else if (parameterString.equals("female")) {
                                gender = UserPrefs.Gender.F.ordinal();
                            }
                        }
                    }

                    this.userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this));
                    // Values with fewer than two characters are skipped, so empty strings do not
                    // overwrite stored fields.
                    if (personId.length() > 1) {
                        this.userSession.setGPlusToken(personId);
                    }
                    if (personEmail.length() > 1) {
                        this.userSession.setEmail(personEmail);
                    }
                    if (userName.length() > 1) {
                        this.userSession.setUsername(userName);
                    }
                    if (gender == UserPrefs.Gender.M.ordinal()) {
                        this.userSession.setGender(UserPrefs.Gender.M);
                    } else if (gender == UserPrefs.Gender.F.ordinal()) {
                        this.userSession.setGender(UserPrefs.Gender.F);
                    } else {
                        this.userSession.setGender(UserPrefs.Gender.NO_GENDER);
                    }

                    if (!s.isEmpty()) {
                        this.userSession.setPhotoUrl(s);
                    }
                    // The minimum age of 0 from LESS_THAN_EIGHTEEN is not stored, while its
                    // maximum of 18 is saved under "age_max_range".
                    if (minAge > 0) {
                        this.userSession.setAgeRange(minAge);
                    }

                    if (maxAge > 0) {
                        final UserPrefs session = this.userSession;
                        session.maxAge = maxAge;
                        SharedPreferences.Editor editor = session.prefs.edit();
                        editor.putInt("age_max_range", maxAge);
                        editor.commit();
                    }

                } else {
                    final UserPrefs storedPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
                    // The mobile number was already saved in onActivityResult, so here the same
                    // value is written back unchanged.
                    storedPrefs.setMobileNumber(storedPrefs.getMobileNumber());
                }
                // Callers other than the details and video player screens each have their own next
                // step: the upload fragment goes to video selection, the upload and channel list
                // screens restart themselves, channel details simply closes, and anything else
                // goes home.
                if (!caller.equals(DetailsFragment.class.getSimpleName()) && !caller.equals(VideoPlayerFragment.class.getSimpleName())) {
                    if (caller.equals(UploadVideoFragment.class.getSimpleName())) {
                        Intent intent = new Intent(ActivityUtils.findActivity(this), SocialMediaVideoSelectionActivity.class);
                        Bundle bnd = new Bundle();
                        bnd.putSerializable("socialMediaVideoType", UploadVideoFragment.SocialMediaType.facebook);
                        bnd.putString("caller", TAG);
                        intent.putExtras(bnd);
                        startActivity(intent);
                        ActivityUtils.findActivity(this).finish();
                    } else if (caller.equals(UploadVideoActivity.class.getSimpleName())) {
                        // finish only queues the activity to close, so findActivity still returns
                        // it when the new intent is built.
                        ActivityUtils.findActivity(this).finish();
                        startActivity(new Intent(ActivityUtils.findActivity(this), UploadVideoActivity.class));
                    } else if (caller.equals(MyChannelListActivity.class.getSimpleName())) {
                        ActivityUtils.findActivity(this).finish();
                        startActivity(new Intent(ActivityUtils.findActivity(this), MyChannelListActivity.class));
                    } else if (caller.equals(ChannelDetailsFragment.class.getSimpleName())) {
                        ActivityUtils.findActivity(this).finish();
                    } else {
                        showHomeFragment();
                    }
                } else {
                    // Callers from the details and video player screens go back to DetailsActivity
                    // with the saved "record". CLEAR_TOP with SINGLE_TOP reuses an existing
                    // instance on the back stack instead of stacking a new one.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", this.mediaItem);
                    ActivityUtils.findActivity(this).finish();
                    Intent intent = new Intent(ActivityUtils.findActivity(PhoneLoginFragment.this), DetailsActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else {
                // A failed registration closes the inherited progress dialog, if it is showing,
                // before the error dialog appears.
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                this.showUnexpectedError();
            }
        } else {
            super.onTaskResult(results);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onRippleComplete() {
        // A result other than 0 means RECEIVE_SMS is not granted. In that case this call only
        // requests the permission with request code 101 and does not start the login.
        if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this), "android.permission.RECEIVE_SMS") != 0) {
            ActivityCompat.requestPermissions(ActivityUtils.findActivity(this), new String[]{"android.permission.RECEIVE_SMS"}, 101);
        } else {
            this.startAccountKitLogin();
        }
    }

    @Override
    public final void showUnexpectedError() {
        final Resources resources = ActivityUtils.findActivity(this).getResources();
        // The dialog uses the tag "unexpectedErrorDialog", which onNegativeDismiss matches to find
        // and close it.
        AlertDialogFragment.newInstance(this, resources.getString(R.string.unexpected_error), resources.getString(R.string.unexpected_error_message), null, resources.getString(R.string.ok), true).show(this.getFragmentManager(), "unexpectedErrorDialog");
    }

    @Override
    public final void onPositiveDismiss(final String tag) {
        // Only the "gplusError" dialog acts on a positive dismiss: it opens WebActivity with a
        // "url" extra and then closes the alert. Other tags are ignored.
        if (tag.equals("gplusError")) {
            Bundle bundle = new Bundle();

            bundle.putString("url", "https://plus.google.com");
            final Intent d = new Intent(ActivityUtils.findActivity(this), WebActivity.class);
            d.putExtras(bundle);
            this.startActivity(d);
            super.dismissAlert();
        }
    }

    @Override
    public final void onPositiveClick(final String tag, final int button) {
    }

    @Override
    public final void onNegativeDismiss(final String tag) {
        if (tag.equals("unexpectedErrorDialog")) {
            // The fragment is looked up by the same tag showUnexpectedError used, and is dismissed
            // only if it still exists.
            final android.support.v4.app.DialogFragment dialogFragment = (android.support.v4.app.DialogFragment) this.getFragmentManager().findFragmentByTag("unexpectedErrorDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } else if (tag.equals("gplusError")) {
            super.dismissAlert();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only while still set, and is then set to null so no later
        // path unregisters it again.
        if (this.accountReceiver != null) {
            ActivityUtils.findActivity(this).unregisterReceiver(this.accountReceiver);
            this.accountReceiver = null;
        }
        if (smsReceiver != null) {
            ActivityUtils.findActivity(this).unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

    }

    @Override
    public final void onOtpRequired() {
        // Each call makes a new code, saves it as "random_otp" and passes it with mobileNo to
        // RandomUtils.runBackgroundTask. Only the first call builds the dialog, timer, filter and
        // receiver, while every call registers the receiver.
        if (!otpSent) {
            otpEntryMode = false;
            otpCode = RandomUtils.randomId();
            final UserPrefs instance = UserPrefs.getInstance(ActivityUtils.getApplication(this));
            instance.saveInt("random_otp", otpCode);
            RandomUtils.runBackgroundTask(ActivityUtils.getApplication(this), mobileNo, otpCode);
            if (smsFilter == null) {
                progressDialog2 = new Dialog(ActivityUtils.findActivity(this));
                progressDialog2.setContentView(R.layout.otp_alerts_dialog);
                otpInput = (EditText) progressDialog2.findViewById(R.id.edtOtpInput);
                timer = new OtpCountdownTimer();
                smsFilter = new IntentFilter();
                smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                smsReceiver = new SmsCodeReceiver() {
                    @Override
                    public void onSmsCode(String code) {
                        otpInput.setText(code);

                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {

                                if (otpEntryMode) {
                                    // Only a four-character code starts verification. It collapses
                                    // the input, shows a red indeterminate progress bar and passes
                                    // the text to codeVerifier. The result comes back through
                                    // onVerificationSuccess or onVerificationFailed.
                                    if (otpInput.getText().length() == 4) {
                                        progressBar.setVisibility(View.GONE);
                                        submitButton.setVisibility(View.GONE);
                                        resendText.setVisibility(View.GONE);
                                        verifyingText.setVisibility(View.VISIBLE);
                                        verifyButton.setVisibility(View.GONE);
                                        // Layout params of 0 by 0 hide the input while
                                        // verification runs. resetOtpLayout restores it to a width
                                        // of 200.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                                        otpInput.setLayoutParams(layoutParams);
                                        otpProgress.setIndeterminate(true);
                                        otpProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

                                        otpProgress.setVisibility(View.VISIBLE);
                                        countdownText.setVisibility(View.GONE);
                                        resendContainer.setVisibility(View.GONE);
                                        codeVerifier.a(otpInput.getText().toString());
                                    }

                                } else {
                                    int otpCode = UserPrefs.getInstance(ActivityUtils.getApplication(PhoneLoginFragment.this)).getInt("random_otp");

                                    // The stored value -1 marks a code that was already used. For
                                    // example, with 4821 stored and the text "4821 ", trimming
                                    // gives a match, -1 is saved and the dialog is closed.
                                    if (otpCode != -1 && otpInput.getText().toString().trim().equals(String.valueOf(otpCode))) {
                                        UserPrefs.getInstance(ActivityUtils.getApplication(PhoneLoginFragment.this)).saveInt("random_otp", -1);
                                        if (progressDialog2.isShowing()) {
                                            progressDialog2.dismiss();
                                        }
                                    }
                                }

                                // After one SMS the receiver is removed. The timer is also
                                // cancelled, so its onFinish does not reset the layout later.
                                if (null != smsReceiver) {
                                    ActivityUtils.findActivity(PhoneLoginFragment.this).unregisterReceiver(smsReceiver);
                                    smsReceiver = null;
                                    timer.cancel();
                                }
                            }
                        }, 2000);

                    }
                };
            }
            ActivityUtils.findActivity(this).registerReceiver(smsReceiver, smsFilter);
        }
    }

    @Override
    public final void onVerificationSuccess() {
        // The progress bar leaves indeterminate mode before the OTP dialog is closed.
        otpProgress.setIndeterminate(false);
        if (progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Restores the OTP input, submit button and resend text after a failure or when the countdown
     * ends. The verify button comes back only in entry mode, and the width of 200 is in pixels.
     */
    public final void resetOtpLayout() {
        if (otpEntryMode) {
            verifyButton.setVisibility(View.VISIBLE);
        }
        submitButton.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        resendContainer.setVisibility(View.GONE);
        resendText.setVisibility(View.VISIBLE);
        verifyingText.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
        otpInput.setLayoutParams(layoutParams);

    }

    @Override
    public final void onVerificationFailed() {
        // The progress bar is stopped and hidden before the layout is reset, so the input is
        // usable again when the failure toast appears.
        otpProgress.setIndeterminate(false);
        otpProgress.setVisibility(View.GONE);
        resetOtpLayout();
        Toast.makeText(ActivityUtils.findActivity(this), ActivityUtils.findActivity(this).getResources().getString(R.string.verification_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onWarning() {
        // The blue background and clickable state make the verify button usable. onExpired turns
        // both back to grey and not clickable.
        verifyButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.circle_shape_blue));
        verifyButton.setClickable(true);
    }

    @Override
    public final void onExpired() {
        verifyButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.circle_shape_grey));
        verifyButton.setClickable(false);
        progressBar.setIndeterminate(false);
        // The progress bar leaves indeterminate mode and switches to the call_progress drawable
        // when the code expires.
        progressBar.setProgressDrawable(ActivityUtils.findActivity(this).getResources().getDrawable(R.drawable.call_progress));
    }

    /**
     * Shows the OTP countdown against a 30-second scale, and cleans up the SMS receiver when the
     * countdown ends.
     */
    public final class OtpCountdownTimer extends CountDownTimer {

        private int secondsLeft;
        private String suffix;

        protected OtpCountdownTimer() {
            super(0L, 0L);
        }

        @Override
        public final void onFinish() {
            // At the end the progress bar is filled, then hidden, the countdown shows zero and the
            // input is restored for another try.
            otpProgress.setProgress(100);
            otpProgress.setVisibility(View.INVISIBLE);
            countdownText.setText("0 " + suffix);
            resetOtpLayout();
            if (smsReceiver != null) {
                ActivityUtils.findActivity(PhoneLoginFragment.this).unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }

        @Override
        public final void onTick(final long millisUntilFinished) {
            // For example, with 12000 ms left, 100 * 12000 / 30000 gives 40, so the progress is 60
            // and the countdown shows 12.
            otpProgress.setProgress(100 - Math.round(100L * millisUntilFinished / 30000L));
            secondsLeft = (int) (millisUntilFinished / 1000);
            countdownText.setText(secondsLeft + " " + this.suffix);
            // The resend option appears once, when between 14000 and 14999 ms remain.
            if (secondsLeft == 14) {
                resendContainer.setVisibility(View.VISIBLE);
            }

        }
    }
}
