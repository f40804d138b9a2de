package com.solnoto.chillx.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solnoto.chillx.fragment.SplashFragment;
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

        // splashFragment is set only on a fresh start.
        if (findFragmentByTag(SplashFragment.class.getSimpleName()) == null) {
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

    @Override
    public final void onStarted() {
        // After the base handling, the activity holding the splash fragment is finished.
        super.onStarted();

        Activity activity = ActivityUtils.findActivity(splashFragment);
        activity.finish();
    }
}
