/*
 * Replaces the stored hashtags of one post. The public list method deletes every hashtag row
 * linked to the post, then writes one new row per hashtag, each linked to the post row fetched
 * through the passed PostDBManager. All work runs under the inherited mLock, and the nested
 * synchronized blocks re-enter that lock on the same thread.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.HashTag;
import com.bramelix.bramelix.database.table.PostHashtagTable;
import com.bramelix.bramelix.database.table.PostTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

public class PostHashtagDBManager extends DBManager
{
    public PostHashtagDBManager(Context context)
    {
        super(context);
    }

    public void createOrUpdate(List<HashTag> hashtagList, PostDBManager postDBManager, int postId) throws SQLException
    {
        synchronized (mLock)
        {
            // Deleting first makes the list a full replacement: an empty list leaves the post with
            // no hashtags, and hashtags dropped from the list do not survive.
            removeByPostId(postId, postDBManager);

            // create/update hashtag in list
            for (HashTag hashtag : hashtagList)
            {
                createOrUpdate(hashtag, postDBManager, postId);
            }
        }
    }

    private void createOrUpdate(HashTag hashtag, PostDBManager postDBManager, int postId) throws SQLException
    {
        synchronized (mLock)
        {
            DatabaseHelper databaseHelper = getDatabaseHelper();

            // A fresh row object is built for every hashtag instead of being looked up first, so
            // the save below acts only on what update(hashtag) copies into it.
            PostHashtagTable postHashtagTable = new PostHashtagTable();
            postHashtagTable.update(hashtag);
            postHashtagTable.setPost(postDBManager.getPostTable(postId, databaseHelper));

            // create or update
            databaseHelper.getPostHashtagDao().createOrUpdate(postHashtagTable);
            releaseDatabaseHelper();
        }
    }

    private void removeByPostId(int postId, PostDBManager postDBManager) throws SQLException
    {
        synchronized (mLock)
        {
            DeleteBuilder<PostHashtagTable, Integer> db = getDatabaseHelper().getPostHashtagDao().deleteBuilder();
            PostTable postTable = postDBManager.getPostTable(postId, getDatabaseHelper());
            // The match is on the foreign post_id column, compared against the post row rather
            // than the raw id.
            db.where().eq("post_id", postTable);

            db.delete();
            releaseDatabaseHelper();
        }
    }
}
