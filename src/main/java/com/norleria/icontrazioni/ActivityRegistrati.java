/*
 * Runs a registration form with text fields, two gender radio groups, two dates chosen in date
 * picker dialogs and three consent checkboxes. On submit the form is checked locally, then copied
 * into a ProfileService.RegistrationData and sent through app.submitRegistration while a
 * non-cancelable progress dialog shows. Failure lists the returned messages; success opens the
 * completion screen under request code 100. The two dates stay null until the user picks one and
 * are passed on as they are. A RESULT_OK from the completion screen is relayed to this screen's
 * caller before it closes.
 */
package com.norleria.icontrazioni;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norleria.icontrazioni.service.ProfileService;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class ActivityRegistrati extends AnalyticsActivity {

	/**
	 * Null until a date is picked in its dialog, and sent as null if the user never picks one.
	 */
	private Calendar childBirthDate = null;
	private Calendar parentBirthDate = null;
	
	private View backButton;
	private TextView nextButton;
	private EditText mailField;
	private EditText nameField;
	private EditText surnameField;
	private EditText passwordField;
	private EditText repeatPasswordField;
	private RadioGroup parentGenderGroup;
	private View parentBirthLayout;
	private TextView parentBirthValue;
	private EditText childNameField;
	private RadioGroup childGenderGroup;
	private View childBirthLayout;
	private TextView childBirthValue;
	private CheckBox newsletterCheck;
	private CheckBox privacyCheck;
	private CheckBox otherPurposesCheck;
	private View showPrivacyLink;
	private View showPrivacyOptionLink;
	private Tracker tracker;
	private TextView errorTitle;
	private TextView errorText;
	private ProgressDialog progressDialog;
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here removes a spinner that may still be up when the screen is destroyed.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the completion screen, request 100, closes this screen, and it
		// passes RESULT_OK back to the screen that opened it.
		if ( requestCode == 100 && resultCode == RESULT_OK ) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.activity_register);
		
		OBApp app = (OBApp) getApplication();
		app.getFontManager().applyTypeface(findViewById(R.id.content));
		tracker = app.getTracker();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wait));
		// Not cancelable, so it stays up until a callback hides it or the screen is destroyed.
		progressDialog.setCancelable(false);
		
		backButton = findViewById(R.id.buttonBack);
		nextButton = (TextView) findViewById(R.id.nextButton);
		mailField = (EditText) findViewById(R.id.registerMail);
		nameField = (EditText) findViewById(R.id.registerNome);
		surnameField = (EditText) findViewById(R.id.registerCognome);
		passwordField = (EditText) findViewById(R.id.registerPassword);
		repeatPasswordField = (EditText) findViewById(R.id.registerRepeatPassword);
		parentGenderGroup = (RadioGroup) findViewById(R.id.sessoGenitore);
		// The same view serves both as the tap target and as the label that shows the chosen
		// parent date.
		parentBirthLayout = findViewById(R.id.registerDataValue);
		parentBirthValue = (TextView) findViewById(R.id.registerDataValue);
		childNameField = (EditText) findViewById(R.id.registerNomeBambino);
		childGenderGroup = (RadioGroup) findViewById(R.id.sessoBambino);
		childBirthLayout = findViewById(R.id.registerDataNascitaLayout);
		childBirthValue = (TextView) findViewById(R.id.registerDataNascitaValue);
		newsletterCheck = (CheckBox) findViewById(R.id.registerCheckNewsletters);
		privacyCheck = (CheckBox) findViewById(R.id.registerCheckPrivacy);
		// LinkMovementMethod makes links inside the checkbox label respond to taps.
		privacyCheck.setMovementMethod(LinkMovementMethod.getInstance());
		otherPurposesCheck = (CheckBox) findViewById(R.id.registerCheckPrivacyOpz);
		showPrivacyLink = findViewById(R.id.registerShowPrivacy);
		showPrivacyOptionLink = findViewById(R.id.registerShowPrivacyOpz);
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
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});
        
        parentBirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showParentBirthDatePicker();
			}
		});
        
        childBirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChildBirthDatePicker();
			}
		});
        
        // Both privacy links open the same disclosure screen.
        View.OnClickListener privacyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityRegistrati.this, ActivityInformativa.class));
			}
		};
		
		showPrivacyLink.setOnClickListener(privacyListener);
		showPrivacyOptionLink.setOnClickListener(privacyListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName( "aptaclub_registration" );
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
	}
	
	private void submitRegistration() {
		
		// The request is built only after validateForm succeeds.
		if ( validateForm() ) {
			
			errorTitle.setVisibility(View.GONE);
	        errorText.setVisibility(View.GONE);

			progressDialog.show();

			ProfileService.RegistrationData registrationData = new ProfileService.RegistrationData();
			
			registrationData.setEmail( mailField.getText().toString() );
			registrationData.setFirstName( nameField.getText().toString() );
			registrationData.setLastName( surnameField.getText().toString() );
			registrationData.setPassword( passwordField.getText().toString() );
			
			// Gender is set only when one of the two buttons is checked, as M or F; with neither
			// checked the setter is never called.
			if ( parentGenderGroup.getCheckedRadioButtonId() == R.id.genitoreMaschio ) {
				registrationData.setGender( "M" );
			} else if ( parentGenderGroup.getCheckedRadioButtonId() == R.id.genitoreFemmina ) {
				registrationData.setGender( "F" );
			}

			registrationData.setExpectedBirthDate( parentBirthDate );
			// An empty child name is sent as null, not as an empty string.
			registrationData.setChildName( TextUtils.isEmpty( childNameField.getText().toString() ) ? null : childNameField.getText().toString() );
			
			if ( childGenderGroup.getCheckedRadioButtonId() == R.id.bambinoMaschio ) {
				registrationData.setChildGender( "M" );
			} else if ( childGenderGroup.getCheckedRadioButtonId() == R.id.bambinoFemmina ) {
				registrationData.setChildGender( "F" );
			}

			registrationData.setChildBirthDate( childBirthDate );
			registrationData.setNewsletter( newsletterCheck.isChecked() );
			registrationData.setPrivacy( privacyCheck.isChecked() );
			registrationData.setOtherPurposes( otherPurposesCheck.isChecked() );
			
			OBApp app = (OBApp) getApplication();
			
			app.submitRegistration(registrationData, new ProfileService.ProfileCallback() {
				
				@Override
				public void onFailure(List<String> errors) {
					// As on login, the spinner is hidden unless the activity is finishing, then
					// the messages are joined one per line, so two errors give "A\nB\n".
					if ( !isFinishing() ) {
						progressDialog.hide();
					}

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
					// The thank-you screen view is logged together with opening the completion
					// screen; extraType 1 is what this flow sends, while login sends 0.
					if ( !isFinishing() ) {
						progressDialog.hide();
						Intent intent = new Intent(ActivityRegistrati.this, ActivityCompleteMessage.class);
						intent.putExtra("extraType", 1);
			        	startActivityForResult(intent, 100);
						
						tracker.setScreenName("aptaclub_thank_you");
						tracker.send( new HitBuilders.ScreenViewBuilder().build() );
					}
				}
			});
		}
	}
	
	/**
	 * Checks every field so each shows its own error, and returns true only if none failed;
	 * firstError is both that result and the guard that gives focus to the first failing field
	 * only. The order is mail, name, surname, password, then the repeat. The privacy box comes
	 * last and raises its dialog only when every field check passed, so the dialog never appears
	 * on top of field errors.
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
        
        firstError = validateRequired(nameField, firstError);
        firstError = validateRequired(surnameField, firstError);
        firstError = validateRequired(passwordField, firstError);
        
        // Compared even when both are empty, which passes here because the required-field check
        // already covers the password; "abc" against "abd" fails.
        if ( !passwordField.getText().toString().equals(repeatPasswordField.getText().toString()) ) {
        	repeatPasswordField.setError(getString(R.string.password_non_coincide));
    		if ( firstError ) {
	        	firstError = false;
	        	repeatPasswordField.requestFocus();
        	}        	
        }
        
        // Privacy consent is mandatory; the newsletter and other-purposes boxes are optional and
        // only passed through.
        if ( !privacyCheck.isChecked() && firstError ) {
        	new AlertDialog.Builder(ActivityRegistrati.this)
			.setTitle(android.R.string.dialog_alert_title)
			.setMessage(R.string.privacy_obbligatoria)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
        	firstError = false;
        }
        
		return firstError;
	}
	
	/**
	 * Sets the required-field error on an empty field and focuses it if it is the first failure;
	 * returns the updated flag.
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
	
	private void showParentBirthDatePicker() {
		
		// Opens on the previously picked date, or on today when none is picked yet; the dialog
		// only receives copies of year, month and day, so cancelling leaves parentBirthDate as it
		// was.
		Calendar cal = parentBirthDate != null ? parentBirthDate : Calendar.getInstance();
		
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The Calendar is created on the first pick and afterwards only has its year,
				// month and day replaced, so its time of day stays whatever getInstance gave at
				// that first pick.
				if ( parentBirthDate == null ) {
					parentBirthDate = Calendar.getInstance();
				}
				parentBirthDate.set(Calendar.YEAR, year);
				// Picker months are 0-based like Calendar.MONTH, so they are stored unchanged;
				// picking March gives 2.
				parentBirthDate.set(Calendar.MONTH, monthOfYear);
				parentBirthDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Shows the date in the device's short date format.
				parentBirthValue.setText( DateFormat.getDateInstance( DateFormat.SHORT ).format( parentBirthDate.getTime() ) );
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		dialog.show();
	}
	
	private void showChildBirthDatePicker() {
		
		// Same flow as the parent picker, applied to childBirthDate and its label, including reuse
		// of the stored date as the starting point.
		Calendar cal = childBirthDate != null ? childBirthDate : Calendar.getInstance();
		
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Created lazily on the first pick; later picks only overwrite year, month and
				// day.
				if ( childBirthDate == null ) {
					childBirthDate = Calendar.getInstance();
				}
				childBirthDate.set(Calendar.YEAR, year);
				childBirthDate.set(Calendar.MONTH, monthOfYear);
				childBirthDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				childBirthValue.setText( DateFormat.getDateInstance( DateFormat.SHORT ).format( childBirthDate.getTime() ) );
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		dialog.show();
	}
}
