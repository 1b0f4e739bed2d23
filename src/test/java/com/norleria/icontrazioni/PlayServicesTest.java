/*
 * Robolectric tests that pin down what the app expects of two Play services classes: a message
 * given to the object built by b_2.a around a stub must reach that stub's a override, and a
 * sign-in client f built from a bb holding a set of scopes must carry every scope into its options
 * and into its sign-in intent.
 */
package com.norleria.icontrazioni;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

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
    public void aMessageSentThroughTheMessengerReachesTheReceivingStub() {
        // A one-element array lets the anonymous class write the received value back, because it
        // can capture only effectively final locals.
        final int[] received = new int[1];
        com.google.android.gms.b.b_2 stub = new com.google.android.gms.b.b_2() {
            @Override
            public void a(Message message) {
                received[0] = message.what;
            }
        };
        // 42 is just a marker value: the stub copies message.what into received[0], so the same
        // number must come back.
        com.google.android.gms.b.b_2.a(stub).a(Message.obtain(null, 42));
        assertEquals(42, received[0]);
        // The cast fixes the argument type as IBinder, so the null goes to the binder form of a,
        // which is expected to give null.
        assertNull(com.google.android.gms.b.b_2.a((android.os.IBinder) null));
    }

    @Test
    public void signInOptionsCarryEveryScopeOfTheSettings() {
        // LinkedHashSet keeps insertion order, and the list comparison below depends on it, since
        // the intent is expected to list email before profile.
        Set<Scope> scopes = new LinkedHashSet<Scope>(Arrays.asList(new Scope("email"), new Scope("profile")));
        f client = new f(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new bb(scopes), null, null, null);
        assertTrue(client.e().getScopes().containsAll(scopes));
        Intent signIn = client.d();
        assertEquals(Arrays.asList("email", "profile"), signIn.getStringArrayListExtra("scopes"));
        assertTrue(client.c());
    }
}
