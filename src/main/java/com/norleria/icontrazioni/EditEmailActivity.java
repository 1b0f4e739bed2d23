/*
 * Edits the stored gynecologist email. onResume loads it into the text field, and onBackPressed
 * saves whatever the field holds, empty text included, before leaving. The toolbar's back arrow
 * also goes through onBackPressed, so both ways out save.
 */
package com.norleria.icontrazioni;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norleria.icontrazioni.widget.ItemLabelLayout;

public class EditEmailActivity extends AnalyticsActivity {
    private ItemLabelLayout toolbar;
    private EditText emailField;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The save runs before super.onBackPressed finishes the activity, so it happens on every exit
     * through back.
     */
    @Override
    public void onBackPressed() {
        ((OBApp)getApplication()).saveGynecologistEmail(emailField.getText().toString());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        emailField = (EditText)findViewById(R.id.editEmail);

        OBApp app = (OBApp) getApplication();
        app.getFontManager().applyTypeface(findViewById(R.id.content));

        // The bar is a toolbar with a left back arrow wired to backListener. Its text is pushed 20
        // dp in from the right edge.
        toolbar = new ItemLabelLayout(getApplicationContext(), (TextView) findViewById(R.id.tvEditEmailBar), Gravity.CENTER_VERTICAL | Gravity.RIGHT, getResources().getColor(R.color.light_blue));
        toolbar.setLeftIcon(R.drawable.arrow_back, AppUtils.dpToPx(this, 10));
        toolbar.setOnClickListenerLeft(backListener);
        toolbar.setTextPadding(0, 0, AppUtils.dpToPx(this, 20), 0);
        toolbar.scaleIcon(50, 0);
        toolbar.setScaleIconButtons(80);

    }

    /**
     * Loading in onResume rather than in onCreate refreshes the field each time the screen
     * returns, replacing any text that was not saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        emailField.setText(((OBApp)getApplication()).getGynecologistEmail());
    }
}
