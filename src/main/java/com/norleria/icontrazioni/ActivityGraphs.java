/*
 * Shows the stored contractions as three bar charts, for duration, frequency and intensity, with a
 * tab row that makes one chart visible at a time. onCreate looks up the views, replaces the
 * layout's tab placeholders with TabIndicator views, and fills every chart with one bar per
 * contraction. It then selects the remembered tab. Selecting a tab toggles chart visibility and
 * tab highlight, and sends an analytics screen view through the app's tracker. The chosen tab is
 * kept in a static field, so a later instance opens on the same tab.
 */
package com.norleria.icontrazioni;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.widget.BarChart;
import com.norleria.icontrazioni.widget.BarChart.BarItem;
import com.norleria.icontrazioni.widget.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.List;

public class ActivityGraphs extends AnalyticsActivity {
    /**
     * Holds one of the string ids duration, frequency or intensity, the values selectGraph
     * switches on; because it is static, it outlives this activity for as long as the process
     * lives.
     */
    private static int selectedTabRes = R.string.duration;

    private BarChart durationChart;
    private BarChart frequencyChart;
    private BarChart intensityChart;

    public TabIndicator durationTab;
    public TabIndicator frequencyTab;
    public TabIndicator intensityTab;

    private View backButton;

    private Tracker tracker;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabIndicator tab = (TabIndicator)v;

