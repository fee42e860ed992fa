/*
 * Stores comments from the server in the local ORMLite database and reads them back as Comment
 * models. Writes link each CommentTable row to its stored PostTable and UserTable, upserting the
 * author first. Rows are found by the server comment id, so saving a comment twice updates it in
 * place. Reads select by post, by thread or by author and convert rows through createComment.
 * Every public method runs under mLock; Java monitors are reentrant, so the batch write can call
 * the single write on the same thread without blocking.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;

import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.table.CommentTable;
import com.bramelix.bramelix.database.table.PostTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommentDBManager extends DBManager {

    private PostDBManager mPostDBManager;
    private UserDBManager mUserDBManager;

    public CommentDBManager(Context mContext) {
        super(mContext);
        mPostDBManager = new PostDBManager(mContext);
        mUserDBManager = new UserDBManager(mContext);
    }

    /**
     * Writes every comment in one transaction. If any write throws, the transaction ends without
     * being marked successful, so none of the batch is kept. The exception is printed and
     * rethrown as an SQLException.
     */
    public void createOrUpdate(List<Comment> commentList) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            databaseHelper.getWritableDatabase().beginTransaction();
            try {
                for (Comment comment : commentList) {
                    createOrUpdate(comment);
                }
                databaseHelper.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
            } finally {
                databaseHelper.getWritableDatabase().endTransaction();
            }
        }
    }

    public void createOrUpdate(Comment comment) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            // The lookup is by server comment id, so an existing row is reused and the upsert
            // below updates it rather than inserting a duplicate.
            CommentTable commentTable = getCommentTable(comment.getId(), databaseHelper);
            if(commentTable == null) {
                commentTable = new CommentTable();
            }
            commentTable.update(comment);
            // If the post is not stored yet, the lookup gives null and the comment is saved
            // without a post link, so getByPost will not find it.
            commentTable.setPost(mPostDBManager.getPostTable(comment.getPostId(), databaseHelper));

            if (comment.getUser() != null) {
                // The user is written first so that getUserTable on the next line finds its row,
                // even for a user seen for the first time.
                mUserDBManager.createOrUpdate(comment.getUser());
                commentTable.setUser(mUserDBManager.getUserTable(comment.getUser().getId(), databaseHelper));
            }
            databaseHelper.getCommentDao().createOrUpdate(commentTable);
        }
    }

    public List<Comment> getByPost(int postId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            PostTable postTable = mPostDBManager.getPostTable(postId, databaseHelper);
            if (postTable != null) {
                // Returns the post's comments oldest first; ORMLite compares the post_id column
                // against the PostTable row by its id.
                List<CommentTable> commentList = databaseHelper.getCommentDao()
                        .queryBuilder()
                        .orderBy("created_at", true)
                        .where()
                        .eq("post_id", postTable)
                        .query();
                return convertFrom(commentList);
            }
            // null means the post itself is not stored, while a stored post with no comments gives
            // an empty list.
            return null;
        }
    }

    public Comment getByCommentId(int commentId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            CommentTable commentTable = getCommentTable(commentId, databaseHelper);
            return commentTable != null ? commentTable.createComment() : null;
        }
    }

    public List<Comment> getThreads(int postId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            PostTable postTable = mPostDBManager.getPostTable(postId, databaseHelper);

            if (postTable != null) {
                Dao<CommentTable, Integer> commentPostDao = databaseHelper.getCommentDao();
                // The query is raw SQL, so this maps each result row into a CommentTable using the
                // DAO's own table info.
                RawRowMapperImpl<CommentTable, Integer> rawRowMapper = new RawRowMapperImpl<>(((BaseDaoImpl) commentPostDao).getTableInfo());
                // Groups comments by thread_start_id. With a bare max() aggregate, SQLite takes
                // the other columns from the row holding the greatest created_at, so each thread
                // is represented by its newest comment: comments at times 1 and 5 in one thread
                // yield only the one at 5.
                String rawQuery = "SELECT *, max(created_at) FROM commenttable where post_id = ? GROUP BY thread_start_id";
                // queryRaw takes string arguments, so the PostTable id is passed as text.
                GenericRawResults<CommentTable> threads = commentPostDao.queryRaw(rawQuery, rawRowMapper, String.valueOf(postTable.getId()));
                List<CommentTable> threadTables = threads.getResults();
                return convertFrom(threadTables);
            }
            return null;
        }
    }

    public List<Comment> getThreadComments(int postId, int userId) throws SQLException {
        synchronized (mLock) {
            Post post = mPostDBManager.getPostById(postId);
            int postAuthorId = post.getUser().getId();
            DatabaseHelper databaseHelper = getDatabaseHelper();
            // Both ids are replaced by the ids of the stored UserTable rows, the value the user
            // foreign-key column holds. The post and both users must already be stored, because
            // these lookups are used without null checks.
            postAuthorId = mUserDBManager.getUserTable(postAuthorId, databaseHelper).getId();
            int threadStartUserId = mUserDBManager.getUserTable(userId, databaseHelper).getId();

            PostTable postTable = mPostDBManager.getPostTable(postId, databaseHelper);
            List<Integer> idsList = new ArrayList<>();
            idsList.add(threadStartUserId);
            idsList.add(postAuthorId);
            if (postTable != null) {
                QueryBuilder<CommentTable, Integer> commentTableQueryBuilder = databaseHelper.getCommentDao().queryBuilder();
                // Selects comments on the post written by the given user or by the post author, in
                // no set order; if the two ids are equal, the IN list just repeats it.
                List<CommentTable> threads = commentTableQueryBuilder.where().eq("post_id", postTable).and().in("user", idsList).query();
                return convertFrom(threads);
            }
            return null;
        }
    }

    public List<Comment> getThreadComments(int threadStartId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            QueryBuilder<CommentTable, Integer> commentTableQueryBuilder = databaseHelper.getCommentDao().queryBuilder();
            // Every comment sharing this thread start id, in no set order; an unknown id gives an
            // empty list.
            List<CommentTable> threads = commentTableQueryBuilder.where().eq("thread_start_id", threadStartId).query();
            return convertFrom(threads);
        }
    }

    /**
     * Returns null when no row has this comment_id.
     */
    CommentTable getCommentTable(int commentId, DatabaseHelper dbHelper) throws SQLException {
        Dao<CommentTable, Integer> commentDao = dbHelper.getCommentDao();
        synchronized (mLock) {
            PreparedQuery<CommentTable> commentQuery = commentDao.queryBuilder().where().eq("comment_id", commentId).prepare();
            CommentTable commentTable = commentDao.queryForFirst(commentQuery);
            return commentTable;
        }
    }

    private List<Comment> convertFrom(List<CommentTable> commentTableList) {
        List<Comment> commentList = new LinkedList<>();
        // A null input yields an empty list, not null.
        if (commentTableList != null) {
            for (CommentTable commentTable : commentTableList) {
                commentList.add(commentTable.createComment());
            }
        }
        return commentList;
    }

    public void removeByUserId(int userId) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper databaseHelper = getDatabaseHelper();
            DeleteBuilder<CommentTable, Integer> commentDeleteBuilder = databaseHelper.getCommentDao().deleteBuilder();
            UserTable user = mUserDBManager.getUserTable(userId, databaseHelper);
            // Deletes every comment whose user foreign key points at the stored row for this user
            // id.
            commentDeleteBuilder.where().eq("user", user);
            commentDeleteBuilder.delete();
        }
    }
}
