package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.DownloadReceiver;
import com.solnoto.chillx.receiver.RecordInstallReceiver;
import com.solnoto.chillx.service.DownloadProgressService;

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

        // #114 + #115: the finished download offers the install, and the install intent opens the APK.
        long id = 1;
        DownloadManager.Request request = shadow.getRequest(id);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.solnoto.chillx.premium.ACTION_INSTALL".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertNotNull(install);
        new RecordInstallReceiver().onReceive(app, install);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }
}
