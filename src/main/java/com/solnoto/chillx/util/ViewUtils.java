/*
 * Static view helpers that share no state. One loads a font asset and falls back to a default. One
 * tests whether a screen point lies in a view. One fills an ImageView with a video thumbnail from
 * one of three sources. One shows a report popup whose reasons start a fragment task, and one
 * underlines text.
 */
package com.solnoto.chillx.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoto.chillx.api.ReportVideoRequest;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.model.VideoItem;
import com.solnoto.chillx.premium.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ViewUtils
{
    private static final String TAG = ViewUtils.class.getSimpleName();


    public static Typeface loadTypeface(Context context, String fontName)
    {
        Typeface face = null;

        try
        {
            // Any failure, such as a missing asset, yields Typeface.DEFAULT, so the caller gets a
            // usable typeface instead of an exception.
            face = Typeface.createFromAsset(context.getAssets(), fontName);
        }
        catch (Exception e)
        {
            face = Typeface.DEFAULT;
        }

        return face;
    }


    /**
     * x and y must be screen coordinates, because getLocationOnScreen gives the view's top-left on
     * screen; edges count as inside, so a 50×40 view at (100, 200) accepts x from 100 to 150 and y
     * from 200 to 240.
     */
    public static boolean isPointInView(View view, float x, float y)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int viewX = location[0];
        int viewY = location[1];

        int width = view.getWidth();
        int height = view.getHeight();

        return !(x < viewX || x > viewX + width)
                && !(y < viewY || y > viewY + height);
    }


    /**
     * getDescription2 decides the source. An empty value means a frame taken from the video file
     * at getLabel. A value starting with "http", which also covers https, is loaded by Picasso
     * from the network. Anything else is treated as a local file path.
     */
    public static void loadThumbnail(VideoItem item, ImageView imageView, ChillX app)
    {
        String url = item.getDescription2();

        if (url.isEmpty())
        {
            // ThumbnailUtils decodes on the calling thread, unlike the Picasso branches, which
            // load asynchronously.
            imageView.setImageBitmap(
                    ThumbnailUtils.createVideoThumbnail(item.getLabel(),
                    MediaStore.Images.Thumbnails.MINI_KIND)
            );
        }
        else if (url.startsWith("http"))
        {
            // The placeholder shows while loading and black replaces the image on error; the null
            // callback means no completion notice.
            Picasso.with(app)
                    .load(url)
                    .placeholder(R.drawable.wallpapers_w)
                    .error(R.color.black)
                    .into(imageView, null);
        }
        else
        {
            Picasso.with(app)
                    .load(new File(item.getDescription2()))
                    .placeholder(R.drawable.wallpapers_w)
                    .error(R.color.black)
                    .into(imageView, null);
        }
    }


    /**
     * Shows the channel details popup anchored at view. Choosing report abuse opens a dialog of
     * five reasons, and checking any of them immediately runs fragment.runTask with taskId and
     * that reason's id, then closes the dialog, with no separate confirm step.
     */
    public static void showPopupMenu(final int taskId, View view, final BaseFragment fragment)
    {
        PopupMenu popup = new PopupMenu(ActivityUtils.findActivity(fragment), view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.channel_details_popup_public, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.reportAbuse:

                        LayoutInflater lInflater = LayoutInflater.from(ActivityUtils.findActivity(fragment));

                        // Inflated with a null parent because dialog.setView attaches it
                        // afterwards.
                        View view = lInflater.inflate(R.layout.dialog_report_abuse, null);

                        final AlertDialog dialog = new AlertDialog.Builder(
                                ActivityUtils.findActivity(fragment)).create();

                        dialog.setView(view);

                        ((RadioButton) view.findViewById(R.id.rBtn1)).setText(ReportVideoRequest.ReportReason.sexual_content.getHeading(fragment));
                        ((RadioButton) view.findViewById(R.id.rBtn2)).setText(ReportVideoRequest.ReportReason.misleading_content.getHeading(fragment));
                        ((RadioButton) view.findViewById(R.id.rBtn3)).setText(ReportVideoRequest.ReportReason.repulsive_content.getHeading(fragment));
                        ((RadioButton) view.findViewById(R.id.rBtn4)).setText(ReportVideoRequest.ReportReason.abusive_content.getHeading(fragment));
                        ((RadioButton) view.findViewById(R.id.rBtn5)).setText(ReportVideoRequest.ReportReason.legal_complaints.getHeading(fragment));

                        RadioGroup rGroup = (RadioGroup) view.findViewById(R.id.rGroup);

                        // Each case maps one radio button id to one ReportReason, and the dialog
                        // closes right after its task starts.
                        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId)
                            {
                                switch (checkedId)
                                {
                                    case R.id.rBtn1:

                                        fragment.runTask(taskId,
                                                ReportVideoRequest.ReportReason.sexual_content.id
                                        );

                                        dialog.dismiss();

                                        break;

                                    case R.id.rBtn2:

                                            fragment.runTask(taskId,
                                                    ReportVideoRequest.ReportReason.misleading_content.id
                                            );

                                            dialog.dismiss();

                                            break;

                                    case R.id.rBtn3:

                                        fragment.runTask(taskId,
                                                ReportVideoRequest.ReportReason.repulsive_content.id
                                        );

                                        dialog.dismiss();

                                        break;

                                    case R.id.rBtn4:

                                        fragment.runTask(taskId,
                                                ReportVideoRequest.ReportReason.abusive_content.id
                                        );

                                        dialog.dismiss();

                                        break;

                                    case R.id.rBtn5:

                                        fragment.runTask(taskId,
                                                ReportVideoRequest.ReportReason.legal_complaints.id
                                        );

                                        dialog.dismiss();

                                        break;

                                    default:
                                }
                            }
                        });

                        dialog.show();

                        break;

                    default:
                }

                // Returning true marks every menu item as handled, including items without a case.
                return true;
            }
        });

        popup.show();
    }


    public static void underline(TextView textView)
    {
        // The OR keeps the existing paint flags and adds underline, so a second call changes
        // nothing.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
