package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A hashtag inside a post's text. indices holds [start, end) of its span; the list exists (empty)
 * on a new HashTag.
 */
public class HashTag {

    @SerializedName("hashtag")
    private String hashtag;

    @SerializedName("indices")
    private List<Integer> indices = new ArrayList<>();

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public List<Integer> getIndices() {
        return indices;
    }

}
