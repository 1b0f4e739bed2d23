/*
 * Static helpers with no shared state, so any of them can be called at any time. They cover
 * Italian-locale formatting of elapsed seconds, times of day, dates and minute-second durations.
 * They also convert dp to pixels, check email addresses, open a link through a VIEW intent and
 * give the fixed path of the report PDF.
 */
package com.norleria.icontrazioni;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Patterns;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting and small helpers shared by the screens.
 */
public class AppUtils {

	/**
	 * Elapsed seconds as the chronometer shows them: 90 gives "01:30", 3725 gives "1:02:05".
	 */
	public static String formatTime(int seconds) {
		return DateUtils.formatElapsedTime(seconds);
	}

	/**
	 * Time of day, such as "14:05".
	 */
	public static String formatTime(Calendar time) {
		// A new SimpleDateFormat is built on every call, so no formatter instance is ever shared
		// between callers.
		return new SimpleDateFormat("HH:mm", Locale.ITALY).format(time.getTime());
	}

	/**
	 * Day, such as "16/12/2026".
	 */
	public static String formatDate(Calendar date) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(date.getTime());
	}

	/**
	 * Seconds as minutes and seconds: 65 gives 1'05".
	 */
	public static String formatDuration(int seconds) {
		// Minutes are not folded into hours: 3600 gives 60'00", and 59 gives 0'59".
		return String.format(Locale.ITALY, "%d'%02d\"", seconds / 60, seconds % 60);
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3 dp
		// at density 1.5 is 4.5, plus 0.5 is 5.0, giving 5 rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isValidEmail(String email) {
		// matches() requires the whole string to fit the pattern, so any text around an address
		// makes it invalid.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The report PDF, on external storage.
	 */
	public static File getReportFile() {
		// Always the same name in the storage root, so every call yields the same path.
		return new File(Environment.getExternalStorageDirectory(), "report_contrazioni.pdf");
	}
}
