package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.ChannelEditFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen for creating or editing a channel. The "isCreateChannel" extra chooses the title, and the
 * extras bundle must be present.
 */
public class CreateEditChannelActivity extends HostActivity {
	@SuppressWarnings("unused")
	private static final String TAG = CreateEditChannelActivity.class.getSimpleName();
    private ChannelEditFragment channelFragment;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If we are restoring the activity and the fragment is already in the activity
		// then do not create it again. This is handled by Fragment manager on restore
		channelFragment = (ChannelEditFragment) findFragmentByTag(ChannelEditFragment.class.getSimpleName());
		if (channelFragment == null) {
			channelFragment = new ChannelEditFragment();
			channelFragment.setArguments(getIntent().getExtras());
			replaceFragment(R.id.fragmentContainer, channelFragment, channelFragment.getClass()
					.getSimpleName(), false);
		}

		if (getIntent().getExtras().getBoolean("isCreateChannel")) {
			setToolbarTitle(getString(R.string.create_channel));
		} else {
			setToolbarTitle(getString(R.string.title_edit_channel));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		final ChannelEditFragment uploadFragment =
				(ChannelEditFragment) findFragmentByTag(currentFragmentTag);
		uploadFragment.onRequestPermissionsResult(requestCode, permissions, results);
	}

	@Override
	public final void onRetry() {
		super.onRetry();
		// After a restore the field holds the restored fragment, so retry reaches it too.
		if (channelFragment != null) {
			channelFragment.loadCategoriesIfNeeded();
		}
	}
}
