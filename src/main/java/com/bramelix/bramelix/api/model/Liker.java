package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A user who liked a post, and when.
 */
public class Liker {

    @SerializedName("user")
    private User user;

    @SerializedName("created_at")
    private Date createdAt;

    public User getUser() {
        return user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

}
