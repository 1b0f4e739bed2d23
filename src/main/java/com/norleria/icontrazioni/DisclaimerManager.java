/*
 * Shows a non-cancelable alert at most once per interval and remembers, per key in the
 * disclaimer.dat preferences, when it was last shown. showDisclaimer asks isDue, saves the current
 * time, shows the dialog, and returns whether the dialog appeared. The optional callback runs only
 * when the user presses the button.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DisclaimerManager {
	/**
	 * Invoked when the user presses the disclaimer's button.
	 */
	public interface AcceptCallback {
		void onAccept();
	}
	
	private SharedPreferences prefs;
	private String key;
	private long intervalMinutes;
	
	public DisclaimerManager(Context context, String key, long intervalMinutes) {
		this.key = key;
		this.intervalMinutes = intervalMinutes;
		this.prefs = context.getSharedPreferences("disclaimer.dat", Context.MODE_PRIVATE);
	}
	
	private boolean saveShownTime(long time) {
		return prefs.edit().putLong(key, time).commit();
	}
	
	/**
	 * Zero minutes makes every call due. With 60 minutes it becomes due once 3,600,000 ms have
	 * passed since the saved time. A key that was never saved reads 0, so the first call is due.
	 */
	private boolean isDue() {
		long now = System.currentTimeMillis();
		long shown = getShownTime();
		
		return (intervalMinutes == 0 || (now >= shown + intervalMinutes * 60 * 1000));
	}
	
	public long getShownTime() {
		return prefs.getLong(key, 0);
	}
	
	public boolean showDisclaimer(Activity activity, String title, String message, String okLabel) {
		return showDisclaimer(activity, title, message, okLabel, null);
	}
	
	public boolean showDisclaimer(Activity activity, String title, String message, String okLabel, final AcceptCallback callback) {
		boolean due = isDue();
		
		if (due) {
			// The time is saved when the dialog appears rather than on acceptance, so leaving
			// without pressing the button still starts the interval.
			saveShownTime(System.currentTimeMillis());

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}

			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface di, int which) {
					di.dismiss();
					if (callback != null) {
						callback.onAccept();
					}
				}
			});

			builder.show();
		}
		
		return due;
	}
}
