/*
 * Covers the download flow from a video's details screen against Robolectric's shadow
 * DownloadManager. A test loads details for a file id, taps the download icon, picks a quality
 * from the alert dialog and answers the network dialog. It then inspects the queued request, the
 * screen and the UserActions table. The download helper also plays out completion: it creates the
 * destination file, marks the request successful and sends the completion broadcast for id 1,
 * after which askDelete opens the delete question. A dummy request is always enqueued first so the
 * app's own request gets id 1.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.saranyuplayer.SmartUrlTask;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.DetailsFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest extends DetailsTestBase {

    /**
     * On mobile data the download icon of a video offers its qualities with their sizes; the user picks one
     * and keeps the large download for Wi-Fi: it is queued in the DownloadManager for Wi-Fi only, into the
     * item's file under Movies, and kept as saved.
     */
    @Test
    public void videoDownloadIsQueuedForWifi() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(201);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        ActivityController<DetailsActivity> shown = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        DetailsActivity activity = shown.get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        // The shadow DownloadManager numbers downloads from 0, a device from 1: take id 0 first.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Taking id 0 with a request to /none leaves id 1 for the app's download, the id that
        // getRequest(1) and the completion broadcast use.
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));

        activity.findViewById(R.id.imgvwShop).performClick();
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        // Each item is a quality name with its size in brackets.
        assertEquals("Low (60 MB)", shadowOf(qualities).getItems()[0].toString());
        shadowOf(qualities).clickOnItem(0);
        idle();
        DialogFragment network = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("downloadVideoDialog");
        // btn_2 is the choice that leads to a Wi-Fi-only request, as the network type asserted
        // below shows.
        network.getDialog().findViewById(R.id.btn_2).performClick();
        idle();

        ShadowDownloadManager shadow = shadowOf(manager);
        // Two requests: the dummy at index 0 and the app's at index 1.
        assertEquals(2, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(1));
        // Quality 0 of file 201 is fetched from /play/201-0.mp4 on the test server.
        assertEquals(server.baseUrl() + "/play/201-0.mp4", request.getUri().toString());
        // The file is named by its file id under the app's external Movies directory.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "201.mp4")),
                request.getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        // back on the screen while it runs, the download shows its progress bar in place of the download icon
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // The screen is paused and resumed so it picks up the new RUNNING status.
        shown.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProgressbarContainerVid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgvwShop).getVisibility());
        ChillXDatabase db = ChillXDatabase.getInstance(app);
        db.open();
        // The download is kept as a Saved action row keyed by content id 201.
        Cursor saved = db.database.rawQuery("Select Remark from UserActions where PContentID = ? and ActionType = ?",
                new String[] {"201", "Saved"});
        assertTrue(saved.moveToFirst());
        // Only the start of the remark, up to the chosen quality and size, is fixed; the remark
        // itself is the failure message.
        assertTrue(saved.getString(0), saved.getString(0).startsWith("true,1,false,Low,60 MB,"));
        saved.close();
    }

    /** A smart-URL video's download icon offers the qualities the smart-URL service lists for it, with their sizes. */
    @Test
    public void smartUrlVideoOffersTheServicesQualities() throws Exception {
        DetailsActivity activity = details(1402);
        final ImageView download = activity.findViewById(R.id.imgvwShop);
        // The fragment is found by its class name tag, and its private videoQualities field is
        // read by reflection to know when the smart-URL service has answered.
        final Object fragment = activity.getSupportFragmentManager().findFragmentByTag(DetailsFragment.class.getSimpleName());
        assertTrue(await(() -> ReflectionHelpers.getField(fragment, "videoQualities") != null));
        download.performClick();
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 is the third quality the service lists for video 1402.
        assertEquals("High (171.7 MB)", shadowOf(qualities).getItems()[2].toString());
    }

    /** Tapping a smart-URL video's download icon while the service has not listed its qualities does not crash. */
    @Test
    public void downloadTapBeforeTheQualitiesAreKnownDoesNotCrash() throws Exception {
        // The field is static, so it is pointed at /none before details builds the screen.
        SmartUrlTask.baseUrl = server.baseUrl() + "/none";
        DetailsActivity activity = details(1402);
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        activity.findViewById(R.id.imgvwShop).performClick();
        // There is no assertion: the test passes if the tap and the work it queues run without
        // throwing.
        idle();
    }

    /** Downloads a video from its details on mobile data and lets the DownloadManager finish it; the file is saved. */
    private File download(DetailsActivity activity) throws Exception {
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "/none")));
        activity.findViewById(R.id.imgvwShop).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadVideoDialog"))
                .getDialog().findViewById(R.id.btn_1).performClick();
        idle();
        DownloadManager.Request request = shadowOf(manager).getRequest(1);
        // The shadow writes no file, so the test creates one at the request's destination, parent
        // directories first.
        File saved = new File(shadowOf(request).getDestination().getPath());
        saved.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not already exist.
        assertTrue(saved.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 1 names the app's request, so this broadcast is what should move the screen to
        // Downloaded.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        final TextView state = activity.findViewById(R.id.txtPrice);
        await(() -> "Downloaded".contentEquals(state.getText()));
        return saved;
    }

    /** Taps the download icon of a downloaded video: the delete question it asks. */
    private static DialogFragment askDelete(DetailsActivity activity) {
        activity.findViewById(R.id.imgvwShop).performClick();
        idle();
        // Null if the tap did not open the delete question, in which case callers fail at
        // getDialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deleteItemConfirmationDialog");
    }

    private DetailsActivity details(int id) {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(id);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** A downloaded video's download icon offers to delete it, naming its quality and size; yes deletes the file. */
    @Test
    public void downloadedVideoOffersDelete() throws Exception {
        DetailsActivity activity = details(201);
        File saved = download(activity);
        DialogFragment delete = askDelete(activity);
        // The message names file 201's title together with the quality and size picked in
        // download.
        assertEquals("Delete Rooftop Session (Low, 60 MB)?",
                ((TextView) delete.getDialog().findViewById(R.id.txt_dialog_message)).getText().toString());
        // btn_1 answers yes.
        delete.getDialog().findViewById(R.id.btn_1).performClick();
        idle();
        assertTrue(!saved.exists());
    }

    /** Once its download is deleted, a video's download icon offers the qualities again (on a new visit too). */
    @Test
    public void deletedDownloadIsOfferedAgain() throws Exception {
        DetailsActivity activity = details(201);
        download(activity);
        askDelete(activity).getDialog().findViewById(R.id.btn_1).performClick();
        idle();
        // Reset so getLatestAlertDialog returns the dialog this tap opens, not the one from the
        // download.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.imgvwShop).performClick();
        assertEquals("Low (60 MB)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());

        // A fresh screen for the same id checks that the deleted state holds on a new visit, not
        // only on the open screen.
        DetailsActivity again = details(201);
        final TextView title = again.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        ShadowAlertDialog.reset();
        again.findViewById(R.id.imgvwShop).performClick();
        assertEquals("Low (60 MB)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
    }
}
