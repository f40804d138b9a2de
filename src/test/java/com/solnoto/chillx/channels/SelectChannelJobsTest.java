/*
 * Checks the upload target picker. It marks the channel at the incoming position, moves the mark
 * when a row is tapped and, on Next, finishes with the new position and the channel list. The list
 * and position travel in and out as the channelList and selectedChannelPosition extras, and no
 * server is involved.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.solnoto.chillx.activity.SelectChannelActivity;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.premium.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choose the target channel of an upload. */
public class SelectChannelJobsTest extends ChannelsTestBase {

    /**
     * Only id and title are set; the picker reads nothing else in this test.
     */
    private static Channel channel(int id, String title) {
        Channel c = new Channel();
        c.id = id;
        c.title = title;
        return c;
    }

    @Test
    public void picksAnotherChannelAndHandsItBack() throws Exception {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        channels.add(channel(1, "City Sounds"));
        channels.add(channel(3, "Rain Walks"));
        Intent intent = new Intent(app, SelectChannelActivity.class)
                .putExtra("channelList", channels).putExtra("selectedChannelPosition", 0);
        SelectChannelActivity activity = Robolectric.buildActivity(SelectChannelActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvChannelList);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Position 0 came in the intent, so row 0's radio button starts checked.
        assertTrue(((RadioButton) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rdSelectYourChannel)).isChecked());

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rlSelectChannelRow).performClick();
        // The rebind after the tap is posted; idling and laying out again makes row 1 show the new
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 720, 1280);
        assertTrue(((RadioButton) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rdSelectYourChannel)).isChecked());

        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(activity.isFinishing());
        // Next ends with RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("selectedChannelPosition", -1));
        // The channel list comes back in the same order, so index 1 is still Rain Walks.
        assertEquals("Rain Walks", ((List<Channel>) result.getSerializableExtra("channelList")).get(1).title);
    }
}
