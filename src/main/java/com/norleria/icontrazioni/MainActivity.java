/*
 * Runs the contraction timer screen. The contraction field holds the state, and advanceContraction
 * moves it through status 1 to 4: a tap starts it, a second tap stops it, and an intensity from 1
 * to 5 completes it. Each change is saved through the application object, and updateChronoUi then
 * redraws the timer controls from that field. onResume reloads the contraction from the
 * application, redraws, and refreshes the averages fragment and the labor-phase header; the header
 * is only computed for premium users. isHomeScreen switches between the home layout and a
 * secondary layout with a back button, and the public methods at the end open other screens.
 */
package com.norleria.icontrazioni;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.widget.ItemLabelLayout;

import java.util.Calendar;
import java.util.List;

/**
 * Main activity with the contraction chronometer; subclasses can override isHomeScreen()
 * to change its behaviour.
 */
public class MainActivity extends AnalyticsFragmentActivity {

    // Views are protected so that subclasses can use them

    protected View navigationBar;
    protected View navbarAnnuncio;
    // chronometerLayout
    protected TextView chronoButton;
    protected Chronometer chronometer;
    protected TextView tvLastFrequency;
    protected TextView tvLastIntensity1;
    protected TextView tvLastIntensity2;
    protected TextView tvLastIntensity3;
    protected TextView tvLastIntensity4;
    protected TextView tvLastIntensity5;
    // onActionBar-chronometerBar
    protected TextView labelLastContraction;
    // onActionBar-intensityBar
    protected View intensityBar;
    protected TextView intensitySelection1;
    protected TextView intensitySelection2;
    protected TextView intensitySelection3;
    protected TextView intensitySelection4;
    protected TextView intensitySelection5;
    // chronoBar
    protected TextView chronoBarLabel;
    protected ItemLabelLayout floatingButton;
    // Layout averages
    protected TextView averagesHeader;
    protected FragmentAverages averagesFragment;
    private Tracker tracker;
    // State Variable
    protected Contraction contraction;
    private View chronometerLayout;
    private View bottomView;

    /**
     * Same object that getOBApp returns, but assigned only in onCreate, so advanceContraction and
     * onResume must not run before onCreate has set it.
     */
    private OBApp app;

    /**
     * Attached to the left icon of floatingButton, which is visible only when isHomeScreen returns
     * false.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MainActivity.this.onBackPressed();
        }
    };

    /**
     * OnClickListener to chrono button
     * 
     * @param view chrono TextView (chronoButton)
     */
    private void onChronometerClick(View view) {
        onStartContraction();
    }

    /**
     * Listener over the items selection (@link intensitySelection1 .. intensitySelection5)
     * 
     * @param view the selected item
     * @param intensitySelected intensity of the selected item, from 1 to 5
     */
    private void onIntensitySelected(View view, int intensitySelected) {
        // 4: completed
        if (contraction != null && contraction.getStatus() < 4)
            advanceContraction(intensitySelected);
    }

    /**
     * Click listener over averages header, starts ActivityBilling when not premium
     * 
     * @param view averags TextView (@link averagesHeader}
     */
    private void onPremiumClick(View view) {

        if (!getOBApp().isPremium()) {

            startActivity(new Intent(this, ActivityBilling.class));
        }

    }

