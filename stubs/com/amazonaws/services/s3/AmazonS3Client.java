package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the cloud storage SDK's client (works only against the vendor's services): a
 * bucket is a folder under {@link #root} and an object a file in it. An object's URL is an http
 * URL under {@link #endpoint} once a run sets it (as the service's are), else a file URL. The root is the app's files folder "s3" once a TransferUtility is made for this
 * client, the temporary folder before that.
 */
public class AmazonS3Client {
    final CognitoCachingCredentialsProvider credentials;
    final ClientConfiguration configuration;
    Region region;
    public File root;
    /** Base of the objects' http URLs (set by the run that points the app at its server), or null. */
    public static String endpoint;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
    }

    public void setRegion(Region region) {
        // Only stored here: nothing this client builds reads the region, while the SDK's client
        // takes its service endpoint from the region it is given.
        this.region = region;
    }

    /** Where the object of this bucket and key is (or will be) kept. */
    public File getFile(String bucket, String key) {
        File base = root != null ? root : new File(System.getProperty("java.io.tmpdir"), "s3");
        return new File(new File(base, bucket), key);
    }

    public URL getUrl(String bucket, String key) {
        try {
            if (endpoint != null) {
                return new URL(endpoint + "/" + bucket + "/" + key);
            }
            return getFile(bucket, key).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
