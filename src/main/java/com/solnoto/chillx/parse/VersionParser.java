package com.solnoto.chillx.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a parser to extract the info needed for application updates.
 */
public class VersionParser
{
    private static final String TAG = VersionParser.class.getSimpleName();

    /**
     * These constants are the response keys read by parseVersion.
     */
    public static final String LATEST_VERSION = "latestVersion";

    public static final String API_VERSION = "ApiVersion";

    public static final String IS_MANDATORY = "IsMandatory";

    public static final String APP_URI = "appURI";

    public static final String FILE_SIZE = "File_Size";

    /**
     * Content value class for all version info
     */
    public static final class VersionInfo
    {
        /** The latest version of the app */
        public int latestVersion;

        /** The app URI, null if absent */
        public String appUri;

        /** The API version, -1 until parsed */
        public int apiVersion = -1;

        public String fileSize;

        public boolean mandatory;
    }

    /**
     * Extracts the version info from a version response.
     */
    public static VersionInfo parseVersion(JSONObject jsonObject)
    {
        // Fields are read in order. A JSON error leaves the remaining fields at their defaults, so
        // apiVersion stays -1 if anything before or at ApiVersion fails.
        final VersionInfo info = new VersionInfo();

        try
        {
            // latestVersion arrives as a string. A non-numeric value throws NumberFormatException,
            // which is not caught here.
            info.latestVersion = Integer.parseInt(jsonObject.getString(LATEST_VERSION));

            info.appUri = jsonObject.isNull(APP_URI) ? null : jsonObject.getString(APP_URI);

            info.apiVersion =jsonObject.getInt(API_VERSION);

            info.fileSize = jsonObject.getString(FILE_SIZE);

            // Only the value 1 means mandatory. A missing or null key gives false.
            if ((!jsonObject.isNull(IS_MANDATORY)) && (jsonObject.getInt(IS_MANDATORY) == 1))
                info.mandatory = true;
            else
                info.mandatory = false;

        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }

        return info;
    }
}