    /**
     * Advances the contraction to its next status; a new contraction is taken when there is
     * none, it is completed or expired. intensitySelected is used only when the contraction
     * is stopped (0 means no intensity).
     */
    private void advanceContraction(int intensitySelected) {
        // A missing, completed or expired contraction is replaced before the switch, so the switch
        // works on the replacement. This is why a tap on the chronometer button after a completed
        // contraction starts a new one instead of doing nothing.
        if (contraction == null || contraction.getStatus() == 4
                || contraction.isExpired())
            contraction = app.newContraction();

        switch (contraction.getStatus()) {
            case 1: // not started

                // Each branch saves the contraction right after changing it, because onResume
                // rebuilds the screen from what the application returns rather than from this
                // field.
                contraction.setStatus(2);
                updateChronoUi();
                app.saveCurrentContraction(contraction);

                // inizia la nuova contrazione su una nuova attività
                if (isHomeScreen()) {

                    // On the home screen the running timer is handed to ActivityContraction, and
                    // the button is disabled for the duration of the launch call.
                    chronoButton.setEnabled(false);

                    Intent intent = new Intent(this, ActivityContraction.class);
                    startActivity(intent);

                    chronoButton.setEnabled(true);
                }

                break;
            case 2: // started

                // The duration is wall-clock time since the start, truncated to whole seconds by
                // the integer division: a start 45 900 ms ago gives 45.
                long timeInMillis = System.currentTimeMillis()
                        - contraction.getStartTime().getTimeInMillis();

                int durationSeconds = (int) (timeInMillis / 1000L);
                contraction.setDuration(durationSeconds);
                contraction.setStatus(3);
                updateChronoUi();
                app.saveCurrentContraction(contraction);
                break;

            case 3: // stopped, waiting for the intensity

                // Here the chronometer button passes 0 and changes nothing; only a value from 1 to
                // 5 completes the contraction. The averages and the labor phase are then
                // recomputed from the application list, which now includes this contraction.
                if (intensitySelected > 0) {
                    contraction.setIntensity(intensitySelected);
                    contraction.setStatus(4);
                    updateChronoUi();
                    app.saveCompletedContraction(contraction);
                    updateChronoUi();
                    refreshAverages();
                    updateLaborPhase();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the matching tvLastIntensity view with the selected color and the other four as
     * unselected. Any value outside 1 to 5, including 0, leaves all five unselected.
     */
    private void highlightIntensity(int intensityIndex) {
        int selectedBg = getResources().getColor(R.color.text_selected_light);
        int unselectedBg = getResources().getColor(R.color.text_unselected_light);

        tvLastIntensity1.setTextColor(intensityIndex == 1 ? selectedBg : unselectedBg);
        tvLastIntensity2.setTextColor(intensityIndex == 2 ? selectedBg : unselectedBg);
        tvLastIntensity3.setTextColor(intensityIndex == 3 ? selectedBg : unselectedBg);
        tvLastIntensity4.setTextColor(intensityIndex == 4 ? selectedBg : unselectedBg);
        tvLastIntensity5.setTextColor(intensityIndex == 5 ? selectedBg : unselectedBg);
    }

    /**
     * Advances the contraction without intensity @link MainActivity#advanceContraction
     */
    private void onStartContraction() {
        // Used by the chronometer button. Because 0 is passed, a tap in status 3 leaves the
        // contraction waiting for an intensity.
        advanceContraction(0);
    }

    /**
     * Syncs the graphic user interface with the contraction variable
     */
    private void updateChronoUi() {
        // Status 1 and unknown statuses return without touching any view. Status 4 highlights the
        // stored intensity and returns. Statuses 2 and 3 break out of the switch to the final
        // highlightIntensity(0), which clears the highlight.
        TextView dynamicLabel;
        if (contraction != null) {
            switch (contraction.getStatus()) {
                case 1:
                    return;
                case 2:
                    // The status text goes to labelLastContraction on the home screen and to
                    // chronoBarLabel otherwise, where labelLastContraction is made invisible.
                    dynamicLabel = isHomeScreen() ? labelLastContraction : chronoBarLabel;
                    dynamicLabel.setText(R.string.contraction_in_progress);
                    chronoButton.setText(R.string.stop);
                    chronoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_timer_stop, 0, 0);

                    // The base is elapsedRealtime minus the time already run, so the chronometer
                    // resumes from the real start even after the screen was rebuilt. Example: a
                    // start 90 000 ms before now gives elapsedRealtime minus 90 000, and the
                    // display begins at one minute thirty.
                    Calendar now = Calendar.getInstance();
                    long startMillis =
                            SystemClock.elapsedRealtime() - now.getTimeInMillis()
                                    + contraction.getStartTime().getTimeInMillis();
                    chronometer.setBase(startMillis);

                    chronometer.start();
                    tvLastFrequency.setText(AppUtils.formatTime(contraction.getFrequency()));

                    break;
                case 3:

                    dynamicLabel = isHomeScreen() ? labelLastContraction : chronoBarLabel;
                    dynamicLabel.setText(R.string.select_intensity);

                    // The button stays disabled while an intensity is awaited, so only the
                    // intensity bar can move the contraction on. Status 4 and the null branch
                    // enable it again.
                    chronoButton.setEnabled(false);
                    intensityBar.setVisibility(View.VISIBLE);
                    chronometer.stop();
                    chronometer.setText(AppUtils.formatTime(contraction.getDuration()));
                    tvLastFrequency.setText(AppUtils.formatTime(contraction.getFrequency()));
                    break;
                case 4:

                    dynamicLabel = isHomeScreen() ? labelLastContraction : chronoBarLabel;
                    dynamicLabel.setText(R.string.last_contraction);

                    chronometer.stop();
                    chronoButton.setEnabled(true);
                    chronoButton.setText(R.string.start);
                    chronoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.icon_timer_start, 0, 0);
                    intensityBar.setVisibility(View.GONE);
                    chronometer.setText(AppUtils.formatTime(contraction.getDuration()));
                    tvLastFrequency.setText(AppUtils.formatTime(contraction.getFrequency()));
                    highlightIntensity(contraction.getIntensity());
                    return;
                default:
                    return;
            }
        } else {
            // With no contraction the idle state is shown, with zero duration and zero frequency.
            dynamicLabel = isHomeScreen() ? labelLastContraction : chronoBarLabel;
            dynamicLabel.setText(R.string.last_contraction);

            chronometer.stop();
            chronoButton.setEnabled(true);
            chronoButton.setText(R.string.start);
            chronoButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icon_timer_start, 0, 0);
            intensityBar.setVisibility(View.GONE);
            chronometer.setText(AppUtils.formatTime(0));
            tvLastFrequency.setText(AppUtils.formatTime(0));
        }

        highlightIntensity(0);

    }

