/*
 * Binds comment rows in a RecyclerView list: author, relative time, text, avatar, like, dislike
 * and reply counts, plus reply, delete, like and dislike controls on each row. onBindViewHolder
 * reads each ItemFeedback from the shared list. Taps change the views and also the item itself, so
 * a later rebind redraws from the item's fields. Votes change the counts locally, then report the
 * new and the prior rating to the owning CommentsFragment. Replies open CommentsActivity, and
 * deletes start a SubmitRatingTask while a gray overlay covers the row.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoto.chillx.activity.CommentsActivity;
import com.solnoto.chillx.fragment.CommentsFragment;
import com.solnoto.chillx.model.ItemFeedback;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.SubmitRatingTask;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;
import com.solnoto.chillx.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsAdapter extends BaseRewardsAdapter
{

    private static final String TAG = CommentsAdapter.class.getSimpleName();
    /**
     * Owning fragment; it supplies the context for images and time text, the reply broadcast
     * receiver, the isUgc value and voteComment.
     */
    CommentsFragment fragment;
    /**
     * The list passed to the constructor is stored as the same reference, so changes the caller
     * makes to it must be followed by a notify call before the list reflects them.
     */
    private List<ItemFeedback> comments;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,final int position)
    {

        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        final CommentViewHolder holder = (CommentViewHolder) viewHolder;
        final ItemFeedback item=comments.get(position);
        holder.userName.setText(item.title);
        // Turns the item's timestamp into relative text, using the application context and the
        // activity's resources.
        holder.timeAgo.setText(CommonUtils.formatTimeAgoMillis(ActivityUtils.getApplication(fragment),item.timestamp,ActivityUtils.findActivity(fragment).getResources()));
        holder.commentText.setText(item.description);
        // The season, episodeNumber and sourceId fields carry the like, dislike and reply counts
        // shown here; the vote handlers below keep season and episodeNumber in step with these
        // labels.
        holder.likeCount.setText(String.valueOf(item.season));
        holder.dislikeCount.setText(String.valueOf(item.episodeNumber));
        holder.replyCount.setText(String.valueOf(item.sourceId));
        // A null or empty url skips Picasso and sets the default avatar directly, which also
        // clears an image left from a recycled row; otherwise the same drawable serves as
        // placeholder and error image.
        if ((item.url != null) && ( ! item.url.isEmpty() ) )
            Picasso.with(ActivityUtils.getApplication(fragment)).load(item.url).placeholder(R.drawable.profile_black)
                    .error(R.drawable.profile_black).into(holder.photo, null);
        else holder.photo.setImageResource(R.drawable.profile_black);
        // Rows are recycled, so both branches set visibility explicitly; only when hidden is true
        // are the delete control and its separator shown.
        if (item.hidden == true)
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteSeparator.setVisibility(View.VISIBLE);
        }
        else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteSeparator.setVisibility(View.GONE);
        }

        holder.replyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fragment's receiver is registered for both reply broadcasts before
                // CommentsActivity starts, so it can react to replies added or deleted there.
                LocalBroadcastManager.getInstance(ActivityUtils.findActivity(fragment)).registerReceiver(fragment.commentReceiver, new IntentFilter("replyAdded"));
                LocalBroadcastManager.getInstance(ActivityUtils.findActivity(fragment)).registerReceiver(fragment.commentReceiver, new IntentFilter("replyDeleted"));

                Intent i=new Intent(ActivityUtils.findActivity(fragment),CommentsActivity.class);
                Bundle objbndl = new Bundle();
                // The whole comment travels as a Serializable extra, together with the fragment's
                // isUgc value.
                objbndl.putSerializable("commentObj", item);
                objbndl.putInt("isUGC", fragment.isUgc);
                i.putExtras(objbndl);
                fragment.startActivity(i);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Marking the item MULTIPLE makes every later bind keep the gray overlay, even
                // after the row is recycled or the list refreshes.
                item.mode = ItemFeedback.ViewMode.MULTIPLE;

                holder.grayLayer.setVisibility(View.VISIBLE);
                // The request runs as a SubmitRatingTask started through AsyncTaskRunner, given
                // this item and the fragment's isUgc value.
                SubmitRatingTask submit=new SubmitRatingTask(ActivityUtils.getApplication(fragment),fragment, item, fragment.isUgc);
                AsyncTaskRunner.executeTask(submit, new Void[0]);
            }
        });

        // Setting a click listener, even a null one, marks the overlay clickable, so while it is
        // visible it takes taps meant for the row beneath.
        holder.grayLayer.setOnClickListener(null);


        // Icon state comes only from rating: LIKE fills the like icon, DISLIKE fills the dislike
        // icon, and any other value, such as LIKE_NEGATIVE or DISLIKE_NEGATIVE, shows both
        // unfilled.
        if (item.rating == ItemFeedback.Rating.LIKE)
        {
            holder.likeIcon.setImageResource(R.drawable.comment_liked);

            holder.dislikeIcon.setImageResource(R.drawable.comment_dislike);

        }
        else if (item.rating == ItemFeedback.Rating.DISLIKE)
        {
            holder.likeIcon.setImageResource(R.drawable.likegray);

            holder.dislikeIcon.setImageResource(R.drawable.comment_disliked);
        }
        else
        {
            holder.likeIcon.setImageResource(R.drawable.likegray);

            holder.dislikeIcon.setImageResource(R.drawable.comment_dislike);
        }

        holder.likeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The prior rating is kept so that voteComment receives both the old and the new
                // state.
                ItemFeedback.Rating old=item.rating;
                switch (item.rating)
                {
                    // Any rating other than LIKE or DISLIKE becomes LIKE and adds one like; with
                    // season 4, the label and the field both become 5.
                    default:
                        holder.likeIcon.setImageResource(R.drawable.comment_liked);

                        item.rating = ItemFeedback.Rating.LIKE;
                        holder.likeCount.setText(String.valueOf(item.season+1));
                        item.season+=1;
                        break;
                    // Switching from dislike to like moves one vote: season 4 and episodeNumber 2
                    // become 5 likes and 1 dislike.
                    case DISLIKE:
                        holder.dislikeIcon.setImageResource(R.drawable.comment_dislike);
                        holder.dislikeCount.setText(String.valueOf(item.episodeNumber-1));
                        item.episodeNumber = item.episodeNumber-1;

                        item.rating = ItemFeedback.Rating.LIKE;
                        holder.likeIcon.setImageResource(R.drawable.comment_liked);
                        holder.likeCount.setText(String.valueOf(item.season+1));
                        item.season+=1;
                        break;

                    // Tapping like again undoes it: the count drops by one and the rating becomes
                    // LIKE_NEGATIVE, which binds with neutral icons.
                    case LIKE:
                        holder.likeIcon.setImageResource(R.drawable.likegray);
                        item.rating = ItemFeedback.Rating.LIKE_NEGATIVE;
                        holder.likeCount.setText(String.valueOf(item.season-1));
                        item.season-=1;
                        break;

                }
                fragment.voteComment(item, old);
                // Rebinding all rows redraws the icons from item.rating, so the direct image
                // changes above are replaced with the same result.
                notifyDataSetChanged();
            }
        });

        holder.dislikeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ItemFeedback.Rating old=item.rating;
                switch (item.rating)
                {
                    // A prior like is removed first, and execution then continues into default to
                    // add the dislike; season 5 and episodeNumber 2 end as 4 and 3, with rating
                    // DISLIKE.
                    case LIKE:
                        holder.likeIcon.setImageResource(R.drawable.likegray);
                        holder.likeCount.setText(String.valueOf(item.season-1));
                        item.season-=1;
                        // falls through: the like is removed, then the dislike is added

                    default:
                        item.rating = ItemFeedback.Rating.DISLIKE;
                        holder.dislikeIcon.setImageResource(R.drawable.comment_disliked);
                        holder.dislikeCount.setText(String.valueOf(item.episodeNumber+1));
                        item.episodeNumber+=1;
                        break;

                    // A second dislike tap undoes the dislike: episodeNumber drops by one and the
                    // rating becomes DISLIKE_NEGATIVE, which binds with neutral icons.
                    case DISLIKE:
                        item.rating=ItemFeedback.Rating.DISLIKE_NEGATIVE;
                        holder.dislikeIcon.setImageResource(R.drawable.comment_dislike);
                        holder.dislikeCount.setText(String.valueOf(item.episodeNumber-1));
                        item.episodeNumber-=1;
                        break;

                }
                fragment.voteComment(item, old);
                notifyDataSetChanged();
            }
        });
        // A non-zero duration hides the reply button, count and separator, and zero shows them;
        // both branches are written because rows are recycled.
        if(item.duration!=0)
        {
            holder.replyButton.setVisibility(View.GONE);
            holder.replyCount.setVisibility(View.GONE);
            holder.replySeparator.setVisibility(View.GONE);
        }
        else
        {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyCount.setVisibility(View.VISIBLE);
            holder.replySeparator.setVisibility(View.VISIBLE);
        }
        if (item.mode == ItemFeedback.ViewMode.MULTIPLE)
            holder.grayLayer.setVisibility(View.VISIBLE);

        else holder.grayLayer.setVisibility(View.GONE);
    }

    /**
     * Every row uses the same layout, inflated with the parent for its layout params but not
     * attached, since RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.fragment_comments_list_item, viewGroup, false);

        return new CommentViewHolder(itemView);
    }

    public CommentsAdapter(CommentsFragment fragment, List<ItemFeedback> comments)
    {
        this.fragment=fragment;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Caches the row's child views, looked up once per inflated layout, so binding does not repeat
     * the findViewById calls.
     */
    public static final class CommentViewHolder extends RecyclerView.ViewHolder
    {
        ImageView photo;
        TextView userName;
        TextView timeAgo;
        TextView commentText;
        TextView likeCount;
        TextView dislikeCount;
        TextView replyButton;
        TextView replyCount;

        ImageView likeIcon;
        ImageView dislikeIcon;

        TextView deleteButton;

        View replySeparator;
        View likeSeparator;
        View deleteSeparator;

        View grayLayer;

        public CommentViewHolder(View view) {
            super(view);

            photo = (ImageView) view.findViewById(R.id.ivUserPhoto);
            userName = (TextView) view.findViewById(R.id.tvUserName);
            timeAgo = (TextView) view.findViewById(R.id.tvTimeAgo);
            commentText = (TextView) view.findViewById(R.id.tvComment);
            likeCount = (TextView) view.findViewById(R.id.tvLikeCount);
            dislikeCount = (TextView) view.findViewById(R.id.tvDislikeCount);
            replyButton = (TextView) view.findViewById(R.id.tvReply);
            replyCount = (TextView) view.findViewById(R.id.tvReplyCount);
            likeIcon = (ImageView) view.findViewById(R.id.ivCommentLike);
            dislikeIcon = (ImageView) view.findViewById(R.id.ivCommentDislike);
            deleteButton = (TextView) view.findViewById(R.id.tvDeleteComment);
            replySeparator = view.findViewById(R.id.replySeparator);
            likeSeparator = view.findViewById(R.id.likeSeparator);
            deleteSeparator = view.findViewById(R.id.deleteSeparator);
            grayLayer = view.findViewById(R.id.grayLayer);
        }
    }
}
