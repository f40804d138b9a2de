/*
 * Handles a tap on a comment's author in the details screen. It picks an owner value from the
 * current language setting and asks DetailsFragment to open the tag screen for that author. It
 * passes the media item's sort index, the author's name and image URL, and the avatar and name
 * views.
 */
package com.solnoto.chillx.fragment;

import android.view.View;
import android.widget.TextView;

import com.solnoto.chillx.model.Comment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.view.CircleImageView;

final class CommentAuthorClickListener implements View.OnClickListener {

    final DetailsFragment detailsFragment;

    final Comment comment;

    final CircleImageView avatar;

    final TextView nameView;

    /**
     * Each instance is bound to one comment and its two views, so each comment row needs its own
     * listener.
     */
    CommentAuthorClickListener(DetailsFragment detailsFragment, Comment comment, CircleImageView avatar, TextView nameView) {
        this.detailsFragment = detailsFragment;
        this.comment = comment;
        this.avatar = avatar;
        this.nameView = nameView;
    }

    @Override
    public void onClick(View v) {
        // In English the owner is comment.name, otherwise comment.id as a string. comment.name
        // is also passed separately.
        String owner = UserPrefs.getInstance(ActivityUtils.getApplication(detailsFragment)).settings.getLanguage().equals(LanguageFragment.Language.English.code) ? comment.name : (""+comment.id);
        detailsFragment.openTagScreen(detailsFragment.mediaItem.getSortIndex(), comment.name, owner,  comment.imageUrl, avatar, nameView);
    }

}
