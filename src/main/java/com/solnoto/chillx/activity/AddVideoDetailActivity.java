/*
 * Hosts the add-details fragment for a video upload. newIntent packs the video, channel, mode and
 * position into extras, and onCreate hands those extras to the fragment unchanged. onCreate also
 * locks the drawer and sets up a toolbar with back and submit controls. The activity listens on
 * the local broadcast bus for the "videoUploadScreensFinish" action and closes itself when it
 * arrives. The receiver is registered in onCreate and removed in onDestroy, so the two calls must
 * stay paired.
 */
package com.solnoto.chillx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;

public class AddVideoDetailActivity extends HostActivity {
	
	private static final String TAG = AddVideoDetailActivity.class.getSimpleName();
    private IntentFilter uploadFilter;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Builds the launch intent. The keys "uploadVideo", "channelObj", "calledFor" and "position"
     * become the fragment's arguments as they are, because onCreate passes getIntent().getExtras()
     * straight to setArguments.
     */
    public static Intent newIntent(Context context, VideoItem videoItem,
                                   Channel channel, AddVideoDetailsFragment.UploadMode calledFor, int position) {
        Intent intent = new Intent(context, AddVideoDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("uploadVideo", videoItem);
        extras.putSerializable("channelObj", channel);
        extras.putSerializable("calledFor", calledFor);
        extras.putInt("position", position);

        intent.putExtras(extras);
        return intent;
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockDrawer();
        // Only a fresh start creates the fragment. After a restore, the fragment manager has
        // already re-added the one with this tag, along with its arguments.
        if (findFragmentByTag(AddVideoDetailsFragment.class.getSimpleName()) == null) {
            final AddVideoDetailsFragment addDetailedFrag = new AddVideoDetailsFragment();
            addDetailedFrag.setArguments(getIntent().getExtras());
            showFragment(addDetailedFrag, addDetailedFrag.getClass().getSimpleName());
        }
        hideToolbarIcons();
        // The fragment's submit control is the toolbar's submit label.
        showSubmitLabel();
        showBackButton();
		setToolbarTitle(getString(R.string.title_add_details));

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        uploadFilter = new IntentFilter();
        uploadFilter.addAction("videoUploadScreensFinish");
        // The receiver field is initialised during construction, before onCreate runs, so it is
        // set by the time it is registered here.
        localBroadcastManager.registerReceiver(uploadFinishReceiver, uploadFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the menu makes onCreateOptionsMenu run again each time the screen returns,
        // so the profile item is hidden again.
        supportInvalidateOptionsMenu();
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Reuses the search menu but hides its profile item. Returning true makes the menu show.
		this.getMenuInflater().inflate(R.menu.menu_search, menu);
		MenuItem profile = menu.findItem(R.id.profile);
		profile.setVisible(false);
		return true;
	}

	@Override
	public final void onRetry() {
		super.onRetry();
        // The fragment is found by tag rather than held in a field, so retry also reaches a
        // fragment restored by the fragment manager. A null result means there is nothing to
        // refresh.
        AddVideoDetailsFragment frag =
                (AddVideoDetailsFragment) findFragmentByTag(AddVideoDetailsFragment.class.getSimpleName());
		if (frag != null) {
			frag.refreshData();
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            // Only request code 105 is handled here. Every other code goes on to HostActivity.
            case 105:
                // Load the video once the permission is granted, else leave the screen
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    final AddVideoDetailsFragment fragment =
                            (AddVideoDetailsFragment) findFragmentByTag(currentFragmentTag);
                    fragment.loadVideo();
                } else {
                    Toast.makeText(this, getString(R.string.upload_video_grant_permission),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, results);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The anonymous receiver holds a reference to
        // this activity, so leaving it registered would keep the activity reachable from the
        // broadcast manager.
        localBroadcastManager.unregisterReceiver(uploadFinishReceiver);
        super.onDestroy();
    }

    /**
     * The filter admits only the finish action, so the action check in onReceive is a second guard
     * before finish is called.
     */
    BroadcastReceiver uploadFinishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("videoUploadScreensFinish")) {
                finish();
            }
        }
    };

}
