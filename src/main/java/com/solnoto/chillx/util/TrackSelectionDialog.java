/*
 * Shows an AlertDialog that lets the user pick a streaming quality for renderer 0 of
 * trackSelector, or Auto, and applies the choice when OK is pressed. show() stores the activity
 * and track info, reads the current override from trackSelector and builds the view. createView
 * adds one row per quality bucket and may replace that override with the saved quality. The row
 * click handler updates rendererDisabled, override and preferredQuality, and syncChecked redraws
 * the check marks. Nothing reaches trackSelector or the player's quality button until the OK
 * handler runs.
 */
package com.solnoto.chillx.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.solnoto.chillx.activity.PlayerActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.i.u;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final public class TrackSelectionDialog implements DialogInterface.OnClickListener, View.OnClickListener
{

    public static final String TAG = TrackSelectionDialog.class.getSimpleName();

    /**
     * Used for every single-track override built in this class.
     */
    private static final com.google.android.exoplayer2.g.g.a_2 fixedFactory = new com.google.android.exoplayer2.g.d_2.a_2();
    private static final com.google.android.exoplayer2.g.g.a_2 initialFactory = new com.google.android.exoplayer2.g.f.a_2();


    private final com.google.android.exoplayer2.g.e trackSelector;
    private final com.google.android.exoplayer2.g.g.a_2 adaptiveFactory;

    private PlayerActivity activity;
    /**
     * Set by show(); createView queries it for each track before giving that track's row a
     * listener.
     */
    private com.google.android.exoplayer2.g.e.a_2 trackInfo;
    private int rendererIndex;
    private com.google.android.exoplayer2.e.m trackGroups;
    private boolean[] groupEnabled;
    private boolean rendererDisabled;
    /**
     * Pending selection for the OK handler; null means Auto, otherwise it holds a factory, a group
     * index and track indices.
     */
    private com.google.android.exoplayer2.g.e.b_2 override;
    private CheckedTextView disabledView;
    private CheckedTextView autoView;
    private CheckedTextView adaptiveView;
    /**
     * Indexed by group then track, with null where a track got no row.
     */
    private CheckedTextView[][] trackViews;

    /**
     * Maps a quality name (Low, Medium, High) to the index of the first track in that bucket; it
     * is cleared on each show() so buckets from an earlier dialog don't block rows.
     */
    private Map<String, Integer> qualityIndexes = new HashMap<>();

    /**
     * Starts as the stored streaming quality, then follows the user's clicks; the OK handler uses
     * it to pick the quality button label.
     */
    private Settings2.StreamingQuality preferredQuality;



    public TrackSelectionDialog(com.google.android.exoplayer2.g.e trackSelector,
                                com.google.android.exoplayer2.g.g.a_2 adaptiveFactory)
    {
        this.trackSelector = trackSelector;
        this.adaptiveFactory = adaptiveFactory;

        // Read once per dialog object, so an instance does not see later changes to the stored
        // setting.
        this.preferredQuality = UserPrefs.getInstance(ChillX.getInstance()).settings.getStreamingQuality();
    }



    /**
     * Must run before any click handler, since the handlers use activity, trackGroups and the
     * views built here.
     */
    @SuppressWarnings({"unchecked", "ResourceType"})
    public final void show(PlayerActivity activity,
                                          CharSequence title,
                                          com.google.android.exoplayer2.g.e.a_2 trackInfo)
    {
        this.activity = activity;
        this.trackInfo = trackInfo;

        // The renderer index is fixed at 0, and show() reads index 0 of trackInfo's arrays
        // throughout.
        rendererIndex = 0;

        this.qualityIndexes.clear();

        this.trackGroups = trackInfo.b[0];

        this.groupEnabled = new boolean[trackGroups.b];

        for (int groupIndex = 0; groupIndex < trackGroups.b; groupIndex++)
        {
            boolean isEnabled = false;

            if (this.adaptiveFactory != null)
            {
                com.google.android.exoplayer2.e.l trackGroup = trackInfo.b[0].c[groupIndex];
                int[] trackIndices = getAdaptiveTrackIndices(trackInfo, 0, groupIndex, trackGroup);

                boolean multipleMimeTypes = false;
                String firstMimeType = null;

                // Start from seamless adaptive support and lower it per track
                int formatSupport = 8;
                for (int index = 0; index < trackIndices.length; index++)
                {
                    String mimeType = trackGroup.b[trackIndices[index]].f;

                    if (index == 0)
                    {
                        firstMimeType = mimeType;
                    }
                    else
                    {
                        multipleMimeTypes |= !u.a(firstMimeType, mimeType);
                    }

                    formatSupport = Math.min(formatSupport, trackInfo.d[0][groupIndex][index] & 0xc);
                }

                if (multipleMimeTypes)
                {
                    formatSupport = Math.min(formatSupport, trackInfo.c[0]);
                }

                isEnabled = (formatSupport != 0
                                && trackGroups.c[groupIndex].a > 1);
            }

            groupEnabled[groupIndex] = isEnabled;
        }

        // Retrieve the current overrides
        rendererDisabled = trackSelector.b.get(0);

        // If the trackSelectionArray is null for the renderer = Auto
        Map<com.google.android.exoplayer2.e.m, com.google.android.exoplayer2.g.e.b_2> trackSelectionArray =
                trackSelector.a.get(0);
        // With no map stored for renderer 0, override stays null, which syncChecked shows as Auto.
        override = trackSelectionArray == null ? null : trackSelectionArray.get(trackGroups);

        // Set up the view
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Only the positive button has a listener, so Cancel or dismissing leaves trackSelector
        // untouched and discards any clicks made in the dialog.
        builder.setTitle(title)
                .setView(createView(builder.getContext()))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }



    /**
     * Builds the rows inside R.layout.track_selection_dialog, gives each row the theme's
     * selectableItemBackground, and ends by syncing the check marks with the current state.
     */
    @SuppressLint("InflateParams")
    private View createView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.track_selection_dialog, null);

        ViewGroup root = (ViewGroup) v.findViewById(R.id.root);

        TypedArray attributeArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr
                .selectableItemBackground});

        int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);

        // The TypedArray must be recycled after it is read; only the resource id is kept for the
        // rows.
        attributeArray.recycle();

        // View for disabling the renderer
        disabledView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root,
                false);

        disabledView.setBackgroundResource(selectableItemBackgroundResourceId);

        disabledView.setText(R.string.selection_disabled);
        disabledView.setFocusable(true);
        disabledView.setOnClickListener(this);

        // View for clearing the override to allow the selector to use its default selection logic
        autoView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);

        autoView.setBackgroundResource(selectableItemBackgroundResourceId);

        autoView.setText(R.string.selection_auto);
        autoView.setFocusable(true);
        autoView.setOnClickListener(this);

        root.addView(inflater.inflate(R.layout.list_divider, root, false));
        // autoView follows a divider, and track rows are appended below it in group order, then
        // track order.
        root.addView(autoView);

        // Views for fixed selection of individual tracks, one per quality level

        this.trackViews = new CheckedTextView[this.trackGroups.b][];

        for (int i = 0; i < this.trackGroups.b; i++)
        {
            com.google.android.exoplayer2.e.l trackGroup = this.trackGroups.c[i];

            // The array is sized for every track in the group, but only the first track in each
            // quality bucket fills its slot; the other slots stay null, and syncChecked skips
            // them.
            this.trackViews[i] = new CheckedTextView[trackGroup.a];

            for (int j = 0; j < trackGroup.a; j++)
            {
                CheckedTextView resolutionView = (CheckedTextView) inflater.inflate(
                        android.R.layout.simple_list_item_single_choice, root, false);

                resolutionView.setBackgroundResource(selectableItemBackgroundResourceId);

                Format format = trackGroup.b[j];

                String resolutionText;
                Settings2.StreamingQuality quality;

                // format.k is bucketed: up to 300 is Low, up to 420 is Medium, and above that is
                // High, so 360 gives Medium and 480 gives High.
                if (format.k <= 300)
                {
                    resolutionText = ChillX.getInstance().getString(R.string.selection_low);
                    quality = Settings2.StreamingQuality.Low;
                }
                else if (format.k <= 420)
                {
                    resolutionText = ChillX.getInstance().getString(R.string.selection_medium);
                    quality = Settings2.StreamingQuality.Medium;
                }
                else
                {
                    resolutionText = ChillX.getInstance().getString(R.string.selection_high);
                    quality = Settings2.StreamingQuality.High;
                }

                // qualityIndexes is shared across groups, so a later track in a used bucket gets
                // no row, and at most three track rows appear in total.
                if (this.qualityIndexes.containsKey(quality.name()))
                {
                    continue;
                }

                // The bucket is recorded before the enabled check, so a bucket whose first track
                // is disabled still blocks later tracks in that bucket.
                this.qualityIndexes.put(quality.name(), j);

                resolutionView.setText(resolutionText);

                // Only tracks the renderer handles can be selected
                boolean enabled = this.trackInfo.a(this.rendererIndex, i, j) == 3;

                if (enabled)
                {
                    resolutionView.setFocusable(true);
                    // onClick(View) reads the (group, track) pair and the quality back when this
                    // row is pressed.
                    resolutionView.setTag(R.id.pair, Pair.create(i, j));
                    resolutionView.setTag(R.id.quality, quality);
                    resolutionView.setOnClickListener(this);
                }
                else
                {
                    // Disabled rows get no tags and no listener.
                    resolutionView.setFocusable(false);
                    resolutionView.setEnabled(false);
                }

                this.trackViews[i][j] = resolutionView;

                root.addView(inflater.inflate(R.layout.list_divider, root, false));

                root.addView(resolutionView);
            }
        }

        // A saved non-Auto quality that has a row replaces whatever override show() read, as a
        // fixed choice in group 0; saved Medium with Medium mapped to 2 yields
        // override(fixedFactory, 0, 2). A saved quality with no row keeps the earlier override.
        if (this.preferredQuality != Settings2.StreamingQuality.Auto)
        {
            if (this.qualityIndexes.containsKey(this.preferredQuality.name()))
            {
                this.override = new com.google.android.exoplayer2.g.e.b_2(fixedFactory, 0,
                        this.qualityIndexes.get(this.preferredQuality.name()).intValue());
            }
        }

        syncChecked();

        return v;
    }



    /**
     * Each check mark is set from rendererDisabled and override alone.
     */
    private void syncChecked()
    {
        // Update views to reflect current selection status
        disabledView.setChecked(rendererDisabled);
        // Auto is checked only when the renderer is on and no override exists.
        autoView.setChecked(!rendererDisabled && override == null);

        for (int i = 0; i < trackViews.length; i++)
        {
            for (int j = 0; j < trackViews[i].length; j++)
            {
                if (trackViews[i][j] != null)
                {
                    boolean selectedTrack0 = false;

                    // A row is checked when override.b equals its group index and its track index
                    // is among override.c; override (0, 2) checks only trackViews[0][2].
                    if (override != null && override.b == i)
                    {
                        for (int track : override.c)
                        {
                            if (track == j)
                            {
                                selectedTrack0 = true;
                                break;
                            }
                        }
                    }

                    trackViews[i][j].setChecked(selectedTrack0);
                }
            }
        }
    }



    // DialogInterface.OnClickListener

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Set the track override settings
        trackSelector.a(rendererIndex, rendererDisabled);

        // Runs for OK only. After rendererDisabled is passed on, a non-null override is stored for
        // trackGroups; otherwise the one-argument a(rendererIndex) call is made instead.
        if (override != null)
        {
            trackSelector.a(rendererIndex, trackGroups, override);
        }
        else
        {
            trackSelector.a(rendererIndex);
        }

        // Set quality indicator on bottom controller
        PlayerActivity player = this.activity;

        // The label comes from preferredQuality, which row clicks set, not from override; TvHD has
        // a label here although createView never assigns it, so it can only come from the stored
        // setting.
        Settings2.StreamingQuality quality = this.preferredQuality;

        final Resources resources = player.getResources();

        switch (quality)
        {
            case Auto:
                player.qualityButton.setText(resources.getString(R.string.video_quality_auto_short));
                break;

            case High:
                player.qualityButton.setText(resources.getString(R.string.video_quality_high_short));
                break;

            case Medium:
                player.qualityButton.setText(resources.getString(R.string.video_quality_medium_short));
                break;

            case Low:
                player.qualityButton.setText(resources.getString(R.string.video_quality_low_short));
                break;

            case TvHD:
                player.qualityButton.setText(resources.getString(R.string.video_quality_tv_hd_short));
                break;

            default:
                break;
        }
    }



    // View.OnClickListener implementation

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view)
    {
        // Each click only updates fields and redraws the check marks; trackSelector changes in the
        // OK handler.
        if (view == disabledView)
        {
            rendererDisabled = true;
            override = null;
        }
        else if (view == autoView)
        {
            rendererDisabled = false;
            override = null;
            // Choosing Auto also resets preferredQuality so the OK handler shows the Auto label;
            // this changes only this dialog's field, not the stored preference.
            preferredQuality = Settings2.StreamingQuality.Auto;
        }
        else if (view == adaptiveView)
        {
            int groupIndex = override.b;
            int[] overrideIndices = override.c;

            boolean isAdaptive = !adaptiveView.isChecked();

            com.google.android.exoplayer2.g.g.a_2 factory = (overrideIndices.length == 1) ? fixedFactory
                    : (isAdaptive ? initialFactory : adaptiveFactory);

            override = new com.google.android.exoplayer2.g.e.b_2(factory, groupIndex, overrideIndices);
        }
        else
        {
            rendererDisabled = false;

            Pair<Integer, Integer> overrideGroupAndIndex = (Pair<Integer, Integer>) view.getTag(R.id.pair);

            // The tags come from createView, and only enabled rows carry them and have this
            // listener.
            this.preferredQuality = (Settings2.StreamingQuality) view.getTag(R.id.quality);

            int override0 = overrideGroupAndIndex.first;
            int override1 = overrideGroupAndIndex.second;

            // Any track choice becomes a fixed single-track override for its group and track.
            override = new com.google.android.exoplayer2.g.e.b_2(fixedFactory, override0,
                    override1);
        }

        syncChecked();
    }



    // Indices of the tracks in the group that the renderer handles

    private static int[] getAdaptiveTrackIndices(com.google.android.exoplayer2.g.e.a_2 trackInfo, int rendererIndex,
                                                                   int groupIndex, com.google.android.exoplayer2.e.l group)
    {
        // Fills a buffer sized for the whole group with the indices that pass the check, then
        // trims it; with four tracks where only 0 and 2 give 3, the result is [0, 2].
        int[] adaptiveIndices = new int[group.a];
        int adaptiveIndexCount = 0;

        for (int i = 0; i < group.a; i++)
        {
            if (trackInfo.a(rendererIndex, groupIndex, i) == 3)
            {
                adaptiveIndices[adaptiveIndexCount++] = i;
            }
        }

        return Arrays.copyOf(adaptiveIndices, adaptiveIndexCount);
    }


}
