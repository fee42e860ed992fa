/*
 * Holds a comment reply as Gson reads it from JSON, with plain accessors for every field and no
 * derived logic.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A reply to a comment. commentId is set by the app itself from the comment it asked about.
 */
public class Reply {

    @SerializedName("id")
    private int id;

    /**
     * Stays 0 when the JSON has no comment_id key, since Gson leaves primitives at their defaults;
     * setCommentId fills it afterwards.
     */
    @SerializedName("comment_id")
    private int commentId;

    @SerializedName("user")
    private User user;

    @SerializedName("content")
    private String content;

    /**
     * Raw text as sent by the server; unlike Post, no accessor here turns it into an enum.
     */
    @SerializedName("kind")
    private String kind;

    /**
     * Parsing follows whatever date format the Gson instance is set up with.
     */
    @SerializedName("created_at")
    private Date createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

}
