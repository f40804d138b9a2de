/*
 * Hosts VideoUploadFragment with the intent's extras as arguments and shows no options menu.
 * Activity results are forwarded to it, and its video scan starts once permission request 105 is
 * granted.
 */
package com.solnoto.chillx.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.solnoto.chillx.fragment.VideoUploadFragment;
import com.solnoto.chillx.premium.R;

public class SocialMediaVideoSelectionActivity extends HostActivity implements View.OnClickListener{

    private static final String TAG = SocialMediaVideoSelectionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created only when no fragment has its tag, so a restored fragment keeps its state after
        // recreation.
        if (findFragmentByTag(VideoUploadFragment.class.getSimpleName()) == null) {
            VideoUploadFragment videoUploadFragment = new VideoUploadFragment();
            videoUploadFragment.setArguments(getIntent().getExtras());
            showFragment(videoUploadFragment, videoUploadFragment.getClass().getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = findFragmentByTag(currentFragmentTag);

        // Only a VideoUploadFragment under the current tag gets the result, after the base
        // handler.
        if (fragment instanceof VideoUploadFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false; // no options menu on this screen
    }


    /* Loads the local videos once the permission is granted */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 105: {
                // Only the first grant result is checked. An empty array, as Android delivers when
                // the request is interrupted, counts as denied and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The current fragment must be a VideoUploadFragment for this cast.
                    VideoUploadFragment videoUploadFragment =
                            (VideoUploadFragment) findFragmentByTag(currentFragmentTag);
                    videoUploadFragment.startVideoScan();
                } else {
                    Toast.makeText(this, getString(R.string.upload_video_grant_whatsapp_permission),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Other request codes get the base handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
