/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.f;

/** Base of a client bound to a Play services service. */
public abstract class c_2 {
    private final Context context;

    protected c_2(Context context, Looper looper, int serviceId, bb clientSettings, f.b_2 connectedListener,
            f.c_2 connectionFailedListener) {
        // Only the context is kept: the looper, service id, settings and both listeners are
        // ignored here, unlike the Play services client, which holds them.
        this.context = context;
    }

    /** The service interface descriptor. */
    protected abstract String b();

    /** The action that starts the service. */
    protected abstract String l_();

    /** The service interface of a bound binder. */
    protected abstract IInterface a(IBinder service);

    /** Whether the client offers a sign-in intent. */
    public abstract boolean c();

    /** The sign-in intent. */
    public abstract Intent d();

    protected final Context t() {
        return context;
    }
}
