/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Base of a local binder interface: the binder is its own interface. */
public class bef extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
