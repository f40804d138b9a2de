package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.MediaItemFactory;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest extends DetailsTestBase {

    /** Opens the details of an item as the lists do (a "record" extra) and waits until they are loaded. */
    private DetailsActivity open(int id) throws Exception {
        MediaItem record = MediaItemFactory.create(false, null);
        record.setFileId(id);
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("record", record);
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> title.getText().length() > 0);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /** #56: sharing sends the item's title and its deep link. */
    @Test
    public void shareCarriesDeepLink() throws Exception {
        DetailsActivity activity = open(102);
        activity.findViewById(R.id.imgvwShare).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Late Bus Home", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT),
                sent.getStringExtra(Intent.EXTRA_TEXT).contains("contentdetails.aspx?cid=102&UGC_Content=false"));
    }

    /** #57: the heart likes the item (count up) and a second tap takes the like back. */
    @Test
    public void likeAndUnlike() throws Exception {
        DetailsActivity activity = open(101);
        TextView likes = activity.findViewById(R.id.tvTagName);
        String before = likes.getText().toString();
        activity.findViewById(R.id.ivTagImage).performClick();
        String liked = likes.getText().toString();
        activity.findViewById(R.id.ivTagImage).performClick();
        assertNotEquals(before, liked);
        assertEquals(before, likes.getText().toString());
    }

    /** #53: buying without a mobile number goes to the login screen with the item. */
    @Test
    public void buyWithoutMobileOpensLogin() throws Exception {
        DetailsActivity activity = open(102);
        activity.findViewById(R.id.imgvwShop).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }

    /** #52: play on a free video opens a player for it. */
    @Test
    public void playOpensPlayer() throws Exception {
        DetailsActivity activity = open(101);
        activity.findViewById(R.id.llContentDetailsPlay).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, ((MediaItem) started.getSerializableExtra("record")).getFileId());
    }
}
