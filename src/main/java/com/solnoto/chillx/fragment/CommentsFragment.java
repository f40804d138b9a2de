/*
 * Shows either the comments on a media item or the replies under one comment, depending on whether
 * the arguments hold "record" or "commentObj". onCreate fills a template ItemFeedback, newComment,
 * whose fields select the thread: fetchComments hands it to ModelListTask, and sending copies it
 * into a SingleActionResultTask. Every async result comes back through onTaskResult, which tells
 * the tasks apart by the simple class name in result[1]. It then updates the shared comments list,
 * the adapter and the toolbar count. Local broadcasts announce added and deleted comments and
 * replies, and the two receivers keep this screen's titles and reply counts in step.
 */
package com.solnoto.chillx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.adapter.CommentsAdapter;
import com.solnoto.chillx.model.ItemFeedback;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.ActionResultTask;
import com.solnoto.chillx.tasks.ModelListTask;
import com.solnoto.chillx.tasks.SingleActionResultTask;
import com.solnoto.chillx.tasks.SubmitRatingTask;
import com.solnoto.chillx.ui.VoteHandler;
import com.solnoto.chillx.util.ActivityUtils;
import com.solnoto.chillx.util.AsyncTaskRunner;

import java.util.ArrayList;
import java.util.List;

public class CommentsFragment extends BaseFragment implements View.OnClickListener, VoteHandler.VoteListener {
    public static final String TAG = CommentsFragment.class.getSimpleName();
    /**
     * Template for the thread: count holds the media item's file id or the parent's count, and in
     * reply mode duration holds the parent's sequence. onTaskResult reads a non-zero duration as
     * reply mode.
     */
    private ItemFeedback newComment;
    private ImageView sendButton;
    private EditText commentInput;
    private CommentsAdapter adapter;
    private TextView emptyView;
    private MediaItem record;
    private ItemFeedback parentComment;
    private Resources resources;
    private RecyclerView commentsList;
    private ModelListTask fetchTask;
    /**
     * Taken from record.getChapterCount() or the "isUGC" argument and passed unchanged to every
     * task and to VoteHandler.
     */
    public int isUgc;