    /**
     * Sets averagesHeader to a labor-phase message from the first three contractions in the
     * application list. diff must be positive, so the list needs at least four entries; with
     * fewer, labor_no_relevant_data is shown. Non-premium users get no change at all, and the
     * header keeps whatever text it had.
     */
    private void updateLaborPhase() {
        if (!getOBApp().isPremium())
            return;

        // averagesHeader: contains the string id of the right header description (progressing,
        // dilating, and so on.)
        List<Contraction> contractions = getOBApp().getContractions();
        int diff = contractions.size() - 3;

        // Suppongo di avere tre contrazioni successive, calcolo la media della frequenza e la
        // relativa deviazione
        float incidentLimiterBasicFrequency = 50; // 50%
        // maxFrequencyDeviation starts at 0 so the Math.max loop below ends with the largest
        // absolute distance of any of the three frequencies from their mean.
        float mediaFrequency, mediaDuration, maxFrequencyDeviation = 0;
        float sum, durationSum;

        int messageId = R.string.labor_no_relevant_data;

        if (diff > 0) {
            // The sums and means start at zero so the loop below can add to them.
            sum = durationSum = mediaFrequency = mediaDuration = 0;

            // calcolo delle medie
            for (int i = 0; i < 3; i++) {
                Contraction c = contractions.get(i);
                sum += (float) c.getFrequency();

                durationSum += (float) c.getDuration();
            }

            mediaFrequency = sum / 3f;
            mediaDuration = durationSum / 3f;

            // calcolo della deviazione massima tra il valore più estremo
            for (int i = 0; i < 3; i++) {
                Contraction c = contractions.get(i);

                float currentFrequency = (float) c.getFrequency();
                float dev = Math.abs(currentFrequency - mediaFrequency);

                maxFrequencyDeviation = Math.max(dev, maxFrequencyDeviation);
            }

            // The sample is valid when no frequency is more than 50% away from the mean, the mean
            // frequency is at most 1200 and the mean duration is at least 30. Example: frequencies
            // 240, 260 and 280 give mean 260 and deviation 20, well under 130; durations of 50
            // give mean 50.
            boolean sampleValid = maxFrequencyDeviation <= incidentLimiterBasicFrequency
                    * mediaFrequency / 100
                    && mediaFrequency <= 1200 && mediaDuration >= 30;
            if (sampleValid) {

                // fase dilatante
                messageId = R.string.labor_dilating_phase;

                // The checks narrow in steps. A valid sample is dilating, and it becomes active
                // with mean frequency at most 300 and mean duration at least 45. It becomes
                // expulsive when the mean frequency is also under 120 or the mean duration over
                // 60. The example above stops at active, since 260 is not under 120 and 50 is not
                // over 60.
                if (mediaFrequency <= 300 && mediaDuration >= 45) {

                    // fase attiva
                    messageId = R.string.labor_active_phase;

                    if (mediaFrequency < 120 || mediaDuration > 60) {
                        // fase espulsiva
                        messageId = R.string.labor_expulsive_phase;
                    }

                }

            }

        }

        // The message is always written here, so an invalid sample overwrites any earlier phase
        // with labor_no_relevant_data.
        averagesHeader.setText(messageId);
    }

