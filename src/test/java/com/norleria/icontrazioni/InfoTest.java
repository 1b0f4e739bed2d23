/*
 * Robolectric tests for the info screen, the email editing screen, the privacy and notice screens
 * and DisclaimerManager's timing. The info list holds one group per entry of info_group_items
 * followed by action groups, so tests find an action by counting from that array's length. open()
 * rebuilds the activity and keeps its list, so a test calls it again after a change of account.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private OBApp app;
    private ActivityInfo info;
    private ExpandableListView list;

    @Before
    public void setUp() {
        app = (OBApp) RuntimeEnvironment.getApplication();
    }

    private void open() {
        info = Robolectric.buildActivity(ActivityInfo.class).setup().get();
        list = info.findViewById(R.id.infoList);
    }

    /**
     * Turns the group index into a flat list position and clicks there, so the activity's own
     * click handling runs; a new group view is passed as the clicked view.
     */
    private void clickGroup(int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, 0);
    }

    private String started() {
        android.content.Intent intent = shadowOf(info).getNextStartedActivity();
        // Null when nothing was started, so tests can assert that a click did nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void infoTitlesExpandOneAtATime() {
        open();
        clickGroup(0);
        assertTrue(list.isGroupExpanded(0));
        clickGroup(1);
        assertTrue(list.isGroupExpanded(1));
        // Opening group 1 closes group 0.
        assertFalse(list.isGroupExpanded(0));
        // getChild returns a TextView holding the matching item of info_group_items.
        assertEquals(app.getResources().getStringArray(R.array.info_group_items)[1],
                ((TextView) list.getExpandableListAdapter().getChild(1, 0)).getText().toString());
    }

    @Test
    public void actionsOpenBillingOnlyWithoutPrivacyResetTheBagsAndEditTheEmail() {
        int actions = app.getResources().getStringArray(R.array.info_group_items).length;
        open();
        TextView billing = (TextView) list.getExpandableListAdapter().getGroup(actions);
        // Without an account the billing action is dark blue and opens billing.
        assertEquals(app.getResources().getColor(R.color.dark_blue), billing.getCurrentTextColor());
        clickGroup(actions);
        assertEquals(ActivityBilling.class.getName(), started());

        // One extra bag makes the reset visible: afterwards only the default bags remain.
        app.createValigia("Extra");
        clickGroup(actions + 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getResources().getStringArray(R.array.valigie_default).length, app.getValigie().size());

        clickGroup(actions + 2);
        assertEquals(EditEmailActivity.class.getName(), started());

        // Signing in greys the billing action to #DDDDDD and makes it do nothing.
        HomeTest.signIn(app);
        open();
        clickGroup(actions);
        assertNull(started());
        assertEquals(Color.parseColor("#DDDDDD"), ((TextView) list.getExpandableListAdapter().getGroup(actions)).getCurrentTextColor());
    }

    @Test
    public void editedEmailIsKeptAcrossScreens() {
        Activity edit = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editEmail)).setText("dottore@example.com");
        // Going back saves the email, and a new screen shows it again.
        edit.onBackPressed();
        assertEquals("dottore@example.com", app.getGynecologistEmail());
        Activity again = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        assertEquals("dottore@example.com", ((EditText) again.findViewById(R.id.editEmail)).getText().toString());
    }

    @Test
    public void noticeScreensShowTheirTexts() {
        Activity privacy = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        String text = ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString();
        assertTrue(text.startsWith("Informativa sulla privacy"));
        // The privacy text is shown rendered, so no markup tags remain.
        assertFalse(text.contains("<"));
        Activity notice = Robolectric.buildActivity(ActivityInformativa.class).setup().get();
        // The notice screen loads a fixed HTML page from the app's assets into its web view.
        assertEquals("file:///android_asset/AptaclubGDPR300418.html",
                shadowOf((android.webkit.WebView) notice.findViewById(R.id.informativa_text_web)).getLastLoadedUrl());
    }

    @Test
    public void disclaimerIsDueOncePerInterval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] accepted = new int[1];
        DisclaimerManager.AcceptCallback callback = new DisclaimerManager.AcceptCallback() {
            public void onAccept() { accepted[0]++; }
        };
        DisclaimerManager hourly = new DisclaimerManager(activity, "notice", 60);
        // The first call shows the dialog and returns true; accepting runs the callback once, and
        // within the 60-minute interval a second call shows nothing.
        assertTrue(hourly.showDisclaimer(activity, "Avviso", "Testo", "OK", callback));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, accepted[0]);
        assertFalse(hourly.showDisclaimer(activity, "Avviso", "Testo", "OK", callback));

        activity.getSharedPreferences("disclaimer.dat", Context.MODE_PRIVATE).edit()
                .putLong("notice", System.currentTimeMillis() - 61 * 60 * 1000L).commit();
        assertTrue(hourly.showDisclaimer(activity, "Avviso", "Testo", "OK"));

        // With an interval of 0 the disclaimer is due on every call, and a null title is accepted.
        DisclaimerManager always = new DisclaimerManager(activity, "always", 0);
        assertTrue(always.showDisclaimer(activity, null, "Testo", "OK"));
        assertTrue(always.showDisclaimer(activity, null, "Testo", "OK"));
    }
}
