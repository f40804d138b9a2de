/*
 * Streams files found under a list of folders back to HTTP clients, decrypting them as they are
 * sent. The key and IV are static and shared by every instance: setKey and setIv only store the
 * bytes, and init must run after both so that decrypt has specs to use. serve finds the file with
 * find and writes the status line and headers. It then reads the file one 4096-byte block at a
 * time, decrypts each block from its own start, and trims the first block to the requested offset.
 */
package com.mitenia.saranyuplayer.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the files that DownloadTask stored, decrypted, on this device (port 9990 by default):
 * a GET for /name answers the file "name" of the first root folder that has it. DownloadTask
 * encrypts every 4096-byte block on its own with AES/CTR, the same key and the same IV, so each
 * block is decrypted the same way. A "Range: bytes=N-" request is answered from byte N.
 */
public class EncryptedFileServer extends HttpServer {

    public static final int DEFAULT_PORT = 9990;
    private static final int BLOCK = 4096;
    /**
     * Only the open-ended form, such as "bytes=5000-", is honoured; any other Range value is
     * ignored and the whole file is sent.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private static byte[] key;
    private static byte[] iv;
    /**
     * Built from key and iv by init and read by every decrypt call, so new key bytes take effect
     * only once init runs again.
     */
    private static SecretKeySpec keySpec;
    private static IvParameterSpec ivSpec;

    /**
     * Searched in list order; the first folder that holds the name wins.
     */
    private final List<File> rootDirs;

    public EncryptedFileServer(String hostname, List<File> rootDirs) {
        super(hostname, DEFAULT_PORT);
        this.rootDirs = rootDirs;
    }

    public static void setKey(byte[] keyBytes) {
        key = keyBytes;
    }

    public static void setIv(byte[] ivBytes) {
        iv = ivBytes;
    }

    /** Takes the key and IV set last for the requests that follow. */
    public static void init() {
        keySpec = new SecretKeySpec(key, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    @Override
    protected void serve(String method, String uri, Map<String, String> headers, OutputStream out)
            throws IOException {
        File file = find(uri);
        if (file == null) {
            sendStatus(out, 404, "Not Found");
            return;
        }
        // CTR with no padding keeps the size, so the stored file's length is also the decrypted
        // length sent as Content-Length.
        long length = file.length();
        long start = 0;
        String range = headers.get("range");
        if (range != null) {
            Matcher m = RANGE.matcher(range);
            if (m.matches()) {
                start = Long.parseLong(m.group(1));
            }
        }
        // For a 10000-byte file, bytes=10000- gets 416 while bytes=9999- gets one byte; an empty
        // file skips this check.
        if (start >= length && length > 0) {
            sendStatus(out, 416, "Range Not Satisfiable");
            return;
        }
        Map<String, String> reply = new LinkedHashMap<String, String>();
        reply.put("Content-Type", uri.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        reply.put("Accept-Ranges", "bytes");
        reply.put("Content-Length", String.valueOf(length - start));
        // For bytes=5000- on 10000 bytes this sends Content-Length 5000, Content-Range bytes
        // 5000-9999/10000 and status 206; bytes=0- gets a plain 200.
        if (start > 0) {
            reply.put("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            sendHeader(out, 206, "Partial Content", reply);
        } else {
            sendHeader(out, 200, "OK", reply);
        }
        // HEAD gets the same headers as GET, including the length, but no body.
        if ("HEAD".equals(method)) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            // A block decrypts only from its own start, so reading begins at a block boundary: for
            // start 5000, blockStart is 4096 and the first 904 decrypted bytes are dropped through
            // skip.
            long blockStart = start - start % BLOCK;
            skipFully(in, blockStart);
            byte[] block = new byte[BLOCK];
            int skip = (int) (start - blockStart);
            for (int n; (n = readBlock(in, block)) > 0; ) {
                byte[] plain = decrypt(block, n);
                out.write(plain, skip, n - skip);
                skip = 0;
            }
        } finally {
            in.close();
        }
    }

    private File find(String uri) {
        String name = uri.startsWith("/") ? uri.substring(1) : uri;
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        for (File dir : rootDirs) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * A new cipher for each call restarts the counter at the IV, which lets any block be decrypted
     * on its own. Security errors become IOException; handle swallows it and closes the
     * connection.
     */
    private static byte[] decrypt(byte[] block, int length) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(block, 0, length);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Loops because read may return fewer bytes than asked. The result is 4096 except at end of
     * file, and 0 once nothing is left, which ends serve's loop.
     */
    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int total = 0;
        for (int n; total < block.length && (n = in.read(block, total, block.length - total)) > 0; ) {
            total += n;
        }
        return total;
    }

    /**
     * Loops because skip may skip fewer bytes than asked; a file too short to reach the offset
     * throws after the headers have already gone out.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new IOException("File shorter than the range");
            }
            count -= skipped;
        }
    }
}
