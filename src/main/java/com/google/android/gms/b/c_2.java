/*
 * Sending side paired with b_2: a(Message) writes the message into a parcel from t() and passes it
 * to c with code 1, the code b_2.onTransact handles.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;

import com.google.android.gms.internal.bee;
import com.google.android.gms.internal.beg;

public final class c_2 extends bee implements a_2 {
    c_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.iid.IMessengerCompat");
    }

    @Override
    public final void a(Message message) {
        Parcel parcel = t();
        beg.a(parcel, message);
        c(1, parcel);
    }
}
