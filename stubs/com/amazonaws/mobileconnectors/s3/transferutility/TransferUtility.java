package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the cloud storage SDK's transfer utility (works only against the vendor's
 * services): an upload copies the file, on a background thread, to the folder of its bucket and
 * key (see {@link AmazonS3Client#getFile}), reporting progress every 64 KB and its states through
 * the observer. A cancelled upload stops and removes its partial copy.
 */
public class TransferUtility {
    private static final int CHUNK = 64 * 1024;
    /**
     * All uploads of the process run one after another on this single daemon thread, and the
     * transfer list lives only in memory, so a restart forgets any transfer that has not ended.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TransferUtility");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static int nextId = 1;

    private final AmazonS3Client s3;
    private final List<Transfer> transfers = new ArrayList<>();

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.s3 = s3;
        if (s3.root == null) {
            s3.root = new File(context.getFilesDir(), "s3");
        }
    }

    /**
     * No check on the file here: the SDK's upload throws IllegalArgumentException for a null,
     * missing or directory file, while this one accepts it and the copy later reports FAILED when
     * the source cannot be opened.
     */
    public TransferObserver upload(String bucket, String key, File file) {
        final Transfer transfer;
        synchronized (transfers) {
            transfer = new Transfer(new TransferObserver(nextId++, file.length()), TransferType.UPLOAD,
                    file, s3.getFile(bucket, key));
            transfers.add(transfer);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transfer.copy();
                synchronized (transfers) {
                    transfers.remove(transfer);
                }
            }
        });
        return transfer.observer;
    }

    /** Cancels every transfer of this type that has not ended. */
    public void cancelAllWithType(TransferType type) {
        synchronized (transfers) {
            for (Transfer transfer : transfers) {
                if (type == TransferType.ANY || transfer.type == type) {
                    transfer.cancelled = true;
                }
            }
        }
    }

    private static final class Transfer {
        final TransferObserver observer;
        final TransferType type;
        final File source;
        final File target;
        volatile boolean cancelled;

        Transfer(TransferObserver observer, TransferType type, File source, File target) {
            this.observer = observer;
            this.type = type;
            this.source = source;
            this.target = target;
        }

        void copy() {
            if (cancelled) {
                observer.changeState(TransferState.CANCELED);
                return;
            }
            observer.changeState(TransferState.IN_PROGRESS);
            long total = source.length();
            long done = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    observer.changeProgress(done, total);
                }
            } catch (IOException e) {
                target.delete();
                observer.error(e);
                observer.changeState(TransferState.FAILED);
                return;
            }
            if (cancelled) {
                target.delete();
                observer.changeState(TransferState.CANCELED);
            } else {
                observer.changeState(TransferState.COMPLETED);
            }
        }
    }
}
