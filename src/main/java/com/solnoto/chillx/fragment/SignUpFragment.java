/*
 * Sign-up screen that collects gender, age group and occupation through tap-to-select controls and
 * stores them in UserPrefs. onCreateView sets the defaults (Below_25, male, Students) and wires
 * every control to onClick. Each tap updates one field and restyles its group of buttons. Gender
 * and age taps also swap the two avatar images, using both the stored gender and the stored age
 * group. Register only saves. Skip and the ripple completion go through openInterests, which saves
 * and then starts InterestActivity, so even a skip stores whatever is currently selected.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.InterestActivity;
import com.solnoto.chillx.model.UserPreferences;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.UserPrefs.AgeGroup;
import com.solnoto.chillx.model.UserPrefs.Gender;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.CircleImageView;
import com.solnoto.chillx.view.RippleView;

import java.util.ArrayList;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, RippleView.RippleCompleteListener {

    private static final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Together with gender, decides which pair of avatar drawables is shown; it is only ever set
     * to one of the four groups tested in onClick.
     */
    private AgeGroup ageGroup;
    /**
     * Only ever M or F in this code, which is why the teen branch can use a plain else for female.
     */
    private Gender gender;
    private TextView teenButton;
    private TextView youngsterButton;
    private TextView grownUpButton;
    private TextView extraGrownUpButton;
    private TextView skipButton;
    private TextView studentButton;
    private TextView employedButton;
    private TextView selfEmployedButton;
    private TextView homeMakerButton;
    private Button registerButton;
    private CircleImageView maleImage;
    private CircleImageView femaleImage;
    private ImageView maleSelectedImage;
    private ImageView femaleSelectedImage;
    private TextView registerText;
    /**
     * Stores the numeric code of an Occupation, not the enum, because that code is what
     * saveProfile writes into profileIds.
     */
    private int occupation;
    private RippleView rippleView;



    public SignUpFragment() {
    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Defaults are assigned when the view is created, not in the constructor, so a recreated
        // view starts again from Below_25, M and Students whatever was tapped before.
        ageGroup = AgeGroup.Below_25;
        gender = UserPrefs.Gender.M;
        occupation = UserPreferences.Occupation.Students.code; //default

        // Same view id as registerButton below; both fields point at one view, and the second
        // setOnClickListener call replaces this one with the same listener.
        registerText = (TextView) rootView.findViewById(R.id.txtSignUpRegister);
        registerText.setOnClickListener(this);
        maleImage = (CircleImageView) rootView.findViewById(R.id.signUpGenderMale);
        maleImage.setOnClickListener(this);
        femaleImage = (CircleImageView) rootView.findViewById(R.id.signUpGenderFemale);
        femaleImage.setOnClickListener(this);
        maleSelectedImage = (ImageView) rootView.findViewById(R.id.signUpGenderMaleSelected);
        femaleSelectedImage = (ImageView) rootView.findViewById(R.id.signUpGenderFemaleSelected);

        teenButton = (TextView) rootView.findViewById(R.id.tvSignUpTeen);
        teenButton.setOnClickListener(this);
        youngsterButton = (TextView) rootView.findViewById(R.id.tvSignUpYoungster);
        youngsterButton.setOnClickListener(this);
        grownUpButton = (TextView) rootView.findViewById(R.id.tvSignUpGrownUp);
        grownUpButton.setOnClickListener(this);
        extraGrownUpButton = (TextView) rootView.findViewById(R.id.tvSignUpExtraGrownUp);
        extraGrownUpButton.setOnClickListener(this);

        // The cast to Button succeeds only if the txtSignUpRegister view in the layout is a
        // Button, since it is also stored as a TextView above.
        registerButton = (Button) rootView.findViewById(R.id.txtSignUpRegister);
        registerButton.setOnClickListener(this);

        skipButton = (TextView) rootView.findViewById(R.id.tvSignUpSkip);
        skipButton.setOnClickListener(this);

        studentButton = (TextView) rootView.findViewById(R.id.tvSignUpStudent);
        studentButton.setOnClickListener(this);
        employedButton = (TextView) rootView.findViewById(R.id.tvSignUpEmployed);
        employedButton.setOnClickListener(this);
        selfEmployedButton = (TextView) rootView.findViewById(R.id.tvSignUpSelfEmployed);
        selfEmployedButton.setOnClickListener(this);
        homeMakerButton = (TextView) rootView.findViewById(R.id.tvSignUpHomeMaker);
        homeMakerButton.setOnClickListener(this);

        rippleView = (RippleView) rootView.findViewById(R.id.signUpRippleView);
        // The ripple's completion callback leads to onRippleComplete, which follows the same path
        // as Skip.
        rippleView.setOnRippleCompleteListener(this);



        return rootView;
    }

    @Override
    final public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the male marker, hides the female one and redraws both avatars for the current
            // age group, with the _c image on the male side. For example, with ageGroup Below_35,
            // tapping male shows grownupboy_c and grownupgirl_b.
            case R.id.signUpGenderMale:

                gender = UserPrefs.Gender.M;
                maleSelectedImage.setVisibility(View.VISIBLE);
                femaleSelectedImage.setVisibility(View.GONE);

                if (ageGroup == AgeGroup.Below_15) {
                    maleImage.setImageResource(R.drawable.teenboy_c);
                    femaleImage.setImageResource(R.drawable.teengirl_b);
                } else if (ageGroup == AgeGroup.Below_25) {
                    maleImage.setImageResource(R.drawable.youngsterboy_c);
                    femaleImage.setImageResource(R.drawable.youngstergirl_b);
                } else if (ageGroup == AgeGroup.Below_35) {
                    maleImage.setImageResource(R.drawable.grownupboy_c);
                    femaleImage.setImageResource(R.drawable.grownupgirl_b);
                } else if (ageGroup == AgeGroup.Above_35) {
                    maleImage.setImageResource(R.drawable.uncle_c);
                    femaleImage.setImageResource(R.drawable.aunti_b);
                }


                break;
            case R.id.signUpGenderFemale:
                // Mirror of the male case: the female side gets the _c image and the male side the
                // _b image for the current age group.
                gender = UserPrefs.Gender.F;
                femaleSelectedImage.setVisibility(View.VISIBLE);
                maleSelectedImage.setVisibility(View.GONE);

                if (ageGroup == AgeGroup.Below_15) {
                    maleImage.setImageResource(R.drawable.teenboy_b);
                    femaleImage.setImageResource(R.drawable.teengirl_c);
                } else if (ageGroup == AgeGroup.Below_25) {
                    maleImage.setImageResource(R.drawable.youngsterboy_b);
                    femaleImage.setImageResource(R.drawable.youngstergirl_c);
                } else if (ageGroup == AgeGroup.Below_35) {
                    maleImage.setImageResource(R.drawable.grownupboy_b);
                    femaleImage.setImageResource(R.drawable.grownupgirl_c);
                } else if (ageGroup == AgeGroup.Above_35) {
                    maleImage.setImageResource(R.drawable.uncle_b);
                    femaleImage.setImageResource(R.drawable.aunti_c);
                }


                break;
            // Each age button gives itself the highlight background and red text, resets the other
            // three age buttons to the selector background and white text, and then redraws the
            // avatars using the stored gender.
            case R.id.tvSignUpTeen:
                ageGroup = AgeGroup.Below_15;
                teenButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                teenButton.setTextColor(Color.RED);
                youngsterButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                youngsterButton.setTextColor(Color.WHITE);
                grownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                grownUpButton.setTextColor(Color.WHITE);
                extraGrownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                extraGrownUpButton.setTextColor(Color.WHITE);

                // Because gender is only M or F, this else gives the same result as the explicit F
                // checks in the other age cases.
                if (gender == UserPrefs.Gender.M) {
                    maleImage.setImageResource(R.drawable.teenboy_c);
                    femaleImage.setImageResource(R.drawable.teengirl_b);

                } else {
                    maleImage.setImageResource(R.drawable.teenboy_b);
                    femaleImage.setImageResource(R.drawable.teengirl_c);
                }
                break;
            case R.id.tvSignUpYoungster:
                ageGroup = AgeGroup.Below_25;
                youngsterButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                youngsterButton.setTextColor(Color.RED);
                grownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                grownUpButton.setTextColor(Color.WHITE);
                teenButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                teenButton.setTextColor(Color.WHITE);
                extraGrownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                extraGrownUpButton.setTextColor(Color.WHITE);

                if (gender == UserPrefs.Gender.M) {
                    maleImage.setImageResource(R.drawable.youngsterboy_c);
                    femaleImage.setImageResource(R.drawable.youngstergirl_b);

                } else if (gender == UserPrefs.Gender.F) {
                    maleImage.setImageResource(R.drawable.youngsterboy_b);
                    femaleImage.setImageResource(R.drawable.youngstergirl_c);
                }
                break;
            case R.id.tvSignUpGrownUp:
                ageGroup = AgeGroup.Below_35;
                grownUpButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                grownUpButton.setTextColor(Color.RED);
                teenButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                teenButton.setTextColor(Color.WHITE);
                youngsterButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                youngsterButton.setTextColor(Color.WHITE);
                extraGrownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                extraGrownUpButton.setTextColor(Color.WHITE);

                if (gender == UserPrefs.Gender.M) {
                    maleImage.setImageResource(R.drawable.grownupboy_c);
                    femaleImage.setImageResource(R.drawable.grownupgirl_b);

                } else if (gender == UserPrefs.Gender.F) {
                    maleImage.setImageResource(R.drawable.grownupboy_b);
                    femaleImage.setImageResource(R.drawable.grownupgirl_c);
                }
                break;
            case R.id.tvSignUpExtraGrownUp:
                // Tapping this age button with gender F shows uncle_b beside aunti_c.
                ageGroup = UserPrefs.AgeGroup.Above_35;
                extraGrownUpButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                extraGrownUpButton.setTextColor(Color.RED);
                teenButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                teenButton.setTextColor(Color.WHITE);
                youngsterButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                youngsterButton.setTextColor(Color.WHITE);
                grownUpButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                grownUpButton.setTextColor(Color.WHITE);
                if (gender == UserPrefs.Gender.M) {
                    maleImage.setImageResource(R.drawable.uncle_c);
                    femaleImage.setImageResource(R.drawable.aunti_b);

                } else if (gender == UserPrefs.Gender.F) {
                    maleImage.setImageResource(R.drawable.uncle_b);
                    femaleImage.setImageResource(R.drawable.aunti_c);
                }

                break;
            // Register saves the profile but does not leave the screen; only Skip and the ripple
            // navigate.
            case R.id.txtSignUpRegister:
                saveProfile();
                break;
            case R.id.tvSignUpStudent:
                // Occupation buttons use the same highlight and reset pattern as the age buttons,
                // but they do not change the avatars.
                occupation = UserPreferences.Occupation.Students.code;
                studentButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                studentButton.setTextColor(Color.RED);

                employedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                employedButton.setTextColor(Color.WHITE);
                selfEmployedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                selfEmployedButton.setTextColor(Color.WHITE);
                homeMakerButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                homeMakerButton.setTextColor(Color.WHITE);


                break;
            case R.id.tvSignUpEmployed:
                occupation = UserPreferences.Occupation.Employed.code;
                employedButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                employedButton.setTextColor(Color.RED);

                studentButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                studentButton.setTextColor(Color.WHITE);
                selfEmployedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                selfEmployedButton.setTextColor(Color.WHITE);
                homeMakerButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                homeMakerButton.setTextColor(Color.WHITE);

                break;
            case R.id.tvSignUpSelfEmployed:
                occupation = UserPreferences.Occupation.SelfEmployed.code;
                selfEmployedButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                selfEmployedButton.setTextColor(Color.RED);

                employedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                employedButton.setTextColor(Color.WHITE);
                studentButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                studentButton.setTextColor(Color.WHITE);
                homeMakerButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                homeMakerButton.setTextColor(Color.WHITE);
                break;
            case R.id.tvSignUpHomeMaker:

                occupation = UserPreferences.Occupation.Homemaker.code;
                homeMakerButton.setBackgroundResource(R.drawable.sign_up_button_background_change);
                homeMakerButton.setTextColor(Color.RED);

                employedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                employedButton.setTextColor(Color.WHITE);
                selfEmployedButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                selfEmployedButton.setTextColor(Color.WHITE);
                studentButton.setBackgroundResource(R.drawable.sign_up_button_selector);
                studentButton.setTextColor(Color.WHITE);

                break;
            // Skip still saves the profile, because openInterests calls saveProfile first, so the
            // defaults or current taps are written even when skipping.
            case R.id.tvSignUpSkip:
                openInterests();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRippleComplete() {
        openInterests();
    }

    /**
     * Saving happens before InterestActivity starts, so that screen can read the updated
     * UserPrefs. This fragment's activity is not finished here.
     */
    private void openInterests() {
        saveProfile();
        Intent aIntent = new Intent(ActivityUtils.findActivity(this), InterestActivity.class);
        startActivity(aIntent);
    }

    /**
     * Writes gender and age group through the UserPrefs setters, then replaces profileIds with a
     * new one-element list. Any earlier ids are dropped, so tapping Employed and then Register
     * leaves profileIds holding only Employed.code.
     */
    private void saveProfile() {
        UserPrefs userPrefs = UserPrefs.getInstance(ActivityUtils.getApplication(this));
        userPrefs.setGender(gender);
        userPrefs.setAgeGroup(ageGroup);
        UserPreferences userPreferences = userPrefs.getUserPreferences();
        userPreferences.profileIds = new ArrayList<>();
        userPreferences.profileIds.add(occupation);
    }


}
