/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;

import com.google.android.gms.internal.bee;

/** Proxy of the sign-in service through a remote binder. */
public class s extends bee implements r {

    public s(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }
}
