package io.branch.referral;

/** Stand-in for the share-link SDK's names (not served). */
public class m {

    /** The keys under which a link carries the shared content's fields. */
    public enum a_2 {
        ContentTitle, CanonicalIdentifier, CanonicalUrl, ContentKeyWords, ContentDesc, ContentImgUrl, ContentType,
        ContentExpiryTime;

        /** The key as it goes into the link. */
        public final String au = "$" + name();
    }
}
