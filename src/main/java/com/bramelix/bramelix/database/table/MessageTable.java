/*
 * Maps one chat message to a database row through ORMLite and converts it to and from the API
 * Message model. update copies a server message's id, timestamp, text and photo URLs into the row;
 * the conversation and user links are set separately through their setters. createMessage rebuilds
 * a Message from the row and reads the ids of the linked conversation and user, so both links must
 * be set before it is called.
 */
package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.Avatar;
import com.bramelix.bramelix.api.model.Message;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * ***************************************************************************************************************************************
 * message
 * ***************************************************************************************************************************************
 */
public class MessageTable implements Serializable {


    /**
     * Local key generated by the database on insert; messageId holds the server's id for the same
     * message.
     */
    @DatabaseField(generatedId = true, columnName="id")
    private int id;

    @DatabaseField(columnName="message_id")
    private int messageId;

    /**
     * Stores the conversation row's id, and the custom column definition adds a foreign key with
     * cascade, so deleting that conversation row deletes its messages. foreignAutoRefresh loads
     * the ConversationTable whenever a message is read.
     */
    @DatabaseField(columnDefinition = "integer references conversationtable(id) on delete cascade", foreign = true, foreignAutoRefresh = true, index=true)
    private ConversationTable conversation;

    @DatabaseField(columnName="content")
    private String content;

    /**
     * Required author link: the column is created NOT NULL, so inserting a message without a user
     * fails.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index=true, canBeNull = false, columnName="user")
    private UserTable user;

    @DatabaseField(columnName="created_at")
    private Date createdAt;

    /**
     * Both photo columns are null for a message without an image; update always sets or clears
     * them together.
     */
    @DatabaseField(canBeNull = true, columnName="attached_photo_medium")
    private String attachedPhotoMedium;

    @DatabaseField(canBeNull = true, columnName="attached_photo_original")
    private String attachedPhotoOriginal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int id) {
        this.messageId = id;
    }

    public ConversationTable getConversation() {
        return conversation;
    }

    public void setConversation(ConversationTable conversation) {
        this.conversation = conversation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserTable getUser() {
        return user;
    }

    public void setUser(UserTable user) {
        this.user = user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getAttachedPhotoMedium() {
        return attachedPhotoMedium;
    }

    public void setAttachedPhotoMedium(String attachedPhotoMedium) {
        this.attachedPhotoMedium = attachedPhotoMedium;
    }

    public String getAttachedPhotoOriginal() {
        return attachedPhotoOriginal;
    }

    public void setAttachedPhotoOriginal(String attachedPhotoOriginal) {
        this.attachedPhotoOriginal = attachedPhotoOriginal;
    }

    /**
     * An Avatar is always attached, even when both URLs are null, so callers get a non-null image
     * whose fields may be null. getConversation() and getUser() are dereferenced, so a missing
     * link throws NullPointerException.
     */
    public Message createMessage() {
        Message message = new Message();
        Avatar photo = new Avatar();
        photo.setMedium(getAttachedPhotoMedium());
        photo.setOriginal(getAttachedPhotoOriginal());
        message.setImage(photo);
        message.setId(getMessageId());
        message.setCreatedAt(getCreatedAt());
        message.setConversationId(getConversation().getConversationId());
        message.setContent(getContent());
        message.setUserId(getUser().getUserId());
        return message;
    }

    /**
     * Leaves the local id, conversation and user untouched. A null image clears both photo
     * columns, so an attachment removed on the server does not linger locally.
     */
    public void update(Message message) {
        setMessageId(message.getId());
        setCreatedAt(message.getCreatedAt());
        setContent(message.getContent());
        if (message.getImage() != null) {
            setAttachedPhotoMedium(message.getImage().getMedium());
            setAttachedPhotoOriginal(message.getImage().getOriginal());
        } else {
            setAttachedPhotoMedium(null);
            setAttachedPhotoOriginal(null);
        }
    }

}
