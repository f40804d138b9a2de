/*
 * Covers home start for a logged-in user and the actions on home rows and tiles. startHome(shown)
 * waits until the HomeAdapter has sections and the given view exists. It then drains started
 * Intents, so a test's own nextStarted sees only what its clicks start. adapter and
 * firstListSection read the adapter's sections to tell which item a clicked view belongs to. Tests
 * then check the backend's stored user or reports, the action store in UserPrefs, or the views
 * themselves.
 */
package com.solnoto.chillx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.HomeActivity;
import com.solnoto.chillx.adapter.HomeAdapter;
import com.solnoto.chillx.api.ReportVideoRequest;
import com.solnoto.chillx.model.MediaDetails;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Re-registering a logged-in user on home start, and home item actions. */
public class HomeActionsTest extends HomeTestBase {

    /** Starts home and waits until its sections show the view of the id. */
    private HomeActivity startHome(final int shown) throws Exception {
        // The view id argument lets each test wait for the very view it will click.
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
        assertTrue(waitFor(() -> adapter(activity) != null && !adapter(activity).sections.isEmpty()
                && activity.findViewById(shown) != null));
        // The empty body is intended: nextStarted is called until it returns null, discarding
        // starts made while home loaded.
        while (nextStarted() != null) {
        }
        return activity;
    }

    private static HomeAdapter adapter(HomeActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvHomeTabRecyclerView);
        // Returns null while the list is not yet inflated, so the wait condition can be checked
        // from the first moment.
        return list == null ? null : (HomeAdapter) list.getAdapter();
    }

    /** The first section shown as a list (fewer than four items), as the rows show it. */
    private static MediaDetails firstListSection(HomeActivity activity) {
        for (MediaDetails section : adapter(activity).sections) {
            // A section of one to three items counts as a list section. tileMenuReportsThatTile
            // takes a section of four or more as a grid.
            if (section.items != null && !section.items.isEmpty() && section.items.size() < 4) {
                return section;
            }
        }
        // Failing with AssertionError makes the test fail outright when home has no list section.
        throw new AssertionError("no list section");
    }

    /** A user logged in by phone is registered again when home starts; the server's registration id is kept. */
    @Test
    public void loggedInUserIsRegisteredAgainOnHomeStart() throws Exception {
        final UserPrefs prefs = UserPrefs.getInstance(app);
        // The user is created through the API first, so the backend knows the id. This is the only
        // creation request expected below.
        final long userId = run.api("V2_01_Get_UserIDCreation", "IMEI1=356938035643809").getLong("USER_ID");
        prefs.setUserId(userId);
        prefs.setMobileNumber("9876543210");

        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        // The expected registration id is "phone-" followed by the user id, e.g. "phone-7" for
        // user 7.
        assertTrue(waitFor(() -> ("phone-" + userId).equals(prefs.getRegistrationId())));
        // A logged-in user is not made anew: the only user creation is this test's own.
        assertEquals(1, requestsTo("V2_01_Get_UserIDCreation").size());
        JSONObject user = backend.user(userId);
        assertEquals("Phone", user.getString("RegType"));
        assertEquals("9876543210", user.getString("Phone"));
    }

    /** A list row's share sends the item's title and link, and its like is stored and shown. */
    @Test
    public void rowShareAndLike() throws Exception {
        HomeActivity activity = startHome(R.id.ivHomeRowShare);
        // The row buttons found by findViewById are taken to belong to the first item of the first
        // list section.
        MediaItem item = firstListSection(activity).items.get(0);

        activity.findViewById(R.id.ivHomeRowShare).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(item.getDescription(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must carry the item's file id as "cid=", e.g. "cid=201".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("cid=" + item.getFileId()));

        ImageView like = (ImageView) activity.findViewById(R.id.ivHomeRowLike);
        like.performClick();
        // The like is stored as a Liked UserAction whose action is true. The icon must then come
        // from the likeblue1 drawable.
        UserAction liked = UserPrefs.getInstance(app).getActionManager().getAction(item.getFileId(), UserAction.ActionType.Liked);
        assertNotNull(liked);
        assertTrue(liked.action);
        assertEquals(R.drawable.likeblue1, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /** A grid tile's menu reports that tile's item with the reason chosen. */
    @Test
    public void tileMenuReportsThatTile() throws Exception {
        HomeActivity activity = startHome(R.id.ivHomeTileMenu2);
        // The report is only checked once the user has an id.
        assertTrue(waitFor(() -> UserPrefs.getInstance(app).hasUserId()));
        MediaDetails grid = null;
        for (MediaDetails section : adapter(activity).sections) {
            if (section.items != null && section.items.size() >= 4) {
                grid = section;
                break;
            }
        }
        // The second tile's menu is used, so the report must name grid.items.get(1), not the first
        // tile's item.
        activity.findViewById(R.id.ivHomeTileMenu2).performClick();
        // The wait's result is unused; it only lets pending work run so the popup exists.
        waitFor(() -> true);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = AppRun.listIn(popup.getContentView());
        // The popup's first entry opens the report dialog.
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rBtn3)).setChecked(true);
        assertTrue(waitFor(() -> !backend.reports.isEmpty()));
        assertEquals(grid.items.get(1).getFileId(), backend.reports.get(0).getInt("videoId"));
        // rBtn3 must map to the repulsive_content reason id.
        assertEquals(ReportVideoRequest.ReportReason.repulsive_content.id, backend.reports.get(0).getInt("reasonId"));
        assertFalse(dialog.isShowing());
    }

    /** A section's hint is shown over its row until its close button dismisses it. */
    @Test
    public void hintOverlayDismissed() throws Exception {
        // Set before home starts, so the first load carries the hint text.
        backend.instructionText = "Tap a tile to open it";
        final HomeActivity activity = startHome(R.id.ivHomeInstructionClose);
        View hint = activity.findViewById(R.id.rlHomeInstruction);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Tap a tile to open it", ((TextView) hint.findViewById(R.id.txtHomeInstruction)).getText().toString());

        hint.findViewById(R.id.ivHomeInstructionClose).performClick();
        assertTrue(waitFor(() -> hint.getVisibility() == View.GONE));
        // The dismissal also shows in the data: the first section's subtitle is empty afterwards.
        assertEquals("", adapter(activity).sections.get(0).subtitle);
    }
}
