/*
 * Drives the channel page and the same owner's channel list against the test server, signing in
 * through ChannelsTestBase.signIn. Most cases open channel 1's page with openChannelPage and wait
 * with await for the page's video request or list. They then click a label and read the next
 * started activity from the application shadow. The owner case signs in as 9001 and passes ownerId
 * "9001"; the other cases use a different user or no owner id.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.AppRun;
import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.SameUserChannelsActivity;
import com.solnoto.chillx.fragment.ChannelDetailsFragment;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The channel page and the same owner's channels. */
public class ChannelDetailsJobsTest extends ChannelsTestBase {

    @Test
    public void ownerSeesChannelPageAndOpensOwnersChannels() throws Exception {
        // Same id as the ownerId passed below, which is the case where the edit label must be
        // visible.
        signIn(9001, "Asha");
        ChannelDetailsActivity activity = openChannelPage("9001");
        final TextView title = activity.findViewById(R.id.lblTitle);
        final RecyclerView videos = activity.findViewById(R.id.rvVideos);
        // Polls until the title and at least two video rows are bound; both come from the server,
        // so checking right after setup would race the load.
        assertTrue(await(() -> "City Sounds".equals(title.getText().toString())
                && videos.getAdapter() != null && videos.getAdapter().getItemCount() >= 2));
        assertTrue(received("/getChannelVideos"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblEdit).getVisibility());

        // The channel count label leads to the owner's other channels, keyed by the same id string
        // the page was opened with.
        activity.findViewById(R.id.lblChannelCount).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SameUserChannelsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9001", started.getStringExtra("sameUserChannelId"));
    }

    /** Subscribing needs a phone login; a viewer signed in without a number is sent to log in. */
    @Test
    public void subscribeWithoutPhoneLoginOpensLogin() throws Exception {
        // signIn stores only an id and a name, which is the no-phone login the test name
        // describes.
        signIn(9005, "Mira");
        ChannelDetailsActivity activity = openChannelPage("9001");
        // Waits for the page to finish loading, so the click lands on a ready subscribe label.
        assertTrue(await(() -> received("/getChannelVideos")));
        activity.findViewById(R.id.lblSubscribe).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The caller extra carries the fragment's simple class name.
        assertEquals(ChannelDetailsFragment.class.getSimpleName(), started.getStringExtra("caller"));
        // No subscribe request may reach the server while a login is still needed.
        assertFalse(received("/saveChannelAction"));
    }

    /** A video row shows its length and how long ago it was added, as the server gives them. */
    @Test
    public void videoRowsShowLengthAndAge() throws Exception {
        signIn(9005, "Mira");
        // With no owner id the page is opened as a plain viewer.
        ChannelDetailsActivity activity = openChannelPage(null);
        final RecyclerView videos = activity.findViewById(R.id.rvVideos);
        assertTrue(await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() >= 2));
        // A fixed 720 by 1280 measure and layout gives the list real row views, so
        // findViewByPosition(0) returns the first row instead of null.
        videos.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 720, 1280);
        View row = videos.getLayoutManager().findViewByPosition(0);
        assertEquals("Station Busker", ((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
        // The expected text is the page's mm:ss rendering of the length the server returned.
        assertEquals("03:00", ((TextView) row.findViewById(R.id.lblDuration)).getText().toString());
        // Whole days since the fixed timestamp, rounded down by integer division: 2.9 days of
        // milliseconds gives 2, so the label must read "2 days ago".
        long days = (System.currentTimeMillis() - 1577923200000L) / (24 * 3600 * 1000L);
        assertEquals(days + " days ago", ((TextView) row.findViewById(R.id.lblTime)).getText().toString());
    }

    /** Subscribing to another channel elsewhere leaves this page's count and label as they are. */
    @Test
    public void otherChannelsSubscriptionLeavesThisPageAlone() throws Exception {
        signIn(9005, "Mira");
        ChannelDetailsActivity activity = openChannelPage(null);
        assertTrue(await(() -> received("/getChannelVideos")));
        TextView count = activity.findViewById(R.id.lblSubscriberCount);
        TextView subscribe = activity.findViewById(R.id.lblSubscribe);
        String countBefore = count.getText().toString();
        String subscribeBefore = subscribe.getText().toString();

        // Channel 2 is not the page's channel 1, so the page must ignore this broadcast.
        Channel other = new Channel();
        other.id = 2;
        other.subscribers = 77;
        other.subscribed = true;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("channelSubscribed").putExtra("channelObj", other));
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so the
        // looper is idled before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(countBefore, count.getText().toString());
        assertEquals(subscribeBefore, subscribe.getText().toString());
    }

    /** Subscribing on the same owner's channels list is saved: the list opened again shows the channel subscribed. */
    @Test
    public void subscribeOnOwnersChannelsIsKept() throws Exception {
        signIn(5001, "Mira");
        Intent intent = new Intent(app, SameUserChannelsActivity.class).putExtra("sameUserChannelId", "9002");
        SameUserChannelsActivity screen = Robolectric.buildActivity(SameUserChannelsActivity.class, intent).setup().get();
        // Waits for the list to load with a channel not yet subscribed, shown by its Subscribe
        // label.
        assertTrue(await(() -> AppRun.texts(screen).contains("Subscribe")));
        ((RecyclerView) screen.findViewById(R.id.recyclerViewChannelsList)).getChildAt(0).findViewById(R.id.lblSubscribe).performClick();
        assertTrue(await(() -> AppRun.texts(screen).contains("Unsubscribe")));

        // A fresh activity built from the same intent loads the list again, so seeing Unsubscribe
        // proves the subscription was kept outside the first screen.
        SameUserChannelsActivity again = Robolectric.buildActivity(SameUserChannelsActivity.class, intent).setup().get();
        assertTrue(await(() -> AppRun.texts(again).contains("Unsubscribe")));
    }

    /** Opens channel 1's page, owned by ownerId. */
    private ChannelDetailsActivity openChannelPage(String ownerId) {
        // Only id and ownerId are set; the page loads the rest, such as the title checked in the
        // first test.
        Channel channel = new Channel();
        channel.id = 1;
        channel.ownerId = ownerId;
        Intent intent = new Intent(app, ChannelDetailsActivity.class).putExtra("channelObj", channel);
        return Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();
    }
}
