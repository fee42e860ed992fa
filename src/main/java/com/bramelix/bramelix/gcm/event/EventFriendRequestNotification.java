package com.bramelix.bramelix.gcm.event;

import com.bramelix.bramelix.api.model.User;

/**
 * Posted when a friendship push arrives: the notification text and the user it is about.
 */
public class EventFriendRequestNotification {

    private String mMessage;
    private User mUser;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

}
