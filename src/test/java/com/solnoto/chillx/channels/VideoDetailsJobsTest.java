/*
 * Drives the edit-mode upload-details screen end to end. It builds a VideoItem and opens
 * AddVideoDetailActivity with it as the "uploadVideo" extra, in Edit mode at list position 3. It
 * then replaces the title text and taps submit. Finally it waits for the activity to finish and
 * checks three things: the server got an /editVideo request, the result is RESULT_OK, and the
 * result intent carries the same position and the edited item back to the caller.
 */
package com.solnoto.chillx.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solnoto.chillx.activity.AddVideoDetailActivity;
import com.solnoto.chillx.fragment.AddVideoDetailsFragment;
import com.solnoto.chillx.model.Category;
import com.solnoto.chillx.model.Channel;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Upload details, edit mode: the owner changes a video's title and the server keeps it. */
public class VideoDetailsJobsTest extends ChannelsTestBase {

    @Test
    public void ownerEditsTitleOfAVideo() throws Exception {
        signIn(9001, "Asha");
        Channel channel = new Channel();
        channel.id = 1;
        VideoItem video = new VideoItem();
        video.setFileId(7001);
        video.localId = "7001";
        // The path points into the app's files directory, but the test never creates the file;
        // only the path string travels with the item.
        video.localPath = new File(app.getFilesDir(), "7001.mp4").getPath();
        video.setLabel("http://127.0.0.1/none.mp4");
        video.setDescription("Station Busker");
        video.setSubtitle("A violin at the station");
        video.media = channel;
        video.quality = Channel.Privacy.Public;
        video.genres = new ArrayList<Category>();
        video.genres.add(new Category(1));
        // All three extras are read by the activity on creation, so they must be on the intent
        // before buildActivity. The position is not used for the edit itself; it only has to come
        // back unchanged.
        Intent intent = new Intent(app, AddVideoDetailActivity.class).putExtra("uploadVideo", video)
                .putExtra("calledFor", AddVideoDetailsFragment.UploadMode.Edit).putExtra("position", 3);
        AddVideoDetailActivity activity = Robolectric.buildActivity(AddVideoDetailActivity.class, intent).setup().get();
        EditText title = activity.findViewById(R.id.txtChannelName);
        // The title box is filled from the value set with setDescription, not from the subtitle or
        // the label, so this line pins the edit box to getDescription.
        assertEquals("Station Busker", title.getText().toString());
        title.setText("Station Violin");
        activity.findViewById(R.id.lblSubmit).performClick();

        // await keeps running queued work until the activity calls finish, which only happens
        // after the submit has completed.
        assertTrue(await(activity::isFinishing));
        assertTrue(received("/editVideo"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The position went in as 3 and must come back as 3; the -1 default makes a missing extra
        // fail instead of matching by accident.
        assertEquals(3, result.getIntExtra("position", -1));
        // The edited text is written back into the item's description, the same field the box was
        // filled from.
        assertEquals("Station Violin", ((VideoItem) result.getSerializableExtra("uploadVideo")).getDescription());
    }
}
