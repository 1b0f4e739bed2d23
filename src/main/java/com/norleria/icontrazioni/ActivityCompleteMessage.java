/*
 * Shows a completion screen whose title and message depend on the integer extra extraType: 0 for
 * login, 1 for registration, 2 for a password request. Both exits handled here, the next button
 * and the back key, set RESULT_OK before finishing, so the starting activity receives success from
 * either.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivityCompleteMessage extends AnalyticsActivity {
    private TextView nextButton;
    private TextView titleView;
    private TextView messageView;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the next button rather than as a cancel, so pressing it still
        // reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_message);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        ((OBApp)getApplication()).getFontManager().applyTypeface(findViewById(R.id.content));

        nextButton = (TextView)findViewById(R.id.nextButton);
        titleView = (TextView)findViewById(R.id.complete_title);
        messageView = (TextView)findViewById(R.id.complete_message);

        // Without the extra, type is -1. Any value outside 0 to 2 falls through the switch,
        // leaving both text views empty.
        String title = "";
        String message = "";

        int type = getIntent().getIntExtra("extraType", -1);
        switch (type) {
            case 0:
                title = getString(R.string.complete_login_title);
                message = getString(R.string.complete_login_message);
                break;
            case 1:
                title = getString(R.string.complete_registrazione_title);
                message = getString(R.string.complete_registrazione_message);
                break;
            case 2:
                title = getString(R.string.complete_request_password_title);
                message = getString(R.string.complete_request_password_message);
                break;
        }
        titleView.setText(title);
        messageView.setText(message);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
