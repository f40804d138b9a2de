/*
 * Sends a comment vote through an ActionResultTask and relays the server's answer to the listener.
 * sendVote starts the task with the comment, the vote value and the isUgc value at the time of the
 * call. onTaskResult takes the third result element as the updated comment and passes it to
 * onVoteChanged.
 */
package com.solnoto.chillx.ui;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.model.ItemFeedback;
import com.solnoto.chillx.tasks.ActionResultTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

/**
 * Sends a like or dislike of a comment to the server (ActionResultTask) and tells the listener
 * when the server has answered, so the comment's row is redrawn.
 */
public class VoteHandler implements ItemsCallback {

    public interface VoteListener {
        void onVoteChanged(ItemFeedback target);
    }

    private final ChillX app;
    private final VoteListener listener;
    public ItemFeedback.Rating currentVote;
    public ItemFeedback.Rating newVote;
    public int isUgc;
    public boolean switching;

    public VoteHandler(ChillX app, VoteListener listener) {
        this.app = app;
        this.listener = listener;
    }

    /** value is the comment action sent, a Rating value. */
    public void sendVote(ItemFeedback comment, int value) {
        AsyncTaskRunner.executeTask(new ActionResultTask(app, this, comment, value, isUgc));
    }

    @Override
    public void onTaskResult(Object[] result) {
        // The comment is read from the third slot and cast; a shorter array, or another type in
        // that slot, throws here.
        listener.onVoteChanged((ItemFeedback) result[2]);
    }

    @Override
    public void onTaskProgress(Object[] values) {
    }
}
