/*
 * Builds the sign-in client on top of the c_2 base class. The constructor settles the
 * GoogleSignInOptions once. The overrides supply the service interface name, the start action,
 * binder conversion and the intent returned by d(). Field d holds the caller's options, or
 * defaults when none were given, extended with each scope listed in the client settings.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.bb;

public final class f extends com.google.android.gms.common.internal.c_2 {
    private final GoogleSignInOptions d;

    public f(Context context, Looper looper, bb clientSettings, GoogleSignInOptions options, com.google.android.gms.common.api.f.b_2 connectedListener, com.google.android.gms.common.api.f.c_2 connectionFailedListener) {
        super(context, looper, 91, clientSettings, connectedListener, connectionFailedListener);
        // A null options argument is replaced by a freshly built default, so d is never null.
        if (options == null) {
            options = new GoogleSignInOptions.Builder().c();
        }
        // Extra scopes are added on a builder copied from the current options; with no extra
        // scopes the options are kept as given.
        if (!clientSettings.e().isEmpty()) {
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);
            for (Scope scope : clientSettings.e()) {
                builder.a(scope);
            }
            options = builder.c();
        }
        this.d = options;
    }

    @Override
    protected final String b() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override
    protected final String l_() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }

    @Override
    protected final IInterface a(IBinder service) {
        if (service == null) {
            return null;
        }
        // A binder in this process yields its local r implementation directly; any other binder
        // gets a new s built around it.
        IInterface iInterface = service.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        if (iInterface instanceof r) {
            return (r) iInterface;
        }
        return new s(service);
    }

    @Override
    public final boolean c() {
        return true;
    }

    @Override
    public final Intent d() {
        return g.a(t(), this.d);
    }

    public final GoogleSignInOptions e() {
        return this.d;
    }
}
