/*
 * Builds a top notification for a friendship request that shows a message, a title and an avatar,
 * plus accept and decline buttons. make gets a parent from findSuitableParent, builds the
 * notification, and fills text, avatar, title and duration through setters inherited from
 * TopNotification. The caller then attaches click listeners to the two buttons held by the
 * inflated layout.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.R;

public class FriendshipRequestTopNotification extends TopNotification {

    private FriendshipRequestTopNotification(ViewGroup parent) {
        // The superclass constructor has already put a TopNotificationLayout into mView. The next
        // statement replaces it with the friendship layout, so the casts in the listener setters
        // below succeed.
        super(parent);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = (FriendshipRequestTopNotificationLayout) inflater
                .inflate(R.layout.friendship_request_top_notification_layout, mParent, false);
    }

    @NonNull
    public static FriendshipRequestTopNotification make(@NonNull View view, @NonNull CharSequence text,
                                            CharSequence title, String imageUrl, int duration) {

        FriendshipRequestTopNotification topNotification = new FriendshipRequestTopNotification(findSuitableParent(view));
        topNotification.setText(text);
        topNotification.setAvatar(imageUrl);
        topNotification.setTitle(title);
        topNotification.setDuration(duration);
        return topNotification;
    }

    /**
     * The cast holds because the constructor always assigns a
     * FriendshipRequestTopNotificationLayout to mView.
     */
    public void setOnAcceptClickListener(View.OnClickListener onAcceptClickListener) {
        ((FriendshipRequestTopNotificationLayout) mView).getAcceptButton().setOnClickListener(onAcceptClickListener);
    }

    public void setOnDeclineClickListener(View.OnClickListener onDeclineClickListener) {
        ((FriendshipRequestTopNotificationLayout) mView).getDeclineButton().setOnClickListener(onDeclineClickListener);
    }
}
