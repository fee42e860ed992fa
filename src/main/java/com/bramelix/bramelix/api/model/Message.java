package com.bramelix.bramelix.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A chat message. userId is the sender. image is null for a text message. Parcelable, so a chat
 * can hand its last message back in a result intent.
 */
public class Message implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("conversation_id")
    private int conversationId;

    @SerializedName("user_id")
    private int userId;

    /**
     * "" for a message that only holds an image.
     */
    @SerializedName("content")
    private String content;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("image")
    private Avatar image;

    public Message() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Message(Parcel in) {
        id = in.readInt();
        conversationId = in.readInt();
        userId = in.readInt();
        content = in.readString();
        long createdAtMillis = in.readLong();
        createdAt = createdAtMillis == -1 ? null : new Date(createdAtMillis);
        if (in.readByte() != 0) {
            image = new Avatar();
            image.setMedium(in.readString());
            image.setOriginal(in.readString());
            image.setFileType(in.readString());
            image.setOriginalFileSize(in.readInt());
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Avatar getImage() {
        return image;
    }

    public void setImage(Avatar image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null createdAt is written as -1. The image is written after a flag byte telling whether
     * there is one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(conversationId);
        dest.writeInt(userId);
        dest.writeString(content);
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
        dest.writeByte((byte) (image == null ? 0 : 1));
        if (image != null) {
            dest.writeString(image.getMedium());
            dest.writeString(image.getOriginal());
            dest.writeString(image.getFileType());
            dest.writeInt(image.getOriginalFileSize());
        }
    }

}
