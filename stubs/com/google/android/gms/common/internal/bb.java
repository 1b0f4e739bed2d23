/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Client settings: the scopes the client asks for. */
public class bb {
    private final Set<Scope> scopes;

    public bb(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    public Set<Scope> e() {
        return scopes;
    }
}
