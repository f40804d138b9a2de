// Stand-in for the Google API client's JSON factory (not served): the platform one (a_3.a).
package com.google.b.a.c.a;

public final class a_2 {

    public static final class a_3 {
        public static final a_2 a = new a_2();

        private a_3() {
        }
    }

    private a_2() {
    }
}
