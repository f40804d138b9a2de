/*
 * These tests drive the video upload service end to end. Each test signs in, queues a VideoItem
 * through enqueueVideo, then uses handleNext to take the resulting service start from the
 * Robolectric shadow application and run onHandleIntent on its own thread, so that waits inside
 * the service never block the test thread. Results are read from the local broadcasts, the
 * requests recorded at /saveVideoDetails, the stored upload queue, and the screens that react to a
 * finished upload. handleNext must come after enqueueVideo, because it consumes the next started
 * service intent.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.activity.MyChannelListActivity;
import com.solnoto.chillx.activity.UploadingVideoActivity;
import com.solnoto.chillx.adapter.ChannelVideosAdapter;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.VideoUploadIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The upload queue: the video and thumbnail go to the storage stand-in, then the details to the server. */
public class UploadServiceJobsTest extends ChannelsTestBase {

    /**
     * Writes size zero bytes to a new file in dir, so the upload reads a real file of known
     * length; for example, 200 * 1024 gives a 204800-byte video.
     */
    private static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void queuedVideoIsUploadedThenSavedToItsChannel() throws Exception {
        signIn(9001, "Asha");
        File video = file(app.getExternalFilesDir("Videos"), "clip.mp4", 200 * 1024);
        File thumb = file(app.getFilesDir(), "clip.jpg", 2048);
        Channel channel = new Channel();
        channel.id = 1;
        VideoItem item = new VideoItem();
        item.localId = "clip-1";
        item.localPath = video.getPath();
        item.setLabel(video.getPath());
        item.setSummary(thumb.getPath());
        item.setDescription("Rain walk");
        item.setSubtitle("Evening rain");
        item.media = channel;
        item.quality = Channel.Privacy.Public;
        item.genres = new ArrayList<Category>();
        item.genres.add(new Category(1));

        // Every progress and finished broadcast is kept in arrival order, so the test can check
        // the first entry and the last entry separately.
        final List<Intent> broadcasts = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("videoUploadProgress");
        filter.addAction("videoUploaded");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        VideoUploadIntentService.enqueueVideo(app, item, true);
        Thread worker = handleNext("clip-1");

        // Polls until the newest broadcast is the finished one; only then are the details request
        // and its extras checked.
        assertTrue(await(() -> !broadcasts.isEmpty() && "videoUploaded".equals(broadcasts.get(broadcasts.size() - 1).getAction())));
        // The join is bounded at five seconds and lets the worker finish its remaining steps
        // before the queue and the file are checked.
        worker.join(5000);
        assertTrue(received("/saveVideoDetails"));
        Intent done = broadcasts.get(broadcasts.size() - 1);
        assertEquals(1, done.getIntExtra("channelId", 0));
        assertEquals("clip-1", done.getStringExtra("videoId"));
        // Progress was reported on the way, the item left the queue and the app's own copy is gone.
        assertEquals("videoUploadProgress", broadcasts.get(0).getAction());
        assertTrue(VideoUploadIntentService.getQueuedVideos().isEmpty());
        // Before the upload the label held the local path; afterwards it must hold an address
        // starting with http.
        assertTrue(item.getLabel().startsWith("http"));
        assertFalse(video.exists());
    }

    /** An upload still queued when the app stops is queued again at start with its own description and language. */
    @Test
    public void queuedUploadKeepsItsDescriptionAndLanguageAcrossARestart() throws Exception {
        signIn(9001, "Asha");
        Channel channel = new Channel();
        channel.id = 1;
        VideoItem item = new VideoItem();
        item.localId = "clip-3";
        // The service is never run here, so the file does not have to exist; only the stored copy
        // of the queued item is checked.
        item.localPath = "/nonexistent/clip.mp4";
        item.setLabel(item.localPath);
        item.setDescription("Rain walk");
        item.setSubtitle("Evening rain");
        item.media = channel;
        item.quality = Channel.Privacy.Public;
        item.language5 = LanguageFragment.Language.Hindi;
        item.genres = new ArrayList<Category>();
        item.genres.add(new Category(1));
        VideoUploadIntentService.enqueueVideo(app, item, true);

        // What the app reads back at its next start (ChillX.onCreate, boot).
        List<VideoItem> stored = ChillXDatabase.getInstance(app).loadVideoUploads();
        assertEquals(1, stored.size());
        assertEquals("Rain walk", stored.get(0).getDescription());
        assertEquals("Evening rain", stored.get(0).getSubtitle());
        assertEquals(LanguageFragment.Language.Hindi, stored.get(0).language5);
    }

