/*
 * Tests the upload flow from picking a video to starting the upload. Device videos come from a
 * media provider registered by mediaStore, over real MP4 files written by tenSecondMp4. Social
 * network videos come from the user object set on GraphRequest, with the token set directly or
 * granted through a login result. Each pick opens the details screen with the video as the
 * uploadVideo extra. The last case fills the details, drags the crop slider and checks the clip
 * written to the app's Videos folder, and logOutOfTheSocialNetwork resets the statics after every
 * test.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.solnoto.chillx.activity.AddVideoDetailActivity;
import com.solnoto.chillx.activity.SocialMediaVideoSelectionActivity;
import com.solnoto.chillx.activity.UploadVideoActivity;
import com.solnoto.chillx.activity.UploadingVideoActivity;
import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import android.app.Activity;
import com.facebook.login.LoginManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** Pick a device video, pick one of the social network's uploaded videos, fill the details and crop. */
public class UploadPickJobsTest extends ChannelsTestBase {

    /** Writes a real MP4 of ten one-second frames, a sync frame every two seconds (0, 2, 4, 6, 8 s). */
    private static File tenSecondMp4(File file) throws Exception {
        // Ten four-byte samples whose first byte differs, so each sample's content is distinct.
        final List<Sample> samples = new ArrayList<Sample>();
        for (int i = 0; i < 10; i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {(byte) i, 1, 2, 3})));
        }
        final TrackMetaData meta = new TrackMetaData();
        // 1000 units per second, so each sample duration of 1000 below is one second and the track
        // lasts 10 s.
        meta.setTimescale(1000);
        meta.setWidth(16);
        meta.setHeight(16);
        final SampleDescriptionBox description = new SampleDescriptionBox();
        // A visual sample entry matching the track's 16 by 16 size gives the file a video
        // description.
        VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        entry.setWidth(16);
        entry.setHeight(16);
        description.addBox(entry);
        Track track = new AbstractTrack("test") {
            public SampleDescriptionBox getSampleDescriptionBox() {
                return description;
            }

            public long[] getSampleDurations() {
                long[] durations = new long[10];
                Arrays.fill(durations, 1000);
                return durations;
            }

            public long[] getSyncSamples() {
                // MP4 sync sample numbers start at 1, so samples 1, 3, 5, 7 and 9 begin at 0, 2,
                // 4, 6 and 8 s.
                return new long[] {1, 3, 5, 7, 9};
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                // The MP4 handler type vide marks this as a video track.
                return "vide";
            }

            public List<Sample> getSamples() {
                return samples;
            }

            public void close() {
            }
        };
        Movie movie = new Movie();
        movie.addTrack(track);
        // The camera folder may not exist yet in the sandbox's storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    /** The device's media store: the given video rows; no thumbnails. */
    private static void mediaStore(final Object[]... rows) {
        // Registered under the media authority, so the app's MediaStore queries land here.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Only the external video table has rows; any other URI, such as thumbnails, gets
                // an empty cursor with the requested columns.
                if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                    // Each row passed in must follow this column order. Projection columns are
                    // looked up here by name, so a query asking for a column outside these five
                    // would fail.
                    List<String> columns = Arrays.asList(MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE,
                            MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED);
                    for (Object[] row : rows) {
                        Object[] values = new Object[projection.length];
                        for (int i = 0; i < projection.length; i++) {
                            // Reorders each row to match the projection: for a projection of TITLE
                            // then _ID, the values become row[2] then row[0].
                            values[i] = row[columns.indexOf(projection[i])];
                        }
                        cursor.addRow(values);
                    }
                }
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * Lays the list out at 720 by 1280 before returning it so getChildAt finds row views; used
     * inside await, so each poll sees the current rows.
     */
    private static RecyclerView shownList(View root) {
        RecyclerView list = root.findViewById(R.id.rvVideoUpload);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @After
    public void logOutOfTheSocialNetwork() {
        // The tests set both statics through these same calls; passing null keeps a token or user
        // from reaching a later test in the sandbox.
        AccessToken.a(null);
        GraphRequest.setUser(null);
    }

    @Test
    public void listsDeviceVideosAndOpensDetailsOfThePickedOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File rain = tenSecondMp4(new File(camera, "rain.mp4"));
        File bus = tenSecondMp4(new File(camera, "bus.mp4"));
        // Rows in _ID, DATA, TITLE, DURATION, DATE_ADDED order; MediaStore durations are
        // milliseconds, so 10000 and 75000 mean 10 s and 75 s.
        mediaStore(new Object[] {41, rain.getPath(), "rain", 10000L, 200L},
                new Object[] {42, bus.getPath(), "bus", 75000L, 100L});
        final UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app, UploadVideoActivity.class)).setup().get();

        assertTrue(await(() -> shownList(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 2));
        RecyclerView list = shownList(activity.getWindow().getDecorView());
        // Durations shown as mm:ss: 10000 ms is 00:10 and 75000 ms is 1 minute 15 seconds, 01:15.
        assertEquals("00:10", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoDuration)).getText().toString());
        assertEquals("01:15", ((TextView) list.getChildAt(1).findViewById(R.id.tvVideoDuration)).getText().toString());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddVideoDetailActivity.class.getName(), started.getComponent().getClassName());
        VideoItem picked = (VideoItem) started.getSerializableExtra("uploadVideo");
        // The picked item's label carries the file path, and its duration stays in milliseconds.
        assertEquals(bus.getPath(), picked.getLabel());
        assertEquals(75000L, picked.duration);
        // A pick from the upload screen opened without a channel is a NewUpload.
        assertEquals(AddVideoDetailsFragment.UploadMode.NewUpload, started.getSerializableExtra("calledFor"));
    }

    @Test
    public void listsTheSocialNetworksUploadedVideosAndOpensDetailsOfThePickedOne() throws Exception {
        signIn(9001, "Asha");
        UserPrefs.getInstance(app).setFbUserId("fb-77");
        // A token that already holds user_videos, so the selection screen can list videos without
        // starting a login.
        AccessToken.a(new AccessToken("token-77", "fb-77", Arrays.asList("public_profile", "user_videos")));
        String base = server.baseUrl();
        // Video lengths are strings in seconds; sources and pictures point at the test server.
        GraphRequest.setUser(new JSONObject().put("id", "fb-77").put("name", "Asha").put("videos", new JSONArray()
                .put(new JSONObject().put("id", "v1").put("source", base + "/fb/v1.mp4").put("picture", base + "/fb/v1.jpg")
                        .put("length", "12.48").put("updated_time", "2026-12-01").put("privacy", "EVERYONE"))
                .put(new JSONObject().put("id", "v2").put("source", base + "/fb/v2.mp4").put("picture", base + "/fb/v2.jpg")
                        .put("length", "65.9").put("updated_time", "2026-12-02").put("privacy", "EVERYONE"))));
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app, UploadVideoActivity.class)).setup().get();
        // The social network button opens a separate selection screen, which the test then builds
        // from the recorded intent.
        upload.findViewById(R.id.imgUploadVideoFacebook).performClick();
        Intent social = shadowOf(app).getNextStartedActivity();
        assertEquals(SocialMediaVideoSelectionActivity.class.getName(), social.getComponent().getClassName());

        final SocialMediaVideoSelectionActivity activity =
                Robolectric.buildActivity(SocialMediaVideoSelectionActivity.class, social).setup().get();
        assertTrue(await(() -> shownList(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 2));
        RecyclerView list = shownList(activity.getWindow().getDecorView());
        // Lengths are cut to whole seconds: 12.48 shows as 00:12 and 65.9 as 01:05, not rounded up
        // to 01:06.
        assertEquals("00:12", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoDuration)).getText().toString());
        assertEquals("01:05", ((TextView) list.getChildAt(1).findViewById(R.id.tvVideoDuration)).getText().toString());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddVideoDetailActivity.class.getName(), started.getComponent().getClassName());
        VideoItem picked = (VideoItem) started.getSerializableExtra("uploadVideo");
        assertEquals(base + "/fb/v2.mp4", picked.getLabel());
        // The duration is the whole seconds in milliseconds: 65.9 gives 65000.
        assertEquals(65000L, picked.duration);
    }

    /** A social network video picked for an upload started on a channel page goes to that channel. */
    @Test
    public void aSocialVideoPickedFromAChannelPageIsUploadedToThatChannel() throws Exception {
        signIn(9001, "Asha");
        UserPrefs.getInstance(app).setFbUserId("fb-79");
        AccessToken.a(new AccessToken("token-79", "fb-79", Arrays.asList("public_profile", "user_videos")));
        String base = server.baseUrl();
        GraphRequest.setUser(new JSONObject().put("id", "fb-79").put("name", "Asha").put("videos", new JSONArray()
                .put(new JSONObject().put("id", "v4").put("source", base + "/fb/v4.mp4").put("picture", base + "/fb/v4.jpg")
                        .put("length", "20").put("updated_time", "2026-12-04").put("privacy", "EVERYONE"))));
        // Channel 1, passed to the upload screen, must travel through the selection screen to the
        // details screen.
        Channel channel = new Channel();
        channel.id = 1;
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app, UploadVideoActivity.class).putExtra("channelObj", channel)).setup().get();
        upload.findViewById(R.id.imgUploadVideoFacebook).performClick();
        Intent social = shadowOf(app).getNextStartedActivity();
        final SocialMediaVideoSelectionActivity activity =
                Robolectric.buildActivity(SocialMediaVideoSelectionActivity.class, social).setup().get();
        assertTrue(await(() -> shownList(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1));

        shownList(activity.getWindow().getDecorView()).getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // When a channel was given, the mode is SpecificChannelUpload and the channel goes along
        // as channelObj.
        assertEquals(AddVideoDetailsFragment.UploadMode.SpecificChannelUpload, started.getSerializableExtra("calledFor"));
        assertEquals(1, ((Channel) started.getSerializableExtra("channelObj")).id);
    }

    @Test
    public void grantingTheVideosPermissionAtTheLoginListsTheUploadedVideos() throws Exception {
        signIn(9001, "Asha");
        // A social user id but no token, so the selection screen has to start the login first.
        UserPrefs.getInstance(app).setFbUserId("fb-78");
        String base = server.baseUrl();
        GraphRequest.setUser(new JSONObject().put("id", "fb-78").put("name", "Asha").put("videos", new JSONArray()
                .put(new JSONObject().put("id", "v3").put("source", base + "/fb/v3.mp4").put("picture", base + "/fb/v3.jpg")
                        .put("length", "30").put("updated_time", "2026-12-03").put("privacy", "EVERYONE"))));
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(app, UploadVideoActivity.class)).setup().get();
        upload.findViewById(R.id.imgUploadVideoFacebook).performClick();
        Intent social = shadowOf(app).getNextStartedActivity();
        final SocialMediaVideoSelectionActivity activity =
                Robolectric.buildActivity(SocialMediaVideoSelectionActivity.class, social).setup().get();
        // The login is started for a result, so it is read from the selection screen's own shadow.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());

        // A RESULT_OK carrying a token, a user id and the user_videos permission must lead to the
        // videos being listed.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "token-78").putExtra(LoginManager.EXTRA_USER_ID, "fb-78")
                .putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<String>(Arrays.asList("user_videos"))));
        assertTrue(await(() -> shownList(activity.getWindow().getDecorView()).getAdapter().getItemCount() == 1));
    }

    /**
     * Sends down, move and up at the same x, at y 10 and one timestamp, so the slider jumps
     * straight to x and is released there.
     */
    private static void drag(View slider, float x) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void filledDetailsOfACroppedDeviceVideoGoToTheUpload() throws Exception {
        signIn(9001, "Asha");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File rain = tenSecondMp4(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/rain.mp4"));
        VideoItem video = new VideoItem("41", "rain", rain.getPath(), 10000L, "");
        final AddVideoDetailActivity activity = Robolectric.buildActivity(AddVideoDetailActivity.class,
                AddVideoDetailActivity.newIntent(app, video, null, AddVideoDetailsFragment.UploadMode.NewUpload, 0))
                .setup().get();
        final RecyclerView categories = activity.findViewById(R.id.rvCategory);
        // Both come from the server; the channel title shows the upload target is known before
        // anything is submitted.
        assertTrue(await(() -> categories.getChildCount() > 0
                && ((TextView) activity.findViewById(R.id.txtChannelTitle)).getText().length() > 0));

        // The player reports the video ready; the crop strip appears.
        VideoView player = activity.findViewById(R.id.videoView);
        // The shadow player reads no media, so the 10 s duration is set on it before the prepared
        // callback is fired by hand.
        shadowOf(player).setDuration(10000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        assertTrue(await(() -> ((android.view.ViewGroup) activity.findViewById(R.id.linearLayoutCropVideo)).getChildCount() == 7));

        ((EditText) activity.findViewById(R.id.txtChannelName)).setText("Rain walk");
        ((EditText) activity.findViewById(R.id.txtDescription)).setText("Evening rain");
        // This tick view's tag is what must end up in the upload's genres, checked at the end.
        View tick = categories.getChildAt(1).findViewById(R.id.chkCategory);
        tick.performClick();
        // The end slider is dragged to the middle of the strip: about five of the ten seconds.
        View overlay = activity.findViewById(R.id.relativeLayoutCropVideoOverlay);
        View right = activity.findViewById(R.id.rightSlider);
        // Touch x is half the overlay width plus half the slider width: with a 600 px overlay and
        // a 40 px slider, x is 320.
        drag(right, overlay.getWidth() / 2f + right.getWidth() / 2f);
        await(() -> true);
        activity.findViewById(R.id.lblSubmit).performClick();

        Intent[] started = new Intent[1];
        // Polls the application shadow; the assignment inside keeps the found intent for the
        // checks below.
        assertTrue(await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(UploadingVideoActivity.class.getName(), started[0].getComponent().getClassName());
        VideoItem upload = (VideoItem) started[0].getSerializableExtra("uploadVideo");
        assertEquals("Rain walk", upload.getDescription());
        assertEquals("Evening rain", upload.getSubtitle());
        // Channel 1 is the upload target; the owner signed in above owns it.
        assertEquals(1, upload.media.id);
        assertEquals(Arrays.asList(tick.getTag()), upload.genres);
        File clip = new File(upload.getLabel());
        // The cropped clip is written to the app's own Videos folder, not over the source file.
        assertEquals(app.getExternalFilesDir("Videos"), clip.getParentFile());
        // The reported duration follows the slider and must land within half a second of 5000 ms.
        assertTrue(Math.abs(upload.duration - 5000) < 500);
        // The clip starts at 0 s and ends at the first sync frame after 5 s: six seconds.
        Track cropped = MovieCreator.build(clip.getPath()).getTracks().get(0);
        // Track duration in milliseconds is its units times 1000 over the timescale, so 6000 units
        // at a timescale of 1000 gives 6000.
        assertEquals(6000, cropped.getDuration() * 1000 / cropped.getTrackMetaData().getTimescale());
        // The source file must survive the crop.
        assertTrue(rain.exists());
    }
}
