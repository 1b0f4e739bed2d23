/*
 * Builds a tab header view in code: a LinearLayout holding a FrameLayout in which a colored line
 * TextView sits behind a label TextView. The label's opaque background hides the line except for a
 * thin strip below it. select and deselect recolor the label text and that strip together. Side
 * padding is chosen from the orientation at construction time.
 */
package com.norleria.icontrazioni;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class TabIndicator extends LinearLayout {
    private TextView label; // Etichetta dell'icona
    private TextView line;
    /**
     * Holds the string resource id given to the constructor, which is also the label's text, so
     * getTabIndex returns that id rather than a position.
     */
    private final int tabIndex;
    
    public TabIndicator(Context c, int contentStringIdentifier){
        super(c);
        tabIndex = contentStringIdentifier;
        System.out.println("TabIndicatorForTabHost(" + c.getClass().getName() + ", " + c.getString(contentStringIdentifier) + ")");
        
        this.setGravity(Gravity.CENTER);
        
        // Margini laterali ridotti in verticale, piu ampi altrimenti
        float margin = 5.0f;
        if (c.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			margin = 20;
		}
        
        this.setPadding(AppUtils.dpToPx(c, margin), 0, AppUtils.dpToPx(c, margin), AppUtils.dpToPx(c, 10));
        
        LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        											 LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);
        this.setLayoutParams(ltp);
        
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  
				 									 	 FrameLayout.LayoutParams.WRAP_CONTENT, 
				 									    Gravity.CENTER);
        
        FrameLayout fl = new FrameLayout(c);
        fl.setLayoutParams(frame);
        
        this.addView(fl);
        this.line = new TextView(c);
        this.label = new TextView(c);
        
        // Adding the line first places it beneath the label in the FrameLayout's drawing order.
        fl.addView(this.line);
        fl.addView(this.label);
        label.setText(contentStringIdentifier);
        
        label.setBackgroundColor(this.getResources().getColor(R.color.background));
        label.setLines(2);
        label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  
				 				FrameLayout.LayoutParams.WRAP_CONTENT,  Gravity.CENTER);
        
        // This 3dp bottom margin makes the frame 3dp taller than the label. The line fills the
        // frame, so it shows as a 3dp strip below the label, inset 10dp at each side by its own
        // margins.
        flp.setMargins(0, 0, 0, AppUtils.dpToPx(c,3.0f));
        label.setLayoutParams(flp);
        // La label ha un padding di 14dp attorno (sopra non va messo)
        label.setPadding(AppUtils.dpToPx(c,14.0f), 0, AppUtils.dpToPx(c,14.0f), AppUtils.dpToPx(c,14.0f));
        
        line.setBackgroundColor(this.getResources().getColor(R.color.lines));
        line.setLines(2);

        FrameLayout.LayoutParams lineparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        
        lineparams.leftMargin = AppUtils.dpToPx(c, 10.0f);
        lineparams.rightMargin = AppUtils.dpToPx(c, 10.0f);
        
        line.setLayoutParams(lineparams);
    }
    
    public int getTabIndex() {
    	return tabIndex;
    }
    
    /**
     * Only colors change here, and the label background stays R.color.background, so the strip is
     * the only visible part of the line that turns blue.
     */
    public void select() {
    	System.out.println("TabIndicatorForTabHost[" + label.getText() + "].selected()");
    	label.setTextColor(this.getResources().getColor(R.color.blue));
    	line.setBackgroundColor(this.getResources().getColor(R.color.blue));
    }
    
    public void deselect() {
    	System.out.println("TabIndicatorForTabHost[" + label.getText() + "].unSelected()");
    	label.setTextColor(this.getResources().getColor(R.color.text_light));
    	line.setBackgroundColor(this.getResources().getColor(R.color.text_light));
    } 
}
