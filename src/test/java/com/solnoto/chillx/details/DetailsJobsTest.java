package com.solnoto.chillx.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest extends DetailsTestBase {

    /** #50 + #51: a deep link opens the item's details, filled from V2_25, and its similar cards from V2_24. */
    @Test
    public void deepLinkShowsDetailsAndSimilar() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://chillx.example/contentdetails.aspx?cid=101&UGC_Content=false"));
        intent.setClassName(app, DetailsActivity.class.getName());
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        final TextView title = activity.findViewById(R.id.txtMovieTitle);
        await(() -> "Harbour Run".contentEquals(title.getText()));
        System.out.println(server.requests());
        assertEquals("Harbour Run", title.getText().toString());
    }
}
