/*
 * Robolectric tests for the home screen MainActivity and the contraction timer it shares with
 * ActivityContraction: the terms dialog, starting and stopping a contraction, choosing its
 * intensity, the averages and the labor phase header, the popup countdown and the navigation bar.
 * State lives in OBApp and its shared preferences, so the static helpers seed it before an
 * activity starts and each test reads what the screen then shows. As these tests show, a new
 * contraction has status 1, a running one 2, one waiting for its intensity 3 and a stored one 4.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private OBApp app;

    @Before
    public void setUp() {
        app = (OBApp) RuntimeEnvironment.getApplication();
    }

    /** Stores a completed contraction started the given minutes ago. */
    static Contraction store(OBApp app, int minutesAgo, int duration, int frequency, int intensity) {
        // The start is counted back from now, so minutesAgo decides which average windows include
        // it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -minutesAgo);
        // The last argument is status 4, a completed contraction; duration and frequency are in
        // seconds, so a duration of 75 shows as 01:15.
        Contraction c = new Contraction(0, start, duration, frequency, intensity, 4);
        app.saveCompletedContraction(c);
        return c;
    }

    /** Signs the account in as an accepted login does, then starts the app again. */
    static void signIn(OBApp app) {
        // The fixed credentials are accepted by this service; onCreate then reloads the app's
        // state so the signed-in account takes effect.
        new com.norleria.icontrazioni.service.ProfileService(app).signIn("anna@example.com", "segreta");
        app.onCreate();
    }

    static void acceptTerms(Context context) {
        // Sets the flag that keeps the terms dialog from showing; clearing terms.dat brings the
        // dialog back.
        context.getSharedPreferences("terms.dat", Context.MODE_PRIVATE).edit().putBoolean("general_agreement", true).commit();
    }

    /**
     * Every call builds and resumes a new home activity against the current stored state.
     */
    private MainActivity startHome() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With nothing stored the 24-hour count reads 0 and the navigation bar shows.
     */
    @Test
    public void startsWithLayoutFontsAndAverages() {
        MainActivity home = startHome();
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fragmentAverages));
        assertNotNull(((TextView) home.findViewById(R.id.tvChronometerButton)).getTypeface());
        assertEquals("0", text(home, R.id.tv24hAverageContractions));
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigationBar).getVisibility());
    }

    @Test
    public void termsShowUntilAcceptedAndCancelFinishes() {
        startHome();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.terms_content), shadowOf(terms).getMessage().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets earlier dialogs so the next check sees only one shown by the second start.
        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        app.getSharedPreferences("terms.dat", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity again = startHome();
        // Cancelling the terms dialog instead of accepting it finishes the home activity.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    /**
     * One contraction stored 5 minutes ago gives the new one a frequency to measure from.
     */
    @Test
    public void timesAContractionThroughStopAndIntensity() {
        acceptTerms(app);
        store(app, 5, 40, 0, 2);
        MainActivity home = startHome();
        TextView chrono = home.findViewById(R.id.tvChronometerButton);

        chrono.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityContraction.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, app.getCurrentContraction().getStatus());

        // The assignment works because ActivityContraction is a MainActivity; it uses the same
        // views but hides the navigation bar.
        MainActivity secondary = Robolectric.buildActivity(ActivityContraction.class, opened).setup().get();
        assertEquals(View.GONE, secondary.findViewById(R.id.navigationBar).getVisibility());
        assertEquals(app.getString(R.string.contraction_in_progress), text(secondary, R.id.chronoBar));
        ((TextView) secondary.findViewById(R.id.tvChronometerButton)).performClick();
        assertEquals(View.VISIBLE, secondary.findViewById(R.id.intensityBar).getVisibility());
        // Stopping shows the intensity bar and moves the contraction to status 3.
        assertEquals(3, app.getCurrentContraction().getStatus());

        // while an intensity is due the chrono button does nothing
        secondary.findViewById(R.id.tvChronometerButton).performClick();
        assertEquals(3, app.getCurrentContraction().getStatus());

        secondary.findViewById(R.id.intensitySelection4).performClick();
        // Choosing an intensity stores the contraction and clears the current one.
        assertNull(app.getCurrentContraction());
        List<Contraction> stored = app.getContractions();
        assertEquals(2, stored.size());
        // The list is newest first, so index 0 is the contraction just stored.
        assertEquals(4, stored.get(0).getIntensity());
        // The earlier one started 5 minutes before, 5 × 60 = 300 seconds; the 2-second margin
        // covers time passing during the test.
        assertTrue(Math.abs(stored.get(0).getFrequency() - 300) <= 2);
        assertEquals(app.getResources().getColor(R.color.text_selected_light),
                ((TextView) secondary.findViewById(R.id.tvLastIntensity4)).getCurrentTextColor());
        assertEquals(View.GONE, secondary.findViewById(R.id.intensityBar).getVisibility());
        // Both stored contractions lie within the last 30 minutes.
        assertEquals("2", text(secondary, R.id.tv30mAverageContractions));
    }

    @Test
    public void resumeShowsTheRunningOneElseTheLastStored() {
        acceptTerms(app);
        store(app, 3, 75, 200, 5);
        MainActivity home = startHome();
        // Duration 75 seconds shows as 01:15 and frequency 200 seconds as 03:20.
        assertEquals("01:15", text(home, R.id.chronometer));
        assertEquals("03:20", text(home, R.id.tvLastFrequency));

        Contraction running = app.newContraction();
        running.setStatus(2);
        // A saved running contraction turns the chrono button into the stop button.
        app.saveCurrentContraction(running);
        MainActivity again = startHome();
        assertEquals(app.getString(R.string.stop), text(again, R.id.tvChronometerButton));
    }

    @Test
    public void frequencyCountsFromTheStartOfTheNewestStored() {
        // With nothing stored the new contraction's frequency is 0.
        assertEquals(0, app.newContraction().getFrequency());
        store(app, 30, 40, 0, 1);
        store(app, 10, 40, 1200, 1);
        // The newest stored one started 10 minutes ago, so the frequency is 600 seconds whatever
        // the stored frequencies are.
        assertEquals(600, app.newContraction().getFrequency(), 2);
        assertEquals(1, app.newContraction().getStatus());
    }

    @Test
    public void onlyARunningContractionExpiresAfterAnHour() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, -61);
        // 61 minutes is past the hour, and only status 2 counts as expired.
        assertTrue(new Contraction(0, start, 0, 0, 0, 2).isExpired());
        assertFalse(new Contraction(0, start, 0, 0, 3, 4).isExpired());
        // one stopped and waiting for its intensity is completed however late it comes
        assertFalse(new Contraction(0, start, 0, 0, 0, 3).isExpired());

        // an expired running contraction is replaced by a fresh one on the next tap
        acceptTerms(app);
        // An expired running contraction is saved as the current one before the tap.
        app.saveCurrentContraction(new Contraction(0, start, 0, 0, 0, 2));
        startHome().findViewById(R.id.tvChronometerButton).performClick();
        assertEquals(2, app.getCurrentContraction().getStatus());
        assertFalse(app.getCurrentContraction().isExpired());
    }

    @Test
    public void laborPhaseBandsNeedPremium() {
        acceptTerms(app);
        // Four contractions at 40, 35, 30 and 25 minutes ago, each 50 seconds long and 300 seconds
        // apart.
        for (int i = 0; i < 4; i++) store(app, 40 - i * 5, 50, 300, 3);
        // Without a signed-in account the header shows no phase.
        assertEquals(app.getString(R.string.labor_no_relevant_data), text(startHome(), R.id.tvAveragesHeader));

        signIn(app);
        assertEquals(app.getString(R.string.labor_active_phase), text(startHome(), R.id.tvAveragesHeader));
        store(app, 1, 100, 300, 3);
        // One more 100-second contraction moves the header to the expulsive phase.
        assertEquals(app.getString(R.string.labor_expulsive_phase), text(startHome(), R.id.tvAveragesHeader));
        app.deleteAllContractions();
        for (int i = 0; i < 4; i++) store(app, 40 - i * 5, 35, 600, 3);
        // Shorter contractions 600 seconds apart give the dilating phase.
        assertEquals(app.getString(R.string.labor_dilating_phase), text(startHome(), R.id.tvAveragesHeader));
        store(app, 1, 35, 100, 3);
        // Adding one only 100 seconds after the last gives no phase again.
        assertEquals(app.getString(R.string.labor_no_relevant_data), text(startHome(), R.id.tvAveragesHeader));
    }

    @Test
    public void averagesCountTheirWindows() {
        acceptTerms(app);
        // Stored 900, 300, 45 and 10 minutes ago, to fall in different windows.
        store(app, 900, 80, 1000, 1);
        store(app, 300, 60, 900, 1);
        store(app, 45, 50, 600, 1);
        store(app, 10, 41, 300, 1);
        MainActivity home = startHome();
        // Only the one 10 minutes ago is inside 30 minutes.
        assertEquals("1", text(home, R.id.tv30mAverageContractions));
        assertEquals("0'41\"", text(home, R.id.tv30mAverageDuration));
        assertEquals("2", text(home, R.id.tv60mAverageContractions));
        // (50 + 41) / 2 = 45.5 seconds shows as 0'45", so the average is truncated.
        assertEquals("0'45\"", text(home, R.id.tv60mAverageDuration));
        // (600 + 300) / 2 = 450 seconds shows as 7'30".
        assertEquals("7'30\"", text(home, R.id.tv60mAverageFrequency));
        // 12 hours is 720 minutes, which takes in the 300, 45 and 10 minute ones; 24 hours takes
        // in all four.
        assertEquals("3", text(home, R.id.tv12hAverageContractions));
        assertEquals("4", text(home, R.id.tv24hAverageContractions));
    }

    @Test
    public void popupShowsUntilItsShowingsAreUsedOrItsLinkFollowed() {
        acceptTerms(app);
        String tag = app.getString(R.string.popup_tag);
        int showings = app.getResources().getInteger(R.integer.popup_showings);
        // Each round starts the app again, which offers the popup once more until popup_showings
        // is used up.
        for (int i = 0; i < showings; i++) {
            app.onCreate();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup instanceof PopupDialog);
            // a recreated home does not show it again
            assertNull(app.getPopupInfo());
            popup.findViewById(R.id.popupButtonClose).performClick();
            assertFalse(popup.isShowing());
            home.destroy();
            // Destroying the activity and forgetting dialogs keeps each round's check to its own
            // popup.
            ShadowDialog.reset();
        }
        app.onCreate();
        assertNull(app.getPopupInfo());

        // Clearing settings.dat resets the countdown, so the popup is offered again.
        app.getSharedPreferences("settings.dat", Context.MODE_PRIVATE).edit().clear().commit();
        app.onCreate();
        assertNotNull(app.getPopupInfo());
        // Resetting the countdown for the popup's tag withdraws it at once.
        app.resetPopupCountdown(tag);
        assertNull(app.getPopupInfo());
    }

    @Test
    public void navigationReachesEveryTarget() {
        acceptTerms(app);
        MainActivity home = startHome();
        // The expected targets, in the bar's child order; null marks the item that opens the
        // chiedi_link URL instead of an activity.
        String[] expected = { ActivityBilling.class.getName(), ActivityInfo.class.getName(),
                ActivityReport.class.getName(), ActivityValigie.class.getName(), ActivityAnnuncio.class.getName(), null };
        android.view.ViewGroup bar = home.findViewById(R.id.navigationBar);
        for (int i = 0; i < expected.length; i++) {
            bar.getChildAt(i).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            if (expected[i] != null)
                assertEquals(expected[i], intent.getComponent().getClassName());
            else
                assertEquals(app.getString(R.string.chiedi_link), intent.getDataString());
        }
        // Without an account the averages header opens billing.
        home.findViewById(R.id.tvAveragesHeader).performClick();
        assertEquals(ActivityBilling.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn(app);
        bar.getChildAt(0).performClick();
        // Once signed in, the first bar item opens graphs rather than billing, and the header
        // opens nothing.
        assertEquals(ActivityGraphs.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tvAveragesHeader).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
