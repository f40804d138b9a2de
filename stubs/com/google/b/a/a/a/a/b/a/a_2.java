// Stand-in for the Google API client's account credential (not served): the scope asked for and the
// account (d) and its name (c) that the requests are made for. It marks each request with the
// account; a request without an account fails as the real credential does (d_2).
package com.google.b.a.a.a.a.b.a;

import android.accounts.Account;
import android.content.Context;

import com.google.b.a.b.o;

import java.io.IOException;

public final class a_2 {

    public final Context a;
    public final String b;
    /** Account name. */
    public String c;
    public Account d;

    public a_2(Context context, String scope) {
        this.a = context;
        this.b = scope;
    }

    /** Prepares a request: it carries the account and scope it is made for. */
    public final void initialize(o request) throws IOException {
        if (c == null) {
            throw new d_2("No account chosen for " + b);
        }
        // The header names the account; the real credential fetches an OAuth token and sends it as
        // a Bearer header.
        request.b.put("Authorization", "account " + c);
    }
}
