package com.amazonaws;

/**
 * Stand-in for the cloud storage SDK's protocol choice (works only against the vendor's services).
 */
public enum Protocol {
    HTTP, HTTPS
}
