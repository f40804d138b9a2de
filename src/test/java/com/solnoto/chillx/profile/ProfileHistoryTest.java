/*
 * Tests the profile page and the history screen for a user the server already knows. Each test
 * signs up first. Some record extra actions through act, then open the activity and poll with
 * await until its asynchronous loads fill the views. Rows are created either by measuring and
 * laying out the list by hand or through AppRun.laidOut. Launches are read through run.nextStarted
 * or through the activity's fragment manager.
 */
package com.solnoto.chillx.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.HistoryActivity;
import com.solnoto.chillx.activity.ProfileActivity;
import com.solnoto.chillx.activity.YoutubePlayerActivity;
import com.solnoto.chillx.fragment.ProfileItemsFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/** The profile page and the history of a user the server knows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileHistoryTest extends ProfileTestBase {

    /**
     * Runs before each test. The history counts of 2 used below start from what signUp leaves
     * recorded.
     */
    @Before
    public void knownUser() throws Exception {
        signUp();
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Profile: the name and mobile number come from V2_15 (for a user the server has no age
    // group for) and the liked counter from the history (V2_16).
    @Test
    public void profileShowsNameAndCounters() throws Exception {
        // Gives the server a phone number for this user, which the profile fetch then stores and
        // shows.
        api("V2_15_Set_UserProfile", "UserID=" + userId + "&phone=9876543210");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        final ProfileActivity profile = controller.get();
        // Both values come from separate asynchronous sources, so the test waits until the stored
        // number and the liked counter agree.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "9876543210".equals(UserPrefs.getInstance(app).getMobileNumber()) && "2".equals(text(profile, R.id.tvLikedCounter));
            }
        }));
        // The header is drawn from what the profile fetch stored whenever the page comes back.
        controller.pause().resume();
        // Read only after the resume, because the header is filled from stored data when the page
        // comes back.
        assertEquals("Asha", text(profile, R.id.txtUserName));
        assertEquals("9876543210", text(profile, R.id.txtPhone));
    }

    // History: all recorded actions, then only those of the chosen category.
    @Test
    public void historyListsActionsByCategory() throws Exception {
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        // Two entries are recorded for a freshly signed-up user, so the full list shows 2.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        }));
        // The game filter keeps one of those two entries.
        history.findViewById(R.id.rbtnvwGame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // History: a title the user opened (a Viewed entry, a plain action) shows among the rows.
    @Test
    public void historyShowsAViewedTitle() throws Exception {
        // Adds a third action, so the list must reach 3 before its rows are read.
        act(103, "Viewed", "");
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        // Rows must exist before texts can collect the titles shown in them.
        AppRun.laidOut(history);
        assertTrue(AppRun.texts(list).contains("Iron Valley"));
    }

    // Continue watching: a title left in the YouTube player (view type 4, as details opens it)
    // resumes there from the profile's list (History's button: PlaybackJobsTest).
    @Test
    public void continueWatchingResumesInTheTitlesPlayer() throws Exception {
        // The extra string carries the resume data, including the view type 4 that the comment
        // above names.
        act(101, "Resume", "120,Harbour Run,4,");
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final RecyclerView resume = profile.findViewById(R.id.rvProfileResume);
        assertTrue(await(() -> resume.getAdapter() != null && resume.getAdapter().getItemCount() == 1));
        AppRun.laidOut(profile);
        resume.getChildAt(0).findViewById(R.id.btProfileContinue).performClick();
        // The continue button must start the YouTube player activity rather than another player.
        assertEquals(YoutubePlayerActivity.class.getName(), run.nextStarted().getComponent().getClassName());
    }

    // Remove from history: the row's close button asks first; confirming drops the entry.
    @Test
    public void historyEntryRemovedAfterConfirm() throws Exception {
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rvHistoryTab);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        }));
        // Measuring and laying out creates the rows so that the first row's close button can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.imgvwClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag it is shown under, once the looper has run the show
        // transaction.
        DialogFragment confirm = (DialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("deleteItemConfirmationDialog");
        // Opening the dialog alone must not remove the entry.
        assertEquals(2, list.getAdapter().getItemCount());
        // btn_1 confirms the removal.
        confirm.getDialog().findViewById(R.id.btn_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Besides the visible list, the stored actions for the all category must also drop to one.
        assertEquals(1, UserPrefs.getInstance(app).getActionManager().getAllActionsByType()
                .get(ProfileItemsFragment.ProfileCategory.all).size());
    }
}
