/*
 * Browses the channel list screen by tab and subscribes from a row, against the test server.
 * textOf is the only way rows are read: it idles the main looper, lays the list out and reads one
 * text view of a row. Because of that it can be polled inside await while data is still arriving.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.activity.ChannelListActivity;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Browse channels by tab and subscribe from the list. */
public class ChannelListJobsTest extends ChannelsTestBase {

    /**
     * Both the idle and the fresh layout are needed on each call: adapter changes posted to the
     * main looper only become row views after a new layout pass.
     */
    private static String textOf(RecyclerView list, int row, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View item = list.getLayoutManager().findViewByPosition(row);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesTabsAndSubscribesInline() throws Exception {
        signIn(5001, "Mira");
        final ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclerViewChannelsList);
        // Waits until the list is shown with more than one channel from the server.
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 1));
        assertEquals("City Sounds", textOf(list, 0, R.id.txtChannelName));

        // The New tab lists the newest channel first.
        activity.findViewById(R.id.txtvwNew).performClick();
        assertEquals("Quick Kitchen", textOf(list, 0, R.id.txtChannelName));

        // Kept for comparison: the count must change after subscribing, not reach any fixed value.
        String before = textOf(list, 0, R.id.txtSubscribersCount);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.lblSubscribe).performClick();
        assertTrue(await(() -> received("/saveChannelAction")));
        // Polled because the count only updates after the server answers the subscribe request.
        assertTrue(await(() -> !textOf(list, 0, R.id.txtSubscribersCount).equals(before)));
        assertEquals("Unsubscribe", textOf(list, 0, R.id.lblSubscribe));
    }
}
