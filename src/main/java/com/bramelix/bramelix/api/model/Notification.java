package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

/**
 * A notification for the current user. notificationType and status hold the lowercase text of
 * NotificationType and STATUS. Two notifications are equal when their ids are.
 */
public class Notification {

    /**
     * Whether the user has seen the notification. toString gives the lowercase name, e.g. "read".
     */
    public enum STATUS {
        READ, UNREAD;

        @Override
        public String toString() {
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }

    @SerializedName("id")
    private int id;

    @SerializedName("notification_type")
    private String notificationType;

    /**
     * The post it is about; 0 when there is none.
     */
    @SerializedName("post_id")
    private int postId;

    @SerializedName("message")
    private String message;

    /**
     * The user who caused it, or null.
     */
    @SerializedName("from_user")
    private User fromUser;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("status")
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The stored text read as a NotificationType in any case. Null or empty text gives null.
     */
    public NotificationType getNotificationType() {
        if (notificationType == null || notificationType.isEmpty()) {
            return null;
        }
        return NotificationType.valueOf(notificationType.toUpperCase(Locale.US));
    }

    /**
     * Takes the text form, e.g. NotificationType.VOTE.toString().
     */
    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The stored text read as a STATUS in any case, e.g. "read" gives READ. Null or empty text
     * gives null.
     */
    public STATUS getStatus() {
        if (status == null || status.isEmpty()) {
            return null;
        }
        return STATUS.valueOf(status.toUpperCase(Locale.US));
    }

    /**
     * Takes the text form in any case, e.g. STATUS.READ.toString(); it is kept lowercase.
     */
    public void setStatus(String status) {
        this.status = status == null ? null : status.toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Notification) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
