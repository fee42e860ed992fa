/*
 * Adds a validate button and a message view to the title-and-icon layout by inflating its own
 * include.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class ValidationTopNotificationLayout extends TopNotificationLayout {

    private Button mValidateButton;
    private TextView mTvValidation;

    public ValidationTopNotificationLayout(Context context) {
        super(context);
    }

    public ValidationTopNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button getValidateButton() {
        return mValidateButton;
    }

    /**
     * mTvValidation is null until onFinishInflate has run, so calling this on a view that was not
     * inflated from XML throws NullPointerException.
     */
    public void setText(String text) {
        mTvValidation.setText(text);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.validation_top_notification_layout_include, this);
    }

    @Override
    protected void onFinishInflate() {
        // Call super first so the inherited title and icon views are also found.
        super.onFinishInflate();

        mValidateButton = (Button) findViewById(R.id.btn_validate);
        mTvValidation = (TextView) findViewById(R.id.tv_message);
    }
}
