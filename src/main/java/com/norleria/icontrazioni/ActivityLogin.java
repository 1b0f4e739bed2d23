/*
 * Collects an e-mail and password, checks them locally, then passes them to app.login with a
 * callback. On failure the callback lists the returned errors under an error heading; on success
 * it opens a completion screen for a result. A non-cancelable progress dialog covers the wait
 * between the call and either callback. When that completion screen returns RESULT_OK under
 * request code 100, this screen hands RESULT_OK on to its own caller and closes, so the chain of
 * screens unwinds together.
 */
package com.norleria.icontrazioni;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.service.ProfileService;

import java.util.List;

public class ActivityLogin extends AnalyticsActivity {

	private View backButton;
	private TextView nextButton;
	private EditText mailField;
	private EditText passwordField;
	private Tracker tracker;
	private TextView errorTitle;
	private TextView errorText;
	private ProgressDialog progressDialog;
	private TextView forgotPasswordLink;

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is created in onCreate and dismissed here, so a spinner still showing is not
		// left on a destroyed window.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is the completion screen started in onSuccess; any other result, or a cancel,
		// leaves this screen open.
		if ( requestCode == 100 && resultCode == RESULT_OK ) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wait));
		// Not cancelable, so it stays up until a callback hides it or the screen is destroyed.
		progressDialog.setCancelable(false);

        setContentView(R.layout.activity_login);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        OBApp app = (OBApp) getApplication();
    	tracker = app.getTracker();
    	app.getFontManager().applyTypeface(findViewById(R.id.content));
    	
    	backButton = findViewById(R.id.buttonBack);
        nextButton = (TextView) findViewById(R.id.nextButton);
        mailField = (EditText) findViewById(R.id.loginMail);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        forgotPasswordLink = (TextView) findViewById(R.id.loginForgotPassword);
        errorTitle = (TextView) findViewById(R.id.errorTitle);
        errorText = (TextView) findViewById(R.id.errorText);
        
        errorTitle.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        // The keyboard's Done action on the password field submits just like the next button;
        // other actions return false so the editor handles them as usual.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitLogin();
					return true;
				}
				return false;
			}
		});
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLogin();
			}
		});

		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLogin.this, ActivityRequestPassword.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName( "aptaclub_login" );
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
	}
	
	private void submitLogin() {
		
		// Nothing is sent unless every local check passes; earlier server errors are hidden first
		// so a new attempt starts clear.
		if ( validateForm() ) {
			
			errorTitle.setVisibility(View.GONE);
	        errorText.setVisibility(View.GONE);
			
			progressDialog.show();
			
			OBApp app = (OBApp) getApplication();
			
			app.login(mailField.getText().toString(), passwordField.getText().toString(), new ProfileService.ProfileCallback() {
				
				@Override
				public void onFailure(List<String> errors) {
					
					// Hiding is skipped once the activity is finishing; the error text is filled
					// in either way.
					if ( !ActivityLogin.this.isFinishing() ) {
						progressDialog.hide(); 
					}

					// Joins the messages one per line with a trailing newline, so two errors A and
					// B give "A\nB\n"; an empty list leaves the text empty but still shows the
					// heading.
					String text = "";
					
					for ( String e : errors ) {
						text += e+"\n";
					}
					
					errorText.setText(text);
			        errorTitle.setVisibility(View.VISIBLE);
			        errorText.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onSuccess() {
					if ( !ActivityLogin.this.isFinishing() ) {
						progressDialog.hide(); 
						Intent intent = new Intent(ActivityLogin.this, ActivityCompleteMessage.class);
						// Registration sends the same key with 1, so this value is what separates
						// the two flows that open the completion screen.
						intent.putExtra("extraType", 0);
						startActivityForResult(intent, 100);
					}
				}
			});
		}
		
	}

	/**
	 * Returns true only when no check failed. firstError is both that result and the guard that
	 * gives focus to the first failing field only, while every field is still checked so each one
	 * shows its own error. An empty e-mail gets the required-field error, and a non-empty but
	 * malformed one gets the invalid-mail error instead.
	 */
	private boolean validateForm() {
        boolean firstError = true;
        
        firstError = validateRequired(mailField, firstError);
        
        if ( !AppUtils.isValidEmail(mailField.getText().toString()) && !TextUtils.isEmpty( mailField.getText().toString() ) ) {
        	mailField.setError(getString(R.string.mail_non_valida));
    		if ( firstError ) {
	        	firstError = false;
	        	mailField.requestFocus();
        	}
		}
        
        firstError = validateRequired(passwordField, firstError);
        
		return firstError;
	}
	
	/**
	 * Sets the required-field error on an empty field and focuses it if it is the first failure;
	 * returns the updated flag, which stays false once any field has failed.
	 */
	private boolean validateRequired(EditText view, boolean firstError) {
		if ( TextUtils.isEmpty( view.getText().toString() ) ) {
        	view.setError( getString(R.string.campo_obbligatorio) );
        	if ( firstError ) {
	        	firstError = false;
	        	view.requestFocus();
        	}
        }
        return firstError;
	}
}
