/*
 * Shows a popup's URL in a WebView inside a borderless dialog with a transparent background, and
 * reports how the popup was closed to the OBApp application object, keyed by the popup's tag. The
 * close button and the back key call consumePopupCountdown. Following a link instead resets the
 * countdown and opens the link through AppUtils.
 */
package com.norleria.icontrazioni;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PopupDialog extends Dialog {
	private MainActivity activity;
	private PopupInfo popup;
	
	public PopupDialog(MainActivity activity, PopupInfo popup) {
		super(activity);
		
		this.activity = activity;
		this.popup = popup;
	}
	
	private void closePopup() {
		dismiss();
		((OBApp)activity.getApplication()).consumePopupCountdown(popup.getTag());
	}
	
	/**
	 * Opens the given link.
	 * 
	 * @param link link clicked in the popup content
	 */
	private void openLink(String link) {
		AppUtils.openUrl(activity, link);
	}
	
	/**
	 * The dialog is not cancelable, so the base call does not close it, and this override is what
	 * lets back dismiss it and consume the countdown.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closePopup();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCancelable(false);
		
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_popup);
		
		((OBApp)activity.getApplication()).getFontManager().applyTypeface(findViewById(R.id.content));
		
		WebView popupContent = (WebView)findViewById(R.id.popupContent);
		popupContent.loadUrl(popup.getUrl().toExternalForm());
		popupContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				dismiss();
				((OBApp)activity.getApplication()).resetPopupCountdown(popup.getTag());
				openLink(url);
				return true;
			}
		});
		
		findViewById(R.id.popupButtonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closePopup();
			}
		});
	}
}
