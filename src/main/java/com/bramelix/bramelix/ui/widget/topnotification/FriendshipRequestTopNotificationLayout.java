/*
 * Adds accept and decline buttons to the title-and-icon notification layout by swapping in its own
 * include.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.bramelix.bramelix.R;

public class FriendshipRequestTopNotificationLayout extends TopNotificationLayout {

    private Button mAcceptButton;
    private Button mDeclineButton;

    public FriendshipRequestTopNotificationLayout(Context context) {
        super(context);
    }

    public FriendshipRequestTopNotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button getAcceptButton() {
        return mAcceptButton;
    }

    public Button getDeclineButton() {
        return mDeclineButton;
    }

    /**
     * TopNotificationLayout's constructor calls this hook, so this include is inflated instead of
     * the default one. It runs before this class's own constructor body.
     */
    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.friendship_request_top_notification_layout_include, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAcceptButton = (Button) findViewById(R.id.btn_accept);
        mDeclineButton = (Button) findViewById(R.id.btn_decline);
    }
}
