/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.common.api;

/** The API client, with its connection listeners. */
public abstract class f {

    /** Told when the client connects. */
    public interface b_2 {
    }

    /** Told when the connection fails. */
    public interface c_2 {
    }
}
