package com.norleria.icontrazioni;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that hold fragments (home and report); each reports its own screen views
 * through OBApp's tracker.
 */
public class AnalyticsFragmentActivity extends FragmentActivity {
}
