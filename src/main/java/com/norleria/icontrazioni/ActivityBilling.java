/*
 * Lets the user choose between logging in and registering, opening ActivityLogin with request code
 * 100 or ActivityRegistrati with 200. When either returns RESULT_OK, onActivityResult calls
 * onBackPressed, so this screen closes too; any other result leaves it open. Opening and finishing
 * use opposite slide animations.
 */
package com.norleria.icontrazioni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityBilling extends AnalyticsActivity {

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the closing slide replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes other than 100 and 200 are ignored.
        if (requestCode == 100 || requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        ((OBApp)getApplication()).getFontManager().applyTypeface(findViewById(R.id.content));
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left );
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void startLoginActivity(View v) {
        Intent intent = new Intent(this, ActivityLogin.class);
        // Request code 100 is one of the two codes onActivityResult reacts to.
        startActivityForResult(intent, 100);
    }

    public void startRegisterActivity(View v) {
        Intent intent = new Intent(this, ActivityRegistrati.class);
        startActivityForResult(intent, 200);
    }
}
