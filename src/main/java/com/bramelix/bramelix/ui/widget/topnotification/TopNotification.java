/*
 * Builds the default top notification, which shows a message, a title and an avatar loaded from a
 * URL. The constructor inflates a TopNotificationLayout into mView. The title and avatar setters
 * reach that layout's views by casting mView, so a subclass that replaces mView must supply a
 * TopNotificationLayout subclass. make fills text, avatar, title and duration in that order and
 * returns the notification for the caller to show.
 */
package com.bramelix.bramelix.ui.widget.topnotification;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.R;

public class TopNotification extends TopNotificationBase {

    /**
     * The constructor is protected so subclasses can call it and then overwrite mView with their
     * own layout.
     */
    protected TopNotification(ViewGroup parent) {
        super(parent);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = (TopNotificationLayout) inflater
                .inflate(R.layout.top_notification_layout, mParent, false);
    }

    @NonNull
    public static TopNotification make(@NonNull View view, @NonNull CharSequence text,
                                            CharSequence title, String imageUrl, int duration) {

        TopNotification topNotification = new TopNotification(findSuitableParent(view));
        topNotification.setText(text);
        topNotification.setAvatar(imageUrl);
        topNotification.setTitle(title);
        topNotification.setDuration(duration);
        return topNotification;
    }

    @NonNull
    public TopNotification setText(@NonNull CharSequence message) {
        final TextView tv = mView.getMessageView();
        tv.setText(message);
        return this;
    }

    @NonNull
    public TopNotification setTitle(@NonNull CharSequence title) {
        final TextView tv = ((TopNotificationLayout) mView).getTitleView();
        tv.setText(title);
        return this;
    }

    public TopNotification setAvatar(String url) {
        final ImageView iv = ((TopNotificationLayout) mView).getIconView();
        // Glide loads the image asynchronously into the icon view and shows the default avatar
        // drawable if the load fails.
        Glide.with(mContext)
                .load(url)
                .error(R.drawable.avatar_default)
                .into(iv);
        return this;
    }

    /**
     * Looks up the resource text with mContext and passes it to setText(CharSequence).
     */
    @NonNull
    public TopNotification setText(@StringRes int resId) {
        return setText(mContext.getText(resId));
    }
}
