/*
 * Stores a post's user mentions, one row per mentioned user and post. Each mention is looked up by
 * user_id and post_id through getPostMentionTable. A found row is updated in place, otherwise a
 * new row is made, and the row is then linked to the post from the passed PostDBManager and saved.
 * Unlike hashtags, nothing is deleted first, so rows for users missing from a later list stay
 * stored.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.UserMention;
import com.bramelix.bramelix.database.table.PostMentionTable;
import com.bramelix.bramelix.database.table.PostTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class PostMentionDBManager extends DBManager
{
    public PostMentionDBManager(Context context)
    {
        super(context);
    }

    public void createOrUpdate(List<UserMention> userMentionList, PostDBManager postDBManager, int postId)
            throws SQLException
    {
        // Only each single mention holds the lock, so other threads' writes can fall between items
        // of the list.
        for (UserMention userMention : userMentionList)
        {
            createOrUpdate(userMention, postDBManager, postId);
        }
    }

    public void createOrUpdate(UserMention userMention, PostDBManager postDBManager, int postId) throws SQLException
    {
        synchronized (mLock)
        {
            DatabaseHelper databaseHelper = getDatabaseHelper();

            PostMentionTable postMentionTable =
                    getPostMentionTable(postDBManager,
                                        userMention.getUserId(),
                                        postId,
                                        databaseHelper);
            // Null means there is no row for this user and post yet, which also happens when the
            // post itself is not stored, so a new row is made.
            if (postMentionTable == null)
            {
                postMentionTable = new PostMentionTable();
            }

            postMentionTable.update(userMention);
            postMentionTable.setPost(postDBManager.getPostTable(postId, databaseHelper));

            // create or update
            databaseHelper.getPostMentionDao().createOrUpdate(postMentionTable);
            releaseDatabaseHelper();
        }
    }

    PostMentionTable getPostMentionTable(PostDBManager postDBManager,
                                         int userId,
                                         int postId,
                                         DatabaseHelper databaseHelper) throws SQLException
    {
        Dao<PostMentionTable, Integer> postMentionDao = databaseHelper.getPostMentionDao();
        PreparedQuery<PostMentionTable> getPostMentionPreparedQuery = null;
        PostTable postTable = postDBManager.getPostTable(postId, databaseHelper);
        PostMentionTable postMentionTable = null;
        // Without a stored post there is nothing to match on, and null is returned without running
        // a query.
        if (postTable != null)
        {
            getPostMentionPreparedQuery = postMentionDao.queryBuilder().where().
                    eq("user_id", userId)
                    .and().eq("post_id", postTable)
                    .prepare();
            // queryForFirst gives the first matching row, or null when none match, so any further
            // duplicates are ignored.
            postMentionTable = postMentionDao.queryForFirst(getPostMentionPreparedQuery);
        }
        return postMentionTable;
    }
}
