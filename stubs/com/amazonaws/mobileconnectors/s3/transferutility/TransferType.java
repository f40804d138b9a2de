package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the cloud storage SDK's transfer direction (works only against the vendor's
 * services).
 */
public enum TransferType {
    UPLOAD, DOWNLOAD, ANY
}
