/*
 * Shows a confirmation screen for a media item taken from the fragment arguments, then opens the
 * matching details screen when OK is pressed. onCreate reads the item and two flags, onCreateView
 * inflates the layout and wires the button, and onActivityCreated fills the views from the item,
 * so it depends on both earlier steps having run. openDetails passes the item and its flags on to
 * the next activity.
 */
package com.solnoto.chillx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.ContentPackDetailsActivity;
import com.solnoto.chillx.activity.DetailsActivity;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.ResultGroup;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.ViewUtils;
import com.squareup.picasso.Picasso;

public class RecordConfirmationFragment extends BaseFragment {
    private static final String TAG = RecordConfirmationFragment.class.getSimpleName();

    private TextView titleView;
    private TextView subtitleView;
    private ImageView logoView;
    private Button okButton;

    private MediaItem mediaItem;
    private boolean isVideo;
    private boolean isDownload;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set and hold the item under "record"; a missing boolean key reads as
        // false.
        mediaItem = (MediaItem) bundle.getSerializable("record");
        isVideo = bundle.getBoolean("is_video");
        isDownload = bundle.getBoolean("isDownload");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container supplies layout parameters only; the fragment manager attaches the view.
        View rootView = inflater.inflate(R.layout.payment_confirmation_thir, container, false);

        titleView = (TextView) rootView.findViewById(R.id.txtRecordTitle);
        subtitleView = (TextView) rootView.findViewById(R.id.txtRecordSubTitle);
        logoView = (ImageView) rootView.findViewById(R.id.ivReordLogo);
        okButton = (Button) rootView.findViewById(R.id.btnOk);
        okButton.setTypeface(ViewUtils.loadTypeface(ActivityUtils.findActivity(this), "helvetica_bold.ttf"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetails();
            }
        });

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(mediaItem.getDescription());
        subtitleView.setText(mediaItem.getShortDescription());
        // The item's summary is used as the image location, loaded with no callback.
        Picasso.with(ActivityUtils.findActivity(this)).load(mediaItem.getSummary()).into(logoView, null);
    }

    public final void openDetails() {
        // Prepare data to pass.
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", mediaItem);
        bundle.putBoolean("isDownload", isDownload);
        bundle.putBoolean("is_video", isVideo);
        // These two flags are read from the arguments at click time instead of being cached in
        // onCreate.
        bundle.putBoolean("isDownloadable", getArguments().getBoolean("isDownloadable"));
        bundle.putBoolean("is_hd", getArguments().getBoolean("is_hd"));
        Intent pref = null;
        // Group results open the pack screen; every other item opens the plain details screen.
        if(mediaItem instanceof ResultGroup) {
            pref = new Intent(ActivityUtils.findActivity(this), ContentPackDetailsActivity.class);
        } else {
            pref = new Intent(ActivityUtils.findActivity(this), DetailsActivity.class);
        }
        // If the target activity is already in the task, the screens above it close and that
        // instance receives the intent through onNewIntent instead of a new copy starting.
        pref.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pref.putExtras(bundle);
        startActivity(pref);
    }
}