            // The clicked tab's index is remembered and applied; selectGraph compares it with each
            // tab's getTabIndex and with the three string ids.
            selectedTabRes = tab.getTabIndex();
            selectGraph(selectedTabRes);
        }
    };

    private void initTabs() {
        System.out.println("initTabs()");

        // The parent of the tabDuration view is emptied and refilled with three new TabIndicator
        // views in duration, frequency, intensity order. This must run before selectGraph, which
        // reads the tab fields.
        ViewGroup parent = (ViewGroup)findViewById(R.id.tabDuration).getParent();
        parent.removeAllViews();

        durationTab = new TabIndicator(this, R.string.duration);
        frequencyTab = new TabIndicator(this, R.string.frequency);
        intensityTab = new TabIndicator(this, R.string.intensity);

        parent.addView(durationTab);
        parent.addView(frequencyTab);
        parent.addView(intensityTab);

        durationTab.deselect();
        frequencyTab.deselect();
        intensityTab.deselect();

        durationTab.setOnClickListener(tabClickListener);
        frequencyTab.setOnClickListener(tabClickListener);
        intensityTab.setOnClickListener(tabClickListener);
    }

    private void selectGraph(int tab) {
        // Only the chart whose tab index equals tab stays visible. A value matching none hides all
        // three charts, and since no case sets analyticsId, no hit is sent.
        boolean dv = tab == durationTab.getTabIndex();
        boolean fv = tab == frequencyTab.getTabIndex();
        boolean iv = tab == intensityTab.getTabIndex();

        durationChart.setVisibility(dv ? View.VISIBLE : View.GONE);
        frequencyChart.setVisibility(fv ? View.VISIBLE : View.GONE);
        intensityChart.setVisibility(iv ? View.VISIBLE : View.GONE);

        String analyticsId = null;

        // All tabs are cleared before the switch, so only the chosen one ends up highlighted.
        durationTab.deselect();
        frequencyTab.deselect();
        intensityTab.deselect();

        switch (tab) {
            case R.string.duration:
                durationTab.select();
                analyticsId = "duration_graphic";
                break;
            case R.string.frequency:
                frequencyTab.select();
                analyticsId = "frequency_graphic";
                break;
            case R.string.intensity:
                intensityTab.select();
                analyticsId = "intensity_graphic";
                break;
        }

        if (analyticsId != null) {
            tracker.setScreenName(analyticsId);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Returns the smallest step for which 12 steps reach max. For example, max 100 gives 10: 5
     * times 12 is only 60, while 10 times 12 is 120. Beyond 12 times the last step, it returns ten
     * times the last step.
     */
    private int getRulerStep(int max) {
        int[] steps = {5, 10, 20, 30, 60, 120, 300, 600, 1200, 1800, 3600, 2*3600, 4*3600, 6*3600, 12*3600, 24*3600, 7*24*3600, 4*7*24*3600};
        int rnum = 12;
        for (int i = 0; i < steps.length; ++i) {
            if (max <= steps[i]*rnum) {
                return steps[i];
            }
        }
        return steps[steps.length-1]*10;
    }

    private void populateCharts() {
        List<Contraction> contractions = ((OBApp)getApplication()).getContractions();
        BarItem[] durItems = new BarChart.BarItem[contractions.size()];
        BarItem[] freqItems = new BarChart.BarItem[contractions.size()];
        BarItem[] intItems = new BarChart.BarItem[contractions.size()];

        // Labels show day/month and, on a second line, hour:minute of each contraction's start
        // time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM\nHH:mm");

        // With no contractions, the arrays are empty and both maxima stay 0, so the charts use the
        // minimum scales below and the frequency thresholds become 0 and 0.
        int maxDuration = 0;
        int maxFrequency = 0;

        // read items from contractions
        for (int i=0; i<contractions.size(); ++i) {
            Contraction contr = contractions.get(i);

            String label = dateFormat.format(contr.getStartTime().getTime());

            durItems[i] = new BarItem(label, contr.getDuration());
            freqItems[i] = new BarItem(label, contr.getFrequency());
            intItems[i] = new BarItem(label, contr.getIntensity());

            if (durItems[i].getValue() > maxDuration) {
                maxDuration = durItems[i].getValue();
            }

            if (freqItems[i].getValue() > maxFrequency) {
                maxFrequency = freqItems[i].getValue();
            }
        }

        // set chart items
        durationChart.setItems(durItems);
        frequencyChart.setItems(freqItems);
        intensityChart.setItems(intItems);

        // set chart scale
        durationChart.setMax(Math.max(100, maxDuration));
        frequencyChart.setMax(Math.max(60, maxFrequency));
        intensityChart.setMax(5);

        durationChart.setMaxDrawable(100);

        // set ruler step
        durationChart.setRulerStep(getRulerStep(Math.min(Math.max(100, maxDuration), 100)));
        // For example, a maxFrequency of 300 skips 5, 10 and 20, whose 12 steps give 60, 120 and
        // 240, and gets 30, since 360 reaches 300.
        frequencyChart.setRulerStep(getRulerStep(Math.max(60, maxFrequency)));
        intensityChart.setRulerStep(1);

        // set thresholds
        durationChart.setThresholds(20, 40);
        // Thresholds sit at 33 and 66 percent of the largest frequency using integer division; 300
        // gives 99 and 198.
        frequencyChart.setThresholds(33*maxFrequency/100, 66*maxFrequency/100);
        intensityChart.setThresholds(2, 3);

        // set value formatters
        durationChart.setValueFormatter(new ValueFormatter() {
            @Override
            public String format(int value) {
                if (value > 100) {
                    return ">100";
                } else {
                    return String.valueOf(value);
                }
            }

            @Override
            public boolean isLabelVisible(int value) {
                return true;
            }
        });

        frequencyChart.setValueFormatter(new ValueFormatter() {
            @Override
            public String format(int value) {
                // Frequency values are read as seconds and truncated: 90 prints 1m, 5400 prints
                // 1h30m, 7200 prints 2h, and anything longer prints +2h.
                if (value < 0) {
                    return "";
                } else if (value < 60) {
                    return String.valueOf(value)+"s";
                } else if (value < 3600) {
                    return String.valueOf(value / 60)+"m";
                } else if (value == 3600) {
                    return "1h";
                } else if (value < 2*3600) {
                    return String.valueOf(value / 3600)+"h"+String.valueOf((value % 3600)/60)+"m";
                } else if (value == 2*3600) {
                    return "2h";
                } else {
                    return "+2h";
                }
            }

            @Override
            public boolean isLabelVisible(int value) {
                // Labels show up to one hour and at exactly two hours. Negatives, values strictly
                // between one and two hours, and values above two hours stay unlabeled.
                if (value < 0) {
                    return false;
                } else if (value < 60) {
                    return true;
                } else if (value < 3600) {
                    return true;
                } else if (value == 3600) {
                    return true;
                } else if (value < 7200) {
                    return false;
                } else if (value == 7200) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void finish() {
        System.out.println("finsh()");
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graphs);

        OBApp app = (OBApp)getApplication();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left );
        app.getFontManager().applyTypeface(findViewById(R.id.content));
        // The tracker is set before selectGraph runs at the end, because selecting a tab sends a
        // hit through it.
        tracker = app.getTracker();

        backButton = findViewById(R.id.buttonBack);
        durationChart = (BarChart) findViewById(R.id.graphDuration);
        frequencyChart = (BarChart) findViewById(R.id.graphFrequency);
        intensityChart = (BarChart) findViewById(R.id.graphIntensity);

        // Charts and tabs must exist before populating and selecting. The selection uses the
        // static selectedTabRes, so a reopened screen shows the last chosen tab.
        initTabs();

        populateCharts();

        backButton.setOnClickListener(backClickListener);

        selectGraph(selectedTabRes);
    }
}
