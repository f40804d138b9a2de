/*
 * Click listener that shares a media item as plain text. It builds a SEND intent with the item's
 * description as the subject and adapter.getShareText(fileId, item) as the body, then starts it
 * from the activity found for the adapter's fragment.
 */
package com.solnoto.chillx.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnoto.chillx.model.MediaItem;

final class HomeAdapter$14 implements View.OnClickListener
{
   final HomeAdapter adapter;
   final MediaItem item;
   final LinearLayout layout;

   HomeAdapter$14(HomeAdapter adapter, MediaItem item2, LinearLayout linearLayout) {
     this.adapter = adapter;
     item = item2;
     layout = linearLayout;
   }

   public final void onClick(View paramView) {
     try
     {
       Intent localIntent = new Intent("android.intent.action.SEND");
       localIntent.setType("text/plain");
       localIntent.putExtra("android.intent.extra.SUBJECT", this.item.getDescription());
       localIntent.putExtra("android.intent.extra.TEXT", adapter.getShareText(this.item.getFileId(), this.item));
       com.solnoto.chillx.util.ActivityUtils.findActivity(adapter.fragment).startActivity(localIntent);
       return;
     }
     catch (ActivityNotFoundException localActivityNotFoundException)
     {
       // startActivity throws ActivityNotFoundException when no installed app handles a text/plain
       // SEND. In that case a short toast is shown instead, using the layout's context because the
       // activity may not be the one at hand.
       Toast.makeText(layout.getContext(), "No application found to send message", Toast.LENGTH_SHORT).show();
     }
   }
}
