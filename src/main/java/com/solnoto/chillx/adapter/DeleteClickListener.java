/*
 * Opens a delete confirmation dialog for one profile history card when its close button is tapped.
 * The adapter creates one instance per bind, holding that card's position and item. onClick stores
 * the item on the host fragment's selectedItem and then picks one of two dialogs. Saved movies,
 * videos and short movies get a detailed message with Yes/No buttons; every other item gets a
 * generic message with OK/Cancel. Both dialogs carry the bind-time position and share one fragment
 * tag.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.fragment.AlertDialogFragment;
import com.solnoto.chillx.fragment.HistoryFragment;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.SavedItem;
import com.solnoto.chillx.model.UserAction;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.CommonUtils;

final class DeleteClickListener implements View.OnClickListener
{
    /**
     * Adapter position captured when the card was bound; it is handed to the dialog unchanged, so
     * it reflects the list as it was at bind time.
     */
    final int position;
    final UserAction item;
    final ProfileItemsAdapter adapter;

    DeleteClickListener(ProfileItemsAdapter paramProfileItemsAdapter, int paramInt, UserAction paramUserAction) {
        this.adapter = paramProfileItemsAdapter;
        this.position =(paramInt);
        this.item = paramUserAction;
    }

    public final void onClick(View paramView) {

        HistoryFragment activity = this.adapter.host;
        int itemPosition =  this.position;


        // Set before the check below because the condition reads the item back through this host
        // field rather than through the local one.
        activity.selectedItem=item;

        // If selected item is a saved movie, video or short movie
        if(activity.selectedItem instanceof SavedItem &&
                (  activity.selectedItem.contentType== MediaItem.ContentCategory.movie  || activity.selectedItem.contentType== MediaItem.ContentCategory.video || activity.selectedItem.contentType== MediaItem.ContentCategory.shortmovies  )

                ){
            // The cast holds because the condition above already required a SavedItem.
            SavedItem videoMovie = (SavedItem)item;


            // The message format takes title, quality label and size label in that order, so the
            // string resource's placeholders must match.
            AlertDialogFragment.newInstance(activity, ActivityUtils.findActivity(activity).getResources().getString(R.string.dialog_delete_confirmation_title),
                    String.format(ActivityUtils.findActivity(activity).getResources().getString(R.string.dialog_delete_confirmation_msg_video),
                            activity.selectedItem.contentTitle,  CommonUtils.getVideoQualityLabel(ActivityUtils.findActivity(activity).getResources(), videoMovie.title ), videoMovie.path),
                    ActivityUtils.findActivity(activity).getResources().getString(R.string.yes), ActivityUtils.findActivity(activity).getResources().getString(R.string.no),  itemPosition )
                    .show(activity.getFragmentManager(), "deleteItemConfirmationDialog");

        }

        else {
            // Fallback for every item that is not a saved movie, video or short movie, including
            // saved items of other content categories.
            AlertDialogFragment.newInstance(activity, ActivityUtils.findActivity(activity).getResources().getString(R.string.dialog_delete_confirmation_title),
                    ActivityUtils.findActivity(activity).getResources().getString(R.string.dialog_delete_confirmation_msg),
                    ActivityUtils.findActivity(activity).getResources().getString(R.string.ok),  ActivityUtils.findActivity(activity).getResources().getString(R.string.cancel), itemPosition )
                    .show(activity.getFragmentManager(), "deleteItemConfirmationDialog");

        }

    }
}
