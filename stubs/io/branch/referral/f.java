package io.branch.referral;

/** Stand-in for the share-link SDK's error (not served): why no link was made. */
public class f {
    private final String message;

    public f(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
