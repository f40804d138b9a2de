/*
 * Shows image cards for a details screen, each loading one URL from imageUrls with Picasso and
 * falling back to a default drawable. Tapping a card replaces the fragmentContainer view with an
 * ImageDialogFragment opened at that card's position. The transaction goes on the back stack, so
 * Back returns to the details screen.
 */
package com.solnoto.chillx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnoto.chillx.fragment.DetailsFragment;
import com.solnoto.chillx.fragment.ImageDialogFragment;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailsCardAdapter extends BaseRewardsAdapter
{
    private static final String TAG = DetailsCardAdapter.class.getSimpleName();

    DetailsFragment fragment;

    /**
     * The same list is handed to ImageDialogFragment on a tap, so the dialog receives every URL
     * and not just the tapped one.
     */
    ArrayList<String> imageUrls;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {

        final ImageViewHolder holder = (ImageViewHolder) viewHolder;
        ImageView image = holder.image;
        String url = imageUrls.get(position);

        // A null or empty url sets the default drawable directly, which also replaces any image
        // left on a recycled card.
        if ((url != null) && ( ! url.isEmpty() ) )
            Picasso.with(ActivityUtils.getApplication(fragment)).load(url).
                    placeholder(R.drawable.wallpapers_scalable).error(R.drawable.wallpapers_scalable).into(image, null);
        else image.setImageResource(R.drawable.wallpapers_scalable);

        holder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // position is final and the listener is replaced on each bind, so the dialog opens
                // at the card that was tapped; with three URLs, tapping the second card opens at
                // index 1.
                ImageDialogFragment fragment2= ImageDialogFragment.newInstance(imageUrls, position);
                fragment.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment2, fragment2.getClass().getSimpleName()).addToBackStack(null).commit();


            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.fragment_details_card_layout, null);

        return new ImageViewHolder(itemView);
    }

    public DetailsCardAdapter(DetailsFragment fragment, ArrayList<String> imageUrls)
    {
        this.fragment=fragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;
        public ImageViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.imgvwGameDetails);
        }
    }
}
