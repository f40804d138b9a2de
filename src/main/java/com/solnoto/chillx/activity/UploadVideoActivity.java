/*
 * Builds the video upload screen on top of the host frame. onCreate inflates the extra bars into
 * the parent of the fragment container and moves the container below the camera bar. It then adds
 * an UploadVideoFragment with the intent extras, unless one was restored. Runtime permission
 * answers come back to the activity. It checks only the first result and either resumes the
 * fragment's storage scan or camera capture, or shows a toast. Any other request code is handed to
 * the host.
 */
package com.solnoto.chillx.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnoto.chillx.fragment.UploadVideoFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen that hosts an UploadVideoFragment. It adds to the base frame the camera bar above the
 * fragment and the Facebook / WhatsApp bar at the bottom that the fragment looks up and shows.
 */
public class UploadVideoActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.upload_video));

        View fragmentContainer = findViewById(R.id.fragmentContainer);
        // The bars attach to the container's parent, which the cast on the next line requires to
        // be a RelativeLayout. The container's own layout rules are then changed so that it sits
        // under the top bar.
        getLayoutInflater().inflate(R.layout.channels_upload_video_bars, (ViewGroup) fragmentContainer.getParent(), true);
        // The fragment starts below the camera bar, which itself sits below the toolbar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.includeVideoUploadTop);
        // Any top margin the base layout gave the container is cleared, so the container touches
        // the bar above it.
        params.topMargin = 0;

        if (findFragmentByTag(UploadVideoFragment.class.getSimpleName()) == null) {
            UploadVideoFragment uploadVideoFragment = new UploadVideoFragment();
            // The extras may carry the channel ("channelObj") the video is uploaded to.
            uploadVideoFragment.setArguments(getIntent().getExtras());
            showFragment(uploadVideoFragment, UploadVideoFragment.class.getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        UploadVideoFragment fragment =
                (UploadVideoFragment) findFragmentByTag(UploadVideoFragment.class.getSimpleName());
        // An empty results array, which a request that was interrupted delivers, counts as a
        // denial. Only the first permission's result is looked at.
        boolean granted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 105:
                // Storage: scan the device videos now that they can be read.
                if (granted) {
                    fragment.requestStoragePermission();
                } else {
                    Toast.makeText(this, getString(R.string.upload_video_grant_permission),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 107:
                // Camera: record the video the user tapped the preview for.
                if (granted) {
                    fragment.launchCameraCapture();
                } else {
                    Toast.makeText(this, getString(R.string.upload_video_camera_permission),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes other than these two go to the host's own handling.
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
        }
    }
}
