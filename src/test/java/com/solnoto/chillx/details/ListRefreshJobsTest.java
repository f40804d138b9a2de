/*
 * Checks that list screens left paused behind another screen pick up changes made there once they
 * resume. Each test opens a list and clicks a row to start a second screen, keeping the started
 * intent with nextStartedCopy. It then pauses the list (the channel page is also stopped), builds
 * the second screen from the kept intent and acts on it. Finally it resumes the list and reads the
 * row again. The row and text helpers force a layout so rows exist to read, and post types and
 * sends a comment, then waits until it is the list's last row.
 */
package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelDetailsActivity;
import com.solnoto.chillx.activity.ChannelListActivity;
import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Lists left open behind another screen take in the comment and channel events that screen sends. */
@RunWith(RobolectricTestRunner.class)
public class ListRefreshJobsTest extends DetailsTestBase {

    /** The row at the position, laid out as the screen shows it. */
    private static View row(RecyclerView list, int position) {
        // Pending work runs first so adapter changes are applied; then a measure and layout pass
        // is forced, since without one findViewByPosition finds no row views.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Lays the list out at exactly 720 by 1280, the same size the measure specs gave.
        list.layout(0, 0, 720, 1280);
        // Null when the position has no laid-out view.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        // An absent row reads as the empty string, so a wait on the text keeps polling instead of
        // throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Writes and sends a comment on the comments screen; true once the server kept it and the list shows it. */
    private static boolean post(Activity comments, final String text) throws Exception {
        ((EditText) comments.findViewById(R.id.etAddComment)).setText(text);
        comments.findViewById(R.id.ivSendComment).performClick();
        final RecyclerView list = comments.findViewById(R.id.rvCommentsList);
        // Reads the last row, since a newly sent comment is expected at the end; an empty or
        // missing adapter keeps the wait going.
        return await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && text.equals(text(list, list.getAdapter().getItemCount() - 1, R.id.tvComment)));
    }

    /** Comments posted while a channel page waits behind: a catalogue title's leaves it be, its own video's shows the new count. */
    @Test
    public void channelPageShowsCommentCountPostedOnItsVideo() throws Exception {
        // Set before any screen is built, so the screens read it when they start.
        UserPrefs.getInstance(app).setUserId(7);
        Channel channel = new Channel();
        channel.id = 1;
        ActivityController<ChannelDetailsActivity> pageScreen = Robolectric.buildActivity(ChannelDetailsActivity.class,
                new Intent(app, ChannelDetailsActivity.class).putExtra("channelObj", channel)).setup();
        final RecyclerView videos = pageScreen.get().findViewById(R.id.rvVideos);
        assertTrue(await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() >= 2
                && row(videos, 0) != null));
        // The count starts at 0, so the later 1 can only come from a post made while the page
        // waited.
        assertEquals("0", text(videos, 0, R.id.lblCommentsCount));
        row(videos, 0).findViewById(R.id.lblCommentsCount).performClick();
        // Kept to build this video's comments screen after the page has gone to the background.
        Intent videoComments = nextStartedCopy();
        // Pausing and stopping puts the page behind the comment screens, the state in which it
        // must take in their events.
        pageScreen.pause().stop();

        MediaItem title = MediaItemFactory.create(false, null);
        // File 101 is a catalogue title, not one of this channel's videos. Its comment must leave
        // row 0 at 0, and only the post on the video's own comments raises it to 1.
        title.setFileId(101);
        assertTrue(post(Robolectric.buildActivity(CommentsActivity.class,
                new Intent(app, CommentsActivity.class).putExtra("record", title)).setup().get(), "Nice"));
        assertTrue(post(Robolectric.buildActivity(CommentsActivity.class, videoComments).setup().get(), "Great clip"));

        // The count is read without a wait, but text runs idle first, so work posted during resume
        // is done before the read.
        pageScreen.start().resume();
        assertEquals("1", text(videos, 0, R.id.lblCommentsCount));
    }

    /** A reply posted on the replies screen shows in its comment's reply count once the comments come back. */
    @Test
    public void commentShowsReplyCountAfterReplying() throws Exception {
        UserPrefs.getInstance(app).setUserId(7);
        MediaItem title = MediaItemFactory.create(false, null);
        title.setFileId(102);
        ActivityController<CommentsActivity> commentsScreen = Robolectric.buildActivity(CommentsActivity.class,
                new Intent(app, CommentsActivity.class).putExtra("record", title)).setup();
        // This first post becomes row 0, the comment the reply is made to.
        assertTrue(post(commentsScreen.get(), "Top"));
        final RecyclerView list = commentsScreen.get().findViewById(R.id.rvCommentsList);
        assertEquals("0", text(list, 0, R.id.tvReplyCount));
        // Starts the replies screen for row 0's comment; its intent is kept and replayed below.
        row(list, 0).findViewById(R.id.tvReply).performClick();
        Intent replies = nextStartedCopy();
        // Only paused here, not stopped as the channel page is.
        commentsScreen.pause();

        assertTrue(post(Robolectric.buildActivity(CommentsActivity.class, replies).setup().get(), "Agreed"));

        commentsScreen.resume();
        assertEquals("1", text(list, 0, R.id.tvReplyCount));
    }

    /** A channel subscribed on its page, opened from the channels list, shows subscribed in the list on return. */
    @Test
    public void channelListShowsSubscriptionMadeOnChannelPage() throws Exception {
        // The user's id, name and mobile number are set before the list is built, so the list and
        // the channel page start with them.
        UserPrefs prefs = UserPrefs.getInstance(app);
        prefs.setUserId(5001);
        prefs.setUsername("Mira");
        prefs.setMobileNumber("9876543210");
        ActivityController<ChannelListActivity> listScreen = Robolectric.buildActivity(ChannelListActivity.class).setup();
        final RecyclerView list = listScreen.get().findViewById(R.id.recyclerViewChannelsList);
        // At least two channels must be listed and row 0 laid out before row 0 is used.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && row(list, 0) != null));
        // The subscriber count before subscribing, compared at the end.
        String before = text(list, 0, R.id.txtSubscribersCount);
        row(list, 0).performClick();
        Intent page = nextStartedCopy();
        listScreen.pause();

        final Activity pageScreen = Robolectric.buildActivity(ChannelDetailsActivity.class, page).setup().get();
        final TextView title = pageScreen.findViewById(R.id.lblTitle);
        assertTrue(await(() -> !title.getText().toString().isEmpty()));
        // the page asks for its videos once the whole channel is loaded and shown
        assertTrue(await(() -> run.asked("getChannelVideos")));
        final TextView subscribe = pageScreen.findViewById(R.id.lblSubscribe);
        // The button's starting text is kept so the change after the click can be awaited,
        // whatever the starting text is.
        final String subscribeText = subscribe.getText().toString();
        subscribe.performClick();
        assertTrue(await(() -> !subscribe.getText().toString().equals(subscribeText)));

        listScreen.resume();
        // Both row 0's button text and its subscriber count must change, showing the list took in
        // the subscription made on the page.
        assertTrue(await(() -> "Unsubscribe".equals(text(list, 0, R.id.lblSubscribe))
                && !before.equals(text(list, 0, R.id.txtSubscribersCount))));
    }
}
