/*
 * Exercises the channel create and edit screen: creating a channel from a filled form, rejecting
 * an empty form, and deleting an existing channel. Every case opens the screen through open. open
 * waits until the server's three categories are loaded and lays the category list out so its rows
 * exist. Success is read from the activity finishing, from its result or a local broadcast, and
 * from which paths the test server received.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solnoto.chillx.activity.CreateEditChannelActivity;
import com.solnoto.chillx.fragment.LanguageFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Create or delete a channel; the form's required fields. */
public class ChannelEditJobsTest extends ChannelsTestBase {

    /**
     * Blocks until the category adapter holds exactly three rows, then lays the list out at 720 by
     * 1280 so findViewByPosition can return category row views.
     */
    private CreateEditChannelActivity open(Intent intent) throws Exception {
        CreateEditChannelActivity activity = Robolectric.buildActivity(CreateEditChannelActivity.class, intent).setup().get();
        final RecyclerView categories = activity.findViewById(R.id.rvCategory);
        assertTrue(await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 3));
        categories.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 720, 1280);
        return activity;
    }

    @Test
    public void createsChannelWithNameDescriptionAndCategory() throws Exception {
        signIn(5001, "Mira");
        final CreateEditChannelActivity activity = open(new Intent(app, CreateEditChannelActivity.class)
                .putExtra("isCreateChannel", true));
        ((EditText) activity.findViewById(R.id.txtChannelName)).setText("Hill Walks");
        ((EditText) activity.findViewById(R.id.txtDescription)).setText("Trails near town");
        RecyclerView categories = activity.findViewById(R.id.rvCategory);
        // Ticks the third category; the empty-form test shows the form needs at least one.
        categories.getLayoutManager().findViewByPosition(2).findViewById(R.id.chkCategory).performClick();
        activity.findViewById(R.id.btnCreateChannel).performClick();

        // The save runs in the background, so finishing is awaited rather than checked at once.
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The created channel comes back to the caller as a serializable extra in the result
        // intent.
        Channel created = (Channel) shadowOf(activity).getResultIntent().getSerializableExtra("channelObj");
        assertNotNull(created);
        assertEquals("Hill Walks", created.title);
        assertTrue(received("/saveChannel"));
    }

    @Test
    public void emptyFormShowsEveryErrorAndSendsNothing() throws Exception {
        signIn(5001, "Mira");
        CreateEditChannelActivity activity = open(new Intent(app, CreateEditChannelActivity.class)
                .putExtra("isCreateChannel", true));
        activity.findViewById(R.id.btnCreateChannel).performClick();
        // Runs posted main-thread work so the error texts and the category message are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.txtInputlChannel)).getError());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.txtInputlDescription)).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCategoryErrorMessage).getVisibility());
        // Failed validation keeps the screen open and sends no request.
        assertFalse(activity.isFinishing());
        assertFalse(received("/saveChannel"));
    }

    @Test
    public void ownerDeletesChannel() throws Exception {
        signIn(9001, "Asha");
        // Filled as a full existing channel for edit mode: title, owner, language, visibility and
        // one tag.
        Channel channel = new Channel();
        channel.id = 1;
        channel.title = "City Sounds";
        channel.ownerId = "9001";
        channel.language = LanguageFragment.Language.English;
        channel.visibility = Channel.Privacy.Public;
        channel.tags = new ArrayList<Category>();
        channel.tags.add(new Category(1));
        final List<Intent> broadcasts = new ArrayList<Intent>();
        // Registered before the screen opens, so a broadcast sent at any point of the delete is
        // recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("channelDeleted"));
        final CreateEditChannelActivity activity = open(new Intent(app, CreateEditChannelActivity.class)
                .putExtra("isCreateChannel", false).putExtra("channelObj", channel));
        activity.findViewById(R.id.lblDelete).performClick();

        assertTrue(await(activity::isFinishing));
        assertTrue(received("/deleteChannel"));
        // Exactly one broadcast is allowed, so a duplicate or none fails. The id extra defaults to
        // 0, so a missing extra cannot pass as channel 1.
        assertEquals(1, broadcasts.size());
        assertEquals(1, broadcasts.get(0).getIntExtra("channelId", 0));
    }
}
