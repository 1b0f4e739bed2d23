/*
 * Shows a bundled HTML disclosure page from the app assets in a WebView. It uses the same slide
 * transitions as the other screens, and its back button goes through onBackPressed.
 */
package com.norleria.icontrazioni;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ActivityInformativa extends AnalyticsActivity {

	private View backButton;
	private WebView webView;
	private Tracker tracker;
	
	/**
	 * Reverses the enter animation from onCreate on the way out.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informativa);
		webView = (WebView) findViewById(R.id.informativa_text_web);
		webView.loadUrl("file:///android_asset/AptaclubGDPR300418.html");

		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		OBApp app = (OBApp) getApplication();
		tracker = app.getTracker();
		app.getFontManager().applyTypeface(findViewById(R.id.content));
		
		backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
	}
	
	@Override
	protected void onResume() {
		// Logs a screen view on each resume, so coming back from another screen counts again.
		super.onResume();
		tracker.setScreenName( "aptaclub_disclaimer" );
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
	}
}
