/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.common.api;

/** An OAuth scope. */
public class Scope {
    /**
     * Scope has no equals or hashCode here, so two scopes with the same uri stay distinct in sets;
     * the Play services Scope compares them by uri.
     */
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
