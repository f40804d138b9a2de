/*
 * Welcome screen with three actions: enter the app, open SignUpActivity, or go back. Entering
 * while not logged in starts a CreateUserTask and also schedules a two-second fallback that
 * dismisses the task's progress and goes home. Whichever of the fallback and onTaskResult runs
 * first navigates home, and the launched flag makes the later call do nothing.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.SignUpActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.CreateUserTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener, ItemsCallback {

    private static final String TAG = WelcomeFragment.class.getSimpleName();

    private ImageView backButton;

    private Button tellUsButton;
    private Button enterAppButton;
    /**
     * Set on the first launchHome call and never reset, so one instance navigates home at most
     * once.
     */
    private boolean launched;

    private ChillX app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = ActivityUtils.getApplication(this);
        View v = inflater.inflate(R.layout.fragment_customize, container, false);
        tellUsButton = (Button) v.findViewById(R.id.btnTellus);
        tellUsButton.setOnClickListener(this);

        enterAppButton = (Button) v.findViewById(R.id.btnEnterApp);
        enterAppButton.setOnClickListener(this);

        backButton = (ImageView) v.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnterApp: {
                if (!UserPrefs.getInstance(app).isLoggedIn()) {
                    // The fragment is passed twice, presumably as its ItemsCallback and its
                    // OnClickListener, and the final true is a flag whose meaning lives in
                    // CreateUserTask.
                    final CreateUserTask task = new CreateUserTask(ActivityUtils.findActivity(WelcomeFragment.this), this, this, true);
                    AsyncTaskRunner.executeTask(task, new Void[0]);
                    // Runs on the looper of the thread handling the click and goes home after 2000
                    // ms even if the task has not finished.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            task.dismissProgress();
                            launchHome();
                        }
                    }, 2000);
                } else {
                    launchHome();
                }
                break;
            }
            case R.id.btnTellus: {
                startActivity(new Intent(ActivityUtils.findActivity(this), SignUpActivity.class));
                break;
            }
            // Falls through to default, which only breaks.
            case R.id.ivBack: {
                ActivityUtils.findActivity(this).onBackPressed();
            }
            default: {
                break;
            }
        }

    }

    @Override
    public void onTaskResult(final Object[] result) {
        // Any result, success or failure, leads to the home screen.
        launchHome();
    }

    final void launchHome() {
        // Guards against both the task result and the delayed fallback navigating home.
        if (!launched) {
            launched = true;
            Bundle bundle = new Bundle();
            bundle.putBoolean("homeLaunchedFirsTime", true);
            ((HostActivity) ActivityUtils.findActivity(WelcomeFragment.this)).navigateTo(1, bundle, true);
        }
    }
}
