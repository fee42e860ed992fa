/*
 * Builds profile text for a User from string resources and keeps the anonymous post allowance from
 * going below zero. The three text methods each read one User value and join it with a localized
 * label. updateAnonymousPostsCounter changes the User object in place.
 */
package com.bramelix.bramelix.utils.profile;

import android.content.Context;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProfileUtils {

    public static String getLikesCount(Context context, User user) {
        int likesCount = user.getLikesCollected();
        StringBuilder result = new StringBuilder();

        result.append(likesCount);
        result.append(" ");
        // Singular label only for exactly 1; 0 and 2 both take the plural, so 1 gives "1 " plus
        // like_collected.
        if (likesCount == 1) {
            result.append(context.getString(R.string.like_collected));
        } else {
            result.append(context.getString(R.string.likes_collected));
        }
        return result.toString();
    }

    public static String getRodieSince(Context context, User user) {
        // "MMM yyyy" gives an abbreviated month and the year in the device locale, and a new
        // formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
        String formattedDate = sdf.format(user.getCreatedAt());
        return context.getString(R.string.rodie_since) + " " + formattedDate;
    }

    public static String getAnonPostCount(Context context, User user) {
        int anonCount = user.getAvailableAnonymousPostCount();
        StringBuilder result = new StringBuilder();

        if (anonCount == 1) {
            // The resource is a format string that receives the count as its argument.
            result.append(String.format(context.getResources().getString(R.string.you_have_anon_post),
                    anonCount));
        } else {
            result.append(String.format(context.getResources().getString(R.string.you_have_anon_posts),
                    anonCount));
        }
        return result.toString();
    }

    public static void updateAnonymousPostsCounter(User user) {
        // Decrement then clamp: 0 becomes -1 and is reset to 0, while 3 becomes 2.
        user.setAvailableAnonymousPostCount(user.getAvailableAnonymousPostCount() - 1);
        if (user.getAvailableAnonymousPostCount() < 0) {
            user.setAvailableAnonymousPostCount(0);
        }
    }
}
