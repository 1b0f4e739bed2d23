/*
 * Loads five typefaces from assets once, at construction, and maps the twelve TYPEF_ codes onto
 * them. applyTypeface walks a view tree and gives each TextView the face chosen from its tag
 * through typefaceFor and then getTypeface.
 */
package com.norleria.icontrazioni;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * @description: Classe per applicare i 2 font (primario e secondario) dell'interfaccia utente. Viene usato il tag della view per
 * 				 determinare il tipo di carattere deisderato (definito nel layout xml). 
 */
public class FontManager {
	/**
	 * In getTypeface, codes 0 to 5 select the Foco faces and codes 6 to 11 select the Roboto
	 * faces, and several codes share one face.
	 */
	public static final int TYPEF_PRIMARY_DEFAULT = 0;
	public static final int TYPEF_PRIMARY_BOLD = 1;
	public static final int TYPEF_PRIMARY_SEMIBOLD = 2;
	public static final int TYPEF_PRIMARY_LIGHT = 3;
	public static final int TYPEF_PRIMARY_REGULAR = 4;
	public static final int TYPEF_PRIMARY_MEDIUM = 5;
	
	public static final int TYPEF_SECONDARY_DEFAULT = 6;
	public static final int TYPEF_SECONDARY_BOLD = 7;
	public static final int TYPEF_SECONDARY_SEMIBOLD = 8;
	public static final int TYPEF_SECONDARY_LIGHT = 9;
	public static final int TYPEF_SECONDARY_REGULAR = 10;
	public static final int TYPEF_SECONDARY_MEDIUM = 11;
	
	/**
	 * Kept for asset access. All five faces are created eagerly, so each new FontManager reads the
	 * font files again.
	 */
	private Context context;
	private Typeface focoRegular;
	private Typeface focoBold;
	private Typeface robotoLight;
	private Typeface robotoRegular;
	private Typeface robotoBold;
	
	public FontManager(Context context) {
		this.context = context;
		loadFonts();
	}
	
	private void loadFonts() {
		focoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Foco_Corp_Rg.ttf");
		focoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Foco_Corp_Bd.ttf");
		robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
	}
	
	/**
	 * The tag is cast to String, so a tag of any other type throws ClassCastException. Null, empty
	 * or unrecognised tags fall back to the primary default. Matching ignores case, so
	 * "SECONDARYBOLD" gives robotoBold.
	 */
	private Typeface typefaceFor(View view) {
		String tag = (String) view.getTag();
		if (TextUtils.isEmpty(tag)) {
			return getTypeface(TYPEF_PRIMARY_DEFAULT);
		} else if (tag.equalsIgnoreCase("primary")) {
			return getTypeface(TYPEF_PRIMARY_DEFAULT);
		} else if (tag.equalsIgnoreCase("primaryBold")) {
			return getTypeface(TYPEF_PRIMARY_BOLD);
		} else if (tag.equalsIgnoreCase("primarySemiBold")) {
			return getTypeface(TYPEF_PRIMARY_SEMIBOLD);
		} else if (tag.equalsIgnoreCase("primaryLight")) {
			return getTypeface(TYPEF_PRIMARY_LIGHT);
		} else if (tag.equalsIgnoreCase("primaryRegular")) {
			return getTypeface(TYPEF_PRIMARY_REGULAR);
		} else if (tag.equalsIgnoreCase("primaryMedium")) {
			return getTypeface(TYPEF_PRIMARY_MEDIUM);
		} else if (tag.equalsIgnoreCase("secondary")) {
			return getTypeface(TYPEF_SECONDARY_DEFAULT);
		} else if (tag.equalsIgnoreCase("secondaryBold")) {
			return getTypeface(TYPEF_SECONDARY_BOLD);
		} else if (tag.equalsIgnoreCase("secondarySemiBold")) {
			return getTypeface(TYPEF_SECONDARY_SEMIBOLD);
		} else if (tag.equalsIgnoreCase("secondaryLight")) {
			return getTypeface(TYPEF_SECONDARY_LIGHT);
		} else if (tag.equalsIgnoreCase("secondaryRegular")) {
			return getTypeface(TYPEF_SECONDARY_REGULAR);
		} else if (tag.equalsIgnoreCase("secondaryMedium")) {
			return getTypeface(TYPEF_SECONDARY_MEDIUM);
		}
		
		return getTypeface(TYPEF_PRIMARY_DEFAULT);
	}
	
	/**
	 * Only two Foco files are loaded, so primary semibold maps to bold, and primary light, regular
	 * and medium all map to regular. On the secondary side, light has its own Roboto file while
	 * semibold shares bold and medium shares regular. Any code outside 0 to 11 returns
	 * focoRegular.
	 */
	public Typeface getTypeface(int type) {
		switch (type) {
			case TYPEF_PRIMARY_DEFAULT:
				return focoRegular;
				
			case TYPEF_PRIMARY_BOLD:
				return focoBold;
			case TYPEF_PRIMARY_SEMIBOLD:
				return focoBold;
				
			case TYPEF_PRIMARY_LIGHT:
				return focoRegular;
				
			case TYPEF_PRIMARY_REGULAR:
				return focoRegular;
				
			case TYPEF_PRIMARY_MEDIUM:
				return focoRegular;
				
			case TYPEF_SECONDARY_DEFAULT:
				return robotoRegular;
				
			case TYPEF_SECONDARY_BOLD:
				return robotoBold;
			case TYPEF_SECONDARY_SEMIBOLD:
				return robotoBold;
				
			case TYPEF_SECONDARY_LIGHT:
				return robotoLight;
				
			case TYPEF_SECONDARY_REGULAR:
				return robotoRegular;
				
			case TYPEF_SECONDARY_MEDIUM:
				return robotoRegular;
		}
		
		return focoRegular;
	}
	
	/**
	 * Recurses depth-first through every child of a ViewGroup, and a null child returns at once.
	 * TextView subclasses such as Button also match the TextView check. Views that are neither a
	 * ViewGroup nor a TextView are left unchanged.
	 */
	public void applyTypeface(View view) {
		if (view == null) return;
		
		if (view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
				View nextChild = ((ViewGroup)view).getChildAt(i);
				applyTypeface(nextChild);
			}
		}
		else if (view instanceof TextView) {
			((TextView)view).setTypeface(typefaceFor(view));
		}
	}
}
