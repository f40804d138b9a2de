/*
 * Runs Facebook and Google sign-in and turns the returned profile into a user create or
 * registration request. For Facebook, a token handed to loginCallback triggers a profile request
 * with a fixed field list, and the reply is stored in facebookUser. For Google, startGoogleLogin
 * launches the sign-in activity with request code 0, onActivityResult extracts the account and
 * starts AgeRangeTask, and onTaskResult stores its result in personResponse. Both paths then run
 * CreateUserTask when the session is logged out and RegisterUserTask otherwise, passing a query
 * string built from the stored profile. onCreate must run before startGoogleLogin, since it
 * creates the sign-in client and the progress dialog.
 */
package com.solnoto.chillx.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.callback.AccessTokenListener;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.AgeRangeTask;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.tasks.RegisterUserTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements AlertDialogFragment.DialogListener, ItemsCallback {
    private final String TAG18 = LoginFragment.class.getSimpleName();
    /**
     * Receives every activity result whose request code is not 0; it must be assigned before such
     * a result arrives, or onActivityResult throws a NullPointerException.
     */
    com.facebook.CallbackManager facebookCallbackManager;
    UserPrefs userSession;
    JSONObject facebookUser;
    com.google.b.b.a.a.a.h personResponse;
    GoogleSignInAccount googleAccount;
    /**
     * Called with each Facebook access token; the constructor installs the default profile
     * handler, and both start methods replace it with the caller's listener.
     */
    protected AccessTokenListener loginCallback;
    protected GoogleSignInClient googleSignInClient;
    protected LinearLayout contentLayout;
    private AlertDialogFragment alertDialog;
    /**
     * Tag of the dialog shown when AgeRangeTask finishes without a Google account.
     */
    public final String gplusErrorTag = "gplusError";
    ProgressDialog progressDialog;


    public LoginFragment() {
        // Default token handler: it requests the Facebook profile and, if one comes back, records
        // the registration type and starts the create or register task.
        this.loginCallback = new AccessTokenListener() {
            @Override
            public final void onTokenReceived(AccessToken accessToken) {
                GraphRequest request = GraphRequest.a(accessToken, new GraphRequest.c_2() {
                    @Override
                    public final void a(JSONObject person) {
                        // A null profile ends the flow silently: no task runs and no dialog is
                        // shown.
                        if (person != null) {
                            userSession = UserPrefs.getInstance(ActivityUtils.getApplication(LoginFragment.this));
                            userSession.registrationType = UserRegistrationRequest.RegistrationType.fb.label;
                            facebookUser = person;
                            // RegisterUserTask takes the Google query in one argument and the
                            // Facebook query in the next; each path fills only its own and passes
                            // null for the other.
                            if (!userSession.isLoggedIn()) {
                                AsyncTaskRunner.executeTask(new
                                                CreateUserTask(ActivityUtils.findActivity(LoginFragment.this),
                                                LoginFragment.this,
                                                LoginFragment.this,
                                                true),
                                        new Void[0]);
                            } else {
                                AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(LoginFragment.this),
                                                LoginFragment.this,
                                                UserRegistrationRequest.RegistrationType.fb,
                                                LoginFragment.this,
                                                true,
                                                null,
                                                buildFacebookQuery(),
                                                null),
                                        new Void[0]);
                            }
                        }
                    }
                });

                // The requested fields include the email, id, name and age_range keys that
                // buildFacebookQuery reads back.
                Bundle parms = new Bundle();
                parms.putString("fields", "id,name,first_name,last_name,email,age_range,link,gender");
                request.d = parms;
                request.b();
            }
        };
    }

    public final void startFacebookLogin(final AccessTokenListener callback, final String className) {

        loginCallback = callback;
        // Callers are matched by simple class name; only UploadVideoFragment adds the user_videos
        // permission.
        if (className.equals(UploadVideoFragment.class.getSimpleName())) {
            com.facebook.login.LoginManager.a().a(ActivityUtils.findActivity(this), Arrays.asList("public_profile,email,user_friends,user_videos"));
        } else {
            com.facebook.login.LoginManager.a().a(ActivityUtils.findActivity(this), Arrays.asList("public_profile,email,user_friends"));
        }

    }

    public final void startGoogleLogin(final AccessTokenListener callback) {
        loginCallback = callback;
        GoogleSignInClient client = this.googleSignInClient;
        Context context = client.g_3;
        Intent intent;
        // pick the sign-in intent that matches the client's mode
        switch (com.google.android.gms.auth.api.signin.g.a[client.a() - 1]) {
            case 1:
                intent = com.google.android.gms.auth.api.signin.internal.e.b(context, client.a);
                break;
            case 2:
                intent = com.google.android.gms.auth.api.signin.internal.e.a(context, client.a);
                break;
            default:
                intent = com.google.android.gms.auth.api.signin.internal.e.c(context, client.a);
                break;
        }
        // Request code 0 is the value onActivityResult routes to the Google branch.
        startActivityForResult(intent, 0);
        // The dialog was made non-cancelable in onCreate, so it stays up until onTaskResult or the
        // sign-in failure branch dismisses it.
        progressDialog.show();
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The two extra scopes are added on top of the default sign-in options before the client
        // is built.
        Scope FULL_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
        Scope USER_AGE = new Scope("https://www.googleapis.com/auth/profile.agerange.read");
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.a_2(GoogleSignInOptions.f).b().a(FULL_PROFILE, USER_AGE).c().d();
        this.googleSignInClient = GoogleSignIn.getClient(ActivityUtils.findActivity(this), googleSignInOptions);

        // One dialog per fragment instance, reused by each Google sign-in attempt.
        progressDialog = new ProgressDialog(ActivityUtils.findActivity(this));
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("" + getString(R.string.ot_please_wait));

    }


    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Code 0 is the Google sign-in result; every other request code goes to the Facebook
        // callback manager, and the default label's position in the switch does not matter.
        switch (n) {
            default: {
                this.facebookCallbackManager.onActivityResult(n, n2, intent);
                break;
            }
            case 0: {

                com.google.android.gms.auth.api.signin.d_2 result = com.google.android.gms.auth.api.signin.internal.e.a(intent);
                com.google.android.gms.b.e<GoogleSignInAccount> task;
                if (result == null) {
                    task = com.google.android.gms.b.h.a(com.google.android.gms.common.internal.z.a(Status.c));
                } else if (result.a.b() && result.b != null) {
                    task = com.google.android.gms.b.h.a(result.b);
                } else {
                    task = com.google.android.gms.b.h.a(com.google.android.gms.common.internal.z.a(result.a));
                }

                // If reading the account throws, the error dialog replaces the progress dialog;
                // otherwise the progress dialog stays up while AgeRangeTask runs.
                try {
                    googleAccount = task.a(com.google.android.gms.common.api.b_2.class);
                    fetchGoogleProfile();

                } catch (com.google.android.gms.common.api.b_2 e) {
                    showUnexpectedError();
                    progressDialog.dismiss();
                }
            }
        }

    }

    /**
     * The tag given to show is the one onNegativeDismiss matches to close this dialog.
     */
    public void showUnexpectedError()
    {
        Resources res = ActivityUtils.findActivity(this).getResources();
        AlertDialogFragment.newInstance(this,
                res.getString(R.string.unexpected_error),
                res.getString(R.string.unexpected_error_message),
                null,
                res.getString(R.string.ok),
                true
        ).show(getFragmentManager(), "unexpectedErrorDialog");
    }

    /**
     * Needs googleAccount set; onTaskResult accepts a result only when its second element equals
     * AgeRangeTask's simple name.
     */
    public final void fetchGoogleProfile() {

        new AgeRangeTask(googleAccount,
                ActivityUtils.findActivity(this),
                this
        ).execute();
    }

    @Override
    public void onPositiveDismiss(String tag) {
    }

    @Override
    public void onPositiveClick(String tag, int which) {
    }

    /**
     * Only the unexpected-error dialog is closed here, found again by its tag; the gplusError
     * dialog is held in alertDialog for dismissAlert.
     */
    @Override
    public void onNegativeDismiss(String tag) {
        if (tag.equals("unexpectedErrorDialog")) {
            android.support.v4.app.DialogFragment dialogFragment = (android.support.v4.app.DialogFragment) getFragmentManager().findFragmentByTag("unexpectedErrorDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public final void onNegativeClick(String s, int n) {
    }

    /**
     * Arrays shorter than two elements and results not tagged with AgeRangeTask's simple name are
     * ignored; params[1] must be non-null when present.
     */
    @Override
    public void onTaskResult(Object[] params) {
        if (params.length > 1) {
            if (params[1].equals(AgeRangeTask.class.getSimpleName())) {
                personResponse = (com.google.b.b.a.a.a.h) params[0];

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Without a Google account no task starts; the gplusError dialog is shown and kept
                // in alertDialog.
                if (googleAccount != null) {
                    userSession = UserPrefs.getInstance(ActivityUtils.getApplication(this));
                    userSession.registrationType = UserRegistrationRequest.RegistrationType.gplus.label;
                    // Same split as the Facebook path: create when logged out, register with the
                    // Google query when logged in.
                    if (!userSession.isLoggedIn()) {
                        AsyncTaskRunner.executeTask(new CreateUserTask(ActivityUtils.findActivity(this),
                                this,
                                this,
                                true), new Void[0]);
                    } else {
                        AsyncTaskRunner.executeTask(new RegisterUserTask(ActivityUtils.getApplication(this),
                                        this,
                                        UserRegistrationRequest.RegistrationType.gplus,
                                        this,
                                        true,
                                        buildGoogleQuery(),
                                        null,
                                        null),
                                new Void[0]);
                    }

                } else {
                    alertDialog = AlertDialogFragment.newInstance(this,
                            getString(R.string.gplus_null_title),
                            getString(R.string.gplus_null_msg),
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            false
                    );
                    alertDialog.show(getFragmentManager(), gplusErrorTag);
                }


            }
        }

    }

    /**
     * The cast requires the attached activity to be a HostActivity.
     */
    protected final void showHomeFragment() {
        ((HostActivity) ActivityUtils.findActivity(this)).navigateTo(1, null, true);
    }

    /**
     * Assumes googleAccount is non-null, which holds for the call in onTaskResult.
     */
    protected final String buildGoogleQuery() {
        int minAge = 0;
        int maxAge = 0;

        if (personResponse != null && personResponse.a != null) {
            List<com.google.b.b.a.a.a.a_2> ageRangeList = personResponse.a;
            if (ageRangeList != null && ageRangeList.size() > 0) {
                // Only the first age-range entry is used. Each known label maps to a bound pair:
                // EIGHTEEN_TO_TWENTY gives MinAge 18 and MaxAge 20, LESS_THAN_EIGHTEEN gives 0 and
                // 18, and an unknown label or empty list leaves both at 0.
                String range = ageRangeList.get(0).a;
                if (range.equals("LESS_THAN_EIGHTEEN")) {
                    maxAge = 18;
                } else if (range.equals("EIGHTEEN_TO_TWENTY")) {
                    minAge = 18;
                    maxAge = 20;
                } else if (range.equals("TWENTY_ONE_OR_OLDER")) {
                    minAge = 21;
                    maxAge = 100;
                }
            }
        }

        String photo = "";
        if (googleAccount.d != null) {
            photo = googleAccount.d.toString();
        }

        // Every pair starts with an ampersand, so the result appends to an existing parameter
        // list; values are concatenated as they are, and the Facebook id comes from the session.
        return "&UserName=" + googleAccount.c +
                "&MinAge=" + minAge +
                "&MaxAge=" + maxAge +
                "&FBUserID=" + userSession.getFbUserId() +
                "&GPlusUserID=" + googleAccount.a+
                "&Email="+ googleAccount.b+
                "&Photo="+ photo;
    }

    /**
     * Missing keys leave empty strings; a JSONException stops the remaining reads but keeps the
     * values already taken, since keys are read in the order email, id, name, age_range.
     */
    protected final String buildFacebookQuery() {
        String minAge = "";
        String userId = "";
        String userName = "";
        String email = "";
        String photo = "";
        if (facebookUser != null) {
            try {
                if (facebookUser.has("email")) {
                    email = facebookUser.getString("email");
                }

                if (facebookUser.has("id")) {
                    userId = facebookUser.getString("id");
                    // The photo address is derived from the id, so a profile without an id also
                    // gets an empty Photo.
                    photo = "https://graph.facebook.com/" + userId + "/picture?type=large";
                }

                if (facebookUser.has("name")) {
                    userName = facebookUser.getString("name");
                }

                if (facebookUser.has("age_range")) {
                    // getString returns the nested object as JSON text, which is parsed again; an
                    // age_range without min throws and leaves MinAge empty.
                    String ageRangeJson = facebookUser.getString("age_range");
                    JSONObject ageRange = new JSONObject(ageRangeJson);
                    minAge = ageRange.getString("min");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // MaxAge is always 0 and GPlusUserID renders as the text null. For a profile with id 42,
        // name Ann and age_range min 21 but no email, the string is
        // &UserName=Ann&MinAge=21&MaxAge=0&FBUserID=42&GPlusUserID=null&Email=&Photo= followed by
        // the picture address.
        return "&UserName=" + userName +
                "&MinAge=" + minAge +
                "&MaxAge=" + "0" +
                "&FBUserID=" + userId +
                "&GPlusUserID=" + null +
                "&Email="+ email +
                "&Photo="+ photo;
    }

    /**
     * Does nothing when no gplusError dialog has been created.
     */
    public final void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Holds the fragment and adds no behaviour of its own.
     */
    static final class TokenTracker extends com.facebook.d_2 {

        final LoginFragment loginFragment;

        TokenTracker(LoginFragment loginFragment)
        {
            super();
            this.loginFragment = loginFragment;
        }
    }

    /**
     * Forwards Facebook login results to whatever loginCallback the fragment holds at call time.
     */
    static final class FacebookLoginCallback implements com.facebook.g {
        final LoginFragment loginFragment;

        FacebookLoginCallback(LoginFragment loginFragment)
        {
            this.loginFragment = loginFragment;
        }

        @Override
        public final void a(Object obj)
        {
            com.facebook.login.g facebookloginresult = (com.facebook.login.g)obj;
            loginFragment.loginCallback.onTokenReceived(facebookloginresult.a);
        }

        @Override
        public final void a()
        {
            AccessToken accesstoken;
            // Only a non-null token from AccessToken.a() is forwarded; otherwise nothing happens.
            if((accesstoken = AccessToken.a()) != null)
            {
                loginFragment.loginCallback.onTokenReceived(accesstoken);
            }
        }
    }
}
