package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the social SDK's graph requests (not served). Instead of the social network's
 * servers it answers from the user the run supplies with {@link #setUser(JSONObject)} (an object
 * with "id", profile fields and, optionally, "videos"): "/me" and "/{id}" give the user's fields
 * that the "fields" parameter names, "/{id}/videos/uploaded" gives {"data": videos}. Without a
 * token, a user or a matching path the response holds no object. Like the SDK's, the callback runs
 * later on the main thread.
 */
public class GraphRequest {

    /** Callback of a request. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Callback of a request for the logged-in user. */
    public interface c_2 {
        void a(JSONObject user);
    }

    private static JSONObject user;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    /** Parameters. */
    public Bundle d;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.d = parameters != null ? parameters : new Bundle();
        this.method = method;
        this.callback = callback;
    }

    /** Sets the social network's user that logins sign in as and requests read. */
    public static void setUser(JSONObject supplied) {
        user = supplied;
    }

    /** A request for the logged-in user ("/me"). */
    public static GraphRequest a(AccessToken accessToken, final c_2 callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.a(response.a);
                }
            }
        });
    }

    /** Runs the request; the callback gets the answer on the main thread. */
    public final void b() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        // POST and DELETE requests also get no object and change nothing here, where the SDK sends
        // them to the social network's servers.
        if (accessToken == null || user == null || method != HttpMethod.GET) {
            return null;
        }
        String id = user.optString("id");
        try {
            if (graphPath.equals("/me") || graphPath.equals("/" + id)) {
                return fields(user, d.getString("fields"));
            }
            if (graphPath.equals("/" + id + "/videos/uploaded")) {
                JSONArray videos = user.optJSONArray("videos");
                return new JSONObject().put("data", videos != null ? videos : new JSONArray());
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    /** The object's id and the named fields it has; without names, its id and name. */
    private static JSONObject fields(JSONObject object, String names) throws JSONException {
        JSONObject result = new JSONObject();
        String wanted = "," + (names != null ? names : "id,name") + ",id,";
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (wanted.contains("," + key + ",")) {
                result.put(key, object.get(key));
            }
        }
        return result;
    }
}
