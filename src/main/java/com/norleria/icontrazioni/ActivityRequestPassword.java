/*
 * Checks the entered email with validateInput, then attemptRecovery shows a blocking spinner and
 * passes the address to the application's requestPassword with a callback. On failure the returned
 * messages appear in an alert. On success ActivityCompleteMessage opens under request code 100,
 * and when it returns RESULT_OK this screen hands RESULT_OK to its own caller and closes. The
 * spinner is created in onCreate and dismissed in onDestroy.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

/**
 * Sends the entered email through requestPassword and shows the outcome.
 */
public class ActivityRequestPassword extends AnalyticsActivity {

	private EditText emailField;
	private View backButton;
	private TextView nextButton;

	private ProgressDialog progressDialog;
	private Tracker tracker;

	/**
	 * Nothing is sent until validateInput passes. The spinner cannot be cancelled, so it stays up
	 * until a callback hides it or the screen is destroyed.
	 */
	private void attemptRecovery() {
		if (!validateInput())
			return;

		progressDialog.show();

		OBApp app = (OBApp)getApplication();
		app.requestPassword(emailField.getText().toString(), new ProfileService.ProfileCallback() {
			@Override
			public void onFailure(List<String> messages) {

				// A screen that is closing or already gone shows no alert.
				if (isFinishing() || isDestroyed())
					return;
				progressDialog.hide();

				// One message per line; an empty list gives an empty message.
				String message = "";
				for(String line : messages)
					message += line + "\n";

				new AlertDialog.Builder(ActivityRequestPassword.this)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(message)
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						})
						.show();
			}

			@Override
			public void onSuccess() {

				// The follow-up screen opens only while this one is not finishing. Request code
				// 100 is the one onActivityResult watches for.
				if (!isFinishing()) {
					progressDialog.hide();

					Intent intent = new Intent(ActivityRequestPassword.this, ActivityCompleteMessage.class);
					intent.putExtra("extraType", 2);
					startActivityForResult(intent, 100);
				}
			}
		});

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a spinner still showing at destruction from staying attached to a
		// window that is going away.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Only RESULT_OK from request 100 is passed on: this screen then reports RESULT_OK itself and
	 * closes. Any other result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the layout so it exists for any later attemptRecovery and for onDestroy.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wait));
		progressDialog.setCancelable(false);

		setContentView(R.layout.activity_forgot_password);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		OBApp app = (OBApp)getApplication();
		tracker = app.getTracker();
		app.getFontManager().applyTypeface(findViewById(R.id.content));
		backButton = findViewById(R.id.buttonBack);
		nextButton = (TextView) findViewById(R.id.nextButton);
		emailField = (EditText) findViewById(R.id.loginMail);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The keyboard's Done action submits just like the button. Other actions return false so
		// the default handling goes on.
		emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					attemptRecovery();
					return true;
				}
				return false;
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptRecovery();
			}
		});
	}

	/**
	 * Puts a required error on field when it is empty. result says whether the form is still
	 * valid; only the first failing field, met while result is still true, takes focus and flips
	 * it to false. Otherwise result comes back unchanged.
	 */
	private boolean checkRequired(EditText field, boolean result) {
		if (TextUtils.isEmpty(field.getText().toString())) {
			field.setError(getString(R.string.campo_obbligatorio));
			if (result) {
				field.requestFocus();
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName("portal_passowrd_recovery");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Emptiness and format are checked separately, so an empty field gets only the required error.
	 * The format error is set only when the text is non-empty and fails AppUtils.isValidEmail, and
	 * it takes focus only if the required check did not.
	 */
	private boolean validateInput() {
		boolean valid = true;
		valid = checkRequired(emailField, valid);

		if (!AppUtils.isValidEmail(emailField.getText().toString()) && !TextUtils.isEmpty(emailField.getText().toString())) {
			emailField.setError(getString(R.string.mail_non_valida));
			if (valid) {
				emailField.requestFocus();
				valid = false;
			}
		}
		return valid;
	}

}
