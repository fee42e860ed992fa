package com.bramelix.bramelix.api.model;

public enum NotificationType {
    VOTE, CLAIM, CONNECTION, MENTION, POST_CONNECTION, COMMENT_ANSWERS, TOS, COMMENT;

    /**
     * toString gives the lowercase name, e.g. POST_CONNECTION becomes "post_connection".
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
