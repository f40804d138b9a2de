// Stand-in for the Google people service client (not served): people/{id} look-ups with the person
// fields asked for (j). Its transport answers in-process (com.google.b.a.b.u).
package com.google.b.b.a.a;

import com.google.b.a.a.d.GoogleClient;
import com.google.b.a.b.HttpRequestFactory;
import com.google.b.a.b.u;
import com.google.b.b.a.a.a.h;

public class a_2 extends GoogleClient {

    /** The service's root URL; requests never leave the process (see u). */
    public static String rootUrl = "https://people.googleapis.com/";

    public a_2(a_3 builder) {
        super(rootUrl, builder.applicationName, new HttpRequestFactory(builder.transport, builder.credential));
    }

    /** Builder of a client. */
    public static final class a_3 {
        final u transport;
        final com.google.b.a.a.a.a.b.a.a_2 credential;
        String applicationName;

        public a_3(u transport, com.google.b.a.c.a.a_2 jsonFactory, com.google.b.a.a.a.a.b.a.a_2 credential) {
            this.transport = transport;
            this.credential = credential;
        }

        /** Sets the application name. */
        public final a_3 h(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }
    }

    /** The people collection. */
    public class b_2 {

        public b_2() {
        }

        /** Gets a person, e.g. "people/me". */
        public final a_3 a(String resourceName) {
            return new a_3(resourceName);
        }

        /** A person look-up. */
        public final class a_3 extends com.google.b.a.a.d.b_2 {
            /** Person fields, e.g. "genders,ageRanges". */
            public String j;

            a_3(String resourceName) {
                super(a_2.this, "GET", "v1/" + resourceName, null, h.class);
            }

            @Override
            protected String query() {
                return j != null ? "personFields=" + j : "";
            }
        }
    }
}
