/*
 * Covers the Created tab of the user's channels screen. It lists the owner's channels, adds one
 * returned by the create screen, shows a rename made on the edit screen, and offers the create
 * tile to a user with no channels. The list view is looked up on each await poll and kept in a
 * one-element array, because the lambda cannot assign a local and the view may appear only after
 * the tab loads. row lays the list out before every lookup so positions map to real views.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.activity.MyChannelListActivity;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My channels: the Created tab lists the user's channels and takes in a newly created one. */
public class MyChannelsJobsTest extends ChannelsTestBase {

    /**
     * Measures and lays out at 720 by 1280 on every call; without this pass findViewByPosition has
     * no views after the adapter changes.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void createdTabListsOwnChannelsAndAddsACreatedOne() throws Exception {
        signIn(9001, "Asha");
        MyChannelListActivity activity = Robolectric.buildActivity(MyChannelListActivity.class).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> {
            list[0] = activity.findViewById(R.id.rvChannelsList);
            // At least two rows: one channel plus the create tile, which the test finds at the end
            // of the list.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        }));
        assertTrue(received("/getChannels"));
        View first = row(list[0], 0);
        assertEquals("City Sounds", ((TextView) first.findViewById(R.id.tvChannelTitle)).getText().toString());

        int before = list[0].getAdapter().getItemCount();
        // The create tile is the last row, so its index is the item count minus one; with 2 items
        // it is row 1.
        int last = before - 1;
        View tile = row(list[0], last);
        tile.findViewById(R.id.tvCreateChannel).performClick();
        // The screen was started for a result, so the activity shadow records it, not the
        // application shadow.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateEditChannelActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isCreateChannel", false));

        Channel created = new Channel();
        created.id = 300;
        created.title = "Hill Walks";
        // Feeding RESULT_OK with a channelObj back to the screen must add exactly one row.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("channelObj", created));
        assertTrue(await(() -> list[0].getAdapter().getItemCount() == before + 1));
    }

    /** A channel renamed on the edit screen opened above the list shows its new name on return. */
    @Test
    public void createdTabShowsAChannelEditedOnAScreenAboveIt() throws Exception {
        signIn(9001, "Asha");
        ActivityController<MyChannelListActivity> screen = Robolectric.buildActivity(MyChannelListActivity.class).setup();
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> {
            list[0] = screen.get().findViewById(R.id.rvChannelsList);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        }));
        // Tapping the first row opens that channel's page; its intent supplies the channel object
        // the edit screen needs.
        row(list[0], 0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The list screen is paused and stopped, so the edit screen runs on top of it.
        screen.pause().stop();

        Intent edit = new Intent(app, CreateEditChannelActivity.class).putExtra("isCreateChannel", false)
                .putExtra("channelObj", page.getSerializableExtra("channelObj"));
        CreateEditChannelActivity editor = Robolectric.buildActivity(CreateEditChannelActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.txtChannelName)).setText("City Songs");
        editor.findViewById(R.id.btnCreateChannel).performClick();
        assertTrue(await(editor::isFinishing));

        // Bringing the list back must show the rename with no other trigger.
        screen.restart().resume();
        assertEquals("City Songs", ((TextView) row(list[0], 0).findViewById(R.id.tvChannelTitle)).getText().toString());
    }

    /** A user without channels still has the Created tab's create tile (no no-data panel in its place). */
    @Test
    public void createdTabOfAUserWithoutChannelsOffersTheCreateTile() throws Exception {
        signIn(5001, "Mira");
        MyChannelListActivity activity = Robolectric.buildActivity(MyChannelListActivity.class).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(await(() -> {
            list[0] = activity.findViewById(R.id.rvChannelsList);
            // Done only when the channels request was made and the tab's progress bar is gone, so
            // the empty answer has been handled.
            return list[0] != null && received("/getChannels") && ((View) list[0].getParent())
                    .findViewById(R.id.butteryProgressBarChannelTab).getVisibility() == View.GONE;
        }));
        // With no data the list must stay visible, with the create tile as its only row.
        assertEquals(View.VISIBLE, list[0].getVisibility());
        row(list[0], 0).findViewById(R.id.tvCreateChannel).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CreateEditChannelActivity.class.getName(), started.getComponent().getClassName());
    }
}
