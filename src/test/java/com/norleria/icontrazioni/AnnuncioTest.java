/*
 * Robolectric tests for the announcement screen ActivityAnnuncio: form values surviving a rebuild
 * of the activity, the single photo file in external storage, the gallery and camera paths that
 * fill it, the rendered picture and its share intent, text fitting and permission answers. Each
 * test starts the activity with open(), drives it by clicking views and dialog buttons, and calls
 * idle() so work posted to the main looper finishes before asserting. setUp deletes the shared
 * photo file first, so every test begins with no saved picture.
 */
package com.norleria.icontrazioni;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import android.support.v4.content.FileProvider;

import com.norleria.icontrazioni.announcement.AnnouncementTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnuncioTest {

    /**
     * The application under test; these tests use it only for its strings.
     */
    private OBApp app;
    /**
     * Where the activity is expected to keep its photo; tests only check whether the file exists.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        app = (OBApp) RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots in a static cache that would outlive an earlier test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read go through whatever the field's access modifier
        // is.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        photo = new File(Environment.getExternalStorageDirectory(), "annuncioFoto.jpg");
        // Deleting first keeps tests independent; delete simply returns false when there is no
        // file.
        photo.delete();
        // as on a device, the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Runs create, start and resume and returns the instance; a second call gives a fresh
     * instance, which is how recreation is checked.
     */
    private ActivityAnnuncio open() {
        return Robolectric.buildActivity(ActivityAnnuncio.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything queued on the main looper, such as callbacks the framework posts after a
     * dialog button click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the file with a valid 20 by 20 image so decoding code gets real pixels; PNG bytes are
     * written whatever the file's extension.
     */
    private void writePhoto(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Enters text, picks a date, a time and the pink theme, then builds a second activity and
     * expects all of it back, so the values must be stored outside the first instance.
     */
    @Test
    public void fieldsDateAndTimeComeBackAfterRecreation() {
        ActivityAnnuncio annuncio = open();
        ((EditText) annuncio.findViewById(R.id.nomeAnnuncioValue)).setText("Luca");
        ((EditText) annuncio.findViewById(R.id.messaggioAnnuncioValue)).setText("Benvenuto!");
        ((EditText) annuncio.findViewById(R.id.pesoAnnuncioValue)).setText("3250");
        annuncio.findViewById(R.id.dataLayout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 11 is December.
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        annuncio.findViewById(R.id.oraLayout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        annuncio.findViewById(R.id.annuncio_tema_rosa).performClick();
        String shownDate = text(annuncio, R.id.dataAnnuncioValue);
        // The date format isn't fixed by the test, so only the day is checked and the whole string
        // is reused for comparison later.
        assertTrue(shownDate.contains("24"));

        ActivityAnnuncio again = open();
        assertEquals("Luca", text(again, R.id.nomeAnnuncioValue));
        assertEquals("Benvenuto!", text(again, R.id.messaggioAnnuncioValue));
        assertEquals("3250", text(again, R.id.pesoAnnuncioValue));
        assertEquals(shownDate, text(again, R.id.dataAnnuncioValue));
        // The time is compared with what the first instance shows, and only the minutes are
        // checked directly.
        assertEquals(text(annuncio, R.id.oraAnnuncioValue), text(again, R.id.oraAnnuncioValue));
        assertTrue(text(again, R.id.oraAnnuncioValue).contains("45"));
        assertTrue(again.findViewById(R.id.annuncio_tema_rosa).isSelected());
    }

    /**
     * Clicking tema_1 leaves the photo alone while clicking tema_3 deletes it.
     */
    @Test
    public void aTemplateChangeDeletesThePhoto() throws Exception {
        writePhoto(photo);
        ActivityAnnuncio annuncio = open();
        // With a photo present the error view starts hidden.
        assertEquals(View.GONE, annuncio.findViewById(R.id.annuncio_error).getVisibility());
        annuncio.findViewById(R.id.annuncio_tema_1).performClick();
        assertTrue(photo.exists());
        annuncio.findViewById(R.id.annuncio_tema_3).performClick();
        assertFalse(photo.exists());
        assertTrue(annuncio.findViewById(R.id.annuncio_tema_3).isSelected());
        // the last page shows the error in place of the picture
        for (int i = 0; i < 4; i++) {
            // The flipper has five pages in the gallery test (last index 4), so four clicks from
            // page 0 reach the last one.
            annuncio.findViewById(R.id.nextButton).performClick();
        }
        assertTrue(annuncio.findViewById(R.id.annuncio_error).isShown());
        assertFalse(annuncio.findViewById(R.id.annuncio_completo).isShown());
    }

    @Test
    public void galleryPickWithoutCropperSavesThePhotoAndRendersAndShares() throws Exception {
        // With storage already granted, choosing the gallery goes straight to the pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityAnnuncio annuncio = open();
        ViewFlipper pages = annuncio.findViewById(R.id.viewFlipper);
        annuncio.findViewById(R.id.nextButton).performClick();
        annuncio.findViewById(R.id.annuncio_scatta_image).performClick();
        // The negative button of the source dialog leads to the gallery, as the ACTION_PICK check
        // shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent pick = shadowOf(annuncio).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(annuncio.getCacheDir(), "picked.png");
        writePhoto(picked);
        // no cropper is installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent no activity resolves throws, so the cropper
        // launch fails and the activity must save the picked image itself.
        shadowOf(annuncio).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Turned back off so the later share intent is recorded without needing a resolving
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(photo.exists());
        // After saving, the flipper has moved one page past the photo page, from 1 to 2.
        assertEquals(2, pages.getDisplayedChild());
        annuncio.findViewById(R.id.buttonBack).performClick();
        assertEquals(1, pages.getDisplayedChild());
        assertFalse(annuncio.findViewById(R.id.annuncio_error).isShown());

        annuncio.findViewById(R.id.nextButton).performClick();
        annuncio.findViewById(R.id.nextButton).performClick();
        annuncio.findViewById(R.id.nextButton).performClick();
        // One back and three next clicks go from page 1 to the last page.
        assertEquals(pages.getChildCount() - 1, pages.getDisplayedChild());
        ImageView complete = annuncio.findViewById(R.id.annuncio_completo);
        assertTrue(complete.isShown());
        assertFalse(annuncio.findViewById(R.id.annuncio_error).isShown());
        Bitmap rendered = ((BitmapDrawable) complete.getDrawable()).getBitmap();
        // The rendered announcement is 1281 by 960 pixels whatever the size of the 20 by 20 source
        // photo.
        assertEquals(1281, rendered.getWidth());
        assertEquals(960, rendered.getHeight());
        assertEquals(app.getString(R.string.annuncio_condividi), text(annuncio, R.id.nextButton));

        // The Pictures folder has to exist before sharing, so the test creates it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        annuncio.findViewById(R.id.nextButton).performClick();
        Intent share = shadowOf(annuncio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared through a content URI, which goes through FileProvider's roots.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** The media scanner answers on a binder thread, as on a device; what that thread throws is kept. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerOnBinderThread {
        /**
         * Static so the test can read it after scanFile returns; the join makes the binder
         * thread's write visible to the test thread.
         */
        static Throwable failure;

        /**
         * Stands in for MediaScannerConnection.scanFile: reports only the first path, with a file
         * URI, from a new thread, and waits for that thread so the activity's callback has
         * finished before scanFile returns.
         */
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) throws InterruptedException {
            Thread binder = new Thread() {
                public void run() {
                    try {
                        callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
                    } catch (Throwable t) {
                        // Anything the callback throws, assertion errors included, is kept instead
                        // of being lost on the other thread.
                        failure = t;
                    }
                }
            };
            binder.start();
            binder.join();
        }
    }

    /**
     * Grants both permissions, takes the camera path, then delivers the camera result by hand and
     * expects the photo saved with no failure in the scan callback.
     */
    @Test
    @Config(shadows = ScannerOnBinderThread.class)
    public void aCameraPhotoIsTakenOnAfterTheScan() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ActivityAnnuncio annuncio = open();
        annuncio.findViewById(R.id.nextButton).performClick();
        annuncio.findViewById(R.id.annuncio_scatta_image).performClick();
        // The positive button of the source dialog takes the camera path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the camera writes its picture into the file capturePhoto made
        writePhoto(pictures.listFiles()[0]);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The camera result comes with null data, since the camera wrote straight into the file.
        annuncio.onActivityResult(100, Activity.RESULT_OK, null);
        // Runs whatever the scan callback posted back to the main thread.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The message is the kept throwable, so a failure on the binder thread shows up in the
        // report.
        assertNull(String.valueOf(ScannerOnBinderThread.failure), ScannerOnBinderThread.failure);
        assertTrue(photo.exists());
        assertEquals(2, ((ViewFlipper) annuncio.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void theTextSizeFoundFitsItsBox() {
        // Takes the time box of a template built with these arguments as the target area.
        AnnouncementTemplate.TextBox box = new AnnouncementTemplate(0, 0, Color.BLUE).getTime();
        TextPaint paint = new TextPaint();
        // computeTextSize must give a size above 2 whose text, wrapped to the box width, is no
        // taller than the box.
        float size = open().computeTextSize(paint, "07:45", box);
        paint.setTextSize(size);
        // Lays the text out at the found size with no extra line spacing to measure its height.
        StaticLayout layout = new StaticLayout("07:45", paint, (int) box.getWidth(), box.getAlignment(), 1.0f, 0.0f, true);
        assertTrue(size > 2);
        assertTrue(layout.getHeight() <= box.getHeight());
    }

    @Test
    public void aRefusedPermissionStartsNothing() {
        ActivityAnnuncio annuncio = open();
        annuncio.findViewById(R.id.annuncio_scatta_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(annuncio).getNextStartedActivity().getAction());
        // Request 1 answered with camera denied and storage granted starts nothing, so one denial
        // is enough to stop it.
        annuncio.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
        annuncio.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        // Neither answer has started an activity.
        assertNull(shadowOf(annuncio).getNextStartedActivity());

        // Granting storage on request 2 starts the gallery pick.
        annuncio.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(Intent.ACTION_PICK, shadowOf(annuncio).getNextStartedActivity().getAction());
    }
}
