// Stand-in for the Google API client's JSON object parser (not served): reads the people service's
// person (com.google.b.b.a.a.a.h) from a response's content.
package com.google.b.a.c;

import com.google.b.b.a.a.a.a_2;
import com.google.b.b.a.a.a.c_2;
import com.google.b.b.a.a.a.h;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class JsonObjectParser {

    public final Object a(InputStream in, Charset charset, Class<?> type) throws IOException {
        // Only the person type is read here; the real parser maps JSON keys onto any data class.
        if (type != h.class) {
            throw new IllegalArgumentException("Cannot parse " + type);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        try {
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), charset));
            h person = new h();
            JSONArray ageRanges = json.optJSONArray("ageRanges");
            if (ageRanges != null) {
                person.a = new ArrayList<a_2>();
                for (int i = 0; i < ageRanges.length(); i++) {
                    a_2 ageRange = new a_2();
                    ageRange.a = ageRanges.getJSONObject(i).getString("ageRange");
                    person.a.add(ageRange);
                }
            }
            JSONArray genders = json.optJSONArray("genders");
            if (genders != null) {
                person.b = new ArrayList<c_2>();
                for (int i = 0; i < genders.length(); i++) {
                    c_2 gender = new c_2();
                    gender.a = genders.getJSONObject(i).getString("value");
                    person.b.add(gender);
                }
            }
            return person;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