    private OBApp getOBApp() {
        return (OBApp) getApplication();
    }

    /**
     * Returns true here. A subclass returning false gets the secondary layout: the back button is
     * shown, the navigation bar is hidden, and the chronoBar label carries the status text. There
     * is no terms dialog, no popup and no ActivityContraction launch on start, and the analytics
     * screen name is "current".
     */
    protected boolean isHomeScreen() {
        return true;
    }

    /**
     * Hands the whole contraction list of the application to the fragment. It runs on every resume
     * and after each completed contraction.
     */
    public void refreshAverages() {
        averagesFragment.updateAverages(getOBApp().getContractions());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        // Uses the platform fade animations for the transition into this screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if (isHomeScreen()) {
            // Only the home screen shows the terms dialog.
            TermsDialogs.showTerms(this, "general_agreement", R.string.terms_title,
                    R.string.terms_content, R.string.terms_accept);
        }

        // app and tracker must be set here before onResume, which uses both.
        app = (OBApp) getApplication();
        app.getFontManager().applyTypeface(findViewById(R.id.content));
        tracker = app.getTracker();
        // navbar layout initialization
        navigationBar = findViewById(R.id.navigationBar);
        navbarAnnuncio = findViewById(R.id.navbarAnnuncio);
        // chronometerLayout initialization
        chronoButton = (TextView) findViewById(R.id.tvChronometerButton);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        tvLastFrequency = (TextView) findViewById(R.id.tvLastFrequency);
        tvLastIntensity1 = (TextView) findViewById(R.id.tvLastIntensity1);
        tvLastIntensity2 = (TextView) findViewById(R.id.tvLastIntensity2);
        tvLastIntensity3 = (TextView) findViewById(R.id.tvLastIntensity3);
        tvLastIntensity4 = (TextView) findViewById(R.id.tvLastIntensity4);
        tvLastIntensity5 = (TextView) findViewById(R.id.tvLastIntensity5);
        // onActionBar-intensityBar initialization
        intensityBar = findViewById(R.id.intensityBar);
        intensitySelection1 = (TextView) findViewById(R.id.intensitySelection1);
        intensitySelection2 = (TextView) findViewById(R.id.intensitySelection2);
        intensitySelection3 = (TextView) findViewById(R.id.intensitySelection3);
        intensitySelection4 = (TextView) findViewById(R.id.intensitySelection4);
        intensitySelection5 = (TextView) findViewById(R.id.intensitySelection5);
        // Averages initialization
        averagesHeader = (TextView) findViewById(R.id.tvAveragesHeader);
        // onActionBar-chronometerbar initialization
        labelLastContraction = (TextView) findViewById(R.id.labelLastContraction);
        // chronoBar (in home screen, does not matter)
        chronoBarLabel = (TextView) findViewById(R.id.chronoBar);

        // Floating button
        floatingButton =
                new ItemLabelLayout(getApplicationContext(), chronoBarLabel,
                        Gravity.CENTER_VERTICAL | Gravity.RIGHT, getResources().getColor(R.color.light_blue));
        // floatingButton is built around chronoBarLabel, and its back-arrow icon calls
        // onBackPressed through backClickListener. Sizes are converted from dp so they scale with
        // screen density.
        floatingButton.setLeftIcon(R.drawable.arrow_back, AppUtils.dpToPx(this, 10));
        floatingButton.setOnClickListenerLeft(backClickListener);
        floatingButton.setTextPadding(0, 0, AppUtils.dpToPx(this, 20), 0);
        floatingButton.scaleIcon(50, 0);
        floatingButton.setScaleIconButtons(80);
        if (isHomeScreen()) {

            floatingButton.setVisibility(View.GONE);
        } else {
            floatingButton.setVisibility(View.VISIBLE);
            navigationBar.setVisibility(View.GONE);
            labelLastContraction.setVisibility(View.INVISIBLE);
        }

