package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the cloud storage SDK's transfer listener (works only against the vendor's
 * services).
 */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
