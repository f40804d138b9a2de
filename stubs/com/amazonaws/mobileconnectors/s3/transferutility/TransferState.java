package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the cloud storage SDK's transfer states (works only against the vendor's services).
 */
public enum TransferState {
    /**
     * Fewer states than the SDK's enum, which also has PAUSED, WAITING_FOR_NETWORK and UNKNOWN.
     */
    WAITING, IN_PROGRESS, COMPLETED, CANCELED, FAILED
}
