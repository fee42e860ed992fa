package com.bramelix.bramelix.gcm.event;

import com.bramelix.bramelix.api.model.User;

/**
 * Posted when a push about a post arrives: banner title and text, the post id and the user who
 * caused it.
 */
public class EventPostNotification {

    private String mTitle;
    private String mMessage;
    private int mPostId;
    private User mUser;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public int getPostId() {
        return mPostId;
    }

    public void setPostId(int postId) {
        mPostId = postId;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

}
