/*
 * Checks under Robolectric how b_2 lays out and measures. A visible child must be centred, and
 * with the child gone the measured size must follow the AdSize set on the view.
 */
package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdViewGroupTest {

    /**
     * A size of 0 with UNSPECIFIED puts no bound on the measure.
     */
    private static final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    @Test
    public void centresItsChildOrTakesTheAdSize() {
        Context context = RuntimeEnvironment.getApplication();
        b_2 view = new b_2(context);
        View child = new View(context);
        view.addView(child, new ViewGroup.LayoutParams(320, 50));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // The spare room is halved on each axis: (400 − 320) / 2 = 40 across and (100 − 50) / 2 =
        // 25 down.
        assertEquals(40, child.getLeft());
        assertEquals(25, child.getTop());

        // Hiding the child keeps it out of the measurement, so the assertions below look to the
        // AdSize alone.
        child.setVisibility(View.GONE);
        AdSize size = new AdSize(300, 250);
        view.setAdSize(size);
        view.measure(UNSPECIFIED, UNSPECIFIED);
        assertEquals(size.b(context), view.getMeasuredWidth());
        assertEquals(size.a(context), view.getMeasuredHeight());
    }
}
