/*
 * Hosts one ad view and centers it. The ad listener, ad size and ad unit id are stored in the bqr
 * held in field a and read back from it. onMeasure sizes the view to its first child when that
 * child is visible, and otherwise to the size set through setAdSize. onLayout then centers that
 * child inside the measured bounds.
 */
package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.ak;
import com.google.android.gms.internal.bqr;
import com.google.android.gms.internal.ka;

@ak
public final class b_2 extends ViewGroup {
    /**
     * Created in the constructor and never replaced, so every getter and setter works on the same
     * bqr instance.
     */
    private bqr a;

    protected b_2(Context context) {
        super(context);
        this.a = new bqr();
    }

    public final AdListener getAdListener() {
        return this.a.b();
    }

    public final AdSize getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // Only the first child is placed, and a gone child is skipped.
        // Centering example: a width of 400 with a child of 320 gives left 40.
        if (child != null && child.getVisibility() != View.GONE) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = (r - l - childWidth) / 2;
            int childTop = (b - t - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int adWidth;
        int adHeight;
        View child = getChildAt(0);
        // With no visible child there is nothing to measure, so the size comes from getAdSize,
        // converted for this context; if no size is available the view asks for 0 by 0.
        if (child == null || child.getVisibility() == View.GONE) {
            AdSize adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ka.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                adWidth = adSize.b(context);
                adHeight = adSize.a(context);
            } else {
                adWidth = 0;
                adHeight = 0;
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            adWidth = child.getMeasuredWidth();
            adHeight = child.getMeasuredHeight();
        }
        // The desired size is raised to the suggested minimum and then fitted to the parent spec.
        // For example, a 320 wide ad gets 300 under AT_MOST 300, gets 360 under EXACTLY 360, and
        // keeps 320 under UNSPECIFIED.
        setMeasuredDimension(View.resolveSize(Math.max(adWidth, getSuggestedMinimumWidth()), widthMeasureSpec), View.resolveSize(Math.max(adHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        // Only a single size is accepted here, and it is passed on as a one-element array.
        this.a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }
}
