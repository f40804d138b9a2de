/*
 * These tests drive the uploading screen on its own, without running the service. status sends the
 * broadcasts the service would send and idles the main looper so the screen updates at once, while
 * queued counts the upload service starts the screen makes. The test drains earlier starts first,
 * builds the screen, then walks it through progress, a failure, a retry and a success, and finally
 * checks that Next opens the channel page.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.UploadingVideoActivity;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.TextLabel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.VideoUploadIntentService;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Watch an upload: it is queued, progress and failure show, retry queues it again, Next opens the channel. */
public class UploadingJobsTest extends ChannelsTestBase {

    /**
     * Takes every started service, counting only the upload service ones; since taking a start
     * removes it, each call counts only the starts made since the previous call.
     */
    private int queued() {
        int n = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(VideoUploadIntentService.class.getName())) {
                n++;
            }
        }
        return n;
    }

    private void status(String videoId, String value, int progress) {
        // "Successful" maps to the finished action and any other value maps to the progress
        // action. The channel and content ids are fixed for every broadcast.
        Intent intent = new Intent(value.equals("Successful") ? "videoUploaded" : "videoUploadProgress")
                .putExtra("videoId", videoId).putExtra("channelId", 1).putExtra("contentID", 8100)
                .putExtra("videoUploadProgress", progress).putExtra("uploadStatus", new TextLabel(value));
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Idling delivers the broadcast and runs the screen's updates before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsProgressFailureRetryAndOpensTheChannel() throws Exception {
        signIn(9001, "Asha");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Channel channel = new Channel();
        channel.id = 1;
        channel.title = "City Sounds";
        VideoItem video = new VideoItem();
        video.localId = "clip-2";
        video.localPath = "/nonexistent/clip.mp4";
        video.setLabel(video.localPath);
        video.setDescription("Rain walk");
        video.media = channel;
        video.quality = Channel.Privacy.Public;
        video.genres = new ArrayList<Category>();
        video.genres.add(new Category(1));
        // Drops earlier starts, so the next count sees only the one the screen makes.
        queued();
        UploadingVideoActivity activity = Robolectric.buildActivity(UploadingVideoActivity.class,
                new Intent(app, UploadingVideoActivity.class).putExtra("uploadVideo", video)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queued());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());

        status("clip-2", "Uploading", 40);
        assertEquals("40 %", ((TextView) activity.findViewById(R.id.lblUploadProgress)).getText().toString());
        // A failure for another video id must leave Cancel visible, which shows the screen reacts
        // only to its own videoId.
        status("other", "Failed", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCancel).getVisibility());
        status("clip-2", "Failed", 0);
        assertEquals(View.GONE, activity.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRetry).getVisibility());

        // Retry must queue the upload exactly once more.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(1, queued());
        status("clip-2", "Successful", 100);
        assertEquals("100 %", ((TextView) activity.findViewById(R.id.lblUploadProgress)).getText().toString());

        // Next opens the channel page for the upload's channel and closes this screen.
        activity.findViewById(R.id.lblSubmit).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, ((Channel) started.getSerializableExtra("channelObj")).id);
        assertTrue(activity.isFinishing());
    }
}
