/*
 * Runs the uploading step inside the host frame. onCreate titles the toolbar, shows the submit
 * label and adds an UploadingVideoFragment with the intent extras, unless one was restored. Back
 * presses and permission results are both routed to that fragment through its tag, so both rely on
 * the fragment added in onCreate.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.UploadingVideoFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen that hosts an UploadingVideoFragment for the upload in the intent's extras. Back after a
 * failed upload of a file on the device asks first whether to delete the file.
 */
public class UploadingVideoActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.uploading));
        // The fragment's "next" control is the toolbar's submit label.
        showSubmitLabel();

        if (findFragmentByTag(UploadingVideoFragment.class.getSimpleName()) == null) {
            UploadingVideoFragment uploadingVideoFragment = new UploadingVideoFragment();
            uploadingVideoFragment.setArguments(getIntent().getExtras());
            showFragment(uploadingVideoFragment, UploadingVideoFragment.class.getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        UploadingVideoFragment fragment =
                (UploadingVideoFragment) findFragmentByTag(UploadingVideoFragment.class.getSimpleName());
        // All three conditions must hold to intercept back: a fragment exists, its upload failed,
        // and the upload's file is on the device. In every other case the host's normal back runs.
        if (fragment != null && fragment.uploadFailed && fragment.uploadVideo.isDownloaded((ChillX) getApplication())) {
            fragment.showDeleteConfirmation("deleteVideoConfirmationBackPressDialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        final UploadingVideoFragment fragment =
                (UploadingVideoFragment) findFragmentByTag(UploadingVideoFragment.class.getSimpleName());
        // Every request code is forwarded unchanged, and the fragment decides what each result
        // means.
        fragment.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
