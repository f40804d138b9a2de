/*
 * Edits the signed-in user's profile and saves it to UserPrefs, verifying the phone number with a
 * one-time code when it has changed. onCreateView loads the stored name, email, phone, gender and
 * DD/MM/YYYY birth date into the inputs and spinners. The text watchers and click handlers enable
 * Save and record the gender. onClick validates the inputs and calls submitProfile, which either
 * calls saveProfile directly or opens the code dialog. The dialog has two paths, chosen by
 * usingOtpService: a local code stored under "update_mobile_random_otp" and compared with what the
 * user types or an SMS delivers, or the otpVerifier object whose callbacks drive the dialog. The
 * SMS and phone-state receivers and the 30-second OtpCountdown are registered and released around
 * the dialog. saveProfile writes the prefs and runs a ProgressTask, whose result comes back
 * through onTaskResult.
 */
package com.solnoto.chillx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.adapter.HeaderSpinnerAdapter;
import com.solnoto.chillx.api.UserRegistrationRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.RegistrationThread;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.receiver.CallNumberReceiver;
import com.solnoto.chillx.receiver.SmsCodeReceiver;
import com.solnoto.chillx.tasks.ProgressTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.NumberValidator;
import com.solnoto.chillx.util.RandomUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment is the click and touch listener for its own views, the result callback for
 * ProgressTask, and the listener handed to otpVerifier. So most of its state lives in fields
 * shared by these callbacks rather than in locals.
 */
