/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Sign-in options: the scopes asked for. */
public class GoogleSignInOptions {
    private final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    public Set<Scope> getScopes() {
        return scopes;
    }

    public static class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<Scope>();

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        /** Adds a scope. */
        public Builder a(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions c() {
            return new GoogleSignInOptions(new LinkedHashSet<Scope>(scopes));
        }
    }
}
