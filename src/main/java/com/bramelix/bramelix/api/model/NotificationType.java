/*
 * Lists the notification categories; toString lowercases each name, so COMMENT_ANSWERS becomes
 * comment_answers.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum NotificationType {
    VOTE, CLAIM, CONNECTION, MENTION, POST_CONNECTION, COMMENT_ANSWERS, TOS, COMMENT;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }
}
