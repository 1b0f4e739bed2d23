/*
 * Shows an expandable info screen: a web page from the app assets sits as a header above groups
 * read from two string arrays. The first groups each expand to a single text item, and the groups
 * after them act as buttons. The nested adapter builds every group and child view once in its
 * constructor and returns the same instances on every request, so the activity can recolour one
 * group later through setHighlighted. Expanding a group logs a screen view and collapses all the
 * others. Clicking a trailing group opens billing, asks before resetting defaults, or opens e-mail
 * editing, chosen by its offset past the item count.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActivityInfo extends AnalyticsActivity {

	/**
	 * Built in onCreate and kept so onResume can refresh the colour of the first action group.
	 */
	private InfoListAdapter infoAdapter;
	private View backButton;
	private OBApp app;
	private Tracker tracker;
	
	/**
	 * Plays the reverse of the enter animation set in onCreate, so the screen slides out to the
	 * right on every exit that goes through finish, the back button included.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		com.appsflyer.c_2.a(this, "OPEN_INFO", TrackingConstants.EVENT_VALUE);

        app = (OBApp) getApplication();
    	app.getFontManager().applyTypeface(findViewById(R.id.content));
    	tracker = app.getTracker();
                
    	// The arrays line up by index, so group i expands to items[i]. groups needs more entries
    	// than items, because setHighlighted reads groupViews at items.length; with 5 items and 8
    	// groups, groups 5, 6 and 7 are the action rows.
    	final String[] groups = this.getResources().getStringArray(R.array.info_groups);
        final String[] items = this.getResources().getStringArray(R.array.info_group_items);
        
        infoAdapter = new InfoListAdapter(ActivityInfo.this, groups, items);
       
        backButton = findViewById(R.id.buttonBack);
        final ExpandableListView infoList = (ExpandableListView) findViewById(R.id.infoList);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        // Screen width in pixels puts the group indicator at the right edge, spanning from 40dp to
        // 8dp short of the width; if dpToPx gives 120 and 24 on a 1080px screen, the indicator
        // runs from 960 to 1056.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
       
        infoList.setGroupIndicator(getResources().getDrawable(R.drawable.info_group_indicator));
        infoList.setIndicatorBounds(metrics.widthPixels - AppUtils.dpToPx(this, 40), metrics.widthPixels - AppUtils.dpToPx(this, 8));
        infoList.setAdapter(infoAdapter);
        
        // Inflated with infoList as parent but not attached, so its layout params fit the list and
        // addHeaderView can add it as a header that scrolls with the groups.
        WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.listitem_info, infoList, false);
        webView.loadUrl("file:///android_asset/PrivacyPolicyAPTAMIL.html");
        app.getFontManager().applyTypeface(webView);
        infoList.addHeaderView(webView);
        
        infoList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Only info groups log their own screen view, named from the lower-cased group
				// title with spaces turned to underscores; a title "Two Words" gives
				// info_two_words.
				if ( groupPosition < items.length ) {
					tracker.setScreenName("info_"+groups[groupPosition].toLowerCase().replace(' ', '_'));
					tracker.send( new HitBuilders.ScreenViewBuilder().build() );
				}
				// Collapsing every other group keeps at most one group open.
				for ( int i = 0; i < infoList.getExpandableListAdapter().getGroupCount(); i++ ) {
					if ( i != groupPosition ) {
						infoList.collapseGroup(i);
					}
				}
			}
		});
        
        infoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// the groups after the info items are actions: billing, reset, edit e-mail
				switch ( groupPosition - items.length ) 
				{
					// Offset 0 is the first group after the info items; billing opens only while
					// privacy is not accepted, otherwise nothing extra happens.
					case 0:
						if ( !app.isPrivacyAccepted() ) {
							startActivity(new Intent(ActivityInfo.this, ActivityBilling.class));
						}
						break;
					
					case 1:

						// The reset runs only after the user confirms; the negative button just
						// closes the dialog.
						new AlertDialog.Builder(ActivityInfo.this).setMessage(
								getString(R.string.valigia_reset_confirm)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										app.seedDefaultValigie();
									}

								}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();

					break;
					
					case 2:
						startActivity(new Intent(ActivityInfo.this, EditEmailActivity.class));
						break;
				}
				
				// Returning false does not consume the click, so the list still applies its own
				// expand or collapse to the group.
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the action row's colour follows
		// isPrivacyAccepted, for example after coming back from billing.
		super.onResume();
		
		tracker.setScreenName( "info" );
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		
		infoAdapter.setHighlighted( !app.isPrivacyAccepted() );
	}
	
	/**
	 * Serves prebuilt views, one TextView per group and one per info item, and never uses
	 * convertView, so each position always maps to the same instance.
	 */
	class InfoListAdapter extends BaseExpandableListAdapter {
	
		private Context context;
		private View[] groupViews;
		private View[] childViews;
		/**
		 * Index of the first action group, equal to items.length.
		 */
		private int extraItemIndex;

		/**
		 * Reads app from the enclosing activity, so the adapter can only be built once onCreate
		 * has assigned app, as it does before this constructor runs.
		 */
		@SuppressWarnings("deprecation")
		public InfoListAdapter(ActivityInfo context, String[] groups, String[] items) {
			this.context = context;
			
			int darkBlue = context.getResources().getColor(R.color.darker_blue);
			int blue = context.getResources().getColor(R.color.blue);
			int infoItemTextColor = context.getResources().getColor(R.color.text_info_item);
			int infoItemBackgroundColor = context.getResources().getColor(R.color.background_info_item);
			
			groupViews = new View[groups.length];
			childViews = new View[items.length];
			
			for ( int i = 0; i < groupViews.length; i++ ) {
				TextView groupText = new TextView(context);
				groupText.setBackgroundColor(Color.WHITE);
				groupText.setText(groups[i]);
				groupText.setTextSize(15f);
				groupText.setTypeface(app.getFontManager().getTypeface(FontManager.TYPEF_PRIMARY_BOLD));
				groupText.setTextColor(darkBlue);
				groupText.setPadding(AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 30), AppUtils.dpToPx(context, 10));
				groupText.setGravity(Gravity.CENTER_VERTICAL);
				groupViews[i] = groupText;
				
				// The group two places past the info items gets plain blue text instead of dark
				// blue; with 5 items that is group 7, the e-mail action row.
				if ( i == items.length + 2 ) {
					groupText.setTextColor(blue);
				}
				
				// Only the first items.length groups get a child view.
				if ( i < items.length ) {
					TextView childText = new TextView(context);
					childText.setText(items[i]);
					childText.setTextSize(13.5f);
					childText.setTypeface(app.getFontManager().getTypeface(FontManager.TYPEF_PRIMARY_MEDIUM));
					childText.setTextColor(infoItemTextColor);
					childText.setBackgroundColor(infoItemBackgroundColor);
					childText.setPadding(AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 15), AppUtils.dpToPx(context, 5));
					childText.setGravity(Gravity.CENTER_VERTICAL);
					childViews[i] = childText;
				}
			}
			
			extraItemIndex = items.length;
		}

		/**
		 * Dark blue when highlight is true, light grey otherwise, set on the stored view that the
		 * list keeps showing, so no adapter refresh is needed.
		 */
		public void setHighlighted(boolean highlight) {
			((TextView)groupViews[extraItemIndex]).setTextColor( highlight ? context.getResources().getColor(R.color.dark_blue) : Color.parseColor("#DDDDDD") );
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Null for action groups, which have no child.
			return groupPosition < childViews.length ? childViews[groupPosition] : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Reached only for groups with a child, since getChildrenCount returns 0 for the rest;
			// childPosition is then always 0.
			return childViews[groupPosition];
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per info group, none for groups at or past items.length.
			return groupPosition < childViews.length ? 1 : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupViews[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groupViews.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return groupViews[groupPosition];
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are plain text and cannot be selected.
			return false;
		}

	}
}
