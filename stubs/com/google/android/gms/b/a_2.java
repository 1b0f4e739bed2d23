/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.b;

import android.os.IInterface;
import android.os.Message;

/** The messenger interface: sends one message. */
public interface a_2 extends IInterface {
    void a(Message message);
}
