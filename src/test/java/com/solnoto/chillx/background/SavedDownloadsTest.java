package com.solnoto.chillx.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.HistoryActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.login.AppTestBase;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.AlarmReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The saved-download record as its readers take it: the connectivity change resumes a queued
 * Wi-Fi-only download from its URL, the saved list names its quality, and the
 * installed APK of a saved app is deleted by the alarm.
 */
public class SavedDownloadsTest extends AppTestBase {

    /** A video, queued for the in-app download of its URL on the local server. */
    private MediaItem video(int id) {
        MediaItem item = new MediaItem();
        item.setFileId(id);
        item.setSortIndex(MediaItem.ContentCategory.video.id);
        item.setDescription("Clip " + id);
        item.setLabel(server.baseUrl() + "/movies/" + id + ".mp4");
        return item;
    }

    private static void connect(ChillX app, int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppRun.idle();
    }

    private static SavedItem saved(ChillX app, int id) {
        return (SavedItem) UserPrefs.getInstance(app).getActionManager().getAction(id, UserAction.ActionType.Saved);
    }

    /**
     * A Wi-Fi-only download asked for on mobile data waits; when Wi-Fi comes back the
     * connectivity change downloads it from its URL.
     */
    @Test
    public void wifiOnlyDownloadResumesWhenWifiComesBack() throws Exception {
        final byte[] movie = new byte[2 * 4096];
        new Random(7).nextBytes(movie);
        server.route("/movies/", exchange -> LocalServer.reply(exchange, 200, "video/mp4", movie));
        final ChillX app = app();
        MediaItem item = video(71);
        // as the screens do for a Wi-Fi-only download on mobile data: the task is made, not run
        app.getDownloadTask(71);
        new UserActionLogger(app).recordSave(item, 0L, "Low", "50.1 MB", item.getLabel(), true);

        connect(app, ConnectivityManager.TYPE_MOBILE);
        Thread.sleep(300);
        AppRun.idle();
        assertEquals(0, requests("/movies/71.mp4"));
        assertFalse(saved(app, 71).ready);

        connect(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(runUntil(() -> saved(app, 71).ready));
        assertEquals(1, requests("/movies/71.mp4"));
        assertEquals(movie.length, MediaItem.getFileById(app, 71, MediaItem.PlaybackMode.VideoPlay).length());
    }

    /** The saved list's delete confirmation names the download's quality. */
    @Test
    public void savedListNamesTheQuality() throws Exception {
        ChillX app = app();
        MediaItem item = video(72);
        new UserActionLogger(app).recordSave(item, 0L, "Low", "50.1 MB", item.getLabel(), false);
        // as the in-app download does when it is done
        new UserActionLogger(app).updateSaved(72, true);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        assertTrue(runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.imgvwClose).performClick();
        AppRun.idle();
        DialogFragment confirm = (DialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("deleteItemConfirmationDialog");
        String shown = AppRun.texts(confirm.getDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Clip 72 (" + app.getString(R.string.video_quality_low) + ", 50.1 MB)"));
    }

    /**
     * A saved app's finished APK is announced under the app's name and handed to the
     * installer; the alarm set then deletes it from where the DownloadManager saved it.
     */
    @Test
    public void installedApkIsDeletedByTheAlarm() throws Exception {
        ChillX app = app();
        MediaItem item = new MediaItem();
        item.setFileId(402);
        item.setSortIndex(MediaItem.ContentCategory.applications.id);
        item.setDescription("Puzzle Box");
        item.setLabel(server.baseUrl() + "/apk/402");
        item.sourceUrl = "com.example.puzzlebox";
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager numbers downloads from 0, a device from 1: take id 0 first.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getLabel()));
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, ".402");
        long id = manager.enqueue(request);
        // as the details screen records an app's download: no quality chosen, the DownloadManager id
        new UserActionLogger(app).recordSave(item, id, null, null, null, false);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".402");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK apk bytes".getBytes(StandardCharsets.US_ASCII));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.idle();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runUntil(() -> shadowOf(notifications).getNotification(402) != null));
        Notification announced = shadowOf(notifications).getNotification(402);
        assertEquals("Puzzle Box", announced.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        ShadowAlarmManager.ScheduledAlarm delete = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && AlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                delete = alarm;
            }
        }
        assertNotNull(delete);
        assertTrue(apk.exists());
        delete.operation.send();
        AppRun.idle();
        assertFalse(apk.exists());
    }

    /** A video the DownloadManager finished is marked downloaded and announced under its name, ready to play. */
    @Test
    public void finishedVideoDownloadIsAnnouncedToPlay() throws Exception {
        ChillX app = app();
        MediaItem item = video(73);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager numbers downloads from 0, a device from 1: take id 0 first.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getLabel()));
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_MOVIES, "73.mp4");
        long id = manager.enqueue(request);
        // as the player records a DownloadManager download of a video
        new UserActionLogger(app).recordSave(item, id, "Low", "50.1 MB", item.getLabel(), false);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.idle();

        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runUntil(() -> shadowOf(notifications).getNotification(73) != null));
        Notification announced = shadowOf(notifications).getNotification(73);
        assertEquals("Clip 73", String.valueOf(announced.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(R.string.play), announced.actions[0].title.toString());
        assertTrue(saved(app, 73).ready);
    }
}

