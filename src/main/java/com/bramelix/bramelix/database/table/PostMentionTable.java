package com.bramelix.bramelix.database.table;

import com.bramelix.bramelix.api.model.UserMention;
import com.j256.ormlite.field.DatabaseField;

/**
 * One row per user mention in a post. Rows are removed with their post through the cascade on the
 * post column.
 */
public class PostMentionTable {

    @DatabaseField(generatedId = true, columnName="id")
    private int id;

    /**
     * No columnName is given, so ORMLite names the column post_id, the name PostMentionDBManager
     * queries.
     */
    @DatabaseField(columnDefinition = "integer references posttable(id) on delete cascade", foreign = true, foreignAutoRefresh = true, index=true)
    private PostTable post;

    /**
     * The mentioned user's id from the UserMention model, not a usertable row key.
     */
    @DatabaseField(columnName="user_id")
    private int userId;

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
     * The indices are appended as start then end, matching what update reads back.
     */
    public UserMention createPostMention() {
        UserMention userMention = new UserMention();
        userMention.setUserId(getUserId());
        userMention.getIndices().add(Integer.valueOf(getStartIndex()));
        userMention.getIndices().add(Integer.valueOf(getEndIndex()));
        return userMention;
    }

    /**
     * The indices list must hold at least two entries, read as [start, end]. The post link is left
     * for the caller to set.
     */
    public void update(UserMention userMention) {
        setUserId(userMention.getUserId());
        setStartIndex(userMention.getIndices().get(0));
        setEndIndex(userMention.getIndices().get(1));
    }
}
