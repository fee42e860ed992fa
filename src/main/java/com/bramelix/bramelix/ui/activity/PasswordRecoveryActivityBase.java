/*
 * Shared base for the recovery screens. On every start it fills the tv_support label from an HTML
 * string resource and makes tapping the label open SupportActivity.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class PasswordRecoveryActivityBase extends FormActivity {
    @Override
    protected void onStart() {
        super.onStart();

        // Runs after the subclass's onCreate has set its layout, so each subclass layout must
        // contain tv_support.
        TextView mSupportLabelTextView = (TextView) findViewById(R.id.tv_support);
        mSupportLabelTextView.setText(Html.fromHtml(getString(R.string.support_label)));
        mSupportLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SupportActivity.class));
            }
        });
    }
}
