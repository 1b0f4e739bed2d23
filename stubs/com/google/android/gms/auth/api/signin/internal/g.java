/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

/** Sign-in helpers. */
public class g {

    /** The intent that starts the sign-in screen, with the options' scopes. */
    public static Intent a(Context context, GoogleSignInOptions options) {
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.toString());
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName())
                .putStringArrayListExtra("scopes", scopes);
    }
}
