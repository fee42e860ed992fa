package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Student card photo sent to get a user validated. status tells how far the check went; an id of 0
 * means there is no card.
 */
public class StudCardPhoto {

    private static final String STATUS_PENDING = "pending";

    @SerializedName("id")
    private int id;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("status")
    private String status;

    @SerializedName("avatar")
    private Avatar avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    /**
     * True while the card waits for its check, i.e. the status is "pending" in any case.
     */
    public boolean isPending() {
        return STATUS_PENDING.equalsIgnoreCase(status);
    }

}
