/*
 * Marks and unmarks downloaded files in the app's external Downloads folder with a fixed byte
 * prefix, and builds a hex MD5 key. Both file methods read the whole file into memory and test it
 * with startsWithPrefix. They rewrite the file only when a change is needed, so calling either one
 * twice changes nothing more. writeWithPrefix must come before readAndStripPrefix for the strip to
 * do anything. I/O failures are printed, not thrown.
 */
package com.solnoto.chillx.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded files kept in the app's external Downloads folder, where DownloadManager saves them,
 * and the request key made from a secret and a time.
 * A stored download carries {@link #PREFIX} at its start until it is handed to the installer.
 */
public final class FileStore {
    /**
     * Seven bytes: six letters and a newline. Every length check below uses PREFIX.length.
     */
    static final byte[] PREFIX = "CHILLX\n".getBytes(StandardCharsets.US_ASCII);

    private FileStore() {
    }

    /** Puts the prefix in front of the file's content, once. */
    public static void writeWithPrefix(Context context, String fileName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        try {
            byte[] content = read(file);
            if (startsWithPrefix(content)) {
                return;
            }
            // Opening the stream truncates the file, which is why the content was read into memory
            // first.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(PREFIX);
                out.write(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Takes the prefix off the file's start, if it is there. */
    public static void readAndStripPrefix(Context context, String fileName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        try {
            byte[] content = read(file);
            if (!startsWithPrefix(content)) {
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // For a 107-byte file this writes bytes 7 to 106, the 100 bytes that followed the
                // prefix.
                out.write(content, PREFIX.length, content.length - PREFIX.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean startsWithPrefix(byte[] content) {
        // A file shorter than the prefix, an empty one included, counts as unmarked.
        if (content.length < PREFIX.length) {
            return false;
        }
        for (int i = 0; i < PREFIX.length; i++) {
            if (content[i] != PREFIX[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Lower-case hex MD5 of the secret followed by the time in milliseconds. Every Java platform
     * has MD5, so its absence is an error, not a checked case (the multipart requests can't
     * declare it).
     */
    public static String encodeWithTimestamp(String secret, long timestamp) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The time is appended in decimal, so secret "k" with 1000 hashes the text "k1000" as
        // UTF-8.
        byte[] hash = digest.digest((secret + timestamp).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xff turns a negative byte into 0 to 255, so %02x prints two digits;
            // for example, -1 prints as "ff". The 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
