/*
 * Receiving side of a one-method binder interface. a() turns a binder into an a_2: it uses the
 * local implementation when the binder is in this process and a c_2 wrapper otherwise. onTransact
 * handles only code 1: it checks the interface token, reads a Message and hands it to a(Message).
 * Any other code goes to the base class.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.bef;
import com.google.android.gms.internal.beg;

public abstract class b_2 extends bef implements a_2 {
    public static a_2 a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.iid.IMessengerCompat");
        return queryLocalInterface instanceof a_2 ? (a_2) queryLocalInterface : new c_2(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.iid.IMessengerCompat");
        a(beg.a(data, Message.CREATOR));
        return true;
    }
}
