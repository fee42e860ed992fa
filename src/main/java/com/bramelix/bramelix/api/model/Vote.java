package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a vote call: the voted post with its new counts and lifetime.
 */
public class Vote {

    @SerializedName("post")
    private Post post;

    public Post getPost() {
        return post;
    }

}
