/*
 * Decides where to send the user after a record is picked, optionally showing an ad first.
 * onCreate reads the record, a play-direct flag and the last played record from the arguments,
 * then asks the host activity's ad wrapper to show an ad. If the ad is shown, routing waits for
 * onClosed. Otherwise it runs at once, using the same rules. Download-mode and favorite records
 * are handed back to the host through FeedCallback.onFeedLoaded. Any other record may open a
 * details screen and then finishes the host, and a null record just finishes the host.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.ads.VmaxAdWrapper;
import com.solnoto.chillx.callback.FeedCallback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.util.ActivityUtils;

public class RecordRouterFragment extends BaseFragment implements VmaxAdWrapper.CloseListener {
    private static final String TAG = RecordRouterFragment.class.getSimpleName();
    /**
     * Record being routed, read from the "record" argument; null sends every path straight to
     * finish().
     */
    private MediaItem record;

    /**
     * Record whose details are opened when play-direct is set; falls back to record when the
     * argument is absent.
     */
    private MediaItem lastPlayedRecord;

    /**
     * True only when the ad wrapper reported that it showed an ad; onClosed then does the routing
     * instead of onCreate.
     */
    private boolean handled;
    private boolean isPlayDirect;
    /**
     * Passed through unchanged to the details screen under the same misspelled key.
     */
    private boolean isDetailCallSuccessful;

    @Override
    final public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle aBundle = getArguments();
        if (aBundle != null) {
            record = (MediaItem) aBundle.getSerializable("record");
            isPlayDirect = aBundle.getBoolean("isPlaydirect");
            lastPlayedRecord = (MediaItem) aBundle.getSerializable("lastPlayedRecord");
            // Keys are read exactly as "isPlaydirect" and "isDetailCallSuccessfull", so senders
            // must use this spelling or the flags default to false.
            isDetailCallSuccessful = getArguments().getBoolean("isDetailCallSuccessfull");
        }
        if(lastPlayedRecord == null){
            lastPlayedRecord = record;
        }
        // If show returns true, routing waits for onClosed. With no ad wrapper, handled stays
        // false and routing happens right away.
        if (((HostActivity) ActivityUtils.findActivity(this)).getAdWrapper() != null) {
            handled = ((HostActivity) ActivityUtils.findActivity(this)).getAdWrapper()
                    .show(this);
        }

        if (!handled) {

            if (record != null) {
                // Download-mode records skip the details screen; the host receives this fragment
                // through onFeedLoaded and takes over.
                if (record.playbackMode == MediaItem.PlaybackMode.Download) {
                    ((FeedCallback) ActivityUtils.findActivity(this))
                            .onFeedLoaded(this);
                } else {
                    if (record.isFavorite()) {
                        ((FeedCallback) ActivityUtils.findActivity(this)).onFeedLoaded(this);
                    } else {
                        // With play-direct off, a non-favorite, non-download record only finishes
                        // the host and opens nothing.
                        if(isPlayDirect){
                            openDetails(lastPlayedRecord);
                        }
                        ActivityUtils.findActivity(this).finish();
                    }
                }
            } else {
                ActivityUtils.findActivity(this).finish();
            }

        }

    }


    @Override
    final public void onClosed() {
        if (record != null) {
            if (record.playbackMode == MediaItem.PlaybackMode.Download) {
                ((FeedCallback) ActivityUtils.findActivity(this)).onFeedLoaded(this);
                record.setAdType(MediaItem.AdType.NoAd);
            } else {
                if (record.isFavorite()) {
                    ((FeedCallback) ActivityUtils.findActivity(this)).onFeedLoaded(this);
                } else {
                    if(isPlayDirect){
                        openDetails(lastPlayedRecord);
                    }
                    ActivityUtils.findActivity(this).finish();
                }
            }
        } else {
            ActivityUtils.findActivity(this).finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * ResultGroup records open ContentPackDetailsActivity and any other record opens
     * DetailsActivity, both built from the application context and started from this fragment.
     */
    private void openDetails(MediaItem aRecord) {
        Bundle aBundle = new Bundle();
        aBundle.putSerializable("record", aRecord);
        aBundle.putBoolean("isDetailCallSuccessfull", isDetailCallSuccessful);
        Intent aIntent = null;
        if(aRecord instanceof ResultGroup) {
            aIntent = new Intent(ActivityUtils.getApplication(this), ContentPackDetailsActivity.class);
        }
        else{
            aIntent = new Intent(ActivityUtils.getApplication(this), DetailsActivity.class);
        }
        aIntent.putExtras(aBundle);
        startActivity(aIntent);
    }
}
