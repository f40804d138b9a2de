// Stand-in for Google Play services' task completion listener (not served).
package com.google.android.gms.b;

public interface a_2<T> {
    void a(e<T> task);
}
