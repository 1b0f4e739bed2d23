/*
 * Takes a TextView that already sits in a ViewGroup and puts this FrameLayout at its index. The
 * TextView becomes a child placed by the given gravity, with a horizontal row of three equal-width
 * TextViews on top of it. Construction performs the swap, so the TextView must have a parent by
 * then. The public methods then resize compound drawables, set padding or icons, and attach click
 * listeners to the three row labels. The row is added after the icon text, so it draws over it.
 */
package com.norleria.icontrazioni.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLabelLayout extends FrameLayout {

    /**
     * Used by setup to create the child views, so it is set before setup runs.
     */
    private Context context;

    private TextView leftLabel;
    private TextView rightLabel;
    private TextView centerLabel;

    private LinearLayout contentRow;
    private TextView iconText;

    /**
     * iconText must already be a child of a ViewGroup. This layout takes its index there.
     */
    public ItemLabelLayout(Context context, TextView iconText, int gravity, int backgroundColor) {
        super(context);

        this.context = context;

        setup(iconText, gravity, backgroundColor);
    }

    private void setup(TextView iconText, int gravity, int backgroundColor) {
        this.iconText = iconText;
        LinearLayout.LayoutParams params, contentParams;
        FrameLayout.LayoutParams iconParams, iconRowWrapParams;
        // This layout is given LinearLayout params that fill the parent's width and wrap its
        // height, set before it is inserted.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        iconRowWrapParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // One params object is shared by the three labels: zero width with weight 1 splits the row
        // into thirds.
        contentParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);

        setLayoutParams(params);

        contentRow = new LinearLayout(context);
        contentRow.setLayoutParams(iconRowWrapParams);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);

        leftLabel = new TextView(context);
        leftLabel.setLayoutParams(contentParams);
        centerLabel = new TextView(context);
        centerLabel.setLayoutParams(contentParams);
        rightLabel = new TextView(context);
        rightLabel.setLayoutParams(contentParams);

        contentRow.addView(leftLabel);
        contentRow.addView(centerLabel);
        contentRow.addView(rightLabel);
        iconText.setVisibility(View.VISIBLE);
        // put this layout in the text view's place and move the text view into it
        ViewGroup parent = (ViewGroup) iconText.getParent();
        // Reinserting at the same index keeps the parent's child order.
        int index = parent.indexOfChild(iconText);
        parent.removeViewAt(index);
        iconText.setLayoutParams(iconParams);
        this.addView(iconText);
        this.addView(contentRow);
        parent.addView(this, index);

        this.setBackgroundColor(backgroundColor);

        // 5 px gap between the icon text and its compound drawables.
        iconText.setCompoundDrawablePadding(5);
    }

    /**
     * compoundIndex picks the left, top, right or bottom drawable (0 to 3); 50 percent turns a
     * 48x48 icon into 24x24. A null slot or an index outside 0 to 3 is rethrown as
     * NullPointerException.
     */
    public void scaleIcon(int scalePercent, int compoundIndex){
        Drawable[] icon = iconText.getCompoundDrawables();

        try{
            icon[compoundIndex].setBounds(0, 0, icon[compoundIndex].getIntrinsicWidth()*scalePercent/100, icon[compoundIndex].getIntrinsicHeight()*scalePercent/100);
            iconText.setCompoundDrawables(icon[0], icon[1], icon[2], icon[3]);
        }catch(Exception e){

            throw new NullPointerException("Index point to null");
        }

    }

    /**
     * The outer labels get only their outer horizontal side; the center label keeps its padding.
     */
    public void setTextPadding(int pLeft, int pTop, int pRight, int pBottom){
        iconText.setPadding(pLeft, pTop, pRight, pBottom);
        leftLabel.setPadding(pLeft, pTop, 0, pBottom);
        rightLabel.setPadding(0, pTop, pRight, pBottom);
    }

    /**
     * id is a drawable resource, and the left padding replaces any set by setTextPadding.
     */
    public void setLeftIcon(int id, int padding) {
        leftLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        leftLabel.setPadding(padding, 0, 0, 0);
        leftLabel.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    public void setOnClickListenerAllBar(OnClickListener c){
        leftLabel.setOnClickListener(c);
        centerLabel.setOnClickListener(c);
        rightLabel.setOnClickListener(c);
    }
    public void setOnClickListenerCenter(OnClickListener c){
        centerLabel.setOnClickListener(c);
    }
    public void setOnClickListenerLeft(OnClickListener c){
        leftLabel.setOnClickListener(c);
    }
    public void setOnClickListenerRight(OnClickListener c){
        rightLabel.setOnClickListener(c);
    }

    /**
     * Scales only the left label's left drawable and the right label's right drawable; the rewrite
     * clears their other drawable slots.
     */
    public void setScaleIconButtons(int scalePercent){
        Drawable[] leftIcon = leftLabel.getCompoundDrawables();
        Drawable[] rightIcon = rightLabel.getCompoundDrawables();

        if(leftIcon[0]!=null){
            leftIcon[0].setBounds(0, 0, leftIcon[0].getIntrinsicWidth()*scalePercent/100, leftIcon[0].getIntrinsicHeight()*scalePercent/100);
            leftLabel.setCompoundDrawables(leftIcon[0], null, null, null);
        }

        if(rightIcon[2]!=null){
            rightIcon[2].setBounds(0, 0, rightIcon[2].getIntrinsicWidth()*scalePercent/100, rightIcon[2].getIntrinsicHeight()*scalePercent/100);
            rightLabel.setCompoundDrawables(null, null, rightIcon[2], null);
        }
    }


}
