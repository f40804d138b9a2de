/*
 * Static helpers for printing errors with stack dumps to standard error, formatting bytes,
 * matching names against wildcards, and handling file paths, URLs and directories.
 */
package com.welmelix.widevinelibrary;

import java.io.File;

class Utils {

    /**
     * Prints every frame of the current thread's stack to standard error except the one at index
     * 1. A SecurityException from getStackTrace is printed instead.
     */
    public static void printCallerStack() {
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            if (st == null) return;
            if (st.length == 0) return;
            for (int i = 0; i < st.length; i++)
                if (i != 1) System.err.println(st[i].toString());

        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Prints the message and then the same stack dump as printCallerStack, so each logged error
     * shows the call path that reached it.
     */
    public static void logError(String err) {
        System.err.println(err);
        try {
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            if (st == null) return;
            if (st.length == 0) return;
            for (int i = 0; i < st.length; i++)
                if (i != 1) System.err.println(st[i].toString());

        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    /**
     * Appends the String.format output for each byte, in array order.
     */
    public static String formatBytes(byte[] buf) {
        String result = "";
        for(int i=0; i < buf.length; i++) {
            result += String.format("", buf[i]);
        }
        return result;
    }

    /**
     * Creates any missing parent directories of f. Returns false only when f has no parent path,
     * as for a bare name like "x.dat".
     */
    public static boolean ensureParentDir(File f) {
        boolean ret = true;
        File parent = f.getParentFile();
        if(parent == null) {
            ret = false;
        }
        else if(parent.exists() == false) {
            if(parent.exists() == false) {
                parent.mkdirs();
            }
        }
        return ret;
    }

    public static boolean matchesWildcard(String s,  String pattern) {
        // Limit -1 keeps empty leading and trailing parts, so "a*" gives ["a",""] and a trailing
        // star still accepts any tail.
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // the first part starts the name and the last one ends it
            int idx = i == parts.length - 1 ? s.length() - part.length() : s.indexOf(part);
            if (idx < 0 || (i == 0 && idx != 0) || !s.startsWith(part, idx)) return false;
            // Drops everything through the match, so later parts search only the remaining text.
            s = s.substring(idx + part.length());
        }
        return true;
    }

    /**
     * Turns backslashes into slashes and returns the last segment after splitting. "a\b/c.txt"
     * gives "c.txt", and "a/b/" gives "b" because split drops trailing empty parts. "/" is
     * returned unchanged because splitting it yields no parts.
     */
    public static String getFileName(String filePath) {
        String ret = filePath.replace('\\', '/');
        String[] tmp = ret.split("/");
        if(tmp == null) ret = null;
        else if(tmp.length > 0) {
            ret = tmp[tmp.length-1];
        }
        return ret;
    }

    /** The URL without its last path segment, e.g. the folder of a manifest. */
    public static String getBaseUrl(String url) {
        int slash = url.lastIndexOf('/');
        return slash > url.indexOf("//") + 1 ? url.substring(0, slash) : url;
    }

    /**
     * True if the path is already a directory or mkdirs created it.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

}
