package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A mention of a user inside a post's or comment's text. indices holds [start, end] of its span,
 * the end included; the list exists (empty) on a new UserMention.
 */
public class UserMention {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("indices")
    private List<Integer> indices = new ArrayList<>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<Integer> getIndices() {
        return indices;
    }

}
