/*
 * Gson model of one comment: each field is filled from the JSON key in its SerializedName, and
 * createdAt goes through ApiManager's UTC date adapter. Identity rests on id alone, so a fresh
 * copy of a comment from the server matches the one already held in a list or set.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A comment on a post. threadStartId names the comment its thread starts with, parentId the comment
 * it answers. Two comments are equal when their ids are; CommentThread compares thread start ids
 * instead.
 */
public class Comment {

    @SerializedName("id")
    private int id;

    @SerializedName("post_id")
    private int postId;

    @SerializedName("user")
    private User user;

    @SerializedName("content")
    private String content;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * A missing key leaves the int default 0, as for every int field here.
     */
    @SerializedName("parent_id")
    private int parentId;

    @SerializedName("thread_start_id")
    private int threadStartId;

    @SerializedName("replies_count")
    private int repliesCount;

    /**
     * Mentions in the content, or null.
     */
    @SerializedName("entity")
    private Entity entity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getThreadStartId() {
        return threadStartId;
    }

    public void setThreadStartId(int threadStartId) {
        this.threadStartId = threadStartId;
    }

    public int getRepliesCount() {
        return repliesCount;
    }

    public void setRepliesCount(int repliesCount) {
        this.repliesCount = repliesCount;
    }

    /**
     * There is no setter; only Gson fills this field.
     */
    public Entity getEntity() {
        return entity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Comment.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Comment) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals. Changing id with setId while the comment is in a hash set or is a map
        // key leaves it under the old bucket.
        return id;
    }

}
