/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An ad's size in dp, given in pixels for a context. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in pixels. */
    public int a(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width in pixels. */
    public int b(Context context) {
        return (int) (width * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
