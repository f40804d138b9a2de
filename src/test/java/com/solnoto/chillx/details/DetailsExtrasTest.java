/*
 * Covers the details screen's preview gallery, its banner and interstitial ads, the native ads on
 * similar cards and the re-sending of stored orders. Each test opens DetailsActivity for a file id
 * and waits for the title, then checks what it shows or starts. Ad and order requests are checked
 * against the test server's request log or against the backend's recorded bodies.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.database.ChillXDatabase;
import com.solnoto.chillx.fragment.ImageDialogFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details screen's gallery, ads and re-sent orders. */
@RunWith(RobolectricTestRunner.class)
public class DetailsExtrasTest extends DetailsTestBase {

    /** Opens an item's details as the lists do (a "record" extra) and waits until they are loaded. */
    private DetailsActivity open(int id) throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(id);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        return activity;
    }

    /**
     * Matches a substring anywhere in the whole request log's string form, so it ignores request
     * order and count.
     */
    private boolean asked(String text) {
        return server.requests().toString().contains(text);
    }

    /** Tapping the third preview image opens the gallery full screen at that image, over the toolbar. */
    @Test
    public void previewImageOpensFullScreenGallery() throws Exception {
        DetailsActivity activity = open(101);
        RecyclerView previews = activity.findViewById(R.id.rvPreviewImage);
        // Manual measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        previews.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        previews.layout(0, 0, 720, 400);
        assertEquals(5, previews.getAdapter().getItemCount());
        // Position 2 is the third of the five previews; the pager below must open on that same
        // index.
        previews.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgvwGameDetails).performClick();
        idle();

        // The gallery fragment is looked up by its simple class name, the tag it is shown under.
        ImageDialogFragment gallery = (ImageDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImageDialogFragment.class.getSimpleName());
        assertTrue(gallery.isResumed());
        ViewPager pager = activity.findViewById(R.id.vpImage);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The action bar is hidden while the gallery is up, so the gallery covers the toolbar.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /**
     * An item with a banner ad shows the ad server's banner on its details; with a play ad, play first shows
     * the cached interstitial, and its close opens the player.
     */
    @Test
    public void bannerOnDetailsAndInterstitialBeforePlay() throws Exception {
        DetailsActivity activity = open(103);
        final ViewGroup banner = activity.findViewById(R.id.rlBannerAd);
        // The banner counts as shown only when the container holds a VmaxAdView that has children
        // of its own, meaning the ad view has rendered content, not just been added.
        await(() -> banner.getChildCount() > 0 && banner.getChildAt(0) instanceof VmaxAdView
                && ((VmaxAdView) banner.getChildAt(0)).getChildCount() > 0);
        assertTrue(server.requests().toString(), asked("zoneid=banner-home&ux=0"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(VmaxAdView.AdState.STATE_AD_STARTED, ((VmaxAdView) banner.getChildAt(0)).adState);

        // Play is tapped only once the ad wrapper reports ready, so the interstitial is already
        // cached when Play runs.
        assertTrue(await(() -> activity.getAdWrapper() != null && activity.getAdWrapper().ready));
        assertTrue(asked("zoneid=interstitial-home&ux=1"));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        // The main looper clock is moved on 500 ms so that delayed work runs. After that the
        // interstitial must be showing and no activity may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow interstitial = shadowOf(app).getLatestPopupWindow();
        assertTrue(interstitial.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The close button id comes from the ad library's own R class, because the interstitial
        // layout is part of that library.
        interstitial.getContentView().findViewById(com.dorvero.android.ads.R.id.iv_close_button).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(103, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** A similar card of an item the catalogue gives a native ad (The Letter, like Night Ferry a short film) asks for it. */
    @Test
    public void similarCardRequestsItsNativeAd() throws Exception {
        open(1402);
        assertTrue(await(() -> asked("zoneid=native-feed&ux=" + VmaxAdView.UX_NATIVE)));
    }

    /** A similar card of an item with a mediated native ad spot (Step Count) shows the InMobi native ad. */
    @Test
    public void similarCardShowsItsMediatedInMobiNativeAd() throws Exception {
        DetailsActivity activity = open(401);
        // The ad card sits inside the first similar-movie include, so the lookup goes through that
        // include first.
        final View adCard = activity.findViewById(R.id.includeSimilarMovie1).findViewById(R.id.cvAdView);
        assertTrue(await(() -> AppRun.texts(adCard).contains("Ad 1002")));
        assertTrue(asked("zoneid=mediated-native&ux=" + VmaxAdView.UX_NATIVE));
    }

    /** An item whose play ad spot is mediated (an episode) shows the AdColony interstitial before Play, then plays. */
    @Test
    public void mediatedAdColonyInterstitialBeforePlay() throws Exception {
        DetailsActivity activity = open(503);
        assertTrue(await(() -> activity.getAdWrapper() != null && activity.getAdWrapper().ready));
        assertTrue(asked("zoneid=mediated-video&ux=1"));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        Intent started = null;
        // The mediated interstitial takes several rounds of queued work before the player starts,
        // so the loop idles up to 50 times. If nothing starts in that time, started stays null and
        // the next line fails.
        for (int i = 0; i < 50 && started == null; i++) {
            idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
    }

    /** An order kept unconfirmed in the database is sent again when details open, and dropped once confirmed. */
    @Test
    public void unconfirmedOrderResentWhenDetailsOpen() throws Exception {
        final ChillXDatabase db = ChillXDatabase.getInstance(app);
        ContentValues row = new ContentValues();
        row.put("ContentId", 102);
        row.put("PaymentJson", new JSONObject().put("userid", 7).put("cid", 102).put("transid", "GPA.1234")
                .put("price", 30).put("txnTypeName", "GoogleWallet").put("success", true).toString());
        // The stored order is for item 102 while the screen opened is 101, so the re-send does not
        // depend on which item's details are shown.
        db.database.insert("Payment", null, row);

        open(101);
        await(() -> !backend.orders.isEmpty());
        assertEquals(1, backend.orders.size());
        assertEquals(102, backend.orders.get(0).getInt("cid"));
        assertEquals("GPA.1234", backend.orders.get(0).getString("transid"));
        // The Payment row is removed only after the order is confirmed, so the query is polled
        // until it finds no row for 102.
        assertTrue(await(() -> {
            Cursor c = db.database.rawQuery("select * from Payment where ContentId = ?", new String[] {"102"});
            try {
                return !c.moveToFirst();
            } finally {
                c.close();
            }
        }));
        // The order must also be gone from the app's in-memory payments map, not just from the
        // table.
        assertFalse(app.getPayments().containsKey(102));
    }
}