public class ProfileEditFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ItemsCallback, RegistrationThread.RegistrationListener, com.h.a.a.f {
    private static final String TAG25 = ProfileEditFragment.class.getSimpleName();
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because a fragment returns its view and the framework adds it to
        // the container.
        View view = layoutInflater.inflate(com.solnoto.chillx.premium.R.layout.fragment_profile_userdetails_new, viewGroup, false);
        this.emailContainer = (LinearLayout)view.findViewById(com.solnoto.chillx.premium.R.id.llEmailContainer);
        this.loginContainer = (LinearLayout)view.findViewById(com.solnoto.chillx.premium.R.id.llEditProfileLogin);
        this.facebookButton = (ImageView)view.findViewById(com.solnoto.chillx.premium.R.id.btnFacebook);
        this.facebookButton.setOnClickListener(this);
        this.googleButton = (ImageView)view.findViewById(com.solnoto.chillx.premium.R.id.btnGoogle);
        this.googleButton.setOnClickListener(this);
        UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        // With a stored email, the read-only email field is shown and the two login image buttons
        // are hidden. Without one, the login buttons are offered instead.
        if (userPrefs.getEmail() != null) {
            this.emailInput = (EditText)view.findViewById(com.solnoto.chillx.premium.R.id.edtProfileEmail);
            this.emailInput.setText(userPrefs.getEmail());
            this.emailContainer.setVisibility(View.VISIBLE);
            this.loginContainer.setVisibility(View.GONE);
        } else {
            this.emailContainer.setVisibility(View.GONE);
            this.loginContainer.setVisibility(View.VISIBLE);
        }
        this.mobileError = (TextView)view.findViewById(com.solnoto.chillx.premium.R.id.txtMobileNoError);
        this.saveButton = (Button)view.findViewById(com.solnoto.chillx.premium.R.id.btnSaveProfile);
        this.saveButton.setOnClickListener(this);
        ((TextView)view.findViewById(com.solnoto.chillx.premium.R.id.btnProfileCancel)).setOnClickListener(this);
        int bkgrndVersionFlag = Build.VERSION.SDK_INT;
        this.saveButton.setBackgroundResource(com.solnoto.chillx.premium.R.drawable.profile_save_btn_bg);
        this.nameInput = (EditText)view.findViewById(com.solnoto.chillx.premium.R.id.edtProfileName);
        this.nameInput.setOnTouchListener(this);
        // Any edit to the name enables Save, even one that restores the original text.
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                ProfileEditFragment.this.saveButton.setEnabled(true);
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });
        this.phoneInput = (EditText)view.findViewById(com.solnoto.chillx.premium.R.id.edtProfilePhone);
        this.phoneInput.setOnTouchListener(this);
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Records whether the phone field was empty just before this edit, so the flag
                // reflects only the most recent change. Deleting "12" one character at a time
                // leaves it false, because "1" was not empty before the last delete. Typing into
                // an empty field sets it true for that keystroke. The initial setText during
                // loading also runs this watcher, so it starts true when the field began empty.
                ProfileEditFragment.this.mobileWasEmpty = ProfileEditFragment.this.phoneInput.getText().toString().isEmpty();
                // Any edit hides the ten-digit error until the next focus change or submit shows
                // it again.
                ProfileEditFragment.this.mobileError.setVisibility(View.GONE);
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only a non-empty result enables Save, so clearing the number alone does not.
                if (ProfileEditFragment.this.phoneInput.getText().length() > 0) {
                    ProfileEditFragment.this.saveButton.setEnabled(true);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });
        this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                // Runs on both gaining and losing focus. An empty field never shows the error;
                // only non-empty text that fails the ten-digit check does.
                if ((!ProfileEditFragment.this.phoneInput.getText().toString().isEmpty()) && (!NumberValidator.isTenDigitNumber(ProfileEditFragment.this.phoneInput.getText().toString()))) {
                    ProfileEditFragment.this.mobileError.setVisibility(View.VISIBLE);
                }
            }
        });
        this.emailInput = (EditText)view.findViewById(com.solnoto.chillx.premium.R.id.edtProfileEmail);
        this.sexGroup = (RadioGroup)view.findViewById(com.solnoto.chillx.premium.R.id.radioSex);
        ((RadioButton)this.sexGroup.findViewById(com.solnoto.chillx.premium.R.id.radioMale)).setOnClickListener(this);
        ((RadioButton)this.sexGroup.findViewById(com.solnoto.chillx.premium.R.id.radioFemale)).setOnClickListener(this);
        this.sexGroup.setEnabled(true);
        // Save starts disabled. The watchers, the radio clicks and the field population below are
        // what turn it on.
        this.saveButton.setEnabled(false);
        // Cached for the confirm button in the code dialog, which hides the keyboard before
        // checking the code.
        this.inputMethodManager = (InputMethodManager)ActivityUtils.findActivity(this).getSystemService(Context.INPUT_METHOD_SERVICE);
        this.dateSpinner = (Spinner)view.findViewById(com.solnoto.chillx.premium.R.id.spinnerDate);
        // Day and month come from string-array resources. setupSpinner wraps each in a
        // HeaderSpinnerAdapter showing the given header.
        setupSpinner(com.solnoto.chillx.premium.R.array.days, this.dateSpinner, ActivityUtils.findActivity(this).getResources().getString(com.solnoto.chillx.premium.R.string.day));
        this.monthSpinner = (Spinner)view.findViewById(com.solnoto.chillx.premium.R.id.spinnerMonth);
        setupSpinner(com.solnoto.chillx.premium.R.array.months, this.monthSpinner, ActivityUtils.findActivity(this).getResources().getString(com.solnoto.chillx.premium.R.string.month));
        this.yearSpinner = (Spinner)view.findViewById(com.solnoto.chillx.premium.R.id.spinnerYear);
        String year = ActivityUtils.findActivity(this).getResources().getString(com.solnoto.chillx.premium.R.string.year);
        // The year list runs from 1980 up to, but not including, the current year. It holds
        // (current year − 1980) entries.
        int etaTime = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList yearArrayList = new ArrayList();
        for (int i = 1980; i < etaTime; i++) {
            yearArrayList.add(String.valueOf(i));
        }
        ArrayAdapter yearArrayAdapter = new ArrayAdapter<>(ActivityUtils.findActivity(this), com.solnoto.chillx.premium.R.layout.edit_profile_date_spinner_item_layout, com.solnoto.chillx.premium.R.id.tvSpinnerItem, yearArrayList);
        yearArrayAdapter.setDropDownViewResource(com.solnoto.chillx.premium.R.layout.date_spinner_drop_down_layout);
        this.yearSpinner.setAdapter(yearArrayAdapter);
        // The spinner's final adapter is the header wrapper around the year list.
        // selectSpinnerItem casts to HeaderSpinnerAdapter, so the spinner must keep that adapter
        // type.
        this.yearSpinner.setAdapter(new HeaderSpinnerAdapter(yearArrayAdapter, ActivityUtils.findActivity(this), year));
        UserPrefs userPrefsInstance = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        this.gender = userPrefsInstance.getGender();
        this.accountType = userPrefsInstance.getAgeGroup();
        this.userName = userPrefsInstance.getUsername();
        this.birthDate = userPrefsInstance.getBirthDate();
        this.email = userPrefsInstance.getEmail();
        // Snapshot compared in onTaskResult to decide whether the cached home data must be reset
        // after a successful save.
        this.originalUsername = this.userName;
        // Every save passes savedEmail, the stored value, to saveProfile. The email field's text
        // is never read back.
        this.savedEmail = userPrefsInstance.getEmail();
        // mobileNumber stays null when nothing is stored, and the phone field is then set from
        // that null.
        if (userPrefsInstance.getMobileNumber() != null) {
            this.mobileNumber = userPrefsInstance.getMobileNumber();
        }
        if (this.email != null) {
            this.emailInput.setText(this.email);
        }
        this.nameInput.setText(this.userName);
        this.phoneInput.setText(this.mobileNumber);
        // Only M and F select a radio button. Any other stored value, including null, leaves both
        // unchecked.
        if (this.gender == UserPrefs.Gender.M) {
            this.sexGroup.check(com.solnoto.chillx.premium.R.id.radioMale);
        } else if (this.gender == UserPrefs.Gender.F) {
            this.sexGroup.check(com.solnoto.chillx.premium.R.id.radioFemale);
        } else {
            this.sexGroup.clearCheck();
        }
        // The stored birth date must use fixed positions DD/MM/YYYY: characters 0–1 are the day,
        // 3–4 the month and 6–9 the year. A string shorter than ten characters makes substring
        // throw StringIndexOutOfBoundsException.
        String birthYear = this.birthDate;
        if (birthYear != null) {
            int yearIndex = 6;
            String dayPlace = birthYear.substring(0, 2);
            String monthPlace = birthYear.substring(3, 5);
            String yearPlace = birthYear.substring(yearIndex, 10);
            // Each value is matched case-insensitively against the spinner items. A value with no
            // match leaves that spinner's selection as it was.
            selectSpinnerItem(this.dateSpinner, dayPlace);
            selectSpinnerItem(this.monthSpinner, monthPlace);
            selectSpinnerItem(this.yearSpinner, yearPlace);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Created only if absent. The SMS handler replaces it with a fresh Handler each time a
        // code arrives.
        if (this.handler == null) {
            this.handler = new Handler();
        }
    }

    /**
     * Persists the profile, then starts the server update. Null or empty name, email and mobile
     * are skipped, so their stored values survive. A non-empty mobile also sets the account flag
     * through settings.setChillxAccount(true). Gender and birth date are always written, even when
     * null.
     */
    private void saveProfile(String userName, String email, String mobileNumber, UserPrefs.Gender gender, String birthDate) {
        UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        UserPrefs userPrefsInstance = userPrefs;
        SharedPreferences.Editor editor = userPrefsInstance.prefs.edit();
        if ((userName != null) && (!userName.isEmpty())) {
            userPrefsInstance.setUsername(userName);
        }
        if ((email != null) && (!email.isEmpty())) {
            userPrefsInstance.setEmail(email);
        }
        if ((mobileNumber != null) && (!mobileNumber.isEmpty())) {
            userPrefsInstance.setMobileNumber(mobileNumber);
            userPrefsInstance.settings.setChillxAccount(true);
        }
        editor.commit();
        UserPrefs.getInstance(ActivityUtils.getApplication(this)).setGender(gender);
        UserPrefs prefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        // The birth date goes both to the in-memory field and to the "birthDate" key. commit()
        // writes synchronously, so the key is stored before the task below starts.
        prefs.birthDate = birthDate;
        SharedPreferences.Editor editor1 = prefs.prefs.edit();
        editor1.putString("birthDate", birthDate);
        editor1.commit();
        // The fragment is passed as the callback, so the task's result returns to onTaskResult.
        AsyncTaskRunner.executeTask(new ProgressTask(ActivityUtils.getApplication(this), this, this), new String[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.solnoto.chillx.premium.R.id.btnFacebook:
            case com.solnoto.chillx.premium.R.id.btnGoogle:
                // Both login buttons open LoginActivity over this screen. This fragment stays in
                // place and nothing is saved.
                Intent intent = new Intent(ActivityUtils.findActivity(this), LoginActivity.class);
                ActivityUtils.findActivity(this).startActivity(intent);
                return;
            case com.solnoto.chillx.premium.R.id.btnProfileCancel:
                // Cancel finishes the host activity, so unsaved edits are discarded.
                ActivityUtils.findActivity(this).finish();
                return;
            case com.solnoto.chillx.premium.R.id.radioFemale:
                boolean checked = ((RadioButton)view).isChecked();
                if (checked) {
                    // Selecting a gender only updates the field and enables Save. The value is
                    // persisted by saveProfile.
                    this.gender = UserPrefs.Gender.F;
                    this.saveButton.setEnabled(true);
                    return;
                }
                return;
            case com.solnoto.chillx.premium.R.id.radioMale:
                boolean checked2 = ((RadioButton)view).isChecked();
                if (checked2) {
                    this.gender = UserPrefs.Gender.M;
                    this.saveButton.setEnabled(true);
                    return;
                }
                return;
            case com.solnoto.chillx.premium.R.id.btnSaveProfile:
                ActivityUtils.findActivity(this).getWindow().setSoftInputMode(3);
                ((InputMethodManager)ActivityUtils.findActivity(this).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                NumberValidator.isTenDigitNumber(this.phoneInput.getText().toString());
                this.mobileError.setVisibility(View.GONE);
                // Name and number are copied into the fields before any check. A rejected submit
                // still leaves them holding the typed text, which later code paths use.
                this.userName = this.nameInput.getText().toString();
                this.mobileNumber = this.phoneInput.getText().toString();
                // An empty name stops the submit with a toast.
                if (this.nameInput.getText().toString().isEmpty()) {
                    showToast(getString(com.solnoto.chillx.premium.R.string.cannot_set_empty_username));
                } else {
                    // The birth date is rebuilt as "day/month/year" only when all three spinners
                    // have a selection. Otherwise the value loaded from prefs is kept.
                    boolean dateField = (this.dateSpinner.getSelectedItem() != null) && (this.monthSpinner.getSelectedItem() != null) && (this.yearSpinner.getSelectedItem() != null);
                    if (dateField) {
                        this.birthDate = this.dateSpinner.getSelectedItem().toString() + "/" + this.monthSpinner.getSelectedItem().toString() + "/" + this.yearSpinner.getSelectedItem().toString();
                    }
                    // This blocks clearing a number that was present before the last edit. Only an
                    // exactly empty field shows the toast. Whitespace-only text such as "  "
                    // passes the trim test but not isEmpty, so the click ends silently with no
                    // save.
                    if ((this.phoneInput.getText().toString().trim().equals("")) && (!this.mobileWasEmpty)) {
                        if (this.phoneInput.getText().toString().isEmpty()) {
                            showToast(getString(com.solnoto.chillx.premium.R.string.cannot_set_empty_mobile_number));
                        }
                    } else if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(this), "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
                        // Without RECEIVE_SMS, this click only requests the permission under
                        // request code 101, and submitProfile is not called from here.
                        ActivityCompat.requestPermissions(ActivityUtils.findActivity(this), new String[]{"android.permission.RECEIVE_SMS"}, 101);
                    } else {
                        submitProfile();
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTaskResult(Object[] params) {
        // Expects params[0] to be a numeric String. Integer.parseInt throws NumberFormatException
        // on anything else. A non-String result is ignored.
        if (params[0] instanceof String) {
            String paramString = (String) params[0];
            if (paramString != null) {
                int responseInt = Integer.parseInt(paramString);
                // Only 1 counts as success. Any other number shows the failure toast and keeps the
                // screen open for another try.
                if (responseInt == 1) {
                    // A changed username resets the application's home state: initialized is set,
                    // the home tab is saved with a null value, and the home response time is set
                    // to 0L.
                    if (!this.nameInput.getText().toString().equals(this.originalUsername)) {
                        ActivityUtils.getApplication(this).initialized = true;
                        ActivityUtils.getApplication(this).saveHomeTab(null, 1, true);
                        ActivityUtils.getApplication(this).setHomeResponseTime(0L);
                    }
                    Toast.makeText(ActivityUtils.findActivity(this), getString(com.solnoto.chillx.premium.R.string.profile_save_successful), Toast.LENGTH_LONG).show();
                    // Success closes the host activity, which also ends this fragment.
                    ActivityUtils.findActivity(this).finish();
                }
                else {
                    Toast.makeText(ActivityUtils.findActivity(this), getString(com.solnoto.chillx.premium.R.string.profile_save_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touching a field makes it focusable in touch mode. Returning false lets the EditText
        // handle the touch itself, so the cursor and keyboard still work.
        switch (view.getId()) {
            case com.solnoto.chillx.premium.R.id.edtProfileName:
                this.nameInput.setFocusableInTouchMode(true);
                break;
            case com.solnoto.chillx.premium.R.id.edtProfilePhone:
                this.phoneInput.setFocusableInTouchMode(true);
                break;
        }
        return false;
    }

    /**
     * A 30-second countdown with 1-second ticks that drives the dialog's progress bar and seconds
     * label. It must be built only after showOtpDialog has bound otpProgress, dialogMessage and
     * manualLayout, because the constructor and callbacks use them directly.
     */
    public final class OtpCountdown extends CountDownTimer {
        private String secondsLabel;
        private int secondsLeft;
        public OtpCountdown() {
            super(30000L, 1000L);
            this.secondsLabel = ActivityUtils.getResources(ProfileEditFragment.this).getString(com.solnoto.chillx.premium.R.string.secs);
            ProfileEditFragment.this.otpProgress.setProgress(1);
        }

        @Override
        public final void onFinish() {
            // On timeout the bar is filled and hidden, the label shows 0, and the dialog switches
            // to manual code entry.
            ProfileEditFragment.this.otpProgress.setProgress(100);
            ProfileEditFragment.this.otpProgress.setVisibility(View.INVISIBLE);
            ProfileEditFragment.this.dialogMessage.setText
                    (String.format("%d %s", new Object[]{0, ActivityUtils.getString(ProfileEditFragment.this, com.solnoto.chillx.premium.R.string.secs)}));
            ProfileEditFragment.this.showEnterCodeState();
            // The SMS receiver is dropped at timeout, so an SMS arriving later is not read into
            // the dialog.
            if (ProfileEditFragment.this.smsReceiver != null) {
                ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.smsReceiver);
                ProfileEditFragment.this.smsReceiver = null;
            }
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Progress is the elapsed share as a percentage, using long division before rounding.
            // With 15000 ms left, 100*15000/30000 = 50, giving progress 50. With 29999 ms left,
            // 2999900/30000 = 99, giving progress 1.
            ProfileEditFragment.this.otpProgress.setProgress(100 - Math.round(100L * millisUntilFinished / 30000L));
            // Truncating division: 14999 ms left shows 14 seconds.
            this.secondsLeft = (int)(millisUntilFinished / 1000L);
            ProfileEditFragment.this.dialogMessage.setText(this.secondsLeft + " " + this.secondsLabel);
            // The manual-entry option appears on the tick whose truncated seconds equal 14,
            // roughly halfway through.
            if (this.secondsLeft == 14) {
                ProfileEditFragment.this.manualLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Switches the dialog to manual entry. Confirm, resend and the "or" text are shown, and the
     * call button appears only on the otpVerifier path. The timer text, manual option and wait
     * text are hidden.
     */
    public final void showEnterCodeState() {
        if (this.usingOtpService) {
            this.callButton.setVisibility(View.VISIBLE);
        }
        this.confirmOtpButton.setVisibility(View.VISIBLE);
        this.resendButton.setVisibility(View.VISIBLE);
        this.dialogMessage.setVisibility(View.GONE);
        this.manualLayout.setVisibility(View.GONE);
        this.orText.setVisibility(View.VISIBLE);
        this.waitText.setVisibility(View.GONE);
        // The title combines the prompt and the typed phone number in two font colours, rendered
        // by Html.fromHtml.
        String prompt = "<font color=#000000>" + ActivityUtils.getResources(this).getString(com.solnoto.chillx.premium.R.string.enter_verification_code) + "</font> <font color=#0b88c2>" + this.phoneInput.getText().toString();
        this.dialogTitle.setText(Html.fromHtml(prompt), TextView.BufferType.SPANNABLE);
        // The code field, collapsed to 0x0 while waiting, gets a 200-pixel width and wrap-content
        // height (-2) so it is visible again.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(200, -2);
        this.otpInput.setLayoutParams(layoutParams3);
    }

    /**
     * Sets the waiting-state title: the "code sent to" prompt followed by the typed number.
     */
    private void updateVerifyPrompt() {
        String prompt = "<font color=#000000>" + ActivityUtils.getResources(this).getString(com.solnoto.chillx.premium.R.string.verify_otp_code_sent_to) + "</font> <font color=#0b88c2>" + this.phoneInput.getText().toString();
        this.dialogTitle.setText(Html.fromHtml(prompt), TextView.BufferType.SPANNABLE);
    }

    /**
     * Switches to the local-code path. A new code from RandomUtils.randomId is stored under
     * "update_mobile_random_otp", where the confirm and SMS handlers read it back for comparison.
     * The number and code are then handed to RandomUtils.runBackgroundTask. otpCode keeps the code
     * so resend can reuse it.
     */
    public final void sendOtpSms() {
        this.usingOtpService = false;
        this.otpCode = RandomUtils.randomId();
        UserPrefs userPrefsInstance = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        userPrefsInstance.saveInt("update_mobile_random_otp", this.otpCode);
        RandomUtils.runBackgroundTask(ActivityUtils.getApplication(this), this.mobileNumber, this.otpCode);
    }

    /**
     * Switches to the otpVerifier path. It builds otpVerifier from objects created with the host
     * activity, passing mobileNumber and this fragment, and starts it. Codes typed or received
     * later are passed to otpVerifier.a(String).
     */
    public final void startOtpVerification() {
        this.usingOtpService = true;
        com.h.a.a.a_2 config = new com.h.a.a.a.f().a(ActivityUtils.findActivity(this)).a();
        String phoneNumber = this.mobileNumber;
        com.h.a.a.a.b_2 client = new com.h.a.a.a.b_2(config.a());
        this.otpVerifier = new com.h.a.a.a.h(config.a(), phoneNumber, client, this, new com.h.a.a.a.a_2(), "91");
        this.otpVerifier.a();
    }

    @Override
    public final void onOtpRequired() {
        // Unless the user pressed the call button, this callback falls back to the local code and
        // its SMS receiver. Because sendOtpSms clears usingOtpService, later input is compared
        // with the stored code.
        if (!this.callRequested) {
            sendOtpSms();
            registerSmsReceiver();
        }
    }

    @Override
    public final void onVerificationSuccess() {
        // On success the spinner stops, the dialog closes, and the profile is saved with
        // registration type set to the mobile-number label.
        this.otpProgress.setIndeterminate(false);
        if (this.otpDialog.isShowing()) {
            this.otpDialog.dismiss();
        }
        UserPrefs.getInstance(ActivityUtils.getApplication(this)).registrationType = UserRegistrationRequest.RegistrationType.mobileNumber.label;
        saveProfile(this.userName, this.savedEmail, this.mobileNumber, this.gender, this.birthDate);
    }

    @Override
    public final void onVerificationFailed() {
        // On failure the spinner is hidden and the manual-entry state returns, so the user can
        // retry or resend.
        this.otpProgress.setIndeterminate(false);
        this.otpProgress.setVisibility(View.GONE);
        showEnterCodeState();
        Toast.makeText(ActivityUtils.findActivity(this), ActivityUtils.findActivity(this).getResources().getString(com.solnoto.chillx.premium.R.string.verification_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * The filter and anonymous receiver are created only while smsFilter is null. Later calls
     * reuse them and register smsReceiver again.
     */
    private void registerSmsReceiver() {
        if (this.smsFilter == null) {
            this.smsFilter = new IntentFilter();
            this.smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            this.smsReceiver = new SmsCodeReceiver() {
                @Override
                public final void onSmsCode(String codeString) {
                    ProfileEditFragment.this.otpInput.setText(codeString);
                    ProfileEditFragment.this.handler = new Handler();
                    ProfileEditFragment.this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (ProfileEditFragment.this.usingOtpService) {
                                // On the otpVerifier path only a code of exactly 4 characters is
                                // forwarded. Any other length is ignored.
                                if (ProfileEditFragment.this.otpInput.getText().length() == 4) {
                                    ProfileEditFragment.this.showVerifyingState();
                                    ProfileEditFragment.this.otpVerifier.a(ProfileEditFragment.this.otpInput.getText().toString());
                                }
                            } else {
                                int randomOtp = UserPrefs.getInstance(ActivityUtils.getApplication(ProfileEditFragment.this)).getInt("update_mobile_random_otp");
                                // -1 marks "no pending code". A match resets the key to -1 so the
                                // same code cannot confirm twice, then saves and closes the
                                // dialog.
                                if (randomOtp != -1 && ProfileEditFragment.this.otpInput.getText().toString().trim().equals(String.valueOf(randomOtp))) {
                                    UserPrefs sharedPreferencesHelper = UserPrefs.getInstance(ActivityUtils.getApplication(ProfileEditFragment.this));
                                    sharedPreferencesHelper.saveInt("update_mobile_random_otp", -1);
                                    sharedPreferencesHelper.registrationType = UserRegistrationRequest.RegistrationType.mobileNumber.label;
                                    ProfileEditFragment.this.saveProfile(ProfileEditFragment.this.userName, ProfileEditFragment.this.savedEmail, ProfileEditFragment.this.mobileNumber, ProfileEditFragment.this.gender, ProfileEditFragment.this.birthDate);
                                    if (ProfileEditFragment.this.otpDialog.isShowing()) {
                                        ProfileEditFragment.this.otpDialog.dismiss();
                                    }
                                }
                            }
                            // After the first SMS is handled, matched or not, the receiver is
                            // released and the countdown cancelled.
                            if (ProfileEditFragment.this.smsReceiver != null) {
                                ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.smsReceiver);
                                ProfileEditFragment.this.smsReceiver = null;
                                ProfileEditFragment.this.countdown.cancel();
                            }
                        }
                    }, 2000L);
                }
            };
        }
        ActivityUtils.findActivity(this).registerReceiver(this.smsReceiver, this.smsFilter);
    }

    /**
     * Waiting state while a code is checked. All action controls are hidden, the input collapses
     * to 0x0, the title switches to "code sent to", and an indeterminate red spinner runs.
     */
    public final void showVerifyingState() {
        this.callProgress.setVisibility(View.GONE);
        this.confirmOtpButton.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
        this.orText.setVisibility(View.GONE);
        this.waitText.setVisibility(View.VISIBLE);
        this.callButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, 0);
        this.otpInput.setLayoutParams(layoutParams1);
        updateVerifyPrompt();
        this.otpProgress.setIndeterminate(true);
        this.otpProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        this.otpProgress.setVisibility(View.VISIBLE);
        this.dialogMessage.setVisibility(View.GONE);
        this.manualLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onWarning() {
        // The call button starts unclickable (set in showOtpDialog). This callback makes it
        // clickable with the blue background.
        this.callButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(com.solnoto.chillx.premium.R.drawable.circle_shape_blue));
        this.callButton.setClickable(true);
    }

    @Override
    public final void onExpired() {
        // The call button is disabled with the grey background, and the call progress bar returns
        // to a determinate bar with its own drawable.
        this.callButton.setBackground(ActivityUtils.findActivity(this).getResources().getDrawable(com.solnoto.chillx.premium.R.drawable.circle_shape_grey));
        this.callButton.setClickable(false);
        this.callProgress.setIndeterminate(false);
        this.callProgress.setProgressDrawable(ActivityUtils.findActivity(this).getResources().getDrawable(com.solnoto.chillx.premium.R.drawable.call_progress));
    }

    /**
     * Views are bound only when no dialog exists or the current one is hidden. A call while it is
     * showing, as from resend, reuses the bound views and just resets them. The dialog is not
     * cancelable, so the close button is the only way out before a result.
     */
    public final void showOtpDialog() {
        if ((this.otpDialog == null) || (!this.otpDialog.isShowing())) {
            this.otpDialog = new Dialog(ActivityUtils.findActivity(this));
            this.otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.otpDialog.setCancelable(false);
            this.otpDialog.setContentView(com.solnoto.chillx.premium.R.layout.otp_alerts_dialog);
            this.otpInput = (EditText) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.edtOtpInput);
            this.closeButton = (ImageView) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.ivDialogClose);
            this.manualLayout = (LinearLayout) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.layout_dialog_Go_manually);
            this.manualButton = (Button) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.btnGoManually);
            this.dialogMessage = (TextView) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_message);
            this.orText = (TextView) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.tvOr);
            this.waitText = (TextView) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.txtPleaseWait_Or);
            this.dialogTitle = (TextView) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.txt_dialog_title);
            this.otpProgress = (ProgressBar) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.progressOtp);
            this.otpProgress.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            this.manualLayout.setVisibility(View.GONE);
            this.confirmOtpButton = (Button) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.btn_1);
            this.resendButton = (Button) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.btn_Resend);
            this.callButton = (Button) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.btn_Call);
            this.callProgress = (ProgressBar) this.otpDialog.findViewById(com.solnoto.chillx.premium.R.id.imgCallProgress);
        }
        // Resets to the waiting state: empty, collapsed input, full red bar, "30 secs" label, and
        // all action buttons hidden.
        this.otpInput.setText("");
        this.otpProgress.setProgress(100);
        this.otpProgress.setVisibility(View.VISIBLE);
        this.confirmOtpButton.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
        this.callButton.setVisibility(View.GONE);
        this.callProgress.setVisibility(View.GONE);
        this.dialogMessage.setVisibility(View.VISIBLE);
        this.dialogMessage.setVisibility(View.VISIBLE);
        this.orText.setVisibility(View.GONE);
        this.waitText.setTextColor(Color.RED);
        this.dialogMessage.setText(String.format("%d %s", new Object[]{30, getString(com.solnoto.chillx.premium.R.string.secs)}));
        this.waitText.setText(ActivityUtils.getResources(this).getString(com.solnoto.chillx.premium.R.string.please_wait));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        this.otpInput.setLayoutParams(layoutParams);
        updateVerifyPrompt();
        // Listeners are set on every call, each replacing the one from the previous call.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closing releases both receivers and cancels the countdown without saving
                // anything.
                if (ProfileEditFragment.this.smsReceiver != null) {
                    ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.smsReceiver);
                    ProfileEditFragment.this.smsReceiver = null;
                }
                if (ProfileEditFragment.this.phoneStateReceiver != null) {
                    ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.phoneStateReceiver);
                    ProfileEditFragment.this.phoneStateReceiver = null;
                }
                ProfileEditFragment.this.countdown.cancel();
                ProfileEditFragment.this.otpDialog.dismiss();
            }
        });

        this.manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Going manual ends the countdown early and shows code entry without waiting for
                // the timeout.
                ProfileEditFragment.this.manualLayout.setVisibility(View.GONE);
                ProfileEditFragment.this.otpProgress.setVisibility(View.GONE);
                ProfileEditFragment.this.dialogMessage.setVisibility(View.GONE);
                ProfileEditFragment.this.countdown.cancel();
                ProfileEditFragment.this.showEnterCodeState();
            }
        });
        this.confirmOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A blank code shows a toast. Keyboard-hiding errors are swallowed so they cannot
                // block the check.
                if (!ProfileEditFragment.this.otpInput.getText().toString().trim().equals("")) {
                    try {
                        ProfileEditFragment.this.inputMethodManager.hideSoftInputFromWindow(ProfileEditFragment.this.confirmOtpButton.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    if (ProfileEditFragment.this.usingOtpService) {
                        // On the otpVerifier path a code whose length is not 4 does nothing, with
                        // no toast.
                        if (ProfileEditFragment.this.otpInput.getText().length() == 4) {
                            ProfileEditFragment.this.showVerifyingState();
                            ProfileEditFragment.this.otpVerifier.a(ProfileEditFragment.this.otpInput.getText().toString());
                        }
                    } else {
                        int otpKey = UserPrefs.getInstance(ActivityUtils.getApplication(ProfileEditFragment.this)).getInt("update_mobile_random_otp");
                        // On the local path the trimmed input must equal the stored code. A match
                        // clears it to -1, saves, releases the SMS receiver and countdown, and
                        // closes the dialog. A mismatch shows a toast and keeps the dialog open.
                        if (otpKey != -1 && ProfileEditFragment.this.otpInput.getText().toString().trim().equals(String.valueOf(otpKey))) {
                            UserPrefs userPrefsInstance = UserPrefs.getInstance(ActivityUtils.getApplication(ProfileEditFragment.this));
                            userPrefsInstance.saveInt("update_mobile_random_otp", -1);
                            userPrefsInstance.registrationType = UserRegistrationRequest.RegistrationType.mobileNumber.label;
                            ProfileEditFragment.this.saveProfile(ProfileEditFragment.this.userName, ProfileEditFragment.this.savedEmail, ProfileEditFragment.this.mobileNumber, ProfileEditFragment.this.gender, ProfileEditFragment.this.birthDate);
                            if (ProfileEditFragment.this.otpDialog.isShowing()) {
                                if (ProfileEditFragment.this.smsReceiver != null) {
                                    ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.smsReceiver);
                                    ProfileEditFragment.this.smsReceiver = null;
                                    ProfileEditFragment.this.countdown.cancel();
                                }
                                ProfileEditFragment.this.otpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ActivityUtils.findActivity(ProfileEditFragment.this), ActivityUtils.findActivity(ProfileEditFragment.this).getResources().getString(com.solnoto.chillx.premium.R.string.invalid_otp_confirmation), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(ActivityUtils.findActivity(ProfileEditFragment.this), ActivityUtils.findActivity(ProfileEditFragment.this).getResources().getString(com.solnoto.chillx.premium.R.string.add_otp_confirmation), Toast.LENGTH_LONG).show();
                }

            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A code already generated (otpCode not 0) is sent again unchanged. Only when none
                // exists is a new one generated and stored. The dialog is then reset and a fresh
                // countdown started.
                if (ProfileEditFragment.this.otpCode != 0) {
                    ProfileEditFragment fragment = ProfileEditFragment.this;
                    RandomUtils.runBackgroundTask(ActivityUtils.getApplication(fragment), fragment.mobileNumber, fragment.otpCode);
                }
                else {
                    ProfileEditFragment.this.sendOtpSms();
                }
                ProfileEditFragment.this.showOtpDialog();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Setting callRequested stops onOtpRequired from falling back to the local SMS
                // code for the rest of this fragment's life.
                ProfileEditFragment.this.callRequested = true;
                if (ProfileEditFragment.this.phoneStateFilter == null) {
                    ProfileEditFragment.this.phoneStateFilter = new IntentFilter();
                    ProfileEditFragment.this.phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
                    ProfileEditFragment.this.phoneStateReceiver = new CallNumberReceiver() {
                        @Override
                        public final void onCallNumber(String str) {
                            ProfileEditFragment.this.callProgress.setVisibility(View.GONE);
                            ProfileEditFragment.this.otpInput.setText(str);
                            if (ProfileEditFragment.this.otpVerifier != null) {
                                ProfileEditFragment.this.showVerifyingState();
                                ProfileEditFragment.this.otpVerifier.a(ProfileEditFragment.this.otpInput.getText().toString());
                            }
                            if (ProfileEditFragment.this.phoneStateReceiver != null) {
                                ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.phoneStateReceiver);
                                ProfileEditFragment.this.phoneStateReceiver = null;
                            }
                        }
                    };
                }
                // Registered on every press. The SMS receiver is released afterwards because codes
                // on this path arrive through the call.
                ActivityUtils.findActivity(ProfileEditFragment.this).registerReceiver(ProfileEditFragment.this.phoneStateReceiver, ProfileEditFragment.this.phoneStateFilter);
                ProfileEditFragment.this.callProgress.setVisibility(View.VISIBLE);
                ProfileEditFragment.this.startOtpVerification();
                if (ProfileEditFragment.this.smsReceiver != null) {
                    ActivityUtils.findActivity(ProfileEditFragment.this).unregisterReceiver(ProfileEditFragment.this.smsReceiver);
                    ProfileEditFragment.this.smsReceiver = null;
                }
            }
        });
        // Stays unclickable until onWarning enables it.
        this.callButton.setClickable(false);
        // A new countdown is created on each call and started only if the dialog actually showed,
        // since the timer updates the dialog's views.
        this.countdown = new OtpCountdown();
        if (!this.otpDialog.isShowing()) {
            this.otpDialog.show();
        }
        if (this.otpDialog.isShowing()) {
            this.countdown.start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Receivers still held when the fragment is destroyed are unregistered from the host
        // activity. Each field is nulled after unregistering, so no receiver is unregistered
        // twice.
        if (this.phoneStateReceiver != null) {
            ActivityUtils.findActivity(this).unregisterReceiver(this.phoneStateReceiver);
            this.phoneStateReceiver = null;
        }
        if (this.smsReceiver != null) {
            ActivityUtils.findActivity(this).unregisterReceiver(this.smsReceiver);
            this.smsReceiver = null;
        }
    }

    /**
     * A utility method to setup a {@link Spinner}
     *
     * @param arrayResourceId resource id of {@link String} array
     * @param spinner         {@link Spinner} to be setup
     * @param header          header to be shown in Spinner
     */
    private void setupSpinner(int arrayResourceId, Spinner spinner, String header) {
        // The spinner's final adapter is the HeaderSpinnerAdapter wrapping this list, which
        // selectSpinnerItem relies on.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(ActivityUtils.findActivity(this),
                com.solnoto.chillx.premium.R.layout.edit_profile_date_spinner_item_layout,
                com.solnoto.chillx.premium.R.id.tvSpinnerItem, ActivityUtils.getResources(this)
                .getStringArray(arrayResourceId));
        spinnerAdapter.setDropDownViewResource(com.solnoto.chillx.premium.R.layout.date_spinner_drop_down_layout);
        spinner.setAdapter(spinnerAdapter);
        spinner.setAdapter(new HeaderSpinnerAdapter(spinnerAdapter, ActivityUtils.findActivity(this), header));
    }

    /**
     * Method to show the toast message
     *
     * @param message the {@link String} message to be shown
     */
    private void showToast(String message) {
        // Uses the application context, so the toast does not depend on the activity still being
        // alive.
        Toast.makeText(ActivityUtils.getApplication(this), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the number being verified and saved. It is copied from the phone field on each Save
     * click and stays null when none is stored.
     */
    String mobileNumber;
    private InputMethodManager inputMethodManager;
    com.h.a.a.e otpVerifier;
    private Spinner dateSpinner;
    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private String savedEmail;
    private RadioGroup sexGroup;
    private UserPrefs.AgeGroup accountType;
    private String userName;
    private UserPrefs.Gender gender;
    private String birthDate;
    TextView mobileError;
    private EditText emailInput;
    private String email;
    private EditText nameInput;
    EditText phoneInput;
    /**
     * Whether the phone field was empty before its latest edit. It decides whether an empty field
     * is a blocked clear or simply no number.
     */
    boolean mobileWasEmpty;
    private LinearLayout emailContainer;
    private LinearLayout loginContainer;
    private ImageView facebookButton;
    private ImageView googleButton;
    private String originalUsername;
    Button saveButton;
    private Dialog otpDialog;
    /**
     * true selects the otpVerifier path and false the locally generated code. The code handlers
     * branch on it.
     */
    private boolean usingOtpService;
    /**
     * Set once the call button is pressed and never cleared.
     */
    private boolean callRequested;
    private Button manualButton;
    private ProgressBar otpProgress;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private Button confirmOtpButton;
    private Button resendButton;
    private Button callButton;
    ProgressBar callProgress;
    private TextView orText;
    private TextView waitText;
    private LinearLayout manualLayout;
    private ImageView closeButton;
    private IntentFilter smsFilter;
    private SmsCodeReceiver smsReceiver;
    private OtpCountdown countdown;
    private Handler handler;
    /**
     * 0 means no local code has been generated yet; resend uses it to decide between resending and
     * generating a new code.
     */
    int otpCode;
    private RegistrationThread registrationThread;
    private IntentFilter phoneStateFilter;
    CallNumberReceiver phoneStateReceiver;
    EditText otpInput;
    /**
     * Linear, case-insensitive search over the adapter's items that selects the first match. Null
     * items are skipped, and with no match the selection is unchanged.
     */
    private static void selectSpinnerItem(Spinner spinner, String selectedValue) {
        HeaderSpinnerAdapter headerSpinnerAdapter = (HeaderSpinnerAdapter)spinner.getAdapter();
        for (int i = 0; i < headerSpinnerAdapter.getCount(); i++) {
            String item = (String)headerSpinnerAdapter.getItem(i);
            if ((item != null) && (item.equalsIgnoreCase(selectedValue))) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * A submit only needs verification when the trimmed number differs, ignoring case, from the
     * stored one. A null stored number always counts as different.
     */
    public final void submitProfile() {
        boolean isMobileValid = NumberValidator.isTenDigitNumber(this.phoneInput.getText().toString());
        if (!this.phoneInput.getText().toString().trim().equalsIgnoreCase(UserPrefs.getInstance(ActivityUtils.getApplication(this)).getMobileNumber())) {
            // A valid new number starts verification. If the application already holds a
            // RegistrationThread in fileCache, the local SMS code is used. Otherwise the
            // otpVerifier path starts and a RegistrationThread is created, started and stored
            // there, so later submits take the local path. Both branches then register the SMS
            // receiver and open the dialog.
            if (isMobileValid) {
                com.c.a.a.a_2.c().a(new com.c.a.a.l("Try Registration"));
                if (ActivityUtils.getApplication(this).fileCache != null) {
                    sendOtpSms();
                } else {
                    startOtpVerification();
                    ChillX app = ActivityUtils.getApplication(this);
                    if (app.fileCache == null) {
                        app.fileCache = new RegistrationThread(this, app);
                        app.fileCache.start();
                    }
                    this.registrationThread = app.fileCache;
                }
                registerSmsReceiver();
                showOtpDialog();
            } else if (!this.mobileWasEmpty || !this.phoneInput.getText().toString().isEmpty()) {
                this.mobileError.setVisibility(View.VISIBLE);
            } else {
                // The empty-before-and-after case saves without a number. saveProfile skips an
                // empty mobile, so the stored number is left unchanged.
                this.mobileWasEmpty = false;
                saveProfile(this.userName, this.savedEmail, this.mobileNumber, this.gender, this.birthDate);
            }
        } else {
            // An unchanged number skips verification and saves directly.
            saveProfile(this.userName, this.savedEmail, this.mobileNumber, this.gender, this.birthDate);
        }
    }
}
