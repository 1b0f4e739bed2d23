/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.internal;

import android.util.Log;

/** Ads logging. */
public class ka {

    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
