/*
 * Draws a vertical bar chart as a RulerView behind a horizontally scrolling row of BarView
 * children, with one child per BarItem. Both view types build their vertical scale from
 * computeMaxValue and the same bottom offset, so ruler lines and bar tops line up. Setters change
 * the shared state (thresholds, max, maxDrawable, ruler step, formatter, label flags) and then
 * call redraw, which invalidates the ruler and every bar. setItems adds or removes bar views only
 * when the array length changes. Each BarView finds its item by its own index in the container, so
 * child order must match items order.
 */
package com.norleria.icontrazioni.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.norleria.icontrazioni.R;

import java.io.Serializable;

public class BarChart extends FrameLayout {

    private RulerView rulerView;

    private LinearLayout barContainer;

    private HorizontalScrollView scrollView;

    /**
     * Items in display order; the container's i-th child draws items[i]. Null leaves the chart
     * with no bars.
     */
    private BarItem[] items;

    /**
     * Inclusive upper bounds for the bar colors: value <= thresholds[0] picks barColors[0], value
     * <= thresholds[1] picks barColors[1], anything larger picks barColors[2]; with {10, 30}, a
     * value of 25 gets the middle color.
     */
    private int[] thresholds = {10, 30};

    /**
     * Starts as color resource ids; initViews overwrites each entry in place with the resolved
     * color value.
     */
    private int[] barColors = {R.color.barchart_low_value, R.color.barchart_midle_value, R.color.barchart_high_value};

    /**
     * Lowest top of the scale, so small values do not fill the whole height.
     */
    private int max = 100;

    /**
     * Cap on both the scale and the drawn bar height; 0 or less turns the cap off.
     */
    private int maxDrawable = 0;

    /**
     * Minimum ruler spacing in value units; RulerView raises it to one twentieth of the scale when
     * that is larger.
     */
    private int rulerStep = 5;

    private ValueFormatter valueFormatter = new DefaultValueFormatter();

    private boolean horizontalRulerLabelEnabled = true;
    private boolean verticalRulerLabelEnabled = true;

    private int zeroLineColor = Color.parseColor("#666666");
    private int rulerLineColor = Color.parseColor("#EEEEEE");
    private int majorLineColor = Color.parseColor("#DDDDDD");
    private int valueTextColor = Color.parseColor("#CCCCCC");
    private int verticalLabelColor = Color.parseColor("#666666");
    private int itemTextColor = Color.parseColor("#666666");
    /**
     * These sizes start in dp and are converted to pixels once, in initViews.
     */
    private int barWidth = 30;
    private int verticalRulerLabelSize = 20;
    private int horizontalRulerLabelSize = 26;
    private int rulerTextSize = 9;
    private int barTextSize = 13;

