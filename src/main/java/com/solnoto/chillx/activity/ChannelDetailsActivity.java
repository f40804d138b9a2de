package com.solnoto.chillx.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.adapter.ChannelVideosAdapter;
import com.solnoto.chillx.fragment.ChannelDetailsFragment;
import com.solnoto.chillx.model.VideoItem;

/**
 * Screen that hosts a ChannelDetailsFragment and receives new uploads through onNewIntent.
 */
public class ChannelDetailsActivity extends HostActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ChannelDetailsActivity.class.getSimpleName();
    private ChannelDetailsFragment channelFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(ChannelDetailsFragment.class.getSimpleName()) == null) {
            channelFragment = new ChannelDetailsFragment();
            channelFragment.setArguments(getIntent().getExtras());
            showFragment(channelFragment,
                    channelFragment.getClass().getSimpleName());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Bundle extras = intent.getExtras();
        if (channelFragment == null) {
            // After a restore onCreate leaves the field null. This lookup recovers the fragment so
            // this and later intents and onRetry can reach it.
            channelFragment = (ChannelDetailsFragment) findFragmentByTag(ChannelDetailsFragment.class.getSimpleName());
        }
        if (channelFragment != null) {
            // We have received a new upload. Add it to the top of the VideoList and notify
            ChannelVideosAdapter adapter = channelFragment.m_adapter;
            VideoItem video = (VideoItem) extras.getSerializable("uploadVideo");
            // The upload goes to index 0 so it appears first in the list.
            adapter.videos.add(0, video);
            // The entry index is the map size before insertion. With 5 entries the new one gets
            // index 5.
            adapter.uploadStates.put(video.localId,
                    adapter.new UploadState(adapter.uploadStates.size(), video));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
	public final void onError(final String urlRequested) {
		// Only failures of the channel details request reach the base handler.
		if (urlRequested.contains("/getChannelDetails")) {
			super.onError(urlRequested);
		}
	}

	@Override
	public final void onRetry() {
		super.onRetry();
		if (channelFragment != null) {
			channelFragment.refresh();
		}
	}
}
