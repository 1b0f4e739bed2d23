package com.norleria.icontrazioni;

import android.app.Activity;

/**
 * Base of the app's plain screens; each reports its own screen views through OBApp's tracker.
 */
public class AnalyticsActivity extends Activity {
}
