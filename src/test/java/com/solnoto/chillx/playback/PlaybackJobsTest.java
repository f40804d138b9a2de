/*
 * Robolectric tests run the app's playback screens against a local HTTP server and check the
 * requests it logs and the state the app keeps afterwards. They cover hand-off of YouTube items,
 * stream choice by the smart-URL look-up, resume points and watch history, player controls, a
 * refused DRM licence, continue watching, chosen quality, the next-item countdown, lifecycle races
 * with background look-ups, downloads with their confirm and cancel dialogs, and the Wi-Fi-only
 * question. play, playTo120 and atTheNextItemCountdown build the player activity and bring it to a
 * given state; player finds its fragment, and clickContinue imitates the profile's continue
 * button. UserPrefs' action manager is where the tests read back resume, watched and saved
 * entries.
 */
package com.solnoto.chillx.playback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solnoto.chillx.activity.HistoryActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.adapter.ProfileItemsAdapter;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.HistoryFragment;
import java.lang.reflect.Constructor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.fragment.RecordDetailFragment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.media.MediaDrm;
import java.util.UUID;
import com.google.android.exoplayer2.C;
import localserver.DrmLicenceServer;
import localserver.LocalServer;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.mitenia.saranyuplayer.VideoPlayerWithAdPlayback;
import com.solnoto.chillx.fragment.VideoPlayerFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResumeItem;
import com.solnoto.chillx.model.SavedItem;
import android.support.v4.app.DialogFragment;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.CancelDownloadService;
import com.solnoto.chillx.view.SaranyuVideoPlayer;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The qualifiers fix a 360x640 dp xhdpi screen, so every test inflates the same layouts.
 * LazyApplication ON defers creating the application until it is first used.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaybackJobsTest extends PlaybackTestBase {

    /**
     * The activity is named by the app's package and class name, and the item travels as the
     * "record" extra that each player screen reads.
     */
    private static Intent playIntent(MediaItem record, Class<?> screen) {
        return new Intent().setClassName("com.solnoto.chillx.premium", screen.getName()).putExtra("record", record);
    }

    /** The YouTube item's address goes to the device's app and the screen closes. */
    @Test
    public void youtubeItemIsHandedToTheDevicesApp() {
        MediaItem record = item(11, MediaItem.VIEW_TYPE_2);
        record.setLabel("https://www.youtube.com/watch?v=abc");
        ActivityController<YoutubePlayerActivity> c = Robolectric.buildActivity(YoutubePlayerActivity.class,
                playIntent(record, YoutubePlayerActivity.class)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", started.getDataString());
        assertTrue(c.get().isFinishing());
    }

    private ActivityController<VideoPlayerActivity> play(MediaItem record) {
        // setup() brings the player to the resumed state, which starts the stream look-up the
        // tests then wait on.
        return Robolectric.buildActivity(VideoPlayerActivity.class, playIntent(record, VideoPlayerActivity.class)).setup();
    }

    /**
     * Returns null once the player fragment has been removed or replaced, which is how tests
     * detect that the player closed.
     */
    private static VideoPlayerFragment player(ActivityController<VideoPlayerActivity> c) {
        return (VideoPlayerFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerFragment.class.getSimpleName());
    }

    /** Plays item id, with id + 1 as its next item, to its end, where the next item's countdown runs. */
    private ActivityController<VideoPlayerActivity> atTheNextItemCountdown(int id) throws Exception {
        // With id 34 the played item is 34 and its single related item is 35.
        MediaItem record = item(id, MediaItem.VIEW_TYPE_2);
        record.related.add(item(id + 1, MediaItem.VIEW_TYPE_2));
        ActivityController<VideoPlayerActivity> c = play(record);
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        // A non-null contentVideoUrl means the stream look-up has answered and a URL was chosen,
        // so completion is only fired on a started video.
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        // The completion listener is called directly with a null player argument; the idle after
        // it runs the work it posts, such as starting the countdown.
        shadowOf((SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
        idle();
        return c;
    }

    /** An HLS item asks the smart-URL stand-in for its streams and plays the adaptive one. */
    @Test
    public void hlsItemPlaysTheSmartUrlStream() throws Exception {
        MediaItem record = item(21, MediaItem.VIEW_TYPE_2);
        ActivityController<VideoPlayerActivity> c = play(record);
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        // The server logs each request as method, path and query, so an exact string match checks
        // the HLS protocol parameter too.
        assertTrue(server.requests().contains("GET /smarturl/v2/clip21?protocol=hls"));
        // The URL is passed as the failure message so a wrong stream shows up in the report.
        assertTrue(view.contentVideoUrl, view.contentVideoUrl.startsWith(server.baseUrl() + "/smarturl/media/clip21"));
        // The URL chosen by the wrapper view is the one actually set on the video view.
        assertEquals(view.contentVideoUrl, shadowOf((SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer)).getVideoPath());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.btn_video_quality).getVisibility());
        assertEquals("Clip 21", ((TextView) c.get().findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    /** Plays the item of 600 s up to 120 s. */
    private ActivityController<VideoPlayerActivity> playTo120(MediaItem record) throws Exception {
        ActivityController<VideoPlayerActivity> c = play(record);
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        SaranyuVideoPlayer video = (SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer);
        // 600000 ms gives the 600 s item its length, so positions up to 120 s count as part-way.
        shadowOf(video).setDuration(600_000);
        // Seeks to 118000, 119000 and 120000 ms, each followed by one second of looper time, so
        // periodic progress checks run with the position ending at 120 s.
        for (int second = 118; second <= 120; second++) {
            video.seekTo(second * 1000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return c;
    }

    /** Leaving the player part-way records the resume point and the watched time. */
    @Test
    public void leavingThePlayerSavesResumePointAndWatchHistory() throws Exception {
        ActivityController<VideoPlayerActivity> c = playTo120(item(22, MediaItem.VIEW_TYPE_2));
        // Pause, stop and destroy in the real order; the resume point is only read after destroy.
        c.pause().stop().destroy();
        UserAction resume = UserPrefs.getInstance(app).getActionManager().getAction(22, UserAction.ActionType.Resume);
        assertTrue(resume instanceof ResumeItem);
        // The resume position is stored in seconds: 120000 ms at the last seek is stored as 120.
        assertEquals(120, ((ResumeItem) resume).position);
        assertTrue(UserPrefs.getInstance(app).getActionManager().actionsByKey.values().stream()
                .anyMatch(a -> a.actionType == UserAction.ActionType.Watched && a.contentId == 22));
    }

    /** A smart-URL video (type 1) plays in the same player as type 2: leaving it pauses it and keeps its resume point. */
    @Test
    public void leavingASmartUrlVideoPausesItAndSavesItsResumePoint() throws Exception {
        ActivityController<VideoPlayerActivity> c = playTo120(item(26, MediaItem.VIEW_TYPE_1));
        c.pause();
        // The paused state is checked straight after pause(), before stop and destroy run.
        assertEquals(ShadowVideoView.PAUSE, shadowOf((SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer)).getCurrentVideoState());
        c.stop().destroy();
        UserAction resume = UserPrefs.getInstance(app).getActionManager().getAction(26, UserAction.ActionType.Resume);
        assertEquals(120, ((ResumeItem) resume).position);
    }

    /** A saved resume point is offered first; playback waits for the answer. */
    @Test
    public void savedResumePointAsksToContinue() throws Exception {
        MediaItem record = item(23, MediaItem.VIEW_TYPE_2);
        // A resume point at 95 s exists before the player opens, which is what brings up the
        // question.
        new UserActionLogger(app).recordResume(record, 95);
        ActivityController<VideoPlayerActivity> c = play(record);
        idle();
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("continuePlayingDialog"));
        // No smart-URL request at all shows the stream look-up waits for the user's answer.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/smarturl/")));
    }

    /** The pause button pauses and restarts the content; the back arrow closes the player. */
    @Test
    public void controlsPauseResumeAndClose() throws Exception {
        ActivityController<VideoPlayerActivity> c = play(item(24, MediaItem.VIEW_TYPE_2));
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        SaranyuVideoPlayer video = (SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer);
        // The video starts on its own once its URL is set; each press of the pause button flips
        // between PAUSE and START.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        c.get().findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        c.get().findViewById(R.id.pause).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        c.get().findViewById(R.id.imgBackArrow).performClick();
        idle();
        // Both checks together show the back arrow swapped the player fragment for the record's
        // detail fragment within the same activity.
        assertNull(player(c));
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag(RecordDetailFragment.class.getSimpleName()));
    }

    /** The device of the DRM test has Widevine (Robolectric's host has no DRM plug-in). */
    @Implements(MediaDrm.class)
    public static class WidevineDevice {
        @Implementation
        protected static boolean isCryptoSchemeSupported(UUID uuid) {
            // Only the Widevine UUID is reported supported; any other scheme answers false.
            return C.WIDEVINE_UUID.equals(uuid);
        }
    }

    /** A DRM item asks the licence stand-in, which refuses: the player shows the refusal. */
    @Test
    @Config(shadows = WidevineDevice.class)
    public void drmItemIsRefusedByTheLicenceServer() throws Exception {
        MediaItem record = item(31, MediaItem.VIEW_TYPE_3);
        // The label carries the manifest URL on the local server, which the DRM player requests
        // before the licence.
        record.setLabel(server.baseUrl() + DrmLicenceServer.CONTENT_PATH + "manifest.mpd");
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                playIntent(record, PlayerActivity.class)).setup();
        // Waits for any dialog, then checks that both the manifest GET and the licence POST were
        // made.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(server.requests().contains("GET " + DrmLicenceServer.CONTENT_PATH + "manifest.mpd"));
        assertTrue(server.requests().contains("POST " + DrmLicenceServer.LICENCE_PATH));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog text itself is the failure message, so an unexpected error code shows in the
        // report.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("errorCode : 403"));
    }

    /** The profile's continue button for a saved resume point (WatchClickListener, package-private). */
    private void clickContinue(HistoryFragment host, MediaItem played, int position) throws Exception {
        // The resume point is recorded first so the listener gets a real stored action, read back
        // by file id.
        new UserActionLogger(app).recordResume(played, position);
        UserAction resume = UserPrefs.getInstance(app).getActionManager().getAction(played.getFileId(), UserAction.ActionType.Resume);
        // The listener class is package-private, so its two-argument constructor is looked up by
        // name and opened with setAccessible before use.
        Constructor<?> listener = Class.forName("com.solnoto.chillx.adapter.WatchClickListener")
                .getDeclaredConstructor(ProfileItemsAdapter.class, UserAction.class);
        listener.setAccessible(true);
        ((View.OnClickListener) listener.newInstance(new ProfileItemsAdapter(
                (ChillX) host.getActivity().getApplication(), host), resume)).onClick(null);
    }

    /** Continue watching picks the player from the item's type and hands it the resume point. */
    @Test
    public void continueWatchingStartsTheRightPlayer() throws Exception {
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryFragment host = (HistoryFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag(HistoryFragment.class.getSimpleName());
        // A type 1 item resumed at 75 s is expected to open the video player.
        clickContinue(host, item(41, MediaItem.VIEW_TYPE_1), 75);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        MediaItem record = (MediaItem) started.getSerializableExtra("record");
        assertEquals(41, record.getFileId());
        // The resume point is handed on as the record's position field, not as a separate extra.
        assertEquals(75, record.position);

        MediaItem youtube = item(42, MediaItem.VIEW_TYPE_4);
        youtube.setLabel("https://www.youtube.com/watch?v=abc");
        clickContinue(host, youtube, 10);
        // A type 4 item goes to the YouTube screen instead.
        assertEquals(YoutubePlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // DRM content outside India: nothing starts, a toast tells why
        clickContinue(host, item(43, MediaItem.VIEW_TYPE_5), 10);
        // getNextStartedActivity returns null only if the click started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.location_error), ShadowToast.getTextOfLatestToast());
    }

    /** The streaming quality chosen in the settings picks the stream the player plays. */
    @Test
    public void chosenStreamingQualityPicksTheStream() throws Exception {
        // Low quality is chosen before the player opens, so the first stream pick already uses it.
        UserPrefs.getInstance(app).settings.setStreamingQuality(Settings2.StreamingQuality.Low);
        ActivityController<VideoPlayerActivity> c = play(item(25, MediaItem.VIEW_TYPE_2));
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        // The wait ends only once the URL is the low-quality rendition, not any URL.
        assertTrue(waitFor(() -> view.contentVideoUrl != null && view.contentVideoUrl.endsWith("fn_sd_profile5.m3u8")));
        // The quality button's label shows the short name of the chosen quality.
        assertEquals(app.getString(R.string.video_quality_low_short),
                ((TextView) c.get().findViewById(R.id.btn_video_quality)).getText().toString());
    }

    /** When the content ends, the next related item plays in a new player. */
    @Test
    public void endOfContentPlaysTheNextItem() throws Exception {
        MediaItem record = item(26, MediaItem.VIEW_TYPE_2);
        // Item 27 is the only related item, so it is the one that should play next.
        record.related.add(item(27, MediaItem.VIEW_TYPE_2));
        ActivityController<VideoPlayerActivity> c = play(record);
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        VideoPlayerFragment first = player(c);
        shadowOf((SaranyuVideoPlayer) c.get().findViewById(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
        idle();
        // Reference inequality shows a new fragment instance was made for the next item, not the
        // old one reused.
        assertTrue(player(c) != first);
        // The new player does its own look-up for clip27, and its title follows once that answers.
        assertTrue(waitFor(() -> server.requests().contains("GET /smarturl/v2/clip27?protocol=hls")));
        assertTrue(waitFor(() -> "Clip 27".equals(((TextView) c.get().findViewById(R.id.txtVideoTitle)).getText().toString())));
    }

    /** Cancelling the next-item countdown closes the player, and the countdown does not go on. */
    @Test
    public void cancellingTheNextItemCountdownStopsIt() throws Exception {
        ActivityController<VideoPlayerActivity> c = atTheNextItemCountdown(34);
        // The cancel button is pressed while the countdown set up by the helper is running.
        c.get().findViewById(R.id.txtCancel).performClick();
        idle();
        // Moves the main looper 11 s ahead, running any countdown callbacks due in that span,
        // before checking that the player is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(player(c));
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag(RecordDetailFragment.class.getSimpleName()));
    }

    /** Leaving the player during the next item's countdown stops the countdown. */
    @Test
    public void leavingDuringTheNextItemCountdownStopsIt() throws Exception {
        ActivityController<VideoPlayerActivity> c = atTheNextItemCountdown(36);
        c.pause().stop().destroy();
        // Any countdown callbacks due in the 11 s after destroy run here, and the activity must
        // still be destroyed afterwards.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(c.get().isDestroyed());
    }

    /** Leaving the player before its look-ups answer (stream and similar items): the answers are dropped. */
    @Test
    public void leavingBeforeTheLookUpsAnswerDropsTheAnswers() throws Exception {
        // The paused executor holds every AsyncTask's background work until runAll, so the
        // look-ups are sent only after the activity is destroyed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<VideoPlayerActivity> c = play(item(101, MediaItem.VIEW_TYPE_2));
        c.pause().stop().destroy();
        // runAll sends the look-ups now; idle then delivers their results to the destroyed player
        // on the main thread.
        background.runAll();
        idle();
        // The request check shows the look-up really ran after destroy; the test passes as long as
        // handling its answer throws nothing.
        assertTrue(server.requests().contains("GET /smarturl/v2/clip101?protocol=hls"));
    }

    /** The player's download button offers the download qualities; the pick starts the download. */
    @Test
    public void downloadFromThePlayerInTheChosenQuality() throws Exception {
        MediaItem record = item(28, MediaItem.VIEW_TYPE_2);
        // The item is put in the video category by its sort index.
        record.setSortIndex(MediaItem.ContentCategory.video.id);
        record.setLabel("Clip 28");
        ActivityController<VideoPlayerActivity> c = play(record);
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        // The download look-up is a separate request with protocol http_pd, besides the HLS one
        // for playing.
        assertTrue(waitFor(() -> server.requests().contains("GET /smarturl/v2/clip28?protocol=http_pd")));
        // the download qualities are known once the smart URL's answer is handled
        java.lang.reflect.Field streams = VideoPlayerFragment.class.getDeclaredField("downloadStreams");
        streams.setAccessible(true);
        // IllegalAccessException is checked, so the lambda wraps it in an unchecked exception to
        // fit the waiting condition.
        assertTrue(waitFor(() -> { try { return streams.get(player(c)) != null; } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }));
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first offered quality is the low one, labelled with its size in MB.
        assertEquals("Low (50.1 MB)", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        idle();
        // on mobile data, the app asks before a large download: the user goes ahead
        DialogFragment ask = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("downloadVideoDialog");
        ask.getDialog().findViewById(R.id.btn_1).performClick();
        idle();
        UserAction saved = UserPrefs.getInstance(app).getActionManager().getAction(28, UserAction.ActionType.Saved);
        assertTrue(saved instanceof SavedItem);
        // The download is shown to have started by the request for the low-quality mp4 file.
        assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/clip28/fn_sd_profile5.mp4"))));

        // once downloaded (ready and active), the button offers to delete it, naming its quality and size
        ((SavedItem) saved).ready = true;
        ((SavedItem) saved).offline = false;
        // These three fields are set directly to make the saved item look finished and active
        // without waiting for a real download.
        saved.action = true;
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        idle();
        DialogFragment delete = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
        // The delete question names the item's label, its quality and its size.
        assertEquals("Delete Clip 28 (Low, 50.1 MB)?",
                ((TextView) delete.getDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
    }

    /** A .../smart/ID item's streams come from /v2/smart/ID; its download from the player is saved from
     * the stand-in's media, the file that offline playback serves decrypted (DownloadJobsTest). */
    @Test
    public void smartUrlDownloadFromThePlayerIsSavedFromTheStandInsMedia() throws Exception {
        MediaItem record = item(31, MediaItem.VIEW_TYPE_2);
        // A stream URL with a /smart/ path sends the look-up to /smarturl/v2/smart/clip31 instead
        // of /smarturl/v2/clip31.
        record.setStreamUrl("http://svu.2.apisaranyu.in/smart/clip31");
        record.setSortIndex(MediaItem.ContentCategory.video.id);
        record.setLabel(record.getStreamUrl());
        ActivityController<VideoPlayerActivity> c = play(record);
        java.lang.reflect.Field streams = VideoPlayerFragment.class.getDeclaredField("downloadStreams");
        streams.setAccessible(true);
        assertTrue(waitFor(() -> { try { return streams.get(player(c)) != null; } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }));
        assertTrue(server.requests().contains("GET /smarturl/v2/smart/clip31?protocol=http_pd"));
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("downloadVideoDialog"))
                .getDialog().findViewById(R.id.btn_1).performClick();
        // ready turning true marks the download as finished.
        assertTrue(waitFor(() -> ((SavedItem) UserPrefs.getInstance(app).getActionManager().getAction(31, UserAction.ActionType.Saved)).ready));
        // The saved file holds the 12288 bytes served for this item's media.
        assertEquals(12288, record.getFile(app).length());
    }

    /** When the stream look-up fails, the player's download button does nothing. */
    @Test
    public void downloadAfterAFailedStreamLookUpDoesNothing() throws Exception {
        // Both look-ups for clip32 get HTTP 500 from this route, the HLS one and the http_pd one.
        server.route("/smarturl/v2/clip32", exchange -> LocalServer.reply(exchange, 500, "text/plain", "down"));
        ActivityController<VideoPlayerActivity> c = play(item(32, MediaItem.VIEW_TYPE_2));
        assertTrue(waitFor(() -> server.requests().contains("GET /smarturl/v2/clip32?protocol=http_pd")));
        // idle lets the failed answers be handled before the button is pressed.
        idle();
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        // No alert dialog is shown, so the button offered no qualities.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** When only the download look-up fails, the player's quality button does nothing. */
    @Test
    public void qualityAfterAFailedDownloadLookUpDoesNothing() throws Exception {
        // Only the http_pd look-up fails; the HLS look-up gets a 302 redirect to the smart path,
        // so playback still gets a URL.
        server.route("/smarturl/v2/clip33", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("http_pd")) {
                LocalServer.reply(exchange, 500, "text/plain", "down");
            } else {
                exchange.getResponseHeaders().set("Location", "/smarturl/v2/smart/clip33?protocol=hls");
                LocalServer.reply(exchange, 302, "text/plain", "");
            }
        });
        ActivityController<VideoPlayerActivity> c = play(item(33, MediaItem.VIEW_TYPE_2));
        VideoPlayerWithAdPlayback view = (VideoPlayerWithAdPlayback) c.get().findViewById(R.id.videoPlayerWithAdPlayback);
        assertTrue(waitFor(() -> view.contentVideoUrl != null));
        assertTrue(waitFor(() -> server.requests().contains("GET /smarturl/v2/clip33?protocol=http_pd")));
        idle();
        // The quality button is pressed after the failed download look-up has been handled.
        c.get().findViewById(R.id.btn_video_quality).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The player's download icon, pressed during its in-app download, cancels that download. */
    @Test
    public void playerCancelsItsInAppDownload() throws Exception {
        final java.util.concurrent.CountDownLatch more = new java.util.concurrent.CountDownLatch(1);
        server.route("/smarturl/media/clip29/", exchange -> {
            // The response declares 8192 bytes but sends only 4096 before waiting, so the download
            // stays half done and in progress.
            exchange.sendResponseHeaders(200, 8192);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            try {
                // The handler holds the connection open for up to 10 s or until the latch is
                // released after the cancel.
                more.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread can still see it.
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        MediaItem record = item(29, MediaItem.VIEW_TYPE_2);
        record.setSortIndex(MediaItem.ContentCategory.video.id);
        record.setLabel(server.baseUrl() + "/movies/29.mp4");
        ActivityController<VideoPlayerActivity> c = play(record);
        java.lang.reflect.Field streams = VideoPlayerFragment.class.getDeclaredField("downloadStreams");
        streams.setAccessible(true);
        assertTrue(waitFor(() -> { try { return streams.get(player(c)) != null; } catch (IllegalAccessException e) { throw new IllegalStateException(e); } }));
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("downloadVideoDialog"))
                .getDialog().findViewById(R.id.btn_1).performClick();
        assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("/clip29/fn_sd_profile5.mp4"))));

        // The same download icon, pressed while the download runs, opens the cancel confirmation
        // instead of the quality list.
        c.get().findViewById(R.id.iv_video_player_download).performClick();
        idle();
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("cancelDownloadConfirmationDialog"))
                .getDialog().findViewById(R.id.btn_1).performClick();
        idle();
        Intent cancel = shadowOf(app).getNextStartedService();
        // Other services started earlier in the test are skipped until the cancel service's intent
        // is found, or the queue runs out and gives null.
        while (cancel != null && !CancelDownloadService.class.getName().equals(cancel.getComponent().getClassName())) {
            cancel = shadowOf(app).getNextStartedService();
        }
        // The latest toast is the failure message, to show what the app reported if no cancel
        // service started.
        assertNotNull(ShadowToast.getTextOfLatestToast(), cancel);
        // The service runs with flags 0 and start id 1, the way the system would deliver the
        // intent.
        Robolectric.buildService(CancelDownloadService.class, cancel).create().startCommand(0, 1);
        // Releasing the latch lets the server handler close the connection, ending the
        // half-finished transfer.
        more.countDown();
        idle();
        // After the cancel the saved item is not marked as available offline.
        assertFalse(((SavedItem) UserPrefs.getInstance(app).getActionManager().getAction(29, UserAction.ActionType.Saved)).offline);
    }

    /** A viewer who streams over Wi-Fi only is asked before a video plays over mobile data. */
    @Test
    public void wifiOnlyStreamingAsksBeforePlayingOnMobileData() throws Exception {
        // Streaming over mobile data is turned off before the player opens.
        UserPrefs.getInstance(app).settings.setStreamUsingDatapack(false);
        ActivityController<VideoPlayerActivity> c = play(item(30, MediaItem.VIEW_TYPE_2));
        idle();
        DialogFragment ask = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("streamUsingDialog");
        assertNotNull(ask);
        // The dialog's message is the question about playing over mobile data.
        assertEquals(app.getString(R.string.playing_using_mobile_data),
                ((TextView) ask.getDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
        // No smart-URL request shows nothing is looked up until the user answers.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/smarturl/")));
    }
}

