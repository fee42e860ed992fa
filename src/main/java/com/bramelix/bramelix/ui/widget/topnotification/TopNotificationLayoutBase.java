package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramelix.bramelix.R;

/**
 * Root view of a top notification. Its content must hold the message TextView
 * tv_notification_message, which is found once inflation has finished.
 */
public class TopNotificationLayoutBase extends LinearLayout {

    private TextView mMessageView;

    public TopNotificationLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until onFinishInflate has run.
     */
    public TextView getMessageView() {
        return mMessageView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMessageView = (TextView) findViewById(R.id.tv_notification_message);
    }
}
