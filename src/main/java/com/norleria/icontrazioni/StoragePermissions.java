/*
 * Gates the announcement screen's camera and gallery actions on runtime permissions. ensure runs
 * the action at once when every permission is held. Otherwise it asks for the whole set under a
 * request code, and the activity must forward the answer to onRequestPermissionsResult, which runs
 * the action matching that code.
 */
package com.norleria.icontrazioni;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for what the announcement's photo actions need, then runs the action: the camera writes
 * its shot to the public Pictures folder, the gallery pick is saved to external storage.
 */
public class StoragePermissions {

	/**
	 * Request codes tell onRequestPermissionsResult which action to resume: 1 for capturePhoto, 2
	 * for pickImageFromGallery.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	private static final String[] CAMERA_PERMISSIONS = {
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static final String[] GALLERY_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static void ensureStoragePermission(ActivityAnnuncio activity) {
		if (ensure(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA))
			activity.capturePhoto();
	}

	public static void ensureStorageWritePermission(ActivityAnnuncio activity) {
		if (ensure(activity, GALLERY_PERMISSIONS, REQUEST_GALLERY))
			activity.pickImageFromGallery();
	}

	/**
	 * Runs the action of the request once every permission asked for is granted; a refusal runs
	 * nothing.
	 */
	public static void onRequestPermissionsResult(ActivityAnnuncio activity, int requestCode, int[] grantResults) {
		// An empty result array, which Android delivers when the request is cancelled, runs
		// nothing.
		if (grantResults.length == 0)
			return;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				return;
		}
		if (requestCode == REQUEST_CAMERA)
			activity.capturePhoto();
		else if (requestCode == REQUEST_GALLERY)
			activity.pickImageFromGallery();
	}

	/**
	 * True when every permission is granted already; otherwise asks for them and returns false.
	 */
	private static boolean ensure(ActivityAnnuncio activity, String[] permissions, int requestCode) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				// Asks for the full set even when only one permission is missing, under the
				// action's own code.
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
				return false;
			}
		}
		return true;
	}
}
