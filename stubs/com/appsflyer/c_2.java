/*
 * Stand-in for the ad attribution SDK's in-app event call, which is not rebuilt: it logs the event.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class c_2 {

    public static void a(Context context, String eventName, Map<String, Object> eventValues) {
        // Only writes the event to the log; the SDK's in-app event call reports it to the
        // attribution service.
        Log.i("Attribution", eventName + " " + eventValues);
    }
}
