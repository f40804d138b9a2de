/*
 * Covers the details screen's jobs that start somewhere other than a tap on it: opening from a
 * deep link, a link without an id, the similar-content parser, the toolbar reacting to scrolls, a
 * push notification leading to an item, and the install alarm deleting a downloaded APK. Most
 * tests build an activity, service or receiver directly with Robolectric and then check the
 * intents, views or files that result. The toolbar test fires scroll callbacks through scrolled()
 * because no frames are drawn.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.NotificationActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.receiver.AlarmReceiver;
import com.solnoto.chillx.service.GCMNotificationService;

import java.io.File;
import java.lang.reflect.Method;
import com.solnoto.chillx.parse.HomeJsonParser;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest extends DetailsTestBase {

    /** A deep link opens the item's details, filled from V2_25, and its similar cards from V2_24. */
    @Test
    public void deepLinkShowsDetailsAndSimilar() throws Exception {
        // The link carries cid=101 and UGC_Content=false, and the class name is set so the intent
        // reaches DetailsActivity without intent resolution.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentdetails.aspx?cid=101&UGC_Content=false"));
        intent.setClassName(app, DetailsActivity.class.getName());
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        // Item 101 is titled "Harbour Run"; the similar card is checked only once it has text.
        await(() -> "Harbour Run".contentEquals(title.getText()));
        assertEquals("Harbour Run", title.getText().toString());
        final TextView similar = activity.findViewById(R.id.includeSimilarMovie1).findViewById(R.id.txtTitle);
        await(() -> similar.getText().length() > 0);
        // The request log must show the V2_24 similar-content call, and the card's title must be
        // one of the three similar titles, matched as a substring of their joined names.
        assertTrue(server.requests().toString(), server.requests().toString().contains("V2_24_Get_SimilarContentDetails"));
        assertTrue(similar.getText().toString(), "Late Bus Home Iron Valley Harbour Stories".contains(similar.getText()));
    }

    /** A link without an item id closes the screen instead of crashing. */
    @Test
    public void deepLinkWithoutIdClosesScreen() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentdetails.aspx?UGC_Content=false"));
        intent.setClassName(app, DetailsActivity.class.getName());
        // create() alone is enough: with no cid the activity must already be finishing.
        assertTrue(Robolectric.buildActivity(DetailsActivity.class, intent).create().get().isFinishing());
    }

    /** A similar card with a blank rating ends the similar look-up with false instead of throwing out of the task. */
    @Test
    public void blankSimilarRatingEndsTheLookUp() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        // An empty Rating_S must make the parser return false, and any exception fails the test.
        assertFalse(HomeJsonParser.parseSimilarContent(new JSONObject("{\"SimilarContent\":[{\"UGC_Content\":0,"
                + "\"ContentID_S\":\"102\",\"Title_S\":\"Late Bus Home\",\"PCSubtitle\":\"\",\"Rating_S\":\"\"}]}"), record));
    }

    /** Scrolled past its header image, the details page shows a solid toolbar; back at the top a clear one. */
    @Test
    public void toolbarTurnsSolidPastTheHeader() throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(103);
        // visible() attaches the window, so the views are laid out and the page has a child height
        // to scroll by.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(app, DetailsActivity.class).putExtra("record", record)).setup().visible().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        View toolbar = activity.findViewById(R.id.appToolBar);
        ScrollView page = activity.findViewById(R.id.svContentDetails);
        // Scrolling by the full content height moves past the header image, so the toolbar must
        // turn solid black, and back at 0 it must be transparent.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        scrolled(page);
        assertEquals(Color.BLACK, ((ColorDrawable) toolbar.getBackground()).getColor());
        page.scrollTo(0, 0);
        scrolled(page);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    /** What the window does on the frame after a scroll: tell the scroll listeners (no frames are drawn here). */
    private static void scrolled(View view) throws Exception {
        // dispatchOnScrollChanged is not public, so it is looked up and made accessible by
        // reflection; calling it runs the tree's scroll-changed listeners.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
    }

    /**
     * A push message posts a notification whose tap opens the pushed item's details screen;
     * an image that can't be fetched leaves the notification without it.
     */
    @Test
    public void pushNotificationOpensItem() throws Exception {
        // The push names item 102 and points its image at a path the server does not have, so the
        // notification must be built without an image.
        Bundle push = new Bundle();
        push.putString("pcontentid", "102");
        push.putString("title", "Late Bus Home");
        push.putString("subtitle", "Drama");
        push.putString("description", "A night ride");
        push.putString("imageurl", server.baseUrl() + "/no-such-image.png");
        push.putString("priority", "1");
        Robolectric.setupService(GCMNotificationService.class).a(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Late Bus Home", shadowOf(notification).getContentTitle().toString());
        // The saved intent behind the tap's PendingIntent opens NotificationActivity, which must
        // finish at once and start DetailsActivity with item 102.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity opener = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertTrue(opener.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** The alarm deletes the installed APK from the Downloads folder, but nothing outside it. */
    @Test
    public void alarmDeletesInstalledApkOnlyInsideFilesDir() throws Exception {
        File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "app.apk");
        // One APK sits inside the app's Downloads folder and one in its parent, where
        // "../keep.apk" from Downloads would point.
        File outside = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile(), "keep.apk");
        assertTrue(apk.createNewFile() && outside.createNewFile());
        // The same alarm is received twice, once with the plain name and once with a name that
        // climbs out of the folder.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("installAlarmRequest", 1).putExtra("fileName", "app.apk"));
        new AlarmReceiver().onReceive(app, new Intent().putExtra("installAlarmRequest", 1).putExtra("fileName", "../keep.apk"));
        // Only the file inside Downloads may be deleted.
        assertFalse(apk.exists());
        assertTrue(outside.exists());
    }
}
