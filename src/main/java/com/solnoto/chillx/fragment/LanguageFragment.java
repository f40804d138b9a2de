/*
 * Lets the user pick an interface language from ten tappable labels after accepting the terms,
 * then routes onward. onCreateView builds the views, tags each label with a Language through
 * populateLanguages, and wires up a terms sentence. The first part of that sentence toggles the
 * checkbox and its link opens the terms screen. A tap stores the language in UserPrefs, then
 * either calls proceedAfterLanguage at once, when the application already knows the next screen,
 * or shows a progress dialog that onTaskResult later dismisses before proceeding.
 * proceedAfterLanguage opens the customize screen or, after making sure a user exists, the home
 * screen, with homeLaunched keeping that launch to one.
 */
package com.solnoto.chillx.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.CustomizeActivity;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.activity.TermsServicesActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.tasks.LanguageTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the language labels and as the ItemsCallback that receives
 * results from LanguageTask and CreateUserTask.
 */
public class LanguageFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    private static final String               TAG          = LanguageFragment.class.getSimpleName();

    /**
     * The ten label views, filled in order by populateLanguages: the first with the default
     * language and the rest with the other languages in enum order.
     */
    private TextView                          languageView1;
    private TextView                          languageView2;
    private TextView                          languageView3;
    private TextView                          languageView4;
    private TextView                          languageView5;
    private TextView                          languageView6;
    private TextView                          languageView7;
    private TextView                          languageView8;
    private TextView                          languageView9;
    private TextView                          languageView10;
    /**
     * Spacer view that is hidden once any language is tapped.
     */
    private View                              tempView;

    private TextView                          termsText;
    /**
     * Must be checked before any language tap is accepted; the first part of the terms sentence
     * also toggles it.
     */
    CheckBox                                  termsCheckBox;

    private UserPrefs                         userPrefs;
    /**
     * Set on the first launchHome call so that later calls, from the task result or the delayed
     * runnable, do nothing.
     */
    private boolean                           homeLaunched;
    /**
     * While true, onClick ignores taps; proceedAfterLanguage sets it before navigating.
     */
    public boolean                            navigating;

    /**
     * Non-cancelable dialog shown while the next screen is still unknown; onTaskResult checks
     * whether it is showing before proceeding.
     */
    private ProgressDialog                    progressDialog;
    private ChillX                            chillX;

    /**
     * Posts the delayed home launch that follows starting CreateUserTask.
     */
    private android.os.Handler                handler;

    /**
     * Destination after a language is picked, as read from the application object; value is its
     * numeric form.
     */
    public enum                               NextScreen {
                                                  FAILURE(0), HOME_SCREEN(1), CUSTOMIZE_SCREN(2);

                                                  public int value;

                                                  private NextScreen(int value) {
                                                      this.value = value;
                                                  }

                                                  /**
                                                   * Linear search by numeric value; any unmatched
                                                   * number falls back to HOME_SCREEN, so fromValue(5)
                                                   * yields HOME_SCREEN rather than null.
                                                   */
                                                  public static NextScreen fromValue(int value) {
                                                      for (NextScreen val : NextScreen.values()) {
                                                          if (val.value == value) {
                                                              return val;
                                                          }
                                                      }
                                                      return HOME_SCREEN;
                                                  }
                                              }

    
    /**
     * Selectable languages, each with a label string, a code, a font asset name resource and a
     * default flag; only English is marked default, so it always fills the first label.
     */
    public enum Language {
        English("English", R.string.language_english, "en", true, R.string.english_asset_font_file_name),
        Hindi("Hindi", R.string.language_hindi, "hi", false, R.string.hindi_asset_font_file_name),
        Marathi("Marathi", R.string.language_marathi, "mr", false, R.string.marathi_asset_font_file_name),
        Gujarati("Gujarati", R.string.language_gujarati, "gu", false, R.string.gujarati_asset_font_file_name),
        Telugu("Telugu", R.string.language_telagu, "te", false, R.string.telugu_asset_font_file_name),
        Tamil("Tamil", R.string.language_tamil, "ta", false, R.string.tamil_asset_font_file_name),
        Kannada("Kannada", R.string.language_kannada, "kn", false, R.string.kannada_asset_font_file_name),
        Malayalam("Malayalam", R.string.language_malayalam, "ml", false, R.string.malayalam_asset_font_file_name),
        Bengali("Bengali", R.string.language_bengali, "bn", false, R.string.bengali_asset_font_file_name),
        Punjabi("Punjabi", R.string.language_punjabi, "pa", false, R.string.punjabi_asset_font_file_name);

        public final String displayName;
        int                 labelRes;
        public final String code;
        public final int    fontFileNameRes;
        private final boolean isDefault;

        private Language(String displayName, int labelRes, String code, boolean isDefault, final int fontFileNameRes) {
            this.displayName = displayName;
            this.labelRes = labelRes;
            this.code = code;
            this.isDefault = isDefault;
            this.fontFileNameRes = fontFileNameRes;
        }

        /**
         * Case-insensitive match on displayName, so "tamil" gives Tamil and an unknown name gives
         * English; name must be non-null because equalsIgnoreCase is called on it.
         */
        public static Language fromName(final String name) {
            for (int i = 0; i < Language.values().length; i++) {
                Language language = Language.values()[i];
                if (name.equalsIgnoreCase(language.displayName)) {
                    return language;
                }
            }
            return English;
        }

        /**
         * Same lookup by code: fromCode("TA") gives Tamil and fromCode("fr") gives English.
         */
        public static Language fromCode(final String code) {
            for (int i = 0; i < Language.values().length; i++) {
                Language language = Language.values()[i];
                if (code.equalsIgnoreCase(language.code)) {
                    return language;
                }
            }
            return English;
        }

        /**
         * Returns the first constant flagged isDefault, which is English here; the trailing return
         * covers the case where none is flagged.
         */
        public static Language getDefault() {
            for (int i = 0; i < Language.values().length; i++) {
                Language language = Language.values()[i];
                if (language.isDefault) {
                    return language;
                }
            }
            return English;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        chillX = ActivityUtils.getApplication(this);
        // When no installer is recorded, sets it on the application and persists it to CINE_PREFS,
        // the same preferences file the splash and first-launch code use; commit writes
        // synchronously.
        if (chillX.getInstalledBy()==null) {
            chillX.installedBy = "ChillXPremium";
            SharedPreferences.Editor editor = chillX.getSharedPreferences("CINE_PREFS", 0).edit();
            editor.putString("installedBy", "ChillXPremium");
            editor.commit();
        }
        
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View loginView = inflater.inflate(R.layout.fragment_language, container, false);

        // Created once per view; onClick shows it and onTaskResult dismisses it.
        progressDialog = new ProgressDialog(ActivityUtils.getActivity(this));
        progressDialog.setMessage("" + ActivityUtils.getString(this, R.string.please_wait));
        progressDialog.setCancelable(false);

        languageView1 = (TextView) loginView.findViewById(R.id.txtLanguage1);
        languageView1.setOnClickListener(this);

        languageView2 = (TextView) loginView.findViewById(R.id.txtLanguage2);
        languageView2.setOnClickListener(this);

        languageView3 = (TextView) loginView.findViewById(R.id.txtLanguage3);
        languageView3.setOnClickListener(this);

        languageView4 = (TextView) loginView.findViewById(R.id.txtLanguage4);
        languageView4.setOnClickListener(this);

        languageView5 = (TextView) loginView.findViewById(R.id.txtLanguage5);
        languageView5.setOnClickListener(this);

        languageView6 = (TextView) loginView.findViewById(R.id.txtLanguage6);
        languageView6.setOnClickListener(this);

        languageView7 = (TextView) loginView.findViewById(R.id.txtLanguage7);
        languageView7.setOnClickListener(this);

        languageView8 = (TextView) loginView.findViewById(R.id.txtLanguage8);
        languageView8.setOnClickListener(this);

        languageView9 = (TextView) loginView.findViewById(R.id.txtLanguage9);
        languageView9.setOnClickListener(this);

        languageView10 = (TextView) loginView.findViewById(R.id.txtLanguage10);
        languageView10.setOnClickListener(this);

        // populateLanguages needs every label field assigned first, since it sets text and tags on
        // all ten.
        tempView = loginView.findViewById(R.id.tempView);
        populateLanguages();

        // The first part of the terms sentence becomes a white, non-underlined span covering its
        // whole text that toggles the checkbox, so tapping the words acts like tapping the box.
        SpannableString ss1 = new SpannableString(ActivityUtils.getResources(this).getText(R.string.terms_str1));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // termsCheckBox is read when the span is clicked, by which time the assignment
                // further down has already run.
                if (termsCheckBox.isChecked()) {
                    termsCheckBox.setChecked(false);
                } else {
                    termsCheckBox.setChecked(true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        ss1.setSpan(clickableSpan1, 0, getString(R.string.terms_str1).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The terms-and-conditions phrase becomes a blue underlined link that opens
        // TermsServicesActivity with fromLangScreen set, so that screen can tell where it was
        // opened from.
        SpannableString ss2 = new SpannableString(ActivityUtils.getResources(this).getText(R.string.terms_and_conditions));
        termsText = (TextView) loginView.findViewById(R.id.tosTextView);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                final Bundle extras = new Bundle();
                extras.putBoolean("fromLangScreen", true);

                final Intent intent = new Intent(ActivityUtils.getActivity(LanguageFragment.this), TermsServicesActivity.class);
                intent.putExtras(extras);
                LanguageFragment.this.startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
        ss2.setSpan(clickableSpan, 0, getString(R.string.terms_and_conditions).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Joins the three parts with single spaces; only the first two carry click spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder("");
        ssb.append(ss1);
        ssb.append(" ");
        ssb.append(ss2);
        ssb.append(" ");
        ssb.append(getString(R.string.terms_str2));

        termsText.setText(ssb);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // would only change how the text is drawn.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        termsCheckBox = (CheckBox) loginView.findViewById(R.id.chkTermsConditions);
        // Adds 10dp to the existing left padding, rounded to the nearest pixel: at density 2.0, 10
        // * 2.0 + 0.5 = 20.5 truncates to 20 px, and at 1.5 it gives 15 px.
        final float scale = ActivityUtils.getResources(this).getDisplayMetrics().density;
        final int dpAsPixels = (int) (10 * scale + 0.5f);
        termsCheckBox.setPadding(dpAsPixels + termsCheckBox.getPaddingLeft(), termsCheckBox.getPaddingTop(), termsCheckBox.getPaddingRight(),
                termsCheckBox.getPaddingBottom());

        return loginView;

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the application enabled and records firstLaunch in CINE_PREFS each time the
        // fragment's activity is created.
        final ChillX app = ActivityUtils.getApplication(this);
        app.enabled = true;
        final SharedPreferences.Editor showEditor = app.getSharedPreferences("CINE_PREFS", 0).edit();
        showEditor.putBoolean("firstLaunch", true).commit();

        // Languages are fetched only when none was selected before; the LanguageTask result
        // arrives in onTaskResult.
        if (!userPrefs.isLanguageSelected()) {
            loadLanguage();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps during navigation are dropped so that a second tap cannot start another transition.
        if (navigating) {
            return;
        }

        // If the terms are not accepted, the tap only shows a toast and nothing is stored.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(ActivityUtils.getActivity(this), ActivityUtils.getResources(this).getString(R.string.sign_up_accept_terms_conditions_toast_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        int viewId = v.getId();

        switch (viewId) {
            case R.id.txtLanguage1:
            case R.id.txtLanguage2:
            case R.id.txtLanguage3:
            case R.id.txtLanguage4:
            case R.id.txtLanguage5:
            case R.id.txtLanguage6:
            case R.id.txtLanguage7:
            case R.id.txtLanguage8:
            case R.id.txtLanguage9:
            case R.id.txtLanguage10:
                // Highlights the tapped label by hiding the spacer, applying the selected
                // background, resizing the label to the selected dimensions and enlarging its text
                // to 22sp.
                tempView.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.language_back_selected);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.language_selected_width),
                        (int) getResources().getDimension(R.dimen.language_selected_height));

                v.setLayoutParams(layoutParams);
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);

                // The tag set by populateLanguages supplies the Language, and its fontFileNameRes
                // resolves to the font asset name that is stored alongside it.
                userPrefs.setLanguage((Language) v.getTag(),  ActivityUtils.getResources(this).getString(((Language) v.getTag()).fontFileNameRes), true);

                // If the application already has a next screen, navigation continues now;
                // otherwise the dialog waits for onTaskResult, which dismisses it and then
                // proceeds.
                if (chillX.getNextScreen() != null) {
                    proceedAfterLanguage();
                } else {
                    progressDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes by the application's next screen: CUSTOMIZE_SCREN opens CustomizeActivity and leaves
     * this activity running, and any other value heads toward home.
     */
    private void proceedAfterLanguage() {
        if (chillX.getNextScreen() == NextScreen.CUSTOMIZE_SCREN) {
            navigating = true;
            startActivity(new Intent(ActivityUtils.getActivity(this), CustomizeActivity.class));
            navigating = false;

        } else {
            navigating = true;
            
            final UserPrefs userPrefs = UserPrefs.getInstance(chillX);
            // With no stored user id, CreateUserTask runs and home is launched either when the
            // task's result reaches onTaskResult or after 2000 ms, whichever comes first;
            // homeLaunched stops the second call from launching again.
            if (!userPrefs.hasUserId()) {
                final CreateUserTask createUserTask = new CreateUserTask(ActivityUtils.getActivity(this),this, this, true);
                AsyncTaskRunner.executeTask(createUserTask, new Void[] {});

                handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the task's own progress before leaving, since the home launch
                        // finishes this activity.
                        createUserTask.dismissProgress();
                        launchHome();
                    }
                }, 2000);
            } else {
                launchHome();
            }

        }
    }


    /**
     * Guarded so the home screen starts only once; homeLaunchedFirsTime tells HomeActivity this is
     * the first launch, and finishing the activity takes the language screen off the back stack.
     */
    private void launchHome() {
        if (!homeLaunched) {

            homeLaunched = true;
            final Bundle extras = new Bundle();
            extras.putBoolean("homeLaunchedFirsTime", true);
            final Intent launchIntent = new Intent(ActivityUtils.getActivity(this), HomeActivity.class);
            launchIntent.putExtras(extras);
            startActivity(launchIntent);
            ActivityUtils.getActivity(this).finish();
        }

    }

    @Override
    public final void onTaskResult(Object[] result) {
        // A result whose second element equals the CreateUserTask simple name means user creation
        // finished, so home is launched. Other results count only while the dialog is up: the
        // dialog is closed and navigation proceeds. Results that arrive with the dialog hidden are
        // ignored.
        if (result.length > 1 && result[1].equals(CreateUserTask.class.getSimpleName())) {
            launchHome();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                proceedAfterLanguage();
            } else {
                return;
            }
        }
    }

    public final void loadLanguage() {
        // Starts LanguageTask with this fragment as its callback; its result comes back through
        // onTaskResult.
        final LanguageTask task = new LanguageTask(ActivityUtils.getActivity(this), this);
        AsyncTaskRunner.executeTask(task, new Integer[] {});
    }

    private void populateLanguages() {
        // Collects every non-default language in enum order, nine here, so index 0 is Hindi and
        // index 8 is Punjabi.
        final List<Language> languages = new ArrayList<Language>();
        for (int i = 0; i < Language.values().length; i++) {
            final Language language = Language.values()[i];
            if (!language.isDefault) {
                languages.add(language);
            }
        }
        
        // The default language goes to the first label, and languages.get(0) through get(8) go to
        // labels two to ten. onClick reads each tag back, and the layout needs at least nine
        // non-default constants.
        languageView1.setText(Language.getDefault().labelRes);
        languageView1.setTag(Language.getDefault());
        languageView2.setText(languages.get(0).labelRes);
        languageView2.setTag(languages.get(0));
        languageView3.setText(languages.get(1).labelRes);
        languageView3.setTag(languages.get(1));
        languageView4.setText(languages.get(2).labelRes);
        languageView4.setTag(languages.get(2));
        languageView5.setText(languages.get(3).labelRes);
        languageView5.setTag(languages.get(3));
        languageView6.setText(languages.get(4).labelRes);
        languageView6.setTag(languages.get(4));
        languageView7.setText(languages.get(5).labelRes);
        languageView7.setTag(languages.get(5));
        languageView8.setText(languages.get(6).labelRes);
        languageView8.setTag(languages.get(6));
        languageView9.setText(languages.get(7).labelRes);
        languageView9.setTag(languages.get(7));
        languageView10.setText(languages.get(8).labelRes);
        languageView10.setTag(languages.get(8));
    }
}
