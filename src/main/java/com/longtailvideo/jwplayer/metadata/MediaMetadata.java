/*
 * Carries video and audio stream properties plus a list of c_2 frames, and converts them to and
 * from nested JSON with "video", "audio" and "id3" sections. Instances come from Builder, whose
 * no-arg constructor fills most numbers with -1 and text with empty strings, which matches the
 * defaults fromJson uses. toJson writes each of the four frame classes it recognises as an object
 * tagged with "type", with byte fields in Base64, and fromJson reads those tags back into the same
 * classes. toString returns that JSON as text.
 */
package com.longtailvideo.jwplayer.metadata;

import android.util.Base64;
import android.util.Log;

import com.google.android.a.g.a.b_2;
import com.google.android.a.g.a.c_2;
import com.google.android.a.g.a.e;
import com.google.android.a.g.a.f;
import com.longtailvideo.jwplayer.utils.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaMetadata implements JsonConvertible {

    final int audioBitrate;
    final int videoBitrate;
    final float frameRate;
    final int height;
    final int width;
    final String videoId;
    final String videoMimeType;
    /**
     * droppedFrames is the only public non-final field, so it can be updated after build without
     * making a new Builder.
     */
    public int droppedFrames;
    final int channels;
    final int samplingRate;
    final String audioId;
    final String audioLanguage;
    final String audioMimeType;
    /**
     * This is the same list object the builder held, because build assigns it without copying.
     */
    final List<c_2> id3Frames;

    private MediaMetadata(Builder builder) {
        videoBitrate = builder.videoBitrate;
        frameRate = builder.frameRate;
        height = builder.height;
        width = builder.width;
        videoId = builder.videoId;
        videoMimeType = builder.videoMimeType;
        droppedFrames = builder.droppedFrames;
        channels = builder.channels;
        samplingRate = builder.samplingRate;
        audioBitrate = builder.audioBitrate;
        audioId = builder.audioId;
        audioLanguage = builder.audioLanguage;
        audioMimeType = builder.audioMimeType;
        id3Frames = builder.id3Frames;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject videoData = new JSONObject();
            videoData.put("bitrate", videoBitrate);
            videoData.put("mimeType", videoMimeType);
            videoData.put("frameRate", frameRate);
            videoData.put("id", videoId);
            videoData.put("droppedFrames", droppedFrames);
            videoData.put("width", width);
            videoData.put("height", height);
            object.put("video", videoData);
            JSONObject audioData = new JSONObject();
            audioData.put("channels", channels);
            audioData.put("samplingRate", samplingRate);
            audioData.put("bitrate", audioBitrate);
            audioData.put("mimeType", audioMimeType);
            audioData.put("id", audioId);
            audioData.put("language", audioLanguage);
            object.put("audio", audioData);
            JSONArray id3Array = new JSONArray();
            // Each frame is tested against f, e, b_2 and a_2 in that order. Any other class is
            // logged and left out of the array, so an unknown frame is dropped and the rest of the
            // conversion goes on.
            for (c_2 foo : id3Frames) {
                JSONObject id3Frame = null;
                if (foo instanceof f) {
                    id3Frame = new JSONObject();
                    f txxx = (f) foo;
                    id3Frame.put("type", "TXXX");
                    id3Frame.put("description", txxx.a);
                    id3Frame.put("value", txxx.b);
                } else if (foo instanceof e) {
                    id3Frame = new JSONObject();
                    e priv = (e) foo;
                    id3Frame.put("type", "PRIV");
                    id3Frame.put("owner", priv.a);
                    // Byte payloads are encoded with the DEFAULT flag, and fromJson decodes with
                    // the same flag so the bytes round-trip.
                    id3Frame.put("privateData", Base64.encodeToString(priv.b, Base64.DEFAULT));
                } else if (foo instanceof b_2) {
                    id3Frame = new JSONObject();
                    b_2 geob = (b_2) foo;
                    id3Frame.put("type", "GEOB");
                    id3Frame.put("mimeType", geob.a);
                    id3Frame.put("filename", geob.b);
                    id3Frame.put("description", geob.c);
                    id3Frame.put("data", Base64.encodeToString(geob.d, Base64.DEFAULT));
                } else if (foo instanceof com.google.android.a.g.a.a_2) {
                    id3Frame = new JSONObject();
                    com.google.android.a.g.a.a_2 byteBin = (com.google.android.a.g.a.a_2) foo;
                    id3Frame.put("type", "BYTE_ARRAY");
                    id3Frame.put("id", byteBin.e);
                    id3Frame.put("data", Base64.encodeToString(byteBin.a, Base64.DEFAULT));
                } else {
                    Log.e("Metadata", "Unsupported metadata type: " + foo.getClass());
                }
                if (id3Frame != null) {
                    id3Array.put(id3Frame);
                }
            }
            object.put("id3", id3Array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The "video", "audio" and "id3" keys are required, and so is every field a frame needs for
     * its type. If any is missing, the JSONException is caught and null is returned rather than a
     * partial object. Missing numbers inside a section fall back to -1 and missing strings to
     * empty.
     */
    public static MediaMetadata fromJson(JSONObject object) {
        Builder builder = new Builder();
        try {
            JSONObject videoData = object.getJSONObject("video");
            builder.videoBitrate = videoData.optInt("bitrate", -1);
            builder.videoMimeType = videoData.optString("mimeType");
            // optDouble gives NaN when frameRate is missing or not numeric, and that case maps to
            // -1 to match the builder default. For example, an absent key gives -1 and 29.97 gives
            // 29.97f.
            builder.frameRate = Double.isNaN(videoData.optDouble("frameRate")) ? -1 : (float) videoData.optDouble("frameRate");
            builder.droppedFrames = videoData.optInt("droppedFrames", -1);
            builder.videoId = videoData.optString("id");
            builder.width = videoData.optInt("width", -1);
            builder.height = videoData.optInt("height", -1);
            JSONObject audioData = object.getJSONObject("audio");
            builder.channels = audioData.optInt("channels", -1);
            builder.audioBitrate = audioData.optInt("bitrate", -1);
            builder.samplingRate = audioData.optInt("samplingRate", -1);
            builder.audioMimeType = audioData.optString("mimeType");
            builder.audioId = audioData.optString("id");
            builder.audioLanguage = audioData.optString("language");
            List<c_2> id3 = new ArrayList<>();
            JSONArray id3Data = object.getJSONArray("id3");
            for (int i = 0; i < id3Data.length(); i++) {
                JSONObject o = id3Data.getJSONObject(i);
                String type = o.getString("type");
                // The "type" tag written by toJson selects the class to build. An unknown tag is
                // logged and skipped while the other frames still load.
                switch (type) {
                    case "TXXX": {
                        String description = o.getString("description");
                        String value = o.getString("value");
                        id3.add(new f(description, value));
                        break;
                    }
                    case "PRIV": {
                        String owner = o.getString("owner");
                        byte[] data = Base64.decode(o.getString("privateData"), Base64.DEFAULT);
                        id3.add(new e(owner, data));
                        break;
                    }
                    case "GEOB": {
                        String mimeType = o.getString("mimeType");
                        String filename = o.getString("filename");
                        String description = o.getString("description");
                        byte[] data = Base64.decode(o.getString("data"), Base64.DEFAULT);
                        id3.add(new b_2(mimeType, filename, description, data));
                        break;
                    }
                    case "BYTE_ARRAY": {
                        String id = o.getString("id");
                        byte[] data = Base64.decode(o.getString("data"), Base64.DEFAULT);
                        id3.add(new com.google.android.a.g.a.a_2(id, data));
                        break;
                    }
                    default:
                        Log.e("Metadata", "Unsupported metadata type: " + type);
                }
            }
            builder.id3Frames = id3;
        } catch (JSONException e) {
            e.printStackTrace();
            builder = null;
        }
        return builder != null ? builder.build() : null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Mutable holder for every field. Set what is known, then call build, which copies each value
     * into a new MediaMetadata; id3Frames is passed on as the same list.
     */
    public static final class Builder {
        public int audioBitrate, videoBitrate;
        public float frameRate;
        public int height;
        public int width;
        public String videoId, videoMimeType;
        public int droppedFrames;
        public int channels;
        public int samplingRate;
        String audioId;
        public String audioLanguage, audioMimeType;
        public List<c_2> id3Frames;

        public Builder() {
            videoBitrate = -1;
            frameRate = -1;
            height = width = -1;
            droppedFrames = -1;
            channels = -1;
            samplingRate = -1;
            videoId = "";
            videoMimeType = "";
            audioId = audioLanguage = audioMimeType = "";
            id3Frames = new ArrayList<>();
        }

        /**
         * Starts from an existing instance so a few values can be changed and rebuilt. id3Frames
         * is taken by reference, so adding frames through this builder also changes the list the
         * original instance sees.
         */
        public Builder(MediaMetadata existing) {
            videoBitrate = existing.videoBitrate;
            frameRate = existing.frameRate;
            height = existing.height;
            width = existing.width;
            videoId = existing.videoId;
            videoMimeType = existing.videoMimeType;
            droppedFrames = existing.droppedFrames;
            channels = existing.channels;
            samplingRate = existing.samplingRate;
            audioId = existing.audioId;
            audioBitrate = existing.audioBitrate;
            audioLanguage = existing.audioLanguage;
            audioMimeType = existing.audioMimeType;
            id3Frames = existing.id3Frames;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }

    }
}
