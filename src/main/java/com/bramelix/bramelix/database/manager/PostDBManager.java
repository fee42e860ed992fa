/*
 * Stores posts as PostTable rows and runs the feed queries over them. An upsert finds the row by
 * server post id, saves the post's user through UserDBManager and links it, saves the post row,
 * and then stores its mentions and hashtags through their managers, passing this manager and the
 * post id. The list form wraps the upserts in one SQLite transaction. getPosts builds raw SQL that
 * joins users and schools and filters by visibility, kind, gender and an optional id range. It
 * keeps only posts whose created_at plus lifetime seconds is still after the current time shifted
 * by the local zone offset, and deleteExpiredPosts removes the others. Every public method reaches
 * the database only while holding the static lock shared with the other managers.
 */
package com.bramelix.bramelix.database.manager;

import android.content.Context;
import android.util.Log;

import com.bramelix.bramelix.api.model.Gender;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.PostVisibility;
import com.bramelix.bramelix.database.table.PostTable;
import com.bramelix.bramelix.database.table.UserTable;
import com.bramelix.bramelix.database.util.DatabaseHelper;
import com.bramelix.bramelix.utils.DateUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostDBManager extends DBManager {
    private static final String TAG = PostDBManager.class.getSimpleName();

    private final UserDBManager mUserDBManager;
    private final PostMentionDBManager mPostMentionDBManager;
    private final PostHashtagDBManager mPostHashTagDBManager;

    public PostDBManager(Context context) {
        super(context);
        mUserDBManager = new UserDBManager(context);
        mPostMentionDBManager = new PostMentionDBManager(context);
        mPostHashTagDBManager = new PostHashtagDBManager(context);
    }

    public Void createOrUpdate(List<Post> posts) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper helper = getDatabaseHelper();
            // If any post upsert throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole list, including its mentions and hashtags.
            helper.getWritableDatabase().beginTransaction();
            try {
                for (Post post : posts) {
                    createOrUpdate(post);
                }
                helper.getWritableDatabase().setTransactionSuccessful();
            } finally {
                helper.getWritableDatabase().endTransaction();
            }
            return null;
        }
    }


    public void createOrUpdate(Post post) throws SQLException {
        synchronized (mLock) {
            DatabaseHelper helper = getDatabaseHelper();
            PostTable postTable = getPostTable(post.getId(), helper);
            if (postTable == null) {
                postTable = new PostTable();
            }
            postTable.update(post);
            if (post.getUser() != null) {
                // The user is saved first, so getUserTable finds the row to link.
                mUserDBManager.createOrUpdate(post.getUser());

                postTable.setUser(mUserDBManager.getUserTable(post.getUser().getId(), helper));
            }

            Dao<PostTable, Integer> postDao = helper.getPostDao();
            // The post row is saved before its mentions and hashtags are written for the same post
            // id.
            postDao.createOrUpdate(postTable);


            if (post.getEntity() != null) {
                if (post.getEntity().getUserMentions() != null)
                    mPostMentionDBManager.createOrUpdate(post.getEntity().getUserMentions(), this, post.getId());
                if (post.getEntity().getHashtags() != null)
                    mPostHashTagDBManager.createOrUpdate(post.getEntity().getHashtags(), this, post.getId());
            }
        }
    }

    // Deletes posts whose lifetime has elapsed
    public void deleteExpiredPosts() throws SQLException {
        DatabaseHelper helper = getDatabaseHelper();
        synchronized (mLock) {
            Dao<PostTable, Integer> postDao = helper.getPostDao();

            // The offset number is joined in SQL with ' seconds' to make a modifier such as '3600
            // seconds'. For example, with offset 3600 and lifetime 86400, a post is deleted once
            // the shifted clock is more than a day past its created_at.
            String sql = "DELETE FROM posttable WHERE " +
                    "datetime('now', " + DateUtils.getCurrentTimeZoneOffsetSeconds() + " || ' seconds') > " +
                    "datetime(created_at, lifetime || ' seconds')";

            postDao.executeRawNoArgs(sql);
        }
    }

    public List<Post> getPostsForUser(int userId, List<Integer> range) throws SQLException {
        synchronized (mLock) {
            QueryBuilder<PostTable, Integer> postQb = getDatabaseHelper().getPostDao().queryBuilder();
            UserTable table = mUserDBManager.getUserTable(userId, getDatabaseHelper());
            // Filters the user foreign column with the UserTable row found for that id.
            Where<PostTable, Integer> where = postQb.where().eq("user", table);
            // A null range means all of that user's posts; otherwise post_id must also be in the
            // list.
            if(range != null){
                where.and().in("post_id", range);
            }
            List<PostTable> result = where.query();
            Log.d(TAG, postQb.prepareStatementString());
            return convertFrom(result);
        }
    }

    public void removePostsByUserId(int userId) throws SQLException {
        DeleteBuilder<PostTable, Integer> deleteBuilder = getDatabaseHelper().getPostDao().deleteBuilder();
        synchronized (mLock) {
            UserTable table = mUserDBManager.getUserTable(userId, getDatabaseHelper());
            deleteBuilder.where().eq("user", table);
            deleteBuilder.delete();
        }
    }

    public Post getPostById(int postId) throws SQLException {
        synchronized (mLock) {
            // Expects the post to be stored, because getPostTable returns null when no row has
            // this id.
            Post post = getPostTable(postId, getDatabaseHelper()).createPost();
            return post;
        }
    }

    public List<Post> getPosts(String range, PostKind postKind, PostVisibility postVisibility, Gender gender) throws SQLException {
        synchronized (mLock) {
            String sql;
            Dao<PostTable, Integer> postDao = getDatabaseHelper().getPostDao();
            if (postVisibility == PostVisibility.OVERALL) {
                Log.d(TAG, "visibility overall");
                // SQL AND binds tighter than OR, so the inner test reads (same school AND
                // visibility 'school') OR visibility 'overall'. Posts whose author has no school
                // pass in either case.
                sql = "SELECT posttable.* FROM " +
                        "posttable LEFT JOIN "
                        + "usertable ON posttable."
                        + "user" +
                        " = usertable.id" +
                        " LEFT JOIN schooltable" +
                        " ON usertable.school" +
                        " = schooltable.id" +
                        " WHERE " + "(usertable.school" +
                        " IS NULL OR (schooltable.school_id = " + postVisibility.getSchoolId() +
                        " AND posttable.visibility = 'school'" +
                        " OR posttable.visibility = 'overall'))";
                //and if we want anonymous posts
                if (postKind == PostKind.ANONYMOUS) {
                    sql += " AND posttable.kind = 'anonymous'";
                }
            } else {
                Log.d(TAG, "visibility school");
                // The inner join drops posts whose author has no school row, and only authors from
                // that school id are kept, whatever the posttable.visibility value.
                sql = "SELECT posttable.* FROM " +
                        "posttable LEFT JOIN "
                        + "usertable ON posttable."
                        + "user" +
                        " = usertable.id" +
                        " INNER JOIN schooltable" +
                        " ON usertable.school" +
                        " = schooltable.id" +
                        " WHERE schooltable.school_id = " + postVisibility.getSchoolId();

                if (postKind == PostKind.ANONYMOUS) {
                    sql += " AND posttable.kind = 'anonymous' ";
                }
            }
            if (gender != null) {
                // Keeps posts for the given gender together with those marked 'common'.
                sql += " AND ( posttable.gender = '" + gender.toString() + "' OR " +
                        "posttable.gender = 'common' ) ";
            }

            if(range != null){
                // The range is inserted as written, so it must already be a parenthesised SQL list
                // such as (1,2,3).
                sql += " AND posttable.post_id IN " + range;
            }
            // This is the opposite of the deleteExpiredPosts test: a post is kept only while the
            // shifted current time is still before created_at plus lifetime seconds.
            sql += " AND " + "datetime('now', " + DateUtils.getCurrentTimeZoneOffsetSeconds() + " || ' seconds') < " +
                    "datetime(posttable.created_at" +
                    ", lifetime || ' seconds')";
            Log.d("DashboardFragment", "query : " + sql);
            List<PostTable> postTables = postDao.queryRaw(sql, postDao.getRawRowMapper()).getResults();
            Log.d("DashboardFragment", "size : " + postTables.size());
            return convertFrom(postTables);
        }
    }

    public void deletePostsInRange(ArrayList<Integer> deletedPostsRange) throws SQLException {
        // An empty list returns before the database is touched.
        if(deletedPostsRange.size() == 0) return;
        DatabaseHelper dbHelper = getDatabaseHelper();
        synchronized (mLock) {
            DeleteBuilder<PostTable, Integer> deleterBuilder = dbHelper.getPostDao().deleteBuilder();
            deleterBuilder.where().in("post_id", deletedPostsRange);
            deleterBuilder.delete();
        }
    }

    public void delete(Post post) throws SQLException {
        delete(post.getId());
    }

    public void delete(int postId) throws SQLException {
        synchronized (mLock) {
            Dao<PostTable, Integer> dao = getDatabaseHelper().getPostDao();
            DeleteBuilder<PostTable, Integer> builder = dao.deleteBuilder();
            builder.where().eq("post_id", postId);
            builder.delete();
        }
    }


    /**
     * Package-private lookup that returns the first row with this server post id, or null when
     * there is none; because the lock is reentrant, callers that already hold it do not block.
     */
    PostTable getPostTable(int postId, DatabaseHelper helper) throws SQLException {
        Dao<PostTable, Integer> postDao = helper.getPostDao();
        synchronized (mLock) {
            PreparedQuery<PostTable> getPostPreparedQuery = postDao.queryBuilder().
                    where().eq("post_id", postId)
                    .prepare();

            List<PostTable> postList = postDao.query(getPostPreparedQuery);
            return postList == null || postList.size() == 0 ? null : postList.get(0);
        }
    }

    /**
     * A null query result becomes an empty list.
     */
    private List<Post> convertFrom(List<PostTable> queryResult) {
        List<Post> result = new ArrayList<>();
        if (queryResult != null) {
            for (PostTable postTable : queryResult) {
                result.add(postTable.createPost());
            }
        }
        return result;
    }
}
