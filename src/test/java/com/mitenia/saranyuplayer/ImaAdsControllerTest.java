/*
 * Robolectric tests of ImaAdsController driving a content player around ads. A recording player
 * stands in for the content video, and the tests compare the exact order of calls it receives. One
 * test issues an ad request the way the screen does and checks that, once the main looper has run,
 * the content is back at its earlier position with no ad shown. The other checks that a stream
 * change keeps the position.
 */
package com.mitenia.saranyuplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImaAdsControllerTest {

    /** A content player that records what it is told. */
    static final class RecordingPlayer extends View implements PlayerControls {
        final List<String> calls = new ArrayList<String>();
        int position;

        RecordingPlayer(Context context) {
            super(context);
        }

        @Override public void play() { calls.add("play"); }
        @Override public void start() { calls.add("start"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void stopPlayback() { calls.add("stop"); }
        @Override public void seekTo(int positionMs) { calls.add("seek " + positionMs); }
        @Override public int getCurrentPosition() { return position; }
        @Override public int getDuration() { return 600000; }
        @Override public void setVideoPath(String path) { calls.add("path " + path); }
        @Override public void setPlayerCallbacks(PlayerCallbacks callbacks) { }
    }

    @Test
    public void aPrerollPausesTheContentAndGivesItBackWhereItWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerWithAdPlayback layout = new VideoPlayerWithAdPlayback(activity);
        RecordingPlayer content = new RecordingPlayer(activity);
        FrameLayout adUi = new FrameLayout(activity);
        ImaAdsController controller = new ImaAdsController(activity, layout, "en", content, adUi);
        // setContentVideo gives the controller the path it later hands back to the player.
        controller.setContentVideo("http://127.0.0.1:9990/4711.mp4");
        // The content is at 30000 ms when the ad request goes out.
        content.position = 30000;

        // The request as the player screen builds it.
        controller.adTagUrl = "http://127.0.0.1/ads/preroll.xml";
        // Display container and request are built from the controller's own factory and loader.
        // They are wired to the layout's ad player, ad UI container and content progress.
        controller.adDisplayContainer = controller.sdkFactory.createAdDisplayContainer();
        controller.adDisplayContainer.setPlayer(layout.getVideoAdPlayer());
        controller.adDisplayContainer.setAdContainer(layout.getAdUiContainer());
        AdsRequest request = controller.sdkFactory.createAdsRequest();
        request.setAdTagUrl(controller.adTagUrl);
        request.setAdDisplayContainer(controller.adDisplayContainer);
        request.setContentProgressProvider(layout.getContentProgressProvider());
        controller.adsLoader.requestAds(request);
        // The ads loader's answer arrives through the main looper, so nothing is asserted before
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The content player is stopped, given its path again, sought to the saved 30000 ms and
        // played, in that order.
        assertEquals(Arrays.asList("stop", "path http://127.0.0.1:9990/4711.mp4", "seek 30000", "play"), content.calls);
        assertFalse(layout.getIsAdDisplayed());
        assertEquals(View.GONE, adUi.getVisibility());
        // No ad is displayed, the ad UI is hidden and no ads manager is kept.
        assertNull(controller.adsManager);
    }

    @Test
    public void anotherQualityGoesOnFromTheSamePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerWithAdPlayback layout = new VideoPlayerWithAdPlayback(activity);
        RecordingPlayer content = new RecordingPlayer(activity);
        ImaAdsController controller = new ImaAdsController(activity, layout, "en", content, new FrameLayout(activity));
        controller.setContentVideo("http://127.0.0.1:9990/4711.mp4");
        content.position = 42000;
        // changeStream reads the current 42000 ms, sets the new path, seeks there and plays, with
        // no stop first.
        controller.changeStream("http://127.0.0.1:9990/4711-low.mp4");
        assertEquals(Arrays.asList("path http://127.0.0.1:9990/4711-low.mp4", "seek 42000", "play"), content.calls);
    }
}