    /**
     * The XML flags are applied after initViews because the setters call refresh and
     * updateVerticalRuler, which need the child views to exist.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

        Theme theme = context.getTheme();
        // Both label flags default to true. The finally block recycles the array even if a read
        // throws.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BarChart, 0, 0);

        try {
            setHorizontalRulerLabelEnabled(a.getBoolean(R.styleable.BarChart_horizontalRulerLabelEnabled, true));
            setVerticalRulerLabelEnabled(a.getBoolean(R.styleable.BarChart_verticalRulerLabelEnabled, true));
        } finally {
            a.recycle();
        }
    }

    /**
     * Code-only construction keeps both labels enabled.
     */
    public BarChart(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * defStyle goes only to the superclass; the styled attributes are read with no default style,
     * exactly as in the two-argument constructor.
     */
    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);

        Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BarChart, 0, 0);

        try {
            setHorizontalRulerLabelEnabled(a.getBoolean(R.styleable.BarChart_horizontalRulerLabelEnabled, true));
            setVerticalRulerLabelEnabled(a.getBoolean(R.styleable.BarChart_verticalRulerLabelEnabled, true));
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns the value mapped to the top of the bar area: the largest item value, raised to max,
     * lowered to maxDrawable when set, plus text headroom. For example, items up to 90 with max
     * 100, baseHeight 500 and barTextSize 34 px give 100 + 0.2 * 34 = 106.8.
     */
    private float computeMaxValue(float baseHeight) {
        float maxValue = 0;

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].value > maxValue) maxValue = items[i].value;
            }
        }

        if (maxValue < max) maxValue = max;

        // The cap is applied after max, so a maxDrawable below max still wins.
        if (maxDrawable > 0 && maxValue > maxDrawable) {

            maxValue = maxDrawable;
        }

        // leave room above the highest bar for its value text
        return maxValue + (maxValue / baseHeight) * barTextSize;
    }

    /**
     * Matches by view identity; returns null for a view whose index has no item.
     */
    private BarItem getItemForView(BarView view) {
        for (int i = 0; i < items.length && i < barContainer.getChildCount(); i++) {
            if (barContainer.getChildAt(i) == view) {
                return items[i];
            }
        }

        return null;
    }

    /**
     * The colors and dp sizes are resolved first, then the views are built. refresh and
     * updateVerticalRuler run only after both child views have been added.
     */
    private void initViews(Context context) {
        // Without a background the default fill in onDraw is needed, so drawing stays on.
        setWillNotDraw(false);

        // Safe only once per instance: a second pass would treat the resolved colors as resource
        // ids.
        for (int i = 0; i < barColors.length; i++) {
            barColors[i] = getResources().getColor(barColors[i]);
        }

        barWidth = dpToPx(barWidth);
        verticalRulerLabelSize = dpToPx(verticalRulerLabelSize);
        horizontalRulerLabelSize = dpToPx(horizontalRulerLabelSize);
        rulerTextSize = dpToPx(rulerTextSize);
        barTextSize = dpToPx(barTextSize);

        rulerView = new RulerView(context);

        scrollView = new HorizontalScrollView(context);
        barContainer = new LinearLayout(context);
        barContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(barContainer);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        disableOverScroll(scrollView);

        addView(rulerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The scroll view lies on top of the full-size ruler and is shifted right by a left
        // margin, so the bars scroll while the vertical labels stay fixed.
        addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

        refresh();

        // This needs scrollView's FrameLayout params, which exist only after the addView above.
        updateVerticalRuler();

        items = new BarItem[]{
                new BarItem("1", 10),
                new BarItem("2", 50),
                new BarItem("3", 30),
                new BarItem("4", 80),
                new BarItem("5", 90),
                new BarItem("6", 40),
                new BarItem("7", 20),
                new BarItem("8", 15),
                new BarItem("9", 82),
                new BarItem("10", 44),
                new BarItem("11", 60),
                new BarItem("12", 100),
                new BarItem("13", 35),
                new BarItem("14", 38)
        };

        // Passing null as the old items forces one BarView to be created for each item.
        updateChildViews(null);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void disableOverScroll(View view) {
        // setOverScrollMode exists only from API level 9 on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * The view count changes only when a new array differs in length (or one side is null).
     * Same-length arrays reuse the views, which read the new items by index on redraw. For
     * example, going from 14 to 10 items removes children 10 to 13, and going to 20 appends six
     * views barWidth px wide.
     */
    private void updateChildViews(BarItem[] oldItems) {
        if (items != oldItems && (items == null || oldItems == null || items.length != oldItems.length)) {
            Context context = getContext();
            // Null items clear the chart: no bar views are left.
            final int count = items != null ? items.length : 0;

            if (count < barContainer.getChildCount()) {
                barContainer.removeViews(count, barContainer.getChildCount() - count);
            }

            while (count > barContainer.getChildCount()) {
                barContainer.addView(new BarView(context), new LinearLayout.LayoutParams(barWidth, LayoutParams.MATCH_PARENT));
            }
        }

        redraw();
    }

    /**
     * Shrinks the size in proportion to the overflow and never enlarges it: size 34 with text
     * measuring 60 in width 30 gives 17.
     */
    private static float fitTextSize(String text, float width, Paint paint) {
        final float textSize = paint.getTextSize();
        final float measuredWidth = paint.measureText(text);

        if (measuredWidth > width) {
            float ratio = width / measuredWidth;
            return textSize * ratio;
        }

        return textSize;
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 1.5 gives (int) 45.5 = 45.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void updateVerticalRuler() {
        // The ruler stays, so its lines remain; it redraws with or without its labels.
        rulerView.invalidate();
        ((FrameLayout.LayoutParams) scrollView.getLayoutParams()).leftMargin = verticalRulerLabelEnabled ? verticalRulerLabelSize : 0;
        scrollView.requestLayout();
    }

    private void refresh() {
        redraw();
    }

    private int getActualHorizontalRulerLabelSize() {
        // A 5 px bottom strip is kept even without labels.
        return horizontalRulerLabelEnabled ? horizontalRulerLabelSize : 5;
    }

    private int getActualVerticalRulerLabelSize() {
        // This must match the leftMargin set in updateVerticalRuler, or the ruler lines and bars
        // shift apart.
        return verticalRulerLabelEnabled ? verticalRulerLabelSize : 0;
    }

    /**
     * Only invalidates; it changes neither sizes nor the number of bar views.
     */
    public void redraw() {
        rulerView.invalidate();

        for (int i = 0; i < barContainer.getChildCount(); i++) {
            barContainer.getChildAt(i).invalidate();
        }


    }

    /**
     * The thresholds are not reordered. With low above high, the middle color can never be chosen.
     */
    public void setThresholds(int lowThreshold, int highThreshold) {

        if (thresholds[0] != lowThreshold || thresholds[1] != highThreshold) {
            thresholds[0] = lowThreshold;
            thresholds[1] = highThreshold;
            redraw();
        }
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill covers the chart only when no background was set; the child views draw over it.
        if (getBackground() == null) {
            Paint p = new Paint();
            p.setColor(Color.parseColor("#F4F4F4"));
            p.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, p);
        }
    }

    /**
     * Only the bottom label strip changes, which both view types read while drawing, so a redraw
     * is enough.
     */
    public void setHorizontalRulerLabelEnabled(boolean enabled) {
        if (this.horizontalRulerLabelEnabled != enabled) {
            this.horizontalRulerLabelEnabled = enabled;
            refresh();
        }
    }

    /**
     * The array is stored as given. updateChildViews compares it with the old reference to decide
     * whether views must change.
     */
    public void setItems(BarItem[] items) {
        final BarItem[] oldItems = this.items;
        this.items = items;
        updateChildViews(oldItems);
    }

    public void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            redraw();
        }
    }

    /**
     * Passing 0 removes the cap.
     */
    public void setMaxDrawable(int maxDrawable) {
        if (this.maxDrawable != maxDrawable) {
            this.maxDrawable = maxDrawable;
            redraw();
        }
    }

    /**
     * The step must stay positive: with a scale under 20, a zero step keeps the ruler loops from
     * advancing.
     */
    public void setRulerStep(int rulerStep) {
        if (this.rulerStep != rulerStep) {
            this.rulerStep = rulerStep;
            redraw();
        }
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        // Null falls back to the default formatter, so drawing code never checks for null.
        this.valueFormatter = valueFormatter != null ? valueFormatter : new DefaultValueFormatter();
        redraw();
    }

    /**
     * Changes a layout margin, so it goes through updateVerticalRuler rather than refresh.
     */
    public void setVerticalRulerLabelEnabled(boolean enabled) {
        if (this.verticalRulerLabelEnabled != enabled) {
            this.verticalRulerLabelEnabled = enabled;
            updateVerticalRuler();
        }
    }

    /**
     * Serializable chart entry. A label may contain newlines to draw several lines under its bar.
     */
    public static class BarItem implements Serializable {

        private String label;

        private int value;

        public BarItem() {
            this("", 0);
        }

        public BarItem(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Draws the value labels in the fixed left column and the horizontal lines across the
     * remaining width.
     */
    private class RulerView extends View {

        public RulerView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final int rulerLabelSize = getActualVerticalRulerLabelSize();
            final int horizontalRulerLabelSize = getActualHorizontalRulerLabelSize();
            final float width = getWidth() - rulerLabelSize;
            // 10 px are reserved below; the zero line sits at baseHeight + 5. For example, height
            // 600 with a 39 px label strip gives baseHeight 551.
            final float baseHeight = getHeight() - horizontalRulerLabelSize - 10;
            final float maxValue = computeMaxValue(baseHeight);

            // For a scale of 106.8, (int) 106.8 / 20 = 5, so with rulerStep 5 the step is 5.
            final int step = Math.max((int) maxValue / 20, rulerStep);

            if (verticalRulerLabelEnabled) {
                Paint paint = new Paint();
                paint.setColor(verticalLabelColor);

                paint.setTextSize(rulerTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);

                for (int i = 0; i < maxValue; i += step) {
                    System.out.println("BarChart.draw(): ruler text " + i);
                    if (valueFormatter.isLabelVisible(i)) {
                        // Labels are centered in the column, and the y offset centers the text
                        // roughly on its line.
                        canvas.drawText(valueFormatter.format(i), rulerLabelSize / 2, baseHeight - (i * baseHeight) / maxValue + rulerTextSize / 2 + 3, paint);
                    }
                }
            }

            canvas.save();
            canvas.translate(rulerLabelSize, 0);

            Paint paint = new Paint();

            for (int i = 0; i < maxValue; i += step) {
                System.out.println("BarChart.draw(): ruler line " + i);
                if (valueFormatter.isLabelVisible(i)) {
                    // The zero line is darkest, and every second step is a major line: with step
                    // 5, 10 and 20 are major while 5 and 15 are minor.
                    paint.setColor(i == 0 ? zeroLineColor : (i % (step * 2) == 0 ? majorLineColor : rulerLineColor));

                    // The + 5 places value 0 at baseHeight + 5, the same bottom edge BarView uses.
                    final float y = baseHeight - (i * baseHeight) / maxValue + 5;
                    canvas.drawLine(0, y, width, y, paint);
                }
            }

            canvas.restore();
        }
    }

    /**
     * One bar slot. Its width comes from the container layout params, and the scroll view moves
     * it.
     */
    private class BarView extends View {
        public BarView(Context context) {
            super(context);
        }

        /**
         * A capped bar is drawn at the cap height, while its text still shows the real value.
         */
        private int clampToMax(int value) {
            return maxDrawable > 0 && value > maxDrawable ? maxDrawable : value;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final BarItem item = getItemForView(this);

            if (item == null) return;

            // Negative values draw nothing, not even the label.
            if (item.value < 0) return;

            final int horizontalRulerLabelSize = getActualHorizontalRulerLabelSize();
            final float width = getWidth();
            final float baseHeight = getHeight() - horizontalRulerLabelSize - 10;
            final float maxValue = computeMaxValue(baseHeight);

            // Half-width is 30% of the view, so the bar covers about 60%: a 45 px view gives 13,
            // then 12 after the decrement, so the bar spans x from 10.5 to 34.5.
            int barWidth = (int) (width * 3.0f / 10.0f);
            if (barWidth > 0) barWidth--;

            Paint paint = new Paint();

            // The color uses the unclamped value, so a capped bar keeps its true color band.
            paint.setColor(item.value <= thresholds[0] ? barColors[0] : (item.value <= thresholds[1] ? barColors[1] : barColors[2]));
            canvas.drawRect(width / 2 - barWidth, baseHeight - (clampToMax(item.value) * baseHeight) / maxValue + 5, width / 2 + barWidth, baseHeight + 5, paint);

            paint.setAntiAlias(true);
            paint.setColor(valueTextColor);
            paint.setTextSize(barTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // The value text is shrunk to fit the slot width and drawn just above the bar top.
            paint.setTextSize(fitTextSize(valueFormatter.format(item.value), width, paint));
            canvas.drawText(valueFormatter.format(item.value), width / 2, baseHeight - (clampToMax(item.value) * baseHeight) / maxValue + 3, paint);

            if (horizontalRulerLabelEnabled) {
                paint.setTextSize(rulerTextSize);
                paint.setColor(itemTextColor);
                String[] lines = item.label.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    // Label lines step down by 0.8 * barTextSize (integer math) below a gap of 0.4
                    // * barTextSize from the baseline.
                    canvas.drawText(lines[i], width / 2, baseHeight + ((barTextSize * 2) / 5) + ((barTextSize * 8 / 10) * (i + 1)), paint);
                }

            }
            paint.setAntiAlias(false);
        }
    }
}
