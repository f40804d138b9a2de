// Stand-in for the Google API client's HTTP transport (not served). It sends nothing over a network:
// it answers the people service's person look-ups (GET <root>people/me?personFields=...) in-process
// from the person the run supplies for the account the request is made for (setPerson), with only
// the fields asked for. Any other request, or an account without a person, is answered 404.
package com.google.b.a.b;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class u {

    private static final Map<String, JSONObject> persons = new HashMap<String, JSONObject>();

    /** The person (people service JSON, e.g. {"ageRanges":[{"ageRange":"..."}],"genders":[{"value":"male"}]}) of an account. */
    public static void setPerson(String accountName, String json) {
        try {
            persons.put(accountName, new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    final r a(o request) throws IOException {
        String url = request.url.url;
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        Object authorization = request.b.get("Authorization");
        JSONObject person = authorization != null
                ? persons.get(authorization.toString().substring("account ".length())) : null;
        if (!"GET".equals(request.h) || !path.equals(com.google.b.b.a.a.a_2.rootUrl + "v1/people/me")
                || person == null) {
            return new r(request, 404, "Not Found", new byte[0]);
        }
        String fields = "";
        if (query >= 0) {
            for (String parameter : url.substring(query + 1).split("&")) {
                if (parameter.startsWith("personFields=")) {
                    fields = parameter.substring("personFields=".length());
                }
            }
        }
        // Only the fields asked for are copied; the people service also always returns
        // resourceName and etag.
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (person.has(field)) {
                    answer.put(field, person.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return new r(request, 200, "OK", answer.toString().getBytes("UTF-8"));
    }
}
