package com.solnoto.chillx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.SplashFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.ActivityUtils;

public class SplashActivity extends HostActivity {

    private final String TAG = SplashActivity.class.getSimpleName();
    private SplashFragment splashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment stack is reset and the drawer locked before the splash fragment is shown.
        resetFragmentStack(true);
        lockDrawer();

        Bundle bundle = getIntent().getExtras();

        // splashFragment is created on a fresh start and looked up after recreation.
        splashFragment = (SplashFragment) findFragmentByTag(SplashFragment.class.getSimpleName());
        if (splashFragment == null) {
            splashFragment = new SplashFragment();
            splashFragment.setArguments(bundle);
            showFragment(splashFragment, splashFragment.getClass().getSimpleName());
        }
    }

    /**
     * Left empty so back cannot leave the splash screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * All errors are ignored on this screen.
     */
    @Override
    public final void onError(String message) {
    }

    /**
     * The splash leads on when it ends: to the language screen on the first run, while no language
     * has been chosen, else home.
     */
    @Override
    public void finish() {
        if (!isFinishing()) {
            Class<?> next = UserPrefs.getInstance((ChillX) getApplication()).isLanguageSelected()
                    ? HomeActivity.class : LanguageActivity.class;
            startActivity(new Intent(this, next));
        }
        super.finish();
    }

    @Override
    public final void onStarted() {
        // After the base handling, the activity holding the splash fragment is finished.
        super.onStarted();

        Activity activity = ActivityUtils.findActivity(splashFragment);
        activity.finish();
    }
}
