package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Mentions and hashtags found in a post's or comment's text. Both lists exist (empty) on a new
 * Entity.
 */
public class Entity {

    @SerializedName("user_mentions")
    private List<UserMention> userMentions = new ArrayList<>();

    @SerializedName("hashtags")
    private List<HashTag> hashtags = new ArrayList<>();

    public List<UserMention> getUserMentions() {
        return userMentions;
    }

    public List<HashTag> getHashtags() {
        return hashtags;
    }

}
