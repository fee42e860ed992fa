/*
 * Gson model of one conversation in the chat list, filled by the SerializedName keys, with its
 * dates read through ApiManager's UTC adapter. Every field has a setter as well as a getter.
 * Equality and hashing use the id alone.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A chat between the current user and the interlocutor. unread is seen from the current user. Two
 * conversations are equal when their ids are.
 */
public class Conversation {

    @SerializedName("id")
    private int id;

    @SerializedName("interlocutor")
    private User interlocutor;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * A missing key reads as false.
     */
    @SerializedName("unread")
    private boolean unread;

    @SerializedName("last_message")
    private Message lastMessage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getInterlocutor() {
        return interlocutor;
    }

    public void setInterlocutor(User interlocutor) {
        this.interlocutor = interlocutor;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only id counts, so a copy with a newer lastMessage or unread flag still equals the one
        // held in a list.
        return id == ((Conversation) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals. Calling setId while the conversation sits in a hash set or is a map key
        // strands it in the old bucket.
        return id;
    }

}
