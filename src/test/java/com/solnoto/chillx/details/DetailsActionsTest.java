/*
 * Drives the details screen through user actions (share, tags, like, buy, report, play, new
 * intents and leaving early) and checks which activity each one starts and with which extras, or
 * what the backend receives. open() builds DetailsActivity with a "record" extra, waits for the
 * title to load and clears the activities already started, so each test reads only the intents its
 * own clicks produce. The controller is kept in the shown field so that tests can send new intents
 * or drive the lifecycle afterwards. The app, backend, server and run fields and the await and
 * idle helpers are inherited from DetailsTestBase.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.MoreActivity;
import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.api.ReportVideoRequest;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.DetailsFragment;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.ViewUtils;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest extends DetailsTestBase {

    /**
     * Set by open() and by the early-leave test; newIntent and the lifecycle calls go through it.
     */
    private ActivityController<DetailsActivity> shown;

    /** Opens the details of an item as the lists do (a "record" extra) and waits until they are loaded. */
    private DetailsActivity open(int id) throws Exception {
        // The item carries only the id the test picks; its title has to come from loading, which
        // the wait below detects.
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(id);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        // setup() takes the activity through create, start and resume before returning.
        shown = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        final DetailsActivity activity = shown.get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        // A non-empty title marks the details as loaded.
        await(() -> title.getText().length() > 0);
        // Empties the queue of started activities, including any opened while loading, so the next
        // getNextStartedActivity in a test sees only what that test's action started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /** Sharing sends the item's title and its deep link. */
    @Test
    public void shareCarriesDeepLink() throws Exception {
        DetailsActivity activity = open(102);
        // Item 102 is titled "Late Bus Home" in the test data, and the shared text must contain
        // its link with cid=102 and UGC_Content=false.
        activity.findViewById(R.id.imgvwShare).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Late Bus Home", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
                sent.getStringExtra(Intent.EXTRA_TEXT).contains("contentdetails.aspx?cid=102&UGC_Content=false"));
    }

    /** A tag under the item opens its list; a Hindi user's list is asked by the tag's id (the name is English). */
    @Test
    public void tagOpensItsListByIdForNonEnglishUser() throws Exception {
        // Switches the user to Hindi, so the list request below must use the tag's id, 11, instead
        // of its English name.
        UserPrefs.getInstance(app).setLanguage(LanguageFragment.Language.Hindi,
                app.getString(LanguageFragment.Language.Hindi.fontFileNameRes), true);
        DetailsActivity activity = open(101);
        final ViewGroup tags = activity.findViewById(R.id.llImgvwContainer);
        // Waits for at least two children and clicks the one at index 1, whose list must be
        // "action" with keyword "11".
        assertTrue(await(() -> tags.getChildCount() > 1));
        tags.getChildAt(1).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("action", list.getStringExtra("subtitle"));
        assertEquals("11", list.getStringExtra("keyword"));
    }

    /** The heart likes the item (count up) and a second tap takes the like back. */
    @Test
    public void likeAndUnlike() throws Exception {
        DetailsActivity activity = open(101);
        // The like count is read as text from tvTagName, and ivTagImage is the heart that is
        // tapped; the text is compared and never parsed.
        TextView likes = activity.findViewById(R.id.tvTagName);
        String before = likes.getText().toString();
        activity.findViewById(R.id.ivTagImage).performClick();
        String liked = likes.getText().toString();
        activity.findViewById(R.id.ivTagImage).performClick();
        // The first tap must change the count, and the second must restore the exact earlier text.
        assertNotEquals(before, liked);
        assertEquals(before, likes.getText().toString());
    }

    /** Buying without a mobile number goes to the login screen with the item. */
    @Test
    public void buyWithoutMobileOpensLogin() throws Exception {
        // With no mobile number set, the shop button must lead to login and carry item 102 in its
        // record extra.
        DetailsActivity activity = open(102);
        activity.findViewById(R.id.imgvwShop).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** Report abuse from an item's menu sends the chosen reason for the item. */
    @Test
    public void reportAbuseSendsReason() throws Exception {
        // Gives the session user id 7 before the report is made.
        UserPrefs.getInstance(app).setUserId(7);
        DetailsActivity activity = open(101);
        // The details fragment is found by its class's simple name as tag and serves as the menu's
        // host.
        BaseFragment host = (BaseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DetailsFragment.class.getSimpleName());
        View anchor = activity.findViewById(R.id.imgvwShare);
        // Opens the popup menu for item 101, anchored on the share button; idle() lets it show.
        ViewUtils.showPopupMenu(101, anchor, host);
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Position 0 of the popup's list is clicked as the report entry, and idle() lets the
        // reasons dialog appear.
        ListView items = AppRun.listIn(popup.getContentView());
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rBtn2)).setChecked(true);
        // Checking the second radio button is the only step after the dialog opens, so choosing a
        // reason alone must send the report; the wait ends once the backend holds one.
        await(() -> !backend.reports.isEmpty());
        // Exactly one report, for video 101 with the id of misleading_content, after which the
        // dialog must be closed.
        assertEquals(1, backend.reports.size());
        assertEquals(101, backend.reports.get(0).getInt("videoId"));
        assertEquals(ReportVideoRequest.ReportReason.misleading_content.id, backend.reports.get(0).getInt("reasonId"));
        assertTrue(!dialog.isShowing());
    }

    /** Back from a purchase the item is marked bought and its video plays. */
    @Test
    public void returnFromPurchaseMarksBoughtAndPlays() throws Exception {
        DetailsActivity activity = open(102);
        // The returning intent has no record extra, only purchase flags, so the screen must go on
        // with the item already shown, 102.
        Intent back = new Intent(app, DetailsActivity.class).putExtra("isDownload", false)
                .putExtra("is_video", true).putExtra("isDownloadable", true);
        shown.newIntent(back);
        idle();
        // The price label must read the content_bought string, and the video player must start
        // with item 102.
        assertEquals(app.getString(R.string.content_bought),
                ((TextView) activity.findViewById(R.id.txtPrice)).getText().toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** Another item sent to the open details screen (not back from a purchase) is the one shown. */
    @Test
    public void newItemSentToOpenDetailsIsShown() throws Exception {
        DetailsActivity activity = open(101);
        // A second item, 102, arrives through newIntent without purchase flags, so it must replace
        // 101 on the screen.
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(102);
        shown.newIntent(new Intent(app, DetailsActivity.class).putExtra("record", record));
        idle();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        // Waits for 102's own title and not just any text, because 101's title is already showing.
        await(() -> "Late Bus Home".contentEquals(title.getText()));
        assertEquals("Late Bus Home", title.getText().toString());
    }

    /** Leaving the details before their look-ups answer: the answers are dropped. */
    @Test
    public void leavingBeforeTheLookUpsAnswerDropsTheAnswers() throws Exception {
        // Background work of the screen's AsyncTasks is held in this executor until runAll, so the
        // activity can be destroyed while its look-ups are still pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(101);
        shown = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class).putExtra("record", record)).setup();
        // Paused, stopped and destroyed before any look-up has run.
        shown.pause().stop().destroy();
        // Now the look-ups run and idle() delivers their results on the main looper; the test
        // passes only if none of them throws against the destroyed screen.
        background.runAll();
        idle();
        assertTrue(shown.get().isDestroyed());
    }

    /** Play on a free video opens a player for it. */
    @Test
    public void playOpensPlayer() throws Exception {
        DetailsActivity activity = open(101);
        // Item 101 is a free video, so Play must go straight to the video player with that item.
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** The catalogue's items of each play kind open their players from the details' Play: the
     * video player (a smart URL, whose HLS streams it asks the service for; the web player's), a web page, YouTube and
     * the DRM player (in India). */
    @Test
    public void playOfEachKindOpensItsPlayer() throws Exception {
        // The country is set to India before any item is opened; the DRM player row depends on it.
        UserPrefs.getInstance(app).getGeoLocation().country = "India";
        // Each row holds the item id, the expected play kind and the expected activity; kinds 1
        // and 7 both expect the video player.
        Object[][] kinds = {{1402, 1, VideoPlayerActivity.class}, {1403, 3, WebActivity.class},
                {1404, 4, YoutubePlayerActivity.class}, {1405, 5, PlayerActivity.class}, {1406, 7, VideoPlayerActivity.class}};
        for (Object[] kind : kinds) {
            // open() runs for every row, replacing shown and clearing activities started for
            // earlier rows.
            open((Integer) kind[0]).findViewById(R.id.llContentDetailsPlay).performClick();
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) kind[2]).getName(), started.getComponent().getClassName());
            MediaItem record = (MediaItem) started.getSerializableExtra("record");
            // For web kind 3 the started activity gets no record, and its url extra must point to
            // /page/1403 on the test server; for every other kind the record's episode must equal
            // the kind number.
            assertEquals(kind[1].equals(3) ? server.baseUrl() + "/page/1403" : kind[1],
                    record == null ? started.getStringExtra("url") : record.episode);
            if (kind[1].equals(1)) {
                // For kind 1 only, the player itself is built from the intent and must request
                // item 1402's smart URL with protocol hls.
                Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
                assertTrue(await(() -> run.asked("GET /smarturl/smart/1402?protocol=hls")));
            }
        }
    }
}