    /**
     * Builds a public upload for channel 1 whose description is its own id, so the page checks can
     * tell uploads apart by description.
     */
    private static VideoItem upload(String id, File video, File thumb) {
        Channel channel = new Channel();
        channel.id = 1;
        VideoItem item = new VideoItem();
        item.localId = id;
        item.localPath = video.getPath();
        item.setLabel(video.getPath());
        item.setSummary(thumb.getPath());
        item.setDescription(id);
        item.media = channel;
        item.quality = Channel.Privacy.Public;
        item.genres.add(new Category(1));
        return item;
    }

    /** Runs the service's handling of the app's next start of it (for the video) on a worker thread, as the system does. */
    private Thread handleNext(String videoId) throws Exception {
        // Drains started services that are not the upload service; the loop stops at the first
        // upload service intent or at null.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(VideoUploadIntentService.class.getName())) {
            // services the app started on its own
        }
        final Intent start = started;
        assertEquals(videoId, start.getStringExtra("videoId"));
        // The service is only created, never started, so onHandleIntent is called directly by
        // reflection; setAccessible is needed because it is not public.
        final VideoUploadIntentService service = Robolectric.buildIntentService(VideoUploadIntentService.class, start).create().get();
        final Method handle = VideoUploadIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // A separate thread matches how an intent service handles work off the main thread, and it
        // lets a test wait on the worker or leave it blocked.
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, start);
            } catch (ReflectiveOperationException e) {
                // An exception thrown inside onHandleIntent arrives as an
                // InvocationTargetException, which is a ReflectiveOperationException, so it also
                // ends the worker with this IllegalStateException.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        return worker;
    }

    /** Cancelling the second upload of a run while its video is being sent stops it: its details are never saved. */
    @Test
    public void cancellingALaterUploadWhileItsVideoIsSentStopsIt() throws Exception {
        signIn(9001, "Asha");
        VideoUploadIntentService.enqueueVideo(app, upload("clip-a", file(app.getFilesDir(), "a.mp4", 4096),
                file(app.getFilesDir(), "a.jpg", 1024)), true);
        Thread first = handleNext("clip-a");
        // The first upload must finish completely (one details save and a dead worker) before the
        // pool is blocked, so that the block holds back only the second upload.
        assertTrue(await(() -> run.requests("/saveVideoDetails").size() == 1 && !first.isAlive()));

        // The storage stand-in's transfers wait until the cancel has been made.
        Field pool = Class.forName("com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility").getDeclaredField("worker");
        pool.setAccessible(true);
        final CountDownLatch cancelled = new CountDownLatch(1);
        ((ExecutorService) pool.get(null)).execute(() -> {
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        VideoItem second = upload("clip-b", file(app.getFilesDir(), "b.mp4", 4096), file(app.getFilesDir(), "b.jpg", 1024));
        // Its thumbnail is already sent (as when the small thumbnail ends first); the video is under way.
        second.setSummary(server.baseUrl() + "/s3/futage/thumbnails/b.jpg");
        VideoUploadIntentService.enqueueVideo(app, second, true);
        Thread worker = handleNext("clip-b");
        // Waiting for WAITING means the worker is blocked inside its upload, so the cancel lands
        // while the video is under way.
        assertTrue(await(() -> worker.getState() == Thread.State.WAITING));
        VideoUploadIntentService.cancelUpload(second, app);
        // The latch is released only after cancelUpload; releasing it first could let the transfer
        // complete before the cancel is made.
        cancelled.countDown();
        worker.join(5000);
        await(() -> !worker.isAlive());
        // The count stays at one, the first upload's save.
        assertEquals(1, run.requests("/saveVideoDetails").size());
    }

    /** An upload cancelled before the service has handled any in this process is skipped when its turn comes. */
    @Test
    public void cancellingAnUploadBeforeTheServiceRanSkipsIt() throws Exception {
        signIn(9001, "Asha");
        // as in a new process
        VideoUploadIntentService.currentVideo = null;
        VideoItem item = upload("clip-c", file(app.getFilesDir(), "c.mp4", 4096), file(app.getFilesDir(), "c.jpg", 1024));
        VideoUploadIntentService.enqueueVideo(app, item, true);
        VideoUploadIntentService.cancelUpload(item, app);
        // The join ensures handling has ended before the test checks that no details request was
        // made.
        handleNext("clip-c").join(5000);
        assertTrue(run.requests("/saveVideoDetails").isEmpty());
    }

    /** Opens channel 1's page, uploads "clip-n" from the uploading screen, and presses Next after its Done (the page recreated meanwhile if asked). */
    private ChannelDetailsActivity uploadFromThePageThenNext(boolean recreated) throws Exception {
        signIn(9001, "Asha");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Channel channel = new Channel();
        channel.id = 1;
        ActivityController<ChannelDetailsActivity> page = Robolectric.buildActivity(ChannelDetailsActivity.class,
                new Intent(app, ChannelDetailsActivity.class).putExtra("channelObj", channel)).setup();
        RecyclerView videos = page.get().findViewById(R.id.rvVideos);
        // Waits for the channel's two videos, so that a later count of three means exactly one
        // video was added.
        assertTrue(await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2));

        VideoItem item = upload("clip-n", file(app.getFilesDir(), "n.mp4", 4096), file(app.getFilesDir(), "n.jpg", 1024));
        // The extra marks the upload as begun on the channel page; the screen queues it, and
        // handleNext then picks up that start.
        UploadingVideoActivity uploading = Robolectric.buildActivity(UploadingVideoActivity.class, new Intent(app, UploadingVideoActivity.class)
                .putExtra("uploadVideo", item).putExtra("isUploadFromChannelDetails", true)).setup().get();
        Thread worker = handleNext("clip-n");
        assertTrue(await(() -> !worker.isAlive() && received("/saveVideoDetails")));
        // Pressing Next starts an activity; that intent is then delivered to the page through
        // newIntent.
        uploading.findViewById(R.id.lblSubmit).performClick();
        if (recreated) {
            // Recreating before the intent arrives means a fresh instance of the page has to
            // handle it.
            page.recreate();
        }
        page.newIntent(shadowOf(app).getNextStartedActivity());
        return page.get();
    }

    /** Next after the Done of an upload begun on the channel page shows it at the top of that page. */
    @Test
    public void nextAfterADoneUploadShowsItOnTheChannelPage() throws Exception {
        RecyclerView videos = uploadFromThePageThenNext(false).findViewById(R.id.rvVideos);
        assertEquals(3, videos.getAdapter().getItemCount());
        assertEquals("clip-n", ((ChannelVideosAdapter) videos.getAdapter()).videos.get(0).getDescription());
    }

    /** The same holds when the channel page was recreated (e.g. turned) while the upload ran. */
    @Test
    public void nextAfterADoneUploadShowsItOnARecreatedChannelPage() throws Exception {
        RecyclerView videos = uploadFromThePageThenNext(true).findViewById(R.id.rvVideos);
        assertEquals("clip-n", ((ChannelVideosAdapter) videos.getAdapter()).videos.get(0).getDescription());
    }

    /** The new upload's row on the page says it was added a minute ago (its queue time). */
    @Test
    public void theNewUploadsRowShowsItsAge() throws Exception {
        ChannelDetailsActivity page = uploadFromThePageThenNext(false);
        AppRun.laidOut(page);
        View row = ((RecyclerView) page.findViewById(R.id.rvVideos)).getLayoutManager().findViewByPosition(0);
        assertEquals("1 min ago", ((TextView) row.findViewById(R.id.lblTime)).getText().toString());
    }

    /** One upload to a channel edited from its page adds one to the page's count and to its row in My channels. */
    @Test
    public void oneUploadToAnEditedChannelIsCountedOnce() throws Exception {
        signIn(9001, "Asha");
        MyChannelListActivity mine = Robolectric.buildActivity(MyChannelListActivity.class).setup().get();
        // One-element array so the lambda passed to await can store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> (list[0] = mine.findViewById(R.id.rvChannelsList)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2));
        AppRun.laidOut(mine);
        // Clicking the first row starts the channel page, whose intent nextStartedCopy passes to
        // the new activity.
        list[0].getLayoutManager().findViewByPosition(0).performClick();
        ChannelDetailsActivity page = Robolectric.buildActivity(ChannelDetailsActivity.class, nextStartedCopy()).setup().get();
        assertTrue(await(() -> AppRun.texts(page).contains("City Sounds")));
        page.findViewById(R.id.lblEdit).performClick();
        CreateEditChannelActivity editor = Robolectric.buildActivity(CreateEditChannelActivity.class, nextStartedCopy()).setup().get();
        ((EditText) editor.findViewById(R.id.txtChannelName)).setText("City Songs");
        editor.findViewById(R.id.btnCreateChannel).performClick();
        // The editor finishing shows the rename was submitted before the upload is queued.
        assertTrue(await(editor::isFinishing));

        VideoUploadIntentService.enqueueVideo(app, upload("clip-e", file(app.getFilesDir(), "e.mp4", 4096), file(app.getFilesDir(), "e.jpg", 1024)), true);
        Thread worker = handleNext("clip-e");
        assertTrue(await(() -> !worker.isAlive() && received("/saveVideoDetails")));
        // The server holds 2 + 1 videos for the channel.
        assertTrue(AppRun.texts(page).contains("3 Videos"));
        AppRun.laidOut(mine);
        List<String> row = AppRun.texts(list[0].getLayoutManager().findViewByPosition(0));
        assertTrue(row.contains("City Songs") && row.contains("3 Videos"));
    }
}
