/*
 * Builds an error alert shown at the top that carries only a message and a display duration. It
 * extends TopNotificationBase directly, so it has no title or avatar. make gets a parent from the
 * given view, the constructor inflates the error layout into mView, and then the text and duration
 * are set.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramelix.bramelix.R;

public class TopErrorAlertNotification extends TopNotificationBase {

    protected TopErrorAlertNotification(ViewGroup parent) {
        super(parent);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With attachToRoot false, the view gets layout params suited to mParent but is not added
        // to it here.
        mView = (TopErrorAlertNotificationLayout) inflater
                .inflate(R.layout.top_error_alert_notification_layout, mParent, false);
    }

    @NonNull
    public static TopErrorAlertNotification make(@NonNull View view, @NonNull CharSequence text, int duration) {
        TopErrorAlertNotification topNotification = new TopErrorAlertNotification(findSuitableParent(view));
        topNotification.setText(text);
        topNotification.setDuration(duration);
        return topNotification;
    }

    /**
     * Writes into the message view that the base layout provides and returns this, so calls can be
     * chained.
     */
    @NonNull
    public TopErrorAlertNotification setText(@NonNull CharSequence message) {
        final TextView tv = mView.getMessageView();
        tv.setText(message);
        return this;
    }

    /**
     * Resolves the string resource through the notification's context, then delegates to the
     * CharSequence overload.
     */
    @NonNull
    public TopErrorAlertNotification setText(@StringRes int resId) {
        return setText(mContext.getText(resId));
    }
}
