package com.solnoto.chillx.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.service.DownloadProgressService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends DetailsTestBase {

    /** #55 + #112: downloading an app item queues its APK in the DownloadManager and starts the progress service. */
    @Test
    public void appItemDownloadIsQueued() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(401);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        // The shadow DownloadManager numbers downloads from 0, a device from 1: take id 0 first.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        idle();
        ShadowDownloadManager shadow = shadowOf(manager);
        assertEquals(2, shadow.getRequestCount());
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !DownloadProgressService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        assertEquals(401, service.getIntExtra("contentID", 0));

        // #114 + #115: the DownloadManager saves the APK and announces it; the install intent opens that very file.
        long id = 1;
        DownloadManager.Request request = shadow.getRequest(id);
        File saved = new File(shadowOf(request).getDestination().getPath());
        byte[] apk = "PK apk bytes".getBytes(StandardCharsets.US_ASCII);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), apk);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.authority), saved), view.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
