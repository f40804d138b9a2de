/*
 * Turns an MPD stream into a Manifest in one pass of a pull parser. The loop keeps the current
 * period and the open adaptation set's attributes in local variables. An MPD tag creates the
 * manifest, Period tags append to it, and an AdaptationSet tag starts a representation list. Each
 * Representation adds a Format built from its own attributes, using the set's mimeType and codecs
 * as fallbacks. Closing the set files it under the period's video or audio list. XML errors, a
 * missing MPD element and a bad duration all surface as IOException.
 */
package com.tf.android.dash.library.manifest;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the parts of an MPD the player uses: the duration, the periods, and each period's video
 * and audio adaptation sets with their representations. Other sets (text) are skipped.
 */
final class ManifestParser {

    private static final Pattern DURATION =
            Pattern.compile("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    private ManifestParser() {
    }

    static Manifest parse(InputStream in) throws IOException {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(in, null);
            Manifest manifest = null;
            Period period = null;
            String setId = null;
            String setType = null;
            String setMime = null;
            String setCodecs = null;
            List<Representation> reps = null;
            // Tags are only taken in nesting order. A Period before the MPD, a set outside a
            // period or a representation outside a set is ignored, because each branch first
            // checks for its enclosing object.
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if ("MPD".equals(name)) {
                        manifest = new Manifest(parseDurationMs(xpp.getAttributeValue(null, "mediaPresentationDuration")));
                    } else if ("Period".equals(name) && manifest != null) {
                        period = new Period(xpp.getAttributeValue(null, "id"));
                        manifest.periods.add(period);
                    } else if ("AdaptationSet".equals(name) && period != null) {
                        setId = xpp.getAttributeValue(null, "id");
                        setType = xpp.getAttributeValue(null, "contentType");
                        setMime = xpp.getAttributeValue(null, "mimeType");
                        setCodecs = xpp.getAttributeValue(null, "codecs");
                        reps = new ArrayList<Representation>();
                    } else if ("Representation".equals(name) && reps != null) {
                        String mime = attr(xpp, "mimeType", setMime);
                        // When the set has no contentType, the first representation with a mime
                        // type decides it: video/mp4 gives video. A mime type without a slash
                        // gives an empty type, which matches neither list, so the set is dropped.
                        if (setType == null && mime != null) {
                            setType = mime.substring(0, Math.max(0, mime.indexOf('/')));
                        }
                        Format format = new Format(xpp.getAttributeValue(null, "id"), mime,
                                attr(xpp, "codecs", setCodecs), intAttr(xpp, "bandwidth"),
                                intAttr(xpp, "width"), intAttr(xpp, "height"));
                        // readBaseUrl consumes the representation's children up to its end tag, so
                        // nested elements never reach this loop.
                        reps.add(new Representation(format, readBaseUrl(xpp)));
                    }
                } else if (event == XmlPullParser.END_TAG && "AdaptationSet".equals(xpp.getName()) && reps != null) {
                    AdaptationSet set = new AdaptationSet(setId, reps);
                    // Sets of any other type, and sets whose type stayed null, are read but not
                    // kept.
                    if ("video".equals(setType)) {
                        period.videoSets.add(set);
                    } else if ("audio".equals(setType)) {
                        period.audioSets.add(set);
                    }
                    reps = null;
                }
            }
            if (manifest == null) {
                throw new IOException("No MPD element");
            }
            return manifest;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** The BaseURL inside a Representation, or null. Leaves the parser on the Representation's end tag. */
    private static String readBaseUrl(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String baseUrl = null;
        // Depth of the Representation's start tag; the loop stops at the end tag at this same
        // depth. A BaseURL at any depth inside the representation is read, and a later one
        // replaces an earlier one.
        int depth = xpp.getDepth();
        while (xpp.next() != XmlPullParser.END_DOCUMENT && !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getDepth() == depth)) {
            if (xpp.getEventType() == XmlPullParser.START_TAG && "BaseURL".equals(xpp.getName())) {
                // nextText leaves the parser on BaseURL's end tag, which is deeper than depth, so
                // the loop goes on.
                baseUrl = xpp.nextText().trim();
            }
        }
        return baseUrl;
    }

    private static String attr(XmlPullParser xpp, String name, String fallback) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? value : fallback;
    }

    private static int intAttr(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        // A missing attribute becomes -1, so readers of Format must treat -1 as unknown.
        return value == null ? -1 : Integer.parseInt(value);
    }

    /** An xs:duration such as PT1M30.5S, in milliseconds; -1 when absent. */
    static long parseDurationMs(String value) throws IOException {
        if (value == null) {
            return -1;
        }
        Matcher m = DURATION.matcher(value);
        if (!m.matches()) {
            throw new IOException("Bad duration " + value);
        }
        // Days, hours and minutes are whole numbers, and only seconds may have a fraction. P1DT2H
        // gives 86400 + 7200 = 93600 s, so 93,600,000 ms. Every part is optional, so P or PT alone
        // gives 0. Years, months and weeks do not match and throw.
        double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 86400)
                + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)
                + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60)
                + (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)));
        // The cast drops sub-millisecond parts: 30.0005 S gives 30000 ms.
        return (long) (seconds * 1000);
    }
}
