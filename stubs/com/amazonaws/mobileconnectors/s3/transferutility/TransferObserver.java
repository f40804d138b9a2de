package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cloud storage SDK's transfer observer (works only against the vendor's
 * services): passes one transfer's progress, errors and states to the listener set on it, on the
 * main thread. A listener set late is told the progress so far and, if the transfer ended, its
 * last state at once.
 */
public class TransferObserver {
    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;
    private long bytesTransferred;
    private long bytesTotal;

    TransferObserver(int id, long bytesTotal) {
        this.id = id;
        this.bytesTotal = bytesTotal;
    }

    public int getId() {
        return id;
    }

    public synchronized TransferState getState() {
        return state;
    }

    public synchronized long getBytesTransferred() {
        return bytesTransferred;
    }

    public synchronized long getBytesTotal() {
        return bytesTotal;
    }

    /**
     * This replays the progress so far, and an ended state, to a listener set late. The AWS SDK
     * only registers the listener for later updates.
     */
    public synchronized void setTransferListener(final TransferListener listener) {
        this.listener = listener;
        final TransferState ended = state;
        final long current = bytesTransferred;
        final long total = bytesTotal;
        if (listener != null && current > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgressChanged(id, current, total);
                }
            });
        }
        if (listener != null && (ended == TransferState.COMPLETED || ended == TransferState.FAILED
                || ended == TransferState.CANCELED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(id, ended);
                }
            });
        }
    }

    synchronized void changeState(final TransferState newState) {
        state = newState;
        final TransferListener target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onStateChanged(id, newState);
                }
            });
        }
    }

    synchronized void changeProgress(final long current, final long total) {
        bytesTransferred = current;
        bytesTotal = total;
        final TransferListener target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onProgressChanged(id, current, total);
                }
            });
        }
    }

    synchronized void error(final Exception e) {
        final TransferListener target = listener;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onError(id, e);
                }
            });
        }
    }
}
