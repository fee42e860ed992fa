/*
 * Error alert layout: the base layout with the error include inflated into it and its contents
 * centered vertically.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.bramelix.bramelix.R;

public class TopErrorAlertNotificationLayout extends TopNotificationLayoutBase {

    /**
     * This is the only constructor and it needs an AttributeSet, so the view is built by XML
     * inflation, as TopErrorAlertNotification does.
     */
    public TopErrorAlertNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.top_error_alert_notification_layout_include, this);
        setGravity(Gravity.CENTER_VERTICAL);
    }

}
