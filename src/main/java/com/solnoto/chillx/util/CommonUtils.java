/*
 * Stateless helpers used by the UI: dp conversion, localized relative-time and expiry text
 * measured against a clock corrected by the app's time difference, comma-separated integer lists,
 * bitmap down-sampling, durations, sizes and quality labels. Every method works only on its
 * arguments and returns a fresh result.
 */
package com.solnoto.chillx.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.Settings2;
import com.solnoto.chillx.premium.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CommonUtils {

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Resources res, float dp) {
        final float scale = res.getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Only null maps to 0. An empty or non-numeric string throws NumberFormatException.
     */
    public static long parseLongOrZero(String s) {
        return s != null ? Long.parseLong(s) : 0;
    }

    public static String formatTimeAgo(ChillX app, Date instant, Resources resources) {

        // A missing date reads as one minute ago, the same floor formatElapsedSeconds applies to
        // anything under a minute.
        if (instant == null) {
            return "1 " + resources.getString(R.string.min) + " "
                    + resources.getString(R.string.ago);
        }

        // Subtracts app.getTimeDifference() from the device clock before measuring elapsed time.
        long nowMillis = System.currentTimeMillis() - app.getTimeDifference();
        long timeElapsed = (nowMillis - instant.getTime()) / 1000; // i.e., secs

        return formatElapsedSeconds(timeElapsed, resources);
    }

    public static String formatTimeAgoMillis(ChillX app, long instantMillis, Resources resources) {

        long nowMillis = System.currentTimeMillis() - app.getTimeDifference();
        long timeElapsed = (nowMillis - instantMillis) / 1000; // i.e., secs

        return formatElapsedSeconds(timeElapsed, resources);
    }

    /**
     * Picks minutes below one hour, hours below one day and days beyond that, truncating each by
     * integer division. For example, 7300 s gives 2 hours, 30 s is raised to 1 minute, and 90000 s
     * gives 1 day.
     */
    private static String formatElapsedSeconds(long seconds, Resources resources) {
        String timeAgo;

        if (seconds < 60 * 60) {
            long mins = seconds / 60;

            if (mins == 0)
                mins = 1;

            timeAgo = String.format("%s %s %s", String.valueOf(mins),
                    mins > 1 ? resources.getString(R.string.mins) : resources.getString(R.string.min),
                            resources.getString(R.string.ago));

        } else if (seconds < 60 * 60 * 24) {
            long hr = seconds / (60 * 60);

            timeAgo = String.format("%s %s %s", String.valueOf(hr),
                    hr > 1 ? resources.getString(R.string.hrs) : resources.getString(R.string.hr),
                            resources.getString(R.string.ago));

        } else {
            long days = seconds / (60 * 60 * 24);

            timeAgo = String.format("%s %s %s", String.valueOf(days),
                    days > 1 ? resources.getString(R.string.days) : resources.getString(R.string.day),
                            resources.getString(R.string.ago));
        }

        return timeAgo;
    }

    public static String formatTimeUntil(ChillX app, Date futureDate, Resources resources) {

        long nowMillis = System.currentTimeMillis() - app.getTimeDifference();
        long timeUntil = (futureDate.getTime() - nowMillis) / 1000; // in secs

        String timeUntilStr;
        // Uses 30-day months and 365-day years. For example, 86399 s reads as expiring today,
        // 90000 s as in 1 day, and 5184000 s as in 2 months.
        if (timeUntil < 0) {
            timeUntilStr = resources.getString(R.string.expired);
        } else if (timeUntil < 2592000) {// 30 days
            long days = timeUntil / 86400;
            if (days < 1) {
                timeUntilStr = resources.getString(R.string.expires) + " "
                        + resources.getString(R.string.today);
            } else {
                timeUntilStr = resources.getString(R.string.expires_in) + " " + days
                        + " " + (days == 1 ? resources.getString(R.string.day) : resources.getString(R.string.days));
            }
        } else if (timeUntil < 31536000) {// 365 days
            long months = timeUntil / 2592000;

            timeUntilStr = resources.getString(R.string.expires_in) + " " + months
                    + " "
                    + (months == 1 ? resources.getString(R.string.month) : resources.getString(R.string.months));
        } else {
            long years = timeUntil / 31536000;

            timeUntilStr = resources.getString(R.string.expires_in) + " " + years + " "
                    + (years == 1 ? resources.getString(R.string.year) : resources.getString(R.string.years));
        }

        return timeUntilStr;
    }

    /**
     * Items that fail to parse are skipped and mark the app's data as invalid instead of throwing.
     * Spaces are not trimmed, so "1,x, 3" yields [1] and triggers setDataValid(false) twice.
     */
    public static List<Integer> parseIntList(ChillX app, String s) {

        List<Integer> list = new ArrayList<Integer>();

        if (s != null && !s.isEmpty()) {
            for (String item : s.split(",")) {
                try {
                    list.add(Integer.parseInt(item));
                } catch (Exception e) {
                    app.setDataValid(false);
                }
            }
        }

        return list;
    }

    /**
     * Inverse of parseIntList, with no separator before the first item. An empty list gives "".
     */
    public static String joinIntList(List<Integer> list) {
        String res = "";
        for (int v : list) {
            if (!res.isEmpty()) {
                res += ",";
            }
            res += v;
        }

        return res;
    }

    /**
     * Reads only the bounds first, then halves until both sides are under 512. For example,
     * 2000×1000 goes to 1000×500 and then 500×250, so inSampleSize is 4. A file whose bounds
     * cannot be read skips the loop and decodes with a scale of 1.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        final int MAX_MEMORY = 512;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while (width >= MAX_MEMORY || height >= MAX_MEMORY) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns null when the value does not match the format.
     */
    public static Date parseDate(String value, String format) {
        Date d = null;
        try {
            d = new SimpleDateFormat(format, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Scales by 125/1024 and truncates. For example, 2048 gives 250.
     */
    public static int bitrateToLevel(double bitrate) {
        return (int) (125 * bitrate / 1024);
    }

    public static char indexToChar(int index) {
        // 0 -> '-', 1..10 -> '0'..'9', 11..36 -> 'A'..'Z', 37 -> '_', then 'a' onwards.
        char start = 'A';
        char previousChar = '0';
        if (index == 0) {
            index = '-';
        } else if (index <= 10) {
            index = previousChar + index - 1;
        } else if (index <= 10 + 26) {
            index = start + index - 11;
        } else if (index == 10 + 26 + 1) {
            index = '_';
        } else {
            // 38 gives 'a' and 63 gives 'z'.
            index = 'a' + index - 38;
        }

        return (char) index;
    }

    /**
     * Values that match no StreamingQuality name are returned unchanged.
     */
    public static String getVideoQualityLabel(Resources resources, String streamingQuality) {
        String ret = streamingQuality;

        if (streamingQuality.equals(Settings2.StreamingQuality.TvHD.name())) {
            ret = resources.getString(R.string.video_quality_tv_hd);
        } else if (streamingQuality.equals(Settings2.StreamingQuality.High.name())) {
            ret = resources.getString(R.string.video_quality_high);
        } else if (streamingQuality.equals(Settings2.StreamingQuality.Medium.name())) {
            ret = resources.getString(R.string.video_quality_medium);
        } else if (streamingQuality.equals(Settings2.StreamingQuality.Low.name())) {
            ret = resources.getString(R.string.video_quality_low);
        }

        return ret;
    }

    /**
     * A size in bytes as MB, or as GB from 1 GB up, with one decimal.
     */
    public static String formatSize(Resources resources, long bytes) {
        double mb = bytes / (1024.0 * 1024.0);
        // Switches to GB at 1024 MB. For example, 1610612736 bytes is 1536 MB, printed as "1.5
        // GB". Locale.US keeps a decimal point regardless of the device locale.
        if (mb < 1024) {
            return String.format(Locale.US, "%.1f %s", mb, resources.getString(R.string.size_mb));
        }
        return String.format(Locale.US, "%.1f %s", mb / 1024, resources.getString(R.string.size_gb));
    }

    /**
     * Requires a non-empty string. For an empty string, substring(-1) throws.
     */
    public static String lastChar(String str) {
        return str.substring(str.length() - 1);
    }

    /**
     * Takes milliseconds, drops the fraction of a second, and leaves out the hour field when it is
     * zero. For example, 3725000 ms gives 01:02:05 and 65000 ms gives 01:05. Hours are not wrapped
     * at 24.
     */
    public static String formatDuration(long duration) {
        String ret = "";
        long seconds = duration / 1000;
        long hours = (seconds / 3600);
        long mins = (seconds - hours * 3600) / 60;
        seconds = seconds - hours * 3600 - mins * 60;

        String leadingZero = "%02d";
        if (hours != 0) {
            ret += String.format(leadingZero, hours) + ":";
        }
        ret += String.format(leadingZero, mins) + ":" + String.format(leadingZero, seconds);

        return ret; // "hh:mm:ss" or "mm:ss"
    }

    /**
     * Same arithmetic and output as formatDuration.
     */
    public static String formatDurationHms(long duration) {
        String ret = "";
        long seconds = duration / 1000;
        long hours = (seconds / 3600);
        long mins = (seconds - hours * 3600) / 60;
        seconds = seconds - hours * 3600 - mins * 60;

        String leadingZero = "%02d";
        if (hours != 0) {
            ret += String.format(leadingZero, hours) + ":";
        }
        ret += String.format(leadingZero, mins) + ":" + String.format(leadingZero, seconds);

        return ret; // "hh:mm:ss" or "mm:ss"
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it stay at or above 600. For
     * example, 2400×1800 has halves of 1200×900; size 2 leaves 600×450, which fails, so the result
     * is 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options options) {
        int reqSize = 600;

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqSize || width > reqSize) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqSize
                    && (halfWidth / inSampleSize) >= reqSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
