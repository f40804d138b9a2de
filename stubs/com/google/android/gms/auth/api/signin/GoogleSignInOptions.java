// Stand-in for Google Play services' sign-in options (not served): which details and scopes a
// sign-in asks for. Built with its builder (named Builder and a_2 by the callers).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default options f ask for neither profile nor email, unlike Play services' DEFAULT_SIGN_IN,
 * which also requests the basic profile.
 */
public class GoogleSignInOptions {

    /** The default sign-in: the account id and basic profile. */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(false, false, Collections.<Scope>emptyList());

    public final boolean requestEmail;
    public final boolean requestProfile;
    public final List<Scope> scopes;

    GoogleSignInOptions(boolean requestEmail, boolean requestProfile, List<Scope> scopes) {
        this.requestEmail = requestEmail;
        this.requestProfile = requestProfile;
        this.scopes = Collections.unmodifiableList(new ArrayList<Scope>(scopes));
    }

    /** Builder of options, starting from existing ones. */
    public static class a_2 {
        private boolean requestEmail;
        private boolean requestProfile;
        private final List<Scope> scopes = new ArrayList<Scope>();

        public a_2(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            requestProfile = options.requestProfile;
            scopes.addAll(options.scopes);
        }

        /** Asks for the email. */
        public final a_2 b() {
            requestEmail = true;
            return this;
        }

        /** Asks for further scopes. */
        public final a_2 a(Scope scope, Scope... more) {
            // Duplicate scopes are kept, whereas Play services' builder holds scopes in a set.
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        /** Asks for the basic profile. */
        public final a_2 c() {
            requestProfile = true;
            return this;
        }

        public final GoogleSignInOptions d() {
            return new GoogleSignInOptions(requestEmail, requestProfile, scopes);
        }
    }

    public static final class Builder extends a_2 {
        public Builder(GoogleSignInOptions options) {
            super(options);
        }
    }
}
