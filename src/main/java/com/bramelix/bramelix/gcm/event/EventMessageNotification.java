package com.bramelix.bramelix.gcm.event;

import com.bramelix.bramelix.api.model.User;

/**
 * Posted when a chat message push arrives: the message text, its sender and the conversation it
 * belongs to.
 */
public class EventMessageNotification {

    private int mConversationId;
    private String mMessage;
    private User mUser;

    public int getConversationId() {
        return mConversationId;
    }

    public void setConversationId(int conversationId) {
        mConversationId = conversationId;
    }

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
