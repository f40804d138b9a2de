/*
 * Fragment without a view that decides where to go for a media record, around a possible
 * interstitial ad. It reads the record from its arguments and, if no interstitial is shown, routes
 * at once. Downloads report to the host as a loaded feed, favorites open the host's player
 * fragment, and anything else may open the details screen before the host finishes. It passes
 * itself as the ad listener, so the same routing runs again from onClosed after an ad.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.ads.InterstitialAdManager;
import com.solnoto.chillx.callback.FeedCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.util.ActivityUtils;

public class RecordDetailFragment extends BaseFragment implements InterstitialAdManager.AdClosedListener {

  private static final String TAG = RecordDetailFragment.class.getSimpleName();
  private MediaItem lastPlayedRecord, record;
  private boolean isPlayDirect, isDetailCallSuccessful;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      record = (MediaItem) getArguments().getSerializable("record");
      isPlayDirect = getArguments().getBoolean("isPlaydirect");
      lastPlayedRecord = (MediaItem) getArguments().getSerializable("lastPlayedRecord");
      // The argument keys are spelled "isPlaydirect" and "isDetailCallSuccessfull"; callers must
      // use these exact spellings or both flags stay false.
      isDetailCallSuccessful = getArguments().getBoolean("isDetailCallSuccessfull");
    }
    // Without a separate last-played record, the details screen opens for the record itself.
    if (lastPlayedRecord == null) {
      lastPlayedRecord = record;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (!ActivityUtils.getApplication(this).dbHelper.showInterstitial(this, !record.isSaved())) {
      if (record.playbackMode == MediaItem.PlaybackMode.Download) {
        // The host must implement FeedCallback here, and must be a VideoPlayerActivity in the
        // favorite branch, or the casts fail.
        FeedCallback callback = (FeedCallback) ActivityUtils.findActivity(this);
        callback.onFeedLoaded(this);
      } else if (record.isFavorite()) {
        VideoPlayerActivity activity = (VideoPlayerActivity) ActivityUtils.findActivity(this);
        activity.showPlayerFragment();
      } else {
        if (isPlayDirect)
          openDetails(lastPlayedRecord);
        ActivityUtils.findActivity(this).finish();
      }
    }
    // Returning null leaves the fragment without a view; its only job is navigation.
    return null;
  }

  @Override
  public final void onClosed(boolean didShow) {
    // Routing goes ahead when an ad was shown or the record is not hidden; otherwise one more
    // interstitial is tried.
    if (didShow || !record.isHidden()) {
      if (record.playbackMode == MediaItem.PlaybackMode.Download) {
        FeedCallback callback = (FeedCallback) ActivityUtils.findActivity(this);
        callback.onFeedLoaded(this);
        // On this path the record is marked as needing no further ad once the feed callback has
        // run.
        record.setAdType(MediaItem.AdType.NoAd);
      } else if (record.isFavorite()) {
        VideoPlayerActivity activity = (VideoPlayerActivity) ActivityUtils.findActivity(this);
        activity.showPlayerFragment();
      } else {
        if (isPlayDirect)
          openDetails(lastPlayedRecord);
        ActivityUtils.findActivity(this).finish();
      }
    } else {
      if (ActivityUtils.getApplication(this).dbHelper.showInterstitial(this, true)) {
        // A shown interstitial calls onClosed again, so routing waits for that call.
        return;
      } else {
        if (record.playbackMode == MediaItem.PlaybackMode.Download) {
          FeedCallback callback = (FeedCallback) ActivityUtils.findActivity(this);
          callback.onFeedLoaded(this);
          record.setAdType(MediaItem.AdType.NoAd);
        } else if (record.isFavorite()) {
          VideoPlayerActivity activity = (VideoPlayerActivity) ActivityUtils.findActivity(this);
          activity.showPlayerFragment();
        } else {
          if (isPlayDirect)
            openDetails(lastPlayedRecord);
          ActivityUtils.findActivity(this).finish();
        }
      }
    }
  }

  private void openDetails(MediaItem row) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("record", row);
    bundle.putBoolean("isDetailCallSuccessfull", isDetailCallSuccessful);
    Intent intent;
    // ResultGroup rows open the content pack screen and every other record opens the plain details
    // screen, both with the same bundle keys.
    if (row instanceof ResultGroup) {
      intent = new Intent(ActivityUtils.getApplication(this), ContentPackDetailsActivity.class);
    } else {
      intent = new Intent(ActivityUtils.getApplication(this), DetailsActivity.class);
    }
    intent.putExtras(bundle);
    startActivity(intent);
  }
}
