/*
 * Reads and writes replies to comments, each stored as a row linked to its comment row and, when
 * present, its author's user row. Reads fetch a comment's replies oldest first and convert each
 * row to a Reply. Writes look a reply up by reply_id, refresh its fields, resolve the comment and
 * user links through the two helper managers, and then save. The user is written before linking so
 * that the user lookup finds its row.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.Reply;
import com.bramelix.bramelix.database.table.CommentTable;
import com.bramelix.bramelix.database.table.ReplyTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class ReplyDBManager extends DBManager
{
    /**
     * Each reply manager owns its own comment and user managers, both created with the same
     * context.
     */
    private CommentDBManager mCommentDBManager;
    private UserDBManager mUserDBManager;

    public ReplyDBManager(Context context)
    {
        super(context);
        mCommentDBManager = new CommentDBManager(context);
        mUserDBManager = new UserDBManager(context);
    }

    public List<Reply> getByComment(int commentId) throws SQLException
    {
        DatabaseHelper databaseHelper = getDatabaseHelper();
        CommentTable commentTable = mCommentDBManager.getCommentTable(commentId, databaseHelper);
        List<Reply> replyList = null;
        // An unknown comment gives null rather than an empty list, so callers must handle the two
        // cases separately.
        if (commentTable != null)
        {
            Dao<ReplyTable, Integer> replyDao = databaseHelper.getReplyDao();
            // Ascending created_at order returns the oldest reply first.
            Where<ReplyTable, Integer> where = replyDao.queryBuilder()
                    .orderBy("created_at", true)
                    .where()
                    .eq("comment_id", commentTable);
            List<ReplyTable> replyTableList = where.query();
            replyList = convertFrom(replyTableList);
        }
        return replyList;
    }

    private List<Reply> convertFrom(List<ReplyTable> replyTableList)
    {
        List<Reply> replyList = new LinkedList<Reply>();
        for (ReplyTable replyTable : replyTableList)
        {
            replyList.add(replyTable.createReply());
        }

        return replyList;
    }

    public void createOrUpdate(List<Reply> replyList) throws SQLException
    {
        for (Reply reply : replyList)
        {
            createOrUpdate(reply);
        }
    }

    public void createOrUpdate(Reply reply) throws SQLException
    {
        DatabaseHelper databaseHelper = getDatabaseHelper();

        ReplyTable replyTable = getReplyTable(reply.getId(), databaseHelper);
        // No stored row with this reply_id means the save below inserts a new row.
        if (replyTable == null)
        {
            replyTable = new ReplyTable();
        }

        replyTable.updateReply(reply);
        // When the comment lookup returns null, the reply is saved without a comment link.
        replyTable.setComment(mCommentDBManager.getCommentTable(reply.getCommentId(), databaseHelper));
        // A reply without a user keeps whatever user link its stored row already had, since
        // setUser is never called.
        if (reply.getUser() != null)
        {
            mUserDBManager.createOrUpdate(reply.getUser());
            replyTable.setUser(mUserDBManager.getUserTable(reply.getUser().getId(), databaseHelper));
        }

        Dao<ReplyTable, Integer> replyDao = databaseHelper.getReplyDao();
        replyDao.createOrUpdate(replyTable);
        releaseDatabaseHelper();
    }

    ReplyTable getReplyTable(int replyId, DatabaseHelper databaseHelper) throws SQLException
    {
        Dao<ReplyTable, Integer> ReplyTableDao = databaseHelper.getReplyDao();
        PreparedQuery<ReplyTable> getReplyPreparedQuery = ReplyTableDao.queryBuilder()
                .where()
                .eq("reply_id", replyId)
                .prepare();
        // Only the first row with this reply_id is used, and null comes back when there is none.
        ReplyTable replyTable = ReplyTableDao.queryForFirst(getReplyPreparedQuery);
        return replyTable;
    }
}