    /**
     * Backs the adapter directly, so every change here is followed by the matching adapter
     * notification.
     */
    private List<ItemFeedback> comments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newComment = new ItemFeedback();
        HostActivity activity = (HostActivity) ActivityUtils.findActivity(this);
        Bundle args = getArguments();
        resources = ActivityUtils.findActivity(this).getResources();
        // A "record" argument means comment mode; otherwise the parent comment is read from
        // "commentObj". Either way getArguments() must not be null.
        if (args.containsKey("record")) {
            record = (MediaItem) args.getSerializable("record");
            // record.ageRating serves as the comment count in the title, and updateCount keeps the
            // two in step.
            activity.setToolbarTitle(record.ageRating + " " + resources.getString(R.string.comments));
            newComment.count = record.getFileId();
            isUgc = record.getChapterCount();
        } else {
            parentComment = (ItemFeedback) args.getSerializable("commentObj");
            // The parent's sequence goes into duration so that new replies and fetched replies are
            // tied to that parent. count is copied so they target the same item.
            newComment.duration = parentComment.sequence;
            newComment.count = parentComment.count;
            isUgc = args.getInt("isUGC");
            activity.setToolbarTitle(parentComment.sourceId + " " + resources.getString(R.string.replies));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_list, container, false);
        commentInput = (EditText) view.findViewById(R.id.etAddComment);
        sendButton = (ImageView) view.findViewById(R.id.ivSendComment);
        commentsList = (RecyclerView) view.findViewById(R.id.rvCommentsList);
        sendButton.setOnClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.tvNoDataFound);
        // The empty-state text follows the mode: no comments for a record, no replies for a parent
        // comment.
        if (record != null) {
            emptyView.setText(ActivityUtils.findActivity(this).getResources().getString(R.string.no_comments_found));
        } else {
            emptyView.setText(ActivityUtils.findActivity(this).getResources().getString(R.string.no_replies_found));
        }

        final LinearLayoutManager manager = new LinearLayoutManager(ActivityUtils.findActivity(this));
        commentsList.setLayoutManager(manager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter outlives view recreation, so comments are fetched once per fragment
        // instance. The rebuilt RecyclerView still needs setAdapter each time.
        if (adapter == null) {
            adapter = new CommentsAdapter(this, comments);
            fetchComments();
        }
        commentsList.setAdapter(adapter);
    }

    private void fetchComments() {
        ((HostActivity) ActivityUtils.findActivity(this)).showProgress();
        fetchTask = new ModelListTask(ActivityUtils.getApplication(this), this, newComment, isUgc);
        AsyncTaskRunner.executeTask(fetchTask, new Void[0]);
    }

    @Override
    public void onTaskResult(Object[] result) {
        // result[1] names the task that produced the result; a result with one element or none
        // matches no branch and is ignored.
        if (result.length > 1 && result[1].equals(ModelListTask.class.getSimpleName())) {
            List<ItemFeedback> response = (List<ItemFeedback>) result[0];
            // Fetched items are appended and the list scrolls to the last one. For example, 5
            // items scroll to position 4, and updateCount(5) replaces the stored count with 5.
            if(!response.isEmpty()) {
                this.comments.addAll(response);
                adapter.notifyDataSetChanged();
                commentsList.scrollToPosition(comments.size() - 1);
                updateCount(response.size());
            } else {
                emptyView.setVisibility(View.VISIBLE);
                commentsList.setVisibility(View.GONE);
            }
            ((HostActivity) ActivityUtils.findActivity(this)).hideProgress();
        } else if (result.length > 1 && result[1].equals(SingleActionResultTask.class.getSimpleName())) {
            // Input and the real click listener come back whether or not the send succeeded,
            // undoing what onClick disabled.
            commentInput.setEnabled(true);
            sendButton.setOnClickListener(this);
            if ((boolean) result[0]) {
                emptyView.setVisibility(View.GONE);
                commentsList.setVisibility(View.VISIBLE);
                commentInput.setText("");
                // result[2] is the posted comment; it is added at the end and shown there.
                ItemFeedback comment = (ItemFeedback) result[2];
                comments.add(comment);
                int lastItem = this.comments.size() - 1;
                adapter.notifyItemInserted(lastItem);
                commentsList.scrollToPosition(lastItem);

                // In comment mode the count rises by one (3 becomes 4) and "commentAdded" carries
                // the updated record. While resumed, this fragment's own recordReceiver receives
                // it too.
                if(record != null) {
                    updateCount(record.ageRating + 1);
                    Intent commentAdded = new Intent("commentAdded");
                    commentAdded.putExtra("record", record);
                    LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).sendBroadcast(commentAdded);

                    // A fresh template replaces the one just sent, keeping only the record's file
                    // id.
                    newComment = new ItemFeedback();
                    newComment.count = record.getFileId();
                }

                // In reply mode the parent's sourceId is the reply count; it rises by one and
                // "replyAdded" carries the updated parent.
                if(newComment.duration != 0) {
                    updateCount(parentComment.sourceId + 1);
                    Intent commentAdded = new Intent("replyAdded");
                    commentAdded.putExtra("commentObj", parentComment);
                    LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).sendBroadcast(commentAdded);
                }

            } else {
                Toast.makeText(ActivityUtils.findActivity(this), ActivityUtils.getResources(this).getString(R.string.comment_sending_failed), Toast.LENGTH_LONG).show();
            }
        } else if (result.length > 1 && result[1].equals(ActionResultTask.class.getSimpleName())) {
            ItemFeedback comment = (ItemFeedback) result[2];
            // The row is found with indexOf, so the returned object must equal an element of
            // comments.
            adapter.notifyItemChanged(comments.indexOf(comment));
        } else if (result.length > 1 && result[1].equals(SubmitRatingTask.class.getSimpleName())) {
            ItemFeedback comment = (ItemFeedback) result[2];
            // The index is taken before removal so that notifyItemRemoved gets the old position.
            int index = comments.indexOf(comment);
            // A true result removes the comment; a false one puts the row back in SINGLE mode and
            // redraws it.
            if ((boolean) result[0]) {
                comments.remove(comment);
                adapter.notifyItemRemoved(index);

                if(record!=null) {
                    // The count drops by one and "commentDeleted" tells listeners about the
                    // updated record.
                    updateCount(record.ageRating - 1);
                    Intent commentDeleted = new Intent("commentDeleted");
                    commentDeleted.putExtra("record", record);
                    LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).sendBroadcast(commentDeleted);
                }

                // A non-zero duration marks the removed item as a reply, so the parent's reply
                // count drops instead.
                if(comment.duration != 0) {
                    updateCount(parentComment.sourceId - 1);
                    Intent commentAdded = new Intent("replyDeleted");
                    commentAdded.putExtra("commentObj", parentComment);
                    LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).sendBroadcast(commentAdded);
                }

                // Removing the last item swaps the list for the empty view.
                if(comments.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    commentsList.setVisibility(View.GONE);
                }
            } else {
                comments.get(index).mode = ItemFeedback.ViewMode.SINGLE;
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSendComment: {
                // Only an empty field is skipped; text made only of spaces is still sent.
                if (!commentInput.getText().toString().isEmpty()) {
                    commentInput.setEnabled(false);
                    newComment.description = commentInput.getText().toString();
                    // Ignore further taps until the send task reports back
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    // The task gets a copy holding only count, description and duration, with
                    // hidden set to true.
                    ItemFeedback comment = new ItemFeedback();
                    comment.count = newComment.count;
                    comment.description = newComment.description;
                    comment.duration = newComment.duration;
                    comment.hidden = true;
                    AsyncTaskRunner.executeTask(new SingleActionResultTask(ActivityUtils.getApplication(this), this, comment, isUgc), new String[0]);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters it, so it is registered again on each resume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("commentAdded");
        intentFilter.addAction("commentDeleted");
        LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).registerReceiver(recordReceiver, intentFilter);
        // Refetches only when the list is empty and no fetch is pending or running. This covers
        // returning to a screen whose earlier fetch came back empty.
        if (comments.isEmpty() && (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED)) {
            fetchComments();
        }
    }

    /**
     * Rewrites the title with the count from the broadcast record. It is only registered between
     * onResume and onPause.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaItem updatedRecord = (MediaItem) intent.getSerializableExtra("record");
            ((HostActivity) ActivityUtils.findActivity(CommentsFragment.this)).setToolbarTitle(updatedRecord.ageRating + " " + resources.getString(R.string.comments));
        }
    };

    /**
     * A parent with duration 0 is a top-level comment and is matched by its own sequence.
     * Otherwise the row matched is the one whose sequence equals the parent's duration. Only the
     * first match gets the new sourceId and a redraw.
     */
    public BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ItemFeedback updatedComment = (ItemFeedback) intent.getSerializableExtra("commentObj");
            if(updatedComment.duration == 0) {
                for (ItemFeedback comment : comments) {
                    if (comment.sequence == updatedComment.sequence) {
                        comment.sourceId = updatedComment.sourceId;
                        adapter.notifyItemChanged(comments.indexOf(comment));
                        break;
                    }
                }
            } else {
                for (ItemFeedback comment : comments) {
                    if (comment.sequence == updatedComment.duration) {
                        comment.sourceId = updatedComment.sourceId;
                        adapter.notifyItemChanged(comments.indexOf(comment));
                        break;
                    }
                }
            }
        }
    };

    /**
     * A new VoteHandler is made for each vote and is given the current and requested ratings.
     */
    public void voteComment(ItemFeedback comment, ItemFeedback.Rating rating) {
        VoteHandler voteHandler = new VoteHandler(ActivityUtils.getApplication(this), this);
        voteHandler.currentVote = comment.rating;
        voteHandler.newVote = rating;
        voteHandler.isUgc = isUgc;
        // Switching directly between like and dislike
        voteHandler.switching = voteHandler.currentVote == ItemFeedback.Rating.LIKE && voteHandler.newVote == ItemFeedback.Rating.DISLIKE
                || voteHandler.currentVote == ItemFeedback.Rating.DISLIKE && voteHandler.newVote == ItemFeedback.Rating.LIKE;
        if (voteHandler.switching) {
            // LIKE to DISLIKE sends DISLIKE_NEGATIVE's value, and DISLIKE to LIKE sends
            // LIKE_NEGATIVE's value. Any other pair sends currentVote.value.
            if (voteHandler.currentVote == ItemFeedback.Rating.LIKE && rating == ItemFeedback.Rating.DISLIKE) {
                voteHandler.sendVote(comment, ItemFeedback.Rating.DISLIKE_NEGATIVE.value);
            } else {
                voteHandler.sendVote(comment, ItemFeedback.Rating.LIKE_NEGATIVE.value);
            }
        } else {
            voteHandler.sendVote(comment, voteHandler.currentVote.value);
        }
    }

    @Override
    public void onVoteChanged(ItemFeedback target) {
        // Redraws the voted row, found by equality in comments.
        adapter.notifyItemChanged(comments.indexOf(target));
    }

    /**
     * Writes the new count into the record or the parent comment, whichever this screen shows, and
     * then rebuilds the title from that stored value.
     */
    private void updateCount(int count) {
        if(record != null) {
            record.ageRating = count;
            ((HostActivity) ActivityUtils.findActivity(this)).setToolbarTitle(record.ageRating + " " + resources.getString(R.string.comments));
        } else {
            parentComment.sourceId = count;
            ((HostActivity) ActivityUtils.findActivity(this)).setToolbarTitle(parentComment.sourceId + " " + resources.getString(R.string.replies));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in each onResume.
        LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).unregisterReceiver(recordReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reply screen opened from a row reports while this one is paused, so commentReceiver
        // (registered by the adapter) stays until the fragment ends.
        LocalBroadcastManager.getInstance(ActivityUtils.findActivity(this)).unregisterReceiver(commentReceiver);
    }

}
