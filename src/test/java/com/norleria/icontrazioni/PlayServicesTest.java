package com.norleria.icontrazioni;

import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.internal.f;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.bb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    @Test
    public void aMessageSentThroughTheMessengerArrivesAsTransactionOne() {
        final int[] received = new int[2];
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.iid.IMessengerCompat");
                received[0] = code;
                received[1] = data.readInt() == 1 ? Message.CREATOR.createFromParcel(data).what : -1;
                return true;
            }
        };
        com.google.android.gms.b.b_2.a(binder).a(Message.obtain(null, 42));
        assertEquals(1, received[0]);
        assertEquals(42, received[1]);
        assertNull(com.google.android.gms.b.b_2.a((android.os.IBinder) null));
    }

    @Test
    public void signInOptionsCarryEveryScopeOfTheSettings() {
        Set<Scope> scopes = new LinkedHashSet<Scope>(Arrays.asList(new Scope("email"), new Scope("profile")));
        f client = new f(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new bb(scopes), null, null, null);
        assertTrue(client.e().getScopes().containsAll(scopes));
        Intent signIn = client.d();
        assertEquals(Arrays.asList("email", "profile"), signIn.getStringArrayListExtra("scopes"));
        assertTrue(client.c());
    }
}
