/*
 * Shows a privacy text from a string resource, parsed as HTML so its markup shows as formatted
 * text, with slide transitions both ways and a back button that goes through onBackPressed.
 */
package com.norleria.icontrazioni;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class ActivityPrivacy extends AnalyticsActivity {

	private View backButton;
	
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
		setContentView(R.layout.activity_privacy);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
		OBApp app = (OBApp) getApplication();
    	app.getFontManager().applyTypeface(findViewById(R.id.content));
    	
    	TextView privacyText = (TextView) findViewById(R.id.privacy_text);
    	privacyText.setText(Html.fromHtml(getString(R.string.privacy_activity)));

		backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
}
