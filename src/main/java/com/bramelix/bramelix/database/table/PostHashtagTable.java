/*
 * Stores one hashtag occurrence in a post, holding its text and its start and end positions, and
 * converts it to and from the API HashTag model, where the two positions travel together as an
 * indices list.
 */
package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.HashTag;
import com.j256.ormlite.field.DatabaseField;

public class PostHashtagTable {

    @DatabaseField(generatedId = true, columnName="id")
    private int id;

    /**
     * Foreign key with cascade to posttable(id), so deleting a post row removes its hashtag rows;
     * the index speeds loading of a post's hashtags.
     */
    @DatabaseField(columnDefinition = "integer references posttable(id) on delete cascade", foreign = true, foreignAutoRefresh = true, index=true)
    private PostTable post;

    @DatabaseField(columnName="hashtag")
    private String hashtag;

    @DatabaseField(columnName="start_index")
    private int startIndex;

    @DatabaseField(columnName="end_index")
    private int endIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PostTable getPost() {
        return post;
    }

    public void setPost(PostTable post) {
        this.post = post;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * Appends start, then end, to the list that getIndices() returns, so an empty list with start
     * 5 and end 11 becomes [5, 11].
     */
    public HashTag createPostHashtag() {
        HashTag hashTag = new HashTag();
        hashTag.setHashtag(getHashtag());
        hashTag.getIndices().add(Integer.valueOf(getStartIndex()));
        hashTag.getIndices().add(Integer.valueOf(getEndIndex()));
        return hashTag;
    }

    /**
     * Reads entry 0 as the start and entry 1 as the end; a list with fewer than two entries throws
     * IndexOutOfBoundsException, and a null entry throws on unboxing.
     */
    public void update(HashTag hashTag) {
        setHashtag(hashTag.getHashtag());
        setStartIndex(hashTag.getIndices().get(0));
        setEndIndex(hashTag.getIndices().get(1));
    }
}
