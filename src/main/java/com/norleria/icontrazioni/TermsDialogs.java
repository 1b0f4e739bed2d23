/*
 * Shows a terms dialog for a key until the user accepts it, then stores a true flag under that key
 * in the terms.dat preferences. The overload that takes resource ids resolves the strings and
 * passes them to the overload that takes strings.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class TermsDialogs {
	// Shows the terms unless they were already accepted
	public static void showTerms(final Activity activity, final String key, int titleId, int textId, int acceptId) {
		String title = activity.getString(titleId);
		String text = activity.getString(textId);
		String accept = activity.getString(acceptId);
		showTerms(activity, key, title, text, accept);
	}
	
	public static void showTerms(final Activity activity, final String key, String title, String text, String accept) {
		final SharedPreferences prefs = activity.getSharedPreferences("terms.dat", Context.MODE_PRIVATE);

		if (!prefs.getBoolean(key, false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			if (title != null && title.length() > 0) {
				builder.setTitle(title);
			}

			builder.setMessage(text);
			// The dialog is cancelable, so back cancels it and the cancel listener finishes the
			// activity. Declining leaves the flag false, and the dialog appears again on the next
			// call.
			builder.setCancelable(true);
			builder.setPositiveButton(accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The flag is committed before the dialog is dismissed, so later calls with
					// this key show nothing.
					prefs.edit().putBoolean(key, true).commit();
					dialog.dismiss();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});

			builder.show();
		}
	}
}
