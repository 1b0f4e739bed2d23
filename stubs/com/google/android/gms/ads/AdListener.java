/*
 * Stand-in for a Google Play services internal that the library files of this app build against
 * (Play services can't be had here): the members those files call, done plainly.
 */
package com.google.android.gms.ads;

/** Listener of an ad's events. */
public class AdListener {
}