        // The intensity bar starts hidden; updateChronoUi shows it only in status 3.
        intensityBar.setVisibility(View.GONE);
        // Found in the layout, so refreshAverages needs activity_main to declare fragmentAverages.
        averagesFragment =
                (FragmentAverages) getSupportFragmentManager().findFragmentById(R.id.fragmentAverages);

        // graphic trick to center the chronometer
        chronometerLayout = findViewById(R.id.chronometerLayout);
        bottomView = findViewById(R.id.bottomView);
        // Waits for the first layout pass, because bottomView has no measured height before then.
        bottomView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the weight swap runs at most once.
                        // removeOnGlobalLayoutListener exists only from Jelly Bean on; older
                        // releases use the older removeGlobalOnLayoutListener name.
                        boolean isJellyBeanAndAbove =
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
                        if (isJellyBeanAndAbove)
                            bottomView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Only when bottomView got a height does its weight move to
                        // chronometerLayout, which then fills the space left over. With zero
                        // height the weights stay as they are, and no later pass retries because
                        // the listener is already gone.
                        if (bottomView.getMeasuredHeight() > 0) {
                            LinearLayout.LayoutParams layoutParams =
                                    (LinearLayout.LayoutParams) bottomView
                                            .getLayoutParams();
                            layoutParams.weight = 0.f;

                            layoutParams =
                                    (LinearLayout.LayoutParams) chronometerLayout
                                            .getLayoutParams();
                            layoutParams.weight = 1.f;
                            bottomView.requestLayout();
                            chronometerLayout.requestLayout();
                        }
                    }
                });

        navbarAnnuncio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, ActivityAnnuncio.class));
            }
        });

        // Each listener below forwards to a private handler; the five intensity buttons pass their
        // fixed values 1 to 5.
        chronoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChronometerClick(v);
            }
        });
        intensitySelection1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIntensitySelected(v, 1);
            }
        });
        intensitySelection2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIntensitySelected(v, 2);
            }
        });
        intensitySelection3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIntensitySelected(v, 3);
            }
        });
        intensitySelection4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIntensitySelected(v, 4);
            }
        });
        intensitySelection5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIntensitySelected(v, 5);
            }
        });

        averagesHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPremiumClick(v);
            }
        });

        if (isHomeScreen()) {
            PopupInfo popupInfo = app.getPopupInfo();
            if (popupInfo != null) {
                new PopupDialog(this, popupInfo).show();
            }

            // consumePopupInfo is called whether or not a popup was found and shown.
            app.consumePopupInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen view is sent on every resume, named after the layout in use.
        tracker.setScreenName(isHomeScreen() ? "home" : "current");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The current contraction takes priority, and the last stored one is the fallback. When
        // both are null, updateChronoUi shows the idle state.
        contraction = app.getCurrentContraction();

        if (contraction == null)
            contraction = app.getLastContraction();

        // Runs the redraw, averages and labor phase on each resume, so changes made while this
        // screen was hidden are shown.
        updateChronoUi();
        refreshAverages();
        updateLaborPhase();
    }

    public void startActivityGraphs(View view) {
        Intent activity;

        // Premium users open ActivityGraphs; everyone else goes to ActivityBilling, as
        // onPremiumClick also does.
        if (getOBApp().isPremium()) {
            com.appsflyer.c_2.a(this, "OPEN_PREMIUM_FUNCTION", TrackingConstants.EVENT_VALUE);
            activity = new Intent(this, ActivityGraphs.class);

        } else
            activity = new Intent(this, ActivityBilling.class);

        startActivity(activity);
    }

    /**
     * Public with a single View parameter, the signature Android requires for handlers named in a
     * layout onClick attribute.
     */
    public void startActivityInfo(View view) {
        startActivity(new Intent(this, ActivityInfo.class));
    }

    public void startActivityReport(View view) {
        startActivity(new Intent(this, ActivityReport.class));
    }

    public void startActivityValigie(View view) {
        startActivity(new Intent(this, ActivityValigie.class));
    }

    public void startChiedi(View view) {
        // Opens the URL from chiedi_link with whichever app handles ACTION_VIEW, then records a
        // separate analytics screen view.
        Intent webActivity = new Intent(Intent.ACTION_VIEW);
        webActivity.setData(Uri.parse(getString(R.string.chiedi_link)));
        startActivity(webActivity);
        tracker.setScreenName("aptaclub");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

}
