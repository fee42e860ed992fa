/*
 * Carries one gallery picture as Gson fills it from the id and avatar JSON keys; the accessors
 * only read and write those two fields.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a user's gallery.
 */
public class Photo {

    @SerializedName("id")
    private int id;

    @SerializedName("avatar")
    private Avatar avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

}
