/*
 * Builds a top notification with a validate button and its own message text. make sets only the
 * duration; the caller then adds text with setText(String) and a button listener. The constructor
 * replaces the TopNotificationLayout that the superclass inflated with the validation layout.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.R;

public class ValidationTopNotification extends TopNotification {

    private ValidationTopNotification(ViewGroup parent) {
        super(parent);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = (ValidationTopNotificationLayout) inflater
                .inflate(R.layout.validation_top_notification_layout, mParent, false);
    }

    @NonNull
    public static ValidationTopNotification make(@NonNull View view, int duration) {

        ValidationTopNotification topNotification = new ValidationTopNotification(findSuitableParent(view));
        topNotification.setDuration(duration);
        return topNotification;
    }

    /**
     * Casting mView is valid because the constructor always assigns a
     * ValidationTopNotificationLayout.
     */
    public void setOnValidateClickListener(View.OnClickListener onAcceptClickListener) {
        ((ValidationTopNotificationLayout) mView).getValidateButton().setOnClickListener(onAcceptClickListener);
    }

    /**
     * A String argument picks this overload over the inherited setText(CharSequence), because
     * String is the more specific type. The text goes to the layout's tv_message view.
     */
    public void setText(String text) {
        ((ValidationTopNotificationLayout) mView).setText(text);
    }
}
