/*
 * Swaps a single container between the player and what follows it. onCreate adds a
 * VideoPlayerFragment. closePlayer replaces it with a RecordDetailFragment, showPlayerFragment
 * puts a player back, and onFeedLoaded replaces the router with a DetailsFragment that then starts
 * its download. The intent extras act as the shared state, because each new fragment copies them
 * as its arguments.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;
import android.os.Handler;

import com.solnoto.chillx.callback.FeedCallback;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.DetailsFragment;
import com.solnoto.chillx.fragment.RecordDetailFragment;
import com.solnoto.chillx.fragment.VideoPlayerFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;

/**
 * Screen that plays the intent's "record" in a VideoPlayerFragment. Closing the player hands the
 * record to a RecordDetailFragment, which routes it on (details, download or back to the player).
 */
public class VideoPlayerActivity extends HostActivity implements FeedCallback {

    /**
     * False while the details of a directly played record are still loading; the player sets it.
     */
    public boolean playerFragment = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar();

        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(VideoPlayerFragment.class.getSimpleName()) == null) {
            final VideoPlayerFragment fragment = new VideoPlayerFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, VideoPlayerFragment.class.getSimpleName());
        }
    }

    /**
     * The details of the record loaded: a player shown again starts from the detailed record.
     */
    public final void onDetailsLoaded(final MediaItem record) {
        // Replacing the extra matters because showPlayerFragment and onFeedLoaded build their
        // fragments from the intent extras, not from the player's copy.
        getIntent().putExtra("record", record);
    }

    /**
     * Replaces the player (which saves its resume point as it goes) with the router for the record.
     */
    public final void closePlayer(final MediaItem record) {
        final RecordDetailFragment fragment = new RecordDetailFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("record", record);
        // The direct-play flag set by the launching screen is carried through, and it defaults to
        // false when absent.
        extras.putBoolean("isPlaydirect", getIntent().getBooleanExtra("isPlaydirect", false));
        // Reports whether the details call succeeded, as kept in playerFragment; this stays true
        // unless the player cleared it.
        extras.putBoolean("isDetailCallSuccessfull", playerFragment);
        fragment.setArguments(extras);
        replaceFragment(R.id.fragmentContainer, fragment, RecordDetailFragment.class.getSimpleName(), false);
    }

    /**
     * Puts a new player for the intent's record in place of the router.
     */
    public final void showPlayerFragment() {
        final VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.fragmentContainer, fragment, VideoPlayerFragment.class.getSimpleName(), false);
    }

    /**
     * The router hands back a download record: as in the details hosts, its details screen takes
     * the router's place and starts the download.
     */
    @Override
    public final void onFeedLoaded(final BaseFragment fragment) {
        final DetailsFragment detailsFragment = new DetailsFragment();
        detailsFragment.setArguments(getIntent().getExtras());
        replaceFragment(R.id.fragmentContainer, detailsFragment, DetailsFragment.class.getSimpleName(), false);
        // The router passed in is removed explicitly once the details screen has replaced it.
        removeFragment(fragment);
        // Start the download on the next pass of the main loop
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                detailsFragment.onPlayClicked();
            }
        });
    }
}
